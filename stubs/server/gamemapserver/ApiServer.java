// Stand-in for the game map app's API server, which can't be had: a small working server in plain
// Java (JDK HttpServer, Gson, zip4j), seeded from stubs/server/seed.json, with its state in memory.
// Every api answer is HTTP 200 with Base64(UTF-8 JSON); map archives and images are served raw.
package gamemapserver;

import api.ApiConstants;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import utils.CipherUtils;

public class ApiServer {
    /** Maps in one page of the map list (MapListFragment's pageSize). */
    private static final int PAGE_SIZE = 60;
    /** The seed file, relative to the working directory (the project folder). */
    private static final String SEED = "stubs/server/seed.json";
    /** The names of the api list; each is served at "api/" + name. */
    private static final String[] PATHS = {"resigster", "login", "emailverify", "forgetpassword",
            "logout", "getgamecategorylists", "getgameinfo", "getgamedetails", "getmerchandiselists",
            "getapplists", "getabout", "getnoticelists", "feedback", "givescore", "comment",
            "getcommentlists", "uploadgame", "updategame", "uploadheadimg", "countdownloads",
            "updateuserinfo"};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final int port;
    private final String base;
    private final Path dir;
    private final Random random = new Random();
    private HttpServer server;
    /** Serves the map archives (serveFile), on a free port of its own. */
    private ServerSocket files;
    private ExecutorService executor;

    // The state, seeded from the seed file. Guarded by this.
    private String openApp, openShop;
    private final List<Map<String, String>> categories;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Set<String> online = new HashSet<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<GameMap> maps = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<Map<String, String>> notices, merchandise, apps;
    private final Map<String, String> about;
    private final List<Map<String, String>> feedbacks = new ArrayList<>();
    private final Map<String, String> faults = new HashMap<>();
    private final Map<String, CountDownLatch> gates = new HashMap<>();
    private int nextId = 1;
    private int nextImage = 1;

    /** Reads the seed and builds the seed maps' archives in a temp folder; start() listens. */
    public ApiServer(int port) throws IOException {
        this.port = port;
        this.base = "http://127.0.0.1:" + port + "/";
        this.dir = Files.createTempDirectory("gamemap-server");
        Seed seed = GSON.fromJson(Files.readString(Paths.get(SEED)), Seed.class);
        openApp = seed.switches.get("open_app");
        openShop = seed.switches.get("open_shop");
        categories = seed.categories;
        for (User u : seed.users) {
            u.head_img = u.head_img.isEmpty() ? "" : seedImage(u.head_img, 64, 64);
            users.put(u.email, u);
        }
        for (GameMap m : seed.maps) {
            addSeedMap(m);
        }
        GameMap t = seed.generated;
        for (int i = 1; i <= t.count; i++) {
            GameMap m = new GameMap();
            m.name = String.format(t.name, i);
            m.description = String.format(t.description, i);
            m.category_id = t.category_id;
            m.email = t.email;
            m.is_open = "1";
            m.no_zuo = t.no_zuo;
            m.create_time = String.valueOf(Long.parseLong(t.first_time) + i * 86400L);
            m.downloads = i * 37 % 100;
            m.scores.put("rater@example.com", String.valueOf(i % 5 + 1));
            addSeedMap(m);
        }
        for (Map<String, String> c : seed.comments) {
            find(c.get("game_id")).comments.add(new Comment(c.get("email"), c.get("comment"), c.get("create_time")));
        }
        notices = seed.notices;
        about = seed.about;
        merchandise = seed.merchandise;
        apps = seed.apps;
        for (Map<String, String> item : merchandise) item.put("img_url", seedImage(item.get("img_url"), 64, 64));
        for (Map<String, String> item : apps) item.put("img_url", seedImage(item.get("img_url"), 64, 64));
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        files = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        executor.execute(this::acceptFiles);
        System.out.println("[ApiServer] listening on " + base);
    }

