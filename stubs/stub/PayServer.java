package stub;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * Stand-in for the pay SDK's server (prod/init, prod/report_error, user/...): products with their
 * code and sign key, accounts, tokens, SMS and captcha codes, all in memory. Every answer is
 * computed from the request: the sign is checked, wrong passwords and taken names are refused, and
 * the per-device limits (daily logins, registrations, password changes) count real requests.
 * SMS and captcha codes are printed, since there is no phone and no screen to show them on.
 * Orders (payment/order) stay unpaid: only a test's own {@link #markPaid} pays one; payment/check_order
 * reads the order's state and counts the checks.
 */
public class PayServer {
    /** Product switches a test may set: real-name check (sdk_type), account cap, bind-phone prompt quota, limits. */
    public static int sdkType, accountCap, bindQuota, dayLoginLimit, registerLimit, captchaAfter;
    /** Pay switches a test may set: the channel codes offered at init ("" = paying closed), the WeChat
     *  pay mode when WeChat is installed (1 app, 4 mini-program), and the WeChat pay plugin to require. */
    public static String payChannels, pluginPackage, pluginSignatureMd5;
    public static int wechatPayMode, pluginVersionCode;
    static final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    public static final List<String> errorReports = new ArrayList<>();
    static final Map<String, String[]> products = new HashMap<>();
    static final Map<String, Map<String, String>> accounts = new HashMap<>();
    static final Map<String, String> tokens = new HashMap<>(), smsCodes = new HashMap<>(), captchas = new HashMap<>();
    static final Map<String, Integer> counts = new HashMap<>();
    static final SecureRandom random = new SecureRandom();

    public static synchronized void reset() {
        sdkType = Integer.getInteger("pay.sdkType", 0);
        accountCap = 5;
        bindQuota = 1;
        dayLoginLimit = 20;
        registerLimit = 10;
        captchaAfter = 3;
        payChannels = "1,2";
        wechatPayMode = 1;
        pluginPackage = pluginSignatureMd5 = null;
        pluginVersionCode = 0;
        errorReports.clear();
        products.clear();
        products.put("p1001", new String[]{"xiyou_test", "test_sign_key"});
        for (Map<?, ?> map : new Map<?, ?>[]{accounts, tokens, smsCodes, captchas, counts, orders}) {
            map.clear();
        }
    }

    /** A test's own set-up: an account that exists on the server (phone may be null). */
    public static synchronized void addAccount(String name, String password, String phone) {
        Map<String, String> account = new HashMap<>();
        account.put("user_id", String.valueOf(100000 + accounts.size() + 1));
        account.put("username", name);
        account.put("password", password);
        if (phone != null) account.put("mobile_phone", phone);
        accounts.put(name, account);
    }

    /** What the player reads: the last SMS code sent to a phone, or the captcha last shown to a device. */
    public static synchronized String lastCode(String phoneOrDevice) {
        return smsCodes.containsKey(phoneOrDevice) ? smsCodes.get(phoneOrDevice) : captchas.get(phoneOrDevice);
    }

    /** A test's own call: the player paid this order. */
    public static synchronized void markPaid(String orderNum) {
        orders.get(orderNum).put("status", "1");
    }

    /** The order number of the last order made, or null. */
    public static synchronized String lastOrder() {
        String last = null;
        for (String orderNum : orders.keySet()) last = orderNum;
        return last;
    }

    /** An order's field as the game sent it ("checks": how often its state was asked). */
    public static synchronized String order(String orderNum, String field) {
        return orders.get(orderNum).get(field);
    }

    public static synchronized String passwordOf(String name) {
        return accounts.containsKey(name) ? accounts.get(name).get("password") : null;
    }

