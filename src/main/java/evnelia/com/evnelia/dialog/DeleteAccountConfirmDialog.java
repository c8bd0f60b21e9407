/*
 * Asks the user to confirm account deletion by typing their password again, then sends a delete
 * request for the customer's id in a background task. The customer comes from the constructor or,
 * when none was given, from the host activity when the view is created. The reply status picks the
 * outcome. A 204 announces the deletion through the DeleteAccountListener singleton and closes
 * both this dialog and the one tagged "delete_account". A 422 shows an "unable to delete" message,
 * and any other status or a failed request shows a generic error.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Customer;
import com.selnenix.core.service.api.v1.CustomerService;
import com.norlarex.R;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.DeleteAccountListener;

@SuppressLint("ValidFragment")
public class DeleteAccountConfirmDialog extends DialogFragment implements View.OnClickListener {

    private MainActivity activity;
    private FrameLayout frTitle;
    private ImageView imgBack;
    private TextView tvTitle, tvDelete;
    private Customer customer;

    /**
     * Holds the password typed to confirm; its text is sent as entered, without trimming.
     */
    private EditText edtCofirmPass;
    private TextInputLayout tilCofirmPass;

    /**
     * Non-cancelable, so the dialog stays up until the delete reply arrives.
     */
    private ProgressDialog mProgressBar;

    /**
     * The no-argument constructor leaves customer null; the view then takes the activity's
     * customer.
     */
    @SuppressLint("ValidFragment")
    public DeleteAccountConfirmDialog() {
    }

    /**
     * Deletes the given customer instead of the activity's current one.
     */
    public DeleteAccountConfirmDialog(Customer customer) {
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
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MainActivity; its customer is used only when none was passed in.
        activity = (MainActivity) getActivity();
        if (customer == null) {
            customer = activity.customer;
        }

        View view = inflater.inflate(R.layout.dialog_delete_account_confirm, container, false);
        init(view);

        return view;
    }

    private void init(View view) {
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        imgBack = (ImageView) view.findViewById(R.id.img_back);

        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvDelete = (TextView) view.findViewById(R.id.btn_delete_account);

        tilCofirmPass = (TextInputLayout) view.findViewById(R.id.text_input_confirm_pass);
        edtCofirmPass = (EditText) view.findViewById(R.id.edt_confirm_pass);

        imgBack.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (v == tvDelete) {
            // Clears the error from an earlier attempt before checking again.
            tilCofirmPass.setErrorEnabled(false);

            // Only an empty field is rejected, so any non-empty text, even a single space, is sent
            // to the server for checking.
            if (edtCofirmPass.getText().toString().equals("")) {
                tilCofirmPass.setErrorEnabled(true);
                tilCofirmPass.setError(getString(R.string.password_required));
            } else {
                deleteCustomer();
            }
        }
    }

    private void deleteCustomer() {
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();

        final CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());

        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                Integer statusCode = null;
                try {
                    // Any exception leaves the status null, which onPostExecute reports as a
                    // generic error.
                    statusCode = customerService.deleteCustomer(edtCofirmPass.getText().toString(), customer.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return statusCode;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // A null result means the request threw; any non-null status is handled by the
                // branches below.
                if (result != null) {
                    // The progress dialog is closed before the status is checked, so every status
                    // closes it.
                    mProgressBar.cancel();
                    if (result == 204) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.deleted_account), Toast.LENGTH_LONG).show();
                        // Listeners are told about the deletion before the dialogs close.
                        DeleteAccountListener.getIntance().deleteAcount();

                        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("delete_account");
                        if (prev != null) {
                            DialogFragment df = (DialogFragment) prev;
                            // dismissAllowingStateLoss is used because the reply can arrive after
                            // the activity has saved its state, when a plain dismiss would throw.
                            df.dismissAllowingStateLoss();
                        }
                        dismissAllowingStateLoss();

                    } else if (result == 422) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.unable_delete_account), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "Response Error", Toast.LENGTH_LONG).show();
                    }
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_LONG).show();
                }
            }
        };
        task.execute();
    }
}
