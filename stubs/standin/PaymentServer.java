// Stand-in for the payment configuration and order server at api.game.example (plain HTTP, port
// 80; see main.zhangyue.MyUtils.getUrlByServer and main.alipay.MHttpUtils). It serves the
// configuration with the four URLs, hands out codes and tokens with their time, creates orders
// with a price, and records the payment notifications it accepts.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PaymentServer {
    private static final String BASE = "http://api.game.example/m/";
    /** price and name of the three goods the recharge dialog sells */
    private static final String[][] GOODS = { {}, { "30", "30朵鲜花" }, { "15", "15朵鲜花" }, { "10", "10朵鲜花" } };

    /** the accepted notifications, as their query parameters */
    public final List<Map<String, String>> notifications = new CopyOnWriteArrayList<Map<String, String>>();
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    private final Map<String, String> orders = new ConcurrentHashMap<String, String>();
    private final HttpServer server;

    public PaymentServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/m/", this::handle);
        server.start();
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0)
                    q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String path = ex.getRequestURI().getPath();
        String body;
        if (path.endsWith("cfg.php")) {
            body = "{\"get_code\":\"" + BASE + "code.php\",\"get_token_and_ts\":\"" + BASE + "token.php\",\"create_order\":\""
                    + BASE + "order.php\",\"android_google_callback\":\"" + BASE + "notify.php\"}";
        } else if (path.endsWith("code.php") && q.containsKey("uid")) {
            String code = UUID.randomUUID().toString().replace("-", "");
            codes.put(code, q.get("uid"));
            body = "{\"code\":\"" + code + "\"}";
        } else if (path.endsWith("token.php")) {
            String token = UUID.randomUUID().toString();
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            tokens.put(token, ts);
            body = "{\"token\":\"" + token + "\",\"ts\":\"" + ts + "\"}";
        } else if (path.endsWith("order.php") && valid(q) && goods(q) != null) {
            String order = "O" + (orders.size() + 1) + "-" + q.get("ts");
            orders.put(order, goods(q)[0]);
            body = "{\"order\":\"" + order + "\",\"price\":\"" + goods(q)[0] + "\",\"goods_name\":\"" + goods(q)[1] + "\"}";
        } else if (path.endsWith("notify.php") && valid(q) && q.get("price") != null && q.get("price").equals(orders.get(q.get("order")))) {
            notifications.add(q);
            body = "{\"status\":1}";
        } else {
            body = "{\"status\":0,\"error\":\"bad request\"}";
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private boolean valid(Map<String, String> q) {
        return q.get("code") != null && codes.containsKey(q.get("code")) && q.get("token") != null
                && q.get("ts") != null && q.get("ts").equals(tokens.get(q.get("token")));
    }

    private static String[] goods(Map<String, String> q) {
        try {
            int id = Integer.parseInt(q.get("goods_id"));
            return id >= 1 && id < GOODS.length ? GOODS[id] : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void close() {
        server.stop(0);
    }
}
