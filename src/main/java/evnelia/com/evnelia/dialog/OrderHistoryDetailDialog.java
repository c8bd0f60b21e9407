/*
 * Shows one past order in a full-screen dialog and lets the customer act on it. onCreateView finds
 * the views in init, then setData fills them from the branch and order passed to the constructor,
 * and builds one row per ordered item and one line per matching tax. While the confirmation status
 * is pending, a background thread and swipe-to-refresh fetch the order again by transaction id,
 * and changeCustomerOrder swaps it in and redraws only the status area through setStatus. The
 * buttons call support, open live chat, leave a review, reopen the M-Pesa popup, or rebuild the
 * basket after checking the product against the branch menu.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Category;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.CustomerOrderAddress;
import com.selnenix.core.model.CustomerOrderAddressField;
import com.selnenix.core.model.CustomerOrderTax;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.Product;
import com.selnenix.core.service.CustomerOrderService;
import com.selnenix.core.service.MenuService;
import com.selnenix.core.service.ProductService;
import com.google.gson.Gson;
import com.norlarex.R;
import com.squareup.picasso.Picasso;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.AddItemListener;
import evnelia.com.evnelia.listener.ChangeStatusListener;
import evnelia.com.evnelia.util.Util;

/**
 * Dialog fragment built with constructor arguments, which the lint suppression allows. Its status
 * polling thread lives from setData until onDestroyView interrupts it.
 */
