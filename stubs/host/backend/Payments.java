/*
 * Billing stand-ins (tests/start command only; no money moves anywhere): the backend's Stripe
 * proxy (customers, cards, charges, Stripe users, idempotency keys), PayPal verification, the
 * Stripe API's card tokens (api.stripe.com, used by the Stripe SDK; its telemetry hosts are
 * answered and ignored) and Spreedly (core.spreedly.com: purchase, transaction list).
 * Every answer that moves money (Stripe charge, Spreedly purchase, PayPal verification) is unpaid
 * (declined / not approved) unless a test's own call set BackendServer.setPaid(true).
 */
package backend;

import static backend.BackendServer.M;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Routes each request by host: Stripe telemetry hosts get an empty JSON object, api.stripe.com
 * goes to stripeApi, core.spreedly.com goes to spreedly, and every other request is matched
 * against the Stripe-user, Stripe-proxy, idempotency-key and PayPal paths, giving null when none
 * matches. All state lives in the shared Store. A token minted by stripeApi is consumed once by
 * useToken when a proxy customer or card is created, and its card is copied into that customer's
 * sources. charge then takes the customer's defaultSource. A successful charge, Spreedly purchase
 * or PayPal verification records its outcome and writes paymentGatewayReference onto the matching
 * order. Beyond basic input checks, success depends only on Store.paid.
 */
final class Payments {

    private Payments() {
    }

