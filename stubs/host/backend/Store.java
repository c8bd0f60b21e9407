/*
 * Stand-in backend's data (test/start-command use only, not the real backend): the seed of
 * company 61 read from stubs/seed.json and everything the app creates, kept in memory, plus the
 * views the answers are built from (a customer with its addresses and push ids, an order with its
 * review, a branch without secrets and with its review figures).
 */
package backend;

import static backend.BackendServer.M;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Keeps every collection as mutable Jackson nodes in insertion-ordered maps and lists. load fills
 * them once from the seed file, and request handlers then change them in place, so a node returned
 * by a lookup such as branch or orderByTransId is the stored record itself and edits to it
 * persist. The views customerOut, orderOut, reviewOut and branchOut work on deep copies. They drop
 * password and secret-key fields and add derived data: non-archived addresses, push ids, the
 * order's review, and the branch's published-review count and two-decimal average. One id counter
 * serves every collection. control sets the paid flag that the payment handlers read and dumps
 * copies of the stored collections.
 */
final class Store {

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();

    ObjectNode company;
    final List<ObjectNode> branches = new ArrayList<>();
    final List<ObjectNode> menus = new ArrayList<>();
    final List<ObjectNode> cities = new ArrayList<>();
    final List<ObjectNode> areas = new ArrayList<>();
    final Map<Integer, ObjectNode> customers = new LinkedHashMap<>();
    final Map<Integer, ObjectNode> addresses = new LinkedHashMap<>();
    final Map<Integer, ObjectNode> orders = new LinkedHashMap<>();
    final Map<Integer, ObjectNode> reviews = new LinkedHashMap<>();
    final Map<Integer, ObjectNode> pushIds = new LinkedHashMap<>();
    final Map<Integer, ObjectNode> stripeUsers = new LinkedHashMap<>();
    final Map<String, ObjectNode> stripeTokens = new LinkedHashMap<>();
    final Map<String, ObjectNode> stripeCustomers = new LinkedHashMap<>();
    final Map<String, ObjectNode> stripeCharges = new LinkedHashMap<>();
    final List<ObjectNode> idempotencyKeys = new ArrayList<>();
    final List<ObjectNode> spreedlyTransactions = new ArrayList<>();
    final List<ObjectNode> payPalPayments = new ArrayList<>();
    final List<ObjectNode> outbox = new ArrayList<>();
    final Set<String> transIds = new LinkedHashSet<>();
    boolean paid;
    private int nextId = 10000000; // above the seed's ids, so a new record is the newest by id

    static Store load(String seedFile) throws Exception {
        JsonNode seed = M.readTree(new File(seedFile));
        Store s = new Store();
        s.company = (ObjectNode) seed.get("company");
        seed.get("branches").forEach(b -> s.branches.add((ObjectNode) b));
        seed.get("menus").forEach(m -> s.menus.add((ObjectNode) m));
        seed.get("cities").forEach(c -> s.cities.add((ObjectNode) c));
        seed.get("areas").forEach(a -> s.areas.add((ObjectNode) a));
        for (JsonNode c : seed.get("customers")) {
            ObjectNode customer = (ObjectNode) c;
            s.setPassword(customer, customer.remove("password").asText());
            s.customers.put(customer.get("id").asInt(), customer);
        }
        seed.get("addresses").forEach(a -> s.addresses.put(a.get("id").asInt(), (ObjectNode) a));
        seed.get("orders").forEach(o -> s.orders.put(o.get("id").asInt(), (ObjectNode) o));
        seed.get("reviews").forEach(r -> s.reviews.put(r.get("id").asInt(), (ObjectNode) r));
        return s;
    }

