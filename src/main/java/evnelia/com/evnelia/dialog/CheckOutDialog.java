/*
 * Shows the checkout form for a shopping cart and turns the customer's choices into a
 * CustomerOrder that is priced step by step before the order summary opens. onCreateView binds the
 * views and works out which order types the branch is open for. The order-type spinner's listener
 * then rebuilds the order-time and payment spinners, and their listeners set the orderType,
 * orderTime and paymentMethods fields that the later steps read. Pressing Continue starts a chain
 * of AsyncTask calls in which each onPostExecute calls the next step: transaction id, order
 * building, branch reload and zone checks, surcharge, taxes, discounts, locale update and customer
 * save. One progress dialog field spans the whole chain and is cancelled on its failure branches
 * and when the customer update returns, while a static list records the dialogs currently created.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Address;
import com.selnenix.core.model.AddressField;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.CustomerOrderAddress;
import com.selnenix.core.model.CustomerOrderAddressField;
import com.selnenix.core.model.CustomerOrderTax;
import com.selnenix.core.model.DeliveryZone;
import com.selnenix.core.model.DeliveryZoneType;
import com.selnenix.core.model.LanguageLocale;
import com.selnenix.core.model.OneSignalCredentials;
import com.selnenix.core.model.OrderType;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.Service;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.model.Tax;
import com.selnenix.core.model.TaxRule;
import com.selnenix.core.rule.OrderDiscountRule;
import com.selnenix.core.rule.PromoCodeDiscountRule;
import com.selnenix.core.rule.transaction.OrderDiscountRuleTransaction;
import com.selnenix.core.rule.transaction.PromoCodeDiscountRuleTransaction;
import com.selnenix.core.service.CustomerService;
import com.selnenix.core.service.OpeningTimeService;
import com.selnenix.core.service.OrderDiscountRuleService;
import com.selnenix.core.service.PaymentMethodRuleService;
import com.selnenix.core.service.PromoCodeDiscountRuleService;
import com.selnenix.core.service.TransIDService;
import com.selnenix.core.service.api.v1.BranchService;
import com.selnenix.core.service.api.v1.OneSignalCredentialsService;
import com.selnenix.core.service.api.v1.OrderDiscountRuleTransactionService;
import com.selnenix.core.service.api.v1.PromoCodeDiscountRuleTransactionService;
import com.selnenix.core.util.DateUtil;
import com.selnenix.core.util.PostCodeSplitterUtil;
import com.google.gson.Gson;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;
import com.norlarex.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.CustomSpinnerAdapter;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

/**
 * The dialog is built through the constructor below rather than a no-argument one, and this
 * annotation silences Android lint's check for that. The constructor is the only place where
 * branch, customer, cart, company and isReOrder are set.
 */
