/*
 * Collects card details in a dialog, turns them into a Stripe token using the branch's public key,
 * then asks StripeService to attach that token as a card to the Stripe customer of the given
 * external account. Control runs from onClick to loadData, which validates the card, shows a
 * blocking progress dialog and requests the token. The token callback then calls
 * createCustomerCard, whose AsyncTask makes the backend call off the main thread. It reports the
 * resulting ExternalAccount through the AddCardListener singleton and closes. The progress dialog
 * is shared state: loadData creates it and each result branch cancels it.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.ExternalAccount;
import com.selnenix.core.model.StripeCustomer;
import com.selnenix.core.paymentgateway.request.stripe.StripeCustomerCardRequest;
import com.selnenix.core.paymentgateway.request.stripe.StripeCustomerRequest;
import com.selnenix.core.service.api.v1.StripeService;
import com.norlarex.R;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardMultilineWidget;

import java.util.Collection;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.AddCardListener;
import evnelia.com.evnelia.util.Util;

/**
 * Suppresses the lint check that asks fragments for a public no-argument constructor, since this
 * one takes its data through its constructor.
 */
@SuppressLint("ValidFragment")
public class AddCardStripeDialog extends DialogFragment implements View.OnClickListener {
    private MainActivity activity;
    /**
     * Holds the id of the most recent Stripe token; the success callback writes it just before
     * createCustomerCard reads it.
     */
    private String stripeToken = "";

    private FrameLayout frTitle;
    private TextView tvTitle;
    private ImageView imgBack;
    private CheckBox ckbSaveCard;
    private CardMultilineWidget mCardMultilineWidget;
    private Button btnPay;
    /**
     * Created anew on each attempt that passes card validation, and made non-cancelable so it
     * stays up while the request runs.
     */
    private ProgressDialog mProgressBar;

    private Collection<ExternalAccount> externalAccounts;
    /**
     * Only its Stripe customer id is read, as the owner the new card is attached to.
     */
    private ExternalAccount externalAccount;
    /**
     * Must carry Stripe settings: its public key is used for tokenizing, and its id is sent with
     * each backend request.
     */
    private Branch branch;
    private Customer customer;

    public AddCardStripeDialog(Collection<ExternalAccount> externalAccounts, ExternalAccount externalAccount, Branch branch, Customer customer) {
        this.externalAccounts = externalAccounts;
        this.externalAccount = externalAccount;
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
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();

        View view = inflater.inflate(R.layout.dialog_pay_by_stripe, container, false);

        init(view);

        return view;
    }

