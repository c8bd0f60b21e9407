/*
 * Stand-in backend (tests/start command only): store reviews. Count and average cover the
 * published (ENABLED) reviews; the list holds every status, newest first; a new review is kept
 * as DISABLED (awaiting moderation) and is attached to its order.
 */
package backend;

import static backend.BackendServer.M;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;

/**
 * Answers the review paths from the shared Store and returns null when no path matches. Count and
 * average come from Store. The list filters by company and branch, then reverses insertion order
 * before paging. A new review is accepted only for an existing order of the same customer that has
 * no review yet.
 */
final class Reviews {

    private Reviews() {
    }

    static Reply handle(Req r, Store s) throws Exception {
        if (r.on("GET", "/api/v1/reviews/count")) {
            return Reply.json(s.enabledReviews(r.qi("branchID")).size());
        }
        if (r.on("GET", "/api/v1/reviews/averagescore")) {
            return Reply.json(s.averageScore(r.qi("branchID")));
        }
        if (r.on("GET", "/api/v1/reviews")) {
            Integer company = r.qi("companyID");
            Integer branch = r.qi("branchID");
            List<ObjectNode> list = Store.filter(s.reviews.values(), v -> (company == null || v.path("companyId").asInt() == company)
                    && (branch == null || v.path("branchId").asInt() == branch));
            Collections.reverse(list);
            ArrayNode out = M.createArrayNode();
            Store.page(list, r.qi("offset"), r.qi("limit")).forEach(v -> out.add(s.reviewOut(v)));
            return Reply.json(out);
        }
        if (r.on("GET", "/api/v1/reviews/(\\d+)")) {
            ObjectNode v = s.reviews.get(r.id(1));
            return v == null ? Reply.error(404, "error.review.notfound", "No review " + r.g[1]) : Reply.json(s.reviewOut(v));
        }
        if (r.on("POST", "/api/v1/reviews")) {
            JsonNode in = r.json().path("review");
            ObjectNode order = s.orders.get(in.path("customerOrderId").asInt());
            if (order == null || order.path("customerId").asInt() != in.path("customerId").asInt()) {
                return Reply.error(422, "error.review.order", "No such order of this customer.");
            }
            if (s.reviewOfOrder(order.get("id").asInt()) != null) {
                return Reply.error(409, "error.review.exists", "This order has a review already.");
            }
            ObjectNode v = M.createObjectNode();
            v.put("id", s.newId());
            for (String f : new String[] {"valueForMoney", "deliveryService", "foodQuality", "comment"}) {
                v.set(f, in.path(f).isMissingNode() ? M.nullNode() : in.get(f));
            }
            v.put("status", "DISABLED");
            v.put("customerOrderId", order.get("id").asInt());
            v.put("customerId", order.path("customerId").asInt());
            v.put("branchId", order.path("branchId").asInt());
            ObjectNode branch = s.branch(order.path("branchId").asInt());
            v.put("companyId", branch == null ? in.path("companyId").asInt() : branch.path("companyId").asInt());
            s.reviews.put(v.get("id").asInt(), v);
            return Reply.json(s.reviewOut(v));
        }
        return null;
    }
}
