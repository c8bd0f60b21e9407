/*
 * Drives the ordering screens from end to end on an activity run under Robolectric. Each test
 * starts the main screen, searches a postcode, takes the first store and opens that store's menu
 * tab. It then taps products into AddItemDialog and checks the shared activity.orderItems list and
 * the basket bars against each other. The private helpers fall into three groups: navigation
 * (openStore, menuTab, chooseMenu, openProduct), taps that end with Host.settle() so posted work
 * runs before the next assertion, and readers that walk the view tree. Every screen's bar is read
 * through the same two text views, so one change can be checked on several windows at once.
 */
package evnelia.com.evnelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlarex.R;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.Service;
import com.selnenix.core.service.ProductService;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.springframework.web.client.RestTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Host;
import evnelia.com.evnelia.dialog.AddItemDialog;
import evnelia.com.evnelia.dialog.BasketDialog;
import evnelia.com.evnelia.dialog.MenuDialog;
import evnelia.com.evnelia.dialog.ProductDialog;
import evnelia.com.evnelia.dialog.SelectStoreDialog;
import evnelia.com.evnelia.dialog.StoreDialog;
import evnelia.com.evnelia.dialog.UpdateBasketDialog;
import evnelia.com.evnelia.fragment.FragmentMenuStore;

/**
 * Adding items to the basket and managing it, from the home postcode search through the
 * store page's menu tab to AddItemDialog and BasketDialog.
 * The screen is a common phone's (the default one shows only two basket lines at a time).
 */
@Config(qualifiers = "w411dp-h891dp")
public class BasketJobsTest extends ScreenTest {

    /**
     * Spinner position of the lunch menu in the store's menu tab. The group positions below count
     * within whichever menu is selected, which is why LUNCH_BOXES and STARTERS can both be 0.
     */
    private static final int LUNCH_MENU = 1;
    private static final int STARTERS = 0, MAINS = 1, LUNCH_BOXES = 0;

    /**
     * Two starters go in, quantity steps never go below 1, and every bar shows the new totals.
     */
    @Test
    public void simpleItemsGoToTheBasketAndEveryScreenFollows() {
        startMain();
        StoreDialog store = openStore("SW1A 2AA");
        SelectStoreDialog select = dialog(SelectStoreDialog.class);
        FragmentMenuStore menu = menuTab(store);

        AddItemDialog add = openProduct(menu, STARTERS, 1);
        assertTrue(texts(add.getView()).contains("SPRING ROLLS (4)"));
        // The minus tap at quantity 1 is refused, so the quantity stays 1. The later plus, plus,
        // minus leaves it at 2.
        click(add.getView(), R.id.img_minus);
        assertEquals("1", text(add.getView(), R.id.tv_quantity));
        click(add.getView(), R.id.img_plus);
        click(add.getView(), R.id.img_plus);
        click(add.getView(), R.id.img_minus);
        assertEquals("2", text(add.getView(), R.id.tv_quantity));
        type(add.getView(), R.id.edt_instruction, "extra dip");
        click(add.getView(), R.id.btn_add_to_cart);
        assertEquals("Added to basket", ShadowToast.getTextOfLatestToast());
        // shown() returning null means the dialog closed itself once the add went through.
        assertNull(shown(AddItemDialog.class));

        add = openProduct(menu, STARTERS, 2);
        // The product dialog's bar already counts the first line: 2 × £3.95 = £7.90, shown before
        // anything else is added.
        assertEquals("2 | £7.90", bar(add.getView()));
        click(add.getView(), R.id.btn_add_to_cart);

        List<OrderItem> items = basket();
        assertEquals(2, items.size());
        assertEquals("Spring Rolls (4)", items.get(0).getProduct().getName1());
        assertEquals(2, (int) items.get(0).getQuantity());
        assertEquals("extra dip", items.get(0).getInstructions());
        assertEquals("Chicken Satay", items.get(1).getProduct().getName1());
        assertEquals(1, (int) items.get(1).getQuantity());
        // The first add records the store's branch id and menu id on the activity. The
        // replace-basket test depends on these two ids.
        assertEquals(6101, activity.branchId);
        assertEquals(6111, activity.menuId);
        // The home screen, the store page and the store list all show 2 + 1 items and £7.90 +
        // £5.50 = £13.40. This proves all three windows were refreshed, not only the top one.
        for (View screen : Arrays.asList(activity.getWindow().getDecorView(), store.getView(), select.getView())) {
            assertEquals("3 | £13.40", bar(screen));
        }
    }

