/*
 * End-to-end Robolectric tests that drive the app from MainActivity the way a user does: log in,
 * search a postcode, open a branch, add menu items, check out, and read the resulting screens and
 * the backend's stored orders, mail and push ids. Each test builds its path from the private
 * helpers below, which find views by id or text and type, click and select on them. After each
 * action the helpers move the main looper's clock with advance so that delayed work runs before
 * the next assertion. The @Before method records the backend's order ids so that newOrders can
 * return only the orders a test placed.
 */
package evnelia.com.evnelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.norlarex.R;
import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.Host;
import evnelia.com.evnelia.dialog.AddItemDialog;
import evnelia.com.evnelia.dialog.BasketDialog;
import evnelia.com.evnelia.dialog.CheckOutDialog;
import evnelia.com.evnelia.dialog.LoginDialog;
import evnelia.com.evnelia.dialog.MPesaPopupDialog;
import evnelia.com.evnelia.dialog.OrderHistoryDetailDialog;
import evnelia.com.evnelia.dialog.OrderSummaryDialog;
import evnelia.com.evnelia.dialog.SelectStoreDialog;
import evnelia.com.evnelia.dialog.StoreDialog;
import evnelia.com.evnelia.fragment.FragmentMenuStore;

/** Check out, place a cash order and follow it, from MainActivity on. */
public class CheckoutJobsTest extends ScreenTest {

    /**
     * Backend branch ids, used only to set each branch's time zone in the backend before a test
     * runs.
     */
    private static final int WESTMINSTER = 6101;
    private static final int CAMDEN = 6102;

    /** The ids of the orders the backend held when the test began. */
    private final List<Integer> ordersBefore = new ArrayList<>();

    /**
     * Both branches' clocks show early afternoon, when both are open (Camden has opening hours), whatever the
     * time of the run.
     */
    @Before
    public void afternoon() {
        // Taken before any test step, so orders left by earlier tests are never counted; JUnit
        // builds a fresh instance, and so a fresh list, for every test method.
        BackendServer.orders().forEach(o -> ordersBefore.add(o.path("id").asInt()));
        // These set the zone in the backend's branch records, not in the app's loaded branch;
        // tests that need a different clock later change activity.branch directly.
        BackendServer.setBranch(WESTMINSTER, "timeZone", zoneAt(13, 0));
        BackendServer.setBranch(CAMDEN, "timeZone", zoneAt(13, 0));
    }

