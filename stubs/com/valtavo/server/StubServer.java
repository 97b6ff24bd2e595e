// Stand-in for the SDK's server: answers the SDK's https calls, on port 443 of the address that stubs/hosts gives the
// server names, from server.json and in-memory state.
package com.valtavo.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the SDK's HTTPS calls from one local HttpsServer, which start must set up before any
 * request; start does nothing on a second call in the same class loader. handle turns the Host
 * header and path into a route, merges query and form parameters, and picks an API function (only
 * when app_id matches settings), an HTML page, a titled page from settings, a generated PNG, or a
 * 404. Accounts, tokens, roles, activations and verify codes exist only in static maps, so nothing
 * persists or reaches a real SMS gateway. JSON replies take the {code, msg, data} shape, with code
 * 0 meaning success.
 */
public class StubServer {

    /** The settings from server.json; tests may change them (heartbeat thresholds, latest_version_code...). */
    public static JSONObject settings = JSON.parseObject(new String(read(StubServer.class.getResourceAsStream("server.json")), StandardCharsets.UTF_8));
    /** Verify codes issued per phone: what the SMS would carry. */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();

    private static final Map<String, JSONObject> accounts = new ConcurrentHashMap<>(); // username -> account
    private static final Map<String, JSONObject> tokens = new ConcurrentHashMap<>(); // accesstoken -> account
    private static final Map<String, JSONObject> roles = new ConcurrentHashMap<>(); // openid|server_id|role_id -> role
    private static final Map<String, Long> devices = new ConcurrentHashMap<>(); // kid -> first activation
    private static final Map<String, Function<Map<String, String>, JSONObject>> API = new HashMap<>();
    private static final Map<String, Function<Map<String, String>, String>> PAGES = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static Logger holder;

    static {
        API.put("api.gamesdk.example/v1/app/config", StubServer::config);
        API.put("api.gamesdk.example/v1/app/upgrade", StubServer::upgrade);
        API.put("api.sdkhost.example/v1/device/activate", StubServer::activate);
        API.put("api.sdkhost.example/v1/user/create_role", p -> role(p, false));
        API.put("api.sdkhost.example/v1/user/role_login", p -> role(p, true));
        API.put("api.sdkhost.example/v1/user/role_upgrade", p -> role(p, false));
        API.put("api.sdkservice.example/v1/user/login", StubServer::login);
        API.put("api.sdkservice.example/v1/user/register", StubServer::register);
        API.put("api.sdkservice.example/v1/user/phone_register", StubServer::phoneRegister);
        API.put("api.sdkservice.example/v1/user/send_verifycode", StubServer::sendVerifyCode);
        API.put("api.sdkservice.example/v1/user/bind_phone", StubServer::bindPhone);
        API.put("api.sdkservice.example/v1/user/identity", StubServer::identity);
        PAGES.put("api.sdkservice.example/v1/pay/start", StubServer::payPage);
        PAGES.put("api.sdkhost.example/v1/usercenter/start_page", StubServer::userCenterPage);
        PAGES.put("api.sdkhost.example/v1/usercenter/identity", StubServer::identityPage);
    }

