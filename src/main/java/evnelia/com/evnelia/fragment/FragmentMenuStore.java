/*
 * Loads a branch's menus from a REST service on a background thread and shows them as an
 * expandable list of categories and products, with layouts that depend on the company type and on
 * how many menus come back. onCreateView wires the views and starts a short timer that calls
 * getMenu. getMenu's result then goes to one of three builders: a spinner path
 * (createGroupListMoreMenu, whose selection calls createGroupList), a single-menu path
 * (createGroupList), or a stores path (createGroupListStores). Tapping a product fetches its full
 * record and opens AddItemDialog. The current menu, category, product and adapter live in fields
 * shared by these callbacks, and a static instance list lets other code call updateAdapter on live
 * fragments.
 */
package evnelia.com.evnelia.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Allergy;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Category;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.Product;
import com.selnenix.core.service.MenuService;
import com.selnenix.core.service.ProductService;
import com.selnenix.core.service.api.v1.AllergyService;
import com.google.gson.Gson;
import com.norlarex.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.CustomSpinnerAdapter;
import evnelia.com.evnelia.adapter.ExpandableAllergyListAdapter;
import evnelia.com.evnelia.adapter.ExpandableListAdapter;
import evnelia.com.evnelia.adapter.ExpandableListStoresAdapter;
import evnelia.com.evnelia.dialog.AddItemDialog;
import evnelia.com.evnelia.dialog.ProductDialog;
import evnelia.com.evnelia.listener.AddItemListener;
import evnelia.com.evnelia.util.Util;

public class FragmentMenuStore extends Fragment implements View.OnClickListener {
    /**
     * Registry of live fragments: each instance adds itself in onCreate and is removed in both
     * onDestroy and onDetach, and ArrayList.remove just returns false when the entry is already
     * gone.
     */
    private static List<FragmentMenuStore> instances = new ArrayList<>();

    /**
     * Product last tapped in the list, set by the child click listener and read by addBasket.
     */
    private Product product;
    private OrderItem orderItem = new OrderItem();
    /**
     * Quantity given to the OrderItem built in addBasket.
     */
    private int quantity = 1;

    private TextView tvRefresh, tvDescriptionMenu, tvMenu;
    private LinearLayout lnNoMenus, lnMenus, lnDescription;
    private View vMenus;
    private ImageView imgArrow;
    private Spinner spinMenus;
    /**
     * Menu display names in the same iteration order as menus, so a spinner position indexes both
     * this array and menus.toArray().
     */
    private String[] strMenus;

    private ExpandableListView expListView;
    private ExpandableListAdapter expListAdapter;

    private MainActivity activity;
    private List<String> groupList;
    private List<String> childList;
    /**
     * Keys are the localized category names and values their products, kept in category order by
     * LinkedHashMap.
     */
    private Map<String, Collection<Product>> productMap;

    private ProgressDialog mProgressBar;
    /**
     * Menu currently shown; child clicks index into its categories, and addBasket records its id
     * on the activity.
     */
    private Menu menu;
    private Collection<Menu> menus;
    private Category category;
    private Company company;
    private Branch branch;

    /**
     * Header holds the collapsible menu description and the footer holds the allergy list; both
     * are attached to expListView only when needed.
     */
    private ViewGroup myHeader;
    private ViewGroup myFooter;

    private ExpandableAllergyListAdapter expListAllergyAdapter;
    private ExpandableListView expListViewAllergy;

    /**
     * No-argument constructor used when the framework re-creates the fragment; branch and company
     * are then restored in onCreate from the saved bundle.
     */
    public FragmentMenuStore() {
    }

