/*
 * Drives the app's address screens end to end under Robolectric and checks each outcome against
 * four copies of the same data: the backend's records, the rows on screen, the customer saved in
 * the "customer" preference and the customer held by the activity. Each test logs in first,
 * because login starts the main activity that every later helper reads from. Screen helpers open
 * dialogs, type, click and then settle the main looper, waiting out progress dialogs. Data helpers
 * read the backend's JSON records and turn every address into one comma-joined string, so a
 * backend record, a list row and a saved address can be compared as plain strings.
 */
package evnelia.com.evnelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.Gson;
import com.norlarex.R;
import com.selnenix.core.model.Address;
import com.selnenix.core.model.AddressField;
import com.selnenix.core.model.Customer;
import com.selnenix.core.rule.AddressFieldRule;
import com.selnenix.core.service.api.v1.AddressService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.springframework.web.client.RestTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import backend.BackendServer;
import backend.Host;
import evnelia.com.evnelia.dialog.AddItemDialog;
import evnelia.com.evnelia.dialog.AddNewAddressDialog;
import evnelia.com.evnelia.dialog.AddressBookDialog;
import evnelia.com.evnelia.dialog.BasketDialog;
import evnelia.com.evnelia.dialog.CheckOutDialog;
import evnelia.com.evnelia.dialog.DeliveryAddressDialog;
import evnelia.com.evnelia.dialog.EditAddressDialog;
import evnelia.com.evnelia.dialog.LoginDialog;
import evnelia.com.evnelia.dialog.SelectAreaDialog;
import evnelia.com.evnelia.dialog.SelectCityDialog;
import evnelia.com.evnelia.dialog.SelectStoreDialog;
import evnelia.com.evnelia.dialog.StoreDialog;

/**
 * Delivery addresses: the account's address list, adding and editing an address (postcode and
 * city/area companies), and choosing, adding, editing and deleting the delivery address at checkout. The
 * backend keeps its data for the whole class, so each test reads what a customer holds before it acts.
 */
public class AddressJobsTest extends ScreenTest {

    /**
     * Customer ids that held() matches against each backend record's customerId, and that
     * makeAddress writes into new records; each must be the id of the account the same test logs
     * into.
     */
    private static final int ALICE = 6190001;
    private static final int BOB = 6190002;
    private static final int CAROL = 6190003;

    @Test
    public void accountListShowsDeletesAndOpensAnAddress() throws Exception {
        // Created through the REST service before login, so the address list the app loads at
        // login already holds it; its id is kept to check later that the backend record is gone.
        Address made = makeAddress(ALICE, "7 Smith Square", "Westminster", "SW1P 3HZ");
        login("alice@example.com", "secret123");
        drawer(R.id.nav_addresses);
        View list = dialog(DeliveryAddressDialog.class).getView();
        // Read only after the list opens, since the backend keeps earlier tests' data; more than
        // one address is needed so that a row 0 is still left to open after the delete.
        List<String> before = stored(ALICE);
        assertTrue(before.size() > 1);
        assertEquals(before, rows(list));

        // Found by its joined text because the row order follows the backend's order.
        int index = before.indexOf("7 Smith Square, Westminster, SW1P 3HZ");
        row(list, index).findViewById(R.id.img_delete_address).performClick();
        // Settling lets the confirmation dialog appear so that clickYes finds it as the latest
        // dialog.
        Host.settle();
        clickYes();
        assertEquals(activity.getString(R.string.alert_deleted), ShadowToast.getTextOfLatestToast());
        // Searches the whole backend dump, archived records included, so the record must be gone,
        // not just hidden; the trailing comma ends the number, so id 12 does not match a record
        // with id 123.
        assertFalse(BackendServer.addresses().toString().contains("\"id\":" + made.getId() + ","));
        List<String> after = stored(ALICE);
        assertEquals(before.size() - 1, after.size());
        assertEquals(after, rows(list));
        // A delete must reach the saved preference and the activity's customer as well as the
        // screen and backend.
        assertEquals(after, saved());
        assertEquals(after, describe(activity.customer.getAddresses()));

        ListView listView = (ListView) list.findViewById(R.id.list_view);
        // Opens the edit form for the first row; the same 2600 wait follows each item click that
        // opens the edit form from the account list.
        listView.performItemClick(row(list, 0), 0, 0);
        later(2600);
        assertNull("the list closes under the edit form", shown(DeliveryAddressDialog.class));
        View edit = dialog(EditAddressDialog.class).getView();
        // The three edit fields, joined with empty ones dropped, must equal that row's stored
        // string.
        assertEquals(after.get(0), join(text(edit, R.id.edt_address_line1), text(edit, R.id.edt_address_line2),
                text(edit, R.id.edt_post_code)));
    }

