/*
 * Small working replacement for the VK API server (api.vk.com), which cannot be reached here. It
 * answers the three methods the app calls, over HTTPS on 127.0.0.1:443:
 *   users.get?user_id=N                          the user from users.txt (id, first and last name)
 *   account.registerDevice?token=T&access_token=A    keeps T among A's devices
 *   account.unregisterDevice?token=T&access_token=A  removes it
 * and prints one line a call, with the devices it keeps. JVM settings point api.vk.com at this
 * machine (hosts) and give the key store with its certificate for api.vk.com
 * (javax.net.ssl.keyStore, made by the build).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import javax.net.ssl.SSLContext;

public class VkApi {
    private final Map<String, String[]> users = new HashMap<>();
    private final Map<String, Set<String>> devices = new HashMap<>();

    public static void main(String[] args) throws Exception {
        start();
    }

    public static HttpsServer start() throws Exception {
        VkApi api = new VkApi();
        for (String line : Files.readAllLines(Paths.get("stubs/vk-api/users.txt"))) {
            String[] user = line.split("\t");
            api.users.put(user[0], user);
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/method/", api::handle);
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        // The request body is read and thrown away, so only query-string parameters count in this
        // stub, unlike the VK API, which also takes parameters from a form-encoded POST body.
        exchange.getRequestBody().readAllBytes();
        String method = exchange.getRequestURI().getPath().substring("/method/".length());
        Map<String, String> query = new TreeMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String answer = answer(method, query);
        System.out.println("VK API " + method + " " + query + " -> " + answer + " devices " + devices);
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String method, Map<String, String> query) {
        if (method.equals("users.get")) {
            String[] user = users.get(query.get("user_id"));
            if (user == null) {
                return error(113, "Invalid user id");
            }
            return "{\"response\":[{\"id\":" + user[0] + ",\"first_name\":" + quote(user[1])
                    + ",\"last_name\":" + quote(user[2]) + "}]}";
        }
        boolean register = method.equals("account.registerDevice");
        if (!register && !method.equals("account.unregisterDevice")) {
            return error(3, "Unknown method passed");
        }
        String token = query.get("token");
        String accessToken = query.get("access_token");
        // Any non-empty access_token is accepted without being checked, unlike the VK API, which
        // rejects an invalid or expired token with error 5.
        if (accessToken == null || accessToken.isEmpty()) {
            return error(5, "User authorization failed: no access_token passed.");
        }
        if (token == null || token.isEmpty()) {
            return error(100, "One of the parameters specified was missing or invalid: token is undefined");
        }
        Set<String> own = devices.computeIfAbsent(accessToken, k -> new LinkedHashSet<>());
        if (register) {
            own.add(token);
        } else {
            own.remove(token);
        }
        return "{\"response\":1}";
    }

    private static String error(int code, String message) {
        return "{\"error\":{\"error_code\":" + code + ",\"error_msg\":" + quote(message) + "}}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
