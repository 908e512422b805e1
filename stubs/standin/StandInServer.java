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
import com.google.gson.JsonPrimitive;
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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StandInServer {

    public static class User {
        public int id;
        public String username;
        public String email;
        public String password;
        public String color;
        public String imageBase64;
        public List<Integer> follows = new ArrayList<>();
    }

    public static class Category {
        public int id;
        public String name;
        public String color;
        public String icon;
    }

    public static class Tag {
        public int id;
        public String name;
        public String color;
        public String msg;
    }

    public static class Video {
        public int id;
        public int userId;
        public String title;
        public int category;
        public String color;
        public boolean portrait;
        public long timestamp;
        public int likes;
        public int views;
        public int shares;
        public int comments;
        public List<Integer> tags = new ArrayList<>();
        public List<Integer> likedBy = new ArrayList<>();
        public List<JsonObject> commentList = new ArrayList<>();
        public int reports;
        /** The MP4 sent by the app, for a video published through it. */
        public transient byte[] file;
    }

    public static class Pack {
        public int id;
        public String name;
        public String description;
        public int categoryId;
        public String color;
        public String aspectRatio;
        public String hashtag;
        public double sizeInMb;
        public String banner;
        public int pictures;
        public int audioSeconds;
        public int download;
        public int clicks;
    }

    public static class Track {
        public int id;
        public int categoryId;
        public String name;
        public int seconds;
        public int downloads;
    }

    /** A picture on the web, found by the words of its title. */
    public static class WebPicture {
        public int id;
        public String title;
        public String color;
        public boolean portrait;
        public String format;
    }

    public static class Data {
        public List<User> users;
        public List<Category> categories;
        public List<Tag> tags;
        public List<Video> videos;
        public List<Pack> packages;
        public List<Category> audioCategories;
        public List<Track> tracks;
        public List<WebPicture> webPictures;
    }

    private static final String API = "/api/v3/";
    private final Gson gson = new Gson();
    private final HttpServer http;
    public Data data;
    /** Session id to user id. */
    public final Map<String, Integer> sessions = new HashMap<>();
    /** The interactive performances sent by the app, each by its id: its files by part name. */
    public final Map<String, Map<String, byte[]>> performances = new HashMap<>();
    private int nextId = 1000;

    private StandInServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /** Back to the seed data, with no one signed in. */
    public synchronized void reset() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
            data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        }
        sessions.clear();
        performances.clear();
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
            if (path.startsWith("/napster/")) {
                send(exchange, 200, "application/json", gson.toJson(napster(path.substring("/napster".length()), query)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/images/search")) {
                send(exchange, 200, "text/html", searchPage(query.get("q")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] bytes = readAll(exchange.getRequestBody());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Object answer;
            if (type.startsWith("multipart/form-data")) {
                answer = upload(path, multipart(type, bytes), query);
            } else {
                JsonObject body = readBody(type, bytes);
                answer = path.startsWith(API) ? api(path.substring(API.length()), body, query) : null;
            }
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
            case "videoDetails.php":
                return videoJson(video(Integer.parseInt(query.get("idVideo"))), sessions.get(String.valueOf(query.get("sessionId"))));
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
            case "picturePack/picturePackDetail.php": {
                Pack pack = pack(body.get("itemId").getAsInt());
                JsonObject json = packJson(pack);
                JsonArray thumbs = new JsonArray();
                for (int n = 1; n <= pack.pictures; n++) {
                    thumbs.add(url() + "/media/packthumb_" + pack.id + "_" + n + ".jpg");
                }
                json.add("pictureThumbs", thumbs);
                json.addProperty("picturesNumber", pack.pictures);
                return json;
            }
            case "picturePack/homeData.php": {
                List<Pack> popular = new ArrayList<>(data.packages);
                popular.sort((a, b) -> Integer.compare(b.download, a.download));
                List<Pack> last = new ArrayList<>(data.packages);
                last.sort((a, b) -> Integer.compare(b.id, a.id));
                JsonObject answer = status("ok", null);
                answer.add("category", array(data.categories, this::categoryJson));
                answer.add("popularPackages", array(popular, this::packJson));
                answer.add("lastPackages", array(last, this::packJson));
                return answer;
            }
            case "picturePack/picturePackList.php":
            case "picturePack/searchPicturePack.php": {
                String words = string(body, "searchString", "").toLowerCase();
                List<Pack> found = new ArrayList<>();
                for (Pack pack : data.packages) {
                    if (path.endsWith("List.php") ? pack.categoryId == body.get("category").getAsInt()
                            : (pack.name + " " + pack.description + " " + pack.hashtag).toLowerCase().contains(words)) {
                        found.add(pack);
                    }
                }
                JsonObject answer = status("ok", null);
                answer.add("picturePack", array(found, this::packJson));
                return answer;
            }
            case "picturePack/downloadPicturePack.php": {
                Pack pack = pack(body.get("itemId").getAsInt());
                pack.download++;
                JsonObject answer = new JsonObject();
                answer.addProperty("albumName", pack.hashtag);
                answer.addProperty("path", url() + "/media/pack_" + pack.id + ".zip");
                if (pack.audioSeconds > 0) {
                    answer.addProperty("audioPath", url() + "/media/pack_" + pack.id + ".wav");
                }
                return answer;
            }
            case "listTrendingTags.php": {
                JsonObject answer = status("ok", null);
                answer.add("trendingTags", gson.toJsonTree(data.tags));
                return answer;
            }
            case "listCategory.php": {
                JsonObject answer = status("ok", null);
                answer.add("category", array(data.categories, this::categoryJson));
                return answer;
            }
            case "videoHighlights.php":
            case "videoByTag.php":
            case "videoCategory.php":
            case "videoPopularNow.php":
            case "searchVideo.php":
                return videoPage(path, body);
            case "search.php": {
                String words = string(body, "inputString", "").toLowerCase();
                Integer self = sessions.get(string(body, "sessionId", ""));
                JsonArray users = new JsonArray();
                for (User user : data.users) {
                    if (user.username.toLowerCase().contains(words)) {
                        users.add(userJson(user, self, false));
                    }
                }
                JsonArray tags = new JsonArray();
                for (Tag tag : data.tags) {
                    if (tag.name.toLowerCase().contains(words)) {
                        tags.add(gson.toJsonTree(tag));
                    }
                }
                JsonArray videos = new JsonArray();
                for (Video video : data.videos) {
                    if (video.title.toLowerCase().contains(words)) {
                        videos.add(videoJson(video, self));
                    }
                }
                JsonObject answer = status("ok", null);
                answer.add("user", users);
                answer.add("trendingTags", tags);
                answer.add("video", videos);
                return answer;
            }
            case "increaseVideoView.php": {
                Video video = video(body.get("idVideo").getAsInt());
                JsonObject answer = status("ok", null);
                answer.addProperty("numberOfViews", ++video.views);
                return answer;
            }
            case "increaseVideoShares.php": {
                Video video = video(body.get("idVideo").getAsInt());
                JsonObject answer = status("ok", null);
                answer.addProperty("videoShares", ++video.shares);
                return answer;
            }
            case "likeVideo.php": {
                Video video = video(body.get("idVideo").getAsInt());
                Integer self = sessionUser(body);
                if ("like".equals(string(body, "action", ""))) {
                    if (!video.likedBy.contains(self)) {
                        video.likedBy.add(self);
                        video.likes++;
                    }
                } else if (video.likedBy.remove(self)) {
                    video.likes--;
                }
                JsonObject answer = status("ok", null);
                answer.addProperty("numberOfLikes", video.likes);
                return answer;
            }
            case "videoComment.php": {
                JsonArray comments = new JsonArray();
                for (JsonObject comment : video(body.get("idVideo").getAsInt()).commentList) {
                    comments.add(comment);
                }
                JsonObject answer = status("ok", null);
                answer.add("comment", comments);
                return answer;
            }
            case "commentVideo.php": {
                Video video = video(body.get("idVideo").getAsInt());
                User author = user(sessionUser(body));
                JsonObject comment = new JsonObject();
                comment.addProperty("id", video.commentList.size() + 1);
                comment.addProperty("userId", author.id);
                comment.addProperty("username", author.username);
                comment.addProperty("userImage", url() + picturePath(author));
                comment.addProperty("text", string(body, "commentText", ""));
                comment.addProperty("date", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
                video.commentList.add(comment);
                video.comments = video.commentList.size();
                return status("ok", null);
            }
            case "reportAbuse.php":
                video(body.get("contentId").getAsInt()).reports++;
                return status("ok", null);
            case "deleteVideo.php": {
                Video video = video(Integer.parseInt(string(body, "idVideo", "0")));
                if (video.userId != sessionUser(body)) {
                    return status("error", "not your video");
                }
                data.videos.remove(video);
                return status("ok", null);
            }
            case "audio/homeData.php": {
                JsonArray categories = new JsonArray();
                for (Category category : data.audioCategories) {
                    JsonObject json = categoryJson(category);
                    JsonArray audios = new JsonArray();
                    for (Track track : data.tracks) {
                        if (track.categoryId == category.id) {
                            audios.add(trackJson(track));
                        }
                    }
                    json.add("audios", audios);
                    categories.add(json);
                }
                JsonObject answer = status("ok", null);
                answer.add("category", categories);
                return answer;
            }
            case "audio/searchAudio.php": {
                String words = string(body, "searchString", "").toLowerCase();
                JsonArray audios = new JsonArray();
                for (Track track : data.tracks) {
                    if (track.name.toLowerCase().contains(words)) {
                        JsonObject json = trackJson(track);
                        // the legacy list gives the duration as "m.ss"
                        json.addProperty("duration", String.format("%d.%02d", track.seconds / 60, track.seconds % 60));
                        audios.add(json);
                    }
                }
                JsonObject answer = status("ok", null);
                answer.add("audio", audios);
                return answer;
            }
            case "napsterPlayList.php": {
                JsonArray lists = new JsonArray();
                for (Category category : data.audioCategories) {
                    JsonObject json = new JsonObject();
                    json.addProperty("id", "pp." + category.id);
                    json.addProperty("name", category.name);
                    json.addProperty("icon", url() + "/media/icon/" + category.icon + ".png");
                    lists.add(json);
                }
                JsonObject answer = new JsonObject();
                answer.add("NapsterPlayList", lists);
                return answer;
            }
            case "register.php":
                return register(body);
            case "login.php": {
                for (User user : data.users) {
                    if (user.email.equalsIgnoreCase(string(body, "email", "")) && user.password.equals(string(body, "password", null))) {
                        JsonObject answer = status("ok", null);
                        answer.addProperty("sessionId", newSession(user));
                        return answer;
                    }
                }
                return status("error", "wrong email or password");
            }
            case "logout.php":
                sessions.remove(string(body, "SessionId", ""));
                return status("ok", null);
            case "resetUserPassword.php":
                for (User user : data.users) {
                    if (user.email.equalsIgnoreCase(string(body, "email", ""))) {
                        return status("ok", null);
                    }
                }
                return status("error", "no such user");
            case "getUserProfile.php": {
                Integer self = sessions.get(string(body, "sessionId", ""));
                int id = body.has("userId") ? body.get("userId").getAsInt() : 0;
                JsonObject answer = status("ok", null);
                // no user id (0 or -1) asks for the session's own profile
                answer.add("user", userJson(user(id <= 0 && self != null ? self : id), self, true));
                return answer;
            }
            case "followUser.php": {
                User follower = user(sessionUser(body));
                Integer followed = user(body.get("userFollowed").getAsInt()).id;
                if (!follower.follows.remove(followed)) {
                    follower.follows.add(followed);
                }
                return status("ok", null);
            }
            case "userFollower.php": {
                int self = sessionUser(body);
                JsonArray followers = new JsonArray();
                for (User user : data.users) {
                    if (user.follows.contains(self)) {
                        followers.add(userJson(user, self, false));
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("follower", followers);
                return answer;
            }
            case "topPhlayers.php": {
                List<User> ranked = new ArrayList<>(data.users);
                ranked.sort((a, b) -> Integer.compare(views(b), views(a)));
                JsonArray phlayers = new JsonArray();
                for (User user : ranked) {
                    JsonObject json = new JsonObject();
                    json.addProperty("id", user.id);
                    json.addProperty("name", user.username);
                    json.addProperty("image", url() + picturePath(user));
                    json.addProperty("numViews", views(user));
                    phlayers.add(json);
                }
                JsonObject answer = status("ok", null);
                answer.add("phlayers", phlayers);
                return answer;
            }
            default:
                return null;
        }
    }

    /** SignResponse: status 0 with the new session, or -2 when the email is taken. */
    private JsonObject register(JsonObject body) {
        String email = string(body, "email", "");
        JsonObject answer = new JsonObject();
        for (User user : data.users) {
            if (user.email.equalsIgnoreCase(email)) {
                answer.addProperty("status", -2);
                return answer;
            }
        }
        if (email.isEmpty() || string(body, "password", "").isEmpty() || string(body, "username", "").isEmpty()) {
            answer.addProperty("status", -1);
            return answer;
        }
        User user = new User();
        user.id = nextId++;
        user.email = email;
        user.password = string(body, "password", "");
        user.username = string(body, "username", "");
        user.imageBase64 = string(body, "image", null);
        user.color = "#607D8B";
        data.users.add(user);
        answer.addProperty("status", 0);
        answer.addProperty("sessionId", newSession(user));
        answer.addProperty("userId", user.id);
        return answer;
    }

    private String newSession(User user) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, user.id);
        return session;
    }

    private int sessionUser(JsonObject body) {
        Integer id = sessions.get(string(body, "sessionId", ""));
        if (id == null) {
            throw new IllegalArgumentException("not signed in");
        }
        return id;
    }

    /** A user's picture, under a new path each time the picture changes, as a server's upload gives. */
    private static String picturePath(User user) {
        return "/media/user_" + user.id + "_" + Integer.toHexString(Objects.hashCode(user.imageBase64)) + ".jpg";
    }

    private int views(User user) {
        int views = 0;
        for (Video video : data.videos) {
            views += video.userId == user.id ? video.views : 0;
        }
        return views;
    }

    /** A user as UserModel and UserProfile read it, seen by the viewer (a user id or null). */
    private JsonObject userJson(User user, Integer viewer, boolean withVideos) {
        JsonObject json = new JsonObject();
        int likes = 0;
        List<Video> own = new ArrayList<>();
        for (Video video : data.videos) {
            if (video.userId == user.id) {
                own.add(video);
                likes += video.likes;
            }
        }
        int followers = 0;
        for (User other : data.users) {
            followers += other.follows.contains(user.id) ? 1 : 0;
        }
        json.addProperty("id", user.id);
        json.addProperty("username", user.username);
        json.addProperty("email", user.email);
        json.addProperty("image", url() + picturePath(user));
        json.addProperty("following", user.follows.size());
        json.addProperty("numberOfFollowers", followers);
        json.addProperty("likes", likes);
        json.addProperty("views", views(user));
        json.addProperty("totalVideo", own.size());
        json.addProperty("isFollowed", viewer != null && user(viewer).follows.contains(user.id));
        if (withVideos) {
            json.add("videos", videos(own, viewer));
        }
        return json;
    }

    /** A page of all the videos (newest first), of a tag, of a category, popular now (most viewed) or matching a search. */
    private JsonObject videoPage(String path, JsonObject body) {
        List<Video> found = new ArrayList<>();
        for (Video video : data.videos) {
            if (path.equals("videoByTag.php") ? video.tags.contains(body.get("idTag").getAsInt())
                    : path.equals("videoCategory.php") ? video.category == body.get("category").getAsInt()
                    : !path.equals("searchVideo.php") || video.title.toLowerCase().contains(string(body, "inputString", "").toLowerCase())) {
                found.add(video);
            }
        }
        found.sort(path.equals("videoPopularNow.php") ? (a, b) -> Integer.compare(b.views, a.views) : (a, b) -> Long.compare(b.timestamp, a.timestamp));
        int start = Integer.parseInt(string(body, "startFrom", "0"));
        int count = body.has("numVideo") ? body.get("numVideo").getAsInt() : 30;
        JsonObject answer = status("ok", null);
        answer.add("video", videos(found.subList(Math.min(start, found.size()), Math.min(start + count, found.size())), sessions.get(string(body, "sessionId", ""))));
        return answer;
    }

    /** The videos as VideoModel and VideoItem read them, seen by the viewer (a user id or null). */
    private JsonArray videos(List<Video> list, Integer viewer) {
        return array(list, video -> videoJson(video, viewer));
    }

    private JsonObject videoJson(Video video, Integer viewer) {
        User user = user(video.userId);
        JsonObject json = new JsonObject();
        json.addProperty("id", video.id);
        json.addProperty("userId", video.userId);
        json.addProperty("username", user.username);
        json.addProperty("userImage", picturePath(user));
        json.addProperty("title", video.title);
        json.addProperty("category", video.category);
        json.addProperty("filePath", "/media/" + (video.file != null ? "upload_" : "video_") + video.id + ".mp4");
        json.addProperty("streamPath", "");
        json.addProperty("image", "/media/video_" + video.id + ".jpg");
        json.addProperty("numberOfViews", video.views);
        json.addProperty("likes", video.likes);
        json.addProperty("shares", video.shares);
        json.addProperty("numberOfComments", video.comments);
        json.addProperty("hasLiked", viewer != null && video.likedBy.contains(viewer));
        json.addProperty("shareLink", "/video?id=" + video.id);
        json.addProperty("timestamp", video.timestamp);
        json.addProperty("originalName", "video_" + video.id + ".mp4");
        return absolute(json);
    }

    /** The music service: playlists and genres are the audio categories, a search matches names. */
    private synchronized JsonObject napster(String path, Map<String, String> query) {
        JsonArray tracks = new JsonArray();
        String[] parts = path.split("/");
        for (Track track : data.tracks) {
            boolean listed = path.startsWith("/v2.2/playlists/") || path.startsWith("/v2.2/genres/")
                    ? parts[3].endsWith("." + track.categoryId)
                    : !path.equals("/v2.2/search") || track.name.toLowerCase().contains(String.valueOf(query.get("query")).toLowerCase());
            if (listed) {
                JsonObject json = new JsonObject();
                json.addProperty("id", "tra." + track.id);
                json.addProperty("albumId", "alb." + track.categoryId);
                json.addProperty("playbackSeconds", track.seconds);
                // The preview link points at a tone this server generates from the track's length,
                // not at a clip of the recording as the music service gives.
                json.addProperty("previewURL", url() + "/media/track_" + track.id + ".wav");
                json.addProperty("name", track.name);
                // Every track gets the same fixed artist name here, unlike the music service,
                // which names each track's own artist.
                json.addProperty("artistName", "Stand-in band");
                tracks.add(json);
            }
        }
        JsonObject answer = new JsonObject();
        if (path.equals("/v2.2/search")) {
            JsonObject found = new JsonObject();
            found.add("tracks", tracks);
            JsonObject search = new JsonObject();
            search.addProperty("query", query.get("query"));
            search.add("data", found);
            answer.add("meta", new JsonObject());
            answer.add("search", search);
        } else {
            answer.add("tracks", tracks);
        }
        return answer;
    }

    private JsonObject trackJson(Track track) {
        JsonObject json = new JsonObject();
        json.addProperty("id", track.id);
        json.addProperty("name", track.name);
        json.addProperty("idCategory", track.categoryId);
        json.addProperty("preview", url() + "/media/track_" + track.id + ".wav");
        json.addProperty("duration", track.seconds);
        json.addProperty("sizeInMb", 0.1);
        return json;
    }

    private static <T> JsonArray array(List<T> list, Function<T, JsonElement> json) {
        JsonArray array = new JsonArray();
        for (T item : list) {
            array.add(json.apply(item));
        }
        return array;
    }

    private JsonObject categoryJson(Category category) {
        JsonObject json = gson.toJsonTree(category).getAsJsonObject();
        json.addProperty("icon", url() + "/media/icon/" + category.icon + ".png");
        return json;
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
        json.addProperty("duration", pack.audioSeconds);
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
                entry.setValue(new JsonPrimitive(url() + value.getAsString()));
            }
        }
        return json;
    }

    /**
     * Media are made from the data: pictures in the colour of what they show (a video, a user, a
     * pack, a category's icon), a pack's pictures as a zip of JPEGs, and its music as a short tone.
     */
    private synchronized void media(HttpExchange exchange, String name) throws IOException {
        String[] parts = name.replaceAll("\\.(jpg|png|zip|wav|mp4)$", "").split("[_/]");
        byte[] body;
        String type = "image/jpeg";
        switch (parts[0]) {
            case "upload":
                body = video(Integer.parseInt(parts[1])).file;
                type = "video/mp4";
                break;
            case "video":
                Video video = video(Integer.parseInt(parts[1]));
                body = picture(video.color, video.portrait, 0, "jpg");
                break;
            case "user":
                User user = user(Integer.parseInt(parts[1]));
                body = user.imageBase64 != null ? Base64.getMimeDecoder().decode(user.imageBase64) : picture(user.color, true, 0, "jpg");
                break;
            case "icon":
                Category category = null;
                List<Category> all = new ArrayList<>(data.categories);
                all.addAll(data.audioCategories);
                for (Category each : all) {
                    category = parts[1].equals(each.icon) ? each : category;
                }
                body = picture("#" + category.color, false, 0, "png");
                type = "image/png";
                break;
            case "web":
                WebPicture web = byId(data.webPictures, each -> each.id, Integer.parseInt(parts[1]), "picture");
                body = picture(web.color, web.portrait, web.id, web.format);
                type = "image/" + (web.format.equals("jpg") ? "jpeg" : "png");
                break;
            case "track":
                Track track = byId(data.tracks, each -> each.id, Integer.parseInt(parts[1]), "track");
                track.downloads++;
                body = tone(track.seconds);
                type = "audio/wav";
                break;
            case "packthumb":
                Pack thumbPack = pack(Integer.parseInt(parts[1]));
                body = picture(thumbPack.color, "portrait".equals(thumbPack.aspectRatio), Integer.parseInt(parts[2]), "jpg");
                break;
            case "pack":
                Pack pack = pack(Integer.parseInt(parts[1]));
                if (name.endsWith(".zip")) {
                    body = packZip(pack);
                    type = "application/zip";
                } else if (name.endsWith(".wav")) {
                    body = tone(pack.audioSeconds);
                    type = "audio/wav";
                } else {
                    body = picture(pack.color, false, 0, "jpg");
                }
                break;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
                return;
        }
        send(exchange, 200, type, body);
    }

    /**
     * The web picture search: the pictures whose titles hold a word of the terms, those that hold
     * the most first; none when no title holds one.
     */
    private String searchPage(String terms) {
        String[] words = String.valueOf(terms).toLowerCase().trim().split("\\s+");
        ToIntFunction<WebPicture> hits = each -> {
            int found = 0;
            for (String word : words) {
                found += !word.isEmpty() && each.title.toLowerCase().contains(word) ? 1 : 0;
            }
            return found;
        };
        List<WebPicture> found = new ArrayList<>();
        for (WebPicture each : data.webPictures) {
            if (hits.applyAsInt(each) > 0) {
                found.add(each);
            }
        }
        found.sort((a, b) -> Integer.compare(hits.applyAsInt(b), hits.applyAsInt(a)));
        StringBuilder page = new StringBuilder("<html><body><h1>" + terms + "</h1>");
        for (WebPicture each : found) {
            String picture = url() + "/media/web_" + each.id + "." + each.format;
            page.append("<a class=\"iusc\" m='{\"murl\":\"").append(picture).append("\",\"turl\":\"").append(picture)
                    .append("\"}'><img src=\"").append(picture).append("\"></a>");
        }
        return page.append("</body></html>").toString();
    }

    /** A picture in the colour, with a white mark; the mark moves with the number n. */
    private static byte[] picture(String color, boolean portrait, int n, String format) throws IOException {
        BufferedImage image = new BufferedImage(portrait ? 180 : 320, portrait ? 320 : 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.WHITE);
        g.fillOval(image.getWidth() / 2 - 20 + 30 * (n % 3) - 30, image.getHeight() / 2 - 20, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static byte[] packZip(Pack pack) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int n = 1; n <= pack.pictures; n++) {
                zip.putNextEntry(new ZipEntry(pack.hashtag + "/picture_" + n + ".jpg"));
                zip.write(picture(pack.color, "portrait".equals(pack.aspectRatio), n, "jpg"));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** A 440 Hz tone, 16-bit mono PCM at 8 kHz, in a WAV file. */
    public static byte[] tone(int seconds) {
        int rate = 8000;
        int samples = rate * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * samples).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        wav.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return wav.array();
    }

    private static <T> T byId(List<T> list, ToIntFunction<T> id, int wanted, String what) {
        for (T item : list) {
            if (id.applyAsInt(item) == wanted) {
                return item;
            }
        }
        throw new IllegalArgumentException("no " + what + " " + wanted);
    }

    private User user(int id) {
        return byId(data.users, user -> user.id, id, "user");
    }

    private Video video(int id) {
        return byId(data.videos, video -> video.id, id, "video");
    }

    private Tag tag(int id) {
        return byId(data.tags, tag -> tag.id, id, "tag");
    }

    private Category category(int id) {
        return byId(data.categories, category -> category.id, id, "category");
    }

    private Pack pack(int id) {
        return byId(data.packages, pack -> pack.id, id, "package");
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

    /** The multipart requests: a user's new picture. */
    private synchronized Object upload(String path, Map<String, byte[]> parts, Map<String, String> query) {
        switch (path) {
            case "/user/update": {
                Integer self = sessions.get(query.get("sessionId"));
                if (self == null || !parts.containsKey("image")) {
                    throw new IllegalArgumentException("no session or no image");
                }
                user(self).imageBase64 = new String(parts.get("image"), StandardCharsets.UTF_8);
                return status("ok", null);
            }
            case "/ads/storePhotoAds": {
                if (sessions.get(query.get("sessionId")) == null || !parts.keySet().containsAll(Arrays.asList("audio", "file", "cover", "performance"))) {
                    throw new IllegalArgumentException("no session or a missing part");
                }
                String id = String.valueOf(nextId++);
                performances.put(id, parts);
                JsonObject answer = new JsonObject();
                answer.addProperty("performanceId", id);
                return answer;
            }
            case "/video/store": {
                Integer self = sessions.get(query.get("sessionId"));
                if (self == null || !parts.containsKey("file")) {
                    throw new IllegalArgumentException("no session or no file");
                }
                Video video = new Video();
                video.id = nextId++;
                video.userId = self;
                video.title = query.get("title");
                video.category = Integer.parseInt(query.get("category"));
                video.timestamp = Long.parseLong(query.get("timestamp"));
                video.color = user(self).color;
                video.file = parts.get("file");
                data.videos.add(video);
                return videoJson(video, self);
            }
            default:
                return null;
        }
    }

    /** The parts of a multipart body by name. */
    private static Map<String, byte[]> multipart(String type, byte[] body) {
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.UTF_8);
        Map<String, byte[]> parts = new HashMap<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headerStart);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headerStart);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            parts.put(name, Arrays.copyOfRange(body, headerEnd + 4, next - 2));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A JSON body, or the fields of a form body; empty when there is none. */
    private static JsonObject readBody(String type, byte[] bytes) {
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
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