    @Test
    public void addAddressFromTheAccountList() {
        login("bob@example.com", "secret456");
        drawer(R.id.nav_addresses);
        View list = dialog(DeliveryAddressDialog.class).getView();
        // The count is read after opening, so it includes addresses left by earlier tests; the new
        // address is expected at this index.
        int count = stored(BOB).size();
        click(list, R.id.btn_add_new_address);
        View form = dialog(AddNewAddressDialog.class).getView();
        type(form, R.id.edt_address_line1, "221B Baker Street");
        type(form, R.id.edt_address_line2, "Marylebone");
        // Only the outward part of a postcode: the add form refuses it with a toast and nothing is
        // sent.
        type(form, R.id.edt_post_code, "NW1");
        submit(form);
        assertEquals("Please enter Full Postcode", ShadowToast.getTextOfLatestToast());
        assertEquals(count, stored(BOB).size());

        // The request ends while the app is in the background.
        type(form, R.id.edt_post_code, "NW1 6XE");
        // Clicked directly instead of through submit, so nothing settles before awayWhileItEnds
        // runs.
        form.findViewById(R.id.btn_submit).performClick();
        awayWhileItEnds();
        settleBusy();
        assertEquals(activity.getString(R.string.add_address_success), ShadowToast.getTextOfLatestToast());
        assertNull(shown(AddNewAddressDialog.class));
        List<String> after = stored(BOB);
        assertEquals(count + 1, after.size());
        // The new address is appended, so it sits at the old count's index.
        assertEquals("221B Baker Street, Marylebone, NW1 6XE", after.get(count));
        // A postcode-only company stores exactly these three fields in this order.
        assertEquals("[addressLine1, addressLine2, postCode]", fieldNames(last(BOB)).toString());
        assertEquals(after, rows(list));
        assertEquals(after, saved());
    }

    @Test
    public void addAndEditAnAddressForACityAreaCompany() {
        login("bob@example.com", "secret456");
        // Changed on the in-memory company before the drawer opens, so the form built afterwards
        // shows the city and area pickers.
        activity.company.setDeliveryZoneType("CITYAREA");
        drawer(R.id.nav_addresses);
        View list = dialog(DeliveryAddressDialog.class).getView();
        int count = stored(BOB).size();
        click(list, R.id.btn_add_new_address);
        View form = dialog(AddNewAddressDialog.class).getView();
        assertEquals(View.VISIBLE, form.findViewById(R.id.ln_city_area).getVisibility());
        assertEquals("the company's postCode rule keeps the postcode", View.VISIBLE, form.findViewById(R.id.ln_zipcode).getVisibility());
        type(form, R.id.edt_address_line1, "Flat 2");
        type(form, R.id.edt_address_line2, "3 Oxford Road");
        // A partial postcode is typed before the pickers, so the refusal happens with city and
        // area already set.
        type(form, R.id.edt_post_code, "M1 5");
        pickCity(form, "Manchester");
        pickArea(form, "Ancoats");
        assertEquals("Manchester", text(form, R.id.tv_city));
        assertEquals("Ancoats", text(form, R.id.tv_area));
        submit(form);
        assertEquals("Please enter Full Postcode", ShadowToast.getTextOfLatestToast());
        assertEquals(count, stored(BOB).size());

        type(form, R.id.edt_post_code, "M1 5QA");
        submit(form);
        assertEquals(activity.getString(R.string.add_address_success), ShadowToast.getTextOfLatestToast());
        // Stored values follow the field order checked on the next line: both lines, city, area,
        // then postcode.
        assertEquals("Flat 2, 3 Oxford Road, Manchester, Ancoats, M1 5QA", stored(BOB).get(count));
        assertEquals("[addressLine1, addressLine2, city, area, postCode]", fieldNames(last(BOB)).toString());
        assertEquals(stored(BOB), rows(list));
        assertEquals(stored(BOB), saved());

        ListView listView = (ListView) list.findViewById(R.id.list_view);
        // The new address's row is at index count, so that position and id open its edit form.
        listView.performItemClick(row(list, count), count, count);
        later(2600);
        View edit = dialog(EditAddressDialog.class).getView();
        assertEquals("Manchester", text(edit, R.id.tv_city));
        assertEquals("Ancoats", text(edit, R.id.tv_area));
        // Only the area changes; the city picked earlier stays.
        pickArea(edit, "Didsbury");
        submit(edit);
        assertEquals(activity.getString(R.string.updated_address), ShadowToast.getTextOfLatestToast());
        assertEquals("Flat 2, 3 Oxford Road, Manchester, Didsbury, M1 5QA", stored(BOB).get(count));
        // The list is looked up again after the edit form closes, and its rows must show the
        // edited area.
        assertEquals(stored(BOB), rows(dialog(DeliveryAddressDialog.class).getView()));
        assertEquals(stored(BOB), saved());
    }

