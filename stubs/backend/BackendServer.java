/*
 * Replacement of the app's backend server (the real one can't be had), written from the client's calls: a small
 * working server, in memory, on the JDK's com.sun.net.httpserver, bound to 127.0.0.1. Users and guests, the
 * session cookie, uploaded images served back as image/{id}.png and scaled down as thumb/{id}.png, votes,
 * favourites, blocks, messages, preferences, notification settings and credits all come from earlier requests;
 * nothing is seeded.
 * Credits come only from a registered purchase. Mail it can't send (the password reset code) it prints.
 * Run by hand: java backend.BackendServer [port]  (the app finds it through -Dfacereview.server=http://127.0.0.1:PORT/v3)
 */
package backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class BackendServer {
    public static final int SYSTEM_USER_ID = 11506571;
    static final int PAGE_SIZE = 20;
    static final int THUMB_SIZE = 128;
    /** Photo slots every registered account has before buying more (a server setting). */
    static final int BASE_IMAGE_SLOTS = Integer.getInteger("backend.baseImageSlots", 3);
    static final long DAY = 24L * 60 * 60 * 1000;
    /** The stickers on sale: the code the app sends for each, and the name its messages carry. */
    static final Map<String, String> STICKERS = new HashMap<>();

    static {
        String[] stickers = { "flower", "Flower", "chocolate", "Chocolate", "champagne", "Champagne", "martini", "Martini", "perfume", "Perfume",
                "chippendale", "Chippendale", "shoe", "Shoe", "necklace", "Necklace", "kiss", "Kiss", "heart", "Heart", "doggy", "Puppy",
                "lamb", "Lamb", "kitty", "Kitty", "hi", "TextHi", "like", "TextLike", "love", "TextLove", "iMissYou", "TextMiss",
                "congratulations", "TextCongratulations", "youAreBeautiful", "TextBeautiful", "youAreHandsome", "TextHandsome" };
        for (int i = 0; i < stickers.length; i += 2) STICKERS.put(stickers[i], stickers[i + 1]);
    }

    public static class User {
        public int id;
        public String uuid, username = "", password, email, sex, orientation, country, city, description, heightUnit, weightUnit;
        public int birthyear, height, weight, primaryImageId, imageSlots, gifts;
        public boolean guest = true, hibernated, likesPublic = true, favPublic = true;
        public boolean relFriends, relFlirting, relDating, relSerious;
        public Long writeUntil, vipLastPaid;
        public long lastSeen = System.currentTimeMillis(), seenLikes, seenFavs;
        public Map<String, Object> prefs = preferences(new HashMap<String, Object>());
        public Map<String, Object> notifications = new LinkedHashMap<>();
        public Set<Integer> blocked = new HashSet<>();
    }

    public static class Image {
        public int id, userId;
        public byte[] bytes;
        public long created;
    }

    public static class Vote {
        public int voterId, imageId, value;
        public long time;
    }

    public static class Favorite {
        public int ownerId, targetId;
        public String note;
        public long time;
    }

    public static class Message {
        public int id, sender, receiver;
        public String text = "", type, subType;
        public long time;
        public boolean read;
        public Set<Integer> hiddenFor = new HashSet<>();
    }

    final ObjectMapper json = new ObjectMapper();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Image> images = new LinkedHashMap<>();
    final List<Vote> votes = new ArrayList<>();
    final List<Favorite> favorites = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final Map<Integer, byte[]> messageImages = new HashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, String> resetCodes = new HashMap<>();
    final Set<String> purchaseOrders = new HashSet<>();
    final Set<String> spamReports = new HashSet<>();
    final SecureRandom random = new SecureRandom();
    int nextUserId = 1, nextImageId = 1, nextMessageId = 1, nextMessageImageId = 1;
    private HttpServer server;
    private String base;

    /** A failed request, answered as the client's error envelope. */
    static class Failure extends RuntimeException {
        final int code, inputCode;

        Failure(int code) {
            this(code, 0);
        }

        Failure(int code, int inputCode) {
            super("Error " + code);
            this.code = code;
            this.inputCode = inputCode;
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend replacement at " + server.getBaseUrl());
    }

    /** Starts on 127.0.0.1 at the given port (0 for a free one). */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/v3";
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /** The address the app's requests go to (its "facereview.server" setting). */
    public String getBaseUrl() {
        return base;
    }

    public synchronized List<User> getUsers() {
        return new ArrayList<>(users.values());
    }

    public synchronized List<Image> getImages() {
        return new ArrayList<>(images.values());
    }

    public synchronized List<Vote> getVotes() {
        return new ArrayList<>(votes);
    }

    public synchronized List<Favorite> getFavorites() {
        return new ArrayList<>(favorites);
    }

    public synchronized List<Message> getMessages() {
        return new ArrayList<>(messages);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/v3")) path = path.substring(3);
        try {
            Map<String, Object> params = new HashMap<>();
            if (exchange.getRequestURI().getRawQuery() != null) parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            byte[] png = binary(path);
            if (png != null) {
                send(exchange, 200, "image/png", png);
                return;
            }
            if (path.matches("/image/message/\\d+\\.png")) {
                synchronized (this) {
                    session(exchange);
                    png = messageImages.get(Integer.parseInt(path.replaceAll("\\D", "")));
                }
                if (png == null) send(exchange, 404, "text/plain", new byte[0]);
                else send(exchange, 200, "image/png", png);
                return;
            }
            Map<String, Object> result;
            synchronized (this) {
                result = route(path, params, exchange);
            }
            result.putIfAbsent("success", true);
            send(exchange, 200, "application/json", json.writeValueAsBytes(result));
        } catch (Failure f) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("success", false);
            error.put("error", f.getMessage());
            error.put("errorCode", f.code);
            if (f.inputCode != 0) error.put("inputCode", f.inputCode);
            send(exchange, 200, "application/json", json.writeValueAsBytes(error));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized byte[] binary(String path) throws IOException {
        if (path.matches("/(image|thumb)/\\d+\\.png")) {
            Image image = images.get(Integer.parseInt(path.replaceAll("\\D", "")));
            if (image == null) return null;
            return path.startsWith("/thumb/") ? thumbnail(image.bytes) : image.bytes;
        }
        return null;
    }

    /** The photo scaled down to at most THUMB_SIZE pixels on its longer side. */
    private static byte[] thumbnail(byte[] png) throws IOException {
        java.awt.image.BufferedImage photo = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(png));
        double scale = Math.min(1, (double) THUMB_SIZE / Math.max(photo.getWidth(), photo.getHeight()));
        int width = Math.max(1, (int) Math.round(photo.getWidth() * scale)), height = Math.max(1, (int) Math.round(photo.getHeight() * scale));
        java.awt.image.BufferedImage thumb = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = thumb.createGraphics();
        graphics.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(photo, 0, 0, width, height, null);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(thumb, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, Object> params) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text parts as strings, file parts as byte[]. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, Object> params) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = headers.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
            params.put(name, headers.contains("filename=") ? content : new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- helpers

    private User session(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith("SESSION=")) {
                    Integer id = sessions.get(cookie.substring(8));
                    User user = id == null ? null : users.get(id);
                    if (user != null) {
                        user.lastSeen = System.currentTimeMillis();
                        return user;
                    }
                }
            }
        }
        throw new Failure(10000);
    }

    private void bindSession(HttpExchange exchange, User user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.id);
        exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + token + "; Path=/");
    }

    private static String str(Map<String, Object> p, String key) {
        Object value = p.get(key);
        return value == null || "".equals(value) ? null : value.toString();
    }

    private static int integer(Map<String, Object> p, String key, int failure) {
        try {
            return Integer.parseInt(str(p, key));
        } catch (RuntimeException e) {
            throw new Failure(failure);
        }
    }

    private static int integerOr(Map<String, Object> p, String key, int fallback) {
        String value = str(p, key);
        return value == null ? fallback : Integer.parseInt(value);
    }

    private static boolean bool(Map<String, Object> p, String key) {
        return "true".equals(str(p, key));
    }

    private User user(int id, int failure) {
        User user = users.get(id);
        if (user == null) throw new Failure(failure);
        return user;
    }

    private int points(int imageId) {
        return voteSum(imageId) - voteCount(imageId);
    }

    private int voteSum(int imageId) {
        int sum = 0;
        for (Vote vote : votes) if (vote.imageId == imageId) sum += vote.value;
        return sum;
    }

    private int voteCount(int imageId) {
        int count = 0;
        for (Vote vote : votes) if (vote.imageId == imageId) count++;
        return count;
    }

    private int userPoints(User user) {
        int total = 0;
        for (Image image : images.values()) if (image.userId == user.id) total += points(image.id);
        return total;
    }

    private Favorite favorite(int owner, int target) {
        for (Favorite f : favorites) if (f.ownerId == owner && f.targetId == target) return f;
        return null;
    }

    private boolean blockedEitherWay(User a, User b) {
        return a.blocked.contains(b.id) || b.blocked.contains(a.id);
    }

    private static boolean hasWriteCredit(User user) {
        return user.writeUntil != null && user.writeUntil > System.currentTimeMillis();
    }

    private Map<String, Object> userData(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.id);
        m.put("username", u.username);
        m.put("email", u.email);
        m.put("sex", u.sex);
        m.put("sexualOrientation", u.orientation);
        m.put("country", u.country);
        m.put("city", u.city);
        m.put("weight", u.weight);
        m.put("weightUnit", u.weightUnit);
        m.put("height", u.height);
        m.put("heightUnit", u.heightUnit);
        m.put("birthyear", u.birthyear);
        m.put("relationshipFlirting", u.relFlirting);
        m.put("relationshipDating", u.relDating);
        m.put("relationshipSerious", u.relSerious);
        m.put("relationshipFriends", u.relFriends);
        m.put("likesArePublic", u.likesPublic);
        m.put("favoriteMarkingsArePublic", u.favPublic);
        m.put("userDescription", u.description);
        m.put("hibernated", u.hibernated);
        return m;
    }

    private Map<String, Object> credits(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("creditWriteAvailableUntil", u.writeUntil);
        m.put("creditPicsAmount", u.imageSlots);
        m.put("creditGiftsAmount", u.gifts);
        m.put("creditVIPLastPaid", u.vipLastPaid);
        m.put("isFreeMessagingPeriod", false);
        return m;
    }

    private int usedSlots(User u) {
        int used = 0;
        for (Image image : images.values()) if (image.userId == u.id) used++;
        return used;
    }

    private Map<String, Object> named(Image image, User owner) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("imageId", image == null ? 0 : image.id);
        m.put("userId", owner.id);
        m.put("username", owner.username);
        m.put("country", owner.country);
        m.put("city", owner.city);
        m.put("sex", owner.sex);
        return m;
    }

    private Map<String, Object> details(Image image, User owner, User asker) {
        Map<String, Object> m = named(image, owner);
        m.put("birhtyear", owner.birthyear);
        m.put("userDescription", owner.description);
        m.put("height", owner.height);
        m.put("heightUnit", owner.heightUnit);
        m.put("weight", owner.weight);
        m.put("weightUnit", owner.weightUnit);
        m.put("relationshipFriends", owner.relFriends);
        m.put("relationshipFlirting", owner.relFlirting);
        m.put("relationshipDating", owner.relDating);
        m.put("relationshipSerious", owner.relSerious);
        m.put("sexualOrientation", owner.orientation);
        m.put("hibernated", owner.hibernated);
        m.put("blocked", asker.blocked.contains(owner.id));
        int own = 0;
        for (Vote vote : votes) if (image != null && vote.imageId == image.id && vote.voterId == asker.id) own = vote.value;
        m.put("voteSum", image == null ? 0 : voteSum(image.id));
        m.put("voteCount", image == null ? 0 : voteCount(image.id));
        m.put("ownVote", own);
        Favorite fav = favorite(asker.id, owner.id);
        m.put("favoriteNote", fav == null ? null : fav.note);
        m.put("isFavorite", fav != null);
        m.put("lastSeen", owner.lastSeen);
        m.put("creditWriteAvailableUntil", owner.writeUntil);
        m.put("imageCount", usedSlots(owner));
        return m;
    }

    private Map<String, Object> fav(int imageId, User other, User asker, boolean isNew, int likedImageId) {
        Map<String, Object> m = named(images.get(imageId), other);
        m.put("imageId", imageId);
        m.put("points", userPoints(other));
        Favorite fav = favorite(asker.id, other.id);
        m.put("favoriteNote", fav == null ? null : fav.note);
        m.put("isNew", isNew);
        m.put("isFavorite", fav != null);
        m.put("likedImageId", likedImageId);
        return m;
    }

    private static Map<String, Object> list(List<?> items) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("metaDataList", items);
        return m;
    }

    private static Map<String, Object> paged(List<?> items, Map<String, Object> p) {
        int page = integerOr(p, "page", 0);
        int from = Math.min(page * PAGE_SIZE, items.size());
        int to = Math.min(from + PAGE_SIZE, items.size());
        Map<String, Object> m = list(new ArrayList<>(items.subList(from, to)));
        m.put("moreAvailable", to < items.size());
        return m;
    }

    private static Map<String, Object> ok() {
        return new LinkedHashMap<>();
    }

    /** Whether an image's owner passes the asker's filters. */
    private boolean passesFilters(User asker, User owner) {
        Map<String, Object> f = asker.prefs;
        if (f.get("filterSex") != null && !f.get("filterSex").equals(owner.sex)) return false;
        if (f.get("filterCountry") != null && !f.get("filterCountry").equals(owner.country)) return false;
        if (f.get("filterCity") != null && !f.get("filterCity").equals(owner.city)) return false;
        boolean hetero = Boolean.TRUE.equals(f.get("filterSexualOrientationHetero")), homo = Boolean.TRUE.equals(f.get("filterSexualOrientationHomo")),
                bi = Boolean.TRUE.equals(f.get("filterSexualOrientationBi"));
        // A group of switches filters only while some of it is off: all on, like all off, is no filter.
        if ((hetero || homo || bi) && !(hetero && homo && bi) && owner.orientation != null
                && !(hetero && "HETERO".equals(owner.orientation) || homo && "HOMO".equals(owner.orientation) || bi && "BI".equals(owner.orientation))) return false;
        int age = owner.birthyear == 0 ? 0 : java.time.Year.now().getValue() - owner.birthyear;
        int from = (Integer) f.getOrDefault("filterAgeFrom", 0), to = (Integer) f.getOrDefault("filterAgeTo", 0);
        if (from > 0 && (age == 0 || age < from) || to > 0 && (age == 0 || age > to)) return false;
        int hFrom = (Integer) f.getOrDefault("filterHeightFrom", 0), hTo = (Integer) f.getOrDefault("filterHeightTo", 0);
        if (hFrom > 0 && owner.height < hFrom || hTo > 0 && (owner.height == 0 || owner.height > hTo)) return false;
        int wFrom = (Integer) f.getOrDefault("filterWeightFrom", 0), wTo = (Integer) f.getOrDefault("filterWeightTo", 0);
        if (wFrom > 0 && owner.weight < wFrom || wTo > 0 && (owner.weight == 0 || owner.weight > wTo)) return false;
        String[] rel = { "filterRelationshipFriends", "filterRelationshipFlirting", "filterRelationshipDating", "filterRelationshipSerious" };
        boolean[] has = { owner.relFriends, owner.relFlirting, owner.relDating, owner.relSerious };
        boolean any = false, all = true, match = false;
        for (int i = 0; i < rel.length; i++) {
            if (Boolean.TRUE.equals(f.get(rel[i]))) {
                any = true;
                match |= has[i];
            } else {
                all = false;
            }
        }
        return !any || all || match;
    }

    private List<Image> feed(User asker) {
        List<Image> feed = new ArrayList<>();
        for (Image image : images.values()) {
            User owner = users.get(image.userId);
            if (owner.id != asker.id && owner.id != SYSTEM_USER_ID && !owner.hibernated && !blockedEitherWay(asker, owner) && passesFilters(asker, owner)) {
                feed.add(image);
            }
        }
        return feed;
    }

    private boolean votedBy(int imageId, int voterId) {
        for (Vote vote : votes) if (vote.imageId == imageId && vote.voterId == voterId) return true;
        return false;
    }

    private Map<String, Object> messageJson(Message m) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("messageId", m.id);
        j.put("senderid", m.sender);
        j.put("receiverid", m.receiver);
        j.put("message", m.text);
        j.put("timesent", m.time);
        j.put("read", m.read);
        j.put("messageType", m.type);
        j.put("messageSubType", m.subType);
        return j;
    }

    private Message addMessage(int sender, int receiver, String type, String subType, String text) {
        Message m = new Message();
        m.id = nextMessageId++;
        m.sender = sender;
        m.receiver = receiver;
        m.type = type;
        m.subType = subType;
        m.text = text == null ? "" : text;
        m.time = System.currentTimeMillis();
        messages.add(m);
        return m;
    }

    private void checkMessageTarget(User me, int receiverId) {
        if (receiverId == me.id) throw new Failure(513);
        User other = user(receiverId, 510);
        if (other.hibernated) throw new Failure(504);
        if (other.blocked.contains(me.id)) throw new Failure(517);
    }

    // ---------------------------------------------------------------- endpoints

    private Map<String, Object> route(String path, Map<String, Object> p, HttpExchange exchange) {
        switch (path) {
        case "/user/loginWithUUID": {
            String uuid = str(p, "uuid");
            try {
                UUID.fromString(uuid);
            } catch (RuntimeException e) {
                throw new Failure(99, 101);
            }
            User guest = null;
            for (User u : users.values()) if (u.guest && uuid.equals(u.uuid)) guest = u;
            if (guest == null) {
                guest = new User();
                guest.id = nextUserId++;
                guest.uuid = uuid;
                users.put(guest.id, guest);
            }
            bindSession(exchange, guest);
            return login(guest);
        }
        case "/user/login": {
            String name = str(p, "username"), password = str(p, "password");
            for (User u : users.values()) {
                if (!u.guest && (u.username.equalsIgnoreCase(String.valueOf(name)) || name != null && name.equalsIgnoreCase(u.email))) {
                    if (!u.password.equalsIgnoreCase(String.valueOf(password))) throw new Failure(604);
                    bindSession(exchange, u);
                    return login(u);
                }
            }
            throw new Failure(602);
        }
        case "/user/register":
            return register(session(exchange), p);
        case "/user/check":
            return ok();
        case "/user/logout":
            return ok();
        }
        User me = session(exchange);
        switch (path) {
        case "/user/setuserdata":
            return setUserData(me, p);
        case "/user/setpreferences": {
            me.prefs = preferences(p);
            return ok();
        }
        case "/user/preferences": {
            Map<String, Object> m = ok();
            m.putAll(me.prefs);
            return m;
        }
        case "/user/setnotificationsettings":
            for (String key : new String[] { "notificationLikes", "notificationMessages", "notificationFavoriteMarkings", "notificationDailyLimit",
                    "notificationSystem", "notificationEmails" })
                me.notifications.put(key, bool(p, key));
            return ok();
        case "/user/setblocked": {
            int id = integer(p, "blockedUserId", 625);
            user(id, 625);
            if (bool(p, "blockValue")) {
                if (!me.blocked.add(id)) throw new Failure(626);
            } else if (!me.blocked.remove(id)) {
                throw new Failure(627);
            }
            return ok();
        }
        case "/user/getblocked": {
            List<Object> items = new ArrayList<>();
            for (int id : me.blocked) {
                User other = users.get(id);
                if (other != null) items.add(fav(other.primaryImageId, other, me, false, 0));
            }
            return paged(items, p);
        }
        case "/user/getunreadcounts": {
            Map<String, Object> m = ok();
            int likes = 0, favs = 0, unread = 0;
            for (Vote vote : votes) {
                Image image = images.get(vote.imageId);
                if (image != null && image.userId == me.id && vote.time > me.seenLikes && !users.get(vote.voterId).guest) likes++;
            }
            for (Favorite f : favorites) if (f.targetId == me.id && f.time > me.seenFavs) favs++;
            for (Message msg : messages) if (msg.receiver == me.id && !msg.read && !msg.hiddenFor.contains(me.id)) unread++;
            m.put("unreadLike", likes);
            m.put("unreadFavoriteMarking", favs);
            m.put("unreadMessage", unread);
            return m;
        }
        case "/user/currentCredits": {
            Map<String, Object> m = ok();
            m.put("credits", credits(me));
            return m;
        }
        case "/user/registerAndroidPurchase":
            return registerPurchase(me, p);
        case "/user/delete":
            users.remove(me.id);
            images.values().removeIf(i -> i.userId == me.id);
            votes.removeIf(v -> v.voterId == me.id || !images.containsKey(v.imageId));
            favorites.removeIf(f -> f.ownerId == me.id || f.targetId == me.id);
            messages.removeIf(m -> m.sender == me.id || m.receiver == me.id);
            sessions.values().removeIf(id -> id == me.id);
            return ok();
        case "/user/requestactivationcode": {
            String email = str(p, "email");
            User owner = null;
            for (User u : users.values()) if (email != null && email.equalsIgnoreCase(u.email)) owner = u;
            if (owner == null) throw new Failure(629);
            String code = String.format("%06d", random.nextInt(1000000));
            resetCodes.put(owner.email.toLowerCase(), code);
            System.out.println("Password reset code for " + owner.email + ": " + code);
            return ok();
        }
        case "/user/resetpassword": {
            String email = String.valueOf(str(p, "email")).toLowerCase();
            String code = resetCodes.get(email);
            if (code == null || !code.equals(str(p, "activationCode")) || str(p, "newPassword") == null) throw new Failure(632);
            resetCodes.remove(email);
            for (User u : users.values()) if (email.equalsIgnoreCase(u.email)) u.password = str(p, "newPassword");
            return ok();
        }
        case "/image/grid":
        case "/image/newgrid":
        case "/image/bestgrid":
        case "/image/grid30":
        case "/image/bestgrid30": {
            // Newest first among equals: best by points, grid unvoted first, newgrid by time alone.
            List<Image> feed = feed(me);
            feed.sort(Comparator.comparingInt((Image i) -> -i.id));
            if (path.startsWith("/image/best")) feed.sort(Comparator.comparingInt((Image i) -> -points(i.id)));
            else if (!path.equals("/image/newgrid")) feed.sort(Comparator.comparing((Image i) -> votedBy(i.id, me.id)));
            List<Object> items = new ArrayList<>();
            for (Image image : feed.subList(0, Math.min(path.endsWith("30") ? 30 : 50, feed.size()))) items.add(details(image, users.get(image.userId), me));
            return list(items);
        }
        case "/image/vote": {
            Image image = images.get(integer(p, "imageId", 412));
            int value = integer(p, "vote", 412);
            if (image == null || value < 1 || value > 2) throw new Failure(412);
            if (image.userId == me.id) throw new Failure(409);
            if (me.hibernated || users.get(image.userId).hibernated) throw new Failure(410);
            if (votedBy(image.id, me.id)) throw new Failure(411);
            Vote vote = new Vote();
            vote.voterId = me.id;
            vote.imageId = image.id;
            vote.value = value;
            vote.time = System.currentTimeMillis();
            votes.add(vote);
            return ok();
        }
        case "/image/ownImages": {
            List<Object> items = new ArrayList<>();
            for (Image image : images.values()) {
                if (image.userId != me.id) continue;
                Map<String, Object> m = named(image, me);
                m.put("voteSum", voteSum(image.id));
                m.put("voteCount", voteCount(image.id));
                m.put("pending", false);
                items.add(m);
            }
            Map<String, Object> m = list(items);
            m.put("imageSlots", me.imageSlots);
            m.put("usedSlots", items.size());
            return m;
        }
        case "/image/upload": {
            if (!(p.get("imageData") instanceof byte[]) || ((byte[]) p.get("imageData")).length == 0) throw new Failure(406);
            if (usedSlots(me) >= me.imageSlots) throw new Failure(415);
            Image image = new Image();
            image.id = nextImageId++;
            image.userId = me.id;
            image.bytes = (byte[]) p.get("imageData");
            image.created = System.currentTimeMillis();
            images.put(image.id, image);
            if (me.primaryImageId == 0) me.primaryImageId = image.id;
            Map<String, Object> m = ok();
            m.put("imageId", image.id);
            m.put("underModeration", false);
            return m;
        }
        case "/image/delete": {
            Image image = images.get(integer(p, "imageId", 403));
            if (image == null || image.userId != me.id) throw new Failure(403);
            images.remove(image.id);
            votes.removeIf(v -> v.imageId == image.id);
            if (me.primaryImageId == image.id) {
                me.primaryImageId = 0;
                for (Image other : images.values()) if (other.userId == me.id && me.primaryImageId == 0) me.primaryImageId = other.id;
            }
            return ok();
        }
        case "/image/spamReport": {
            Image image = images.get(integer(p, "imageId", 406));
            if (image == null) throw new Failure(406);
            if (!spamReports.add(me.id + ":" + image.id)) throw new Failure(405);
            return ok();
        }
        case "/featured/new":
        case "/featured/vip":
        case "/featured/popular":
        case "/featured/topAllTime":
            return featured(me, path, p);
        case "/browse/ownVotes":
        case "/browse/votesFromUsers":
        case "/browse/mutualVotes":
            return votesList(me, path, p);
        case "/browse/numberOfVotesFromGuests": {
            int count = 0;
            for (Vote vote : votes) {
                Image image = images.get(vote.imageId);
                if (image != null && image.userId == me.id && users.get(vote.voterId).guest) count++;
            }
            Map<String, Object> m = ok();
            m.put("votes", count);
            return m;
        }
        case "/favorite/add": {
            int id = integer(p, "favoritedUserId", 301);
            user(id, 301);
            if (id == me.id) throw new Failure(301);
            if (favorite(me.id, id) != null) throw new Failure(302);
            Favorite f = new Favorite();
            f.ownerId = me.id;
            f.targetId = id;
            f.note = str(p, "note");
            f.time = System.currentTimeMillis();
            favorites.add(f);
            return ok();
        }
        case "/favorite/remove": {
            Favorite f = favorite(me.id, integer(p, "favoritedUserId", 307));
            if (f == null) throw new Failure(308);
            favorites.remove(f);
            return ok();
        }
        case "/favorite/setNote": {
            Favorite f = favorite(me.id, integer(p, "favoritedUserId", 305));
            if (f == null) throw new Failure(305);
            f.note = str(p, "note");
            return ok();
        }
        case "/favorite/favorites":
        case "/favorite/favoritedby": {
            boolean mine = path.endsWith("favorites");
            List<Object> items = new ArrayList<>();
            List<Favorite> sorted = new ArrayList<>(favorites);
            sorted.sort(Comparator.comparingLong((Favorite f) -> -f.time));
            for (Favorite f : sorted) {
                if (mine ? f.ownerId != me.id : f.targetId != me.id) continue;
                User other = users.get(mine ? f.targetId : f.ownerId);
                items.add(fav(other.primaryImageId, other, me, !mine && f.time > me.seenFavs, 0));
            }
            if (!mine) me.seenFavs = System.currentTimeMillis();
            return paged(items, p);
        }
        case "/message/lastmessages":
            return lastMessages(me);
        case "/message/conversation":
            return conversation(me, p);
        case "/message/send": {
            int receiver = integer(p, "receiverId", 510);
            if (str(p, "message") == null || str(p, "message").trim().isEmpty()) throw new Failure(502);
            checkMessageTarget(me, receiver);
            if (!hasWriteCredit(me) && !hasWriteCredit(users.get(receiver)) && receiver != SYSTEM_USER_ID) throw new Failure(518);
            addMessage(me.id, receiver, "CHAT", null, str(p, "message"));
            return ok();
        }
        case "/message/sendgift": {
            int receiver = integer(p, "recipientId", 510);
            String gift = str(p, "giftId");
            if (STICKERS.containsKey(gift)) gift = STICKERS.get(gift);
            if (!STICKERS.containsValue(gift)) throw new Failure(515);
            checkMessageTarget(me, receiver);
            if (me.gifts <= 0) throw new Failure(516);
            me.gifts--;
            addMessage(me.id, receiver, "GIFT", gift, "");
            return ok();
        }
        case "/message/sendimage": {
            int receiver = integer(p, "receiverId", 510);
            if (!(p.get("imageData") instanceof byte[])) throw new Failure(414);
            checkMessageTarget(me, receiver);
            if (!hasWriteCredit(me)) throw new Failure(518);
            int id = nextMessageImageId++;
            messageImages.put(id, (byte[]) p.get("imageData"));
            addMessage(me.id, receiver, "IMAGE", String.valueOf(id), "");
            return ok();
        }
        case "/message/deleteconversation": {
            int partner = integer(p, "recipientId", 510);
            for (Message m : messages) if (m.sender == me.id && m.receiver == partner || m.sender == partner && m.receiver == me.id) m.hiddenFor.add(me.id);
            return ok();
        }
        case "/message/setread":
            for (Message m : messages) if (m.id == integerOr(p, "messageId", -1) && m.receiver == me.id) m.read = true;
            return ok();
        }
        if (path.startsWith("/image/userImages/")) {
            User owner = user(Integer.parseInt(path.substring("/image/userImages/".length())), 610);
            List<Object> items = new ArrayList<>();
            for (Image image : images.values()) if (image.userId == owner.id) items.add(details(image, owner, me));
            if (items.isEmpty()) items.add(details(null, owner, me));
            return list(items);
        }
        throw new Failure(609);
    }

    /** The whole filter as the request gives it: what it leaves out is no filter. */
    private static Map<String, Object> preferences(Map<String, Object> p) {
        Map<String, Object> f = new LinkedHashMap<>();
        for (String key : new String[] { "filterSex", "filterCountry", "filterCity", "filterHeightUnit", "filterWeightUnit" }) f.put(key, str(p, key));
        for (String key : new String[] { "filterAgeFrom", "filterAgeTo", "filterHeightFrom", "filterHeightTo", "filterWeightFrom", "filterWeightTo" })
            f.put(key, integerOr(p, key, 0));
        for (String key : new String[] { "filterSexualOrientationHetero", "filterSexualOrientationHomo", "filterSexualOrientationBi",
                "filterRelationshipFriends", "filterRelationshipDating", "filterRelationshipFlirting", "filterRelationshipSerious" })
            f.put(key, bool(p, key));
        return f;
    }

    private Map<String, Object> login(User u) {
        Map<String, Object> m = ok();
        m.put("userData", userData(u));
        m.put("preferences", u.prefs);
        m.put("credits", credits(u));
        Map<String, Object> notifications = new LinkedHashMap<>();
        for (String key : new String[] { "notificationDailyLimit", "notificationEmails", "notificationFavoriteMarkings", "notificationLikes",
                "notificationMessages", "notificationSystem" })
            notifications.put(key, u.notifications.getOrDefault(key, true));
        m.put("notificationSettings", notifications);
        m.put("imagePrefix", base + "/");
        m.put("shareLinkPrefix", base + "/share");
        m.put("primaryImageId", u.primaryImageId);
        m.put("usedImageSlots", usedSlots(u));
        m.put("discount", false);
        m.put("notifications", new ArrayList<>());
        return m;
    }

    private void readProfile(User u, Map<String, Object> p) {
        if (str(p, "email") != null) {
            if (!str(p, "email").matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) throw new Failure(99, 403);
            for (User other : users.values()) if (other != u && str(p, "email").equalsIgnoreCase(other.email)) throw new Failure(636);
            u.email = str(p, "email");
        }
        if (str(p, "password") != null) u.password = str(p, "password");
        if (str(p, "country") != null) u.country = str(p, "country").toUpperCase();
        if (str(p, "city") != null) u.city = str(p, "city");
        if (str(p, "height") != null) u.height = integer(p, "height", 99);
        if (str(p, "heightUnit") != null) u.heightUnit = str(p, "heightUnit");
        if (str(p, "weight") != null) u.weight = integer(p, "weight", 99);
        if (str(p, "weightUnit") != null) u.weightUnit = str(p, "weightUnit");
        if (str(p, "userDescription") != null) u.description = str(p, "userDescription");
        u.relFriends = bool(p, "relationshipFriends");
        u.relFlirting = bool(p, "relationshipFlirting");
        u.relDating = bool(p, "relationshipDating");
        u.relSerious = bool(p, "relationshipSerious");
    }

    private Map<String, Object> register(User guest, Map<String, Object> p) {
        String name = str(p, "username");
        if (name == null || !name.matches("[0-9a-zA-Z]{3,16}")) throw new Failure(99, 401);
        if (str(p, "password") == null) throw new Failure(99, 402);
        if (str(p, "email") == null) throw new Failure(99, 403);
        if (str(p, "country") == null) throw new Failure(99, 404);
        if (str(p, "sex") == null) throw new Failure(99, 406);
        for (User other : users.values()) if (name.equalsIgnoreCase(other.username)) throw new Failure(635);
        User u = new User();
        u.id = nextUserId++;
        u.guest = false;
        u.username = name;
        u.sex = str(p, "sex");
        u.orientation = str(p, "sexualOrientation");
        u.birthyear = integerOr(p, "birthyear", 0);
        u.imageSlots = BASE_IMAGE_SLOTS;
        readProfile(u, p);
        users.put(u.id, u);
        return ok();
    }

    private Map<String, Object> setUserData(User me, Map<String, Object> p) {
        if (me.guest) throw new Failure(623);
        readProfile(me, p);
        me.hibernated = bool(p, "hibernated");
        me.favPublic = bool(p, "favoriteMarkingsArePublic");
        me.likesPublic = bool(p, "likesArePublic");
        return ok();
    }

    private Map<String, Object> registerPurchase(User me, Map<String, Object> p) {
        Map<?, ?> details;
        try {
            details = json.readValue(String.valueOf(str(p, "details")), Map.class);
        } catch (IOException e) {
            throw new Failure(617);
        }
        String order = String.valueOf(details.get("orderId"));
        String sku = String.valueOf(details.get("productId"));
        if (purchaseOrders.contains(order)) throw new Failure(616);
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("(giftwrite|write|image|gift|vip)(\\d*)(discount)?").matcher(sku);
        if (!matcher.matches()) throw new Failure(615);
        int amount = matcher.group(2).isEmpty() ? 0 : Integer.parseInt(matcher.group(2));
        long now = System.currentTimeMillis();
        switch (matcher.group(1)) {
        case "write":
            me.writeUntil = Math.max(now, me.writeUntil == null ? 0 : me.writeUntil) + amount * DAY;
            break;
        case "giftwrite": {
            Object payload = details.get("developerPayload");
            User receiver = users.get(payload == null || "".equals(payload) ? -1 : Integer.parseInt(payload.toString()));
            if (receiver == null) throw new Failure(618);
            receiver.writeUntil = Math.max(now, receiver.writeUntil == null ? 0 : receiver.writeUntil) + amount * DAY;
            addMessage(me.id, receiver.id, "GIFT_WRITE_CREDIT", String.valueOf(amount), "");
            break;
        }
        case "image":
            me.imageSlots += amount;
            break;
        case "gift":
            me.gifts += amount;
            break;
        default:
            me.vipLastPaid = now;
        }
        purchaseOrders.add(order);
        return ok();
    }

    private Map<String, Object> featured(User me, String path, Map<String, Object> p) {
        List<User> people = new ArrayList<>();
        for (User u : users.values()) {
            if (u.primaryImageId == 0 || u.id == me.id || u.hibernated || blockedEitherWay(me, u)) continue;
            if (path.endsWith("vip") && (u.vipLastPaid == null || u.vipLastPaid < System.currentTimeMillis() - 30 * DAY)) continue;
            if (path.endsWith("popular") && bool(p, "onlyWithoutCredit") && hasWriteCredit(u)) continue;
            people.add(u);
        }
        if (path.endsWith("new")) people.sort(Comparator.comparingInt((User u) -> -u.primaryImageId));
        else people.sort(Comparator.comparingInt((User u) -> -userPoints(u)));
        List<Object> items = new ArrayList<>();
        for (User u : people) {
            Map<String, Object> m = named(images.get(u.primaryImageId), u);
            m.put("points", userPoints(u));
            items.add(m);
        }
        if (path.endsWith("popular") || path.endsWith("topAllTime")) {
            Map<String, Object> m = list(items.subList(0, Math.min(20, items.size())));
            m.put("moreAvailable", false);
            return m;
        }
        return paged(items, p);
    }

    private Map<String, Object> votesList(User me, String path, Map<String, Object> p) {
        List<Object> items = new ArrayList<>();
        List<Vote> sorted = new ArrayList<>(votes);
        sorted.sort(Comparator.comparingLong((Vote v) -> -v.time));
        Set<Integer> listed = new HashSet<>();
        for (Vote vote : sorted) {
            Image image = images.get(vote.imageId);
            if (image == null) continue;
            if (path.endsWith("ownVotes")) {
                if (vote.voterId != me.id) continue;
                User owner = users.get(image.userId);
                items.add(fav(image.id, owner, me, false, 0));
            } else if (image.userId == me.id) {
                User voter = users.get(vote.voterId);
                if (voter.guest || !listed.add(voter.id)) continue;
                if (path.endsWith("mutualVotes")) {
                    boolean back = false;
                    for (Vote mine : votes) {
                        Image liked = images.get(mine.imageId);
                        back |= mine.voterId == me.id && liked != null && liked.userId == voter.id;
                    }
                    if (back) items.add(fav(voter.primaryImageId, voter, me, false, image.id));
                } else {
                    items.add(fav(voter.primaryImageId, voter, me, vote.time > me.seenLikes, image.id));
                }
            }
        }
        if (path.endsWith("votesFromUsers")) me.seenLikes = System.currentTimeMillis();
        return paged(items, p);
    }

    private Map<String, Object> lastMessages(User me) {
        Map<Integer, Message> last = new LinkedHashMap<>();
        for (Message m : messages) {
            if (m.hiddenFor.contains(me.id) || m.sender != me.id && m.receiver != me.id) continue;
            last.put(m.sender == me.id ? m.receiver : m.sender, m);
        }
        List<Object> items = new ArrayList<>();
        for (Map.Entry<Integer, Message> entry : last.entrySet()) {
            User partner = users.get(entry.getKey());
            if (partner == null) continue;
            Map<String, Object> j = named(images.get(partner.primaryImageId), partner);
            Message m = entry.getValue();
            j.put("messageId", m.id);
            j.put("senderId", m.sender);
            j.put("message", m.text);
            j.put("timesent", m.time);
            j.put("read", m.read || m.sender == me.id);
            j.put("messageType", m.type);
            j.put("messageSubType", m.subType);
            items.add(j);
        }
        Map<String, Object> m = list(items);
        m.put("moreAvailable", false);
        return m;
    }

    private Map<String, Object> conversation(User me, Map<String, Object> p) {
        int partner = integer(p, "partnerId", 510);
        Integer lastId = str(p, "lastMessageId") == null ? null : integer(p, "lastMessageId", 507);
        boolean history = bool(p, "historyMode");
        List<Message> chat = new ArrayList<>();
        for (Message m : messages) {
            if (m.hiddenFor.contains(me.id)) continue;
            if (m.sender == me.id && m.receiver == partner || m.sender == partner && m.receiver == me.id) chat.add(m);
        }
        List<Message> reply;
        if (lastId == null) {
            reply = chat.subList(Math.max(0, chat.size() - 30), chat.size());
        } else if (history) {
            List<Message> older = new ArrayList<>();
            for (Message m : chat) if (m.id < lastId) older.add(m);
            reply = older.subList(Math.max(0, older.size() - 10), older.size());
        } else {
            reply = new ArrayList<>();
            for (Message m : chat) if (m.id > lastId) reply.add(m);
        }
        List<Object> items = new ArrayList<>();
        for (Message m : reply) {
            items.add(messageJson(m));
            if (m.receiver == me.id) m.read = true;
        }
        return list(items);
    }
}
