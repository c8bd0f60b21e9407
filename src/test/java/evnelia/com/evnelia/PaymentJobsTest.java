/*
 * Drives each payment route end to end through the app's own dialogs: a test makes its data with
 * the service clients, walks the screens with toSummary, pays, then checks the orders, charges and
 * mails that BackendServer holds. Billing and branch settings are static state on BackendServer,
 * so the @Before method puts both branches back to unpaid and open before every test. The
 * asynchronous chains are pushed forward only by Host.settle, either directly or through until,
 * which keeps settling until a screen condition holds. PayPal's activity result and the Spreedly
 * page's JavaScript callback are produced by payPalResult and bridge, since neither screen runs
 * under Robolectric.
 */
package evnelia.com.evnelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.webkit.WebView;

import com.fasterxml.jackson.databind.JsonNode;
import com.norlarex.R;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;
import com.selnenix.core.model.Address;
import com.selnenix.core.model.AddressField;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.paymentgateway.StripeUser;
import com.selnenix.core.paymentgateway.request.stripe.StripeChargeRequest;
import com.selnenix.core.paymentgateway.request.stripe.StripeCustomerCardRequest;
import com.selnenix.core.paymentgateway.request.stripe.StripeCustomerRequest;
import com.selnenix.core.service.CustomerOrderService;
import com.selnenix.core.service.TransIDService;
import com.selnenix.core.service.api.v1.AddressService;
import com.selnenix.core.service.api.v1.CustomerService;
import com.selnenix.core.service.api.v1.StripeService;
import com.selnenix.core.service.api.v1.StripeUserService;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.springframework.web.client.RestTemplate;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Host;
import evnelia.com.evnelia.dialog.AddCardStripeDialog;
import evnelia.com.evnelia.dialog.AddItemDialog;
import evnelia.com.evnelia.dialog.BasketDialog;
import evnelia.com.evnelia.dialog.CardBookDialog;
import evnelia.com.evnelia.dialog.CheckOutDialog;
import evnelia.com.evnelia.dialog.LoginDialog;
import evnelia.com.evnelia.dialog.OrderHistoryDetailDialog;
import evnelia.com.evnelia.dialog.OrderHistoryDialog;
import evnelia.com.evnelia.dialog.OrderSummaryDialog;
import evnelia.com.evnelia.dialog.PayByCardDialog;
import evnelia.com.evnelia.dialog.PayByStripeDialog;
import evnelia.com.evnelia.dialog.SelectStoreDialog;
import evnelia.com.evnelia.dialog.StoreDialog;
import evnelia.com.evnelia.fragment.FragmentMenuStore;

/**
 * Paying by card (Stripe with a new or a saved card, Spreedly's page) and by PayPal, from the app's start
 * through the real screens against the backend replacement. Billing answers unpaid unless a test sets it paid.
 * The phone's parts (PayPal's PaymentActivity, the Spreedly page's script) are played here.
 */
public class PaymentJobsTest extends ScreenTest {

    /**
     * Branch ids passed to BackendServer.setBranch, to savedCards' Stripe requests and to the
     * order built in interruptedPayment; toSummary reaches a branch only through the postcode
     * search.
     */
    private static final int WESTMINSTER = 6101;
    private static final int CAMDEN = 6102;
    private static final String DECLINED = "Your card was declined for the following reason: Your card was declined.\n"
            + "Please try another payment method or another card";
    /**
     * Counts the members made in this JVM so names and phone numbers differ; it is static, so it
     * keeps growing across tests and is never reset.
     */
    private static int members;

    @Before
    public void unpaidAndOpen() {
        // Tests turn billing on with setPaid(true) and BackendServer's state outlives a test, so
        // each test starts from unpaid again.
        BackendServer.setPaid(false);
        // Opening hours depend on the clock (Camden's, and Westminster's last 15 minutes before midnight): both
        // branches get a time zone in which it is 12:45 now, when both are open.
        lunchTime(WESTMINSTER);
        lunchTime(CAMDEN);
    }

    // ---- jobs ----