    /** Stops listening and removes the temp folder. */
    public void stop() {
        server.stop(0);
        try {
            files.close();
        } catch (IOException e) {
            System.out.println("[ApiServer] could not close the files port: " + e);
        }
        executor.shutdownNow();
        try (var walk = Files.walk(dir)) {
            walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (IOException e) {
            System.out.println("[ApiServer] could not remove " + dir + ": " + e);
        }
    }

    /** Serves on the given port (default 8716) until killed; the temp folder goes at exit. */
    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8716);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    // ---- For tests ----

    /** Sets the api list's switches ("1" shows the Apps or Shop tab). */
    public synchronized void setSwitches(String openApp, String openShop) {
        this.openApp = openApp;
        this.openShop = openShop;
    }

    /** The verification code last sent to this email, or null. */
    public synchronized String lastCode(String email) {
        return codes.get(email.toLowerCase(Locale.ROOT));
    }

    /** The feedbacks received, each {email, contact, title, content, create_time}. */
    public synchronized List<Map<String, String>> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** A map's detail fields as the detail path sends them, or null for an unknown id. */
    public synchronized Map<String, String> game(String id) {
        GameMap m = find(id);
        return m == null ? null : details(m);
    }

    /** The next request to path (such as "api/login") is answered with Base64(body), unchecked. */
    public synchronized void answerNext(String path, String body) {
        faults.put(path, body);
    }

