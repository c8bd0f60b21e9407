/*
 * Stand-in backend (tests/start command only): transaction ids, customer orders (create, find,
 * list, status, dispatch to the restaurant, which is only recorded in the outbox) and pricing:
 * the payment surcharge and the order and promo-code discounts, computed from the stored
 * branch's rules (the discount arithmetic is the core's own OrderDiscountRuleService /
 * PromoCodeDiscountRuleService local code).
 */
package backend;

import static backend.BackendServer.M;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.rule.OrderDiscountRule;
import com.selnenix.core.rule.PromoCodeDiscountRule;
import com.selnenix.core.service.OrderDiscountRuleService;
import com.selnenix.core.service.PromoCodeDiscountRuleService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;

final class Orders {

    private static int transSeq;

    private Orders() {
    }

    static Reply handle(Req r, Store s) throws Exception {
        if (r.on("POST", "/rest/transid/new/(old|new)")) {
            ZoneId zone;
            try {
                zone = ZoneId.of(r.text().replace("\"", "").trim());
            } catch (Exception e) {
                zone = ZoneId.of("Europe/London");
            }
            String id = LocalDateTime.now(zone).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", ++transSeq % 10000);
            s.transIds.add(id);
            return Reply.text(id);
        }

        // ---- pricing ----
        if (r.on("POST", "/rest/paymentmethod-rule/charge-surcharge")) {
            JsonNode b = r.json();
            ObjectNode o = (ObjectNode) b.get("customerOrder").deepCopy();
            JsonNode method = storedMethod(s.branch(o.path("branchId").asInt()), b.path("paymentMethod"), o);
            BigDecimal subTotal = Store.dec(o.get("subTotal"));
            BigDecimal sur = BigDecimal.ZERO;
            if (method != null && "ENABLED".equals(method.path("status").asText())) {
                BigDecimal charge = Store.dec(method.get("charge"));
                boolean waived = subTotal.compareTo(Store.dec(method.get("freeAmount"))) < 0
                        && Store.dec(method.get("freeAmount")).compareTo(Store.dec(method.get("minimumAmount"))) >= 0;
                if (!waived && method.path("chargeMode").asInt() == 1) {
                    sur = charge;
                } else if (!waived && method.path("chargeMode").asInt() == 2) {
                    sur = Store.dec(o.get("amount")).multiply(charge);
                }
            }
            sur = Store.money(sur);
            o.put("surCharge", sur);
            o.put("subTotal", subTotal.add(sur));
            return Reply.json(o);
        }
        if (r.on("POST", "/rest/orderdiscount-rule/calculate-discounts")) {
            JsonNode b = r.json();
            ObjectNode o = (ObjectNode) b.get("customerOrder").deepCopy();
            ObjectNode branch = s.branch(o.hasNonNull("branchId") ? o.get("branchId").asInt() : b.path("branch").path("id").asInt());
            Branch rules = new Branch();
            rules.setOrderDiscountRules(M.convertValue(liveRules(branch, "orderDiscountRules", o), new TypeReference<List<OrderDiscountRule>>() { }));
            double discount = new OrderDiscountRuleService().calculateDiscounts(core(o), rules);
            o.put("orderDiscount", Store.money(BigDecimal.valueOf(discount)));
            return Reply.json(o);
        }
        if (r.on("POST", "/rest/promocodediscount-rule/calculate-promocode-discount")) {
            JsonNode b = r.json();
            ObjectNode o = (ObjectNode) b.get("customerOrder").deepCopy();
            ObjectNode branch = s.branch(o.hasNonNull("branchId") ? o.get("branchId").asInt() : b.path("branch").path("id").asInt());
            Branch rules = new Branch();
            rules.setPromoCodeDiscountRules(M.convertValue(liveRules(branch, "promoCodeDiscountRules", o), new TypeReference<List<PromoCodeDiscountRule>>() { }));
            double discount = new PromoCodeDiscountRuleService().calculatePromoCodeDiscounts(core(o), rules);
            o.put("promoCodeDiscount", Store.money(BigDecimal.valueOf(discount)));
            return Reply.json(o);
        }

        // ---- orders ----
        if (r.on("GET", "/rest/customer-order/transid-exists/(.+)")) {
            return Reply.json(s.orderByTransId(r.g[1]) != null);
        }
        if (r.on("GET", "/rest/customer-order/has-placed-order/(\\d+)")) {
            int customer = r.id(1);
            return Reply.json(!Store.filter(s.orders.values(), o -> o.path("customerId").asInt() == customer
                    && "PROCESSED".equals(o.path("orderStatus").asText())).isEmpty());
        }
        if (r.on("POST", "/rest/customer-order")) {
            ObjectNode o = (ObjectNode) r.json().deepCopy();
            String transId = o.path("transId").asText("");
            ObjectNode branch = s.branch(o.path("branchId").asInt());
            if (transId.isEmpty() || branch == null || !s.customers.containsKey(o.path("customerId").asInt())) {
                return Reply.error(422, "error.order.invalid", "An order needs a trans id, a branch and a customer.");
            }
            if (s.orderByTransId(transId) != null) {
                return Reply.error(409, "error.order.transid", "Trans id " + transId + " is used already.");
            }
            int id = s.newId();
            o.put("id", id);
            o.remove("review");
            if (!o.hasNonNull("orderDate")) {
                o.put("orderDate", Store.now(branch));
            }
            if (!o.hasNonNull("orderStatus")) {
                o.put("orderStatus", "PENDING");
            }
            o.path("customerOrderTaxes").forEach(t -> ((ObjectNode) t).put("customerOrderId", id));
            for (JsonNode item : o.path("orderItems")) {
                int itemId = s.newId();
                ((ObjectNode) item).put("id", itemId);
                item.path("orderItemOptions").forEach(op -> ((ObjectNode) op).put("orderItemId", itemId));
            }
            s.orders.put(id, o);
            return Reply.json(s.orderOut(o, true));
        }
        if (r.on("GET", "/rest/customer-order/transid/(.+)")) {
            ObjectNode o = s.orderByTransId(r.g[1]);
            return o == null ? Reply.error(404, "error.order.notfound", "No order " + r.g[1]) : Reply.json(s.orderOut(o, true));
        }
        if (r.on("GET", "/api/v1/customerorders/(\\d+)")) {
            ObjectNode o = s.orders.get(r.id(1));
            return o == null ? Reply.error(404, "error.order.notfound", "No order " + r.g[1])
                    : Reply.json(s.orderOut(o, !Catalog.words(r.q("excludeFields")).contains("orderitems")));
        }
        if (r.on("GET", "/api/v1/customerorders")) {
            return list(r, s);
        }
        if (r.on("GET", "/rest/customer-order/get-last-orderdate/customer/(\\d+)/branch/(\\d+)")) {
            int customer = r.id(1);
            int branch = r.id(2);
            List<ObjectNode> mine = Store.filter(s.orders.values(), o -> o.path("customerId").asInt() == customer
                    && o.path("branchId").asInt() == branch);
            // The date of the last order before the newest one (the order being sent now).
            mine.sort(Comparator.comparingInt(o -> o.get("id").asInt()));
            String last = null;
            for (ObjectNode o : mine.subList(0, Math.max(0, mine.size() - 1))) {
                String date = o.path("orderDate").asText();
                if ("PROCESSED".equals(o.path("orderStatus").asText()) && (last == null || date.compareTo(last) > 0)) {
                    last = date;
                }
            }
            return last == null ? Reply.empty(200) : Reply.text(last);
        }
        if (r.on("POST", "/rest/customer-order/update-orderdate-status")) {
            JsonNode in = r.json();
            ObjectNode o = in.hasNonNull("id") ? s.orders.get(in.get("id").asInt()) : s.orderByTransId(in.path("transId").asText());
            if (o == null) {
                return Reply.error(404, "error.order.notfound", "No such order.");
            }
            for (String f : new String[] {"orderStatus", "orderDate", "orderConfirmationStatus", "orderConfirmationStatusMessage"}) {
                if (in.hasNonNull(f)) {
                    o.set(f, in.get(f));
                }
            }
            return Reply.json(s.orderOut(o, true));
        }
        if (r.on("PUT", "/rest/customer-order/send-order")) {
            JsonNode b = r.json();
            JsonNode sent = b.path("customerOrder");
            ObjectNode o = sent.hasNonNull("id") ? s.orders.get(sent.get("id").asInt()) : s.orderByTransId(sent.path("transId").asText());
            if (o == null) {
                return Reply.error(404, "error.order.notfound", "No such order.");
            }
            ObjectNode branch = s.branch(o.path("branchId").asInt());
            ObjectNode details = M.createObjectNode().put("orderId", o.get("id").asInt()).put("transId", o.path("transId").asText())
                    .put("branchId", o.path("branchId").asInt()).put("customerEmail", b.path("customer").path("email").asText())
                    .put("sendFax", o.path("sendFax").asBoolean()).put("sendSms", o.path("sendSms").asBoolean())
                    .put("phoneNotify", o.path("phoneNotify").asBoolean()).put("paymentType", o.path("paymentType").asText());
            details.set("lastOrderDate", b.path("lastOrderDate").isMissingNode() ? M.nullNode() : b.get("lastOrderDate"));
            s.mail("order-to-restaurant", branch == null ? "" : branch.path("emailOrder").asText(), details);
            s.mail("order-to-customer", b.path("customer").path("email").asText(), M.createObjectNode()
                    .put("orderId", o.get("id").asInt()).put("transId", o.path("transId").asText()));
            return Reply.empty(200);
        }
        return null;
    }

