/*
 * Lists the products of one branch, menu and category in pages of LIMIT items, fetched by
 * ProductService on an AsyncTask. Each page is appended to productsAll and the adapter is rebuilt
 * over the whole collection. Scrolling to the bottom loads the next page, while a search resets
 * paging, clears the list and passes the entered text as startsWith. Tapping a row opens
 * AddItemDialog for that product, and a basket bar shows the count and total from
 * activity.orderItems. Each instance stays in a static list from onCreate until onDestroy or
 * onDetach.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Category;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.Product;
import com.selnenix.core.service.ProductService;
import com.norlarex.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.ProductAdapter;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

public class ProductDialog extends DialogFragment implements  View.OnClickListener{

    private MainActivity activity;
    private ImageView imgBack;
    private TextView tvTitle, tvBasket, tvAmountBasket;
    private ProgressBar proBar;
    private ListView listView;
    private LinearLayout lnBasket, lnNoProducts;
    private EditText edtSearch;
    private ImageView imgSearch;

    /**
     * LIMIT is the page size and offset is the index of the next page. setProduct advances offset
     * by LIMIT, and a new search resets them to 0 and 30.
     */
    private int LIMIT = 30;
    private int offset = 0;

    /**
     * isDataReturned is false while a request is in flight, which stops scroll events from
     * starting a second load. isLoadedAll becomes true once a page shorter than LIMIT arrives.
     */
    private boolean isDataReturned = false;
    private boolean isLoadedAll = false;
    private boolean isRefreshing = false;

    private ProductAdapter productAdapter;
    /**
     * This holds every loaded product in display order. Row positions index into it, so it must
     * match the adapter.
     */
    private Collection<Product> productsAll = new LinkedList<>();

    private ProgressDialog mProgressBar;
    private CheckConnectInternet checkConnectInternet;

    private Branch branch;
    private Menu menu;
    private Category category;
    private String startsWith;

    /**
     * The list is static and shared by all instances. Both onDestroy and onDetach remove the
     * instance, and the second remove of an absent entry just returns false.
     */
    private static List<ProductDialog> instances =
            new ArrayList<>();


    public ProductDialog() {
    }

    @SuppressLint("ValidFragment")
    public ProductDialog(Branch branch, Menu menu, Category category) {
        this.branch = branch;
        this.menu = menu;
        this.category = category;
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
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        checkConnectInternet = new CheckConnectInternet(activity);
        View view = inflater.inflate(R.layout.dialog_product, container, false);
        init(view);
        setBasket();
        // This delays the first load by 300 ms after the view is created. The 1000 ms interval is
        // longer than the whole countdown, and onFinish runs once.
        new CountDownTimer(300, 1000){
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                getProductStores(false, false);
            }
        }.start();

        return view;
    }

    private void init(View view){
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvBasket = (TextView) view.findViewById(R.id.tv_basket);
        tvAmountBasket = (TextView) view.findViewById(R.id.tv_amount_basket);
        proBar = (ProgressBar) view.findViewById(R.id.pro_bar);
        listView = (ListView) view.findViewById(R.id.list_view);
        lnBasket = (LinearLayout) view.findViewById(R.id.ln_basket);
        lnNoProducts = (LinearLayout) view.findViewById(R.id.ln_no_products);
        edtSearch = (EditText) view.findViewById(R.id.edt_search);
        imgSearch = (ImageView) view.findViewById(R.id.img_search);

        imgBack.setOnClickListener(this);
        lnBasket.setOnClickListener(this);
        imgSearch.setOnClickListener(this);

        tvTitle.setText(category.getName());
        // The category name follows the activity's language: name2 for the menu's second language,
        // name3 for its third, and name1 otherwise.
        if (activity.languageCountry.equals(menu.getLanguage2())){
            tvTitle.setText(category.getName2());
        }else if (activity.languageCountry.equals(menu.getLanguage3())){
            tvTitle.setText(category.getName3());
        }else {
            tvTitle.setText(category.getName1());
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes a fresh array of productsAll, which relies on the adapter
                // listing productsAll in the same order.
                new AddItemDialog(menu,0,0, category, (Product) productsAll.toArray()[position]).show(getChildFragmentManager(), "");

                // Disabling the list for 2500 ms stops rapid taps from opening several item
                // dialogs at once.
                listView.setEnabled(false);
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setEnabled(true);
                    }
                }, 2500);

            }
        });


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // These checks cover the case where there is no adapter or no rows yet, when
                // getChildAt returns null.
                if (listView.getAdapter() != null && listView.getChildAt(listView.getChildCount() - 1) != null) {
                    // This is true only when the last item is on screen and its bottom edge lies
                    // inside the list. For a 600 px list, a last row ending at 600 passes and one
                    // ending at 610 does not.
                    if(listView.getLastVisiblePosition() == listView.getAdapter().getCount() -1 &&
                            listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight()) {

                        //It is scrolled all the way down here

                        if (isDataReturned && !isLoadedAll) {
                            // Page loads show the small bar; the blocking progress dialog is used
                            // only for first loads and searches.
                            proBar.setVisibility(View.VISIBLE);
                            getProductStores(true, false);
                        }

                    }
                }
            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed, and empty text shows a hint but still
                // consumes it. Returning false lets the editor handle every other action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (edtSearch.getText().toString().length()>0) {
                        startsWith = edtSearch.getText().toString();
                        offset = 0;
                        LIMIT = 30;
                        getProductStores(false,true);
                    }else {
                        Toast.makeText(activity,  getResources().getString(R.string.please_enter_product_branch_name), Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
                return false;
            }
        });

    }

    private void getProductStores(final boolean isLoadMore, final boolean isSearch){

        // A new search drops the loaded products and the adapter so results start from an empty
        // list. The first load needs no clearing because productsAll starts empty.
        if (isSearch&&!isLoadMore){
            productsAll = new LinkedList<>();
            listView.setAdapter(null);
        }

        isDataReturned = false;
        if (!isLoadMore) {
            mProgressBar = new ProgressDialog(activity);
            mProgressBar.setCancelable(false);
            mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
            mProgressBar.show();
        }

        final ProductService productService = new ProductService();
        RestTemplate restTemplate = new RestTemplate();
        productService.setRestTemplate(restTemplate);
        new AsyncTask<Void, Void, Collection<Product>>() {
            Collection<Product>  items;
            @Override
            protected Collection<Product> doInBackground(Void... params) {
                try {
                    // offset, LIMIT and startsWith are read when the task runs, so callers set
                    // them before calling. Any exception becomes a null result.
                    items = productService.findProducts(false,offset, LIMIT, branch.getId(), menu.getId(), category.getId(), "optionoptiongroups,productoptiongroups,productdaytimes,producttags,ingredients,nutritions", 1, 0, startsWith);
                } catch (Exception e) {
                    e.printStackTrace();
                    items = null;
                }
                return items;
            }

            @Override
            protected void onPostExecute(Collection<Product>  items) {
                if (items != null) {
                    setProduct(items);
                }else {
                    // The progress dialog exists only for calls that are not load-more, so only
                    // those cancel it. After a failure isDataReturned stays false, and scrolling
                    // does not retry until a search succeeds.
                    if (!isLoadMore) {
                        mProgressBar.cancel();
                    }
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_SHORT).show();
                }
                proBar.setVisibility(View.GONE);
            }

        }.execute();
    }

    private void setProduct(Collection<Product> items){
        if (items.size()>0) {
            productsAll.addAll(items);
            // With offset 0 and LIMIT 30, a page of 30 items gives offset 30 and isLoadedAll
            // false. A following page of 12 gives offset 60 and isLoadedAll true, which ends
            // further loads.
            offset += LIMIT;
            isLoadedAll = items.size() < LIMIT;
            isDataReturned = true;
            isRefreshing = false;

            lnNoProducts.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            productAdapter = new ProductAdapter(activity, productsAll,activity,menu);
            listView.setAdapter(productAdapter);

            // This scrolls to the first row of the page just added; for example, offset 60 and
            // LIMIT 30 select row 30.
            listView.setSelection(offset - LIMIT);

            mProgressBar.cancel();
        }else {
            // An empty first page shows the no-products panel. An empty later page leaves
            // isDataReturned false, so scrolling stops requesting more.
            if (productsAll.size()==0) {
                isDataReturned = true;
                lnNoProducts.setVisibility(View.VISIBLE);
                mProgressBar.cancel();
            }else {
                mProgressBar.cancel();
            }
        }

    }

    /**
     * Total = Σ quantity × (product price + each option's price). An option entry with no Option
     * adds nothing. Example: price 5, quantity 2, one option at 1.5 gives 10 + 3 = 13.
     */
    public void setBasket(){
        double totalPrice = 0;
        // activity.orderItems is read afresh on each call, so calling again reflects the basket's
        // current contents.
        for (int i = 0; i < activity.orderItems.size(); i++) {
            OrderItem orderItem = (OrderItem) activity.orderItems.toArray()[i];
            totalPrice += orderItem.getProduct().getPrice().doubleValue() * orderItem.getQuantity();
            for (int j = 0; j < orderItem.getOrderItemOptions().size(); j++) {
                OrderItemOption orderItemOption = (OrderItemOption) orderItem.getOrderItemOptions().toArray()[j];
                if (orderItemOption.getOption()!=null) {
                    totalPrice += orderItemOption.getOption().getPrice().doubleValue() * orderItem.getQuantity();
                }
            }
        }

        int countItem = 0;
        // This counts units, not lines: items with quantities 2 and 3 show 5.
        for (OrderItem orderItem : activity.orderItems) {
            countItem += orderItem.getQuantity();
        }
        tvAmountBasket.setText(""+countItem);
        if ("ALPHA KITCHEN".equals("KAPPA DELIVERY")){
            tvAmountBasket.setText(""+ Util.toPersianNumber(String.valueOf(countItem)));
        }
        tvBasket.setText(Util.convertStringCurrencyFomatter(activity.company, totalPrice));
    }

    @Override
    public void onClick(View v) {
        if (v==imgBack){
            dismiss();
        }else if (v==lnBasket){
            // The basket opens over this dialog through the child fragment manager and receives
            // the activity's order items.
            new BasketDialog(activity.orderItems).show(getChildFragmentManager(), "");
        }else if (v==imgSearch){
            // This matches the search key in the editor listener: it resets to the first page and
            // reloads with the entered text.
            if (edtSearch.getText().toString().length()>0) {
                startsWith = edtSearch.getText().toString();
                offset = 0;
                LIMIT = 30;
                getProductStores(false,true);
            }else {
                Toast.makeText(activity,    getResources().getString(R.string.please_enter_product_branch_name), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The static list itself is returned, so callers see and can change the live set of open
     * dialogs.
     */
    public static List<ProductDialog> getInstances() {
        return instances;
    }
}
