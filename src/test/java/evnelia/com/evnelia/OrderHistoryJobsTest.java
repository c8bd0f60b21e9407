/*
 * Tests the order history list, an order's page, reviews and the call button after a real login,
 * checking what is shown against the orders and reviews that BackendServer holds. Each test logs
 * in through LoginDialog and opens the history from the drawer. It then finds rows by order id
 * with positionOf and openRow and reads them through row, all and taxRows. New orders and status
 * changes are written straight to the backend through CustomerOrderService before a pull on the
 * history or on the order's page. closeApp tears the activity down after every test.
 */
package evnelia.com.evnelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.norlarex.R;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.service.CustomerOrderService;
import com.selnenix.core.service.api.v1.CustomerService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.springframework.web.client.RestTemplate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.Host;
import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.LoginDialog;
import evnelia.com.evnelia.dialog.OrderHistoryDetailDialog;
import evnelia.com.evnelia.dialog.OrderHistoryDialog;
import evnelia.com.evnelia.dialog.ReviewDialog;

/**
 * Order history, an order's page, reviewing an order, calling the restaurant, and the
 * history reloading when an open order's status changes. Alice (seed customer 6190001) has twelve
 * processed orders: 6192001/6192003 and 6192301-6192310 (stubs/seed.json).
 */
public class OrderHistoryJobsTest extends ScreenTest {

    /**
     * Seed order ids, picked by state: pending confirmation, card delivery, not yet reviewed,
     * rejected, and already reviewed.
     */
    private static final int PENDING_CAMDEN = 6192310;
    private static final int CARD_DELIVERY = 6192309;
    private static final int UNREVIEWED = 6192308;
    private static final int REJECTED = 6192307;
    private static final int REVIEWED = 6192001;

    @After
    public void closeApp() {
        // The history keeps its open dialogs in a static list; closing the activity empties it,
        // as leaving the app would.
        if (app != null) {
            app.pause().stop().destroy();
        }
    }

    @Test
    public void guestLogsInFromHistoryThenPagesAndPullsHerOrders() {
        startMain();
        drawer(R.id.nav_order_history);
        View history = dialog(OrderHistoryDialog.class).getView();
        assertEquals(View.VISIBLE, history.findViewById(R.id.ln_not_login).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.list_view).getVisibility());

        // Tapping log in closes the history and opens LoginDialog in its place.
        click(history, R.id.btn_login);
        assertNull(shown(OrderHistoryDialog.class));
        View login = dialog(LoginDialog.class).getView();
        type(login, R.id.edt_username, "alice@example.com");
        type(login, R.id.edt_password, "wrong-password");
        click(login, R.id.btn_login);
        assertEquals("Incorrect email or password", ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the customer logged out with the login dialog still open.
        assertFalse(activity.isLogin);
        type(login, R.id.edt_password, "secret123");
        click(login, R.id.btn_login);
        assertTrue(activity.isLogin);

        ListView list = openHistory();
        // The first page holds 10 of the 12 orders.
        assertEquals(10, list.getAdapter().getCount());
        // The first page is the ten newest of her twelve processed orders, as the backend holds them.
        JsonNode stored = storedOrdersOf(6190001);
        assertEquals(12, stored.size());
        // storedOrdersOf sorts the stored orders newest first, so adapter position i must match
        // stored index i for each of the ten.
        for (int i = 0; i < 10; i++) {
            assertEquals(stored.get(i).get("id").asInt(), (int) orderAt(list, i).getId());
        }
        assertEquals(List.of("Sample Takeaway Westminster", "2024-07-20", "PROCESSED", "Payment: Cash", "£22.34"), row(list, 0));
        assertEquals(List.of("Sample Takeaway Westminster", "2024-05-04", "PROCESSED", "Payment: Cash", "£19.24"), row(list, 1));
        assertEquals(List.of("Sample Takeaway Westminster", "2024-04-30", "PROCESSED", "Payment: Card (paid)", "£24.10"), row(list, 3));
        // The child index is the adapter position minus the first visible position. The drawable's
        // class shows the picture was loaded through Picasso.
        assertEquals("PicassoDrawable", ((ImageView) list.getChildAt(3 - list.getFirstVisiblePosition())
                .findViewById(R.id.img_picture)).getDrawable().getClass().getSimpleName());

        // Scrolling to the last row loads the second page: the two oldest orders.
        list.setSelection(9);
        Host.settle();
        later(300);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(List.of(6192302, 6192301), List.of(orderAt(list, 10).getId(), orderAt(list, 11).getId()));

        // An order placed meanwhile (here straight at the backend) shows after a pull, from page one again.
        CustomerOrder placed = placeOrder(6190001);
        // onRefresh is called directly, in place of a pull gesture. It loads page one again, so
        // the count falls back to 10, with the new order first.
        dialog(OrderHistoryDialog.class).onRefresh();
        later(300);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(placed.getId(), orderAt(list, 0).getId());
        // The row shows the stored subTotal, £3.68, and not the £3.50 amount. The date is the
        // first ten characters of orderDate.
        assertEquals(List.of("Sample Takeaway Westminster", placed.getOrderDate().substring(0, 10), "PROCESSED", "Payment: Card (paid)", "£3.68"), row(list, 0));
    }