    /** Filters: companyID, branchID, customerID, transID, orderStatus, orderConfirmationStatus, orderType, paymentType, fromDate, toDate. */
    private static Reply list(Req r, Store s) {
        Integer company = r.qi("companyID");
        Integer branch = r.qi("branchID");
        Integer customer = r.qi("customerID");
        String from = r.q("fromDate");
        String to = r.q("toDate");
        List<ObjectNode> list = Store.filter(s.orders.values(), o -> {
            ObjectNode b = s.branch(o.path("branchId").asInt());
            String date = o.path("orderDate").asText();
            return (company == null || (b != null && b.path("companyId").asInt() == company))
                    && (branch == null || o.path("branchId").asInt() == branch)
                    && (customer == null || o.path("customerId").asInt() == customer)
                    && same(r.q("transID"), o, "transId") && same(r.q("orderStatus"), o, "orderStatus")
                    && same(r.q("orderConfirmationStatus"), o, "orderConfirmationStatus")
                    && same(r.q("orderType"), o, "orderType") && same(r.q("paymentType"), o, "paymentType")
                    && (from == null || date.compareTo(from) >= 0) && (to == null || date.substring(0, Math.min(date.length(), to.length())).compareTo(to) <= 0);
        });
        String column = r.q("orderByColumn") == null ? "orderDate" : r.q("orderByColumn");
        Comparator<ObjectNode> order = Comparator.comparing((ObjectNode o) -> o.path(column).asText()).thenComparingInt(o -> o.get("id").asInt());
        list.sort("asc".equalsIgnoreCase(r.q("order")) ? order : order.reversed());
        boolean items = !Catalog.words(r.q("excludeFields")).contains("orderitems");
        ArrayNode out = M.createArrayNode();
        Store.page(list, r.qi("offset"), r.qi("limit")).forEach(o -> out.add(s.orderOut(o, items)));
        return Reply.json(out);
    }

