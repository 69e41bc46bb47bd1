package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The catalogue (read from catalogue.json) and everything the app writes, kept in memory.
 */
final class Store {

    static final String DATA = "standin/server/catalogue.json";

    final JsonObject cat;
    final Map<Integer, JsonObject> albums = new LinkedHashMap<>();
    final Map<Integer, JsonObject> videos = new LinkedHashMap<>();
    final Map<Integer, Integer> videoAlbum = new HashMap<>();
    final Map<Integer, JsonObject> audios = new LinkedHashMap<>();
    final Map<Integer, JsonObject> cards = new LinkedHashMap<>();
    final Map<String, JsonObject> games = new LinkedHashMap<>();
    final Map<Integer, JsonObject> sheets = new LinkedHashMap<>();
    final Map<Integer, JsonObject> lessons = new LinkedHashMap<>();
    final Map<Integer, JsonObject> courses = new LinkedHashMap<>();
    final Map<Integer, JsonObject> funCourses = new LinkedHashMap<>();
    final Map<Integer, JsonObject> avatars = new LinkedHashMap<>();

    /* ---------------------------------------------------------------- state */

    static final class Like {
        int id;
        long at;
        int albumId;
        int videoId;
        long startAt;
        String text;
    }

    static final class CardState {
        int status = 1;
        int star;
        String audioUrl = "";
        long addedAt = System.currentTimeMillis();
    }

    static final class Play {
        int albumId;
        long playAt;
        long playTime;
        float totalTime;
        long lastAt;
    }

    static final class User {
        String id;
        String nickName;
        String mobile;
        String gyuid;
        String wechat;
        int age = -1;
        String level = "";
        String planCode = "";
        String words = "";
        boolean showFreeVipDialog;
        long lastActive;
        long totalSeconds;
        final Map<String, Long> daySeconds = new HashMap<>();
        final Map<Integer, Long> likedAlbums = new LinkedHashMap<>();
        final Map<Integer, Long> likedSheets = new LinkedHashMap<>();
        final List<Like> likedWords = new ArrayList<>();
        final List<Like> likedSentences = new ArrayList<>();
        final Map<Integer, CardState> cards = new LinkedHashMap<>();
        final Map<Integer, Play> plays = new LinkedHashMap<>();
        final Map<Integer, Map<Integer, float[]>> unitScores = new HashMap<>();
        final Map<Integer, boolean[]> lessonFinish = new HashMap<>();
        long notificationsReadAt;
    }

    static final class Sms {
        String code;
        long expires;
    }

    static final class Order {
        String no;
        String owner;
        String goods;
        String payType;
        String albumId;
        String amount;
        long createdAt;
    }

    static final class Feedback {
        String id;
        String actor;
        String question;
        String contact;
        List<String> images = new ArrayList<>();
        long at;
    }

    static final class Room {
        String roomId;
        String userId;
        String avatarId;
        String token;
        boolean joined;
        /** When the avatar last joined (0 while out), and the day and talk time of the room. */
        long joinedAt;
        String day;
        long talkMillis;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Feedback> feedback = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, String> chatKeys = new HashMap<>();
    final Map<String, Room> rooms = new HashMap<>();
    final List<Map<String, String>> chatRecords = new ArrayList<>();
    final List<Map<String, String>> videoReports = new ArrayList<>();
    final List<Map<String, String>> subtitleFixes = new ArrayList<>();
    final Map<String, Map<Integer, Integer>> sessions = new HashMap<>();
    final Map<String, Boolean> alertSeen = new HashMap<>();
    final Map<String, Map<String, String>> attributions = new HashMap<>();
    final Map<String, Map<String, String>> storeData = new HashMap<>();
    final List<Map<String, String>> attributionEvents = new ArrayList<>();
    final List<Map<String, String>> beacons = new ArrayList<>();
    final java.util.Set<String> expiredTokens = new java.util.HashSet<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    JsonObject latestVersion;
    JsonObject notificationAlert;
    private final byte[] secret = new byte[32];
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    Store() {
        cat = load();
        random.nextBytes(secret);
        for (JsonElement e : cat.getAsJsonArray("albums")) {
            JsonObject a = e.getAsJsonObject();
            int albumId = a.get("id").getAsInt();
            albums.put(albumId, a);
            for (JsonElement v : arr(a, "videos")) {
                videos.put(v.getAsJsonObject().get("id").getAsInt(), v.getAsJsonObject());
                videoAlbum.put(v.getAsJsonObject().get("id").getAsInt(), albumId);
            }
            for (JsonElement v : arr(a, "audios")) {
                audios.put(v.getAsJsonObject().get("id").getAsInt(), v.getAsJsonObject());
            }
        }
        index("word_cards", cards);
        index("sheets", sheets);
        index("courses", courses);
        index("fun_courses", funCourses);
        for (JsonElement e : cat.getAsJsonArray("games")) {
            games.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement u : cat.getAsJsonArray("study_units")) {
            for (JsonElement l : u.getAsJsonObject().getAsJsonArray("lessons")) {
                l.getAsJsonObject().addProperty("unit", u.getAsJsonObject().get("id").getAsInt());
                lessons.put(l.getAsJsonObject().get("id").getAsInt(), l.getAsJsonObject());
            }
        }
        for (JsonElement e : cat.getAsJsonObject("chat").getAsJsonArray("avatars")) {
            avatars.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        latestVersion = cat.getAsJsonObject("latest_version").deepCopy();
        notificationAlert = cat.has("notification_alert") ? cat.getAsJsonObject("notification_alert").deepCopy() : null;
    }

    private void index(String key, Map<Integer, JsonObject> into) {
        for (JsonElement e : cat.getAsJsonArray(key)) {
            into.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
    }

    /** From the class path, else from stubs/ under the working directory. */
    private static JsonObject load() {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream(DATA)) {
            if (in != null) {
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    return JsonParser.parseReader(reader).getAsJsonObject();
                }
            }
            Path path = Paths.get("stubs", DATA);
            return JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("catalogue not found: " + DATA, e);
        }
    }

