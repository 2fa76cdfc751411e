package com.solmedex.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.mail.internet.MimeMessage;

/**
 * Stand-in for the app's backends, which can't be had: the radio-station directory and the
 * stations' own services (login by phone code, column tree, works, comments, likes, chunked
 * uploads, contributions), the complaints report, the update check and APK download, the
 * community (circles, moments, uploads, login by SMS code) and the materials search and download.
 * One HTTP server on this machine answers them from memory, seeded from seed.json beside this file
 * (found from the project root: the system property basedir, else the working directory);
 * a GreenMail SMTP mail catcher listens on the next port. Sign-in is a plain stand-in: any
 * non-empty code is accepted and a token handed out.
 * Start: main [port] (default 8650); the app finds it through -Drrcc.standin=http://127.0.0.1:port.
 */
public class StandinServer {

    private static final String[] STATION_APIS = {"login", "getSiteInfo", "getColumnTree", "resList", "subjectList",
            "isFileUploaded", "isChunkUploaded", "multipartUpload", "completeMultipartUpload", "contribute",
            "videoIconUploadUrl"};
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC");
    private static StandinServer running;

    private final HttpServer http;
    private final GreenMail mail;
    public final String base;
    private final JsonObject seed;
    private final List<JsonObject> stations = new ArrayList<>();
    private final List<JsonObject> works = new ArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<JsonObject> circles = new ArrayList<>();
    private final List<JsonObject> moments = new ArrayList<>();
    private final List<JsonObject> complaints = new ArrayList<>();
    private final Map<String, String> users = new HashMap<>();
    private final Map<String, String> stationTokens = new HashMap<>();
    private final Map<String, JsonObject> socialTokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, TreeMap<Integer, byte[]>> parts = new HashMap<>();
    private int nextId = 1;

    private StandinServer(int port) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(new File(System.getProperty("basedir", "."),
                "stubs/com/solmedex/standin/seed.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + port;
        mail = new GreenMail(new ServerSetup(port + 1, "127.0.0.1", "smtp"))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        load();
        http.createContext("/", this::handle);
    }

    /**
     * Starts the server and its mail catcher on port and port + 1.
     */
    public static StandinServer start(int port) throws IOException {
        StandinServer server = new StandinServer(port);
        server.mail.start();
        server.http.start();
        return server;
    }

    /**
     * The server of this class loader, started once on free ports, with rrcc.standin set to it. Taken
     * ports are retried; any other failure, such as a missing seed.json, is thrown.
     */
    public static synchronized StandinServer ensureStarted() throws IOException {
        for (int tries = 1; running == null; tries++) {
            int port;
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            try (ServerSocket s = new ServerSocket(port + 1)) {
                s.close();
                running = start(port);
            } catch (BindException e) {
                if (tries == 10) {
                    throw e;
                }
            }
        }
        System.setProperty("rrcc.standin", running.base);
        return running;
    }

    public static void main(String[] args) throws IOException {
        StandinServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8650);
        System.out.println("stand-in server on " + server.base + ", mail catcher on smtp port " + (server.http.getAddress().getPort() + 1));
    }

