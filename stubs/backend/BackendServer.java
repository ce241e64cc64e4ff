// The app's backend replacement, not the real backend: an HTTPS server on 127.0.0.1:443 serving every
// endpoint the app calls, from state kept in memory and the games catalogue in stubs/games.json.
// Run from /work/main as root: java -cp <test class path> BackendServer [stubs/games.json]
// Its key, also the app's trustStore (password changeit), was made with:
// keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 36500 -dname CN=localhost -ext SAN=dns:localhost,dns:updates.example,dns:service.example,dns:app-backend.example,dns:api.example,dns:arcade-hub.example,dns:games-portal.example,dns:arcade-portal.example,dns:portal.example,dns:play-hub.example,dns:games.example,dns:gamehub.example,dns:partner-site.example,ip:127.0.0.1 -storetype PKCS12 -keystore stubs/keystore.p12 -storepass changeit -keypass changeit
// and, so that Conscrypt trusts it too, the same certificate as a trusted entry: keytool -exportcert -alias backend
// -keystore stubs/keystore.p12 -storepass changeit -file backend.crt; keytool -importcert -noprompt -alias trusted -file backend.crt -keystore stubs/keystore.p12 -storepass changeit
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;
import org.json.*;

public class BackendServer {
    static final String LOGO = "/assets/images/logo/";
    static JSONObject data;
    static List<JSONObject> games = new ArrayList<>();
    static Map<String, JSONObject> users = new HashMap<>(); // by phone
    static Map<String, String[]> pending = new HashMap<>(); // phone -> otp, password, username
    static Map<String, String> resets = new HashMap<>(); // phone -> otp
    static Map<String, JSONObject> sessions = new HashMap<>(); // session id -> user
    static Map<String, Long> devices = new HashMap<>(); // device id -> last seen
    static int visits;
    static SecureRandom random = new SecureRandom();