    /**
     * The next request to path counts the returned gate down from 2 to 1 as it arrives, and is
     * answered once the test counts it down to 0.
     */
    public synchronized CountDownLatch holdNext(String path) {
        CountDownLatch gate = new CountDownLatch(2);
        gates.put(path, gate);
        return gate;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                byte[] png;
                synchronized (this) {
                    png = images.get(path.substring(5));
                }
                if (png == null) send(ex, 404, "text/plain", "not found".getBytes());
                else send(ex, 200, path.endsWith(".jpg") ? "image/jpeg" : "image/png", png);
            } else {
                Request r = new Request(ex);
                Map<String, Object> answer;
                String fault;
                CountDownLatch gate;
                synchronized (this) {
                    fault = faults.remove(path.substring(1));
                    gate = gates.remove(path.substring(1));
                }
                if (gate != null) {
                    gate.countDown();
                    gate.await();
                }
                synchronized (this) {
                    answer = fault == null ? route(path.substring(1), r) : null;
                }
                if (fault != null) {
                    send(ex, 200, "text/plain", Base64.getEncoder().encode(fault.getBytes(StandardCharsets.UTF_8)));
                } else if (answer == null) {
                    send(ex, 404, "text/plain", "not found".getBytes());
                } else {
                    System.out.println("[ApiServer] " + path + " -> " + answer.get("error_code") + " " + answer.get("error_msg"));
                    send(ex, 200, "text/plain; charset=utf-8",
                            Base64.getEncoder().encode(GSON.toJson(answer).getBytes(StandardCharsets.UTF_8)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** Takes the archive downloads of the files port, each on a thread of its own. */
    private void acceptFiles() {
        while (!files.isClosed()) {
            try {
                Socket socket = files.accept();
                executor.execute(() -> serveFile(socket));
            } catch (IOException e) {
                // stop() closed the port.
            }
        }
    }

    /**
     * A map archive at files/<id>/<name_key>, whole or the one byte range asked for. Written on a
     * plain socket: HttpServer sends its header names as "Content-length" and "Content-range",
     * which the JDK's HttpURLConnection hands on as they are, and Aria looks up "Content-Length"
     * and "Content-Range" exactly, so it could not learn an archive's length from HttpServer.
     */
    private void serveFile(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            String range = null;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase(Locale.ROOT).startsWith("range:")) range = line.substring(6).trim();
            }
            OutputStream out = s.getOutputStream();
            String[] parts = request.length > 1 ? URI.create(request[1]).getPath().split("/") : new String[0];
            File file = null;
            synchronized (this) {
                GameMap m = parts.length == 4 && parts[1].equals("files") ? find(parts[2]) : null;
                if (m != null && parts[3].equals(m.name_key)) file = m.archive;
            }
            if (file == null || !file.exists()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            long total = file.length();
            long start = 0;
            long end = total - 1;
            String status = "200 OK";
            String headers = "Accept-Ranges: bytes\r\nContent-Type: application/zip\r\nConnection: close\r\n";
            if (range != null && range.startsWith("bytes=")) {
                String[] se = range.substring(6).split(",")[0].trim().split("-", 2);
                if (se[0].isEmpty()) {
                    start = Math.max(0, total - Long.parseLong(se[1]));
                } else {
                    start = Long.parseLong(se[0]);
                    if (!se[1].isEmpty()) end = Math.min(end, Long.parseLong(se[1]));
                }
                if (start >= total || start > end) {
                    out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + total
                            + "\r\nContent-Length: 0\r\n" + headers + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    return;
                }
                status = "206 Partial Content";
                headers += "Content-Range: bytes " + start + "-" + end + "/" + total + "\r\n";
            }
            long length = end - start + 1;
            out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + length + "\r\n" + headers + "\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            if (request[0].equals("HEAD")) return;
            try (RandomAccessFile data = new RandomAccessFile(file, "r")) {
                data.seek(start);
                byte[] buf = new byte[64 * 1024];
                while (length > 0) {
                    int n = data.read(buf, 0, (int) Math.min(buf.length, length));
                    if (n < 0) break;
                    out.write(buf, 0, n);
                    length -= n;
                }
            }
            out.flush();
        } catch (IOException e) {
            // The downloader stopped reading (a stopped task); nothing to do.
        }
    }

    private Map<String, Object> route(String path, Request r) throws IOException {
        if (path.equals(ApiConstants.API_LIST_URL)) return apiList();
        if (!path.startsWith("api/")) return null;
        switch (path.substring(4)) {
            case "resigster": return register(r);
            case "login": return login(r);
            case "logout": return logout(r);
            case "emailverify": return emailVerify(r);
            case "forgetpassword": return forgetPassword(r);
            case "updateuserinfo": return updateUserInfo(r);
            case "uploadheadimg": return uploadHeadImg(r);
            case "getgamecategorylists": return ok("", categories);
            case "getgameinfo": return mapList(r);
            case "getgamedetails": return mapDetail(r);
            case "givescore": return giveScore(r);
            case "comment": return comment(r);
            case "getcommentlists": return commentList(r);
            case "countdownloads": return countDownloads(r);
            case "uploadgame": return saveGame(r, false);
            case "updategame": return saveGame(r, true);
            case "getnoticelists": return ok("", notices);
            case "getabout": return ok("", Collections.singletonList(about));
            case "feedback": return feedback(r);
            case "getmerchandiselists": return ok("", merchandise);
            case "getapplists": return ok("", apps);
            default: return null;
        }
    }

    // ---- Answers ----

    private static Map<String, Object> answer(String code, String msg) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("error_code", code);
        a.put("error_msg", msg);
        return a;
    }

    private static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> a = answer("200", msg);
        if (data != null) a.put("data", data);
        return a;
    }

    private static Map<String, Object> refuse(String msg) {
        return answer("201", msg);
    }

    private Map<String, Object> apiList() {
        Map<String, String> data = new LinkedHashMap<>();
        for (String name : PATHS) data.put(name, "api/" + name);
        Map<String, String> switches = new LinkedHashMap<>();
        switches.put("open_app", openApp);
        switches.put("open_shop", openShop);
        Map<String, Object> a = ok("", data);
        a.put("switch", switches);
        return a;
    }

    // ---- Users ----

