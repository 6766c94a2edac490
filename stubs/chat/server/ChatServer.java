/*
 * Replacement for the app's own REST server (the PHP endpoints declared in chat.network.ChatApi),
 * which can't be had. An HTTP server on this machine (JDK's com.sun.net.httpserver) that keeps
 * what it is sent in memory (users with locations, friend requests with their states, statuses,
 * reward points, reviews, privacy, advertisements, monetize videos, languages, tokens, keys) and
 * computes its answers from that data, in the JSON shapes of the app's response classes.
 * Uploaded files are kept in a temporary folder and served back under /chat/files/.
 * Plain stand-ins for the outside services the app calls: PhonePe's payment status (/phonepe/,
 * always unpaid), the OpenAI completion (/openai/v1/completions: the prompt's words, at most max_tokens
 * of them, in the API's answer shape) and a WhatsApp gateway (/whatsapp/send, keeps the messages).
 * Start: java -cp <classes and gson> chat.server.ChatServer [port]   (port 8080 by default);
 * the app reaches it through chat.network.ApiClient (system property chat.api.url).
 */
package chat.server;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class ChatServer {
    public static final long DAY_MS = 24L * 60 * 60 * 1000;
    /** get_by_km lists the users within this many kilometres, nearest first. */
    public static final double NEARBY_KM = 100;
    /** Points credited by post_reward for one watched status (once per status and user). */
    public static final float REWARD_POINTS = 10;
    /** Friend limit of a user until update_count_limit sets another. */
    public static final int DEFAULT_COUNT_LIMIT = 50;

    private final HttpServer http;
    private final Path files;
    private final Gson gson = new Gson();
    private final Map<String, Function<Map<String, String>, Object>> endpoints = new HashMap<>();

    // uid -> profile fields (post.php names) plus points, count_limit, languages, key
    private final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    // uid -> other uid -> that user's side of the request: status, name, photo, token, message, sender
    private final Map<String, Map<String, Map<String, String>>> relations = new ConcurrentHashMap<>();
    private final List<Map<String, String>> statuses = new ArrayList<>();
    private final List<Map<String, String>> textStatuses = new ArrayList<>();
    private final Set<String> rewarded = new HashSet<>();
    // receiver -> sender -> review
    private final Map<String, Map<String, Map<String, String>>> reviews = new ConcurrentHashMap<>();
    // uid -> the user's monetize videos: id, uid, monetize_url
    private final Map<String, List<Map<String, String>>> monetize = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> ads = new ArrayList<>();
    private final List<Map<String, Object>> pushes = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final List<Map<String, String>> whatsappMessages = new java.util.concurrent.CopyOnWriteArrayList<>();

    public ChatServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        files = Files.createTempDirectory("chat-server-files");
        http.createContext("/chat/api/", this::handle);
        http.createContext("/chat/files/", this::serveFile);
        http.createContext("/phonepe/", exchange -> send(exchange, 200, gson.toJson(Map.of(
                "success", false, "code", "PAYMENT_PENDING", "message", "payment not completed"))));
        http.createContext("/openai/", exchange -> {
            com.google.gson.JsonObject request = JsonParser.parseString(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
            String[] words = request.get("prompt").getAsString().trim().split("\\s+");
            int max = request.has("max_tokens") ? request.get("max_tokens").getAsInt() : 16;
            String[] answer = java.util.Arrays.copyOf(words, Math.min(words.length, max));
            send(exchange, 200, gson.toJson(Map.of("id", "cmpl-" + UUID.randomUUID(), "object", "text_completion",
                    "created", System.currentTimeMillis() / 1000, "model", request.get("model").getAsString(),
                    "choices", List.of(Map.of("text", "\n\n" + String.join(" ", answer), "index", 0,
                            "finish_reason", answer.length < words.length ? "length" : "stop")),
                    "usage", Map.of("prompt_tokens", words.length, "completion_tokens", answer.length,
                            "total_tokens", words.length + answer.length))));
        });
        // push service: a JSON {to, data} posted with "Authorization: key=..." is kept
        http.createContext("/push/", exchange -> {
            String key = exchange.getRequestHeaders().getFirst("Authorization");
            if (key == null || !key.startsWith("key=") || key.length() == 4) {
                send(exchange, 401, gson.toJson(response("error", "no server key")));
                return;
            }
            pushes.add(gson.fromJson(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), Map.class));
            send(exchange, 200, gson.toJson(Map.of("success", 1, "failure", 0)));
        });
        // WhatsApp gateway: a message sent with an instance id and access token is kept
        http.createContext("/whatsapp/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            if (query.get("instance_id") == null || query.get("access_token") == null || query.get("number") == null) {
                send(exchange, 401, gson.toJson(response("error", "no instance or token")));
                return;
            }
            whatsappMessages.add(query);
            send(exchange, 200, gson.toJson(Map.of("status", "success")));
        });
        register();
    }

    public static void main(String[] args) throws IOException {
        ChatServer server = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("chat server: " + server.baseUrl());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The push notices received so far, each as its JSON {to, data}. */
    public List<Map<String, Object>> pushes() {
        return pushes;
    }

    /** The base URL to give chat.network.ApiClient, e.g. http://127.0.0.1:8080/chat/api/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/chat/api/";
    }

    private void register() {
        // profile, presence, location, tokens, privacy, limits
        endpoints.put("post.php", p -> {
            Map<String, String> user = user(p.get("Uid"));
            for (String k : new String[]{"privancy", "phone", "Date", "latitude", "longitude", "msgCount", "msgLimit", "name",
                    "notificationTokens", "photox", "premium", "status", "thumbImg", "userBusiness", "userDescription",
                    "userLocation", "presence", "ver"}) {
                if (p.containsKey(k)) user.put(k, p.get(k));
            }
            return response("success", "user saved");
        });
        // "Online" or a time in ms; this and the location are updates, so they make no profile for a user without one
        endpoints.put("update_presence.php", p -> users.containsKey(p.get("Uid")) ? update(p.get("Uid"), "presence", p.get("presence")) : response("error", "no user"));
        endpoints.put("update_latitude.php", p -> users.containsKey(p.get("Uid")) ? update(p.get("Uid"), "latitude", p.get("latitude"), "longitude", p.get("longitude")) : response("error", "no user"));
        endpoints.put("update_notitoken.php", p -> update(p.get("Uid"), "notificationTokens", p.get("notificationTokens")));
        endpoints.put("update_privancy.php", p -> update(p.get("Uid"), "privancy", p.get("privancy"),
                "userBusiness", p.get("userBusiness"), "userDescription", p.get("userDescription")));
        endpoints.put("update_count_limit.php", p -> update(p.get("Uid"), "count_limit", p.get("count_limit")));
        endpoints.put("get_privancy_by_uid.php", p -> {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("privancy", user(p.get("uId")).get("privancy"));
            return info;
        });
        endpoints.put("get_presence2.php", p -> paged(new ArrayList<>(users.keySet()), null, null));
        endpoints.put("get_by_km.php", p -> nearby(p.get("uId"), Double.parseDouble(p.get("latitude")), Double.parseDouble(p.get("longitude"))));
        // the places picker's search (api.PlacesApi): businesses of users near "lat,lng"
        endpoints.put("venues_search.php", p -> venues(p.get("ll")));
        endpoints.put("delete.php", p -> {
            String uid = p.get("user_id");
            users.remove(uid);
            Map<String, Map<String, String>> mine = relations.remove(uid);
            if (mine != null) for (String other : mine.keySet()) relations.getOrDefault(other, new HashMap<>()).remove(uid);
            synchronized (statuses) {
                statuses.removeIf(s -> uid.equals(s.get("userId")));
                textStatuses.removeIf(s -> uid.equals(s.get("userId")));
            }
            monetize.remove(uid);
            return response("success", "user deleted");
        });
        endpoints.put("get_user_key.php", p -> {
            Map<String, String> user = user(p.get("uId"));
            user.computeIfAbsent("key", k -> UUID.randomUUID().toString());
            return Map.of("key", user.get("key"));
        });
        // languages
        endpoints.put("update_non_translate.php", p -> {
            update(p.get("Uid"), "language_known", p.get("non_translate_lang"), "primary_language", p.get("primary_language"));
            return languages(p.get("Uid"));
        });
        endpoints.put("get_language_info_by_uid.php", p -> languages(p.get("uId")));
        // friend requests
        endpoints.put("add_request.php", p -> {
            String from = p.get("uId"), to = p.get("requestId");
            Map<String, String> sent = side(p.get("status"), to, p.get("requestName"), p.get("requestThumb"), p.get("notificationToken"), p.get("request_message"), from);
            Map<String, String> received = side("Sent", from, p.get("userName"), p.get("userThumb"), p.get("notificationToken2"), p.get("request_message"), from);
            relations.computeIfAbsent(from, k -> new ConcurrentHashMap<>()).put(to, sent);
            relations.computeIfAbsent(to, k -> new ConcurrentHashMap<>()).put(from, received);
            return response("success", "request sent");
        });
        endpoints.put("update_status.php", p -> {
            Map<String, String> mine = relations.getOrDefault(p.get("uId"), Map.of()).get(p.get("requestId"));
            Map<String, String> theirs = relations.getOrDefault(p.get("requestId"), Map.of()).get(p.get("uId"));
            if (mine == null || theirs == null) return response("error", "no request");
            mine.put("status", p.get("status"));
            theirs.put("status", p.get("status"));
            return response("success", "status updated");
        });
        endpoints.put("get_friend_request.php", p -> friends(p.get("uId"), "Sent"));
        endpoints.put("get_all_friends.php", p -> friends(p.get("uId"), "Accept"));
        endpoints.put("get_status_by_request_id.php", p -> {
            Map<String, String> side = relations.getOrDefault(p.get("uId"), Map.of()).get(p.get("requestId"));
            return side != null ? side : Map.of("uid", p.get("requestId"), "status", "");
        });
        endpoints.put("get_request_count.php", p -> {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("count", friends(p.get("uId"), "Accept").size());
            info.put("count_limit", user(p.get("uId")).getOrDefault("count_limit", String.valueOf(DEFAULT_COUNT_LIMIT)));
            return info;
        });
        // statuses
        endpoints.put("add_status.php", p -> addStatus(statuses, p, "userId", "statusId", "timestamp", "thumbImg", "content", "type", "duration", "statusMode"));
        endpoints.put("add_TextStatus.php", p -> addStatus(textStatuses, p, "userId", "statusId", "backgroundColor", "fontName", "text", "type", "duration", "timestamp"));
        endpoints.put("get_last24_status.php", p -> last24(statuses, p.get("user_id")));
        endpoints.put("get_last24_textstatus.php", p -> last24(textStatuses, p.get("user_id")));
        // rewards
        endpoints.put("get_reward.php", p -> {
            Map<String, Object> paged = new LinkedHashMap<>();
            paged.put("points", String.valueOf(points(p.get("uid"))));
            return paged;
        });
        endpoints.put("post_reward.php", p -> {
            String uid = p.get("uid");
            synchronized (rewarded) {
                if (!rewarded.add(uid + "\n" + p.get("status_id"))) return points(response("success", "already added"), uid);
            }
            addPoints(uid, REWARD_POINTS);
            return points(response("success", "reward added"), uid);
        });
        endpoints.put("post_reward2.php", p -> {
            addPoints(p.get("receiveUID"), Float.parseFloat(p.get("points")));
            return points(response("success", "reward added"), p.get("uid"));
        });
        endpoints.put("remove_rewardpoint.php", p -> {
            String uid = p.get("uid");
            float amount = Float.parseFloat(p.get("reward_point"));
            synchronized (users) {
                if (points(uid) < amount) {
                    Map<String, Object> refused = points(response("error", "not enough points"), uid);
                    refused.put("error", "error");
                    return refused;
                }
                addPoints(uid, -amount);
            }
            // the chat screen's Near Me charge reads "error": anything but "error" is done
            Map<String, Object> removed = points(response("success", "points removed"), uid);
            removed.put("error", "false");
            return removed;
        });
        // reviews
        endpoints.put("add_testimonials.php", p -> {
            reviews.computeIfAbsent(p.get("receiver_id"), k -> new ConcurrentHashMap<>())
                    .put(p.get("sender_id"), new HashMap<>(Map.of("sender_name", p.get("sender_name"), "review", p.get("review"))));
            return response("success", "review added");
        });
        endpoints.put("get_telimolism.php", p -> new ArrayList<>(reviews.getOrDefault(p.get("receiver_id"), Map.of()).values()));
        // monetize videos
        endpoints.put("add_monetize.php", p -> {
            monetize.computeIfAbsent(p.get("userId"), k -> new ArrayList<>())
                    .add(Map.of("id", UUID.randomUUID().toString(), "uid", p.get("userId"), "monetize_url", p.get("monetize_url")));
            return response("success", "monetize added");
        });
        endpoints.put("get_monetize.php", p -> {
            List<Map<String, String>> items = monetizeItems(p.get("uId"));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("data", items);
            info.put("count", items.size());
            return info;
        });
        endpoints.put("get_monetize_videos.php", p -> {
            List<Map<String, String>> items = new ArrayList<>();
            for (String uid : monetize.keySet()) items.addAll(monetizeItems(uid));
            return items;
        });
        endpoints.put("get_discover_videos.php", p -> {
            List<Map<String, String>> items = new ArrayList<>();
            synchronized (statuses) {
                for (Map<String, String> s : statuses)
                    if ("Public".equals(s.get("statusMode"))) items.add(Map.of("uid", s.getOrDefault("userId", ""), "monetize_url", s.getOrDefault("content", "")));
            }
            return items;
        });
        // advertisements
        endpoints.put("upload_advertisement.php", p -> {
            Map<String, Object> ad = new HashMap<>();
            ad.put("id", UUID.randomUUID().toString());
            ad.put("advertisement_url", p.get("file"));
            ad.put("action_url", p.get("action_url"));
            ad.put("distance", p.get("distance"));
            Set<String> targets = ConcurrentHashMap.newKeySet();
            JsonParser.parseString(p.get("users")).getAsJsonArray().forEach(e -> targets.add(e.getAsString()));
            ad.put("users", targets);
            synchronized (ads) {
                ads.add(ad);
            }
            return response("success", "advertisement uploaded");
        });
        endpoints.put("get_advertisement.php", p -> {
            List<Map<String, String>> items = new ArrayList<>();
            synchronized (ads) {
                for (Map<String, Object> ad : ads) {
                    if (!((Set<?>) ad.get("users")).contains(p.get("uId"))) continue;
                    items.add(Map.of("id", (String) ad.get("id"), "uid", p.get("uId"),
                            "advertisement_url", (String) ad.get("advertisement_url"), "action_url", String.valueOf(ad.get("action_url"))));
                }
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("data", items);
            info.put("count", items.size());
            return info;
        });
        // the ad's id and the user who has now seen it; answers with that user's points
        endpoints.put("remove_advertisement.php", p -> {
            synchronized (ads) {
                for (Map<String, Object> ad : ads) {
                    if (ad.get("id").equals(p.get("id"))) ((Set<?>) ad.get("users")).remove(p.get("advertisement_id"));
                }
            }
            return points(response("success", "advertisement removed"), p.get("advertisement_id"));
        });
        endpoints.put("upload_status.php", p -> {
            Map<String, Object> answer = response("success", "file uploaded");
            answer.put("url", p.get("file"));
            return answer;
        });
    }

    // ---- data helpers

    private Map<String, String> user(String uid) {
        return users.computeIfAbsent(uid, k -> {
            Map<String, String> user = new ConcurrentHashMap<>();
            user.put("Uid", k);
            return user;
        });
    }

    private Object update(String uid, String... pairs) {
        Map<String, String> user = user(uid);
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) user.put(pairs[i], pairs[i + 1]);
        }
        return response("success", "updated");
    }

    private static Map<String, String> side(String status, String uid, String name, String photo, String token, String message, String sender) {
        Map<String, String> side = new ConcurrentHashMap<>();
        side.put("status", status);
        side.put("uid", uid);
        side.put("senderId", sender);
        if (name != null) side.put("name", name);
        if (photo != null) side.put("photo", photo);
        if (token != null) side.put("token", token);
        if (message != null) side.put("request_message", message);
        return side;
    }

    private List<Map<String, String>> friends(String uid, String status) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> side : relations.getOrDefault(uid, Map.of()).values()) {
            if (status.equalsIgnoreCase(side.get("status"))) list.add(side);
        }
        return list;
    }

    private Object languages(String uid) {
        Map<String, String> user = user(uid);
        List<Map<String, String>> known = new ArrayList<>();
        String joined = user.get("language_known");
        if (joined != null && !joined.isEmpty()) {
            for (String lang : joined.split("&")) known.add(Map.of("lang", lang));
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("primary_language", user.get("primary_language"));
        info.put("language_known", known);
        return info;
    }

    private Object addStatus(List<Map<String, String>> list, Map<String, String> p, String... keys) {
        Map<String, String> status = new HashMap<>();
        for (String k : keys) {
            if (p.get(k) != null) status.put(k, p.get(k));
        }
        synchronized (statuses) {
            list.removeIf(s -> s.get("statusId").equals(status.get("statusId")));
            list.add(status);
        }
        return response("success", "status added");
    }

    /** The user's statuses whose timestamp (ms) lies within the last 24 hours, oldest first. */
    private List<Map<String, String>> last24(List<Map<String, String>> list, String uid) {
        long now = System.currentTimeMillis();
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (statuses) {
            for (Map<String, String> s : list) {
                long age = now - Long.parseLong(s.get("timestamp"));
                if (uid.equals(s.get("userId")) && age >= 0 && age < DAY_MS) found.add(s);
            }
        }
        found.sort((a, b) -> Long.compare(Long.parseLong(a.get("timestamp")), Long.parseLong(b.get("timestamp"))));
        return found;
    }

    private List<Map<String, String>> monetizeItems(String uid) {
        return new ArrayList<>(monetize.getOrDefault(uid, List.of()));
    }

    /** Users other than uid within NEARBY_KM of the given point, nearest first, with their distance. */
    private Object nearby(String uid, double latitude, double longitude) {
        List<String> uids = new ArrayList<>();
        Map<String, Double> distances = new HashMap<>();
        for (Map<String, String> user : users.values()) {
            String other = user.get("Uid");
            if (other.equals(uid)) continue;
            try {
                double km = distanceKm(latitude, longitude, Double.parseDouble(user.get("latitude")), Double.parseDouble(user.get("longitude")));
                if (km <= NEARBY_KM) {
                    uids.add(other);
                    distances.put(other, km);
                }
            } catch (NullPointerException | NumberFormatException noLocation) {
                // users without a location are not near anyone
            }
        }
        uids.sort((a, b) -> Double.compare(distances.get(a), distances.get(b)));
        return paged(uids, distances, uid);
    }

    /** Venues near "lat,lng": the businesses of users within NEARBY_KM, nearest first, in the venues/search shape. */
    private Object venues(String ll) {
        String[] point = ll.split(",");
        double latitude = Double.parseDouble(point[0]), longitude = Double.parseDouble(point[1]);
        List<Map<String, Object>> venues = new ArrayList<>();
        Map<Map<String, Object>, Double> distances = new java.util.IdentityHashMap<>();
        for (Map<String, String> user : users.values()) {
            String business = user.get("userBusiness");
            if (business == null || business.isEmpty()) continue;
            try {
                double lat = Double.parseDouble(user.get("latitude")), lng = Double.parseDouble(user.get("longitude"));
                double km = distanceKm(latitude, longitude, lat, lng);
                if (km > NEARBY_KM) continue;
                String address = user.get("userLocation");
                Map<String, Object> venue = new LinkedHashMap<>();
                venue.put("name", business);
                venue.put("categories", List.of());
                venue.put("location", Map.of("formattedAddress", address == null || address.isEmpty() ? List.of() : List.of(address),
                        "lat", lat, "lng", lng));
                venues.add(venue);
                distances.put(venue, km);
            } catch (NullPointerException | NumberFormatException noLocation) {
                // businesses without a location are not near anyone
            }
        }
        venues.sort((a, b) -> Double.compare(distances.get(a), distances.get(b)));
        return Map.of("response", Map.of("venues", venues));
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** PagedUserResponse: the users' profiles with their last 24 hours' statuses and monetize videos. */
    private Object paged(List<String> uids, Map<String, Double> distances, String uid) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (String other : uids) {
            Map<String, Object> profile = new LinkedHashMap<>(users.get(other));
            profile.remove("key");
            profile.putIfAbsent("isVerified", false); // a user row is unverified until marked
            if (distances != null) profile.put("distance", String.valueOf(distances.get(other)));
            profile.put("statusimg", last24(statuses, other));
            profile.put("textstatus", last24(textStatuses, other));
            profile.put("monetize", monetizeItems(other));
            data.add(profile);
        }
        Map<String, Object> paged = new LinkedHashMap<>();
        paged.put("nextPageAvailable", false);
        paged.put("data", data);
        if (uid != null) paged.put("points", String.valueOf(points(uid)));
        return paged;
    }

    private float points(String uid) {
        return Float.parseFloat(user(uid).getOrDefault("points", "0"));
    }

    private void addPoints(String uid, float amount) {
        synchronized (users) {
            user(uid).put("points", String.valueOf(points(uid) + amount));
        }
    }

    private Map<String, Object> points(Map<String, Object> answer, String uid) {
        answer.put("points", points(uid));
        return answer;
    }

    private static Map<String, Object> response(String status, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("message", message);
        return answer;
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/chat/api/".length());
        Function<Map<String, String>, Object> endpoint = endpoints.get(name);
        try {
            if (endpoint == null) {
                send(exchange, 404, gson.toJson(response("error", "no endpoint " + name)));
                return;
            }
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            send(exchange, 200, gson.toJson(endpoint.apply(params)));
        } catch (RuntimeException e) {
            send(exchange, 400, gson.toJson(response("error", String.valueOf(e))));
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        Path file = files.resolve(exchange.getRequestURI().getPath().substring("/chat/files/".length())).normalize();
        if (!file.startsWith(files) || !Files.isRegularFile(file)) {
            send(exchange, 404, "");
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text parts become parameters; a file part is saved and its URL becomes the parameter. */
    private void parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name == null) continue;
            if (fileName == null) {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                continue;
            }
            try {
                String stored = UUID.randomUUID() + "-" + Path.of(fileName).getFileName();
                Files.write(files.resolve(stored), content.getBytes(StandardCharsets.ISO_8859_1));
                params.put(name, "http://127.0.0.1:" + http.getAddress().getPort() + "/chat/files/" + stored);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int start = headers.indexOf(key);
        if (start < 0) key = ";" + name + "=\"";
        start = headers.indexOf(key);
        if (start < 0) return null;
        start += key.length();
        return headers.substring(start, headers.indexOf('"', start));
    }
}
