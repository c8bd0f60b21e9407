/*
 * Lists the logged-in customer's processed orders, LIMIT at a time, fetches each order's branch
 * before showing a page, and opens an order's detail when tapped. getOrder waits briefly, fetches
 * one page at the current offset and passes it to getCustomers. getCustomers appends the orders
 * and starts one branch lookup per order. When the branch count reaches the order count, the list
 * redraws and offset advances. Scrolling to the bottom asks for the next page, while
 * pull-to-refresh and changeStatus reset to offset 0 and replace both lists. Each dialog adds
 * itself to a static list in onCreate and is removed in onDestroy or onDetach.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.service.BranchService;
import com.selnenix.core.service.CustomerOrderService;
import com.norlarex.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.OrderHistoryAdapter;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

@SuppressLint("ValidFragment") public class OrderHistoryDialog extends DialogFragment implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so it outlives each dialog and lets code outside the dialog reach open instances
     * through getInstances. Removal runs in both onDetach and onDestroy, and the second remove is
     * a no-op.
     */
    private static List<OrderHistoryDialog> instances = new ArrayList<>();
    private FrameLayout frTitle;
    private LinearLayout lnNotLogin;
    private LinearLayout lnNoOrder;
    private ListView listView;
    private OrderHistoryAdapter adapter;
    private ImageView imgBack;
    private ProgressDialog mProgressBar;
    private MainActivity activity;
    private CheckConnectInternet checkConnectInternet;
    private Button btnLogin;
    private Customer customer;
    /**
     * Shares the adapter with customerOrders, and an item click reads both by the same position
     * index. Both are cleared together only on refresh.
     */
    private Collection<Branch> branches = new LinkedList<>();
    private Collection<CustomerOrder> customerOrders = new LinkedList<>();
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Index of the next page to request. It starts at 0 and grows by LIMIT after each page whose
     * branches have all arrived. For example, it goes 0, then 10, then 20 for two full pages.
     */
    private int offset;
    private int LIMIT = 10;

    /**
     * False while a page request or its branch lookups are still running. onScroll checks it, so
     * reaching the bottom during a load does not start a second request.
     */
    private boolean isDataReturned = false;
    /**
     * Set when a page comes back shorter than LIMIT or empty. It stops further scroll-triggered
     * loads until a refresh resets it.
     */
    private boolean isLoadedAll = false;
    /**
     * Tells getCustomers to clear both lists before appending, so a refresh replaces the data
     * instead of adding duplicates.
     */
    private boolean isRefreshing = false;
    /**
     * When true, onStart skips the fade window animation.
     */
    private boolean isSendOrder = false;

    public OrderHistoryDialog(Customer customer, boolean isSendOrder) {
        this.customer = customer;
        this.isSendOrder = isSendOrder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // safety check
        if (getDialog() == null)
            return;
        if (!isSendOrder) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        checkConnectInternet = new CheckConnectInternet(activity);

        View view = inflater.inflate(R.layout.dialog_history_order, container, false);
        init(view);
        if (activity.isLogin) {
            lnNotLogin.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            offset = 0;
            isDataReturned = false;
            // Before the first page is requested, offset is reset to 0 and loading is flagged, so
            // scroll events fired while the list is empty do not start a second load.
            if (checkConnectInternet.checkMobileInternetConnect()) {
                getOrder();
            } else {
                Toast.makeText(activity, "Internet not available", Toast.LENGTH_LONG).show();
            }

        } else {
            lnNotLogin.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        return view;
    }

    private void init(View view) {
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        lnNotLogin = (LinearLayout) view.findViewById(R.id.ln_not_login);
        lnNoOrder = (LinearLayout) view.findViewById(R.id.ln_no_order);
        listView = (ListView) view.findViewById(R.id.list_view);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        btnLogin = (Button) view.findViewById(R.id.btn_login);
        swipeRefreshLayout =
                (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The adapter holds the same collections this dialog fills. notifyDataSetChanged after new
        // data arrives is enough to redraw it.
        adapter = new OrderHistoryAdapter(activity, customerOrders, branches, activity.company);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Both collections are turned into arrays and indexed by the clicked position, so
                // the branch and the order are paired only by their position in the two lists.
                getCustomerOrderById((Branch)branches.toArray()[position], (CustomerOrder) customerOrders.toArray()[position]);
                // briefly disable clicks on the list
                OrderHistoryDialog.this.listView.setEnabled(false);
                OrderHistoryDialog.this.listView.postDelayed(new Runnable() {
                    @Override public void run() {
                        OrderHistoryDialog.this.listView.setEnabled(true);
                    }
                }, 2500);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // For example, firstVisibleItem 5 and visibleItemCount 5 with totalItemCount 10
                // gives 10. That means the last row is on screen, so the next page is requested if
                // no load is running and more pages may remain.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if((lastInScreen == totalItemCount) && isDataReturned && !isLoadedAll){
                    getOrder();
                }
                int topRowVerticalPosition =
                        (listView == null || listView.getChildCount() == 0) ?
                                0 : listView.getChildAt(0).getTop();
                // Pull-to-refresh is allowed only when the first row is at the top and not
                // scrolled up past its edge. Otherwise a pull while scrolling up through the list
                // would trigger a refresh.
                swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });


        imgBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);

        // Override font
        if ("BRAND ALPHA".equals("BRAND BRAVO")) {
            Util.overrideFonts(activity, view);
        }
        if ("BRAND ALPHA".equals("BRAND CHARLIE")) {
            Util.overrideFontsBodoni(activity,view);
        }
        if ("BRAND ALPHA".equals("BRAND DELTA")) {
            Util.overrideFontsBaskerville(activity,view);
        }

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // "BRAND ALPHA" is not among the listed literals, so the else branch runs and the chat
        // button is hidden. Its click listener is still attached.
        if ("BRAND ALPHA".equals("BRAND ECHO") ||
                "BRAND ALPHA".equals("BRAND FOXTROT") ||
                "BRAND ALPHA".equals("BRAND GOLF") ||
                "BRAND ALPHA".equals("BRAND HOTEL") ||
                "BRAND ALPHA".equals("BRAND INDIA") ||
                "BRAND ALPHA".equals("BRAND JULIET") ||
                "BRAND ALPHA".equals("BRAND KILO") ||
                "BRAND ALPHA".equals("BRAND LIMA")) {
        } else {
            fab.setVisibility(View.GONE);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ZopimChatActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The second parameter is an order, not a customer. Its id is used to fetch the full order,
     * and the branch from the clicked row is passed along to the detail dialog.
     */
    private void getCustomerOrderById(Branch branch, CustomerOrder customer) {
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();

        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());

        final AsyncTask<Void, Void, CustomerOrder> task = new AsyncTask<Void, Void, CustomerOrder>() {
            @Override
            protected CustomerOrder doInBackground(Void... params) {
                try {
                    // findById is called with the order's id. A failure of any kind becomes null
                    // and ends in the "RESPONSE ERROR" toast.
                    CustomerOrder customerOrder = customerOrderService.findById(customer.getId());
                    return customerOrder;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(CustomerOrder customer) {
                if (customer != null) {
                    mProgressBar.cancel();
                    OrderHistoryDetailDialog dialog =
                            new OrderHistoryDetailDialog(branch, customer);
                    dialog.show(activity.getSupportFragmentManager(), "order_history_detail");
                } else {
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                    mProgressBar.cancel();
                }
            }
        };
        task.execute();
    }

    private void getOrder() {
        // Cleared at once, before the delayed request, so scroll events during the wait cannot
        // call getOrder again.
        isDataReturned = false;
        swipeRefreshLayout.setRefreshing(true);
        // The 1000 ms tick interval is longer than the 300 ms total, so onFinish is the only
        // callback that matters. The request starts about 300 ms after getOrder is called.
        final CountDownTimer timer = new CountDownTimer(300, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                mProgressBar = new ProgressDialog(activity);
                mProgressBar.setCancelable(false);
                mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
                mProgressBar.show();

                final CustomerOrderService customerOrderService = new CustomerOrderService();
                customerOrderService.setRestTemplate(new RestTemplate());

                final AsyncTask<Void, Void, Collection<CustomerOrder>> task = new AsyncTask<Void, Void, Collection<CustomerOrder>>() {
                    @Override
                    protected Collection<CustomerOrder> doInBackground(Void... params) {
                        try {
                            // Requests only orders with status "PROCESSED" for this company and
                            // customer, starting at offset and returning at most LIMIT, with order
                            // items included.
                            Collection<CustomerOrder> customerOrders = customerOrderService.findCustomerOrders(offset, LIMIT, activity.company.getId(),
                                    null, customer.getId(), null, null, null, "PROCESSED", null, null, null, null, null, null, "orderitems");
                            return customerOrders;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Collection<CustomerOrder> customerOrders) {
                        if (customerOrders != null) {


                            getCustomers(customerOrders);

                        } else {
                            mProgressBar.cancel();
                            Toast.makeText(getActivity(), "Reponse Error",
                                    Toast.LENGTH_LONG).show();
                            // After an error, offset stays where it was, so the next scroll or
                            // refresh retries the same page.
                            isDataReturned = true;
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                };
                task.execute();
            }
        };
        timer.start();

    }


    /**
     * The parameter is the page just fetched and hides the field of the same name, which is why
     * the field is reached through OrderHistoryDialog.this.
     */
    private void getCustomers(Collection<CustomerOrder> customerOrders) {
        if (isRefreshing) {
            OrderHistoryDialog.this.customerOrders.clear();
            OrderHistoryDialog.this.branches.clear();
        }
        OrderHistoryDialog.this.customerOrders.addAll(customerOrders);
        // This is the total after appending, not the page size. It is 0 only when nothing has ever
        // loaded, or when a refresh returned an empty page.
        final int sizeCustomerOrder = OrderHistoryDialog.this.customerOrders.size();

        if (sizeCustomerOrder == 0) {
            mProgressBar.cancel();
            listView.setVisibility(View.GONE);
            lnNoOrder.setVisibility(View.VISIBLE);
            isDataReturned = true;
            isRefreshing = false;
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // An empty page on a non-empty list starts no branch lookups, so loading has to finish
            // here. offset is not advanced in this case.
            if (customerOrders.size() == 0) {
                // an empty page means everything is loaded
                mProgressBar.cancel();
                isLoadedAll = true;
                isDataReturned = true;
                swipeRefreshLayout.setRefreshing(false);
            }
            // One branch request is started per order, and they run independently. Completion is
            // detected by counting results, not by tracking each request.
            for (final CustomerOrder customerOrder : customerOrders) {

                final BranchService branchService = new BranchService();
                branchService.setRestTemplate(new RestTemplate());

                final AsyncTask<Void, Void, Branch> task = new AsyncTask<Void, Void, Branch>() {
                    @Override protected Branch doInBackground(Void... params) {
                        try {
                            return branchService.findById(customerOrder.getBranchId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override protected void onPostExecute(final Branch branch) {
                        if (branch != null) {
                            OrderHistoryDialog.this.branches.add(branch);
                        } else {
                            mProgressBar.cancel();
                            Toast.makeText(getActivity(), "Reponse Error",
                                    Toast.LENGTH_LONG).show();
                            // If a branch is missing, its order is dropped so the page can still
                            // complete and offset moves on to the next page.
                            OrderHistoryDialog.this.customerOrders.remove(customerOrder);
                        }

                        // The page is finished once the branch count equals the order count. For
                        // example, with 10 orders and 10 branches already shown, a full page
                        // raises the orders to 20, and the page completes when the 20th branch
                        // arrives or when a failed order is removed.
                        if (OrderHistoryDialog.this.branches.size() == OrderHistoryDialog.this.customerOrders.size()) {
                            mProgressBar.cancel();
                            listView.setVisibility(View.VISIBLE);
                            lnNoOrder.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            offset += LIMIT;
                            // Uses the fetched page's size. A page of 7 with LIMIT 10 marks
                            // everything as loaded.
                            isLoadedAll = customerOrders.size() < LIMIT;
                            isDataReturned = true;
                            isRefreshing = false;
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                };
                task.execute();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (v == btnLogin) {
            dismiss();
            activity.openLogin();
        }
    }

    /**
     * Same reset as changeStatus. Swipe is disabled until onScroll enables it again.
     */
    @Override public void onRefresh() {
        swipeRefreshLayout.setEnabled(false);
        isRefreshing = true;
        swipeRefreshLayout.setRefreshing(true);
        isLoadedAll = false;
        offset = 0;
        getOrder();
    }

    public static List<OrderHistoryDialog> getInstances() {
        return instances;
    }

    /**
     * Public entry point that reloads from the first page exactly as a pull-to-refresh does. It
     * touches swipeRefreshLayout, so it needs the view to have been created.
     */
    public void changeStatus() {
        swipeRefreshLayout.setEnabled(false);
        isRefreshing = true;
        swipeRefreshLayout.setRefreshing(true);
        isLoadedAll = false;
        offset = 0;
        getOrder();
    }
}
