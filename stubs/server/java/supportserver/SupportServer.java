// Stand-in for the support REST backend: a small loopback HTTP server that registers devices,
// checks their signatures, keeps tickets, images and the knowledge base in memory, writes chat
// messages into the chat database stand-in, and lets a test or the example play the agent (reply).
package supportserver;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SupportServer {

    public static final int OPEN = 1;
    public static final int CLOSED = 2;
    private static final long PRODUCT_ID = 7;
    private static final Gson GSON = new Gson();

    /**
     * The server state of one ticket; ticket(id) hands out a copy. flags holds the flagged chat
     * message keys, "" for the ticket itself.
     */
    public static class TicketState {
        public long id;
        public String deviceId, description, name, email, phone, language, context;
        public List<String> tags = new ArrayList<>();
        public int status = OPEN;
        public long createdTs, lastUpdated;
        public Integer rating;
        public List<String> flags = new ArrayList<>();
        public Set<String> followers = new HashSet<>();
        public List<String> continuedAids = new ArrayList<>();
        public String solvingAid, solvingRid;
    }

    private static class Kb {
        List<Map<String, Object>> categories;
        List<Map<String, Object>> answers;
    }

    private static class Refused extends RuntimeException {
        final int code;

        Refused(int code) {
            this.code = code;
        }
    }

    /** Ticket ids run on across servers in one JVM, as the chat database stand-in is shared. */
    private static long lastTicketId;
    private final Map<String, String[]> devices = new HashMap<>(); // deviceId -> token, secretKey
    private final TreeMap<Long, TicketState> tickets = new TreeMap<>();
    private final List<byte[]> images = new ArrayList<>();
    private final Kb kb;
    private HttpServer server;

    private SupportServer() {
        InputStream in = SupportServer.class.getResourceAsStream("/kb.json");
        kb = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Kb.class);
    }

    public static SupportServer start() throws IOException {
        final SupportServer s = new SupportServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                s.handle(exchange);
            }
        });
        s.server.start();
        return s;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized TicketState ticket(long id) {
        return GSON.fromJson(GSON.toJson(tickets.get(id)), TicketState.class);
    }

    /**
     * The support agent writes into the ticket's chat: text, or a knowledge-base answer link when
     * url/aid/rid are given.
     */
    public synchronized void reply(long ticketId, String text, String url, String aid, String rid) {
        Map<String, Object> m = message(text, "agent", "Support");
        if (url != null) m.put("url", url);
        if (aid != null) m.put("aid", aid);
        if (rid != null) m.put("rid", rid);
        write(ticketId, m);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] out;
        String type = "application/json";
        int code = 200;
        try {
            if (path.startsWith("/images/")) {
                out = image(path);
                type = "image/jpeg";
            } else if (path.startsWith("/kb/")) {
                out = ("<html><body><h1>" + answer(path.substring(4)).get("title") + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html";
            } else {
                out = GSON.toJson(route(path, form(new String(body, StandardCharsets.UTF_8)))).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refused r) {
            code = r.code;
            out = "{}".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized Object route(String path, Map<String, String> p) {
        String dev = p.get("deviceId");
        if (path.equals("/register")) {
            return registration(dev);
        }
        boolean mac = path.equals("/tickets/answer") || path.equals("/tickets/rate") || path.equals("/kb");
        String[] d = devices.get(dev);
        if (d == null || !hmac(d[1], dev + (mac ? PRODUCT_ID : d[0])).equals(p.get(mac ? "mac" : "hash"))) {
            throw new Refused(403);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        switch (path) {
            case "/tickets/create":
                TicketState t = new TicketState();
                t.id = ++lastTicketId;
                t.deviceId = dev;
                t.description = p.get("text");
                t.name = p.get("name");
                t.email = p.get("email");
                t.phone = p.get("phone");
                t.language = p.get("language");
                t.context = p.get("context") == null ? null : decode(p.get("context"));
                t.tags = split(p.get("tags"));
                t.createdTs = t.lastUpdated = System.currentTimeMillis();
                tickets.put(t.id, t);
                r.put("ticketId", t.id);
                r.put("chatToken", UUID.randomUUID().toString());
                return r;
            case "/tickets/community":
            case "/tickets/mine":
            case "/tickets/user":
                return list(path, p, dev);
            case "/images":
                images.add(Base64.getDecoder().decode(p.get("image")));
                r.put("url", getUrl() + "/images/" + images.size() + ".jpg");
                return r;
            case "/kb":
                return kb(p);
        }
        TicketState t = tickets.get(Long.valueOf(p.get("ticketId")));
        if (t == null) {
            throw new Refused(404);
        }
        switch (path) {
            case "/tickets/get":
                r.put("ticket", json(t, dev));
                break;
            case "/tickets/check":
                r.put("ticket", t.status == OPEN ? "open" : "closed");
                break;
            case "/tickets/close":
                t.status = CLOSED;
                r.put("ticketId", t.id);
                break;
            case "/tickets/flag":
                t.flags.add(p.get("chatId") == null ? "" : p.get("chatId"));
                break;
            case "/tickets/continue":
                t.continuedAids.add(p.get("aid"));
                break;
            case "/tickets/answer":
                t.solvingAid = p.get("aid");
                t.solvingRid = p.get("rid");
                t.status = CLOSED;
                return registration(dev);
            case "/tickets/rate":
                t.rating = Integer.valueOf(p.get("rating"));
                break;
            case "/chat/follow":
                if ("1".equals(p.get("follow"))) t.followers.add(dev);
                else t.followers.remove(dev);
                break;
            case "/chat/push":
                write(t.id, message(p.get("message"), dev, p.get("userName")));
                break;
            default:
                throw new Refused(404);
        }
        return r;
    }

    private Map<String, Object> registration(String dev) {
        String[] d = devices.get(dev);
        if (d == null) {
            d = new String[]{UUID.randomUUID().toString(), UUID.randomUUID().toString()};
            devices.put(dev, d);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("token", d[0]);
        r.put("secretKey", d[1]);
        r.put("productId", PRODUCT_ID);
        r.put("chatToken", UUID.randomUUID().toString());
        r.put("firebaseUrl", "https://chat-backend.firebaseio.example/support");
        r.put("avatarBase", getUrl() + "/avatars/");
        r.put("enableCalls", true);
        return r;
    }

    private Map<String, Object> list(String path, Map<String, String> p, String dev) {
        boolean closed = "1".equals(p.get("includeClosed"));
        List<String> tags = split(p.get("tags"));
        String search = p.get("search") == null ? "" : p.get("search").toLowerCase();
        int offset = p.get("offset") == null ? 0 : Integer.parseInt(p.get("offset"));
        int size = p.get("size") == null ? Integer.MAX_VALUE : Integer.parseInt(p.get("size"));
        List<Object> list = new ArrayList<>();
        for (TicketState t : tickets.descendingMap().values()) {
            boolean in;
            if (path.equals("/tickets/community")) {
                boolean tagged = tags.isEmpty();
                for (String tag : tags) tagged |= t.tags.contains(tag);
                in = t.status == OPEN && tagged && t.description.toLowerCase().contains(search);
            } else if (path.equals("/tickets/mine")) {
                in = (dev.equals(t.deviceId) || "1".equals(p.get("includeFollow")) && t.followers.contains(dev)) && (closed || t.status == OPEN);
            } else {
                in = p.get("email") != null && p.get("email").equals(t.email) && (closed || t.status == OPEN);
            }
            if (in && offset-- <= 0 && size-- > 0) list.add(json(t, dev));
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("tickets", list);
        r.put("chatToken", UUID.randomUUID().toString());
        return r;
    }

    private Map<String, Object> kb(Map<String, String> p) {
        String cat = p.get("categoryId");
        String search = p.get("search") == null ? "" : decode(p.get("search")).toLowerCase();
        List<Object> answers = new ArrayList<>();
        for (Map<String, Object> a : kb.answers) {
            boolean in = cat != null ? Double.valueOf(cat).equals(a.get("categoryId"))
                    : ((String) a.get("title")).toLowerCase().contains(search);
            if (in) {
                Map<String, Object> m = new LinkedHashMap<>(a);
                m.put("url", getUrl() + "/kb/" + a.get("id"));
                answers.add(m);
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("answers", answers);
        r.put("categories", cat == null && search.isEmpty() ? kb.categories : null);
        return r;
    }

    private synchronized Map<String, Object> answer(String id) {
        for (Map<String, Object> a : kb.answers) {
            if (a.get("id").equals(id)) return a;
        }
        throw new Refused(404);
    }

    private synchronized byte[] image(String path) {
        int n = Integer.parseInt(path.substring(8, path.length() - 4));
        if (n < 1 || n > images.size()) throw new Refused(404);
        return images.get(n - 1);
    }

    private Map<String, Object> message(String text, String uuid, String userName) {
        Map<String, Object> m = new HashMap<>();
        m.put("text", text);
        m.put("uuid", uuid);
        m.put("userName", userName);
        m.put("timestamp", System.currentTimeMillis());
        return m;
    }

    private void write(long ticketId, Map<String, Object> m) {
        FirebaseDatabase.getInstance().getReference("support/products/" + PRODUCT_ID + "/tickets/" + ticketId).push().setValue(m);
        TicketState t = tickets.get(ticketId);
        if (t != null) t.lastUpdated = (Long) m.get("timestamp");
    }

    private static Map<String, Object> json(TicketState t, String dev) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", t.id);
        m.put("description", t.description);
        m.put("createdTs", t.createdTs);
        m.put("lastUpdated", t.lastUpdated);
        m.put("status", t.status);
        m.put("myticket", dev.equals(t.deviceId) ? 1 : 0);
        return m;
    }

    private static List<String> split(String s) {
        return s == null || s.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(s.split(",")));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) p.put(decode(kv[0]), decode(kv[1]));
        }
        return p;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hmac(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
