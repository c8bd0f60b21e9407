/*
 * Stand-in backend (tests/start command only): customer accounts, their addresses and push ids,
 * the e-mails the backend would send (kept in the outbox, nothing is sent) and the postcode check.
 */
package backend;

import static backend.BackendServer.M;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Set;

/**
 * Answers the customer, address, push id, e-mail and postcode routes for BackendServer.serve.
 * handle tries each route in turn with Req.on and returns the first match's Reply, or null so that
 * serve tries the next handler. All state lives in the shared Store, which serve locks around the
 * call. Both customer update routes go through update, which skips FIXED fields and null values
 * and refuses an e-mail that another customer of the same company holds.
 */
final class Accounts {

    /** Fields a profile update never changes. */
    private static final Set<String> FIXED = Set.of("id", "companyId", "customerType", "registrationDate", "password", "salt",
            "passwordHash", "passwordSalt", "addresses", "oneSignalCredentials");

    private Accounts() {
    }

    static Reply handle(Req r, Store s) throws Exception {
        // ---- customers ----
        if (r.on("POST", "/api/v1/customers/authenticate")) {
            JsonNode b = r.json();
            ObjectNode c = s.customerByEmail(b.path("companyId").asInt(), b.path("userName").asText(""));
            if (c == null || !s.checkPassword(c, b.path("password").asText(null))) {
                return Reply.error(401, "error.customer.authentication", "Wrong e-mail or password.");
            }
            return Reply.json(s.customerOut(c));
        }
        if (r.on("GET", "/api/v1/customers")) {
            String email = r.q("email");
            String type = r.q("customerType");
            Integer company = r.qi("companyID");
            Integer branch = r.qi("branchID");
            List<ObjectNode> list = Store.filter(s.customers.values(), c -> (email == null || c.path("email").asText().equalsIgnoreCase(email.trim()))
                    && (type == null || type.equals(c.path("customerType").asText()))
                    && (company == null || company == c.path("companyId").asInt())
                    && (branch == null || branch == c.path("branchId").asInt()));
            ArrayNode out = M.createArrayNode();
            Store.page(list, r.qi("offset"), r.qi("limit")).forEach(c -> out.add(s.customerOut(c)));
            return Reply.json(out);
        }
        if (r.on("GET", "/api/v1/customers/(\\d+)")) {
            ObjectNode c = s.customers.get(r.id(1));
            return c == null ? Reply.error(404, "error.customer.notfound", "No customer " + r.g[1]) : Reply.json(s.customerOut(c));
        }
        if (r.on("POST", "/api/v1/customers")) {
            JsonNode in = r.json().path("customer");
            String email = in.path("email").asText("").trim();
            String password = in.path("password").asText("");
            int company = in.path("companyId").asInt(61);
            if (email.isEmpty() || password.isEmpty()) {
                return Reply.error(400, "error.customer.invalid", "E-mail and password are required.");
            }
            if (s.customerByEmail(company, email) != null) {
                return Reply.error(409, "error.customer.emailexists", "E-mail already registered.");
            }
            ObjectNode c = M.createObjectNode();
            in.fields().forEachRemaining(f -> {
                if (!FIXED.contains(f.getKey())) {
                    c.set(f.getKey(), f.getValue());
                }
            });
            c.put("id", s.newId());
            c.put("email", email);
            c.put("companyId", company);
            c.put("customerType", in.path("customerType").asText("MEMBER"));
            // Sign-up sends no push choice; a new account starts without push, as the marketing screen reads it.
            if (!c.hasNonNull("receivePushNotification")) {
                c.put("receivePushNotification", false);
            }
            c.put("registrationDate", in.hasNonNull("registrationDate") ? in.get("registrationDate").asText() : Store.now(null));
            if (!c.hasNonNull("branchId")) {
                c.put("branchId", s.branches.get(0).get("id").asInt());
            }
            s.setPassword(c, password);
            s.customers.put(c.get("id").asInt(), c);
            return Reply.json(s.customerOut(c));
        }
        if (r.on("PUT", "/api/v1/customers")) {
            return update(s, r.json().path("customer"));
        }
        if (r.on("POST", "/rest/customer/update")) {
            return update(s, r.json());
        }
        if (r.on("PATCH", "/api/v1/customers")) {
            JsonNode b = r.json();
            ObjectNode c = s.customers.get(b.path("customerId").asInt());
            if (c == null) {
                return Reply.error(404, "error.customer.notfound", "No such customer.");
            }
            String next = b.path("newPassword").asText("");
            if (!s.checkPassword(c, b.path("oldPassword").asText(null)) || next.length() < 6) {
                return Reply.error(422, "error.customer.password", "Old password wrong or new password shorter than 6.");
            }
            s.setPassword(c, next);
            return Reply.empty(204);
        }
        if (r.on("DELETE", "/api/v1/customers")) {
            JsonNode b = r.json();
            ObjectNode c = s.customers.get(b.path("customerId").asInt());
            if (c == null) {
                return Reply.error(404, "error.customer.notfound", "No such customer.");
            }
            if (!s.checkPassword(c, b.path("password").asText(null))) {
                return Reply.error(422, "error.customer.password", "Password wrong; account kept.");
            }
            s.customers.remove(c.get("id").asInt());
            s.addressesOf(c.get("id").asInt()).forEach(a -> s.addresses.remove(a.get("id").asInt()));
            return Reply.empty(204);
        }

        // ---- addresses ----
        if (r.on("GET", "/api/v1/addresses")) {
            Integer customer = r.qi("customerID");
            List<ObjectNode> list = customer == null ? Store.filter(s.addresses.values(), a -> !a.path("archive").asBoolean())
                    : s.addressesOf(customer);
            ArrayNode out = M.createArrayNode();
            Store.page(list, r.qi("offset"), r.qi("limit")).forEach(a -> out.add(a.deepCopy()));
            return Reply.json(out);
        }
        if (r.on("GET", "/api/v1/addresses/(\\d+)")) {
            ObjectNode a = s.addresses.get(r.id(1));
            return a == null ? Reply.error(404, "error.address.notfound", "No address " + r.g[1]) : Reply.json(a);
        }
        if (r.on("POST", "/api/v1/addresses")) {
            JsonNode in = r.json().path("address");
            if (!s.customers.containsKey(in.path("customerId").asInt())) {
                return Reply.error(422, "error.address.customer", "No such customer.");
            }
            ObjectNode a = M.createObjectNode();
            a.put("id", s.newId());
            a.put("customerId", in.path("customerId").asInt());
            a.put("isDefault", in.path("isDefault").asBoolean(false));
            a.put("archive", false);
            a.set("addressFields", in.path("addressFields").isArray() ? in.get("addressFields").deepCopy() : M.createArrayNode());
            s.addresses.put(a.get("id").asInt(), a);
            return Reply.json(a);
        }
        if (r.on("PUT", "/api/v1/addresses")) {
            JsonNode in = r.json().path("address");
            ObjectNode a = s.addresses.get(in.path("id").asInt());
            if (a == null) {
                return Reply.error(404, "error.address.notfound", "No such address.");
            }
            if (in.path("addressFields").isArray()) {
                a.set("addressFields", in.get("addressFields").deepCopy());
            }
            if (in.has("isDefault")) {
                a.put("isDefault", in.get("isDefault").asBoolean());
            }
            return Reply.json(a);
        }
        if (r.on("DELETE", "/api/v1/addresses/(\\d+)")) {
            return s.addresses.remove(r.id(1)) == null ? Reply.error(404, "error.address.notfound", "No such address.")
                    : Reply.empty(204);
        }

        // ---- push ids ----
        if (r.on("POST", "/api/v1/onesignalcredentials")) {
            JsonNode in = r.json().path("oneSignalCredentials");
            int customer = in.path("customerID").asInt();
            for (ObjectNode p : s.pushIds.values()) {
                if (p.path("customerID").asInt() == customer && p.path("playerID").asText().equals(in.path("playerID").asText(null))) {
                    return Reply.json(p);
                }
            }
            ObjectNode p = M.createObjectNode().put("id", s.newId()).put("customerID", customer);
            p.set("playerID", in.path("playerID").isMissingNode() ? M.nullNode() : in.get("playerID"));
            s.pushIds.put(p.get("id").asInt(), p);
            return Reply.json(p);
        }
        if (r.on("GET", "/api/v1/onesignalcredentials/(\\d+)")) {
            ObjectNode p = s.pushIds.get(r.id(1));
            return p == null ? Reply.error(404, "error.onesignal.notfound", "No such record.") : Reply.json(p);
        }

        // ---- e-mails (kept in the outbox) ----
        if (r.on("PUT", "/rest/email-sender/send-registrationdetails")) {
            JsonNode b = r.json();
            s.mail("registration-details", b.path("customer").path("email").asText(), M.createObjectNode()
                    .put("locale", b.path("locale").asText()).put("branchId", b.path("branch").path("id").asInt()));
            return Reply.empty(200);
        }
        if (r.on("PUT", "/rest/email-sender/send-password")) {
            JsonNode b = r.json();
            ObjectNode c = s.customers.get(b.path("customer").path("id").asInt());
            if (c == null) {
                return Reply.error(404, "error.customer.notfound", "No such customer.");
            }
            String password = Store.newPassword();
            s.setPassword(c, password);
            s.mail("new-password", c.path("email").asText(), M.createObjectNode()
                    .put("newPassword", password).put("locale", b.path("locale").asText()));
            return Reply.empty(200);
        }

        // ---- postcode ----
        if (r.on("POST", "/rest/postcodeanywhere/is-full-postcode")) {
            JsonNode b = r.json();
            String code = b.path("postCode").asText("").replaceAll("\\s", "").toUpperCase();
            String locale = b.path("companyLocale").asText("en_GB");
            boolean full = locale.endsWith("GB") ? code.matches("[A-Z]{1,2}[0-9][A-Z0-9]?[0-9][A-Z]{2}") : !code.isEmpty();
            return Reply.json(full);
        }
        return null;
    }

    private static Reply update(Store s, JsonNode in) {
        ObjectNode c = s.customers.get(in.path("id").asInt());
        if (c == null) {
            return Reply.error(404, "error.customer.notfound", "No such customer.");
        }
        String email = in.path("email").asText(null);
        if (email != null) {
            ObjectNode other = s.customerByEmail(c.path("companyId").asInt(), email);
            if (other != null && other != c) {
                return Reply.error(409, "error.customer.emailexists", "E-mail already registered.");
            }
        }
        in.fields().forEachRemaining(f -> {
            if (!FIXED.contains(f.getKey()) && !f.getValue().isNull()) {
                c.set(f.getKey(), f.getValue());
            }
        });
        return Reply.json(s.customerOut(c));
    }
}
