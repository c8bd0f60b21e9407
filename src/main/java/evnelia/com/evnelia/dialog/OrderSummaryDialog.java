/*
 * Shows a checkout summary dialog for a cart and order. It fills the item list and the subtotal,
 * delivery, surcharge, discount, tax and total rows, then either submits the order or pays for it
 * through a chain of server calls. onCreateView picks one payment route from the order's payment
 * type, the payment method's form code and whether the branch has a Stripe setting. It also starts
 * a background check of the customer's order history, whose answer drives setValue and getTaxes.
 * Each network step runs in its own AsyncTask and starts the next step from onPostExecute, so the
 * steps run one after another and share the mProgressBar field, which errors and the final step
 * cancel. The PayPal route creates a pending order, launches the PayPal payment screen and, on its
 * result, verifies the payment before the order is sent and the checkout dialogs are closed.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Charge;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.CustomerOrderTax;
import com.selnenix.core.model.ExternalAccountCollection;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.paymentgateway.PayPal;
import com.selnenix.core.paymentgateway.PayPalPayment;
import com.selnenix.core.paymentgateway.StripeUser;
import com.selnenix.core.paymentgateway.request.stripe.StripeChargeRequest;
import com.selnenix.core.request.CreatePayPalPaymentRequest;
import com.selnenix.core.response.PayPalPaymentResponse;
import com.selnenix.core.service.CustomerOrderService;
import com.selnenix.core.service.MobilinkService;
import com.selnenix.core.service.PayPalService;
import com.selnenix.core.service.api.v1.StripeService;
import com.selnenix.core.service.api.v1.StripeUserService;
import com.selnenix.core.util.DateUtil;
import com.norlarex.R;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.stripe.android.model.Source;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.OrderSummaryAdapter;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

/**
 * The dialog takes its data through a constructor with arguments rather than a Bundle, which the
 * fragment lint check flags; the annotation silences that check.
 */
