/*
 * Shows the customer's saved cards for one order and runs the whole pay-and-submit flow when a
 * card is chosen. Pay now sets the selected card as the default payment source, makes sure the
 * order exists on the server, and checks for an earlier charge. It then charges the card, reloads
 * and finalizes the order, and finally opens the order detail. Each step is an AsyncTask whose
 * onPostExecute starts the next one, so the steps run strictly one after another and share this
 * dialog's fields (customerOrder, externalAccount, mProgressBar). Any failure ends the chain by
 * cancelling the shared progress dialog and showing the error panel through refreshGetApiFailed.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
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
import com.selnenix.core.paymentgateway.request.stripe.StripeChargeRequest;
import com.selnenix.core.paymentgateway.request.stripe.StripeCustomerRequest;
import com.selnenix.core.service.CustomerOrderService;
import com.selnenix.core.service.api.v1.IdempotencyKeyService;
import com.selnenix.core.service.api.v1.StripeService;
import com.selnenix.core.util.DateUtil;
import com.norlarex.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.Util;

/**
 * The dialog takes its data through a constructor with arguments rather than a Bundle, so this
 * annotation keeps the lint check for fragment constructors quiet.
 */
@SuppressLint("ValidFragment")
public class CardBookDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Set in onCreateView; later steps read activity.company from it for currency, locale and the
     * company name.
     */
    private MainActivity activity;
    private ImageView imgBack;
    private ListView listView;
    private CardBookAdapter adapter;
    private Button btnPayNow;
    private TextView tvAddCard;
    /**
     * Chosen by refreshGetApiFailed: true sends the try-again button back to home and closes the
     * whole store flow, false only returns to checkout.
     */
    private boolean blBackToHome = false;
    /**
     * One collection shared with the adapter and, through AddCardStripeDialog, with card adding,
     * so adds and deletes show in the list after notifyDataSetChanged.
     */
    private Collection<ExternalAccount> externalAccounts;
    private ShoppingCart shoppingCart;
    private PaymentMethod paymentMethod;
    private CustomerOrder customerOrder;
    /**
     * Every pay step uses the one progress dialog created by the button that started the chain;
     * each failure branch and the final success cancel it.
     */
    private ProgressDialog mProgressBar;
    private Customer customer;
    private Branch branch;
    /**
     * Index into externalAccounts in its iteration order; the radio buttons, addedCard and the pay
     * button all read or write it.
     */
    private int positionSelect;
    /**
     * Card used by the charge: updateStripeCustomer makes it the default source, and
     * prepareStripeChargeRequest takes its Stripe customer id.
     */
    private ExternalAccount externalAccount;
    /**
     * Static registry of live dialogs: entries are added in onCreate and removed in onDetach or
     * onDestroy, whichever runs first; removing an absent entry changes nothing.
     */
    private static List<CardBookDialog> instances = new ArrayList<CardBookDialog>();

    /**
     * The card at positionSelect is read at once, so the collection must hold more than
     * positionSelect items here, or toArray()[positionSelect] throws
     * ArrayIndexOutOfBoundsException.
     */
    public CardBookDialog(Collection<ExternalAccount> externalAccounts,ShoppingCart shoppingCart,PaymentMethod paymentMethod,CustomerOrder customerOrder,Customer customer,Branch branch,int positionSelect) {
        this.externalAccounts = externalAccounts;
        this.shoppingCart = shoppingCart;
        this.paymentMethod=paymentMethod;
        this.customerOrder = customerOrder;
        this.customer = customer;
        this.branch = branch;
        this.positionSelect = positionSelect;
        this.externalAccount = (ExternalAccount)externalAccounts.toArray()[positionSelect];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-window DialogStyle is set here because setStyle only takes effect when called
        // before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        instances.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instances.remove(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        instances.remove(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, so the fade animation is
        // only set when there is one.
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resize mode shrinks the window instead of covering it when the keyboard opens.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A title bar can only be removed before content is added to the window, which is why this
        // runs before the layout is inflated and returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent background and a full-screen layout make the inflated layout fill the
        // screen with its own background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        activity = (MainActivity)getActivity();
        View view = inflater.inflate(R.layout.dialog_card_book, container, false);
        listView = (ListView)view.findViewById(R.id.list_view);
        imgBack = (ImageView)view.findViewById(R.id.img_back);
        btnPayNow = (Button)view.findViewById(R.id.btn_pay_now);
        tvAddCard = (TextView)view.findViewById(R.id.tv_add_card);
        lnErrorMessage = (LinearLayout)view.findViewById(R.id.ln_error_message);
        lnDuplicateIdempotencykey = (LinearLayout)view.findViewById(R.id.ln_duplicate_idempotencykey);
        tvErrorMessage = (TextView)view.findViewById(R.id.tv_error_message);
        tvViewLastOrder = (TextView)view.findViewById(R.id.tv_view_last_order);
        tvProcessOrder = (TextView)view.findViewById(R.id.tv_process_new_order);
        tvTitleDuplicate = (TextView)view.findViewById(R.id.tv_title_duplicate);
        tvTryAgain = (Button)view.findViewById(R.id.tv_try_again);
        // The label shows the order subtotal formatted for the company, the same value
        // prepareStripeChargeRequest converts into the charge amount.
        btnPayNow.setText(getResources().getString(R.string.pay_now) +" ("+ Util.convertStringCurrencyFomatter(activity.company, customerOrder.getSubTotal().doubleValue()) + ")");

        // With no saved cards there is nothing to pay with, so the button stays hidden until
        // addedCard shows it again.
        if (externalAccounts.size() == 0){
            btnPayNow.setVisibility(View.GONE);
        }
        imgBack.setOnClickListener(this);
        tvTryAgain.setOnClickListener(this);
        tvViewLastOrder.setOnClickListener(this);
        tvProcessOrder.setOnClickListener(this);
        tvAddCard.setOnClickListener(this);
        btnPayNow.setOnClickListener(this);
        // The adapter holds the same collection object, so changes made by addedCard and
        // deleteCard show after notifyDataSetChanged.
        adapter = new CardBookAdapter(externalAccounts);
        listView.setAdapter(adapter);
        if ("BRAND ALPHA".equals("BRAND BETA")) {
            Util.overrideFonts(activity, view);
        }

        if ("BRAND ALPHA".equals("BRAND GAMMA")) {
            Util.overrideFontsBodoni(activity, view);
        }

        if ("BRAND ALPHA".equals("BRAND DELTA")) {
            Util.overrideFontsBaskerville(activity, view);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // One listener handles every button; it tells them apart by object identity against the
        // fields set in onCreateView.
        if (v == imgBack){
            dismiss();
        }else if (v == btnPayNow){
            // The selected card, whether its row is visible or not, starts payment and returns at
            // once. If no card is selected, nothing happens.
            if (positionSelect >= 0 && positionSelect < externalAccounts.size()) {
                System.out.println("AAAA: "+positionSelect);
                // The progress dialog cannot be cancelled by the user; only the flow's success or
                // failure branches close it.
                mProgressBar = new ProgressDialog(getActivity());
                mProgressBar.setCancelable(false);
                mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
                mProgressBar.show();
                // Reread here because a radio tap may have changed positionSelect since the
                // constructor ran.
                externalAccount = (ExternalAccount)externalAccounts.toArray()[positionSelect];
                updateStripeCustomer(externalAccount);
                return;
            }
        }else if (v == tvAddCard){
            // Opens the add-card dialog as a child fragment and passes it the shared collection
            // and the current card.
            new AddCardStripeDialog(externalAccounts,externalAccount,branch,customer).show(getChildFragmentManager(),"");
        }else if (v == tvTryAgain){
            // blBackToHome was set by the last refreshGetApiFailed call; false means the failure
            // came before any charge, so only the order summary and this dialog close.
            if (!blBackToHome){
                Fragment orderSummary= activity.getSupportFragmentManager().findFragmentByTag("order_summary");
                if(orderSummary != null) {
                    DialogFragment df = (DialogFragment) orderSummary;
                    df.dismiss();
                }
                dismiss();
            }else{
                // After a charge attempt the whole store stack is closed: each tagged dialog that
                // is still present is dismissed, then this one.
                Fragment slstore= activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
                Fragment store= activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
                Fragment checkout= activity.getSupportFragmentManager().findFragmentByTag("checkout_dialog");
                Fragment order_summary= activity.getSupportFragmentManager().findFragmentByTag("order_summary");
                if(slstore != null) {
                    DialogFragment df = (DialogFragment) slstore;
                    df.dismiss();
                }
                if(store != null) {
                    DialogFragment df = (DialogFragment) store;
                    df.dismiss();
                }
                if(checkout != null) {
                    DialogFragment df = (DialogFragment) checkout;
                    df.dismiss();
                }
                if(order_summary != null) {
                    DialogFragment df = (DialogFragment) order_summary;
                    df.dismiss();
                }
                dismiss();
            }
        }else if (v == tvViewLastOrder){
            // Reached from the duplicate-charge panel: it closes the store dialogs and this one,
            // then opens the order history in place of charging again.
            Fragment slstore= activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
            Fragment store= activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
            Fragment checkout= activity.getSupportFragmentManager().findFragmentByTag("checkout_dialog");
            Fragment order_summary= activity.getSupportFragmentManager().findFragmentByTag("order_summary");
            if(slstore != null) {
                DialogFragment df = (DialogFragment) slstore;
                df.dismiss();
            }
            if(store != null) {
                DialogFragment df = (DialogFragment) store;
                df.dismiss();
            }
            if(checkout != null) {
                DialogFragment df = (DialogFragment) checkout;
                df.dismiss();
            }
            if(order_summary != null) {
                DialogFragment df = (DialogFragment) order_summary;
                df.dismiss();
            }
            dismiss();
            new OrderHistoryDialog(customer,true).show(activity.getSupportFragmentManager(),"order_history");
        }else if (v == tvProcessOrder){
            // Also on the duplicate-charge panel, this skips the earlier-charge check and charges
            // straight away with a new random idempotency key.
            mProgressBar = new ProgressDialog(getActivity());
            mProgressBar.setCancelable(false);
            mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
            mProgressBar.show();
            String idempotencyKey =  UUID.randomUUID().toString();
            StripeChargeRequest stripeChargeRequest = prepareStripeChargeRequest(idempotencyKey);
            createCharges(stripeChargeRequest);
        }
    }

    /**
     * First pay step: it sets the chosen card as the Stripe customer's default source for this
     * branch and customer, and only a non-null result goes on to transIDExists.
     */
    private void updateStripeCustomer(ExternalAccount externalAccount){
        final StripeCustomerRequest stripeCustomerRequest = new StripeCustomerRequest();
        stripeCustomerRequest.setEmail(customer.getEmail());
        // The card id becomes the default source, and the card's own customer id picks which
        // Stripe customer is updated.
        stripeCustomerRequest.setDefaultSource(externalAccount.getId());
        stripeCustomerRequest.setStripeCustomerID(externalAccount.getCustomer());
        stripeCustomerRequest.setBranchID(branch.getId());
        stripeCustomerRequest.setCustomerID(customer.getId());

        final StripeService stripeService = new StripeService();
        stripeService.setRestTemplate(new RestTemplate());
        // The network call runs in doInBackground and the result is handled on the UI thread in
        // onPostExecute; an exception only becomes a null result.
        new AsyncTask<Void, Void, StripeCustomer>() {

            @Override
            protected StripeCustomer doInBackground(Void... params) {
                StripeCustomer customer = null;
                try{
                    customer = stripeService.updateStripeCustomer(stripeCustomerRequest);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return customer;
            }

            @Override
            protected void onPostExecute(StripeCustomer stripeCustomer) {
                if (stripeCustomer != null){
                    transIDExists();
                }else{
                    mProgressBar.cancel();
                    refreshGetApiFailed(getResources().getString(R.string.stripe_connection_error),false);
                }
            }
        }.execute();
    }

    /**
     * Checks whether an order with this transaction id already exists on the server, so a retried
     * payment does not create the order twice.
     */
    private void transIDExists(){
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean transIDexists = null;
                try{
                    transIDexists = customerOrderService.transIDExists(customerOrder.getTransId());
                }catch (Exception e){
                    e.printStackTrace();
                }
                return transIDexists;
            }

            @Override
            protected void onPostExecute(Boolean transIdExists) {
                // Null means the lookup failed; the error keeps the user on the checkout path
                // (backToHome false).
                if (transIdExists != null){
                    // A new transaction id needs the order created first; an existing one skips
                    // straight to the earlier-charge check.
                    if (!transIdExists){
                        hasPlacedCustomerOrder();
                    }else{
                        findIdempotencyKeys();
                    }
                }else{
                    mProgressBar.cancel();
                    refreshGetApiFailed(getResources().getString(R.string.stripe_connection_error),false);
                }
            }
        }.execute();
    }

    /**
     * Asks whether the customer has placed any order before, so createCustomerOrder can mark this
     * one as the first; null (a failed call) stops the flow.
     */
    private void hasPlacedCustomerOrder(){
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean hasPlacedCO = null;
                try{
                    hasPlacedCO = customerOrderService.hasPlacedCustomerOrder(customer.getId());
                }catch (Exception e){
                    e.printStackTrace();
                }
                return hasPlacedCO;
            }

            @Override
            protected void onPostExecute(Boolean hasPlacedCustomerOrder) {
                if (hasPlacedCustomerOrder != null){
                    createCustomerOrder(customerOrder,hasPlacedCustomerOrder);
                }else{
                    mProgressBar.cancel();
                    refreshGetApiFailed(getResources().getString(R.string.stripe_connection_error),false);
                }
            }
        }.execute();
    }

    /**
     * Fills the shared order with the cart items, PENDING status, the branch's current local date,
     * the Android site and the Stripe gateway, then saves it on the server.
     */
    private void createCustomerOrder(final CustomerOrder customerOrder,boolean hasPlacedCustomerOrder){
        // Example: a customer with no earlier order gets hasPlacedCustomerOrder false, so
        // firstCustomerOrder is true.
        boolean firstCustomerOrder = hasPlacedCustomerOrder ? false : true;
        customerOrder.setFirstCustomerOrder(firstCustomerOrder);
        customerOrder.setOrderItems(shoppingCart.getItems());
        customerOrder.setOrderStatus("PENDING");
        customerOrder.setOrderDate(DateUtil.getCurrentDate(branch.getTimeZone()));
        customerOrder.setSitePreference("Android");
        customerOrder.setPaymentGateway("Stripe");
        // At creation only the exact setting "ORDERCONFIRMATION" leaves confirmation PENDING; any
        // other value marks the order AUTOCONFIRMED.
        if (branch.getOrderConfirmationSetting().equals("ORDERCONFIRMATION")){
            customerOrder.setOrderConfirmationStatus("PENDING");
        }else{
            customerOrder.setOrderConfirmationStatus("AUTOCONFIRMED");
        }
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());
        // The order returned by the server only decides success; the shared customerOrder field is
        // kept and is not replaced by it.
        new AsyncTask<Void, Void, CustomerOrder>() {

            @Override
            protected CustomerOrder doInBackground(Void... params) {
                CustomerOrder custOrder = null;
                try{
                    custOrder = customerOrderService.createCustomerOrder(customerOrder);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return custOrder;
            }

            @Override
            protected void onPostExecute(CustomerOrder customerOrder) {
                if (customerOrder != null){
                    findIdempotencyKeys();
                }else{
                    mProgressBar.cancel();
                    refreshGetApiFailed(getResources().getString(R.string.stripe_connection_error),false);
                }
            }
        }.execute();
    }

    /**
     * Loads the idempotency keys stored for this customer; an exception returns null silently,
     * which shows the connection error.
     */
    private void findIdempotencyKeys(){
        final IdempotencyKeyService idempotencyKeyService = new IdempotencyKeyService();
        idempotencyKeyService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<IdempotencyKey>>() {

            @Override
            protected Collection<IdempotencyKey> doInBackground(Void... params) {
                Collection<IdempotencyKey> result = null;
                try{
                    result = idempotencyKeyService.findIdempotencyKeys(customer.getId());
                }catch (Exception e){

                }
                return result;
            }

            @Override
            protected void onPostExecute(Collection<IdempotencyKey> idempotencyKeys) {
                if (idempotencyKeys != null){
                    createCharge(idempotencyKeys);
                }else{
                    mProgressBar.cancel();
                    refreshGetApiFailed(getResources().getString(R.string.stripe_connection_error),false);
                }

            }
        }.execute();
    }

    /**
     * Decides between charging now and warning about an earlier charge, based on whether the
     * server returned any keys.
     */
    private void createCharge(Collection<IdempotencyKey> idempotencyKeys){
        // No stored keys: the charge gets a new random UUID as its idempotency key.
        if (idempotencyKeys.size() == 0){
            String idempotencyKey =  UUID.randomUUID().toString();
            StripeChargeRequest stripeChargeRequest = prepareStripeChargeRequest(idempotencyKey);
            createCharges(stripeChargeRequest);
        }else{
            // Keys exist: the chain stops, and the duplicate panel lets the user view the last
            // order or charge anyway through tvProcessOrder.
            mProgressBar.cancel();
            lnDuplicateIdempotencykey.setVisibility(View.VISIBLE);
            // Only the first key in iteration order supplies the creation date shown in the title.
            IdempotencyKey idempotencyKey = (IdempotencyKey)idempotencyKeys.toArray()[0];
            tvTitleDuplicate.setText(getResources().getString(R.string.you_have_already_made_successful)+" "+idempotencyKey.getCustomerDateCreated());
        }
    }

    /**
     * Builds the charge from the company currency, the order subtotal, branch, customer and
     * transaction ids, the card's Stripe customer and the given idempotency key.
     */
    private StripeChargeRequest prepareStripeChargeRequest(String idempotencyKey){
        // The currency comes from the company, not from the branch or the card.
        String currency = Util.getCompanyCurrency(activity.company);
        String description = "Charge to customer: "+customer.getEmail();
        // The amount is sent in minor currency units, rounded as the total is shown (half even, on
        // its double): a subtotal of 12.34 is sent as "1234", 20.5825 as "2058".
        BigDecimal currencyAMT = new BigDecimal(customerOrder.getSubTotal().doubleValue()).multiply(new BigDecimal(100));
        currencyAMT = currencyAMT.setScale(0,BigDecimal.ROUND_HALF_EVEN);
        final StripeChargeRequest stripeChargeRequest = new StripeChargeRequest();
        stripeChargeRequest.setAmount(String.valueOf(currencyAMT.toBigInteger()));
        stripeChargeRequest.setBranchID(branch.getId());
        stripeChargeRequest.setCurrency(currency);
        stripeChargeRequest.setCustomerID(customerOrder.getCustomerId());
        stripeChargeRequest.setCustomerOrderID(customerOrder.getTransId());
        stripeChargeRequest.setDate(customerOrder.getOrderDate());
        stripeChargeRequest.setDescription(description);
        stripeChargeRequest.setName(activity.company.getName());
        stripeChargeRequest.setStripeCustomerID(externalAccount.getCustomer());
        stripeChargeRequest.setTimeZone(branch.getTimeZone());
        stripeChargeRequest.setIdempotencyKey(idempotencyKey);
        return stripeChargeRequest;
    }

    /**
     * Sends the charge; an IOException leaves the response null, and onPostExecute passes either
     * result on to createChargesDetail.
     */
    private void createCharges(final StripeChargeRequest stripeChargeRequest){
        final StripeService stripeService = new StripeService();
        stripeService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Map<String,Object>>() {

            @Override
            protected Map<String, Object> doInBackground(Void... params) {
                Map<String,Object> response = null;
                try {
                    response = stripeService.createCharges(stripeChargeRequest);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(Map<String,Object> response) {
                createChargesDetail(response,stripeChargeRequest);
            }
        }.execute();
    }
    /**
     * Sorts the charge response into success, a known card or Stripe error, or a generic payment
     * error; every failure here sets backToHome true.
     */
    private void createChargesDetail(Map<String,Object> chargesDetailsResult,StripeChargeRequest stripeChargeRequest){
        Map<String,Object> chargeResult = new HashMap<>();
        chargeResult.put("chargesDetails",chargesDetailsResult);
        chargeResult.put("data-currency",stripeChargeRequest.getCurrency());
        chargeResult.put("data-description",stripeChargeRequest.getDescription());
        chargeResult.put("stripeToken",stripeChargeRequest.getToken());

        // The response is read back under "chargesDetails", so this is the same map createCharges
        // received, or null when that call threw.
        final Map<String,Object> chargesDetails = (Map<String,Object>)chargeResult.get("chargesDetails");
        if (chargesDetails != null){
            // A "pending" charge counts as success as well as "succeeded"; both go on to confirm
            // the order.
            if (chargesDetails.get("status").equals("succeeded") || chargesDetails.get("status").equals("pending")){
                transIDExistsSubmitCard();
            }else{
                final String errorDetailMessageKey = (String)chargesDetails.get("messageKey");
                final String errorDetailMessage = (String)chargesDetails.get("message");
                // With a messageKey the error text is chosen by key; without one a generic
                // payment-system message is shown.
                if (errorDetailMessageKey != null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.cancel();
                            // After a failed charge the back arrow is hidden, so the user leaves
                            // only through the error panel's button.
                            imgBack.setVisibility(View.INVISIBLE);
                            // A declined card shows Stripe's reason with backToHome false, so the
                            // user returns to checkout to try another card; the other keys send
                            // the user home.
                            if(errorDetailMessageKey.equals("error.stripe.cardexception.carddeclined")){
                                refreshGetApiFailed("Your card was declined for the following reason: "+errorDetailMessage+"\nPlease try another payment method or another card",false);
                            }else if (errorDetailMessageKey.equals("error.stripe.badrequest.authenticationerror")){
                                refreshGetApiFailed(getResources().getString(R.string.error_stripe_badrequest_authenticationerror),true);
                            }else if (errorDetailMessageKey.equals("error.stripe.badrequest.apiconnectionerror")){
                                refreshGetApiFailed(getResources().getString(R.string.error_stripe_badrequest_apiconnectionerror),true);
                            }else if (errorDetailMessageKey.equals("error.stripe.paymentsystem.error")){
                                refreshGetApiFailed(getResources().getString(R.string.error_stripe_paymentsystem_error),true);
                            }else{
                                refreshGetApiFailed(errorDetailMessage,true);
                            }
                        }
                    });
                }else{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.cancel();
                            imgBack.setVisibility(View.INVISIBLE);
                            refreshGetApiFailed(getResources().getString(R.string.error_stripe_paymentsystem_error),true);
                        }
                    });
                }
            }
        }else{
            // A null response, from an IOException in createCharges, is shown as a generic
            // payment-system error.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.cancel();
                    imgBack.setVisibility(View.INVISIBLE);
                    refreshGetApiFailed(getResources().getString(R.string.error_stripe_paymentsystem_error),true);
                }
            });
        }
    }

    /**
     * After a successful charge the order must exist under its transaction id; false or null shows
     * the unknown-transaction error with backToHome true.
     */
    private void transIDExistsSubmitCard(){
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean transIDexists = null;
                try{
                    transIDexists = customerOrderService.transIDExists(customerOrder.getTransId());
                }catch (Exception e){
                    e.printStackTrace();
                    mProgressBar.cancel();
                }
                return transIDexists;
            }

            @Override
            protected void onPostExecute(Boolean transIdExists) {
                if (transIdExists != null && transIdExists){
                    findByTransId();
                }else{
                    mProgressBar.cancel();
                    refreshGetApiFailed(getResources().getString(R.string.trans_id_unknown)+"\n "+getResources().getString(R.string.please_call_our),true);
                }
            }
        }.execute();
    }

    /**
     * Reloads the order by transaction id so sendOrder works on the server's copy; null shows a
     * generic problem message.
     */
    private void findByTransId(){
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, CustomerOrder>() {

            @Override
            protected CustomerOrder doInBackground(Void... params) {
                CustomerOrder order = null;
                try{
                    order = customerOrderService.findByTransId(customerOrder.getTransId());
                }catch (Exception e){
                    e.printStackTrace();
                    mProgressBar.cancel();
                }
                return order;
            }

            @Override
            protected void onPostExecute(CustomerOrder customerOrder) {
                if (customerOrder != null){
                    sendOrder(customerOrder);
                }else{
                    mProgressBar.cancel();
                    refreshGetApiFailed(getResources().getString(R.string.there_was_a_problems)+"\n "+getResources().getString(R.string.please_call_our),true);
                }
            }
        }.execute();
    }

    /**
     * The reloaded order replaces the field, so later steps use the server copy. Only a PENDING
     * order is finalized. Any other status stops the chain here and shows an error.
     */
    private void sendOrder(CustomerOrder customerOrder){
        this.customerOrder = customerOrder;
        if ("PENDING".equals(customerOrder.getOrderStatus())){
            customerOrder.setOrderStatus("PROCESSED");
            // The branch's current local date string is parsed and formatted again in the same
            // pattern; if it does not parse, the device's current time is formatted instead.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            String orderDate = DateUtil.getCurrentDate(branch.getTimeZone());
            Date date = new Date();
            try {
                date = dateFormat.parse(orderDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            customerOrder.setOrderDate(dateFormat.format(date).toString());
            // Only the exact setting "AUTOCONFIRMED" sends the order through getLastOrderDate and
            // submitOrder; any other value saves it as PENDING without sending.
            if (branch.getOrderConfirmationSetting().equals("AUTOCONFIRMED")){
                customerOrder.setOrderConfirmationStatus("AUTOCONFIRMED");
                getLastOrderDate(customerOrder);
            }else{
                customerOrder.setOrderConfirmationStatus("PENDING");
                updateCustomerOrderOrderDateAndStatus(customerOrder);
            }
        }else{
            mProgressBar.cancel();
            refreshGetApiFailed(getResources().getString(R.string.there_was_a_problems)+"\n "+getResources().getString(R.string.please_call_our),true);
        }
    }

    /**
     * Fetches the customer's last order date at this branch, to pass to submitOrder.
     */
    private void getLastOrderDate(final CustomerOrder customerOrder){
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // A failure in this call yields null, which submitOrder passes on as given.
                try{
                    return customerOrderService.getLastOrderDateByCustomerIdAndBranchId(customer.getId(),branch.getId());
                }catch (Exception e){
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
     * Hands the cart, company, branch, customer, order, payment method and last order date to the
     * order service; only success goes on to the final update.
     */
    private void submitOrder(final String lastOrderDate){
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try{
                    // The company locale is passed for both locale parameters.
                    customerOrderService.sendOrder(shoppingCart,activity.company,branch,customer, customerOrder,paymentMethod, lastOrderDate,
                            Util.getCompanyLocale(activity.company),Util.getCompanyLocale(activity.company));
                }catch (Exception e){
                    // A failed send stops the chain: the order is not updated or shown as done.
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean sent) {
                if (sent){
                    updateCustomerOrderOrderDateAndStatus(customerOrder);
                }else{
                    mProgressBar.cancel();
                    refreshGetApiFailed(getResources().getString(R.string.there_was_a_problems)+"\n "+getResources().getString(R.string.please_call_our),true);
                }
            }
        }.execute();
    }

    /**
     * Final step: saves the order's date and statuses; on success it closes the store dialogs and
     * this one, then opens the order detail.
     */
    private void updateCustomerOrderOrderDateAndStatus(final CustomerOrder customerOrder){
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, CustomerOrder>() {
            // Only an exception sets this flag; a null result from the service still counts as
            // success.
            private boolean failed = false;

            @Override
            protected CustomerOrder doInBackground(Void... params) {
                try{
                    return customerOrderService.updateCustomerOrderOrderDateAndStatus(customerOrder);
                }catch (Exception e){
                    e.printStackTrace();
                    failed = true;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(CustomerOrder result) {
                // The failure message sends the user home, since the charge has already been made.
                if (failed){
                    mProgressBar.cancel();
                    refreshGetApiFailed(getResources().getString(R.string.there_was_a_problems)+"\n "+getResources().getString(R.string.please_call_our),true);
                    return;
                }
                // Each tagged store dialog still present is dismissed before this one, so the
                // order detail opens over the main screen.
                Fragment slstore= activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
                Fragment store= activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
                Fragment checkout= activity.getSupportFragmentManager().findFragmentByTag("checkout_dialog");
                Fragment order_summary= activity.getSupportFragmentManager().findFragmentByTag("order_summary");
                if(slstore != null) {
                    DialogFragment df = (DialogFragment) slstore;
                    df.dismiss();
                }
                if(store != null) {
                    DialogFragment df = (DialogFragment) store;
                    df.dismiss();
                }
                if(checkout != null) {
                    DialogFragment df = (DialogFragment) checkout;
                    df.dismiss();
                }
                if(order_summary != null) {
                    DialogFragment df = (DialogFragment) order_summary;
                    df.dismiss();
                }
                dismiss();
                mProgressBar.cancel();
                // The detail shows the customerOrder this method was given, not the result
                // returned by the update.
                new OrderHistoryDetailDialog(branch,customerOrder,customer,true).show(activity.getSupportFragmentManager(),"");
            }
        }.execute();

    }

    /**
     * Views of the error panel and the duplicate-charge panel, bound in onCreateView and used by
     * refreshGetApiFailed and createCharge.
     */
    private LinearLayout lnErrorMessage, lnDuplicateIdempotencykey;
    private TextView tvErrorMessage,tvViewLastOrder,tvProcessOrder,tvTitleDuplicate;
    private Button tvTryAgain;
    /**
     * Shows the error panel with the message and sets both the try-again label and blBackToHome,
     * which decides what onClick closes when that button is tapped.
     */
    private void refreshGetApiFailed(String msg,boolean backToHome) {
        lnErrorMessage.setVisibility(View.VISIBLE);
        tvErrorMessage.setText(msg);
        if (backToHome){
            blBackToHome = true;
            tvTryAgain.setText(getResources().getString(R.string.back_to_home));
        }else{
            blBackToHome = false;
            tvTryAgain.setText(getResources().getString(R.string.back_to_checkout));
        }
    }

    /**
     * Returns the live static list itself, so callers see and can change the registered dialogs.
     */
    public static List<CardBookDialog> getInstances() {
        return instances;
    }

    /**
     * Adds a new card to the shared collection, selects it and shows the pay button.
     */
    public void addedCard(ExternalAccount externalAccount){
        externalAccounts.add(externalAccount);
        // The new card is taken to be the last in iteration order, as it is when the collection is
        // a List that appends; for example, two saved cards plus one new card select index 2.
        positionSelect = externalAccounts.size() - 1;
        adapter.notifyDataSetChanged();
        btnPayNow.setVisibility(View.VISIBLE);
    }

    /**
     * Deletes the card on the server for its Stripe customer and this branch; the card leaves the
     * list only after the delete succeeds.
     */
    private void deleteCard(final ExternalAccount externalAccount){
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();
        final StripeService stripeService = new StripeService();
        stripeService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try{
                    stripeService.deleteCustomerCards(externalAccount.getCustomer(),externalAccount.getId(),branch.getId());
                }catch (Exception e){
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (aBoolean){
                    mProgressBar.cancel();
                    // The card is removed from the shared collection by object, and the pay button
                    // is hidden once none are left.
                    externalAccounts.remove(externalAccount);
                    adapter.notifyDataSetChanged();
                    if (externalAccounts.size() == 0){
                        btnPayNow.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, getResources().getString(R.string.deleted_card), Toast.LENGTH_LONG).show();
                }else{
                    mProgressBar.cancel();
                    Toast.makeText(activity, getResources().getString(R.string.delete_error), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * List adapter over the dialog's card collection; rows show the brand, the last four digits, a
     * radio button tied to positionSelect, and a delete action.
     */
    private class CardBookAdapter extends BaseAdapter{
        private Collection<ExternalAccount> externalAccounts;

        public CardBookAdapter(Collection<ExternalAccount> externalAccounts) {
            this.externalAccounts = externalAccounts;
        }

        @Override
        public int getCount() {
            // A null collection shows as an empty list.
            return externalAccounts == null ? 0 : externalAccounts.size();
        }

        @Override
        public ExternalAccount getItem(int position) {
            // Each call copies the collection into an array, so positions follow its iteration
            // order.
            return (ExternalAccount)externalAccounts.toArray()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows reuse their ViewHolder, so every bound value and listener is reset here
         * for the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;
            // The holder is stored in the view's tag on first inflate and read back from the tag
            // when the row is reused.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.item_card_book, parent, false);
                holder.lnContainer = (LinearLayout)view.findViewById(R.id.ln_container);
                holder.imgIcon = (ImageView)view.findViewById(R.id.img_icon_card);
                holder.tvName = (TextView)view.findViewById(R.id.tv_card_number);
                holder.tvType = (TextView)view.findViewById(R.id.tv_type);
                holder.radio = (RadioButton)view.findViewById(com.onesignal.R.id.radio);
                holder.imgDelete = (ImageView)view.findViewById(R.id.img_delete_address);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The checked state comes from positionSelect, so a recycled row shows the right
            // selection.
            if (position == positionSelect){
                holder.radio.setChecked(true);
            }else{
                holder.radio.setChecked(false);
            }

            if ("BRAND ALPHA".equals("BRAND BETA")) {
                Util.overrideFonts(activity, view);
            }

            if ("BRAND ALPHA".equals("BRAND GAMMA")) {
                Util.overrideFontsBodoni(activity, view);
            }

            if ("BRAND ALPHA".equals("BRAND DELTA")) {
                Util.overrideFontsBaskerville(activity, view);
            }
            holder.tvType.setText(getItem(position).getBrand());
            holder.tvName.setText("Ending "+getItem(position).getLast4());
            // Brand names are matched exactly; an unlisted brand hides the icon.
            if (getItem(position).getBrand().equals("Visa")){
                holder.imgIcon.setImageResource(R.drawable.icon_visa);
            }else if (getItem(position).getBrand().equals("MasterCard")){
                holder.imgIcon.setImageResource(R.drawable.icon_mastercard);
            }else if (getItem(position).getBrand().equals("American Express")){
                holder.imgIcon.setImageResource(R.drawable.icon_american);
            }else if (getItem(position).getBrand().equals("Discover")){
                holder.imgIcon.setImageResource(R.drawable.icon_discover);
            }else if (getItem(position).getBrand().equals("Diners Club")){
                holder.imgIcon.setImageResource(R.drawable.icon_diners_club);
            }else if (getItem(position).getBrand().equals("JCB")){
                holder.imgIcon.setImageResource(R.drawable.icon_jcb);
            }else if (getItem(position).getBrand().equals("UnionPay")){
                holder.imgIcon.setImageResource(R.drawable.icon_unionpay);
            }else{
                holder.imgIcon.setVisibility(View.GONE);
            }

            // A tap on the row and a tap on its radio do the same thing: select this position and
            // uncheck the other rows on screen.
            holder.lnContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.radio.setChecked(true);
                    positionSelect = position;
                    // Only rows currently on screen are unchecked here; rows off screen pick up
                    // the selection from positionSelect when getView binds them again.
                    for (int j = 0; j < listView.getChildCount(); j++) {
                        RadioButton radio = (RadioButton)listView.getChildAt(j).findViewById(com.onesignal.R.id.radio);
                        if (radio != holder.radio){
                            radio.setChecked(false);
                        }
                    }
                }
            });

            holder.radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.radio.setChecked(true);
                    positionSelect = position;
                    for (int j = 0; j < listView.getChildCount(); j++) {
                        RadioButton radio = (RadioButton)listView.getChildAt(j).findViewById(com.onesignal.R.id.radio);
                        if (radio != holder.radio){
                            radio.setChecked(false);
                        }
                    }
                }
            });



            // Asks for confirmation first; only the positive button deletes, and the negative
            // button just closes the alert.
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(getResources().getString(R.string.alert_delete_card))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.alert_yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The card is looked up again by position when Yes is
                                            // tapped, using the collection's order at that time.
                                            deleteCard(getItem(position));
                                        }
                                    })
                            .setNegativeButton(getResources().getString(R.string.alert_no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            return view;
        }

        /**
         * Caches the row's child views so findViewById runs only when a row is first inflated.
         */
        class ViewHolder {
            LinearLayout lnContainer;
            ImageView imgIcon;
            TextView tvName,tvType;
            RadioButton radio;
            ImageView imgDelete;
        }
    }
}