    /** Job: check out (order type, time, payment, instructions, promo code); the summary's totals. */
    @Test
    public void checkOutShowsTheChargesDiscountsAndPromoCodeInTheSummary() {
        startMain();
        login("bob@example.com", "secret456");
        search("W1D 4DH");
        openStore(0);
        addProduct(1, 0, 2);
        addProduct(1, 2, 2, "Hot");
        View checkout = checkout();
        // Spinner contents are read from the adapter, so these lists include entries the spinner
        // is not showing.
        assertEquals(List.of("DELIVERY", "COLLECTION"), items(checkout, R.id.spin_order_type));
        assertEquals(List.of("ASAP (AROUND 45 minutes)"), items(checkout, R.id.spin_order_time));
        assertEquals(List.of("Cash", "Card"), items(checkout, R.id.spin_payment_method));
        assertEquals("5 Greek Street, Soho", text(checkout, R.id.tv_address));
        assertEquals("W1D 4DH", text(checkout, R.id.tv_post_code));
        type(checkout, R.id.edt_instructions, "Ring twice");

        // A promo code the branch does not have changes nothing: 2 x 7.95 + 2 x 8.50 = 32.90, delivery to W1D
        // under 35.00 costs 3.50, cash delivery from 25.00 takes 3.00 off, taxes 5% of the food and 0.10.
        type(checkout, R.id.edt_promotional_code, "WELCOME1");
        // Seven ids are asked for but six texts come back, because shown drops the hidden
        // surcharge row of a cash order: 32.90 + 3.50 - 3.00 + 1.65 + 0.10 = 35.15.
        click(checkout, R.id.btn_continue);
        View summary = dialog(OrderSummaryDialog.class).getView();
        assertEquals(List.of("DELIVERY [Time: ASAP (AROUND 45 minutes)]", "Payment type: Cash", "£32.90", "£3.50", "-£3.00", "£35.15"),
                shown(summary, R.id.tv_delivery, R.id.tv_payment_type, R.id.tv_sub_total, R.id.tv_dilivery_charge, R.id.tv_order_discount,
                        R.id.tv_sur_charge, R.id.tv_total_price));
        // allTexts reads every label and amount in the tax container, including rows scrolled out
        // of view; 5% of 32.90 is 1.645, displayed as £1.65.
        assertEquals(List.of("Service charge (5%)", "£1.65", "Bag charge", "£0.10"), allTexts(byId(summary, R.id.ln_container)));
        assertEquals("Ring twice", text(byId(summary, R.id.tv_instruction)));

        // The branch's code (any case) takes another 10% of the food off.
        click(summary, R.id.img_back);
        // The discount becomes 3.00 + 3.29 = 6.29, so the total is 32.90 + 3.50 - 6.29 + 1.65 +
        // 0.10 = 31.86.
        type(checkout, R.id.edt_promotional_code, "welcome10");
        click(checkout, R.id.btn_continue);
        summary = dialog(OrderSummaryDialog.class).getView();
        assertEquals(List.of("£32.90", "£3.50", "-£6.29", "£31.86"),
                shown(summary, R.id.tv_sub_total, R.id.tv_dilivery_charge, R.id.tv_order_discount, R.id.tv_sur_charge, R.id.tv_total_price));

        // By card: the 0.50 surcharge is added, the cash-only order discount is not taken.
        click(summary, R.id.img_back);
        // Card total: 32.90 + 3.50 - 3.29 + 0.50 + 1.65 + 0.10 = 35.36.
        select(checkout, R.id.spin_payment_method, "Card");
        click(checkout, R.id.btn_continue);
        summary = dialog(OrderSummaryDialog.class).getView();
        assertEquals(List.of("Payment type: Card", "£32.90", "£3.50", "-£3.29", "£0.50", "£35.36"),
                shown(summary, R.id.tv_payment_type, R.id.tv_sub_total, R.id.tv_dilivery_charge, R.id.tv_order_discount,
                        R.id.tv_sur_charge, R.id.tv_total_price));
        // Going back and forth through the summary never submits, so the backend holds no new
        // order.
        assertEquals(0, newOrders().size());
    }

