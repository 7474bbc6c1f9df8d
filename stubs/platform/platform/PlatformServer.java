/*
 * Stand-in for the game platform's server: config files, user login/registration, balance,
 * pay API, payment-mode rule, analytics and the token-app download. It listens on 127.0.0.1,
 * keeps all state in memory and computes every answer from what it is sent. JDK only.
 *
 * Run by itself (single-file source launch, default port 18188):
 *     java stubs/platform/platform/PlatformServer.java [port]
 * In tests (stubs/platform is a Maven source root):
 *     HttpServer server = PlatformServer.start(18188); ... server.stop(0);
 */
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformServer {

    /** Every request as method + " " + path (+ "?" + raw query), in arrival order. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    static final String CONFIG_TEMPLATE = """
            {"APIDomain":"{host}","AppUserDomain":"{host}/User",
            "PayAPIURL":"{host}/API/Pay/PayAPI.ashx","PayURL":"{host}/Pay/Index.html",
            "PayTypeList":{"Default":"36,193,195","TW":"36,195"},
            "AnalysisURL":"{host}/API/Analysis/Logs.ashx?Action=[Action]&GameId=[GameId]&UserId=[UserId]&UserName=[UserName]&ServerId=[ServerId]&RoleId=[RoleId]&RoleLevel=[RoleLevel]&Extra=[Extra]",
            "SystemId":"3","LoginTimeout":"604800","PaymentMode":"2","PaymentModeRuleStatus":"0",
            "PaymentModeRuleUrl":"{host}/API/Pay/PaymentMode.ashx",
            "PaymentModeRule":[{"VipLv":5,"Exp":0,"Stage":0,"PaymentMode":0},{"VipLv":0,"Exp":10000,"Stage":0,"PaymentMode":3}],
            "OpenRegister":"1","OpenGuest":"1","isOpenWechat":"1","undisplayWechatVersion":"",
            "OpenFloatMenu":"1","OpenFloatMenu_Web":"1","OpenFloatMenu_User":"1","OpenFloatMenu_Payment":"1",
            "OpenFloatMenu_CustomerService":"1","OpenFloatMenu_FBGroup":"1",
            "OpenFloatMenu_WebURL":"{host}/Web/Index.html",
            "OpenFloatMenu_CustomerServiceURL":"{host}/Service/Index.html",
            "OpenFloatMenu_FBGroupURL":"{host}/Groups/Index.html",
            "FBPermissions":"public_profile,email","BuglyAppId":"demo-bugly",
            "TokenAppPackage":"com.rennonix.tokenapp","TokenAppView":"com.rennonix.tokenapp.PayActivity",
            "TokenAppDownloadUrl":"{host}/Download/TokenApp.apk",
            "isSelectGame":"0","isSelectPackage":"1","isSelectArea":"0","isSelectCard":"0",
            "isShowPrivacy":"1","OpenLogTopupEvents":"1",
            "ForcedUpdateInfo":{"isUpdateClient":0,"UpdateMiniTargetVersion":0,"UpdateClientUrl":"{host}/Download/Game.apk"}}
            """;
    static final String CONFIG_VERSION = Integer.toHexString(CONFIG_TEMPLATE.hashCode());
    static final String LOGIN_SIGN_KEY = "YOUR_API_KEY";
    static final long START_BALANCE = 100;

    /** Known games: GameId -> PayKey. */
    static final Map<String, String> GAMES = Map.of("1", "demo-pay-key-1");
    /** Items: ItemCode -> price, currency, points. */
    static final Map<String, Item> ITEMS = Map.of(
            "elf_gp_ekiplay60", new Item("1.99", "USD", 60),
            "elf_gp_ekiplay300", new Item("9.99", "USD", 300));

    record Item(String price, String currency, long points) {}

    static class Account {
        long userId;
        String name, password, userKey;
        int regType;
        long balance = START_BALANCE;
    }

    static class Order {
        String orderSN, userKey, itemCode, payTypeId, gameOrderSN, channelOrderSN, serverId, roleId;
        int status; // 1 created, 2 confirmed
    }

    static final Map<String, Account> accounts = new HashMap<>(); // name -> account
    static final Map<String, Account> keys = new HashMap<>();     // UserKey -> account
    static final Map<String, Order> orders = new HashMap<>();     // OrderSN -> order
    static long nextUserId = 10001;
    static int orderCounter;

    static final Pattern VERSION_PATH = Pattern.compile("/Android/Version/([^/]+)/([^/]+)\\.txt", Pattern.CASE_INSENSITIVE);
    static final Pattern CONFIG_PATH = Pattern.compile("/Android/Config/([^/]+)/([^/]+)_([^/_]+)\\.json", Pattern.CASE_INSENSITIVE);
    static final Pattern RULE_OBJECT = Pattern.compile("\\{[^}]*\\}");
    static final Pattern RULE_PAIR = Pattern.compile("\"(\\w+)\"\\s*:\\s*(-?\\d+)");
    static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", PlatformServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "platform-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18188;
        start(port);
        System.out.println("Platform stand-in on http://127.0.0.1:" + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String rawQuery = ex.getRequestURI().getRawQuery();
            String path = ex.getRequestURI().getRawPath();
            requests.add(ex.getRequestMethod() + " " + path + (rawQuery != null ? "?" + rawQuery : ""));
            Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            parseForm(rawQuery, p);
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
            }
            try {
                route(ex, path, p);
            } catch (RuntimeException e) {
                send(ex, 500, TEXT, utf8("stand-in error: " + e));
            }
        }
    }

    static void route(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        Matcher m;
        if ((m = VERSION_PATH.matcher(path)).matches()) {
            if (GAMES.containsKey(m.group(1))) text(ex, CONFIG_VERSION);
            else notFound(ex);
        } else if ((m = CONFIG_PATH.matcher(path)).matches()) {
            if (!GAMES.containsKey(m.group(1))) { notFound(ex); return; }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
            json(ex, CONFIG_TEMPLATE.replace("{host}", "http://" + host));
        } else {
            switch (path.toLowerCase()) {
                case "/api/user/loginpass.ashx" -> json(ex, login(p));
                case "/api/user/regpass.ashx" -> json(ex, register(p));
                case "/api/user/getuserkeystatus.ashx" -> json(ex, code(keyIssued(p.get("userkey")) ? 1 : 0));
                case "/api/user/getusercash.ashx" -> json(ex, cash(p.get("userkey")));
                case "/api/pay/recharge.ashx" -> json(ex, "getOrderSN".equalsIgnoreCase(p.get("action"))
                        ? orderNumberOnly(p.get("userkey")) : balancePay(p));
                case "/api/pay/payapi.ashx" -> json(ex, payApi(p.get("Hash")));
                case "/api/pay/paymentmode.ashx" -> text(ex, paymentMode(p));
                case "/api/analysis/logs.ashx" -> text(ex, "ok");
                case "/download/tokenapp.apk" -> send(ex, 200, "application/vnd.android.package-archive", tokenApp());
                default -> notFound(ex);
            }
        }
    }

    // ---- users ----

    static synchronized String login(Map<String, String> p) {
        String type = p.getOrDefault("TypeId", ""), u = p.getOrDefault("U", "");
        String gameId = p.getOrDefault("GameId", "");
        switch (type) {
            case "1003": {
                Account a = accounts.get(u);
                if (a == null) return code(2);
                if (a.password == null || !a.password.equals(p.getOrDefault("P", ""))) return code(1);
                return loginAnswer(a, gameId, -1, "");
            }
            case "1001":
            case "1": {
                String fbId = p.getOrDefault("FBId", ""), fbEmail = p.getOrDefault("FBEmail", "");
                String auth = (fbId.isEmpty() ? u : fbId) + fbEmail + p.getOrDefault("FBToken_for_business", "");
                if (!md5(auth + LOGIN_SIGN_KEY).equalsIgnoreCase(p.getOrDefault("Sign", ""))) return code(3);
                String name = type.equals("1001") ? u : (fbId.isEmpty() ? fbEmail : "FB" + fbId);
                if (name.isEmpty()) return code(2);
                return findOrCreateAndAnswer(name, Integer.parseInt(type), gameId, false);
            }
            case "1007": {
                String wxCode = p.getOrDefault("Code", "");
                if (wxCode.isEmpty()) return code(4);
                return findOrCreateAndAnswer("wx_" + wxCode, 1007, gameId, true);
            }
            default:
                return code(5);
        }
    }

    static String findOrCreateAndAnswer(String name, int regType, String gameId, boolean checkBind) {
        Account a = accounts.get(name);
        int isNew = -1;
        if (a == null) {
            a = create(name, null, regType);
            isNew = regType;
        }
        return loginAnswer(a, gameId, isNew, checkBind ? ",\"CheckBind\":" + q(String.valueOf(a.userId)) : "");
    }

    static String loginAnswer(Account a, String gameId, int isNew, String extra) {
        String key = UUID.randomUUID().toString().replace("-", "");
        a.userKey = key;
        keys.put(key, a);
        String sign = md5(a.userId + ":" + a.name + ":" + gameId);
        return "{\"code\":0,\"data\":{\"UserId\":" + a.userId + ",\"UserSign\":" + q(sign)
                + ",\"UserKey\":" + q(key) + ",\"IsNewUserTypeid\":" + isNew + extra + "}}";
    }

    static Account create(String name, String password, int regType) {
        Account a = new Account();
        a.userId = nextUserId++;
        a.name = name;
        a.password = password;
        a.regType = regType;
        accounts.put(name, a);
        return a;
    }

    static synchronized String register(Map<String, String> p) {
        String u = p.getOrDefault("U", ""), pw = p.getOrDefault("P", "");
        if (u.isEmpty() || pw.isEmpty()) return code(3);
        if (accounts.containsKey(u)) return code(1);
        create(u, pw, 1003);
        return code(0);
    }

    static synchronized boolean keyIssued(String userKey) {
        return userKey != null && keys.containsKey(userKey);
    }

    static synchronized String cash(String userKey) {
        Account a = userKey == null ? null : keys.get(userKey);
        return a == null ? code(1) : "{\"code\":0,\"data\":" + a.balance + "}";
    }

    // ---- payments ----

    static synchronized String orderNumberOnly(String userKey) {
        if (!keyIssued(userKey)) return code(1);
        return "{\"code\":0,\"data\":{\"OrderSN\":" + q(newOrderSN()) + "}}";
    }

    static synchronized String balancePay(Map<String, String> p) {
        Account a = keys.get(p.getOrDefault("UserKey", ""));
        if (a == null) return code(1);
        Item item = ITEMS.get(p.getOrDefault("ItemCode", ""));
        if (item == null) return code(2);
        if (a.balance < item.points()) return code(3);
        a.balance -= item.points();
        Order o = newOrder(p, p.get("UserKey"), "Balance");
        o.status = 2;
        return "{\"code\":0,\"data\":{\"OrderSN\":" + q(o.orderSN) + ",\"Balance\":" + a.balance + "}}";
    }

    static synchronized String payApi(String hash) {
        String decoded, signBefore, sign, content, config;
        try {
            decoded = b64(hash);
            int at = decoded.lastIndexOf("&sign=");
            signBefore = decoded.substring(0, at);
            sign = decoded.substring(at + "&sign=".length());
            Map<String, String> outer = rawPairs(signBefore);
            content = b64(outer.getOrDefault("data", ""));
            config = b64(outer.getOrDefault("config", ""));
        } catch (RuntimeException e) { // missing Hash, not Base64, or no "&sign="
            return code(1);
        }
        String payKey = GAMES.get(rawPairs(config).getOrDefault("GameId", ""));
        if (payKey == null || !md5(md5(signBefore + "&key=" + payKey) + payKey).equalsIgnoreCase(sign)) return code(1);

        Map<String, String> c = rawPairs(content);
        switch (c.getOrDefault("Action", "").toLowerCase()) {
            case "create": {
                if (!keys.containsKey(c.getOrDefault("UserKey", ""))) return code(10);
                if (!ITEMS.containsKey(c.getOrDefault("ItemCode", ""))) return code(11);
                Order o = newOrder(c, c.get("UserKey"), c.getOrDefault("PayTypeId", ""));
                o.status = 1;
                return "{\"code\":0,\"data\":" + q(o.orderSN) + "}";
            }
            case "callback": {
                Order o = orders.get(c.getOrDefault("OrderSN", ""));
                if (o == null) return code(20);
                if (c.getOrDefault("Verify", "").isEmpty()) return code(22);
                o.status = 2;
                o.channelOrderSN = c.getOrDefault("ChannelOrderSN", o.channelOrderSN);
                o.payTypeId = c.getOrDefault("PayTypeId", o.payTypeId);
                return "{\"code\":0,\"data\":" + q(o.orderSN) + "}";
            }
            case "paymentresult": {
                Order o = orders.get(c.getOrDefault("OrderSN", ""));
                if (o == null) return code(20);
                Item item = ITEMS.get(o.itemCode);
                return "{\"code\":0,\"data\":{\"OrderSN\":" + q(o.orderSN) + ",\"Status\":" + o.status
                        + ",\"Price\":" + q(item.price()) + ",\"Currency\":" + q(item.currency())
                        + ",\"ItemCode\":" + q(o.itemCode) + "}}";
            }
            case "log":
                return code(0);
            default:
                return code(2);
        }
    }

    static Order newOrder(Map<String, String> p, String userKey, String payTypeId) {
        Order o = new Order();
        o.orderSN = newOrderSN();
        o.userKey = userKey;
        o.itemCode = p.get("ItemCode");
        o.payTypeId = payTypeId;
        o.gameOrderSN = p.get("GameOrderSN");
        o.serverId = p.get("ServerId");
        o.roleId = p.get("RoleId");
        orders.put(o.orderSN, o);
        return o;
    }

    static synchronized String newOrderSN() {
        orderCounter = (orderCounter + 1) % 10000;
        return "GM" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%04d", orderCounter);
    }

    /** PaymentMode of the first rule whose VipLv, Exp and Stage are all <= the posted ones; "99" if none. */
    static String paymentMode(Map<String, String> p) {
        String rule;
        try {
            rule = b64(p.getOrDefault("PaymentModeRule", ""));
        } catch (IllegalArgumentException e) {
            return "99";
        }
        long vip = number(p.get("VipLv")), exp = number(p.get("Exp")), stage = number(p.get("Stage"));
        Matcher objects = RULE_OBJECT.matcher(rule);
        while (objects.find()) {
            Map<String, Long> r = new HashMap<>();
            Matcher pair = RULE_PAIR.matcher(objects.group());
            while (pair.find()) r.put(pair.group(1), Long.parseLong(pair.group(2)));
            if (r.containsKey("PaymentMode") && r.getOrDefault("VipLv", 0L) <= vip
                    && r.getOrDefault("Exp", 0L) <= exp && r.getOrDefault("Stage", 0L) <= stage) {
                return String.valueOf(r.get("PaymentMode"));
            }
        }
        return "99";
    }

    /**
     * The download answers 2048 generated bytes that only open like a zip archive, so unlike a
     * real package download nothing here can be installed or run.
     */
    static byte[] tokenApp() {
        byte[] apk = new byte[2048]; // a zip-like "PK\3\4" start, then filler
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31);
        apk[0] = 'P'; apk[1] = 'K'; apk[2] = 3; apk[3] = 4;
        return apk;
    }

    // ---- helpers ----

    /** Form/query pairs, URL-decoded; empty pairs skipped, later values win. */
    static void parseForm(String s, Map<String, String> into) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) into.put(decode(k), decode(v));
        }
    }

    /** Query-like pairs taken as they are (no URL-decoding), as signed inside the pay Hash. */
    static Map<String, String> rawPairs(String s) {
        Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // malformed %-escape: keep it raw
        }
    }

    /** Base64 text decoded; a '+' that arrived unencoded in a form became ' ', so it is put back. */
    static String b64(String s) {
        return new String(Base64.getDecoder().decode(s.trim().replace(' ', '+')), StandardCharsets.UTF_8);
    }

    static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(utf8(s))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String code(int c) { return "{\"code\":" + c + "}"; }

    /** A JSON string literal. */
    static String q(String s) {
        if (s == null) return "null";
        StringBuilder out = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') out.append('\\').append(ch);
            else if (ch < 0x20) out.append(String.format("\\u%04x", (int) ch));
            else out.append(ch);
        }
        return out.append('"').toString();
    }

    static void json(HttpExchange ex, String body) throws IOException { send(ex, 200, JSON, utf8(body)); }

    static void text(HttpExchange ex, String body) throws IOException { send(ex, 200, TEXT, utf8(body)); }

    static void notFound(HttpExchange ex) throws IOException { send(ex, 404, TEXT, utf8("Not Found")); }

    static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
