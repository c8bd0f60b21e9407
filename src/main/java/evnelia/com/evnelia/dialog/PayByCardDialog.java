/*
 * Takes a card payment in an embedded web page and then files the order with the server. loadData
 * fills an asset page with the branch's gateway key, total and name, and the page's script hands a
 * payment token to MyJavaScriptInterface. AsyncTasks and threads then run as a chain, each
 * starting the next step from its result: check the order's transaction id, reuse the stored order
 * or create one, charge and re-check it through the gateway, then goToStep5 marks it processed and
 * saves it. Failures go to refreshCheckOutFailed, or to refreshGetApiFailed, which restarts the
 * chain a limited number of times.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CompletionHandlerIsAlreadyProcessedOrder;
import com.selnenix.core.model.CompletionHandlerSpreedly;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.service.CustomerOrderService;
import com.selnenix.core.service.SpreedlyService;
import com.selnenix.core.util.DateUtil;
import com.norlarex.R;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.Util;

/**
 * The dialog receives its order data through a constructor with arguments rather than a Bundle,
 * and this annotation silences the lint check that flags such fragment constructors.
 */
@SuppressLint("ValidFragment")
public class PayByCardDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Host activity, set in onCreateView; its company field feeds the gateway call and order
     * submission, and its fragment manager is used to find and close the checkout dialogs.
     */
    private MainActivity activity;
    private FrameLayout frTitle;
    private ImageView imgBack;
    private TextView tvContent;
    /**
     * Counts restarts made by refreshGetApiFailed; nothing in this class resets it, so the limit
     * covers the dialog's whole lifetime.
     */
    private int timesRefresh = 0;
    /**
     * Payment-method token from the web page, kept so that refreshGetApiFailed can rerun the chain
     * with the same token; empty until the page calls processPaymentMethodTokenPOST.
     */
    private String token = "";

    private Branch branch;
    private ShoppingCart shoppingCart;
    private Customer customer;
    private PaymentMethod paymentMethod;
    private String totalPrice;
    /**
     * Order being paid for; isAlreadyProcessedOrder and processSpreedly replace it with the server
     * copy they work on, and goToStep5 and submitOrder read whichever instance was stored last.
     */
    private CustomerOrder customerOrder;

    private WebView htmlWebView;
    private LinearLayout lnErrorMessage;
    private TextView tvErrorMessage;
    /**
     * Its label is set on failure, and onClick treats it as a route back to checkout by also
     * closing the order summary dialog.
     */
    private Button tvTryAgain;

    /**
     * Shared progress dialog; showProgress, goToStep5 and refreshGetApiFailed each create a new
     * one into this field, and the failure paths cancel whichever is current.
     */
    private ProgressDialog mProgressBar;

    /**
     * Stores the arguments only; no view work happens until onCreateView, which runs init and then
     * loadData.
     */
    public PayByCardDialog(ShoppingCart shoppingCart, Customer customer, PaymentMethod paymentMethod, Branch branch, String totalPrice, CustomerOrder customerOrder) {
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
        // Applies the app's dialog theme here because setStyle must run before the dialog is
        // built.
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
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
            // The dialog window exists only once the dialog is created, so the fade animation is
            // set here rather than in onCreate; with no dialog the step is skipped.
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be MainActivity; any other host fails here with a
        // ClassCastException.
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_pay_by_card, container, false);
        init(view);
        return view;
    }

    /**
     * Binds the views and click handlers before loadData, because loadData needs the WebView and
     * the error panel and retry button must be wired before any failure can show them.
     */
    private void init(View view) {
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        htmlWebView = (WebView) view.findViewById(R.id.web_wiew);
        lnErrorMessage = (LinearLayout) view.findViewById(R.id.ln_error_message);
        tvErrorMessage = (TextView) view.findViewById(R.id.tv_error_message);
        tvTryAgain = (Button) view.findViewById(R.id.tv_try_again);

        imgBack.setOnClickListener(this);
        tvTryAgain.setOnClickListener(this);

        if ("ALPHA KITCHEN".equals("BETA BAKERY")) {
            Util.overrideFonts(activity, view);
        }
        if ("ALPHA KITCHEN".equals("GAMMA BISTRO")) {
            Util.overrideFontsBodoni(activity, view);
        }
        if ("ALPHA KITCHEN".equals("DELTA TRATTORIA")) {
            Util.overrideFontsBaskerville(activity, view);
        }
        loadData();
    }

    @Override
    public void onClick(View v) {
        // The back arrow closes only this dialog; isAlreadyProcessedOrder and processSpreedly hide
        // it on some failures, leaving the retry button as the way out.
        if (v == imgBack) {
            dismiss();
        } else if (v == tvTryAgain) {
            // Closing the order summary as well returns the user to the checkout screen beneath
            // it, matching the "Back To Checkout" label set on failure.
            Fragment orderSummary = activity.getSupportFragmentManager().findFragmentByTag("order_summary");
            if (orderSummary != null) {
                DialogFragment df = (DialogFragment) orderSummary;
                df.dismiss();
            }
            dismiss();
        }
    }

    /**
     * Builds the payment page from an asset file and shows it with JavaScript enabled, since the
     * page's script must call back into MyJavaScriptInterface. A failed read is only printed,
     * leaving the WebView empty.
     */
    public void loadData() {
        WebSettings webSetting = htmlWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDisplayZoomControls(true);
        String htmlFilename = "paybycard.html";
        String htmlContentInStringFormat = "";
        AssetManager assets = activity.getBaseContext().getAssets();
        try {
            // ACCESS_BUFFER opens the asset to be read whole, and Util.StreamToString turns it
            // into the template text.
            InputStream in = assets.open(htmlFilename, AssetManager.ACCESS_BUFFER);
            htmlContentInStringFormat = Util.StreamToString(in);

            // Plain text substitution of placeholder words in the template, replacing every
            // occurrence. A branch without gateway settings gets an empty key. For example a
            // totalPrice of "12.50" turns each AmountTotal into 12.50.
            String data = htmlContentInStringFormat.replace("EnvironmentKey", branch.getSpreedly() == null ? "" : branch.getSpreedly().getEnvironmentKey());
            String data2 = data.replace("AmountTotal", totalPrice);
            String data3 = data2.replace("CompanyName", branch.getName());

            in.close();
            // The interface is registered under the name activity before the page loads, so the
            // page's script sees it as a global object named activity.
            final MyJavaScriptInterface myJavaScriptInterface = new MyJavaScriptInterface(activity);
            htmlWebView.getSettings().setJavaScriptEnabled(true);
            htmlWebView.addJavascriptInterface(myJavaScriptInterface, "activity");

            // A null base URL loads the string directly as the page content, decoded as UTF-8.
            htmlWebView.loadDataWithBaseURL(null, data3, "text/html", "utf-8", null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bridge object the page's script calls; methods marked JavascriptInterface run on a WebView
     * thread, not the UI thread, so UI work is posted through runOnUiThread.
     */
    public class MyJavaScriptInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        MyJavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * Show a progress dialog while the payment is processed
         */
        @JavascriptInterface
        public void showProgress() throws Exception {
            // Creates the progress dialog that the later payment steps cancel, so the page should
            // call this before handing over the token.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar = new ProgressDialog(activity);
                    mProgressBar.setCancelable(false);
                    mProgressBar.setMessage("Processing payment\u2026");
                    mProgressBar.show();
                }
            });
        }

        /**
         * Entry point of the payment chain: the page passes the card token and everything after
         * runs from transIDExists.
         */
        @JavascriptInterface
        public void processPaymentMethodTokenPOST(String token) {
            transIDExists(token);
        }
    }

    /**
     * Builds a Basic Authorization header by Base64-encoding environmentKey and accessKey joined
     * by a colon; the double-brace form is an anonymous HttpHeaders subclass whose initializer
     * sets the header. For example key "a" and secret "b" give "Basic YTpi".
     */
    private HttpHeaders createHeaders(final String environmentKey, final String accessKey) {
        return new HttpHeaders() {{
            String auth = environmentKey + ":" + accessKey;
            byte[] encodedAuth = Base64.encodeBase64(auth.getBytes(Charset.forName("UTF-8")));
            String authHeader = "Basic " + new String(encodedAuth);
            set("Authorization", authHeader);
        }};
    }

    /**
     * First step of the chain and the target of every retry. It stores the token, then asks the
     * server whether the current order's transaction id is already on record: true leads to
     * findByTransId, false to hasPlacedCustomerOrder, and null, meaning the call threw, to the
     * retry path.
     */
    private void transIDExists(final String token) {
        this.token = token;
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());
        // doInBackground makes the network call off the main thread, and onPostExecute runs back
        // on it, where the next step is chosen.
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
                    if (transIdExists) {
                        findByTransId(token, transIdExists);
                    } else {
                        hasPlacedCustomerOrder(token, transIdExists);
                    }
                } else {
                    mProgressBar.cancel();
                    refreshGetApiFailed("");
                }
            }
        }.execute();
    }

    /**
     * Asks whether this customer has placed an order before; the answer only sets the first-order
     * flag in createCustomerOrder. A null answer, from an exception, goes to the retry path.
     */
    private void hasPlacedCustomerOrder(final String token, Boolean transIdExists) {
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
                    createCustomerOrder(customerOrder, hasPlacedCustomerOrder, token);
                } else {
                    mProgressBar.cancel();
                    refreshGetApiFailed("");
                }

            }
        }.execute();
    }

    /**
     * For a transaction id already on the server, fetches that stored order by the current order's
     * id, so payment continues on the server's copy instead of creating another order.
     */
    private void findByTransId(final String token, Boolean transIdExists) {
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, CustomerOrder>() {

            @Override
            protected CustomerOrder doInBackground(Void... params) {
                CustomerOrder customerOrder = null;
                try {
                    // The outer class's order is named explicitly because the local variable of
                    // the same name shadows the field.
                    customerOrder = customerOrderService.findByTransId(PayByCardDialog.this.customerOrder.getTransId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return customerOrder;
            }

            @Override
            protected void onPostExecute(final CustomerOrder customerOrder) {
                if (customerOrder != null) {
                    // isAlreadyProcessedOrder calls the gateway service, which returns its result
                    // directly, so it is started on a separate thread instead of the main thread
                    // where onPostExecute runs.
                    new Thread(new Runnable() {
                        public void run() {
                            isAlreadyProcessedOrder(token, customerOrder);
                        }
                    }).start();
                } else {
                    mProgressBar.cancel();
                    refreshGetApiFailed("");
                }
            }
        }.execute();
    }

    /**
     * Fills in the new order before posting it: the first-order flag is the inverse of
     * hasPlacedCustomerOrder, so a customer who has ordered before (true) gets false. Cart items,
     * PENDING status, a branch-local order date and fixed channel, gateway and customer type are
     * set, then the order returned by the server is charged with the token.
     */
    private void createCustomerOrder(final CustomerOrder customerOrder, Boolean hasPlacedCustomerOrder, final String token) {
        boolean firstCustomerOrder;
        if (!hasPlacedCustomerOrder) {
            firstCustomerOrder = true;
        } else {
            firstCustomerOrder = false;
        }
        customerOrder.setFirstCustomerOrder(firstCustomerOrder);
        customerOrder.setOrderItems(shoppingCart.getItems());
        // New orders start as PENDING; goToStep5 only advances an order in that state to
        // PROCESSED.
        customerOrder.setOrderStatus("PENDING");

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // The current time comes as a string for the branch time zone; parsing and reformatting
        // keeps it in the yyyy-MM-dd HH:mm:ss shape, and if parsing fails the device's current
        // time is formatted instead.
        String orderDate = DateUtil.getCurrentDate(branch.getTimeZone());

        Date date = new Date();
        try {
            date = dateFormat.parse(orderDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        customerOrder.setOrderDate(dateFormat.format(date).toString());
        customerOrder.setSitePreference("Android");
        customerOrder.setPaymentGateway("Spreedly");
        customerOrder.setCustomerType(("MEMBER"));
        // Only the setting ORDERCONFIRMATION leaves confirmation pending; any other value
        // auto-confirms. equals is called on the setting, so it must not be null.
        if (branch.getOrderConfirmationSetting().equals("ORDERCONFIRMATION")) {
            customerOrder.setOrderConfirmationStatus("PENDING");
        } else {
            customerOrder.setOrderConfirmationStatus("AUTOCONFIRMED");
        }

        // Each option on each cart item is sent with a zero purchase subtotal and a quantity of 1,
        // overwriting the cart's values.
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
                CustomerOrder createdOrder = null;
                try {
                    createdOrder = customerOrderService.createCustomerOrder(customerOrder);
                } catch (Exception e) {
                    mProgressBar.cancel();
                    e.printStackTrace();
                }
                return createdOrder;
            }

            @Override
            protected void onPostExecute(CustomerOrder customerOrder) {
                // The gateway charge uses the order returned by the server, not the local one, so
                // it carries server-assigned fields. A null result, from a failed post, goes to
                // the retry path.
                if (customerOrder != null) {
                    try {
                        makeTransactionWithPaymentMethodToken(token, customerOrder);
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.cancel();
                                refreshGetApiFailed(e.getMessage());
                            }
                        });
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.cancel();
                            refreshGetApiFailed("Cannot complete the order");
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * Runs processSpreedly on a new thread because it makes blocking gateway and server calls; any
     * exception it throws cancels the progress dialog and enters the retry path on the UI thread.
     */
    private void makeTransactionWithPaymentMethodToken(final String token, final CustomerOrder customerOrder) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    processSpreedly(token, customerOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.cancel();
                            refreshGetApiFailed("");

                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Asks the gateway service whether the stored order was already charged with this token, and
     * branches on the status: 0 runs the charge, 1 goes on to goToStep5, 2 shows a checkout error
     * with the back arrow hidden. An error from the service enters the retry path; a non-success
     * result or any other status takes no further step.
     */
    private void isAlreadyProcessedOrder(final String token, CustomerOrder customerOrder) {
        // Replaces the dialog's order with the server copy so goToStep5 and later steps update
        // that instance.
        this.customerOrder = customerOrder;
        SpreedlyService spreedlyService = new SpreedlyService();
        CompletionHandlerIsAlreadyProcessedOrder completionHandlerSpreedly = spreedlyService.isAlreadyProcessedOrderWithTransactionId(token, customerOrder, customer, branch);
        if (completionHandlerSpreedly.getError() == null) {
            if (completionHandlerSpreedly.getSuccess()) {
                if (completionHandlerSpreedly.getStatus() == 0) {
                    makeTransactionWithPaymentMethodToken(token, customerOrder);
                } else if (completionHandlerSpreedly.getStatus() == 1) {
                    mProgressBar.cancel();
                    goToStep5();
                } else if (completionHandlerSpreedly.getStatus() == 2) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.cancel();
                            imgBack.setVisibility(View.INVISIBLE);
                            refreshCheckOutFailed("CheckOut error!");
                        }
                    });

                }
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.cancel();
                    imgBack.setVisibility(View.INVISIBLE);
                    refreshGetApiFailed("");

                }
            });
        }
    }

    /**
     * Charges the token through the gateway for this order, then, whether the gateway reports
     * succeeded or not, asks whether the order is now processed; only status 1 on that re-check
     * continues to goToStep5. A failed charge with another status shows the decline reason through
     * refreshCheckOutFailed, while a successful charge with another status enters the retry path.
     * Exceptions propagate to makeTransactionWithPaymentMethodToken.
     */
    private void processSpreedly(final String token, final CustomerOrder customerOrder) throws Exception {
        this.customerOrder = customerOrder;
        SpreedlyService spreedlyService = new SpreedlyService();
        CompletionHandlerSpreedly completionHandlerSpreedly = spreedlyService.makeTransactionWithPaymentMethodToken(token, customerOrder, customer, branch, activity.company);
        if (completionHandlerSpreedly.getError() == null) {
            if (completionHandlerSpreedly.getSuccess()) {
                // getBoolean throws a JSONException when succeeded is missing or cannot be read as
                // a boolean; it leaves this method and makeTransactionWithPaymentMethodToken turns
                // it into a retry.
                if (completionHandlerSpreedly.getResponse().getBoolean("succeeded")) {
                    try {
                        // A missing order_id or state key is caught here and only logged, so it
                        // does not stop the re-check below.
                        JSONObject props = new JSONObject();
                        props.put("order_id", completionHandlerSpreedly.getResponse().getString("order_id"));
                        props.put("state", completionHandlerSpreedly.getResponse().getString("state"));
                    } catch (JSONException e) {
                        Log.e("order_id", "Make Purchase Transaction Error", e);
                    }

                    // The charge result alone does not move the order on; the server's answer from
                    // this re-check decides.
                    CompletionHandlerIsAlreadyProcessedOrder completionHandlerIsAlreadyProcessedOrder = spreedlyService.isAlreadyProcessedOrderWithTransactionId(token, customerOrder, customer, branch);
                    if (completionHandlerIsAlreadyProcessedOrder.getError() == null) {
                        if (completionHandlerIsAlreadyProcessedOrder.getSuccess()) {
                            if (completionHandlerIsAlreadyProcessedOrder.getStatus() == 1) {
                                mProgressBar.cancel();
                                goToStep5();
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressBar.cancel();
                                        refreshGetApiFailed("");
                                    }
                                });
                            }
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressBar.cancel();
                                    refreshGetApiFailed("");
                                }
                            });
                        }
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.cancel();
                                imgBack.setVisibility(View.INVISIBLE);
                                refreshGetApiFailed("");

                            }
                        });
                    }

                } else if (!completionHandlerSpreedly.getResponse().getBoolean("succeeded")) {
                    try {
                        JSONObject props = new JSONObject();
                        props.put("order_id", completionHandlerSpreedly.getResponse().getString("order_id"));
                        props.put("state", completionHandlerSpreedly.getResponse().getString("state"));
                    } catch (JSONException e) {
                        Log.e("order_id", "Make Purchase Transaction Error", e);
                    }

                    // Declared final because its message is read later inside the Runnable on the
                    // UI thread.
                    final CompletionHandlerIsAlreadyProcessedOrder completionHandlerIsAlreadyProcessedOrder = spreedlyService.isAlreadyProcessedOrderWithTransactionId(token, customerOrder, customer, branch);
                    if (completionHandlerIsAlreadyProcessedOrder.getError() == null) {
                        if (completionHandlerIsAlreadyProcessedOrder.getSuccess()) {
                            if (completionHandlerIsAlreadyProcessedOrder.getStatus() == 1) {
                                mProgressBar.cancel();
                                goToStep5();
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressBar.cancel();
                                        refreshCheckOutFailed(completionHandlerIsAlreadyProcessedOrder.getMessage());
                                    }
                                });
                            }
                        }
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.cancel();
                                imgBack.setVisibility(View.INVISIBLE);
                                refreshGetApiFailed("");

                            }
                        });
                    }
                }
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.cancel();
                        refreshGetApiFailed("");
                    }
                });
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.cancel();
                    imgBack.setVisibility(View.INVISIBLE);
                    // An empty message means the service supplied only an error object, so that
                    // error's own message goes to the retry path; a non-empty message is treated
                    // as a decline reason and shown through refreshCheckOutFailed.
                    if (completionHandlerSpreedly.getMessage().length() == 0) {
                        try {
                            JSONObject props = new JSONObject();
                            props.put("Error", completionHandlerSpreedly.getMessage());
                            props.put("order_id", customerOrder.getCustomerId());
                        } catch (JSONException e) {
                            Log.e("order_id", "Make Purchase Transaction Error", e);
                        }
                        refreshGetApiFailed(completionHandlerSpreedly.getError().getMessage());
                    } else {
                        try {
                            JSONObject props = new JSONObject();
                            props.put("Error", completionHandlerSpreedly.getMessage());
                            props.put("order_id", customerOrder.getCustomerId());
                        } catch (JSONException e) {
                            Log.e("order_id", "Make Purchase Transaction Error", e);
                        }
                        refreshCheckOutFailed(completionHandlerSpreedly.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Final stage after a confirmed payment, run on the UI thread with its own progress dialog. An
     * auto-confirming branch first fetches the last order date and sends the order, then saves the
     * status; other branches save the status directly.
     */
    private void goToStep5() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar = new ProgressDialog(activity);
                mProgressBar.setCancelable(false);
                mProgressBar.setMessage("Submitting order to restaurant\u2026");
                mProgressBar.show();

                // Only a PENDING order is moved to PROCESSED. An order in any other state goes to
                // the re-check and error path.
                if ("PENDING".equals(customerOrder.getOrderStatus())) {
                    // The order date is restamped with the branch-local current time at
                    // processing, using the same parse-and-reformat fallback as
                    // createCustomerOrder.
                    customerOrder.setOrderStatus("PROCESSED");
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    String orderDate = DateUtil.getCurrentDate(branch.getTimeZone());
                    Date date = new Date();
                    try {
                        date = dateFormat.parse(orderDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    customerOrder.setOrderDate(dateFormat.format(date).toString());

                    // Only the exact setting AUTOCONFIRMED takes the send path; any other value
                    // keeps confirmation PENDING and skips submitOrder.
                    if (branch.getOrderConfirmationSetting().equals("AUTOCONFIRMED")) {
                        customerOrder.setOrderConfirmationStatus("AUTOCONFIRMED");
                        getLastOrderDate(customerOrder);
                    } else {
                        customerOrder.setOrderConfirmationStatus("PENDING");
                        updateCustomerOrderOrderDateAndStatus(customerOrder);
                    }
                } else {
                    mProgressBar.cancel();
                    refreshGetApiFailed("");
                }
            }
        });
    }

    /**
     * Fetches the customer's last order date at this branch for submitOrder; an exception yields
     * null, and submitOrder still runs with that null.
     */
    private void getLastOrderDate(final CustomerOrder customerOrder) {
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
     * Sends the full order with cart, company, branch, customer, payment method and last order
     * date; the company locale is passed for both locale parameters. The Boolean result only
     * records whether sendOrder threw.
     */
    private void submitOrder(final String lastOrderDate) {
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    customerOrderService.sendOrder(shoppingCart, activity.company, branch, customer, customerOrder, paymentMethod, lastOrderDate, Util.getCompanyLocale(activity.company), Util.getCompanyLocale(activity.company));
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean sent) {
                // The status update runs only when sendOrder completed; otherwise the order
                // status is re-checked.
                if (sent) {
                    updateCustomerOrderOrderDateAndStatus(customerOrder);
                } else {
                    mProgressBar.cancel();
                    refreshGetApiFailed("");
                }
            }
        }.execute();
    }

    /**
     * Saves the new date and status on the server. On success it closes this dialog and the store,
     * selection, checkout and summary dialogs found by tag, then opens the order detail dialog for
     * the processed order.
     */
    private void updateCustomerOrderOrderDateAndStatus(final CustomerOrder customerOrder) {
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, CustomerOrder>() {

            // Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards
            // with the field visible. A null result without an exception still counts as success.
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
                    refreshGetApiFailed("");
                    return;
                }
                // Each lookup returns null when that dialog is not open, so each dismissal is
                // guarded.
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

                // The detail dialog gets this method's order, the instance just marked processed.
                final OrderHistoryDetailDialog orderHistoryDetailDialog = new OrderHistoryDetailDialog(branch, customerOrder, customer, true);
                orderHistoryDetailDialog.show(activity.getSupportFragmentManager(), "");
            }
        }.execute();
    }

    /**
     * Shows the error panel for a declined or timed-out payment, choosing the text from msg: null
     * or empty gives a generic hint to retry, the exact text "408 Request Timeout" says the charge
     * may have gone through and names the branch phone and gateway type, and anything else is
     * quoted as the decline reason.
     */
    private void refreshCheckOutFailed(String msg) {
        lnErrorMessage.setVisibility(View.VISIBLE);
        tvTryAgain.setText("Back To Checkout");
        if (msg == null || msg.length() == 0) {
            tvErrorMessage.setText("Try with another card or choose to pay by cash.");
        } else if (msg.equals("408 Request Timeout")) {
            tvErrorMessage.setText("The session timed out.\nThere is a chance that your payment was processed successfully but the payment gateway have not notified us. Please call the restaurant on " + branch.getPhone() + " and ask them to verify if your payment has been processed successfully by logging into their " + branch.getSpreedly().getGatewayType() + " account.\nAlternatively, please call Acme Dining at 020 7946 0000.");
        } else {
            tvErrorMessage.setText("The payment was declined for the following reason: " + msg + "\nTry with another card or choose to pay by cash.");
        }
    }

    // Re-checks the order status a few times before showing the error message.
    private void refreshGetApiFailed(String msg) {
        // With timesRefresh starting at 0, failures while it is 0, 1, 2 and 3 each restart the
        // chain and raise it, so the fifth failure shows this message instead of retrying.
        if(timesRefresh > 3){
            lnErrorMessage.setVisibility(View.VISIBLE);
            tvErrorMessage.setText("Something went wrong. Please call Acme Dining at 020 7946 0000 to track your issue.");
            tvTryAgain.setText("Back To Checkout");
        }else{
            timesRefresh ++;
            mProgressBar = new ProgressDialog(activity);
            mProgressBar.setCancelable(false);
            mProgressBar.setMessage("We are re-checking the status of your order. This may take some time. Please be patient.");
            mProgressBar.show();
            // Restarts from the first step with the stored token, so a retry checks the
            // transaction id again and can pick up an order that an earlier attempt already
            // created.
            transIDExists(token);
        }
    }

}
