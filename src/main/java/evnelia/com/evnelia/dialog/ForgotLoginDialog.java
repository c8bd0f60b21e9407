/*
 * Runs a password-reset flow. The typed email is validated and connectivity is checked before
 * anything is requested. The flow then chains three background tasks, each started from the
 * previous task's onPostExecute: find the member customer by email, load that customer's branch,
 * and ask the email service to send the password. A non-cancellable progress dialog is shown when
 * the request starts and cancelled at every ending. A chat button opens ZopimChatActivity where it
 * is visible.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.service.BranchService;
import com.selnenix.core.service.EmailSenderService;
import com.selnenix.core.service.api.v1.CustomerService;
import com.norlarex.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;
import com.selnenix.evnelia.util.Constants;

import java.util.Collection;
import java.util.Locale;
import java.util.regex.Pattern;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

public class ForgotLoginDialog extends DialogFragment implements View.OnClickListener {
	
	private MainActivity activity;
	private FrameLayout frTitle;
	private ImageView imgBack;
	private Button btnResetPass;
	private EditText edtEmail;
	private String email;
	private Customer customer;
	private Locale localeSendMail = null;
	private ProgressDialog mProgressBar;
	private CheckConnectInternet checkConnectInternet;
	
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
			// add animation
			getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (MainActivity) getActivity();
		checkConnectInternet = new CheckConnectInternet(activity);
		View view = inflater.inflate(R.layout.dialog_forgot_login, container, false);
		init(view);
		return view;
	}
	
	private void init(View view) {
		frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
		imgBack = (ImageView) view.findViewById(R.id.img_back);
		btnResetPass = (Button) view.findViewById(R.id.btn_reset_password);
		edtEmail = (EditText) view.findViewById(R.id.edt_email);

		imgBack.setOnClickListener(this);
		btnResetPass.setOnClickListener(this);
		
		if ("BRAND ONE".equals("BRAND TWO")) {
			Util.overrideFonts(activity, view);
		}
		if ("BRAND ONE".equals("BRAND THREE")) {
			Util.overrideFontsBodoni(activity, view);
		}
		if ("BRAND ONE".equals("BRAND FOUR")) {
			Util.overrideFontsBaskerville(activity, view);
		}

		FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
		if ("BRAND ONE".equals("BRAND FIVE")|| "BRAND ONE".equals("BRAND SIX")|| "BRAND ONE".equals("BRAND SEVEN")|| "BRAND ONE".equals("BRAND EIGHT") || "BRAND ONE".equals("BRAND NINE")
				|| "BRAND ONE".equals("BRAND TEN")|| "BRAND ONE".equals("BRAND ELEVEN")|| "BRAND ONE".equals("BRAND TWELVE")|| "BRAND ONE".equals("BRAND THIRTEEN")) {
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
		} else if (v == btnResetPass) {
			Pattern pattern = Patterns.EMAIL_ADDRESS;

			email = edtEmail.getText().toString().replaceAll("\\s", "");
			if (email.equals("")) {
				Toast.makeText(getActivity(), getString(R.string.email2_required), Toast.LENGTH_LONG).show();
			} else if (!pattern.matcher(email).matches()) {
				Toast.makeText(getActivity(), getString(R.string.email_invalid), Toast.LENGTH_LONG).show();
			} else {
				if (checkConnectInternet.checkMobileInternetConnect()) {

					// Non-cancellable, so the user cannot start a second lookup until one of the
					// ending paths cancels it.
					mProgressBar = new ProgressDialog(getActivity());
					mProgressBar.setCancelable(false);
					mProgressBar.setMessage(getResources().getString(R.string.sending_password));
					mProgressBar.show();

					findByEmail();
				} else {
					Toast.makeText(activity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private void findByEmail() {
		// Cleared so a customer from an earlier lookup is not reused when this search comes back
		// empty.
		customer = null;
		final CustomerService customerService = new CustomerService();
		customerService.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, Collection<Customer>>() {

			@Override
			protected Collection<Customer> doInBackground(Void... params) {
				Collection<Customer> customerList = null;
				try {
					// Searches members of this company by the cleaned email; only the first
					// returned customer is used.
					customerList = customerService.findCustomers(false, 0, 1, email, "MEMBER", Constants.COMPANY_ID, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return customerList;
			}

			@Override
			protected void onPostExecute(Collection<Customer> customerList) {
				// A null list means the request threw and shows "RESPONSE ERROR"; an empty list
				// means no member has this email.
				if (customerList != null) {
					if (customerList.size() > 0) {
						customer = customerList.iterator().next();
					}
					if (customer != null) {
						getRandomPassword(customer);
					} else {
						mProgressBar.cancel();
						Toast.makeText(activity, getResources().getString(R.string.email_not_exist), Toast.LENGTH_LONG).show();
					}
				} else {
					mProgressBar.cancel();
					Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
	
	/**
	 * Loads the branch the customer belongs to, which sendPassword needs; a null branch, including
	 * one caused by an exception, ends the flow with a toast.
	 */
	private void getRandomPassword(final Customer customer) {
		final BranchService branchService = new BranchService();
		branchService.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, Branch>() {

			@Override
			protected Branch doInBackground(Void... params) {
				// A thrown exception is turned into the null branch that onPostExecute handles.
				Branch branch = null;
				try {
					branch = branchService.findById(customer.getBranchId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return branch;
			}

			@Override
			protected void onPostExecute(Branch branch) {
				if (branch != null) {
					updateCustomer(customer, branch);
				} else {
					mProgressBar.cancel();
					Toast.makeText(activity, getResources().getString(R.string.no_email_installed), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	
	private void updateCustomer(Customer customer, Branch branch) {
		sendPassword(customer, branch);
	}
	
	
	private void sendPassword(final Customer newCustomer, final Branch branch) {
		// Uses the customer's own locale only when language and country are both non-null and
		// non-empty, e.g. "fr" and "CA" give fr_CA. Otherwise the send falls back to the company
		// locale.
		if (newCustomer.getCountry() != null && newCustomer.getLanguage() != null && !newCustomer.getCountry().equals("") && !newCustomer.getLanguage().equals("")) {
			localeSendMail = new Locale(newCustomer.getLanguage(), newCustomer.getCountry());
		} else {
			localeSendMail = null;
		}
		final EmailSenderService emailSenderService = new EmailSenderService();
		emailSenderService.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, Void>() {
			// Set in doInBackground and read in onPostExecute, so a send failure reports "RESPONSE
			// ERROR" instead of the success message.
			private boolean failed = false;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					emailSenderService.sendPassword(newCustomer, activity.company, branch, localeSendMail != null ? localeSendMail : Util.getCompanyLocale(activity.company));
				} catch (Exception e) {
					e.printStackTrace();
					failed = true;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void param) {
				// Cancelled before either toast, so the progress dialog closes on both success and
				// failure.
				mProgressBar.cancel();
				if (failed) {
					Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
					return;
				}
				Toast.makeText(activity, getResources().getString(R.string.sent_to_email), Toast.LENGTH_SHORT).show();
			}
		}.execute();
	}
}