    private User user(Request r) {
        return users.get(r.p("email").toLowerCase(Locale.ROOT));
    }

    private Map<String, Object> register(Request r) {
        String email = r.p("email").toLowerCase(Locale.ROOT);
        if (users.containsKey(email)) return refuse("This email is already registered");
        User u = new User();
        u.username = r.p("username");
        u.email = email;
        u.password = r.p("password");
        u.head_img = "";
        users.put(email, u);
        return ok("Registered", null);
    }

    private Map<String, Object> login(Request r) {
        User u = user(r);
        if (u == null || !u.password.equals(r.p("password"))) return refuse("Wrong email or password");
        online.add(u.email);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("username", u.username);
        data.put("head_img", u.head_img);
        data.put("email", u.email);
        return ok("Logged in", data);
    }

    private Map<String, Object> logout(Request r) {
        online.remove(r.p("email").toLowerCase(Locale.ROOT));
        return ok("Logged out", null);
    }

    /** Makes a code; having no mail, the server writes it to its log. */
    private Map<String, Object> emailVerify(Request r) {
        User u = user(r);
        if (u == null) return refuse("No account with this email");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(u.email, code);
        System.out.println("[ApiServer] verification code for " + u.email + ": " + code);
        return ok("The verification code has been sent", null);
    }

    private Map<String, Object> forgetPassword(Request r) {
        User u = user(r);
        if (u == null || !r.p("code").equals(codes.get(u.email))) return refuse("Wrong verification code");
        u.password = r.p("password");
        codes.remove(u.email);
        return ok("Password changed", null);
    }

    private Map<String, Object> updateUserInfo(Request r) {
        User u = user(r);
        if (u == null) return refuse("No account with this email");
        u.username = r.p("username");
        return ok("Name changed", Collections.singletonMap("username", u.username));
    }

    private Map<String, Object> uploadHeadImg(Request r) {
        User u = user(r);
        Part head = r.file("head_img");
        if (u == null) return refuse("No account with this email");
        if (head == null) return refuse("No image received");
        u.head_img = storeImage(head);
        return ok("Head image changed", Collections.singletonMap("head_img", u.head_img));
    }

    // ---- Maps ----

    private GameMap find(String id) {
        for (GameMap m : maps) {
            if (m.id.equals(id)) return m;
        }
        return null;
    }

    /**
     * One page of the maps this user sees (public ones and their own), in the category (the first,
     * "all" category takes every one), whose name holds the search word, in the asked order.
     */
    private Map<String, Object> mapList(Request r) {
        String email = r.p("email").toLowerCase(Locale.ROOT);
        String cate = r.p("cate_id");
        boolean all = cate.equals(categories.get(0).get("id"));
        String search = r.p("search").toLowerCase(Locale.ROOT);
        List<GameMap> found = new ArrayList<>();
        for (GameMap m : maps) {
            boolean visible = m.is_open.equals("1") || (!email.isEmpty() && email.equals(m.email));
            if (visible && (all || m.category_id.equals(cate))
                    && m.name.toLowerCase(Locale.ROOT).contains(search)) {
                found.add(m);
            }
        }
        switch (r.p("sort")) {
            case "latest":
                found.sort(Comparator.comparingLong((GameMap m) -> Long.parseLong(m.create_time)).reversed());
                break;
            case "grade":
                found.sort(Comparator.comparingDouble(GameMap::average).reversed());
                break;
            case "downloads":
                found.sort(Comparator.comparingInt((GameMap m) -> m.downloads).reversed());
                break;
            default:
                break; // id order
        }
        int page = r.p("page").isEmpty() ? 1 : Integer.parseInt(r.p("page"));
        int from = Math.min(found.size(), Math.max(0, (page - 1) * PAGE_SIZE));
        List<Map<String, String>> list = new ArrayList<>();
        for (GameMap m : found.subList(from, Math.min(found.size(), from + PAGE_SIZE))) {
            Map<String, String> e = new LinkedHashMap<>();
            e.put("id", m.id);
            e.put("name", m.name);
            e.put("img_url", m.img_url);
            e.put("grade", m.grade());
            e.put("downloads", String.valueOf(m.downloads));
            list.add(e);
        }
        Map<String, Object> a = answer("200", "");
        a.put("gamelists", list);
        return a;
    }