    @Test
    public void payByStripeWithANewCard() {
        // A fresh member for each test, so lastOrderOf and the stored-record lookups by customer
        // id see only this test's data.
        Customer bob = member("5 Greek Street", "W1D 4DH");
        // 15.25 of food: with its 5% service charge the total is 20.1125, shown as £20.11
        View summary = toSummary(bob, "W1D 4DH", false, new int[][] {{0, 2}, {1, 1}, {2, 1}});
        click(summary, R.id.btn_submit_order);
        View pay = dialog(PayByStripeDialog.class).getView();
        // 15.25 plus 5% gives 20.1125, which the dialog rounds to two places for its button label.
        assertTrue(texts(pay).contains("Pay now (£20.11)"));

        // a harmless mistake: the card has no expiry and CVC, so the widget gives no card and nothing is sent
        type(pay, com.stripe.android.R.id.et_add_source_card_number_ml, "4242424242424242");
        // The widget returns no card while expiry and CVC are empty, so the dialog shows a toast
        // and makes no backend call.
        click(pay, R.id.btn_pay_now);
        assertEquals("Invalid card details", ShadowToast.getTextOfLatestToast());
        // No Stripe customer record for this email proves that the invalid attempt sent nothing.
        assertNull(where(BackendServer.stored("stripeCustomers"), "email", bob.getEmail()));

        card(pay, "4242424242424242", "1230", "123");
        ((CheckBox) pay.findViewById(R.id.ckb_save_card)).setChecked(true);
        // Paid is set only now, so the charge made by the next click succeeds.
        BackendServer.setPaid(true);
        click(pay, R.id.btn_pay_now);
        // The payment runs several backend calls in turn; until settles until the order detail is
        // shown or 30 seconds pass.
        until(() -> shown(OrderHistoryDetailDialog.class) != null);

        assertNull(shown(PayByStripeDialog.class));
        assertNull(shown(OrderSummaryDialog.class));
        JsonNode order = lastOrderOf(bob);
        detailShows(order, "£20.11");
        assertEquals("PROCESSED", order.path("orderStatus").asText());
        assertEquals("Stripe", order.path("paymentGateway").asText());
        assertEquals(3, order.path("orderItems").size());
        JsonNode charge = chargeOf(order);
        assertEquals("succeeded", charge.path("result").path("status").asText());
        // The charge amount is in pence: the shown £20.11 becomes "2011".
        assertEquals("2011", charge.path("request").path("amount").asText());
        // 36 characters of hex digits and dashes, the layout of a UUID string.
        assertTrue(charge.path("request").path("idempotencyKey").asText().matches("[0-9a-f-]{36}"));
        assertEquals(order.path("paymentGatewayReference").asText(), charge.path("result").path("id").asText());
        assertEquals(1, dispatches(order));
        // Because the save-card box was ticked, a link from the member to the Stripe customer must
        // exist, and it must name the customer that was charged.
        JsonNode user = find(BackendServer.stored("stripeUsers"), "customerId", bob.getId());
        assertEquals(charge.path("request").path("stripeCustomerID").asText(), user.path("stripeCustomerId").asText());
    }

