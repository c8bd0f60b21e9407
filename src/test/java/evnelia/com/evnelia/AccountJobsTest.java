/*
 * Drives the app's account flows end to end under Robolectric. Each test starts MainActivity,
 * works its dialogs by typing and tapping, and checks toasts, field errors, the drawer, the app's
 * stored "customer" preference and the records BackendServer holds. Taps go through press, which
 * waits in pass so the request a tap starts has finished before anything is asserted. newCustomer
 * puts an account on the backend before the app starts, and customer and mailed read the backend's
 * state back. The alice and bob accounts are used without being made here.
 */
package evnelia.com.evnelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.Gson;
import com.norlarex.R;
import com.selnenix.core.model.Customer;
import com.selnenix.core.service.api.v1.CustomerService;
import com.selnenix.evnelia.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.springframework.web.client.RestTemplate;

import java.time.Duration;

import backend.BackendServer;
import backend.Host;
import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.AboutDialog;
import evnelia.com.evnelia.dialog.AboutUsDialog;
import evnelia.com.evnelia.dialog.AddItemDialog;
import evnelia.com.evnelia.dialog.BasketDialog;
import evnelia.com.evnelia.dialog.ChangePasswordDialog;
import evnelia.com.evnelia.dialog.CheckOutDialog;
import evnelia.com.evnelia.dialog.CreateAccountDialog;
import evnelia.com.evnelia.dialog.DeleteAccountConfirmDialog;
import evnelia.com.evnelia.dialog.ForgotLoginDialog;
import evnelia.com.evnelia.dialog.LoginDialog;
import evnelia.com.evnelia.dialog.MarketingPreferencesDialog;
import evnelia.com.evnelia.dialog.PrivacyPolicyDialog;
import evnelia.com.evnelia.dialog.PrivacyTermsDetailDialog;
import evnelia.com.evnelia.dialog.PrivacyTermsDialog;
import evnelia.com.evnelia.dialog.SelectStoreDialog;
import evnelia.com.evnelia.dialog.StoreDialog;
import evnelia.com.evnelia.dialog.TermsAndConditionsDialog;
import evnelia.com.evnelia.dialog.UserInfoDialog;
import evnelia.com.evnelia.fragment.FragmentMenuStore;

/** The account jobs (log in, sign up, recover, profile, password, marketing, delete, log out) and the legal pages. */
public class AccountJobsTest extends ScreenTest {

    // ---- log in and out ----

    @Test
    public void logInWithAndWithoutRememberMeSurvivesARestartAndLogsOut() {
        startMain();
        // Remember-me is on, so the login dialog reopened after logout must come back filled with
        // these values and a ticked box.
        logIn("alice@example.com", "secret123", true);
        assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertNull(shown(LoginDialog.class));
        assertDrawerShows("Alice Example", "alice@example.com");

        drawer(R.id.nav_logout);
        assertDrawerShowsGuest();
        drawer(R.id.nav_login);
        View login = dialog(LoginDialog.class).getView();
        assertEquals("alice@example.com", text(login, R.id.edt_username));
        assertEquals("secret123", text(login, R.id.edt_password));
        assertTrue(((CheckBox) login.findViewById(R.id.activity_login_chk_remember_login)).isChecked());
        press(login, R.id.img_back);

        logIn("bob@example.com", "secret456", false);
        assertDrawerShows("Bob Sample", "bob@example.com");
        drawer(R.id.nav_logout);
        drawer(R.id.nav_login);
        login = dialog(LoginDialog.class).getView();
        // Without remember-me, the username field comes back empty after logout even though
        // alice's details were remembered before.
        assertEquals("", text(login, R.id.edt_username));
        assertFalse(((CheckBox) login.findViewById(R.id.activity_login_chk_remember_login)).isChecked());
        press(login, R.id.img_back);

        logIn("bob@example.com", "secret456", false);
        // A fresh MainActivity stands in for a restart. Bob logged in without remember-me and is
        // still logged in, so the session survives the restart independently of that box.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        assertTrue(activity.isLogin);
        assertDrawerShows("Bob Sample", "bob@example.com");
        drawer(R.id.nav_logout);
        assertDrawerShowsGuest();
        // Logout removes the stored customer from the default preferences, not just the drawer
        // state.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("customer"));
    }