    private Map<String, String> details(GameMap m) {
        User author = m.email == null ? null : users.get(m.email);
        Map<String, String> d = new LinkedHashMap<>();
        d.put("id", m.id);
        d.put("name", m.name);
        d.put("grade", m.grade());
        d.put("downloads", String.valueOf(m.downloads));
        d.put("author", author == null ? null : author.username);
        d.put("create_time", m.create_time);
        d.put("size", String.valueOf(m.size));
        d.put("name_key", m.name_key);
        d.put("description", m.description);
        d.put("images", String.join(",", m.images));
        d.put("down_url", m.name_key == null ? null : "http://127.0.0.1:" + files.getLocalPort() + "/files/" + m.id + "/"
                + URLEncoder.encode(m.name_key, StandardCharsets.UTF_8).replace("+", "%20"));
        d.put("no_zuo", m.no_zuo);
        d.put("img_url", m.img_url);
        d.put("email", m.email);
        d.put("category_id", m.category_id);
        return d;
    }

    private Map<String, Object> mapDetail(Request r) {
        GameMap m = find(r.p("game_id"));
        if (m == null) return refuse("No such map");
        Map<String, Object> a = answer("200", "");
        a.put("score", m.scores.getOrDefault(r.p("email").toLowerCase(Locale.ROOT), "0"));
        a.put("gamedetails", details(m));
        return a;
    }

    /** Keeps the user's score; the map's grade is the average of its scores. */
    private Map<String, Object> giveScore(Request r) {
        GameMap m = find(r.p("game_id"));
        User u = user(r);
        if (m == null) return refuse("No such map");
        if (u == null) return refuse("Please log in first");
        float score;
        try {
            score = Float.parseFloat(r.p("score"));
        } catch (NumberFormatException e) {
            score = 0;
        }
        if (score <= 0 || score > 5) return refuse("A score is from 0.5 to 5");
        m.scores.put(u.email, r.p("score"));
        return ok("Thanks for your score", null);
    }

    private Map<String, Object> comment(Request r) {
        GameMap m = find(r.p("game_id"));
        User u = user(r);
        if (m == null) return refuse("No such map");
        if (u == null) return refuse("Please log in first");
        Comment c = new Comment(u.email, r.p("comment"), String.valueOf(System.currentTimeMillis() / 1000));
        m.comments.add(c);
        Map<String, String> info = new LinkedHashMap<>();
        info.put("username", u.username);
        info.put("head_img", u.head_img);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("comment", c.comment);
        data.put("time", c.time);
        data.put("user_info", info);
        return ok("Comment published", data);
    }

    /** The map's comments, newest first, each with its writer's present name and head. */
    private Map<String, Object> commentList(Request r) {
        GameMap m = find(r.p("game_id"));
        if (m == null) return refuse("No such map");
        List<Comment> sorted = new ArrayList<>(m.comments);
        Collections.reverse(sorted);
        sorted.sort(Comparator.comparingLong((Comment c) -> Long.parseLong(c.time)).reversed());
        List<Map<String, String>> list = new ArrayList<>();
        for (Comment c : sorted) {
            User u = users.get(c.email);
            Map<String, String> e = new LinkedHashMap<>();
            e.put("comment", c.comment);
            e.put("create_time", c.time);
            e.put("username", u == null ? c.email : u.username);
            e.put("head_img", u == null ? "" : u.head_img);
            list.add(e);
        }
        return ok("", list);
    }

