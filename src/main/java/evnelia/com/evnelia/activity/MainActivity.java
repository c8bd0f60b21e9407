/*
 * Runs the app's single home screen. On creation it wires the drawer and the search form, restores
 * a saved login from the default shared preferences and any saved screen state, then fetches the
 * company on a background task; only after that succeeds does it unlock the drawer and show the
 * search form. A search checks the postcode, or the city and area, fetches the matching branches
 * with their review figures in the background and hands them to SelectStoreDialog. Login state is
 * kept both in fields and in preferences, and updateNavigationViewIsLogin, logout and
 * setUserDetail keep the two and the drawer header in step. The static instance list and
 * getInstances give other code a way to reach the live activity.
 */
package evnelia.com.evnelia.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norlarex.R;
import com.selnenix.core.model.Area;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.City;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.service.api.v1.BranchService;
import com.selnenix.core.service.api.v1.CompanyService;
import com.selnenix.core.service.api.v1.ReviewService;
import com.selnenix.evnelia.util.Constants;
import com.selnenix.evnelia.util.PostCodeSlugifyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.dialog.AboutDialog;
import evnelia.com.evnelia.dialog.AddNewAddressDialog;
import evnelia.com.evnelia.dialog.BasketDialog;
import evnelia.com.evnelia.dialog.ChangePasswordDialog;
import evnelia.com.evnelia.dialog.CheckOutDialog;
import evnelia.com.evnelia.dialog.DeleteAccountConfirmDialog;
import evnelia.com.evnelia.dialog.DeliveryAddressDialog;
import evnelia.com.evnelia.dialog.LoginDialog;
import evnelia.com.evnelia.dialog.MarketingPreferencesDialog;
import evnelia.com.evnelia.dialog.MenuDialog;
import evnelia.com.evnelia.dialog.OrderHistoryDialog;
import evnelia.com.evnelia.dialog.PrivacyTermsDialog;
import evnelia.com.evnelia.dialog.SelectAreaDialog;
import evnelia.com.evnelia.dialog.SelectCityDialog;
import evnelia.com.evnelia.dialog.SelectStoreDialog;
import evnelia.com.evnelia.dialog.UserInfoDialog;
import evnelia.com.evnelia.fragment.FragmentInfoStore;
import evnelia.com.evnelia.util.Util;