    @Test
    public void logInRefusesEmptyFieldsABadEmailAndAWrongPassword() {
        startMain();
        drawer(R.id.nav_login);
        View login = dialog(LoginDialog.class).getView();
        // The checks run in a fixed order: both fields empty, then email empty, then password
        // empty, then a malformed email. Each case sets its error on a layout, and none of them
        // shows a toast.
        press(login, R.id.btn_login);
        assertEquals(activity.getString(R.string.emailandpassword_required), error(login, R.id.text_input_email));
        type(login, R.id.edt_password, "secret123");
        press(login, R.id.btn_login);
        assertEquals(activity.getString(R.string.email2_required), error(login, R.id.text_input_email));
        type(login, R.id.edt_username, "alice@example.com");
        type(login, R.id.edt_password, "");
        press(login, R.id.btn_login);
        assertEquals(activity.getString(R.string.password_required), error(login, R.id.text_input_password));
        type(login, R.id.edt_username, "alice@example");
        type(login, R.id.edt_password, "secret123");
        press(login, R.id.btn_login);
        assertEquals(activity.getString(R.string.emailValid_required), error(login, R.id.text_input_email));
        // No toast yet shows that the four failures above were caught by the form.
        assertNull(ShadowToast.getTextOfLatestToast());

        type(login, R.id.edt_username, "alice@example.com");
        type(login, R.id.edt_password, "secret456");
        press(login, R.id.btn_login);
        // A wrong password and an unknown email both get the same wrong_email_pass toast, and the
        // dialog stays open.
        assertEquals(activity.getString(R.string.wrong_email_pass), ShadowToast.getTextOfLatestToast());
        type(login, R.id.edt_username, "nobody@example.com");
        press(login, R.id.btn_login);
        assertEquals(activity.getString(R.string.wrong_email_pass), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isLogin);
        assertNotNull(shown(LoginDialog.class));
    }

    @Test
    public void aGuestWhoLogsInFromTheBasketGoesOnToCheckout() {
        startMain();
        View home = activity.getWindow().getDecorView();
        type(home, R.id.edt_postcode, "SW1A 2AA");
        press(home, R.id.btn_find_store);
        ListView stores = (ListView) dialog(SelectStoreDialog.class).getView().findViewById(R.id.list_view);
        // Clicks the adapter's own row view, so the row's click listener runs rather than the
        // list's item click.
        stores.getAdapter().getView(0, null, stores).performClick();
        pass(0);
        // Advances the main looper by 500 ms so work posted with a delay after the store choice
        // runs before the menu is read.
        pass(500);
        addFirstProduct();
        press(dialog(StoreDialog.class).getView(), R.id.ln_basket);
        // As a guest, proceeding to checkout opens the login dialog instead of checkout.
        press(dialog(BasketDialog.class).getView(), R.id.btn_proceed_checkout);

        View login = dialog(LoginDialog.class).getView();
        type(login, R.id.edt_username, "bob@example.com");
        type(login, R.id.edt_password, "secret456");
        press(login, R.id.btn_login);
        assertNull(shown(LoginDialog.class));
        assertTrue(activity.isLogin);
        // After a login started from the basket, checkout opens under the "checkout_dialog" tag
        // with bob's details, and the one basket item is kept.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("checkout_dialog"));
        View checkout = dialog(CheckOutDialog.class).getView();
        assertEquals("Bob Sample", text(checkout, R.id.tv_name));
        assertEquals("bob@example.com", text(checkout, R.id.tv_email));
        assertEquals(1, activity.orderItems.size());
    }

    // ---- sign up and recover ----