    static Reply handle(Req r, Store s) throws Exception {
        if (r.host.equals("q.stripe.com") || r.host.equals("m.stripe.com")) {
            return Reply.json(M.createObjectNode());
        }
        if (r.host.equals("api.stripe.com")) {
            return stripeApi(r, s);
        }
        if (r.host.equals("core.spreedly.com")) {
            return spreedly(r, s);
        }

        // ---- Stripe users (app customer -> Stripe customer) ----
        if (r.on("GET", "/api/v1/stripeuser/(\\d+)")) {
            ObjectNode u = s.stripeUsers.get(r.id(1));
            return u == null ? Reply.error(404, "error.stripeuser.notfound", "No Stripe user for customer " + r.g[1]) : Reply.json(u);
        }
        if (r.on("POST", "/api/v1/stripeuser")) {
            JsonNode in = r.json().path("stripeUser");
            if (!s.stripeCustomers.containsKey(in.path("stripeCustomerId").asText())) {
                return Reply.error(422, "error.stripeuser.invalid", "No such Stripe customer.");
            }
            ObjectNode u = M.createObjectNode().put("id", s.newId()).put("customerId", in.path("customerId").asInt())
                    .put("stripeCustomerId", in.path("stripeCustomerId").asText());
            s.stripeUsers.put(in.path("customerId").asInt(), u);
            return Reply.json(u);
        }

        // ---- the backend's Stripe proxy ----
        if (r.on("POST", "/api/v1/stripe/customers")) {
            JsonNode in = r.json().path("stripeCustomerRequest");
            ObjectNode card = useToken(s, in.path("token").asText());
            if (card == null) {
                return Reply.json(400, M.createObjectNode().put("message", "No such token: " + in.path("token").asText()));
            }
            String id = "cus_" + key();
            ObjectNode cus = M.createObjectNode().put("id", id).put("object", "customer").put("email", in.path("email").asText())
                    .put("customerID", in.path("customerID").asInt()).put("branchID", in.path("branchID").asInt());
            card.put("customer", id);
            cus.put("defaultSource", card.get("id").asText());
            cus.putArray("sources").add(card);
            s.stripeCustomers.put(id, cus);
            return Reply.json(view(cus));
        }
        if (r.on("PUT", "/api/v1/stripe/customers")) {
            JsonNode in = r.json().path("stripeCustomerRequest");
            ObjectNode cus = s.stripeCustomers.get(in.path("stripeCustomerID").asText());
            String source = in.path("defaultSource").asText(null);
            if (cus == null || (source != null && card(cus, source) == null)) {
                return Reply.empty(400);
            }
            if (source != null) {
                cus.put("defaultSource", source);
            }
            if (in.hasNonNull("email")) {
                cus.put("email", in.get("email").asText());
            }
            return Reply.json(view(cus));
        }
        if (r.on("GET", "/api/v1/stripe/customers/([^/]+)/sources")) {
            ObjectNode cus = s.stripeCustomers.get(r.g[1]);
            if (cus == null) {
                return Reply.error(404, "error.stripe.badrequest.invalidrequesterror", "No such customer: " + r.g[1]);
            }
            ArrayNode data = M.createArrayNode();
            Store.page(list(cus.get("sources")), 0, r.qi("limit")).forEach(data::add);
            return Reply.json(M.createObjectNode().put("object", "list").set("data", data));
        }
        if (r.on("POST", "/api/v1/stripe/customers/([^/]+)/sources")) {
            ObjectNode cus = s.stripeCustomers.get(r.g[1]);
            ObjectNode card = cus == null ? null : useToken(s, r.json().path("stripeCustomerCardRequest").path("source").asText());
            if (card == null) {
                return Reply.error(400, "error.stripe.badrequest.invalidrequesterror", "No such customer or token.");
            }
            card.put("customer", cus.get("id").asText());
            ((ArrayNode) cus.get("sources")).add(card);
            return Reply.json(card);
        }
        if (r.on("DELETE", "/api/v1/stripe/customers/([^/]+)/sources/([^/]+)")) {
            ObjectNode cus = s.stripeCustomers.get(r.g[1]);
            ArrayNode sources = cus == null ? M.createArrayNode() : (ArrayNode) cus.get("sources");
            for (int i = 0; i < sources.size(); i++) {
                if (sources.get(i).path("id").asText().equals(r.g[2])) {
                    sources.remove(i);
                    if (r.g[2].equals(cus.path("defaultSource").asText())) {
                        cus.put("defaultSource", sources.isEmpty() ? null : sources.get(0).path("id").asText());
                    }
                    return Reply.json(M.createObjectNode().put("id", r.g[2]).put("deleted", true));
                }
            }
            return Reply.error(404, "error.stripe.badrequest.invalidrequesterror", "No such source: " + r.g[2]);
        }
        if (r.on("POST", "/api/v1/stripe/charges")) {
            return charge(r.json().path("stripeChargeRequest"), s);
        }
        if (r.on("GET", "/api/v1/idempotencykeys")) {
            // Keys of successful charges whose order is not processed yet: a payment that moved money
            // but did not finish its order, which the app offers to view instead of paying again.
            Integer customer = r.qi("customerID");
            ArrayNode out = M.createArrayNode();
            for (ObjectNode k : s.idempotencyKeys) {
                ObjectNode order = s.orderByTransId(k.path("customerOrderID").asText());
                if ((customer == null || k.path("customerID").asInt() == customer)
                        && (order == null || !"PROCESSED".equals(order.path("orderStatus").asText()))) {
                    out.add(k);
                }
            }
            return Reply.json(out);
        }

        // ---- PayPal verification ----
        if (r.on("POST", "/api/v1/paypal")) {
            JsonNode in = r.json().path("payPalPayment");
            ObjectNode order = s.orders.get(in.path("customerOrderID").asInt());
            if (order == null) {
                return Reply.error(404, "error.paypal.order", "No order " + in.path("customerOrderID").asText());
            }
            ObjectNode answer = M.createObjectNode().put("id", in.path("paymentID").asText())
                    .put("state", s.paid ? "approved" : "failed").put("total", order.path("subTotal").asText())
                    .put("currency", s.currency()).put("saleState", s.paid ? "completed" : "denied");
            if (s.paid) {
                order.put("paymentGatewayReference", in.path("paymentID").asText());
            }
            ObjectNode record = answer.deepCopy().put("customerOrderID", order.get("id").asInt()).put("branchID", in.path("branchID").asInt());
            s.payPalPayments.add(record);
            return Reply.json(answer);
        }
        return null;
    }

    private static Reply charge(JsonNode in, Store s) {
        String key = in.path("idempotencyKey").asText("");
        if (!key.isEmpty() && s.stripeCharges.containsKey(key)) {
            return Reply.json(s.stripeCharges.get(key).get("result"));
        }
        ObjectNode cus = s.stripeCustomers.get(in.path("stripeCustomerID").asText());
        long amount;
        try {
            amount = Long.parseLong(in.path("amount").asText());
        } catch (NumberFormatException e) {
            amount = -1;
        }
        ObjectNode result = M.createObjectNode();
        if (cus == null || cus.path("defaultSource").isNull() || amount <= 0) {
            result.put("status", "failed").put("messageKey", "error.stripe.badrequest.invalidrequesterror")
                    .put("message", cus == null ? "No such customer." : amount <= 0 ? "Invalid amount." : "The customer has no card.");
        } else if (!s.paid) {
            result.put("status", "failed").put("messageKey", "error.stripe.cardexception.carddeclined")
                    .put("message", "Your card was declined.").put("declineCode", "generic_decline");
        } else {
            result.put("status", "succeeded").put("id", "ch_" + key()).put("amount", amount)
                    .put("currency", in.path("currency").asText().toLowerCase()).put("customer", cus.get("id").asText())
                    .put("source", cus.path("defaultSource").asText()).put("description", in.path("description").asText());
            ObjectNode order = s.orderByTransId(in.path("customerOrderID").asText());
            if (order != null) {
                order.put("paymentGatewayReference", result.get("id").asText());
            }
            s.idempotencyKeys.add(M.createObjectNode().put("id", s.newId()).put("idempotencyKey", key)
                    .put("customerID", in.path("customerID").asInt()).put("customerOrderID", in.path("customerOrderID").asText())
                    .put("customerDateCreated", in.hasNonNull("date") ? in.get("date").asText() : Store.now(null)));
        }
        ObjectNode record = M.createObjectNode();
        record.set("request", in);
        record.set("result", result);
        s.stripeCharges.put(key.isEmpty() ? "charge-" + s.newId() : key, record);
        return Reply.json(result);
    }

