/*
 * Logs a customer in from a dialog, then stores the session. A tap on login clears old field
 * errors, validates the fields and checks mobile connectivity, then runs two background tasks in
 * sequence: the first authenticates the email and password for the activity's company, and the
 * second fetches the branch named by the returned customer. A non-cancelable progress dialog
 * covers both tasks and is cancelled on every outcome. On success, the customer, the branch and a
 * login flag are written to default SharedPreferences, the activity's remembered credentials are
 * updated, the dialog closes, and the activity's navigation is updated, with checkout opened when
 * the dialog was built for it. Other buttons open the create-account or forgot-password dialog, or
 * close this one.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.service.api.v1.BranchService;
import com.selnenix.core.service.api.v1.CustomerService;
import com.google.gson.Gson;
import com.norlarex.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

@SuppressLint("ValidFragment")
public class LoginDialog extends DialogFragment implements View.OnClickListener {
    private MainActivity activity;
    private ImageView imgBack;
    private EditText edtUserName, edtPassword;
    private CheckBox ckRemember;
    private TextView tvForgotPass;
    private Button btnLogin, btnCreateAccount;
    private CheckConnectInternet checkConnectInternet;
    private TextInputLayout tilEmail, tilPassword;
    private ProgressDialog mProgressBar;
    private Customer customer;
    /**
     * Stays false for the no-argument constructor; when true, it skips the fade animation, is
     * passed on to account creation, and opens checkout after login.
     */
    private boolean isCheckout = false;

    public LoginDialog() {
        super();
    }

    public LoginDialog(boolean isCheckout) {
        super();
        this.isCheckout = isCheckout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        if (getDialog() != null && !isCheckout) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        checkConnectInternet = new CheckConnectInternet(activity);
        View view;
        // Only the alternate layout has a floating button; it is hidden, but its click would start
        // a chat activity.
        if ("WOK CHINA".equals("HIFOOD") || "WOK CHINA".equals("SPUD")) {
            view = inflater.inflate(R.layout.dialog_login_hifood, container, false);
            FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
            fab.setVisibility(View.GONE);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(activity, ZopimChatActivity.class));
                }
            });
        } else {
            view = inflater.inflate(R.layout.dialog_login, container, false);
        }
        init(view);

        return view;
    }

    private void init(View view) {
        edtUserName = (EditText) view.findViewById(R.id.edt_username);
        edtPassword = (EditText) view.findViewById(R.id.edt_password);
        ckRemember = (CheckBox) view.findViewById(R.id.activity_login_chk_remember_login);
        btnLogin = (Button) view.findViewById(R.id.btn_login);
        btnCreateAccount = (Button) view.findViewById(R.id.btn_create_account);
        tvForgotPass = (TextView) view.findViewById(R.id.tv_forgot_pass);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        tilEmail = (TextInputLayout) view.findViewById(R.id.text_input_email);
        tilPassword = (TextInputLayout) view.findViewById(R.id.text_input_password);


        btnLogin.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        btnCreateAccount.setOnClickListener(this);
        tvForgotPass.setOnClickListener(this);

        // Fills the fields from the credentials held on the activity, which saveSharedPreferences
        // sets on each successful login.
        if (activity.isRemember) {
            edtUserName.setText(activity.userNameRemember);
            edtPassword.setText(activity.passwordRemember);
            ckRemember.setChecked(true);
        }

        if ("WOK CHINA".equals("FERAS SWEETS")) {
            Util.overrideFonts(activity, view);
        }
        if ("WOK CHINA".equals("MERGELLINA")) {
            Util.overrideFontsBodoni(activity, view);
        }
        if ("WOK CHINA".equals("MELANZANA")) {
            Util.overrideFontsBaskerville(activity, view);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnLogin) {
            // Errors from an earlier attempt are cleared first, so only the current check's
            // message is shown.
            resetTextInputLayout();
            if (checkValidate()) {
                if (checkConnectInternet.checkMobileInternetConnect()) {
                    authenticateCustomer();
                } else {
                    Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }

            }
        } else if (v == btnCreateAccount) {
            CreateAccountDialog createAccountDialog = new CreateAccountDialog(activity.company, isCheckout);
            createAccountDialog.show(getChildFragmentManager(), "");
        } else if (v == tvForgotPass) {
            ForgotLoginDialog forgotLoginDialog = new ForgotLoginDialog();
            forgotLoginDialog.show(getChildFragmentManager(), "");
        } else if (v == imgBack) {
            dismiss();
        }
    }

    private void authenticateCustomer() {
        // Whitespace is removed here just as in checkValidate, so the address that is sent matches
        // the one that was validated; the password is sent as typed.
        final String email = edtUserName.getText().toString().replaceAll("\\s", "");
        final String password = edtPassword.getText().toString();
        customer = null;
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_login));
        mProgressBar.show();
        final CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Customer>() {
            @Override
            protected Customer doInBackground(Void... params) {
                Customer customer;
                try {
                    // Any exception, network failures included, becomes null, and onPostExecute
                    // then shows the same wrong-credentials message as a rejected login.
                    customer = customerService.authenticateCustomer(email, password, activity.company.getId());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    customer = null;
                }
                return customer;
            }

            @Override
            protected void onPostExecute(Customer customer) {
                if (customer != null) {
                    // The progress dialog stays open through the second request and is cancelled
                    // in its onPostExecute.
                    findBranchByID(customer);
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, getResources().getString(R.string.wrong_email_pass), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private void findBranchByID(final Customer customer) {

        final BranchService branchService = new BranchService();
        branchService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, Branch>() {
            @Override
            protected Branch doInBackground(Void... params) {
                Branch branch;
                try {
                    // The branch comes from the id stored on the authenticated customer, not from
                    // a branch chosen in the app.
                    branch = branchService.findBranchByID(false, customer.getBranchId());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    branch = null;
                }
                return branch;
            }

            @Override
            protected void onPostExecute(Branch branch) {
                if (branch != null) {
                    mProgressBar.cancel();
                    Toast.makeText(getActivity(), getResources().getString(R.string.login_success), Toast.LENGTH_LONG).show();
                    // The order matters: preferences and remembered credentials are written while
                    // this dialog's fields can still be read, and navigation is updated with the
                    // same branch and customer after the dismiss.
                    saveSharedPreferences(branch, customer);
                    dismiss();
                    activity.updateNavigationViewIsLogin(branch, customer);
                    if (isCheckout)
                        activity.openCheckout();
                } else {
                    mProgressBar.cancel();
                    // A failed branch lookup leaves nothing saved, even though authentication
                    // succeeded.
                    Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private void saveSharedPreferences(Branch branch, Customer customer) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String jsonCustommer = gson.toJson(customer);
        String jsonBranchCustommer = gson.toJson(branch);
        prefsEditor.putString("customer", jsonCustommer);
        prefsEditor.putString("branchCustomer", jsonBranchCustommer);
        prefsEditor.putBoolean("isLogin", true);
        // commit writes synchronously, so the login state is stored before dismiss and the
        // navigation update run.
        prefsEditor.commit();
        if (ckRemember.isChecked()) {
            activity.isRemember = true;
            // The username is kept as typed, spaces included, and the password is kept as plain
            // text on the activity.
            activity.userNameRemember = edtUserName.getText().toString();
            activity.passwordRemember = edtPassword.getText().toString();
        } else {
            activity.isRemember = false;
            // An unchecked box clears any credentials remembered earlier.
            activity.userNameRemember = "";
            activity.passwordRemember = "";
        }
    }

    private void resetTextInputLayout() {
        tilEmail.setErrorEnabled(false);
        tilPassword.setErrorEnabled(false);
    }

    public boolean isValidEmailAddress(String email) {
        Pattern ePattern = Pattern
                .compile("^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$");
        Matcher m = ePattern.matcher(email);
        return m.matches();

    }

    private boolean checkValidate() {
        boolean check = false;
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // Only the first failing rule is reported. With both fields empty, a single message
        // appears on the email field; with an empty password and an invalid email, only the
        // password error is shown.
        if (edtUserName.getText().toString().equals("") && edtPassword.getText().toString().equals("")) {
            tilEmail.setErrorEnabled(true);
            tilEmail.setError(getString(R.string.emailandpassword_required));
        } else if (edtUserName.getText().toString().equals("")) {
            tilEmail.setErrorEnabled(true);
            tilEmail.setError(getString(R.string.email2_required));
        } else if (edtPassword.getText().toString().equals("")) {
            tilPassword.setErrorEnabled(true);
            tilPassword.setError(getString(R.string.password_required));
        } else if (!isValidEmailAddress(edtUserName.getText().toString().replaceAll("\\s", ""))) {

            tilEmail.setErrorEnabled(true);
            tilEmail.setError(getString(R.string.emailValid_required));

        } else {
            check = true;
        }
        return check;
    }


}