    /** The checks that stop a checkout, each with its message; the backend takes no order. */
    @Test
    public void checkoutIsRefusedOutsideItsRules() {
        startMain();
        login("alice@example.com", "secret123");
        search("SW1A 2AA");
        openStore(0);
        addProduct(0, 0, 1);
        View checkout = checkout();

        // 3.95 of food: delivery to SW1A needs 12.00, collection by card 5.00.
        click(checkout, R.id.btn_continue);
        // Delivery is the first order type and cash the first payment method, so the first check
        // runs against the delivery minimum.
        assertEquals("The minimum order value is £12.00", ShadowToast.getTextOfLatestToast());
        select(checkout, R.id.spin_order_type, "COLLECTION");
        select(checkout, R.id.spin_payment_method, "Card");
        click(checkout, R.id.btn_continue);
        assertEquals("The minimum order amount for CARD and COLLECTION is £5.00", ShadowToast.getTextOfLatestToast());

        // Carol's one address, NW1 7PG, lies outside every zone of Westminster.
        click(checkout, R.id.img_back);
        // Logs out and in as Carol; the basket and the open store stay, so proceed alone reaches
        // checkout again.
        drawer(R.id.nav_logout);
        login("carol@example.com", "secret789");
        checkout = proceed();
        assertEquals("1 Parkway, Camden", text(checkout, R.id.tv_address));
        click(checkout, R.id.btn_continue);
        assertEquals("Sorry, we do not deliver to your postcode", ShadowToast.getTextOfLatestToast());

        // Closing time comes (the branch's clock shows 23:55, its slots end at 23:00; open round the clock, it would
        // stay open past midnight): Westminster takes no pre-orders, so checkout and basket refuse.
        activity.branch.getDayOpeningTimes().forEach(day -> day.getDayTimeSlots().forEach(slot -> slot.setClosingHour(23)));
        // The new zone is set on the app's branch object, so the backend's branch keeps the
        // afternoon clock set in afternoon().
        activity.branch.setTimeZone(zoneAt(23, 55));
        select(checkout, R.id.spin_order_type, "COLLECTION");
        click(checkout, R.id.btn_continue);
        assertEquals("Sorry, the shop is closed at the moment", ShadowToast.getTextOfLatestToast());
        click(checkout, R.id.img_back);
        // Clears the earlier toast with the same text, so the next assertion can only pass on a
        // toast raised by the basket.
        ShadowToast.reset();
        click(dialog(BasketDialog.class).getView(), R.id.btn_proceed_checkout);
        assertEquals("Sorry, the shop is closed at the moment", ShadowToast.getTextOfLatestToast());
        // Neither the checkout nor the summary may be open after the refusal.
        assertNull(shown(CheckOutDialog.class));
        assertNull(shown(OrderSummaryDialog.class));
        assertEquals(0, newOrders().size());
    }

    /** Job: the device's push id is registered for the customer when checkout opens, once. */
    @Test
    public void checkoutRegistersThePushId() {
        startMain();
        login("alice@example.com", "secret123");
        search("SW1A 2AA");
        openStore(0);
        addProduct(0, 0, 4);
        // The device's push id as the OneSignal SDK reports it, the value checkout is expected to
        // store.
        String device = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        View checkout = checkout();
        // Counts stored rows matching both the customer id and this device, so exactly one row
        // means one registration.
        assertEquals(1, pushIds(6190001, device));

        // Once the checkout has gone on, the app's customer carries the id, and a new checkout sends none.
        click(checkout, R.id.btn_continue);
        // The id is read from the first credential of the customer object held by the activity.
        assertEquals(device, activity.customer.getOneSignalCredentials().iterator().next().getPlayerID());
        click(dialog(OrderSummaryDialog.class).getView(), R.id.img_back);
        click(checkout, R.id.img_back);
        proceed();
        // Still one after reopening checkout, so no second row was stored.
        assertEquals(1, pushIds(6190001, device));
    }