    @Test
    public void aNewCustomerSignsUpAndLogsInAfterwards() {
        startMain();
        drawer(R.id.nav_login);
        press(dialog(LoginDialog.class).getView(), R.id.btn_create_account);
        View form = dialog(CreateAccountDialog.class).getView();
        fillSignUp(form, "Dan", "Newman", "07700900010", "dan@example.com", "dansecret");
        // Turning the SMS switch on should give promotionSms true while promotionEmail stays false
        // in the stored record.
        press(form, R.id.sw_sms);
        press(form, R.id.btn_submit);
        assertEquals(activity.getString(R.string.create_account_success), ShadowToast.getTextOfLatestToast());
        assertNull(shown(CreateAccountDialog.class));
        assertDrawerShows("Dan Newman", "dan@example.com");

        JsonNode dan = customer("dan@example.com");
        assertEquals("MEMBER", dan.path("customerType").asText());
        assertEquals(6101, dan.path("branchId").asInt());
        assertEquals("07700900010", dan.path("phone").asText());
        assertTrue(dan.path("promotionSms").asBoolean());
        assertFalse(dan.path("promotionEmail").asBoolean());
        assertEquals("en", dan.path("language").asText());
        assertEquals("GB", dan.path("country").asText());
        // The registration mail may arrive after the sign-up request returns, so mailed polls for
        // it.
        assertTrue(mailed("registration-details", "dan@example.com"));

        // The login dialog that opened the sign-up form is still shown after sign-up and must be
        // closed first.
        press(dialog(LoginDialog.class).getView(), R.id.img_back);
        drawer(R.id.nav_logout);
        logIn("dan@example.com", "dansecret", false);
        assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertDrawerShows("Dan Newman", "dan@example.com");
    }