    @Test
    public void editAddressFromTheAccountList() {
        login("alice@example.com", "secret123");
        drawer(R.id.nav_addresses);
        View list = dialog(DeliveryAddressDialog.class).getView();
        List<String> before = stored(ALICE);
        ListView listView = (ListView) list.findViewById(R.id.list_view);
        listView.performItemClick(row(list, 0), 0, 0);
        later(2600);
        View edit = dialog(EditAddressDialog.class).getView();
        type(edit, R.id.edt_address_line1, "10A Downing Street");
        // The edit form refuses a partial postcode with the string resource, not with the add
        // form's literal text.
        type(edit, R.id.edt_post_code, "SW1A 2");
        submit(edit);
        assertEquals(activity.getString(R.string.full_postcode_required), ShadowToast.getTextOfLatestToast());
        // A refused edit leaves every backend address as it was.
        assertEquals(before, stored(ALICE));

        type(edit, R.id.edt_post_code, "SW1A 2AB");
        submit(edit);
        assertEquals(activity.getString(R.string.updated_address), ShadowToast.getTextOfLatestToast());
        assertNull(shown(EditAddressDialog.class));
        List<String> after = stored(ALICE);
        assertEquals(before.size(), after.size());
        // The regex allows any second line between the new first line and the postcode, since row
        // 0's other fields come from the backend; the failure message shows the actual string.
        assertTrue(after.get(0), after.get(0).matches("10A Downing Street, .*SW1A 2AB"));
        assertEquals(after, rows(dialog(DeliveryAddressDialog.class).getView()));
        assertEquals(after, saved());
    }

