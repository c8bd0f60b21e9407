/*
 * Shows a dialog that lets the user edit a customer's first name, last name, email and phone, then
 * sends the change to the server. onCreateView picks the customer and inflates the layout, and
 * init wires the views and fills them through setUserInfo. A save click clears old errors,
 * validates, copies the text into fields and, if the connectivity check passes, calls updateUser.
 * updateUser writes those fields into the customer, shows a progress dialog that cannot be
 * cancelled and runs the service call on an AsyncTask. A non-null result is stored as JSON in
 * shared preferences before the dialog closes and the activity refreshes; a null result only shows
 * an error toast.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.selnenix.core.model.Customer;
import com.selnenix.core.service.api.v1.CustomerService;
import com.google.gson.Gson;
import com.norlarex.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.regex.Pattern;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

/**
 * The dialog gets its customer through this constructor rather than arguments; a recreated dialog
 * takes the activity's customer. The customer and its first name, last name, email and phone must
 * all be non-null, because setUserInfo calls toString on each.
 */
@SuppressLint("ValidFragment")
public class UserInfoDialog extends DialogFragment implements View.OnClickListener {
	private ImageView imgBack;
	private EditText edtLastName, edtFirstName, edtEmail, edtPhone;
	private Button btnSave;
	private Customer customer;
	private String firstName, lastName, email, phone;
	private FrameLayout frTitle;
	private MainActivity activity;
	private CheckConnectInternet checkConnectInternet;
	private ProgressDialog mProgressBar;
	private TextInputLayout tilPhone, tilFirstName, tilLastName, tilEmail;

	public UserInfoDialog() {
	}

	public UserInfoDialog(Customer ct) {
		customer = ct;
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
		// getDialog returns null when the fragment is shown without a dialog window, so the
		// animation is set only when a dialog exists.
		if (getDialog() != null)
			getDialog().getWindow().setWindowAnimations(
					R.style.dialog_animation_fade);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The cast needs the host to be a MainActivity; any other host throws ClassCastException
		// here.
		activity = (MainActivity) getActivity();
		if (customer == null) {
			customer = activity.customer;
		}
		// This is created before any click, because onClick uses it on every save.
		checkConnectInternet = new CheckConnectInternet(activity);
		View view = inflater.inflate(R.layout.dialog_user_info, container,
				false);
		init(view);

		return view;
	}

