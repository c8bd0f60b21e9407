/*
 * Shows the customer's marketing opt-ins as switches and sends every change to the server: email,
 * SMS and, when the company allows it, app push. The customer comes from the constructor or from
 * the hosting MainActivity. The company comes from the constructor or, after recreation, from JSON
 * kept in the saved instance state. init sets the switches from the customer before it attaches
 * listeners. After that, any toggle runs updateCustomer, which posts the whole profile in the
 * background and, on success, stores the returned customer in the default shared preferences.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.service.api.v1.CustomerService;
import com.google.gson.Gson;
import com.norlarex.R;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;

@SuppressLint("ValidFragment") public class MarketingPreferencesDialog extends DialogFragment implements View.OnClickListener{

    private MainActivity activity;
    private FrameLayout frTitle;
    private ImageView imgBack;
    private LinearLayout lnPushNotification;
    private SwitchCompat swEmail;
    private SwitchCompat swSMS;
    private SwitchCompat swNotification;

    /**
     * Taken from the constructor or, if null, from activity.customer in onCreateView.
     * updateCustomer changes this object in place before the request, so the local copy keeps the
     * new switch states even if the update fails.
     */
    private Customer customer;
    /**
     * Supplies isClientSendPushNotification, which decides both whether the push row is shown and
     * whether updateCustomer writes the push flag. It must be non-null by the time init runs.
     */
    private Company company;
    /**
     * Replaced on each updateCustomer call. onPostExecute cancels whichever dialog is stored here
     * when its request ends.
     */
    private ProgressDialog mProgressBar;

    public MarketingPreferencesDialog() {
    }

    /**
     * The no-arg constructor leaves customer and company null, and init dereferences both: a
     * recreated dialog takes the activity's customer and its saved company.
     */
    public MarketingPreferencesDialog(Customer customer, Company company) {
        this.customer = customer;
        this.company = company;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        // Restores the company only when the no-arg constructor left it null and there is saved
        // state to read. It uses the JSON that onSaveInstanceState wrote under "company".
        if (company == null && savedInstanceState != null) {
            company = new Gson().fromJson(savedInstanceState.getString("company"), Company.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serialised as JSON because Company is stored as a string in the Bundle. onCreate reads
        // it back under the same key.
        outState.putString("company", new Gson().toJson(company));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        // On recreation the customer is not saved in the Bundle, so the activity's current
        // customer is used instead.
        if (customer == null) {
            customer = activity.customer;
        }

        View view = inflater.inflate(R.layout.dialog_marketing_preferences, container,
                false);
        init(view);
        return view;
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
        // safety check
        if (getDialog() == null)
            return;
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    private void init(View view) {
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        lnPushNotification = (LinearLayout) view.findViewById(R.id.ln_push_notification);
        swEmail = (SwitchCompat) view.findViewById(R.id.sw_email);
        swSMS = (SwitchCompat) view.findViewById(R.id.sw_sms_text_message);
        swNotification = (SwitchCompat) view.findViewById(R.id.sw_app_push_notification);

        imgBack.setOnClickListener(this);

        // Each ternary returns the getter's own value when it is true and false otherwise. So the
        // switch simply mirrors the stored flag.
        swEmail.setChecked(customer.getPromotionEmail() ? customer.getPromotionEmail() : false);
        swSMS.setChecked(customer.getPromotionSms() ? customer.getPromotionSms() : false);
        // When the company does not send client push notifications, the row is hidden and
        // swNotification keeps its layout default. updateCustomer then leaves
        // receivePushNotification untouched.
        if (!company.isClientSendPushNotification()) {
            lnPushNotification.setVisibility(View.GONE);
        } else {
            lnPushNotification.setVisibility(View.VISIBLE);
            swNotification.setChecked(customer.getReceivePushNotification() ? customer.getReceivePushNotification() : false);
        }

        // Listeners are attached only after the setChecked calls above. Attaching them first would
        // fire updateCustomer, and so a server request, just from opening the dialog.
        swEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateCustomer();
            }
        });

        swSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateCustomer();
            }
        });

        swNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateCustomer();
            }
        });
    }

    /**
     * All switches are copied, not only the one that changed. The server therefore receives the
     * full current set of preferences with each toggle.
     */
    private void updateCustomer() {
        customer.setPromotionEmail(swEmail.isChecked());
        customer.setPromotionSms(swSMS.isChecked());
        if (company.isClientSendPushNotification()) {
            customer.setReceivePushNotification(swNotification.isChecked());
        }


        // The non-cancelable progress dialog blocks further toggles until onPostExecute cancels
        // it.
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();

        final CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());

        final AsyncTask<Void, Void, Customer> task = new AsyncTask<Void, Void, Customer>() {
            @Override
            protected Customer doInBackground(Void... params) {
                try {
                    // Any exception, network errors included, is logged and turned into a null
                    // result. onPostExecute shows that null as the update-error toast.
                    Customer cus = customerService.updateCustomerProfile(customer);
                    return cus;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Customer customer) {
                if (customer != null) {
                    // The server's returned customer is what gets persisted, not the locally
                    // edited one.
                    saveSharedPreferences(customer);
                    mProgressBar.cancel();
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.update_success),
                            Toast.LENGTH_LONG).show();
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.update_error),
                            Toast.LENGTH_LONG).show();
                }
            }
        };
        task.execute();
    }

    private void saveSharedPreferences(Customer customer) {
        // Writes to the default shared preferences under the key "customer" as Gson JSON. commit
        // writes synchronously on the calling thread, which here is the UI thread from
        // onPostExecute.
        final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String jsonCustommer = gson.toJson(customer);
        prefsEditor.putString("customer", jsonCustommer);
        prefsEditor.commit();
    }

    @Override public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        }
    }
}