/**
 * The one screen that hosts every dialog: it loads the company, restores the saved login, searches
 * stores from its home form and opens the account and information screens from its drawer. The
 * public fields are the state the dialogs share.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code for the CALL_PHONE prompt; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    public static final int REQUEST_CALL = 2;

    public Company company;
    public Customer customer;
    public Branch branch;
    /**
     * The basket; dialogs and adapters hold this same collection, so it is only edited in place.
     */
    public Collection<OrderItem> orderItems = new LinkedList<>();
    /**
     * Both start at -1 and are carried across recreation by onSaveInstanceState; nothing in this
     * class assigns them otherwise.
     */
    public int branchId = -1;
    public int menuId = -1;
    public String languageCountry = "";
    /**
     * Picks which localized name setCity and setArea show: 2 shows name2, 3 shows name3, and any
     * other value shows name1.
     */
    public int intLanguage = 1;
    /**
     * Mirrors the "isLogin" preference: read in onCreate and rewritten by
     * updateNavigationViewIsLogin and logout. While it is true, updateNavigationView reads the
     * customer's name and email, so customer must be non-null then.
     */
    public boolean isLogin = false;
    public boolean isRemember = false;
    public String userNameRemember = "";
    public String passwordRemember = "";
    /**
     * Set from the trimmed postcode box when a non-CITYAREA search starts; SelectStoreDialog shows
     * it upper-cased as its title and passes it to the store list.
     */
    public String postCode = "";
    /**
     * Chosen through setCity and setArea; a CITYAREA search refuses to run until both are set.
     */
    public City city;
    public Area area;
    public Collection<City> cities = new LinkedList<>();
    public Collection<Area> areas = new LinkedList<>();
    public Collection<Integer> listPosition = new LinkedList<>();
    public Collection<String> listPosition2 = new LinkedList<>();

    /**
     * Holds every activity from its onCreate until its onDestroy.
     */
    private static List<MainActivity> instances = new ArrayList<>();

    /**
     * The logged-in customer's home branch, kept as JSON under "branchCustomer" and handed to
     * ChangePasswordDialog.
     */
    private Branch branchCustomer;
    /**
     * Number waiting for the CALL_PHONE grant; it is set only by checkPerCallSuport and cleared
     * after every REQUEST_CALL result.
     */
    private String callPhone;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private LinearLayout lnSearch, lnBasket;
    private EditText edtPostCode;
    private TextView tvCity, tvArea, tvRetry, tvBasket, tvAmountBasket;
    private Button btnFindStore;
    /**
     * Non-cancellable wait dialog; loadCompany, findStores and openMenu each replace it with a new
     * one and cancel it in their onPostExecute.
     */
    private ProgressDialog mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instances.add(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        lnSearch = (LinearLayout) findViewById(R.id.ln_search);
        lnBasket = (LinearLayout) findViewById(R.id.ln_basket);
        edtPostCode = (EditText) findViewById(R.id.edt_postcode);
        tvCity = (TextView) findViewById(R.id.tv_city);
        tvArea = (TextView) findViewById(R.id.tv_area);
        tvRetry = (TextView) findViewById(R.id.tv_retry);
        tvBasket = (TextView) findViewById(R.id.tv_basket);
        tvAmountBasket = (TextView) findViewById(R.id.tv_amount_basket);
        btnFindStore = (Button) findViewById(R.id.btn_find_store);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.nav_open, R.string.nav_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        // The drawer's screens read company, so it opens only once the company is loaded.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        navigationView.setNavigationItemSelectedListener(this);

        tvCity.setOnClickListener(this);
        tvArea.setOnClickListener(this);
        tvRetry.setOnClickListener(this);
        btnFindStore.setOnClickListener(this);
        lnBasket.setOnClickListener(this);

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The saved login is restored before the company loads, so the drawer header can show the
        // customer straight away.
        isLogin = mPrefs.getBoolean("isLogin", false);
        if (isLogin) {
            Gson gson = new Gson();
            customer = gson.fromJson(mPrefs.getString("customer", ""), Customer.class);
            branchCustomer = gson.fromJson(mPrefs.getString("branchCustomer", ""), Branch.class);
        }
        // Restores what onSaveInstanceState wrote; the company is fetched again by loadCompany
        // below either way.
        if (savedInstanceState != null) {
            Gson gson = new Gson();
            company = gson.fromJson(savedInstanceState.getString("company"), Company.class);
            branch = gson.fromJson(savedInstanceState.getString("branch"), Branch.class);
            // The basket was saved as a JSON array, so it is read back as OrderItem[] and appended
            // to the existing collection rather than replacing it.
            orderItems.addAll(Arrays.asList(gson.fromJson(savedInstanceState.getString("orderItems"), OrderItem[].class)));
            branchId = savedInstanceState.getInt("branchId");
            menuId = savedInstanceState.getInt("menuId");
            postCode = savedInstanceState.getString("postCode");
            city = gson.fromJson(savedInstanceState.getString("city"), City.class);
            area = gson.fromJson(savedInstanceState.getString("area"), Area.class);
        }
        // Draws the drawer and basket from the restored state first; both are drawn again once
        // loadCompany succeeds and the company name and currency are known.
        updateNavigationView();
        setBasket();
        loadCompany();
    }

    /**
     * The dialogs that the system makes anew read the company, the chosen branch and place, and the
     * basket before the company is loaded again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        outState.putString("company", gson.toJson(company));
        outState.putString("branch", gson.toJson(branch));
        outState.putString("orderItems", gson.toJson(orderItems));
        outState.putInt("branchId", branchId);
        outState.putInt("menuId", menuId);
        outState.putString("postCode", postCode);
        outState.putString("city", gson.toJson(city));
        outState.putString("area", gson.toJson(area));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instances.remove(this);
    }

    public static List<MainActivity> getInstances() {
        return instances;
    }

    /**
     * Fetches the company behind the wait dialog. On success it switches the form between the city
     * and area fields and the postcode box by delivery zone type, unlocks the drawer and redraws
     * the header and basket; on failure it shows tvRetry, whose click calls this method again.
     */
    private void loadCompany() {
        // The retry link stays hidden while a load runs and reappears only when it fails.
        tvRetry.setVisibility(View.GONE);
        mProgressBar = new ProgressDialog(this);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();
        final CompanyService companyService = new CompanyService();
        companyService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Company>() {
            @Override
            protected Company doInBackground(Void... params) {
                Company result = null;
                // Any exception becomes a null result, which onPostExecute treats as the failure
                // case.
                try {
                    result = companyService.findCompanyByID(Constants.COMPANY_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Company result) {
                mProgressBar.cancel();
                if (result != null) {
                    company = result;
                    toolbar.setTitle(company.getName());
                    // Any zone type other than "CITYAREA", for example "ZIPCODE2", uses the
                    // postcode box instead of the city and area fields.
                    boolean isCityArea = company.getDeliveryZoneType().equals("CITYAREA");
                    edtPostCode.setVisibility(isCityArea ? View.GONE : View.VISIBLE);
                    tvCity.setVisibility(isCityArea ? View.VISIBLE : View.GONE);
                    tvArea.setVisibility(isCityArea ? View.VISIBLE : View.GONE);
                    lnSearch.setVisibility(View.VISIBLE);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    updateNavigationView();
                    setBasket();
                } else {
                    tvRetry.setVisibility(View.VISIBLE);
                    Toast.makeText(MainActivity.this, "Response Error", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Searches the branches that deliver to the postcode, or to the city and area, and lists them
     * in SelectStoreDialog. The review count and average are filled in for the list rows.
     */
    private void findStores() {
        // Needs company to be loaded; the search button lives in lnSearch, which loadCompany makes
        // visible only after a successful load.
        final String type = company.getDeliveryZoneType();
        if (type.equals("CITYAREA")) {
            if (city == null) {
                Toast.makeText(this, getResources().getString(R.string.city_required), Toast.LENGTH_LONG).show();
                return;
            } else if (area == null) {
                Toast.makeText(this, getResources().getString(R.string.area_required), Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            // The trimmed value is stored before checking, so input of only spaces counts as empty
            // and a search for " ab1 " uses "ab1".
            postCode = edtPostCode.getText().toString().trim();
            if (postCode.equals("")) {
                Toast.makeText(this, getResources().getString(R.string.address_postcode_empty), Toast.LENGTH_LONG).show();
                return;
            }
        }
        mProgressBar = new ProgressDialog(this);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();
        final BranchService branchService = new BranchService();
        branchService.setRestTemplate(new RestTemplate());
        final ReviewService reviewService = new ReviewService();
        reviewService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Branch>>() {
            @Override
            protected Collection<Branch> doInBackground(Void... params) {
                Collection<Branch> branches = null;
                try {
                    // The slugified postcode is computed only for the "ZIPCODE2" type and is an
                    // empty string otherwise; an unset city or area is sent as an empty string.
                    String zipcode2 = type.equals("ZIPCODE2") ? PostCodeSlugifyUtil.slugifyPostCode(postCode, Constants.LOCALE) : "";
                    branches = branchService.getBranchesWithDeliveryZoneType(type, postCode, zipcode2,
                            city != null ? city.getCity() : "", area != null ? area.getArea() : "", Constants.COMPANY_ID);
                    // Review figures are fetched only for branches whose flag is TRUE, since a
                    // null flag counts as no reviews; each such branch costs two sequential calls
                    // on this background thread.
                    for (Branch thisBranch : branches) {
                        if (thisBranch.getHasReviews() != null && thisBranch.getHasReviews()) {
                            thisBranch.setCount(reviewService.countReviews(thisBranch.getId()));
                            thisBranch.setNumReview(reviewService.calculateAverageScore(thisBranch.getId()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return branches;
            }

            @Override
            protected void onPostExecute(Collection<Branch> branches) {
                mProgressBar.cancel();
                // null means the request failed, while an empty list means no branch delivers
                // there, and the message then names the area or the postcode by zone type.
                if (branches == null) {
                    Toast.makeText(MainActivity.this, "Response Error", Toast.LENGTH_LONG).show();
                } else if (branches.size() == 0) {
                    Toast.makeText(MainActivity.this, getResources().getString(type.equals("CITYAREA")
                            ? R.string.dont_deliver_to_area : R.string.dont_deliver_to_zipcode), Toast.LENGTH_LONG).show();
                } else {
                    new SelectStoreDialog(branches).show(getSupportFragmentManager(), "select_store_dialog");
                }
            }
        }.execute();
    }

    /**
     * Opens the grid menu of the company's first branch, which becomes the open store.
     */
    private void openMenu() {
        mProgressBar = new ProgressDialog(this);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();
        // This is the core BranchService, not the api.v1 one that findStores uses.
        final com.selnenix.core.service.BranchService branchService = new com.selnenix.core.service.BranchService();
        branchService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Branch>() {
            @Override
            protected Branch doInBackground(Void... params) {
                Branch firstBranch = null;
                try {
                    firstBranch = branchService.findFirstBranchByCompanyId(Constants.COMPANY_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return firstBranch;
            }

            @Override
            protected void onPostExecute(Branch firstBranch) {
                mProgressBar.cancel();
                if (firstBranch != null) {
                    // The fetched branch becomes the field saved by onSaveInstanceState before the
                    // menu dialog opens.
                    branch = firstBranch;
                    new MenuDialog(firstBranch).show(getSupportFragmentManager(), "");
                } else {
                    Toast.makeText(MainActivity.this, "Response Error", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        if (v == btnFindStore) {
            findStores();
        } else if (v == tvCity) {
            new SelectCityDialog(false).show(getSupportFragmentManager(), "");
        } else if (v == tvArea) {
            // The area list is looked up by the city's id, so an area cannot be picked before a
            // city.
            if (city == null) {
                Toast.makeText(this, getResources().getString(R.string.city_required), Toast.LENGTH_LONG).show();
            } else {
                new SelectAreaDialog(city.getId(), false).show(getSupportFragmentManager(), "");
            }
        } else if (v == tvRetry) {
            loadCompany();
        } else if (v == lnBasket) {
            new BasketDialog(orderItems).show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes for every item; returning false at the end leaves no item shown as
        // checked.
        drawerLayout.closeDrawer(GravityCompat.START);
        FragmentManager fm = getSupportFragmentManager();
        int id = item.getItemId();
        if (id == R.id.nav_login) {
            openLogin();
        } else if (id == R.id.nav_contact_details) {
            // The account items sit in group_account, which updateNavigationView shows only while
            // logged in, so customer is set when they are picked.
            new UserInfoDialog(customer).show(fm, "");
        } else if (id == R.id.nav_password) {
            new ChangePasswordDialog(branchCustomer, customer).show(fm, "");
        } else if (id == R.id.nav_marketing) {
            new MarketingPreferencesDialog(customer, company).show(fm, "");
        } else if (id == R.id.nav_addresses) {
            openDeliveryAddress();
        } else if (id == R.id.nav_order_history) {
            new OrderHistoryDialog(customer, false).show(fm, "order_history");
        } else if (id == R.id.nav_delete_account) {
            new DeleteAccountConfirmDialog(customer).show(fm, "");
        } else if (id == R.id.nav_menu) {
            openMenu();
        } else if (id == R.id.nav_about) {
            new AboutDialog().show(fm, "");
        } else if (id == R.id.nav_legal) {
            new PrivacyTermsDialog().show(fm, "");
        } else if (id == R.id.nav_logout) {
            logout();
        }
        return false;
    }

    /**
     * Shows the account items and the customer's name only while logged in.
     */
    private void updateNavigationView() {
        // The login item and the logout item are always shown opposite to each other.
        navigationView.getMenu().setGroupVisible(R.id.group_account, isLogin);
        navigationView.getMenu().findItem(R.id.nav_login).setVisible(!isLogin);
        navigationView.getMenu().findItem(R.id.nav_logout).setVisible(isLogin);
        View header = navigationView.getHeaderView(0);
        TextView tvName = (TextView) header.findViewById(R.id.tv_nav_name);
        TextView tvEmail = (TextView) header.findViewById(R.id.tv_nav_email);
        if (isLogin) {
            tvName.setText(customer.getFirstName() + " " + customer.getLastName());
            tvEmail.setText(customer.getEmail());
        } else {
            // Without a login the header shows the company name, or nothing before the company has
            // loaded.
            tvName.setText(company != null ? company.getName() : "");
            tvEmail.setText("");
        }
    }

    /**
     * Called after a login or a new account: keeps the customer and the home branch and saves them
     * the way LoginDialog does, since account creation saves nothing itself.
     */
    public void updateNavigationViewIsLogin(Branch branch, Customer customer) {
        this.customer = customer;
        this.branchCustomer = branch;
        isLogin = true;
        Gson gson = new Gson();
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefsEditor.putString("customer", gson.toJson(customer));
        prefsEditor.putString("branchCustomer", gson.toJson(branch));
        prefsEditor.putBoolean("isLogin", true);
        // commit writes synchronously, so the login is stored before the drawer is redrawn.
        prefsEditor.commit();
        updateNavigationView();
    }

    /**
     * Logs out (also after the account was deleted): the saved login is removed.
     */
    public void logout() {
        customer = null;
        branchCustomer = null;
        isLogin = false;
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // All three keys go together, so the next onCreate reads isLogin as false and restores no
        // customer.
        prefsEditor.remove("customer");
        prefsEditor.remove("branchCustomer");
        prefsEditor.remove("isLogin");
        prefsEditor.commit();
        updateNavigationView();
    }

    /**
     * Reloads the customer that a dialog has just saved under the "customer" preference.
     */
    public void setUserDetail() {
        customer = new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(this).getString("customer", ""), Customer.class);
        updateNavigationView();
    }

    /**
     * Shows the total quantity, not the number of lines: two lines of quantity 2 and 3 show 5. The
     * price is formatted only once company is known, since the formatter takes the company.
     */
    public void setBasket() {
        int countItem = 0;
        for (OrderItem orderItem : orderItems) {
            countItem += orderItem.getQuantity();
        }
        tvAmountBasket.setText("" + countItem);
        if (company != null) {
            tvBasket.setText(Util.convertStringCurrencyFomatter(company, Util.getTotalPrice(orderItems)));
        }
    }

    /**
     * Only appends the item; the totals shown change only when setBasket runs.
     */
    public void addBasket(OrderItem orderItem) {
        orderItems.add(orderItem);
    }

    /**
     * Refreshes only this activity's basket bar; an open dialog's bar changes when its own
     * setBasket runs.
     */
    public void clearAllBasket() {
        orderItems.clear();
        setBasket();
    }

    /**
     * Shown on the activity's FragmentManager, where the payment dialogs look up "checkout_dialog"
     * to close it.
     */
    public void openCheckout() {
        ShoppingCart shoppingCart = new ShoppingCart();
        shoppingCart.setItems(orderItems);
        new CheckOutDialog(company, branch, customer, shoppingCart, false).show(getSupportFragmentManager(), "checkout_dialog");
    }

    public void openLogin() {
        new LoginDialog(false).show(getSupportFragmentManager(), "login");
    }

    public void openAddNewAddress() {
        new AddNewAddressDialog().show(getSupportFragmentManager(), "");
    }

    public void openDeliveryAddress() {
        new DeliveryAddressDialog(customer).show(getSupportFragmentManager(), "");
    }

    /**
     * Choosing a city clears the area and its text, so after switching city a search asks for the
     * area again.
     */
    public void setCity(City city) {
        this.city = city;
        area = null;
        tvCity.setText(intLanguage == 2 ? city.getName2() : intLanguage == 3 ? city.getName3() : city.getName1());
        tvArea.setText("");
    }

    public void setArea(Area area) {
        this.area = area;
        tvArea.setText(intLanguage == 2 ? area.getName2() : intLanguage == 3 ? area.getName3() : area.getName1());
    }

    /**
     * Calls the branch at once when CALL_PHONE is already held; otherwise it keeps the number in
     * callPhone and asks for the permission, and onRequestPermissionsResult places the call if it
     * is granted.
     */
    public void checkPerCallSuport(Branch branch) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            callPhone = branch.getPhone();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
        } else {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + branch.getPhone())));
        }
    }

    /**
     * FragmentInfoStore asks for CALL_PHONE through this activity with the same request code, so
     * a result that this activity did not ask for goes on to the store info fragments.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CALL) {
            return;
        }
        // A null callPhone means checkPerCallSuport did not start this request, so the result goes
        // to the fragments.
        if (callPhone == null) {
            forwardCallResult(getSupportFragmentManager(), permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callPhone)));
        } else {
            Toast.makeText(this, "Permission denied", Toast.LENGTH_LONG).show();
        }
        // Cleared after every REQUEST_CALL result, so a later request from the fragments is not
        // taken for one of this activity's.
        callPhone = null;
    }

    /**
     * Walks the whole fragment tree depth-first, because FragmentInfoStore can sit in a dialog's
     * child manager, as StoreDialog's pager pages do; every FragmentInfoStore found at any depth
     * gets the result.
     */
    private void forwardCallResult(FragmentManager fm, String[] permissions, int[] grantResults) {
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof FragmentInfoStore) {
                fragment.onRequestPermissionsResult(REQUEST_CALL, permissions, grantResults);
            }
            forwardCallResult(fragment.getChildFragmentManager(), permissions, grantResults);
        }
    }
}