    /** The card of an unused token, marking the token used; null if there is no such token. */
    private static ObjectNode useToken(Store s, String tokenId) {
        ObjectNode token = s.stripeTokens.get(tokenId);
        if (token == null || token.path("used").asBoolean()) {
            return null;
        }
        token.put("used", true);
        return token.get("card").deepCopy();
    }

    private static ObjectNode card(ObjectNode cus, String cardId) {
        for (JsonNode c : cus.path("sources")) {
            if (c.path("id").asText().equals(cardId)) {
                return (ObjectNode) c;
            }
        }
        return null;
    }

    private static ObjectNode view(ObjectNode cus) {
        return M.createObjectNode().put("id", cus.get("id").asText()).put("email", cus.path("email").asText())
                .put("defaultSource", cus.path("defaultSource").asText(null));
    }

    private static List<JsonNode> list(JsonNode array) {
        List<JsonNode> list = new ArrayList<>();
        array.forEach(list::add);
        return list;
    }

    private static String key() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    // ---- api.stripe.com: card tokens for a branch's publishable key ----

    private static Reply stripeApi(Req r, Store s) {
        if (!r.on("POST", "/v1/tokens")) {
            return stripeError(404, "invalid_request_error", null, "Unrecognized request URL (" + r.method + ": " + r.path + ").");
        }
        String auth = r.header("Authorization");
        // Any publishable key stored on a branch is accepted, with or without the Bearer prefix,
        // whereas Stripe also accepts the account's secret key for creating tokens.
        String apiKey = auth == null ? "" : auth.replaceFirst("^Bearer ", "");
        boolean known = false;
        for (ObjectNode b : s.branches) {
            known |= apiKey.equals(b.path("stripe").path("publicAPIKey").asText());
        }
        if (!known) {
            return stripeError(401, "invalid_request_error", null, "Invalid API Key provided.");
        }
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : r.text().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String number = form.getOrDefault("card[number]", "").replaceAll("\\D", "");
        if (!luhn(number)) {
            return stripeError(402, "card_error", "incorrect_number", "Your card number is incorrect.");
        }
        int month;
        int year;
        try {
            month = Integer.parseInt(form.get("card[exp_month]"));
            year = Integer.parseInt(form.get("card[exp_year]"));
            year = year < 100 ? 2000 + year : year;
        } catch (Exception e) {
            return stripeError(402, "card_error", "invalid_expiry_month", "Your card's expiration date is invalid.");
        }
        YearMonth now = YearMonth.now();
        // A month outside 1 to 12 is answered with the invalid_expiry_year code here, where Stripe
        // reports a bad month as invalid_expiry_month.
        if (month < 1 || month > 12 || YearMonth.of(year, month).isBefore(now)) {
            return stripeError(402, "card_error", "invalid_expiry_year", "Your card's expiration date is invalid.");
        }
        // Funding and country are always credit and GB, and any supplied CVC is marked pass
        // without being checked, whereas Stripe takes funding and country from the card's issuer.
        ObjectNode card = M.createObjectNode().put("id", "card_" + key()).put("object", "card").put("brand", brand(number))
                .put("last4", number.substring(number.length() - 4)).put("exp_month", month).put("exp_year", year)
                .put("funding", "credit").put("country", "GB").put("cvc_check", form.containsKey("card[cvc]") ? "pass" : null);
        card.put("name", form.get("card[name]"));
        ObjectNode token = M.createObjectNode().put("id", "tok_" + key()).put("object", "token").put("client_ip", "127.0.0.1")
                .put("created", Instant.now().getEpochSecond()).put("livemode", false).put("type", "card").put("used", false);
        token.set("card", card);
        s.stripeTokens.put(token.get("id").asText(), token);
        return Reply.json(token);
    }

