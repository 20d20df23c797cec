/*
 * A stand-in for the catalogue REST server that the app calls. It serves the endpoints of API.md
 * (channel, collections, products, videos, comments, favourites, feedback, search, login) under
 * http://localhost:<port>/api/, over an in-memory store loaded from stubs/server/catalogue.json
 * (or the file named by the system property "catalogue.data").
 */
package com.sytario.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class CatalogueServer {
    private static final int PAGE_SIZE = 5;
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    // Shapes of the data file.
    static class Data {
        ChannelData channel; List<CollectionData> collections; List<ProductData> products; List<VideoData> videos;
        List<UserData> users; List<CommentData> comments;
    }
    static class ChannelData { int id; String title; }
    static class CollectionData {
        int id; String title; String slug; String description; String full_description; String text_color;
        String created; int views; String image; List<Integer> products;
    }
    static class ProductData { int id; String title; String description; String image; }
    static class VideoData { int id; int product; String title; int duration; String description; String image; String file; }
    static class UserData { String username; String email; String password; String avatar; }
    static class CommentData { int id; int video; int parent; String user; String text; String submit_date; }

    /** An error answer: status and the detail message. */
    static class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        HttpError(int status, String detail) { super(detail); this.status = status; }
    }

    /** What a request carries, read before the store is locked. */
    static class Request {
        String method; List<String> parts = new ArrayList<>(); Map<String, String> query; Map<String, String> form; String auth;
        int status = 200; // set to 201 by a route that creates something
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;
    private final Data data;
    private final Map<String, UserData> tokens = new HashMap<>();
    /** username -> collection id -> video ids, collections in the order first favourited. */
    private final Map<String, LinkedHashMap<Integer, List<Integer>>> favorites = new HashMap<>();
    private final List<String[]> feedback = new ArrayList<>();

    private CatalogueServer(Data data, int port) throws IOException {
        this.data = data;
        Collections.sort(data.comments, (a, b) -> Integer.compare(a.id, b.id));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://localhost:" + server.getAddress().getPort() + "/api/";
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", ex -> handle(ex));
        server.start();
    }

    public static CatalogueServer start(int port) throws IOException {
        String file = System.getProperty("catalogue.data", "stubs/server/catalogue.json");
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new CatalogueServer(GSON.fromJson(in, Data.class), port);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized List<String[]> getFeedback() {
        return new ArrayList<>(feedback);
    }

    public static void main(String[] args) throws IOException {
        CatalogueServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println(s.base);
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        int status;
        Object body;
        try {
            Request req = new Request();
            req.method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/api/")) throw new HttpError(404, "Not found.");
            for (String p : path.substring(5).split("/")) if (!p.isEmpty()) req.parts.add(p);
            req.query = parseForm(ex.getRequestURI().getRawQuery());
            req.form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            req.auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                body = route(req);
            }
            status = req.status;
            if (body instanceof Integer) {
                status = (Integer) body;
                body = null;
            }
        } catch (HttpError e) {
            status = e.status;
            body = detail(e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            body = detail("Server error: " + e);
        }
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return buf.toByteArray();
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> out = new HashMap<>();
        if (s == null || s.isEmpty()) return out;
        try {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new HttpError(400, "Malformed form or query string.");
        }
        return out;
    }

    private static Map<String, Object> detail(String message) { return map("detail", message); }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Returns the JSON body (a Map or List), or an Integer status for an answer without a body. */
    private Object route(Request r) {
        List<String> p = r.parts;
        int n = p.size();
        String first = n > 0 ? p.get(0) : "";
        if (first.equals("channels") && n == 2) {
            method(r, "GET");
            return channelJson(channel(p.get(1)));
        }
        if (first.equals("channels") && n == 4 && p.get(2).equals("collections")
                && (p.get(3).equals("new") || p.get(3).equals("popular"))) {
            method(r, "GET");
            channel(p.get(1));
            return page(sortedCollections(p.get(3).equals("new")), r, "channels/" + p.get(1) + "/collections/" + p.get(3) + "/");
        }
        if (first.equals("collections") && n == 2) {
            method(r, "GET");
            return collectionJson(collection(id(p.get(1))));
        }
        if (first.equals("products") && n == 2) {
            method(r, "GET");
            return productJson(product(id(p.get(1))));
        }
        if (first.equals("products") && n == 3 && p.get(2).equals("videos")) {
            method(r, "GET");
            ProductData pr = product(id(p.get(1)));
            List<Object> list = new ArrayList<>();
            for (VideoData v : data.videos) if (v.product == pr.id) list.add(videoJson(v));
            return page(list, r, "products/" + pr.id + "/videos/");
        }
        if (first.equals("videos") && n == 2) {
            method(r, "GET");
            return videoJson(video(id(p.get(1))));
        }
        if (first.equals("videos") && n == 3 && p.get(2).equals("comments")) {
            if (r.method.equals("POST")) return addComment(r, auth(r), video(id(p.get(1))));
            method(r, "GET");
            List<Object> out = new ArrayList<>();
            addReplies(video(id(p.get(1))).id, 0, 0, out);
            return out;
        }
        if (first.equals("favorites") && n == 1) {
            if (r.method.equals("POST")) return addFavorite(r, auth(r));
            method(r, "GET");
            return favoritesJson(auth(r));
        }
        if (first.equals("favorites") && n == 3) {
            method(r, "DELETE");
            UserData u = auth(r);
            VideoData v = video(id(p.get(1)));
            int c = resolveCollection(v, id(p.get(2)));
            LinkedHashMap<Integer, List<Integer>> favs = userFavorites(u);
            List<Integer> vids = favs.get(c);
            if (vids != null) {
                vids.remove(Integer.valueOf(v.id));
                if (vids.isEmpty()) favs.remove(c);
            }
            return 204;
        }
        if (first.equals("feedback") && n == 1) {
            method(r, "POST");
            feedback.add(new String[] {field(r, "text"), field(r, "email")});
            return 201;
        }
        if (first.equals("search") && n == 1) {
            method(r, "GET");
            String q = query(r);
            List<Object> cols = new ArrayList<>();
            List<Object> prods = new ArrayList<>();
            if (!q.isEmpty()) {
                for (CollectionData c : data.collections) {
                    if (holds(c.title, q) || holds(c.description, q)) cols.add(collectionJson(c));
                }
                for (ProductData pr : data.products) {
                    if (holds(pr.title, q) || holds(pr.description, q)) prods.add(productJson(pr));
                }
            }
            return map("collections", cols, "products", prods);
        }
        if (first.equals("search") && n == 2 && p.get(1).equals("suggestions")) {
            method(r, "GET");
            String q = query(r);
            List<String> titles = new ArrayList<>();
            if (!q.isEmpty()) {
                for (CollectionData c : data.collections) if (holds(c.title, q)) titles.add(c.title);
                for (ProductData pr : data.products) if (holds(pr.title, q)) titles.add(pr.title);
            }
            return titles;
        }
        if (first.equals("auth") && n == 2 && p.get(1).equals("login")) {
            method(r, "POST");
            String email = field(r, "email").trim();
            String password = field(r, "password");
            for (UserData u : data.users) {
                if (!email.isEmpty() && u.email.equalsIgnoreCase(email) && u.password.equals(password)) {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    tokens.put(token, u);
                    return map("token", token, "email", u.email);
                }
            }
            throw new HttpError(400, "Wrong e-mail or password.");
        }
        throw new HttpError(404, "Not found.");
    }

    // ---- helpers for the routes ----

    private static void method(Request r, String expected) {
        if (!r.method.equals(expected)) throw new HttpError(405, "Method \"" + r.method + "\" not allowed.");
    }

    private static int id(String s) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { throw new HttpError(404, "Not found."); }
    }

    private static String field(Request r, String name) {
        String v = r.form.get(name);
        return v == null ? "" : v;
    }

    private static int intField(Request r, String name) {
        try { return Integer.parseInt(field(r, name).trim()); } catch (NumberFormatException e) {
            throw new HttpError(400, "The field \"" + name + "\" must be a number.");
        }
    }

    private static String query(Request r) {
        String q = r.query.get("q");
        return q == null ? "" : q.trim();
    }

    private static boolean holds(String text, String q) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT));
    }

    private UserData auth(Request r) {
        UserData u = r.auth != null && r.auth.startsWith("Token ") ? tokens.get(r.auth.substring(6).trim()) : null;
        if (u == null) throw new HttpError(401, "Authentication credentials were not provided or are not valid.");
        return u;
    }

    private static <T> T find(List<T> list, Predicate<T> test, String notFound) {
        for (T item : list) if (test.test(item)) return item;
        throw new HttpError(404, notFound);
    }

    private ChannelData channel(String id) {
        if (id(id) != data.channel.id) throw new HttpError(404, "Channel not found.");
        return data.channel;
    }

    private CollectionData collection(int id) { return find(data.collections, c -> c.id == id, "Collection not found."); }

    private ProductData product(int id) { return find(data.products, p -> p.id == id, "Product not found."); }

    private VideoData video(int id) { return find(data.videos, v -> v.id == id, "Video not found."); }

    private List<Object> sortedCollections(boolean newest) {
        List<CollectionData> list = new ArrayList<>(data.collections);
        Collections.sort(list, (a, b) -> {
            int c = newest ? b.created.compareTo(a.created) : Integer.compare(b.views, a.views);
            return c != 0 ? c : Integer.compare(a.id, b.id);
        });
        List<Object> out = new ArrayList<>();
        for (CollectionData c : list) out.add(collectionJson(c));
        return out;
    }

    private Map<String, Object> page(List<?> items, Request r, String path) {
        int page = 0;
        try { page = Integer.parseInt(r.query.getOrDefault("page", "1")); } catch (NumberFormatException e) { /* page stays 0 */ }
        int from = (page - 1) * PAGE_SIZE;
        if (page < 1 || (page > 1 && from >= items.size())) throw new HttpError(404, "Invalid page.");
        int to = Math.min(items.size(), from + PAGE_SIZE);
        String next = to < items.size() ? base + path + "?page=" + (page + 1) : null;
        return map("next", next, "results", new ArrayList<>(items.subList(from, to)));
    }

    private Object addComment(Request r, UserData u, VideoData v) {
        String text = field(r, "text");
        if (text.trim().isEmpty()) throw new HttpError(400, "The comment text is empty.");
        int parent = field(r, "parent").trim().isEmpty() ? 0 : intField(r, "parent");
        if (parent != 0 && comment(parent, v.id) == null) throw new HttpError(400, "The parent comment does not exist.");
        CommentData c = new CommentData();
        c.id = data.comments.isEmpty() ? 1 : data.comments.get(data.comments.size() - 1).id + 1;
        c.video = v.id;
        c.parent = parent;
        c.user = u.username;
        c.text = text;
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        c.submit_date = iso.format(new Date());
        data.comments.add(c);
        r.status = 201;
        int level = 0;
        for (CommentData up = comment(parent, v.id); up != null; up = comment(up.parent, v.id)) level++;
        return commentJson(c, level);
    }

    private CommentData comment(int id, int video) {
        for (CommentData c : data.comments) if (c.id == id && c.video == video) return c;
        return null;
    }

    /** Depth-first: each comment followed by its replies, siblings in id order. */
    private void addReplies(int video, int parent, int level, List<Object> out) {
        for (CommentData c : data.comments) {
            if (c.video == video && c.parent == parent) {
                out.add(commentJson(c, level));
                addReplies(video, c.id, level + 1, out);
            }
        }
    }

    private Object addFavorite(Request r, UserData u) {
        VideoData v = video(intField(r, "video"));
        int c = resolveCollection(v, intField(r, "collection"));
        List<Integer> vids = userFavorites(u).computeIfAbsent(c, k -> new ArrayList<>());
        if (!vids.contains(v.id)) vids.add(v.id);
        return 201;
    }

    /** Collection 0 means the collection that holds the video's product. */
    private int resolveCollection(VideoData v, int collectionId) {
        if (collectionId != 0) return collection(collectionId).id;
        for (CollectionData c : data.collections) if (c.products.contains(v.product)) return c.id;
        throw new HttpError(404, "No collection holds this video.");
    }

    private LinkedHashMap<Integer, List<Integer>> userFavorites(UserData u) {
        return favorites.computeIfAbsent(u.username, k -> new LinkedHashMap<>());
    }

    private List<Object> favoritesJson(UserData u) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, List<Integer>> e : userFavorites(u).entrySet()) {
            Map<String, Object> col = collectionJson(collection(e.getKey()));
            for (int v : e.getValue()) out.add(map("video", videoJson(video(v)), "collection", col));
        }
        return out;
    }

    // ---- JSON objects ----

    private String media(String path) { return base + "media/" + path; }

    private int videosCount(CollectionData c) {
        int count = 0;
        for (VideoData v : data.videos) if (c.products.contains(v.product)) count++;
        return count;
    }

    private Map<String, Object> channelJson(ChannelData ch) {
        List<Object> children = new ArrayList<>();
        for (CollectionData c : data.collections) {
            children.add(map("id", c.id, "title", c.title, "description", c.description, "videos_count", videosCount(c),
                    "url", base + "collections/" + c.id + "/", "image", media("collections/ipad3/" + c.image)));
        }
        return map("id", ch.id, "title", ch.title, "children", children);
    }

    private Map<String, Object> collectionJson(CollectionData c) {
        List<Object> children = new ArrayList<>();
        for (int pid : c.products) {
            ProductData p = product(pid);
            children.add(map("id", p.id, "title", p.title, "description", p.description,
                    "image", media("products/list/" + p.image)));
        }
        return map("id", c.id, "title", c.title, "description", c.description, "videos_count", videosCount(c),
                "slug", c.slug, "full_description", c.full_description, "text_color", c.text_color,
                "children", children,
                "resources", map("collection-ipad3-header-main", media("collections/ipad3/" + c.image),
                        "collection-ipad1-header-main", media("collections/ipad1/" + c.image)));
    }

    private Map<String, Object> productJson(ProductData p) {
        return map("id", p.id, "title", p.title, "description", p.description,
                "resources", map("base", media("products/base/" + p.image), "list", media("products/list/" + p.image),
                        "iphone", media("products/iphone/" + p.image)));
    }

    private Map<String, Object> videoJson(VideoData v) {
        String root = base.substring(0, base.length() - "api/".length());
        return map("id", v.id, "title", v.title, "duration", v.duration, "full_description", v.description,
                "image", media("videos/images/" + v.image), "site_url", root + "watch/" + v.id + "/",
                "video_url", media("videos/" + v.file));
    }

    private Map<String, Object> commentJson(CommentData c, int level) {
        UserData u = find(data.users, x -> x.username.equals(c.user), "User not found.");
        return map("id", c.id, "text", c.text, "level", level, "submit_date", c.submit_date,
                "user", map("username", u.username, "avatar", media("avatars/" + u.avatar)));
    }
}