    /** Job: a cash order is placed; the store, checkout and summary close and the order's page opens. */
    @Test
    public void aCashOrderIsPlacedAndItsPageOpens() {
        startMain();
        login("alice@example.com", "secret123");
        search("SW1A 2AA");
        openStore(0);
        addProduct(1, 1, 1, "Udon", "Chicken");
        addProduct(0, 0, 2);
        View checkout = checkout();
        type(checkout, R.id.edt_instructions, "Leave at the door");
        click(checkout, R.id.btn_continue);
        // 6.50 + 0.50 + 1.50 + 2 x 3.95 = 16.40, delivery 2.50, taxes 0.82 and 0.10.
        View summary = dialog(OrderSummaryDialog.class).getView();
        assertEquals("£19.82", text(byId(summary, R.id.tv_total_price)));
        // Submitting sends the order and closes the dialogs; newOrders below then holds exactly
        // that order.
        click(summary, R.id.btn_submit_order);

        // Only orders absent from ordersBefore, so the single entry is the one submitted above.
        List<JsonNode> placed = newOrders();
        assertEquals(1, placed.size());
        JsonNode order = placed.get(0);
        assertEquals(List.of("PROCESSED", "DELIVERY", "CASH", "ASAP (AROUND 45 minutes)", "Leave at the door", "Android"),
                values(order, "orderStatus", "orderType", "paymentType", "orderTime", "specialInstructions", "sitePreference"));
        // Lines keep the order of the basket, and each line lists its chosen option ids in stored
        // order.
        assertEquals(List.of("612012 x1 [614003, 614011]", "612001 x2 []"), items(order));
        assertEquals(List.of("Service charge 0.82", "Bag charge 0.10"), taxes(order));
        assertEquals(List.of("10 Downing Street", "Westminster", "SW1A 2AA"),
                values(order.path("customerOrderAddress").path("customerOrderAddressFields"), "fieldValue"));
        assertEquals(List.of("16.40", "2.50", "19.82"), money(order, "amount", "deliveryCharge", "subTotal"));
        // Searches the backend's outbox for a restaurant notification carrying this order's id;
        // any match sets the flag.
        boolean sent = false;
        for (JsonNode mail : BackendServer.outbox()) {
            sent |= mail.path("type").asText().equals("order-to-restaurant") && mail.path("orderId").asInt() == order.get("id").asInt();
        }
        assertTrue("sent to the restaurant", sent);
        // Every dialog on the way to the order is closed; only the order page is left open.
        assertNull(shown(StoreDialog.class));
        assertNull(shown(SelectStoreDialog.class));
        assertNull(shown(CheckOutDialog.class));
        assertNull(shown(OrderSummaryDialog.class));
        View page = dialog(OrderHistoryDetailDialog.class).getView();
        assertEquals("Order ref: " + order.get("id").asInt(), text(page, R.id.tv_trans_id));
        assertEquals("£19.82", text(page, R.id.tv_total));
        // Placing the order empties the activity's basket, and the home screen's basket counter
        // shows 0.
        assertTrue(activity.orderItems.isEmpty());
        assertEquals("0", text(activity.getWindow().getDecorView(), R.id.tv_amount_basket));
    }

    /** Job: the order's page shows the status the backend holds, and a pull fetches it again. */
    @Test
    public void aPlacedOrderShowsTheStatusTheBackendHolds() {
        startMain();
        login("alice@example.com", "secret123");
        search("NW1 7PG");
        openStore(0);
        addProduct(0, 0, 2);
        addProduct(1, 0, 1, "Egg Fried Rice");
        View checkout = checkout();
        select(checkout, R.id.spin_order_type, "COLLECTION");
        // Closing time comes while checking out: Camden takes pre-orders, so the order goes on.
        activity.branch.setTimeZone(zoneAt(3, 0));
        // The order type is COLLECTION, so no delivery charge or postcode check applies.
        click(checkout, R.id.btn_continue);
        click(dialog(OrderSummaryDialog.class).getView(), R.id.btn_submit_order);

        // The transaction id is what BackendServer.confirmOrder uses to find the order.
        String transId = newOrders().get(0).path("transId").asText();
        View page = dialog(OrderHistoryDetailDialog.class).getView();
        // Lets the order page finish loading before its status is read.
        advance(3000);
        assertEquals("Pending", text(page, R.id.tv_status));
        pull(page);
        assertEquals("Pending", text(page, R.id.tv_status));
        // Changes the status only in the backend; the page shows it after the next pull, not
        // before.
        BackendServer.confirmOrder(transId, "ACCEPTED", null);
        pull(page);
        assertEquals("Accepted", text(page, R.id.tv_status));
    }