    /** An option entry that holds no option adds nothing to the total, on every bar as in the basket. */
    @Test
    public void anOptionEntryWithoutAnOptionAddsNothingToTheBars() throws Exception {
        startMain();
        // A ProductService with a plain RestTemplate fetches the product from the backend
        // directly. The basket line is therefore built without going through AddItemDialog.
        ProductService products = new ProductService();
        products.setRestTemplate(new RestTemplate());
        OrderItem line = new OrderItem();
        line.setProduct(products.findProductByProductId(612001));
        line.setQuantity(2);
        // The new OrderItemOption has no option set. The expected bars are two times the product's
        // price, with nothing added for this entry.
        line.setOrderItemOptions(new ArrayList<>(Arrays.asList(new OrderItemOption())));
        activity.orderItems.add(line);
        // Set before openStore, so the store page is built under this company type.
        activity.company.setCompanyType("GROCERYPORTAL");
        StoreDialog store = openStore("SW1A 2AA");
        ExpandableListView list = (ExpandableListView) menuTab(store).getView().findViewById(R.id.menu_list);
        list.expandGroup(0);
        // Row 1 of group 0 is the first product, because row 0 is the category description. Here
        // the tap opens a ProductDialog.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        Host.settle();
        assertEquals("2 | £7.90", bar(store.getView()));
        assertEquals("2 | £7.90", bar(dialog(ProductDialog.class).getView()));
        // The drawer's menu entry opens MenuDialog, the third bar checked. later(500) lets the
        // dialog finish opening.
        drawer(R.id.nav_menu);
        later(500);
        assertEquals("2 | £7.90", bar(dialog(MenuDialog.class).getView()));
    }

    @Test
    public void optionsAreChosenWithinTheirLimitsAndSubOptionsComeFromTheBackend() {
        // Lunch boxes have a required single choice, sides with a lower and an upper count, and
        // sub-options that depend on the chosen box.
        startMain();
        StoreDialog store = openStore("SW1A 2AA");
        FragmentMenuStore menu = menuTab(store);
        chooseMenu(menu, LUNCH_MENU);

        AddItemDialog add = openProduct(menu, LUNCH_BOXES, 2);
        // addRefused taps add and requires the dialog to stay open. The toast names the first rule
        // that is not met, so the messages in turn show the order of the checks: box, then sides,
        // then the box's sub-option.
        assertEquals("Please choose Box", addRefused(add));
        clickRow(add, "Chicken Box");
        // The product comes without sub-options; these are the backend's active ones (the archived one stays out).
        assertTrue(allTexts(add.getView()).containsAll(Arrays.asList("Choose Rice", "Steamed Rice", "Fried Rice")));
        assertFalse(allTexts(add.getView()).contains("Sticky Rice"));
        assertEquals("Please choose Sides", addRefused(add));
        clickRow(add, "Spring Roll");
        // One side is under the lower count of 2. Three sides, after Crackers and Salad, are over
        // the upper count of 2. Unticking Salad brings the sides back to 2.
        assertEquals("Please choose at least 2 Sides", addRefused(add));
        clickRow(add, "Crackers");
        clickRow(add, "Salad");
        assertEquals("Please choose at most 2 Sides", addRefused(add));
        clickRow(add, "Salad");
        assertEquals("Please choose Rice", addRefused(add));
        clickRow(add, "Fried Rice");
        // Quantity 2, so the line's subtotal is 2 × £7.80 = £15.60.
        click(add.getView(), R.id.img_plus);
        click(add.getView(), R.id.btn_add_to_cart);
        assertEquals("Added to basket", ShadowToast.getTextOfLatestToast());

        add = openProduct(menu, LUNCH_BOXES, 2);
        // A rice chosen under Chicken Box goes when Tofu Box, which has none, is chosen instead.
        clickRow(add, "Chicken Box");
        clickRow(add, "Fried Rice");
        clickRow(add, "Tofu Box");
        assertFalse(allTexts(add.getView()).contains("Fried Rice"));
        clickRow(add, "Salad");
        clickRow(add, "Crackers");
        click(add.getView(), R.id.btn_add_to_cart);

        List<OrderItem> items = basket();
        assertEquals(2, items.size());
        // The sub-option Fried Rice comes right after its box. The two sides follow in the order
        // the model keeps, which is not the order they were tapped.
        assertEquals(Arrays.asList("Chicken Box", "Fried Rice", "Crackers", "Spring Roll"), optionNames(items.get(0)));
        // Index 1 is Fried Rice, and its parent link points back at the box that offered it.
        assertEquals("Chicken Box", new ArrayList<>(items.get(0).getOrderItemOptions()).get(1).getParentOption().getName1());
        assertEquals("15.60", items.get(0).getPurchaseSubTotal().toString());
        assertEquals(Arrays.asList("Tofu Box", "Salad", "Crackers"), optionNames(items.get(1)));
        assertEquals("6.50", items.get(1).getPurchaseSubTotal().toString());
        // 2 + 1 items and £15.60 + £6.50 = £22.10.
        assertEquals("3 | £22.10", bar(activity.getWindow().getDecorView()));
        click(store.getView(), R.id.ln_basket);
        ListView lines = (ListView) dialog(BasketDialog.class).getView().findViewById(R.id.list_view);
        // The basket row shows the unit price, £7.80, not the £15.60 line subtotal. Options are
        // marked " - " and the sub-option is indented with "+".
        assertEquals(Arrays.asList("2x", "Lunch Set", "£7.80", " - Chicken Box", "     + Fried Rice", " - Crackers", " - Spring Roll"),
                allTexts(lines.getChildAt(0)));
    }