    @Test
    public void checkoutChoosesAddsEditsAndDeletesTheDeliveryAddress() {
        login("carol@example.com", "secret789");
        View checkout = openCheckout();
        List<String> start = stored(CAROL);
        // Checkout opens with the customer's first stored address chosen.
        assertEquals(start.get(0), shownAddress(checkout));

        click(checkout, R.id.ln_delivery_address);
        View book = dialog(AddressBookDialog.class).getView();
        assertEquals(start, rows(book));
        click(book, R.id.tv_add_new_address);
        // Choosing to add from the address book closes the book before the add form is filled.
        assertNull(shown(AddressBookDialog.class));
        addAddress("2 Jamestown Road", "Camden", "NW1 7BY");
        List<String> added = stored(CAROL);
        assertEquals(start.size() + 1, added.size());
        // After adding, checkout switches to the address just added.
        assertEquals("the new address is selected", "2 Jamestown Road, Camden, NW1 7BY", shownAddress(checkout));
        assertEquals(added, saved());

        click(checkout, R.id.ln_delivery_address);
        book = dialog(AddressBookDialog.class).getView();
        assertEquals(added, rows(book));
        // The newest address is last in the list and its radio button is the checked one.
        assertTrue(((RadioButton) row(book, added.size() - 1).findViewById(R.id.radio)).isChecked());
        // Tapping a row's container chooses that address and closes the book.
        row(book, 0).findViewById(R.id.ln_container).performClick();
        Host.settle();
        assertNull(shown(AddressBookDialog.class));
        assertEquals(added.get(0), shownAddress(checkout));

        click(checkout, R.id.ln_delivery_address);
        book = dialog(AddressBookDialog.class).getView();
        int last = added.size() - 1;
        row(book, last).findViewById(R.id.img_edit_address).performClick();
        // The edit form opened from the book is read after a shorter wait than from the account
        // list.
        later(400);
        View edit = dialog(EditAddressDialog.class).getView();
        assertEquals("2 Jamestown Road", text(edit, R.id.edt_address_line1));
        type(edit, R.id.edt_address_line1, "4 Jamestown Road");
        submit(edit);
        assertEquals(activity.getString(R.string.updated_address), ShadowToast.getTextOfLatestToast());
        List<String> edited = stored(CAROL);
        assertEquals("4 Jamestown Road, Camden, NW1 7BY", edited.get(last));
        // The same book view is reused, so its rows must have refreshed after the edit.
        assertEquals(edited, rows(book));
        // Editing the last address does not move the choice away from the first one.
        assertEquals("the chosen address stays chosen", edited.get(0), shownAddress(checkout));
        assertEquals(edited, saved());

        // Deletes row 0 until none are left; with three addresses, left runs 3, 2, 1 and the
        // stored count after each pass is 2, 1, 0.
        for (int left = edited.size(); left > 0; left--) {
            row(book, 0).findViewById(R.id.img_delete_address).performClick();
            Host.settle();
            clickYes();
            assertEquals(activity.getString(R.string.alert_deleted), ShadowToast.getTextOfLatestToast());
            assertEquals(left - 1, stored(CAROL).size());
            assertEquals(stored(CAROL), rows(book));
            assertEquals(stored(CAROL), saved());
            // Skipped on the final pass because shownAddress asserts the address block is visible,
            // and it is hidden once no address is left.
            if (left > 1) {
                assertEquals("the first address takes the deleted one's place", stored(CAROL).get(0), shownAddress(checkout));
            }
        }
        // With no addresses the delivery line offers to add one and the address details are
        // hidden.
        assertEquals(activity.getString(R.string.add_new_address), text(checkout, R.id.tv_delivery_address));
        assertEquals(View.GONE, checkout.findViewById(R.id.ln_detail_address).getVisibility());

        // The empty book is closed by hand so the next tap starts from checkout alone.
        dialog(AddressBookDialog.class).dismiss();
        Host.settle();
        click(checkout, R.id.ln_delivery_address);
        // With an empty address list, tapping the delivery line goes straight to the add form
        // without the book.
        assertNull("with no address the form opens at once", shown(AddressBookDialog.class));
        addAddress("1 Parkway", "Camden", "NW1 7PG");
        assertEquals("1 Parkway, Camden, NW1 7PG", shownAddress(checkout));
        assertEquals(stored(CAROL), saved());
    }

    @Test
    public void formsRefuseAnEmptyFieldOrAPartialPostcode() {
        login("alice@example.com", "secret123");
        drawer(R.id.nav_addresses);
        View list = dialog(DeliveryAddressDialog.class).getView();
        List<String> before = stored(ALICE);
        // Saved copy of the customer taken before any refused submit, to show below that refusals
        // never rewrite it.
        String pref = PreferenceManager.getDefaultSharedPreferences(activity).getString("customer", "");

        click(list, R.id.btn_add_new_address);
        View form = dialog(AddNewAddressDialog.class).getView();
        // A line of spaces counts as empty.
        type(form, R.id.edt_address_line1, "   ");
        type(form, R.id.edt_post_code, "SW1P 3HZ");
        submit(form);
        assertEquals(activity.getString(R.string.address_line1_empty), error(form, R.id.text_input_address_line1));
        type(form, R.id.edt_address_line1, "7 Smith Square");
        type(form, R.id.edt_post_code, "");
        submit(form);
        // Fixing the first line clears its error; error() gives null when no error is set.
        assertNull(error(form, R.id.text_input_address_line1));
        assertEquals(activity.getString(R.string.address_postcode_empty), error(form, R.id.text_input_post_code));
        type(form, R.id.edt_post_code, "SW1P");
        submit(form);
        assertEquals("Please enter Full Postcode", ShadowToast.getTextOfLatestToast());
        assertNotNull(shown(AddNewAddressDialog.class));
        // The back button closes the add form without saving, returning to the list for the edit
        // checks.
        click(form, R.id.img_back);

        ListView listView = (ListView) list.findViewById(R.id.list_view);
        listView.performItemClick(row(list, 0), 0, 0);
        later(2600);
        View edit = dialog(EditAddressDialog.class).getView();
        type(edit, R.id.edt_address_line1, "");
        submit(edit);
        assertEquals(activity.getString(R.string.address_line1_empty), error(edit, R.id.text_input_address_line1));
        type(edit, R.id.edt_address_line1, "10 Downing Street");
        type(edit, R.id.edt_post_code, "");
        submit(edit);
        assertEquals(activity.getString(R.string.address_postcode_empty), error(edit, R.id.text_input_post_code));
        type(edit, R.id.edt_post_code, "SW1A");
        submit(edit);
        assertEquals(activity.getString(R.string.full_postcode_required), ShadowToast.getTextOfLatestToast());
        assertNotNull(shown(EditAddressDialog.class));

        // None of the refused submits reached the backend or the saved preference.
        assertEquals(before, stored(ALICE));
        assertEquals(pref, PreferenceManager.getDefaultSharedPreferences(activity).getString("customer", ""));
    }