    /**
     * Branch and company are kept only in fields, not in an arguments bundle, so they survive
     * re-creation only through the JSON written in onSaveInstanceState.
     */
    @SuppressLint("ValidFragment")
    public FragmentMenuStore(Branch branch, Company company) {
        this.branch = branch;
        this.company = company;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when the fields are empty and a bundle exists, reading the JSON strings
        // stored under "branch" and "company".
        if (branch == null && savedInstanceState != null) {
            branch = new Gson().fromJson(savedInstanceState.getString("branch"), Branch.class);
            company = new Gson().fromJson(savedInstanceState.getString("company"), Company.class);
        }
        instances.add(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serializes both objects with Gson so onCreate can rebuild them after the process or
        // fragment is re-created.
        outState.putString("branch", new Gson().toJson(branch));
        outState.putString("company", new Gson().toJson(company));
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

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MainActivity; the cast throws ClassCastException otherwise, and later
        // code reads language, basket and branch fields from it.
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_menu_store, container, false);

        myHeader = (ViewGroup) inflater.inflate(R.layout.item_description_menu, expListView, false);
        myFooter = (ViewGroup) inflater.inflate(R.layout.item_allergy_menu, expListView, false);

        lnDescription = (LinearLayout) myHeader.findViewById(R.id.ln_description);
        tvDescriptionMenu = (TextView) myHeader.findViewById(R.id.tv_description);
        imgArrow = (ImageView) myHeader.findViewById(R.id.img_icon);

        lnNoMenus = (LinearLayout) view.findViewById(R.id.ln_no_menus);
        tvRefresh = (TextView) view.findViewById(R.id.tv_refresh);

        lnMenus = (LinearLayout) view.findViewById(R.id.ln_menus);
        tvMenu = (TextView) view.findViewById(R.id.tv_menu);
        spinMenus = (Spinner) view.findViewById(R.id.spin_menu);
        vMenus = view.findViewById(R.id.view_menus);

        // All three click targets are routed to onClick, which tells them apart by identity.
        lnMenus.setOnClickListener(this);
        tvRefresh.setOnClickListener(this);
        lnDescription.setOnClickListener(this);

        expListView = (ExpandableListView) view.findViewById(R.id.menu_list);
        expListViewAllergy = (ExpandableListView) myFooter.findViewById(R.id.allergies_list);
        // Child position 0 in each group is the description row, so products are offset by one:
        // childPosition 3 maps to the product at index 2 of the category's products, and group
        // order follows menu.getCategories() as in createGroupList.
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (!(childPosition == 0)) {

                    category = (Category) menu.getCategories().toArray()[groupPosition];
                    product = (Product) category.getProducts().toArray()[childPosition - 1];

                    // Passes the zero-based product index on to AddItemDialog along with the group
                    // position.
                    getProductMenu(product.getId(), groupPosition, childPosition - 1);
                    // Disabling the list for 2500 ms keeps a quick second tap from starting
                    // another request and dialog while the first is loading.
                    expListView.setEnabled(false);
                    expListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            expListView.setEnabled(true);
                        }
                    }, 2500);
                }else{
                    // Tapping the description row lets the adapter expand the description instead
                    // of opening a product.
                    expListAdapter.showMoreDescription();
                }
                return true;
            }
        });


        // Brand-specific fonts
        if ("BRAND ALPHA".equals("BRAND BETA")) {
            Util.overrideFonts(getActivity(), view);
        }
        if ("BRAND ALPHA".equals("BRAND GAMMA")) {
            Util.overrideFontsBodoni(getActivity(), view);
        }
        if ("BRAND ALPHA".equals("BRAND DELTA")) {
            Util.overrideFontsBaskerville(getActivity(), view);
        }
        // A 300 ms countdown whose interval is longer than its duration, so onTick does nothing
        // and onFinish calls getMenu on the main thread after the view has been returned and
        // attached.
        new CountDownTimer(300, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                getMenu();
            }
        }.start();
        return view;
    }

    /**
     * Shows a non-cancelable progress dialog, fetches the full product by id off the main thread,
     * then on the main thread either opens AddItemDialog or shows an error toast; childPosition
     * arrives already shifted to a zero-based product index.
     */
    private void getProductMenu(final int productId, final int groupPosition, final int childPosition) {
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();

        // Each request builds its own service and RestTemplate.
        final ProductService productService = new ProductService();
        productService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Product>() {
            @Override
            protected Product doInBackground(Void... params) {
                Product product = null;
                try {
                    product = productService.findProductByProductId(productId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return product;
            }

            @Override
            protected void onPostExecute(Product product) {
                // Null covers both a thrown exception and a service that returned nothing; the
                // dialog is cancelled in both branches.
                if (product != null) {
                    mProgressBar.cancel();
                    new AddItemDialog(menu, groupPosition, childPosition, category, product).show(getChildFragmentManager(), "");
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Builds a fresh OrderItem for the last tapped product with the current quantity, an
     * 8-character random id, empty forWho and instructions and no options, records the menu id on
     * the activity, hands the item to the activity's basket and notifies the AddItemListener
     * singleton; menu and product must be non-null.
     */
    private void addBasket() {

        orderItem = new OrderItem();
        activity.menuId = this.menu.getId();
        orderItem.setOrderItemId(generateRandomString());
        orderItem.setProduct(this.product);
        orderItem.setForWho("");
        orderItem.setInstructions("");
        orderItem.setQuantity(quantity);
        orderItem.setOrderItemOptions(new LinkedList<>());
        activity.addBasket(orderItem);
        AddItemListener.getIntance().setBasket();
    }

    /**
     * Non-cancelable confirmation: OK empties the whole basket first, then adds the item only if
     * Util.checkBranchOpen accepts the activity's branch (not this fragment's field), otherwise
     * shows the closed-shop toast; Cancel does nothing.
     */
    private void showDialogChangeStore() {
        android.support.v7.app.AlertDialog.Builder dailogBuilder = new android.support.v7.app.AlertDialog.Builder(activity);
        dailogBuilder
                .setMessage(getResources().getString(R.string.change_store))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.clearAllBasket();
                        if (Util.checkBranchOpen(activity.branch)){
                            addBasket();
                        }else{
                            Toast.makeText(activity,  getResources().getString(R.string.shop_is_closed), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alertDialog = dailogBuilder.create();
        alertDialog.show();
    }

    /**
     * Eight characters, each drawn from a 36-character alphabet, give 36^8 (about 2.8 trillion)
     * possible ids.
     */
    private String generateRandomString() {
        String strRandom = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder(8);
        for (int i = 0; i < 8; i++)
            sb.append(strRandom.charAt(random.nextInt(strRandom.length())));
        return sb.toString();
    }

    /**
     * Stores the menus and builds their display names, picking name2 when activity.intLanguage is
     * 2, name3 when it is 3 and name1 otherwise, then hands them to the spinner.
     */
    private void createGroupListMoreMenu(Collection<Menu> menus) {
        this.menus = menus;
        strMenus = new String[menus.size()];
        for (int i = 0; i < menus.size(); i++) {
            Menu menu = (Menu) menus.toArray()[i];
            if (activity.intLanguage == 2) {
                strMenus[i] = menu.getName2();
            } else if (activity.intLanguage == 3) {
                strMenus[i] = menu.getName3();
            } else {
                strMenus[i] = menu.getName1();
            }
        }
        // The spinner's selection callback, eventSpinMenu, then builds the list for the selected
        // menu.
        setSpinMenu();
    }

    @SuppressWarnings("ConstantConditions")
    private void createGroupList(Menu menu) {
        this.menu = menu;
        groupList = new ArrayList<>();
        Collection<Category> categories = menu.getCategories();
        groupList = new ArrayList<>();
        productMap = new LinkedHashMap<>();

        for (Category category : categories) {
            // activity.languageCountry must be non-null because equals is called on it.
            if (activity.languageCountry.equals(menu.getLanguage2())) {
                groupList.add(category.getName2());
                productMap.put(category.getName2(), category.getProducts());
                // intLanguage is written only when a second or third language matches; the
                // fallback branch leaves the previous value in place.
                activity.intLanguage = 2;
            } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                groupList.add(category.getName3());
                productMap.put(category.getName3(), category.getProducts());
                activity.intLanguage = 3;
            } else {
                groupList.add(category.getName1());
                productMap.put(category.getName1(), category.getProducts());
            }
        }

        // A new adapter replaces the old one on every call, so updateAdapter always notifies the
        // one for the menu now shown.
        expListAdapter = new ExpandableListAdapter(getActivity(), groupList, productMap, company, activity.orderItems, categories, menu, activity);
        expListView.setAdapter(expListAdapter);

        if ("BRAND ALPHA".equals("BRAND GAMMA")) {
            expListView.expandGroup(0);
        }

        // Removing the header before possibly re-adding it keeps menu switches from stacking
        // headers; removal just returns false when the header is absent.
        expListView.removeHeaderView(myHeader);
        if (activity.languageCountry.equals(menu.getLanguage2())) {
            // The header is added only when the description for the chosen language is non-null
            // and non-empty; the fallback language uses getDescription without a suffix.
            if (menu.getDescription2() != null && menu.getDescription2().length()>0) {
                tvDescriptionMenu.setText(menu.getDescription2());
                expListView.addHeaderView(myHeader);
            }
        } else if (activity.languageCountry.equals(menu.getLanguage3())) {
            if (menu.getDescription3() != null && menu.getDescription3().length()>0) {
                tvDescriptionMenu.setText(menu.getDescription3());
                expListView.addHeaderView(myHeader);
            }
        } else {
            if (menu.getDescription() != null && menu.getDescription().length()>0){
                tvDescriptionMenu.setText(menu.getDescription());
                expListView.addHeaderView(myHeader);
            }
        }
    }

    /**
     * Grocery layout: top-level groups are menus and children are their categories; the menu field
     * starts at the first menu, and the local productMap shadows the field, which keeps its
     * previous value.
     */
    private void createGroupListStores(final Collection<Menu> menus) {
        menu = (Menu) menus.toArray()[0];
        groupList = new ArrayList<>();
        groupList = new ArrayList<>();
        Map<String, Collection<Category>> productMap = new LinkedHashMap<>();

        for (Menu menu : menus) {
            if (activity.languageCountry.equals(menu.getLanguage2())) {
                groupList.add(menu.getName2());
                productMap.put(menu.getName2(), menu.getCategories());
                activity.intLanguage = 2;
            } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                groupList.add(menu.getName3());
                productMap.put(menu.getName3(), menu.getCategories());
                activity.intLanguage = 3;
            } else {
                groupList.add(menu.getName1());
                productMap.put(menu.getName1(), menu.getCategories());
            }
        }

        // This adapter is held only locally, which is why updateAdapter skips the grocery case.
        ExpandableListStoresAdapter expListAdapter = new ExpandableListStoresAdapter(getActivity(), groupList, productMap, company, activity.orderItems, menus, menu, activity);
        expListView.setAdapter(expListAdapter);
        // Replaces the listener set in onCreateView; child 0 returns false so the click is not
        // consumed, and other rows open a ProductDialog for category childPosition - 1 of the
        // tapped menu, which also becomes the menu field.
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (childPosition == 0) {
                    return false;
                }
                menu = (Menu) menus.toArray()[groupPosition];
                category = (Category) menu.getCategories().toArray()[childPosition - 1];
                ProductDialog productDialog = new ProductDialog(branch, menu, category);
                productDialog.show(getChildFragmentManager(), "");
                // Same 2500 ms lockout as the product list, so a double tap cannot open two
                // dialogs.
                expListView.setEnabled(false);
                expListView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                expListView.setEnabled(true);
                                            }
                                        },
                        2500);
                return true;
            }
        });
    }

    private void setSpinMenu() {
        //resource dropdown
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, strMenus);
        CustomSpinnerAdapter adapterCustom = new CustomSpinnerAdapter(activity, strMenus);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The spinner shows CustomSpinnerAdapter built from strMenus, and selections go to
        // eventSpinMenu.
        spinMenus.setAdapter(adapterCustom);
        spinMenus.setOnItemSelectedListener(new eventSpinMenu());
    }

    /**
     * Fetches all menus for branch.getId() in the background behind a non-cancelable progress
     * dialog; called by the startup timer and by the refresh link.
     */
    private void getMenu() {

        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();

        final MenuService menuService = new MenuService();
        menuService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Menu>>() {
            @Override
            protected Collection<Menu> doInBackground(Void... params) {
                Collection<Menu> menus = null;
                try {
                    menus = menuService.findMenuByBranchId(branch.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return menus;
            }

            @Override
            protected void onPostExecute(final Collection<Menu> menus) {
                // Null means the request failed (error toast); an empty collection shows the
                // no-menus panel; otherwise the company type and menu count choose the layout, for
                // example three menus in a non-grocery company show the spinner with three names.
                if (menus != null) {
                    if (menus.size() > 0) {
                        if (!"BRAND ALPHA".equals("BRAND EPSILON")) {
                            mProgressBar.cancel();
                            lnNoMenus.setVisibility(View.GONE);
                            // getCompanyType must be non-null; "GROCERYPORTAL" goes to the stores
                            // layout whatever the menu count.
                            if (!company.getCompanyType().equals("GROCERYPORTAL")) {
                                // The menu switcher row and its divider are shown only when there
                                // is more than one menu to choose from.
                                if (menus.size() > 1) {
                                    lnMenus.setVisibility(View.VISIBLE);
                                    vMenus.setVisibility(View.VISIBLE);
                                    createGroupListMoreMenu(menus);
                                } else {
                                    lnMenus.setVisibility(View.GONE);
                                    vMenus.setVisibility(View.GONE);
                                    createGroupList((Menu) menus.toArray()[0]);
                                }
                            } else {
                                createGroupListStores(menus);
                            }
                        }else{
                            // On this path the progress dialog stays up until getAllergys
                            // finishes.
                            getAllergys(menus);
                        }
                    } else {
                        mProgressBar.cancel();
                        lnNoMenus.setVisibility(View.VISIBLE);
                    }

                } else {
                    mProgressBar.cancel();
                    Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Fetches the company's allergies in the background; on success it dismisses the progress
     * dialog left open by getMenu, builds the list for the first menu and then the allergy footer,
     * in that order because the footer code reads expListAdapter and menu.
     */
    private void getAllergys(final Collection<Menu> menus) {
        final AllergyService allergyService = new AllergyService();
        allergyService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Allergy>>() {
            @Override
            protected Collection<Allergy> doInBackground(Void... params) {
                Collection<Allergy> allergies = null;
                try {
                    allergies = allergyService.findAllergiesByCompanyID(company.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return allergies;
            }

            @Override
            protected void onPostExecute(final Collection<Allergy> allergies) {
                if (allergies != null) {
                    mProgressBar.cancel();
                    createGroupList((Menu) menus.toArray()[0]);
                    createGroupListAllergies(allergies);
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Builds a single fixed-title group holding every allergy, attaches it to the main list's
     * footer and makes the nested list resize itself whenever its group is toggled.
     */
    private void createGroupListAllergies(Collection<Allergy> allergies) {
        expListViewAllergy.setVisibility(View.VISIBLE);
        List<String> groupList;
        Map<String, Collection<Allergy>> allergyMap;
        groupList = new ArrayList<>();
        allergyMap = new LinkedHashMap<>();
        groupList.add("ALLERGENE & ZUSATZSTOFFE");
        allergyMap.put("ALLERGENE & ZUSATZSTOFFE", allergies);
        expListAllergyAdapter = new ExpandableAllergyListAdapter(getActivity(), groupList, allergyMap, menu, activity);
        expListViewAllergy.setAdapter(expListAllergyAdapter);
        // The allergy list lives inside the main list's footer, so its height is set explicitly in
        // setListViewHeight instead of scrolling on its own.
        expListView.addFooterView(myFooter);
        expListViewAllergy.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {

                // Group click listeners run before the group toggles, so isGroupExpanded still
                // reports the old state, and returning false below lets the default expand or
                // collapse proceed.
                setListViewHeight(expandableListView, groupPosition,expandableListView.isGroupExpanded(groupPosition));

                // The target position is the main list's group count plus the children of each
                // collapsed group: 3 groups with group 1 collapsed holding 4 children gives 3 + 4
                // = 7.
                int groupCount = expListAdapter.getGroupCount();
                int totalItem = groupCount;

                for (int i = 0; i < expListAdapter.getGroupCount(); i++) {
                    if (!expandableListView.isGroupExpanded(i)) {
                        totalItem += expListAdapter.getChildrenCount(i);
                    }
                }
                expListView.setSelection(totalItem);
                return false;
            }
        });
    }

    /**
     * Computes the height the allergy list will have after the pending toggle of the given group,
     * whose current expanded state is isExpandable, by measuring each group row and the child rows
     * of every group that will be expanded afterwards.
     */
    private void setListViewHeight(ExpandableListView listView, int group, boolean isExpandable) {
        ExpandableAllergyListAdapter listAdapter = (ExpandableAllergyListAdapter) listView.getExpandableListAdapter();
        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        // Rows are measured at the list's exact width with unbounded height, so each reports its
        // natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);

        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            // Need to add padding if the list is not expanded
            if (!isExpandable) {
                totalHeight += groupItem.getMeasuredHeight() + groupItem.getPaddingBottom() + groupItem.getPaddingTop();
            } else {
                totalHeight += groupItem.getMeasuredHeight();
            }

            // Need to add (!) the height of the child item if either it is not expanded but should be, or it is expanded but
            // should not be
            if (((listView.isGroupExpanded(i) && i != group) || (!listView.isGroupExpanded(i) && i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null, listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();

                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between groups, so one group adds none; for example a 40 px group
        // expanding over two 30 px children gives padding + 40 + 60.
        int height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }


    /**
     * Returns the live static list itself; callers use it to reach every attached fragment.
     */
    public static List<FragmentMenuStore> getInstances() {
        return instances;
    }

    /**
     * Refreshes the product list, for example after the basket changes; expListAdapter must
     * already exist, so the menu has to have loaded.
     */
    public void updateAdapter() {
        if (!company.getCompanyType().equals("GROCERYPORTAL")) {
            expListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Refresh reloads the menus, the description row toggles between two lines and unlimited lines
     * with a matching arrow icon, and the menu row opens the spinner's dropdown.
     */
    @Override
    public void onClick(View v) {
        if (v == tvRefresh) {
            getMenu();
        }else if (v == lnDescription){
            if (tvDescriptionMenu.getMaxLines() == 2){
                tvDescriptionMenu.setMaxLines(Integer.MAX_VALUE);
                imgArrow.setImageResource(R.drawable.icon_up);
            }else{
                tvDescriptionMenu.setMaxLines(2);
                imgArrow.setImageResource(R.drawable.icon_down);

            }
        } else if ( v == lnMenus ){
            spinMenus.performClick();
        }
    }

    /**
     * Shows the chosen menu's name in the label and rebuilds the list for
     * menus.toArray()[position], which matches strMenus because both follow the same iteration
     * order.
     */
    public class eventSpinMenu implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            tvMenu.setText("");
            tvMenu.setText(strMenus[position]);
            createGroupList((Menu) menus.toArray()[position]);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