    private Map<String, Object> countDownloads(Request r) {
        GameMap m = find(r.p("game_id"));
        if (m == null) return refuse("No such map");
        m.downloads++;
        return ok("Download counted", null);
    }

    /**
     * A new map, or an update of the user's own one. A file or image part with an empty filename
     * or no bytes (the app's placeholder) is no file: an update keeps the old one. An update's
     * screenshots are images_old (the kept URLs) plus the new ones.
     */
    private Map<String, Object> saveGame(Request r, boolean update) throws IOException {
        User u = user(r);
        if (u == null) return refuse("Please log in first");
        GameMap m;
        if (update) {
            m = find(r.p("game_id"));
            if (m == null) return refuse("No such map");
            if (!u.email.equals(m.email)) return refuse("You are not the author of this map");
            m.images.clear();
            for (String url : r.p("images_old").split(",")) {
                if (!url.isEmpty()) m.images.add(url);
            }
        } else {
            m = new GameMap();
            m.id = String.valueOf(nextId++);
            m.email = u.email;
            m.create_time = String.valueOf(System.currentTimeMillis() / 1000);
            maps.add(m);
        }
        m.name = r.p("name");
        m.description = r.p("desc");
        m.category_id = r.p("cate_id");
        m.is_open = r.p("is_open");
        m.no_zuo = r.p("no_zuo");
        Part file = r.file("file");
        if (file != null) {
            m.name_key = new File(URLDecoder.decode(file.filename, StandardCharsets.UTF_8)).getName();
            Path folder = Files.createDirectories(dir.resolve("files").resolve(m.id));
            if (m.archive != null) Files.deleteIfExists(m.archive.toPath());
            m.archive = Files.write(folder.resolve(m.name_key), file.data).toFile();
            m.size = file.data.length;
        }
        Part cover = r.file("image");
        if (cover != null) m.img_url = storeImage(cover);
        for (Part screen : r.files("images[]")) {
            m.images.add(storeImage(screen));
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("id", m.id);
        data.put("img_url", m.img_url);
        return ok(update ? "Map updated" : "Map uploaded", data);
    }

    private Map<String, Object> feedback(Request r) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String key : new String[]{"email", "contact", "title", "content"}) f.put(key, r.p(key));
        f.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        feedbacks.add(f);
        return ok("Thanks for your feedback", null);
    }

    // ---- Seed helpers ----

    /** Gives a seed map its id, cover, two screenshots and an archive. */
    private void addSeedMap(GameMap m) throws IOException {
        m.id = String.valueOf(nextId++);
        m.img_url = seedImage("cover_" + m.id + ".png", 90, 160);
        m.images.add(seedImage("screen_" + m.id + "_1.png", 160, 90));
        m.images.add(seedImage("screen_" + m.id + "_2.png", 160, 90));
        buildArchive(m);
        maps.add(m);
    }

    /**
     * The map's archive "map<id>.zip": three small files at its root, as the app packs its own, in
     * a zip whose password is CipherUtils.encode(no_zuo, salt, key), as the app derives it.
     */
    private void buildArchive(GameMap m) throws IOException {
        String name = "map" + m.id;
        Path folder = Files.createDirectories(dir.resolve("src").resolve(name));
        Files.writeString(folder.resolve("map.txt"), m.name + "\n" + m.description + "\n");
        byte[] level = new byte[32 * 1024];
        new Random(Long.parseLong(m.id)).nextBytes(level);
        Files.write(folder.resolve("level.dat"), level);
        Files.write(folder.resolve("preview.png"), png(name, 90, 160));
        ZipParameters params = new ZipParameters();
        params.setEncryptFiles(true);
        params.setEncryptionMethod(EncryptionMethod.AES);
        params.setIncludeRootFolder(false);
        File zip = Files.createDirectories(dir.resolve("files").resolve(m.id)).resolve(name + ".zip").toFile();
        String password = CipherUtils.encode(m.no_zuo, "CIPHER_SALT_PLACEHOLDER", "CIPHER_KEY_PLACEHOLDER");
        try (ZipFile zipFile = new ZipFile(zip, password.toCharArray())) {
            zipFile.addFolder(folder.toFile(), params);
        }
        m.name_key = name + ".zip";
        m.archive = zip;
        m.size = zip.length();
    }

    /** Registers a generated PNG under the name; returns its URL. */
    private String seedImage(String name, int width, int height) throws IOException {
        images.put(name, png(name, width, height));
        return base + "img/" + name;
    }

    /** Keeps an uploaded image; returns its URL. */
    private String storeImage(Part part) {
        String name = "u" + (nextImage++) + (part.filename.toLowerCase(Locale.ROOT).endsWith(".jpg") ? ".jpg" : ".png");
        images.put(name, part.data);
        return base + "img/" + name;
    }

    /** A PNG of one solid colour, picked from the name so that images tell apart. */
    private static byte[] png(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.5f, 0.85f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- Data ----

    /** The seed file's shape. */
    static class Seed {
        @SerializedName("switch")
        Map<String, String> switches;
        List<User> users;
        List<Map<String, String>> categories;
        List<GameMap> maps;
        /** A template for many maps of one category (enough to page through). */
        GameMap generated;
        List<Map<String, String>> comments;
        List<Map<String, String>> notices;
        Map<String, String> about;
        List<Map<String, String>> merchandise;
        List<Map<String, String>> apps;
    }

    static class User {
        String username, email, password, head_img;
    }

    static class GameMap {
        String id, name, description, category_id, email, is_open, no_zuo, create_time, img_url, name_key;
        int downloads;
        long size;
        transient File archive;
        List<String> images = new ArrayList<>();
        /** Score by user email, as sent. */
        Map<String, String> scores = new LinkedHashMap<>();
        transient List<Comment> comments = new ArrayList<>();
        // Only in the seed's template for generated maps.
        int count;
        String first_time;

        double average() {
            double sum = 0;
            for (String s : scores.values()) sum += Double.parseDouble(s);
            return scores.isEmpty() ? 0 : sum / scores.size();
        }

        String grade() {
            return String.format(Locale.US, "%.1f", average());
        }
    }

    static class Comment {
        final String email, comment, time;

        Comment(String email, String comment, String time) {
            this.email = email;
            this.comment = comment;
            this.time = time;
        }
    }

    /** An uploaded file part. */
    static class Part {
        final String filename;
        final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    /** A POST's fields, from a form or a multipart body, and its file parts. */
    static class Request {
        private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
        private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, List<Part>> files = new HashMap<>();

        Request(HttpExchange ex) throws IOException {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    if (pair.isEmpty()) continue;
                    String[] kv = pair.split("=", 2);
                    fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
        }

        /** A field's value, "" when absent. */
        String p(String name) {
            return fields.getOrDefault(name, "");
        }

        /** The first real file under the name, or null. */
        Part file(String name) {
            List<Part> parts = files(name);
            return parts.isEmpty() ? null : parts.get(0);
        }

        /** The real files under the name: parts with a filename and some bytes. */
        List<Part> files(String name) {
            List<Part> real = new ArrayList<>();
            for (Part p : files.getOrDefault(name, Collections.emptyList())) {
                if (!p.filename.isEmpty() && p.data.length > 0) real.add(p);
            }
            return real;
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
                start += 2; // the CRLF after the delimiter
                int next = indexOf(body, delimiter, start);
                int headersEnd = indexOf(body, blank, start);
                if (next < 0 || headersEnd < 0) break;
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                Matcher name = NAME.matcher(headers);
                Matcher filename = FILENAME.matcher(headers);
                if (name.find()) {
                    if (filename.find()) {
                        files.computeIfAbsent(name.group(1), k -> new ArrayList<>())
                                .add(new Part(filename.group(1), content));
                    } else {
                        fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