    @Test
    public void payWithASavedCardAddingAndDeletingCards() {
        Customer alice = member("20 Parliament Street", "SW1A 2AA");
        // Two saved cards: the first number creates the Stripe customer and the second is added to
        // it, both before the app is opened.
        String stripeCustomer = savedCards(alice, "4242424242424242", "4000056655665556");
        // 12.80 of food: with its 5% service charge and the other charges the sum in doubles is 16.540000000000003
        View summary = toSummary(alice, "SW1A 2AA", false, new int[][] {{0, 2}, {0, 2}, {2, 1}});
        click(summary, R.id.btn_submit_order);
        CardBookDialog book = dialog(CardBookDialog.class);
        ListView cards = (ListView) book.getView().findViewById(R.id.list_view);
        // rows gives brand then "Ending nnnn" for each row, so two cards give four strings.
        assertEquals(Arrays.asList("Visa", "Ending 4242", "Visa", "Ending 5556"), rows(cards));

        click(book.getView(), R.id.tv_add_card);
        View add = dialog(AddCardStripeDialog.class).getView();
        // a harmless mistake: a number that fails the card check
        card(add, "5555555555554440", "1130", "321");
        // This number fails the widget's card check, so no card is sent and the list keeps its two
        // rows.
        click(add, R.id.btn_pay_now);
        assertEquals("Invalid card details", ShadowToast.getTextOfLatestToast());
        card(add, "5555555555554444", "1130", "321");
        click(add, R.id.btn_pay_now);
        // The add dialog closes only after the backend has added the card.
        until(() -> shown(AddCardStripeDialog.class) == null);
        assertEquals("Card added", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Visa", "Ending 4242", "Visa", "Ending 5556", "MasterCard", "Ending 4444"), rows(cards));
        // The newly added card is the one selected in the book.
        assertEquals(Arrays.asList(false, false, true), checked(cards));
        // The backend's sources list the cards in the order they were added.
        assertEquals(Arrays.asList("4242", "5556", "4444"), last4s(sources(stripeCustomer)));

        // delete the first card, confirming the alert
        cards.getChildAt(0).findViewById(R.id.img_delete_address).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is asynchronous; waiting for its toast ensures both the list and the backend
        // have updated before the checks.
        until(() -> "Card deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("Visa", "Ending 5556", "MasterCard", "Ending 4444"), rows(cards));
        assertEquals(Arrays.asList("5556", "4444"), last4s(sources(stripeCustomer)));

        // choose the Visa ending 5556 and pay with it
        cards.getChildAt(0).performClick();
        // Clicking the first row, now the Visa ending 5556, selects it and clears the others.
        assertEquals(Arrays.asList(true, false), checked(cards));
        BackendServer.setPaid(true);
        click(book.getView(), R.id.btn_pay_now);
        until(() -> shown(OrderHistoryDetailDialog.class) != null);

        // After the deletion that card is first in the customer's sources.
        String visa5556 = sources(stripeCustomer).get(0).path("id").asText();
        // Paying with a chosen card makes it the Stripe customer's default source.
        assertEquals(visa5556, stripeCustomerOf(stripeCustomer).path("defaultSource").asText());
        JsonNode order = lastOrderOf(alice);
        detailShows(order, "£16.54");
        assertEquals("PROCESSED", order.path("orderStatus").asText());
        JsonNode charge = chargeOf(order);
        assertEquals("succeeded", charge.path("result").path("status").asText());
        assertEquals(visa5556, charge.path("result").path("source").asText());
        // 16.540000000000003 shows as £16.54 and is charged as 1654 pence.
        assertEquals("1654", charge.path("request").path("amount").asText());
        assertEquals(1, dispatches(order));
    }

    @Test
    public void aSecondPaymentIsCaughtByTheIdempotencyKeys() {
        Customer dave = member("5 Greek Street", "W1D 4DH");
        // Stores a PENDING order whose charge already succeeded, under the key returned here,
        // before the app starts.
        String earlier = interruptedPayment(dave);
        // a harmless mistake: a wrong password first
        startMain();
        drawer(R.id.nav_login);
        View login = dialog(LoginDialog.class).getView();
        type(login, R.id.edt_username, dave.getEmail());
        type(login, R.id.edt_password, "secret21");
        click(login, R.id.btn_login);
        assertEquals(activity.getString(R.string.wrong_email_pass), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isLogin);
        click(login, R.id.img_back);
        // activity is already set, so toSummary does not restart the app and logs in again on the
        // same screen.
        View summary = toSummary(dave, "W1D 4DH", false, new int[][] {{0, 1}, {1, 1}, {1, 4}});
        click(summary, R.id.btn_submit_order);
        View pay = dialog(PayByStripeDialog.class).getView();
        card(pay, "4242424242424242", "1230", "123");
        BackendServer.setPaid(true);
        click(pay, R.id.btn_pay_now);
        // The app's charge is refused as a duplicate of the earlier successful payment, and the
        // dialog shows its duplicate panel instead of an error.
        until(() -> pay.findViewById(R.id.ln_duplicate_idempotencykey).getVisibility() == View.VISIBLE);

        // The earlier key record is looked up by customer id; its creation time is the date quoted
        // in the panel.
        JsonNode earlierKey = find(BackendServer.stored("idempotencyKeys"), "customerID", dave.getId());
        assertTrue(texts(pay).contains("You have already made a successful payment for this order on "
                + earlierKey.path("customerDateCreated").asText()));
        JsonNode order = lastOrderOf(dave);
        // The latest order has no charge of its own: the duplicate check stops the payment before
        // a charge is stored.
        assertEquals("PENDING", order.path("orderStatus").asText());
        assertNull(chargeOf(order));

        // view the last order: the payment screens close and the order history opens
        click(pay, R.id.tv_view_last_order);
        assertNotNull(dialog(OrderHistoryDialog.class));
        assertNull(shown(PayByStripeDialog.class));

        // pay again from the basket: this time a new order is processed, with a fresh key
        click(activity.getWindow().getDecorView(), R.id.ln_basket);
        // The basket still holds the items, so checkout can start again without revisiting the
        // menu.
        click(dialog(BasketDialog.class).getView(), R.id.btn_proceed_checkout);
        View checkout = dialog(CheckOutDialog.class).getView();
        select((Spinner) checkout.findViewById(R.id.spin_payment_method), activity.getString(R.string.card));
        click(checkout, R.id.btn_continue);
        click(dialog(OrderSummaryDialog.class).getView(), R.id.btn_submit_order);
        View again = dialog(PayByStripeDialog.class).getView();
        card(again, "4242424242424242", "1230", "123");
        click(again, R.id.btn_pay_now);
        // The second attempt meets the duplicate panel again; choosing to process a new order is
        // what lets it go through.
        until(() -> again.findViewById(R.id.ln_duplicate_idempotencykey).getVisibility() == View.VISIBLE);
        click(again, R.id.tv_process_new_order);
        until(() -> shown(OrderHistoryDetailDialog.class) != null);

        JsonNode paid = lastOrderOf(dave);
        // The items total £20.27, the same as the subtotal stored by interruptedPayment.
        detailShows(paid, "£20.27");
        assertEquals("PROCESSED", paid.path("orderStatus").asText());
        JsonNode charge = chargeOf(paid);
        assertEquals("succeeded", charge.path("result").path("status").asText());
        // The processed charge must carry a fresh key, not the "earlier-" one the duplicate check
        // matched.
        assertTrue(!charge.path("request").path("idempotencyKey").asText().equals(earlier));
        assertEquals(1, dispatches(paid));
    }

    @Test
    public void payByCardThroughSpreedlysPage() {
        // Only the Camden branch gets this order confirmation setting.
        BackendServer.setBranch(CAMDEN, "orderConfirmationSetting", "AUTOCONFIRMED");
        Customer carol = member("1 Parkway", "NW1 7PG");
        // a harmless mistake: a postcode no branch delivers to
        startMain();
        View home = activity.getWindow().getDecorView();
        type(home, R.id.edt_postcode, "E1 6AN");
        click(home, R.id.btn_find_store);
        // No branch delivers to this postcode, so the search only shows a toast and toSummary can
        // search again afterwards.
        assertEquals(activity.getString(R.string.dont_deliver_to_zipcode), ShadowToast.getTextOfLatestToast());
        // 14.40 of food: with delivery and its 2.5% service charge the sum in doubles is 16.759999999999998
        View summary = toSummary(carol, "NW1 7PG", false, new int[][] {{0, 1}, {0, 1}, {0, 1}, {2, 1}, {2, 1}});
        click(summary, R.id.btn_submit_order);
        PayByCardDialog page = dialog(PayByCardDialog.class);
        WebView web = (WebView) page.getView().findViewById(R.id.web_wiew);
        // The dialog builds the page as an HTML string and loads it with a base URL; the shadow
        // keeps the last such string.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The page carries the Spreedly key of the branch the order went to, chosen from that
        // branch's id.
        assertTrue(html.contains("var spreedlyKey = \"env_branch6102\""));
        assertTrue(html.contains("Pay £16.76"));

        BackendServer.setPaid(true);
        // Paid is set first, so the purchase that the bridge call starts succeeds.
        bridge(page, "pm_carol_visa");
        until(() -> shown(OrderHistoryDetailDialog.class) != null);

        JsonNode order = lastOrderOf(carol);
        detailShows(order, "£16.76");
        assertEquals("PROCESSED", order.path("orderStatus").asText());
        assertEquals("Spreedly", order.path("paymentGateway").asText());
        JsonNode purchase = where(BackendServer.stored("spreedlyTransactions"), "order_id", order.path("transId").asText());
        assertEquals(order.path("transId").asText(), purchase.path("order_id").asText());
        assertEquals("pm_carol_visa", purchase.path("payment_method_token").asText());
        // 16.759999999999998 shows as £16.76 and is sent as 1676 pence.
        assertEquals(1676, purchase.path("amount").asInt());
        // The order keeps the Spreedly transaction token as its gateway reference.
        assertEquals(purchase.path("token").asText(), order.path("paymentGatewayReference").asText());
        assertEquals(1, dispatches(order));
    }

    @Test
    public void payByPayPal() {
        Customer erin = member("5 Greek Street", "W1D 4DH");
        // With collection chosen, the summary offers PayPal even though the checkout spinner is
        // set to card.
        View summary = toSummary(erin, "W1D 4DH", true, new int[][] {{0, 1}, {1, 1}});
        assertTrue(texts(summary).contains("Pay with PayPal"));
        click(summary, R.id.btn_submit_order);
        // Submitting stores the order and then starts PayPal's activity for a result; until waits
        // for that start.
        until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        JsonNode order = lastOrderOf(erin);
        assertEquals("PENDING", order.path("orderStatus").asText());
        assertEquals("PayPal", order.path("paymentGateway").asText());
        Intent payment = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        PayPalPayment thing = payment.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        // The amount handed to PayPal must equal the order's stored subtotal, as text.
        assertEquals(order.path("subTotal").asText(), thing.toJSONObject().optString("amount"));

        // a harmless mistake: the customer cancels PayPal's screen; nothing is verified, and paying again starts it again
        shadowOf(activity).receiveResult(payment, Activity.RESULT_CANCELED, null);
        // Settles the work that follows the cancelled result before checking that no verification
        // was stored.
        Host.settle();
        assertNull(find(BackendServer.stored("payPalPayments"), "customerOrderID", order.path("id").asInt()));
        // After cancelling, submitting again starts PayPal again on the same order: the customer
        // still has exactly one order.
        click(summary, R.id.btn_submit_order);
        until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(1, count(BackendServer.orders(), "customerId", erin.getId()));
        payment = shadowOf(activity).getNextStartedActivityForResult().intent;

        BackendServer.setPaid(true);
        // System.out is captured while the approved result is handled, and is put back in the
        // finally block even if until fails.
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        try {
            shadowOf(activity).receiveResult(payment, Activity.RESULT_OK, payPalResult(thing, "PAY-ERIN-1"));
            until(() -> shown(OrderHistoryDetailDialog.class) != null);
        } finally {
            System.setOut(out);
        }
        // The PayPal payment id must appear neither on standard output nor in the Android log.
        assertFalse("the payment's details stay out of the log", console.toString().contains("PAY-ERIN-1"));
        assertFalse(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains("PAY-ERIN-1")));

        JsonNode paid = lastOrderOf(erin);
        detailShows(paid, "£12.74");
        assertEquals("PROCESSED", paid.path("orderStatus").asText());
        assertEquals("PAY-ERIN-1", paid.path("paymentGatewayReference").asText());
        // The verification record is found by the order's id and shows the approved state.
        assertEquals("approved", find(BackendServer.stored("payPalPayments"), "customerOrderID", paid.path("id").asInt()).path("state").asText());
        assertEquals(1, dispatches(paid));
    }

    // ---- the error paths these jobs rest on (billing answers unpaid) ----

    @Test
    public void declinedStripeChargesShowTheirPanelAndLeadBackToCheckout() {
        Customer frank = member("5 Greek Street", "W1D 4DH");
        // a Stripe customer saved earlier whose last card was deleted: the new card is added to it
        String stripeCustomer = savedCards(frank, "4000056655665556");
        // Removing every card leaves a Stripe customer with no sources, so the new card is saved
        // to that existing customer.
        deleteCards(stripeCustomer);
        View summary = toSummary(frank, "W1D 4DH", false, new int[][] {{0, 1}, {1, 1}, {1, 4}});
        click(summary, R.id.btn_submit_order);
        View pay = dialog(PayByStripeDialog.class).getView();
        card(pay, "4242424242424242", "1230", "123");
        ((CheckBox) pay.findViewById(R.id.ckb_save_card)).setChecked(true);
        // Billing is unpaid here, so the charge is declined.
        click(pay, R.id.btn_pay_now);
        until(() -> pay.findViewById(R.id.ln_error_message).getVisibility() == View.VISIBLE);

        assertTrue(texts(pay).contains(DECLINED));
        // The back arrow is hidden while the error panel is shown, leaving the try-again link as
        // the way out.
        assertEquals(View.INVISIBLE, pay.findViewById(R.id.img_back).getVisibility());
        JsonNode order = lastOrderOf(frank);
        assertEquals("PENDING", order.path("orderStatus").asText());
        assertEquals("failed", chargeOf(order).path("result").path("status").asText());
        assertEquals(0, dispatches(order));
        // The card is saved even though the charge failed.
        assertEquals(Arrays.asList("4242"), last4s(sources(stripeCustomer)));

        // try again: back to checkout, continue, and the saved card is offered in the card book
        assertEquals("Back to checkout", text(pay, R.id.tv_try_again));
        click(pay, R.id.tv_try_again);
        assertNull(shown(PayByStripeDialog.class));
        assertNull(shown(OrderSummaryDialog.class));
        // The try-again link closes both payment dialogs; continuing from checkout now opens the
        // card book because a saved card exists.
        click(dialog(CheckOutDialog.class).getView(), R.id.btn_continue);
        click(dialog(OrderSummaryDialog.class).getView(), R.id.btn_submit_order);
        View book = dialog(CardBookDialog.class).getView();
        // Pays with the book's selected card, which billing also declines.
        click(book, R.id.btn_pay_now);
        until(() -> book.findViewById(R.id.ln_error_message).getVisibility() == View.VISIBLE);
        assertTrue(texts(book).contains(DECLINED));
        assertEquals("failed", chargeOf(lastOrderOf(frank)).path("result").path("status").asText());
        click(book, R.id.tv_try_again);
        assertNull(shown(CardBookDialog.class));
        assertNotNull(dialog(CheckOutDialog.class));
        // No idempotency key record exists for a customer whose charges all failed.
        assertNull(find(BackendServer.stored("idempotencyKeys"), "customerID", frank.getId()));
    }

    @Test
    public void aRefusedSpreedlyPurchaseShowsItsErrorWithTryAgain() {
        Customer gina = member("1 Parkway", "NW1 7PG");
        View summary = toSummary(gina, "NW1 7PG", false, new int[][] {{0, 1}, {0, 2}, {0, 1}});
        click(summary, R.id.btn_submit_order);
        PayByCardDialog page = dialog(PayByCardDialog.class);
        // With billing unpaid, the purchase for this token is refused.
        bridge(page, "pm_gina_declined");
        View view = page.getView();
        until(() -> view.findViewById(R.id.ln_error_message).getVisibility() == View.VISIBLE);

        assertTrue(texts(view).contains("The payment was declined for the following reason: Your card was declined.\n"
                + "Try with another card or choose to pay by cash."));
        JsonNode order = lastOrderOf(gina);
        assertEquals("PENDING", order.path("orderStatus").asText());
        // No transaction token is stored on a refused order.
        assertTrue(order.path("paymentGatewayReference").isNull());
        // The refused purchase is still recorded, with succeeded false, under the order's transId.
        assertEquals(false, where(BackendServer.stored("spreedlyTransactions"), "order_id", order.path("transId").asText()).path("succeeded").asBoolean());
        assertEquals(0, dispatches(order));
        // The link's wording differs in capitals from the Stripe dialogs' "Back to checkout".
        assertEquals("Back To Checkout", text(view, R.id.tv_try_again));
        click(view, R.id.tv_try_again);
        assertNull(shown(PayByCardDialog.class));
        assertNull(shown(OrderSummaryDialog.class));
        assertNotNull(dialog(CheckOutDialog.class));
    }

    @Test
    public void aPayPalVerificationThatDoesNotMatchIsRefused() {
        Customer hank = member("5 Greek Street", "W1D 4DH");
        View summary = toSummary(hank, "W1D 4DH", true, new int[][] {{0, 1}, {1, 1}});
        // Billing is left unpaid, so the backend's check of the returned payment fails.
        click(summary, R.id.btn_submit_order);
        until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent payment = shadowOf(activity).getNextStartedActivityForResult().intent;
        PayPalPayment thing = payment.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        shadowOf(activity).receiveResult(payment, Activity.RESULT_OK, payPalResult(thing, "PAY-HANK-1"));
        // On a failed verification the summary closes, leaving the checkout dialog open.
        until(() -> shown(OrderSummaryDialog.class) == null);

        assertEquals("verify PayPal Payment error. Please try again", ShadowToast.getTextOfLatestToast());
        JsonNode order = lastOrderOf(hank);
        // The verification is stored with the failed state, while the order stays PENDING.
        assertEquals("failed", find(BackendServer.stored("payPalPayments"), "customerOrderID", order.path("id").asInt()).path("state").asText());
        assertEquals("PENDING", order.path("orderStatus").asText());
        assertTrue(order.path("paymentGatewayReference").isNull());
        assertEquals(0, dispatches(order));
        assertNull(shown(OrderHistoryDetailDialog.class));
        assertNotNull(dialog(CheckOutDialog.class));
    }

    // ---- the way there: log in, postcode search, store, items, basket, checkout, summary ----

    /** From the app's start to the order summary of a card order (delivery, or collection when asked). */
    private View toSummary(Customer customer, String postcode, boolean collection, int[][] products) {
        // Reuses a running activity, so a test can start the app itself first and do something on
        // it, as the wrong-password and wrong-postcode steps do.
        if (activity == null) {
            startMain();
        }
        drawer(R.id.nav_login);
        View login = dialog(LoginDialog.class).getView();
        type(login, R.id.edt_username, customer.getEmail());
        // The password member gives every customer it creates.
        type(login, R.id.edt_password, "secret12");
        click(login, R.id.btn_login);
        assertTrue(activity.isLogin);

        View home = activity.getWindow().getDecorView();
        type(home, R.id.edt_postcode, postcode);
        click(home, R.id.btn_find_store);
        ListView stores = (ListView) dialog(SelectStoreDialog.class).getView().findViewById(R.id.list_view);
        // Takes the first branch offered for the postcode.
        stores.getChildAt(0).performClick();
        Host.settle();
        StoreDialog store = dialog(StoreDialog.class);
        FragmentMenuStore menu = fragment(store.getChildFragmentManager(), FragmentMenuStore.class);
        // the menu is fetched 300 ms after the page opens (a CountDownTimer): let that time pass
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The settle after the timer lets the menu request finish before the list is read.
        Host.settle();
        ExpandableListView list = (ExpandableListView) menu.getView().findViewById(R.id.menu_list);
        // Each pair is {group, child} in the menu; a repeated pair adds that item twice, e.g. {0,
        // 2} twice in the saved-card test.
        for (int[] product : products) {
            list.expandGroup(product[0]);
            // The list is expanded first, so the child has a flat position; clicking that position
            // opens the item's add dialog.
            int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(product[0], product[1]));
            list.performItemClick(null, position, 0);
            Host.settle();
            // A settle before this click lets the add dialog finish loading the item.
            click(dialog(AddItemDialog.class).getView(), R.id.btn_add_to_cart);
        }
        // The basket link is clicked on the store dialog's view, which must stay open while items
        // are added.
        click(store.getView(), R.id.ln_basket);
        click(dialog(BasketDialog.class).getView(), R.id.btn_proceed_checkout);

        View checkout = dialog(CheckOutDialog.class).getView();
        // Delivery is the order type unless collection is asked for.
        if (collection) {
            select((Spinner) checkout.findViewById(R.id.spin_order_type), activity.getString(R.string.storeinfo_collection));
        }
        // Card is always chosen here; for collection orders the summary then offers PayPal, as the
        // PayPal tests check.
        select((Spinner) checkout.findViewById(R.id.spin_payment_method), activity.getString(R.string.card));
        click(checkout, R.id.btn_continue);
        return dialog(OrderSummaryDialog.class).getView();
    }