    static class Fail extends RuntimeException {
        int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static void main(String[] args) throws Exception {
        String file = System.getProperty("games", args.length > 0 ? args[0] : "stubs/games.json");
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        JSONArray list = data.getJSONArray("games");
        for (int i = 0; i < list.length(); i++) games.add(list.getJSONObject(i));
        char[] password = System.getProperty("storepass", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("keystore", "stubs/keystore.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", BackendServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Backend replacement listening on https://127.0.0.1:443 with " + games.size() + " games");
    }

    static void handle(HttpExchange x) throws IOException {
        int code = 200;
        JSONObject r;
        try {
            synchronized (BackendServer.class) {
                r = route(x);
            }
        } catch (Fail f) {
            code = f.code;
            r = refused(f.getMessage());
        } catch (JSONException e) {
            code = 400;
            r = refused("درخواست نامعتبر است");
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            r = refused("خطای سرور");
        }
        if (r != null) send(x, code, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println(x.getRequestMethod() + " " + host(x) + x.getRequestURI() + " " + x.getResponseCode());
        x.close();
    }

    // Answers one request: returns the JSON reply, or null when it has sent another kind of body.
    static JSONObject route(HttpExchange x) throws Exception {
        String path = x.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String query = x.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String text = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        JSONObject b = new JSONObject(text.isEmpty() ? "{}" : text);
        String bearer = x.getRequestHeaders().getFirst("Authorization");
        JSONObject bearerUser = bearer == null ? null : byKey(bearer.replaceFirst("^Bearer ", ""));
        String phone = b.optString("phone");
        switch (path) {
            case "/api/version.php": {
                JSONObject app = data.getJSONObject("app");
                String version = q.getOrDefault("version", ""), type = q.getOrDefault("typebuy", "");
                String current = app.getString("current_version");
                if (!version.matches("\\d+(\\.\\d+)*")) return refused("نسخه برنامه نامعتبر است");
                if (!app.getJSONObject("download_urls").has(type)) return refused("نوع نسخه برنامه نامعتبر است");
                boolean old = compare(version, current) < 0, required = compare(version, app.getString("min_version")) < 0;
                return json("status", true, "update_required", required, "current_version", current,
                        "download_urls", json(type, app.getJSONObject("download_urls").getString(type)),
                        "message", !old ? "برنامه شما به‌روز است" : "نسخه " + current + " منتشر شده است" + (required ? "؛ برای ادامه باید برنامه را به‌روز کنید" : ""));
            }
            case "/api/v2/register":
                if (!phone.matches("09\\d{9}") || b.optString("password").isEmpty()) return refused("شماره تلفن یا رمز عبور نامعتبر است");
                if (users.containsKey(phone)) return refused("این شماره قبلاً ثبت‌نام شده است");
                pending.put(phone, new String[]{otp(phone), b.getString("password"), b.optString("username", null)});
                return json("status", true, "message", "کد تأیید ارسال شد", "data", json("phone", phone));
            case "/api/v2/register/verify-otp": {
                String[] p = pending.get(phone);
                if (p == null) return refused("درخواست ثبت‌نامی برای این شماره پیدا نشد");
                if (!p[0].equals(b.optString("otp_code"))) return refused("کد تأیید نادرست است");
                pending.remove(phone);
                JSONObject u = json("phone", phone, "password", p[1], "username", p[2], "user_key", String.format("%032x", new BigInteger(128, random)),
                        "subscription", json("level", "none"), "coins", 0, "score", 0, "trophies", 0, "level", 1);
                users.put(phone, u);
                return json("status", true, "message", "ثبت‌نام انجام شد", "data", withoutPassword(u));
            }
            case "/api/v2/google-auth":
                return refused(b.optString("id_token").isEmpty() ? "توکن گوگل ارسال نشده است" : "توکن گوگل در این سرور قابل تأیید نیست");
            case "/api/v2/login": {
                JSONObject u = users.get(phone);
                if (u == null || !u.getString("password").equals(b.optString("password"))) return refused("شماره تلفن یا رمز عبور نادرست است");
                return json("status", true, "message", "ورود موفق", "data", withoutPassword(u));
            }
            case "/api/v2/forgot-password":
                if (!users.containsKey(phone)) return refused("کاربری با این شماره تلفن پیدا نشد");
                resets.put(phone, otp(phone));
                return json("status", true, "message", "کد بازنشانی ارسال شد", "data", json("phone", phone));
            case "/api/v2/forgot-password/reset-password": {
                String password = b.optString("password");
                if (!b.optString("otp_code").equals(resets.get(phone))) return refused("کد تأیید نادرست است");
                if (password.isEmpty() || !password.equals(b.optString("confirm_password"))) return refused("رمزهای عبور یکسان نیستند");
                resets.remove(phone);
                users.get(phone).put("password", password);
                return json("status", true, "message", "رمز عبور تغییر کرد");
            }
            case "/api/v2/device-stats": {
                String id = b.optString("device_id");
                if (id.isEmpty()) throw new Fail(400, "شناسه دستگاه ارسال نشده است");
                boolean added = devices.put(id, System.currentTimeMillis()) == null;
                visits++;
                return json("status", "success", "message", added ? "دستگاه جدید ثبت شد" : "بازدید ثبت شد",
                        "data", json("device_id", id, "event", b.optString("event"), "total_installs", devices.size(), "total_visits", visits));
            }
            case "/api/v2/global-stats": {
                JSONObject stats = json("total_installs", devices.size(), "total_visits", visits);
                for (int days : new int[]{60, 30, 7}) {
                    int n = 0;
                    for (long seen : devices.values()) if (System.currentTimeMillis() - seen <= days * 86400000L) n++;
                    stats.put("active_" + days + "days", n);
                }
                return json("status", "success", "data", stats);
            }
            case "/api/v2/subscription": {
                user(x.getRequestHeaders().getFirst("User-Key"));
                return refused("پرداخت اشتراک " + b.optString("subscription_type") + " (" + b.optString("subscription_duration") + ") انجام نشد؛ درگاه پرداخت در دسترس نیست");
            }
            case "/api/v2/profile":
                return json("status", "success", "data", withoutPassword(user(x.getRequestHeaders().getFirst("User-Key"))));
            case "/api/v2/login_by_token": {
                JSONObject u = user(b.optString("key"));
                String session = String.format("%032x", new BigInteger(128, random));
                sessions.put(session, u);
                return json("status", "success", "session_id", session, "redirect_url", "https://" + host(x) + "/panel");
            }
            case "/api/v2/home": {
                JSONArray slider = new JSONArray(), top = new JSONArray();
                List<JSONObject> ranked = new ArrayList<>();
                for (int i = games.size() - 1; i >= 0; i--) {
                    JSONObject g = games.get(i);
                    if (g.getString("status").equals("pending")) continue;
                    if (g.getString("status").equals("published") && slider.length() < 5) slider.put(card(g, "name"));
                    ranked.add(g);
                }
                ranked.sort((a, c) -> clicks(c, "start") != clicks(a, "start") ? clicks(c, "start") - clicks(a, "start") : Double.compare(rating(c), rating(a)));
                for (JSONObject g : ranked.subList(0, Math.min(10, ranked.size()))) top.put(card(g, "name"));
                return json("status", true, "data", json("slider", slider, "top_games", top));
            }
            case "/api/v2/search": {
                String words = q.getOrDefault("q", "").trim().toLowerCase();
                if (words.isEmpty()) return refused("عبارت جستجو خالی است");
                JSONArray found = new JSONArray();
                for (JSONObject g : games) {
                    if (found.length() < Integer.parseInt(q.getOrDefault("limit", "10")) && (g.getString("name") + " " + g.getString("slug") + " " + g.getString("description")).toLowerCase().contains(words)) found.put(card(g, "name"));
                }
                return json("status", true, "data", found);
            }
            case "/api/v2/game_list": {
                String lang = q.getOrDefault("lang", "");
                int limit = Integer.parseInt(q.getOrDefault("limit", "10"));
                Map<String, JSONObject> groups = new LinkedHashMap<>();
                for (JSONObject g : games) {
                    if (!lang.isEmpty() && !g.optString("lang", "fa").equals(lang)) continue;
                    String sub = g.getString("subcategory");
                    if (!groups.containsKey(sub)) groups.put(sub, json("subcategory", sub, "name", data.getJSONObject("subcategories").optString(sub, sub), "games_count", 0, "games", new JSONArray()));
                    JSONObject group = groups.get(sub);
                    group.put("games_count", group.getInt("games_count") + 1);
                    if (group.getJSONArray("games").length() < limit) group.getJSONArray("games").put(card(g, "display_name"));
                }
                return json("status", true, "categories", new JSONArray(groups.values()));
            }
            case "/api/v2/all_games": {
                int page = Integer.parseInt(q.getOrDefault("page", "1")), limit = Integer.parseInt(q.getOrDefault("limit", "20"));
                List<JSONObject> matching = new ArrayList<>();
                for (JSONObject g : games) {
                    if (g.getString("category").equals(q.getOrDefault("category", g.getString("category")))
                            && g.getString("subcategory").equals(q.getOrDefault("subcategory", g.getString("subcategory")))) matching.add(g);
                }
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * limit; i >= 0 && i < Math.min(page * limit, matching.size()); i++) list.put(card(matching.get(i), "name"));
                return json("status", true, "data", list, "pagination", json("current_page", page, "limit", limit, "total_games", matching.size(),
                        "total_pages", Math.max(1, (matching.size() + limit - 1) / limit)));
            }
            case "/api/v2/game_details": {
                JSONObject g = game("slug", q.get("slug"));
                String type = g.getString("type");
                JSONObject game = json("id", g.getInt("id"), "name", g.getString("name"), "slug", g.getString("slug"), "type", type, "status", g.getString("status"),
                        "category", g.getString("category"), "subcategory", g.getString("subcategory"), "description", g.getString("description"),
                        "explanations", g.optString("explanations", g.getString("description")), "url", "https://games.example/" + url(g),
                        "image", "https://" + host(x) + LOGO + image(g), "external_url", type.equals("Internal") ? null : "https://gamehub.example/" + url(g));
                return json("status", true, "game", game, "features", g.optJSONArray("features") != null ? g.getJSONArray("features") : new JSONArray(),
                        "reviews", reviews(g), "average_rating", rating(g), "start_clicks", clicks(g, "start"),
                        "latest_version", g.has("version") ? json("version", g.getString("version")) : null,
                        "user_subscription", bearerUser == null ? "none" : bearerUser.getJSONObject("subscription").getString("level"));
            }
            case "/api/v2/game_download": {
                JSONObject g = game("slug", q.get("slug"));
                if (!g.optString("version").equals(q.get("version"))) throw new Fail(404, "نسخه آفلاین این بازی موجود نیست");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    zip.putNextEntry(new ZipEntry("index.html"));
                    zip.write(page(g.getString("name") + " " + g.getString("version"), gamePage(g)));
                }
                send(x, 200, "application/zip", out.toByteArray());
                return null;
            }
            case "/api/v2/submit_review": {
                if (bearerUser == null) throw new Fail(401, "برای ثبت نظر ابتدا وارد شوید");
                JSONObject g = game("slug", b.optString("game_slug"));
                int stars = b.optInt("rating");
                if (stars < 1 || stars > 5) return refused("امتیاز باید بین ۱ تا ۵ باشد");
                if (b.optString("comment").trim().isEmpty()) return refused("متن نظر خالی است");
                reviews(g).put(json("username", bearerUser.optString("username", bearerUser.getString("phone")), "rating", stars, "comment", b.getString("comment").trim(),
                        "created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "is_admin_reply", false, "replies", new JSONArray()));
                return json("status", true, "message", "نظر شما ثبت شد", "average_rating", rating(g));
            }
            case "/api/v2/log_click": {
                JSONObject g = game("id", b.optString("game_id"));
                String action = b.optString("action");
                if (action.isEmpty()) return refused("نوع کلیک ارسال نشده است");
                if (!g.has("clicks")) g.put("clicks", new JSONObject());
                g.getJSONObject("clicks").put(action, clicks(g, action) + 1);
                return json("status", true, "message", "کلیک " + action + " برای " + g.getString("name") + " ثبت شد", "count", clicks(g, action));
            }
            case "/panel": {
                String cookie = String.valueOf(x.getRequestHeaders().getFirst("Cookie"));
                JSONObject u = sessions.get(cookie.replaceAll(".*PHPSESSID=([0-9a-f]+).*", "$1"));
                send(x, u == null ? 401 : 200, "text/html; charset=utf-8", page(host(x), u == null ? "<p>ابتدا وارد شوید</p>"
                        : "<p>" + u.optString("username", u.getString("phone")) + "</p><p>سکه‌ها: " + u.getInt("coins") + "</p><p>اشتراک: " + u.getJSONObject("subscription").getString("level") + "</p>"));
                return null;
            }
        }
        for (JSONObject g : games) {
            if (path.equals(LOGO + image(g))) {
                BufferedImage picture = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
                int colour = Color.HSBtoRGB(g.getInt("id") * 0.13f, 0.6f, 0.8f);
                for (int i = 0; i < 96 * 96; i++) picture.setRGB(i % 96, i / 96, colour);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(picture, "png", out);
                send(x, 200, "image/png", out.toByteArray());
                return null;
            }
            if (path.equals("/" + url(g))) {
                send(x, 200, "text/html; charset=utf-8", page(g.getString("name"), gamePage(g)));
                return null;
            }
        }
        throw new Fail(404, "آدرس پیدا نشد");
    }

    static JSONObject json(Object... pairs) {
        JSONObject j = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) j.put((String) pairs[i], pairs[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return j;
    }

    static JSONObject refused(String message) {
        return json("status", false, "message", message);
    }

    static String otp(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        System.out.println("OTP " + phone + " " + code);
        return code;
    }

    // A user as the app sees it: everything but the password.
    static JSONObject withoutPassword(JSONObject u) throws Exception {
        JSONObject copy = new JSONObject(u.toString());
        copy.remove("password");
        return copy;
    }

    static JSONObject byKey(String key) throws Exception {
        for (JSONObject u : users.values()) if (u.getString("user_key").equals(key)) return u;
        return null;
    }

    static JSONObject user(String key) throws Exception {
        JSONObject u = key == null ? null : byKey(key.trim());
        if (u == null) throw new Fail(401, "کاربر پیدا نشد؛ لطفاً دوباره وارد شوید");
        return u;
    }

    static JSONObject game(String field, String value) throws Exception {
        for (JSONObject g : games) if (g.get(field).toString().equals(value)) return g;
        throw new Fail(404, "بازی پیدا نشد");
    }

    static String url(JSONObject g) throws Exception {
        return g.optString("url", "play/" + g.getString("slug") + "/");
    }

    static String image(JSONObject g) throws Exception {
        return g.optString("image", g.getString("slug") + ".png");
    }

    static JSONArray reviews(JSONObject g) throws Exception {
        if (!g.has("reviews")) g.put("reviews", new JSONArray());
        return g.getJSONArray("reviews");
    }

    static double rating(JSONObject g) {
        JSONArray r = g.optJSONArray("reviews");
        double sum = 0;
        for (int i = 0; r != null && i < r.length(); i++) sum += r.optJSONObject(i).optInt("rating");
        return r == null || r.length() == 0 ? 0 : Math.round(sum * 10 / r.length()) / 10.0;
    }

    static int clicks(JSONObject g, String action) {
        JSONObject c = g.optJSONObject("clicks");
        return c == null ? 0 : c.optInt(action);
    }

    // One game as the lists show it; the list endpoints name its title "name" or "display_name".
    static JSONObject card(JSONObject g, String nameKey) throws Exception {
        return json("id", g.getInt("id"), nameKey, g.getString("name"), "lang", g.optString("lang", "fa"), "status", g.getString("status"),
                "slug", g.getString("slug"), "description", g.getString("description"), "image", image(g), "url", url(g),
                "category", g.getString("category"), "subcategory", g.getString("subcategory"), "age_category", g.getString("age_category"),
                "level", g.getInt("level"), "average_rating", rating(g));
    }

    static String gamePage(JSONObject g) throws Exception {
        return "<p>" + g.getString("description") + "</p><button onclick=\"this.textContent=++n\">0</button><script>var n=0</script>";
    }

    static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    static String host(HttpExchange x) {
        return String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
    }

    static int compare(String a, String b) {
        String[] p = a.split("\\."), r = b.split("\\.");
        for (int i = 0; i < Math.max(p.length, r.length); i++) {
            int d = Integer.parseInt(i < p.length ? p[i] : "0") - Integer.parseInt(i < r.length ? r[i] : "0");
            if (d != 0) return d;
        }
        return 0;
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        if (x.getRequestMethod().equals("HEAD")) {
            x.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            x.sendResponseHeaders(code, -1);
        } else {
            x.sendResponseHeaders(code, body.length);
            x.getResponseBody().write(body);
        }
    }
}
