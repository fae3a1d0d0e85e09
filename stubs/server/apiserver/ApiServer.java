/*
 * Stand-in for the app's API server, which can't be had here: a small working replacement that
 * keeps users, pictures, messages, reports and tokens in memory, seeded from users.tsv, and
 * answers the app's requests under /admin/ with the JSON fields the app reads. Subscriptions and
 * trials stay in force: every user is unsubscribed with no days left unless a test sets them.
 *
 * Run: java stubs/server/apiserver/ApiServer.java [port] (default 8080), from the project root.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.imageio.ImageIO;

public class ApiServer {
    /** Messages a user without subscription or days left may send, and open, each day. */
    public static final int DAILY_LIMIT = 3;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static class User {
        public String id, email, password, first_name, last_name = "", gender, age = "", city = "", country = "", phone = "",
                lat = "0", lng = "0", profile_status = "", hobbies = "", is_verified = "1", is_block = "0", is_online = "0",
                fb_id_google_id = "", is_terms_accepted = "0", device_token = "", token = "", created = now();
        /** Set only by a test's own call. */
        public String is_subscribed = "0";
        public int daysleft = 0;
        public final List<Image> images = new ArrayList<>();

        String fullName() {
            return last_name.isEmpty() ? first_name : first_name + "." + last_name;
        }

        Image profilePicture() {
            for (Image image : images) {
                if (image.is_pro.equals("1")) {
                    return image;
                }
            }
            return null;
        }
    }

    public static class Image {
        public String id, pic, is_pro, is_social;
    }

    public static class Message {
        public String id, sender, receiver, room, text, datetime, is_read = "0";
        public LocalDate readOn;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    /** Pairs "reporter>reported". */
    public final Set<String> reports = new HashSet<>();
    /** Pictures served under assets/, by file name. */
    public final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> rooms = new LinkedHashMap<>();
    private final HttpServer http;
    private int nextId = 100;

    public ApiServer(int port, Path seed) throws IOException {
        List<String> lines = Files.readAllLines(seed);
        String[] columns = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t", -1);
            Map<String, Object> row = new HashMap<>();
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i], values[i]);
            }
            User user = new User();
            set(user, row, columns);
            users.put(user.id, user);
            String pic = "user" + user.id + ".png";
            files.put(pic, png(Color.getHSBColor(Integer.parseInt(user.id) / 7f, 0.5f, 0.8f)));
            addImage(user, pic, "0");
        }
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/admin/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Paths.get("stubs/server/users.tsv"));
        System.out.println("API server at " + server.base());
    }

    public String base() {
        return "http://localhost:" + http.getAddress().getPort() + "/admin/";
    }

    public void stop() {
        http.stop(0);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void addImage(User user, String pic, String social) {
        Image image = new Image();
        image.id = String.valueOf(nextId++);
        image.pic = pic;
        image.is_pro = "1";
        image.is_social = social;
        user.images.add(image);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/admin/".length());
        byte[] body;
        String type = "application/json";
        if (path.startsWith("assets/")) {
            body = files.get(path.substring("assets/".length()));
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            type = "image/png";
        } else {
            Map<String, Object> params = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                parseForm(query, params);
            }
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            byte[] request = exchange.getRequestBody().readAllBytes();
            if (contentType.startsWith("multipart/form-data")) {
                parseMultipart(request, contentType.substring(contentType.indexOf("boundary=") + 9), params);
            } else {
                parseForm(new String(request, StandardCharsets.UTF_8), params);
            }
            params.put("devicetoken", java.util.Objects.toString(exchange.getRequestHeaders().getFirst("devicetoken"), ""));
            body = toJson(call(path, params)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, Object> params) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Fields become Strings, files byte arrays. */
    private static void parseMultipart(byte[] request, String boundary, Map<String, Object> params) {
        String all = new String(request, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headerEnd + 4, part.length() - 2);
            boolean file = part.substring(0, headerEnd).contains("filename=\"");
            params.put(name, file ? value.getBytes(StandardCharsets.ISO_8859_1)
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    /** Answers one API call; params hold the form fields and the token of the query. */
    public synchronized Map<String, Object> call(String path, Map<String, Object> params) {
        String api = path.startsWith("api/") ? path.substring(4) : path;
        if (api.equals("login")) {
            for (User user : users.values()) {
                if (user.email.equalsIgnoreCase(str(params, "email")) && user.password.equals(str(params, "password"))) {
                    return userAnswer(signIn(user, params), "Logged in");
                }
            }
            return failure("Wrong email or password");
        }
        if (api.equals("register")) {
            return userAnswer(signIn(register(params), params), "Logged in");
        }
        User user = null;
        for (User candidate : users.values()) {
            if (!candidate.token.isEmpty() && candidate.token.equals(params.get("token"))) {
                user = candidate;
            }
        }
        String claimed = params.containsKey("user_id") ? str(params, "user_id") : str(params, "start_from");
        if (user == null || !(claimed.isEmpty() || claimed.equals(user.id))) {
            return failure("Your session has ended. Please login again");
        }
        switch (api) {
            case "user_filter": return userFilter(user, params);
            case "check_subscribtion": return answer("success", "Subscription checked", "is_subscribed", user.is_subscribed);
            case "update_user_pro": return updateProfile(user, params);
            case "reset_password": return resetPassword(user, params);
            case "messages": return messages(user, str(params, "room_id"));
            case "messages_sender_reciver_ids": return messages(user, rooms.getOrDefault(pair(user.id, str(params, "reciver_id")), ""));
            case "send_message": return sendMessage(user, params);
            case "message_is_read": return markRead(user, str(params, "msgs_ids"));
            case "delete_message": return deleteMessage(user, str(params, "message_id"));
            case "inbox": return inbox(user);
            case "report_user":
                reports.add(user.id + ">" + str(params, "reported_user_id"));
                return answer("success", "Thank you. Your report was sent");
            default: return failure("Unknown request " + path);
        }
    }

    /** Copies the named fields of the user from the values. */
    private static void set(User user, Map<String, Object> values, String... fields) {
        for (String field : fields) {
            try {
                User.class.getField(field).set(user, str(values, field));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("unknown field " + field, e);
            }
        }
    }

    private static String str(Map<String, Object> params, String key) {
        Object value = params.get(key);
        return value == null ? "" : value.toString();
    }

    private static Map<String, Object> object(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> answer(String status, String msg, Object... pairs) {
        Map<String, Object> map = object("status", status, "msg", msg);
        map.putAll(object(pairs));
        return map;
    }

    private static Map<String, Object> failure(String msg) {
        return answer("error", msg);
    }

    private User signIn(User user, Map<String, Object> params) {
        user.token = UUID.randomUUID().toString();
        user.device_token = str(params, "devicetoken");
        return user;
    }

    private User register(Map<String, Object> params) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(str(params, "email"))) {
                return user;
            }
        }
        User user = new User();
        user.id = String.valueOf(nextId++);
        user.password = UUID.randomUUID().toString();
        set(user, params, "email", "first_name", "last_name", "gender", "fb_id_google_id", "lat", "lng");
        addImage(user, str(params, "profile_pic"), "1");
        users.put(user.id, user);
        return user;
    }

    private Map<String, Object> userAnswer(User user, String msg) {
        return answer("success", msg, "token", user.token, "filter_radius", "100",
                "package", object("id", "1", "package_name", "Monthly", "msg_limit", String.valueOf(DAILY_LIMIT), "duration", "30", "amount", "9.99"),
                "is_verified", user.is_verified, "images_data", images(user), "asset_url", base() + "assets/", "currency_code", "USD",
                "data", data(user), "profile_pic", user.profilePicture() == null ? "" : user.profilePicture().pic);
    }

    private static List<Object> images(User user) {
        List<Object> list = new ArrayList<>();
        for (Image image : user.images) {
            list.add(object("id", image.id, "profile_pics", image.pic, "is_pro", image.is_pro, "is_social", image.is_social, "user_id", user.id));
        }
        return list;
    }

    private static Map<String, Object> data(User user) {
        Map<String, Object> map = object("id", user.id, "username", user.email, "email", user.email, "created_on", user.created, "last_login", now(),
                "active", "1", "first_name", user.first_name, "last_name", user.last_name, "phone", user.phone,
                "fb_id_google_id", user.fb_id_google_id, "platform", "android", "city", user.city, "country", user.country,
                "gender", user.gender, "device_token", user.device_token, "age", user.age, "lat", user.lat, "lng", user.lng,
                "user_created", user.created, "user_type", "user", "is_online", user.is_online, "hobbies", user.hobbies,
                "profile_status", user.profile_status, "is_subscribed", user.is_subscribed, "is_block", user.is_block,
                "is_terms_accepted", user.is_terms_accepted);
        for (String empty : "ip_address salt activation_code forgotten_password_code token_exp forgot_password_token company time_zone".split(" ")) {
            map.put(empty, "");
        }
        return map;
    }

    private static double number(Map<String, Object> params, String key, double fallback) {
        return number(str(params, key), fallback);
    }

    private static double number(String value, double fallback) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Map<String, Object> userFilter(User asker, Map<String, Object> params) {
        List<Object> found = new ArrayList<>();
        double lat = number(params, "lat", 0), lng = number(params, "lng", 0);
        for (User user : users.values()) {
            double age = number(user.age, -1);
            double km = distanceKm(lat, lng, Double.parseDouble(user.lat), Double.parseDouble(user.lng));
            if (user == asker || reports.contains(asker.id + ">" + user.id)
                    || age < number(params, "min_age", 0) || age > number(params, "max_age", 1000)
                    || km < number(params, "min_radius", 0) || km > number(params, "max_radius", 1e9)
                    || (params.containsKey("gender") && !user.gender.equalsIgnoreCase(str(params, "gender")))) {
                continue;
            }
            List<String> pics = new ArrayList<>(), pro = new ArrayList<>(), social = new ArrayList<>();
            for (Image image : user.images) {
                pics.add(image.pic);
                pro.add(image.is_pro);
                social.add(image.is_social);
            }
            found.add(object("id", user.id, "username", user.email, "profile_status", user.profile_status, "email", user.email,
                    "user_created", user.created, "full_name", user.fullName(), "phone", user.phone, "city", user.city,
                    "country", user.country, "gender", user.gender, "age", user.age, "is_online", user.is_online, "hobbies", user.hobbies,
                    "pics", String.join(",", pics), "is_pro", String.join(",", pro), "is_social", String.join(",", social),
                    "distance_in_km", String.format(java.util.Locale.US, "%.1f", km)));
        }
        int offset = (int) number(params, "offset", 0), limit = (int) number(params, "limit", found.size());
        List<Object> page = found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()));
        return answer("success", page.isEmpty() ? "No users found" : "Users found", "asset_url", base() + "assets/",
                "is_block", asker.is_block, "is_subscribed", asker.is_subscribed, "data", new ArrayList<>(page));
    }

    private Map<String, Object> updateProfile(User user, Map<String, Object> params) {
        set(user, params, "first_name", "gender", "country", "city", "age", "phone", "is_terms_accepted");
        if (params.get("propic") instanceof byte[]) {
            if (!params.containsKey("pic_id")) {
                // A first uploaded picture becomes the profile picture.
                user.images.forEach(image -> image.is_pro = "0");
                addImage(user, "", "0");
                params.put("pic_id", user.images.get(user.images.size() - 1).id);
            }
            for (Image image : user.images) {
                if (image.id.equals(str(params, "pic_id"))) {
                    image.pic = "upload" + nextId++ + ".jpg";
                    files.put(image.pic, (byte[]) params.get("propic"));
                }
            }
        }
        Image pro = user.profilePicture();
        return answer("success", "Profile updated", "profile_pic", pro == null ? "" : pro.pic, "data", data(user), "images_data", images(user));
    }

    private Map<String, Object> resetPassword(User user, Map<String, Object> params) {
        if (!user.password.equals(str(params, "password"))) {
            return failure("Current password is wrong");
        }
        user.password = str(params, "new_password");
        return answer("success", "Password changed");
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + ":" + b : b + ":" + a;
    }

    private int sentToday(User user) {
        int sent = 0;
        for (Message message : messages) {
            if (message.sender.equals(user.id) && message.datetime.startsWith(LocalDate.now().toString())) {
                sent++;
            }
        }
        return sent;
    }

    private Map<String, Object> messages(User user, String room) {
        List<Object> chats = new ArrayList<>();
        int readToday = 0;
        for (Message message : messages) {
            if (message.receiver.equals(user.id) && LocalDate.now().equals(message.readOn)) {
                readToday++;
            }
            if (message.room.equals(room) && (message.sender.equals(user.id) || message.receiver.equals(user.id))) {
                chats.add(object("id", message.id, "sender_id", message.sender, "reciver_id", message.receiver,
                        "is_read", message.is_read, "room", message.room,
                        "message", Base64.getEncoder().encodeToString(message.text.getBytes(StandardCharsets.UTF_8)),
                        "datetime", message.datetime, "sender_name", users.get(message.sender).fullName()));
            }
        }
        Map<String, Object> box = new LinkedHashMap<>();
        box.put("current_server_time", now());
        box.put("chats", chats);
        return answer("success", "Messages", "today_read", String.valueOf(Math.max(0, DAILY_LIMIT - readToday)),
                "today_send", String.valueOf(sentToday(user)), "daysleft", String.valueOf(user.daysleft), "messages", box);
    }

    private Map<String, Object> sendMessage(User user, Map<String, Object> params) {
        User receiver = users.get(str(params, "receiver"));
        if (receiver == null || receiver == user) {
            return failure("Nobody to send this message to");
        }
        if (!user.is_subscribed.equals("1") && user.daysleft <= 0 && sentToday(user) >= DAILY_LIMIT) {
            return failure("You have sent today's " + DAILY_LIMIT + " messages. Subscribe to send more");
        }
        Message message = new Message();
        message.id = String.valueOf(nextId++);
        message.sender = user.id;
        message.receiver = receiver.id;
        message.room = rooms.computeIfAbsent(pair(user.id, receiver.id), k -> String.valueOf(nextId++));
        message.text = str(params, "msg");
        message.datetime = now();
        messages.add(message);
        return answer("success", "Message sent");
    }

    private Map<String, Object> markRead(User user, String ids) {
        for (Message message : messages) {
            if (message.receiver.equals(user.id) && ("," + ids + ",").contains("," + message.id + ",") && message.is_read.equals("0")) {
                message.is_read = "1";
                message.readOn = LocalDate.now();
            }
        }
        return answer("success", "Messages read", "success", "message reads");
    }

    private Map<String, Object> deleteMessage(User user, String id) {
        for (Message message : messages) {
            if (message.id.equals(id) && message.sender.equals(user.id)) {
                messages.remove(message);
                return answer("success", "Message deleted");
            }
        }
        return failure("Only your own messages can be deleted");
    }

    private Map<String, Object> inbox(User user) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> room : rooms.entrySet()) {
            Message first = null;
            for (Message message : messages) {
                if (message.room.equals(room.getValue()) && first == null) {
                    first = message;
                }
            }
            if (first == null || !(first.sender.equals(user.id) || first.receiver.equals(user.id))) {
                continue;
            }
            User starter = users.get(first.sender), other = users.get(first.receiver);
            Image starterPic = starter.profilePicture(), otherPic = other.profilePicture();
            list.add(object("room_id", room.getValue(), "sender_id", starter.id, "reciver_id", other.id,
                    "chat_start_by", starter.id, "chat_start_name", starter.fullName(), "received_name", other.fullName(),
                    "sender_picture", starterPic == null ? "" : starterPic.pic, "receiver_picture", otherPic == null ? "" : otherPic.pic,
                    "receiver_is_social", otherPic == null ? "0" : otherPic.is_social, "sender_is_social", starterPic == null ? "0" : starterPic.is_social));
        }
        return answer("success", list.isEmpty() ? "No conversations" : "Conversations", "data", list);
    }

    @SuppressWarnings("unchecked")
    static String toJson(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(toJson(entry.getKey())).append(':').append(toJson(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<Object>) value) {
                out.append(out.length() > 1 ? "," : "").append(toJson(item));
            }
            return out.append(']').toString();
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : String.valueOf(value).toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }
}