    @Test
    public void theRadioAndCheckBoxesTappedThemselvesFollowTheSameRules() {
        // Same rules as the row taps, but here the radio button or check box itself is tapped.
        startMain();
        FragmentMenuStore menu = menuTab(openStore("SW1A 2AA"));
        chooseMenu(menu, LUNCH_MENU);
        AddItemDialog add = openProduct(menu, LUNCH_BOXES, 2);
        tapControl(add, "Chicken Box");
        assertTrue(isChecked(add, "Chicken Box"));
        assertEquals("Please choose Sides", addRefused(add));
        tapControl(add, "Steamed Rice");
        tapControl(add, "Spring Roll");
        assertEquals("Please choose at least 2 Sides", addRefused(add));
        tapControl(add, "Crackers");
        tapControl(add, "Salad");
        assertEquals("Please choose at most 2 Sides", addRefused(add));
        // Tapping a checked box unchecks it, taking the sides from three back to two.
        tapControl(add, "Spring Roll");
        assertFalse(isChecked(add, "Spring Roll"));
        click(add.getView(), R.id.btn_add_to_cart);

        assertEquals(Arrays.asList("Chicken Box", "Steamed Rice", "Crackers", "Salad"), optionNames(basket().get(0)));
        // At quantity 1 with Steamed Rice the subtotal is £6.00, against £7.80 a unit with Fried
        // Rice.
        assertEquals("6.00", basket().get(0).getPurchaseSubTotal().toString());
    }

    @Test
    public void aSubOptionGroupOfCheckBoxesAsksForItsMinimum() {
        // The Duck Box's Dips group needs more than one pick.
        startMain();
        FragmentMenuStore menu = menuTab(openStore("SW1A 2AA"));
        chooseMenu(menu, LUNCH_MENU);
        AddItemDialog add = openProduct(menu, LUNCH_BOXES, 2);
        clickRow(add, "Duck Box");
        clickRow(add, "Salad");
        clickRow(add, "Crackers");
        assertEquals("Please choose Dips", addRefused(add));
        clickRow(add, "Hoisin");
        // Two taps on Plum's box check it and then uncheck it, leaving only Hoisin. The same
        // refusal follows, so one dip is below the group's minimum. Hoisin with Plum is accepted.
        tapControl(add, "Plum");
        tapControl(add, "Plum");
        assertEquals("Please choose Dips", addRefused(add));
        clickRow(add, "Plum");
        click(add.getView(), R.id.btn_add_to_cart);
        // Both dips sit straight after Duck Box and before the sides.
        assertEquals(Arrays.asList("Duck Box", "Hoisin", "Plum", "Salad", "Crackers"), optionNames(basket().get(0)));
    }