    /** The MBean control: "paid", "paid true|false", "stored NAME", "branch ID FIELD VALUE", "confirm TRANSID STATUS [MESSAGE]". */
    synchronized String control(String command) {
        String[] w = command.trim().split("\\s+");
        if (w[0].equals("branch") && w.length > 3) {
            branch(Integer.valueOf(w[1])).put(w[2], w[3]);
            return w[3];
        }
        if (w[0].equals("confirm") && w.length > 2) {
            String[] c = command.trim().split("\\s+", 4);
            ObjectNode o = orderByTransId(c[1]);
            o.put("orderConfirmationStatus", c[2]);
            o.put("orderConfirmationStatusMessage", c.length > 3 ? c[3] : null);
            return o.get("id").asText();
        }
        if (w[0].equals("paid")) {
            if (w.length > 1) {
                paid = Boolean.parseBoolean(w[1]);
            }
            return String.valueOf(paid);
        }
        if (w[0].equals("stored") && w.length > 1) {
            ArrayNode out = M.createArrayNode();
            switch (w[1]) {
                case "customers": customers.values().forEach(c -> out.add(customerOut(c))); break;
                case "addresses": addresses.values().forEach(a -> out.add(a.deepCopy())); break;
                case "orders": orders.values().forEach(o -> out.add(orderOut(o, true))); break;
                case "reviews": reviews.values().forEach(r -> out.add(reviewOut(r))); break;
                case "outbox": out.addAll(copies(outbox)); break;
                case "pushIds": out.addAll(copies(pushIds.values())); break;
                case "stripeUsers": out.addAll(copies(stripeUsers.values())); break;
                case "stripeCustomers": out.addAll(copies(stripeCustomers.values())); break;
                case "stripeCharges": out.addAll(copies(stripeCharges.values())); break;
                case "idempotencyKeys": out.addAll(copies(idempotencyKeys)); break;
                case "spreedlyTransactions": out.addAll(copies(spreedlyTransactions)); break;
                case "payPalPayments": out.addAll(copies(payPalPayments)); break;
                case "transIds": transIds.forEach(out::add); break;
                default: throw new IllegalArgumentException("no collection " + w[1]);
            }
            return out.toString();
        }
        throw new IllegalArgumentException("unknown command " + command);
    }

    private static List<JsonNode> copies(Iterable<ObjectNode> nodes) {
        List<JsonNode> list = new ArrayList<>();
        nodes.forEach(n -> list.add(n.deepCopy()));
        return list;
    }

    int newId() {
        return nextId++;
    }

    // ---- lookups ----

    ObjectNode branch(Integer id) {
        for (ObjectNode b : branches) {
            if (id != null && b.get("id").asInt() == id) {
                return b;
            }
        }
        return null;
    }

    ObjectNode customerByEmail(int companyId, String email) {
        for (ObjectNode c : customers.values()) {
            if (c.path("companyId").asInt() == companyId && c.path("email").asText().equalsIgnoreCase(email.trim())) {
                return c;
            }
        }
        return null;
    }

    ObjectNode orderByTransId(String transId) {
        for (ObjectNode o : orders.values()) {
            if (o.path("transId").asText().equals(transId)) {
                return o;
            }
        }
        return null;
    }

    ObjectNode reviewOfOrder(int orderId) {
        for (ObjectNode r : reviews.values()) {
            if (r.path("customerOrderId").asInt() == orderId) {
                return r;
            }
        }
        return null;
    }