    private static Reply stripeError(int status, String type, String code, String message) {
        ObjectNode error = M.createObjectNode().put("type", type).put("message", message);
        if (code != null) {
            error.put("code", code);
        }
        return Reply.json(status, M.createObjectNode().set("error", error));
    }

    private static boolean luhn(String number) {
        if (number.length() < 12 || number.length() > 19) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static String brand(String n) {
        int two = Integer.parseInt(n.substring(0, 2));
        int four = Integer.parseInt(n.substring(0, 4));
        if (n.startsWith("4")) return "Visa";
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) return "MasterCard";
        if (two == 34 || two == 37) return "American Express";
        if (n.startsWith("6011") || two == 65 || (four >= 6440 && four <= 6499)) return "Discover";
        if (two == 36 || two == 38 || two == 39 || (four >= 3000 && four <= 3059)) return "Diners Club";
        if (two == 35) return "JCB";
        if (two == 62) return "UnionPay";
        return "Unknown";
    }

    // ---- core.spreedly.com: purchase and transaction list of a branch's gateway ----

    private static Reply spreedly(Req r, Store s) throws Exception {
        String gateway = r.on("POST", "/v1/gateways/([^/]+)/purchase\\.json") || r.on("GET", "/v1/gateways/([^/]+)/transactions\\.json")
                ? r.g[1] : null;
        if (gateway == null) {
            return spreedlyError(404, "errors.not_found", "Unable to find the specified resource.");
        }
        JsonNode config = null;
        for (ObjectNode b : s.branches) {
            if (gateway.equals(b.path("spreedly").path("paymentGatewayToken").asText())) {
                config = b.get("spreedly");
            }
        }
        if (config == null) {
            return spreedlyError(404, "errors.gateway_not_found", "Unable to find the specified gateway.");
        }
        String expected = "Basic " + Base64.getEncoder().encodeToString((config.path("environmentKey").asText() + ":"
                + config.path("accessSecret").asText()).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(r.header("Authorization"))) {
            return spreedlyError(401, "errors.invalid_credentials", "Unable to authenticate using the given environment_key and access_token.");
        }
        if (r.method.equals("GET")) {
            // Every transaction of the gateway comes back in one list, without the paging Spreedly
            // applies to this listing.
            ArrayNode list = M.createArrayNode();
            for (int i = s.spreedlyTransactions.size() - 1; i >= 0; i--) {
                ObjectNode t = s.spreedlyTransactions.get(i);
                if (gateway.equals(t.path("gateway_token").asText())) {
                    list.add(t);
                }
            }
            return Reply.json(M.createObjectNode().set("transactions", list));
        }
        JsonNode in = r.json().path("transaction");
        if (in.path("payment_method_token").asText("").isEmpty() || in.path("amount").asInt(0) <= 0) {
            return spreedlyError(422, "errors.invalid", "A payment method token and a positive amount are required.");
        }
        // The outcome follows only the paid flag, and the payment method token is never looked up,
        // whereas Spreedly rejects an unknown token and lets the card decide the result.
        boolean ok = s.paid;
        String message = ok ? "Succeeded!" : "Your card was declined.";
        ObjectNode t = M.createObjectNode().put("token", "tx_" + key()).put("transaction_type", "Purchase")
                .put("gateway_token", gateway).put("succeeded", ok).put("state", ok ? "succeeded" : "gateway_processing_failed")
                .put("amount", in.path("amount").asInt()).put("currency_code", in.path("currency_code").asText())
                .put("order_id", in.path("order_id").asText()).put("email", in.path("email").asText())
                .put("payment_method_token", in.path("payment_method_token").asText()).put("message", message)
                .put("created_at", Instant.now().toString());
        t.putObject("response").put("success", ok).put("message", message).put("error_code", ok ? "" : "card_declined");
        s.spreedlyTransactions.add(t);
        ObjectNode order = s.orderByTransId(in.path("order_id").asText());
        if (ok && order != null) {
            order.put("paymentGatewayReference", t.get("token").asText());
        }
        return Reply.json(M.createObjectNode().set("transaction", t));
    }

    private static Reply spreedlyError(int status, String key, String message) {
        ObjectNode body = M.createObjectNode();
        body.putArray("errors").addObject().put("key", key).put("message", message);
        return Reply.json(status, body);
    }
}