    public static void register(StubServer server) {
        reset();
        on(server, "prod/init", p -> data(obj("status", 1, "pay_mode", 1, "token", payChannels, "wx_flag", accountCap,
                "login_type", 1, "amount_flag", bindQuota, "limit", Integer.getInteger("pay.limit", 0), "sdk_type", sdkType)));
        on(server, "prod/report_error", p -> {
            if (p.getOrDefault("err_msg", "").isEmpty()) return fail(1002, "err_msg is empty");
            errorReports.add(p.get("err_msg"));
            return data(obj());
        });
        on(server, "user/captcha", p -> {
            String code = digits(4);
            captchas.put(p.get("device_id"), code);
            System.out.println("pay server: captcha for device " + p.get("device_id") + ": " + code);
            return data(obj("image", "data:image/png;base64," + png(code)));
        });
        on(server, "user/send_sms", p -> {
            String phone = p.getOrDefault("mobile_phone", "");
            if (!phone.matches("1\\d{10}")) return fail(2027, "phone number format error");
            String code = digits(6);
            smsCodes.put(phone, code);
            System.out.println("pay server: SMS to " + phone + ": " + code);
            return data(obj("message", "sent"));
        });
        on(server, "user/login_by_name", p -> {
            String device = p.get("device_id"), day = "login " + device + " " + System.currentTimeMillis() / 86_400_000L;
            if (counts.getOrDefault(day, 0) >= dayLoginLimit) return fail(2011, "daily login limit");
            if (counts.getOrDefault("wrong " + device, 0) >= captchaAfter) {
                if (p.get("device_verify_code") == null) return fail(2012, "verify code needed");
                if (!p.get("device_verify_code").equals(captchas.remove(device))) return fail(2013, "verify code error");
            }
            Map<String, String> account = accounts.get(p.get("username"));
            if (account == null) return fail(2014, "username does not exist");
            if (!account.get("password").equals(p.get("password"))) {
                count("wrong " + device);
                return fail(2015, "password error");
            }
            counts.remove("wrong " + device);
            count(day);
            return session(account);
        });
        on(server, "user/reg_by_name", p -> {
            String device = p.get("device_id"), name = p.getOrDefault("username", "");
            int registered = counts.getOrDefault("register " + device, 0);
            if (registered >= registerLimit) return fail(2005, "register limit");
            if (registered >= captchaAfter) {
                if (p.get("device_verify_code") == null) return fail(2006, "verify code needed");
                if (!p.get("device_verify_code").equals(captchas.remove(device))) return fail(2007, "verify code error");
            }
            if (!name.matches("[A-Za-z0-9_]{6,20}")) return fail(2002, "username format error");
            if (!validPassword(p.get("password"))) return fail(2004, "password format error");
            if (accounts.containsKey(name)) return fail(2008, "username exists");
            addAccount(name, p.get("password"), null);
            count("register " + device);
            return session(accounts.get(name));
        });
        on(server, "user/modify_password", p -> {
            Map<String, String> account = byToken(p);
            if (account == null) return fail(2024, "account status error");
            if (!account.get("password").equals(p.get("password"))) return fail(2015, "password error");
            if (!validPassword(p.get("new_password"))) return fail(2004, "password format error");
            if (p.get("new_password").equals(p.get("password"))) return fail(2035, "new password repeats the old one");
            String day = "modify " + account.get("user_id") + " " + System.currentTimeMillis() / 86_400_000L;
            if (counts.getOrDefault(day, 0) >= 3) return fail(2032, "password change limit today");
            count(day);
            account.put("password", p.get("new_password"));
            return data(json(account));
        });
        on(server, "user/retrieve_user", p -> {
            if (!smsMatches(p)) return fail(2025, "SMS code error");
            Map<String, String> account = byPhone(p.get("mobile_phone"));
            return account == null ? fail(2026, "phone not bound") : data(json(account));
        });
        on(server, "user/reset_password", p -> {
            Map<String, String> account = accounts.get(p.get("username"));
            if (account == null || !account.get("user_id").equals(p.get("user_id"))) return fail(2014, "username does not exist");
            String phone = account.get("mobile_phone");
            if (phone == null || p.get("sms_code") == null || !p.get("sms_code").equals(smsCodes.get(phone))) return fail(2025, "SMS code error");
            if (!validPassword(p.get("new_password"))) return fail(2004, "password format error");
            smsCodes.remove(phone);
            account.put("password", p.get("new_password"));
            return data(json(account));
        });
        on(server, "user/eid_veirfy", p -> {
            Map<String, String> account = byToken(p);
            if (account == null) return fail(2024, "account status error");
            if (!p.getOrDefault("real_name", "").matches("[^\\d\\s]{2,20}") || !validIdentity(p.getOrDefault("identity_num", ""))) {
                return fail(2041, "identity information error");
            }
            account.put("real_name", p.get("real_name"));
            Map<String, Object> data = json(account);
            data.put("access_token", p.get("access_token"));
            return data(data);
        });
        on(server, "user/bind_phone", p -> {
            Map<String, String> account = byToken(p);
            if (account == null) return fail(2024, "account status error");
            if (!smsMatches(p)) return fail(2025, "SMS code error");
            Map<String, String> holder = byPhone(p.get("mobile_phone"));
            if (holder != null && holder != account) return fail(2028, "phone bound to another account");
            account.put("mobile_phone", p.get("mobile_phone"));
            return data(json(account));
        });
        on(server, "payment/order", p -> createOrder(p, System.getProperty("pay.server")));
        on(server, "payment/check_order", p -> {
            Map<String, String> account = byToken(p), order = orders.get(p.get("order_num"));
            if (account == null) return fail(2024, "account status error");
            if (order == null || !account.get("user_id").equals(order.get("user_id"))) return fail(3004, "order does not exist");
            order.merge("checks", "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
            return data(obj("status", Integer.parseInt(order.get("status")), "order_num", p.get("order_num"),
                    "exta_data", order.get("exta_data"), "amount_total", Integer.parseInt(order.get("amount_total"))));
        });
        // the cashier page a WAP payment opens, and the plugin package's file
        server.on("/payment/wap_pay", p -> new JSONObject(obj("order_num", p.get("order_num"), "status",
                orders.containsKey(p.get("order_num")) ? order(p.get("order_num"), "status") : null)).toString());
        server.on("/payment/plugin.apk", p -> "plugin package " + pluginPackage + " version " + pluginVersionCode);
        on(server, "user/bind_game_user", p -> {
            Map<String, String> account = byToken(p);
            if (account == null) return fail(2024, "account status error");
            account.put("game_user_id", p.get("game_user_id"));
            return session(account);
        });
    }

    /** payment/order: the order for the chosen channel and how to pay it, from the product's switches and the installed apps. */
    private static Map<String, Object> createOrder(Map<String, String> p, String base) {
        Map<String, String> account = byToken(p);
        if (account == null) return fail(2024, "account status error");
        String platform = p.getOrDefault("pay_platform", "");
        if (!platform.equals("1") && !platform.equals("2")) return fail(3001, "pay platform error");
        if (!p.getOrDefault("amount_total", "").matches("[1-9]\\d*")) return fail(3002, "amount error");
        String orderNum = "XY" + (System.currentTimeMillis() / 1000) + (orders.size() + 1);
        Map<String, String> order = new HashMap<>(p);
        order.put("status", "0");
        order.put("checks", "0");
        orders.put(orderNum, order);
        boolean installed = "1".equals(p.get("pay_app_installed"));
        String wapUrl = base + "payment/wap_pay?order_num=" + orderNum;
        Map<String, Object> data = obj("channel_type", platform, "trade_no", orderNum, "need_query", true);
        if (platform.equals("2")) {
            data.put("pay_mode", installed ? 1 : 2);
            data.put("pay_params", installed ? obj("app_pay_params", "app_id=2021000000000001&out_trade_no=" + orderNum
                    + "&total_amount=" + p.get("amount_total") + "&sign=" + md5(orderNum + products.get(p.get("product_id"))[1]))
                    : obj("wap_pay_url", wapUrl));
        } else if (pluginPackage != null || installed) {
            data.putAll(obj("pay_mode", pluginPackage != null ? 1 : wechatPayMode, "plugin_mode", pluginPackage != null ? 1 : 0,
                    "plugin_package", pluginPackage, "plugin_version_code", pluginVersionCode, "signature_md5", pluginSignatureMd5,
                    "download_url", base + "payment/plugin.apk"));
            String nonce = UUID.randomUUID().toString().replace("-", "");
            // With the app-pay parameters, sign here is the upper-case MD5 of the order number,
            // the nonce and the product's sign key, and prepayid is "wx" plus the order number.
            // WeChat Pay's own APP payment sign is the MD5 over the sorted appid, noncestr,
            // package, partnerid, prepayid and timestamp fields followed by the merchant key, and
            // its prepayid is one that WeChat issues.
            data.put("pay_params", wechatPayMode == 4 && pluginPackage == null
                    ? obj("appid", "wx5f0e1d2c3b4a5968", "miniuser", "gh_3a5b7c9d1e2f", "minipath", "pages/pay/index")
                    : obj("appid", "wx5f0e1d2c3b4a5968", "partnerid", "1900000109", "prepayid", "wx" + orderNum, "noncestr", nonce,
                    "package", "Sign=WXPay", "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                    "sign", md5(orderNum + nonce + products.get(p.get("product_id"))[1]).toUpperCase()));
        } else {
            data.put("pay_mode", 2);
            data.put("pay_params", obj("wap_pay_url", wapUrl, "referer", base.replaceAll("^http://|/$", "")));
        }
        return data(data);
    }

    /** Serves path after checking the product, its code and the md5 sign over the sorted parameters and the key. */
    private static void on(StubServer server, String path, Function<Map<String, String>, Map<String, Object>> answer) {
        server.on("/" + path, params -> {
            synchronized (PayServer.class) {
                String[] product = products.get(params.get("product_id"));
                TreeMap<String, String> signed = new TreeMap<>(params);
                signed.remove("sign");
                StringBuilder text = new StringBuilder();
                signed.forEach((key, value) -> text.append(key).append('=').append(value).append('&'));
                Map<String, Object> reply = product == null || !product[0].equals(params.get("product_code"))
                        || !md5(text.append("key=").append(product[1]).toString()).equals(params.get("sign"))
                        ? fail(1001, "product or sign error") : answer.apply(params);
                return new JSONObject(reply).toString();
            }
        });
    }

    private static Map<String, Object> session(Map<String, String> account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.get("username"));
        Map<String, Object> data = json(account);
        data.put("access_token", token);
        return data(data);
    }

    private static Map<String, Object> json(Map<String, String> account) {
        return obj("user_id", account.get("user_id"), "username", account.get("username"), "login_type", "2",
                "mobile_phone", account.get("mobile_phone"), "game_user_id", account.get("game_user_id"));
    }

    /** A JSON object from key, value pairs; null values are left out. */
    private static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, String> byToken(Map<String, String> p) {
        Map<String, String> account = accounts.get(tokens.get(p.get("access_token")));
        return account != null && account.get("user_id").equals(p.get("user_id")) ? account : null;
    }

    private static Map<String, String> byPhone(String phone) {
        for (Map<String, String> account : accounts.values()) {
            if (phone != null && phone.equals(account.get("mobile_phone"))) return account;
        }
        return null;
    }

    private static boolean smsMatches(Map<String, String> p) {
        String code = smsCodes.get(p.get("mobile_phone"));
        return code != null && code.equals(p.get("sms_code"));
    }

    private static boolean validPassword(String password) {
        return password != null && password.matches("\\S{6,20}");
    }

    /** 18-character resident identity number with its ISO 7064 MOD 11-2 check character. */
    private static boolean validIdentity(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static void count(String key) {
        counts.merge(key, 1, Integer::sum);
    }

    private static String digits(int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) code.append(random.nextInt(10));
        return code.toString();
    }

    /** The code drawn as dark 3x5-dot digits on a light PNG, 8 pixels a dot. */
    private static String png(String code) {
        int[] font = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF};
        BufferedImage image = new BufferedImage(code.length() * 32 + 8, 56, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) for (int y = 0; y < image.getHeight(); y++) {
            int c = (x - 8) / 32, dx = (x - 8) % 32 / 8, dy = (y - 8) / 8;
            boolean dot = x >= 8 && dx < 3 && y >= 8 && dy < 5 && (font[code.charAt(c) - '0'] >> (14 - dy * 3 - dx) & 1) == 1;
            image.setRGB(x, y, dot ? 0x202040 : 0xF0F0E0);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> data(Map<String, Object> data) {
        return obj("status_code", 0, "message", "ok", "data", data);
    }

    private static Map<String, Object> fail(int code, String message) {
        return obj("status_code", code, "message", message);
    }
}