    private void init(View view) {
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        ckbSaveCard = (CheckBox) view.findViewById(R.id.ckb_save_card);
        // The save-card option is hidden because this flow always adds the card.
        ckbSaveCard.setVisibility(View.GONE);
        mCardMultilineWidget = (CardMultilineWidget) view.findViewById(R.id.card_multiline_widget);
        btnPay = (Button) view.findViewById(R.id.btn_pay_now);

        tvTitle.setText(getResources().getString(R.string.add_card));
        btnPay.setText(getResources().getString(R.string.add_card));

        imgBack.setOnClickListener(this);
        btnPay.setOnClickListener(this);

        if ("SAMPLE SHOP ONE".equals("SAMPLE SHOP TWO")) {
            Util.overrideFonts(activity, view);
        }

        if ("SAMPLE SHOP ONE".equals("SAMPLE SHOP THREE")) {
            Util.overrideFontsBodoni(activity, view);
        }

        if ("SAMPLE SHOP ONE".equals("SAMPLE SHOP FOUR")) {
            Util.overrideFontsBaskerville(activity, view);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (v == btnPay) {
            // Hides the soft keyboard tied to the card widget's window before validation and the
            // request begin.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCardMultilineWidget.getWindowToken(), 0);
            loadData();
        }
    }

    private void loadData() {
        // getCard returns null when the entered number, expiry or CVC fail the widget's
        // validation; that case shows a toast and makes no network call.
        Card cardToSave = mCardMultilineWidget.getCard();

        if (cardToSave == null) {
            Toast.makeText(getContext(), getResources().getString(R.string.invalid_card_data), Toast.LENGTH_LONG).show();
        } else {
            mProgressBar = new ProgressDialog(getActivity());
            mProgressBar.setCancelable(false);
            mProgressBar.setMessage(this.getResources().getString(R.string.alert_waiting));
            mProgressBar.show();

            // Tokenizing with the publishable key sends raw card data to Stripe, so only the token
            // id is passed on to the backend.
            Stripe stripe = new Stripe(activity, branch.getStripe().getPublicAPIKey());
            stripe.createToken(
                    cardToSave,
                    new TokenCallback() {
                        // Stores the token id in the field and goes straight on to
                        // createCustomerCard while the progress dialog stays open.
                        public void onSuccess(Token token) {
                            stripeToken = token.getId();
                            createCustomerCard();
                        }

                        public void onError(Exception error) {
                            // On a tokenizing failure the progress dialog closes and Stripe's
                            // localized message is shown; no backend request is made.
                            mProgressBar.cancel();
                            Toast.makeText(getContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
            );
        }
    }

    //region Create Customer Card Async Task

    private void createCustomerCard() {
        // The request carries the token as the card source plus the branch id; the target Stripe
        // customer is passed separately in the service call.
        final StripeCustomerCardRequest stripeCustomerCardRequest = new StripeCustomerCardRequest();
        stripeCustomerCardRequest.setSource(stripeToken);
        stripeCustomerCardRequest.setBranchID(branch.getId());

        final StripeService stripeService = new StripeService();
        // Each call builds its own service and RestTemplate, so nothing is shared between
        // requests.
        stripeService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, ExternalAccount>() {
            @Override
            protected ExternalAccount doInBackground(Void... params) {
                ExternalAccount externalAccountResult = null;

                try {
                    // Any exception, whether network or HTTP, is printed and leaves a null result,
                    // so onPostExecute shows one generic connection error for every failure kind.
                    externalAccountResult = stripeService.createCustomerCards(externalAccount.getCustomer(), stripeCustomerCardRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return externalAccountResult;
            }

            @Override
            protected void onPostExecute(ExternalAccount externalAccountResult) {
                if (externalAccountResult != null) {
                    mProgressBar.cancel();
                    // Listeners get the account the backend returned, before the dialog is
                    // dismissed.
                    AddCardListener.getIntance().addedCard(externalAccountResult);

                    dismiss();
                    Toast.makeText(activity, getResources().getString(R.string.added_card), Toast.LENGTH_LONG).show();
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, getResources().getString(R.string.stripe_connection_error), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
    //endregion

    //region Update Stripe Customer Async Task
    private void updateStripeCustomer(final ExternalAccount externalAccount) {
        // Builds a request that makes the given account the customer's default source. It is keyed
        // by both the Stripe customer id and the app customer id, along with the email and the
        // branch.
        final StripeCustomerRequest stripeCustomerRequest = new StripeCustomerRequest();
        stripeCustomerRequest.setEmail(customer.getEmail());
        stripeCustomerRequest.setDefaultSource(externalAccount.getId());
        stripeCustomerRequest.setStripeCustomerID(externalAccount.getCustomer());
        stripeCustomerRequest.setBranchID(branch.getId());
        stripeCustomerRequest.setCustomerID(customer.getId());

        final StripeService stripeService = new StripeService();
        stripeService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, StripeCustomer>() {
            @Override
            protected StripeCustomer doInBackground(Void... params) {
                StripeCustomer stripeCustomerResult = null;

                try {
                    // As with card creation, an exception is printed and turned into null, which
                    // leads to the connection-error toast.
                    stripeCustomerResult = stripeService.updateStripeCustomer(stripeCustomerRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return stripeCustomerResult;
            }

            @Override
            protected void onPostExecute(StripeCustomer stripeCustomerResult) {
                if (stripeCustomerResult != null) {
                    mProgressBar.cancel();
                    // Reports the account passed in rather than the response, because the response
                    // is a StripeCustomer, not an ExternalAccount.
                    AddCardListener.getIntance().addedCard(externalAccount);

                    dismiss();
                    Toast.makeText(activity, getResources().getString(R.string.added_card), Toast.LENGTH_LONG).show();
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, getResources().getString(R.string.stripe_connection_error), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    //endregion
}