    public MimeMessage[] receivedMails() {
        return mail.getReceivedMessages();
    }

    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    private void load() throws IOException {
        for (JsonElement e : seed.getAsJsonArray("stations")) {
            JsonObject s = e.getAsJsonObject();
            stations.add(s);
            files.put("logo/" + s.get("sid").getAsString() + ".png", PNG);
            for (JsonElement b : s.getAsJsonArray("banners")) {
                files.put("banner/" + b.getAsString() + ".png", PNG);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("works")) {
            JsonObject w = e.getAsJsonObject();
            String id = w.get("res_id").getAsString();
            w.addProperty("res_img", base + "/files/img/" + id + ".png");
            w.addProperty("res_path", base + "/files/works/" + id + ".mp4");
            files.put("img/" + id + ".png", PNG);
            files.put("works/" + id + ".mp4", ("work " + id).getBytes(StandardCharsets.UTF_8));
            works.add(w);
            // new records count on from above the seeded works' numbers
            nextId = Math.max(nextId, Integer.parseInt(id.replaceAll("\\D", "")) + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            c.addProperty("comment_id", "cm" + nextId++);
            c.addProperty("comment_date", now());
            comments.add(c);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            users.put(e.getAsJsonObject().get("user_name").getAsString(), e.getAsJsonObject().get("password").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("circles")) {
            circles.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("moments")) {
            JsonObject m = e.getAsJsonObject();
            m.addProperty("circle_post_id", "p" + nextId++);
            m.addProperty("create_date", now());
            m.add("ups", new JsonArray());
            moments.add(m);
        }
        for (JsonElement e : seed.getAsJsonArray("materials")) {
            String file = e.getAsJsonObject().get("file").getAsString();
            byte[] data = ("material " + file).getBytes(StandardCharsets.UTF_8);
            if (file.endsWith(".zip")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    zip.putNextEntry(new ZipEntry("readme.txt"));
                    zip.write(data);
                }
                data = out.toByteArray();
            } else if (file.endsWith(".mp3")) {
                data = silentMp3(153);
            } else if (file.endsWith(".png")) {
                data = PNG;
            }
            files.put("asset/sc/" + file, data);
        }
        files.put("apk/rrcc.apk", "made-up apk".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A playable MP3 of silence: frames of MPEG-1 layer III, 128 kbit/s, 44.1 kHz mono, each
     * 417 bytes and 26 ms long, whose all-zero side information decodes to no sound.
     */
    private static byte[] silentMp3(int frames) {
        byte[] data = new byte[417 * frames];
        for (int i = 0; i < data.length; i += 417) {
            data[i] = (byte) 0xFF;
            data[i + 1] = (byte) 0xFB;
            data[i + 2] = (byte) 0x90;
            data[i + 3] = (byte) 0xC4;
        }
        return data;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] upload = null;
            if (type != null && type.startsWith("multipart/form-data")) {
                upload = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), p);
            } else if (!"PUT".equals(ex.getRequestMethod())) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            if (path.startsWith("/files/")) {
                byte[] data = files.get(path.substring(7));
                send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data, "application/octet-stream");
            } else if (path.equals("/oss/put")) {
                send(ex, putPart(p, body, ex.getRequestHeaders().getFirst("Authorization")) ? 200 : 403, new byte[0], "text/plain");
            } else if (path.equals("/yoya/verifyCode")) {
                send(ex, 200, PNG, "image/png");
            } else if (path.startsWith("/station/") && !path.equals("/station/api") && !isStationApi(path.substring(9))) {
                JsonObject w = p.containsKey("res_id") ? work(p.get("res_id")) : null;
                String title = w != null ? str(w, "res_name") : path.substring(9);
                String img = w != null ? "<img src=\"" + str(w, "res_img") + "\">" : "";
                send(ex, 200, ("<html><head><title>" + title + "</title></head><body>" + title + img + "</body></html>")
                        .getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            } else {
                JsonElement reply = route(path, p, upload);
                send(ex, reply == null ? 404 : 200, (reply == null ? "" : reply.toString()).getBytes(StandardCharsets.UTF_8),
                        "application/json; charset=utf-8");
            }
        } catch (RuntimeException e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private JsonElement route(String path, Map<String, String> p, byte[] upload) {
        String start = p.getOrDefault("start", "");
        switch (path) {
            case "/radio/station/search":
                return stationSearch(p.getOrDefault("keyword", ""));
            case "/radio/station/view":
                return stationReply(station(p.get("sid")));
            case "/radio/station/recommend": {
                JsonArray list = new JsonArray();
                for (JsonObject s : stations) {
                    if ("1".equals(str(s, "is_recommend")) && list.size() < Integer.parseInt(p.getOrDefault("count", "10"))) {
                        JsonObject o = stationJson(s);
                        o.addProperty("url", base + "/station/");
                        list.add(o);
                    }
                }
                return ok(list);
            }
            case "/upload": {
                String name = "uploads/" + files.size();
                files.put(name, upload);
                return ok(base + "/files/" + name);
            }
            case "/radio/station/third": {
                for (JsonObject s : stations) {
                    if (str(s, "third_code").equals(p.get("third_code"))) {
                        return ok(stationJson(s));
                    }
                }
                return status(404, "没有对应的电台");
            }
            case "/radio/platform/info":
                return ok(seed.get("complaintType"));
            case "/radio/complaint/add": {
                if (p.getOrDefault("jubao_desc", "").isEmpty()
                        || !str(seed.getAsJsonObject("complaintType"), "jubao_type_id").equals(p.get("jubao_type_id"))) {
                    return status(400, "举报内容不完整");
                }
                complaints.add(new Gson().toJsonTree(p).getAsJsonObject());
                return status(200, "举报成功");
            }
            case "/radio/sc/search":
                return materialSearch(p);
            case "/radio/sc/url": {
                for (JsonElement e : seed.getAsJsonArray("materials")) {
                    if (matches(p.get("id"), str(e.getAsJsonObject(), "id"))) {
                        return ok(base + "/files/asset/sc/" + str(e.getAsJsonObject(), "file") + "?t=1");
                    }
                }
                return status(404, "素材不存在");
            }
            case "/upload/api": {
                JsonArray types = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("materialTypes")) {
                    if (str(e.getAsJsonObject(), "p_classify_code").equals(p.get("type_id"))) {
                        types.add(e);
                    }
                }
                JsonObject o = ok(types);
                o.addProperty("code", "200");
                return o;
            }
            case "/yoya/api":
                return yoya(start, p);
            case "/station/api":
                return works(start, p);
            case "/social/doapi":
                return social(p.getOrDefault("action", ""), start, p);
            case "/social/circle/access": {
                JsonObject user = socialTokens.get(p.get("token"));
                JsonObject c = circle("circle_id", p.get("circle_id"));
                if (user == null || c == null) {
                    return user == null ? status(401, "请重新登录") : status(404, "圈子不存在");
                }
                c.addProperty("access_num", c.has("access_num") ? c.get("access_num").getAsInt() + 1 : 1);
                return status(200, "ok");
            }
            case "/social/upload/circleIcon":
            case "/social/upload/head":
            case "/social/upload/circleImage":
                return socialUpload(path.substring(14), p, upload);
            default:
                if (path.startsWith("/station/")) {
                    return stationApi(path.substring(9), p, upload);
                }
                return null;
        }
    }

    // ---- radio stations ----

    private boolean isStationApi(String name) {
        for (String api : STATION_APIS) {
            if (api.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject station(String sid) {
        for (JsonObject s : stations) {
            if (str(s, "sid").equals(sid)) {
                return s;
            }
        }
        return null;
    }

    private JsonObject stationJson(JsonObject s) {
        JsonObject o = s.deepCopy();
        String sid = str(s, "sid");
        o.remove("columns");
        o.remove("third_code");
        o.remove("banners");
        o.addProperty("logo", base + "/files/logo/" + sid + ".png");
        o.addProperty("app_web", base + "/station/home?sid=" + sid);
        o.addProperty("create_time", "2020-01-01 00:00:00");
        o.addProperty("modify_time", "2020-01-01 00:00:00");
        JsonArray url = new JsonArray();
        url.add(base + "/station/");
        o.add("url", url);
        JsonArray interfaces = new JsonArray();
        for (String api : STATION_APIS) {
            JsonObject i = new JsonObject();
            i.addProperty("sid", sid);
            i.addProperty("api_id", api);
            i.addProperty("api_code", api);
            i.addProperty("api_uri", base + "/station/" + api + "?sid=" + sid);
            interfaces.add(i);
        }
        o.add("interfaces", interfaces);
        return o;
    }

    private JsonObject stationReply(JsonObject s) {
        return s == null ? status(404, "电台不存在") : ok(stationJson(s));
    }

    private JsonObject stationSearch(String keyword) {
        JsonArray item = new JsonArray();
        for (JsonObject s : stations) {
            if (!keyword.isEmpty() && (str(s, "sid").equalsIgnoreCase(keyword) || str(s, "name").toLowerCase().contains(keyword.toLowerCase())
                    || str(s, "otherName").equalsIgnoreCase(keyword))) {
                item.add(stationJson(s));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("item_count", item.size());
        data.add("item", item);
        return ok(data);
    }

    private JsonElement stationApi(String api, Map<String, String> p, byte[] upload) {
        JsonObject s = station(p.get("sid"));
        if (s == null) {
            return null;
        }
        switch (api) {
            case "login": {
                if (p.getOrDefault("user_code", "").isEmpty() || p.getOrDefault("user_pwd", "").isEmpty()) {
                    return status(400, "手机号或验证码错误");
                }
                String token = "st-" + UUID.randomUUID();
                stationTokens.put(token, p.get("user_code"));
                JsonObject u = new JsonObject();
                u.addProperty("user_id", p.get("user_code"));
                u.addProperty("user_code", p.get("user_code"));
                u.addProperty("user_name", p.get("user_code"));
                u.addProperty("token", token);
                u.addProperty("head_url", base + "/files/logo/" + str(s, "sid") + ".png");
                // trusted unless the seed marks the user otherwise
                u.addProperty("sincerity", 1);
                for (JsonElement e : seed.getAsJsonArray("users")) {
                    if (str(e.getAsJsonObject(), "user_name").equals(p.get("user_code")) && e.getAsJsonObject().has("sincerity")) {
                        u.add("sincerity", e.getAsJsonObject().get("sincerity"));
                    }
                }
                return ok(u);
            }
            case "getSiteInfo": {
                JsonObject d = new JsonObject();
                d.addProperty("site_id", str(s, "sid"));
                d.addProperty("site_name", str(s, "name"));
                d.addProperty("site_code", str(s, "otherName"));
                d.addProperty("site_logo", base + "/files/logo/" + str(s, "sid") + ".png");
                d.addProperty("cover_img", base + "/files/logo/" + str(s, "sid") + ".png");
                d.addProperty("access_num", 0);
                d.addProperty("res_num", stationWorks(s, "", "").size());
                JsonArray banners = new JsonArray();
                for (JsonElement b : s.getAsJsonArray("banners")) {
                    banners.add(base + "/files/banner/" + b.getAsString() + ".png");
                }
                d.add("banners", banners);
                d.add("columnTree", columns(s.getAsJsonArray("columns"), "", true));
                return ok(d);
            }
            case "getColumnTree":
                return stationTokens.containsKey(p.get("token")) ? ok(columns(s.getAsJsonArray("columns"), "", false))
                        : status(401, "请先登录");
            case "resList": {
                String key = p.getOrDefault("create_user", "") + p.getOrDefault("keyvalue", "");
                return ok(page(stationWorks(s, p.getOrDefault("column_code", ""), key), p, 10));
            }
            case "subjectList": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("topics")) {
                    JsonObject t = e.getAsJsonObject();
                    if (str(t, "sid").equals(str(s, "sid"))) {
                        JsonObject o = t.deepCopy();
                        o.addProperty("h5url", "topic?sid=" + str(s, "sid") + "&subject_code=" + str(t, "subject_code"));
                        o.addProperty("activity_cover", base + "/files/logo/" + str(s, "sid") + ".png");
                        o.addProperty("is_show", "1");
                        list.add(o);
                    }
                }
                return ok(page(list, p, 10));
            }
            case "contribute": {
                if (!stationTokens.containsKey(p.get("token"))) {
                    return status(401, "请先登录");
                }
                if (!files.containsKey(p.getOrDefault("file_path", "")) && !"url".equals(p.get("type"))) {
                    return status(400, "文件未上传");
                }
                JsonObject w = new JsonObject();
                String id = "r" + nextId++;
                w.addProperty("res_id", id);
                w.addProperty("sid", str(s, "sid"));
                w.addProperty("column_code", p.getOrDefault("column_key", ""));
                w.addProperty("res_name", p.getOrDefault("movie_name", ""));
                w.addProperty("res_type", p.getOrDefault("type", ""));
                w.addProperty("create_user", stationTokens.get(p.get("token")));
                w.addProperty("create_user_name", stationTokens.get(p.get("token")));
                w.addProperty("praise_num", 0);
                w.addProperty("access_time", 0);
                w.addProperty("res_path", "url".equals(p.get("type")) ? p.get("file_path") : base + "/files/" + p.get("file_path"));
                w.addProperty("res_img", base + "/files/" + p.getOrDefault("icon_path", ""));
                works.add(w);
                return status(200, "投稿成功");
            }
            case "videoIconUploadUrl": {
                if (!stationTokens.containsKey(p.get("token")) || upload == null) {
                    return status(upload == null ? 400 : 401, upload == null ? "没有文件" : "请先登录");
                }
                String path = "icons/" + nextId++ + ".jpg";
                files.put(path, upload);
                JsonObject d = new JsonObject();
                d.addProperty("id", path);
                d.addProperty("file_path", path);
                d.addProperty("name", p.getOrDefault("upload_name", path));
                d.addProperty("base_url", base + "/files/");
                return ok(d);
            }
            default:
                return stationTokens.containsKey(p.get("token")) ? upload(api, p) : status(401, "请先登录");
        }
    }

    private JsonArray columns(JsonArray list, String parent, boolean tree) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("column_id", str(c, "column_id"));
            o.addProperty("column_name", str(c, "column_name"));
            o.addProperty("parent_column_id", parent);
            o.addProperty(tree ? "column_code" : "can_operation", tree ? str(c, "column_code") : "1");
            if (c.has("children")) {
                o.add("children", columns(c.getAsJsonArray("children"), str(c, "column_id"), tree));
            }
            out.add(o);
        }
        return out;
    }

    private List<JsonObject> stationWorks(JsonObject s, String column, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = works.size() - 1; i >= 0; i--) {
            JsonObject w = works.get(i);
            if (str(w, "sid").equals(str(s, "sid")) && (column.isEmpty() || str(w, "column_code").equals(column))
                    && (key.isEmpty() || str(w, "res_name").contains(key) || str(w, "create_user_name").contains(key))) {
                JsonObject o = w.deepCopy();
                o.addProperty("play_uri", "play?res_id=" + str(w, "res_id"));
                o.addProperty("up_num", w.get("praise_num").getAsInt());
                list.add(o);
            }
        }
        return list;
    }

    private JsonObject work(String id) {
        for (JsonObject w : works) {
            if (str(w, "res_id").equals(id)) {
                return w;
            }
        }
        throw new IllegalArgumentException("no work " + id);
    }

    private JsonObject works(String start, Map<String, String> p) {
        String user = stationTokens.get(p.get("token"));
        switch (start) {
            case "resView": {
                JsonObject w = work(p.get("res_id"));
                JsonObject d = w.deepCopy();
                d.addProperty("share_path", base + "/station/play?res_id=" + str(w, "res_id"));
                d.addProperty("create_user_head", base + "/files/logo/" + str(w, "sid") + ".png");
                d.addProperty("comment_count", comments(str(w, "res_id")).size());
                d.addProperty("openHdComment", 1);
                return ok(d);
            }
            case "up": {
                JsonObject w = work(p.get("res_id"));
                w.addProperty("praise_num", w.get("praise_num").getAsInt() + 1);
                return ok(w.get("praise_num"));
            }
            case "init": {
                JsonObject w = work(p.get("source_id"));
                JsonObject d = new JsonObject();
                d.addProperty("source_id", str(w, "res_id"));
                d.addProperty("topic_id", "topic-" + str(w, "res_id"));
                d.addProperty("site_id", str(w, "sid"));
                d.addProperty("topic_source", "res");
                d.addProperty("isLogin", user != null);
                d.addProperty("comment_num", comments(str(w, "res_id")).size());
                d.addProperty("up_num", w.get("praise_num").getAsInt());
                JsonArray classic = new JsonArray();
                JsonObject c = new JsonObject();
                c.addProperty("comment_classic_id", "quick");
                c.addProperty("classic_name", "快捷评论");
                classic.add(c);
                d.add("classicList", classic);
                JsonArray temps = new JsonArray();
                int n = 0;
                for (JsonElement e : seed.getAsJsonArray("commentTemps")) {
                    JsonObject t = new JsonObject();
                    t.addProperty("comment_temp_id", "tmp" + ++n);
                    t.addProperty("comment_classic_id", "quick");
                    t.addProperty("content", e.getAsString());
                    temps.add(t);
                }
                d.add("tempList", temps);
                return ok(d);
            }
            case "pageFirst":
                return ok(page(comments(p.get("source_id")), p, 10));
            case "addComment": {
                if (user == null) {
                    return status(401, "请先登录");
                }
                String content = p.getOrDefault("comment_content", "");
                if ("1".equals(p.get("is_quick"))) {
                    // a quick comment names its templates by id (",tmp1,tmp2"); it is kept as their texts, each closed by "。" as the quick panel writes them
                    StringBuilder texts = new StringBuilder();
                    JsonArray temps = seed.getAsJsonArray("commentTemps");
                    for (String id : content.split(",")) {
                        for (int n = 0; n < temps.size(); n++) {
                            if (id.equals("tmp" + (n + 1))) {
                                texts.append(temps.get(n).getAsString()).append("。");
                            }
                        }
                    }
                    content = texts.toString();
                }
                if (content.trim().isEmpty()) {
                    return status(400, "评论内容不能为空");
                }
                JsonObject c = new JsonObject();
                c.addProperty("comment_id", "cm" + nextId++);
                c.addProperty("source_id", work(p.get("source_id")).get("res_id").getAsString());
                c.addProperty("topic_id", p.get("topic_id"));
                c.addProperty("comment_content", content);
                c.addProperty("comment_user_id", user);
                c.addProperty("comment_user_name", user);
                c.addProperty("comment_date", now());
                c.addProperty("is_first", 1);
                comments.add(c);
                return ok(c);
            }
            case "delComment": {
                for (JsonObject c : comments) {
                    if (str(c, "comment_id").equals(p.get("comment_id"))) {
                        if (user == null || !user.equals(str(c, "comment_user_id"))) {
                            return status(403, "只能删除自己的评论");
                        }
                        comments.remove(c);
                        return status(200, "删除成功");
                    }
                }
                return status(404, "评论不存在");
            }
            default:
                return null;
        }
    }

    private List<JsonObject> comments(String sourceId) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (str(comments.get(i), "source_id").equals(sourceId)) {
                list.add(comments.get(i));
            }
        }
        return list;
    }

    // ---- chunked uploads, shared by the stations and the community ----

    private JsonObject upload(String start, Map<String, String> p) {
        String hash = p.getOrDefault("hashKey", "");
        String uploadId = "up-" + hash;
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        switch (start) {
            case "isFileUploaded": {
                String path = "works/" + hash + "." + p.getOrDefault("ext", "bin");
                o.addProperty("isUploaded", files.containsKey(path));
                o.addProperty("uploadId", uploadId);
                o.addProperty("host", base + "/oss/put");
                o.addProperty("filePath", path);
                return o;
            }
            case "isChunkUploaded": {
                int chunk = Integer.parseInt(p.getOrDefault("chunk", "0"));
                o.addProperty("isUploaded", parts.containsKey(uploadId) && parts.get(uploadId).containsKey(chunk));
                o.addProperty("date", now());
                o.addProperty("authorization", signature(uploadId, chunk));
                return o;
            }
            case "multipartUpload": {
                int chunk = Integer.parseInt(p.getOrDefault("chunk", "0"));
                TreeMap<Integer, byte[]> got = parts.get(uploadId);
                o.addProperty("isError", got == null || !(got.containsKey(chunk) || got.containsKey(chunk + 1)));
                return o;
            }
            case "completeMultipartUpload": {
                TreeMap<Integer, byte[]> got = parts.get(uploadId);
                boolean error = got == null || got.size() != Integer.parseInt(p.getOrDefault("chunks", "0"));
                if (!error) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    for (byte[] b : got.values()) {
                        out.write(b, 0, b.length);
                    }
                    files.put(p.get("mainKey"), out.toByteArray());
                    parts.remove(uploadId);
                }
                o.addProperty("isError", error);
                return o;
            }
            default:
                return null;
        }
    }

    private boolean putPart(Map<String, String> p, byte[] body, String authorization) {
        String uploadId = p.getOrDefault("uploadId", "");
        int part = Integer.parseInt(p.getOrDefault("partNumber", "0"));
        if (!signature(uploadId, part).equals(authorization)) {
            return false;
        }
        parts.computeIfAbsent(uploadId, k -> new TreeMap<>()).put(part, body);
        return true;
    }

    private static String signature(String uploadId, int part) {
        return "standin " + Integer.toHexString((uploadId + "#" + part).hashCode());
    }

    // ---- the app's own services ----

    private JsonObject yoya(String start, Map<String, String> p) {
        switch (start) {
            case "app_update_info": {
                JsonObject u = seed.getAsJsonObject("update").deepCopy();
                if (!str(u, "app_name").equals(p.get("app_name"))) {
                    return status(404, "没有这个应用");
                }
                u.addProperty("download_url", base + "/files/apk/rrcc.apk");
                u.addProperty("app_size", String.valueOf(files.get("apk/rrcc.apk").length));
                return ok(u);
            }
            case "login": {
                String password = users.get(p.get("user_name"));
                if (password == null || !password.equals(p.get("password"))) {
                    return status(400, "用户名或密码错误");
                }
                JsonObject d = new JsonObject();
                d.addProperty("user_id", p.get("user_name"));
                d.addProperty("user_code", p.get("user_name"));
                JsonObject sso = new JsonObject();
                sso.addProperty("SESSIONID_COOKIE_NAME", p.getOrDefault("ck_ClientId", ""));
                sso.addProperty("SSO_COOKIE", "yy-" + UUID.randomUUID());
                d.add("sso_info", sso);
                return ok(d);
            }
            case "register_send_mobilecode":
                return p.getOrDefault("mobile", "").isEmpty() || p.getOrDefault("valid_code", "").isEmpty()
                        ? status(400, "图片验证码错误") : status(200, "短信验证码已发送");
            case "register_direct_mobile": {
                String mobile = p.getOrDefault("mobile", "");
                if (mobile.isEmpty() || p.getOrDefault("mobile_code", "").isEmpty()) {
                    return status(400, "短信验证码错误");
                }
                if (users.containsKey(mobile)) {
                    return status(400, "该手机号已注册");
                }
                users.put(mobile, p.get("password"));
                return status(200, "注册成功");
            }
            default:
                return null;
        }
    }

    // ---- materials ----

    private JsonObject materialSearch(Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("materials")) {
            JsonObject m = e.getAsJsonObject();
            if ((p.get("code") == null || str(m, "type_id").startsWith(plain(p.get("code"))))
                    && (p.get("name") == null || matches(p.get("name"), str(m, "lx_code"))
                            || str(m, "name").toLowerCase().contains(plain(p.get("name")).toLowerCase()))
                    && (p.get("vip_code") == null || matches(p.get("vip_code"), str(m, "vip_code")))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(m, "id"));
                o.addProperty("name", str(m, "name"));
                o.addProperty("lx_code", str(m, "lx_code"));
                o.addProperty("vip_code", str(m, "vip_code"));
                o.addProperty("is_kp", "0");
                o.addProperty("file_path", base + "/files/asset/sc/" + str(m, "file"));
                o.addProperty("file_path_kp", base + "/files/asset/sc/" + str(m, "file"));
                o.addProperty("thumbnail_path", base + "/files/logo/s1001.png");
                o.addProperty("thumbnail_path_kp", base + "/files/logo/s1001.png");
                o.addProperty("size", String.valueOf(files.get("asset/sc/" + str(m, "file")).length));
                o.addProperty("create_time", "1577836800000");
                JsonArray sc = new JsonArray();
                sc.add(str(m, "type_id"));
                o.add("sc_code", sc);
                list.add(o);
            }
        }
        JsonObject data = page(list, "true".equals(p.get("isPage")) ? p : new HashMap<>(), 20);
        data.addProperty("start", (data.get("page").getAsInt() - 1) * 20);
        return ok(data);
    }

    /** The plain text of a value the app Des3-encoded (CBC, its key cut to 24 bytes), else the value itself. */
    private static String plain(String sent) {
        byte[] given = "YOUR_DES3_KEY".getBytes(StandardCharsets.UTF_8);
        byte[] key = new byte[24];
        for (int i = 0; i < key.length; i++) {
            key[i] = given[i % given.length];
        }
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, javax.crypto.SecretKeyFactory.getInstance("DESede")
                    .generateSecret(new javax.crypto.spec.DESedeKeySpec(key)), new javax.crypto.spec.IvParameterSpec("01234567".getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(sent)), StandardCharsets.UTF_8);
        } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
            return sent;
        }
    }

    /**
     * Whether a value the app sent, Des3-encoded with the app's own Des3Utils where it can, stands
     * for plain. A filter the app leaves out matches everything.
     */
    private static boolean matches(String sent, String plain) {
        if (sent == null) {
            return false;
        }
        if (sent.equals(plain)) {
            return true;
        }
        try {
            Object encoded = Class.forName("com.solmedex.omsdk.utils.Des3Utils").getMethod("encode", String.class, String.class)
                    .invoke(null, plain, "YOUR_DES3_KEY");
            return sent.equals(encoded);
        } catch (ReflectiveOperationException | LinkageError e) {
            return false;
        }
    }

    // ---- community ----

    private JsonObject circle(String key, String value) {
        for (JsonObject c : circles) {
            if (str(c, key).equals(value)) {
                return c;
            }
        }
        return null;
    }

    private JsonObject circleInfo(JsonObject c, String user) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"circle_id", "circle_no", "circle_name", "circle_remark"}) {
            o.addProperty(k, str(c, k));
        }
        o.addProperty("site_id", "site-" + str(c, "circle_id"));
        o.addProperty("site_code", c.has("site_code") ? str(c, "site_code") : "code-" + str(c, "circle_id"));
        o.addProperty("circle_icon", c.has("circle_icon") ? str(c, "circle_icon") : base + "/files/logo/s1001.png");
        o.addProperty("circle_cover", c.has("circle_cover") ? str(c, "circle_cover") : base + "/files/logo/s1001.png");
        o.addProperty("members", c.getAsJsonArray("members").size());
        o.addProperty("is_owner", user.equals(str(c, "owner")) ? 1 : 0);
        o.addProperty("share_url", "share/circle?circle_id=" + str(c, "circle_id"));
        return o;
    }

    private JsonObject social(String action, String start, Map<String, String> p) {
        if (start.equals("sendMobileCode")) {
            JsonObject d = new JsonObject();
            d.addProperty("mobile", p.get("mobile"));
            d.addProperty("sessionid", p.getOrDefault("sessionid", "").isEmpty() ? UUID.randomUUID().toString() : p.get("sessionid"));
            d.addProperty("is_exist", socialUser(p.get("mobile")) != null ? 1 : 0);
            return ok(d);
        }
        if (start.equals("login")) {
            String code = p.getOrDefault("code", "");
            if (p.getOrDefault("mobile", "").isEmpty() || code.isEmpty() || code.equals("null")) {
                return status(400, "验证码错误");
            }
            JsonObject u = socialUser(p.get("mobile"));
            if (u == null) {
                u = new JsonObject();
                u.addProperty("mobile", p.get("mobile"));
                u.addProperty("user_name", p.getOrDefault("user_name", "").isEmpty() ? p.get("mobile") : p.get("user_name"));
                u.addProperty("head_url", base + "/files/logo/s1001.png");
            }
            String token = "cc-" + UUID.randomUUID();
            u.addProperty("token", token);
            socialTokens.put(token, u);
            return ok(u);
        }
        JsonObject u = socialTokens.get(p.get("token"));
        if (u == null) {
            return status(401, "请重新登录");
        }
        String user = str(u, "user_name");
        if (action.equals("common/file_operation")) {
            return upload(start, p);
        }
        JsonObject c = circle("circle_id", p.get("circle_id"));
        JsonObject m = moment(p.get("circle_post_id"));
        switch (start) {
            case "updateUserName":
                if (p.getOrDefault("user_name", "").trim().isEmpty()) {
                    return status(400, "昵称不能为空");
                }
                u.addProperty("user_name", p.get("user_name"));
                return status(200, "修改成功");
            case "createYoyaCircle": {
                if (p.getOrDefault("circle_name", "").trim().isEmpty()) {
                    return status(400, "圈子名称不能为空");
                }
                c = new JsonObject();
                c.addProperty("circle_id", String.valueOf(200 + nextId));
                c.addProperty("circle_no", String.valueOf(6000 + nextId++));
                c.addProperty("circle_name", p.get("circle_name"));
                c.addProperty("circle_remark", p.getOrDefault("circle_remark", ""));
                c.addProperty("circle_icon", p.getOrDefault("circle_icon", ""));
                c.addProperty("circle_cover", p.getOrDefault("circle_cover", ""));
                c.addProperty("owner", user);
                JsonArray members = new JsonArray();
                members.add(user);
                c.add("members", members);
                circles.add(c);
                return ok(circleInfo(c, user));
            }
            case "findByNo":
                c = circle("circle_no", p.get("circle_no"));
                return c == null ? status(404, "圈子不存在") : ok(circleInfo(c, user));
            case "listMyCircle": {
                JsonArray list = new JsonArray();
                for (JsonObject each : circles) {
                    if (each.getAsJsonArray("members").contains(new JsonPrimitive(user))) {
                        list.add(circleInfo(each, user));
                    }
                }
                return ok(list);
            }
            case "pageMyMoment":
            case "pageCircleMoment": {
                List<JsonObject> list = new ArrayList<>();
                for (int i = moments.size() - 1; i >= 0; i--) {
                    JsonObject each = moments.get(i);
                    if (str(each, "circle_id").equals(p.get("circle_id")) && (start.equals("pageCircleMoment") || user.equals(str(each, "user_name")))) {
                        list.add(momentJson(each, user));
                    }
                }
                if ("hot".equals(p.get("order"))) {
                    list.sort((a, b) -> b.get("up_num").getAsInt() - a.get("up_num").getAsInt());
                }
                return ok(page(list, p, 10));
            }
            case "thumbUp":
            case "delThumb":
            case "scanUp":
            case "shareUp":
            case "delMoment":
                if (m == null) {
                    return status(404, "动态不存在");
                }
                if (start.equals("delMoment")) {
                    if (!user.equals(str(m, "user_name"))) {
                        return status(403, "只能删除自己的动态");
                    }
                    moments.remove(m);
                } else if (start.endsWith("Thumb") || start.equals("thumbUp")) {
                    JsonArray ups = m.getAsJsonArray("ups");
                    ups.remove(new JsonPrimitive(user));
                    if (start.equals("thumbUp")) {
                        ups.add(user);
                    }
                } else {
                    String key = start.equals("scanUp") ? "view_num" : "share_num";
                    m.addProperty(key, m.has(key) ? m.get(key).getAsInt() + 1 : 1);
                }
                return status(200, "ok");
            default:
                break;
        }
        if (c == null) {
            return status(404, "圈子不存在");
        }
        JsonArray members = c.getAsJsonArray("members");
        JsonElement me = new JsonPrimitive(user);
        switch (start) {
            case "findById":
                return ok(circleInfo(c, user));
            case "newUserJoin":
                if (members.contains(me)) {
                    return status(201, "已经加入该圈子");
                }
                members.add(me);
                return status(200, "加入成功");
            case "quitCircle":
                members.remove(me);
                return status(200, "已退出");
            case "updateCircleName":
            case "updateCircleRemark":
                if (!user.equals(str(c, "owner"))) {
                    return status(403, "只有圈主可以修改");
                }
                String key = start.equals("updateCircleName") ? "circle_name" : "circle_remark";
                c.addProperty(key, p.getOrDefault(key, ""));
                return status(200, "修改成功");
            case "getMyStatictics": {
                int posts = 0, ups = 0, views = 0, shares = 0;
                for (JsonObject each : moments) {
                    if (str(each, "circle_id").equals(str(c, "circle_id")) && user.equals(str(each, "user_name"))) {
                        posts++;
                        ups += each.getAsJsonArray("ups").size();
                        views += each.has("view_num") ? each.get("view_num").getAsInt() : 0;
                        shares += each.has("share_num") ? each.get("share_num").getAsInt() : 0;
                    }
                }
                JsonObject d = new JsonObject();
                d.addProperty("post_num", posts);
                d.addProperty("up_num", ups);
                d.addProperty("view_num", views);
                d.addProperty("share_num", shares);
                return ok(d);
            }
            case "addMoment": {
                if (!members.contains(me)) {
                    return status(1007, "请先加入圈子");
                }
                String text = p.getOrDefault("post_text", "");
                if (text.length() > 2000) {
                    return status(1002, "请发布小于2000字的动态");
                }
                JsonArray att;
                try {
                    String raw = p.getOrDefault("post_att", "");
                    att = raw.isEmpty() ? new JsonArray() : JsonParser.parseString(raw).getAsJsonArray();
                } catch (RuntimeException e) {
                    return status(1003, "postAtt格式错误");
                }
                String type = p.getOrDefault("post_type", "1");
                if (type.equals("2") && att.size() == 0) {
                    return status(1004, "请至少上传一张图片或者视频");
                }
                if (att.size() > 9) {
                    return status(1005, "最多只能上传9张图片");
                }
                JsonObject mo = new JsonObject();
                mo.addProperty("circle_post_id", "p" + nextId++);
                mo.addProperty("circle_id", str(c, "circle_id"));
                mo.addProperty("user_name", user);
                mo.addProperty("post_type", Integer.parseInt(type));
                mo.addProperty("post_text", text);
                mo.add("post_att", att);
                mo.addProperty("post_icon", p.getOrDefault("post_icon", ""));
                mo.addProperty("create_date", now());
                mo.add("ups", new JsonArray());
                moments.add(mo);
                return ok(mo.get("circle_post_id"));
            }
            default:
                return null;
        }
    }

    private JsonObject socialUser(String mobile) {
        for (JsonObject u : socialTokens.values()) {
            if (str(u, "mobile").equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject moment(String id) {
        for (JsonObject m : moments) {
            if (str(m, "circle_post_id").equals(id)) {
                return m;
            }
        }
        return null;
    }

    private JsonObject momentJson(JsonObject m, String user) {
        JsonObject o = m.deepCopy();
        JsonArray ups = o.getAsJsonArray("ups");
        o.remove("ups");
        o.addProperty("up_num", ups.size());
        if (ups.contains(new JsonPrimitive(user))) {
            o.addProperty("up_log_id", "up-" + str(m, "circle_post_id"));
        }
        o.addProperty("is_owner", user.equals(str(m, "user_name")) ? 1 : 0);
        o.addProperty("share_url", "share/moment?id=" + str(m, "circle_post_id"));
        o.addProperty("head_url", base + "/files/logo/s1001.png");
        o.add("post_att_thum", o.get("post_att"));
        return o;
    }

    private JsonObject socialUpload(String kind, Map<String, String> p, byte[] upload) {
        JsonObject u = socialTokens.get(p.get("token"));
        if (u == null) {
            return status(401, "请重新登录");
        }
        if (upload == null) {
            return status(400, "没有文件");
        }
        String path = "community/" + nextId++ + ".jpg";
        files.put(path, upload);
        String url = base + "/files/" + path;
        JsonObject c = circle("circle_id", p.get("circle_id"));
        if (kind.equals("head")) {
            u.addProperty("head_url", url);
        } else if (c != null) {
            c.addProperty(kind.equals("circleIcon") ? "circle_icon" : "circle_cover", url);
        }
        return ok(url);
    }

    // ---- helpers ----

    private static JsonObject page(List<JsonObject> list, Map<String, String> p, int defaultCount) {
        int pageNo = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        int count = Integer.parseInt(p.getOrDefault("pageCount", String.valueOf(defaultCount)));
        int totalPage = Math.max(1, (list.size() + count - 1) / count);
        JsonArray items = new JsonArray();
        for (int i = (pageNo - 1) * count; i < Math.min(list.size(), pageNo * count); i++) {
            items.add(list.get(i));
        }
        JsonObject d = new JsonObject();
        d.addProperty("total", list.size());
        d.addProperty("page", pageNo);
        d.addProperty("pageCount", count);
        d.addProperty("totalPage", totalPage);
        d.addProperty("firstPage", pageNo == 1);
        d.addProperty("lastPage", pageNo >= totalPage);
        d.add("list", items);
        return d;
    }

    private static JsonObject ok(Object data) {
        JsonObject o = status(200, "ok");
        o.add("data", data instanceof JsonElement ? (JsonElement) data : new Gson().toJsonTree(data));
        return o;
    }

    private static JsonObject status(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /**
     * Puts the text fields into p and returns the first file's bytes.
     */
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> p) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : text.split(java.util.regex.Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            int name = head.indexOf("name=\"");
            if (head.contains("filename=") || head.contains("; filename") || head.contains("Content-Type")) {
                if (file == null) {
                    file = value.getBytes(StandardCharsets.ISO_8859_1);
                }
                if (head.contains("filename=\"")) {
                    String fn = head.substring(head.indexOf("filename=\"") + 10);
                    p.put("upload_name", fn.substring(0, fn.indexOf('"')));
                }
            } else if (name >= 0) {
                String key = head.substring(name + 6);
                p.put(key.substring(0, key.indexOf('"')), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