    public static synchronized void start() {
        if (holder != null) {
            return;
        }
        try {
            // A server started by another class loader (another Robolectric sandbox) holds the port:
            // it is stopped through the handler it left on this JDK-wide logger.
            Logger logger = Logger.getLogger(StubServer.class.getName());
            for (Handler h : logger.getHandlers()) {
                logger.removeHandler(h);
                h.close();
            }
            char[] password = "changeit".toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.server.keystore"))) {
                store.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            final HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.sdkhost.example"), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", StubServer::handle);
            // the dispatcher thread takes its daemon flag from the thread that starts it
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            logger.addHandler(new Handler() {
                public void publish(LogRecord record) { }
                public void flush() { }
                public void close() { server.stop(0); }
            });
            holder = logger;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start: " + e, e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            String route = host + path;
            Map<String, String> p = params(ex);
            Function<Map<String, String>, JSONObject> api = route.equals(hostPath(settings.getJSONObject("config").getString("heartbeat_url")))
                    ? StubServer::heartbeat : API.get(route);
            if (api != null) {
                JSONObject reply = settings.getString("app_id").equals(p.get("app_id")) ? api.apply(p) : fail(1001, "应用ID错误");
                // an API with nothing to say answers 200 with an empty body
                send(ex, 200, "application/json; charset=utf-8", reply == null ? new byte[0] : JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
            } else if (PAGES.containsKey(route)) {
                send(ex, 200, "text/html; charset=utf-8", PAGES.get(route).apply(p).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/v1/page/") && settings.getJSONObject("pages").containsKey(path.substring(9))) {
                String title = settings.getJSONObject("pages").getString(path.substring(9));
                send(ex, 200, "text/html; charset=utf-8", page(title, link("kwsdk://close_window", "返回游戏")).getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/v1/image/\\w+\\.png")) {
                send(ex, 200, "image/png", image(path));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static JSONObject config(Map<String, String> p) {
        JSONObject data = settings.getJSONObject("config").clone();
        // the SDK reads these two as JSON text inside a string field
        data.put("broadcast", JSON.toJSONString(data.get("broadcast")));
        data.put("quit_config", JSON.toJSONString(data.get("quit_config")));
        return ok("成功", data);
    }

    private static JSONObject upgrade(Map<String, String> p) {
        JSONObject u = settings.getJSONObject("upgrade");
        if (u == null) {
            return null;
        }
        int version;
        try {
            version = Integer.parseInt(p.get("app_version_code"));
        } catch (NumberFormatException e) {
            version = 0;
        }
        JSONObject data = new JSONObject();
        data.put("title", u.getString("title"));
        data.put("description", u.getString("description"));
        data.put("downloadUrl", version < u.getIntValue("latest_version_code") ? u.getString("download_url") : "");
        return ok("成功", data);
    }

    private static JSONObject activate(Map<String, String> p) {
        if (empty(p.get("kid"))) {
            return fail(1002, "设备信息不完整");
        }
        devices.putIfAbsent(p.get("kid"), System.currentTimeMillis());
        JSONObject data = new JSONObject();
        data.put("channel", settings.getString("channel"));
        return ok("激活成功", data);
    }

    private static JSONObject register(Map<String, String> p) {
        String username = p.get("username");
        if (empty(username) || empty(p.get("password"))) {
            return fail(1002, "用户名和密码不能为空");
        }
        return create(username, p.get("password"), "", "用户名已存在");
    }

    private static JSONObject phoneRegister(Map<String, String> p) {
        String phone = p.get("phone");
        if (empty(phone) || empty(p.get("password"))) {
            return fail(1002, "手机号和密码不能为空");
        }
        if (accounts.containsKey(phone)) {
            return fail(1003, "该手机号已注册");
        }
        if (!checkCode(phone, p.get("verify_code"))) {
            return fail(1005, "验证码错误");
        }
        return create(phone, p.get("password"), phone, "该手机号已注册");
    }

    private static JSONObject create(String username, String password, String phone, String taken) {
        JSONObject a = new JSONObject();
        a.put("username", username);
        a.put("password", password);
        a.put("phone", phone);
        a.put("identity_status", "0");
        synchronized (accounts) {
            if (accounts.containsKey(username)) {
                return fail(1003, taken);
            }
            a.put("openid", "oid" + (100000 + accounts.size()));
            accounts.put(username, a);
        }
        return userReply(a, "注册成功");
    }

    private static JSONObject login(Map<String, String> p) {
        JSONObject a = accounts.get(String.valueOf(p.get("username")));
        if (a == null || !a.getString("password").equals(p.get("password"))) {
            return fail(1004, "用户名或密码错误");
        }
        return userReply(a, "登录成功");
    }

    private static JSONObject userReply(JSONObject a, String msg) {
        String token = new BigInteger(128, random).toString(16);
        tokens.put(token, a);
        String times = String.valueOf(System.currentTimeMillis() / 1000);
        JSONObject user = new JSONObject();
        user.put("openid", a.getString("openid"));
        user.put("accesstoken", token);
        user.put("times", times);
        user.put("sign", md5(a.getString("openid") + times + settings.getString("app_secret")));
        JSONObject data = new JSONObject();
        data.put("userentity", user);
        data.put("center", settings.get("center"));
        data.put("notification", settings.get("notification"));
        data.put("need_identity", "1".equals(settings.getString("need_identity")) && "0".equals(a.getString("identity_status")) ? "1" : "0");
        data.put("force_identity", settings.getString("force_identity"));
        data.put("identity_status", a.getString("identity_status"));
        data.put("needbind", "1".equals(settings.getString("ask_bind_phone")) && empty(a.getString("phone")) ? "1" : "0");
        return ok(msg, data);
    }

    private static JSONObject sendVerifyCode(Map<String, String> p) {
        String phone = String.valueOf(p.get("phone"));
        if (!phone.matches("1\\d{10}")) {
            return fail(1002, "手机号格式错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[stub-server] verify code for " + phone + ": " + code);
        return ok("验证码已发送", new JSONObject());
    }

    private static boolean checkCode(String phone, String code) {
        return code != null && codes.remove(phone, code);
    }

    private static JSONObject bindPhone(Map<String, String> p) {
        JSONObject a = tokens.get(String.valueOf(p.get("accesstoken")));
        if (a == null) {
            return fail(1006, "登录已失效，请重新登录");
        }
        if (!checkCode(String.valueOf(p.get("phone")), p.get("verify_code"))) {
            return fail(1005, "验证码错误");
        }
        a.put("phone", p.get("phone"));
        return ok("绑定成功", new JSONObject());
    }

    private static JSONObject identity(Map<String, String> p) {
        JSONObject a = tokens.get(String.valueOf(p.get("accesstoken")));
        if (a == null) {
            return fail(1006, "登录已失效，请重新登录");
        }
        String name = p.get("real_name");
        String number = String.valueOf(p.get("identity_no"));
        if (empty(name)) {
            return fail(1002, "姓名不能为空");
        }
        LocalDate birth;
        try {
            birth = LocalDate.parse(number.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (Exception e) {
            birth = null;
        }
        if (!number.matches("\\d{17}[\\dXx]") || birth == null || birth.isAfter(LocalDate.now())) {
            return fail(1007, "身份证号码格式错误");
        }
        a.put("real_name", name);
        a.put("identity_no", number);
        a.put("identity_status", Period.between(birth, LocalDate.now()).getYears() >= 18 ? "2" : "1");
        JSONObject data = new JSONObject();
        data.put("identity_status", a.getString("identity_status"));
        return ok("认证成功", data);
    }

    private static JSONObject role(Map<String, String> p, boolean login) {
        JSONObject a = tokens.get(String.valueOf(p.get("accesstoken")));
        if (a == null) {
            return fail(1006, "登录已失效，请重新登录");
        }
        if (empty(p.get("server_id")) || empty(p.get("role_id"))) {
            return fail(1002, "角色信息不完整");
        }
        JSONObject r = roles.computeIfAbsent(a.getString("openid") + "|" + p.get("server_id") + "|" + p.get("role_id"), k -> new JSONObject());
        for (String field : new String[]{"server_name", "role_name", "role_level", "vip_level", "remainder"}) {
            if (p.containsKey(field)) {
                r.put(field, p.get(field));
            }
        }
        if (login) {
            r.put("login_at", System.currentTimeMillis());
        }
        return ok("成功", new JSONObject());
    }

    private static JSONObject heartbeat(Map<String, String> p) {
        JSONObject a = tokens.get(String.valueOf(p.get("accesstoken")));
        if (a == null) {
            return fail(1006, "登录已失效，请重新登录");
        }
        JSONObject r = roles.get(a.getString("openid") + "|" + p.get("server_id") + "|" + p.get("role_id"));
        if (r == null || !r.containsKey("login_at")) {
            return fail(1008, "角色未登录");
        }
        long hours = (System.currentTimeMillis() - r.getLongValue("login_at")) / 3600000L;
        JSONObject rule = settings.getJSONObject("heartbeat");
        int quit = hours >= rule.getIntValue("quit_hours") ? 1 : 0;
        String text = quit == 1 ? rule.getString("quit_text") : hours >= rule.getIntValue("alert_hours") ? rule.getString("alert_text") : "";
        JSONObject data = new JSONObject();
        data.put("alert_text", text.replace("{hour}", String.valueOf(hours)));
        data.put("is_quit", quit);
        data.put("hour", String.valueOf(hours));
        return ok("成功", data);
    }

    private static String payPage(Map<String, String> p) {
        String sign = md5("accesstoken=" + p.get("accesstoken") + "&amount=" + p.get("amount") + "&app_id=" + p.get("app_id")
                + "&timestamp=" + p.get("timestamp") + "|||appsecret=" + settings.getString("app_secret"));
        if (!settings.getString("app_id").equals(p.get("app_id")) || !tokens.containsKey(String.valueOf(p.get("accesstoken"))) || !sign.equals(p.get("sign"))) {
            return page("支付失败", "<p>签名校验失败</p>" + link("kwsdk://close_window_pay_failed", "返回游戏"));
        }
        return page("确认支付", "<p>" + esc(p.get("role_name")) + "（" + esc(p.get("server_name")) + "）支付 " + esc(p.get("amount")) + " 元</p>"
                + link("kwsdk://close_window_pay_success", "确认支付") + link("kwsdk://close_window_pay_cancel", "取消"));
    }

    private static String userCenterPage(Map<String, String> p) {
        JSONObject a = tokens.get(String.valueOf(p.get("accesstoken")));
        if (a == null) {
            return page("用户中心", "<p>登录已失效，请重新登录</p>" + link("kwsdk://switch_account", "重新登录"));
        }
        return page("用户中心", "<p>账号：" + esc(a.getString("username")) + "</p><p>手机：" + (empty(a.getString("phone")) ? "未绑定" : esc(a.getString("phone")))
                + "</p><p>实名：" + new String[]{"未认证", "未成年", "已成年"}[a.getIntValue("identity_status")] + "</p>"
                + link("kwsdk://switch_account", "切换账号") + link("kwsdk://close_window", "返回游戏"));
    }

    private static String identityPage(Map<String, String> p) {
        JSONObject a = tokens.get(String.valueOf(p.get("accesstoken")));
        int status = a == null ? 0 : a.getIntValue("identity_status");
        return page("实名认证", "<p>" + new String[]{"未认证", "未成年", "已成年"}[status] + "</p>"
                + link("kwsdk://identity_" + new String[]{"unverified", "kids", "adult"}[status], "返回游戏"));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String link(String href, String text) {
        return "<p><a href=\"" + href + "\">" + text + "</a></p>";
    }

    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(path.hashCode())); // each name its own colour
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static JSONObject ok(String msg, JSONObject data) {
        JSONObject r = new JSONObject();
        r.put("code", 0);
        r.put("msg", msg);
        r.put("data", data);
        return r;
    }

    private static JSONObject fail(int code, String msg) {
        JSONObject r = ok(msg, new JSONObject());
        r.put("code", code);
        return r;
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> p = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static String hostPath(String url) {
        return url.replaceFirst("^https://", "");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static byte[] read(InputStream in) {
        try {
            byte[] bytes = in.readAllBytes();
            in.close();
            return bytes;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