    /** Job: an order paid by M-Pesa shows how to pay it, with its reference and total. */
    @Test
    public void anMPesaOrderShowsHowToPayIt() {
        startMain();
        login("bob@example.com", "secret456");
        search("NW1 7PG");
        openStore(0);
        addProduct(0, 1, 3);
        View checkout = checkout();
        select(checkout, R.id.spin_order_type, "COLLECTION");
        // M-Pesa is offered only at this branch for collection; the Westminster checkout above
        // lists only Cash and Card.
        assertEquals(List.of("Cash", "Card", "M-Pesa"), items(checkout, R.id.spin_payment_method));
        select(checkout, R.id.spin_payment_method, "M-Pesa");
        click(checkout, R.id.btn_continue);
        click(dialog(OrderSummaryDialog.class).getView(), R.id.btn_submit_order);

        JsonNode order = newOrders().get(0);
        assertEquals("MPESA", order.path("paymentType").asText());
        // 3 x 3.20 = 9.60 and 2.5% service charge.
        List<String> howToPay = texts(dialog(MPesaPopupDialog.class).getView());
        // Texts are taken in view-tree order, so indexes 1 to 3 depend on the popup's layout
        // order.
        assertEquals("Order ref: " + order.get("id").asInt(), howToPay.get(1));
        assertEquals("Order total: £9.84", howToPay.get(2));
        assertTrue(howToPay.get(3).startsWith("To pay by M-Pesa:"));
        click(dialog(MPesaPopupDialog.class).getView(), R.id.btn_ok);
        assertNull(shown(MPesaPopupDialog.class));
        View page = dialog(OrderHistoryDetailDialog.class).getView();
        // The popup closed; the order page behind it loads its status as in the previous test.
        advance(3000);
        assertEquals("Pending", text(page, R.id.tv_status));
        click(page, R.id.btn_mpesa_popup);
        assertNotNull(shown(MPesaPopupDialog.class));

        // No payment came: the restaurant rejects the order, and the page says why.
        BackendServer.confirmOrder(order.path("transId").asText(), "REJECTED", "No payment received");
        // The page shows the rejection reason in brackets after the status.
        pull(page);
        assertEquals("Rejected (No payment received)", text(page, R.id.tv_status));
    }

    /** Mend: a checkout begun from the home screen's basket closes too once the order is placed. */
    @Test
    public void theCheckoutClosesAfterAnOrderFromTheHomeBasket() {
        startMain();
        login("alice@example.com", "secret123");
        search("SW1A 2AA");
        openStore(0);
        addProduct(1, 0, 2);
        // Closes the store and the store list to return to the home screen, whose own basket is
        // opened next.
        click(dialog(StoreDialog.class).getView(), R.id.img_back);
        click(dialog(SelectStoreDialog.class).getView(), R.id.img_back);
        // The home screen's basket still holds the product added in the store.
        click(activity.getWindow().getDecorView(), R.id.ln_basket);
        View checkout = proceed();
        click(checkout, R.id.btn_continue);
        click(dialog(OrderSummaryDialog.class).getView(), R.id.btn_submit_order);
        assertEquals(1, newOrders().size());
        assertNull(shown(CheckOutDialog.class));
        assertNull(shown(OrderSummaryDialog.class));
        assertNotNull(shown(OrderHistoryDetailDialog.class));
    }

    // ---- reading screens ----