    private static boolean same(String wanted, ObjectNode o, String field) {
        return wanted == null || wanted.equals(o.path(field).asText());
    }

    /** The branch's own payment method for the one sent: by id, else by payment type and order type. */
    private static JsonNode storedMethod(ObjectNode branch, JsonNode sent, ObjectNode order) {
        if (branch == null) {
            return null;
        }
        for (JsonNode m : branch.path("paymentMethods")) {
            if (sent.hasNonNull("id") ? m.path("id").asInt() == sent.get("id").asInt()
                    : m.path("paymentType").asText().equals(order.path("paymentType").asText())
                    && m.path("orderType").asText().equals(order.path("orderType").asText())) {
                return m;
            }
        }
        return null;
    }

    /** The branch's rules that are live today and fit the order's payment type and order type. */
    private static ArrayNode liveRules(ObjectNode branch, String field, ObjectNode order) {
        ArrayNode live = M.createArrayNode();
        if (branch == null) {
            return live;
        }
        LocalDate today = Store.today(branch);
        for (JsonNode rule : branch.path(field)) {
            String expiry = rule.path("expiryDate").asText("");
            if (rule.path("active").asBoolean() && !rule.path("archive").asBoolean()
                    && (expiry.isEmpty() || !LocalDate.parse(expiry.substring(0, 10)).isBefore(today))
                    && fits(rule.path("paymentType").asText(""), order.path("paymentType").asText())
                    && fits(rule.path("orderType").asText(""), order.path("orderType").asText())) {
                live.add(rule);
            }
        }
        return live;
    }

    private static boolean fits(String ruleValue, String orderValue) {
        return ruleValue.isEmpty() || ruleValue.equals("ALL") || ruleValue.equals(orderValue);
    }

    /** The order fields the core's discount rules read. */
    private static CustomerOrder core(ObjectNode o) {
        CustomerOrder order = new CustomerOrder();
        order.setOrderType(o.path("orderType").asText(null));
        order.setPaymentType(o.path("paymentType").asText(null));
        order.setPromoCode(o.path("promoCode").asText(null));
        order.setAmount(Store.dec(o.get("amount")));
        return order;
    }
}
