/*
 * Issues login tokens through session, which stores token to uid in tokens and returns the login
 * answer with user-centre, cashier and float-item links built on the channel.server property. Both
 * ChannelAccountServer logins and /v2/platform_login go through it. /order/create and /role/report
 * accept only a token already in tokens. An order number counts up from the start time in
 * milliseconds, and its money is kept as sent for the cashier page. empty treats null, the empty
 * string and the text "null" as missing.
 */
package stub;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the channel SDK's server (com.daldara.game): /init, the token for a channel-platform
 * login, order creation and role reports, with in-memory tokens, orders and roles. The /init config
 * comes from system properties so that each path can be run: channel.loginMode, channel.floatingMode
 * (1 SDK, 2 platform), channel.splash (image URL), channel.updateUrl and channel.updateForce,
 * channel.bulletinUrl and channel.identifyClose ("2" closes real-name). Orders stay
 * unpaid; nothing here pays.
 */
public class ChannelServer {

    /** token -> uid */
    static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** orderNum -> money */
    static final Map<String, String> orders = new ConcurrentHashMap<>();
    /** token + server + role id -> role level */
    public static final Map<String, String> roles = new ConcurrentHashMap<>();
    private static final AtomicLong orderSeq = new AtomicLong(System.currentTimeMillis());

    public static void register(StubServer s) {
        s.on("/init", p -> {
            if (empty(p.get("appid")) || empty(p.get("channelCode"))) {
                return "{\"status\":0,\"msg\":\"appid or channelCode missing\"}";
            }
            String update = System.getProperty("channel.updateUrl", "");
            return "{\"status\":1,\"msg\":\"ok\",\"gameName\":\"" + p.get("appid") + "\""
                    + ",\"loginMode\":" + System.getProperty("channel.loginMode", "2")
                    + ",\"floatingMode\":" + System.getProperty("channel.floatingMode", "1")
                    + ",\"splash_p\":\"" + System.getProperty("channel.splash", "") + "\""
                    + ",\"splash_h\":\"" + System.getProperty("channel.splash", "") + "\""
                    + ",\"bulletinUrl\":\"" + System.getProperty("channel.bulletinUrl", "") + "\""
                    + ",\"identifyClose\":\"" + System.getProperty("channel.identifyClose", "1") + "\""
                    + ",\"sdkTitle\":\"账号登录\",\"forgotPwdUrl\":\"" + System.getProperty("channel.server", "") + "page/forgot\""
                    + ",\"userClauseUrl\":\"" + System.getProperty("channel.server", "") + "page/clause\""
                    + ",\"ysUrl\":\"" + System.getProperty("channel.server", "") + "page/policy\""
                    + (empty(update) ? "" : ",\"upGame\":{\"isUp\":" + System.getProperty("channel.updateForce", "0")
                    + ",\"dUrl\":\"" + update + "\"}")
                    + "}";
        });
        s.on("/v2/platform_login", p -> {
            if (empty(p.get("uid")) || empty(p.get("appid"))) {
                return "{\"status\":0,\"msg\":\"uid missing\"}";
            }
            return session(p.get("uid"), "");
        });
        s.on("/order/create", p -> {
            if (!tokens.containsKey(String.valueOf(p.get("userToken")))) {
                return "{\"status\":0,\"msg\":\"not logged in\"}";
            }
            double money = Double.parseDouble(p.get("money"));
            if (money <= 0) {
                return "{\"status\":0,\"msg\":\"bad amount\"}";
            }
            String orderNum = "DR" + orderSeq.incrementAndGet();
            orders.put(orderNum, p.get("money"));
            return "{\"status\":1,\"orderNum\":\"" + orderNum + "\",\"payUrl\":\""
                    + System.getProperty("channel.server", "") + "cashier?orderNum=" + orderNum + "\"}";
        });
        s.on("/role/report", p -> {
            String token = String.valueOf(p.get("userToken"));
            if (!tokens.containsKey(token)) {
                return "{\"status\":0,\"msg\":\"not logged in\"}";
            }
            roles.put(token + "/" + p.get("serverId") + "/" + p.get("roleId"), String.valueOf(p.get("roleLevel")));
            return "{\"status\":1,\"msg\":\"ok\"}";
        });
    }

    /** A new token for uid and the login answer around it; extra adds members (",\"name\":value"). */
    static String session(String uid, String extra) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        String base = System.getProperty("channel.server", "");
        return "{\"status\":1,\"msg\":\"ok\",\"userToken\":\"" + token + "\"" + extra
                + ",\"webViewUrl\":\"" + base + "center?token=" + token + "\""
                + ",\"payWebViewUrl\":\"" + base + "cashier\""
                + ",\"aliPayNotifyUrl\":\"" + base + "notify/alipay\""
                + ",\"aliPayCoinNotifyUrl\":\"" + base + "notify/alipay_coin\""
                + ",\"closeTrumpet\":\"0\""
                + ",\"floatingItems\":[{\"name\":\"账号\",\"icon\":\"\",\"linkUrl\":\"" + base + "center/account?token=" + token + "\",\"newMsg\":\"false\"},"
                + "{\"name\":\"客服\",\"icon\":\"\",\"linkUrl\":\"" + base + "center/service\",\"newMsg\":\"true\"}]}";
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty() || "null".equals(value);
    }
}