    /** The texts of the views that are shown (they and their row visible), in the order asked for. */
    private static List<String> shown(View root, int... ids) {
        // Ids whose view or parent is hidden add nothing, so the list can be shorter than ids and
        // a missing entry shows up as a shift.
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            View view = byId(root, id);
            // Only the direct parent is checked; a view hidden higher up still counts as shown.
            // Every id must exist outside lists, as byId returns null otherwise.
            if (view.getVisibility() == View.VISIBLE && ((View) view.getParent()).getVisibility() == View.VISIBLE) {
                texts.add(text(view));
            }
        }
        return texts;
    }

    /** A view by id outside the lists (list rows reuse some of the screen's ids). */
    private static View byId(View root, int id) {
        // Depth-first, returning the first match in child order, so the outermost view with the id
        // wins over later siblings.
        if (root.getId() == id) {
            return root;
        }
        // AdapterView subclasses are not searched, so ids reused inside list rows never shadow the
        // screen's own view.
        if (root instanceof ViewGroup && !(root instanceof android.widget.AdapterView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byId(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every text under a view, on screen or scrolled away. */
    private static List<String> allTexts(View root) {
        List<String> texts = new ArrayList<>();
        // Buttons and edit fields are TextView subclasses and so are included; visibility is
        // ignored.
        if (root instanceof TextView) {
            texts.add(text(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(allTexts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Text fields of a JSON object, or one field of each element of a JSON array. */
    private static List<String> values(JsonNode node, String... fields) {
        List<String> values = new ArrayList<>();
        // For arrays only fields[0] is read, one value per element; the other names are ignored.
        if (node.isArray()) {
            node.forEach(element -> values.add(element.path(fields[0]).asText()));
        } else {
            for (String field : fields) {
                values.add(node.path(field).asText());
            }
        }
        return values;
    }

    private static List<String> money(JsonNode node, String... fields) {
        List<String> values = new ArrayList<>();
        for (String field : fields) {
            // Doubles are rounded to two places, so a stored 16.4 is read as "16.40".
            values.add(String.format("%.2f", node.path(field).asDouble()));
        }
        return values;
    }

    /** An order's lines: product id, quantity and the ids of the options chosen. */
    private static List<String> items(JsonNode order) {
        List<String> lines = new ArrayList<>();
        // A line reads e.g. "612012 x1 [614003, 614011]", the options shown in List.toString form.
        for (JsonNode item : order.path("orderItems")) {
            List<Integer> options = new ArrayList<>();
            item.path("orderItemOptions").forEach(o -> options.add(o.path("option").path("id").asInt()));
            lines.add(item.path("product").path("id").asInt() + " x" + item.path("quantity").asInt() + " " + options);
        }
        return lines;
    }

    private static List<String> taxes(JsonNode order) {
        List<String> taxes = new ArrayList<>();
        for (JsonNode tax : order.path("customerOrderTaxes")) {
            // Each entry is the label, a space and the amount to two places, e.g. "Service charge
            // 0.82".
            taxes.add(tax.path("taxLabel").asText() + " " + String.format("%.2f", tax.path("taxAmount").asDouble()));
        }
        return taxes;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The orders the backend has taken since the test began. */
    private List<JsonNode> newOrders() {
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode o : BackendServer.orders()) {
            // Orders are compared by id only, so an order the backend changed since the start is
            // still not counted as new.
            if (!ordersBefore.contains(o.path("id").asInt())) {
                list.add(o);
            }
        }
        return list;
    }

    // ---- the way to checkout, as a user goes ----

    private void login(String email, String password) {
        // Opens the login dialog from the navigation drawer; submitting leaves the caller on the
        // home screen.
        drawer(R.id.nav_login);
        View login = dialog(LoginDialog.class).getView();
        type(login, R.id.edt_username, email);
        type(login, R.id.edt_password, password);
        click(login, R.id.btn_login);
    }

    private void search(String postCode) {
        View home = activity.getWindow().getDecorView();
        type(home, R.id.edt_postcode, postCode);
        click(home, R.id.btn_find_store);
    }

    private void openStore(int row) {
        ListView list = (ListView) dialog(SelectStoreDialog.class).getView().findViewById(R.id.list_view);
        // A row not yet laid out has no child view, so one is built from the adapter to be clicked
        // instead.
        View item = list.getChildAt(row) != null ? list.getChildAt(row) : list.getAdapter().getView(row, null, list);
        item.performClick();
        // Settles, then lets delayed work run so the store dialog and its menu are ready for
        // addProduct.
        Host.settle();
        advance(500);
    }

    /** Opens a product of the store's menu, picks the options named and adds it in the quantity asked for. */
    private void addProduct(int group, int product, int quantity, String... options) {
        FragmentMenuStore menu = null;
        // If several menu fragments are attached, the last one listed is used.
        for (android.support.v4.app.Fragment f : dialog(StoreDialog.class).getChildFragmentManager().getFragments()) {
            if (f instanceof FragmentMenuStore) {
                menu = (FragmentMenuStore) f;
            }
        }
        assertNotNull("menu page", menu);
        ExpandableListView list = (ExpandableListView) menu.getView().findViewById(R.id.menu_list);
        list.expandGroup(group);
        // Row 0 of a group is its description; products follow.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, product + 1));
        list.performItemClick(null, flat, 0);
        Host.settle();
        View add = dialog(AddItemDialog.class).getView();
        for (String option : options) {
            // Options are found by exact label text, and the row is their parent, which is what
            // gets clicked.
            View row = find(add, option);
            assertNotNull("option " + option, row);
            ((View) row.getParent()).performClick();
            Host.settle();
        }
        // The quantity starts at one, so the plus button is pressed quantity - 1 times; 1 or less
        // presses it never.
        for (int i = 1; i < quantity; i++) {
            click(add, R.id.img_plus);
        }
        click(add, R.id.btn_add_to_cart);
        advance(3000);
    }

    /** The store page's basket, then proceed: the checkout screen. */
    private View checkout() {
        // The store page's own basket button, unlike the home screen's used in the last test.
        click(dialog(StoreDialog.class).getView(), R.id.ln_basket);
        return proceed();
    }

    /** Proceed from the open basket to the checkout screen. */
    private View proceed() {
        click(dialog(BasketDialog.class).getView(), R.id.btn_proceed_checkout);
        return dialog(CheckOutDialog.class).getView();
    }

    /** Pulls the order page down: its refresh layout tells its listener, as at the end of a pull; then waits. */
    private static void pull(View page) {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) page.findViewById(R.id.swipeRefreshLayout);
        try {
            // The listener sits in a private field, so reflection fetches it and onRefresh is
            // called directly; a renamed field fails the test as an AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        advance(3000);
    }

    private int pushIds(int customer, String device) {
        int count = 0;
        for (JsonNode p : BackendServer.stored("pushIds")) {
            // Counts rows for this customer whose stored player id equals the device id.
            if (p.path("customerID").asInt() == customer && device.equals(p.path("playerID").asText())) {
                count++;
            }
        }
        return count;
    }

    private static List<String> items(View root, int spinnerId) {
        SpinnerAdapter adapter = ((Spinner) root.findViewById(spinnerId)).getAdapter();
        List<String> items = new ArrayList<>();
        // Each item is turned into a string, so labels compare as the adapter's items print.
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(String.valueOf(adapter.getItem(i)));
        }
        return items;
    }

    private static void select(View root, int spinnerId, String label) {
        Spinner spinner = (Spinner) root.findViewById(spinnerId);
        // Picks the first entry with that label; a missing label fails with "<label> offered".
        int index = items(root, spinnerId).indexOf(label);
        assertTrue(label + " offered", index >= 0);
        spinner.setSelection(index);
        // The selection's listeners run on the main looper, so it is given time before the next
        // step.
        advance(100);
    }

    private static View find(View root, String text) {
        // Depth-first with exact, case-sensitive text; unlike byId it also searches inside lists.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the main looper's clock move on (delayed posts, timers), then settles. */
    private static void advance(long millis) {
        // Runs every main-looper task due within the given time; work due later stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Host.settle();
    }

    /** A fixed-offset zone whose clock shows hour:minute now. */
    private static String zoneAt(int hour, int minute) {
        // The current UTC minute of the day, from 0 to 1439.
        long utcMinute = System.currentTimeMillis() / 60000 % 1440;
        // Adding and removing 720 keeps the offset between -720 and 719 minutes. Example: at UTC
        // 16:40 (1000) for 13:00 (780), floorMod(500, 1440) - 720 = -220, i.e. GMT-03:40.
        long offset = Math.floorMod(hour * 60 + minute - utcMinute + 720, 1440) - 720;
        // The sign is written apart and hours and minutes are taken from the absolute value, so
        // -220 becomes "GMT-03:40" and 65 becomes "GMT+01:05".
        return String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60);
    }
}