    @Test
    public void itemsFromAnotherBranchOrMenuAskFirstAndReplaceTheBasket() {
        // An item from a second store makes the basket belong to another branch.
        startMain();
        StoreDialog camden = openStore("NW1 7JE");
        // Camden takes pre-orders, so this goes in whatever the hour.
        click(openProduct(menuTab(camden), 0, 1).getView(), R.id.btn_add_to_cart);
        assertEquals("Salmon Nigiri (2)", basket().get(0).getProduct().getName1());
        // Backing out twice returns to the home screen, so openStore can search again.
        click(camden.getView(), R.id.img_back);
        click(dialog(SelectStoreDialog.class).getView(), R.id.img_back);

        FragmentMenuStore menu = menuTab(openStore("SW1A 2AA"));
        AddItemDialog add = openProduct(menu, STARTERS, 1);
        click(add.getView(), R.id.btn_add_to_cart);
        // Answering no keeps the old basket untouched.
        answer(DialogInterface.BUTTON_NEGATIVE,
                "Your basket contains items from another menu/restaurant. Clear the basket and add this item?");
        assertEquals(Arrays.asList("Salmon Nigiri (2)"), productNames());

        // The same AddItemDialog is still open. Tapping add again and answering yes clears the
        // basket first, then adds the item.
        click(add.getView(), R.id.btn_add_to_cart);
        answer(DialogInterface.BUTTON_POSITIVE,
                "Your basket contains items from another menu/restaurant. Clear the basket and add this item?");
        assertEquals(Arrays.asList("Spring Rolls (4)"), productNames());
        assertEquals(6101, activity.branchId);

        click(openProduct(menu, STARTERS, 2).getView(), R.id.btn_add_to_cart);
        assertEquals(Arrays.asList("Spring Rolls (4)", "Chicken Satay"), productNames());
        // Same branch, but a different menu still raises the question, because the basket is tied
        // to the menu id as well.
        chooseMenu(menu, LUNCH_MENU);
        click(openProduct(menu, LUNCH_BOXES, 1).getView(), R.id.btn_add_to_cart);
        answer(DialogInterface.BUTTON_POSITIVE,
                "Your basket contains items from another menu/restaurant. Clear the basket and add this item?");
        assertEquals(Arrays.asList("Lunch Box Chicken"), productNames());
        assertEquals(6113, activity.menuId);
        // One lunch box at £5.95.
        assertEquals("1 | £5.95", bar(activity.getWindow().getDecorView()));
    }

