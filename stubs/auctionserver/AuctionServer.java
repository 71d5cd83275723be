/*
 * Stand-in for the OpenRTB auction server, which is an ad service not rebuilt here. It listens on
 * 127.0.0.1 only and answers each auction from the request itself (one bid for the first imp).
 * Run: java stubs/auctionserver/AuctionServer.java --port 8080 [--price 1.5] [--bidder NAME]
 *      [--advertiser DOMAIN] [--no-fill id1,id2] [--hybrid native|banner]
 */
package auctionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import javax.imageio.ImageIO;

/** A local stand-in for the OpenRTB auction server, for tests and manual runs. */
public final class AuctionServer {

    /** Settings that shape the answers; fields may be changed while the server runs. */
    public static final class Settings {
        /** Bid price in USD. */
        public double price = 1.5;
        /** Bidder (seat) name. */
        public String bidder = "standin";
        /** Advertiser domain put in adomain. */
        public String advertiser = "advertiser.test";
        /** Ad spot ids (or tag ids when there is no ad spot id) that get no bid (HTTP 204). */
        public Set<String> noFill = new HashSet<>();
        /** Kind answered for an imp asking for both native and banner: "native" or "banner". */
        public String hybrid = "native";
    }

    private static final String TITLE = "Stand-in ad title for testing";
    private static final String TEXT = "This is a stand-in ad description served by the local auction server.";

    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final Settings settings;
    private final HttpServer server;

