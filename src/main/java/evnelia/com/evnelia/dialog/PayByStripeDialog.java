/*
 * Takes card details in a dialog, turns them into a Stripe token, makes sure a Stripe customer
 * exists, stores the order, charges it through the backend and then marks the order as processed.
 * Each network step runs in its own AsyncTask whose onPostExecute starts the next one, so the
 * chain runs in this order: pay button, token, customer, order lookup or creation, idempotency-key
 * check, charge, order reload, status update, then optional card saving. The steps share
 * stripeToken, stripeCustomerId, customerOrder and one progress dialog, and every path that ends
 * the chain cancels that dialog. Failures show the error panel through refreshGetApiFailed, whose
 * flag decides whether the retry button goes back to checkout or closes the whole ordering stack.
 * When the backend already holds an idempotency key for the customer, a duplicate panel appears
 * instead of a charge, and the user can charge again from there.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.ExternalAccount;
import com.selnenix.core.model.IdempotencyKey;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.model.StripeCustomer;
import com.selnenix.core.paymentgateway.StripeUser;
import com.selnenix.core.paymentgateway.request.stripe.StripeChargeRequest;
import com.selnenix.core.paymentgateway.request.stripe.StripeCustomerCardRequest;
import com.selnenix.core.paymentgateway.request.stripe.StripeCustomerRequest;
import com.selnenix.core.service.CustomerOrderService;
import com.selnenix.core.service.api.v1.IdempotencyKeyService;
import com.selnenix.core.service.api.v1.StripeService;
import com.selnenix.core.service.api.v1.StripeUserService;
import com.selnenix.core.util.DateUtil;
import com.norlarex.R;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardMultilineWidget;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.Util;

/**
 * All inputs arrive through the constructors and are kept in plain fields, not in an arguments
 * bundle. The lint suppression silences the warning about a fragment having non-default
 * constructors.
 */
