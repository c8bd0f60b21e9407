/*
 * Stand-in for the app's backend, for tests and the start command only; it is not the real
 * backend. An HTTPS server on 127.0.0.1:443 (the JDK's com.sun.net.httpserver) answers every host
 * the app calls (the host names reach it through stubs/hosts, -Djdk.net.hosts.file) with the key
 * made by the build (target/stub-keystore.p12). Company 61 comes from stubs/seed.json; what the app
 * creates is kept in memory. Billing stand-ins (Stripe charge, Spreedly purchase, PayPal
 * verification) answer unpaid unless a test calls setPaid(true).
 *
 * The running server is registered in the platform MBean server, so start() and the test controls
 * reach the same server from any class loader (plain tests and Robolectric sandboxes share it).
 */
package backend;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.cfg.JsonNodeFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    /** The control the running server registers; commands and answers are plain text/JSON. */
    public interface Control {
        String call(String command);
    }

    static final JsonMapper M = JsonMapper.builder()
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .disable(JsonNodeFeature.STRIP_TRAILING_BIGDECIMAL_ZEROES)
            .build();

    private static final String NAME = "backend:type=BackendServer";
    private static final String KEY_STORE = System.getProperty("javax.net.ssl.trustStore", "target/stub-keystore.p12");
    private static final String SEED = System.getProperty("backend.seed", "stubs/seed.json");

    private BackendServer() {
    }

    /** Starts the server once per JVM; later calls (from any class loader) do nothing. */
    public static synchronized void start() {
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName(NAME);
            if (mbs.isRegistered(name)) {
                return;
            }
            Store store = Store.load(SEED);
            Control control = store::control;
            // Threads inherit daemon status from the thread that creates them, the server's
            // dispatcher thread included, so the server is created and started on a daemon thread.
            Exception[] failure = new Exception[1];
            Thread starter = new Thread(() -> {
                try {
                    HttpsServer server = HttpsServer.create(new InetSocketAddress(System.getProperty("backend.address", "127.0.0.1"), 443), 0);
                    server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                    server.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "backend-exchange");
                        t.setDaemon(true);
                        return t;
                    }));
                    server.createContext("/", exchange -> serve(store, exchange));
                    server.start();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }, "backend-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            if (failure[0] != null) {
                throw failure[0];
            }
            mbs.registerMBean(new StandardMBean(control, Control.class), name);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start: " + e, e);
        }
    }

    /** Billing answers: false (default) = declined / not approved, true = paid. */
    public static void setPaid(boolean paid) {
        call("paid " + paid);
    }

    /** Sets a text field of a stored branch (e.g. its timeZone) to a test's own value. */
    public static void setBranch(int branchId, String field, String value) {
        call("branch " + branchId + " " + field + " " + value);
    }

    public static boolean isPaid() {
        return Boolean.parseBoolean(call("paid"));
    }

    /** The restaurant's answer to an order: its confirmation status and, for a rejection, the reason. */
    public static void confirmOrder(String transId, String status, String message) {
        call("confirm " + transId + " " + status + (message == null ? "" : " " + message));
    }

    /**
     * A copy of what the server stores, as JSON: customers, addresses, orders, reviews, outbox
     * (mails and order dispatches), pushIds, stripeUsers, stripeCustomers, stripeCharges,
     * idempotencyKeys, spreedlyTransactions, payPalPayments, transIds.
     */
    public static JsonNode stored(String collection) {
        try {
            return M.readTree(call("stored " + collection));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static JsonNode customers() {
        return stored("customers");
    }

    public static JsonNode addresses() {
        return stored("addresses");
    }

    public static JsonNode orders() {
        return stored("orders");
    }

    public static JsonNode reviews() {
        return stored("reviews");
    }

    public static JsonNode outbox() {
        return stored("outbox");
    }

    private static String call(String command) {
        start();
        try {
            return (String) ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName(NAME), "call",
                    new Object[] {command}, new String[] {String.class.getName()});
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(Store store, HttpExchange exchange) {
        Reply reply;
        try {
            Req req = new Req(exchange);
            synchronized (store) {
                reply = Accounts.handle(req, store);
                if (reply == null) reply = Catalog.handle(req, store);
                if (reply == null) reply = Reviews.handle(req, store);
                if (reply == null) reply = Orders.handle(req, store);
                if (reply == null) reply = Payments.handle(req, store);
            }
            if (reply == null) {
                System.err.println("backend: no route for " + req.method + " " + req.host + req.path);
                reply = Reply.error(404, "not.found", "No resource " + req.method + " " + req.path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "server.error", String.valueOf(e));
        }
        try {
            if (reply.body.length == 0) {
                exchange.sendResponseHeaders(reply.status, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", reply.type);
                exchange.sendResponseHeaders(reply.status, reply.body.length);
                exchange.getResponseBody().write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** One request: method, host, path, decoded query and body. */
    static final class Req {
        final String method;
        final String host;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] body;
        final HttpExchange exchange;
        String[] g;

        Req(HttpExchange exchange) throws Exception {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
            path = exchange.getRequestURI().getRawPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(decode(k), decode(v));
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
        }

        /** Percent-decoding only: a '+' in a URI query (e.g. in an e-mail) stays a '+'. */
        static String decode(String s) {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        }

        boolean on(String m, String regex) {
            if (!method.equals(m)) {
                return false;
            }
            Matcher x = Pattern.compile(regex).matcher(path);
            if (!x.matches()) {
                return false;
            }
            g = new String[x.groupCount() + 1];
            for (int i = 0; i < g.length; i++) {
                g[i] = decode(x.group(i));
            }
            return true;
        }

        int id(int group) {
            return Integer.parseInt(g[group]);
        }

        /** A query value, or null when absent, blank or the text "null". */
        String q(String key) {
            String v = query.get(key);
            return v == null || v.isBlank() || v.equals("null") ? null : v;
        }

        Integer qi(String key) {
            String v = q(key);
            return v == null ? null : Integer.valueOf(v.trim());
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonNode json() throws Exception {
            return body.length == 0 ? M.nullNode() : M.readTree(body);
        }
    }

    /** One answer. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(Object value) {
            return json(200, value);
        }

        static Reply json(int status, Object value) {
            try {
                return new Reply(status, "application/json;charset=UTF-8", M.writeValueAsBytes(value));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        static Reply text(String value) {
            return new Reply(200, "text/plain;charset=UTF-8", value.getBytes(StandardCharsets.UTF_8));
        }

        static Reply empty(int status) {
            return new Reply(status, "", new byte[0]);
        }

        static Reply error(int status, String key, String message) {
            return json(status, M.createObjectNode().put("status", status).put("messageKey", key).put("message", message));
        }
    }
}
