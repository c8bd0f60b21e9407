/*
 * Lets the customer change their password. onCreateView picks the customer from the constructor or
 * from the hosting MainActivity and calls init to wire the views. onClick checks the new password
 * locally and then calls updateCustomerPassword, which sends the current and new password with the
 * customer's id through CustomerService on an AsyncTask. A non-cancelable progress dialog blocks
 * input until the response code arrives, and the outcome is shown as a toast.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.service.api.v1.CustomerService;
import com.norlarex.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

@SuppressLint("ValidFragment")
public class ChangePasswordDialog extends DialogFragment implements View.OnClickListener {

    private MainActivity activity;
    private FrameLayout frTitle;
    private ImageView imgBack;
    private EditText edtCurrentPass;
    private EditText edtNewPass;
    private EditText edtCofirmPass;
    private Button btnSave;
    private TextInputLayout tilCurrentPass;
    private TextInputLayout tilNewPass;
    private TextInputLayout tilCofirmPass;

    private String currentPass;
    private String newPass;
    private String confirmPass;

    private Branch branch;
    private Customer customer;
    private ProgressDialog mProgressBar;
    private CheckConnectInternet checkConnectInternet;

    public ChangePasswordDialog() {
    }

    /**
     * The branch and customer exist only in fields; a fragment recreated by the system takes the
     * activity's customer instead, which is why ValidFragment is suppressed.
     */
    public ChangePasswordDialog(Branch branch, Customer customer) {
        this.branch = branch;
        this.customer = customer;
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
        // getDialog() is null when the fragment is not shown as a dialog, and then no window
        // animation is set.
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        // A system-recreated instance reaches this point with a null customer and so uses the
        // activity's.
        if (customer == null) {
            customer = activity.customer;
        }
        checkConnectInternet = new CheckConnectInternet(activity);
        View view = inflater.inflate(R.layout.dialog_change_password, container, false);

        init(view);

        return view;
    }

    private void init(View view) {
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        btnSave = (Button) view.findViewById(R.id.btn_save);
        edtCurrentPass = (EditText) view.findViewById(R.id.edt_current_pass);
        edtNewPass = (EditText) view.findViewById(R.id.edt_new_pass);
        edtCofirmPass = (EditText) view.findViewById(R.id.edt_confirm_pass);

        tilCurrentPass = (TextInputLayout) view.findViewById(R.id.text_input_current_pass);
        tilNewPass = (TextInputLayout) view.findViewById(R.id.text_input_new_pass);
        tilCofirmPass = (TextInputLayout) view.findViewById(R.id.text_input_confirm_pass);

        imgBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        if ("SHOP ONE".equals("SHOP TWO")) {
            Util.overrideFonts(activity, view);
        }

        if ("SHOP ONE".equals("SHOP THREE")) {
            Util.overrideFontsBodoni(activity, view);
        }

        if ("SHOP ONE".equals("SHOP FOUR")) {
            Util.overrideFontsBaskerville(activity, view);
        }

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        if ("SHOP ONE".equals("SHOP SIX") ||
                "SHOP ONE".equals("SHOP SEVEN") || "SHOP ONE".equals("SHOP EIGHT") ||
                "SHOP ONE".equals("SHOP NINE") || "SHOP ONE".equals("SHOP TEN") ||
                "SHOP ONE".equals("SHOP ELEVEN") || "SHOP ONE".equals("SHOP TWELVE")
                || "SHOP ONE".equals("SHOP THIRTEEN") || "SHOP ONE".equals("SHOP FOURTEEN")) {
            // chat button stays visible
        } else {
            fab.setVisibility(View.GONE);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ZopimChatActivity.class));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (v == btnSave) {
            // Errors from the previous attempt are cleared first, so only the current failure is
            // shown.
            tilCurrentPass.setErrorEnabled(false);
            tilNewPass.setErrorEnabled(false);
            tilCofirmPass.setErrorEnabled(false);

            currentPass = edtCurrentPass.getText().toString();
            newPass = edtNewPass.getText().toString();
            confirmPass = edtCofirmPass.getText().toString();

            // Checks run in order and stop at the first failure: empty, under 6 characters, then
            // mismatch with the confirmation. For example, "abc12" fails the length test (5 < 6),
            // and "abc123" with confirmation "abc124" fails the match. The current password is not
            // checked here; the server judges it.
            if (newPass.equals("")) {
                tilNewPass.setErrorEnabled(true);
                tilNewPass.setError(getString(R.string.newpassword_required));
            } else if (newPass.length() < 6) {
                tilNewPass.setErrorEnabled(true);
                tilNewPass.setError(getString(R.string.password_limitcharacters));
            } else if (!newPass.equals(confirmPass)) {
                tilCofirmPass.setErrorEnabled(true);
                tilCofirmPass.setError(getString(R.string.newpassword_retypedpassword_invalid));
            } else {
                updateCustomerPassword();
            }
        }
    }

    /**
     * The background task reads currentPass, newPass and customer from fields, which onClick sets
     * just before this call.
     */
    private void updateCustomerPassword() {
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.updating));
        mProgressBar.show();

        final CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... arg0) {
                try {
                    // Any exception, network failures included, becomes null, which onPostExecute
                    // reports as a generic error.
                    return customerService.updateCustomerPassword(currentPass, newPass, customer.getId());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Integer responseCode) {
                // The progress dialog is cancelled first so it closes whatever the outcome.
                mProgressBar.cancel();
                if (responseCode != null) {
                    // Only 200 and 204 count as success; any other code is reported as an
                    // incorrect current password.
                    if (responseCode == 200 || responseCode == 204) {
                        // The activity is kept, so the toast works after the dismiss, and the
                        // dismiss works after the app went to the background.
                        dismissAllowingStateLoss();
                        Toast.makeText(activity, activity.getString(R.string.updatepassword_submit_success), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.password_incorrect), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(activity, "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}
