/*
 * Shows the shopping basket in a dialog fragment: the order items, their formatted total, and
 * controls to go back, check out, clear the cart or switch the list to delete mode. Items come
 * from the constructor or, if none were passed, from the hosting MainActivity; the branch also
 * comes from the activity unless the dialog is a reorder. Every instance adds itself to a static
 * list in onCreate and leaves it on destroy or detach, and getInstances exposes that list so
 * updateCart can be called from outside. Checkout wraps the items in a ShoppingCart and opens
 * either the checkout dialog or the login dialog, depending on the activity's login flag.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.Service;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.service.OpeningTimeService;
import com.facebook.FacebookSdk;
import com.norlarex.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.BasketAdapter;
import evnelia.com.evnelia.listener.AddItemListener;
import evnelia.com.evnelia.util.Util;

/**
 * Constructor arguments live only in fields, so an instance rebuilt through the no-argument
 * constructor has null items and isReOrder false, and onCreateView then takes both items and
 * branch from the activity.
 */
@SuppressLint("ValidFragment")
public class BasketDialog extends DialogFragment implements View.OnClickListener {

    private MainActivity activity;
    private ListView listView;
    private Collection<OrderItem> orderItems;
    private TextView tvTotalPrice;
    private Button btnProceedCheckout;
    private BasketAdapter adapter;
    private Button btnStartShopping;
    private LinearLayout lnBasket;
    private LinearLayout lnBasketNoItem;
    private TextView tvAllergy;
    /**
     * Passed to BasketAdapter when it is built; only deleteItem sets it, always to true, and
     * nothing here sets it back.
     */
    private boolean isDelete = false;
    /**
     * A reorder keeps the constructor's branch, installs no item-click editing, shows the change
     * notice shortly after the view is built, and is forwarded to CheckOutDialog.
     */
    private boolean isReOrder = false;
    private boolean isChange = false;
    private Branch branch;
    private FrameLayout frTitle;
    private ImageView imgBack;
    private TextView tvDelivery;
    private TextView tvCollection;
    private Spinner spinDay;
    private Spinner spinTime;

    private ProgressDialog mProgressBar;
    private ImageView imgMenu;

    public BasketDialog() {
    }