@SuppressLint("ValidFragment")
public class PayByStripeDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onCreateView from getActivity(), so the host must be a MainActivity. Its company
     * field supplies currency, locale, name and price formatting to the later steps.
     */
    private MainActivity activity;

    private FrameLayout frTitle;
    private ImageView imgBack;
    /**
     * Stripe's card entry widget. Its getCard() result is the only card input loadData reads.
     */
    private CardMultilineWidget mCardMultilineWidget;
    private Button btnPay;
    private WebView htmlWebView;

    private ShoppingCart shoppingCart;
    private Customer customer;
    private Branch branch;
    private String totalPrice;
    private CustomerOrder customerOrder;
    private PaymentMethod paymentMethod;
    private StripeUser stripeUser;

    /**
     * Filled by the token callback in loadData before any backend call runs. Later steps read its
     * id (customer creation, card attach) and its card id (setting the default source after a new
     * StripeUser is saved).
     */
    private Token stripeToken;

    /**
     * lnErrorMessage is the failure panel shown by refreshGetApiFailed. lnDuplicateIdempotencykey
     * is shown by createCharge when existing idempotency keys are found.
     */
    private LinearLayout lnErrorMessage, lnDuplicateIdempotencykey;
    private TextView tvErrorMessage;
    private TextView tvViewLastOrder, tvProcessOrder, tvTitleDuplicate;
    /**
     * Despite the tv prefix this is a Button. Its label and behaviour depend on blBackToHome.
     */
    private Button tvTryAgain;
    /**
     * Replaced by a new non-cancelable dialog on each pay or process-again click. Every terminal
     * branch of the async chain cancels whichever instance is current.
     */
    private ProgressDialog mProgressBar;
    /**
     * Read twice: when the token arrives, to decide whether to attach the card to an existing
     * StripeUser, and after the order update, to decide whether to create a StripeUser.
     */
    private CheckBox ckbSaveCard;

    private int timesRefresh = 0;
    /**
     * Written only by refreshGetApiFailed. When true, the retry button dismisses the store,
     * checkout and summary dialogs as well as this one; when false, it dismisses only the summary
     * and this dialog.
     */
    private boolean blBackToHome = false;

    /**
     * Holds the Stripe customer id returned by createStripeCustomer, or the customer of the card
     * attached in createCustomerCard. It is copied into every charge request and into a newly
     * created StripeUser.
     */
    private String stripeCustomerId = "";

    /**
     * Leaves stripeUser null, so the token always leads to createStripeCustomer. If the save box
     * is checked, a StripeUser is created after the order update.
     */
    public PayByStripeDialog(ShoppingCart shoppingCart, Customer customer,
                             PaymentMethod paymentMethod, Branch branch, String totalPrice, CustomerOrder customerOrder) {
        this.shoppingCart = shoppingCart;
        this.customer = customer;
        this.branch = branch;
        this.totalPrice = totalPrice;
        this.customerOrder = customerOrder;
        this.paymentMethod = paymentMethod;
    }

    /**
     * Use this form when the customer already has a StripeUser. With the save box checked, the new
     * card is then attached to that Stripe customer instead of creating a new one.
     */
    public PayByStripeDialog(StripeUser stripeUser, ShoppingCart shoppingCart, Customer customer,
                             PaymentMethod paymentMethod, Branch branch, String totalPrice, CustomerOrder customerOrder) {
        this.stripeUser = stripeUser;
        this.shoppingCart = shoppingCart;
        this.customer = customer;
        this.branch = branch;
        this.totalPrice = totalPrice;
        this.customerOrder = customerOrder;
        this.paymentMethod = paymentMethod;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the app's dialog theme before the dialog window is built.
        this.setStyle(STYLE_NORMAL, R.style.DialogStyle);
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
        // getDialog() is null when the fragment is shown embedded rather than as a dialog, so the
        // animation is only set on a real dialog window.
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast happens before init, which reads activity.company for the price label.
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_pay_by_stripe, container, false);

        // Binds the views and listeners; it must run after activity is set.
        this.init(view);

        return view;
    }

    /**
     * Binds the views, labels the pay button with the formatted order subtotal and routes every
     * clickable view to onClick.
     */
    private void init(View view) {
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        mCardMultilineWidget = (CardMultilineWidget) view.findViewById(R.id.card_multiline_widget);
        btnPay = (Button) view.findViewById(R.id.btn_pay_now);
        lnErrorMessage = (LinearLayout) view.findViewById(R.id.ln_error_message);
        lnDuplicateIdempotencykey = (LinearLayout) view.findViewById(R.id.ln_duplicate_idempotencykey);
        tvErrorMessage = (TextView) view.findViewById(R.id.tv_error_message);
        tvViewLastOrder = (TextView) view.findViewById(R.id.tv_view_last_order);
        tvProcessOrder = (TextView) view.findViewById(R.id.tv_process_new_order);
        tvTitleDuplicate = (TextView) view.findViewById(R.id.tv_title_duplicate);
        tvTryAgain = (Button) view.findViewById(R.id.tv_try_again);
        ckbSaveCard = (CheckBox) view.findViewById(R.id.ckb_save_card);

        // Shows the subtotal, not the totalPrice passed to the constructor.
        // prepareStripeChargeRequest charges from the same getSubTotal() value.
        btnPay.setText(getResources().getString(R.string.pay_now) + " (" + Util.convertStringCurrencyFomatter(activity.company, customerOrder.getSubTotal().doubleValue()) + ")");

        imgBack.setOnClickListener(this);
        tvTryAgain.setOnClickListener(this);
        tvViewLastOrder.setOnClickListener(this);
        tvProcessOrder.setOnClickListener(this);
        btnPay.setOnClickListener(this);

        if ("LOTUS GARDEN".equals("HONEY BAKERY")) {
            Util.overrideFonts(activity, view);
        }

        if ("LOTUS GARDEN".equals("TRATTORIA SOLE")) {
            Util.overrideFontsBodoni(activity, view);
        }

        if ("LOTUS GARDEN".equals("OLIVE TABLE")) {
            Util.overrideFontsBaskerville(activity, view);
        }
    }

    /**
     * One handler for all buttons: back closes only this dialog, pay starts the chain, retry
     * unwinds dialogs per blBackToHome, view-last-order unwinds everything and opens order
     * history, and process-new-order charges again with a fresh idempotency key.
     */
    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (v == tvTryAgain) {
            // A recoverable failure (blBackToHome false) returns the user to the order summary's
            // parent by closing the summary and this dialog.
            if (!blBackToHome) {
                android.support.v4.app.Fragment orderSummary = activity.getSupportFragmentManager().findFragmentByTag("order_summary");
                if (orderSummary != null) {
                    DialogFragment df = (DialogFragment) orderSummary;
                    df.dismiss();
                }
                dismiss();
            } else {
                // After a payment-level failure, every dialog of the ordering flow found by its
                // tag is dismissed so the user lands back at the main screen.
                android.support.v4.app.Fragment slstore = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
                android.support.v4.app.Fragment store = activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
                android.support.v4.app.Fragment checkout = activity.getSupportFragmentManager().findFragmentByTag("checkout_dialog");
                android.support.v4.app.Fragment order_summary = activity.getSupportFragmentManager().findFragmentByTag("order_summary");
                if (slstore != null) {
                    DialogFragment df = (DialogFragment) slstore;
                    df.dismiss();
                }

                if (store != null) {
                    DialogFragment df = (DialogFragment) store;
                    df.dismiss();
                }

                if (checkout != null) {
                    DialogFragment df = (DialogFragment) checkout;
                    df.dismiss();
                }

                if (order_summary != null) {
                    DialogFragment df = (DialogFragment) order_summary;
                    df.dismiss();
                }
                dismiss();
            }
        } else if (v == btnPay) {
            // Hides the keyboard opened by the card widget so the progress and error views are not
            // covered.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCardMultilineWidget.getWindowToken(),
                    0);
            loadData();
        } else if (v == tvViewLastOrder) {
            // Closes the same set of tagged dialogs as a failed retry, then opens the customer's
            // order history in place of the duplicate notice.
            android.support.v4.app.Fragment slstore = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
            android.support.v4.app.Fragment store = activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
            android.support.v4.app.Fragment checkout = activity.getSupportFragmentManager().findFragmentByTag("checkout_dialog");
            android.support.v4.app.Fragment order_summary = activity.getSupportFragmentManager().findFragmentByTag("order_summary");
            if (slstore != null) {
                DialogFragment df = (DialogFragment) slstore;
                df.dismiss();
            }

            if (store != null) {
                DialogFragment df = (DialogFragment) store;
                df.dismiss();
            }

            if (checkout != null) {
                DialogFragment df = (DialogFragment) checkout;
                df.dismiss();
            }

            if (order_summary != null) {
                DialogFragment df = (DialogFragment) order_summary;
                df.dismiss();
            }
            dismiss();
            OrderHistoryDialog dialog = new OrderHistoryDialog(customer, true);
            dialog.show(activity.getSupportFragmentManager(), "order_history");

        } else if (v == tvProcessOrder) {
            // Charges directly, skipping the idempotency-key lookup that produced the duplicate
            // notice. It reuses the stripeToken and stripeCustomerId set during the first attempt.
            mProgressBar = new ProgressDialog(getActivity());
            mProgressBar.setCancelable(false);
            mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
            mProgressBar.show();
            // A new random key each time makes the backend treat this as a distinct charge rather
            // than a replay of the earlier one.
            String idempotencyKey = UUID.randomUUID().toString();
            StripeChargeRequest stripeChargeRequest = prepareStripeChargeRequest(idempotencyKey);
            createCharges(stripeChargeRequest);
        }
    }

    /**
     * Entry point of the payment chain. It validates the card widget, shows the progress dialog
     * and asks Stripe for a token with the branch's public key. Customer setup starts only in the
     * token callback.
     */
    private void loadData() {
        Card cardToSave = mCardMultilineWidget.getCard();
        // The widget returns null when the entered card data is incomplete or invalid; no progress
        // dialog is shown in that case.
        if (cardToSave == null) {
            Toast.makeText(getContext(), getResources().getString(R.string.invalid_card_data), Toast.LENGTH_LONG).show();
        } else {
            mProgressBar = new ProgressDialog(getActivity());
            mProgressBar.setCancelable(false);
            mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
            mProgressBar.show();
            // Tokens are created with the key of the branch being ordered from, so
            // branch.getStripe() must be non-null here.
            Stripe stripe = new Stripe(activity, branch.getStripe().getPublicAPIKey());
            stripe.createToken(
                    cardToSave,
                    new TokenCallback() {
                        public void onSuccess(Token token) {
                            stripeToken = token;
                            // Only a customer who already has a StripeUser and checked the save
                            // box gets the card attached to the existing Stripe customer. Every
                            // other case creates a new Stripe customer from the token.
                            if (stripeUser != null && ckbSaveCard.isChecked()){
                                createCustomerCard();
                            } else {
                                createStripeCustomer();
                            }
                        }

                        public void onError(Exception error) {
                            // A token failure ends the chain with a toast only. The error panel is
                            // not shown, so the user can correct the card and press pay again.
                            mProgressBar.cancel();
                            Toast.makeText(getContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
            );
        }
    }

    /**
     * Asks the backend to create a Stripe customer from the token, linked to this customer and
     * branch. On success it stores the returned id and moves on to the order check.
     */
    private void createStripeCustomer() {
        final StripeCustomerRequest stripeCustomerRequest = new StripeCustomerRequest();
        stripeCustomerRequest.setEmail(customer.getEmail());
        stripeCustomerRequest.setToken(stripeToken.getId());
        stripeCustomerRequest.setCustomerID(customer.getId());
        stripeCustomerRequest.setBranchID(branch.getId());

            final StripeService stripeService = new StripeService();
            stripeService.setRestTemplate(new RestTemplate());
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String strStripeCustomerId = null;
                    try {
                        // Any exception is logged and turned into a null id, which onPostExecute
                        // treats as a connection failure.
                        strStripeCustomerId = stripeService.createStripeCustomer(stripeCustomerRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return strStripeCustomerId;
                }

                @Override
                protected void onPostExecute(String strStripeCustomerId) {
                    if (strStripeCustomerId != null) {
                        stripeCustomerId = strStripeCustomerId;
                        transIDExists();
                    } else {
                        mProgressBar.cancel();
                        // false keeps the user in checkout, since no order or charge exists yet.
                        refreshGetApiFailed(getResources().getString(R.string.stripe_connection_error), false);
                    }
                }
            }.execute();
    }


    /**
     * Attaches the new card token to the existing StripeUser's Stripe customer. The returned
     * ExternalAccount supplies both the customer id for the charge and the card id that becomes
     * the default source.
     */
    private void createCustomerCard() {
        final StripeCustomerCardRequest stripeCustomerCardRequest = new StripeCustomerCardRequest();
        stripeCustomerCardRequest.setSource(stripeToken.getId());
        stripeCustomerCardRequest.setBranchID(branch.getId());

        final StripeService stripeService = new StripeService();
        stripeService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, ExternalAccount>() {
            @Override
            protected ExternalAccount doInBackground(Void... params) {
                ExternalAccount externalAccount = null;
                try {
                    externalAccount = stripeService.createCustomerCards(stripeUser.getStripeCustomerId(), stripeCustomerCardRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return externalAccount;
            }

            @Override
            protected void onPostExecute(ExternalAccount externalAccount) {
                if (externalAccount != null) {
                    // Taken from the attached card rather than from stripeUser, so the charge
                    // targets the customer the backend actually attached it to.
                    stripeCustomerId = externalAccount.getCustomer();
                    updateStripeCustomer(externalAccount);
                } else {
                    mProgressBar.cancel();
                    // This failure shows only a toast, unlike the sibling steps that open the
                    // error panel.
                    Toast.makeText(activity, getResources().getString(R.string.stripe_connection_error), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Makes the just-attached card the Stripe customer's default source, then continues to the
     * order check. It must finish before the charge, which bills the customer rather than the
     * token.
     */
    private void updateStripeCustomer(final ExternalAccount externalAccount) {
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
                StripeCustomer stripeCustomer = null;
                try {
                    stripeCustomer = stripeService.updateStripeCustomer(stripeCustomerRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return stripeCustomer;
            }

            @Override
            protected void onPostExecute(StripeCustomer stripeCustomer) {
                if (stripeCustomer != null) {
                    transIDExists();
                } else {
                    mProgressBar.cancel();
                    refreshGetApiFailed(getResources().getString(R.string.stripe_connection_error), false);
                }
            }
        }.execute();
    }

    /**
     * Asks whether an order with this transId is already stored. Boolean null means the lookup
     * failed. false creates the order first; true skips creation and goes straight to the
     * idempotency check, so a retry after a stored order does not store it twice.
     */
    private void transIDExists() {
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean transIdExists = null;
                try {
                    transIdExists = customerOrderService.transIDExists(customerOrder.getTransId());

                } catch (Exception e) {
                    e.printStackTrace();

                }
                return transIdExists;
            }

            @Override
            protected void onPostExecute(Boolean transIdExists) {
                if (transIdExists != null) {
                    if (!transIdExists) {
                        hasPlacedCustomerOrder();
                    } else {
                        findIdempotencyKeys();
                    }
                } else {
                    mProgressBar.cancel();
                    refreshGetApiFailed(getResources().getString(R.string.stripe_connection_error), false);
                }
            }
        }.execute();
    }

    /**
     * The answer only sets the first-order flag on the order. A failed lookup comes back as null
     * and stops the flow before createCustomerOrder.
     */
    private void hasPlacedCustomerOrder() {
        // A fresh service and RestTemplate are built for every call, as in all steps here, so no
        // HTTP state carries over between steps.
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean hasPlacedCustomerOrder = null;
                try {
                    hasPlacedCustomerOrder = customerOrderService.hasPlacedCustomerOrder(customer.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return hasPlacedCustomerOrder;
            }

            @Override
            protected void onPostExecute(Boolean hasPlacedCustomerOrder) {
                if (hasPlacedCustomerOrder != null) {
                    createCustomerOrder(customerOrder, hasPlacedCustomerOrder);
                } else {
                    mProgressBar.cancel();
                    refreshGetApiFailed(getResources().getString(R.string.stripe_connection_error), false);
                }
            }
        }.execute();
    }

    /**
     * Fills in the local order and stores it through the backend. The parameter is the dialog's
     * own customerOrder object, so these values (order date, status) stay visible to
     * prepareStripeChargeRequest, which reads the same field.
     */
    private void createCustomerOrder(final CustomerOrder customerOrder, boolean hasPlacedCustomerOrder) {
        boolean firstCustomerOrder;
        // No earlier order means this is the customer's first: hasPlacedCustomerOrder false gives
        // firstCustomerOrder true.
        if (hasPlacedCustomerOrder == false) {
            firstCustomerOrder = true;
        } else {
            firstCustomerOrder = false;
        }

        customerOrder.setFirstCustomerOrder(firstCustomerOrder);
        customerOrder.setOrderItems(shoppingCart.getItems());
        customerOrder.setOrderStatus("PENDING");
        // The order time is taken in the branch's time zone, not the device's.
        customerOrder.setOrderDate(DateUtil.getCurrentDate(branch.getTimeZone()));
        customerOrder.setSitePreference("Android");
        customerOrder.setPaymentGateway("Stripe");
        // Only the exact setting ORDERCONFIRMATION leaves the order awaiting confirmation; any
        // other value marks it AUTOCONFIRMED.
        if (branch.getOrderConfirmationSetting().equals("ORDERCONFIRMATION")) {
            customerOrder.setOrderConfirmationStatus("PENDING");
        } else {
            customerOrder.setOrderConfirmationStatus("AUTOCONFIRMED");
        }

        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, CustomerOrder>() {
            @Override
            protected CustomerOrder doInBackground(Void... params) {
                CustomerOrder result = null;
                try {
                    result = customerOrderService.createCustomerOrder(customerOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(CustomerOrder customerOrder) {
                // The stored result is only checked for null; the chain keeps using the local
                // customerOrder field.
                if (customerOrder != null) {
                    findIdempotencyKeys();

                } else {
                    mProgressBar.cancel();
                    refreshGetApiFailed(getResources().getString(R.string.stripe_connection_error), false);
                }
            }
        }.execute();
    }

    /**
     * Loads the idempotency keys the backend holds for this customer. A non-null collection of any
     * size goes to createCharge; an exception leaves it null and ends the chain with the
     * connection error.
     */
    private void findIdempotencyKeys() {
        final IdempotencyKeyService idempotencyKeyService = new IdempotencyKeyService();
        idempotencyKeyService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<IdempotencyKey>>() {
            @Override
            protected Collection<IdempotencyKey> doInBackground(Void... params) {
                Collection<IdempotencyKey> collection = null;
                try {
                    collection = idempotencyKeyService.findIdempotencyKeys(customer.getId());
                } catch (Exception e) {
                }
                return collection;
            }

            @Override
            protected void onPostExecute(Collection<IdempotencyKey> idempotencyKeys) {
                if (idempotencyKeys != null) {
                    createCharge(idempotencyKeys);
                } else {
                    mProgressBar.cancel();
                    refreshGetApiFailed(getResources().getString(R.string.stripe_connection_error), false);
                }
            }
        }.execute();
    }

    /**
     * Charging is gated on the key collection: only an empty one leads to a charge, under a new
     * random key. Otherwise the progress dialog closes and the duplicate panel shows the creation
     * date of the collection's first element, letting the user view the last order or charge
     * anyway.
     */
    private void createCharge(Collection<IdempotencyKey> idempotencyKeys) {
        if (idempotencyKeys.size() == 0) {
            String idempotencyKey = UUID.randomUUID().toString();
            StripeChargeRequest stripeChargeRequest = prepareStripeChargeRequest(idempotencyKey);

            createCharges(stripeChargeRequest);

        } else {
            mProgressBar.cancel();
            lnDuplicateIdempotencykey.setVisibility(View.VISIBLE);
            // Which key counts as first depends on the collection's iteration order as returned by
            // the service.
            IdempotencyKey idempotencyKey = (IdempotencyKey) idempotencyKeys.toArray()[0];
            tvTitleDuplicate.setText(getResources().getString(R.string.you_have_already_made_successful) + " " + idempotencyKey.getCustomerDateCreated());
        }
    }

    /**
     * Sends the charge to the backend. Only IOException is caught, leaving the response null;
     * createChargesDetail treats null as a payment-system failure.
     */
    private void createCharges(final StripeChargeRequest stripeChargeRequest) {
        final StripeService stripeService = new StripeService();
        stripeService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Map<String, Object>>() {
            @Override
            protected Map<String, Object> doInBackground(Void... params) {
                Map<String, Object> response = null;
                try {
                    response = stripeService.createCharges(stripeChargeRequest);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(Map<String, Object> response) {
                // Every outcome, including a null response, is decided by createChargesDetail.
                createChargesDetail(response, stripeChargeRequest);
            }
        }.execute();
    }

    /**
     * Turns the backend's charge response into the next step or an error. Status succeeded or
     * pending continues to transIDExistsSubmitCard. Any other status shows a message chosen by
     * messageKey, and a missing response shows the generic payment-system error. Every failure
     * hides the back arrow, so the retry button is the only way out.
     */
    private void createChargesDetail(Map<String, Object> chargesDetailsResult, StripeChargeRequest stripeChargeRequest) {
        Map<String, Object> chargeResult = new HashMap<>();
        // The request's currency, description and token are recorded next to the response, but
        // only the chargesDetails entry is read back below.
        chargeResult.put("chargesDetails", chargesDetailsResult);
        chargeResult.put("data-currency", stripeChargeRequest.getCurrency());
        chargeResult.put("data-description", stripeChargeRequest.getDescription());
        chargeResult.put("stripeToken", stripeChargeRequest.getToken());

        Map<String, Object> chargesDetails = (Map<String, Object>) chargeResult.get("chargesDetails");

        if (chargesDetails != null) {
            if (!(chargesDetails.get("status").equals("succeeded") || chargesDetails.get("status").equals("pending"))) {
                final String errorDetailMessageKey = (String) chargesDetails.get("messageKey");
                final String errorDetailMessage = (String) chargesDetails.get("message");

                if (errorDetailMessageKey != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressBar.cancel();
                            imgBack.setVisibility(View.INVISIBLE);
                            // A declined card returns to checkout (false) with Stripe's reason in
                            // the text, so another card can be tried. Authentication, connection,
                            // payment-system and unknown keys all set backToHome true.
                            if (errorDetailMessageKey.equals("error.stripe.cardexception.carddeclined")) {
                                refreshGetApiFailed("Your card was declined for the following reason: " + errorDetailMessage + "\n" +
                                        "Please try another payment method or another card", false);
                            } else if (errorDetailMessageKey.equals("error.stripe.badrequest.authenticationerror")) {
                                refreshGetApiFailed(getResources().getString(R.string.error_stripe_badrequest_authenticationerror), true);
                            } else if (errorDetailMessageKey.equals("error.stripe.badrequest.apiconnectionerror")) {
                                refreshGetApiFailed(getResources().getString(R.string.error_stripe_badrequest_apiconnectionerror), true);
                            } else if (errorDetailMessageKey.equals("error.stripe.paymentsystem.error")) {
                                refreshGetApiFailed(getResources().getString(R.string.error_stripe_paymentsystem_error), true);
                            } else {
                                // Unknown keys show the backend's raw message text.
                                refreshGetApiFailed(errorDetailMessage, true);
                            }
                        }
                    });
                } else {
                    // A non-success status without a messageKey falls back to the generic
                    // payment-system message.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressBar.cancel();
                            imgBack.setVisibility(View.INVISIBLE);
                            refreshGetApiFailed(getResources().getString(R.string.error_stripe_paymentsystem_error), true);
                        }
                    });
                }
            } else {
                // Once the charge is accepted, the stored order must exist before it can be
                // finalised.
                transIDExistsSubmitCard();
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    mProgressBar.cancel();
                    imgBack.setVisibility(View.INVISIBLE);
                    refreshGetApiFailed(getResources().getString(R.string.error_stripe_paymentsystem_error), true);
                }
            });
        }
    }

    /**
     * Builds the charge request from the company currency, the customer's email, the order's
     * subtotal, transId, customer id and date, the branch's id and time zone, the current
     * stripeCustomerId and the given idempotency key. The amount is sent as a whole-number string.
     */
    private StripeChargeRequest prepareStripeChargeRequest(String idempotencyKey) {
        String currency;
        String description;
        BigDecimal money;

        currency = Util.getCompanyCurrency(activity.company);
        description = "Charge to customer: " + customer.getEmail();
        stripeToken.getId();

        // The charge amount is sent in the currency's smallest unit, rounded as the pay button
        // shows the subtotal (half even, on its double): 12.34 becomes 1234, 20.5825 becomes 2058.
        money = new BigDecimal(customerOrder.getSubTotal().doubleValue()).multiply(new BigDecimal("100"));
        // Half-even rounding sends exact halves to the even neighbour: a subtotal of 0.125 gives
        // 12.5, which becomes 12, while 0.375 gives 37.5, which becomes 38.
        money = money.setScale(0, BigDecimal.ROUND_HALF_EVEN);

        StripeChargeRequest stripeChargeRequest = new StripeChargeRequest();
        stripeChargeRequest.setAmount(String.valueOf(money.toBigInteger()));
        stripeChargeRequest.setBranchID(branch.getId());
        stripeChargeRequest.setCurrency(currency);
        stripeChargeRequest.setCustomerID(customerOrder.getCustomerId());
        stripeChargeRequest.setCustomerOrderID(customerOrder.getTransId());
        stripeChargeRequest.setDate(customerOrder.getOrderDate());
        stripeChargeRequest.setDescription(description);
        stripeChargeRequest.setName(activity.company.getName());
        // The charge is billed to the Stripe customer set up earlier in the chain, so this field
        // must already be set when the request is built.
        stripeChargeRequest.setStripeCustomerID(stripeCustomerId);
        stripeChargeRequest.setTimeZone(branch.getTimeZone());
        // The backend receives this key with the charge. createCharge reads such keys back on the
        // next attempt to detect duplicates.
        stripeChargeRequest.setIdempotencyKey(idempotencyKey);
        return stripeChargeRequest;
    }

    /**
     * Second transId check, made after a successful charge. Only an explicit true continues; false
     * or a failed lookup (null) tells the user the transaction id is unknown and to call, with
     * backToHome true because money may already have moved.
     */
    private void transIDExistsSubmitCard() {
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean transIdExists = null;
                try {
                    transIdExists = customerOrderService.transIDExists(customerOrder.getTransId());

                } catch (Exception e) {
                    e.printStackTrace();
                    mProgressBar.cancel();
                }
                return transIdExists;
            }

            @Override
            protected void onPostExecute(Boolean transIdExists) {

                if (Boolean.TRUE.equals(transIdExists)) {
                    findByTransId();
                } else {
                    mProgressBar.cancel();
                    refreshGetApiFailed(getResources().getString(R.string.trans_id_unknown) + "\n " +
                            getResources().getString(R.string.please_call_our), true);
                }
            }
        }.execute();
    }

    /**
     * Reloads the stored order by the dialog's transId and hands it to sendOrder. A null result
     * ends the chain with the call-us message.
     */
    private void findByTransId() {
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, CustomerOrder>() {
            @Override
            protected CustomerOrder doInBackground(Void... params) {
                CustomerOrder customerOrder = null;
                try {
                    // The outer class's field is named explicitly because the local variable
                    // shadows it.
                    customerOrder = customerOrderService.findByTransId(PayByStripeDialog.this.customerOrder.getTransId());
                } catch (Exception e) {
                    e.printStackTrace();
                    mProgressBar.cancel();
                }
                return customerOrder;
            }

            @Override
            protected void onPostExecute(CustomerOrder customerOrder) {
                if (customerOrder != null) {
                    sendOrder(customerOrder);
                } else {
                    mProgressBar.cancel();
                    refreshGetApiFailed(getResources().getString(R.string.there_was_a_problems) + "\n " +
                            getResources().getString(R.string.please_call_our), true);
                }
            }
        }.execute();
    }

    /**
     * The stored order replaces the local one for all later steps. Only an order still in the
     * PENDING state is processed. Any other status ends the flow here with an error.
     */
    private void sendOrder(CustomerOrder customerOrder) {
        // From here on, the field holds the server's copy, so submitOrder and the final detail
        // dialog see stored values.
        this.customerOrder = customerOrder;
        if ("PENDING".equals(customerOrder.getOrderStatus())) {
            customerOrder.setOrderStatus("PROCESSED");

            // The branch-zone time string is parsed with this pattern and formatted back, so the
            // stored date has exactly the form yyyy-MM-dd HH:mm:ss. If parsing fails, the device's
            // current time is formatted instead.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            String orderDate = DateUtil.getCurrentDate(branch.getTimeZone());

            Date date = new Date();
            try {
                date = dateFormat.parse(orderDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            customerOrder.setOrderDate(dateFormat.format(date).toString());
            // Unlike createCustomerOrder, the check here is for the exact value AUTOCONFIRMED.
            // Only that value sends the order out through getLastOrderDate and submitOrder before
            // the status update; anything else saves it as PENDING confirmation directly.
            if (branch.getOrderConfirmationSetting().equals("AUTOCONFIRMED")) {
                customerOrder.setOrderConfirmationStatus("AUTOCONFIRMED");
                getLastOrderDate(customerOrder);
            } else {
                customerOrder.setOrderConfirmationStatus("PENDING");
                updateCustomerOrderOrderDateAndStatus(customerOrder);
            }
        } else {
            mProgressBar.cancel();
            refreshGetApiFailed(getResources().getString(R.string.there_was_a_problems) + "\n " +
                    getResources().getString(R.string.please_call_our), true);
        }
    }

    /**
     * Fetches the customer's last order date at this branch for submitOrder. A failed lookup is
     * logged and passed on as null, so the chain continues anyway.
     */
    private void getLastOrderDate(CustomerOrder customerOrder) {
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return customerOrderService.getLastOrderDateByCustomerIdAndBranchId(customer.getId(), branch.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                submitOrder(result);
            }
        }.execute();
    }

    /**
     * The status update runs only when sendOrder did not throw.
     */
    private void submitOrder(final String lastOrderDate) {
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Sends the processed order with cart, company, branch, customer, payment
                    // method and the last order date. The company locale is passed for both locale
                    // parameters.
                    customerOrderService.sendOrder(shoppingCart, activity.company, branch, customer, customerOrder, paymentMethod, lastOrderDate,
                            Util.getCompanyLocale(activity.company), Util.getCompanyLocale(activity.company));
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean sent) {
                if (sent) {
                    updateCustomerOrderOrderDateAndStatus(customerOrder);
                } else {
                    mProgressBar.cancel();
                    refreshGetApiFailed(getResources().getString(R.string.there_was_a_problems) + "\n " +
                            getResources().getString(R.string.please_call_our), true);
                }
            }
        }.execute();
    }

    /**
     * Saves the order's new date and statuses. Only an exception counts as failure, tracked in the
     * failed flag, because a null result from the service is still treated as success. After that,
     * it either starts saving the card for a new StripeUser or closes the ordering dialogs and
     * opens the order's detail view.
     */
    private void updateCustomerOrderOrderDateAndStatus(final CustomerOrder customerOrder) {
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, CustomerOrder>() {
            private boolean failed;

            @Override
            protected CustomerOrder doInBackground(Void... params) {
                try {
                    return customerOrderService.updateCustomerOrderOrderDateAndStatus(customerOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(CustomerOrder result) {
                if (failed) {
                    mProgressBar.cancel();
                    refreshGetApiFailed(getResources().getString(R.string.there_was_a_problems) + "\n " +
                            getResources().getString(R.string.please_call_our), true);
                    return;
                }
                boolean checked = ckbSaveCard.isChecked();
                // Both operands are always evaluated. A StripeUser is created only when none was
                // passed in and the save box is checked; a customer who already had one saved the
                // card earlier in createCustomerCard.
                if (stripeUser == null & checked){
                    createStripeUser();
                } else {
                    // Closes every ordering dialog found by tag and this one, then shows the
                    // updated order's details. This is the success end of the chain when no card
                    // is being saved.
                    android.support.v4.app.Fragment slstore = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
                    android.support.v4.app.Fragment store = activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
                    android.support.v4.app.Fragment checkout = activity.getSupportFragmentManager().findFragmentByTag("checkout_dialog");
                    android.support.v4.app.Fragment order_summary = activity.getSupportFragmentManager().findFragmentByTag("order_summary");
                    if (slstore != null) {
                        DialogFragment df = (DialogFragment) slstore;
                        df.dismiss();
                    }

                    if (store != null) {
                        DialogFragment df = (DialogFragment) store;
                        df.dismiss();
                    }

                    if (checkout != null) {
                        DialogFragment df = (DialogFragment) checkout;
                        df.dismiss();
                    }

                    if (order_summary != null) {
                        DialogFragment df = (DialogFragment) order_summary;
                        df.dismiss();
                    }

                    dismiss();
                    mProgressBar.cancel();
                    // customerOrder here is the method parameter, which sendOrder passed as the
                    // reloaded order.
                    OrderHistoryDetailDialog dialog = new OrderHistoryDetailDialog(branch, customerOrder, customer, true);
                    dialog.show(activity.getSupportFragmentManager(), "");
                }
            }
        }.execute();
    }

    /**
     * Records the Stripe customer used for this charge against the app customer, so later payments
     * can use the StripeUser constructor. On success it sets the card as default through the
     * StripeUser overload of updateStripeCustomer.
     */
    private void createStripeUser() {
        final StripeUser stripeUser = new StripeUser();
        stripeUser.setStripeCustomerId(stripeCustomerId);
        stripeUser.setCustomerId(customer.getId());
        final StripeUserService stripeUserService = new StripeUserService();
        stripeUserService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, StripeUser>() {
            @Override
            protected StripeUser doInBackground(Void... params) {
                StripeUser result = null;
                try {
                    result = stripeUserService.createStripeUser(stripeUser);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(StripeUser stripeUser) {
                if (stripeUser != null) {
                    updateStripeCustomer(stripeUser);
                } else {
                    mProgressBar.cancel();
                    // The order is already paid and stored at this point; the failure only affects
                    // saving the card, yet it uses the checkout-return variant.
                    refreshGetApiFailed(getResources().getString(R.string.stripe_connection_error), false);
                }
            }
        }.execute();
    }

    /**
     * Makes the token's card the saved Stripe customer's default source, then finishes the chain
     * like the success branch of updateCustomerOrderOrderDateAndStatus. It differs from the
     * ExternalAccount overload, which continues to the order check instead of ending the flow.
     */
    private void updateStripeCustomer(StripeUser stripeUser) {
        final StripeCustomerRequest stripeCustomerRequest = new StripeCustomerRequest();
        stripeCustomerRequest.setEmail(customer.getEmail());
        // Uses the card id carried by the token, since no ExternalAccount exists on this path.
        stripeCustomerRequest.setDefaultSource(stripeToken.getCard().getId());
        stripeCustomerRequest.setStripeCustomerID(stripeUser.getStripeCustomerId());
        stripeCustomerRequest.setBranchID(branch.getId());
        stripeCustomerRequest.setCustomerID(customer.getId());

        final StripeService stripeService = new StripeService();
        stripeService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, StripeCustomer>() {
            @Override
            protected StripeCustomer doInBackground(Void... params) {
                StripeCustomer stripeCustomer = null;
                try {
                    stripeCustomer = stripeService.updateStripeCustomer(stripeCustomerRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return stripeCustomer;
            }

            @Override
            protected void onPostExecute(StripeCustomer stripeCustomer) {
                if (stripeCustomer != null) {
                    android.support.v4.app.Fragment slstore = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
                    android.support.v4.app.Fragment store = activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
                    android.support.v4.app.Fragment checkout = activity.getSupportFragmentManager().findFragmentByTag("checkout_dialog");
                    android.support.v4.app.Fragment order_summary = activity.getSupportFragmentManager().findFragmentByTag("order_summary");
                    if (slstore != null) {
                        DialogFragment df = (DialogFragment) slstore;
                        df.dismiss();
                    }

                    if (store != null) {
                        DialogFragment df = (DialogFragment) store;
                        df.dismiss();
                    }

                    if (checkout != null) {
                        DialogFragment df = (DialogFragment) checkout;
                        df.dismiss();
                    }

                    if (order_summary != null) {
                        DialogFragment df = (DialogFragment) order_summary;
                        df.dismiss();
                    }

                    dismiss();
                    mProgressBar.cancel();
                    OrderHistoryDetailDialog dialog = new OrderHistoryDetailDialog(branch, customerOrder, customer, true);
                    dialog.show(activity.getSupportFragmentManager(), "");
                } else {
                    mProgressBar.cancel();
                    refreshGetApiFailed(getResources().getString(R.string.stripe_connection_error), false);
                }
            }
        }.execute();
    }

    /**
     * Shows the error panel with msg and sets what the retry button does. backToHome true labels
     * it back-to-home and makes onClick dismiss the whole ordering stack. false labels it
     * back-to-checkout and closes only the summary and this dialog.
     */
    private void refreshGetApiFailed(String msg, boolean backToHome) {
        lnErrorMessage.setVisibility(View.VISIBLE);

        tvErrorMessage.setText(msg);

        if (backToHome) {
            blBackToHome = true;
            tvTryAgain.setText(getResources().getString(R.string.back_to_home));
        } else {
            blBackToHome = false;
            tvTryAgain.setText(getResources().getString(R.string.back_to_checkout));
        }
    }
}
