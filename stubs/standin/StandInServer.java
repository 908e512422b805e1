/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that keeps
 * its data in memory, seeded from seed.json beside it, and answers the paths the app calls under
 * BASE_DOMAIN_URL (<url>/api/v3/) and SERVER_URL (<url>). Pictures are drawn from the data.
 * Run: java -cp <classes and gson> standin.StandInServer [port]
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class StandInServer {

    static class User {
        int id;
        String username;
        String email;
        String color;
    }

    static class Category {
        int id;
        String name;
        String color;
    }

    static class Tag {
        int id;
        String name;
        String color;
        String msg;
    }

    static class Video {
        int id;
        int userId;
        String title;
        int category;
        String color;
        boolean portrait;
        long timestamp;
        int likes;
        int views;
        int shares;
        int comments;
        List<Integer> tags = new ArrayList<>();
    }

    static class Pack {
        int id;
        String name;
        String description;
        int categoryId;
        String color;
        String aspectRatio;
        int duration;
        String hashtag;
        double sizeInMb;
        String banner;
        int download;
        int clicks;
    }

    static class Data {
        List<User> users;
        List<Category> categories;
        List<Tag> tags;
        List<Video> videos;
        List<Pack> packages;
    }

    private static final String API = "/api/v3/";
    private final Gson gson = new Gson();
    private final HttpServer http;
    final Data data;

    private StandInServer(int port) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
            data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server at " + server.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/media/")) {
                media(exchange, path.substring("/media/".length()));
                return;
            }
            JsonObject body = readBody(exchange);
            Object answer = path.startsWith(API) ? api(path.substring(API.length()), body, query) : null;
            if (answer == null) {
                send(exchange, 404, "application/json", "{\"status\":\"error\",\"text\":\"unknown path\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json", gson.toJson(status("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized Object api(String path, JsonObject body, Map<String, String> query) {
        switch (path) {
            case "videoHighlights.php": {
                int start = Integer.parseInt(string(body, "startFrom", "0"));
                int count = body.has("numVideo") ? body.get("numVideo").getAsInt() : 30;
                List<Video> newest = new ArrayList<>(data.videos);
                newest.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
                JsonObject answer = status("ok", null);
                answer.add("video", videos(newest.subList(Math.min(start, newest.size()), Math.min(start + count, newest.size()))));
                return answer;
            }
            case "videoDetails.php":
                return videoJson(video(Integer.parseInt(query.get("idVideo"))));
            case "tagDetails.php":
                return tag(Integer.parseInt(query.get("idTag")));
            case "banner/bannerToShow.php": {
                String where = string(body, "where", "");
                JsonArray banners = new JsonArray();
                for (Pack pack : data.packages) {
                    if (where.equals(pack.banner)) {
                        banners.add(packJson(pack));
                    }
                }
                JsonObject answer = status("ok", null);
                answer.add("banner", banners);
                return answer;
            }
            case "banner/increaseBannerClick.php":
                pack(body.get("idBanner").getAsInt()).clicks++;
                return status("ok", null);
            case "picturePack/picturePackDetail.php":
                return packJson(pack(body.get("itemId").getAsInt()));
            default:
                return null;
        }
    }

    private JsonArray videos(List<Video> list) {
        JsonArray array = new JsonArray();
        for (Video video : list) {
            array.add(videoJson(video));
        }
        return array;
    }

    private JsonObject videoJson(Video video) {
        User user = user(video.userId);
        JsonObject json = new JsonObject();
        json.addProperty("id", video.id);
        json.addProperty("userId", video.userId);
        json.addProperty("username", user.username);
        json.addProperty("userImage", "/media/user_" + user.id + ".jpg");
        json.addProperty("title", video.title);
        json.addProperty("category", video.category);
        json.addProperty("filePath", "/media/video_" + video.id + ".mp4");
        json.addProperty("streamPath", "");
        json.addProperty("image", "/media/video_" + video.id + ".jpg");
        json.addProperty("numberOfViews", video.views);
        json.addProperty("likes", video.likes);
        json.addProperty("shares", video.shares);
        json.addProperty("numberOfComments", video.comments);
        json.addProperty("hasLiked", false);
        json.addProperty("shareLink", "/video?id=" + video.id);
        json.addProperty("timestamp", video.timestamp);
        json.addProperty("originalName", "video_" + video.id + ".mp4");
        return absolute(json);
    }

    private JsonObject packJson(Pack pack) {
        Category category = category(pack.categoryId);
        JsonObject json = new JsonObject();
        json.addProperty("id", pack.id);
        json.addProperty("idBanner", String.valueOf(pack.id));
        json.addProperty("packageId", pack.id);
        json.addProperty("name", pack.name);
        json.addProperty("title", pack.name);
        json.addProperty("packageTitle", pack.name);
        json.addProperty("description", pack.description);
        json.addProperty("preview", "/media/pack_" + pack.id + ".jpg");
        json.addProperty("idCategory", category.id);
        json.addProperty("nameCategory", category.name);
        json.addProperty("colorCategory", category.color);
        json.addProperty("color", category.color);
        json.addProperty("aspectRatio", pack.aspectRatio);
        json.addProperty("duration", pack.duration);
        json.addProperty("hashtag", pack.hashtag);
        json.addProperty("download", pack.download);
        json.addProperty("sizeInMb", pack.sizeInMb);
        return absolute(json);
    }

    /** The media paths of an answer become whole URLs on this server. */
    private JsonObject absolute(JsonObject json) {
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() && value.getAsString().startsWith("/")) {
                entry.setValue(new com.google.gson.JsonPrimitive(url() + value.getAsString()));
            }
        }
        return json;
    }

    /** Pictures are drawn in the colour of what they show: a video, a user or a pack. */
    private void media(HttpExchange exchange, String name) throws IOException {
        String[] parts = name.replace(".jpg", "").split("_");
        if (!name.endsWith(".jpg") || parts.length != 2) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        int id = Integer.parseInt(parts[1]);
        String color;
        boolean portrait = true;
        synchronized (this) {
            switch (parts[0]) {
                case "video":
                    color = video(id).color;
                    portrait = video(id).portrait;
                    break;
                case "user":
                    color = user(id).color;
                    break;
                case "pack":
                    color = pack(id).color;
                    portrait = false;
                    break;
                default:
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
            }
        }
        BufferedImage image = new BufferedImage(portrait ? 180 : 320, portrait ? 320 : 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.WHITE);
        g.fillOval(image.getWidth() / 2 - 20, image.getHeight() / 2 - 20, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        send(exchange, 200, "image/jpeg", out.toByteArray());
    }

    private User user(int id) {
        for (User user : data.users) {
            if (user.id == id) {
                return user;
            }
        }
        throw new IllegalArgumentException("no user " + id);
    }

    private Video video(int id) {
        for (Video video : data.videos) {
            if (video.id == id) {
                return video;
            }
        }
        throw new IllegalArgumentException("no video " + id);
    }

    private Tag tag(int id) {
        for (Tag tag : data.tags) {
            if (tag.id == id) {
                return tag;
            }
        }
        throw new IllegalArgumentException("no tag " + id);
    }

    private Category category(int id) {
        for (Category category : data.categories) {
            if (category.id == id) {
                return category;
            }
        }
        throw new IllegalArgumentException("no category " + id);
    }

    private Pack pack(int id) {
        for (Pack pack : data.packages) {
            if (pack.id == id) {
                return pack;
            }
        }
        throw new IllegalArgumentException("no package " + id);
    }

    private static JsonObject status(String status, String text) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        if (text != null) {
            json.addProperty("text", text);
        }
        return json;
    }

    private static String string(JsonObject body, String key, String fallback) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : fallback;
    }

    /** A JSON body, or the fields of a form body; empty when there is none. */
    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        byte[] bytes = readAll(exchange.getRequestBody());
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        JsonObject body = new JsonObject();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (Map.Entry<String, String> field : parseQuery(text).entrySet()) {
                body.addProperty(field.getKey(), field.getValue());
            }
        } else if (text.startsWith("{")) {
            body = JsonParser.parseString(text).getAsJsonObject();
        }
        return body;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> fields = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return fields;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