    @Test
    public void signUpChecksEveryFieldAndRefusesAUsedEmail() {
        startMain();
        drawer(R.id.nav_login);
        press(dialog(LoginDialog.class).getView(), R.id.btn_create_account);
        View form = dialog(CreateAccountDialog.class).getView();
        // Each assertSignUpError presses submit again. Fields are emptied one at a time in the
        // order the form checks them: email, email format, password, first name, last name, phone.
        fillSignUp(form, "Eve", "Other", "07700900011", "", "evesecret");
        assertSignUpError(form, R.id.text_input_email, R.string.email_required);
        type(form, R.id.edt_email, "eve@example");
        assertSignUpError(form, R.id.text_input_email, R.string.emailValid_required);
        type(form, R.id.edt_email, "eve@example.com");
        type(form, R.id.edt_password, "");
        assertSignUpError(form, R.id.text_input_password, R.string.password_required);
        type(form, R.id.edt_password, "evesecret");
        type(form, R.id.edt_first_name, "");
        assertSignUpError(form, R.id.text_input_first_name, R.string.firstname_required);
        type(form, R.id.edt_first_name, "Eve");
        type(form, R.id.edt_last_name, "");
        assertSignUpError(form, R.id.text_input_last_name, R.string.lastname_required);
        type(form, R.id.edt_last_name, "Other");
        type(form, R.id.edt_phone, "");
        assertSignUpError(form, R.id.text_input_phone, R.string.phone_required);
        // None of the failed submits above created the customer on the backend.
        assertNull(customer("eve@example.com"));

        int before = BackendServer.customers().size();
        type(form, R.id.edt_phone, "07700900011");
        // alice's email is already taken, so this submit must be refused without adding a record.
        type(form, R.id.edt_email, "alice@example.com");
        press(form, R.id.btn_submit);
        assertEquals(activity.getString(R.string.alert_email_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(before, BackendServer.customers().size());
        assertFalse(activity.isLogin);
        assertNotNull(shown(CreateAccountDialog.class));
    }

    @Test
    public void aForgottenPasswordIsMailedForAKnownEmailOnly() {
        newCustomer("fay@example.com", "faysecret");
        startMain();
        drawer(R.id.nav_login);
        press(dialog(LoginDialog.class).getView(), R.id.tv_forgot_pass);
        View forgot = dialog(ForgotLoginDialog.class).getView();
        // Unlike login, this form reports its errors as toasts rather than field errors.
        press(forgot, R.id.btn_reset_password);
        assertEquals(activity.getString(R.string.email2_required), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.edt_email, "fay@example");
        press(forgot, R.id.btn_reset_password);
        assertEquals(activity.getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.edt_email, "nobody@example.com");
        press(forgot, R.id.btn_reset_password);
        assertEquals(activity.getString(R.string.email_not_exist), ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.edt_email, "fay@example.com");
        press(forgot, R.id.btn_reset_password);
        assertEquals(activity.getString(R.string.sent_to_email), ShadowToast.getTextOfLatestToast());
        String mailed = null;
        for (JsonNode mail : BackendServer.outbox()) {
            // Keeps the last new-password mail sent to fay, then logs in with that password to
            // show it really works.
            if (mail.path("type").asText().equals("new-password") && mail.path("to").asText().equals("fay@example.com")) {
                mailed = mail.path("newPassword").asText();
            }
        }
        assertNotNull(mailed);
        press(forgot, R.id.img_back);
        press(dialog(LoginDialog.class).getView(), R.id.img_back);
        logIn("fay@example.com", mailed, false);
        // "Fay Tester" comes from newCustomer, which builds the first name from the email and
        // always uses the last name Tester.
        assertDrawerShows("Fay Tester", "fay@example.com");
    }

    // ---- account screens ----

    @Test
    public void contactDetailsAreEditedAndCheckedAsTheFormChecksThem() {
        newCustomer("gus@example.com", "gussecret");
        startMain();
        logIn("gus@example.com", "gussecret", false);
        drawer(R.id.nav_contact_details);
        View form = dialog(UserInfoDialog.class).getView();
        // The form opens filled from the account newCustomer made: first name Gus, phone
        // 07700900099.
        assertEquals("Gus", text(form, R.id.edt_first_name));
        assertEquals("07700900099", text(form, R.id.edt_phone));
        type(form, R.id.edt_last_name, "");
        press(form, R.id.btn_save);
        assertEquals(activity.getString(R.string.lastname_required), error(form, R.id.text_input_last_name));
        type(form, R.id.edt_last_name, "Tester");
        type(form, R.id.edt_email, "gus@example");
        press(form, R.id.btn_save);
        assertEquals(activity.getString(R.string.emailValid_required), error(form, R.id.text_input_email));
        // bob's email belongs to another account, so the backend refuses it and gus's stored email
        // stays unchanged.
        type(form, R.id.edt_email, "bob@example.com");
        press(form, R.id.btn_save);
        assertEquals(activity.getString(R.string.update_error), ShadowToast.getTextOfLatestToast());
        assertEquals("gus@example.com", customer(activity.customer.getId()).path("email").asText());

        type(form, R.id.edt_first_name, "Angus");
        type(form, R.id.edt_email, "angus@example.com");
        type(form, R.id.edt_phone, "07700900100");
        press(form, R.id.btn_save);
        assertEquals(activity.getString(R.string.myaccount_submit_success), ShadowToast.getTextOfLatestToast());
        assertNull(shown(UserInfoDialog.class));
        assertDrawerShows("Angus Tester", "angus@example.com");
        JsonNode stored = customer(activity.customer.getId());
        assertEquals("Angus", stored.path("firstName").asText());
        assertEquals("angus@example.com", stored.path("email").asText());
        assertEquals("07700900100", stored.path("phone").asText());
        // The save updates the drawer, the backend record and the locally stored customer alike.
        assertEquals("Angus", savedCustomer().getFirstName());
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldOneAndAValidNewOne() {
        newCustomer("hal@example.com", "halsecret");
        startMain();
        logIn("hal@example.com", "halsecret", false);
        drawer(R.id.nav_password);
        View form = dialog(ChangePasswordDialog.class).getView();
        type(form, R.id.edt_current_pass, "halsecret");
        press(form, R.id.btn_save);
        // New-password checks run in order: missing, too short ("short" is five characters), then
        // a confirm that does not match.
        assertEquals(activity.getString(R.string.newpassword_required), error(form, R.id.text_input_new_pass));
        type(form, R.id.edt_new_pass, "short");
        type(form, R.id.edt_confirm_pass, "short");
        press(form, R.id.btn_save);
        assertEquals(activity.getString(R.string.password_limitcharacters), error(form, R.id.text_input_new_pass));
        type(form, R.id.edt_new_pass, "halnew123");
        type(form, R.id.edt_confirm_pass, "halnew124");
        press(form, R.id.btn_save);
        assertEquals(activity.getString(R.string.newpassword_retypedpassword_invalid), error(form, R.id.text_input_confirm_pass));
        type(form, R.id.edt_current_pass, "wrongold");
        type(form, R.id.edt_confirm_pass, "halnew123");
        press(form, R.id.btn_save);
        // Only a wrong current password reaches the backend; it shows a toast and leaves the
        // dialog open.
        assertEquals(activity.getString(R.string.password_incorrect), ShadowToast.getTextOfLatestToast());
        assertNotNull(shown(ChangePasswordDialog.class));

        type(form, R.id.edt_current_pass, "halsecret");
        press(form, R.id.btn_save);
        assertEquals(activity.getString(R.string.updatepassword_submit_success), ShadowToast.getTextOfLatestToast());
        assertNull(shown(ChangePasswordDialog.class));
        drawer(R.id.nav_logout);
        logIn("hal@example.com", "halsecret", false);
        // After the change, the old password is refused and only the new one logs in.
        assertEquals(activity.getString(R.string.wrong_email_pass), ShadowToast.getTextOfLatestToast());
        press(dialog(LoginDialog.class).getView(), R.id.img_back);
        logIn("hal@example.com", "halnew123", false);
        assertDrawerShows("Hal Tester", "hal@example.com");
    }

    @Test
    public void eachMarketingSwitchIsSavedAtOnce() {
        newCustomer("ida@example.com", "idasecret");
        startMain();
        logIn("ida@example.com", "idasecret", false);
        drawer(R.id.nav_marketing);
        View form = dialog(MarketingPreferencesDialog.class).getView();
        // The switches start from newCustomer's values: email promotions on, SMS off.
        assertTrue(((CompoundButton) form.findViewById(R.id.sw_email)).isChecked());
        assertFalse(((CompoundButton) form.findViewById(R.id.sw_sms_text_message)).isChecked());
        assertEquals(View.VISIBLE, form.findViewById(R.id.ln_push_notification).getVisibility());
        int id = activity.customer.getId();

        press(form, R.id.sw_sms_text_message);
        // There is no save button; each switch press sends its own update, shows update_success
        // and refreshes the stored copy.
        assertEquals(activity.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        assertTrue(customer(id).path("promotionSms").asBoolean());
        assertTrue(savedCustomer().getPromotionSms());
        press(form, R.id.sw_email);
        assertFalse(customer(id).path("promotionEmail").asBoolean());
        assertFalse(savedCustomer().getPromotionEmail());
        press(form, R.id.sw_app_push_notification);
        assertTrue(customer(id).path("receivePushNotification").asBoolean());
        // Changing the push switch leaves the SMS choice made earlier as it was.
        assertTrue(customer(id).path("promotionSms").asBoolean());
    }

    @Test
    public void theAccountIsDeletedOnlyWithTheRightPasswordAndThenLoggedOut() {
        newCustomer("jon@example.com", "jonsecret");
        startMain();
        logIn("jon@example.com", "jonsecret", false);
        int id = activity.customer.getId();
        drawer(R.id.nav_delete_account);
        View form = dialog(DeleteAccountConfirmDialog.class).getView();
        press(form, R.id.btn_delete_account);
        // An empty password is stopped by the form; a wrong one is refused by the backend with a
        // toast, and the account and session both stay.
        assertEquals(activity.getString(R.string.password_required), error(form, R.id.text_input_confirm_pass));
        type(form, R.id.edt_confirm_pass, "wrongpass");
        press(form, R.id.btn_delete_account);
        assertEquals(activity.getString(R.string.unable_delete_account), ShadowToast.getTextOfLatestToast());
        assertNotNull(customer(id));
        assertTrue(activity.isLogin);

        type(form, R.id.edt_confirm_pass, "jonsecret");
        press(form, R.id.btn_delete_account);
        assertEquals(activity.getString(R.string.deleted_account), ShadowToast.getTextOfLatestToast());
        assertNull(customer(id));
        assertNull(shown(DeleteAccountConfirmDialog.class));
        assertFalse(activity.isLogin);
        assertDrawerShowsGuest();
        // The deleted account can no longer log in.
        logIn("jon@example.com", "jonsecret", false);
        assertEquals(activity.getString(R.string.wrong_email_pass), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountScreensComeBackWhenTheSystemMakesTheAppAnew() {
        newCustomer("kim@example.com", "kimsecret");
        startMain();
        logIn("kim@example.com", "kimsecret", false);
        int id = activity.customer.getId();
        drawer(R.id.nav_legal);
        press(dialog(PrivacyTermsDialog.class).getView(), R.id.ln_eula);
        drawer(R.id.nav_marketing);
        drawer(R.id.nav_contact_details);
        drawer(R.id.nav_password);
        drawer(R.id.nav_delete_account);
        // Five dialogs are open when the app is rebuilt. Each must come back with its data and
        // still reach the backend afterwards.
        remake();

        assertPage(dialog(PrivacyTermsDetailDialog.class).getView(), R.string.eula, "https://portal-one.example/eula?companyId=61");
        View marketing = dialog(MarketingPreferencesDialog.class).getView();
        assertEquals(View.VISIBLE, marketing.findViewById(R.id.ln_push_notification).getVisibility());
        press(marketing, R.id.sw_sms_text_message);
        assertTrue(customer(id).path("promotionSms").asBoolean());
        assertEquals("Kim", text(dialog(UserInfoDialog.class).getView(), R.id.edt_first_name));
        View password = dialog(ChangePasswordDialog.class).getView();
        type(password, R.id.edt_current_pass, "kimsecret");
        type(password, R.id.edt_new_pass, "kimnew123");
        type(password, R.id.edt_confirm_pass, "kimnew123");
        press(password, R.id.btn_save);
        assertEquals(activity.getString(R.string.updatepassword_submit_success), ShadowToast.getTextOfLatestToast());
        View delete = dialog(DeleteAccountConfirmDialog.class).getView();
        // Uses the password changed just above in this test, so these steps must stay in this
        // order.
        type(delete, R.id.edt_confirm_pass, "kimnew123");
        press(delete, R.id.btn_delete_account);
        assertEquals(activity.getString(R.string.deleted_account), ShadowToast.getTextOfLatestToast());
        assertNull(customer(id));
    }

    @Test
    public void accountRequestsThatEndWhileTheAppIsAwayStillCloseTheirScreens() {
        newCustomer("lea@example.com", "leasecret");
        startMain();
        logIn("lea@example.com", "leasecret", false);
        int id = activity.customer.getId();
        drawer(R.id.nav_contact_details);
        View form = dialog(UserInfoDialog.class).getView();
        type(form, R.id.edt_first_name, "Leah");
        // performClick rather than press, so the request's wait happens inside awayWhileItEnds and
        // not here.
        form.findViewById(R.id.btn_save).performClick();
        awayWhileItEnds();
        assertNull(shown(UserInfoDialog.class));
        assertEquals("Leah", customer(id).path("firstName").asText());

        drawer(R.id.nav_password);
        form = dialog(ChangePasswordDialog.class).getView();
        type(form, R.id.edt_current_pass, "leasecret");
        type(form, R.id.edt_new_pass, "leanew123");
        type(form, R.id.edt_confirm_pass, "leanew123");
        form.findViewById(R.id.btn_save).performClick();
        awayWhileItEnds();
        assertNull(shown(ChangePasswordDialog.class));

        drawer(R.id.nav_delete_account);
        form = dialog(DeleteAccountConfirmDialog.class).getView();
        // leanew123 is the password set in the previous step of this test.
        type(form, R.id.edt_confirm_pass, "leanew123");
        form.findViewById(R.id.btn_delete_account).performClick();
        awayWhileItEnds();
        assertNull(shown(DeleteAccountConfirmDialog.class));
        assertNull(customer(id));
    }

    // ---- about and legal pages ----

    @Test
    public void aboutAndLegalPagesOpenAndLoadTheirPages() {
        startMain();
        drawer(R.id.nav_about);
        View about = dialog(AboutDialog.class).getView();
        press(about, R.id.ln_about_us);
        View aboutUs = dialog(AboutUsDialog.class).getView();
        // The About Us page shows the company name and its description.
        assertTrue(texts(aboutUs).contains("Sample Takeaway"));
        assertTrue(texts(aboutUs).contains(activity.company.getDescription()));
        press(aboutUs, R.id.img_back);
        press(about, R.id.ln_terms_conditions);
        assertPage(dialog(TermsAndConditionsDialog.class).getView(), R.string.terms_conditions, Constants.TERMS_AND_CONDITIONS);
        press(dialog(TermsAndConditionsDialog.class).getView(), R.id.img_back);
        press(about, R.id.ln_privacy_policy);
        assertPage(dialog(PrivacyPolicyDialog.class).getView(), R.string.privacy_policy, Constants.PRIVACY_POLICY);
        press(dialog(PrivacyPolicyDialog.class).getView(), R.id.img_back);
        press(about, R.id.img_back);

        drawer(R.id.nav_legal);
        View legal = dialog(PrivacyTermsDialog.class).getView();
        int[] rows = {R.id.ln_terms_conditions, R.id.ln_privacy_policy, R.id.ln_cookies_policy, R.id.ln_eula};
        int[] titles = {R.string.terms_conditions, R.string.privacy_policy, R.string.cookies_policy, R.string.eula};
        // The four rows, titles and page names line up by index; each page's URL is built from its
        // name plus the companyId query.
        String[] pages = {"termsandconditions", "privacypolicy", "cookiepolicy", "eula"};
        for (int i = 0; i < rows.length; i++) {
            press(legal, rows[i]);
            View page = dialog(PrivacyTermsDetailDialog.class).getView();
            assertPage(page, titles[i], "https://portal-one.example/" + pages[i] + "?companyId=61");
            press(page, R.id.img_back);
        }
        press(legal, R.id.img_back);

        drawer(R.id.nav_login);
        press(dialog(LoginDialog.class).getView(), R.id.btn_create_account);
        View form = dialog(CreateAccountDialog.class).getView();
        // The sign-up form links only to the first three legal pages, so the loop reuses the first
        // three entries of titles and pages.
        int[] links = {R.id.tv_terms_conditions, R.id.tv_privacy_policy, R.id.tv_cookies_policy};
        for (int i = 0; i < links.length; i++) {
            press(form, links[i]);
            View page = dialog(PrivacyTermsDetailDialog.class).getView();
            assertPage(page, titles[i], "https://portal-one.example/" + pages[i] + "?companyId=61");
            press(page, R.id.img_back);
        }
    }

    // ---- helpers ----

    /** A tap on a control, then the wait for the background work it starts (its progress dialog closes). */
    private static void press(View root, int id) {
        click(root, id);
        pass(0);
    }

    /** Lets time pass on the main looper, then waits while a progress dialog shows. */
    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Host.settle();
        // Gives up after 100 extra settles, so a progress dialog that never closes leaves pass and
        // lets the next assertion see it still open.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Host.settle();
        }
    }

    private void logIn(String email, String password, boolean remember) {
        drawer(R.id.nav_login);
        View login = dialog(LoginDialog.class).getView();
        type(login, R.id.edt_username, email);
        type(login, R.id.edt_password, password);
        ((CheckBox) login.findViewById(R.id.activity_login_chk_remember_login)).setChecked(remember);
        press(login, R.id.btn_login);
    }

    private void fillSignUp(View form, String first, String last, String phone, String email, String password) {
        type(form, R.id.edt_first_name, first);
        type(form, R.id.edt_last_name, last);
        type(form, R.id.edt_phone, phone);
        type(form, R.id.edt_email, email);
        type(form, R.id.edt_password, password);
    }

    private void assertSignUpError(View form, int layout, int message) {
        press(form, R.id.btn_submit);
        assertEquals(activity.getString(message), error(form, layout));
    }

    private void addFirstProduct() {
        FragmentMenuStore menu = null;
        // If several FragmentMenuStore children exist, the last one found is used.
        for (android.support.v4.app.Fragment f : dialog(StoreDialog.class).getChildFragmentManager().getFragments()) {
            if (f instanceof FragmentMenuStore) {
                menu = (FragmentMenuStore) f;
            }
        }
        assertNotNull("menu page", menu);
        ExpandableListView list = (ExpandableListView) menu.getView().findViewById(R.id.menu_list);
        list.expandGroup(0);
        // Flat positions count the group row first, so once group 0 is expanded its child 1 (its
        // second product) sits at flat position 2 when the list has no header rows.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        // Lets the item tap open AddItemDialog before that dialog is looked up.
        pass(0);
        press(dialog(AddItemDialog.class).getView(), R.id.btn_add_to_cart);
    }

    private void assertPage(View page, int title, String url) {
        assertEquals(activity.getString(title), text(page, R.id.tv_title));
        WebView webView = (WebView) page.findViewById(R.id.webview);
        // The shadow WebView records the URL it was asked to load.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        View progress = page.findViewById(R.id.progressBar1);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The shadow loads nothing, so the page end is signalled by calling the client's
        // onPageFinished directly; that should hide the progress bar.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, progress.getVisibility());
    }

    /**
     * A logged-in drawer shows the customer's name and email, shows contact details and logout,
     * and hides login.
     */
    private void assertDrawerShows(String name, String email) {
        assertTrue(activity.isLogin);
        View header = navigation().getHeaderView(0);
        assertEquals(name, text(header, R.id.tv_nav_name));
        assertEquals(email, text(header, R.id.tv_nav_email));
        Menu menu = navigation().getMenu();
        assertTrue(menu.findItem(R.id.nav_contact_details).isVisible());
        assertTrue(menu.findItem(R.id.nav_logout).isVisible());
        assertFalse(menu.findItem(R.id.nav_login).isVisible());
    }

    private void assertDrawerShowsGuest() {
        assertFalse(activity.isLogin);
        View header = navigation().getHeaderView(0);
        // A guest drawer shows the company name with an empty email, and the account items swap
        // back.
        assertEquals("Sample Takeaway", text(header, R.id.tv_nav_name));
        assertEquals("", text(header, R.id.tv_nav_email));
        Menu menu = navigation().getMenu();
        assertFalse(menu.findItem(R.id.nav_contact_details).isVisible());
        assertFalse(menu.findItem(R.id.nav_logout).isVisible());
        assertTrue(menu.findItem(R.id.nav_login).isVisible());
    }

    private NavigationView navigation() {
        return (NavigationView) activity.findViewById(R.id.nav_view);
    }

    private static String error(View root, int layout) {
        CharSequence error = ((TextInputLayout) root.findViewById(layout)).getError();
        // Null when the layout shows no error, so a missing error fails assertEquals against the
        // expected message.
        return error == null ? null : error.toString();
    }

    private Customer savedCustomer() {
        // Reads the customer the app saved in the default preferences, so tests can check the
        // local copy as well as the backend.
        return new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(activity).getString("customer", ""), Customer.class);
    }

    /** A customer made on the backend for one test, as a sign-up would make it. */
    private static void newCustomer(String email, String password) {
        Customer customer = new Customer();
        customer.setFirstName(Character.toUpperCase(email.charAt(0)) + email.substring(1, email.indexOf('@')));
        customer.setLastName("Tester");
        customer.setEmail(email);
        customer.setPassword(password);
        // Fixed phone and promotion flags that the contact and marketing tests expect to see in
        // their forms.
        customer.setPhone("07700900099");
        customer.setPromotionEmail(true);
        customer.setPromotionSms(false);
        customer.setCompanyId(61);
        customer.setBranchId(6101);
        customer.setCustomerType("MEMBER");
        CustomerService service = new CustomerService();
        service.setRestTemplate(new RestTemplate());
        try {
            // Any exception is rethrown unchecked, so a failed setup stops the test before the app
            // starts.
            service.createCustomer(customer);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the first backend record with this email, or null when none matches; tests use null
     * to check that no record was made.
     */
    private static JsonNode customer(String email) {
        for (JsonNode c : BackendServer.customers()) {
            if (c.path("email").asText().equals(email)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Same search keyed by id; a null result after deletion shows the record is gone.
     */
    private static JsonNode customer(int id) {
        for (JsonNode c : BackendServer.customers()) {
            if (c.path("id").asInt() == id) {
                return c;
            }
        }
        return null;
    }

    /** Whether the backend got that mail; the welcome mail is sent with no wait shown, so it is waited for here. */
    private static boolean mailed(String type, String to) {
        // At most 20 scans of the outbox, with one settle after each miss; false once all 20 scans
        // miss.
        for (int i = 0; i < 20; i++) {
            for (JsonNode mail : BackendServer.outbox()) {
                if (mail.path("type").asText().equals(type) && mail.path("to").asText().equals(to)) {
                    return true;
                }
            }
            Host.settle();
        }
        return false;
    }
}