    /**
     * isReOrder stays false here, so onCreateView takes the branch from the activity.
     */
    public BasketDialog(Collection<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public BasketDialog(Collection<OrderItem> orderItems, Branch branch, boolean isReOrder, boolean isChange) {
        this.orderItems = orderItems;
        this.isReOrder = isReOrder;
        this.branch = branch;
        this.isChange = isChange;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        // Removal happens in both onDestroy and onDetach; List.remove on an element already gone
        // just returns false, so the second call has no effect.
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
    }

    private void showDialogChangeOrderItem() {
        String message;
        if (isChange) {
            message = getResources().getString(R.string.basket_changed);
        } else {
            message = getResources().getString(R.string.basket_changed);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).create().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host is any other activity, and the later
        // reads of company, branch and orderItems rely on it.
        activity = (MainActivity) getActivity();
        // Only null triggers the fallback; an empty collection is kept and leads to the
        // empty-basket panel below.
        if (orderItems == null) {
            orderItems = activity.orderItems;
        }

        if (!isReOrder) {
            branch = activity.branch;
        }

        View view = inflater.inflate(R.layout.dialog_basket, container, false);

        if (isReOrder) {
            // The 500 ms total is shorter than the 1000 ms tick interval, so the timer acts as a
            // one-shot delay and onFinish shows the notice about half a second after the view is
            // created.
            CountDownTimer countDownTimer = new CountDownTimer(500, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    showDialogChangeOrderItem();
                }
            }.start();
        }

        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        listView = (ListView) view.findViewById(R.id.list_view);
        adapter = new BasketAdapter(getActivity(), orderItems, activity.company, isDelete, activity);
        listView.setAdapter(adapter);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgMenu = (ImageView) view.findViewById(R.id.img_menu);
        tvTotalPrice = (TextView) view.findViewById(R.id.tv_total_price);
        tvAllergy = (TextView) view.findViewById(R.id.tv_allergy);
        btnProceedCheckout = (Button) view.findViewById(R.id.btn_proceed_checkout);
        lnBasket = (LinearLayout) view.findViewById(R.id.ln_basket);
        lnBasketNoItem = (LinearLayout) view.findViewById(R.id.ln_basket_no_item);
        btnStartShopping = (Button) view.findViewById(R.id.btn_start_shopping);
        tvDelivery = (TextView) view.findViewById(R.id.tv_delivery);
        tvCollection = (TextView) view.findViewById(R.id.tv_collection);
        spinDay = (Spinner) view.findViewById(R.id.spin_day);
        spinTime = (Spinner) view.findViewById(R.id.spin_time);

        if (!isReOrder) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A Collection has no index access, so it is turned into an array on each
                    // click and the clicked position is used as an index into its iteration order.
                    new UpdateBasketDialog((OrderItem) orderItems.toArray()[position], position).show(BasketDialog.this.getChildFragmentManager(), "");
                    // Disabling the list for 2500 ms keeps quick repeated taps from opening
                    // several edit dialogs at once.
                    listView.setEnabled(false);
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setEnabled(true);
                        }
                    }, 2500);
                }
            });
        }

        // Exactly one of the two panels is visible: the list and total when there are items, the
        // empty-basket panel otherwise.
        if (orderItems.size() > 0) {
            lnBasket.setVisibility(View.VISIBLE);
            lnBasketNoItem.setVisibility(View.GONE);
        } else {
            lnBasket.setVisibility(View.GONE);
            lnBasketNoItem.setVisibility(View.VISIBLE);
        }

        // Util.getTotalPrice sums the items and the result is formatted with the company's
        // currency settings.
        String strTotalPrice = Util.convertStringCurrencyFomatter(activity.company, Util.getTotalPrice(orderItems));
        tvTotalPrice.setText(strTotalPrice);

        imgBack.setOnClickListener(this);
        tvAllergy.setOnClickListener(this);
        imgMenu.setOnClickListener(this);
        btnProceedCheckout.setOnClickListener(this);
        btnStartShopping.setOnClickListener(this);


        if ("SHOP ONE".equals("SHOP TWO")) {
            Util.overrideFonts(activity, view);
        }

        if ("SHOP ONE".equals("SHOP THREE")) {
            Util.overrideFontsBodoni(activity, view);
        }

        if ("SHOP ONE".equals("SHOP FOUR")) {
            Util.overrideFontsBaskerville(activity, view);
        }

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // The chat button is hidden, but its listener is still set and would open the Zopim chat
        // if the button were shown again.
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ZopimChatActivity.class));
            }
        });

        return view;
    }

    /**
     * Returns the opening state of the first active service whose order type matches, checked with
     * that service's minutes-before-close margin; later services of the same type are never
     * consulted. When no active service matches, the result is false.
     */
    private boolean checkBranchOpenByOrderType(String orderType) {
        OpeningTimeService openingTimeService = new OpeningTimeService();
        Collection<Service> branchService = branch.getServices();
        for (Service thisService : branchService) {
            if (thisService.isActive()) {
                if (thisService.getOrderType().equals(orderType)) {
                    boolean isOpen = openingTimeService.isBranchOpenLocal(branch,
                            thisService.getMinsBeforeClose(), orderType);
                    return isOpen;
                }
            }
        }
        boolean isCheck = false;
        if ("SHOP ONE".equals("SHOP FIVE") && orderType.equals("COLLECTION")) {
            isCheck = true;
        }
        return isCheck;
    }

    /**
     * Collects each distinct active order type that is open right now, then styles the Delivery
     * and Collection labels. With only DELIVERY, both labels stay visible and Delivery is
     * highlighted; with both types, Delivery is highlighted and Collection hidden. With no
     * DELIVERY, including an empty list, Collection is highlighted and Delivery hidden.
     */
    private void setDataSpinner() {
        //Order type.
        ArrayList<String> listOrderType = new ArrayList<>();
        Collection<Service> branchService = branch.getServices();
        for (Service thisService : branchService) {
            // The contains check stops duplicates, so a branch with two active DELIVERY services
            // gives one entry, and only the first of them is checked for opening.
            if (thisService.isActive() && !listOrderType.contains(thisService.getOrderType())) {
                if (checkBranchOpenByOrderType(thisService.getOrderType())) {
                    listOrderType.add(thisService.getOrderType());
                }
            }
        }
        if (!listOrderType.contains("COLLECTION") && listOrderType.contains("DELIVERY")) {
            tvDelivery.setBackgroundResource(R.drawable.border_tv_open_time_enable);
            tvCollection.setBackgroundResource(R.drawable.border_tv_open_time);
            tvDelivery.setTextColor(getResources().getColor(R.color.white));
            tvCollection.setTextColor(getResources().getColor(R.color.tab_color_default));
            tvDelivery.setPadding(15, 15, 15, 15);
            tvCollection.setPadding(15, 15, 15, 15);
        } else if (listOrderType.contains("DELIVERY")) {
            tvDelivery.setBackgroundResource(R.drawable.border_tv_open_time_enable);
            tvDelivery.setTextColor(getResources().getColor(R.color.white));
            tvDelivery.setPadding(15, 15, 15, 15);
            tvCollection.setVisibility(View.GONE);
        } else {
            tvCollection.setBackgroundResource(R.drawable.border_tv_open_time_enable);
            tvCollection.setTextColor(getResources().getColor(R.color.white));
            tvCollection.setPadding(15, 15, 15, 15);
            tvDelivery.setVisibility(View.GONE);
        }

        //Day spinner.
        String[] listDay = {"Today", "Feburary", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                (FacebookSdk.getApplicationContext(), R.layout.spinner_item, listDay);
        spinDay.setAdapter(spinnerArrayAdapter);
        spinDay.setOnItemSelectedListener(new eventSpinnerDay());

        //Time spinner.
        String[] listTime = {"5:00", "5:15", "5:20", "5:25", "5:30"};
        ArrayAdapter<String> spinnerArrayAdapter1 = new ArrayAdapter<String>
                (FacebookSdk.getApplicationContext(), R.layout.spinner_item, listTime);
        spinTime.setAdapter(spinnerArrayAdapter1);
        spinTime.setOnItemSelectedListener(new eventSpinnerTime());
    }

    /**
     * Matches the clicked view by reference against the views stored in onCreateView, so only
     * those views are handled.
     */
    @Override
    public void onClick(View v) {
        if (v == this.imgBack) {
            dismiss();
        } else if (v == imgMenu) {
            PopupMenu popup = new PopupMenu(activity, imgMenu);
            popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.itemClear:
                            clearAllCart();
                            break;
                        case R.id.itemDelete:
                            // Passes the current collection unchanged; this only switches the
                            // adapter into delete mode.
                            deleteItem(orderItems);
                            break;
                    }
                    return true;
                }
            });

            popup.show();
        } else if (v == this.btnProceedCheckout) {
            // An empty basket is stopped with a toast. Otherwise checkout goes ahead only if
            // Util.checkBranchOpen reports the branch open, and a closed shop gets the shop-closed
            // toast.
            if (orderItems.size() > 0) {
                if (!"SHOP ONE".equals("SHOP FIVE")) {
                    if (Util.checkBranchOpen(branch)) {
                        proceedCheckout();
                    } else {
                        Toast.makeText(activity, getResources().getString(R.string.shop_is_closed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    proceedCheckout();
                }
            } else {
                Toast.makeText(activity, "Please Add Item", Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (v == this.btnStartShopping) {
            dismiss();
            return;
        } else if (v == this.tvAllergy) {
            showAllergy();
        }
    }

    private void showAllergy() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getResources().getString(R.string.allergy))
                .setTitle(getResources().getString(R.string.alert_title)).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .create().show();
    }


    /**
     * Stores the collection back on the activity and builds a new adapter, because the delete flag
     * is passed only at construction.
     */
    public void deleteItem(Collection<OrderItem> orderItems) {
        activity.orderItems = orderItems;
        isDelete = true;
        adapter = new BasketAdapter(getActivity(), orderItems, activity.company, isDelete, activity);
        listView.setAdapter(adapter);
    }

    /**
     * Logged-in users get CheckOutDialog with the company, branch, customer, cart and reorder
     * flag; others get LoginDialog. Both go on the activity's fragment manager, not this dialog's
     * child manager.
     */
    private void proceedCheckout() {

        ShoppingCart shoppingCart = new ShoppingCart();
        shoppingCart.setItems(orderItems);

        if (activity.isLogin) {
            new CheckOutDialog(activity.company, branch, activity.customer, shoppingCart, isReOrder).show(activity.getSupportFragmentManager(), "checkout_dialog");
        } else {
            new LoginDialog(true).show(activity.getSupportFragmentManager(), "login");
        }
    }

    /**
     * clear() empties the collection in place, so it must be mutable; an unmodifiable collection
     * throws UnsupportedOperationException. After that the activity is pointed at the emptied
     * collection, the adapter and AddItemListener are told to refresh, the total shows 0.0, and
     * the empty panel is shown.
     */
    private void clearAllCart() {
        orderItems.clear();
        activity.orderItems = orderItems;
        adapter.notifyDataSetChanged();
        AddItemListener.getIntance().setBasket();

        tvTotalPrice.setText(Util.convertStringCurrencyFomatter(activity.company, 0.0));

        lnBasket.setVisibility(View.GONE);
        lnBasketNoItem.setVisibility(View.VISIBLE);

        Toast.makeText(activity, getResources().getString(R.string.basket_clear_success), Toast.LENGTH_LONG).show();
    }

    /**
     * Re-reads the items from the activity and recomputes the total, but only notifies the
     * existing adapter instead of rebuilding it as deleteItem does.
     */
    public void updateCart() {

        orderItems = activity.orderItems;
        adapter.notifyDataSetChanged();
        String strTotalPrice = Util.convertStringCurrencyFomatter(activity.company, Util.getTotalPrice(orderItems));
        tvTotalPrice.setText(strTotalPrice);
    }

    /**
     * Static, so it holds references to every registered dialog until onDestroy or onDetach
     * removes them.
     */
    private static List<BasketDialog> instances = new ArrayList<>();

    public static List<BasketDialog> getInstances() {
        return instances;
    }

    public class eventSpinnerDay implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    public class eventSpinnerTime implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

}
