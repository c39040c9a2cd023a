// Stand-in for the vehicle-tracking cloud platform (not rebuilt here), used by tests and the start runner.
package cloudserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CloudServer {
    private final HttpServer server;
    private final JsonObject data;
    private final File dir;
    private final Map<String, Map.Entry<String, JsonObject>> sessions = new ConcurrentHashMap<>();

    private CloudServer(File dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile.toPath(), UTF_8)).getAsJsonObject();
        dir = dataFile.getAbsoluteFile().getParentFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static CloudServer start(File dataFile) throws IOException {
        return new CloudServer(dataFile);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public JsonObject data() {
        return data;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "");
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (ct == null || ct.toLowerCase().contains("x-www-form-urlencoded")) parse(new String(body, UTF_8), p);
            Map.Entry<String, JsonObject> session = sessions.get(cookie(ex));
            JsonObject app = data.getAsJsonObject("app");
            switch (path) {
                case "login/AppLogin/login.json" -> login(ex, "companies", "name", p.get("user"), p.get("psw"),
                        "用户名或密码错误", "name", "password", "userId", "accountType", "isOffOil");
                case "login/AppSingleLogin/login.json" -> login(ex, "vehicles", "plate", p.get("plate"), p.get("psw"),
                        "车牌号或密码错误", "VehID", "CarType");
                case "app/AppSingle/GetGroupNote.json", "app/AppSingle/GetGroupInfo.json",
                        "app/AppSingle/GetInsuranceAndMaintainWarn.json" -> vehicle(ex, path,
                        session != null && session.getKey().equals("vehicles") ? session.getValue() : null);
                case "app/version.xml" -> send(ex, 200, "text/xml;charset=UTF-8", ("<address>" + str(app, "name") + ","
                        + str(app, "version") + "," + url() + "app/" + str(app, "apk") + "</address>").getBytes(UTF_8));
                case "h5/index.html" -> send(ex, 200, "text/html;charset=UTF-8", page());
                case "login/Notice/downApp.json" -> {
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    try (ZipOutputStream z = new ZipOutputStream(bo)) {
                        z.putNextEntry(new ZipEntry("dist/index.html"));
                        z.write(page());
                        z.closeEntry();
                    }
                    ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"dist.zip\"");
                    send(ex, 200, "application/zip", bo.toByteArray());
                }
                default -> {
                    if (path.equals("app/" + str(app, "apk"))) {
                        send(ex, 200, "application/vnd.android.package-archive",
                                ("placeholder apk " + str(app, "name") + " " + str(app, "version")).getBytes(UTF_8));
                    } else {
                        send(ex, 404, "text/plain;charset=UTF-8", ("not found: /" + path).getBytes(UTF_8));
                    }
                }
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private void login(HttpExchange ex, String list, String key, String user, String psw, String err,
                       String... fields) throws IOException {
        for (var el : data.getAsJsonArray(list)) {
            JsonObject acc = el.getAsJsonObject();
            if (user != null && user.equals(str(acc, key)) && psw != null && psw.equals(str(acc, "password"))) {
                String id = UUID.randomUUID().toString().replace("-", "");
                sessions.put(id, Map.entry(list, acc));
                ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
                JsonObject obj = new JsonObject();
                for (String f : fields) copy(obj, acc, f);
                json(ex, 1, obj, null);
                return;
            }
        }
        json(ex, 0, null, err);
    }

    private void vehicle(HttpExchange ex, String path, JsonObject v) throws IOException {
        if (v == null) {
            json(ex, 0, null, "登录已失效，请重新登录");
            return;
        }
        JsonObject o = new JsonObject();
        if (path.endsWith("GetGroupNote.json")) {
            o.addProperty("notice", Objects.requireNonNullElse(str(v, "notice"), ""));
        } else if (path.endsWith("GetGroupInfo.json")) {
            copy(o, v, "groupName");
            o.addProperty("phone", Objects.requireNonNullElse(str(v, "phone"), ""));
        } else {
            if (str(v, "insuranceDate") != null) {
                o.addProperty("insuranceDay", days(str(v, "insuranceDate")));
                copy(o, v, "remindSetting");
            }
            if (str(v, "maintainDate") != null) {
                o.addProperty("maintainDay", days(str(v, "maintainDate")));
                o.addProperty("maintainMileage", num(v, "nextMaintainMileage") - num(v, "mileage"));
            }
        }
        json(ex, 1, o, null);
    }

    private static long days(String date) {
        return ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(date));
    }

    private static long num(JsonObject o, String k) {
        return str(o, k) == null ? 0 : o.get(k).getAsLong();
    }

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static void copy(JsonObject to, JsonObject from, String k) {
        if (from.has(k)) to.add(k, from.get(k));
    }

    private byte[] page() throws IOException {
        return Files.readAllBytes(new File(dir, "index.html").toPath());
    }

    private static String cookie(HttpExchange ex) {
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : h.split(";"))
                if (c.trim().startsWith("JSESSIONID=")) return c.trim().substring(11);
        return "";
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
                    URLDecoder.decode(i < 0 ? "" : kv.substring(i + 1), UTF_8));
        }
    }

    private static void json(HttpExchange ex, int flag, JsonObject obj, String msg) throws IOException {
        JsonObject r = new JsonObject();
        r.addProperty("flag", flag);
        if (obj != null) r.add("obj", obj);
        if (msg != null) r.addProperty("msg", msg);
        send(ex, 200, "application/json;charset=UTF-8", r.toString().getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
