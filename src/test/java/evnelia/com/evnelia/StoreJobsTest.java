/*
 * Drives the branch search and store screens of MainActivity against the seeded backend, asserting
 * mostly on the texts the views show. Each test starts the activity, then reaches screens through
 * the private helpers at the end: search types a postcode and presses find, openStore picks a row
 * from the W1D 3QF results and returns the StoreDialog, and tab moves the store page to one of its
 * tabs. Several tests switch the in-memory company to CITYAREA to exercise the city-and-area path.
 * Where a label depends on the clock, the expected text is computed with openLabel rather than
 * written out.
 */
package evnelia.com.evnelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.norlarex.R;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Category;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.Product;
import com.selnenix.core.model.Review;
import com.selnenix.core.service.ProductService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.springframework.web.client.RestTemplate;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import backend.Host;
import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.ExpandableListAdapter;
import evnelia.com.evnelia.dialog.FiltersCuisinesDialog;
import evnelia.com.evnelia.dialog.InfoDialog;
import evnelia.com.evnelia.dialog.MenuDialog;
import evnelia.com.evnelia.dialog.SelectAreaDialog;
import evnelia.com.evnelia.dialog.SelectCityDialog;
import evnelia.com.evnelia.dialog.SelectStoreDialog;
import evnelia.com.evnelia.dialog.SelectStoreMoreBranchDialog;
import evnelia.com.evnelia.dialog.StoreDialog;
import evnelia.com.evnelia.fragment.FragmentInfoStore;
import evnelia.com.evnelia.fragment.FragmentMenuStore;
import evnelia.com.evnelia.fragment.FragmentReviewStore;
import evnelia.com.evnelia.util.Util;