    @Test
    public void aFirstOrderShowsAfterAPullOnTheEmptyHistory() throws Exception {
        Customer dana = new Customer();
        dana.setFirstName("Dana");
        dana.setLastName("New");
        // nanoTime keeps the email unique on every run, so creating the customer does not collide
        // with one made earlier.
        dana.setEmail("dana-" + System.nanoTime() + "@example.com");
        dana.setPassword("secret12");
        dana.setCompanyId(61);
        CustomerService customers = new CustomerService();
        customers.setRestTemplate(new RestTemplate());
        // createCustomer returns the saved customer, whose id is passed to placeOrder below.
        dana = customers.createCustomer(dana);
        startMain();
        drawer(R.id.nav_login);
        View login = dialog(LoginDialog.class).getView();
        type(login, R.id.edt_username, dana.getEmail());
        type(login, R.id.edt_password, "secret12");
        click(login, R.id.btn_login);
        ListView list = openHistory();
        View history = dialog(OrderHistoryDialog.class).getView();
        // With no orders, the no-order panel shows and the list is hidden. After the pull the two
        // swap.
        assertEquals(View.VISIBLE, history.findViewById(R.id.ln_no_order).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        CustomerOrder placed = placeOrder(dana.getId());
        dialog(OrderHistoryDialog.class).onRefresh();
        later(300);
        assertEquals(View.GONE, history.findViewById(R.id.ln_no_order).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(placed.getId(), orderAt(list, 0).getId());
    }

    @Test
    public void orderPageShowsItemsOptionsTaxesTotalsTimesAndStatus() {
        ListView list = loginAndOpenHistory();
        openRow(list, CARD_DELIVERY);
        View page = dialog(OrderHistoryDetailDialog.class).getView();
        List<String> texts = all(page);
        // texts.toString() is the failure message, so a failing run prints every text found on the
        // page.
        assertTrue(texts.toString(), texts.containsAll(List.of("Sample Takeaway Westminster", "2024-04-30", "19:45", "Order ref: 6192309",
                "Alice Example", "10 Downing Street, Westminster", "SW1A 2AA", "Card", "Ring the top bell", "020 7946 0101")));
        // The items: quantity, name, unit price with its options; options with " - ", a sub-option with "+".
        assertEquals(List.of("1x", "Build Your Own Noodles", "£9.00", " - Egg Noodles", " - King Prawns", " - Add a Sauce",
                "     + Black Bean", "Instruction: Extra crispy", "2x", "Chicken Satay", "£5.50"), all(page.findViewById(R.id.ln_container_parent)));
        // The service charge is 5% of the £20.00 sub total (£9.00 + 2 × £5.50), which is £1.00.
        // Adding £2.50 delivery, £0.50 surcharge and the £0.10 bag gives £24.10.
        assertEquals(List.of("Service charge (5%):", "£1.00", "Bag charge:", "£0.10"), taxRows(page));
        assertEquals("£20.00", text(page, R.id.tv_sub_total));
        assertEquals("£2.50", text(page, R.id.tv_dilivery_charge));
        assertEquals("£0.50", text(page, R.id.tv_sur_charge));
        assertEquals("£24.10", text(page, R.id.tv_total));
        assertEquals("£24.10", text(page, R.id.tv_price_total));
        assertEquals("ASAP (AROUND 45 minutes)", text(page, R.id.tv_estimated_time));
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_processed).getVisibility());
        // The page's total equals the stored order's subTotal field.
        assertEquals("£" + storedOrder(CARD_DELIVERY).get("subTotal").decimalValue(), text(page, R.id.tv_total));

        // A Camden order (order confirmation) the restaurant refused: status with its reason, times; ordered at 12:45.
        click(page, R.id.img_back);
        openRow(list, REJECTED);
        page = dialog(OrderHistoryDetailDialog.class).getView();
        // The rejection reason appears in brackets after the status.
        assertEquals("Rejected (Kitchen closed early)", text(page, R.id.tv_status));
        assertEquals("2024-04-16", text(page, R.id.tv_time_order));
        assertEquals("12:45", text(page, R.id.tv_hour_order));
        assertEquals("Estimated collection time", text(page, R.id.tv_string_time));
        assertEquals("13:15", text(page, R.id.tv_estimated_time));
        assertEquals(List.of("2x", "Avocado Maki (6)", "£3.20"), all(page.findViewById(R.id.ln_container_parent)));
        assertEquals(List.of("Service charge (3%):", "£0.16"), taxRows(page));
        assertEquals("£6.40", text(page, R.id.tv_sub_total));
        assertEquals("£6.56", text(page, R.id.tv_total));
    }