    private AuctionServer(int port, Settings settings) throws IOException {
        this.settings = settings;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts a server on the loopback address.
     *
     * @param port port to bind, or 0 for any free port
     * @param settings answer settings
     * @return the running server
     * @throws IOException if the port cannot be bound
     */
    public static AuctionServer start(int port, Settings settings) throws IOException {
        return new AuctionServer(port, settings);
    }

    /** @return the auction endpoint URL, http://127.0.0.1:PORT/openrtb2/auction */
    public String url() {
        return base() + "/openrtb2/auction";
    }

    /** @return the bound port */
    public int port() {
        return server.getAddress().getPort();
    }

    /** @return a copy of the raw JSON bodies of auction requests received, in order */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * @param path a path such as "/track/imp" or "/track/click"
     * @return how many GET requests that path received
     */
    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    /** Stops the server at once. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Runs the server from the command line; see the file comment for the options. */
    public static void main(String[] args) throws IOException {
        Settings settings = new Settings();
        int port = 8080;
        for (int i = 0; i < args.length; i += 2) {
            String v = i + 1 < args.length ? args[i + 1] : "";
            switch (args[i]) {
                case "--port": port = Integer.parseInt(v); break;
                case "--price": settings.price = Double.parseDouble(v); break;
                case "--bidder": settings.bidder = v; break;
                case "--advertiser": settings.advertiser = v; break;
                case "--no-fill": settings.noFill.addAll(Arrays.asList(v.split(","))); break;
                case "--hybrid": settings.hybrid = v; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        System.out.println("auction server listening on " + start(port, settings).url());
    }

    private String base() {
        return "http://127.0.0.1:" + port();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean get = ex.getRequestMethod().equals("GET");
            if (ex.getRequestMethod().equals("POST") && path.equals("/openrtb2/auction")) {
                auction(ex);
            } else if (get && path.startsWith("/track/")) {
                hits.merge(path, 1, Integer::sum);
                send(ex, 200, null, "");
            } else if (get && path.equals("/landing")) {
                send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>Stand-in landing page</h1></body></html>");
            } else if (get && path.matches("/img/\\d{1,6}x\\d{1,6}\\.png")) {
                String[] wh = path.substring(5, path.length() - 4).split("x");
                send(ex, 200, "image/png", png(Integer.parseInt(wh[0]), Integer.parseInt(wh[1])));
            } else {
                send(ex, 404, null, "");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void auction(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(body);
        System.out.println("auction request: " + body);
        Map<String, Object> req;
        String adm;
        try {
            req = map(Json.parse(body));
            adm = markup(req);
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", "malformed request: " + e);
            return;
        }
        if (adm == null) {
            send(ex, 204, null, "");
            return;
        }
        // The bid always answers the first imp, and its price is the settings price as given, not
        // a price reached by competing bidders; crid is fixed.
        Map<String, Object> bid = obj("id", "1", "impid", map(list(req.get("imp")).get(0)).get("id"),
                "price", settings.price, "adm", adm, "adomain", List.of(settings.advertiser), "crid", "standin-1",
                "ext", obj("prebid", obj("targeting", obj("hb_bidder", settings.bidder,
                        "hb_pb", String.format(Locale.ROOT, "%.2f", settings.price)))));
        // The response currency is always USD here, whatever currencies the request's cur list
        // allows, which OpenRTB lets a request restrict.
        send(ex, 200, "application/json", Json.write(obj("id", req.get("id"),
                "seatbid", List.of(obj("seat", settings.bidder, "bid", List.of(bid))), "cur", "USD")));
    }

    /** Returns the markup for the first imp, or null when there is no bid. */
    private String markup(Map<String, Object> req) {
        List<Object> imps = list(req.get("imp"));
        Map<String, Object> imp = imps.isEmpty() ? Map.of() : map(imps.get(0));
        Object spot = map(imp.get("ext")).get("adspot_id");
        spot = spot != null ? spot : imp.get("tagid");
        boolean hasNative = imp.get("native") != null;
        boolean hasBanner = imp.get("banner") != null;
        // Any imp that asks for neither native nor banner, such as a video-only imp, gets no bid
        // here and the whole request gets 204, although OpenRTB defines video imps that a real
        // auction can fill.
        if ((spot != null && settings.noFill.contains(String.valueOf(spot))) || (!hasNative && !hasBanner)) {
            return null;
        }
        // When an imp allows both native and banner, the hybrid setting alone decides the kind
        // answered here, whereas a real auction returns whichever bid wins.
        boolean asNative = hasNative && hasBanner ? "native".equals(settings.hybrid) : hasNative;
        return asNative ? nativeAdm(map(imp.get("native"))) : bannerAdm(map(imp.get("banner")));
    }

    private String bannerAdm(Map<String, Object> banner) {
        List<Object> formats = list(banner.get("format"));
        Map<String, Object> size = formats.isEmpty() ? banner : map(formats.get(0));
        boolean sized = num(size.get("w"), 0) > 0 && num(size.get("h"), 0) > 0;
        long w = sized ? num(size.get("w"), 0) : 320;
        long h = sized ? num(size.get("h"), 0) : 50;
        return "<html><body style=\"margin:0\"><a href=\"" + base() + "/landing\"><div style=\"width:" + w
                + "px;height:" + h + "px;background:#1e6fd9;color:#fff\">Ad " + w + "x" + h
                + "</div></a></body></html>";
    }

    private String nativeAdm(Map<String, Object> nat) {
        Object request = nat.get("request");
        Map<String, Object> nreq = map(request instanceof String ? Json.parse((String) request) : request);
        List<Object> assets = new ArrayList<>();
        for (Object o : list(nreq.get("assets"))) {
            Map<String, Object> a = map(o);
            Object id = a.get("id");
            if (a.get("title") != null) {
                assets.add(obj("id", id, "title", obj("text", cut(TITLE, num(map(a.get("title")).get("len"), 0)))));
            } else if (a.get("data") != null) {
                Map<String, Object> d = map(a.get("data"));
                long type = num(d.get("type"), 0);
                // Data values are fixed texts chosen by the OpenRTB Native data asset type (1
                // sponsored, 2 description, 12 call to action), cut to len; any other type gets
                // the same generic text, unlike real advertiser content.
                String v = type == 1 ? "Sponsored by Stand-in" : type == 2 ? TEXT : type == 12 ? "Install" : "Data";
                assets.add(obj("id", id, "data", obj("value", cut(v, num(d.get("len"), 0)))));
            } else if (a.get("img") != null) {
                Map<String, Object> i = map(a.get("img"));
                long w = num(i.get("w"), num(i.get("wmin"), 100));
                long h = num(i.get("h"), num(i.get("hmin"), 100));
                assets.add(obj("id", id, "img", obj("url", base() + "/img/" + w + "x" + h + ".png", "w", w, "h", h)));
            }
        }
        // Every native answer carries version 1.2 and the same landing link, click tracker and one
        // impression tracker, whatever version or event trackers the native request asks for.
        return Json.write(obj("ver", "1.2", "assets", assets,
                "link", obj("url", base() + "/landing", "clicktrackers", List.of(base() + "/track/click")),
                "eventtrackers", List.of(obj("event", 1, "method", 1, "url", base() + "/track/imp"))));
    }

    private static byte[] png(int w, int h) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(Math.max(1, Math.min(2000, w)), Math.max(1, Math.min(2000, h)),
                BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), 0x1e6fd9);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String cut(String s, long len) {
        return len > 0 && s.length() > len ? s.substring(0, (int) len) : s;
    }

    /** Returns o as a long when it is a positive number, else the fallback. */
    private static long num(Object o, long fallback) {
        return o instanceof Number && ((Number) o).longValue() > 0 ? ((Number) o).longValue() : fallback;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : Map.of();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : List.of();
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Minimal JSON reader and writer. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        /** Parses JSON text into Map, List, String, Long, Double, Boolean or null. */
        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            if (p.peek() != 0) {
                throw new IllegalArgumentException("trailing text at " + p.i);
            }
            return v;
        }

        /** Writes Maps, Lists, Strings, Numbers, Booleans and nulls as compact JSON. */
        static String write(Object v) {
            if (v == null || v instanceof Boolean || v instanceof Number) {
                return String.valueOf(v);
            }
            if (v instanceof Map) {
                StringJoiner j = new StringJoiner(",", "{", "}");
                ((Map<?, ?>) v).forEach((k, x) -> j.add(write(String.valueOf(k)) + ":" + write(x)));
                return j.toString();
            }
            if (v instanceof List) {
                StringJoiner j = new StringJoiner(",", "[", "]");
                ((List<?>) v).forEach(x -> j.add(write(x)));
                return j.toString();
            }
            StringBuilder sb = new StringBuilder("\"");
            for (char c : v.toString().toCharArray()) {
                sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
            }
            return sb.append('"').toString();
        }

        private Object value() {
            char c = peek();
            if (c == '{' || c == '[') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                while (peek() != (c == '{' ? '}' : ']')) {
                    if (!m.isEmpty() || !l.isEmpty()) {
                        expect(',');
                    }
                    if (c == '{') {
                        String k = string();
                        expect(':');
                        m.put(k, value());
                    } else {
                        l.add(value());
                    }
                }
                i++;
                return c == '{' ? m : l;
            }
            if (c == '"') {
                return string();
            }
            for (String w : new String[] {"true", "false", "null"}) {
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else if ("btnfr".indexOf(c) >= 0) {
                        c = "\b\t\n\f\r".charAt("btnfr".indexOf(c));
                    }
                }
                sb.append(c);
            }
            return sb.toString();
        }

        /** Skips white space; returns the next character without taking it, or 0 at the end. */
        private char peek() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return i < s.length() ? s.charAt(i) : 0;
        }

        private void expect(char c) {
            if (peek() != c) {
                throw new IllegalArgumentException("expected " + c + " at " + i);
            }
            i++;
        }
    }
}