@SuppressLint("ValidFragment")
public class OrderSummaryDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Log tag used only when reporting the outcome of the PayPal payment screen in
     * onActivityResult.
     */
    private static final String TAG = "paymentExample";

    /**
     * Passed to startActivityForResult when PaymentActivity is launched in processThreadPaypal,
     * and matched in onActivityResult to pick out the PayPal confirmation branch.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    /**
     * Matched in onActivityResult to handle a Stripe payment source chosen elsewhere; that branch
     * reads the extra "selected_payment" from the result intent.
     */
    public static final int REQUEST_CODE_SELECT_SOURCE = 2;

    /**
     * Set in onCreateView by casting getActivity(), so the host must be a MainActivity; its
     * company field supplies the currency, locale, name and id used in formatting, requests and
     * the SMS check.
     */
    private MainActivity activity;
    private FrameLayout frTitle;
    private ImageView imgBack;
    private Button btnSubmitOrder;
    private TextView tvPaymentType;
    private TextView tvSubTotal;
    private TextView tvDeliveryCharge;
    private TextView tvDelivery;
    private TextView tvOrderDiscount;
    private TextView tvTotal;
    private TextView tvSecurityMessage;
    private TextView tvInstructions;
    private TextView tvInstructionsTitle;

    private LinearLayout lnDeliveryCharge;
    private LinearLayout lnOrderDiscount;
    private LinearLayout lnContainer;

    private LinearLayout lnSurCharge;


    /**
     * Adapter over the cart's items; it is built once in onCreateView and the list is sized to it
     * straight after.
     */
    private OrderSummaryAdapter adapter;
    private ListView listView;

    private TextView tvSurCharge;
    /**
     * The three route flags are set in one if/else chain in onCreateView, so at most one is true;
     * onClick tests PayPal first, then Spreedly, then Stripe, and falls back to plain submission
     * when none is set.
     */
    private boolean isPaySpreedly = false;
    private boolean isPayPal = false;
    private boolean isPayStripe = false;
    private CheckConnectInternet checkConnectInternet;
    /**
     * Shared by every flow: each flow's first step assigns a new dialog here, and later steps and
     * error handlers cancel whichever instance is current.
     */
    private ProgressDialog mProgressBar;
    /**
     * Filled only when findStripeUserByCustomerID finds a user; onActivityResult reads it to fill
     * the Stripe customer id of the charge request.
     */
    private StripeUser stripeUser;

    private Branch branch;
    private Customer customer;
    /**
     * Replaced during the flows by server copies (in getLastOrderDate, sendOrder and
     * processThreadPaypal), so later steps, the PayPal amount and the SMS text read the server's
     * version of the order.
     */
    private CustomerOrder customerOrder;
    private PaymentMethod paymentMethod;
    private ShoppingCart shoppingCart;

    /**
     * Stores the five objects without copying them; setValue and the create methods write totals,
     * status, dates and options back into the same cart and order instances.
     */
    public OrderSummaryDialog(ShoppingCart shoppingCart, Branch branch, Customer customer,
                              CustomerOrder customerOrder, PaymentMethod paymentMethod) {
        this.shoppingCart = shoppingCart;
        this.branch = branch;
        this.customer = customer;
        this.customerOrder = customerOrder;
        this.paymentMethod = paymentMethod;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created, which is why it is done here rather
        // than in onCreateView.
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
        // getDialog() returns null when the fragment is added as a plain view rather than shown as
        // a dialog, so the window animation is set only when a dialog exists.
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cast needed because later code reads the activity's company field and its support
        // fragment manager.
        activity = (MainActivity) getActivity();

        View view = inflater.inflate(R.layout.dialog_order_summary, container, false);
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);

        checkConnectInternet = new CheckConnectInternet(activity);
        listView = (ListView) view.findViewById(R.id.list_view);
        // The list shows the cart's items directly; the height helper runs after setAdapter so it
        // can measure the rows the adapter supplies.
        adapter = new OrderSummaryAdapter(getActivity(), shoppingCart.getItems(), activity.company, activity);
        listView.setAdapter(adapter);
        Util.setListViewHeightBasedOnItems(listView);

        imgBack = (ImageView) view.findViewById(R.id.img_back);
        btnSubmitOrder = (Button) view.findViewById(R.id.btn_submit_order);


        tvSubTotal = (TextView) view.findViewById(R.id.tv_sub_total);
        tvDeliveryCharge = (TextView) view.findViewById(R.id.tv_dilivery_charge);
        tvOrderDiscount = (TextView) view.findViewById(R.id.tv_order_discount);
        tvTotal = (TextView) view.findViewById(R.id.tv_total_price);

        tvSurCharge = (TextView) view.findViewById(R.id.tv_sur_charge);
        lnSurCharge = (LinearLayout) view.findViewById(R.id.ln_sur_charge);

        lnDeliveryCharge = (LinearLayout) view.findViewById(R.id.ln_delivery_charge);
        lnOrderDiscount = (LinearLayout) view.findViewById(R.id.ln_order_discount);
        lnContainer = (LinearLayout) view.findViewById(R.id.ln_container);
        tvPaymentType = (TextView) view.findViewById(R.id.tv_payment_type);
        tvDelivery = (TextView) view.findViewById(R.id.tv_delivery);
        tvInstructions = (TextView) view.findViewById(R.id.tv_instruction);
        tvInstructionsTitle = (TextView) view.findViewById(R.id.tv_instruction_title);
        tvSecurityMessage = (TextView) view.findViewById(R.id.tv_security_message);

        // Grocery-portal companies hide both the special instructions text and its title; the text
        // is still filled further down.
        if (activity.company.getCompanyType().equals("GROCERYPORTAL")) {
            tvInstructions.setVisibility(View.GONE);
            tvInstructionsTitle.setVisibility(View.GONE);
        }


        // Route choice for card orders, tested in this order: form 10 goes to PayPal; form 12, or
        // any form at a branch with a Stripe setting, goes to Stripe; form 9 without Stripe goes
        // to Spreedly; any other card form keeps the plain submit button and shows the security
        // message. For example, a form 9 method at a branch that has Stripe takes the Stripe
        // branch, because the second test matches before the third is reached.
        if (customerOrder.getPaymentType().equals("CARD")) {
            if (paymentMethod.getPaymentForm() == 10) {
                btnSubmitOrder.setText(getString(R.string.pay_by_paypal));
                tvSecurityMessage.setVisibility(View.GONE);
                isPayPal = true;
            }
            else if (paymentMethod.getPaymentForm() == 12 || branch.getStripe() != null) {
                btnSubmitOrder.setText(getString(R.string.pay_by_card));
                tvSecurityMessage.setVisibility(View.GONE);
                isPayStripe = true;
            }
            else if (paymentMethod.getPaymentForm() == 9 && branch.getStripe() == null) {
                btnSubmitOrder.setText(getString(R.string.pay_by_card));
                tvSecurityMessage.setVisibility(View.GONE);
                isPaySpreedly = true;
            }
            else {
                btnSubmitOrder.setText(getString(R.string.submit_order));
                tvSecurityMessage.setVisibility(View.VISIBLE);
            }
        } else {
            btnSubmitOrder.setText(getString(R.string.submit_order));
            tvSecurityMessage.setVisibility(View.GONE);
        }


        // The surcharge row appears only for card orders with a non-null, non-zero surcharge; cash
        // orders hide it even when a surcharge is set.
        if (customerOrder.getPaymentType().equals("CARD") && customerOrder.getSurCharge() != null && customerOrder.getSurCharge().doubleValue() != 0) {
            lnSurCharge.setVisibility(View.VISIBLE);
            tvSurCharge.setText(Util.convertStringCurrencyFomatter(activity.company, customerOrder.getSurCharge().doubleValue()));
        } else {
            lnSurCharge.setVisibility(View.GONE);
        }


        // Payment types other than CARD and CASH leave the payment type text as the layout has it.
        if (customerOrder.getPaymentType().equals("CARD")) {
            tvPaymentType.setText(getString(R.string.payment_type) + " " + getResources().getString(R.string.card));
        } else if (customerOrder.getPaymentType().equals("CASH")) {
            tvPaymentType.setText(getString(R.string.payment_type) + " " + getResources().getString(R.string.cash));
        }

        // The order time's English phrases are swapped for localized strings, e.g. "ASAP (AROUND
        // 30 minutes)" becomes the asap_around text, " 30 ", then the minutes text. Any order type
        // other than DELIVERY and COLLECTION takes the curb-side wording in the last branch.
        if (customerOrder.getOrderType().equals("DELIVERY")) {
            tvDelivery.setText(getString(R.string.storeinfo_delivery) + " [" + getResources().getString(R.string.time) + " " + customerOrder.getOrderTime().replace("ASAP (AROUND", getResources().getString(R.string.asap_around)).replace("minutes)", getResources().getString(R.string.minutes)) + "]");
        } else if (customerOrder.getOrderType().equals("COLLECTION")) {
            tvDelivery.setText(getString(R.string.storeinfo_collection) + " " + getResources().getString(R.string.time) + " " + customerOrder.getOrderTime().replace("ASAP (AROUND", getResources().getString(R.string.asap_around)).replace("minutes)", getResources().getString(R.string.minutes)) + "]");
        } else {
            tvDelivery.setText(getString(R.string.storeinfo_curb_side) + " " + getResources().getString(R.string.time) + " " + customerOrder.getOrderTime().replace("ASAP (AROUND", getResources().getString(R.string.asap_around)).replace("minutes)", getResources().getString(R.string.minutes)) + "]");
        }


        // An empty instructions string shows the placeholder text; any other value is shown as
        // entered.
        if (customerOrder.getSpecialInstructions().equals(""))
            tvInstructions.setText(getString(R.string.no_special_instruction));
        else
            tvInstructions.setText(customerOrder.getSpecialInstructions());


        // Totals are filled only when this background check returns, so the subtotal, discount,
        // tax and total rows stay as the layout has them until then.
        checkFirstCustomerOrder();

        // Both views share this fragment's onClick, which tells them apart by identity.
        imgBack.setOnClickListener(this);
        btnSubmitOrder.setOnClickListener(this);

        if("WOK CHINA".equals("FERAS SWEETS")){
            Util.overrideFonts(getActivity(),view);
        }

        if("WOK CHINA".equals("MERGELLINA")){
            Util.overrideFontsBodoni(getActivity(),view);
        }

        if("WOK CHINA".equals("MELANZANA")){
            Util.overrideFontsBaskerville(getActivity(),view);
        }

        // Clicking the button opens the chat screen; when the button is hidden below, its listener
        // is still attached but cannot be tapped.
        FloatingActionButton fab = (FloatingActionButton)view.findViewById(R.id.fab);
        // The chat button is shown only for these companies
        if ("WOK CHINA".equals("HIFOOD") || "WOK CHINA".equals("DES PARDES") ||
                "WOK CHINA".equals("WANG FU") || "WOK CHINA".equals("SUBWAY") || "WOK CHINA".equals("SALT N PEPPER")
                || "WOK CHINA".equals("SHROPSHIRE TAKEAWAYS") || "WOK CHINA".equals("CHECKERS COFFEE EATERY") || "WOK CHINA".equals("KINGOO") || "WOK CHINA".equals("MALE")){

        }
        else {
            fab.setVisibility(View.GONE);
        }

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity,
                        ZopimChatActivity.class
                );

                startActivity(intent);
            }
        });
        return view;

    }

    /**
     * Computes and shows every money row, then stores the grand total in the order. The order's
     * subtotal field is written twice: first with the item total, then with item total plus
     * delivery and surcharge, minus all discounts, plus matching taxes. Example: items 20.00,
     * delivery 2.50, surcharge 0.50, order discount 1.00, promo 2.00 gives 20.00 + 2.50 + 0.50 -
     * 2.00 - 1.00 = 20.00 before taxes; a 1.50 tax makes the stored total 21.50. Later steps read
     * that stored value as the amount to pay.
     */
    private void setValue(boolean isFirstOrder) {
        double orderDiscount = 0;
        double promocodediscount = 0;
        double surCharge = 0;
        double firstCustomerOrderDiscount = 0;

        // Delivery charge is read without a null check, unlike the discount and surcharge below,
        // which default to zero when absent.
        double deliveryCharge = customerOrder.getDeliveryCharge().doubleValue();
        if (customerOrder.getOrderDiscount() != null)
        {
            orderDiscount = customerOrder.getOrderDiscount().doubleValue();
        }

        // Only a positive promo discount counts; zero or negative values leave it at 0.
        if (customerOrder.getPromoCodeDiscount() != null && customerOrder.getPromoCodeDiscount().doubleValue() > 0)
        {
            promocodediscount = promocodediscount + customerOrder.getPromoCodeDiscount().doubleValue();
        }

        if (customerOrder.getSurCharge() != null)
        {
            surCharge = customerOrder.getSurCharge().doubleValue();
        }

        shoppingCart.setValue(shoppingCart.getItems());


        Collection<OrderItem> orderItems = shoppingCart.getItems();
        // The item total is written into the order before being read back, so the subtotal row
        // shows the same value the order holds at this point.
        customerOrder.setSubTotal(BigDecimal.valueOf(Util.getTotalPrice(orderItems)));
        double subTotal = customerOrder.getSubTotal().doubleValue();
        tvSubTotal.setText(Util.convertStringCurrencyFomatter(activity.company, subTotal));


        // A zero delivery charge hides the delivery row; any other value, including a negative
        // one, is shown.
        if (deliveryCharge != 0)
        {
            lnDeliveryCharge.setVisibility(View.VISIBLE);
            tvDeliveryCharge.setText(Util.convertStringCurrencyFomatter(activity.company, deliveryCharge));
        }
        else{
            lnDeliveryCharge.setVisibility(View.GONE);
        }

        // A first-order discount is a fixed share of the item subtotal, added onto any existing
        // order discount in the order itself; e.g. 15% of 40.00 is 6.00, so an existing 2.00
        // discount is stored as 8.00.
        if (isFirstOrder)
        {
            if ("WOK CHINA".equals("NEW LUCKY STAR"))
            {
                firstCustomerOrderDiscount = subTotal * 0.15;
                customerOrder.setOrderDiscount(BigDecimal.valueOf(orderDiscount + firstCustomerOrderDiscount));
            }

            if ("WOK CHINA".equals("OCEANS TAKEAWAY") || "WOK CHINA".equals("MELTMONGERS"))
            {
                firstCustomerOrderDiscount = subTotal * 0.1;
                customerOrder.setOrderDiscount(BigDecimal.valueOf(orderDiscount + firstCustomerOrderDiscount));
            }
        }
        // The three discounts are summed into one row shown with a leading minus; e.g. 1.00 + 2.00
        // + 0 shows as "-" followed by the formatted 3.00.
        if (orderDiscount + promocodediscount + firstCustomerOrderDiscount != 0)
        {
            lnOrderDiscount.setVisibility(View.VISIBLE);
            tvOrderDiscount.setText("-" + Util.convertStringCurrencyFomatter(activity.company, orderDiscount + promocodediscount + firstCustomerOrderDiscount));
        } else {
            lnOrderDiscount.setVisibility(View.GONE);
        }


        // Only the displayed total uses the separately held first-order discount; the order's own
        // discount field already includes it when one was applied.
        double getSubTotal = subTotal + deliveryCharge + surCharge - promocodediscount - orderDiscount - firstCustomerOrderDiscount;


        // getTaxes also appends one view row per matching tax to lnContainer, so calling setValue
        // again would append the tax rows a second time.
        customerOrder.setSubTotal(BigDecimal.valueOf(getTaxes(getSubTotal)));

        tvTotal.setText(Util.convertStringCurrencyFomatter(activity.company, customerOrder.getSubTotal().doubleValue()));
    }

    /**
     * Asks the server whether this customer has placed an order before and then fills the totals
     * on the UI thread. Only an explicit false counts as a first order: true, or null from a
     * failed call, both give isFirstOrder false, since Boolean.FALSE.equals(null) is false.
     */
    private void checkFirstCustomerOrder() {
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean aBoolean;
                try {
                    aBoolean = customerOrderService.hasPlacedCustomerOrder(customer.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    aBoolean = null;
                }
                return aBoolean;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                boolean isFirstOrder = Boolean.FALSE.equals(result);

                setValue(isFirstOrder);

            }
        }.execute();
    }

    /**
     * Adds each tax whose order type equals the order's type, and builds one label and amount row
     * per tax inside lnContainer. Taxes for other order types are skipped and add nothing. The
     * returned value is the input total plus every matching tax amount.
     */
    private double getTaxes(double getSubTotal) {
        Collection<CustomerOrderTax> customerOrderTaxes = customerOrder.getCustomerOrderTaxes();
        for (CustomerOrderTax customerOrderTax : customerOrderTaxes) {
            if (customerOrder.getOrderType().equals(customerOrderTax.getOrderType())) {
                LinearLayout.LayoutParams layoutParamsLiner = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


                LinearLayout ln = new LinearLayout(activity);
                ln.setOrientation(LinearLayout.HORIZONTAL);
                ln.setLayoutParams(layoutParamsLiner);
                ln.setPadding(15, 0, 15, 0);
                ln.setBackgroundColor(activity.getResources().getColor(R.color.white));

                LinearLayout.LayoutParams layoutParamsTvName = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView textView = new TextView(activity);
                textView.setLayoutParams(layoutParamsTvName);
                textView.setBackgroundColor(activity.getResources().getColor(R.color.white));
                textView.setTextSize(14);
                textView.setTextColor(activity.getResources().getColor(R.color.bg_edittext));

                // For charge mode 2 the label carries the rate as a whole percent, rounded: a rate
                // of 0.125 becomes 12.5 and rounds to 13, shown as "(13%)". Other modes show the
                // label alone.
                if (customerOrderTax.getChargeMode() == 2) {
                    int roundedRate = Math.round(customerOrderTax.getRate().floatValue() * 100.0f);
                    textView.setText(customerOrderTax.getTaxLabel() + " ("+roundedRate+"%)");
                } else {
                    textView.setText(customerOrderTax.getTaxLabel() + "");
                }


                // Zero width with weight 1 lets the price take all remaining width, so END gravity
                // pushes the amount to the right edge of the row.
                LinearLayout.LayoutParams layoutParamsTvPrice = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                layoutParamsTvPrice.setMargins(0, 0, 15, 0);

                TextView tvPrice = new TextView(activity);
                tvPrice.setLayoutParams(layoutParamsTvPrice);
                tvPrice.setGravity(Gravity.END);
                tvPrice.setBackgroundColor(activity.getResources().getColor(R.color.white));

                tvPrice.setTextSize(14);
                tvPrice.setTextColor(activity.getResources().getColor(R.color.bg_edittext));

                tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, customerOrderTax.getTaxAmount().doubleValue()));

                // The tax amount is added whatever the charge mode; the mode only changes how the
                // label reads.
                getSubTotal += customerOrderTax.getTaxAmount().doubleValue();


                ln.addView(textView);
                ln.addView(tvPrice);
                lnContainer.addView(ln);
            }
        }

        return getSubTotal;
    }

    /**
     * Back closes the dialog; the submit button first checks mobile connectivity and only then
     * dispatches on the route flags set in onCreateView. Without a connection it shows a toast and
     * starts no flow.
     */
    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            dismiss();
        } else if (view == btnSubmitOrder) {
            if (checkConnectInternet.checkMobileInternetConnect()) {
                if (isPayPal) {
                    transCheckIDExistsPayPal();
                } else if (isPaySpreedly) {
                    // The card dialog receives the total as the formatted text of the total row
                    // rather than a number.
                    PayByCardDialog dlg = new PayByCardDialog(shoppingCart, customer, paymentMethod, branch, tvTotal.getText().toString(), customerOrder);
                    dlg.show(activity.getSupportFragmentManager(), "pay_by_card");
                }
                else if (isPayStripe) {
                    findStripeUserByCustomerID();
                }
                else {
                    transIDExists();
                }
            } else {
                Toast.makeText(activity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Stripe route, first step: looks up the customer's Stripe record. A found user is stored in
     * the field and its saved cards are fetched next. No user, or a failed call, closes the
     * progress dialog and opens the card entry dialog without a Stripe user.
     */
    private void findStripeUserByCustomerID() {
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();

        final StripeUserService stripeUserService = new StripeUserService();
        stripeUserService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, StripeUser>() {

            @Override
            protected StripeUser doInBackground(Void... params) {
                StripeUser stripeUser;
                try {
                    stripeUser = stripeUserService.findStripeUserByCustomerID(customer.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    stripeUser = null;
                }
                return stripeUser;
            }

            @Override
            protected void onPostExecute(StripeUser stripeUser) {
                if (stripeUser != null) {
                    OrderSummaryDialog.this.stripeUser = stripeUser;
                    findCustomerCards(stripeUser);
                } else {
                    mProgressBar.cancel();
                    PayByStripeDialog dlg = new PayByStripeDialog(shoppingCart, customer, paymentMethod, branch, tvTotal.getText().toString(), customerOrder);
                    dlg.show(activity.getSupportFragmentManager(), "pay_by_card");
                }
            }
        }.execute();
    }

    /**
     * Fetches the customer's saved cards for this branch, passing "card" and 20 to the service. At
     * least one card opens the card picker as a child dialog of this fragment; an empty list opens
     * card entry with the known Stripe user. A null response, including a failed call, shows an
     * error toast.
     */
    private void findCustomerCards(final StripeUser stripeUser) {
        final StripeService stripeService = new StripeService();
        stripeService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, ExternalAccountCollection>() {

            @Override
            protected ExternalAccountCollection doInBackground(Void... params) {
                ExternalAccountCollection externalAccountCollection;
                try {
                    externalAccountCollection = stripeService.findCustomerCards(stripeUser.getStripeCustomerId().toString(), branch.getId(), "card", 20);
                } catch (Exception e) {
                    e.printStackTrace();
                    externalAccountCollection = null;
                }
                return externalAccountCollection;
            }

            @Override
            protected void onPostExecute(ExternalAccountCollection response) {
                if (response != null) {
                    if (response.getData().size() > 0) {
                        CardBookDialog cardBookDialog = new CardBookDialog(response.getData(), shoppingCart, paymentMethod, customerOrder, customer, branch, 0);
                        cardBookDialog.show(getChildFragmentManager(), "");
                    } else {
                        PayByStripeDialog dlg = new PayByStripeDialog(stripeUser, shoppingCart, customer, paymentMethod, branch, tvTotal.getText().toString(), customerOrder);
                        dlg.show(activity.getSupportFragmentManager(), "pay_by_card");
                    }
                    mProgressBar.cancel();
                } else {
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Plain submit route, first step: checks whether the order's transaction id is already known
     * to the server. False continues to the order history check; true stops with an "Order
     * Already" toast; null, from a failed call, stops with an error toast.
     */
    private void transIDExists() {
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_submit_order));
        mProgressBar.show();

        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean aBoolean;
                try {
                    aBoolean = customerOrderService.transIDExists(customerOrder.getTransId());
                } catch (Exception e) {
                    e.printStackTrace();
                    aBoolean = null;
                }
                return aBoolean;
            }

            @Override
            protected void onPostExecute(Boolean response) {
                if (response != null) {
                    if (!response) {
                        hasPlacedCustomerOrder();
                    } else {
                        mProgressBar.cancel();
                        Toast.makeText(activity, "Order Already", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Passes the customer's order history answer on to createCustomerOrder, which treats false as
     * a first order; a null answer stops the flow with an error toast.
     */
    private void hasPlacedCustomerOrder() {
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean aBoolean;
                try {
                    aBoolean = customerOrderService.hasPlacedCustomerOrder(customer.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    mProgressBar.cancel();
                    aBoolean = null;
                }
                return aBoolean;
            }

            @Override
            protected void onPostExecute(Boolean response) {
                if (response != null) {
                    createCustomerOrder(customerOrder, response);
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Completes the order for the plain submit route and posts it to the server. It sets the cart
     * items, status PROCESSED, the branch-local order date, site and customer type, and the
     * confirmation status. A branch set to ORDERCONFIRMATION gets PENDING; any other setting gets
     * AUTOCONFIRMED. The created order returned by the server is then passed on with the
     * first-order flag.
     */
    private void createCustomerOrder(final CustomerOrder customerOrder, Boolean response) {

        boolean isFirstOrder = false;
        if (!response) {
            isFirstOrder = true;
        }

        customerOrder.setOrderItems(shoppingCart.getItems());
        customerOrder.setOrderStatus("PROCESSED");

        // The current date string in the branch time zone is parsed and re-formatted with the same
        // pattern, so the stored text keeps the branch's wall-clock time. If parsing fails, the
        // device's current time is formatted instead.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String strDefualtData = DateUtil.getCurrentDate(branch.getTimeZone());
        Date dateDefault = new Date();
        try {
            dateDefault = format.parse(strDefualtData);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        customerOrder.setOrderDate(format.format(dateDefault).toString());
         customerOrder.setSitePreference("Android");

        customerOrder.setCustomerType("MEMBER");

        if (branch.getOrderConfirmationSetting().equals("ORDERCONFIRMATION")) {
            customerOrder.setOrderConfirmationStatus("PENDING");
        } else {
            customerOrder.setOrderConfirmationStatus("AUTOCONFIRMED");
        }


        // Every option of every item is sent with a purchase subtotal of 0 and quantity 1,
        // whatever values the cart held.
        for (OrderItem orderItem : customerOrder.getOrderItems()) {
            for (OrderItemOption orderItemOption : orderItem.getOrderItemOptions()) {

                orderItemOption.setPurchaseSubTotal(BigDecimal.ZERO);
                orderItemOption.setQuantity(1);
            }
        }

        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());

        // Final copy so the anonymous task can read the flag in onPostExecute.
        final boolean finalIsFirstOrder = isFirstOrder;
        new AsyncTask<Void, Void, CustomerOrder>() {

            @Override
            protected CustomerOrder doInBackground(Void... params) {
                CustomerOrder result;
                try {
                    result = customerOrderService.createCustomerOrder(customerOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("==========================================");
                    System.out.println("\nERROR: " + e.getMessage());
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(CustomerOrder response) {
                if (response != null) {
                    getLastOrderDate(response, finalIsFirstOrder);
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Marks the server's order with the first-order flag and the cart items, and makes it the
     * current order, so the send step and the detail dialog use the server's copy. The last order
     * date is then fetched; a failed lookup passes null and the flow still continues.
     */
    private void getLastOrderDate(CustomerOrder response, final Boolean isFirstOrder) {

        response.setFirstCustomerOrder(isFirstOrder);
        response.setOrderItems(shoppingCart.getItems());

        this.customerOrder = response;

        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String lastOrderDate;
                try {
                    lastOrderDate = customerOrderService.getLastOrderDateByCustomerIdAndBranchId(customer.getId(), branch.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    lastOrderDate = null;
                }

                return lastOrderDate;
            }

            @Override
            protected void onPostExecute(String response) {
                submitOrder(response);
            }
        }.execute();
    }

    /**
     * Sends the order with the cart, company, branch, customer and payment method, passing the
     * company locale for both locale arguments. Any exception is only printed, and onPostExecute
     * runs either way: it closes the progress dialog, the tagged store and checkout dialogs and
     * this dialog, then shows the order detail.
     */
    private void submitOrder(final String lastOrderDate) {
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    customerOrderService.sendOrder(shoppingCart, activity.company, branch, customer, customerOrder,
                            paymentMethod, lastOrderDate, Util.getCompanyLocale(activity.company), Util.getCompanyLocale(activity.company));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mProgressBar.cancel();
                // Dialogs are found by the tags they were shown with; any tag not present returns
                // null and is skipped.
                Fragment slstore = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
                Fragment store = activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
                Fragment checkout = activity.getSupportFragmentManager().findFragmentByTag("checkout_dialog");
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
                dismiss();

                new OrderHistoryDetailDialog(branch, customerOrder, customer, true).show(activity.getSupportFragmentManager(), "");

                // Only orders from these company ids go on to the SMS steps.
                if(activity.company.getId() == 48 || activity.company.getId() == 82 || activity.company.getId() == 68 || activity.company.getId() == 83 || activity.company.getId() == 100 || activity.company.getId() == 106) {

                    setSMS();
                }
            }
        }.execute();
    }

    /**
     * Chooses the customer message by order type: DELIVERY orders get the door-step wording, any
     * other type gets the collect wording. Both quote the order's subtotal field and order time. A
     * customer phone that does not start with "03" gets no message; the operator is told instead
     * that the customer was not notified.
     */
    private void setSMS() {
            String customerPhoneNo = customerOrder.getCustomerPhone();
            if (customerPhoneNo.startsWith("03")) {
                String customerSMS = "Thank you for ordering with " + activity.company.getName() + ". Your order of Rs. " + customerOrder.getSubTotal() + " has been received. Please collect your food " + customerOrder.getOrderTime() + ".";

                if (customerOrder.getOrderType().equalsIgnoreCase("DELIVERY")) {
                    customerSMS = "Thank you for ordering with " + activity.company.getName() + ". Your order of Rs. " + customerOrder.getSubTotal() + " has been received. Your food will be delivered " + customerOrder.getOrderTime() + " at your door-step.";
                }
                sendSMS(customerSMS);
            }
            else{
                sendSMSToOperatorMessageNotSent();
            }
    }

     /**
      * Sends the customer SMS and, in onPostExecute, waits on the returned Future with get(),
      * which blocks the UI thread until the result is ready. A true result notifies the operator
      * and then the branch; false sends the operator the not-sent notice. Interruption or an
      * execution error is only printed.
      */
     private void sendSMS(final String customerSMS) {

        final MobilinkService mobilinkService = new MobilinkService();

        new AsyncTask<Void, Void, Future<Boolean>>() {

            @Override
            protected Future<Boolean> doInBackground(Void... params) {
                Future<Boolean> aBoolean;
                aBoolean = mobilinkService.sendSMS(customerOrder.getCustomerPhone(), customerSMS);

                return aBoolean;
            }

            @Override
            protected void onPostExecute(Future<Boolean> response) {
                try {
                    Boolean a = response.get();
                    if(a){
                        sendSMSToOperator();
                        if(StringUtils.hasText(branch.getPhone())) {
                            // The mobile number is the 12 characters starting at "03", e.g. 03xx-xxxxxxx
                            if(branch.getPhone().contains("03") && branch.getPhone().indexOf("03") + 12 <= branch.getPhone().length()) {
                                // The branch message goes out only when the 12-character slice
                                // contains a hyphen; hyphens are removed before sending, and a
                                // slice without one sends nothing.
                                String sub = branch.getPhone().substring(branch.getPhone().indexOf("03"), branch.getPhone().indexOf("03") + 12);
                                String customerPhoneNo=null;
                                if(sub.contains("-")){
                                    customerPhoneNo = sub.replaceAll("-","");
                                    mobilinkService.sendSMS(customerPhoneNo, "You have an order from Example Foods Pakistan, please check your email or Example Foods Customer Care will call you shortly.");
                                }
                            }
                        }

                    }
                    else
                    {
                        sendSMSToOperatorMessageNotSent();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Sends the operator a fixed order notice quoting the branch name and the order's subtotal;
     * the returned Future is not read.
     */
    private void sendSMSToOperator() {

        final MobilinkService mobilinkService = new MobilinkService();

        new AsyncTask<Void, Void, Future<Boolean>>() {

            @Override
            protected Future<Boolean> doInBackground(Void... params) {
                Future<Boolean> aBoolean;
                aBoolean = mobilinkService.sendSMS("03001234567", "Order for "+branch.getName()+" of Rs. " + customerOrder.getSubTotal() + " received, please follow the procedure immediately.");

                return aBoolean;
            }

            @Override
            protected void onPostExecute(Future<Boolean> response) {

            }
        }.execute();
    }


    /**
     * Same operator notice with a note that the customer message was not sent; used when the
     * customer number does not start with "03" or the customer send returns false.
     */
    private void sendSMSToOperatorMessageNotSent() {

        final MobilinkService mobilinkService = new MobilinkService();

        new AsyncTask<Void, Void, Future<Boolean>>() {

            @Override
            protected Future<Boolean> doInBackground(Void... params) {
                Future<Boolean> aBoolean;
                aBoolean = mobilinkService.sendSMS("03001234567", "Order for "+branch.getName()+" of Rs. " + customerOrder.getSubTotal() + " received, please follow the procedure immediately. NOTE: message not sent to the customer.");

                return aBoolean;
            }

            @Override
            protected void onPostExecute(Future<Boolean> response) {

            }
        }.execute();
    }


    /**
     * Handles two result codes. For REQUEST_CODE_PAYMENT, a confirmed PayPal payment yields the
     * payment id found under "response"."id" of the confirmation JSON, and that id is verified
     * with the server; cancel and invalid-configuration results are only logged. The progress
     * dialog was already cancelled before PayPal opened, so these logged cases leave no dialog
     * open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        String paymentID = confirm.toJSONObject().getJSONObject("response").getString("id");
                        verifyPayPalPayment(paymentID);

                    } catch (JSONException e) {
                        Log.e(TAG, "an extremely unlikely failure occurred: ", e);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i(TAG, "The user canceled.");
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                Log.i(TAG, "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }
        } else if (requestCode == REQUEST_CODE_SELECT_SOURCE) {
            if (resultCode == Activity.RESULT_OK) {
                final String selectedSource = data.getStringExtra("selected_payment");

                Source.fromString(selectedSource);



                mProgressBar = new ProgressDialog(getActivity());
                mProgressBar.setCancelable(false);
                mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
                mProgressBar.show();

                StripeChargeRequest stripeChargeRequest = new StripeChargeRequest();
                // The total is turned into minor units and rounded half-even to a whole number.
                // new BigDecimal(double) keeps the binary value, e.g. 19.99 becomes 19.98999…,
                // times 100 is 1998.99…, which rounds to 1999.
                BigDecimal convertamount = new BigDecimal(customerOrder.getSubTotal().doubleValue())
                        .multiply(new BigDecimal("100"));
                convertamount = convertamount.setScale(0, BigDecimal.ROUND_HALF_EVEN);

                // The amount is sent as the integer's decimal text, e.g. "1999".
                stripeChargeRequest.setAmount(String.valueOf(convertamount.toBigInteger()));
                stripeChargeRequest.setName(activity.company.getName());
                stripeChargeRequest.setDescription("Charges for  " + customer.getEmail());
                stripeChargeRequest.setCurrency(Util.getCompanyCurrency(activity.company));
                stripeChargeRequest.setStripeCustomerID(stripeUser.getStripeCustomerId());
                stripeChargeRequest.setCustomerOrderID(customerOrder.getTransId());
                stripeChargeRequest.setCustomerID(customer.getId());
                stripeChargeRequest.setBranchID(branch.getId());





                final StripeService stripeService = new StripeService();
                stripeService.setRestTemplate(new RestTemplate());

                new AsyncTask<Void, Void, Charge>() {

                    @Override
                    protected Charge doInBackground(Void... params) {
                        return null;
                    }



                    @Override
                    protected void onPostExecute(Charge response) {
                        if (response != null) {
                            handlePaymentResponse(response);
                        } else {

                            mProgressBar.cancel();
                            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * Handles a Stripe charge result. A status of "succeeded" or "pending" closes the tagged
     * store, checkout and order summary dialogs and this dialog, then shows the order detail. Any
     * other status shows the charge's failure message, or a generic message when there is none.
     * The status is compared with equals on the charge's value, so a null status would throw.
     */
    private void handlePaymentResponse(Charge chargeResult) {

        String msg = chargeResult.getFailureMessage();

        final Charge chargesDetails = chargeResult;

        final String finalFailureMessage = msg;
        if (chargesDetails != null) {
            if (chargesDetails.getStatus().equals("succeeded") || chargesDetails.getStatus().equals("pending")) {

                Fragment slstore = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
                Fragment store = activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
                Fragment checkout = activity.getSupportFragmentManager().findFragmentByTag("checkout_dialog");
                Fragment order_summary = activity.getSupportFragmentManager().findFragmentByTag("order_summary");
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
                new OrderHistoryDetailDialog(branch, customerOrder, customer, true).show(activity.getSupportFragmentManager(), "");

            } else {

                if (chargesDetails.getFailureMessage() != null) {
                    mProgressBar.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.cancel();
                            Toast.makeText(activity, chargesDetails.getFailureMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.cancel();
                            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    });
                }


            }

        } else {


            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.cancel();
                    Toast.makeText(activity, finalFailureMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }






    /**
     * verify Payment
     */
    private void verifyPayPalPayment(final String id) {

        // PayPal route, verification step: builds a request from the PayPal payment id, branch id
        // and order id and asks the server to verify it. The payment is accepted only when the
        // state is "approved", the total text equals the order subtotal's toString(), the currency
        // matches the company currency and the sale state is "completed". The total is compared as
        // text, so both sides must use the same digits and scale. Any mismatch or failed call
        // shows an error and closes the dialog.
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_send_order));
        mProgressBar.show();

        final PayPalPayment payPalPayment = new PayPalPayment();
        payPalPayment.setPaymentID(id);
        payPalPayment.setBranchID(branch.getId());
        payPalPayment.setCustomerOrderID(customerOrder.getId());

        final CreatePayPalPaymentRequest createPayPalPaymentRequest = new CreatePayPalPaymentRequest();
        createPayPalPaymentRequest.setPayPalPayment(payPalPayment);


        final PayPalService payPalService = new PayPalService();
        payPalService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, PayPalPaymentResponse>() {

            @Override
            protected PayPalPaymentResponse doInBackground(Void... params) {
                PayPalPaymentResponse response;
                try {
                    response = payPalService.verifyPayPalPayment(createPayPalPaymentRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                    response = null;
                }
                return response;
            }

            @Override
            protected void onPostExecute(PayPalPaymentResponse response) {
                if (response != null) {
                    if (response.getState().equals("approved")
                            && response.getTotal().equals(customerOrder.getSubTotal().toString())
                            && response.getCurrency().equals(Util.getCompanyCurrency(activity.company))
                            && response.getSaleState().equals("completed")) {

                        transIDExistsPayPal();
                    } else {
                        mProgressBar.cancel();
                        Toast.makeText(activity, "verify PayPal Payment error. Please try again", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "verify PayPal Payment error. Please try again", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        }.execute();
    }

    /**
     * Continues only when the server confirms the transaction id exists (TRUE); false or null
     * stops the flow with a "transId unknown" toast.
     */
    private void transIDExistsPayPal() {

        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean aBoolean;
                try {
                    aBoolean = customerOrderService.transIDExists(customerOrder.getTransId());
                } catch (Exception e) {
                    e.printStackTrace();
                    mProgressBar.cancel();
                    aBoolean = null;
                }
                return aBoolean;
            }

            @Override
            protected void onPostExecute(Boolean response) {
                if (Boolean.TRUE.equals(response)) {

                    findByTransId();

                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "transId unknown", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Loads the stored order by transaction id so its current status can be checked before it is
     * sent; null stops with an error toast.
     */
    private void findByTransId() {
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, CustomerOrder>() {

            @Override
            protected CustomerOrder doInBackground(Void... params) {
                CustomerOrder result;
                try {
                    result = customerOrderService.findByTransId(customerOrder.getTransId());
                } catch (Exception e) {
                    e.printStackTrace();
                    mProgressBar.cancel();
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(CustomerOrder response) {
                if (response != null) {
                    sendOrder(response);
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Makes the server's order current. Only an order still PENDING is processed: it is set to
     * PROCESSED with a fresh branch-local date. A branch set to AUTOCONFIRMED has the order sent
     * and then updated. Any other setting marks it PENDING confirmation and only updates it,
     * without the send step. An order in any other status stops with "Order Already".
     */
    private void sendOrder(CustomerOrder response) {

        this.customerOrder = response;

        if ("PENDING".equals(response.getOrderStatus())) {
            response.setOrderStatus("PROCESSED");

            // Same branch-time date formatting as in createCustomerOrder; a parse failure falls
            // back to the device's current time.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            String strDefualtData = DateUtil.getCurrentDate(branch.getTimeZone());
            Date dateDefault = new Date();
            try {
                dateDefault = format.parse(strDefualtData);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            response.setOrderDate(format.format(dateDefault).toString());

            if (branch.getOrderConfirmationSetting().equals("AUTOCONFIRMED")) {
                response.setOrderConfirmationStatus("AUTOCONFIRMED");
                getLastOrderDatePayPal(response);
            } else {
                response.setOrderConfirmationStatus("PENDING");
                updateCustomerOrderOrderDateAndStatus(response);
            }
        } else {
            mProgressBar.cancel();
            Toast.makeText(activity, "Order Already", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the last order date for the customer and branch, then sends the order; a failed
     * lookup passes null and the flow still continues.
     */
    private void getLastOrderDatePayPal(final CustomerOrder response) {


        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String lastOrderDate;
                try {
                    lastOrderDate = customerOrderService.getLastOrderDateByCustomerIdAndBranchId(customer.getId(), branch.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    lastOrderDate = null;
                }

                return lastOrderDate;
            }

            @Override
            protected void onPostExecute(String response) {
                submitOrderPayPal(response);
            }
        }.execute();
    }

    /**
     * Unlike submitOrder, a failed send is reported: the task returns false, shows the problem
     * message and stops before the order update. Success moves on to updating the stored order.
     */
    private void submitOrderPayPal(final String lastOrderDate) {
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    customerOrderService.sendOrder(shoppingCart, activity.company, branch, customer, customerOrder,
                            paymentMethod, lastOrderDate, Util.getCompanyLocale(activity.company), Util.getCompanyLocale(activity.company));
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
                    Toast.makeText(activity, getResources().getString(R.string.there_was_a_problems) + "\n "
                            + getResources().getString(R.string.please_call_our), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Saves the order's new date and status on the server, then closes the tagged dialogs and this
     * one and shows the order detail. The failed flag marks a thrown exception; a null result
     * without an exception still counts as success.
     */
    private void updateCustomerOrderOrderDateAndStatus(final CustomerOrder customerOrder) {

        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, CustomerOrder>() {
            private boolean failed;

            @Override
            protected CustomerOrder doInBackground(Void... params) {
                CustomerOrder result;
                try {
                    result = customerOrderService.updateCustomerOrderOrderDateAndStatus(customerOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                    result = null;
                }

                return result;
            }

            @Override
            protected void onPostExecute(CustomerOrder result) {
                if (failed) {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                    return;
                }
                Fragment slstore = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
                Fragment store = activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
                Fragment checkout = activity.getSupportFragmentManager().findFragmentByTag("checkout_dialog");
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
                dismiss();
                mProgressBar.cancel();
                new OrderHistoryDetailDialog(branch, customerOrder, customer, true).show(activity.getSupportFragmentManager(), "");
            }
        }.execute();
    }

    /**
     * PayPal route, first step: checks whether the order's transaction id already exists. A null
     * answer stops with an error; false and true both continue, passing the answer on.
     */
    private void transCheckIDExistsPayPal() {
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_submit_order));
        mProgressBar.show();

        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean aBoolean;
                try {
                    aBoolean = customerOrderService.transIDExists(customerOrder.getTransId());
                } catch (Exception e) {
                    e.printStackTrace();
                    mProgressBar.cancel();
                    aBoolean = null;
                }
                return aBoolean;
            }

            @Override
            protected void onPostExecute(Boolean response) {
                if (response == null) {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                } else if (!response) {
                    hasPlacedCustomerOrderPayPal(response);
                } else {
                    hasPlacedCustomerOrderPayPal(response);
                }
            }
        }.execute();
    }

    /**
     * If the transaction id already exists, the current order goes straight to PayPal and the
     * history answer is not used. Otherwise the history answer decides the first-order flag of a
     * new pending order; null stops with an error. transIdExists is never null here, because the
     * caller stops on null first.
     */
    private void hasPlacedCustomerOrderPayPal(final Boolean transIdExists) {
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean aBoolean;
                try {
                    aBoolean = customerOrderService.hasPlacedCustomerOrder(customer.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    mProgressBar.cancel();
                    aBoolean = null;
                }
                return aBoolean;
            }

            @Override
            protected void onPostExecute(Boolean response) {
                if(transIdExists)
                {
                    processThreadPaypal(customerOrder);
                }
                else if (response != null)
                {
                    createCustomerOrderPaypal(customerOrder, response);
                }
                else
                {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Creates the order before payment: status PENDING, gateway PayPal, first-order flag set, and
     * confirmation status chosen as in createCustomerOrder. It stays PENDING so that sendOrder,
     * after verification, is allowed to move it to PROCESSED. Item options are zeroed to quantity
     * 1 and purchase subtotal 0, the same as on the plain route.
     */
    private void createCustomerOrderPaypal(final CustomerOrder customerOrder, Boolean response) {
        boolean isFirstOrder = false;
        if (!response) {
            isFirstOrder = true;
        }

        customerOrder.setFirstCustomerOrder(isFirstOrder);
        customerOrder.setOrderItems(shoppingCart.getItems());
        customerOrder.setOrderStatus("PENDING");

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String strDefualtData = DateUtil.getCurrentDate(branch.getTimeZone());
        Date dateDefault = new Date();
        try {
            dateDefault = format.parse(strDefualtData);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        customerOrder.setOrderDate(format.format(dateDefault).toString());
        customerOrder.setSitePreference("Android");
        customerOrder.setPaymentGateway("PayPal");
        customerOrder.setCustomerType("MEMBER");

        if (branch.getOrderConfirmationSetting().equals("ORDERCONFIRMATION")) {
            customerOrder.setOrderConfirmationStatus("PENDING");
        } else {
            customerOrder.setOrderConfirmationStatus("AUTOCONFIRMED");
        }


        for (OrderItem orderItem : customerOrder.getOrderItems()) {
            for (OrderItemOption orderItemOption : orderItem.getOrderItemOptions()) {

                orderItemOption.setPurchaseSubTotal(BigDecimal.ZERO);
                orderItemOption.setQuantity(1);
            }
        }

        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, CustomerOrder>() {

            @Override
            protected CustomerOrder doInBackground(Void... params) {
                CustomerOrder result;
                try {
                    result = customerOrderService.createCustomerOrder(customerOrder);
                } catch (Exception e) {
                    mProgressBar.cancel();
                    e.printStackTrace();
                    System.out.println("==========================================");
                    System.out.println("\nERROR: " + e.getMessage());
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(CustomerOrder response) {
                if (response != null) {
                    try {
                        processThreadPaypal(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    mProgressBar.cancel();
                    Toast.makeText(activity, "Cannot complete the order", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Closes the progress dialog before leaving for PayPal and keeps the server's order, whose id
     * and transaction id verification later reads. It starts the PayPal service with the branch's
     * environment (lowercased) and client id, then opens the payment screen. Because
     * startActivityForResult is called on the fragment, the result returns to this fragment's
     * onActivityResult.
     */
    private void processThreadPaypal(CustomerOrder response) {
        mProgressBar.cancel();

        this.customerOrder = response;

        PayPal payPal = branch.getPayPal();
        final String environment = payPal.getEnvironment().toLowerCase();
        final String clientID = payPal.getClientID();


        // PayPalConfiguration
        final PayPalConfiguration config = new PayPalConfiguration()
                .environment(environment)
                .clientId(clientID);


        final Intent intent = new Intent(activity, com.paypal.android.sdk.payments.PayPalService.class);
        intent.putExtra(com.paypal.android.sdk.payments.PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        activity.startService(intent);


        // payment
        com.paypal.android.sdk.payments.PayPalPayment thingToBuy = getThingToBuy("sale");


        Intent intent2 = new Intent(activity, PaymentActivity.class);
        intent2.putExtra(com.paypal.android.sdk.payments.PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        intent2.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
        startActivityForResult(intent2, REQUEST_CODE_PAYMENT);
    }


    /**
     * The payment amount is the order's subtotal, which after setValue holds the full total with
     * taxes; the branch name is the description and the intent is the one passed in, "sale" at the
     * only call.
     */
    private com.paypal.android.sdk.payments.PayPalPayment getThingToBuy(String paymentIntent) {
        return new com.paypal.android.sdk.payments.PayPalPayment(customerOrder.getSubTotal(),
                Util.getCompanyCurrency(activity.company), branch.getName(),
                paymentIntent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the PayPal service that processThreadPaypal may have started; when it was never
        // started, the stop call has no service to end.
        activity.stopService(new Intent(activity, com.paypal.android.sdk.payments.PayPalService.class));
    }
}