	private void init(View view) {
		frTitle = (FrameLayout) view.findViewById(R.id.fr_title);

		imgBack = (ImageView) view.findViewById(R.id.img_back);
		btnSave = (Button) view.findViewById(R.id.btn_save);
		edtFirstName = (EditText) view.findViewById(R.id.edt_first_name);
		edtLastName = (EditText) view.findViewById(R.id.edt_last_name);
		edtEmail = (EditText) view.findViewById(R.id.edt_email);
		edtPhone = (EditText) view.findViewById(R.id.edt_phone);

		tilEmail = (TextInputLayout) view.findViewById(R.id.text_input_email);
		tilFirstName = (TextInputLayout) view.findViewById(R.id.text_input_first_name);
		tilLastName = (TextInputLayout) view.findViewById(R.id.text_input_last_name);
		tilPhone = (TextInputLayout) view.findViewById(R.id.text_input_phone);

		imgBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		// This must run after the EditTexts are found, since setUserInfo writes into them.
		setUserInfo();
		if ("ALPHA BISTRO".equals("BRAVO BAKERY")) {
			Util.overrideFonts(activity, view);
		}
		if ("ALPHA BISTRO".equals("CEDAR TRATTORIA")) {
			Util.overrideFontsBodoni(activity, view);
		}
		if ("ALPHA BISTRO".equals("DELTA OSTERIA")) {
			Util.overrideFontsBaskerville(activity, view);
		}
		FloatingActionButton fab = (FloatingActionButton) view
				.findViewById(R.id.fab);
		// the chat button is only kept for the listed companies
		if (!"ALPHA BISTRO".equals("ECHO DINER")
				&& !"ALPHA BISTRO".equals("FOXTROT GRILL")
				&& !"ALPHA BISTRO".equals("GOLF NOODLES")
				&& !"ALPHA BISTRO".equals("HOTEL SANDWICHES")
				&& !"ALPHA BISTRO".equals("INDIGO KEBAB")
				&& !"ALPHA BISTRO".equals("JUNIPER TAKEOUT")
				&& !"ALPHA BISTRO".equals("KILO CAFE")
				&& !"ALPHA BISTRO".equals("LIMA EXPRESS")
				&& !"ALPHA BISTRO".equals("MANGO HOUSE")) {
			fab.setVisibility(View.GONE);
		}
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(activity, ZopimChatActivity.class));
			}
		});

	}

	/**
	 * set customer information
	 */
	private void setUserInfo() {
		edtFirstName.setText(customer.getFirstName().toString());
		edtLastName.setText(customer.getLastName().toString());
		edtEmail.setText(customer.getEmail().toString());
		edtPhone.setText(customer.getPhone().toString());
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity because this fragment listens to both the back image and
		// the save button.
		if (v == imgBack) {
			dismiss();
		} else if (v == btnSave) {
			// Errors are cleared first because checkValidate stops at the first failing field. For
			// example, with an empty first name and a malformed email, only the first-name error
			// shows; the email error appears on the next save.
			resetTextInputLayout();
			if (checkValidate()) {
				// The text is copied only after validation passes, into the fields that updateUser
				// reads.
				firstName = edtFirstName.getText().toString();
				lastName = edtLastName.getText().toString();
				email = edtEmail.getText().toString();
				phone = edtPhone.getText().toString();
				if (checkConnectInternet.checkMobileInternetConnect()) {
					updateUser();
				} else {
					Toast.makeText(activity, getString(R.string.no_internet),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private void resetTextInputLayout() {
		tilEmail.setErrorEnabled(false);
		tilFirstName.setErrorEnabled(false);
		tilLastName.setErrorEnabled(false);
		tilPhone.setErrorEnabled(false);
	}

	/**
	 * check validate
	 */
	private boolean checkValidate() {
		final Pattern EMAIL_ADDRESS_PATTERN = Patterns.EMAIL_ADDRESS;
		// length counts raw characters, so a single space passes this check.
		if (edtFirstName.length() < 1) {
			tilFirstName.setErrorEnabled(true);
			tilFirstName.setError(getString(R.string.firstname_required));
			return false;
		}
		if (edtLastName.length() < 1) {
			tilLastName.setErrorEnabled(true);
			tilLastName.setError(getString(R.string.lastname_required));
			return false;
		}
		if (edtEmail.getText().toString().length() == 0) {
			tilEmail.setErrorEnabled(true);
			tilEmail.setError(getString(R.string.email2_required));
			return false;
		} else if (!EMAIL_ADDRESS_PATTERN.matcher(edtEmail.getText().toString())
				.matches()) {
			tilEmail.setErrorEnabled(true);
			tilEmail.setError(getString(R.string.emailValid_required));
			return false;
		}
		// The phone is only checked for being non-empty; its format is not checked.
		if (edtPhone.length() == 0) {
			tilPhone.setErrorEnabled(true);
			tilPhone.setError(getString(R.string.phone_required));
			return false;
		}
		return true;
	}

	/**
	 * update information user
	 */
	private void updateUser() {
		// The shared customer object is changed before the request, so it keeps the edited values
		// even if the update fails.
		customer.setFirstName(firstName);
		customer.setLastName(lastName);
		customer.setEmail(email);
		customer.setPhone(phone);

		mProgressBar = new ProgressDialog(getActivity());
		// Without cancel, the user cannot close the progress dialog while the request runs; both
		// branches of onPostExecute close it.
		mProgressBar.setCancelable(false);
		mProgressBar.setMessage(getResources().getString(R.string.updating));
		mProgressBar.show();

		final CustomerService customerService = new CustomerService();
		RestTemplate restTemplate = new RestTemplate();
		customerService.setRestTemplate(restTemplate);

		new AsyncTask<Void, Void, Customer>() {
			@Override
			protected Customer doInBackground(Void... params) {
				// This local shadows the field, so the request sends UserInfoDialog.this.customer.
				Customer customer = null;
				try {
					customer = customerService.updateCustomerProfile(UserInfoDialog.this.customer);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return customer;
			}

			@Override
			protected void onPostExecute(Customer s) {
				if (s != null) {
					// The customer returned by the server is saved, not the edited copy, and this
					// happens before the dialog closes.
					saveSharedPreferences(s);
					mProgressBar.cancel();
					// dismissAllowingStateLoss is used because the response may arrive after the
					// activity has saved its state.
					dismissAllowingStateLoss();
					activity.setUserDetail();
					Toast.makeText(
							activity,
							activity.getString(R.string.myaccount_submit_success),
							Toast.LENGTH_LONG).show();
				} else {
					mProgressBar.cancel();
					Toast.makeText(activity,
							activity.getResources().getString(R.string.update_error),
							Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
	/**
	 * The customer is serialized with Gson under the key "customer" in the default preferences,
	 * replacing any earlier value. commit writes synchronously on the UI thread, and its boolean
	 * result is ignored.
	 */
	private void saveSharedPreferences(Customer customer) {
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		Gson gson = new Gson();
		String jsonCustommer = gson.toJson(customer);
		prefsEditor.putString("customer", jsonCustommer);
		prefsEditor.commit();
	}
}