    List<ObjectNode> enabledReviews(Integer branchId) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode r : reviews.values()) {
            if ("ENABLED".equals(r.path("status").asText()) && (branchId == null || r.path("branchId").asInt() == branchId)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The mean over the branch's published reviews of each review's mean of its three scores. */
    double averageScore(Integer branchId) {
        List<ObjectNode> list = enabledReviews(branchId);
        if (list.isEmpty()) {
            return 0.0;
        }
        double sum = 0;
        for (ObjectNode r : list) {
            sum += (dec(r.get("deliveryService")).doubleValue() + dec(r.get("foodQuality")).doubleValue()
                    + dec(r.get("valueForMoney")).doubleValue()) / 3.0;
        }
        return BigDecimal.valueOf(sum / list.size()).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    // ---- passwords: kept only as salted SHA-256 ----

    void setPassword(ObjectNode customer, String password) {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        String saltHex = HexFormat.of().formatHex(salt);
        customer.put("passwordSalt", saltHex);
        customer.put("passwordHash", hash(saltHex, password));
    }

    boolean checkPassword(ObjectNode customer, String password) {
        return password != null && hash(customer.path("passwordSalt").asText(), password).equals(customer.path("passwordHash").asText());
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(md.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String newPassword() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    // ---- views ----

    ObjectNode customerOut(ObjectNode c) {
        ObjectNode out = c.deepCopy();
        out.remove(List.of("passwordHash", "passwordSalt", "password", "salt"));
        int id = c.get("id").asInt();
        ArrayNode list = out.putArray("addresses");
        addressesOf(id).forEach(a -> list.add(a.deepCopy()));
        ArrayNode push = out.putArray("oneSignalCredentials");
        for (ObjectNode p : pushIds.values()) {
            if (p.path("customerID").asInt() == id && p.hasNonNull("playerID")) {
                push.add(p.deepCopy());
            }
        }
        return out;
    }

    List<ObjectNode> addressesOf(int customerId) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode a : addresses.values()) {
            if (a.path("customerId").asInt() == customerId && !a.path("archive").asBoolean()) {
                list.add(a);
            }
        }
        return list;
    }

    ObjectNode orderOut(ObjectNode o, boolean withItems) {
        ObjectNode out = o.deepCopy();
        if (!withItems) {
            out.remove("orderItems");
        }
        ObjectNode review = reviewOfOrder(o.get("id").asInt());
        if (review != null) {
            out.set("review", review.deepCopy());
        } else {
            out.putNull("review");
        }
        return out;
    }

    ObjectNode reviewOut(ObjectNode r) {
        ObjectNode out = r.deepCopy();
        ObjectNode customer = customers.get(r.path("customerId").asInt());
        if (customer != null) {
            out.put("nameCustomer", customer.path("firstName").asText());
        }
        ObjectNode order = orders.get(r.path("customerOrderId").asInt());
        if (order != null) {
            out.put("orderDate", order.path("orderDate").asText());
        }
        return out;
    }

    ObjectNode branchOut(ObjectNode b) {
        ObjectNode out = b.deepCopy();
        if (out.get("stripe") instanceof ObjectNode) {
            ((ObjectNode) out.get("stripe")).remove("secretAPIKey");
        }
        if (out.get("payPal") instanceof ObjectNode) {
            ((ObjectNode) out.get("payPal")).remove("clientSecret");
        }
        int id = b.get("id").asInt();
        out.put("count", enabledReviews(id).size());
        out.put("numReview", averageScore(id));
        return out;
    }

    // ---- values ----

    static BigDecimal dec(JsonNode n) {
        return n == null || n.isNull() || n.asText().isEmpty() ? BigDecimal.ZERO : new BigDecimal(n.asText());
    }

    static BigDecimal money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP);
    }

    static ZoneId zone(ObjectNode branch) {
        try {
            return ZoneId.of(branch.path("timeZone").asText("Europe/London"));
        } catch (Exception e) {
            return ZoneId.of("Europe/London");
        }
    }

    static String now(ObjectNode branch) {
        return LocalDateTime.now(branch == null ? ZoneId.of("Europe/London") : zone(branch)).format(DATE_TIME);
    }

    static LocalDate today(ObjectNode branch) {
        return LocalDate.now(zone(branch));
    }

    String currency() {
        JsonNode l = company.path("companyLocale");
        return Currency.getInstance(new Locale(l.path("language").asText(), l.path("country").asText())).getCurrencyCode();
    }

    static <T> List<T> page(List<T> list, Integer offset, Integer limit) {
        int from = Math.min(offset == null ? 0 : Math.max(offset, 0), list.size());
        int to = limit == null ? list.size() : Math.min(list.size(), from + Math.max(limit, 0));
        return new ArrayList<>(list.subList(from, to));
    }

    static <T> List<T> filter(Iterable<T> items, Predicate<T> keep) {
        List<T> list = new ArrayList<>();
        items.forEach(i -> {
            if (keep.test(i)) {
                list.add(i);
            }
        });
        return list;
    }

    void mail(String type, String to, ObjectNode details) {
        ObjectNode m = M.createObjectNode().put("id", newId()).put("type", type).put("to", to).put("date", now(null));
        m.setAll(details);
        outbox.add(m);
    }
}
