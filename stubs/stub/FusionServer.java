/*
 * Every path but /fusionpay runs its handler through answer, which is synchronized on the class so
 * the plain HashMaps serve one request at a time. A String result becomes a failed reply with that
 * text as msg, and a JSONObject becomes a successful one. FusionInit opens a session with a random
 * sessid and token, and later calls must send both. A login (channel token or phone code) stores
 * the account's uid in a valid session, where member finds it. An SMS code is kept under
 * phone#type and removed once matched, so each works once; uids count up from 10001.
 */
package stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the fusion SDK's server (the /Api/... paths of com.velvino). Keeps in memory the
 * sessions FusionInit opens (for the app id 1001 only), the accounts, the SMS codes it "sends" (read back with smsCode), the
 * orders (all unpaid; FusionPay answers payself from the system property fusion.payself, default
 * "0" = the channel pays, any other value sends the player to the order's page, /fusionpay), the role reports and the real-name records.
 * SdkUpdate offers the version in the system property fusion.update ("<version>,<forced 0/1>") to clients of an older appver. FusionLogin takes only a
 * channel token that the channel server stand-in issued (ChannelServer.tokens). Every answer is
 * {"result": bool, "msg": text, "data": {...}}.
 */
public class FusionServer {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String[]> sessions = new HashMap<>();      // sessid -> {token, uid or null}
    private static final Map<String, Map<String, String>> accounts = new HashMap<>(); // uid -> fields
    private static final Map<String, String> smsCodes = new HashMap<>();        // phone#type -> code
    private static final Map<String, Map<String, String>> orders = new HashMap<>();
    private static final List<Map<String, String>> roles = new ArrayList<>();
    private static int nextUid = 10001;
    private static final String APP_ID = "1001"; // the one app this server knows: yuex_appid in assets/velvino.properties

    static void register(StubServer s) {
        s.on("/Api/Common/FusionInit", p -> answer(FusionServer::init, p));
        s.on("/Api/Common/FusionLogin", p -> answer(FusionServer::fusionLogin, p));
        s.on("/Api/Member/FusionPay", p -> answer(FusionServer::pay, p));
        s.on("/Api/Common/SdkUpdate", p -> answer(FusionServer::sdkUpdate, p));
        s.on("/Api/Member/Loginout", p -> answer(FusionServer::logout, p));
        s.on("/Api/Member/getcertificate", p -> answer(FusionServer::getCertificate, p));
        s.on("/Api/Rolemember/Roleinfo", p -> answer(FusionServer::roleInfo, p));
        s.on("/api/common/sdkConfig", p -> answer(FusionServer::sdkConfig, p));
        s.on("/Api/Common/RequestSMS", p -> answer(FusionServer::requestSms, p));
        s.on("/Api/member/bind_phone", p -> answer(FusionServer::bindPhone, p));
        s.on("/Api/Common/ResetPwd", p -> answer(FusionServer::resetPwd, p));
        s.on("/api/Accounts/login", p -> answer(FusionServer::phoneLogin, p));
        s.on("/Api/Member/certificateverify", p -> answer(FusionServer::certificateVerify, p));
        s.on("/api/Accounts/register", p -> answer(FusionServer::register, p));
        s.on("/fusionpay", FusionServer::payPage);
    }

    /** The last code "sent" to phone for type (1 register, 2 bind, 3 reset, 4 phone login), or null. */
    public static synchronized String smsCode(String phone, int type) {
        return smsCodes.get(phone + "#" + type);
    }

    public static synchronized Map<String, String> order(String orderid) {
        return orders.get(orderid);
    }

    public static synchronized List<Map<String, String>> roles() {
        return new ArrayList<>(roles);
    }

    private static synchronized String answer(Function<Map<String, String>, Object> handler, Map<String, String> params) {
        try {
            Object out = handler.apply(params);
            if (out instanceof String) {
                return reply(false, (String) out, null);
            }
            return reply(true, "ok", (JSONObject) out);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String reply(boolean result, String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("result", result).put("msg", msg).put("data", data == null ? JSONObject.NULL : data).toString();
    }

    private static Object init(Map<String, String> p) {
        if (p.getOrDefault("appid", "0").matches("0*")) {
            return "appid missing";
        }
        if (!APP_ID.equals(p.get("appid"))) {
            return "appid unknown";
        }
        String sessid = random(16);
        String token = random(32);
        sessions.put(sessid, new String[]{token, null});
        return json("sessid", sessid, "token", token, "qq", "800000001", "phone", "400-000-0001");
    }

    private static Object fusionLogin(Map<String, String> p) {
        String[] session = session(p);
        if (session == null) {
            return "session invalid, init first";
        }
        String channelToken;
        try {
            channelToken = new JSONObject(new String(Base64.getDecoder().decode(p.getOrDefault("value", "")), StandardCharsets.UTF_8)).optString("token");
        } catch (IllegalArgumentException | JSONException e) {
            return "login data unreadable";
        }
        String channelUser = ChannelServer.tokens.get(channelToken);
        if (channelUser == null) {
            return "channel token invalid";
        }
        Map<String, String> account = find("channeluser", channelUser);
        if (account == null) {
            account = newAccount("ch" + channelUser, random(10));
            account.put("channeluser", channelUser);
        }
        return logIn(session, account);
    }

    private static Object phoneLogin(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        if (!takeCode(phone, 4, p.get("code"))) {
            return "验证码错误";
        }
        Map<String, String> account = find("phone", phone);
        if (account == null) {
            account = newAccount("p" + phone, random(10));
            account.put("phone", phone);
        }
        String[] session = session(p);
        return session == null ? loginMessage(account) : logIn(session, account);
    }

    private static Object register(Map<String, String> p) {
        String uname = p.getOrDefault("uname", "");
        if ("4".equals(p.get("regtype"))) {
            String phone = p.getOrDefault("phone", "");
            if (find("phone", phone) != null) {
                return "手机号已注册";
            }
            if (!takeCode(phone, 1, p.get("code"))) {
                return "验证码错误";
            }
            Map<String, String> account = newAccount(uname.isEmpty() || find("uname", uname) != null ? "p" + phone : uname, random(8));
            account.put("phone", phone);
            return loginMessage(account);
        }
        String pwd = p.getOrDefault("pwd", "");
        if (!uname.matches("[A-Za-z0-9_]{6,20}")) {
            return "账号须为6-20位字母、数字或下划线";
        }
        if (pwd.length() < 6 || pwd.length() > 20) {
            return "密码须为6-20位";
        }
        if (!pwd.equals(p.get("repwd"))) {
            return "两次密码不一致";
        }
        if (find("uname", uname) != null) {
            return "账号已存在";
        }
        return loginMessage(newAccount(uname, pwd));
    }

    private static Object requestSms(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        String type = p.getOrDefault("type", "");
        if (!phone.matches("1[3-9][0-9]{9}")) {
            return "手机号格式错误";
        }
        Map<String, String> owner = find("phone", phone);
        switch (type) {
            case "1":
                if (owner != null) return "手机号已注册";
                break;
            case "2":
                if (member(p) == null) return "请先登录";
                if (owner != null) return "手机号已绑定其他账号";
                break;
            case "3":
                if (owner == null) return "手机号未注册";
                break;
            case "4":
                break;
            default:
                return "type invalid";
        }
        smsCodes.put(phone + "#" + type, String.format("%06d", RANDOM.nextInt(1000000)));
        return json();
    }

    private static Object bindPhone(Map<String, String> p) {
        Map<String, String> account = member(p);
        if (account == null) {
            return "请先登录";
        }
        String phone = p.getOrDefault("phone", "");
        if (find("phone", phone) != null) {
            return "手机号已绑定其他账号";
        }
        if (!takeCode(phone, 2, p.get("code"))) {
            return "验证码错误";
        }
        account.put("phone", phone);
        return json("phone", phone);
    }

    private static Object resetPwd(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        Map<String, String> account = find("phone", phone);
        if (account == null) {
            return "手机号未注册";
        }
        String password = p.getOrDefault("password", "");
        if (password.length() < 6 || password.length() > 20) {
            return "密码须为6-20位";
        }
        if (!takeCode(phone, 3, p.get("code"))) {
            return "验证码错误";
        }
        account.put("pwd", password);
        return json("uname", account.get("uname"));
    }

    private static Object certificateVerify(Map<String, String> p) {
        Map<String, String> account = member(p);
        if (account == null) {
            return "请先登录";
        }
        String name = p.getOrDefault("realname", "").trim();
        String id = p.getOrDefault("idcard", "");
        if (name.length() < 2) {
            return "请输入真实姓名";
        }
        LocalDate birth = birthDate(id);
        if (birth == null) {
            return "身份证号码错误";
        }
        account.put("realname", name);
        account.put("birth", birth.toString());
        return certificate(account);
    }

    private static Object getCertificate(Map<String, String> p) {
        Map<String, String> account = member(p);
        if (account == null) {
            return "请先登录";
        }
        if (account.get("birth") == null) {
            return "未实名认证";
        }
        return certificate(account);
    }

    private static Object pay(Map<String, String> p) {
        Map<String, String> account = member(p);
        if (account == null) {
            return "请先登录";
        }
        String amount = p.getOrDefault("amount", "");
        if (!amount.matches("[0-9]+") || Long.parseLong(amount) <= 0) {
            return "金额错误";
        }
        if (p.getOrDefault("billno", "").isEmpty() || p.getOrDefault("subject", "").isEmpty()) {
            return "订单号或商品名为空";
        }
        String orderid = "F" + System.currentTimeMillis() + random(4);
        Map<String, String> order = new HashMap<>(p);
        order.put("uid", account.get("uid"));
        order.put("orderid", orderid);
        order.put("status", "unpaid");
        orders.put(orderid, order);
        return json("payself", System.getProperty("fusion.payself", "0"), "uid", account.get("uid"), "orderid", orderid,
                "purl", base() + "fusionpay?orderid=" + orderid);
    }

    /** The pay link's page (purl): the order and its state; nothing here pays. */
    private static synchronized String payPage(Map<String, String> p) {
        Map<String, String> order = orders.get(p.getOrDefault("orderid", ""));
        return "<html><body><h3>支付</h3><p>" + (order == null ? "订单不存在" : "订单 " + order.get("orderid") + "，"
                + order.get("subject") + "，金额 " + order.get("amount") + " 元，" + order.get("status")) + "</p></body></html>";
    }

    private static Object roleInfo(Map<String, String> p) {
        Map<String, String> account = member(p);
        if (account == null) {
            return "请先登录";
        }
        if (p.getOrDefault("roleid", "").isEmpty() || p.getOrDefault("serverid", "").isEmpty()) {
            return "角色或区服为空";
        }
        Map<String, String> role = new HashMap<>(p);
        role.put("uid", account.get("uid"));
        roles.add(role);
        return json("roleid", p.get("roleid"));
    }

    private static Object sdkUpdate(Map<String, String> p) {
        if (session(p) == null) {
            return "session invalid, init first";
        }
        String[] update = System.getProperty("fusion.update", "0").split(",", 2); // the newest app version, forced 0/1
        boolean newer = compareVersions(update[0], p.getOrDefault("appver", "0")) > 0;
        JSONObject data = json("updatetype", newer && update.length > 1 && "1".equals(update[1].trim()) ? "1" : "2",
                "versionurl", newer ? base() + "download/game-" + update[0] + ".apk" : "", "updatecontent", newer ? "新版本 " + update[0] : "");
        try {
            return data.put("newversion", newer);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object logout(Map<String, String> p) {
        String[] session = session(p);
        if (session == null || session[1] == null) {
            return "未登录";
        }
        session[1] = null;
        return json();
    }

    private static Object sdkConfig(Map<String, String> p) {
        return json("agree", base() + "agreement/privacy", "useragree", base() + "agreement/user");
    }

    // ---- state helpers ----

    private static String[] session(Map<String, String> p) {
        String[] session = sessions.get(p.getOrDefault("sessid", ""));
        return session != null && session[0].equals(p.get("token")) ? session : null;
    }

    private static Map<String, String> member(Map<String, String> p) {
        String[] session = session(p);
        return session == null || session[1] == null ? null : accounts.get(session[1]);
    }

    private static Map<String, String> find(String field, String value) {
        for (Map<String, String> account : accounts.values()) {
            if (value != null && value.equals(account.get(field))) {
                return account;
            }
        }
        return null;
    }

    private static Map<String, String> newAccount(String uname, String pwd) {
        Map<String, String> account = new HashMap<>();
        account.put("uid", String.valueOf(nextUid++));
        account.put("uname", uname);
        account.put("pwd", pwd);
        accounts.put(account.get("uid"), account);
        return account;
    }

    private static boolean takeCode(String phone, int type, String code) {
        String expected = smsCodes.get(phone + "#" + type);
        if (expected == null || !expected.equals(code)) {
            return false;
        }
        smsCodes.remove(phone + "#" + type);
        return true;
    }

    private static JSONObject logIn(String[] session, Map<String, String> account) {
        session[1] = account.get("uid");
        return loginMessage(account);
    }

    private static JSONObject loginMessage(Map<String, String> account) {
        String base = base();
        return json("uid", account.get("uid"), "uname", account.get("uname"), "pwd", account.get("pwd"),
                "time", String.valueOf(System.currentTimeMillis() / 1000), "gametoken", random(24),
                "dologin_h5", base + "h5/login", "h5loginlink", base + "h5/game?from=fusion",
                "userurl", base + "user/center?uid=" + account.get("uid"), "serviceurl", base + "service",
                "strategy_site", base + "guide", "platformurl", "", "float_img", "");
    }

    /** Minors ("isnonage" 1) may play only Friday to Sunday, 20:00 to 21:00 ("isbanlogin"). */
    private static JSONObject certificate(Map<String, String> account) {
        LocalDate birth = LocalDate.parse(account.get("birth"));
        boolean minor = Period.between(birth, LocalDate.now()).getYears() < 18;
        LocalDateTime now = LocalDateTime.now();
        DayOfWeek day = now.getDayOfWeek();
        boolean playTime = (day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY) && now.getHour() == 20;
        String name = account.get("realname");
        return json("realname", name.charAt(0) + "*".repeat(name.length() - 1), "isnonage", minor ? "1" : "0",
                "isbanlogin", minor && !playTime ? "1" : "0");
    }

    /** The birth date of a 15- or 18-digit ID number, or null when it is none. */
    private static LocalDate birthDate(String id) {
        String date;
        if (id.matches("[0-9]{17}[0-9xX]")) {
            date = id.substring(6, 14);
        } else if (id.matches("[0-9]{15}")) {
            date = "19" + id.substring(6, 12);
        } else {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static JSONObject json(String... pairs) {
        JSONObject out = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                out.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static String base() {
        return System.getProperty("fusion.server", "/");
    }

    private static String random(int length) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) {
            out.append("0123456789abcdefghijklmnopqrstuvwxyz".charAt(RANDOM.nextInt(36)));
        }
        return out.toString();
    }
}
