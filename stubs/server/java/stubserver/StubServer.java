// Stands in for the app's HTTP backends (passport "U2" sign-in and OAuth, WeChat sign-in, class search,
// CMS news, favourites, messages, live courses, student services, orders and payment): one small working
// server on the JDK's com.sun.net.httpserver with Gson. Its data comes from stubs/server/seed.json;
// every answer is computed from the request, that data and the state kept here. The sign-in part is a
// plain stand-in: it keeps users and issues codes and tokens.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] ORDER_STATE_NAMES = {"未支付", "正支付", "已支付", "订单交易成功", "订单失败", "撤单"};

    private final HttpServer http;
    private final JsonObject seed;
    private final JsonObject apps;
    private final Random random = new Random();
    private final long startedAt = System.currentTimeMillis() / 60000L * 60000L;
    private int seq = 100;

    // state
    private final List<JsonObject> users = new ArrayList<JsonObject>();
    private final List<JsonObject> students = new ArrayList<JsonObject>();
    private final Map<String, String> tokens = new HashMap<String, String>();        // access token -> userId
    private final Map<String, String> smsCodes = new HashMap<String, String>();      // mobile/account -> code
    private final Set<String> searchTokens = new HashSet<String>();
    private final Map<String, String> oauthCodes = new HashMap<String, String>();    // code -> userId
    private final Map<String, String> thirdBinds = new HashMap<String, String>();    // type:extUid -> userId
    private final Map<String, String> wxCodes = new HashMap<String, String>();       // WeChat code -> openid
    private final Map<String, String> wxTokens = new HashMap<String, String>();      // WeChat access token -> openid
    private final List<JsonObject> favs = new ArrayList<JsonObject>();
    private final Map<String, List<JsonObject>> inboxes = new HashMap<String, List<JsonObject>>(); // clientId -> messages
    private final Map<String, String> devices = new HashMap<String, String>();       // clientId -> userId
    private final Map<String, Integer> deviceAdds = new HashMap<String, Integer>();  // clientId -> device/add calls
    private final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
    private final Set<String> bookings = new HashSet<String>();                      // userId|courseId
    private final List<JsonObject> feedbacks = new ArrayList<JsonObject>();

    private StubServer(int port, JsonObject seed) throws IOException {
        this.seed = seed;
        this.apps = seed.getAsJsonObject("apps");
        for (JsonObject u : list("users")) users.add(u.deepCopy());
        for (JsonObject s : list("students")) students.add(s.deepCopy());
        for (JsonObject f : list("favourites")) favs.add(f.deepCopy());
        for (JsonObject o : list("orders")) orders.put(str(o, "orderId"), o.deepCopy());
        for (JsonObject b : list("bookings")) bookings.add(str(b, "userId") + "|" + str(b, "courseId"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
    }

    // ---------------------------------------------------------------- public API (tests, main)

    /** Starts a server on the loopback address; port 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            String path = System.getProperty("stubserver.seed", "stubs/server/seed.json");
            String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            return new StubServer(port, JsonParser.parseString(text).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
    }

    private int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The last SMS code issued for a mobile (or account), or null. */
    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** A new WeChat sign-in code for a seed WeChat user, as WeChat hands it to the app; it works once. */
    public synchronized String weixinCode(String openid) {
        String code = UUID.randomUUID().toString().replace("-", "");
        wxCodes.put(code, openid);
        return code;
    }

    /** The user id of a registered mobile or e-mail, or null. */
    public synchronized String userIdOf(String account) {
        JsonObject u = findUser(account);
        return u == null ? null : str(u, "userId");
    }

    public synchronized String passwordOf(String account) {
        JsonObject u = findUser(account);
        return u == null ? null : str(u, "password");
    }

    public synchronized List<String> studentCodesOf(String userId) {
        List<String> codes = new ArrayList<String>();
        for (JsonObject s : ownedStudents(userId)) codes.add(str(s, "studentCode"));
        return codes;
    }

    /** kind: "class", "news" or "famous". */
    public synchronized int favouriteCount(String userId, String kind) {
        int n = 0;
        for (JsonObject f : favs) if (userId.equals(str(f, "userId")) && kind.equals(str(f, "kind"))) n++;
        return n;
    }

    /** Messages the device with this push client id would list now. */
    public synchronized int messageCount(String clientId) {
        return visibleMessages(clientId).size();
    }

    /** The order's state (0 unpaid, 1 paying, 2 paid, 3 done, 4 failed, 5 cancelled) or -1. */
    public synchronized int orderState(String orderId) {
        JsonObject o = orders.get(orderId);
        return o == null ? -1 : o.get("orderState").getAsInt();
    }

    public synchronized boolean isBooked(String userId, String courseId) {
        return bookings.contains(userId + "|" + courseId);
    }

    /** Adds count long-ended uncategorised live courses named prefix + " 1".. (copies of the first), for paging. */
    public synchronized void addLiveCourses(String prefix, int count) {
        addLiveCourses(prefix, count, "");
    }

    /** The same, in the live category catagoryId. */
    public synchronized void addLiveCourses(String prefix, int count, String catagoryId) {
        JsonArray courses = seed.getAsJsonArray("liveCourses");
        JsonObject first = courses.get(0).getAsJsonObject();
        for (int i = 1; i <= count; i++) {
            JsonObject c = first.deepCopy();
            c.addProperty("courseId", "LP" + (seq++));
            c.addProperty("courseName", prefix + " " + i);
            c.addProperty("catagoryId", catagoryId);
            c.addProperty("startInMinutes", -20000 - i);
            courses.add(c);
        }
    }

    /** Books for the user every live course whose name starts with prefix. */
    public synchronized void bookLiveCourses(String userId, String prefix) {
        for (JsonObject c : list("liveCourses")) if (str(c, "courseName").startsWith(prefix)) bookings.add(userId + "|" + str(c, "courseId"));
    }

    public synchronized int feedbackCount() {
        return feedbacks.size();
    }

    /** How many times the app uploaded (device/add) this push client id. */
    public synchronized int deviceUploads(String clientId) {
        Integer n = deviceAdds.get(clientId);
        return n == null ? 0 : n;
    }

    /** The last feedback as JSON (userId, question, deviceModel, images = photo count), or null. */
    public synchronized String lastFeedback() {
        return feedbacks.isEmpty() ? null : GSON.toJson(feedbacks.get(feedbacks.size() - 1));
    }

    /** Runs the server by itself: port from the argument, else from server_base_url in config.xml. */
    public static void main(String[] args) throws Exception {
        int port;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            String xml = new String(Files.readAllBytes(new File("src/main/res/values/config.xml").toPath()), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("server_base_url[^>]*>\\s*https?://[^:<]+:(\\d+)").matcher(xml);
            port = m.find() ? Integer.parseInt(m.group(1)) : 8765;
        }
        StubServer s = start(port);
        System.out.println("[stub-server] listening on " + s.baseUrl() + " (seed user 13800000000 / 123456)");
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static class Req {
        String method, path, base;
        Map<String, String> p = new LinkedHashMap<String, String>();
        JsonObject json;
        String auth;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private static class Resp {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        String location;
    }

    private void serve(HttpExchange ex) throws IOException {
        Resp resp;
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            r.base = "http://" + (ex.getRequestHeaders().getFirst("Host") == null ? "127.0.0.1:" + port() : ex.getRequestHeaders().getFirst("Host"));
            r.auth = ex.getRequestHeaders().getFirst("Authorization");
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = readAll(ex.getRequestBody());
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                r.json = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) r.p.put(e.getKey(), e.getValue().getAsString());
                }
            } else {
                parseForm(text, r.p);
            }
            synchronized (this) {
                resp = route(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resp = text("server error: " + e);
            resp.code = 500;
        }
        if (!resp.type.startsWith("application/vnd") && !resp.type.startsWith("image/")) {
            resp.body = new String(resp.body, StandardCharsets.UTF_8).replace("%BASE%", r.base == null ? "" : r.base).getBytes(StandardCharsets.UTF_8);
        }
        if (resp.location != null) ex.getResponseHeaders().set("Location", resp.location);
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.code, resp.body.length == 0 ? -1 : resp.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(resp.body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }


    private static Resp json(JsonElement e) {
        Resp r = new Resp();
        r.body = GSON.toJson(e).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Resp text(String s) {
        Resp r = new Resp();
        r.type = "text/plain; charset=utf-8";
        r.body = s.getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Resp html(String title, String body) {
        Resp r = new Resp();
        r.type = "text/html; charset=utf-8";
        r.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Resp redirect(String location) {
        Resp r = new Resp();
        r.code = 302;
        r.location = location;
        return r;
    }

    // ---------------------------------------------------------------- routing

    private Resp route(Req r) throws Exception {
        String p = r.path;
        if (p.equals("/passport/api")) return passport(r);
        if (p.startsWith("/oauth/")) return oauth(r);
        if (p.startsWith("/sns/")) return weixin(r);
        if (p.startsWith("/souke/")) return souke(r);
        if (p.startsWith("/app/")) return app(r);
        if (p.startsWith("/cms/")) return cms(r);
        if (p.startsWith("/fav/")) return fav(r, p.split("/")[2], p.split("/")[3]);
        if (p.equals("/live/api")) return live(r);
        if (p.equals("/live/appointUser")) return json(o("result", bookings.contains(r.s("userId") + "|" + r.s("courseId")), "message", "ok"));
        if (p.equals("/live/detail")) return liveDetailPage(r);
        if (p.startsWith("/bm/")) return bm(r);
        if (p.equals("/API_Order/orderCancel")) return cancelOrder(r);
        if (p.equalsIgnoreCase("/OP/Pay/PayMode")) return payModePage(r);
        if (p.startsWith("/pay/api/")) return payInfo(r);
        if (p.startsWith("/qr/")) return qrPage(r);
        if (p.startsWith("/download/")) return download(r);
        if (p.startsWith("/new_www/")) return bannerPicture(p.substring("/new_www".length()));
        if (p.startsWith("/appweb/") || p.startsWith("/h5bm/")) return webPage(r);
        Resp nf = text("not found: " + p);
        nf.code = 404;
        return nf;
    }

    // ---------------------------------------------------------------- passport (U2) and OAuth

    private Resp passport(Req r) {
        String m = r.s("method");
        if (!str(apps, "u2AppId").equals(r.s("appid"))) return dto("0", "appid无效", null);
        String mobile = r.s("mobile"), user = r.s("user");
        JsonObject u;
        if (m.equals("CheckUserV2")) return text(findUser(user) != null ? "2" : "1");
        if (m.equals("SmsLoginSendSmsCodeV5") || m.equals("SendSmsCode")) {
            if (!mobile.matches("1\\d{10}")) return m.equals("SendSmsCode") ? text("0") : dto("0", "手机号格式不正确", null);
            issueSms(mobile);
            return m.equals("SendSmsCode") ? text("1") : dto("1", "验证码已发送", null);
        }
        if (m.equals("VerifyMobileSmsCodeV2") || m.equals("VerifySmsCodeV6")) {
            return smsOk(mobile, r.s("smsCode")) ? dto("1", "验证成功", null) : dto("0", "验证码错误", null);
        }
        if (m.equals("SmsLoginVerifySmsCodeV5")) {
            if (!smsOk(mobile, r.s("smsCode"))) return dto("0", "验证码错误", null);
            smsCodes.remove(mobile);
            u = findUser(mobile);
            if (u == null) u = newUser(mobile, "", "");
            return dto("1", "登录成功", loginData(u));
        }
        if (m.equals("GetU2UserIdByMobileV5")) {
            u = findUser(mobile);
            return text(u == null ? "" : str(u, "userId"));
        }
        if (m.equals("CheckLoginV3App")) return passwordLogin(r);
        if (m.equals("RegisterV2")) {
            if (findUser(user) != null) return dto("0", "该手机号已注册", null);
            if (!smsOk(user, r.s("smsCode"))) return dto("0", "验证码错误", null);
            if (r.s("pwd").length() < 6) return dto("0", "密码至少6位", null);
            smsCodes.remove(user);
            newUser(user, r.s("pwd"), r.s("nickName"));
            return dto("1", "注册成功", null);
        }
        if (m.equals("ResetPwdStep1SendCode")) {
            if (findUser(user) == null) return dto("0", "该账号未注册", null);
            issueSms(user);
            return dto("1", "验证码已发送", null);
        }
        if (m.equals("ResetPwdStep2VerifyCode")) {
            return smsOk(user, r.s("code")) ? dto("1", "验证成功", null) : dto("0", "验证码错误", null);
        }
        if (m.equals("ResetPwdStep3SetNewPwd")) {
            u = findUser(user);
            if (u == null) return dto("0", "该账号未注册", null);
            if (!smsOk(user, r.s("code"))) return dto("0", "验证码错误", null);
            if (r.s("newPwd").length() < 6) return dto("0", "密码至少6位", null);
            smsCodes.remove(user);
            u.addProperty("password", r.s("newPwd"));
            return dto("1", "密码重置成功", null);
        }
        String third = r.s("outManTypeId") + ":" + r.s("extUid");
        if (m.equals("AppOutManLogin")) {
            u = byId(thirdBinds.get(third));
            return u == null ? dto("0", "该账号尚未绑定，请先绑定", null) : dto("1", "登录成功", loginData(u));
        }
        if (m.equals("AppBindOutMan")) {
            u = findUser(user);
            if (u == null || r.s("extUid").isEmpty() || !r.s("pwd").equals(str(u, "password"))) return dto("0", "账号或密码错误", null);
            thirdBinds.put(third, str(u, "userId"));
            return dto("1", "绑定成功", null);
        }
        return dto("0", "不支持的方法: " + m, null);
    }

    /** CheckLoginV3App: the sign (MD5 over the plain account and password) names the user; AES is tried for the account. */
    private Resp passwordLogin(Req r) {
        String pre = "CheckLoginV3App" + r.s("appid") + r.s("guid");
        for (JsonObject u : users) {
            for (String acct : new String[]{str(u, "mobile"), str(u, "email")}) {
                if (!empty(acct) && signOk(r.s("sign"), pre + acct + str(u, "password") + str(apps, "u2AppKey"))) {
                    return dto("1", "登录成功", loginData(u));
                }
            }
        }
        String acct = aesDecode(r.s("encodeUser")), pwd = aesDecode(r.s("encodePwd"));
        JsonObject u = findUser(acct);
        if (u != null && pwd != null && pwd.equals(str(u, "password"))) return dto("1", "登录成功", loginData(u));
        if (acct != null && acct.matches("1\\d{10}|\\S+@\\S+") && u == null) return dto("0", "该账号未注册", null);
        return dto("0", "账号或密码错误", null);
    }

    private Resp oauth(Req r) {
        // Neither response_type nor redirect_uri is checked, where OAuth 2.0 (RFC 6749) requires
        // response_type=code and a redirect_uri registered for the client; here any redirect_uri
        // given receives the code.
        if (r.path.equals("/oauth/authorize")) {
            if (!str(apps, "oauthClientId").equals(r.s("client_id"))) return html("授权失败", "<p>client_id无效</p>");
            String err = "";
            if (r.method.equals("POST")) {
                JsonObject u = findUser(r.s("user"));
                if (u != null && r.s("password").equals(str(u, "password"))) {
                    String code = UUID.randomUUID().toString().replace("-", "");
                    oauthCodes.put(code, str(u, "userId"));
                    return redirect(r.s("redirect_uri") + "?code=" + code + "&state=" + r.s("state"));
                }
                err = "<p style=\"color:red\">账号或密码错误</p>";
            }
            return html("账号登录", err + "<form method=\"post\" action=\"/oauth/authorize\">"
                    + hidden("client_id", r.s("client_id")) + hidden("redirect_uri", r.s("redirect_uri")) + hidden("state", r.s("state"))
                    + "<p><input name=\"user\" placeholder=\"手机号/邮箱\"></p><p><input name=\"password\" type=\"password\" placeholder=\"密码\"></p>"
                    + "<p><button type=\"submit\">登录</button></p></form>");
        }
        if (r.path.equals("/oauth/token")) {
            String uid = oauthCodes.remove(r.s("code"));
            if (!"authorization_code".equals(r.s("grant_type")) || !str(apps, "oauthClientId").equals(r.s("client_id"))
                    || !str(apps, "oauthClientSecret").equals(r.s("client_secret")) || byId(uid) == null) {
                return json(o("Status", 0, "Message", "授权码无效或已过期"));
            }
            return json(o("Status", 1, "Message", "成功", "Data", loginData(byId(uid))));
        }
        return html("登录中", "<p>正在返回应用…</p>");
    }

    /** WeChat sign-in: a code is exchanged once for an access token, which reads the WeChat user. */
    private Resp weixin(Req r) {
        // WeChat's endpoint also requires appid, secret and grant_type=authorization_code, and a
        // code there expires after five minutes; here only the code is checked, and it stays valid
        // until its one use.
        if (r.path.equals("/sns/oauth2/access_token")) {
            JsonObject u = byKey(list("weixinUsers"), "openid", wxCodes.remove(r.s("code")));
            if (u == null) return json(o("errcode", 40029, "errmsg", "invalid code"));
            String token = UUID.randomUUID().toString().replace("-", "");
            wxTokens.put(token, str(u, "openid"));
            // The refresh_token is not stored, so the refresh exchange WeChat offers is not
            // supported; a request to that path falls through to the user-info branch and gets
            // errcode 40001.
            return json(o("access_token", token, "expires_in", 7200, "refresh_token", UUID.randomUUID().toString().replace("-", ""),
                    "openid", str(u, "openid"), "scope", "snsapi_userinfo", "unionid", str(u, "unionid")));
        }
        // Any other /sns/ path is answered as WeChat's user-info call and returns the seed user
        // object as stored; tokens in wxTokens never expire, although expires_in reports 7200
        // seconds.
        JsonObject u = byKey(list("weixinUsers"), "openid", wxTokens.get(r.s("access_token")));
        if (u == null || !r.s("openid").equals(str(u, "openid"))) return json(o("errcode", 40001, "errmsg", "invalid credential"));
        return json(u);
    }

    private static String hidden(String k, String v) {
        return "<input type=\"hidden\" name=\"" + k + "\" value=\"" + esc(v) + "\">";
    }

    private Resp dto(String status, String message, String data) {
        return json(o("Status", status, "Message", message, "Data", data));
    }

    private void issueSms(String account) {
        // No text message is sent: the code is only printed to standard output and kept in
        // smsCodes, where lastSmsCode reads it back.
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(account, code);
        System.out.println("[stub-server] SMS code for " + account + ": " + code);
    }

    private boolean smsOk(String account, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(account));
    }

    private JsonObject newUser(String mobile, String password, String nickName) {
        JsonObject u = o("userId", "U" + (20000 + seq++), "mobile", mobile, "email", "", "password", password,
                "nickName", nickName, "identity", "2");
        users.add(u);
        return u;
    }

    /** Login JSON handed back as the Data string; the app renames these keys itself. */
    private String loginData(JsonObject u) {
        // Entries are never removed from tokens, so a token keeps working after the
        // AccessTokenExpireTime reported below.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(u, "userId"));
        return GSON.toJson(o("UserId", str(u, "userId"), "NickName", str(u, "nickName"), "AccessToken", token,
                "Mobile", str(u, "mobile"), "Email", str(u, "email"),
                "AccessTokenExpireTime", fmt("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis() + 30L * 86400000L)));
    }

    private JsonObject findUser(String account) {
        if (empty(account)) return null;
        for (JsonObject u : users) {
            if (account.equals(str(u, "mobile")) || account.equalsIgnoreCase(str(u, "email"))) return u;
        }
        return null;
    }

    private JsonObject byId(String userId) {
        if (empty(userId)) return null;
        for (JsonObject u : users) if (userId.equals(str(u, "userId"))) return u;
        return null;
    }

    private JsonObject userOfToken(String token) {
        return byId(tokens.get(token));
    }

    private static boolean signOk(String sign, String text) {
        String want = md5(text.toLowerCase()).replaceFirst("^0+", "");
        return !sign.isEmpty() && sign.replaceFirst("^0+", "").equalsIgnoreCase(want);
    }

    /** The app's AESX3: AES/ECB/PKCS5Padding, key = the key's UTF-8 bytes cut or padded to 16, Base64. */
    private String aesDecode(String s) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(str(apps, "u2AesKey").getBytes(StandardCharsets.UTF_8), 16), "AES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(s)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- class search (token-guarded GETs)

    private Resp souke(Req r) {
        if (r.path.equals("/souke/oauth/token")) {
            String pair = "";
            // Only Basic credentials are read; client_id and client_secret sent in the form body,
            // which RFC 6749 also allows, are ignored.
            if (r.auth != null && r.auth.startsWith("Basic ")) {
                try {
                    pair = new String(Base64.getDecoder().decode(r.auth.substring(6).trim()), StandardCharsets.UTF_8);
                } catch (IllegalArgumentException ignored) {
                }
            }
            boolean known = false;
            for (JsonElement c : apps.getAsJsonArray("searchClients")) known |= c.getAsString().equals(pair);
            // A wrong grant_type also gets invalid_client here, where RFC 6749 answers
            // unsupported_grant_type, and the 401 goes out without the WWW-Authenticate header the
            // RFC requires for Basic clients.
            if (!known || !"client_credentials".equals(r.s("grant_type"))) {
                Resp denied = json(o("error", "invalid_client"));
                denied.code = 401;
                return denied;
            }
            // Search tokens are never removed from searchTokens, so they outlive the 7200 seconds
            // reported in expires_in.
            String token = UUID.randomUUID().toString().replace("-", "");
            searchTokens.add(token);
            return json(o("access_token", token, "token_type", "bearer", "expires_in", 7200));
        }
        if (!searchTokens.contains(r.s("access_token"))) return json(o("Status", 0, "Error", "access_token无效"));
        String city = r.s("cityId");
        String api = r.path.substring("/souke/api/".length());
        if (api.equals("city")) {
            JsonArray a = new JsonArray();
            for (JsonObject c : list("cities")) a.add(pick(c, "Id", "Code", "Name", "EnglishName", "Text"));
            return status1(a);
        }
        if (api.equals("hotKeyword")) {
            List<JsonObject> words = where(list("hotKeywords"), "cityId", city);
            sortBy(words, "SortIndex", true, false);
            JsonArray a = new JsonArray();
            for (JsonObject w : words) a.add(pick(w, "Keyword", "SortIndex"));
            return status1(a);
        }
        if (api.equals("navCategory")) return status1(navCategories(city));
        if (api.equals("class/search")) return searchClasses(r, city);
        if (api.equals("school/areas")) {
            JsonArray a = new JsonArray();
            for (JsonObject d : list("districts")) {
                if (city.isEmpty() || city.equals(str(d, "cityId"))) a.add(o("Id", d.get("Id"), "Name", str(d, "Name"), "RelationT", 0, "Code", str(d, "Code")));
            }
            return status1(a);
        }
        if (api.equals("school/byArea")) {
            JsonArray a = new JsonArray();
            for (JsonObject s : list("schools")) {
                if ((city.isEmpty() || city.equals(str(s, "cityId"))) && (r.s("cityAreaCode").isEmpty() || r.s("cityAreaCode").equals(str(s, "district")))) {
                    a.add(school(s, null, null));
                }
            }
            return status1(o("TotalRecords", a.size(), "AreaList", a));
        }
        if (api.equals("school/near")) {
            List<JsonObject> near = new ArrayList<JsonObject>();
            for (JsonObject s : list("schools")) {
                if (city.isEmpty() || city.equals(str(s, "cityId"))) near.add(school(s, r.s("Latitude"), r.s("Longitude")));
            }
            sortBy(near, "Distance", true, false);
            return status1(near);
        }
        return json(o("Status", 0, "Error", "unknown api " + api));
    }

    private static Resp status1(Object data) {
        return json(o("Status", 1, "Error", "", "ResponseData", data));
    }

    /** Course-tab tree for a city: depth 1 categories, depth 2 subjects, depth 3 property chips. */
    private JsonArray navCategories(String city) {
        JsonArray a = new JsonArray();
        int i = 0;
        for (JsonObject top : list("categories")) {
            JsonArray kids = new JsonArray();
            int j = 0;
            for (JsonElement ke : top.getAsJsonArray("children")) {
                JsonObject k = ke.getAsJsonObject();
                String code = str(k, "code"), all = "0/" + str(top, "code") + "/" + code;
                if (k.get("url") == null && countClasses(city, code) == 0) continue;
                kids.add(o("Code", code, "ParentCode", str(top, "code"), "AllCode", all, "SortIndex", ++j, "Depth", 2, "Name", str(k, "name"),
                        "CategoryCode", code, "PropertyCondition", "", "IsEnd", false, "Url", abs(str(k, "url"))));
                int n = 0;
                for (JsonElement v : k.getAsJsonArray("chips")) {
                    kids.add(o("Code", code + "-" + v.getAsString(), "ParentCode", code, "AllCode", all + "/" + v.getAsString(), "SortIndex", ++n,
                            "Depth", 3, "Name", valueName(v.getAsString()), "CategoryCode", code, "PropertyCondition", v.getAsString(), "IsEnd", true, "Url", ""));
                }
            }
            if (kids.size() == 0) continue;
            a.add(o("Code", str(top, "code"), "ParentCode", "0", "AllCode", "0/" + str(top, "code"), "SortIndex", ++i, "Depth", 1,
                    "Name", str(top, "name"), "CategoryCode", str(top, "code"), "PropertyCondition", "", "IsEnd", false, "Url", ""));
            a.addAll(kids);
        }
        return a;
    }

    private int countClasses(String city, String category) {
        int n = 0;
        for (JsonObject c : list("classes")) if (city.equals(str(c, "cityId")) && inCategory(c, category)) n++;
        return n;
    }

    private boolean inCategory(JsonObject c, String category) {
        return category.equals(str(c, "category")) || category.equals(topOf(str(c, "category")));
    }

    private String topOf(String child) {
        for (JsonObject top : list("categories")) {
            for (JsonElement k : top.getAsJsonArray("children")) if (child.equals(str(k.getAsJsonObject(), "code"))) return str(top, "code");
        }
        return "";
    }

    private String categoryName(String code) {
        for (JsonObject top : list("categories")) {
            if (code.equals(str(top, "code"))) return str(top, "name");
            for (JsonElement k : top.getAsJsonArray("children")) if (code.equals(str(k.getAsJsonObject(), "code"))) return str(k.getAsJsonObject(), "name");
        }
        return "";
    }

    private String valueName(String valueCode) {
        for (JsonObject p : list("properties")) {
            for (JsonElement v : p.getAsJsonArray("values")) if (valueCode.equals(str(v.getAsJsonObject(), "code"))) return str(v.getAsJsonObject(), "name");
        }
        return valueCode;
    }

    private Resp searchClasses(Req r, String city) {
        String keyword = r.s("keyword").replace(" ", ""), category = r.s("categoryCode");
        List<String> attrs = new ArrayList<String>();
        for (String a : r.s("attr").split(";")) if (!a.trim().isEmpty()) attrs.add(a.trim());
        List<JsonObject> base = new ArrayList<JsonObject>(), inCat = new ArrayList<JsonObject>(), hits = new ArrayList<JsonObject>();
        for (JsonObject c : list("classes")) {
            if (!city.equals(str(c, "cityId"))) continue;
            JsonObject t = c.getAsJsonObject("teacher");
            if (!keyword.isEmpty() && !(str(c, "Name") + str(c, "Code") + str(t, "Name") + str(c, "LearnPlace") + categoryName(str(c, "category"))).contains(keyword)) continue;
            base.add(c);
            if (!category.isEmpty() && !inCategory(c, category)) continue;
            inCat.add(c);
            List<String> has = strings(c.getAsJsonArray("attrs"));
            if (!has.containsAll(attrs)) continue;
            if (!r.s("aCode").isEmpty() && !r.s("aCode").equals(str(c, "area"))) continue;
            if (!r.s("bCode").isEmpty() && !r.s("bCode").equals(str(c, "district"))) continue;
            if (!r.s("date").isEmpty() && str(c, "EndDate").compareTo(r.s("date")) < 0) continue;
            if (!r.s("edate").isEmpty() && str(c, "StartDate").compareTo(r.s("edate")) > 0) continue;
            if (!r.s("classModeCode").isEmpty() && !r.s("classModeCode").equals(str(c, "mode"))) continue;
            if (!r.s("classTimeCode").isEmpty() && !r.s("classTimeCode").equals(str(c, "time"))) continue;
            if (!r.s("capacityCode").isEmpty() && !r.s("capacityCode").equals(str(c, "capacity"))) continue;
            hits.add(c);
        }
        int order = r.i("order", 0);
        if (order == 1 || order == 2) sortBy(hits, "Price", true, order == 2);
        if (order == 3 || order == 4) sortBy(hits, "StartDate", false, order == 4);
        JsonArray classList = new JsonArray();
        for (JsonObject c : page(hits, r.i("pageIndex", 1), r.i("pageSize", 15))) classList.add(classModel(c, str(c, "Code")));

        JsonArray cats = new JsonArray();
        for (JsonObject top : list("categories")) {
            int n = 0;
            JsonArray kids = new JsonArray();
            for (JsonElement ke : top.getAsJsonArray("children")) {
                int k = 0;
                for (JsonObject c : base) if (str(ke.getAsJsonObject(), "code").equals(str(c, "category"))) k++;
                if (k == 0) continue;
                n += k;
                kids.add(o("FirstCode", str(top, "code"), "FirstName", str(top, "name"), "SecondCode", str(ke.getAsJsonObject(), "code"),
                        "SecondName", str(ke.getAsJsonObject(), "name"), "IsEnd", true, "CourseCount", k));
            }
            if (n == 0) continue;
            cats.add(o("FirstCode", str(top, "code"), "FirstName", str(top, "name"), "SecondCode", "", "SecondName", "", "IsEnd", false, "CourseCount", n));
            cats.addAll(kids);
        }
        JsonArray districts = new JsonArray(), areas = new JsonArray();
        for (JsonObject d : where(list("districts"), "cityId", city)) {
            districts.add(pick(d, "Code", "Name"));
            for (JsonElement a : d.getAsJsonArray("areas")) {
                areas.add(o("Code", str(a.getAsJsonObject(), "Code"), "Name", str(a.getAsJsonObject(), "Name"), "BusinesDistrictCode", str(d, "Code")));
            }
        }
        Set<String> used = new HashSet<String>();
        for (JsonObject c : inCat) used.addAll(strings(c.getAsJsonArray("attrs")));
        JsonArray props = new JsonArray();
        for (JsonObject p : list("properties")) {
            for (JsonElement ve : p.getAsJsonArray("values")) {
                JsonObject v = ve.getAsJsonObject();
                if (!used.contains(str(v, "code"))) continue;
                props.add(o("PropertyCode", str(p, "code"), "PropertyName", str(p, "name"), "ValueCode", str(v, "code"), "ValueName", str(v, "name"),
                        "PropertySortIndex", p.get("sort"), "ValueSortIndex", v.get("sort")));
            }
        }
        return json(o("Status", 1, "Error", "", "ResponseData", o("ClassList", classList, "CategoryFilterList", cats,
                "BusinessDistrictFilterList", districts, "AreaFilterList", areas, "PropertyFilterList", props,
                "ClassTimeFilterList", seed.get("classTimes"), "ClassModeFilterList", seed.get("classModes"),
                "ClassCapacityFilterList", seed.get("classCapacities"), "TotalCount", hits.size())));
    }

    private JsonObject classModel(JsonObject c, String id) {
        JsonObject t = c.getAsJsonObject("teacher");
        return o("Code", str(c, "Code"), "Name", str(c, "Name"), "id", id, "NewLogoUrl", "", "LessonTimes", c.get("LessonTimes"),
                "LearnPlace", str(c, "LearnPlace"), "teacherName", str(t, "Name"), "cityId", str(c, "cityId"),
                "StartDate", str(c, "StartDate"), "EndDate", str(c, "EndDate"), "Price", c.get("Price"),
                "TeacherList", Collections.singletonList(o("Name", str(t, "Name"), "NewLogoUrl", str(t, "NewLogoUrl"))));
    }

    private JsonObject classByCode(String code) {
        for (JsonObject c : list("classes")) if (str(c, "Code").equals(code)) return c;
        return null;
    }

    private JsonObject school(JsonObject s, String lat, String lng) {
        double distance = 0;
        try {
            double la1 = Math.toRadians(Double.parseDouble(lat)), lo1 = Math.toRadians(Double.parseDouble(lng));
            double la2 = Math.toRadians(Double.parseDouble(str(s, "Latitude"))), lo2 = Math.toRadians(Double.parseDouble(str(s, "Longitude")));
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin((lo2 - lo1) / 2), 2);
            distance = Math.round(2 * 6371 * Math.asin(Math.sqrt(h)) * 100) / 100.0;
        } catch (Exception ignored) {
        }
        String districtName = "";
        for (JsonObject d : list("districts")) if (str(d, "Code").equals(str(s, "district"))) districtName = str(d, "Name");
        return o("CityId", Integer.parseInt(str(s, "cityId")), "Code", str(s, "Code"), "Name", str(s, "Name"), "Address", str(s, "Address"),
                "Longitude", str(s, "Longitude"), "Latitude", str(s, "Latitude"), "Telephone", str(s, "Telephone"), "WorkTime", str(s, "WorkTime"),
                "BusLine", str(s, "BusLine"), "SubwayLine", str(s, "SubwayLine"), "SelfDriveLine", str(s, "SelfDriveLine"),
                "BusinessDistrictCode", str(s, "district"), "BusinessDistrictName", districtName, "Distance", distance);
    }

    // ---------------------------------------------------------------- app: session, devices, home, version, feedback, messages

    private Resp app(Req r) {
        String p = r.path.substring("/app/".length());
        JsonObject u = byId(r.s("userId"));
        if (p.equals("user/identity")) {
            if (u == null) return json(o("result", false, "message", "用户不存在"));
            return json(o("result", true, "message", "", "data", o("userId", str(u, "userId"), "identity", str(u, "identity"))));
        }
        if (p.equals("user/studentInfo")) {
            if (u == null) return json(o("result", false, "message", "用户不存在"));
            List<JsonObject> own = ownedStudents(str(u, "userId"));
            JsonArray list = new JsonArray();
            for (JsonObject s : own) list.add(pick(s, "studentCode", "schoolId", "schoolName"));
            String name = own.isEmpty() ? str(u, "nickName") : str(own.get(0), "studentName");
            return json(o("result", true, "message", "", "data", o("studentName", name, "mobilePhone", str(u, "mobile"), "students", list)));
        }
        if (p.equals("user/teacherInfo")) {
            if (u == null) return json(o("result", false, "message", "用户不存在"));
            JsonArray list = new JsonArray();
            for (JsonObject t : where(list("teachers"), "userId", str(u, "userId"))) list.add(t);
            return json(o("result", true, "message", "", "data", o("isSuccess", true, "message", "", "show", true, "data", list)));
        }
        if (p.equals("device/add") || p.equals("device/update")) {
            if (r.s("clientId").isEmpty()) return json(o("result", false, "message", "clientId为空"));
            devices.put(r.s("clientId"), r.s("userId"));
            if (p.equals("device/add")) deviceAdds.put(r.s("clientId"), deviceUploads(r.s("clientId")) + 1);
            return json(o("result", true, "message", "ok", "data", r.s("clientId")));
        }
        if (p.equals("systemTime")) return json(o("result", true, "message", "", "time", System.currentTimeMillis()));
        if (p.equals("version/check")) {
            JsonObject v = seed.getAsJsonObject("version");
            int forced = compareVersion(r.s("versionId"), str(v, "minVersion")) < 0 ? 1 : 0;
            return json(o("result", true, "status", 0, "message", "success", "data", o("status", forced, "version", str(v, "version"),
                    "url", abs(str(v, "downloadPath")), "newContext", str(v, "newContext"), "fileName", str(v, "fileName"), "fileSize", str(v, "fileSize"))));
        }
        if (p.equals("home/firstPage")) return json(o("result", true, "message", "", "dataList", firstPage(r.s("cityId"), r.s("userId"))));
        if (p.equals("feedback")) {
            if (userOfToken(r.s("accessToken")) == null) return json(o("status", 1, "msg", "登录已失效，请重新登录"));
            if (r.s("question").isEmpty()) return json(o("status", 2, "msg", "请简述问题或意见"));
            JsonObject f = o("userId", tokens.get(r.s("accessToken")), "question", r.s("question"), "deviceModel", r.s("deviceModel"),
                    "images", r.json != null && r.json.get("images") != null && r.json.get("images").isJsonArray() ? r.json.getAsJsonArray("images").size() : 0);
            feedbacks.add(f);
            System.out.println("[stub-server] feedback: " + f);
            return json(o("status", 0, "msg", "提交成功"));
        }
        if (p.equals("message/list")) {
            List<JsonObject> mine = visibleMessages(r.s("clientId"));
            return json(o("result", true, "message", "", "dataList", page(mine, r.i("currentPage", 1), r.i("pageSize", 20))));
        }
        if (p.equals("message/delete")) {
            for (List<JsonObject> box : inboxes.values()) {
                for (Iterator<JsonObject> it = box.iterator(); it.hasNext(); ) {
                    if (str(it.next(), "id").equals(r.s("id"))) {
                        it.remove();
                        return json(o("result", true, "message", "删除成功"));
                    }
                }
            }
            return json(o("result", false, "message", "消息不存在"));
        }
        if (p.equals("download.html")) {
            JsonObject v = seed.getAsJsonObject("version");
            return html("掌上学堂 App", "<p>最新版本 " + esc(str(v, "version")) + "</p><p><a href=\"" + abs(str(v, "downloadPath")) + "\">下载安装</a></p>");
        }
        Resp nf = text("not found");
        nf.code = 404;
        return nf;
    }

    /** A device's inbox: its own copies of the seed messages, minus deleted ones, shown for its user. */
    private List<JsonObject> visibleMessages(String clientId) {
        List<JsonObject> box = inboxes.get(clientId);
        if (box == null) {
            box = new ArrayList<JsonObject>();
            int device = inboxes.size() + 1;
            for (JsonObject m : list("messages")) {
                JsonObject c = m.deepCopy();
                c.addProperty("id", str(m, "id") + "-" + device);
                c.addProperty("link", abs(str(m, "link")));
                c.addProperty("sendType", 1);
                box.add(c);
            }
            inboxes.put(clientId, box);
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject m : box) if (m.get("userId") == null || str(m, "userId").equals(devices.get(clientId))) out.add(m);
        sortBy(out, "createTime", false, true);
        return out;
    }

    private JsonObject firstPage(String city, String userId) {
        JsonObject d = new JsonObject();
        for (String pos : new String[]{"smallBanner", "top", "youxuan", "youhui", "middle", "bottom", "tese"}) d.add(pos, banners(city, pos));
        List<JsonObject> news = new ArrayList<JsonObject>(list("articles"));
        sortBy(news, "pubdate", true, true);
        JsonArray touTiao = new JsonArray();
        for (JsonObject a : news.subList(0, Math.min(5, news.size()))) touTiao.add(toutiao(a, null));
        d.add("touTiao", touTiao);
        JsonArray topics = new JsonArray();
        for (JsonObject t : list("teacherTopics")) if (t.get("cityId") == null || city.equals(str(t, "cityId"))) topics.add(toutiao(t, null));
        d.add("teacherTopic", topics);
        JsonArray souke = new JsonArray();
        for (JsonObject c : list("categories")) souke.add(o("code", str(c, "code"), "name", str(c, "name"), "iconName", str(c, "icon")));
        d.add("soukeCategory", souke);
        List<JsonObject> lives = liveCourses(userId);
        d.add("live", el(lives.subList(0, Math.min(4, lives.size()))));
        return d;
    }

    private JsonArray banners(String city, String position) {
        JsonArray a = new JsonArray();
        for (JsonObject b : where(list("banners"), "position", position)) {
            if (b.get("cityId") != null && !str(b, "cityId").equals(city)) continue;
            JsonObject c = b.deepCopy();
            c.remove("position");
            c.remove("cityId");
            if (c.get("href") != null) c.addProperty("href", abs(str(c, "href")));
            if (c.get("true_href") != null) c.addProperty("true_href", abs(str(c, "true_href")));
            c.addProperty("adv_hash", str(b, "id"));
            c.addProperty("status", "1");
            c.addProperty("type", "1");
            a.add(c);
        }
        return a;
    }

    /** The picture of a small-banner ad: one solid colour. */
    private Resp bannerPicture(String content) throws IOException {
        if (where(where(list("banners"), "position", "smallBanner"), "content", content).isEmpty()) {
            Resp nf = text("not found: " + content);
            nf.code = 404;
            return nf;
        }
        // Every small-banner ad gets the same 64 by 64 solid-colour PNG, whatever its content
        // path.
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xE8, 0x4C, 0x3D));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        Resp r = new Resp();
        r.type = "image/png";
        r.body = out.toByteArray();
        return r;
    }

    // ---------------------------------------------------------------- CMS news

    private Resp cms(Req r) {
        if (r.path.equals("/cms/channels")) {
            List<JsonObject> ch = new ArrayList<JsonObject>(list("channels"));
            sortBy(ch, "sortIndex", true, false);
            return json(o("result", true, "dataList", ch));
        }
        if (r.path.equals("/cms/data")) {
            List<String> types = Arrays.asList(r.s("typeids").split(","));
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (JsonObject a : list("articles")) if (types.contains(str(a, "typeid"))) items.add(a);
            sortBy(items, "pubdate", true, true);
            JsonArray page = new JsonArray();
            for (JsonObject a : page(items, r.i("currentPage", 1), r.i("pageSize", 15))) page.add(toutiao(a, null));
            JsonArray banners = null;
            if (!r.s("positionIds").isEmpty()) {
                banners = new JsonArray();
                for (String pos : r.s("positionIds").split(",")) banners.addAll(banners(r.s("cityId"), pos));
            }
            return json(o("result", true, "dataList", o("cmsBanner", banners, "cmsToutiao", page.size() == 0 ? null : page)));
        }
        if (r.path.equals("/cms/article")) {
            JsonObject a = byKey(list("articles"), "aid", r.s("aid"));
            if (a == null) return json(o("result", false, "message", "文章不存在"));
            return json(o("result", true, "message", "", "dataList", o("article", Collections.singletonList(a))));
        }
        return text("not found");
    }

    private static JsonObject toutiao(JsonObject a, String favId) {
        JsonObject t = a.deepCopy();
        t.remove("body");
        t.remove("cityId");
        t.addProperty("id", favId == null ? str(a, "aid") : favId);
        return t;
    }

    // ---------------------------------------------------------------- favourites (class / news / famous)

    private Resp fav(Req r, String kind, String op) {
        String userId = r.s("userId");
        String key = kind.equals("class") ? r.s("Code") : r.s("aid");
        if (op.equals("isFav")) {
            JsonObject f = findFav(userId, kind, key);
            return f == null ? json(o("result", false, "data", "0", "message", "未收藏")) : json(o("result", true, "data", str(f, "id"), "message", "已收藏"));
        }
        if (op.equals("add")) {
            if (byId(userId) == null) return json(o("result", false, "message", "请先登录"));
            if (byKey(list("articles"), "aid", key) == null) return json(o("result", false, "message", "文章不存在"));
            JsonObject f = findFav(userId, kind, key);
            if (f == null) {
                f = o("id", "F" + (seq++), "userId", userId, "kind", kind, "key", key);
                favs.add(f);
            }
            return json(o("result", true, "data", str(f, "id"), "message", "收藏成功"));
        }
        if (op.equals("cancel")) {
            List<String> ids = Arrays.asList(r.s("id").split(","));
            int n = 0;
            for (Iterator<JsonObject> it = favs.iterator(); it.hasNext(); ) {
                JsonObject f = it.next();
                boolean all = "1".equals(r.s("allDeleteNum")) && !userId.isEmpty() && userId.equals(str(f, "userId"));
                if (kind.equals(str(f, "kind")) && (all || ids.contains(str(f, "id")))) {
                    it.remove();
                    n++;
                }
            }
            boolean ok = n > 0 || "1".equals(r.s("allDeleteNum")) && byId(userId) != null;
            return json(o("result", ok, "message", ok ? "删除成功" : "收藏不存在", "data", String.valueOf(n)));
        }
        if (op.equals("list")) {
            if (byId(userId) == null) return json(o("result", false, "message", "请先登录"));
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (int i = favs.size() - 1; i >= 0; i--) {
                JsonObject f = favs.get(i);
                if (userId.equals(str(f, "userId")) && kind.equals(str(f, "kind"))) mine.add(f);
            }
            JsonArray out = new JsonArray();
            for (JsonObject f : page(mine, r.i("currentPage", 1), r.i("pageSize", 20))) {
                if (kind.equals("class")) {
                    JsonObject c = classByCode(str(f, "key"));
                    if (c != null) out.add(classModel(c, str(f, "id")));
                } else {
                    JsonObject a = byKey(list(kind.equals("news") ? "articles" : "teacherTopics"), "aid", str(f, "key"));
                    if (a != null) out.add(toutiao(a, str(f, "id")));
                }
            }
            return kind.equals("class") ? json(o("result", true, "ClassList", out)) : json(o("result", true, "cmsToutiao", out));
        }
        return text("not found");
    }

    private JsonObject findFav(String userId, String kind, String key) {
        for (JsonObject f : favs) {
            if (!userId.isEmpty() && userId.equals(str(f, "userId")) && kind.equals(str(f, "kind")) && key.equals(str(f, "key"))) return f;
        }
        return null;
    }

    // ---------------------------------------------------------------- live courses

    private Resp live(Req r) {
        String m = r.s("method");
        if (m.equals("categoryList")) {
            JsonArray a = new JsonArray();
            for (JsonObject c : list("liveCategories")) {
                JsonObject x = c.deepCopy();
                x.addProperty("isLeafNode", "2".equals(str(c, "depth")) ? 1 : 0);
                a.add(x);
            }
            return json(o("status", 1, "info", "ok", "result", a));
        }
        if (m.equals("courseList") || m.equals("myCourseList")) {
            String uid = r.s("uid");
            if (m.equals("myCourseList") && byId(uid) == null) return json(o("status", 0, "info", "请先登录"));
            List<JsonObject> hits = new ArrayList<JsonObject>();
            for (JsonObject c : liveCourses(uid)) {
                String cat = str(c, "catagoryId");
                if (!r.s("cId").isEmpty() && !r.s("cId").equals(cat)) continue;
                if (!r.s("dId").isEmpty() && !r.s("dId").equals(str(byKey(list("liveCategories"), "catagoryId", cat), "pId"))) continue;
                if (!r.s("courseName").isEmpty() && !(str(c, "courseName") + str(c, "teacherName")).contains(r.s("courseName").replace(" ", ""))) continue;
                if (m.equals("myCourseList")) {
                    if (c.get("isAppoint").getAsInt() != 1) continue;
                    if (r.s("screenMethod").equals("2") && !str(c, "courseStatus").equals("3")) continue;
                }
                hits.add(c);
            }
            return json(o("status", 1, "info", "ok", "result", page(hits, r.i("pageNo", 1), r.i("pageNumber", 20))));
        }
        if (m.equals("isAppoint")) {
            boolean booked = false;
            for (String id : r.s("courseIds").split(",")) booked |= bookings.contains(r.s("userId") + "|" + id);
            return json(o("status", 1, "info", "ok", "result", booked ? "1" : "0"));
        }
        if (m.equals("appoint")) {
            if (byId(r.s("userId")) == null) return json(o("status", 0, "info", "请先登录", "result", "0"));
            JsonObject c = null;
            for (JsonObject x : liveCourses(r.s("userId"))) if (str(x, "courseId").equals(r.s("courseId"))) c = x;
            if (c == null) return json(o("status", 0, "info", "课程不存在", "result", "0"));
            if (!"2".equals(str(c, "courseStatus"))) return json(o("status", 0, "info", "课程已开始，无需预约", "result", "0"));
            boolean added = bookings.add(r.s("userId") + "|" + r.s("courseId"));
            return json(o("status", 1, "info", added ? "预约成功" : "已预约", "result", "1"));
        }
        return json(o("status", 0, "info", "unknown method " + m));
    }

    /** Live courses with times anchored at server start; status: "2" upcoming, "1" live, "3" ended. */
    private List<JsonObject> liveCourses(String uid) {
        long now = System.currentTimeMillis();
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : list("liveCourses")) {
            long start = startedAt + c.get("startInMinutes").getAsLong() * 60000L;
            long end = start + c.get("durationMinutes").getAsLong() * 60000L;
            String status = now < start - 600000L ? "2" : now < end ? "1" : "3";
            int booked = 0;
            for (String b : bookings) if (b.endsWith("|" + str(c, "courseId"))) booked++;
            JsonObject x = c.deepCopy();
            x.remove("startInMinutes");
            x.remove("durationMinutes");
            JsonObject cat = byKey(list("liveCategories"), "catagoryId", str(c, "catagoryId"));
            x.addProperty("catagoryName", str(cat, "catagoryName"));
            x.addProperty("liveStartTime", fmt("yyyy-MM-dd HH:mm", start));
            x.addProperty("liveEndTime", fmt("yyyy-MM-dd HH:mm", end));
            x.addProperty("startTime", fmt("yyyy-MM-dd HH:mm", start));
            x.addProperty("endTime", fmt("yyyy-MM-dd HH:mm", end));
            x.addProperty("liveTime", fmt("yyyy-MM-dd HH:mm", start));
            x.addProperty("currTime", (int) (now / 1000L));
            x.addProperty("courseStatus", status);
            x.addProperty("isAppoint", bookings.contains(uid + "|" + str(c, "courseId")) ? 1 : 0);
            x.addProperty("appointNum", c.get("appointNum").getAsInt() + booked);
            x.addProperty("sortKey", ("1".equals(status) ? "0" : "2".equals(status) ? "1" : "2") + (status.equals("3") ? Long.MAX_VALUE - start : start));
            out.add(x);
        }
        sortBy(out, "sortKey", false, false);
        for (JsonObject x : out) x.remove("sortKey");
        return out;
    }

    private Resp liveDetailPage(Req r) {
        for (JsonObject c : liveCourses(r.s("uid"))) {
            if (!str(c, "courseId").equals(r.s("id"))) continue;
            String state = "2".equals(str(c, "courseStatus")) ? ("1".equals(str(c, "isAppoint")) ? "已预约" : "可预约") : "1".equals(str(c, "courseStatus")) ? "直播中" : "已结束";
            return html(str(c, "courseName"), "<p>主讲：" + esc(str(c, "teacherName")) + "</p><p>时间：" + esc(str(c, "liveStartTime")) + " - "
                    + esc(str(c, "liveEndTime")) + "</p><p>状态：" + state + "</p><p>预约人数：" + c.get("appointNum") + "</p>");
        }
        return html("课程不存在", "");
    }

    // ---------------------------------------------------------------- student services and orders (/bm)

    private Resp bm(Req r) throws Exception {
        String p = r.path.substring("/bm/".length());
        if (p.equals("student/codesByPhoneName")) {
            JsonArray codes = new JsonArray();
            int mine = 1;
            for (JsonObject s : students) {
                if (!str(s, "studentName").equals(r.s("studentName")) || !str(s, "mobilePhone").equals(r.s("mobilePhone"))) continue;
                codes.add(o("studentCode", str(s, "studentCode")));
                if (!empty(str(s, "userId")) && !str(s, "userId").equals(r.s("checkUserId"))) mine = 0;
            }
            return json(o("students", codes, "isUseridBindingMe", mine));
        }
        if (p.equals("student/bind")) {
            String uid = tokens.get(r.s("accessToken"));
            if (uid == null || !uid.equals(r.s("userId"))) return json(o("result", false, "message", "登录已失效"));
            JsonArray bound = new JsonArray();
            for (Map.Entry<String, String> e : r.p.entrySet()) {
                if (!e.getKey().startsWith("studentCodes")) continue;
                JsonObject s = byKey(students, "studentCode", e.getValue());
                if (s == null || !str(s, "mobilePhone").equals(r.s("mobilePhone")) || !empty(str(s, "userId")) && !uid.equals(str(s, "userId"))) continue;
                s.addProperty("userId", uid);
                bound.add(o("studentCode", e.getValue()));
            }
            return json(o("result", bound.size() > 0, "message", bound.size() > 0 ? "绑定成功" : "没有可绑定的学员", "students", bound));
        }
        if (p.equals("student/classInfo")) return classInfo(r);
        if (p.equals("student/courseTable")) return courseTable(r);
        JsonObject u = userOfToken(r.s("accessToken"));
        if (u == null) return json(o("status", 1, "msg", "登录已失效，请重新登录"));
        if (p.equals("order/list")) {
            boolean finished = "1".equals(r.s("orderState"));
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject ord : orders.values()) {
                int st = ord.get("orderState").getAsInt();
                if (str(ord, "userId").equals(str(u, "userId")) && (st >= 2) == finished) mine.add(ord);
            }
            sortBy(mine, "orderTime", false, true);
            int size = Math.max(1, r.i("pageSize", 20));
            JsonArray out = new JsonArray();
            for (JsonObject ord : page(mine, r.i("currentPage", 1), size)) out.add(order(ord, false));
            return json(o("status", 0, "msg", "成功", "bmOrders", out, "totalCount", String.valueOf(mine.size()),
                    "totalPage", String.valueOf((mine.size() + size - 1) / size)));
        }
        if (p.equals("order/detail")) {
            JsonObject ord = orders.get(r.s("orderId"));
            if (ord == null || !str(ord, "userId").equals(str(u, "userId"))) return json(o("status", 2, "msg", "订单不存在"));
            return json(o("status", 0, "msg", "成功", "bmOrder", order(ord, true)));
        }
        return text("not found");
    }

    private JsonObject order(JsonObject ord, boolean detail) {
        int st = ord.get("orderState").getAsInt();
        BigDecimal original = BigDecimal.ZERO, voucher = BigDecimal.ZERO;
        JsonArray classes = new JsonArray();
        for (JsonElement ce : ord.getAsJsonArray("classes")) {
            JsonObject c = classByCode(ce.getAsString());
            original = original.add(c.get("Price").getAsBigDecimal());
            String time = "";
            for (JsonElement t : seed.getAsJsonArray("classTimes")) if (str(t.getAsJsonObject(), "Code").equals(str(c, "time"))) time = str(t.getAsJsonObject(), "Name");
            classes.add(o("classNo", str(c, "Code"), "className", str(c, "Name"), "classTeacher", str(c.getAsJsonObject("teacher"), "Name"),
                    "classLearnTime", time, "classLearnRange", str(c, "StartDate") + "至" + str(c, "EndDate"), "classPlace", str(c, "LearnPlace"),
                    "classUnitPrice", money(c.get("Price").getAsBigDecimal()), "classRegistStatus", st == 2 || st == 3 ? "已报名" : st == 5 ? "已取消" : "待支付",
                    "classCreateTime", str(ord, "orderTime")));
        }
        for (JsonElement v : ord.getAsJsonArray("vouchers")) voucher = voucher.add(new BigDecimal(str(v.getAsJsonObject(), "voucherFee")));
        BigDecimal actual = original.add(new BigDecimal(str(ord, "deliverFee"))).subtract(voucher).subtract(new BigDecimal(str(ord, "ticketFee")));
        JsonObject out = o("orderId", str(ord, "orderId"), "orderNo", str(ord, "orderNo"), "schoolId", str(ord, "schoolId"), "orderState", st,
                "orderStateName", ORDER_STATE_NAMES[st], "actualFee", money(actual), "originalFee", money(original), "orderClasses", classes);
        if (detail) {
            for (String k : new String[]{"orderTime", "deliverStudentCode", "deliverName", "deliverAddress", "deliverMobile", "deliverWay", "receiveOwn", "deliverFee", "ticketFee"}) {
                out.add(k, ord.get(k));
            }
            out.addProperty("voucherFee", money(voucher));
            out.add("orderVouchers", ord.get("vouchers"));
        }
        return out;
    }

    private Resp cancelOrder(Req r) {
        JsonObject u = userOfToken(r.s("accessToken"));
        JsonObject ord = orders.get(r.s("orderId"));
        if (u == null) return json(o("state", 0, "error", "登录已失效，请重新登录"));
        if (ord == null || !str(ord, "userId").equals(str(u, "userId"))) return json(o("state", 0, "error", "订单不存在"));
        if (ord.get("orderState").getAsInt() > 1) return json(o("state", 0, "error", "该订单不能取消"));
        ord.addProperty("orderState", 5);
        return json(o("state", 1, "error", ""));
    }

    /** My classes: the logged-in user's student codes by school and the classes they are enrolled in. */
    private Resp classInfo(Req r) {
        JsonObject u = userOfToken(r.s("accessToken"));
        if (u == null || !r.s("userId").isEmpty() && !r.s("userId").equals(str(u, "userId"))) return json(o("status", 1, "msg", "登录已失效，请重新登录"));
        List<JsonObject> own = ownedStudents(str(u, "userId"));
        Map<String, JsonObject> bySchool = new LinkedHashMap<String, JsonObject>();
        JsonArray bmClasses = new JsonArray();
        for (JsonObject s : own) {
            String sid = str(s, "schoolId");
            if (!bySchool.containsKey(sid)) bySchool.put(sid, o("schoolId", sid, "schoolName", str(s, "schoolName"), "studentCodes", new JsonArray()));
            bySchool.get(sid).getAsJsonArray("studentCodes").add(str(s, "studentCode"));
            for (JsonElement ee : s.getAsJsonArray("classes")) {
                JsonObject e = ee.getAsJsonObject(), c = classByCode(str(e, "classCode"));
                String orderId = "";
                for (JsonObject ord : orders.values()) {
                    if (str(ord, "userId").equals(str(u, "userId")) && strings(ord.getAsJsonArray("classes")).contains(str(c, "Code"))) orderId = str(ord, "orderId");
                }
                String price = money(c.get("Price").getAsBigDecimal());
                bmClasses.add(o("orderId", orderId, "sCardCode", "K" + str(s, "studentCode"), "sClassCode", str(c, "Code"), "sClassName", str(c, "Name"),
                        "sProjectCode", str(c, "category"), "sClassTypeName", categoryName(str(c, "category")), "dState", e.get("state"),
                        "sAreaCode", str(c, "district"), "seatCode", str(e, "seat"), "dGivenFee", price, "dVoucherFee", "0", "dRatingFee", "0",
                        "dRealFee", price, "bValid", "NONE", "dtBeginDate", str(e, "from"), "dtEndDate", str(e, "to"), "dtInDate", str(e, "inDate"),
                        "sDeptName", str(c, "LearnPlace"), "sStudentCode", str(s, "studentCode"), "nSchoolId", sid, "nTryLesson", "0",
                        "sPrintTime", "已领卡", "sPrintAddress", str(c, "LearnPlace")));
            }
        }
        return json(o("status", 0, "msg", "成功", "mobilePhone", str(u, "mobile"), "studentName", own.isEmpty() ? str(u, "nickName") : str(own.get(0), "studentName"),
                "gender", own.isEmpty() ? 0 : own.get(0).get("gender").getAsInt(), "schoolStudentCodes", bySchool.values(), "bmClasses", bmClasses));
    }

    /** Timetable: weekly lessons of a student's (or a teacher's) classes in the requested month. */
    private Resp courseTable(Req r) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String month = r.s("classMonth").replace("-", "");
        if (month.length() < 6) month = new SimpleDateFormat("yyyyMM").format(new Date());
        Calendar cal = Calendar.getInstance();
        cal.setTime(new SimpleDateFormat("yyyyMM").parse(month.substring(0, 6)));
        List<JsonObject> lessons = new ArrayList<JsonObject>();
        for (JsonObject s : students) {
            if (!r.s("studentCode").isEmpty() && !r.s("studentCode").equals(str(s, "studentCode"))) continue;
            for (JsonElement ee : s.getAsJsonArray("classes")) {
                JsonObject e = ee.getAsJsonObject(), c = classByCode(str(e, "classCode"));
                if (!r.s("classCode").isEmpty() && !r.s("classCode").equals(str(c, "Code"))) continue;
                if (r.s("studentCode").isEmpty() && (r.s("teacherEmail").isEmpty() || !r.s("teacherEmail").equals(str(c.getAsJsonObject("teacher"), "email")))) continue;
                Calendar d = (Calendar) cal.clone();
                Date from = day.parse(str(e, "from")), to = day.parse(str(e, "to"));
                int lessonTimes = c.get("LessonTimes").getAsInt();
                for (; d.get(Calendar.MONTH) == cal.get(Calendar.MONTH); d.add(Calendar.DAY_OF_MONTH, 1)) {
                    int weekday = (d.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
                    String date = day.format(d.getTime());
                    if (weekday != e.get("weekday").getAsInt() || d.getTime().before(from) || d.getTime().after(to)) continue;
                    if (!r.s("classDate").isEmpty() && !r.s("classDate").equals(date)) continue;
                    int no = (int) ((d.getTimeInMillis() - from.getTime()) / (7L * 86400000L)) % lessonTimes + 1;
                    lessons.add(o("classCode", str(c, "Code"), "className", str(c, "Name"), "courseCode", str(c, "Code") + "-C", "courseName", str(c, "Name"),
                            "classDate", date, "beginDate", str(e, "from"), "endDate", str(e, "to"), "sectBegin", str(e, "sectBegin"), "sectEnd", str(e, "sectEnd"),
                            "lessonNo", String.valueOf(no), "lessonCount", String.valueOf(lessonTimes), "courseLessonNo", String.valueOf(no),
                            "courseLessonCount", String.valueOf(lessonTimes), "roomName", str(e, "room"), "roomCount", "30", "areaName", str(c, "LearnPlace"),
                            "areaNo", str(s, "schoolId"), "schoolNo", str(s, "schoolId"), "city", str(byKey(list("cities"), "Id", str(c, "cityId")), "Name"),
                            "lessonTeacher", str(c.getAsJsonObject("teacher"), "Name"),
                            "lessonStudents", Collections.singletonList(o("studentCode", str(s, "studentCode"), "studentName", str(s, "studentName"))),
                            "sortKey", date + str(e, "sectBegin")));
                }
            }
        }
        sortBy(lessons, "sortKey", false, false);
        JsonArray out = new JsonArray();
        for (JsonObject l : page(lessons, r.i("pageIndex", 1), r.i("pageSize", 20))) {
            l.remove("sortKey");
            out.add(l);
        }
        return json(o("status", 0, "msg", "成功", "dataCount", lessons.size(), "data", out));
    }

    private List<JsonObject> ownedStudents(String userId) {
        List<JsonObject> own = new ArrayList<JsonObject>();
        for (JsonObject s : students) if (!empty(userId) && userId.equals(str(s, "userId"))) own.add(s);
        return own;
    }

    // ---------------------------------------------------------------- payment

    private Resp payModePage(Req r) {
        String id = r.s("PayOrderId").isEmpty() ? r.s("payOrderId") : r.s("PayOrderId");
        JsonObject ord = orders.get(id);
        if (ord == null) return html("订单不存在", "<p>请返回重新下单</p>");
        JsonObject view = order(ord, false);
        if (ord.get("orderState").getAsInt() > 1) return html("订单无需支付", "<p>订单号：" + esc(str(view, "orderNo")) + "，状态：" + str(view, "orderStateName") + "</p>");
        StringBuilder b = new StringBuilder("<p>订单号：" + esc(str(view, "orderNo")) + "</p><p>应付金额：¥" + str(view, "actualFee") + "</p>");
        String[][] banks = {{"13", "支付宝支付"}, {"17", "微信支付"}, {"20", "银联支付"}};
        for (String[] bank : banks) {
            b.append("<p><button onclick=\"window.PaymentFunction.goPay('").append(esc(str(view, "orderNo"))).append("','").append(esc(id))
                    .append("','").append(bank[0]).append("')\">").append(bank[1]).append("</button></p>");
        }
        return html("选择支付方式", b.toString());
    }

    /** xdfpaysdk getPayInfo (PAY_GETTOKEN_URL + "GetToken"): the pay token for an order of the token's user. */
    private Resp payInfo(Req r) {
        JsonObject u = userOfToken(r.s("accessToken"));
        JsonObject ord = orders.get(r.s("payOrderId"));
        if (!str(apps, "payAppId").equals(r.s("appId"))) return json(o("State", "0", "Error", "appId无效"));
        if (u == null) return json(o("State", "0", "Error", "登录已失效，请重新登录"));
        if (ord == null || !str(ord, "userId").equals(str(u, "userId"))) return json(o("State", "0", "Error", "订单不存在"));
        if (ord.get("orderState").getAsInt() > 1) return json(o("State", "0", "Error", "订单状态不可支付"));
        JsonObject view = order(ord, false);
        String bank = r.s("bankId");
        JsonElement data;
        if (bank.equals("13")) {
            // Alipay's client SDK expects an order string signed with the merchant's RSA key and
            // carrying sign_type; here sign is the MD5 of the order number and amount, and
            // sign_type is absent.
            data = new JsonPrimitive("partner=\"pocket\"&out_trade_no=\"" + str(view, "orderNo") + "\"&subject=\"掌上学堂报名\"&total_fee=\"" + str(view, "actualFee")
                    + "\"&sign=\"" + md5(str(view, "orderNo") + str(view, "actualFee")) + "\"");
        } else if (bank.equals("20")) {
            // The UnionPay plug-in is normally given a transaction number issued by UnionPay's
            // server; here it is "UP" followed by the order number.
            data = new JsonPrimitive("UP" + str(view, "orderNo"));
        } else if (bank.equals("17")) {
            String nonce = UUID.randomUUID().toString().replace("-", "");
            // In WeChat Pay the prepayid comes from the unified-order API and sign covers all
            // other fields, sorted, with the merchant key; here prepayid is "wx" plus the order
            // number and sign is the upper-case MD5 of the nonce and order number only.
            data = o("PayOrderId", str(ord, "orderId"), "PlatformId", "17", "Token", o("appid", "wx-pocket-app", "noncestr", nonce, "package", "Sign=WXPay",
                    "partnerid", "1900000109", "prepayid", "wx" + str(view, "orderNo"), "timestamp", String.valueOf(System.currentTimeMillis() / 1000L),
                    "sign", md5(nonce + str(view, "orderNo")).toUpperCase()));
        } else {
            return json(o("State", "0", "Error", "该支付方式不存在，请重新下单."));
        }
        ord.addProperty("orderState", 1);
        return json(o("State", "1", "Data", data, "Error", ""));
    }

    // ---------------------------------------------------------------- QR pages, download, web pages

    private Resp qrPage(Req r) {
        String key = "$" + str(apps, "qrAppKey"), appId = r.s("appId");
        if (!str(apps, "qrAppId").equals(appId)) return html("二维码生成失败", "<p>appId无效</p>");
        if (r.path.equals("/qr/student")) {
            String code = r.s("studentCode");
            if (!signOk(r.s("sign"), "GetStudentLatestPcl" + code + r.s("studentName") + r.s("schoolId") + appId + key)) return html("二维码生成失败", "<p>签名错误</p>");
            JsonObject s = byKey(students, "studentCode", code);
            String cls = "";
            if (s != null && s.getAsJsonArray("classes").size() > 0) cls = str(classByCode(str(s.getAsJsonArray("classes").get(0).getAsJsonObject(), "classCode")), "Name");
            return html("我的二维码", "<p>学员：" + esc(r.s("studentName")) + "</p><p>学员号：" + esc(code) + "</p><p>最近班级：" + esc(cls) + "</p>"
                    + "<p><img alt=\"QR\" src=\"http://img.pocketapp.example/qr/" + esc(code) + ".png\"></p>");
        }
        String code = r.s("teacherCode");
        if (!signOk(r.s("sign"), "GetTeacherQrCode" + r.s("now") + r.s("schoolId") + code + r.s("teacherName") + appId + key)) return html("二维码生成失败", "<p>签名错误</p>");
        return html("教师二维码", "<p>教师：" + esc(r.s("teacherName")) + "</p><p>教师编号：" + esc(code) + "</p><p>生成时间：" + esc(r.s("now")) + "</p>");
    }

    private Resp download(Req r) {
        JsonObject v = seed.getAsJsonObject("version");
        if (!r.path.equals(str(v, "downloadPath"))) return text("not found");
        Resp resp = new Resp();
        resp.type = "application/vnd.android.package-archive";
        // The body is pseudo-random bytes of the seed's sizeBytes, identical on every call because
        // the Random seed is fixed, so it is not an installable package.
        resp.body = new byte[v.get("sizeBytes").getAsInt()];
        new Random(7).nextBytes(resp.body);
        return resp;
    }

    /** The app's H5 pages (class detail, teacher and news pages, activities); class pages offer favourite and sign-up. */
    private Resp webPage(Req r) {
        String p = r.path;
        JsonObject u = userOfToken(r.s("accessToken"));
        if (p.equals("/appweb/souke/classDetails.html")) {
            JsonObject c = classByCode(r.s("sCode"));
            if (c == null) return html("课程不存在", "");
            String q = "sCode=" + r.s("sCode") + "&accessToken=" + r.s("accessToken") + "&userId=" + r.s("userId");
            boolean fav = findFav(r.s("userId"), "class", r.s("sCode")) != null;
            return html(str(c, "Name"), "<p>班号：" + esc(str(c, "Code")) + "</p><p>主讲：" + esc(str(c.getAsJsonObject("teacher"), "Name")) + "</p><p>上课地点："
                    + esc(str(c, "LearnPlace")) + "</p><p>开课：" + esc(str(c, "StartDate")) + "，共" + c.get("LessonTimes") + "课次</p><p>价格：¥"
                    + money(c.get("Price").getAsBigDecimal()) + "</p><p><a href=\"" + esc("/appweb/fav?kind=class&key=" + str(c, "Code") + "&" + q) + "\">"
                    + (fav ? "取消收藏" : "收藏") + "</a> <a href=\"/appweb/souke/signup?" + esc(q) + "\">立即报名</a></p>");
        }
        if (p.equals("/appweb/fav")) {
            if (byId(r.s("userId")) == null || u == null) return html("请先登录", "");
            JsonObject f = findFav(r.s("userId"), r.s("kind"), r.s("key"));
            if (f != null) favs.remove(f);
            else favs.add(o("id", "F" + (seq++), "userId", r.s("userId"), "kind", r.s("kind"), "key", r.s("key")));
            return html(f != null ? "已取消收藏" : "收藏成功", "");
        }
        if (p.equals("/appweb/souke/signup")) {
            JsonObject c = classByCode(r.s("sCode"));
            if (u == null || c == null) return html("请先登录", "");
            String id = "O" + (3000 + seq++);
            orders.put(id, o("orderId", id, "orderNo", "BM" + new SimpleDateFormat("yyyyMMddHHmm").format(new Date()) + seq, "userId", str(u, "userId"),
                    "orderState", 0, "orderTime", fmt("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()), "schoolId", str(c, "cityId"),
                    "classes", Collections.singletonList(str(c, "Code")), "deliverName", str(u, "nickName"), "deliverMobile", str(u, "mobile"),
                    "deliverStudentCode", "", "deliverWay", "自取", "deliverAddress", "", "receiveOwn", true, "deliverFee", "0", "ticketFee", "0",
                    "vouchers", new JsonArray()));
            return html("报名成功", "<p>订单已生成</p><p><a href=\"/OP/Pay/PayMode?payOrderId=" + id + "\">去支付</a></p>");
        }
        if (p.equals("/appweb/teacher/teacherArticle.html")) {
            StringBuilder b = new StringBuilder();
            for (JsonObject t : where(list("teacherTopics"), "typeid", r.s("typeid"))) b.append("<p>").append(esc(str(t, "title"))).append("</p>");
            return html(r.s("sTitle").isEmpty() ? "名师专栏" : r.s("sTitle"), b.toString());
        }
        if (p.equals("/appweb/information/informaArticle.html")) {
            JsonObject a = byKey(list("articles"), "aid", r.s("aid"));
            return a == null ? html("文章不存在", "") : html(str(a, "title"), str(a, "body"));
        }
        String name = p.substring(p.lastIndexOf('/') + 1).replace(".html", "");
        for (JsonObject b : list("banners")) {
            if (p.equals(str(b, "true_href")) || p.equals(str(b, "href"))) name = str(b, "name");
        }
        for (JsonObject top : list("categories")) {
            for (JsonElement k : top.getAsJsonArray("children")) if (p.equals(str(k.getAsJsonObject(), "url"))) name = str(k.getAsJsonObject(), "name");
        }
        return html(name, "<p>" + esc(name) + "</p>");
    }

    // ---------------------------------------------------------------- small helpers

    private List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private static List<JsonObject> where(List<JsonObject> in, String key, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject j : in) if (value.equals(str(j, key))) out.add(j);
        return out;
    }

    private static JsonObject byKey(List<JsonObject> in, String key, String value) {
        for (JsonObject j : in) if (value != null && value.equals(str(j, key))) return j;
        return null;
    }

    private static <T> List<T> page(List<T> in, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= in.size() || size <= 0 ? new ArrayList<T>() : new ArrayList<T>(in.subList(from, Math.min(in.size(), from + size)));
    }

    private static void sortBy(List<JsonObject> in, final String key, final boolean numeric, final boolean desc) {
        Collections.sort(in, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = numeric ? Double.compare(a.get(key).getAsDouble(), b.get(key).getAsDouble()) : str(a, key).compareTo(str(b, key));
                return desc ? -c : c;
            }
        });
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) if (from.get(k) != null) out.add(k, from.get(k));
        return out;
    }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<String>();
        for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], el(kv[i + 1]));
        return j;
    }

    private static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    private static String str(JsonObject j, String key) {
        if (j == null || j.get(key) == null || j.get(key).isJsonNull()) return "";
        return j.get(key).isJsonPrimitive() ? j.get(key).getAsString() : j.get(key).toString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** Seed paths starting with "/" become absolute on this server; serve() fills in the address. */
    private static String abs(String url) {
        return url.startsWith("/") ? "%BASE%" + url : url;
    }

    private static String fmt(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    private static String money(BigDecimal v) {
        return v.stripTrailingZeros().toPlainString();
    }

    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseIntOr(x[i]) : 0, q = i < y.length ? parseIntOr(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int parseIntOr(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