@SuppressLint("ValidFragment")
public class CheckOutDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Branch passed in by the caller. Its services, payment methods, taxes, delivery zones and
     * discount rules drive the lists and checks here. findBranchByID loads a fresh copy from the
     * server, but only the delivery-zone lookup in createBrachDeliveryZone uses that copy.
     */
    private Branch branch;
    /**
     * Host activity, set in onCreateView. Its company, customer, city, area, postCode and
     * languageCountry fields are read here, and its customer is replaced after a successful
     * update.
     */
    private MainActivity activity;
    /**
     * Cart whose item total, through Util.getTotalPrice, becomes the food amount and the starting
     * subtotal, and is the value the minimum-order checks and the delivery charge compare against.
     */
    private ShoppingCart shoppingCart;
    private Button btnContinue;
    private TextView tvDeliveryAddress, tvPostCode, tvAddress;
    private TextView tvName, tvEmail, tvPhone;
    private TextView tvOrderType, tvPaymentMethod, tvOrderTime;
    private ImageView imgBack, imgDisclosureAddress;
    private LinearLayout lnOrderType, lnOrderTime, lnPaymentMethod, lnAddress, lnUserInfo, lnDetailAddress;
    private Spinner spinOrderType, spinPaymentMethod, spinOrderTime;

    /**
     * Localized labels for the order types the branch is open for, built in getDataFromBranch. The
     * order-type spinner shows them and its listener reads them by position.
     */
    private String[] strOrderTypes;
    /**
     * Payment entries for the payment spinner. getDataFromBranch fills it with raw payment type
     * codes, but each order-type selection replaces it with localized labels for that order type
     * only, before the payment spinner is given its adapter.
     */
    private String[] strPaymentMethods;
    /**
     * Order-time choices for the selected order type, rebuilt by the order-type listener from
     * getOrderTime. It holds the ASAP entry and, in one branch of getOrderTime, later clock times
     * as well.
     */
    private String[] strOrderTime;

    /**
     * Localized label of the selected order type, not its code. Later steps compare it with the
     * storeinfo strings to derive COLLECTION, CURB-SIDE or DELIVERY. It is set only by the
     * order-type spinner's listener, and onClick reads it.
     */
    private String orderType;
    /**
     * Displayed order-time entry. creatCustomerOrder swaps the localized ASAP and minutes words
     * for fixed English text before the order is sent.
     */
    private String orderTime;
    /**
     * Selected payment as a code (CARD, CASH or MPESA) once the payment listener maps the label,
     * or the raw spinner text for any other entry.
     */
    private String paymentMethods;
    /**
     * Index of the address shown, passed to the address book dialog and used by setAddress to pick
     * from the customer's address collection in iteration order.
     */
    private int positionSelect = 0;
    private FrameLayout frTitle;
    /**
     * Address picked by setAddress; creatCustomerOrder copies its id and its fields by position
     * into a delivery order.
     */
    private Address address;
    /**
     * Customer passed in, then replaced by activity.customer in setAddress. checkLanguageLocale
     * edits it and updateCustomer sends it to the server.
     */
    private Customer customer;
    private CheckConnectInternet checkConnectInternet;
    /**
     * Free text copied into the order's special instructions. It is hidden for collection and
     * curb-side orders and for grocery-portal companies.
     */
    private EditText edtInstructions;
    /**
     * Read again at several steps of the chain; an empty value skips the promo-code checks and
     * calculation.
     */
    private EditText edtPromoCode;
    /**
     * Branch payment method that matches the chosen payment and order type. setPaymentMethod
     * stores it during postData, and updateCustomer passes it to OrderSummaryDialog.
     */
    private PaymentMethod paymentMethod;
    /**
     * Static registry of created dialogs: onCreate adds this one, onDestroy and onDetach remove
     * it, and getInstances exposes it. The second removal does nothing, because List.remove
     * returns false when the element is no longer present.
     */
    private static List<CheckOutDialog> instances = new ArrayList<CheckOutDialog>();
    /**
     * When true, createBrachDeliveryZone skips the zone minimum and both payment-side minimum
     * checks and hands the order straight to postData. The empty-cart check for collection still
     * runs.
     */
    private boolean isReOrder = false;
    private Company company;
    /**
     * One progress dialog reference shared by the checkout chain and by
     * createOneSignalCredentials. Each new request replaces the reference, and the chain's failure
     * branches cancel whatever dialog it currently points to.
     */
    private ProgressDialog mProgressBar;

    public CheckOutDialog(Company company, Branch branch, Customer customer, ShoppingCart shoppingCart, boolean isReOrder) {
        this.shoppingCart = shoppingCart;
        this.branch = branch;
        this.customer = customer;
        this.isReOrder = isReOrder;
        this.company = company;
    }

    /**
     * onCreate runs before onCreateView, so the OneSignal SDK is started here before setData reads
     * its subscription state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the app's dialog theme before the dialog window is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        instances.add(this);
        // For companies that send client push notifications, OneSignal is started with in-focus
        // notifications shown as notifications and unsubscribed when notifications are disabled,
        // and then the customer's email is passed to syncHashedEmail.
        if (company.isClientSendPushNotification()) {
            OneSignal.startInit(getActivity())
                    .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                    .unsubscribeWhenNotificationsAreDisabled(true)
                    .init();
            OneSignal.syncHashedEmail(customer.getEmail());
        }
    }

    /**
     * Removes the dialog from the static registry. onDetach does the same, so whichever callback
     * runs first takes it out.
     */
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

    /**
     * Applies the fade animation each time the dialog starts. getDialog() is null when the
     * fragment is not shown as a dialog, hence the check.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null)
            getDialog().getWindow()
                    .setWindowAnimations(R.style.dialog_animation_fade);
    }

    /**
     * The call order matters: init binds the views, getDataFromBranch fills strOrderTypes, setData
     * writes the customer into the bound views, and setSpinOrderType needs strOrderTypes. The
     * order-type listener then fills the time and payment spinners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast assumes the host is MainActivity, whose company, customer and location fields
        // are read throughout this class.
        activity = (MainActivity) getActivity();
        // Created here so that continueCheckOut can test connectivity before any network call.
        checkConnectInternet = new CheckConnectInternet(activity);
        View view = inflater.inflate(R.layout.dialog_check_out,
                container, false);
        init(view);
        getDataFromBranch();
        setData();
        setSpinOrderType();

        return view;
    }

    /**
     * Binds the views of dialog_check_out and routes the clickable ones to onClick, which tells
     * them apart by reference.
     */
    private void init(View view) {
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        lnOrderType = (LinearLayout) view.findViewById(R.id.ln_order_type);
        lnOrderTime = (LinearLayout) view.findViewById(R.id.ln_order_time);
        lnPaymentMethod = (LinearLayout) view
                .findViewById(R.id.ln_payment_method);
        lnDetailAddress = (LinearLayout) view
                .findViewById(R.id.ln_detail_address);
        spinOrderType = (Spinner) view.findViewById(R.id.spin_order_type);
        spinPaymentMethod = (Spinner) view
                .findViewById(R.id.spin_payment_method);
        spinOrderTime = (Spinner) view.findViewById(R.id.spin_order_time);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgDisclosureAddress = (ImageView) view
                .findViewById(R.id.img_disclosure_address);
        tvPostCode = (TextView) view.findViewById(R.id.tv_post_code);
        tvAddress = (TextView) view.findViewById(R.id.tv_address);
        tvDeliveryAddress = (TextView) view
                .findViewById(R.id.tv_delivery_address);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvEmail = (TextView) view.findViewById(R.id.tv_email);
        tvPhone = (TextView) view.findViewById(R.id.tv_phone);
        btnContinue = (Button) view.findViewById(R.id.btn_continue);
        lnAddress = (LinearLayout) view.findViewById(R.id.ln_delivery_address);
        lnUserInfo = (LinearLayout) view.findViewById(R.id.ln_contact_details);
        edtInstructions = (EditText) view.findViewById(R.id.edt_instructions);
        edtPromoCode = (EditText) view.findViewById(R.id.edt_promotional_code);
        tvOrderType = (TextView) view.findViewById(R.id.tv_order_type);
        tvPaymentMethod = (TextView) view.findViewById(R.id.tv_payment_method);
        tvOrderTime = (TextView) view.findViewById(R.id.tv_order_time);
        // The order-type, order-time and payment rows forward their taps to the matching spinners
        // through performClick in onClick, so the whole row works as the picker.
        imgBack.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        lnAddress.setOnClickListener(this);
        lnUserInfo.setOnClickListener(this);
        lnOrderType.setOnClickListener(this);
        lnOrderTime.setOnClickListener(this);
        lnPaymentMethod.setOnClickListener(this);
        if ("RESTAURANT A".equals("RESTAURANT B")) {
            Util.overrideFonts(activity, view);
        }
        if ("RESTAURANT A".equals("RESTAURANT C")) {
            Util.overrideFontsBodoni(activity, view);
        }

        if ("RESTAURANT A".equals("RESTAURANT D")) {
            Util.overrideFontsBaskerville(activity, view);
        }

        // The chat button opens the Zopim chat activity when tapped; the condition just before the
        // listener decides whether the button stays visible.
        final FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        if (!"RESTAURANT A".equals("RESTAURANT E") && !"RESTAURANT A".equals("RESTAURANT F") && !"RESTAURANT A".equals("RESTAURANT G") && !"RESTAURANT A".equals("RESTAURANT H") && !"RESTAURANT A".equals("RESTAURANT I") && !"RESTAURANT A".equals("RESTAURANT J") && !"RESTAURANT A".equals("RESTAURANT K") && !"RESTAURANT A".equals("RESTAURANT L") && !"RESTAURANT A".equals("RESTAURANT M")) {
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
     * Shows the customer's name, email and phone. It then shows either the first saved address
     * through setAddress(0) or an add-address prompt with the detail rows hidden.
     */
    private void setData() {
        tvName.setText(customer.getFirstName() + " " + customer.getLastName());
        tvEmail.setText(customer.getEmail());
        tvPhone.setText(customer.getPhone());
        if (customer.getAddresses() != null && customer.getAddresses().size() > 0) {
            setAddress(0);
        } else {
            tvDeliveryAddress.setText(activity.getResources().getString(
                    R.string.add_new_address));
            tvDeliveryAddress.setTypeface(tvDeliveryAddress.getTypeface(), Typeface.BOLD);
            imgDisclosureAddress.setVisibility(View.VISIBLE);
            lnDetailAddress.setVisibility(View.GONE);
        }

        // With push enabled, the device's OneSignal player ID is looked up in the customer's
        // stored credentials. It is registered with the server only when it is not found, so a
        // device already in the list is not added again.
        if (activity.company.isClientSendPushNotification()) {
            boolean isExistDatabase = false;
            OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
            if (status != null) {
                String playerID = status.getSubscriptionStatus().getUserId();
                Collection<OneSignalCredentials> oneSignalCredentialsList = customer.getOneSignalCredentials();
                if (oneSignalCredentialsList != null) {
                    // The scan stops at the first stored credential whose player ID equals the
                    // device's.
                    for (OneSignalCredentials oneSignalCredentials : oneSignalCredentialsList) {
                        if (oneSignalCredentials.getPlayerID().equals(playerID)) {
                            isExistDatabase = true;
                            break;
                        }
                    }
                }
                if (!isExistDatabase) {
                    OneSignalCredentials oneSignalCredentials = new OneSignalCredentials();
                    oneSignalCredentials.setPlayerID(playerID);
                    oneSignalCredentials.setCustomerID(customer.getId());
                    createOneSignalCredentials(oneSignalCredentials);
                }
            }

        }
    }

    /**
     * Posts a new credential in the background behind a progress dialog that cannot be cancelled.
     * Both outcomes only cancel the dialog, and the returned credential is not stored in this
     * class.
     */
    private void createOneSignalCredentials(final OneSignalCredentials oneSignalCredentials) {
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();

        final OneSignalCredentialsService oneSignalCredentialsService = new OneSignalCredentialsService();
        oneSignalCredentialsService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, OneSignalCredentials>() {
            @Override
            protected OneSignalCredentials doInBackground(Void... voids) {
                return oneSignalCredentialsService.createOneSignalCredentials(oneSignalCredentials);
            }

            @Override
            protected void onPostExecute(OneSignalCredentials oneSignalCredentials) {
                if (oneSignalCredentials != null) {
                    mProgressBar.cancel();
                } else {
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Decides whether the branch is open for one order type. The first active service with that
     * type decides through isBranchOpenLocal, which is given that service's getMinsBeforeClose
     * value. Without such a service, the result is false unless the fixed name test holds and the
     * type is COLLECTION.
     */
    private boolean checkBranchOpenByOrderType(String orderType) {
        boolean isOpen;
        OpeningTimeService openingTimeService = new OpeningTimeService();
        for (Service thisService : branch.getServices()) {
            if (thisService.isActive() && thisService.getOrderType().equals(orderType)) {
                isOpen = openingTimeService.isBranchOpenLocal(branch, thisService.getMinsBeforeClose(), orderType);
                return isOpen;
            }
        }

        isOpen = "RESTAURANT A".equals("RESTAURANT N") && orderType.equals("COLLECTION");
        return isOpen;
    }

    /**
     * Collects, from enabled payment methods only, the distinct order types the branch is open for
     * and the distinct payment types, both in first-seen order.
     */
    private void getDataFromBranch() {
        Collection<PaymentMethod> paymentMethods = branch.getPaymentMethods();
        ArrayList<String> orderTypes = new ArrayList<>();
        ArrayList<String> paymentTypes = new ArrayList<>();
        // Indexes through toArray on each pass, so the positions follow the collection's iteration
        // order.
        for (int i = 0; i < paymentMethods.size(); i++) {
            PaymentMethod paymentMethod = (PaymentMethod) paymentMethods
                    .toArray()[i];
            if (paymentMethod.getStatus().equals("ENABLED")) {
                String orderType = paymentMethod.getOrderType();
                String paymentType = paymentMethod.getPaymentType();
                // checkBranchOpenByOrderType runs only for a type not yet recorded. A closed type
                // is not recorded, so it is tested again when a later method repeats it.
                if (!orderTypes.contains(orderType)) {
                    if (checkBranchOpenByOrderType(orderType)) {
                        orderTypes.add(orderType);
                    }
                }
                if (!paymentTypes.contains(paymentType)) {
                    paymentTypes.add(paymentType);
                }
            }
        }
        strOrderTypes = new String[orderTypes.size()];
        strPaymentMethods = new String[paymentTypes.size()];

        // With both delivery and collection but no curb-side, the labels are fixed as delivery
        // first and collection second, whatever the first-seen order. For example, codes
        // [COLLECTION, DELIVERY] still give [delivery label, collection label], so the spinner's
        // first position is delivery.
        if (orderTypes.contains("COLLECTION") && orderTypes.contains("DELIVERY") && !orderTypes.contains("CURB-SIDE")) {
            strOrderTypes[0] = getString(R.string.storeinfo_delivery);
            strOrderTypes[1] = getString(R.string.storeinfo_collection);
        } else {
            // Otherwise each label keeps the position of its code in first-seen order.
            for (int i = 0; i < orderTypes.size(); i++) {
                if (orderTypes.get(i).equals("DELIVERY")) {
                    strOrderTypes[i] = getString(R.string.storeinfo_delivery);
                }
                if (orderTypes.get(i).equals("COLLECTION")) {
                    strOrderTypes[i] = getString(R.string.storeinfo_collection);
                }
                if (orderTypes.get(i).equals("CURB-SIDE")) {
                    strOrderTypes[i] = getString(R.string.storeinfo_curb_side);
                }
            }
        }


        // These raw codes are replaced by the order-type listener before the payment spinner is
        // first given an adapter.
        for (int i = 0; i < paymentTypes.size(); i++) {
            strPaymentMethods[i] = paymentTypes.get(i);
        }
    }

    /**
     * Builds order-time entries for a localized order-type label. It maps the label to a code and
     * a slot step (15 minutes for delivery, 5 for collection and curb-side) and uses the first
     * branch service with that code. With no matching service, the returned list is empty.
     */
    private ArrayList<String> getOrderTime(String orderType) {
        String strOrderType = "DELIVERY";
        int timeSlots = 15;
        if (orderType.equals(getResources().getString(R.string.storeinfo_collection))) {
            strOrderType = "COLLECTION";
            timeSlots = 5;
        }
        if (orderType.equals(getResources().getString(R.string.storeinfo_curb_side))) {
            strOrderType = "CURB-SIDE";
            timeSlots = 5;
        }
        NumberFormat formatter = new DecimalFormat("00");
        for (Service service : branch.getServices()) {
            if (!service.getOrderType().equals(strOrderType)) {
                continue;
            }
            // The service's order time is the ASAP lead time in minutes, used both for the first
            // slot and in the ASAP label.
            int orderTimeASAP = service.getOrderTime();
            ArrayList<String> list = new ArrayList<String>();
            Date curDate = new Date();
            Calendar c1 = new GregorianCalendar();
            Calendar c2 = Calendar.getInstance();
            int cuYear = c1.get(Calendar.YEAR);
            int cuMonth = c1.get(Calendar.MONTH);
            int cuDay = c1.get(Calendar.DATE);
            int cuHour = c1.get(Calendar.HOUR_OF_DAY);
            int cuMinute = c1.get(Calendar.MINUTE);
            // The current minute is rounded up to a multiple of five and the lead time is added.
            // For example, at 14:07 with 45 minutes, ceil(7/5)=2 gives 10, plus 45 is 55, so the
            // first slot is 14:55.
            int intScale = (int) Math.ceil(cuMinute / 5.0);
            cuMinute = (int) (intScale * 5.0 + orderTimeASAP);
            GregorianCalendar newDate = new GregorianCalendar();
            // A minute past 59 is carried into the hour by GregorianCalendar's default lenient
            // mode. For example, 14:52 with 45 minutes gives minute 55+45=100, which reads back as
            // 15:40.
            newDate.set(cuYear, cuMonth, cuDay, cuHour, cuMinute, 0);
            int newHour = newDate.get(Calendar.HOUR_OF_DAY);
            int newMinute = newDate.get(Calendar.MINUTE);

            // In this branch, entries run from the first slot to the end of the day, stepping by
            // timeSlots, and the very first one is labelled ASAP with the lead time. For example,
            // from 14:55 with 15-minute steps the list is ASAP, 15:00, 15:15, 15:30, 15:45, 16:00
            // and so on up to 23:45.
            if ("RESTAURANT A".equals("RESTAURANT B") || "RESTAURANT A".equals("RESTAURANT O") || "RESTAURANT A".equals("RESTAURANT P") || "RESTAURANT A".equals("RESTAURANT C")) {
                for (int i = newHour; i < 24; i++) {
                    for (int j = newMinute; j <= 55; j += timeSlots) {
                        String strTime;
                        if (i == newHour && j == newMinute) {
                            strTime = getString(R.string.asap_around) + " " + orderTimeASAP + " " + getString(R.string.minutes);
                        } else {
                            strTime = i + ":" + formatter.format(j);
                        }
                        list.add(strTime);
                    }
                    // After the first hour, minutes restart from 0 so that later hours start on
                    // the hour.
                    newMinute = 0;
                }
            } else {
                // Otherwise the ASAP entry is the only choice.
                String strTime = getString(R.string.asap_around) + " " + orderTimeASAP + " " + getString(R.string.minutes);
                list.add(strTime);
            }
            return list;
        }
        return new ArrayList<String>();
    }

    /**
     * Gives the order-type spinner a CustomSpinnerAdapter over strOrderTypes and the listener that
     * rebuilds the time and payment spinners.
     */
    private void setSpinOrderType() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_item, strOrderTypes);
        CustomSpinnerAdapter adapterCustom = new CustomSpinnerAdapter(activity, strOrderTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinOrderType.setAdapter(adapterCustom);

        spinOrderType.setOnItemSelectedListener((new eventSpinOrderType()));
    }

    /**
     * Gives the payment spinner a CustomSpinnerAdapter over the current strPaymentMethods. It is
     * called only from the order-type listener, after that array has been rebuilt.
     */
    private void setSpinPaymentMethod() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_item, strPaymentMethods);
        CustomSpinnerAdapter adapterCustom = new CustomSpinnerAdapter(activity, strPaymentMethods);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_multiple_choice);
        spinPaymentMethod.setAdapter(adapterCustom);

        spinPaymentMethod.setOnItemSelectedListener((new eventSpinPaymentMethod()));
    }

    /**
     * Gives the time spinner a CustomSpinnerAdapter over strOrderTime and the listener that sets
     * orderTime.
     */
    private void setSpinOrderTime() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_item, strOrderTime);
        CustomSpinnerAdapter adapterCustom = new CustomSpinnerAdapter(activity, strOrderTime);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_multiple_choice);
        spinOrderTime.setAdapter(adapterCustom);

        spinOrderTime.setOnItemSelectedListener((new eventSpinOrderTime()));
    }

    /**
     * Dispatches by view identity. For Continue, Util.checkBranchOpen decides first. When the
     * branch is open, collection and curb-side go on at once, while delivery needs at least one
     * saved address or the user is sent to add one. When it is closed, a branch with pre-ordering
     * goes on for any order type; one without shows the closed message, except that collection and
     * curb-side go on when the fixed name test holds.
     */
    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (v == btnContinue) {
            if (Util.checkBranchOpen(branch)) {
                if (orderType.equals(getString(R.string.storeinfo_collection)) || orderType.equals(getString(R.string.storeinfo_curb_side))) {
                    // Check minimum Collection orders
                    continueCheckOut();
                } else {
                    if (customer.getAddresses() != null) {
                        if (customer.getAddresses().size() > 0) {
                            // Check minimum Delivery Orders
                            continueCheckOut();
                        } else {
                            Toast.makeText(
                                    activity,
                                    getResources().getString(R.string.please_add_address_first),
                                    Toast.LENGTH_SHORT
                            ).show();
                            activity.openAddNewAddress();
                        }
                    } else {
                        Toast.makeText(
                                activity,
                                getResources().getString(R.string.please_add_address_first),
                                Toast.LENGTH_SHORT
                        ).show();
                        activity.openAddNewAddress();
                    }
                }
            } else {
                if (!activity.branch.isHasPreOrdering()) {
                    if (!"RESTAURANT A".equals("RESTAURANT N")) {
                        Toast.makeText(activity,
                                getResources().getString(R.string.shop_is_closed), Toast.LENGTH_SHORT).show();
                    } else {
                        if (orderType.equals(getString(R.string.storeinfo_collection)) || orderType.equals(getString(R.string.storeinfo_curb_side))) {
                            continueCheckOut();
                        } else {
                            Toast.makeText(activity,
                                    getResources().getString(R.string.shop_is_closed), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    continueCheckOut();
                }
            }
        } else if (v == lnAddress) {
            // With saved addresses, the address book opens at the current selection; with none, or
            // a null collection, the add-address screen opens instead.
            if (customer.getAddresses() != null) {
                if (customer.getAddresses().size() > 0) {
                    new AddressBookDialog(customer.getAddresses(), positionSelect)
                            .show(getChildFragmentManager(), "");
                } else {
                    activity.openAddNewAddress();
                }
            } else {
                activity.openAddNewAddress();
            }
        } else if (v == lnUserInfo) {
            // Opens the contact-details dialog for this customer as a child fragment.
            new UserInfoDialog(customer).show(getChildFragmentManager(), "");
        } else if (v == lnOrderType) {
            spinOrderType.performClick();
        } else if (v == lnOrderTime) {
            spinOrderTime.performClick();
        } else if (v == lnPaymentMethod) {
            spinPaymentMethod.performClick();
        }
    }

    /**
     * Checks connectivity with checkMobileInternetConnect before any network step. Without a
     * connection only a toast is shown, and no progress dialog is opened.
     */
    private void continueCheckOut() {
        if (checkConnectInternet.checkMobileInternetConnect()) {
            insertNewTransaction();
        } else {
            Toast.makeText(activity, getResources().getString(R.string.no_internet),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * First network step. It shows the progress dialog that the rest of the chain shares, then
     * asks TransIDService for a new transaction id in the branch's time zone. doInBackground runs
     * off the main thread and onPostExecute back on it, the pattern the later network steps
     * repeat.
     */
    private void insertNewTransaction() {
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();
        final TransIDService transIDService = new TransIDService();
        transIDService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String tran_id = null;
                // Any exception is printed and becomes null, which onPostExecute reports as a
                // response error.
                try {
                    tran_id = transIDService.insertNewTransaction(branch.getTimeZone());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return tran_id;
            }

            @Override
            protected void onPostExecute(String tran_id) {
                if (tran_id != null) {
                    // Every double quote is removed from the returned id, so a JSON-quoted value
                    // such as "T1" becomes T1 before it is stored on the order.
                    creatCustomerOrder(tran_id.replace("\"", ""));
                } else {
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Builds the order from the screen state. Delivery orders get an address copied from the
     * selected Address, while collection and curb-side orders get none. Later steps read the order
     * address only for delivery orders.
     */
    private void creatCustomerOrder(String tran_id) {
        final CustomerOrder customerOrder = new CustomerOrder();
        if (!orderType.equals(getString(R.string.storeinfo_collection)) && !orderType.equals(getString(R.string.storeinfo_curb_side))) {
            CustomerOrderAddress customerOrderAddress = new CustomerOrderAddress();
            customerOrderAddress.setId(address.getId());
            Collection<CustomerOrderAddressField> customerOrderAddressFields = new LinkedList<>();
            Collection<AddressField> addressFields = address.getAddressFields();
            Company company = activity.company;
            String deliveryZoneType = company.getDeliveryZoneType();
            // CITYAREA addresses are read by position: fields 0 and 1 become the address lines,
            // field 2 becomes city or postcode depending on its name, and field 3, when present,
            // becomes the area. At least two fields are needed, or the toArray indexing throws.
            if (deliveryZoneType.equals("CITYAREA")) {
                AddressField address3 = (AddressField) addressFields.toArray()[0];
                AddressField address4 = (AddressField) addressFields.toArray()[1];
                CustomerOrderAddressField customerOrderAddressLine1 = new CustomerOrderAddressField();
                customerOrderAddressLine1.setFieldName("addressLine1");
                customerOrderAddressLine1.setFieldValue(address3.getFieldValue());
                customerOrderAddressLine1.setLabel("addressline1");
                customerOrderAddressFields.add(customerOrderAddressLine1);

                CustomerOrderAddressField customerOrderAddressLine2 = new CustomerOrderAddressField();
                customerOrderAddressLine2.setFieldName("addressLine2");
                customerOrderAddressLine2.setFieldValue(address4.getFieldValue());
                customerOrderAddressLine2.setLabel("addressline2");
                customerOrderAddressFields.add(customerOrderAddressLine2);
                // A third field whose name is neither city nor postCode is not copied.
                if (addressFields.size() > 2) {
                    AddressField address5 = (AddressField) addressFields.toArray()[2];
                    if (address5.getFieldName().equals("city")) {
                        CustomerOrderAddressField customerOrderCity = new CustomerOrderAddressField();
                        customerOrderCity.setFieldName("city");
                        customerOrderCity.setFieldValue(address5.getFieldValue());
                        customerOrderCity.setLabel("city");
                        customerOrderAddressFields.add(customerOrderCity);
                    } else if (address5.getFieldName().equals("postCode")) {
                        CustomerOrderAddressField customerOrderPostCode = new CustomerOrderAddressField();
                        customerOrderPostCode.setFieldName("postcode");
                        customerOrderPostCode.setFieldValue(address5.getFieldValue());
                        customerOrderPostCode.setLabel("postcode");
                        customerOrderAddressFields.add(customerOrderPostCode);
                    }
                }
                if (addressFields.size() > 3) {
                    AddressField address6 = (AddressField) addressFields.toArray()[3];
                    CustomerOrderAddressField customerOrderArea = new CustomerOrderAddressField();
                    customerOrderArea.setFieldName("area");
                    customerOrderArea.setFieldValue(address6.getFieldValue());
                    customerOrderArea.setLabel("area");
                    customerOrderAddressFields.add(customerOrderArea);
                }
            } else {
                // Other zone types need at least three fields: address lines one and two, and a
                // postcode taken from position 2 whatever that field is named.
                AddressField address3 = (AddressField) addressFields.toArray()[0];
                AddressField address4 = (AddressField) addressFields.toArray()[1];
                AddressField address5 = (AddressField) addressFields.toArray()[2];

                CustomerOrderAddressField customerOrderAddressLine1 = new CustomerOrderAddressField();
                customerOrderAddressLine1.setFieldName("addressLine1");
                customerOrderAddressLine1.setFieldValue(address3.getFieldValue());
                customerOrderAddressLine1.setLabel("addressline1");
                customerOrderAddressFields.add(customerOrderAddressLine1);

                CustomerOrderAddressField customerOrderAddressLine2 = new CustomerOrderAddressField();
                customerOrderAddressLine2.setFieldName("addressLine2");
                customerOrderAddressLine2.setFieldValue(address4.getFieldValue());
                customerOrderAddressLine2.setLabel("addressline2");
                customerOrderAddressFields.add(customerOrderAddressLine2);

                CustomerOrderAddressField customerOrderPostCode = new CustomerOrderAddressField();
                customerOrderPostCode.setFieldName("postcode");
                customerOrderPostCode.setFieldValue(address5.getFieldValue());
                customerOrderPostCode.setLabel("postcode");
                customerOrderAddressFields.add(customerOrderPostCode);
            }
            customerOrderAddress.setCustomerOrderAddressFields(customerOrderAddressFields);
            customerOrder.setCustomerOrderAddress(customerOrderAddress);
        }
        customerOrder.setCustomerId(customer.getId());
        customerOrder.setBranchId(branch.getId());
        // Amount and subtotal both start at the cart total. Amount stays the food value used by
        // the taxes and the discount-rule thresholds. The subtotal later gains the delivery charge
        // and loses the order and promo-code discounts.
        customerOrder.setAmount(BigDecimal.valueOf(Util.getTotalPrice(shoppingCart.getItems())));
        customerOrder.setSubTotal(BigDecimal.valueOf(Util.getTotalPrice(shoppingCart.getItems())));
        // Each order built here starts as PENDING and carries the transaction id obtained in the
        // previous step.
        customerOrder.setOrderStatus("PENDING");
        customerOrder.setTransId(tran_id);
        setCustomerOrderSendSettings(customerOrder, branch);
        customerOrder.setCustomerPhone(customer.getPhone());
        customerOrder.setCustomerFirstName(customer.getFirstName());
        customerOrder.setCustomerLastName(customer.getLastName());
        customerOrder.setSpecialInstructions(edtInstructions.getText().toString());
        // getLocalIpAddress returns null when it finds no non-loopback address, and that null is
        // stored as the IP address.
        customerOrder.setIpAddress(getLocalIpAddress());

        // Maps the localized label back to its code; a label that matches none of the three is
        // sent unchanged.
        if (orderType.equals(getString(R.string.storeinfo_collection))) {
            customerOrder.setOrderType("COLLECTION");
        } else if (orderType.equals(getString(R.string.storeinfo_delivery))) {
            customerOrder.setOrderType("DELIVERY");
        } else if (orderType.equals(getString(R.string.storeinfo_curb_side))) {
            customerOrder.setOrderType("CURB-SIDE");
        } else {
            customerOrder.setOrderType(orderType);
        }
        // By this point paymentMethods holds the code set by the payment listener, not the label.
        customerOrder.setPaymentType(paymentMethods);
        // Replaces the localized words with fixed text: '<asap_around> 45 <minutes>' becomes 'ASAP
        // (AROUND 45 minutes)'. A clock entry such as 15:30 passes through unchanged.
        customerOrder.setOrderTime(orderTime.replace(
                getResources().getString(R.string.asap_around),
                "ASAP (AROUND").replace(getResources().getString(R.string.minutes),
                "minutes)"));
        customerOrder.setPromoCode(edtPromoCode.getText().toString());
        // The promo code is recorded now, but its discount stays zero until
        // calculatePromoCodeDiscounts sets it.
        customerOrder.setPromoCodeDiscount(BigDecimal.ZERO);
        // Continues by reloading the branch before any zone or minimum check runs.
        findBranchByID(customerOrder);
    }

    /**
     * Builds one CustomerOrderTax for each branch tax whose order type is this order's type or
     * ALL. Charge mode 2 multiplies the rate by a base that the tax rule chooses; charge mode 1
     * uses the rate itself as the amount. The taxes are attached to the order but not added to its
     * subtotal here.
     */
    private void setCustomerOrderTaxes(CustomerOrder customerOrder) {
        BigDecimal taxAmount = BigDecimal.ZERO;
        Collection<CustomerOrderTax> customerOrderTaxes = new LinkedList<>();
        for (Tax thisTax : branch.getTaxes()) {
            if (!thisTax.getOrderType().equals(customerOrder.getOrderType()) && !thisTax.getOrderType().equals(OrderType.ALL.toString())) {
                continue;
            }

            // APPLY_ON_FOOD and APPLY_ON_SUBTOTAL both use the amount as the base, and the fee
            // rules add the delivery charge or the surcharge to it. For example, amount 20.00,
            // delivery 2.50 and rate 0.10 under APPLY_ON_FOOD_AND_DELIVERY_FEE give
            // (20.00+2.50)×0.10 = 2.25.
            if (thisTax.getTaxRule().equals(TaxRule.APPLY_ON_FOOD.toString())) {
                if (thisTax.getChargeMode() == 2) {
                    taxAmount = customerOrder.getAmount().multiply(thisTax.getRate());
                }
            } else if (thisTax.getTaxRule().equals(TaxRule.APPLY_ON_SUBTOTAL.toString())) {
                if (thisTax.getChargeMode() == 2) {
                    // The subtotal before the delivery charge and surcharge were added to it,
                    // which is the cart total that the amount holds.
                    taxAmount = customerOrder.getAmount().multiply(thisTax.getRate());
                }
            } else if (thisTax.getTaxRule().equals(TaxRule.APPLY_ON_FOOD_AND_DELIVERY_FEE.toString())) {
                if (thisTax.getChargeMode() == 2) {
                    // This base reads the delivery charge at the time taxes are built, which is
                    // after createBrachDeliveryZone sets the charge.
                    taxAmount = customerOrder.getAmount().add(customerOrder.getDeliveryCharge()).multiply(thisTax.getRate());
                }
            } else if (thisTax.getTaxRule().equals(TaxRule.APPLY_ON_FOOD_AND_CARD_FEE.toString())) {
                if (thisTax.getChargeMode() == 2) {
                    // Reads whatever surcharge the order holds when postData's result arrives,
                    // which is why taxes are built only after chargeSurcharge returns.
                    taxAmount = customerOrder.getAmount().add(customerOrder.getSurCharge()).multiply(thisTax.getRate());
                }
            }
            // Charge mode 1 overrides any computed value, so a rate of 1.50 gives a tax of 1.50
            // whatever the base.
            if (thisTax.getChargeMode() == 1) {
                taxAmount = thisTax.getRate();
            }
            CustomerOrderTax customerOrderTax = new CustomerOrderTax();
            customerOrderTax.setOrderType(customerOrder.getOrderType());
            customerOrderTax.setTaxRule(thisTax.getTaxRule());
            customerOrderTax.setTaxLabel(thisTax.getTaxLabel());
            customerOrderTax.setRate(thisTax.getRate());
            customerOrderTax.setTaxAmount(taxAmount);
            customerOrderTax.setChargeMode(thisTax.getChargeMode());
            customerOrderTax.setCustomerOrderId(customerOrder.getId());
            customerOrderTaxes.add(customerOrderTax);
        }
        customerOrder.setCustomerOrderTaxes(customerOrderTaxes);
    }

    /**
     * Reloads the branch from BranchService by id, so the zone lookup uses the server's delivery
     * zones rather than the copy held since the dialog opened; the boolean argument is passed as
     * false. A null result or an exception stops the chain with a response error.
     */
    private void findBranchByID(final CustomerOrder customerOrder) {
        final BranchService newBranchService = new BranchService();
        newBranchService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Branch>() {
            @Override
            protected Branch doInBackground(Void... voids) {
                Branch branch = null;
                try {
                    // The local variable shadows the field, hence the explicit
                    // CheckOutDialog.this.branch to read the current id.
                    branch = newBranchService.findBranchByID(false, CheckOutDialog.this.branch.getId());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return branch;
            }

            @Override
            protected void onPostExecute(Branch newBranch) {
                if (newBranch != null) {
                    createBrachDeliveryZone(newBranch, customerOrder);
                } else {
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Runs the local checks in order and stops at the first failure with a toast and a cancelled
     * progress dialog. The order is: delivery zone found, zone minimum, non-empty cart for
     * collection and curb-side, then the delivery charge, the branch-postcode zone minimum and the
     * payment-method minimum. Delivery under CITYPOLYGON skips the zone steps and is charged
     * nothing; an order that passes goes to postData.
     */
    private void createBrachDeliveryZone(final Branch newBranch, final CustomerOrder customerOrder) {

        if ("DELIVERY".equals(customerOrder.getOrderType())) {
            if (!company.getDeliveryZoneType().equals("CITYPOLYGON")) {
                DeliveryZone branchDeliveryZone = findDeliveryZoneByBranch(activity.company, newBranch, customerOrder);
                // Finding no matching zone ends checkout. The message is chosen by the company's
                // zone type (area, zip code or the second zip-code form), compared without
                // whitespace and ignoring case.
                if (branchDeliveryZone == null) {
                    if (activity.company.getDeliveryZoneType().replaceAll("\\s+", "").equalsIgnoreCase(DeliveryZoneType.CITYAREA.toString().replaceAll("\\s+", ""))) {
                        Toast.makeText(activity, getResources().getString(R.string.dont_deliver_to_area), Toast.LENGTH_SHORT).show();
                    } else if (activity.company.getDeliveryZoneType().replaceAll("\\s+", "").equalsIgnoreCase(DeliveryZoneType.ZIPCODE.toString().replaceAll("\\s+", ""))) {
                        Toast.makeText(activity, getResources().getString(R.string.dont_deliver_to_zipcode), Toast.LENGTH_SHORT).show();
                    } else if (activity.company.getDeliveryZoneType().replaceAll("\\s+", "").equalsIgnoreCase(DeliveryZoneType.ZIPCODE2.toString().replaceAll("\\s+", ""))) {
                        Toast.makeText(activity, getResources().getString(R.string.dont_deliver_to_zipcode2), Toast.LENGTH_SHORT).show();
                    }
                    mProgressBar.cancel();
                    return;
                } else {
                    // Re-orders skip the zone minimum. getMinOrder formats the minimum shown in
                    // the toast and gives an empty string when it finds no zone.
                    if (!isReOrder) {
                        boolean isMinimumDeliveryAmountByDeliveryZone = validateMinimumDeliveryAmountByDeliveryZone(shoppingCart, branchDeliveryZone);
                        if (!isMinimumDeliveryAmountByDeliveryZone) {
                            Toast.makeText(activity, getResources().getString(R.string.value_minimum_is) + " " + getMinOrder(customerOrder), Toast.LENGTH_SHORT).show();
                            mProgressBar.cancel();
                            return;
                        }
                    }
                }
            }
        }

        // Collection and curb-side only require a cart total above zero; the message reports an
        // empty cart.
        if ("COLLECTION".equals(customerOrder.getOrderType()) || "CURB-SIDE".equals(customerOrder.getOrderType())) {
            boolean minimumCollectionAmount = validateMinimumCollection(shoppingCart);
            if (!minimumCollectionAmount) {
                Toast.makeText(activity, "Your shopping cart is empty.", Toast.LENGTH_SHORT).show();
                mProgressBar.cancel();
                return;
            }
        }

        if ("DELIVERY".equals(customerOrder.getOrderType())) {
            if (!company.getDeliveryZoneType().equals("CITYPOLYGON")) {
                // The zone is looked up again with the same branch and order, so it matches the
                // one that passed the check above.
                DeliveryZone branchDeliveryZone = findDeliveryZoneByBranch(activity.company, newBranch, customerOrder);
                BigDecimal deliveryCharge = getDeliveryChargeByDeliveryZoneAndAmount(shoppingCart, branchDeliveryZone);
                customerOrder.setDeliveryCharge(deliveryCharge);
                // Only the subtotal grows by the delivery charge; the amount keeps the food value.
                customerOrder.setSubTotal(customerOrder.getSubTotal().add(customerOrder.getDeliveryCharge()));
            } else {
                customerOrder.setDeliveryCharge(BigDecimal.ZERO);
            }
        } else {
            customerOrder.setDeliveryCharge(BigDecimal.ZERO);
        }

        if (!isReOrder) {
            // This overload compares the cart with zones matching the branch's own postcode
            // out-code; a positive return is the minimum that was not reached.
            double minimumOrderFromPaymentMethod = validateMinimumAmountPaymentMethod(Util.getTotalPrice(shoppingCart.getItems()));
            if (minimumOrderFromPaymentMethod > 0.0) {
                Toast.makeText(activity, "The minimum food order value is " + getMinOrder(customerOrder), Toast.LENGTH_SHORT).show();
                mProgressBar.cancel();
            } else {
                // Turns the localized order type and the payment entry into the codes the payment
                // methods store. Any payment other than CARD, the card label or MPESA is treated
                // as CASH.
                String strOrderType = "DELIVERY";
                if (orderType.equals(getResources().getString(R.string.storeinfo_collection))) {
                    strOrderType = "COLLECTION";
                }
                if (orderType.equals(getResources().getString(R.string.storeinfo_curb_side))) {
                    strOrderType = "CURB-SIDE";
                }
                String strPaymentMethods = "CASH";
                if (paymentMethods.equals("CARD") || paymentMethods.equals(getResources().getString(R.string.card))) {
                    strPaymentMethods = "CARD";
                } else if (paymentMethods.equals("MPESA")) {
                    strPaymentMethods = "MPESA";
                }

                // For example, an enabled CARD method for DELIVERY with minimum 10.00 and a cart
                // of 8.00 returns 10.00, so the toast names CARD, DELIVERY and the formatted
                // 10.00, and checkout stops.
                double minimumAmountPaymentMethod2 = validateMinimumAmountPaymentMethod(Util.getTotalPrice(shoppingCart.getItems()), strOrderType, strPaymentMethods);
                if (minimumAmountPaymentMethod2 > 0.0) {
                    Toast.makeText(activity, "The minimum order amount for " + strPaymentMethods + " and " + strOrderType + " is " + Util.convertStringCurrencyFomatter(activity.company, minimumAmountPaymentMethod2), Toast.LENGTH_SHORT).show();
                    mProgressBar.cancel();
                } else {
                    this.postData(customerOrder);
                }
            }
        } else {
            postData(customerOrder);
        }
    }

    /**
     * Returns the minimum of the first enabled method matching the order type and payment code
     * when the cart is below it, and 0 otherwise. Only that first match is considered, and with no
     * match the result is 0.
     */
    private double validateMinimumAmountPaymentMethod(double value, String strOrderType, String strPaymentMethods) {
        for (PaymentMethod paymentMethod : branch.getPaymentMethods()) {
            if (!paymentMethod.getStatus().equals("ENABLED")
                    || !paymentMethod.getOrderType().equals(strOrderType)
                    || !paymentMethod.getPaymentType().equals(strPaymentMethods)
                    ) {
                continue;
            }

            if (value < paymentMethod.getMinimumAmount().doubleValue()) {
                return paymentMethod.getMinimumAmount().doubleValue();
            }
            break;

        }
        return 0;
    }

    /**
     * True when the cart total reaches the zone's minimum: with a minimum of 15.00, a cart of
     * 15.00 passes and 14.99 fails.
     */
    private boolean validateMinimumDeliveryAmountByDeliveryZone(ShoppingCart shoppingCart, DeliveryZone deliveryZoneBranch) {

        if (Util.getTotalPrice(shoppingCart.getItems()) < deliveryZoneBranch.getMinimumDelivery().doubleValue()) {
            return false;
        }
        return true;
    }

    /**
     * Fails on a null cart or on a total of zero or less.
     */
    private boolean validateMinimumCollection(ShoppingCart shoppingCart) {
        if (shoppingCart == null || Util.getTotalPrice(shoppingCart.getItems()) <= 0) {
            return false;
        }
        return true;
    }

    /**
     * For delivery, scans the branch's zones whose first zip-code part equals, ignoring case, the
     * out-code of the branch's own postcode, and returns the first zone minimum the cart falls
     * short of. Zones with an empty first part are skipped even when the out-code is empty too.
     * Collection and curb-side return 0.
     */
    private double validateMinimumAmountPaymentMethod(double valueShoppingCart) {
        double minimumAmount = 0;
        if (!orderType.equals(getString(R.string.storeinfo_collection)) && !orderType.equals(getString(R.string.storeinfo_curb_side))) {
            String postCode = branch.getPostCode();
            PostCodeSplitterUtil postCodeSplitterUtil = new PostCodeSplitterUtil(postCode);
            String firstPartZipCode = postCodeSplitterUtil.getOutCode();
            firstPartZipCode = (firstPartZipCode == null ? "" : firstPartZipCode);
            for (DeliveryZone deliveryZone : branch.getDeliveryZones()) {
                String firstPartDeliveryzone = "";
                if (deliveryZone.getFirstPartZipCode() != null) {
                    firstPartDeliveryzone = deliveryZone.getFirstPartZipCode();
                }
                if (firstPartDeliveryzone.toLowerCase().equals(firstPartZipCode.toLowerCase())) {
                    if (firstPartDeliveryzone.equals("")) {
                        continue;
                    }
                    minimumAmount = deliveryZone.getMinimumDelivery().doubleValue();
                    if (valueShoppingCart < minimumAmount) {
                        return minimumAmount;
                    }
                }
            }
            return 0;
        }
        return minimumAmount;
    }

    /**
     * Finds the branch zone for a delivery order according to the company's zone type. When
     * several zones match, the last one in iteration order wins, and null means none matched or
     * the type is not handled. It reads the order address, which only delivery orders have.
     */
    private DeliveryZone findDeliveryZoneByBranch(Company company, Branch branch, CustomerOrder customerOrder) {
        DeliveryZone deliveryZone = null;
        if (company.getDeliveryZoneType().replaceAll("\\s+", "").equalsIgnoreCase(DeliveryZoneType.CITYAREA.toString().replaceAll("\\s+", ""))) {
            for (DeliveryZone thisDeliveryZone : branch.getDeliveryZones()) {
                String city = "", area = "";
                // With no order address fields, city and area come from the activity's current
                // selection. Otherwise they come from the customer's saved address whose id equals
                // the order address id. This lookup is repeated for each zone.
                Collection<CustomerOrderAddressField> customerOrderAddressFields = customerOrder.getCustomerOrderAddress().getCustomerOrderAddressFields();
                if (customerOrderAddressFields == null || customerOrderAddressFields.isEmpty()) {
                    city = activity.city.getCity();
                    area = activity.area.getArea();
                    // Returns null only when both city and area are null; a single null value just
                    // fails the zone comparison, because equalsIgnoreCase(null) is false.
                    if (city == null && area == null) {
                        return null;
                    }
                } else {
                    int currentSelectedOrderAddressIdForDelivery = customerOrder.getCustomerOrderAddress().getId();
                    for (Address currentAddress : customer.getAddresses()) {
                        if (currentAddress.getId().intValue() == currentSelectedOrderAddressIdForDelivery) {

                            for (AddressField addressField : currentAddress.getAddressFields()) {
                                if (addressField.getFieldName().equalsIgnoreCase("city")) {
                                    city = addressField.getFieldValue();
                                } else if (addressField.getFieldName().equalsIgnoreCase("area")) {
                                    area = addressField.getFieldValue();
                                }
                            }
                        }
                    }

                }
                if ((thisDeliveryZone.getArea().equalsIgnoreCase(area)) && (thisDeliveryZone.getCity().equalsIgnoreCase(city))) {
                    deliveryZone = thisDeliveryZone;
                }
            }
        } else if (company.getDeliveryZoneType().equalsIgnoreCase(DeliveryZoneType.ZIPCODE.toString())) {
            for (DeliveryZone thisDeliveryZone : branch.getDeliveryZones()) {
                String zipcode = "";
                Collection<CustomerOrderAddressField> customerOrderAddressFields = customerOrder.getCustomerOrderAddress().getCustomerOrderAddressFields();
                // ZIPCODE takes the last field named zipcode or postcode; creatCustomerOrder
                // writes postcode, so delivery orders built there provide it under that name.
                if (customerOrderAddressFields == null || customerOrderAddressFields.isEmpty()) {
                    zipcode = activity.postCode;
                    if (zipcode == null) {
                        return null;
                    }
                } else {
                    for (CustomerOrderAddressField customerOrderAddressField : customerOrderAddressFields) {
                        if (customerOrderAddressField.getFieldName().equalsIgnoreCase("zipcode") ||
                                customerOrderAddressField.getFieldName().equalsIgnoreCase("postcode")) {
                            zipcode = customerOrderAddressField.getFieldValue();
                        }
                    }
                }
                if (thisDeliveryZone.getZipCode().equalsIgnoreCase(zipcode)) {
                    deliveryZone = thisDeliveryZone;
                }
            }
        } else if (company.getDeliveryZoneType().equalsIgnoreCase(DeliveryZoneType.ZIPCODE2.toString())) {
            // ZIPCODE2 splits the order postcode with PostCodeSplitterUtil and keeps the out-code
            // and only the first character of the in-code. The in-code must be non-empty, or
            // charAt(0) throws.
            String zipCode = "";
            for (CustomerOrderAddressField customerOrderAddressField : customerOrder.getCustomerOrderAddress().getCustomerOrderAddressFields()) {
                if (customerOrderAddressField.getFieldName().equalsIgnoreCase("postcode")) {
                    zipCode = customerOrderAddressField.getFieldValue();
                }
            }
            final String firstPartZipCode = new PostCodeSplitterUtil(zipCode).getOutCode();
            final String secondPartZipCode = String.valueOf(new PostCodeSplitterUtil(zipCode).getInCode().charAt(0));
            boolean deliveryZoneFlag = false;
            // Exact match first, with out-code and second part both equal ignoring case. For
            // example, out-code X with an in-code starting with 2 matches a zone stored as X and
            // 2.
            for (DeliveryZone thisDeliveryZone : branch.getDeliveryZones()) {
                if (thisDeliveryZone.getFirstPartZipCode().equalsIgnoreCase(firstPartZipCode) && thisDeliveryZone.getSecondPartZipCode().equalsIgnoreCase(secondPartZipCode)) {
                    deliveryZone = thisDeliveryZone;
                    deliveryZoneFlag = true;
                }
            }

            if (branch.getDeliveryZones().size() == 0) {
                deliveryZone = null;
            }
            // Fallback among zones with the same out-code: a zone whose second part is empty, or
            // whose second part is contained in the single character, matches, and the last such
            // zone wins.
            if (!deliveryZoneFlag) {
                for (DeliveryZone thisDeliveryZone : branch.getDeliveryZones()) {
                    if (thisDeliveryZone.getFirstPartZipCode().equalsIgnoreCase(firstPartZipCode)) {
                        if (thisDeliveryZone.getSecondPartZipCode().length() == 0) {
                            deliveryZone = thisDeliveryZone;
                        } else if (secondPartZipCode.contains(thisDeliveryZone.getSecondPartZipCode())) {
                            deliveryZone = thisDeliveryZone;
                        }
                    }
                }
            }
        }
        return deliveryZone;
    }

    /**
     * Carts strictly above the zone's free-delivery threshold get getDeliveryFee, and others get
     * getLessThanFreeDeliveryCharge. With a threshold of 20.00, a 25.00 cart gets the first and a
     * 20.00 cart the second.
     */
    private BigDecimal getDeliveryChargeByDeliveryZoneAndAmount(ShoppingCart shoppingCart, DeliveryZone deliveryZoneBranch) {
        if (Util.getTotalPrice(shoppingCart.getItems()) > deliveryZoneBranch.getMinimumFreeDelivery().doubleValue()) {
            return deliveryZoneBranch.getDeliveryFee();
        } else {
            return deliveryZoneBranch.getLessThanFreeDeliveryCharge();
        }
    }

    /**
     * Returns the first branch method whose payment type and order type codes match, whatever its
     * status, and also stores it in the paymentMethod field. It is called from postData's
     * doInBackground, so the field is written on the worker thread and read later in
     * updateCustomer's onPostExecute. With no match it returns null and leaves the field as it
     * was.
     */
    private PaymentMethod setPaymentMethod(Branch branch, String paymentMethod, String orderType) {
        Collection<PaymentMethod> paymentMethods = branch.getPaymentMethods();
        for (PaymentMethod method : paymentMethods) {
            if (method.getPaymentType().toString().equals(paymentMethod)
                    && method.getOrderType().toString().equals(orderType)
                    ) {
                this.paymentMethod = method;
                return method;
            }
        }
        return null;
    }

    /**
     * Derives the order-type and payment codes again, then asks PaymentMethodRuleService to apply
     * the surcharge for the matching method on a background thread. On success the returned order
     * goes on to taxes and discounts; a null result stops the chain with a response error.
     */
    private void postData(final CustomerOrder customerOrder) {
        String strOrderType = "DELIVERY";
        if (orderType.equals(getResources().getString(R.string.storeinfo_collection))) {
            strOrderType = "COLLECTION";
        }
        if (orderType.equals(getResources().getString(R.string.storeinfo_curb_side))) {
            strOrderType = "CURB-SIDE";
        }

        String strPaymentMethods = "CASH";
        if (paymentMethods.equals("CARD") || paymentMethods.equals(getResources().getString(R.string.card))) {
            strPaymentMethods = "CARD";
        } else if (paymentMethods.equals("MPESA")) {
            strPaymentMethods = "MPESA";
        }
        // Final copies let the anonymous task capture the codes.
        final String finalStrOrderType = strOrderType;
        final String finalStrPaymentMethods = strPaymentMethods;
        final PaymentMethodRuleService paymentMethodRuleService = new PaymentMethodRuleService();
        paymentMethodRuleService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, CustomerOrder>() {
            @Override
            protected CustomerOrder doInBackground(Void... voids) {
                return paymentMethodRuleService.chargeSurcharge(customerOrder, setPaymentMethod(branch, finalStrPaymentMethods, finalStrOrderType));
            }

            @Override
            protected void onPostExecute(CustomerOrder newCustomerOrder) {
                if (newCustomerOrder != null) {
                    // After the surcharge, the taxes are built and the chain goes to the
                    // server-side discount calculation.
                    setCustomerOrderTaxes(newCustomerOrder);
                    // From here the chain carries the order object returned by the service, not
                    // the one built in creatCustomerOrder, and that returned object reaches
                    // OrderSummaryDialog.
                    calculateDiscounts(newCustomerOrder);
                } else {
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Local surcharge rule. There is no surcharge when the subtotal is below the method's free
     * amount and that free amount is at least the method's minimum. Otherwise mode 1 adds the
     * charge as a flat sum, mode 2 multiplies the amount by it, and other modes add nothing. The
     * surcharge is then added to the subtotal in double arithmetic; for example, mode 2 with
     * amount 30.00 and charge 0.02 adds 0.60.
     */
    private CustomerOrder processSurcharge(CustomerOrder customerOrder, PaymentMethod paymentMethod) {
        BigDecimal surCharge = paymentMethod.getCharge();
        if ((customerOrder.getSubTotal().doubleValue() < paymentMethod.getFreeAmount().doubleValue())
                && (paymentMethod.getFreeAmount().doubleValue() >= paymentMethod.getMinimumAmount().doubleValue())) {
            customerOrder.setSurCharge(BigDecimal.ZERO);
        } else {
            if (paymentMethod.getChargeMode() == 1) {
                customerOrder.setSurCharge(surCharge);
            } else if (paymentMethod.getChargeMode() == 2) {
                customerOrder.setSurCharge(BigDecimal.valueOf(customerOrder.getAmount().doubleValue() * surCharge.doubleValue()));
            } else {
                customerOrder.setSurCharge(BigDecimal.ZERO);
            }
        }
        customerOrder.setSubTotal(BigDecimal.valueOf(customerOrder.getSubTotal().doubleValue() + customerOrder.getSurCharge().doubleValue()));
        return customerOrder;
    }

    /**
     * Local pre-check for the order discount. When the matching rule is active, not archived and
     * not expired, a use-once rule has its past use checked and other rules go to
     * calculateDiscounts. A missing, inactive or expired rule skips to the promo-code checks.
     */
    private void checkDiscounts(final CustomerOrder customerOrder) {
        customerOrder.setOrderDiscount(BigDecimal.ZERO);
        // Order discounts
        OrderDiscountRule orderDiscountRule = getOrderDiscountRuleByOrderTypeAndPaymentType(customerOrder, branch.getOrderDiscountRules(), orderType, paymentMethods);
        if (orderDiscountRule != null && orderDiscountRule.getActive() && !orderDiscountRule.getArchive()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date dateExpiry = new Date(), dateCurrent = new Date();
            try {
                // A rule without an expiry date takes today's date in the branch time zone, so it
                // does not count as expired. A ParseException is printed and leaves any date not
                // yet parsed at the current instant.
                dateExpiry = sdf.parse(orderDiscountRule.getExpiryDate() != null ? orderDiscountRule.getExpiryDate() : DateUtil.getCurrentDate(branch.getTimeZone()));
                dateCurrent = sdf.parse(DateUtil.getCurrentDate(branch.getTimeZone()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A rule counts as expired only when its expiry day is before today; a rule expiring
            // today still applies.
            if (dateExpiry.compareTo(dateCurrent) < 0) {
                checkPromoCodeDiscounts(customerOrder);
            } else {
                if (orderDiscountRule.isUseOnceOnly()) {
                    findOrderDiscountRuleTransactions(orderDiscountRule.getId(), customerOrder);
                } else {
                    calculateDiscounts(customerOrder);
                }
            }
        } else {
            checkPromoCodeDiscounts(customerOrder);
        }
    }

    /**
     * Lets OrderDiscountRuleService compute the order discount on the server. The returned
     * discount is copied onto this order and subtracted from its subtotal; for example, a subtotal
     * of 32.50 and a discount of 3.00 leave 29.50. The promo-code step follows.
     */
    private void calculateDiscounts(final CustomerOrder customerOrder) {
        customerOrder.setOrderDiscount(BigDecimal.ZERO);
        final OrderDiscountRuleService orderDiscountRuleService = new OrderDiscountRuleService();
        orderDiscountRuleService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, CustomerOrder>() {
            @Override
            protected CustomerOrder doInBackground(Void... voids) {
                return orderDiscountRuleService.calculateDiscounts(branch, customerOrder);
            }

            @Override
            protected void onPostExecute(CustomerOrder newCustomerOrder) {
                if (newCustomerOrder != null) {
                    // Only the discount value is taken from the returned order; the other fields
                    // of customerOrder are kept as they are.
                    double orderDiscount = newCustomerOrder.getOrderDiscount().doubleValue();
                    customerOrder.setOrderDiscount(BigDecimal.valueOf(orderDiscount));
                    customerOrder.setSubTotal(BigDecimal.valueOf(customerOrder.getSubTotal().doubleValue() - orderDiscount));
                    calculatePromoCodeDiscounts(customerOrder);
                } else {
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Looks up this customer's past uses of a use-once order discount rule. Any past use skips the
     * discount and goes to the promo-code checks, none lets calculateDiscounts apply it, and a
     * failed lookup stops the chain with a response error.
     */
    private void findOrderDiscountRuleTransactions(final Integer orderDiscountRuleId, final CustomerOrder customerOrder) {
        final OrderDiscountRuleTransactionService orderDiscountRuleTransactionService = new OrderDiscountRuleTransactionService();
        orderDiscountRuleTransactionService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<OrderDiscountRuleTransaction>>() {
            @Override
            protected Collection<OrderDiscountRuleTransaction> doInBackground(Void... voids) {

                Collection<OrderDiscountRuleTransaction> orderDiscountRuleTransactions = null;
                try {
                    orderDiscountRuleTransactions = orderDiscountRuleTransactionService.findOrderDiscountRuleTransactions(orderDiscountRuleId, customer.getId());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return orderDiscountRuleTransactions;
            }

            @Override
            protected void onPostExecute(Collection<OrderDiscountRuleTransaction> orderDiscountRuleTransactions) {
                if (orderDiscountRuleTransactions != null) {
                    if (orderDiscountRuleTransactions.size() > 0) {
                        checkPromoCodeDiscounts(customerOrder);
                    } else {
                        calculateDiscounts(customerOrder);
                    }
                } else {
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Local promo-code pre-check. With a non-empty code it finds the matching rule: an expired
     * rule shows a message dialog, a use-once rule has its past use checked, and other valid rules
     * go to calculatePromoCodeDiscounts. No code, or no valid rule, continues to
     * checkLanguageLocale without a promo discount.
     */
    private void checkPromoCodeDiscounts(final CustomerOrder customerOrder) {
        if (!edtPromoCode.getText().toString().equals("")) {
            customerOrder.setPromoCode(edtPromoCode.getText().toString());
            customerOrder.setPromoCodeDiscount(BigDecimal.ZERO);
            PromoCodeDiscountRule promoCodeDiscountRule = getPromoCodeDiscountRuleByOrderTypeAndPaymentType(customerOrder, branch.getPromoCodeDiscountRules(), orderType, paymentMethods, edtPromoCode.getText().toString());
            if (promoCodeDiscountRule != null && promoCodeDiscountRule.getActive() && !promoCodeDiscountRule.getArchive()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date dateExpiry = new Date(), dateCurrent = new Date();
                try {
                    dateExpiry = sdf.parse(promoCodeDiscountRule.getExpiryDate() != null ? promoCodeDiscountRule.getExpiryDate() : DateUtil.getCurrentDate(branch.getTimeZone()));
                    dateCurrent = sdf.parse(DateUtil.getCurrentDate(branch.getTimeZone()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (dateExpiry.compareTo(dateCurrent) < 0) {
                    showDialogPromoCodeNotAllow(getResources().getString(R.string.this_coupon_expired), customerOrder);
                } else {
                    if (promoCodeDiscountRule.isUseOnceOnly()) {
                        findPromoCodeDiscountRuleTransactions(promoCodeDiscountRule.getId(), customerOrder);
                    } else {
                        calculatePromoCodeDiscounts(customerOrder);
                    }
                }
            } else {
                checkLanguageLocale(customerOrder);
            }
        } else {
            checkLanguageLocale(customerOrder);
        }
    }

    /**
     * Lets PromoCodeDiscountRuleService compute the promo discount on the server when a code was
     * typed, copies it onto the order and subtracts it from the subtotal. An empty code goes
     * straight to checkLanguageLocale.
     */
    private void calculatePromoCodeDiscounts(final CustomerOrder customerOrder) {
        if (!edtPromoCode.getText().toString().equals("")) {
            customerOrder.setPromoCode(edtPromoCode.getText().toString());
            customerOrder.setPromoCodeDiscount(BigDecimal.ZERO);
            final PromoCodeDiscountRuleService promoCodeDiscountRuleService = new PromoCodeDiscountRuleService();
            promoCodeDiscountRuleService.setRestTemplate(new RestTemplate());
            new AsyncTask<Void, Void, CustomerOrder>() {
                @Override
                protected CustomerOrder doInBackground(Void... voids) {
                    return promoCodeDiscountRuleService.calculatePromoCodeDiscounts(branch, customerOrder);
                }

                @Override
                protected void onPostExecute(CustomerOrder newCustomerOrder) {
                    if (newCustomerOrder != null) {
                        double promoCodeDiscount = newCustomerOrder.getPromoCodeDiscount().doubleValue();
                        customerOrder.setPromoCodeDiscount(BigDecimal.valueOf(promoCodeDiscount));
                        customerOrder.setSubTotal(BigDecimal.valueOf(customerOrder.getSubTotal().doubleValue() - promoCodeDiscount));
                        checkLanguageLocale(customerOrder);
                    } else {
                        Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                        mProgressBar.cancel();
                    }
                }
            }.execute();
        } else {
            checkLanguageLocale(customerOrder);
        }
    }

    /**
     * Same pattern for a use-once promo code: any past use by this customer shows the already-used
     * message, and none lets the discount be computed.
     */
    private void findPromoCodeDiscountRuleTransactions(final Integer promoCodeDiscountRuleId, final CustomerOrder customerOrder) {
        final PromoCodeDiscountRuleTransactionService promoCodeDiscountRuleTransactionService = new PromoCodeDiscountRuleTransactionService();
        promoCodeDiscountRuleTransactionService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<PromoCodeDiscountRuleTransaction>>() {
            @Override
            protected Collection<PromoCodeDiscountRuleTransaction> doInBackground(Void... voids) {
                Collection<PromoCodeDiscountRuleTransaction> promoCodeDiscountRuleTransactions = null;
                try {
                    promoCodeDiscountRuleTransactions = promoCodeDiscountRuleTransactionService.findPromoCodeDiscountRuleTransactions(promoCodeDiscountRuleId, customer.getId());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return promoCodeDiscountRuleTransactions;
            }

            @Override
            protected void onPostExecute(Collection<PromoCodeDiscountRuleTransaction> promoCodeDiscountRuleTransactions) {
                if (promoCodeDiscountRuleTransactions != null) {
                    if (promoCodeDiscountRuleTransactions.size() > 0) {
                        showDialogPromoCodeNotAllow(getResources().getString(R.string.you_already_used_coupon), customerOrder);
                    } else {
                        calculatePromoCodeDiscounts(customerOrder);
                    }
                } else {
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Cancels the chain's progress dialog and shows an alert that cannot be cancelled. OK opens a
     * fresh progress dialog and resumes at checkLanguageLocale, so checkout goes on with the promo
     * discount still zero while the typed code stays on the order.
     */
    private void showDialogPromoCodeNotAllow(final String msg, final CustomerOrder customerOrder) {
        mProgressBar.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mProgressBar = new ProgressDialog(getActivity());
                mProgressBar.setCancelable(false);
                mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
                mProgressBar.show();
                checkLanguageLocale(customerOrder);
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Updates the customer before saving. Push notifications are marked as received when the
     * OneSignal subscription is active. Language and country are then taken from the company
     * locale whose language_country string equals activity.languageCountry, or from the default
     * locale when that string is empty. The first matching locale is used, and updateCustomer is
     * called in each case.
     */
    private void checkLanguageLocale(final CustomerOrder customerOrder) {
        OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
        if (status != null) {
            // Only true is written; an unsubscribed state leaves the customer's flag unchanged.
            if (status.getSubscriptionStatus().getSubscribed()) {
                customer.setReceivePushNotification(true);
            }
        }
        if (!activity.languageCountry.equals("")) {
            if (activity.company.getLanguageLocales() != null) {
                for (int j = 0; j < activity.company.getLanguageLocales().size(); j++) {
                    LanguageLocale languageLocale = (LanguageLocale) activity.company
                            .getLanguageLocales().toArray()[j];
                    if ((languageLocale.getLanguage() + "_" + languageLocale
                            .getCountry()).equals(activity.languageCountry)) {
                        // A stored pair is replaced only when both country and language differ
                        // from the locale's; for example, a stored en/US against locale en/GB
                        // keeps en/US. A customer missing either value gets both from the locale.
                        if (customer.getLanguage() != null
                                && customer.getCountry() != null) {
                            if (!customer.getCountry().equals(
                                    languageLocale.getCountry())
                                    && !customer.getLanguage().equals(
                                    languageLocale.getLanguage())) {
                                customer.setCountry(languageLocale
                                        .getCountry());
                                customer.setLanguage(languageLocale
                                        .getLanguage());
                            }
                        } else {
                            customer.setCountry(languageLocale
                                    .getCountry());
                            customer.setLanguage(languageLocale
                                    .getLanguage());
                        }
                        break;
                    }
                }
            }
        } else {
            // Same rule, applied to the first locale flagged as default.
            if (activity.company.getLanguageLocales() != null) {
                for (int j = 0; j < activity.company.getLanguageLocales().size(); j++) {
                    LanguageLocale languageLocale = (LanguageLocale) activity.company
                            .getLanguageLocales().toArray()[j];
                    if (languageLocale.getIsDefault()) {
                        if (customer.getLanguage() != null
                                && customer.getCountry() != null) {
                            if (!customer.getCountry().equals(
                                    languageLocale.getCountry())
                                    && !customer.getLanguage().equals(
                                    languageLocale.getLanguage())) {
                                customer.setCountry(languageLocale
                                        .getCountry());
                                customer.setLanguage(languageLocale
                                        .getLanguage());
                            }
                        } else {
                            customer.setCountry(languageLocale
                                    .getCountry());
                            customer.setLanguage(languageLocale
                                    .getLanguage());
                        }
                        break;
                    }
                }

            }
        }
        updateCustomer(customerOrder);
    }

    /**
     * Sends the edited customer through CustomerService.update. On success it cancels the progress
     * dialog, caches the returned customer and opens OrderSummaryDialog with the cart, branch,
     * updated customer, priced order and stored payment method. Failure cancels the dialog and
     * shows a long response-error toast.
     */
    private void updateCustomer(final CustomerOrder customerOrder) {
        final CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Customer>() {
            @Override
            protected Customer doInBackground(Void... voids) {
                Customer newCustomer = null;
                try {
                    newCustomer = customerService.update(customer);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return newCustomer;
            }

            @Override
            protected void onPostExecute(Customer newCustomer) {
                if (newCustomer != null) {
                    mProgressBar.cancel();
                    saveSharedPreferences(newCustomer);
                    // Shown on the activity's fragment manager rather than this dialog's child
                    // manager, so the summary is not a child of this fragment.
                    new OrderSummaryDialog(shoppingCart, branch, newCustomer, customerOrder, paymentMethod).show(activity.getSupportFragmentManager(), "order_summary");
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(getActivity(), "Response Error", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Replaces the activity's customer and stores it as Gson JSON under the key customer in the
     * default shared preferences; commit writes synchronously.
     */
    private void saveSharedPreferences(Customer newCustomer) {
        activity.customer = newCustomer;
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String jsonCustommer = gson.toJson(newCustomer);
        prefsEditor.putString("customer", jsonCustommer);
        prefsEditor.commit();
    }

    /**
     * Copies the branch's fax, SMS and phone notification flags onto the order one to one.
     */
    private void setCustomerOrderSendSettings(CustomerOrder customerOrder, Branch branch) {
        /* Set SendFax, SendSMS and SendPhone */
        if (branch.getClientSendFax()) {
            customerOrder.setSendFax(true);
        } else {
            customerOrder.setSendFax(false);
        }
        if (branch.getClientSendSms()) {
            customerOrder.setSendSms(true);
        } else {
            customerOrder.setSendSms(false);
        }
        if (branch.getClientPhoneNotify()) {
            customerOrder.setPhoneNotify(true);
        } else {
            customerOrder.setPhoneNotify(false);
        }
    }

    /**
     * Returns the first non-loopback address of the first interface that has one, formatted by
     * Formatter.formatIpAddress from the address hash code, and logs it. When there is no such
     * address, or a SocketException occurs, the result is null.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        final String ipAddress = Formatter
                                .formatIpAddress(inetAddress.hashCode());
                        Log.i(getClass().getSimpleName(), "***** IP=" + ipAddress);
                        return ipAddress;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(getClass().getSimpleName(), ex.toString());
        }
        return null;
    }

    /**
     * Shows the saved address at the given position. It reloads the customer from the activity
     * first, so the position refers to the activity's current address list. Fields at indexes 0
     * and 1 form the title and the rest form the subtitle, skipping null or empty values: values
     * A, empty, C, D give title A and subtitle C, D.
     */
    public void setAddress(int position) {
        customer = activity.customer;
        tvDeliveryAddress.setText(getResources().getString(R.string.address));
        lnDetailAddress.setVisibility(View.VISIBLE);
        tvPostCode.setVisibility(View.VISIBLE);
        tvAddress.setVisibility(View.VISIBLE);
        imgDisclosureAddress.setVisibility(View.GONE);
        positionSelect = position;
        // When the collection is not empty, position must be a valid index into it, or toArray
        // indexing throws.
        if (customer.getAddresses().size() > 0) {
            address = (Address) customer.getAddresses().toArray()[position];
            activity.company.getAddressFieldRules();
            String title = "";
            String subTitle = "";
            for (int i = 0; i < address.getAddressFields().size(); i++) {
                AddressField addressField = (AddressField) address.getAddressFields().toArray()[i];
                if (addressField.getFieldValue() != null && !addressField.getFieldValue().equals("")) {
                    // The first two fields form the title, the rest the subtitle
                    if (i == 0 || i == 1) {
                        if (title.equals("")) {
                            title = addressField.getFieldValue();
                        } else {
                            title = title + ", " + addressField.getFieldValue();
                        }
                    } else {
                        if (subTitle.equals("")) {
                            subTitle = addressField.getFieldValue();
                        } else {
                            subTitle = subTitle + ", " + addressField.getFieldValue();
                        }
                    }
                }
            }
            tvAddress.setText(title);
            // Home, Apartment and Office are localized before the whole subtitle is upper-cased.
            tvPostCode.setText(subTitle.replace("Home", getResources().getString(R.string.home))
                    .replace("Apartment", getResources().getString(R.string.apartment))
                    .replace("Office", getResources().getString(R.string.office)).toUpperCase());
        } else {
            tvDeliveryAddress.setText(activity.getResources().getString(R.string.add_new_address));
            tvDeliveryAddress.setTypeface(tvDeliveryAddress.getTypeface(), Typeface.BOLD);
            imgDisclosureAddress.setVisibility(View.VISIBLE);
            lnDetailAddress.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the last three characters and removes spaces. A seven-character value with a space at
     * index 3 yields its first three characters, and a non-empty value shorter than three
     * characters makes substring throw.
     */
    private String getOutCodeFromPostCode(String postCode) {
        if (postCode != null && !postCode.equals("")) {
            int outEnd = postCode.length() - 3;
            return postCode.substring(0, outEnd).replace(" ", "");
        }
        return "";
    }

    /**
     * Formats the minimum of the first zone whose first zip-code part equals the out-code,
     * ignoring case; with no match it formats 0. Each zone needs a non-null first part.
     */
    private String getMinDeliveryAmount(String strOutCodeSearch, Collection<DeliveryZone> deliveryZones) {
        double minimumDelivery = 0.0;
        for (DeliveryZone deliveryZone : deliveryZones) {
            String tmpOutCode = deliveryZone.getFirstPartZipCode();
            if (tmpOutCode.toLowerCase().equals(strOutCodeSearch.toLowerCase())) {
                minimumDelivery = deliveryZone.getMinimumDelivery().doubleValue();
                break;
            }
        }
        return Util.convertStringCurrencyFomatter(activity.company, minimumDelivery);
    }

    /**
     * City and area must both match, ignoring case; the last match wins, and null means none
     * matched.
     */
    private DeliveryZone getDeliveryZone(Branch item, String strCity, String strArea) {
        DeliveryZone deliveryZone = null;
        for (DeliveryZone thisDeliveryZone : item.getDeliveryZones()) {
            if (thisDeliveryZone.getArea().toLowerCase().equals(strArea.toLowerCase())
                    && thisDeliveryZone.getCity().toLowerCase().equals(strCity.toLowerCase())) {
                deliveryZone = thisDeliveryZone;
            }
        }
        return deliveryZone;
    }

    /**
     * Matches the whole zip code, ignoring case; the last match wins.
     */
    private DeliveryZone getDeliveryZone(Branch item, String postCodeSearch) {
        DeliveryZone deliveryZone = null;
        for (DeliveryZone thisDeliveryZone : item.getDeliveryZones()) {
            if (thisDeliveryZone.getZipCode().toLowerCase().equals(postCodeSearch.toLowerCase())) {
                deliveryZone = thisDeliveryZone;
            }
        }
        return deliveryZone;
    }

    /**
     * Formats the minimum delivery amount for the toasts according to the zone type. ZIPCODE2 uses
     * the out-code of the order postcode and formats 0 when no zone matches. CITYAREA uses the
     * activity's city and area when set, and the address fields otherwise. ZIPCODE uses the
     * activity's postcode when it is non-empty, and the zipcode field otherwise. Other cases give
     * an empty string.
     */
    private String getMinOrder(CustomerOrder customerOrder) {
        if (activity.company.getDeliveryZoneType().equals("ZIPCODE2")) {
            String zipCode = "";
            for (CustomerOrderAddressField customerOrderAddressField : customerOrder.getCustomerOrderAddress()
                    .getCustomerOrderAddressFields()) {
                if (customerOrderAddressField.getFieldName().equalsIgnoreCase("postcode")) {
                    zipCode = customerOrderAddressField.getFieldValue();
                }
            }
            String strOutCodeSearch = getOutCodeFromPostCode(zipCode);
            return getMinDeliveryAmount(strOutCodeSearch, branch.getDeliveryZones());
        } else if (activity.company.getDeliveryZoneType().equals("CITYAREA")) {
            String area = "";
            String city = "";
            for (CustomerOrderAddressField customerOrderAddressField : customerOrder.getCustomerOrderAddress()
                    .getCustomerOrderAddressFields()) {
                if (customerOrderAddressField.getFieldName().replaceAll("\\s+", "").equalsIgnoreCase("City")) {
                    city = customerOrderAddressField.getFieldValue();
                } else if (customerOrderAddressField.getFieldName().replaceAll("\\s+", "").equalsIgnoreCase("Area")) {
                    area = customerOrderAddressField.getFieldValue();
                }
            }
            DeliveryZone deliveryZone = getDeliveryZone(branch,
                    activity.city != null ? activity.city.getCity() : city,
                    activity.area != null ? activity.area.getArea() : area);
            if (deliveryZone != null) {
                double minimumDelivery = deliveryZone.getMinimumDelivery().doubleValue();
                return Util.convertStringCurrencyFomatter(activity.company, minimumDelivery);
            }
        } else if (activity.company.getDeliveryZoneType().equals("ZIPCODE")) {
            String zipCode = "";
            for (CustomerOrderAddressField customerOrderAddressField : customerOrder.getCustomerOrderAddress()
                    .getCustomerOrderAddressFields()) {
                if (customerOrderAddressField.getFieldName().equalsIgnoreCase("zipcode")) {
                    zipCode = customerOrderAddressField.getFieldValue();
                }
            }
            DeliveryZone deliveryZone = getDeliveryZone(branch,
                    !activity.postCode.equals("") ? activity.postCode : zipCode);
            if (deliveryZone != null) {
                double minimumDelivery = deliveryZone.getMinimumDelivery().doubleValue();
                return Util.convertStringCurrencyFomatter(activity.company, minimumDelivery);
            }
        }
        return "";
    }

    /**
     * Reacts to an order-type choice. It stores the label and shows it in red, shows the address
     * row and instructions only for delivery, and hides the instructions for grocery portals. It
     * then rebuilds the order-time and payment spinners for that type.
     */
    public class eventSpinOrderType implements
            AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            orderType = strOrderTypes[position];
            tvOrderType.setText(Html.fromHtml(activity.getResources().getString(R.string.order_type)
                    + "\r\n<br><b><font color='red'>" + orderType + "</font></b></br>"));
            if (!orderType.equals(getResources().getString(R.string.storeinfo_collection)) && !orderType.equals(getResources().getString(R.string.storeinfo_curb_side))) {
                lnAddress.setVisibility(View.VISIBLE);
                edtInstructions.setVisibility(View.VISIBLE);
            } else {
                lnAddress.setVisibility(View.GONE);
                edtInstructions.setVisibility(View.GONE);
            }
            if (company.getCompanyType().equals("GROCERYPORTAL")) {
                edtInstructions.setVisibility(View.GONE);
            }

            // The list is copied into strOrderTime before setSpinOrderTime, because the time
            // listener reads entries by position from that array.
            ArrayList<String> arrayOrderTime = getOrderTime(orderType);
            strOrderTime = new String[arrayOrderTime.size()];
            for (int i = 0; i < arrayOrderTime.size(); i++) {
                strOrderTime[i] = arrayOrderTime.get(i);
            }
            setSpinOrderTime();

            String strOrderType = "DELIVERY";
            if (orderType.equals(getResources()
                    .getString(R.string.storeinfo_collection))) {
                strOrderType = "COLLECTION";
            }
            if (orderType.equals(getResources()
                    .getString(R.string.storeinfo_curb_side))) {
                strOrderType = "CURB-SIDE";
            }

            Collection<PaymentMethod> paymentMethodsList = branch
                    .getPaymentMethods();
            ArrayList<String> paymentTypes = new ArrayList<String>();
            // Keeps enabled methods for this order type in collection order, with no duplicate
            // removal.
            for (PaymentMethod paymentMethod : paymentMethodsList) {
                if (paymentMethod.getStatus().equals("ENABLED")
                        && paymentMethod.getOrderType().equals(strOrderType)
                        ) {
                    paymentTypes.add(paymentMethod.getPaymentType());
                }
            }

            // In this branch the array is sized by counting the non-PayPal codes, and each code
            // becomes its localized label; for example, [CASH, PAYPAL, CARD] gives the two-slot
            // array [cash label, card label]. The other branch offers CASH alone.
            if (!"RESTAURANT A".equals("RESTAURANT E")) {
                int sizePaymentTypes = 0;
                for (String paymentType : paymentTypes) {
                    if (!paymentType.equals("PAYPAL")) {
                        sizePaymentTypes++;
                    }
                }
                strPaymentMethods = new String[sizePaymentTypes];
                // PayPal is left out, so entries are placed by their own index
                int index = 0;
                for (int i = 0; i < paymentTypes.size(); i++) {
                    if (paymentTypes.get(i).equals("PAYPAL")) {
                        continue;
                    }
                    if (paymentTypes.get(i).equals("CASH")) {
                        strPaymentMethods[index] = getString(R.string.cash);
                    }
                    if (paymentTypes.get(i).equals("CARD")) {
                        strPaymentMethods[index] = getString(R.string.card);
                    }
                    if (paymentTypes.get(i).equals("MPESA")) {
                        strPaymentMethods[index] = getString(R.string.mpesa);
                    }
                    index++;
                }
            } else {
                strPaymentMethods = new String[1];
                strPaymentMethods[0] = "CASH";
            }
            // The payment spinner is first given an adapter here, after an order type has been
            // chosen.
            setSpinPaymentMethod();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    /**
     * Maps the chosen label back to CARD, CASH or MPESA for paymentMethods, while the text view
     * keeps the localized label. An entry matching none of them is kept as shown.
     */
    public class eventSpinPaymentMethod implements
            AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            paymentMethods = strPaymentMethods[position];
            if (strPaymentMethods[position].equals(getResources().getString(R.string.card))) {
                paymentMethods = "CARD";
            } else if (strPaymentMethods[position].equals(getResources().getString(R.string.cash))) {
                paymentMethods = "CASH";
            } else if (strPaymentMethods[position].equals(getResources().getString(R.string.mpesa))) {
                paymentMethods = "MPESA";
            }
            tvPaymentMethod.setText(Html.fromHtml(activity.getResources().getString(R.string.payment_method)
                    + "\r\n<br><b><font color='red'>"
                    + strPaymentMethods[position] + "</font></b></br>"));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    /**
     * Stores the displayed time entry as chosen; the ASAP wording is converted only when the order
     * is built.
     */
    public class eventSpinOrderTime implements
            AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            orderTime = strOrderTime[position];
            tvOrderTime.setText(Html.fromHtml(activity.getResources().getString(R.string.order_time)
                    + "\r\n<br><b><font color='red'>" + orderTime + "</font></b></br>"));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    /**
     * Orders two promo-code rules by their subTotal threshold: negative when o1's is smaller, zero
     * when BigDecimal.compareTo finds the values equal.
     */
    public int compare(PromoCodeDiscountRule o1, PromoCodeDiscountRule o2) {
        return o1.getSubTotal().compareTo(o2.getSubTotal());
    }

    /**
     * Reverses the branch's rule list in place, so the scan starts from its last element. It
     * returns the first rule whose threshold the order amount reaches (compareTo is not -1, so
     * equal counts) and whose order type, payment type, code and active, unarchived flags all
     * match; the code is compared ignoring case against the trimmed input. The collection must be
     * an ArrayList for the cast.
     */
    private PromoCodeDiscountRule getPromoCodeDiscountRuleByOrderTypeAndPaymentType(CustomerOrder customerOrder, Collection<PromoCodeDiscountRule> promoCodeDiscountRules, String orderType, String paymentType, String promoCode) {
        Collections.reverse((ArrayList) promoCodeDiscountRules);
        for (PromoCodeDiscountRule promoCodeDiscountRule : promoCodeDiscountRules) {
            if (customerOrder.getAmount().compareTo(promoCodeDiscountRule.getSubTotal()) != -1
                    && promoCodeDiscountRule.getOrderType().equals(orderType)
                    && promoCodeDiscountRule.getPaymentType().equals(paymentType)
                    && promoCodeDiscountRule.getPromoCode().equalsIgnoreCase(promoCode.trim())
                    && promoCodeDiscountRule.getActive() && !promoCodeDiscountRule.getArchive()) {
                return promoCodeDiscountRule;
            }
        }
        return null;
    }

    /**
     * Orders two order discount rules by their subTotal threshold, as the promo-code version does.
     */
    public int compare(OrderDiscountRule o1, OrderDiscountRule o2) {
        return o1.getSubTotal().compareTo(o2.getSubTotal());
    }

    /**
     * Same in-place reversal and search for order discount rules, without the code test. For
     * example, an amount of 25.00 reaches thresholds of 20.00 and 25.00 but not 30.00.
     */
    private OrderDiscountRule getOrderDiscountRuleByOrderTypeAndPaymentType(CustomerOrder customerOrder, Collection<OrderDiscountRule> orderDiscountRules, String orderType, String paymentType) {
        Collections.reverse((ArrayList) orderDiscountRules);
        for (OrderDiscountRule orderDiscountRule : orderDiscountRules) {
            if (customerOrder.getAmount().compareTo(orderDiscountRule.getSubTotal()) != -1
                    && orderDiscountRule.getOrderType().equals(orderType)
                    && orderDiscountRule.getPaymentType().equals(paymentType)
                    && orderDiscountRule.getActive() && !orderDiscountRule.getArchive()) {
                return orderDiscountRule;
            }
        }
        return null;
    }

    /**
     * Returns the static list itself rather than a copy, so callers see and can change the live
     * registry.
     */
    public static List<CheckOutDialog> getInstances() {
        return instances;
    }
}