    @Test
    public void aClosedBranchRefusesItemsUnlessItTakesPreOrders() {
        startMain();
        StoreDialog store = openStore("SW1A 2AA");
        // Westminster as the backend sent it, with its services stopped: closed now, no pre-orders.
        for (Service service : activity.branch.getServices()) {
            // With every service inactive, the branch counts as closed now.
            service.setActive(false);
        }
        AddItemDialog add = openProduct(menuTab(store), STARTERS, 1);
        click(add.getView(), R.id.btn_add_to_cart);
        assertEquals("Sorry, the shop is closed at the moment", ShadowToast.getTextOfLatestToast());
        // The refused add leaves the shared basket list empty.
        assertTrue(activity.orderItems.isEmpty());

        // The same open dialog tries again after pre-ordering is switched on. This shows the
        // closed check reads activity.branch at the time of the tap.
        activity.branch.setHasPreOrdering(true);
        click(add.getView(), R.id.btn_add_to_cart);
        assertEquals("Added to basket", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Spring Rolls (4)"), productNames());
    }

    @Test
    public void theBasketShowsEditsDeletesAndClearsItsLines() {
        startMain();
        // The basket opened from the home screen before anything is added.
        click(activity.getWindow().getDecorView(), R.id.ln_basket);
        BasketDialog empty = dialog(BasketDialog.class);
        // An empty basket shows the no-item panel and hides the line list.
        assertEquals(View.VISIBLE, empty.getView().findViewById(R.id.ln_basket_no_item).getVisibility());
        assertEquals(View.GONE, empty.getView().findViewById(R.id.ln_basket).getVisibility());
        click(empty.getView(), R.id.btn_start_shopping);
        assertNull(shown(BasketDialog.class));

        StoreDialog store = openStore("SW1A 2AA");
        FragmentMenuStore menu = menuTab(store);
        AddItemDialog add = openProduct(menu, STARTERS, 1);
        type(add.getView(), R.id.edt_instruction, "extra dip");
        click(add.getView(), R.id.btn_add_to_cart);
        add = openProduct(menu, MAINS, 3);
        clickRow(add, "Hot");
        click(add.getView(), R.id.btn_add_to_cart);
        click(openProduct(menu, STARTERS, 2).getView(), R.id.btn_add_to_cart);

        click(store.getView(), R.id.ln_basket);
        BasketDialog basket = dialog(BasketDialog.class);
        ListView lines = (ListView) basket.getView().findViewById(R.id.list_view);
        // Each row shows the quantity, the name and the unit price, then the instruction or the
        // options.
        assertEquals(Arrays.asList("1x", "Spring Rolls (4)", "£3.95", "extra dip"), allTexts(lines.getChildAt(0)));
        assertEquals(Arrays.asList("1x", "Thai Green Curry", "£8.50", " - Hot"), allTexts(lines.getChildAt(1)));
        assertEquals(Arrays.asList("1x", "Chicken Satay", "£5.50"), allTexts(lines.getChildAt(2)));
        // £3.95 + £8.50 + £5.50 = £17.95.
        assertEquals("£17.95", text(basket.getView(), R.id.tv_total_price));

        click(basket.getView(), R.id.tv_allergy);
        answer(DialogInterface.BUTTON_POSITIVE, "If you or anyone you are ordering for has a food allergy or intolerance,"
                + " please contact the restaurant before ordering.");

        lines.performItemClick(lines.getChildAt(0), 0, 0);
        Host.settle();
        // The system makes the app anew while the line is being edited.
        remake();
        later(500);
        // Every dialog reference is looked up again, because the ones taken before remake() belong
        // to the screens it replaced.
        store = dialog(StoreDialog.class);
        basket = dialog(BasketDialog.class);
        lines = (ListView) basket.getView().findViewById(R.id.list_view);
        UpdateBasketDialog update = dialog(UpdateBasketDialog.class);
        // At quantity 1 the minus is refused. Two plus taps give 3, and the price reads 3 × £3.95
        // = £11.85.
        click(update.getView(), R.id.tv_minus);
        assertEquals("1", text(update.getView(), R.id.tv_quantity));
        click(update.getView(), R.id.tv_plus);
        click(update.getView(), R.id.tv_plus);
        assertEquals("£11.85", text(update.getView(), R.id.tv_price));
        type(update.getView(), R.id.edt_instruction, "two dips");
        click(update.getView(), R.id.btn_update);
        assertNull(shown(UpdateBasketDialog.class));
        // The row keeps the unit price while its quantity and instruction change.
        assertEquals(Arrays.asList("3x", "Spring Rolls (4)", "£3.95", "two dips"), allTexts(lines.getChildAt(0)));
        // £11.85 + £8.50 + £5.50 = £25.85, and 3 + 1 + 1 = 5 items on the store page's bar.
        assertEquals("£25.85", text(basket.getView(), R.id.tv_total_price));
        assertEquals("5 | £25.85", bar(store.getView()));

        // The popup's delete item shows a delete control on each row.
        popup(basket, R.id.itemDelete);
        assertEquals(View.VISIBLE, lines.getChildAt(2).findViewById(R.id.ln_delete).getVisibility());
        // Deleting row 2, Chicken Satay, gives £25.85 − £5.50 = £20.35 and 4 items.
        lines.getChildAt(2).findViewById(R.id.ln_delete).performClick();
        Host.settle();
        assertEquals(Arrays.asList("Spring Rolls (4)", "Thai Green Curry"), productNames());
        assertEquals("£20.35", text(basket.getView(), R.id.tv_total_price));
        assertEquals("4 | £20.35", bar(activity.getWindow().getDecorView()));

        // Clear empties the shared list, so the store page's bar drops to zero and the no-item
        // panel returns.
        popup(basket, R.id.itemClear);
        assertEquals("Basket cleared", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.orderItems.isEmpty());
        assertEquals(View.VISIBLE, basket.getView().findViewById(R.id.ln_basket_no_item).getVisibility());
        assertEquals("0 | £0.00", bar(store.getView()));
        click(basket.getView(), R.id.btn_start_shopping);
        assertNull(shown(BasketDialog.class));
    }

    // --- the way there, as a user goes: home postcode search, store list, store page, menu tab, product

    private StoreDialog openStore(String postcode) {
        // Assumes the home screen is on top of the window.
        View main = activity.getWindow().getDecorView();
        type(main, R.id.edt_postcode, postcode);
        click(main, R.id.btn_find_store);
        ListView list = (ListView) dialog(SelectStoreDialog.class).getView().findViewById(R.id.list_view);
        // Always takes the first store the postcode search lists.
        list.getChildAt(0).performClick();
        // settle runs the tap's posted work, and later(500) lets StoreDialog finish opening.
        Host.settle();
        later(500);
        return dialog(StoreDialog.class);
    }

    /**
     * Searches the StoreDialog's child fragments. It fails with an AssertionError rather than
     * returning null, so a missing tab stops the test at once.
     */
    private static FragmentMenuStore menuTab(StoreDialog store) {
        for (Fragment fragment : store.getChildFragmentManager().getFragments()) {
            if (fragment instanceof FragmentMenuStore) {
                return (FragmentMenuStore) fragment;
            }
        }
        throw new AssertionError("no menu tab");
    }

    private static void chooseMenu(FragmentMenuStore menu, int position) {
        ((Spinner) menu.getView().findViewById(R.id.spin_menu)).setSelection(position);
        Host.settle();
    }

    /** Taps a product row; row 0 of each category is its description, so products start at row 1. */
    private AddItemDialog openProduct(FragmentMenuStore menu, int category, int row) {
        ExpandableListView list = (ExpandableListView) menu.getView().findViewById(R.id.menu_list);
        // The group is expanded first so its child has a flat position. That flat position is what
        // performItemClick takes.
        list.expandGroup(category);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(category, row)), 0);
        Host.settle();
        // later(2500) waits for AddItemDialog to come up.
        later(2500);
        return dialog(AddItemDialog.class);
    }

    // --- controls


    private static String addRefused(AddItemDialog add) {
        // Clearing old toasts means a refusal with no toast returns null instead of an earlier
        // message.
        ShadowToast.reset();
        click(add.getView(), R.id.btn_add_to_cart);
        // isAdded() staying true shows the dialog was not closed, so the add was refused.
        assertTrue(add.isAdded());
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps an option's row, found by the option's name. */
    private static void clickRow(AddItemDialog add, String name) {
        row(add.getView(), name).performClick();
        Host.settle();
    }

    /** Taps the radio button or check box at the end of an option's row. */
    private static void tapControl(AddItemDialog add, String name) {
        // Unlike clickRow, this taps the compound button itself.
        control(add, name).performClick();
        Host.settle();
    }

    private static boolean isChecked(AddItemDialog add, String name) {
        return ((CompoundButton) control(add, name)).isChecked();
    }

    private static View control(AddItemDialog add, String name) {
        // The control is the row's last child.
        ViewGroup row = (ViewGroup) row(add.getView(), name);
        return row.getChildAt(row.getChildCount() - 1);
    }

    private static View row(View root, String text) {
        // The tree is searched depth first, and the first TextView with exactly this text wins, so
        // a repeated name always finds the earlier row. Its parent is taken as the row.
        for (View view : all(root)) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return (View) view.getParent();
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void answer(int button, String message) {
        // The latest dialog must be an AlertDialog that is showing and has this message before the
        // button is pressed.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(allTexts(alert.getWindow().getDecorView()).contains(message));
        alert.getButton(button).performClick();
        Host.settle();
    }

    private static void popup(BasketDialog basket, int item) {
        click(basket.getView(), R.id.img_menu);
        // Runs the popup's menu item by its id, as a tap on it would.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        Host.settle();
    }

    // --- reading

    /** A screen's basket bar: item count and total. */
    private static String bar(View screen) {
        // For example "3 | £13.40".
        return text(screen, R.id.tv_amount_basket) + " | " + text(screen, R.id.tv_basket);
    }

    private List<OrderItem> basket() {
        // A new list, so later basket changes do not alter what the test already holds.
        return new ArrayList<>(activity.orderItems);
    }

    private List<String> productNames() {
        List<String> names = new ArrayList<>();
        for (OrderItem item : activity.orderItems) {
            names.add(item.getProduct().getName1());
        }
        return names;
    }

    private static List<String> optionNames(OrderItem item) {
        // Names come in the iteration order of the line's options.
        List<String> names = new ArrayList<>();
        for (OrderItemOption option : item.getOrderItemOptions()) {
            names.add(option.getOption().getName1());
        }
        return names;
    }

    /** The texts of the shown text views under root, laid out or not (option rows below the fold). */
    private static List<String> allTexts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : all(root)) {
            // isShown() needs every ancestor to be visible, and empty texts are left out.
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    private static List<View> all(View root) {
        // Depth first, with the root first and each child's subtree before the next child.
        List<View> views = new ArrayList<>();
        views.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(all(((ViewGroup) root).getChildAt(i)));
            }
        }
        return views;
    }
}