@SuppressLint("ValidFragment")
public class OrderHistoryDetailDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Host activity, cast in onCreateView; its customer, company, language index and basket are
     * read throughout.
     */
    private MainActivity activity;
    private Branch branch;
    /**
     * Replaced by each successful refresh in changeCustomerOrder, so later clicks on review,
     * M-Pesa and reorder use the latest fetched order.
     */
    private CustomerOrder customerOrder;
    private ImageView imgBack;
    private TextView tvName, tvOrderDate, tvOrderHour, tvPriceTotal, tvStatus, tvDeliveryFrom, tvDeliveryTo, tvPhone, tvAddress1, tvAddress2, tvAddressBranch, tvCityCountry, tvPostCode, tvCustomerPhone,tvOrderTime,tvTotal;
    private TextView tvSubTotal, tvDeliveryCharge, tvOrderDiscount, tvStringTime, tvEstimateTime, tvPaymentMethod, tvAllergy, tvTransId, tvSpecial, tvSpecialTitle, tvSurCharge;
    private LinearLayout lnContainerParent, lnContainer, lnAddressStore, lnSurCharge, lnDeliveryCharge, lnOrderDiscount;
    private ImageView  imgBike;
    private Button btnContactSupport, btnLiveChat, btnReorder, btnReview, btnMPESA;
    private ImageView imgLogo, imgProcessed;
    private String locationWebLogoUrl;
    private FrameLayout frTitle;
    /**
     * Blocking progress dialog for the reorder path; getMenu creates it and getMenu or
     * getProductMenu cancels it on every outcome.
     */
    private ProgressDialog mProgressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True when the dialog opens right after an order is placed: the basket is then cleared on
     * open, and the back button opens the order history list.
     */
    private boolean isSendOrder = false;
    /**
     * Read only when going back to the order history after a new order; visitor info for chat
     * comes from the activity's customer instead.
     */
    private Customer customer;
    /**
     * Running unit price of the item row being built; each item resets it to the product price and
     * each option adds its own price.
     */
    private double price = 0;
    /**
     * Set by setStatus when a status first seen as PENDING becomes ACCEPTED or REJECTED; the back
     * button then notifies ChangeStatusListener.
     */
    private boolean isChangeStatus = false;
    /**
     * Confirmation status captured once in setData, so setStatus can tell a later change from the
     * status the dialog opened with.
     */
    private String statusFirst = "";
    /**
     * Polling thread from loopCheckStatus; null until a pending order starts it and again after
     * onDestroyView stops it.
     */
    private Thread statusThread;

    /**
     * Leaves branch and customerOrder null, and init and setData read both, so views can only be
     * built after one of the other constructors.
     */
    public OrderHistoryDetailDialog() {

    }

    /**
     * Used to show a past order; isSendOrder stays false and customer stays null.
     */
    @SuppressLint("ValidFragment")
    public OrderHistoryDetailDialog(Branch branch, CustomerOrder customerOrder) {
        this.branch = branch;
        this.customerOrder = customerOrder;
    }

    /**
     * Used right after placing an order, when isSendOrder is true, so closing the dialog returns
     * to the order history for this customer.
     */
    @SuppressLint("ValidFragment")
    public OrderHistoryDetailDialog(Branch branch, CustomerOrder customerOrder, Customer customer, boolean isSendOrder) {
        this.branch = branch;
        this.customerOrder = customerOrder;
        this.customer = customer;
        this.isSendOrder = isSendOrder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it is done in onCreate
        // instead of in onCreateView.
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

    /**
     * Interrupting the poller here stops it from posting fetches after the views it updates are
     * gone; the reference is cleared so a new view can start a new thread.
     */
    @Override
    public void onDestroyView() {
        if (statusThread != null) {
            statusThread.interrupt();
            statusThread = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is not shown as a dialog, so the window is
        // touched only when one exists.
        if (getDialog() != null) { //set Animation
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    /**
     * init must run before setData, because setData writes into the views that init looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = (MainActivity) getActivity();
        // Live chat is set up on every open with the signed-in customer's name, email and phone,
        // so a chat started from this screen carries them.
        ZopimChat.init(getString(R.string.zopim_key));
        VisitorInfo visitorData = new VisitorInfo.Builder()
                .name(activity.customer.getFirstName() + " " + activity.customer.getLastName())
                .email(activity.customer.getEmail())
                .phoneNumber(activity.customer.getPhone())
                .build();
        ZopimChat.setVisitorInfo(visitorData);
        View view = inflater.inflate(R.layout.dialog_history_order_details, container, false);

        init(view);

        setData();

        // An order just placed has left the basket, so it is emptied here and the listener is told
        // to refresh the basket display.
        if (isSendOrder) {
            activity.orderItems.clear();
            AddItemListener.getIntance().setBasket();
        }
        return view;
    }

    /**
     * Looks up every view, then sets which buttons show and what they say from the company type,
     * the branch settings and the order's payment type, and attaches this dialog as the click
     * listener.
     */
    private void init(View view) {

        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);

        imgBike = (ImageView) view.findViewById(R.id.img_bike);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgLogo = (ImageView) view.findViewById(R.id.img_picture);
        imgProcessed = (ImageView) view.findViewById(R.id.img_processed);

        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvOrderDate = (TextView) view.findViewById(R.id.tv_time_order);
        tvOrderHour = (TextView) view.findViewById(R.id.tv_hour_order);
        tvPriceTotal = (TextView) view.findViewById(R.id.tv_price_total);
        tvStatus = (TextView) view.findViewById(R.id.tv_status);

        tvDeliveryFrom = (TextView) view.findViewById(R.id.tv_from);
        tvDeliveryTo = (TextView) view.findViewById(R.id.tv_to);
        tvPhone = (TextView) view.findViewById(R.id.tv_phone);
        tvAddress1 = (TextView) view.findViewById(R.id.tv_address1);
        tvAddress2 = (TextView) view.findViewById(R.id.tv_address2);
        tvAddressBranch = (TextView) view.findViewById(R.id.tv_address_branch);
        tvCityCountry = (TextView) view.findViewById(R.id.tv_city_country);
        tvSpecial = (TextView) view.findViewById(R.id.tv_special);
        tvSpecialTitle = (TextView) view.findViewById(R.id.tv_special_title);
        tvPostCode = (TextView) view.findViewById(R.id.tv_post_code);
        tvCustomerPhone = (TextView) view.findViewById(R.id.tv_customer_phone);
        tvTransId = (TextView) view.findViewById(R.id.tv_trans_id);
        lnContainerParent = (LinearLayout) view.findViewById(R.id.ln_container_parent);
        lnContainer = (LinearLayout) view.findViewById(R.id.ln_container);
        lnAddressStore = (LinearLayout) view.findViewById(R.id.ln_address_store);
        tvSubTotal = (TextView) view.findViewById(R.id.tv_sub_total);
        tvDeliveryCharge = (TextView) view.findViewById(R.id.tv_dilivery_charge);
        tvOrderDiscount = (TextView) view.findViewById(R.id.tv_order_discount);
        tvStringTime = (TextView) view.findViewById(R.id.tv_string_time);
        tvEstimateTime = (TextView) view.findViewById(R.id.tv_estimated_time);
        tvAllergy = (TextView) view.findViewById(R.id.tv_allergy);

        tvPaymentMethod = (TextView) view.findViewById(R.id.tv_payment_method);
        tvOrderTime = (TextView) view.findViewById(R.id.tv_order_time);
        tvTotal = (TextView) view.findViewById(R.id.tv_total);
        tvSurCharge = (TextView) view.findViewById(R.id.tv_sur_charge);
        lnSurCharge = (LinearLayout) view.findViewById(R.id.ln_sur_charge);
        lnDeliveryCharge = (LinearLayout) view.findViewById(R.id.ln_delivery_charge);
        lnOrderDiscount = (LinearLayout) view.findViewById(R.id.ln_order_discount);

        btnContactSupport = (Button) view.findViewById(R.id.btn_contact_support);
        btnMPESA = (Button) view.findViewById(R.id.btn_mpesa_popup);
        btnLiveChat = (Button) view.findViewById(R.id.btn_chat);
        btnReorder = (Button) view.findViewById(R.id.btn_reorder);
        btnReview = (Button) view.findViewById(R.id.btn_review);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Grocery portals hide the special instructions label and text.
        if (activity.company.getCompanyType().equals("GROCERYPORTAL")) {
            tvSpecial.setVisibility(View.GONE);
            tvSpecialTitle.setVisibility(View.GONE);
        }

        // Each of these tests compares two fixed strings, so its outcome never changes at run
        // time; here the else branch runs and the reorder button is hidden.
        if ("WOK CHINA".equals("KEBABISH") || "WOK CHINA".equals("MERGELLINA")) {
            if ((isSendOrder) && "WOK CHINA".equals("KEBABISH")) {
                btnReorder.setVisibility(View.GONE);
            } else {
                btnReorder.setVisibility(View.VISIBLE);
            }
        } else btnReorder.setVisibility(View.GONE);

        // Portal companies call the support line; every other company type gets the call
        // restaurant label.
        if (activity.company.getCompanyType().equals("PORTAL")) {
            btnContactSupport.setText(getResources().getString(R.string.call_support));
        } else {
            btnContactSupport.setText(getString(R.string.call_restaurant));
        }

        // getHasReviews may be null, so it is checked before unboxing; the button shows only for
        // branches that take reviews and orders with no review yet.
        if (branch.getHasReviews() != null && branch.getHasReviews() && customerOrder.getReview() == null) {
            btnReview.setVisibility(View.VISIBLE);
        } else {
            btnReview.setVisibility(View.GONE);
        }

        if ("WOK CHINA".equals("SHROPSHIRE TAKEAWAYS"))
            btnContactSupport.setText(getString(R.string.call_restaurant));

        if ("WOK CHINA".equals("FERAS SWEETS")) {
            btnContactSupport.setText(getString(R.string.call_restaurant));
            lnAddressStore.setVisibility(View.GONE);
            Util.overrideFonts(activity, view);
        }

        if ("WOK CHINA".equals("MERGELLINA")) {
            Util.overrideFontsBodoni(activity, view);
        }

        if ("WOK CHINA".equals("MELANZANA")) {
            Util.overrideFontsBaskerville(activity, view);
        }

        if ("WOK CHINA".equals("KINGOO"))
            btnContactSupport.setText("Email Support");

        // Like the other fixed string tests, this one never varies, and it ends with the live chat
        // button hidden.
        if ("WOK CHINA".equals("HIFOOD") || "WOK CHINA".equals("DES PARDES") || "WOK CHINA".equals("WANG FU") || "WOK CHINA".equals("SHROPSHIRE TAKEAWAYS") || "WOK CHINA".equals("KINGOO") || "WOK CHINA".equals("MALE")) {
            btnLiveChat.setVisibility(View.VISIBLE);
        } else btnLiveChat.setVisibility(View.GONE);

        // M-Pesa orders open their payment popup at once as a child dialog, and the button stays
        // visible so the popup can be opened again.
        if (customerOrder.getPaymentType().equals("MPESA")) {
            DialogFragment dilog;
            dilog = new MPesaPopupDialog(customerOrder);
            dilog.show(getChildFragmentManager(), "");
            btnMPESA.setVisibility(View.VISIBLE);
        } else {
            btnMPESA.setVisibility(View.GONE);
        }

        imgBack.setOnClickListener(this);
        btnContactSupport.setOnClickListener(this);
        btnLiveChat.setOnClickListener(this);
        btnReview.setOnClickListener(this);
        btnReorder.setOnClickListener(this);
        btnMPESA.setOnClickListener(this);

    }

    /**
     * Fills the header, addresses, payment, times, item rows, totals and taxes from branch and
     * customerOrder, and starts the status refresh when the order still waits for confirmation.
     */
    private void setData() {


        if (branch.getLocationWebLogoUrl() != null) {
            locationWebLogoUrl = branch.getLocationWebLogoUrl();
            // Picasso loads the logo off the main thread and shows the no_image drawable both
            // while loading and if loading fails.
            if (!locationWebLogoUrl.isEmpty() && locationWebLogoUrl.length() > 0) {
                Picasso.with(activity).load(locationWebLogoUrl).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(imgLogo);
            }
        }

        Collection<OrderItem> orderItems = customerOrder.getOrderItems();

        tvName.setText(branch.getName().toString());

        // Only branches with order confirmation show a status text and may poll; otherwise the
        // processed image stands in for the status.
        if (branch.getOrderConfirmationSetting().equals("ORDERCONFIRMATION")) {
            if (customerOrder.getOrderConfirmationStatus() != null) {
                statusFirst = customerOrder.getOrderConfirmationStatus().toString();
                setStatus();
                // Polling starts only when the status the dialog opens with is PENDING.
                if ("PENDING".equals(customerOrder.getOrderConfirmationStatus().toString()))
                    loopCheckStatus();
            }
        } else {
            tvStatus.setVisibility(View.GONE);
            imgProcessed.setVisibility(View.VISIBLE);
        }

        // DateFormat.parse reads from the start of the string and ignores trailing text, so the
        // date pattern takes the day part of a full timestamp. If parsing fails, both dates stay
        // at the current time, and if only the second parse fails the hour shows the current time.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);
        SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.ENGLISH);
        Date dateOrder = new Date();
        Date dateOrderString = new Date();
        if (customerOrder.getOrderDate() != null) {
            try {
                dateOrder = sdfDate.parse(customerOrder.getOrderDate().toString());
                dateOrderString = sdfTime.parse(customerOrder.getOrderDate().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        tvOrderDate.setText(sdfDate.format(dateOrder).toString());
        // Hour and minute are padded to two digits, so 9:05 shows as 09:05.
        tvOrderHour.setText(String.format("%02d", dateOrderString.getHours()) + ":" + String.format("%02d", dateOrderString.getMinutes()));
        tvDeliveryFrom.setText(branch.getName().toString());
        tvDeliveryTo.setText(customerOrder.getCustomerFirstName() + " " + customerOrder.getCustomerLastName());
        tvPhone.setText(customerOrder.getCustomerPhone());
        tvTransId.setText(activity.getResources().getString(R.string.order_ref_no) + " " + customerOrder.getId());
        // The longer phrase is replaced before plain ASAP; swapping the order would rewrite the
        // ASAP inside it first and the longer phrase would never match.
        tvEstimateTime.setText(customerOrder.getOrderTime()
                        .replace("ASAP (AROUND", getResources().getString(R.string.asap_around)).replace("minutes)", getResources().getString(R.string.minutes))
                        .replace("ASAP", getResources().getString(R.string.asap)).replace("or earlier", getResources().getString(R.string.or_earlier))
        );
        // Collection and curb-side orders have no delivery address, so both address lines and the
        // bike icon are hidden.
        if (customerOrder.getOrderType().equals("COLLECTION") || customerOrder.getOrderType().equals("CURB-SIDE")) {
            tvAddress1.setVisibility(View.GONE);
            tvAddress2.setVisibility(View.GONE);
            imgBike.setVisibility(View.GONE);
        } else {
            CustomerOrderAddress address = customerOrder.getCustomerOrderAddress();
            Collection<CustomerOrderAddressField> addressFieldRules = address.getCustomerOrderAddressFields();
            String title = "";
            String subTitle = "";
            // The first two address fields join into the first line and the rest into the second,
            // each separated by ", ": fields A, B, C, D give "A, B" and "C, D". Order follows the
            // collection's iteration order.
            for (int i = 0; i < addressFieldRules.size(); i++) {
                CustomerOrderAddressField addressFieldRule = (CustomerOrderAddressField) addressFieldRules.toArray()[i];
                if (i == 0 || i == 1) {
                    if ((title.equals(""))) {
                        title = addressFieldRule.getFieldValue();
                    } else title += ", " + addressFieldRule.getFieldValue();
                } else {
                    if ((subTitle.equals(""))) {
                        subTitle = addressFieldRule.getFieldValue();
                    } else subTitle += ", " + addressFieldRule.getFieldValue();
                }
            }
            tvAddress1.setText(title);
            tvAddress2.setText(subTitle);
        }
        tvAddressBranch.setText(branch.getAddressLine1());
        tvCityCountry.setText(branch.getCity() + " - " + branch.getCountry());
        tvPostCode.setText(branch.getPostCode());
        tvCustomerPhone.setText(branch.getPhone()+"");
        // Cash and card get translated labels; any other payment type is shown as its raw code.
        if (customerOrder.getPaymentType().equals("CASH")) {
            tvPaymentMethod.setText(activity.getResources().getString(R.string.cash));
        } else if (customerOrder.getPaymentType().equals("CARD")) {
            tvPaymentMethod.setText(activity.getResources().getString(R.string.card));
        } else {
            tvPaymentMethod.setText(customerOrder.getPaymentType());
        }

        tvOrderTime.setText(customerOrder.getOrderTime()
                .replace("ASAP (AROUND", getResources().getString(R.string.asap_around)).replace("minutes)", getResources().getString(R.string.minutes))
                .replace("ASAP", getResources().getString(R.string.asap)).replace("or earlier", getResources().getString(R.string.or_earlier))
        );

        // A non-empty instruction replaces the text; an empty one leaves the layout's default text
        // in place.
        if (!customerOrder.getSpecialInstructions().equals("")) {
            tvSpecial.setText(customerOrder.getSpecialInstructions());
        }

        // Each item adds three children to lnContainerParent in order: a row with quantity, name
        // and price, a column of option lines, and a column with its instructions.
        if (orderItems != null) {
            for (int i = 0; i < orderItems.size(); i++) {

                // toArray is called again for each index, so index i picks the i-th element in the
                // collection's iteration order.
                OrderItem orderItem = (OrderItem) orderItems.toArray()[i];
                price = orderItem.getProduct().getPrice().doubleValue();
                LinearLayout.LayoutParams layoutParamsLinear = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParamsLinear.setMargins(10, 0, 10, 0);

                // Zero widths with weights 0.5, 3.6 and 1.5 split the row by weight, about 9%, 64%
                // and 27% of the width for quantity, name and price.
                LinearLayout.LayoutParams layoutParamsTvQuantity = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.5f);
                LinearLayout.LayoutParams layoutParamsTvName = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 3.6f);
                LinearLayout.LayoutParams layoutParamsTvPrice = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.5f);
                layoutParamsTvName.setMargins(10, 0, 10, 0);

                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setLayoutParams(layoutParamsLinear);

                LinearLayout linearLayoutSub = new LinearLayout(activity);
                linearLayoutSub.setOrientation(LinearLayout.VERTICAL);

                TextView tvQuantity = new TextView(activity);
                tvQuantity.setLayoutParams(layoutParamsTvQuantity);
                tvQuantity.setText(orderItem.getQuantity() + "x");
                if ("WOK CHINA".equals("JUJE EXPRESS")) {
                    tvQuantity.setText(Util.toPersianNumber(String.valueOf(orderItem.getQuantity())) + "x");
                }
                tvQuantity.setTextSize(14);
                tvQuantity.setTextColor(getResources().getColor(R.color.green));

                TextView tvName = new TextView(activity);
                tvName.setLayoutParams(layoutParamsTvName);
                tvName.setTextSize(14);
                tvName.setTextColor(getResources().getColor(R.color.black));
                // Language index 2 picks name2, 3 picks name3, and any other value falls back to
                // name1.
                if (activity.intLanguage == 2) {
                    tvName.setText("" + orderItem.getProduct().getName2());
                } else if (activity.intLanguage == 3) {
                    tvName.setText("" + orderItem.getProduct().getName3());
                } else tvName.setText("" + orderItem.getProduct().getName1());
                // When the default locale's language name equals that Arabic string, item names
                // align to the end.
                if (Locale.getDefault().getDisplayLanguage().equals("العربية"))
                    tvName.setGravity(Gravity.END);

                TextView tvPrice = new TextView(activity);
                tvPrice.setLayoutParams(layoutParamsTvPrice);
                tvPrice.setTextSize(14);
                tvPrice.setTextColor(getResources().getColor(R.color.green));
                // Starts as the base product price; the option loop below may rewrite it with the
                // running total.
                tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, orderItem.getProduct().getPrice().doubleValue()));

                LinearLayout.LayoutParams layoutParamsLinertvName2 = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParamsLinertvName2.setMargins(10, 5, 0, 0);

                LinearLayout lineartvName2 = new LinearLayout(activity);
                lineartvName2.setOrientation(LinearLayout.VERTICAL);
                lineartvName2.setLayoutParams(layoutParamsLinertvName2);


                Collection<OrderItemOption> orderItemOptions = orderItem.getOrderItemOptions();

                // Each option with no parent is listed as " - name", and the inner loop then lists
                // every option whose parent is this option as "     + name" beneath it. Options
                // with a parent are not listed at the top level but still get their own children
                // listed.
                for (int j = 0; j < orderItem.getOrderItemOptions().size(); j++) {

                    OrderItemOption orderItemOption = (OrderItemOption) orderItemOptions.toArray()[j];
                    if (orderItemOption.getOption() != null) {
                        if (orderItemOption.getParentOption() == null) {
                            LinearLayout.LayoutParams layoutParamstvName2 = new LinearLayout.LayoutParams(
                                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            layoutParamstvName2.setMargins(30, 0, 0, 0);
                            TextView tvName2 = new TextView(activity);
                            tvName2.setLayoutParams(layoutParamstvName2);
                            if (activity.intLanguage == 2) {
                                tvName2.setText(" - " + orderItemOption.getOption().getName2().toString());
                            } else if (activity.intLanguage == 3) {
                                tvName2.setText(" - " + orderItemOption.getOption().getName3().toString());
                            } else {
                                tvName2.setText(" - " + orderItemOption.getOption().getName1().toString());
                            }
                            tvName2.setTextSize(12);
                            tvName2.setTextColor(getResources().getColor(R.color.black));
                            lineartvName2.addView(tvName2);
                        }
                    }

                    for (int k = 0; k < orderItem.getOrderItemOptions().size(); k++) {
                        OrderItemOption orderItemOption2 = (OrderItemOption) orderItem.getOrderItemOptions().toArray()[k];
                        if (orderItemOption2.getOption() != null) {
                            if (orderItemOption2.getParentOption() != null) {
                                // Ids are compared through toString, so the two id objects only
                                // need to print the same. An option with no option of its own
                                // lists no children.
                                if (orderItemOption.getOption() != null && orderItemOption2.getParentOption().getId().toString().equals(orderItemOption.getOption().getId().toString())) {
                                    LinearLayout.LayoutParams layoutParamsTvName2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                            LayoutParams.WRAP_CONTENT);
                                    layoutParamsTvName2.setMargins(30, 0, 0, 0);
                                    TextView tvName2 = new TextView(activity);
                                    tvName2.setLayoutParams(layoutParamsTvName2);
                                    if (activity.intLanguage == 2) {
                                        tvName2.setText("     + " + orderItemOption2.getOption().getName2().toString());
                                    } else if (activity.intLanguage == 3) {
                                        tvName2.setText("     + " + orderItemOption2.getOption().getName3().toString());
                                    } else {
                                        tvName2.setText("     + " + orderItemOption2.getOption().getName1().toString());
                                    }
                                    tvName2.setTextSize(12);
                                    tvName2.setTextColor(activity.getResources().getColor(R.color.black));
                                    lineartvName2.addView(tvName2);
                                }
                            }
                        }
                    }

                    // Each option with a linked option adds its price to the running unit price
                    // and redraws the label: a 5.00 product with options at 1.00 and 0.50 shows
                    // 6.00, then 6.50. Quantity is shown in its own column and is not part of this
                    // sum.
                    if (orderItemOption.getOption() != null) {
                        price += orderItemOption.getOption().getPrice().doubleValue();
                        tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, price));
                    } else if (!String.valueOf(orderItem.getProduct().getPrice()).equals("0.00") && orderItem.getProduct().getPrice() != null) {
                        tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, orderItem.getProduct().getPrice().doubleValue()));
                    }
                }

                // Instructions are drawn as HTML with a bold black label; an item without them
                // still adds an empty column, so each item always adds three children.
                if (orderItem.getInstructions() != null && orderItem.getInstructions().length() > 0) {
                    LinearLayout.LayoutParams layoutParamsTvNameSub = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    layoutParamsTvNameSub.setMargins(10, 0, 10, 0);

                    TextView tvInstruction = new TextView(activity);
                    tvInstruction.setText(Html.fromHtml("<b><font color='black'>Instruction: </font></b>" + "<font color='black'>" + orderItem.getInstructions() + "</font>"));
                    linearLayoutSub.addView(tvInstruction);
                }
                linearLayout.addView(tvQuantity);
                linearLayout.addView(tvName);
                linearLayout.addView(tvPrice);
                lnContainerParent.addView(linearLayout);
                lnContainerParent.addView(lineartvName2);
                lnContainerParent.addView(linearLayoutSub);
            }

        }

        // Each monetary line goes through Util.convertStringCurrencyFomatter with the company, so
        // all amounts share one currency format.
        tvSubTotal.setText(Util.convertStringCurrencyFomatter(activity.company, customerOrder.getSubTotal().doubleValue()));
        // Rows for delivery charge, discount and surcharge are hidden when they would show
        // nothing.
        if (customerOrder.getDeliveryCharge().doubleValue() != 0) {
            lnDeliveryCharge.setVisibility(View.VISIBLE);
            tvDeliveryCharge.setText(Util.convertStringCurrencyFomatter(activity.company, customerOrder.getDeliveryCharge().doubleValue()));
        } else {
            lnDeliveryCharge.setVisibility(View.GONE);
        }
        // Order discount and promo discount show as one negative line: 1.00 and 0.50 give "-"
        // followed by the formatted 1.50.
        if (customerOrder.getOrderDiscount().doubleValue() + customerOrder.getPromoCodeDiscount().doubleValue() != 0) {
            lnOrderDiscount.setVisibility(View.VISIBLE);
            tvOrderDiscount.setText("-" + Util.convertStringCurrencyFomatter(activity.company, customerOrder.getOrderDiscount().doubleValue() + customerOrder.getPromoCodeDiscount().doubleValue()));
        } else {
            lnOrderDiscount.setVisibility(View.GONE);
        }
        // Card surcharge shows only for card payments, and only when the surcharge's string form
        // is anything other than "0.00".
        if (customerOrder.getPaymentType().equals("CARD") && !String.valueOf(customerOrder.getSurCharge()).equals("0.00")) {
            lnSurCharge.setVisibility(View.VISIBLE);
            tvSurCharge.setText(Util.convertStringCurrencyFomatter(activity.company, customerOrder.getSurCharge().doubleValue()));
        } else {
            lnSurCharge.setVisibility(View.GONE);
        }

        double subTotal = 0;
        double firstOrderDiscount = 0;
        if (customerOrder.isFirstCustomerOrder()) {
            if ("WOK CHINA".equals("HAPPYVIEW") || "WOK CHINA".equals("NEW LUCKY STAR")) {
                System.out.println("FISRTCUSTOMERORDER");
                firstOrderDiscount = subTotal * 0.15;
            }
        }

        double promocodediscount = customerOrder.getPromoCodeDiscount().doubleValue();
        double deliveryCharge = customerOrder.getDeliveryCharge().doubleValue();
        double orderDiscount = customerOrder.getOrderDiscount().doubleValue();
        double cardSurcharge = customerOrder.getSurCharge().doubleValue();

        // The four steps below undo these adjustments, so the value passed on is the order amount
        // plus firstOrderDiscount: amount 20, delivery 2, discount 1, surcharge 0.5 and promo 1
        // give 19.5 here and 20 after the steps.
        double totalPrice = customerOrder.getAmount().doubleValue() - deliveryCharge + orderDiscount - cardSurcharge + promocodediscount + firstOrderDiscount;



        totalPrice += deliveryCharge;
        totalPrice -= orderDiscount;
        totalPrice += cardSurcharge;
        totalPrice -= promocodediscount;

        // Adds one line per tax matching the order type to lnContainer.
        getFaxs(totalPrice);

        // The sub-total view was already set from getSubTotal above; this later call wins, so it
        // shows getAmount, while the total and header price show getSubTotal.
        tvSubTotal.setText(Util.convertStringCurrencyFomatter(activity.company, customerOrder.getAmount().doubleValue()));
        tvTotal.setText(Util.convertStringCurrencyFomatter(activity.company, customerOrder.getSubTotal().doubleValue()));
        tvPriceTotal.setText(Util.convertStringCurrencyFomatter(activity.company, customerOrder.getSubTotal().doubleValue()));

        Date curDate = Calendar.getInstance(TimeZone.getTimeZone(branch.getTimeZone())).getTime();

        // Hours since the order are truncated, so an order 3 hours 59 minutes old gives 3 and
        // still counts as within the 3-hour window.
        long diff = curDate.getTime() - dateOrderString.getTime();
        long hours = TimeUnit.MILLISECONDS.toHours(diff);

        // A recent pending order gets one extra fetch 2.5 seconds after opening, with the refresh
        // spinner shown until that fetch is started.
        if (customerOrder.getOrderConfirmationStatus() != null && hours <= 3) {
            if ("PENDING".equals(customerOrder.getOrderConfirmationStatus().toString())) {
                swipeRefreshLayout.setRefreshing(true);
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findCustomerOrderByTransId();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 2500L);
            }
        }
    }

    /**
     * Redraws the status text, colour and icon from the current customerOrder, and the time label
     * and allergy note from its order type. It runs at first fill and after every refresh.
     */
    private void setStatus() {

        System.out.println("LOOP");
        if ("PENDING".equals(customerOrder.getOrderConfirmationStatus().toString())) {
            tvStatus.setText(activity.getResources().getString(R.string.pending));
            tvStatus.setTextColor(activity.getResources().getColor(R.color.orange));
            tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pending, 0, 0, 0);
        } else if ("ACCEPTED".equals(customerOrder.getOrderConfirmationStatus().toString())) {
            // Only a move away from the status seen at open counts as a change; an order already
            // accepted when opened never sets the flag.
            if(statusFirst.equals("PENDING"))
                isChangeStatus = true;
            tvStatus.setText(activity.getResources().getString(R.string.accepted));
            tvStatus.setTextColor(activity.getResources().getColor(R.color.green));
            tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.accept, 0, 0, 0);
        } else if ("REJECTED".equals(customerOrder.getOrderConfirmationStatus().toString())) {
            if(statusFirst.equals("PENDING"))
                isChangeStatus = true;
            tvStatus.setText(activity.getResources().getString(R.string.rejected) + " (" + customerOrder.getOrderConfirmationStatusMessage().toString() + ")");
            tvStatus.setTextColor(activity.getResources().getColor(R.color.red));
            tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reject, 0, 0, 0);
        } else if ("SUBMITTED".equals(customerOrder.getOrderConfirmationStatus().toString())) {
            tvStatus.setText(activity.getResources().getString(R.string.submitted));
            tvStatus.setTextColor(activity.getResources().getColor(R.color.green));
            tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.accept, 0, 0, 0);
        } else if ("AUTOCONFIRMED".equals(customerOrder.getOrderConfirmationStatus().toString())) {
            tvStatus.setVisibility(View.GONE);
            imgProcessed.setVisibility(View.VISIBLE);
        }

        // Pending orders show requested-time wording and the allergy note for their order type;
        // other statuses show estimated wording and hide the note. Order types other than delivery
        // or collection use the curb-side strings.
        if (customerOrder.getOrderType().equals("DELIVERY")) {
            tvStringTime.setText(activity.getResources().getString(R.string.estimated_delivery));
            if ("PENDING".equals(customerOrder.getOrderConfirmationStatus().toString())) {
                tvStringTime.setText(activity.getResources().getString(R.string.requested_delivery));
                tvAllergy.setVisibility(View.VISIBLE);
                tvAllergy.setText(activity.getResources().getString(R.string.allegry_delivery));
            } else tvAllergy.setVisibility(View.GONE);
        } else if (customerOrder.getOrderType().equals("COLLECTION")) {
            tvStringTime.setText(activity.getResources().getString(R.string.estimated_collection));
            if ("PENDING".equals(customerOrder.getOrderConfirmationStatus().toString())) {
                tvStringTime.setText(activity.getResources().getString(R.string.requested_collection));
                tvAllergy.setVisibility(View.VISIBLE);
                tvAllergy.setText(activity.getResources().getString(R.string.allegry_collection));
            } else tvAllergy.setVisibility(View.GONE);
        } else {
            tvStringTime.setText(activity.getResources().getString(R.string.estimated_curb_side));
            if ("PENDING".equals(customerOrder.getOrderConfirmationStatus().toString())) {
                tvStringTime.setText(activity.getResources().getString(R.string.requested_curb_side));
                tvAllergy.setVisibility(View.VISIBLE);
                tvAllergy.setText(activity.getResources().getString(R.string.allegry_curb_side));
            } else tvAllergy.setVisibility(View.GONE);
        }
    }

    /**
     * Polls the server every 45 seconds on a background thread. The loop exits only when the
     * thread is interrupted, and a sleep that is interrupted ends the loop. The
     * fetch is posted to the UI thread because AsyncTask must be started from it.
     */
    private void loopCheckStatus() {

        statusThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.interrupted())
                    try {
                        Thread.sleep(45000);
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                findCustomerOrderByTransId();
                            }
                        });
                    } catch (InterruptedException e) {
                        return;
                    }
            }
        });
        // Started once from setData for a pending order, and stopped only by the interrupt in
        // onDestroyView.
        statusThread.start();
    }

    /**
     * Fetches the order again by its transaction id off the main thread and, on success, swaps it
     * in through changeCustomerOrder. Called from the poller, the delayed fetch in setData and
     * pull-to-refresh.
     */
    private void findCustomerOrderByTransId() {

        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, CustomerOrder>() {

            @Override
            protected CustomerOrder doInBackground(Void... params) {
                CustomerOrder returnValues = null;
                try {
                    // Any exception becomes a null result, which onPostExecute ignores, so a
                    // failed fetch leaves the shown status unchanged.
                    returnValues = customerOrderService.findByTransId(customerOrder.getTransId());
                } catch (Exception e) {
                    returnValues = null;
                    e.printStackTrace();
                }
                return returnValues;
            }

            @Override
            protected void onPostExecute(CustomerOrder returnValues) {
                if (returnValues != null) {
                    changeCustomerOrder(returnValues);
                }
            }
        }.execute();

    }

    /**
     * Replaces the order and redraws only the status area; item rows, totals and taxes keep their
     * first values.
     */
    private void changeCustomerOrder(CustomerOrder customerOrder) {
        this.customerOrder = customerOrder;
        setStatus();
    }

    /**
     * Adds a label and amount row for each tax whose order type equals the order's, and returns
     * the given total minus those tax amounts.
     */
    private double getFaxs(double totalPrice) {

        Collection<CustomerOrderTax> customerOrderTaxes = customerOrder.getCustomerOrderTaxes();

        for (CustomerOrderTax customerOrderTax : customerOrderTaxes) {
            if (customerOrder.getOrderType().equals(customerOrderTax.getOrderType())) {

                LinearLayout.LayoutParams layoutParamsLiner = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParamsLiner.setMargins(20, 0, 20, 0);
                LinearLayout linear = new LinearLayout(activity);
                linear.setOrientation(LinearLayout.HORIZONTAL);
                linear.setLayoutParams(layoutParamsLiner);

                LinearLayout.LayoutParams layoutParamsTvName = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParamsTvName.setMargins(10, 0, 0, 0);
                TextView tvName = new TextView(activity);
                tvName.setLayoutParams(layoutParamsTvName);
                tvName.setTextSize(14);
                tvName.setTextColor(activity.getResources().getColor(R.color.bg_edittext));
                // Charge mode 2 shows the rate as a rounded percent: a rate of 0.2 becomes 20,
                // giving "label (20%):". Other modes show the label alone.
                if (customerOrderTax.getChargeMode() == 2) {
                    tvName.setText(customerOrderTax.getTaxLabel() + " (" + Math.round(customerOrderTax.getRate().floatValue() * 100.0F) + "%):");
                } else {
                    tvName.setText(customerOrderTax.getTaxLabel() + ":");
                }

                // Width 0 with weight 1 lets the amount take the rest of the row, and end gravity
                // puts it flush against the right edge.
                LinearLayout.LayoutParams layoutParamsTvPrice = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                layoutParamsTvPrice.setMargins(0, 0, 10, 0);
                TextView tvPrice = new TextView(activity);
                tvPrice.setLayoutParams(layoutParamsTvPrice);
                tvPrice.setGravity(Gravity.END);
                tvPrice.setTextSize(14);
                tvPrice.setTextColor(activity.getResources().getColor(R.color.bg_edittext));
                tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, customerOrderTax.getTaxAmount().doubleValue()));
                totalPrice -= customerOrderTax.getTaxAmount().doubleValue();

                linear.addView(tvName);
                linear.addView(tvPrice);
                lnContainer.addView(linear);
            }
        }
        return totalPrice;
    }

    /**
     * Handles every button on this dialog, each attached in init.
     */
    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
            // After a new order the back button opens the order history for the customer;
            // otherwise a status that changed while open is reported through ChangeStatusListener.
            if (isSendOrder) {
                new OrderHistoryDialog(customer, true).show(activity.getSupportFragmentManager(), "order_history");
            }else if(isChangeStatus){
                ChangeStatusListener.getIntance().changeStatus();
            }
        } else if (v == btnContactSupport) {
            // The fixed string test keeps its result, so this runs the activity's call check for
            // the branch, and the email route is not taken.
            if (!"WOK CHINA".equals("KINGOO")) {
                activity.checkPerCallSuport(branch);
            } else {
                emailSupport();
            }
        } else if (v == btnLiveChat) {
            // Opens the live chat screen of the Zopim SDK, which uses the visitor info set in
            // onCreateView.
            startActivity(new Intent(activity, ZopimChatActivity.class));
        } else if (v == btnReorder) {
            getMenu();
        } else if (v == btnReview) {
            // The review dialog gets the latest fetched order.
            new ReviewDialog(branch, customerOrder).show(activity.getSupportFragmentManager(), "");
        } else if (v == btnMPESA) {
            DialogFragment dilog;
            dilog = new MPesaPopupDialog(customerOrder);
            dilog.show(getChildFragmentManager(), "");
        }
    }

    /**
     * ACTION_SENDTO with a mailto URI offers only email apps; if none can take it, a toast says so
     * instead of the chooser failing.
     */
    private void emailSupport() {
        String email = "support@takeaway.example";
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + email));
        try {
            startActivity(Intent.createChooser(emailIntent, "Send email using..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "No email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts a reorder: it loads the branch menu and looks for the first menu product that matches
     * an item in this order.
     */
    private void getMenu() {
        mProgressBar = new ProgressDialog(activity);
        // Not cancelable, so the user cannot dismiss it while the fetch runs; each path in this
        // method or getProductMenu cancels it.
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();
        final MenuService menuService = new MenuService();
        menuService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Menu>>() {

            @Override
            protected Collection<Menu> doInBackground(Void... params) {
                Collection<Menu> returnValues = null;
                try {
                    returnValues = menuService.findMenuByBranchId(branch.getId());
                } catch (Exception e) {
                    returnValues = null;
                    e.printStackTrace();
                }
                return returnValues;
            }

            @Override
            protected void onPostExecute(Collection<Menu> returnValues) {
                if (returnValues != null) {
                    if (returnValues.size() > 0) {
                        // Only the first menu returned is searched.
                        Menu menu = (Menu) returnValues.toArray()[0];

                        Collection<OrderItem> orderItems = customerOrder.getOrderItems();
                        final Gson gson = new Gson();
                        // Only the first menu product that matches an ordered item is checked
                        boolean found = false;
                        loop_category:
                        for (Category category : menu.getCategories()) {
                            for (Product product : category.getProducts()) {
                                for (OrderItem orderItem : orderItems) {
                                    // Ids are compared as strings, so ids of different numeric
                                    // types still match when they print the same.
                                    if (String.valueOf(orderItem.getProduct().getId()).equals(String.valueOf(product.getId()))) {
                                        // The progress dialog stays open until getProductMenu
                                        // finishes. If no product matches, it is cancelled after
                                        // the loop.
                                        found = true;
                                        getProductMenu(product.getId(), orderItem);
                                        break loop_category;
                                    }
                                }
                            }
                        }
                        if (!found) {
                            mProgressBar.cancel();
                        }
                    } else {
                        // An empty menu list and a failed fetch both close the progress dialog and
                        // show the same toast.
                        mProgressBar.cancel();
                        Toast.makeText(activity, "Reponse Error", Toast.LENGTH_LONG).show();
                    }
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Fetches the current version of the matched product and opens the basket with the order's
     * items, flagging whether that product changed.
     */
    private void getProductMenu(final int productId, final OrderItem orderItem) {
        final ProductService productService = new ProductService();
        productService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Product>() {

            @Override
            protected Product doInBackground(Void... params) {
                Product returnValues = null;
                try {
                    returnValues = productService.findProductByProductId(productId);
                } catch (Exception e) {
                    returnValues = null;
                    e.printStackTrace();
                }
                return returnValues;
            }

            @Override
            protected void onPostExecute(Product returnValues) {
                if (returnValues != null) {
                    boolean ischange = false;
                    mProgressBar.cancel();
                    // Name and price are compared as text, so a stored price of 4.50 against a
                    // current 4.95 sets the change flag; only the matched product is checked.
                    if (!orderItem.getProduct().getName().equals(returnValues.getName()) || !orderItem.getProduct().getPrice().toString().equals(returnValues.getPrice().toString())) {
                        ischange = true;
                    }
                    // The basket gets every item of the order, not just the checked one, shown as
                    // a child of this dialog.
                    new BasketDialog(customerOrder.getOrderItems(), branch, true, ischange).show(getChildFragmentManager(), "");
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Fetches after a 2.5 second delay. The spinner stops as soon as the fetch starts, not when
     * its result arrives.
     */
    @Override
    public void onRefresh() {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                findCustomerOrderByTransId();
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 2500L);
    }
}