    static JsonArray arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static List<Integer> ints(JsonObject o, String key) {
        List<Integer> list = new ArrayList<>();
        for (JsonElement e : arr(o, key)) list.add(e.getAsInt());
        return list;
    }

    synchronized int nextId() {
        return nextId++;
    }

    /* ---------------------------------------------------------------- accounts */

    User userByMobile(String mobile) {
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    User userByGy(String gyuid) {
        for (User u : users.values()) if (gyuid.equals(u.gyuid)) return u;
        return null;
    }

    User userByWechat(String openId) {
        for (User u : users.values()) if (openId.equals(u.wechat)) return u;
        return null;
    }

    User newUser() {
        User u = new User();
        u.id = String.valueOf(100000 + nextId());
        u.nickName = "宝贝" + u.id.substring(u.id.length() - 4);
        users.put(u.id, u);
        return u;
    }

    /** A JWT-like token: header.payload.signature (HMAC-SHA256 with this server's secret). */
    String token(User u) {
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        String head = enc.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = enc.encodeToString(("{\"uid\":\"" + u.id + "\",\"iat\":" + System.currentTimeMillis() / 1000
                + ",\"jti\":\"" + randomHex(4) + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        return head + "." + body + "." + enc.encodeToString(hmac(head + "." + body));
    }

    /** For an expired token of a known user, a fresh token in the same form; else null. */
    String refreshExpired(String header) {
        if (header == null || !expiredTokens.contains(header)) return null;
        User u = userForToken(header);
        if (u == null) return null;
        String token = header.replaceFirst("^(JWT|Bearer|Token)\\s+", "").trim();
        return header.substring(0, header.indexOf(token)) + token(u);
    }

    /** The user a token (optionally "JWT "/"Bearer " prefixed) belongs to, or null. */
    User userForToken(String header) {
        if (header == null || header.isEmpty()) return null;
        String token = header.replaceFirst("^(JWT|Bearer|Token)\\s+", "").trim();
        String[] parts = token.split("\\.");
        if (parts.length != 3) return null;
        String expected = Base64.getUrlEncoder().withoutPadding().encodeToString(hmac(parts[0] + "." + parts[1]));
        if (!expected.equals(parts[2])) return null;
        String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        String uid = JsonParser.parseString(payload).getAsJsonObject().get("uid").getAsString();
        return users.get(uid);
    }

    private byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    synchronized String smsCode(String mobile) {
        Sms s = sms.get(mobile);
        return s == null ? null : s.code;
    }

    synchronized List<Map<String, String>> beacons() {
        return new ArrayList<>(beacons);
    }

    synchronized void setLatestVersion(String version, int alertType) {
        latestVersion.addProperty("version", version);
        latestVersion.addProperty("alert_type", alertType);
    }

    synchronized void setNotificationAlert(String image, String link, boolean everyBoot) {
        if (image == null) {
            notificationAlert = null;
            return;
        }
        notificationAlert = new JsonObject();
        notificationAlert.addProperty("id", nextId() + 100);
        notificationAlert.addProperty("image", image);
        notificationAlert.addProperty("link", link);
        notificationAlert.addProperty("every_bootstrap_alert", everyBoot);
        alertSeen.clear();
    }

    static String today() {
        return LocalDate.now().toString();
    }
}