    /**
     * Finds the item whose value equals the label and selects it, settling so the listener's
     * effects finish; a missing label throws an AssertionError.
     */
    private static void select(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no " + label + " in the spinner");
    }

    /**
     * Types into the Stripe widget's three fields; expiry is month then two-digit year, e.g.
     * "1230" for 12/30.
     */
    private static void card(View root, String number, String expiry, String cvc) {
        type(root, com.stripe.android.R.id.et_add_source_card_number_ml, number);
        type(root, com.stripe.android.R.id.et_add_source_expiry_ml, expiry);
        type(root, com.stripe.android.R.id.et_add_source_cvc_ml, cvc);
    }

    // ---- the phone's parts ----

    /** What paybycard.html's script does once Spreedly has tokenised the card: it calls the "activity" bridge. */
    private static void bridge(PayByCardDialog page, String paymentMethodToken) {
        // The Spreedly dialog's WebView; the id's spelling must match the layout.
        WebView web = (WebView) page.getView().findViewById(R.id.web_wiew);
        // The dialog registers its interface under the name "activity", the name the page's script
        // uses.
        PayByCardDialog.MyJavaScriptInterface bridge = (PayByCardDialog.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("activity");
        try {
            // Called first because the page shows progress before handing over the token; its
            // checked exception becomes a test failure.
            bridge.showProgress();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Passes the card token to the dialog, which then runs the purchase chain.
        bridge.processPaymentMethodTokenPOST(paymentMethodToken);
    }

    /** The result PayPal's PaymentActivity returns for an approved sale. */
    private static Intent payPalResult(PayPalPayment payment, String paymentId) {
        // ProofOfPayment and PaymentConfirmation are built through their declared constructors
        // made accessible with setAccessible, so the result matches what the SDK reads back from
        // EXTRA_RESULT_CONFIRMATION.
        try {
            Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(String.class, String.class, String.class, String.class, String.class);
            proof.setAccessible(true);
            Constructor<PaymentConfirmation> confirmation = PaymentConfirmation.class.getDeclaredConstructor(String.class, PayPalPayment.class, ProofOfPayment.class);
            confirmation.setAccessible(true);
            // Wraps the payment handed out in the start intent, so its amount matches the order;
            // the given id becomes the one the backend verifies and stores as the gateway
            // reference.
            PaymentConfirmation confirm = confirmation.newInstance("mock", payment,
                    proof.newInstance("approved", paymentId, "2026-01-01T12:00:00Z", "sale", null));
            return new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirm);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // ---- data the tests make ----

    /** A new member with one address, made through the app's own clients; its password is secret12. */
    private static Customer member(String line1, String postcode) {
        // Any failure from the clients becomes an AssertionError, so it fails the test where the
        // data is made.
        try {
            Customer c = new Customer();
            c.setFirstName("Pay");
            // Incrementing first makes the first member number 1.
            c.setLastName("Tester" + (++members));
            // The nanosecond time keeps emails unique even when the counter starts again in a new
            // JVM.
            c.setEmail("pay" + members + "-" + System.nanoTime() + "@example.com");
            c.setPassword("secret12");
            // The counter is zero-padded to four digits, e.g. member 12 gives "07700900012".
            c.setPhone("0770090" + String.format("%04d", members));
            c.setCompanyId(61);
            CustomerService customers = new CustomerService();
            customers.setRestTemplate(new RestTemplate());
            Customer made = customers.createCustomer(c);
            Address address = new Address();
            address.setCustomerId(made.getId());
            address.setIsDefault(true);
            // Line one, the city and the postcode are the three fields; the postcode here should
            // match the one searched in toSummary.
            address.setAddressFields(Arrays.asList(field("addressLine1", line1), field("addressLine2", "London"),
                    field("postCode", postcode)));
            AddressService addresses = new AddressService();
            addresses.setRestTemplate(new RestTemplate());
            addresses.createAddress(address);
            return made;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The label is the field name in lower case, e.g. "addressLine1" gives "addressline1".
     */
    private static AddressField field(String name, String value) {
        AddressField f = new AddressField();
        f.setFieldName(name);
        f.setLabel(name.toLowerCase());
        f.setFieldValue(value);
        return f;
    }

    /** Cards saved on earlier orders: a Stripe customer made from a token of the first, linked to the member. */
    private static String savedCards(Customer customer, String number, String... more) {
        try {
            StripeCustomerRequest request = new StripeCustomerRequest();
            request.setEmail(customer.getEmail());
            // A token is single-use, so each card gets its own from token.
            request.setToken(token(number));
            request.setCustomerID(customer.getId());
            request.setBranchID(WESTMINSTER);
            String id = stripeService().createStripeCustomer(request);
            // Each extra number is added to the same customer in the order given, which fixes the
            // order of the card book's rows.
            for (String other : more) {
                StripeCustomerCardRequest card = new StripeCustomerCardRequest();
                card.setSource(token(other));
                card.setBranchID(WESTMINSTER);
                stripeService().createCustomerCards(id, card);
            }
            // Links the member to the Stripe customer, which is how the app finds saved cards for
            // the card book.
            StripeUser user = new StripeUser();
            user.setCustomerId(customer.getId());
            user.setStripeCustomerId(id);
            StripeUserService users = new StripeUserService();
            users.setRestTemplate(new RestTemplate());
            users.createStripeUser(user);
            return id;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A card token from the Stripe API stand-in, as the Stripe SDK makes it for the branch's publishable key. */
    private static String token(String number) throws Exception {
        // Every card gets expiry 12/2030 and CVC "123"; only the number varies.
        return new Stripe(RuntimeEnvironment.getApplication(), "pk_test_branch6101")
                .createTokenSynchronous(new Card(number, 12, 2030, "123")).getId();
    }

    private static void deleteCards(String stripeCustomer) {
        try {
            // sources returns a new list, so deleting while looping does not change what is
            // iterated.
            for (JsonNode card : sources(stripeCustomer)) {
                stripeService().deleteCustomerCards(stripeCustomer, card.path("id").asText(), WESTMINSTER);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * An earlier payment that took the money but whose order was never sent: the order is stored PENDING and its
     * charge succeeded. Returns the charge's idempotency key.
     */
    private static String interruptedPayment(Customer customer) {
        try {
            TransIDService transIds = new TransIDService();
            transIds.setRestTemplate(new RestTemplate());
            CustomerOrder order = new CustomerOrder();
            // The order needs a transaction id, since charges are matched to orders by transId in
            // chargeOf.
            order.setTransId(transIds.insertNewTransaction("Europe/London"));
            order.setBranchId(WESTMINSTER);
            order.setCustomerId(customer.getId());
            order.setOrderType("DELIVERY");
            order.setPaymentType("CARD");
            order.setPaymentGateway("Stripe");
            order.setOrderStatus("PENDING");
            // 20.27 matches what the items picked in the duplicate test add up to, so the app's
            // later attempt meets the same amount.
            order.setSubTotal(new BigDecimal("20.27"));
            CustomerOrderService orders = new CustomerOrderService();
            orders.setRestTemplate(new RestTemplate());
            orders.createCustomerOrder(order);

            StripeCustomerRequest request = new StripeCustomerRequest();
            request.setEmail(customer.getEmail());
            request.setToken(token("4242424242424242"));
            request.setCustomerID(customer.getId());
            request.setBranchID(WESTMINSTER);
            StripeChargeRequest charge = new StripeChargeRequest();
            // The same 20.27 in pence.
            charge.setAmount("2027");
            charge.setBranchID(WESTMINSTER);
            charge.setCurrency("GBP");
            charge.setCustomerID(customer.getId());
            // The charge points at the order by its transId, the link that chargeOf and the
            // duplicate check follow.
            charge.setCustomerOrderID(order.getTransId());
            charge.setStripeCustomerID(stripeService().createStripeCustomer(request));
            // A fixed, readable key per customer, so the test can assert that the later charge
            // carries a different one.
            charge.setIdempotencyKey("earlier-" + customer.getId());
            // Paid is switched on only for this call and back off after, so the app's own first
            // attempt still starts from unpaid.
            BackendServer.setPaid(true);
            stripeService().createCharges(charge);
            BackendServer.setPaid(false);
            return charge.getIdempotencyKey();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A new service with its own RestTemplate on each call; none is shared between calls.
     */
    private static StripeService stripeService() {
        StripeService service = new StripeService();
        service.setRestTemplate(new RestTemplate());
        return service;
    }

    /** Moves the branch to a time zone in which it is 12:45 now, so its opening hours hold whatever the clock says. */
    private static void lunchTime(int branchId) {
        // Uses UTC, so the offset is measured from zero.
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        // Minutes from now to 12:45, e.g. at 23:00 UTC this is 765 - 1380 = -615, giving
        // GMT-10:15, where it is 12:45.
        int minutes = 12 * 60 + 45 - (now.getHour() * 60 + now.getMinute());
        // Keeps the offset within -719..720 minutes, e.g. at 00:30 UTC 735 becomes -705, giving
        // GMT-11:45.
        minutes = minutes > 12 * 60 ? minutes - 24 * 60 : minutes;
        // Sign, then hours and minutes of the absolute offset, each two digits.
        BackendServer.setBranch(branchId, "timeZone", String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+",
                Math.abs(minutes) / 60, Math.abs(minutes) % 60));
    }

    // ---- what the backend holds ----

    private static JsonNode lastOrderOf(Customer customer) {
        // Returns the last matching order in the backend's list, or null when the customer has
        // none.
        JsonNode found = null;
        for (JsonNode o : BackendServer.orders()) {
            if (o.path("customerId").asInt() == customer.getId()) {
                found = o;
            }
        }
        return found;
    }

    /**
     * Takes the last charge whose request names the order's transId; null when the order has no
     * charge.
     */
    private static JsonNode chargeOf(JsonNode order) {
        JsonNode found = null;
        for (JsonNode c : BackendServer.stored("stripeCharges")) {
            if (c.path("request").path("customerOrderID").asText().equals(order.path("transId").asText())) {
                found = c;
            }
        }
        return found;
    }

    /**
     * Counts only order-to-restaurant mails for this order's id, so one per successful payment and
     * none for a failed one.
     */
    private static int dispatches(JsonNode order) {
        int n = 0;
        for (JsonNode mail : BackendServer.outbox()) {
            n += mail.path("type").asText().equals("order-to-restaurant") && mail.path("orderId").asInt() == order.path("id").asInt() ? 1 : 0;
        }
        return n;
    }

    /**
     * Null when no Stripe customer has that id.
     */
    private static JsonNode stripeCustomerOf(String id) {
        for (JsonNode c : BackendServer.stored("stripeCustomers")) {
            if (c.path("id").asText().equals(id)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Copies the customer's sources into a new list; it fails with a NullPointerException if the
     * customer is unknown.
     */
    private static List<JsonNode> sources(String stripeCustomer) {
        List<JsonNode> list = new ArrayList<>();
        stripeCustomerOf(stripeCustomer).path("sources").forEach(list::add);
        return list;
    }

    /** The card book's rows as drawn: brand and "Ending nnnn" of each row view. */
    private static List<String> rows(ListView cards) {
        List<String> list = new ArrayList<>();
        // Only row views that currently exist are read, so rows scrolled out of view would be
        // missing.
        for (int i = 0; i < cards.getChildCount(); i++) {
            list.add(text(cards.getChildAt(i), R.id.tv_type));
            list.add(text(cards.getChildAt(i), R.id.tv_card_number));
        }
        return list;
    }

    private static List<Boolean> checked(ListView cards) {
        List<Boolean> list = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            // The radio button is found by an id taken from the OneSignal library's R class.
            list.add(((RadioButton) cards.getChildAt(i).findViewById(com.onesignal.R.id.radio)).isChecked());
        }
        return list;
    }

    /**
     * Last four digits of each card, in the list's order.
     */
    private static List<String> last4s(List<JsonNode> cards) {
        List<String> list = new ArrayList<>();
        cards.forEach(c -> list.add(c.path("last4").asText()));
        return list;
    }

    /**
     * First element whose field equals the value as an int; a missing field reads as 0.
     */
    private static JsonNode find(JsonNode array, String field, int value) {
        for (JsonNode n : array) {
            if (n.path(field).asInt() == value) {
                return n;
            }
        }
        return null;
    }

    /**
     * Counts elements whose field equals the value as an int.
     */
    private static int count(JsonNode array, String field, int value) {
        int n = 0;
        for (JsonNode node : array) {
            n += node.path(field).asInt() == value ? 1 : 0;
        }
        return n;
    }

    /**
     * First element whose field equals the value as text, or null.
     */
    private static JsonNode where(JsonNode array, String field, String value) {
        for (JsonNode n : array) {
            if (n.path(field).asText().equals(value)) {
                return n;
            }
        }
        return null;
    }

    // ---- screens ----

    /** The order detail that follows a payment shows the order's reference and total. */
    private void detailShows(JsonNode order, String total) {
        List<String> shown = texts(dialog(OrderHistoryDetailDialog.class).getView());
        // The failure message lists every text shown, so a wrong total or reference can be seen in
        // the report.
        assertTrue(shown.toString(), shown.contains("Order ref: " + order.path("id").asInt()) && shown.contains(total));
    }

    /** Settles until the screen reaches the state (the payment chains make several calls in turn). */
    private static void until(BooleanSupplier done) {
        // A wall-clock limit of 30 seconds, so a state that never comes fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 30000;
        // Settles at least once, even if the state already holds, so pending work from the last
        // action runs.
        Host.settle();
        // Host.settle runs the pending work on each pass; the loop stops as soon as the condition
        // holds.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Host.settle();
        }
        // The condition is checked once more, so it also fails when the time ran out.
        assertTrue("the screen did not reach the expected state", done.getAsBoolean());
    }

    /**
     * Depth first: each fragment is tested before its children, and the first match in the
     * manager's order is returned; null if none matches.
     */
    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        // getFragments can list nested dialogs and pages, so the child managers must be searched
        // too.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // The menu fragment sits inside the store dialog's child fragments, possibly more than
            // one level down.
            T child = fragment(f.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