/**
 * Finding a branch (postcode, or city and area) and its store page, from MainActivity as the app starts.
 * Seed: 6101 Westminster (open all day, W1D fee 1.50, two menus, reviews), 6103 Soho (services off, so closed; W1D free;
 * no menu; slots across midnight; eleven published reviews and one hidden), 6102 Camden. A tall screen keeps every
 * row on screen.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class StoreJobsTest extends ScreenTest {

    @Test
    public void cityAndAreaAreChosenWithTheSearchBoxFilteringEachList() {
        startMain();
        // Only the in-memory company changes; the backend seed is left as it is.
        activity.company.setDeliveryZoneType("CITYAREA");
        View home = home();
        // Choosing an area before a city must be refused with a toast and no dialog.
        click(home, R.id.tv_area);
        assertEquals(activity.getString(R.string.city_required), ShadowToast.getTextOfLatestToast());
        assertNull(shown(SelectAreaDialog.class));

        click(home, R.id.tv_city);
        View cities = dialog(SelectCityDialog.class).getView();
        assertEquals(Arrays.asList("London", "Manchester"), rows(cities));
        // Matching ignores case: MAN finds Manchester, and paris finds nothing.
        search(cities, "MAN");
        assertEquals(Arrays.asList("Manchester"), rows(cities));
        search(cities, "paris");
        assertEquals(Arrays.asList(), rows(cities));
        // A trailing space in the query must still match London.
        search(cities, "london ");
        assertEquals(Arrays.asList("London"), rows(cities));
        // Clearing the box brings back the full list before the tap; row only finds rows that
        // exist as child views.
        search(cities, "");
        tap(cities, "London");
        assertNull(shown(SelectCityDialog.class));
        assertEquals("London", activity.city.getCity());
        assertEquals("London", text(home, R.id.tv_city));

        click(home, R.id.btn_find_store);
        assertEquals(activity.getString(R.string.area_required), ShadowToast.getTextOfLatestToast());
        click(home, R.id.tv_area);
        View areas = dialog(SelectAreaDialog.class).getView();
        assertEquals(Arrays.asList("Westminster", "Soho", "Camden", "Kentish Town"), rows(areas));
        // Spaces are ignored too, so kentishtown and kentish town both find Kentish Town.
        search(areas, "kentishtown");
        assertEquals(Arrays.asList("Kentish Town"), rows(areas));
        search(areas, "kentish town");
        assertEquals(Arrays.asList("Kentish Town"), rows(areas));
        // so narrows the list, and tap then needs Soho among the rows left.
        search(areas, "so");
        tap(areas, "Soho");
        assertNull(shown(SelectAreaDialog.class));
        assertEquals("Soho", activity.area.getArea());
        assertEquals("Soho", text(home, R.id.tv_area));

        // Offline, the lists are the ones already fetched, and the search box looks in them.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(home, R.id.tv_city);
        cities = dialog(SelectCityDialog.class).getView();
        // With no active network the dialog must still list and filter the cities fetched before.
        search(cities, "man");
        assertEquals(Arrays.asList("Manchester"), rows(cities));
        search(cities, "");
        assertEquals(Arrays.asList("London", "Manchester"), rows(cities));
    }

    @Test
    public void cityAndAreaListsComeBackWhenTheSystemMakesTheAppAnew() {
        startMain();
        activity.company.setDeliveryZoneType("CITYAREA");
        click(home(), R.id.tv_city);
        // The activity is re-created while the city dialog is open; tap fails unless the restored
        // dialog still shows the London row.
        remake();
        tap(dialog(SelectCityDialog.class).getView(), "London");
        assertEquals("London", activity.city.getCity());
        click(home(), R.id.tv_area);
        // Same for the area dialog: Kentish Town must be listed after the re-creation.
        remake();
        tap(dialog(SelectAreaDialog.class).getView(), "Kentish Town");
        assertEquals("Kentish Town", activity.area.getArea());
    }

    @Test
    public void storeScreensComeBackWhenTheSystemMakesTheAppAnew() {
        startMain();
        // The filter is opened and the activity re-created before any choice, so the restored
        // filter and store dialogs must both keep their data.
        click(search("W1D 3QF").getView(), R.id.img_filter);
        remake();
        View filter = dialog(FiltersCuisinesDialog.class).getView();
        row(list(filter), "Indian").performClick();
        click(filter, R.id.btn_apply);
        // listPosition2 holds the chosen cuisine names on the activity.
        assertEquals(Arrays.asList("Indian"), activity.listPosition2);
        assertEquals(1, list(dialog(SelectStoreDialog.class).getView()).getAdapter().getCount());
        dialog(SelectStoreDialog.class).dismiss();
        Host.settle();

        // Tab 2 is the reviews tab. The toast log is reset after the re-creation so the final null
        // check sees only toasts from reloading the reviews.
        tab(openStore("Sample Takeaway Soho"), 2);
        remake();
        ShadowToast.reset();
        StoreDialog store = dialog(StoreDialog.class);
        tab(store, 2);
        assertEquals("Sample Takeaway Soho", text(store.getView(), R.id.tv_name));
        View reviews = page(store, FragmentReviewStore.class).getView();
        assertEquals("Based on 11 reviews", text(reviews, R.id.tv_count_reviews));
        assertEquals(11, list(reviews).getAdapter().getCount());
        assertNull(ShadowToast.getTextOfLatestToast());
        store.dismiss();
        Host.settle();

        drawer(R.id.nav_menu);
        // A half second of timers runs both before and after the re-creation before MenuDialog is
        // expected with the Westminster menu.
        later(500);
        remake();
        later(500);
        assertTrue(texts(dialog(MenuDialog.class).getView()).containsAll(Arrays.asList("Sample Takeaway Westminster", "Spring Rolls (4)")));
    }

    @Test
    public void branchesAreFoundForAPostcodeOrACityAndAreaWithTheirTerms() {
        startMain();
        View home = home();
        click(home, R.id.btn_find_store);
        // An empty postcode is refused first.
        assertEquals(activity.getString(R.string.address_postcode_empty), ShadowToast.getTextOfLatestToast());
        type(home, R.id.edt_postcode, "E2 7AA");
        click(home, R.id.btn_find_store);
        // No seeded branch delivers to E2 7AA, so a toast shows and no list opens.
        assertEquals(activity.getString(R.string.dont_deliver_to_zipcode), ShadowToast.getTextOfLatestToast());
        assertNull(shown(SelectStoreDialog.class));

        SelectStoreDialog select = search("W1D 3QF");
        assertEquals("W1D 3QF", text(select.getView(), R.id.tv_title));
        ListView list = list(select.getView());
        // W1D 3QF finds two branches, Westminster and Soho; Camden only appears under more
        // branches.
        assertEquals(2, list.getAdapter().getCount());
        View westminster = row(list, "Sample Takeaway Westminster");
        // Row texts in order: name, branch postcode district, review count, W1D fee, minimum
        // order, open label and discount. The open label comes from openLabel because
        // Westminster's state depends on the time the test runs.
        assertEquals(Arrays.asList("Sample Takeaway Westminster", "SW1A", "(2)", "£1.50", "£15.00",
                openLabel((Branch) list.getAdapter().getItem(0)), "£3.00 OFF"), texts(westminster));
        assertEquals(4.2f, ((RatingBar) westminster.findViewById(R.id.rate_num_star)).getRating(), 0.01f);
        assertEquals(View.VISIBLE, westminster.findViewById(R.id.img_card).getVisibility());
        assertEquals(View.VISIBLE, westminster.findViewById(R.id.img_cash).getVisibility());
        // loaded waits for the picture download to finish.
        assertTrue(loaded(westminster.findViewById(R.id.img_picture)));
        View soho = row(list, "Sample Takeaway Soho");
        // Soho's services are off, so its label is always Closed; W1D delivery is free there and
        // it takes no cards.
        assertEquals(Arrays.asList("Sample Takeaway Soho", "W1F", "(11)", "FREE", "£20.00", "Closed", "15% OFF"), texts(soho));
        assertEquals(View.GONE, soho.findViewById(R.id.img_card).getVisibility());
        assertEquals(View.VISIBLE, soho.findViewById(R.id.img_cash).getVisibility());
        assertTrue(loaded(soho.findViewById(R.id.img_picture)));

        click(select.getView(), R.id.tv_more_branches);
        View more = dialog(SelectStoreMoreBranchDialog.class).getView();
        assertEquals(activity.getString(R.string.more_branches), text(more, R.id.tv_title));
        // The more-branches dialog lists all three branches.
        assertEquals(3, list(more).getAdapter().getCount());
        assertNotNull(row(list(more), "Sample Takeaway Camden"));
        dialog(SelectStoreMoreBranchDialog.class).dismiss();
        select.dismiss();
        Host.settle();

        // The seed company delivers by postcode; a CITYAREA company searches by the city and area chosen.
        activity.company.setDeliveryZoneType("CITYAREA");
        // By city and area the fee and minimum come from the area's terms: Soho now shows £2.00
        // and £12.00 instead of FREE and £20.00, and no postcode district is shown.
        chooseCityAndArea("London", "Soho");
        click(home, R.id.btn_find_store);
        select = dialog(SelectStoreDialog.class);
        assertEquals("Soho", text(select.getView(), R.id.tv_title));
        // Only the first four texts are compared, leaving out Westminster's clock-dependent open
        // label and what follows it.
        assertEquals(Arrays.asList("Sample Takeaway Westminster", "(2)", "£1.50", "£15.00"),
                texts(row(list(select.getView()), "Sample Takeaway Westminster")).subList(0, 4));
        assertEquals(Arrays.asList("Sample Takeaway Soho", "(11)", "£2.00", "£12.00", "Closed", "15% OFF"),
                texts(row(list(select.getView()), "Sample Takeaway Soho")));
        select.dismiss();
        Host.settle();
        // Ancoats has no branch, so a toast shows and no dialog.
        chooseCityAndArea("Manchester", "Ancoats");
        click(home, R.id.btn_find_store);
        assertEquals(activity.getString(R.string.dont_deliver_to_area), ShadowToast.getTextOfLatestToast());
        assertNull(shown(SelectStoreDialog.class));
    }

    @Test
    public void cuisineFilterNarrowsTheBranchesOrSaysNoneHasIt() {
        startMain();
        SelectStoreDialog select = search("W1D 3QF");
        click(select.getView(), R.id.img_filter);
        View filter = dialog(FiltersCuisinesDialog.class).getView();
        // The postcode results offer three cuisines; the city-and-area more-branches list below
        // adds Japanese.
        assertEquals(Arrays.asList("Chinese", "Thai", "Indian"), rows(filter));
        row(list(filter), "Indian").performClick();
        click(filter, R.id.btn_apply);
        assertNull(shown(FiltersCuisinesDialog.class));
        assertEquals(Arrays.asList("Indian"), activity.listPosition2);
        ListView list = list(select.getView());
        assertEquals(1, list.getAdapter().getCount());
        // Only Soho serves Indian, so one row remains.
        assertEquals(Arrays.asList("Sample Takeaway Soho", "W1F", "(11)", "FREE", "£20.00", "Closed", "15% OFF"),
                texts(list.getChildAt(0)));
        select.dismiss();
        Host.settle();

        // Within a city and area: Camden's Japanese kitchen does not deliver to Soho.
        activity.company.setDeliveryZoneType("CITYAREA");
        chooseCityAndArea("London", "Soho");
        click(home(), R.id.btn_find_store);
        select = dialog(SelectStoreDialog.class);
        click(select.getView(), R.id.tv_more_branches);
        SelectStoreMoreBranchDialog more = dialog(SelectStoreMoreBranchDialog.class);
        click(more.getView(), R.id.img_filter);
        filter = dialog(FiltersCuisinesDialog.class).getView();
        assertEquals(Arrays.asList("Chinese", "Thai", "Japanese", "Indian"), rows(filter));
        // The earlier choice is still in listPosition2 and shows as a checked box.
        assertTrue("the earlier choice is kept", ((CheckBox) row(list(filter), "Indian").findViewById(R.id.checkbox)).isChecked());
        // Tapping Indian again unchecks it, leaving Japanese as the only choice.
        row(list(filter), "Indian").performClick();
        row(list(filter), "Japanese").performClick();
        click(filter, R.id.btn_apply);
        // No branch delivering to Soho serves Japanese: a toast shows, the filter stays open and
        // the three rows stay unfiltered.
        assertEquals(activity.getString(R.string.no_restaurant_for_cuisines), ShadowToast.getTextOfLatestToast());
        assertNotNull(shown(FiltersCuisinesDialog.class));
        assertEquals(3, list(more.getView()).getAdapter().getCount());
    }

    @Test
    public void aBranchOpensItsStorePageWithItsReviews() {
        startMain();
        SelectStoreDialog select = search("W1D 3QF");
        View row = row(list(select.getView()), "Sample Takeaway Westminster");
        row.performClick();
        Host.settle();
        // Right after a tap the row is disabled, so a second tap cannot open a second store page;
        // after three seconds of timers it is enabled again.
        assertFalse("the row waits before it takes another tap", row.isEnabled());
        StoreDialog store = dialog(StoreDialog.class);
        assertEquals(6101, (int) activity.branch.getId());
        View page = store.getView();
        // The first eight texts: the name twice, address, review count, open label and the three
        // tab labels.
        assertEquals(Arrays.asList("Sample Takeaway Westminster", "Sample Takeaway Westminster", "12 Whitehall, SW1A 2AA", "(2)",
                openLabel(activity.branch), activity.getString(R.string.store_menu), activity.getString(R.string.store_info),
                activity.getString(R.string.store_reviews)), texts(page).subList(0, 8));
        assertEquals(4.2f, ((RatingBar) page.findViewById(R.id.rate_num_star)).getRating(), 0.01f);
        // The review count shown, 2, matches the backend's ENABLED reviews for branch 6101.
        assertEquals(2, published(6101));
        later(3000);
        assertTrue(row.isEnabled());
        store.dismiss();
        Host.settle();

        click(select.getView(), R.id.tv_more_branches);
        row(list(dialog(SelectStoreMoreBranchDialog.class).getView()), "Sample Takeaway Camden").performClick();
        Host.settle();
        store = dialog(StoreDialog.class);
        assertEquals(6102, (int) activity.branch.getId());
        assertEquals("80 Camden High Street, NW1 7JE", text(store.getView(), R.id.tv_address));
        // For Camden the reviews block is hidden and the pager has only two pages.
        assertEquals(View.GONE, store.getView().findViewById(R.id.ln_reviews).getVisibility());
        assertEquals(2, ((ViewPager) store.getView().findViewById(R.id.pager)).getAdapter().getCount());
    }

    /** A turn of the screen keeps the activity and the open store page. */
    @Test
    public void theStorePageStaysWhenTheScreenTurns() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        Host.settle();
        StoreDialog store = openStore("Sample Takeaway Westminster");
        // The +land qualifier plus configurationChange turns the running activity; assertSame then
        // proves it was not re-created and the same StoreDialog instance is still shown.
        RuntimeEnvironment.setQualifiers("+land");
        app.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        Host.settle();
        assertSame(activity, app.get());
        assertSame(store, dialog(StoreDialog.class));
    }

    @Test
    public void menuTabListsCategoriesProductsAndOffersTheBranchMenus() {
        startMain();
        StoreDialog store = openStore("Sample Takeaway Westminster");
        View menu = page(store, FragmentMenuStore.class).getView();
        ExpandableListView groups = (ExpandableListView) menu.findViewById(R.id.menu_list);
        assertEquals("Main Menu", text(menu, R.id.tv_menu));
        // Groups start collapsed: only the menu name, its description and the category names show.
        assertEquals(Arrays.asList("Main Menu", "Served all day", "Starters", "Mains", "Drinks"), texts(menu));
        tapRow(groups, "Starters");
        // Expanding Starters adds its description and, for each product, name, description and
        // price; Prawn Crackers has no description.
        assertEquals(Arrays.asList("Main Menu", "Served all day", "Starters", "Small plates to share",
                "Spring Rolls (4)", "Crispy vegetable rolls with sweet chilli dip", "£3.95",
                "Chicken Satay", "Grilled chicken skewers with peanut sauce", "£5.50", "Prawn Crackers", "£1.95", "Mains", "Drinks"), texts(menu));
        tapRow(groups, "Mains");
        assertTrue(texts(menu).containsAll(Arrays.asList("Thai Green Curry", "£8.50", "Egg Fried Rice", "£3.50")));
        // Seasonal Special is archived and must not be listed.
        assertFalse("archived", texts(menu).contains("Seasonal Special"));
        assertTrue(loaded(row(groups, "Spring Rolls (4)").findViewById(R.id.img_product)));

        // ln_menus opens an AlertDialog listing the branch's menus; choosing Lunch Menu replaces
        // the groups.
        click(menu, R.id.ln_menus);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(Arrays.asList("Main Menu", "Lunch Menu"), texts(choices));
        tapRow(choices, "Lunch Menu");
        assertEquals(Arrays.asList("Lunch Menu", "Weekday lunch boxes", "Lunch Boxes"), texts(menu));
        tapRow(groups, "Lunch Boxes");
        assertTrue(texts(menu).containsAll(Arrays.asList("Lunch Box Chicken", "£5.95")));
        store.dismiss();
        Host.settle();

        store = openStore("Sample Takeaway Soho");
        menu = page(store, FragmentMenuStore.class).getView();
        // Soho has no menu: the empty message and refresh link show, and refresh leaves the empty
        // block visible.
        assertEquals(Arrays.asList(activity.getString(R.string.no_menus), activity.getString(R.string.refresh)), texts(menu));
        click(menu, R.id.tv_refresh);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ln_no_menus).getVisibility());
    }

    @Test
    public void productRowsShowAllergyIconsAndTheQuantityInTheBasketWhenTheProductCarriesThem() throws Exception {
        startMain();
        // The products are fetched straight from the backend replacement through ProductService,
        // not through the screens.
        ProductService products = new ProductService();
        products.setRestTemplate(new RestTemplate());
        Product rolls = products.findProductByProductId(612001);
        Product noodles = products.findProductByProductId(612012);
        Category starters = new Category();
        starters.setProducts(Arrays.asList(rolls, noodles));
        OrderItem inBasket = new OrderItem();
        inBasket.setProduct(rolls);
        inBasket.setQuantity(2);
        OrderItem withOptions = new OrderItem();
        withOptions.setProduct(noodles);
        withOptions.setQuantity(1);
        // The basket lines go into the activity's orderItems, the list the adapter is given for
        // quantities.
        activity.orderItems.addAll(Arrays.asList(inBasket, withOptions));
        Map<String, Collection<Product>> map = new LinkedHashMap<>();
        map.put("Starters", starters.getProducts());
        // The adapter is built by hand with a single group, Starters, holding the two products.
        ExpandableListAdapter adapter = new ExpandableListAdapter(activity, Arrays.asList("Starters"), map,
                activity.company, activity.orderItems, Arrays.asList(starters), new Menu(), activity);
        ViewGroup parent = new LinearLayout(activity);

        // Child position 1 yields the rolls row, as its 2x quantity shows, and position 2 the
        // noodles row.
        View rollsRow = adapter.getChildView(0, 1, false, null, parent);
        assertEquals(2, ((ViewGroup) rollsRow.findViewById(R.id.ln_allergies)).getChildCount());
        assertEquals(View.VISIBLE, rollsRow.findViewById(R.id.tv_quantity).getVisibility());
        assertEquals("2x", text(rollsRow, R.id.tv_quantity));
        View noodlesRow = adapter.getChildView(0, 2, false, null, parent);
        assertEquals(2, ((ViewGroup) noodlesRow.findViewById(R.id.ln_allergies)).getChildCount());
        // The noodles carry options, so their quantity label stays INVISIBLE although one is in
        // the basket.
        assertEquals("a product with options has a line per choice", View.INVISIBLE, noodlesRow.findViewById(R.id.tv_quantity).getVisibility());
    }

    @Test
    public void infoTabShowsAddressOpeningTimesMapZonesAndPaymentTypes() throws Exception {
        startMain();
        StoreDialog store = openStore("Sample Takeaway Soho");
        tab(store, 1);
        FragmentInfoStore fragment = page(store, FragmentInfoStore.class);
        View info = fragment.getView();
        List<String> shown = texts(info);
        // The first five texts: name, street, postcode and the two order types.
        assertEquals(Arrays.asList("Sample Takeaway Soho", "30 Berwick Street", "W1F 8SR", "DELIVERY", "COLLECTION"), shown.subList(0, 5));
        // Monday to Sunday: Friday's and Saturday's late slots run to 2:00 and are shown once, on the day they start.
        assertEquals(Arrays.asList("Closed", "17:00 - 23:00", "17:00 - 23:00", "17:00 - 23:00", "17:00 - 2:00", "17:00 - 2:00", "17:00 - 22:00"),
                days(info));
        // From the thirteenth text on: the payment types, then each postcode zone with its fee and
        // minimum.
        assertEquals(Arrays.asList(" - Cash", "Postcode", "W1D ", "Free Delivery", "£20.00", "Postcode", "W1F 8", "£2.00", "£12.00"),
                shown.subList(12, shown.size()));
        // Tapping collection switches the week to collection hours, identical on all seven days.
        click(info, R.id.tv_collection);
        assertEquals(7, days(info).stream().filter("12:00 - 14:30 | 17:00 - 22:00"::equals).count());

        // A second of timers lets the map load and add its marker.
        later(1000);
        SupportMapFragment map = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map);
        // The map objects keep their markers in private fields, read through field.
        List<?> markers = (List<?>) field(field(map, "map"), "markers");
        assertEquals(1, markers.size());
        LatLng at = (LatLng) field(markers.get(0), "position");
        // The marker must sit at the branch's coordinates to within 1e-9.
        assertEquals(51.5136, at.latitude, 1e-9);
        assertEquals(-0.1350, at.longitude, 1e-9);
        assertNotNull("the branch logo is the marker", field(markers.get(0), "icon"));
        store.dismiss();
        Host.settle();

        store = openStore("Sample Takeaway Westminster");
        tab(store, 1);
        info = page(store, FragmentInfoStore.class).getView();
        // Westminster takes three payment types and has three delivery zones, each spelling out
        // its free threshold and lower-order fee.
        assertEquals(Arrays.asList(" - Cash", " - Card", " - MPESA"), texts(info.findViewById(R.id.ln_payment_type)));
        assertEquals(3, ((ListView) info.findViewById(R.id.list_view)).getAdapter().getCount());
        assertTrue(texts(info).containsAll(Arrays.asList("SW1A ", "Free Delivery over £25.00, £2.50 if less than £25.00",
                "SW1P 1", "£1.00 over £30.00, £3.00 if less than £30.00")));
    }

    @Test
    public void reviewsTabPagesThePublishedReviewsUnderTheirSummary() {
        startMain();
        StoreDialog store = openStore("Sample Takeaway Soho");
        tab(store, 2);
        View reviews = page(store, FragmentReviewStore.class).getView();
        // The average of the eleven published reviews, shown with two decimals.
        assertEquals("4.11 / 5", text(reviews, R.id.tv_num_star));
        assertEquals("Based on 11 reviews", text(reviews, R.id.tv_count_reviews));
        ListView list = list(reviews);
        // Pages of ten: the eleven published reviews need a second page; the hidden one is left out.
        assertEquals(11, list.getAdapter().getCount());
        // Item 0 and item 10 are the first and last of the two pages joined in the list.
        assertEquals("Friendly driver.", ((Review) list.getAdapter().getItem(0)).getComment());
        assertEquals("Great late-night curry.", ((Review) list.getAdapter().getItem(10)).getComment());
        // The hidden review's comment must appear at no position.
        for (int i = 0; i < 11; i++) {
            assertFalse("Order was wrong.".equals(((Review) list.getAdapter().getItem(i)).getComment()));
        }
        store.dismiss();
        Host.settle();

        store = openStore("Sample Takeaway Westminster");
        tab(store, 2);
        reviews = page(store, FragmentReviewStore.class).getView();
        // Two reviews, each as reviewer, date and comment, under the average and count.
        assertEquals(Arrays.asList("4.17 / 5", "Based on 2 reviews", "Bob", "2024-06-12", "Tasty curry, collection was quick.",
                "Alice", "2024-05-04", "Hot and on time, lovely spring rolls."), texts(reviews));
        assertEquals(4.0f, ((RatingBar) list(reviews).getChildAt(0).findViewById(R.id.rate_bar)).getRating(), 0.01f);
    }

    @Test
    public void gridMenuShowsCategoryTabsAndDiscountsAndOpensTheInfoPage() {
        startMain();
        drawer(R.id.nav_menu);
        later(500);
        View menu = dialog(MenuDialog.class).getView();
        assertEquals(6101, (int) activity.branch.getId());
        List<String> shown = texts(menu);
        // Each discount reads amount, threshold, order type and payment type.
        assertTrue(shown.containsAll(Arrays.asList("Sample Takeaway Westminster", "£3.00 off when you spend £25.00 DELIVERY and Cash",
                "10% off when you spend £15.00 COLLECTION and Cash", "Starters", "Mains", "Drinks")));
        assertTrue(shown.containsAll(Arrays.asList("Spring Rolls (4)", "£3.95", "Prawn Crackers")));
        // The tab strip's first child holds the tab views; tab 2 is Drinks, whose products alone
        // then fill the recycler.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) menu.findViewById(R.id.tab_view)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        Host.settle();
        shown = texts(menu.findViewById(R.id.ln_recyclerView));
        assertEquals(Arrays.asList("Jasmine Tea", "£1.80", "Cola (330ml)", "£1.50"), shown);

        click(menu, R.id.img_info);
        // The info dialog also opens after a half-second timer.
        later(500);
        View info = dialog(InfoDialog.class).getView();
        assertTrue(texts(info).containsAll(Arrays.asList(activity.getString(R.string.store_info), activity.getString(R.string.store_reviews),
                "Sample Takeaway Westminster", "12 Whitehall", "SW1A 2AA", "0:00 - 24:00")));
    }

    // ---- the screens, as a user reaches them ----

    private View home() {
        // The home screen's boxes and buttons are found through the window's decor view.
        return activity.getWindow().getDecorView();
    }

    private SelectStoreDialog search(String postcode) {
        // The postcode stays in the box, so later finds reuse it.
        type(home(), R.id.edt_postcode, postcode);
        click(home(), R.id.btn_find_store);
        return dialog(SelectStoreDialog.class);
    }

    private StoreDialog openStore(String name) {
        // Every store page is reached through the W1D 3QF search, which lists both Westminster and
        // Soho.
        SelectStoreDialog select = search("W1D 3QF");
        row(list(select.getView()), name).performClick();
        Host.settle();
        // Half a second of timers lets the row's delayed work run before the list is dismissed and
        // the StoreDialog looked up.
        later(500);
        select.dismiss();
        return dialog(StoreDialog.class);
    }

    private void chooseCityAndArea(String city, String area) {
        // City must come first; the area box refuses a tap until a city is chosen.
        click(home(), R.id.tv_city);
        tap(dialog(SelectCityDialog.class).getView(), city);
        click(home(), R.id.tv_area);
        tap(dialog(SelectAreaDialog.class).getView(), area);
    }

    /** A tab indicator tapped, then the pager's page slide run to its end. */
    private static void tab(StoreDialog store, int index) {
        ((FragmentTabHost) store.getView().findViewById(R.id.tabs)).setCurrentTab(index);
        Host.settle();
        // Once the timers have run, computeScroll completes the pager's slide so the tab's page
        // fragment is in place.
        later(1000);
        ((ViewPager) store.getView().findViewById(R.id.pager)).computeScroll();
        Host.settle();
    }

    private static <T extends Fragment> T page(StoreDialog store, Class<T> type) {
        // Only the dialog's own child fragments are searched, and the first of the class wins.
        for (Fragment fragment : store.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not in the store page");
    }


    private static ListView list(View root) {
        // Every list on these screens uses the id list_view.
        return (ListView) root.findViewById(R.id.list_view);
    }

    private static void search(View dialog, String text) {
        // Settling lets the search box's text change filter the list.
        type(dialog, R.id.edt_search, text);
        Host.settle();
    }

    /** The texts of the list rows of a city, area or cuisine dialog. */
    private static List<String> rows(View dialog) {
        return texts(list(dialog));
    }

    private static void tap(View dialog, String name) {
        // The tap goes to the row's ln_container view, so a listener on that view handles it
        // rather than the list's item click.
        row(list(dialog), name).findViewById(R.id.ln_container).performClick();
        Host.settle();
    }

    private static View row(AdapterView<?> list, String text) {
        // Only rows laid out as child views are searched; the tall screen qualifier keeps every
        // row laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    private static void tapRow(AdapterView<?> list, String text) {
        View row = row(list, text);
        // performItemClick runs the list's own click handling for that position, which for an
        // ExpandableListView expands or collapses a group.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Host.settle();
    }

    private static List<String> days(View info) {
        // Monday to Sunday, in that order.
        return Arrays.asList(text(info, R.id.tv_open_time_monday), text(info, R.id.tv_open_time_tuesday),
                text(info, R.id.tv_open_time_webnesday), text(info, R.id.tv_open_time_thurday), text(info, R.id.tv_open_time_friday),
                text(info, R.id.tv_open_time_saturday), text(info, R.id.tv_open_time_sunday));
    }

    /**
     * Picasso has put the downloaded image in place of its placeholder (it downloads on its own threads,
     * and tries a download again after a read that timed out, so this waits up to about a minute).
     */
    private static boolean loaded(View image) {
        // Up to 120 waits of 500 ms, about a minute; each later also runs the main looper so the
        // finished download is put in place.
        for (int i = 0; i < 120 && !((ImageView) image).getDrawable().getClass().getSimpleName().equals("PicassoDrawable"); i++) {
            later(500);
        }
        // Checked once more so a load during the final wait still counts.
        return ((ImageView) image).getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    /** Open or Closed as the opening-time rule (tested in OpeningTimeServiceTest) finds the branch now. */
    private String openLabel(Branch branch) {
        return activity.getString(Util.checkBranchOpen(branch) ? R.string.store_open : R.string.store_close);
    }

    private static int published(int branchId) {
        // Counts the backend's ENABLED reviews for the branch; path gives a missing node for an
        // absent field, so such a review reads as branch 0.
        int count = 0;
        for (JsonNode review : BackendServer.reviews()) {
            if (review.path("branchId").asInt() == branchId && "ENABLED".equals(review.path("status").asText())) {
                count++;
            }
        }
        return count;
    }

    /** The map stand-in keeps what it is given without getters. */
    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only in the object's own class, not its superclasses, and throws
        // NoSuchFieldException when the field is absent.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