    @Test
    public void cityAreaFormNeedsACityBeforeAnAreaAndSkipsAnAbsentPostcode() {
        login("bob@example.com", "secret456");
        activity.company.setDeliveryZoneType("CITYAREA");
        // A copy of the rules is edited and set back; without the postCode rule the form hides the
        // postcode box and the stored fields leave postCode out.
        List<AddressFieldRule> rules = new ArrayList<>(activity.company.getAddressFieldRules());
        rules.removeIf(rule -> rule.getFieldName().equals("postCode"));
        activity.company.setAddressFieldRules(rules);
        drawer(R.id.nav_addresses);
        View list = dialog(DeliveryAddressDialog.class).getView();
        int count = stored(BOB).size();
        click(list, R.id.btn_add_new_address);
        View form = dialog(AddNewAddressDialog.class).getView();
        assertEquals(View.GONE, form.findViewById(R.id.ln_zipcode).getVisibility());

        // Asking for an area before a city is refused with a toast, and no area picker opens.
        click(form, R.id.tv_area);
        assertEquals(activity.getString(R.string.city_required), ShadowToast.getTextOfLatestToast());
        assertNull(shown(SelectAreaDialog.class));
        type(form, R.id.edt_address_line1, "9 Piccadilly");
        pickCity(form, "Manchester");
        submit(form);
        // A city with no area is refused on submit.
        assertEquals(activity.getString(R.string.area_required), ShadowToast.getTextOfLatestToast());
        pickArea(form, "Ancoats");
        // Picking a different city resets the area label, so the earlier area does not carry over.
        pickCity(form, "London");
        assertEquals("a new city clears the area", activity.getString(R.string.select_area), text(form, R.id.tv_area));
        submit(form);
        assertEquals(activity.getString(R.string.area_required), ShadowToast.getTextOfLatestToast());
        assertEquals(count, stored(BOB).size());

        pickArea(form, "Soho");
        submit(form);
        assertEquals(activity.getString(R.string.add_address_success), ShadowToast.getTextOfLatestToast());
        assertEquals("9 Piccadilly, London, Soho", stored(BOB).get(count));
        // addressLine2 is still sent as a field even though its value is empty.
        assertEquals("[addressLine1, addressLine2, city, area]", fieldNames(last(BOB)).toString());
        assertEquals(stored(BOB), rows(list));
        assertEquals(stored(BOB), saved());
    }

    @Test
    public void deleteNotAnsweredWith204KeepsTheList() throws Exception {
        // An empty second line makes its row text two parts: first line and postcode.
        Address made = makeAddress(ALICE, "1 Victoria Street", "", "SW1H 0ET");
        login("alice@example.com", "secret123");
        drawer(R.id.nav_addresses);
        View list = dialog(DeliveryAddressDialog.class).getView();
        List<String> shown = rows(list);
        String pref = PreferenceManager.getDefaultSharedPreferences(activity).getString("customer", "");
        // Deleting the record first through the service means the app's own delete of the same id
        // does not succeed, so the test expects the error toast and an unchanged list and
        // preference.
        addressService().deleteAddressByID(made.getId());

        row(list, shown.indexOf("1 Victoria Street, SW1H 0ET")).findViewById(R.id.img_delete_address).performClick();
        Host.settle();
        clickYes();
        assertEquals(activity.getString(R.string.alert_delete_error), ShadowToast.getTextOfLatestToast());
        assertEquals(shown, rows(list));
        assertEquals(pref, PreferenceManager.getDefaultSharedPreferences(activity).getString("customer", ""));
    }

    // ---- the screens ----

    private void login(String email, String password) {
        // Each login starts the main activity afresh, so this must run before any other screen
        // helper in a test.
        startMain();
        drawer(R.id.nav_login);
        View login = dialog(LoginDialog.class).getView();
        type(login, R.id.edt_username, email);
        type(login, R.id.edt_password, password);
        click(login, R.id.btn_login);
        settleBusy();
        // Only continues once the activity reports a logged-in state.
        assertTrue(activity.isLogin);
    }

