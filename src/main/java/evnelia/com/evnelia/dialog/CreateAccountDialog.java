/*
 * Shows a sign-up form in a dialog and, on submit, checks the fields locally and then runs a chain
 * of three background requests: fetch the company's first branch, look up an existing MEMBER with
 * the same email, then create the customer. Each step starts the next from its onPostExecute, so
 * the fields branch and customer are already set when createCustomer() and sendRegisterToMail()
 * read them. One non-cancelable progress dialog is opened in createAccount() and closed by
 * whichever step ends the chain: a failed request, a duplicate email or the final create result.
 * After a successful create, the registration email goes out in a separate task whose outcome is
 * ignored, the activity switches its navigation to the logged-in state, and in checkout mode the
 * login dialog is closed and checkout is opened.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.LanguageLocale;
import com.selnenix.core.service.BranchService;
import com.selnenix.core.service.EmailSenderService;
import com.selnenix.core.service.api.v1.CustomerService;
import com.selnenix.core.util.DateUtil;
import com.norlarex.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;
import com.selnenix.evnelia.util.Constants;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

/**
 * Company and checkout mode arrive through the constructor and are kept only in fields.
 */
@SuppressLint("ValidFragment")
public class CreateAccountDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Host activity, cast in onCreateView; it supplies languageCountry, the logged-in navigation
     * update and openCheckout.
     */
    private MainActivity activity;
    private FrameLayout frTitle;
    private ImageView imgBack;
    private Button btnSubmit;
    private TextView tvTermsConditions, tvPrivacyPolicy, tvCookiesPolicy;

    private EditText edtFirstName, edtLastName, edtPhone, edtEmail, edtPassword;
    private SwitchCompat swEmail, swSMS;
    private TextInputLayout tilFirstName, tilLastName, tilPhone, tilEmail, tilPassword;

    /**
     * When true, a successful sign-up also closes the dialog tagged "login" and opens checkout.
     */
    private boolean isCheckout = false;
    private Company company;
    /**
     * Set once the branch lookup succeeds; read later for the registration email and the
     * navigation update.
     */
    private Branch branch;
    /**
     * customer holds the record built from the form between the email check and the create call;
     * existingCustomer is cleared before each check and holds the first match found.
     */
    private Customer customer, existingCustomer;
    private ProgressDialog mProgressBar;
    /**
     * Locale for the registration email, rebuilt on each send; null makes the send fall back to
     * the company locale.
     */
    private Locale localeSendMail = null;
    private CheckConnectInternet checkConnectInternet;

    @SuppressLint("ValidFragment")
    public CreateAccountDialog(Company company, boolean isCheckout) {
        this.company = company;
        this.isCheckout = isCheckout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog window is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // The window exists by onStart, so the fade animation can be attached here.
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MainActivity, or this cast throws ClassCastException.
        activity = (MainActivity) getActivity();
        checkConnectInternet = new CheckConnectInternet(activity);

        View view = inflater.inflate(R.layout.dialog_create_account, container, false);
        init(view);

        return view;
    }

    private void init(View view) {
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        btnSubmit = (Button) view.findViewById(R.id.btn_submit);

        edtEmail = (EditText) view.findViewById(R.id.edt_email);
        edtPassword = (EditText) view.findViewById(R.id.edt_password);
        edtFirstName = (EditText) view.findViewById(R.id.edt_first_name);
        edtLastName = (EditText) view.findViewById(R.id.edt_last_name);
        edtPhone = (EditText) view.findViewById(R.id.edt_phone);
        swEmail = (SwitchCompat) view.findViewById(R.id.sw_email);
        swSMS = (SwitchCompat) view.findViewById(R.id.sw_sms);

        tilEmail = (TextInputLayout) view.findViewById(R.id.text_input_email);
        tilPassword = (TextInputLayout) view.findViewById(R.id.text_input_password);
        tilFirstName = (TextInputLayout) view.findViewById(R.id.text_input_first_name);
        tilLastName = (TextInputLayout) view.findViewById(R.id.text_input_last_name);
        tilPhone = (TextInputLayout) view.findViewById(R.id.text_input_phone);

        tvTermsConditions = (TextView) view.findViewById(R.id.tv_terms_conditions);
        tvPrivacyPolicy = (TextView) view.findViewById(R.id.tv_privacy_policy);
        tvCookiesPolicy = (TextView) view.findViewById(R.id.tv_cookies_policy);

        // Only the terms text is wrapped in a colour span; Html.fromHtml turns the markup into
        // styled text.
        String htmTag = "<font color='#6faffa'>" + getResources().getString(R.string.terms_conditions) + "</font>.";
        String s = getResources().getString(R.string.by_continuing) + " " + htmTag;
        tvTermsConditions.setText(Html.fromHtml(s));

        imgBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        tvTermsConditions.setOnClickListener(this);
        tvPrivacyPolicy.setOnClickListener(this);
        tvCookiesPolicy.setOnClickListener(this);

        // Brand-specific font overrides, decided by the build's brand name
        if ("BRAND A".equals("BRAND B")) {
            Util.overrideFonts(activity, view);
        }
        if ("BRAND A".equals("BRAND C")) {
            Util.overrideFontsBodoni(activity, view);
        }
        if ("BRAND A".equals("BRAND D")) {
            Util.overrideFontsBaskerville(activity, view);
        }

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ZopimChatActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by comparing the view's identity with the stored widgets.
        if (v == imgBack) {
            dismiss();
        } else if (v == btnSubmit) {
            // Old errors are cleared first, so after validation only the first failing field shows
            // an error.
            resetTextInputLayout();
            if (checkValidate()) {
                // The network check runs only after the form passes validation, so nothing is sent
                // for an invalid form.
                if (checkConnectInternet.checkMobileInternetConnect()) {
                    createAccount();
                } else {
                    Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        } else if (v == tvTermsConditions) {
            // The detail dialog gets 1 for the terms text, 2 for privacy and 3 for cookies,
            // matching the tapped text.
            DialogFragment exitDialog = new PrivacyTermsDetailDialog(1);
            exitDialog.show(getFragmentManager(), "");
        } else if (v == tvPrivacyPolicy) {
            DialogFragment exitDialog = new PrivacyTermsDetailDialog(2);
            exitDialog.show(getFragmentManager(), "");
        } else if (v == tvCookiesPolicy) {
            DialogFragment exitDialog = new PrivacyTermsDetailDialog(3);
            exitDialog.show(getFragmentManager(), "");
        }
    }

    private void createAccount() {
        // The dialog is non-cancelable, so the user cannot interrupt the three-step chain; each
        // end point of the chain calls cancel().
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_create_account));
        mProgressBar.show();

        final BranchService branchService = new BranchService();
        branchService.setRestTemplate(new RestTemplate());

        AsyncTask<Void, Void, Branch> task = new AsyncTask<Void, Void, Branch>() {

            @Override
            protected Branch doInBackground(Void... params) {
                // Any exception is swallowed and null is returned, which onPostExecute reports as
                // an error.
                Branch branch = null;
                try {
                    branch = branchService.findFirstBranchByCompanyId(Constants.COMPANY_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return branch;
            }

            @Override
            protected void onPostExecute(Branch result) {
                // A null branch stops the chain here, because the branch's id and time zone are
                // needed to build the customer.
                if (result != null) {
                    createCustomer(result);
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        };
        task.execute();
    }

    /**
     * Stores the branch, builds the customer from the form, then hands it to the email check
     * instead of creating it directly.
     */
    private void createCustomer(Branch branch) {
        this.branch = branch;
        Customer customer = new Customer();
        customer.setFirstName(edtFirstName.getText().toString());
        customer.setLastName(edtLastName.getText().toString());
        customer.setEmail(edtEmail.getText().toString().replaceAll("\\s", ""));
        customer.setPassword(edtPassword.getText().toString());
        customer.setSalt("");
        customer.setPhone(edtPhone.getText().toString());
        customer.setPromotionSms(swSMS.isChecked());
        customer.setPromotionEmail(swEmail.isChecked());
        // May be null when no non-loopback address is found.
        customer.setIpAddress(getLocalIpAddress());
        // The registration date is taken in the branch's time zone, not the device's.
        customer.setRegistrationDate(DateUtil.getCurrentDate(branch.getTimeZone()));
        customer.setCompanyId(Constants.COMPANY_ID);
        customer.setBranchId(branch.getId());
        customer.setCustomerType("MEMBER");
        // With a chosen language, the company locale whose "language_country" equals it (for
        // example "en_GB") is used; otherwise the locale flagged as default is used. If nothing
        // matches, country and language stay unset.
        if (!activity.languageCountry.equals("")) {
            if (company.getLanguageLocales() != null) {
                for (int i = 0; i < company.getLanguageLocales().size(); i++) {
                    LanguageLocale languageLocale = (LanguageLocale) company.getLanguageLocales().toArray()[i];
                    if ((languageLocale.getLanguage() + "_" + languageLocale.getCountry()).equals(activity.languageCountry)) {
                        customer.setCountry(languageLocale.getCountry());
                        customer.setLanguage(languageLocale.getLanguage());
                        break;
                    }
                }
            }
        } else {
            if (company.getLanguageLocales() != null) {
                for (int i = 0; i < company.getLanguageLocales().size(); i++) {
                    LanguageLocale languageLocale = (LanguageLocale) company.getLanguageLocales().toArray()[i];
                    if (languageLocale.getIsDefault()) {
                        customer.setCountry(languageLocale.getCountry());
                        customer.setLanguage(languageLocale.getLanguage());
                        break;
                    }
                }
            }
        }

        // The customer is created only after this lookup finds no existing MEMBER with the email.
        checkEmailAlready(customer);
    }

    /**
     * The email check asks for at most one MEMBER of the company with this email, via page 0 and
     * size 1. Any hit blocks registration.
     */
    private void checkEmailAlready(Customer customer) {
        this.customer = customer;
        // Cleared so that a match from an earlier submit cannot block this one.
        existingCustomer = null;

        final CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());

        AsyncTask<Void, Void, Collection<Customer>> task = new AsyncTask<Void, Void, Collection<Customer>>() {

            @Override
            protected Collection<Customer> doInBackground(Void... params) {
                Collection<Customer> customerList = null;
                try {
                    customerList = customerService.findCustomers(false, 0, 1, customer.getEmail(), "MEMBER", Constants.COMPANY_ID, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return customerList;
            }

            @Override
            protected void onPostExecute(Collection<Customer> result) {
                // A null collection means the request threw; an empty one means the email is free.
                if (result != null) {
                    if (result.size() > 0) {
                        existingCustomer = (Customer) result.iterator().next();
                    }
                    if (existingCustomer != null) {
                        mProgressBar.cancel();
                        Toast.makeText(getActivity(), getResources().getString(R.string.alert_email_exists), Toast.LENGTH_LONG).show();
                    } else {
                        // The no-argument overload sends the customer stored by checkEmailAlready.
                        createCustomer();
                    }
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                }
            }
        };
        task.execute();
    }

    /**
     * Sends the stored customer and, on success, closes this dialog, starts the email, logs the
     * user in through the activity and, in checkout mode, moves on to checkout.
     */
    private void createCustomer() {
        final CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());

        AsyncTask<Void, Void, Customer> task = new AsyncTask<Void, Void, Customer>() {

            @Override
            protected Customer doInBackground(Void... params) {
                Customer result = null;
                try {
                    result = customerService.createCustomer(customer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Customer result) {
                if (result != null) {
                    dismiss();
                    // The email uses the customer built from the form, not the server's reply.
                    sendRegisterToMail();
                    Toast.makeText(getActivity(), getResources().getString(R.string.create_account_success), Toast.LENGTH_LONG).show();
                    // The reply from the server, not the local object, is passed to the activity
                    // as the logged-in customer.
                    activity.updateNavigationViewIsLogin(branch, result);

                    if (isCheckout) {
                        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("login");
                        if (prev != null) {
                            DialogFragment df = (DialogFragment) prev;
                            df.dismiss();
                        }
                        activity.openCheckout();
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.create_account_fail), Toast.LENGTH_LONG).show();
                }

                // Runs on both success and failure, closing the progress dialog that
                // createAccount() opened.
                mProgressBar.cancel();
            }

        };
        task.execute();
    }

    private void sendRegisterToMail() {
        // Both parts must be non-null and non-empty to build a locale; the company locale is used
        // otherwise.
        if (customer.getCountry() != null && customer.getLanguage() != null && !customer.getCountry().equals("") && !customer.getLanguage().equals("")) {
            localeSendMail = new Locale(customer.getLanguage(), customer.getCountry());
        } else {
            localeSendMail = null;
        }

        final EmailSenderService emailSenderService = new EmailSenderService();
        emailSenderService.setRestTemplate(new RestTemplate());

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Runs in the background; a failure is only logged and never shown to the
                    // user.
                    emailSenderService.sendRegisterDetailsToCustomer(customer, company, branch, localeSendMail != null ? localeSendMail : Util.getCompanyLocale(company));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        };
        task.execute();
    }

    /**
     * Walks the interfaces in the order the system lists them and returns the first non-loopback
     * address found; returns null if there is none or if listing the interfaces throws
     * SocketException.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        // The address is taken in its textual form, for both IPv4 and IPv6.
                        String ipAddress = inetAddress.getHostAddress();
                        Log.i(getClass().getSimpleName(), "***** IP=" + ipAddress);
                        return ipAddress;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(getClass().getSimpleName(), ex.toString());
        }
        return null;
    }

    private void resetTextInputLayout() {
        // Turning error display off also removes the message shown by a previous submit.
        tilEmail.setErrorEnabled(false);
        tilPassword.setErrorEnabled(false);
        tilFirstName.setErrorEnabled(false);
        tilLastName.setErrorEnabled(false);
        tilPhone.setErrorEnabled(false);
    }

    public boolean isValidEmailAddress(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern p = Pattern.compile(ePattern);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    private boolean checkValidate() {

        // Fields are checked in a fixed order: email empty, email format, password, first name,
        // last name, phone. Only the first failure is flagged, so with both email and password
        // empty only the email error appears.
        boolean valid = false;
        Pattern pattern = Patterns.EMAIL_ADDRESS;

        if (edtEmail.getText().toString().length() == 0) {
            tilEmail.setErrorEnabled(true);
            tilEmail.setError(getString(R.string.email_required));
        } else if (!isValidEmailAddress(edtEmail.getText().toString().replaceAll("\\s", ""))) {
            tilEmail.setErrorEnabled(true);
            tilEmail.setError(getString(R.string.emailValid_required));
        } else if (edtPassword.getText().toString().length() == 0) {
            tilPassword.setErrorEnabled(true);
            tilPassword.setError(getString(R.string.password_required));
        } else if (edtFirstName.length() < 1) {
            tilFirstName.setErrorEnabled(true);
            tilFirstName.setError(getString(R.string.firstname_required));
        } else if (edtLastName.length() < 1) {
            tilLastName.setErrorEnabled(true);
            tilLastName.setError(getString(R.string.lastname_required));
        } else if (edtPhone.length() == 0) {
            tilPhone.setErrorEnabled(true);
            tilPhone.setError(getString(R.string.phone_required));
        } else {
            valid = true;
        }

        return valid;
    }
}