    @Test
    public void reviewIsRefusedWhileIncompleteThenSavedAndItsButtonGoes() {
        ListView list = loginAndOpenHistory();
        openRow(list, UNREVIEWED);
        View page = dialog(OrderHistoryDetailDialog.class).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_review).getVisibility());
        click(page, R.id.btn_review);
        View review = dialog(ReviewDialog.class).getView();
        // Only two of the three scores are set, so the submit is refused on the delivery service
        // and nothing is stored.
        rate(review, R.id.rate_value_for_money, 4);
        rate(review, R.id.rate_food_quality, 5);
        type(review, R.id.edt_comment, "Crispy chicken, quick pickup.");
        click(review, R.id.btn_submit);
        assertEquals("Please rate the delivery service", ShadowToast.getTextOfLatestToast());
        assertNull(reviewOf(UNREVIEWED));

        // The review is saved while the app is in the background.
        rate(review, R.id.rate_delivery_service, 3);
        // The submit is tapped without click(), and awayWhileItEnds() lets the save finish while
        // the app is in the background. The toast still appears and both dialogs close.
        review.findViewById(R.id.btn_submit).performClick();
        awayWhileItEnds();
        assertEquals("Thank you for your review", ShadowToast.getTextOfLatestToast());
        assertNull(shown(ReviewDialog.class));
        assertNull(shown(OrderHistoryDetailDialog.class));
        JsonNode saved = reviewOf(UNREVIEWED);
        assertNotNull(saved);
        // The saved review is DISABLED and holds the three scores as numbers, the comment, the
        // customer and branch 6101.
        assertEquals("DISABLED", saved.get("status").asText());
        assertEquals(4.0, saved.get("valueForMoney").asDouble(), 0);
        assertEquals(3.0, saved.get("deliveryService").asDouble(), 0);
        assertEquals(5.0, saved.get("foodQuality").asDouble(), 0);
        assertEquals("Crispy chicken, quick pickup.", saved.get("comment").asText());
        assertEquals(6190001, saved.get("customerId").asInt());
        assertEquals(6101, saved.get("branchId").asInt());

        openRow(list, UNREVIEWED);
        // Reopening the same order hides the review button, since that order now has a review.
        assertEquals(View.GONE, dialog(OrderHistoryDetailDialog.class).getView().findViewById(R.id.btn_review).getVisibility());
    }

    @Test
    public void callRestaurantAsksThePhonePermissionThenCallsTheBranch() {
        ListView list = loginAndOpenHistory();
        openRow(list, CARD_DELIVERY);
        View page = dialog(OrderHistoryDetailDialog.class).getView();
        assertEquals("Call restaurant", text(page, R.id.btn_contact_support));

        // Refused once: no call.
        click(page, R.id.btn_contact_support);
        // answerCallPermission checks the request, then refuses it.
        answerCallPermission(false);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        // answerCallPermission already took the permission screen off the started-activity queue,
        // so null here means no call was started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(page, R.id.btn_contact_support);
        answerCallPermission(true);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel URI carries the branch's phone number as it is written, spaces included.
        assertEquals("tel:020 7946 0101", call.getData().toString());

        // With the permission held, the next tap calls at once.
        click(page, R.id.btn_contact_support);
        assertEquals("tel:020 7946 0101", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void historyReloadsWhenAnOpenOrdersStatusChanged() {
        ListView list = loginAndOpenHistory();
        // Back from an order whose status did not change leaves the list as it was.
        CustomerOrder before = orderAt(list, 0);
        openRow(list, CARD_DELIVERY);
        click(dialog(OrderHistoryDetailDialog.class).getView(), R.id.img_back);
        later(300);
        assertSame(before, orderAt(list, 0));

        // The row's third text is its status, which the detail page shows in short form.
        assertEquals("Order status: Pending", row(list, positionOf(list, PENDING_CAMDEN)).get(2));
        openRow(list, PENDING_CAMDEN);
        OrderHistoryDetailDialog detail = dialog(OrderHistoryDetailDialog.class);
        assertEquals("Pending", text(detail.getView(), R.id.tv_status));
        // The restaurant accepts the order (the backend's status update, as the order service sends it).
        CustomerOrder accepted = new CustomerOrder();
        accepted.setId(PENDING_CAMDEN);
        accepted.setOrderConfirmationStatus("ACCEPTED");
        // Only the id and the new confirmation status are sent, through the same update the order
        // service uses.
        orderService().updateCustomerOrderOrderDateAndStatus(accepted);
        // A pull on the order's page fetches it again after its 2.5 s spinner.
        detail.onRefresh();
        later(2500);
        assertEquals("Accepted", text(detail.getView(), R.id.tv_status));
        assertEquals("Estimated collection time", text(detail.getView(), R.id.tv_string_time));

        click(detail.getView(), R.id.img_back);
        later(300);
        // Back from an order whose status changed reloads the list. The row shows the new status,
        // and the count of 10 shows the reload began from page one.
        assertEquals(List.of("Sample Takeaway Camden", "2024-05-02", "Order status: Accepted", "Payment: Cash", "£11.53"),
                row(list, positionOf(list, PENDING_CAMDEN)));
        assertEquals(10, list.getAdapter().getCount());
        // The backend itself holds the new status too.
        assertEquals("ACCEPTED", storedOrder(PENDING_CAMDEN).get("orderConfirmationStatus").asText());
    }

    @Test
    public void rowsButtonsAndReviewChecksFollowTheBranchAndOrder() {
        ListView list = loginAndOpenHistory();
        // Order-confirmation branches (Camden) show the confirmation status; the others the raw order status.
        assertEquals(List.of("Sample Takeaway Camden", "2024-04-16", "Order status: Rejected", "Payment: Cash", "£6.56"),
                row(list, positionOf(list, REJECTED)));
        assertEquals(List.of("Sample Takeaway Camden", "2024-04-09", "Order status: Accepted", "Payment: Card (paid)", "£5.43"),
                row(list, positionOf(list, 6192306)));
        // A payment type without a label of its own is shown as it is.
        assertEquals(List.of("Sample Takeaway Westminster", "2024-04-02", "PROCESSED", "Payment: MPESA", "£9.90"),
                row(list, positionOf(list, 6192305)));
        // Only Alice's processed orders are listed (Bob's and Carol's are not).
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every loaded row belongs to customer 6190001.
            assertEquals(6190001, (int) orderAt(list, i).getCustomerId());
        }

        // A tap locks the list for 2.5 s against repeated taps.
        openRow(list, REJECTED);
        // The list is disabled straight after the tap.
        assertFalse(list.isEnabled());
        View page = dialog(OrderHistoryDetailDialog.class).getView();
        // Camden has no reviews: no review button.
        assertEquals(View.GONE, page.findViewById(R.id.btn_review).getVisibility());
        click(page, R.id.img_back);
        // It is enabled again once the 2.5 s have passed.
        later(2500);
        assertTrue(list.isEnabled());

        // An order that has its review already: no review button either.
        openRow(list, REVIEWED);
        page = dialog(OrderHistoryDetailDialog.class).getView();
        assertEquals(View.GONE, page.findViewById(R.id.btn_review).getVisibility());
        click(page, R.id.img_back);
        later(2500);

        // The three scores are checked in turn; the comment may stay empty.
        openRow(list, 6192304);
        click(dialog(OrderHistoryDetailDialog.class).getView(), R.id.btn_review);
        View review = dialog(ReviewDialog.class).getView();
        click(review, R.id.btn_submit);
        // The first missing score is named first.
        assertEquals("Please rate value for money", ShadowToast.getTextOfLatestToast());
        rate(review, R.id.rate_value_for_money, 2);
        rate(review, R.id.rate_delivery_service, 2);
        click(review, R.id.btn_submit);
        // Value for money and delivery are now set, so the refusal moves on to food quality, and
        // still nothing is stored.
        assertEquals("Please rate the food quality", ShadowToast.getTextOfLatestToast());
        assertNull(reviewOf(6192304));
        rate(review, R.id.rate_food_quality, 1);
        click(review, R.id.btn_submit);
        // The review is saved with an empty comment.
        assertEquals("", reviewOf(6192304).get("comment").asText());
    }

    // ---- helpers ----


    private ListView loginAndOpenHistory() {
        startMain();
        drawer(R.id.nav_login);
        View login = dialog(LoginDialog.class).getView();
        type(login, R.id.edt_username, "alice@example.com");
        type(login, R.id.edt_password, "secret123");
        click(login, R.id.btn_login);
        // Fails at once if the login did not go through, before the history opens.
        assertTrue(activity.isLogin);
        return openHistory();
    }

    private ListView openHistory() {
        drawer(R.id.nav_order_history);
        // later(300) gives the first page time to load.
        later(300);
        return (ListView) dialog(OrderHistoryDialog.class).getView().findViewById(R.id.list_view);
    }

    /** Scrolls the row of that order into view and taps it; the order's page opens. */
    private void openRow(ListView list, int orderId) {
        int position = positionOf(list, orderId);
        // Scrolling first makes sure the row has a child view. The child index is the position
        // minus the first visible position.
        list.setSelection(position);
        Host.settle();
        // The row's position is passed as the item id as well.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        Host.settle();
    }

    private static int positionOf(ListView list, int orderId) {
        // Searches only the rows loaded so far, so an order on a page not yet loaded fails the
        // test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (orderAt(list, i).getId() == orderId) {
                return i;
            }
        }
        throw new AssertionError("no row for order " + orderId);
    }

    private static CustomerOrder orderAt(ListView list, int position) {
        return (CustomerOrder) list.getAdapter().getItem(position);
    }

    /** The texts a row shows, scrolled into view. */
    private static List<String> row(ListView list, int position) {
        // Scrolling the row into view first, then the child index is found as in openRow.
        list.setSelection(position);
        Host.settle();
        return texts(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /** The texts of the shown views under a view, also those scrolled out of the window. */
    private static List<String> all(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped along with its whole subtree. A view scrolled out
        // of the window is still collected, because only its own visibility is checked.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The tax rows the order's page adds under its totals. */
    private static List<String> taxRows(View page) {
        // ln_container holds the label and value pairs of the tax rows, read in layout order.
        return all(page.findViewById(R.id.ln_container));
    }

    private static void rate(View review, int id, float stars) {
        ((RatingBar) review.findViewById(id)).setRating(stars);
    }

    /** Checks that CALL_PHONE was asked for, then answers on the permission screen as the user would. */
    private void answerCallPermission(boolean grant) {
        // The request must use MainActivity.REQUEST_CALL and ask for CALL_PHONE alone.
        assertEquals(MainActivity.REQUEST_CALL, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(List.of(Manifest.permission.CALL_PHONE), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // The permission screen's intent is taken off the queue here, so receiveResult can answer
        // it and later checks see only the call.
        Intent screen = shadowOf(activity).getNextStartedActivity();
        if (grant) {
            // Granting before the answer means later permission checks find CALL_PHONE held, which
            // lets the third tap call at once.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        }
        // The names and results arrays run in parallel, one result for each permission name.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.CALL_PHONE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, answer);
        Host.settle();
    }

    private static CustomerOrderService orderService() {
        // Builds a new service with a plain RestTemplate on every call.
        CustomerOrderService service = new CustomerOrderService();
        service.setRestTemplate(new RestTemplate());
        return service;
    }

    /** Places a processed card order for the customer at Westminster, as another device would. */
    private static CustomerOrder placeOrder(int customerId) {
        CustomerOrder order = new CustomerOrder();
        // nanoTime makes the transaction id unique for each order placed.
        order.setTransId("placed-" + System.nanoTime());
        order.setCustomerId(customerId);
        order.setBranchId(6101);
        order.setOrderType("COLLECTION");
        order.setPaymentType("CARD");
        order.setOrderStatus("PROCESSED");
        order.setOrderConfirmationStatus("AUTOCONFIRMED");
        // The amount is £3.50 and the subTotal £3.68. The history row shows the subTotal.
        order.setAmount(new BigDecimal("3.50"));
        order.setDeliveryCharge(BigDecimal.ZERO);
        order.setSurCharge(new BigDecimal("0.00"));
        order.setOrderDiscount(BigDecimal.ZERO);
        order.setPromoCodeDiscount(BigDecimal.ZERO);
        order.setSubTotal(new BigDecimal("3.68"));
        try {
            return orderService().createCustomerOrder(order);
        } catch (Exception e) {
            // The checked exception from createCustomerOrder is wrapped so callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    private static JsonNode storedOrder(int id) {
        for (JsonNode order : BackendServer.orders()) {
            // Fails with an AssertionError when no stored order has this id.
            if (order.get("id").asInt() == id) {
                return order;
            }
        }
        throw new AssertionError("no stored order " + id);
    }

    /** The customer's processed orders as the backend holds them, newest first. */
    private static JsonNode storedOrdersOf(int customerId) {
        List<JsonNode> mine = new ArrayList<>();
        BackendServer.orders().forEach(o -> {
            // Keeps only this customer's PROCESSED orders, the same set the history lists.
            if (o.get("customerId").asInt() == customerId && "PROCESSED".equals(o.get("orderStatus").asText())) {
                mine.add(o);
            }
        });
        // Sorts by comparing orderDate as text, descending. This is newest first while the dates
        // are written year first with fixed-width fields.
        mine.sort((a, b) -> b.get("orderDate").asText().compareTo(a.get("orderDate").asText()));
        // Returned as an array node so callers can use size() and get(i).
        return JsonNodeFactory.instance.arrayNode().addAll(mine);
    }

    private static JsonNode reviewOf(int orderId) {
        for (JsonNode review : BackendServer.reviews()) {
            // Returns null when the order has no review, which the tests use to prove nothing was
            // saved.
            if (review.get("customerOrderId").asInt() == orderId) {
                return review;
            }
        }
        return null;
    }
}