    /** Home postcode search, the first branch, its first product into the basket, then checkout. */
    private View openCheckout() {
        // The decor view is the root for the home screen's postcode search fields.
        View home = activity.getWindow().getDecorView();
        type(home, R.id.edt_postcode, "SW1A 2AA");
        click(home, R.id.btn_find_store);
        settleBusy();
        // The first store in the search results is opened.
        row(dialog(SelectStoreDialog.class).getView(), 0).performClick();
        settleBusy();
        later(400);
        View store = dialog(StoreDialog.class).getView();
        ExpandableListView menu = (ExpandableListView) store.findViewById(R.id.menu_list);
        // The first group is expanded so its children get flat positions; child (0, 1) is the
        // group's second item, and getFlatListPosition turns the packed position into the index
        // performItemClick needs.
        menu.expandGroup(0);
        Host.settle();
        menu.performItemClick(menu, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        settleBusy();
        // The added item goes to the basket, and the basket's checkout button opens the checkout
        // dialog returned below.
        click(dialog(AddItemDialog.class).getView(), R.id.btn_add_to_cart);
        click(store, R.id.ln_basket);
        click(dialog(BasketDialog.class).getView(), R.id.btn_proceed_checkout);
        settleBusy();
        return dialog(CheckOutDialog.class).getView();
    }

    private void addAddress(String line1, String line2, String postcode) {
        // Expects the add form to be open already, and asserts the success toast so a refusal
        // fails the calling test here.
        View form = dialog(AddNewAddressDialog.class).getView();
        type(form, R.id.edt_address_line1, line1);
        type(form, R.id.edt_address_line2, line2);
        type(form, R.id.edt_post_code, postcode);
        submit(form);
        assertEquals(activity.getString(R.string.add_address_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Tapping the city label opens the city picker, which pick then searches.
     */
    private void pickCity(View form, String name) {
        click(form, R.id.tv_city);
        pick(dialog(SelectCityDialog.class).getView(), name);
    }

    private void pickArea(View form, String name) {
        click(form, R.id.tv_area);
        pick(dialog(SelectAreaDialog.class).getView(), name);
    }

    /**
     * Waits up to 20 seconds of wall-clock time for the picker's list to become visible, settles
     * once more so rows are laid out, then taps the container of the first row whose texts include
     * the name.
     */
    private static void pick(View picker, String name) {
        ListView list = (ListView) picker.findViewById(R.id.list_view);
        long end = System.currentTimeMillis() + 20000;
        while (list.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Host.settle();
        }
        Host.settle();
        // Only the children already laid out are searched, unlike rows(), which scrolls; a missing
        // name fails with every listed text in the message.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).findViewById(R.id.ln_container).performClick();
                Host.settle();
                return;
            }
        }
        throw new AssertionError(name + " not listed in " + texts(list));
    }

    private static void submit(View form) {
        // Settling after the click waits out the request's progress dialog before assertions run.
        click(form, R.id.btn_submit);
        settleBusy();
    }

    /** The address rows, each as its two lines joined: "line 1, line 2, the rest" (scrolled to when off screen). */
    private static List<String> rows(View root) {
        // Uses the adapter's count, not the child count, and goes through row() so off-screen rows
        // are scrolled into view; each row joins the tv_post_code text before the tv_address_name
        // text.
        ListView list = (ListView) root.findViewById(R.id.list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(root, i);
            rows.add(join(text(row, R.id.tv_post_code), text(row, R.id.tv_address_name)));
        }
        return rows;
    }

    private static View row(View root, int position) {
        ListView list = (ListView) root.findViewById(R.id.list_view);
        // A position outside the visible range is first scrolled to; then the child index is the
        // position minus the first visible one, so position 5 with row 3 first visible is child 2.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            Host.settle();
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The delivery address the checkout shows, joined like a row. */
    private static String shownAddress(View checkout) {
        // Asserts the address block is visible first, so calling this with no chosen address
        // fails.
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.ln_detail_address).getVisibility());
        return join(text(checkout, R.id.tv_address), text(checkout, R.id.tv_post_code));
    }

    private static String error(View form, int inputLayout) {
        // TextInputLayout gives null when no error is set, and that null is passed on.
        CharSequence error = ((TextInputLayout) form.findViewById(inputLayout)).getError();
        return error == null ? null : error.toString();
    }

    private static void clickYes() {
        // Takes the latest dialog as the confirmation and presses its positive button, then waits
        // out the request it starts.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settleBusy();
    }

    /** Settles until no progress dialog is showing: the app's requests run behind one. */
    private static void settleBusy() {
        // Settles once before checking, so a progress dialog opened by the last click is already
        // showing; if 20 seconds pass the loop ends without failing and later assertions see
        // whatever state exists.
        Host.settle();
        long end = System.currentTimeMillis() + 20000;
        Dialog latest = ShadowDialog.getLatestDialog();
        while (latest instanceof ProgressDialog && latest.isShowing() && System.currentTimeMillis() < end) {
            Host.settle();
            latest = ShadowDialog.getLatestDialog();
        }
    }


    // ---- the data ----

    private static AddressService addressService() {
        // A fresh service with its own RestTemplate reaches the backend directly, outside the app.
        AddressService service = new AddressService();
        service.setRestTemplate(new RestTemplate());
        return service;
    }

    /**
     * Fields go in the same order the add form stores for a postcode company; the list is a
     * mutable LinkedList, not the fixed-size list from Arrays.asList.
     */
    private static Address makeAddress(int customerId, String line1, String line2, String postcode) throws Exception {
        Address address = new Address();
        address.setCustomerId(customerId);
        address.setAddressFields(new LinkedList<>(Arrays.asList(field("addressLine1", line1), field("addressLine2", line2),
                field("postCode", postcode))));
        return addressService().createAddress(address);
    }

    private static AddressField field(String name, String value) {
        AddressField field = new AddressField();
        field.setFieldName(name);
        // The label is just the lower-cased field name.
        field.setLabel(name.toLowerCase());
        field.setFieldValue(value);
        return field;
    }

    private static List<JsonNode> held(int customerId) {
        List<JsonNode> held = new ArrayList<>();
        for (JsonNode address : BackendServer.addresses()) {
            // path() gives a missing node for an absent key, which reads as 0 for asInt and false
            // for asBoolean, so a record with no archive flag counts as held.
            if (address.path("customerId").asInt() == customerId && !address.path("archive").asBoolean()) {
                held.add(address);
            }
        }
        return held;
    }

    /** The customer's addresses as the backend holds them, each as its non-empty values joined. */
    private static List<String> stored(int customerId) {
        List<String> stored = new ArrayList<>();
        for (JsonNode address : held(customerId)) {
            List<String> values = new ArrayList<>();
            // Absent or null values read as "" and are then dropped by join, the same way the
            // screen join drops empty texts.
            address.path("addressFields").forEach(f -> values.add(f.path("fieldValue").asText("")));
            stored.add(join(values.toArray(new String[0])));
        }
        return stored;
    }

    private static JsonNode last(int customerId) {
        List<JsonNode> held = held(customerId);
        // Takes the last held record as the newest; an empty list throws
        // IndexOutOfBoundsException.
        return held.get(held.size() - 1);
    }

    private static List<String> fieldNames(JsonNode address) {
        List<String> names = new ArrayList<>();
        // Names come in the order the backend holds the fields, which the tests compare as a list
        // string.
        address.path("addressFields").forEach(f -> names.add(f.path("fieldName").asText()));
        return names;
    }

    /** The addresses of the customer saved under the preference "customer". */
    private List<String> saved() {
        // Gson returns null for an empty string, so this only works after login has saved a
        // customer.
        String json = PreferenceManager.getDefaultSharedPreferences(activity).getString("customer", "");
        return describe(new Gson().fromJson(json, Customer.class).getAddresses());
    }

    private static List<String> describe(Iterable<Address> addresses) {
        List<String> described = new ArrayList<>();
        for (Address address : addresses) {
            List<String> values = new ArrayList<>();
            for (AddressField field : address.getAddressFields()) {
                // Values are kept in field order and joined like stored(), so backend and saved
                // copies compare as equal strings.
                values.add(field.getFieldValue());
            }
            described.add(join(values.toArray(new String[0])));
        }
        return described;
    }

    private static String join(String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            // Null and empty parts are skipped and the separator goes only between kept parts, so
            // join("a", "", null, "b") gives "a, b"; a part of spaces is kept.
            if (part != null && !part.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : ", ").append(part);
            }
        }
        return joined.toString();
    }
}
