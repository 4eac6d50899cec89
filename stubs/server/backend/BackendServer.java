// Stand-in for the client backend (not the real server): it answers the app's calls (login, logout, get_update,
// item_price, data and photo uploads, files) from stubs/server/backend-data.txt and keeps what the app uploads.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {
    private static final String DATA_FILE = "stubs/server/backend-data.txt";
    private static final List<String> NUMBERS = Arrays.asList("client_id", "user_id", "service_id", "brand_id",
            "access_level", "visible", "sort_index", "input_type");
    private static final List<String> UPDATE_TABLES = Arrays.asList("area", "channel", "brand", "item", "store",
            "routing", "item_price", "oos_check", "psp_4", "crp", "osd", "osd_pdf", "osd_reason", "vis", "testerform");
    private static final String ANSWER_KEY = "sheet_name,channel_code,store_code,user_id,item_code,item_name,start_date,end_date";
    // The natural key of each uploaded record (the app's local primary key of that answer table)
    private static final Map<String, String> KEYS = new HashMap<>();
    static {
        for (String kind : Arrays.asList("oos_check", "soh", "testerform", "psp_4", "crp")) KEYS.put(kind, ANSWER_KEY);
        KEYS.put("vis", "sheet_name,vtype,weighting,item_name,channel_code,store_code,user_id,start_date,end_date");
        KEYS.put("mi_check", "micode");
        KEYS.put("osd", "sheet_name,channel_code,store_code,user_id,brand_id,task,reason_category,start_date,end_date");
    }

    private static HttpServer sServer;
    private static Map<String, List<Map<String, Object>>> sTables;
    private static final Map<String, Integer> sTokens = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Map<String, String>>> sReceived = new HashMap<>();
    private static final List<byte[]> sPhotoBytes = new ArrayList<>();

    public static synchronized void start() throws IOException {
        if (sServer != null) return;
        sTables = load();
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        sServer.createContext("/", BackendServer::handle);
        sServer.start();
    }

    public static synchronized void stop() {
        if (sServer == null) return;
        sServer.stop(0);
        sServer = null;
    }

    /** Records uploaded for a kind named as in the URL ("oos_check", ..., "osd", "photo"), oldest first. */
    public static synchronized List<Map<String, String>> received(String kind) {
        Map<String, Map<String, String>> records = sReceived.get(kind);
        return records == null ? new ArrayList<>() : new ArrayList<>(records.values());
    }

    /** The bytes of part `photo` of each photo upload, in the order of received("photo"). */
    public static synchronized List<byte[]> photoBytes() {
        return new ArrayList<>(sPhotoBytes);
    }

    public static void forgetTokens() {
        sTokens.clear();
    }

    public static synchronized void reset() {
        sReceived.clear();
        sPhotoBytes.clear();
    }

    private static Map<String, List<Map<String, Object>>> load() throws IOException {
        Map<String, List<Map<String, Object>>> tables = new HashMap<>();
        List<Map<String, Object>> rows = null;
        String[] header = null;
        for (String line : Files.readAllLines(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                rows = new ArrayList<>();
                tables.put(line.substring(1, line.length() - 1), rows);
                header = null;
            } else if (header == null) {
                header = line.split("\\|", -1);
            } else {
                String[] values = line.split("\\|", -1);
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 0; i < header.length; i++) {
                    row.put(header[i], NUMBERS.contains(header[i]) ? (Object) Integer.valueOf(values[i]) : values[i]);
                }
                rows.add(row);
            }
        }
        return tables;
    }

    private static List<Map<String, Object>> rows(String table, String column, Object value) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> row : sTables.get(table)) {
            if (String.valueOf(row.get(column)).equals(String.valueOf(value))) result.add(row);
        }
        return result;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (!path.startsWith("api/")) {
            List<Map<String, Object>> file = rows("file", "path", path);
            byte[] bytes = file.isEmpty() ? new byte[0] : Base64.getDecoder().decode((String) file.get(0).get("base64"));
            send(exchange, file.isEmpty() ? 404 : 200, "application/octet-stream", bytes);
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        byte[] photo = readParams(exchange, params);
        Map<String, Object> answer = answer(path.split("/"), params, photo);
        send(exchange, 200, "application/json; charset=utf-8", new JSONObject(answer).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> answer(String[] path, Map<String, String> params, byte[] photo) {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (path.length == 2 && path[1].equals("login")) {
            for (Map<String, Object> user : rows("user", "username", params.get("username"))) {
                if (!user.get("password").equals(params.get("password"))) continue;
                String token = UUID.randomUUID().toString();
                sTokens.put(token, (Integer) user.get("user_id"));
                Map<String, Object> userJson = new LinkedHashMap<>(user);
                userJson.put("access_token", token);
                Map<String, Object> client = rows("client", "client_id", user.get("client_id")).get(0);
                answer.put("status", 1);
                answer.put("message", "");
                answer.put("user", userJson);
                answer.put("client", client);
                answer.put("registered_service", rows("registered_service", "client_id", user.get("client_id")));
                for (String list : Arrays.asList("oosarr", "cambrandarr", "camdescadap")) answer.put(list, client.get(list));
                return answer;
            }
            return refused("Wrong user name or password");
        }
        if (path.length == 2 && path[1].equals("logout")) {
            sTokens.remove(String.valueOf(params.get("access_token")));
            answer.put("status", 1);
            return answer;
        }
        if (path.length < 3 || rows("client", "client_id", path[1]).isEmpty()) return refused("Unknown client");
        String clientId = path[1];
        String name = path[2];
        if (name.equals("get_update") || name.equals("item_price")) {
            if (!sTokens.containsKey(String.valueOf(params.get("access_token")))) {
                answer.put("status", -1);
                answer.put("message", "Unknown access token");
                return answer;
            }
            answer.put("status", 1);
            for (String table : name.equals("get_update") ? UPDATE_TABLES : Arrays.asList("item_price")) {
                List<Map<String, Object>> rows = rows(table, "client_id", clientId);
                if (name.equals("item_price")) rows.removeIf(row -> !row.get("channel_code").equals(params.get("channel_code")));
                answer.put(table, rows);
            }
            return answer;
        }
        if (name.equals("photo")) {
            if (photo == null) return refused("No photo");
            synchronized (BackendServer.class) {
                sReceived.computeIfAbsent("photo", k -> new LinkedHashMap<>()).put(String.valueOf(sPhotoBytes.size()), params);
                sPhotoBytes.add(photo);
            }
            answer.put("status", 1);
            return answer;
        }
        if (path.length == 4 && KEYS.containsKey(name) && path[3].equals(name + "_data")) {
            // The three PSP record kinds share one URL: the set of keys sent tells them apart
            StringBuilder key = new StringBuilder(String.valueOf(params.keySet()));
            for (String column : KEYS.get(name).split(",")) key.append('|').append(params.get(column));
            synchronized (BackendServer.class) {
                Map<String, Map<String, String>> records = sReceived.computeIfAbsent(name, k -> new LinkedHashMap<>());
                records.remove(key.toString());
                records.put(key.toString(), params);
            }
            answer.put("status", 1);
            return answer;
        }
        return refused("Unknown request");
    }

    private static Map<String, Object> refused(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 0);
        answer.put("message", message);
        return answer;
    }

    /** Puts the query and form/multipart fields into params; returns the bytes of part `photo`, or null. */
    private static byte[] readParams(HttpExchange exchange, Map<String, String> params) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) readUrlEncoded(query, params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/form-data")) {
            readUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), params);
            return null;
        }
        // ISO-8859-1 maps each byte to one char, so the parts can be cut as text and turned back into bytes
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] photo = null;
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
            int end = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (end < 0 || nameAt < 0 || nameAt > end) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            byte[] content = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (name.equals("photo")) {
                photo = content;
            } else {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
        return photo;
    }

    private static void readUrlEncoded(String text, Map<String, String> params) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
