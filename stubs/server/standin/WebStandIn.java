// Stand-in for the servers the app talks to and that can't be had here: the WordPress JSON API
// at news.example (the category index and a category's posts, from wordpress.json in stubs/server)
// and the app's feedback endpoint at company.example, which keeps what it receives. It listens
// on 127.0.0.1 and sets the JVM's http.proxyHost/http.proxyPort to itself, so the app's URLs
// stay as they are.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebStandIn {
    /** The bodies of the feedback requests received, oldest first. */
    public final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());
    private final JSONObject data;
    private final HttpServer server;

    public WebStandIn() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/wordpress.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (JSONException e) {
                answer(exchange, 500, "{\"status\":\"error\"}");
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        // through a proxy the request line holds the whole URL
        URI uri = exchange.getRequestURI();
        String site = uri.getHost() + uri.getPath();
        Map<String, String> query = new HashMap<>();
        if (uri.getQuery() != null) {
            for (String pair : uri.getQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        JSONObject reply = new JSONObject().put("status", "ok");
        if (site.equals("news.example/wptest/api/get_category_index/")) {
            JSONArray categories = data.getJSONArray("categories");
            answer(exchange, 200, reply.put("count", categories.length()).put("categories", categories).toString());
        } else if (site.equals("news.example/wptest/") && "get_category_posts".equals(query.get("json"))) {
            // A page parameter is ignored here, so matches always come from the start of the posts
            // list, and the reply carries only status, count and posts; the WordPress JSON API
            // pages through a category's posts and also reports the page count and the category
            // itself.
            int id = Integer.parseInt(query.get("id"));
            int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : 10;
            JSONArray all = data.getJSONArray("posts");
            JSONArray posts = new JSONArray();
            for (int i = 0; i < all.length() && posts.length() < count; i++) {
                JSONArray categories = all.getJSONObject(i).getJSONArray("categories");
                for (int j = 0; j < categories.length(); j++) {
                    if (categories.getJSONObject(j).getInt("id") == id) {
                        posts.put(all.getJSONObject(i));
                        break;
                    }
                }
            }
            answer(exchange, 200, reply.put("count", posts.length()).put("posts", posts).toString());
        } else if (site.equals("company.example/feedback/") && exchange.getRequestMethod().equals("POST")) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            feedback.add(new String(body, StandardCharsets.UTF_8));
            answer(exchange, 200, reply.toString());
        } else {
            answer(exchange, 404, "{\"status\":\"error\",\"error\":\"Not found\"}");
        }
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
