// Stand-in for the app's servers (host runs only): the image and category host, the promo host and the community
// REST server, on one JDK HTTP server at port 80 (the port the app's http:// URLs name). stubs/hosts maps their
// names to 127.0.0.1 (-Djdk.net.hosts.file, surefire argLine); it listens where they map. Files come from stubs/server/files/<host>/<path>;
// the post images' host also serves what the app uploaded to the Firebase Storage stand-in (in the same process);
// the REST calls (pictures, like, delete, report, name) are answered from memory, from what was sent before.
package com.talrarel.coloringforadults.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;

public final class StubServer {
    private final Path root;
    private final Map<Integer, Map<String, Object>> pictures = new LinkedHashMap<>();
    private final Map<String, Set<Integer>> likes = new HashMap<>();
    private final Map<String, String> names = new HashMap<>();
    private final Map<Integer, Set<String>> reports = new HashMap<>();
    private int nextUser = 1;

    private StubServer(Path root) throws IOException {
        this.root = root;
        Path seed = root.resolve("inspire.studio.example/pictures.txt");
        if (Files.exists(seed)) for (String line : Files.readAllLines(seed)) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 4 || f[0].startsWith("#")) continue;
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("id", pictures.size() + 1); p.put("path", f[0]); p.put("category", f[1]); p.put("name", f[2]); p.put("user", f[3]);
            pictures.put(pictures.size() + 1, p);
        }
    }

    /** Starts the server once per JVM; a failed bind (no root) leaves the app without a network. */
    public static synchronized void start(String folder) {
        if (System.getProperty("stubserver.running") != null) return;
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getByName("images.coloring.example"), Integer.getInteger("stubserver.port", 80)), 0);
            StubServer s = new StubServer(Paths.get(folder).toAbsolutePath());
            http.createContext("/", s::handle);
            http.start();
            System.setProperty("stubserver.running", "true");
        } catch (IOException e) {
            System.err.println("stub server not started: " + e);
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String rest = host.startsWith("inspire.") ? rest(path.substring(1), q) : null;
        if (rest != null) { reply(ex, 200, rest.getBytes(StandardCharsets.UTF_8), "application/json"); return; }
        Path file = root.resolve(host).resolve(path.substring(1)).normalize();
        byte[] stored = Files.isRegularFile(file) ? null : stored(host, path);
        if (Boolean.getBoolean("stubserver.log")) System.out.println("server: " + ex.getRequestMethod() + " " + host + path + (Files.isRegularFile(file) ? "" : stored != null ? " (storage)" : " (404)"));
        if (file.startsWith(root) && Files.isRegularFile(file)) reply(ex, 200, Files.readAllBytes(file), "application/octet-stream");
        else if (stored != null) reply(ex, 200, stored, "image/png");
        else reply(ex, 404, new byte[0], "text/plain");
    }

    /** The post images' host (the app's ConsentState.baseUrl) serves the storage bucket (strings.xml storage_link) the app uploads to. */
    private static byte[] stored(String host, String path) {
        if (!host.equals(java.net.URI.create(app.ads2.ConsentState.baseUrl).getHost())) return null;
        com.google.android.gms.tasks.Task<byte[]> got = com.google.firebase.storage.FirebaseStorage.getInstance().getReferenceFromUrl("gs://coloringforadults.appspot.com" + path).getBytes(1 << 24);
        return got.isSuccessful() ? got.getResult() : null;
    }

    /** The REST reply for one call, or null when the path is not a REST call. */
    private String rest(String call, Map<String, String> q) {
        String user = q.getOrDefault("user", "");
        String newUser = "";
        if (!call.equals("pictures") && !call.equals("like") && !call.equals("delete") && !call.equals("report") && !call.equals("name")) return null;
        if (user.isEmpty()) { user = String.valueOf(nextUser++); newUser = user; }
        Set<Integer> liked = likes.computeIfAbsent(user, k -> new HashSet<>());
        Integer id = q.containsKey("id") ? Integer.valueOf(q.get("id")) : null;
        List<Map<String, Object>> list = new ArrayList<>();
        switch (call) {
            case "pictures":
                if (q.containsKey("ids")) {
                    for (String s : q.get("ids").split(",")) {
                        Map<String, Object> p = s.isEmpty() ? null : pictures.get(Integer.valueOf(s));
                        if (p != null) list.add(record(p, liked));
                    }
                } else for (Integer i : pictures.keySet()) // liked=1: the user's favourites; else the user's own shared pictures
                    if ("1".equals(q.get("liked")) ? liked.contains(i) : user.equals(String.valueOf(pictures.get(i).get("user")))) list.add(Collections.singletonMap("id", i));
                break;
            case "like":
                if (id == null || !pictures.containsKey(id)) return result(1, "No such picture", newUser, list);
                if (!liked.remove(id)) liked.add(id);
                list.add(record(pictures.get(id), liked));
                return result(0, liked.contains(id) ? "Like" : "Unlike", newUser, list); // PictureToolbar reads "Like" as liked
            case "delete":
                if (id == null || !user.equals(String.valueOf(pictures.getOrDefault(id, Map.of()).get("user")))) return result(1, "Not yours", newUser, list);
                pictures.remove(id);
                return result(0, "Picture was deleted", newUser, list);
            case "report":
                if (id == null || !pictures.containsKey(id)) return result(1, "No such picture", newUser, list);
                if (!reports.computeIfAbsent(id, k -> new HashSet<>()).add(user)) return result(1, "You have already reported this picture", newUser, list);
                return result(0, "Thank you, the picture was reported", newUser, list);
            case "name":
                for (Map.Entry<String, String> e : names.entrySet())
                    if (!e.getKey().equals(user) && e.getValue().equalsIgnoreCase(q.getOrDefault("name", ""))) return result(1, "This name is already taken", newUser, list);
                names.put(user, q.getOrDefault("name", ""));
                return result(0, "Name was changed", user, list);
        }
        return result(0, "", newUser, list);
    }

    private Map<String, Object> record(Map<String, Object> p, Set<Integer> liked) {
        Map<String, Object> r = new LinkedHashMap<>(p);
        int count = 0;
        for (Set<Integer> s : likes.values()) if (s.contains(p.get("id"))) count++;
        r.put("likes", count); r.put("userLike", liked.contains(p.get("id"))); r.put("commentCount", 0);
        return r;
    }

    private String result(int code, String message, String user, List<Map<String, Object>> list) {
        StringBuilder sb = new StringBuilder("{\"result\":").append(code).append(",\"message\":").append(json(message));
        if (!user.isEmpty()) {
            int favorites = 0;
            for (Map<String, Object> p : pictures.values()) if (user.equals(p.get("user"))) favorites += (Integer) record(p, Set.of()).get("likes");
            sb.append(",\"user\":{\"id\":").append(json(user)).append(",\"name\":").append(json(names.getOrDefault(user, "")))
              .append(",\"favorites\":").append(favorites).append('}');
        }
        sb.append(",\"list\":[");
        for (int i = 0; i < list.size(); i++) {
            sb.append(i > 0 ? ",{" : "{");
            int j = 0;
            for (Map.Entry<String, Object> e : list.get(i).entrySet())
                sb.append(j++ > 0 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            sb.append('}');
        }
        return sb.append("]}").toString();
    }

    private static String json(Object v) {
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        return "\"" + String.valueOf(v).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void reply(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
