/*
 * Serves the channel SDK's account paths and pages from in-memory maps. Register and login decode
 * userTemp with MD5Decode, then hand the account's uid to ChannelServer.session. The later calls
 * (phone code, phone binding, real name, user centre) map that token back to an account by
 * scanning all accounts. A phone code is stored under token and phone, and it is removed once it
 * matches, so each code works once. Register checks the name pattern and a decoded password of at
 * least six characters before it takes a uid, and a name already taken gives an error. The cashier
 * page finds the order's money in ChannelServer.orders.
 */
package stub;

import com.daldara.game.common.code.impl.MD5Decode;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the channel server's own accounts, behind the channel SDK's login screens: username
 * register and login (password in userTemp, encoded with the client's key), SMS code and phone
 * binding, real-name binding, all in memory, with tokens shared with {@link ChannelServer}. The SMS
 * code "sent" is printed, as the phone would show it, and kept in {@link #smsCodes}, where a test reads it. Also the SDK's
 * web pages as plain HTML whose buttons call the app's JS bridge (appAndroidJS): forgot password,
 * clause, policy, the user centre (logout, switch account, password change) and the cashier of an
 * order (Alipay, cancel). Nothing here pays.
 */
public class ChannelAccountServer {

    static final class Account {
        String uid;
        String password;
        String phone;
        String identify;
    }

    /** userName -> account */
    static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** token + "/" + phone -> SMS code sent */
    public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private static final AtomicLong uidSeq = new AtomicLong(1000);
    private static final SecureRandom random = new SecureRandom();

    public static void register(StubServer s) {
        s.on("/v2/register/user_name", p -> {
            String name = p.get("userName");
            Account account = new Account();
            account.password = decode(p.get("userTemp"));
            if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{5,15}") || account.password.length() < 6) {
                return fail("账号或密码格式错误");
            }
            account.uid = "u" + uidSeq.incrementAndGet();
            return accounts.putIfAbsent(name, account) != null ? fail("账号已存在") : login(name, account);
        });
        s.on("/v2/login", p -> {
            Account account = accounts.get(String.valueOf(p.get("userName")));
            if (account == null || !account.password.equals(decode(p.get("userTemp")))) {
                return fail("账号或密码错误");
            }
            return login(p.get("userName"), account);
        });
        s.on("/user/bind_phone/get_code", p -> {
            if (byToken(p.get("userToken")) == null) {
                return fail("请先登录");
            }
            if (!String.valueOf(p.get("phone")).matches("1\\d{10}")) {
                return fail("手机号格式错误");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(p.get("userToken") + "/" + p.get("phone"), code);
            System.out.println("channel server: SMS to " + p.get("phone") + ": " + code);
            return "{\"status\":1,\"msg\":\"验证码已发送\"}";
        });
        s.on("/user/bind_phone/auth", p -> {
            Account account = byToken(p.get("userToken"));
            String key = p.get("userToken") + "/" + p.get("phone");
            if (account == null || p.get("phoneCode") == null || !p.get("phoneCode").equals(smsCodes.get(key))) {
                return fail("验证码错误");
            }
            smsCodes.remove(key);
            account.phone = p.get("phone");
            return "{\"status\":1,\"msg\":\"绑定成功\"}";
        });
        s.on("/user/bind_identify", p -> {
            Account account = byToken(p.get("userToken"));
            if (account == null || p.get("realName") == null || p.get("realName").isEmpty()
                    || !String.valueOf(p.get("identify")).matches("\\d{17}[0-9Xx]")) {
                return fail("实名信息有误");
            }
            account.identify = p.get("identify");
            return "{\"status\":1,\"msg\":\"认证成功\"}";
        });
        s.on("/page/forgot", p -> page("找回密码", "<p>请联系客服，核对绑定的手机号后重置密码。</p>"
                + button("返回", "appAndroidJS.exitWebView()")));
        s.on("/page/clause", p -> page("用户注册服务协议", "<p>本协议是您与游戏运营方之间的约定。</p>"));
        s.on("/page/policy", p -> page("隐私政策", "<p>我们只收集提供服务所需的信息。</p>"));
        s.on("/center", p -> {
            Account account = byToken(p.get("token"));
            if ("password".equals(p.get("action"))) {
                if (account == null || p.get("password") == null || p.get("password").length() < 6) {
                    return fail("修改失败");
                }
                account.password = p.get("password");
                return "{\"status\":1,\"msg\":\"修改成功\"}";
            }
            String name = account == null ? "" : nameOf(account);
            return page("用户中心", "<p>" + name + "</p><input id='pwd' type='password'>"
                    + button("修改密码", "p=document.getElementById('pwd').value;fetch('center?action=password&token="
                    + p.get("token") + "&password='+encodeURIComponent(p)).then(r=>r.json()).then(j=>{if(j.status==1)appAndroidJS.onPwdChange('"
                    + name + "',p)})")
                    + button("切换账号", "appAndroidJS.changeAccount()") + button("注销", "appAndroidJS.userExit()"));
        });
        s.on("/cashier", p -> {
            String money = ChannelServer.orders.get(String.valueOf(p.get("orderNum")));
            if (money == null) {
                return page("收银台", "<p>订单不存在</p>" + button("返回", "appAndroidJS.payCancel()"));
            }
            return page("收银台", "<p>订单 " + p.get("orderNum") + "，金额 " + money + " 元</p>"
                    + button("支付宝支付", "appAndroidJS.androidAliPay('" + money + "','充值','" + p.get("orderNum") + "')")
                    + button("取消", "appAndroidJS.payCancel()"));
        });
    }

    private static String login(String name, Account account) {
        return ChannelServer.session(account.uid, ",\"uid\":\"" + account.uid + "\",\"userName\":\"" + name + "\""
                + ",\"identify\":" + (account.identify == null ? 0 : 1) + ",\"bindPhone\":" + (account.phone == null ? 0 : 1));
    }

    private static Account byToken(String token) {
        String uid = token == null ? null : ChannelServer.tokens.get(token);
        for (Account account : accounts.values()) {
            if (account.uid.equals(uid)) {
                return account;
            }
        }
        return null;
    }

    private static String nameOf(Account account) {
        for (Map.Entry<String, Account> entry : accounts.entrySet()) {
            if (entry.getValue() == account) {
                return entry.getKey();
            }
        }
        return "";
    }

    private static String decode(String userTemp) {
        return new MD5Decode().authcodeDecode(userTemp, "AUTH_KEY_PLACEHOLDER");
    }

    private static String fail(String msg) {
        return "{\"status\":0,\"msg\":\"" + msg + "\"}";
    }

    private static String button(String text, String js) {
        return "<p><button onclick=\"" + js.replace("\"", "&quot;") + "\">" + text + "</button></p>";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }
}
