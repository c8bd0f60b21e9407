/*
 * Shows one product in a full-screen dialog with its photo, localized name and description, price,
 * a quantity stepper and an instructions field, then adds an order item built from the user's
 * option choices to the host activity's basket. Option groups are built as views at runtime: a
 * group needing exactly one choice gets radio buttons, every other group gets checkboxes. Choosing
 * a radio option that has its own groups fetches that option from the server and draws its
 * sub-groups under the group. Click handlers share per-group slots, a list of extra choices and
 * validation messages, and the add is refused while any message is non-empty.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Category;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.Option;
import com.selnenix.core.model.OptionGroup;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.Product;
import com.selnenix.core.service.MenuService;
import com.google.gson.Gson;
import com.norlarex.R;
import com.squareup.picasso.Picasso;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.AddItemListener;
import evnelia.com.evnelia.object.PullToZoomScrollViewEx;
import evnelia.com.evnelia.util.Util;

/**
 * Handles clicks for the back arrow, basket header, minus and plus icons and the add-to-cart
 * button through the single onClick below. Option rows built at runtime get their own anonymous
 * listeners. The fields below are the shared state those listeners change, so any new handler must
 * update the same slots, lists and messages or validation and the final order will disagree.
 */
public class AddItemDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Host activity, cast in onCreateView, so the dialog only works inside MainActivity. Language,
     * company, branch and the basket list are read from it, and addBasket writes the basket's menu
     * and branch ids back to it.
     */
    private MainActivity activity;

    private EditText edtInstructions;
    private Button btnAddToCart;
    private ImageView imgBack;
    private ImageView imgProduct;
    private ImageView imgBasket;
    private ImageView imgMinus;
    private ImageView imgPlus;
    private TextView tvName;
    private TextView tvQuantity;
    private TextView tvDesciptions;
    private TextView tvPrice;
    private TextView tvAmountBasket;
    private TextView tvBasket;
    private FrameLayout frTitle;
    private LinearLayout lnQuantity;
    private LinearLayout lnBasket;
    private LinearLayout lnContainer;
    private LinearLayout lnContainer2;

    /**
     * Supplies the second and third language codes that every localized label is matched against,
     * and the menu id that the add-to-cart check compares. It is restored from saved state
     * together with the product when the dialog is recreated.
     */
    private Menu menu;
    private Product product;
    private Category category;
    private int groupPosition;
    private int childPosition;
    /**
     * Starts at 1 and the minus handler keeps it at 1 or more. It becomes the order item's
     * quantity in addBasket.
     */
    private int quantity = 1;
    /**
     * Single order item filled in place by addBasket just before it is handed to the activity.
     */
    private OrderItem orderItem = new OrderItem();
    private Collection<OrderItemOption> orderItemOptions = new LinkedList<>();
    /**
     * One slot per top-level option group, in the order of the product's group collection. A radio
     * group's slot stays null until an option is chosen, and a checkbox group gets a placeholder
     * with no option when it is built. It is an empty array for a priced product with no groups
     * and stays null when the product's group collection is null.
     */
    private OrderItemOption[] arrOrderItemOptions;
    /**
     * Holds every top-level checkbox choice and every sub-group choice. Each entry is tagged with
     * its top-level group, so a new radio choice in that group can find and drop the sub-choices
     * made under its previous option.
     */
    private Collection<OrderItemOption> arrOrderItemOptions2 = new LinkedList<>();
    /**
     * Set as soon as any top-level group is built with checkboxes. From then on a radio choice
     * only counts as complete while the list above holds at least one entry.
     */
    private boolean isArrOrderItemOptions2 = false;
    /**
     * Scratch entry that each click handler rebuilds before storing it or looking it up.
     */
    private OrderItemOption orderItemOption = new OrderItemOption();
    private boolean isChooseOption = false;
    /**
     * One vertical container per top-level group, placed under that group's rows, into which the
     * chosen option's sub-groups are drawn.
     */
    private LinearLayout[] linears;

    /**
     * Index of the top-level group whose sub-groups were last loaded from the server.
     */
    private int positionOpition = -1;


    /**
     * Options of the group being built. It is reassigned for each group and again inside the radio
     * handlers.
     */
    private Collection<Option> parentOptions;
    private Collection<Option> options;
    /**
     * Validation text for each top-level group. An empty string means the group is satisfied, and
     * the first non-empty entry is shown when the user tries to add.
     */
    private String[] message;
    /**
     * Ticked checkbox count for each top-level group, compared with the group's minimum and
     * maximum choice.
     */
    private int[] numChoose;
    /**
     * Per-sub-group counter, recreated filled with zeros each time sub-groups are drawn.
     */
    private int[] numChooseChild;
    /**
     * Price of the chosen radio option for each top-level group. A new priced choice in the same
     * group overwrites the old value instead of adding to it.
     */
    private double[] price2;
    // entries end with the index of the parent option group
    private ArrayList<String> messageChild = new ArrayList<>();
    /**
     * Working list used while deleting messageChild entries tagged with a given parent index.
     */
    ArrayList<String> messageChildCopy = new ArrayList<>();
    /**
     * Base product price. getItem sets it only when the product has a group collection and a price
     * other than 0.00.
     */
    private double price = 0;
    /**
     * Prices of ticked top-level checkbox options. Each tick adds one value and each untick
     * removes one equal value.
     */
    private Collection<Double> price3 = new LinkedList<>();
    /**
     * Prices of ticked sub-group checkbox options, added and removed the same way as the list
     * above.
     */
    private Collection<Double> price4 = new LinkedList<>();
    /**
     * Prices of chosen sub-group radio options.
     */
    private Collection<Double> price5 = new LinkedList<>();

    /**
     * Modal progress dialog shown while an option's sub-groups are fetched. findOptionById creates
     * a new one on each call.
     */
    private ProgressDialog mProgressBar;


    /**
     * Public no-argument constructor that Android uses when it recreates the fragment. Menu and
     * product are then null, and onCreate restores them from the saved state.
     */
    public AddItemDialog() {

    }

    /**
     * Needed because the menu, product and positions are passed in directly and not through
     * arguments; a recreated dialog takes the menu and product from its saved state.
     */
    @SuppressLint("ValidFragment")
    public AddItemDialog(Menu menu, int groupPosition, int childPosition, Category category, Product product) {
        this.menu = menu;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        this.category = category;
        this.product = product;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before the dialog is built, so the theme applies to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        // Only a recreated instance needs this, because one built with the five-argument
        // constructor already has its product. Category and both positions are not saved, so after
        // recreation they keep their defaults.
        if (product == null && savedInstanceState != null) {
            menu = new Gson().fromJson(savedInstanceState.getString("menu"), Menu.class);
            product = new Gson().fromJson(savedInstanceState.getString("product"), Product.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Menu and product are stored as JSON text under the same keys that onCreate reads back.
        outState.putString("menu", new Gson().toJson(menu));
        outState.putString("product", new Gson().toJson(product));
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
        // The dialog's window exists only once it is being shown, so the fade animation is set
        // here and not in onCreate.
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts a fresh option list each time the view is created.
        options = new LinkedList<>();
        // Assigned before init, because init inflates layouts with the activity and reads its
        // display metrics.
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_add_item2, container, false);
        // Must run before setBasket and getItem, which write into the views that init looks up.
        init(view);
        setBasket();
        getItem();
        return view;
    }

    /**
     * Shows the item count and total of the whole basket in the header. Each item adds product
     * price × quantity. Each of its options adds option price × quantity, and nothing when the
     * entry has no Option. Example: a product at 5.00, quantity 2, with one option at 1.50 gives
     * 10.00 + 3.00 = 13.00.
     */
    private void setBasket(){
        double totalPrice = 0;
        for(int i=0;i<activity.orderItems.size();i++){
            OrderItem orderItem = (OrderItem)(activity.orderItems.toArray())[i];
            totalPrice += ((orderItem.getProduct().getPrice().floatValue())*orderItem.getQuantity());
            for(int j=0;j<orderItem.getOrderItemOptions().size();j++){
                OrderItemOption orderItemOption = (OrderItemOption) (orderItem.getOrderItemOptions().toArray())[j];
                if (orderItemOption.getOption() != null) {
                    totalPrice += (orderItemOption.getOption().getPrice().doubleValue()*orderItem.getQuantity());
                }
            }
        }
        // Counts units, not lines: two basket items with quantities 2 and 3 show 5.
        int countItem = 0;
        for(OrderItem orderItem:activity.orderItems){
            countItem += orderItem.getQuantity();
        }
        tvAmountBasket.setText(""+ countItem);
        if ("STORE ALPHA".equals("STORE BRAVO")) {
            tvAmountBasket.setText(""+ Util.toPersianNumber(String.valueOf(countItem)));
        }
        // The total is formatted with the company's currency settings.
        tvBasket.setText(Util.convertStringCurrencyFomatter(activity.company, totalPrice));
    }

    private void getItem() {
        // The photo is shown only for a non-null, non-empty URL. While it loads, or if loading
        // fails, Picasso shows the no_image drawable.
        if (product.getProductPhotoUrl() != null) {
            String locationWebLogoUrl = product.getProductPhotoUrl();
            if (!locationWebLogoUrl.isEmpty() && locationWebLogoUrl.length() > 0) {
                imgProduct.setVisibility(View.VISIBLE);
                Picasso.with(activity).load(locationWebLogoUrl).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(imgProduct);
            } else {
                imgProduct.setVisibility(View.GONE);
            }
        } else {
            imgProduct.setVisibility(View.GONE);
        }


        // Picks the text set that matches the activity's language: language2 first, then
        // language3, otherwise the first set. The same three-way choice is repeated for every
        // label in this class. Names are upper-cased, and a null description becomes an empty
        // string.
        if (activity.languageCountry.equals(menu.getLanguage2())){
            tvName.setText("" + product.getName2().toUpperCase());
            if (product.getDescription2() != null) {
                tvDesciptions.setText("" + product.getDescription2());
            } else {
                tvDesciptions.setText("");
            }

        }else if(activity.languageCountry.equals(menu.getLanguage3())){
            tvName.setText("" + product.getName3().toUpperCase());
            if (product.getDescription3() != null) {
                tvDesciptions.setText("" + product.getDescription3());
            } else {
                tvDesciptions.setText("");
            }
        }else {
            tvName.setText("" + product.getName1().toUpperCase());
            if (product.getDescription() != null) {
                tvDesciptions.setText("" + product.getDescription());
            } else {
                tvDesciptions.setText("");
            }
        }

        tvQuantity.setText("" + quantity);
        if ("STORE ALPHA".equals("STORE BRAVO")) {
            tvQuantity.setText(""+ Util.toPersianNumber(String.valueOf(quantity)));
        }

        // Chooses between three layouts. With price 0.00 and two groups, the price is hidden and
        // the groups are built. With price 5.00 and no groups, 5.00 is shown, both option
        // containers are hidden and no option slots exist. With price 5.00 and some groups, both
        // the price and the groups are shown.
        if (product.getOptionGroups() != null) {
            // A price counts as free only when the BigDecimal prints exactly as 0.00. A zero with
            // another scale, such as 0 or 0.0, prints differently and takes the priced branch.
            if (String.valueOf(product.getPrice()).equals("0.00") && product.getOptionGroups().size() > 0) {
                tvPrice.setVisibility(View.GONE);
                lnContainer.setVisibility(View.VISIBLE);
                getlinearChild(product);
            } else {
                tvPrice.setVisibility(View.VISIBLE);
                tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, product.getPrice().doubleValue()));
                price = product.getPrice().doubleValue();
                // A priced product with no groups needs no choice. It is marked complete at once
                // and given an empty slot array, so createOrderItemOptions takes nothing from the
                // slots.
                if (product.getOptionGroups().size() < 1) {
                    isChooseOption = true;
                    lnContainer.setVisibility(View.GONE);
                    lnContainer2.setVisibility(View.GONE);
                    orderItemOption = new OrderItemOption();
                    Option option = new Option();
                    option.setPrice(product.getPrice());
                    orderItemOption.setOption(option);
                    arrOrderItemOptions = new OrderItemOption[]{};
                } else {
                    lnContainer.setVisibility(View.VISIBLE);
                    lnContainer2.setVisibility(View.GONE);
                    getlinearChild(product);
                }

            }
        } else {
            // With a null group collection, no option views are built and the slot array stays
            // null. createOrderItemOptions checks for that null.
            if (String.valueOf(product.getPrice()).equals("0.00")) {
                tvPrice.setVisibility(View.GONE);

            } else {
                tvPrice.setVisibility(View.VISIBLE);
                tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, product.getPrice().doubleValue()));
            }
        }
    }

    /**
     * Draws the sub-groups of a chosen top-level option into linears[index], replacing whatever
     * was there. Each sub-group gets a header, a required-choice message in messageChild tagged
     * with index, and one row per option with a radio or a checkbox. Each choice is stored in
     * arrOrderItemOptions2 with the fetched option as its parent option and the top-level group as
     * its parent group.
     */
    private void getlinearChild2(Option parentOption, final OptionGroup parentOptionGroup, final int index) {
        linears[index].removeAllViews();
        numChooseChild = new int[parentOption.getOptionGroups().size()];
        for (int i = 0; i < parentOption.getOptionGroups().size(); i++) {
            final OptionGroup subOptionGroup = (OptionGroup) parentOption.getOptionGroups().toArray()[i];
            final Collection<Option> subOptions = subOptionGroup.getOptions();
            LinearLayout.LayoutParams layoutParamsLnNameOptionGroup = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout lnNameOptionGroup = new LinearLayout(activity);
            lnNameOptionGroup.setLayoutParams(layoutParamsLnNameOptionGroup);

            LinearLayout.LayoutParams layoutParamsTvNameSubOptionGroup = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView tvNameSubOptionGroup = new TextView(activity);
            tvNameSubOptionGroup.setLayoutParams(layoutParamsTvNameSubOptionGroup);
            if (activity.languageCountry.equals(menu.getLanguage2())){
                tvNameSubOptionGroup.setText(getResources().getString(R.string.choose) + " " + subOptionGroup.getName2());
            }else if(activity.languageCountry.equals(menu.getLanguage3())){
                tvNameSubOptionGroup.setText(getResources().getString(R.string.choose) + " " + subOptionGroup.getName3());
            }else {
                tvNameSubOptionGroup.setText(getResources().getString(R.string.choose) + " " + subOptionGroup.getName1());
            }
            tvNameSubOptionGroup.setTextSize(16);
            tvNameSubOptionGroup.setPadding(30, 10, 10, 10);
            tvNameSubOptionGroup.setTextColor(activity.getResources().getColor(R.color.nameOption));
            tvNameSubOptionGroup.setBackgroundColor(activity.getResources().getColor(R.color.bg_basket));

            lnNameOptionGroup.addView(tvNameSubOptionGroup);
            linears[index].addView(lnNameOptionGroup);

            // While the option's first sub-group is being built, messages whose last character
            // equals this parent index are removed before the new groups add their own.
            messageChildCopy = messageChild;
            for (int t = 0; t < parentOptionGroup.getOptions().size(); t++) {
                if (((OptionGroup) parentOption.getOptionGroups().toArray()[0]).getId().toString().equals(subOptionGroup.getId().toString())) {
                    for (int n = 0; n < messageChildCopy.size(); n++) {
                        String ms = messageChildCopy.get(n);
                        if (ms.substring(ms.length() - 1, ms.length()).equals(String.valueOf(index))) {
                            messageChild.remove(ms);
                        }
                    }
                }
            }

            // A sub-group message is added once per parent index. It is removed again when a radio
            // in that group is picked, straight away for checkbox groups that require nothing, and
            // for other checkbox groups while at least their minimum is ticked.
            if (activity.languageCountry.equals(menu.getLanguage2())){
                if (!messageChild.contains(getResources().getString(R.string.please_choose) + " " + subOptionGroup.getName2() + index)) {
                    messageChild.add(getResources().getString(R.string.please_choose) + " " + subOptionGroup.getName2() + index);
                }
            }else if(activity.languageCountry.equals(menu.getLanguage3())){
                if (!messageChild.contains(getResources().getString(R.string.please_choose) + " " + subOptionGroup.getName3() + index)) {
                    messageChild.add(getResources().getString(R.string.please_choose) + " " + subOptionGroup.getName3() + index);
                }
            }else {
                if (!messageChild.contains(getResources().getString(R.string.please_choose) + " " + subOptionGroup.getName1() + index)) {
                    messageChild.add(getResources().getString(R.string.please_choose) + " " + subOptionGroup.getName1() + index);
                }
            }
            // Per-sub-group collections keep radio exclusivity and checkbox counting limited to
            // siblings in the same sub-group.
            numChooseChild[i] = 0;
            final Collection<RadioButton> radios = new LinkedList<>();
            final Collection<CheckBox> checkBoxes = new LinkedList<>();
            for (int j = 0; j < subOptions.size(); j++) {
                final Option subOption = (Option) subOptions.toArray()[j];
                LinearLayout.LayoutParams layoutParamsLiner = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsLiner.setMargins(30, 10, 10, 10);
                final LinearLayout linear = new LinearLayout(activity);
                linear.setOrientation(LinearLayout.HORIZONTAL);
                linear.setLayoutParams(layoutParamsLiner);
                // The row and its radio both get the option's position j as their view id. A click
                // on either reports the same id, which lets the loop in the handlers find the
                // radio to check.
                linear.setId(j);

                int dpView = Util.dpAsPixels(activity, 1);
                LinearLayout.LayoutParams layoutParamsTvName = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 3);
                LinearLayout.LayoutParams layoutParamsTvPrice = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.1f);
                LinearLayout.LayoutParams layoutParamsRadio = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams layoutParamsView = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dpView);
                layoutParamsTvPrice.setMargins(10, 0, 0, 0);
                layoutParamsView.setMargins(10, 0, 10, 0);
                final TextView tvName = new TextView(activity);
                tvName.setLayoutParams(layoutParamsTvName);

                if (activity.languageCountry.equals(menu.getLanguage2())){
                    tvName.setText("" + subOption.getName2());
                }else if(activity.languageCountry.equals(menu.getLanguage3())){
                    tvName.setText("" + subOption.getName3());
                }else {
                    tvName.setText("" + subOption.getName1());
                }
                tvName.setTextSize(14);
                tvName.setTextColor(activity.getResources().getColor(R.color.black));
                if (Locale.getDefault().getDisplayLanguage().equals("العربية")) {
                    tvName.setGravity(Gravity.END);
                }
                final TextView tvPrice = new TextView(activity);
                tvPrice.setLayoutParams(layoutParamsTvPrice);
                // A free sub-option shows no price text.
                if (!String.valueOf(subOption.getPrice()).equals("0.00")) {
                    tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, subOption.getPrice().doubleValue()));
                }
                tvPrice.setTextSize(14);
                tvPrice.setTextColor(activity.getResources().getColor(R.color.green));
                tvPrice.setGravity(Gravity.END);
                // A radio is used only for a sub-group needing exactly one choice. Maximum 1 with
                // minimum 1 gives radios; maximum 1 with minimum 0, or maximum 3, gives
                // checkboxes.
                if (subOptionGroup.getMaxChoice() == 1 && subOptionGroup.getMinChoice() != 0) {
                    final AppCompatRadioButton radio = new AppCompatRadioButton(activity);
                    radio.setLayoutParams(layoutParamsRadio);
                    radio.setId(j);
                    radios.add(radio);
                    linear.addView(tvName);
                    linear.addView(tvPrice);
                    linear.addView(radio);
                    // Each click builds a new entry for this option, then walks the sibling
                    // radios. The clicked radio is checked, its price is recorded in price5 if
                    // non-zero, the entry is stored with its parent option, and the sub-group's
                    // message is cleared. The other radios are unchecked.
                    radio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int myId = v.getId();
                            orderItemOption = new OrderItemOption();
                            orderItemOption.setOption(subOption);
                            orderItemOption.setParentOptionGroup(parentOptionGroup);
                            for (int i = 0; i < radios.size(); i++) {
                                RadioButton radio = (RadioButton) radios.toArray()[i];
                                if (radio.getId() == myId) {
                                    radio.setChecked(true);
                                    if (!String.valueOf(subOption.getPrice()).equals("0.00")) {
                                        price5.add(subOption.getPrice().doubleValue());
                                        double total = price;
                                        for (double item : price2) {
                                            total += item;
                                        }
                                        for (double item : price3) {
                                            total += item;
                                        }
                                        for (double item : price4) {
                                            total += item;
                                        }
                                        for (double item : price5) {
                                            total += item;
                                        }
                                    }
                                    // Whether a repeated click is caught here depends on
                                    // OrderItemOption.equals, because the entry is a new object on
                                    // every click.
                                    if (!arrOrderItemOptions2.contains(orderItemOption)) {
                                        orderItemOption.setParentOption(parentOption);
                                        arrOrderItemOptions2.add(orderItemOption);
                                    }
                                    if (activity.languageCountry.equals(menu.getLanguage2())){
                                        messageChild.remove(getResources().getString(R.string.please_choose) + " " + subOptionGroup.getName2() + index);
                                    }else if(activity.languageCountry.equals(menu.getLanguage3())){
                                        messageChild.remove(getResources().getString(R.string.please_choose) + " " + subOptionGroup.getName3() + index);
                                    }else {
                                        messageChild.remove(getResources().getString(R.string.please_choose) + " " + subOptionGroup.getName1() + index);
                                    }
                                } else {
                                    radio.setChecked(false);
                                    price5.remove(subOption.getPrice().doubleValue());
                                    // Walking a snapshot allows entries to be removed from
                                    // arrOrderItemOptions2 without a
                                    // ConcurrentModificationException. Entries for every sibling
                                    // option other than the clicked one are dropped, so the
                                    // sub-group keeps only its current choice.
                                    List<OrderItemOption> arrOrderItemOptionsChild = new ArrayList<>(arrOrderItemOptions2);
                                    for (Option option : subOptions) {
                                        if (!option.getId().toString().equals(subOption.getId().toString())) {
                                            for (OrderItemOption orderItemOptionUpdate : arrOrderItemOptionsChild) {
                                                if (orderItemOptionUpdate.getOption().getId().toString().equals(option.getId().toString())) {
                                                    arrOrderItemOptions2.remove(orderItemOptionUpdate);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                    // Repeats the radio logic for the whole row, so tapping the name or the price
                    // selects the option just like tapping the radio.
                    linear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int myId = v.getId();
                            orderItemOption = new OrderItemOption();
                            orderItemOption.setOption(subOption);
                            orderItemOption.setParentOptionGroup(parentOptionGroup);
                            for (int i = 0; i < radios.size(); i++) {
                                RadioButton radio = (RadioButton) radios.toArray()[i];
                                if (radio.getId() == myId) {
                                    radio.setChecked(true);
                                    if (!String.valueOf(subOption.getPrice()).equals("0.00")) {
                                        price5.add(subOption.getPrice().doubleValue());
                                        double total = price;
                                        for (double item : price2) {
                                            total += item;
                                        }
                                        for (double item : price3) {
                                            total += item;
                                        }
                                        for (double item : price4) {
                                            total += item;
                                        }
                                        for (double item : price5) {
                                            total += item;
                                        }
                                    }
                                    if (!arrOrderItemOptions2.contains(orderItemOption)) {
                                        orderItemOption.setParentOption(parentOption);
                                        arrOrderItemOptions2.add(orderItemOption);
                                    }

                                    if (activity.languageCountry.equals(menu.getLanguage2())){
                                        messageChild.remove(getResources().getString(R.string.please_choose) + " " + subOptionGroup.getName2() + index);
                                    }else if(activity.languageCountry.equals(menu.getLanguage3())){
                                        messageChild.remove(getResources().getString(R.string.please_choose) + " " + subOptionGroup.getName3() + index);
                                    }else {
                                        messageChild.remove(getResources().getString(R.string.please_choose) + " " + subOptionGroup.getName1() + index);
                                    }
                                } else {
                                    radio.setChecked(false);
                                    price5.remove(subOption.getPrice().doubleValue());
                                    List<OrderItemOption> arrOrderItemOptionsChild = new ArrayList<>(arrOrderItemOptions2);
                                    for (Option option : subOptions) {
                                        if (!option.getId().toString().equals(subOption.getId().toString())) {
                                            for (OrderItemOption orderItemOptionUpdate : arrOrderItemOptionsChild) {
                                                if (orderItemOptionUpdate.getOption().getId().toString().equals(option.getId().toString())) {
                                                    arrOrderItemOptions2.remove(orderItemOptionUpdate);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                } else {
                    final AppCompatCheckBox checkBox = new AppCompatCheckBox(activity);
                    checkBox.setLayoutParams(layoutParamsRadio);
                    checkBoxes.add(checkBox);
                    linear.addView(tvName);
                    linear.addView(tvPrice);
                    linear.addView(checkBox);
                    // The message is removed first, and checkMinChild puts it back only while
                    // fewer than the minimum are ticked. Nothing is ticked at build time, so a
                    // sub-group with minimum 1 or more keeps its message and one with minimum 0
                    // loses it.
                    if(activity.languageCountry.equals(menu.getLanguage2())){
                        messageChild.remove(getResources().getString(R.string.please_choose) + " " + subOptionGroup.getName2() + index);
                    }else if(activity.languageCountry.equals(menu.getLanguage3())){
                        messageChild.remove(getResources().getString(R.string.please_choose) + " " + subOptionGroup.getName3() + index);
                    }else {
                        messageChild.remove(getResources().getString(R.string.please_choose) + " " + subOptionGroup.getName1() + index);
                    }
                    checkMinChild(subOptionGroup, index, checkBoxes);

                    // The row click reads the checkbox state from before the tap and flips the box
                    // itself.
                    linear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderItemOption = new OrderItemOption();
                            orderItemOption.setOption(subOption);
                            orderItemOption.setParentOptionGroup(parentOptionGroup);
                            int myId = v.getId();
                            if (checkBox.isChecked()) {
                                checkBox.setChecked(false);
                                // Removal matches only through OrderItemOption.equals, because the
                                // entry was just built new.
                                arrOrderItemOptions2.remove(orderItemOption);
                                checkMinChild(subOptionGroup, index, checkBoxes);
                                if (!String.valueOf(subOption.getPrice()).equals("0.00")) {
                                    // Removes one Double equal to this price. With two ticked 1.50
                                    // options, unticking either leaves one 1.50.
                                    price4.remove(subOption.getPrice().doubleValue());
                                    double total = price;
                                    for (double item : price2) {
                                        total += item;
                                    }

                                    for (double item : price3) {
                                        total += item;
                                    }
                                    for (double item : price4) {
                                        total += item;
                                    }
                                }
                            } else {
                                checkBox.setChecked(true);
                                if (!arrOrderItemOptions2.contains(orderItemOption)) {
                                    orderItemOption.setParentOption(parentOption);
                                    arrOrderItemOptions2.add(orderItemOption);
                                }
                                checkMinChild(subOptionGroup, index, checkBoxes);
                                if (!String.valueOf(subOption.getPrice()).equals("0.00")) {
                                    price4.add(subOption.getPrice().doubleValue());
                                    double total = price;
                                    for (double item : price2) {
                                        total += item;
                                    }
                                    for (double item : price3) {
                                        total += item;
                                    }
                                    for (double item : price4) {
                                        total += item;
                                    }
                                }
                            }
                        }
                    });

                    // A CheckBox has already toggled itself when its click listener runs, so
                    // isChecked here is the new state. That is why these branches are the reverse
                    // of the row listener's.
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderItemOption = new OrderItemOption();
                            orderItemOption.setOption(subOption);
                            orderItemOption.setParentOptionGroup(parentOptionGroup);
                            if (checkBox.isChecked()) {
                                checkBox.setChecked(true);
                                if (!arrOrderItemOptions2.contains(orderItemOption)) {
                                    orderItemOption.setParentOption(parentOption);
                                    arrOrderItemOptions2.add(orderItemOption);
                                }
                                checkMinChild(subOptionGroup, index, checkBoxes);
                                if (!String.valueOf(subOption.getPrice()).equals("0.00")) {
                                    price4.add(subOption.getPrice().doubleValue());
                                    double total = price;
                                    for (double item : price2) {
                                        total += item;
                                    }
                                    for (double item : price3) {
                                        total += item;
                                    }
                                    for (double item : price4) {
                                        total += item;
                                    }
                                }
                            } else {
                                checkBox.setChecked(false);
                                arrOrderItemOptions2.remove(orderItemOption);
                                checkMinChild(subOptionGroup, index, checkBoxes);
                                if (!String.valueOf(subOption.getPrice()).equals("0.00")) {
                                    price4.remove(subOption.getPrice().doubleValue());
                                    double total = price;
                                    for (double item : price2) {
                                        total += item;
                                    }
                                    for (double item : price3) {
                                        total += item;
                                    }
                                    for (double item : price4) {
                                        total += item;
                                    }
                                }

                            }
                        }
                    });
                }
                // A divider 1dp tall follows each option row.
                View vView = new View(activity);
                vView.setLayoutParams(layoutParamsView);
                vView.setBackgroundColor(activity.getResources().getColor(R.color.layout_transparent));
                linears[index].addView(linear);
                linears[index].addView(vView);

                if ("STORE ALPHA".equals("STORE CHARLIE")) {
                    Util.overrideFonts(activity, linears[index]);
                }

                if ("STORE ALPHA".equals("STORE DELTA")) {
                    Util.overrideFontsBodoni(activity, linears[index]);
                }

                if ("STORE ALPHA".equals("STORE ECHO")) {
                    Util.overrideFontsBaskerville(activity, linears[index]);
                }

            }
        }
    }


    /**
     * Keeps a checkbox sub-group's "please choose" message while fewer than its minimum are ticked.
     */
    private void checkMinChild(OptionGroup subOptionGroup, int index, Collection<CheckBox> checkBoxes) {
        int count = 0;
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                count++;
            }
        }
        String name = activity.languageCountry.equals(menu.getLanguage2()) ? subOptionGroup.getName2()
                : activity.languageCountry.equals(menu.getLanguage3()) ? subOptionGroup.getName3() : subOptionGroup.getName1();
        // Removing before the count check means messageChild never holds two copies of this
        // message.
        messageChild.remove(getResources().getString(R.string.please_choose) + " " + name + index);
        // With a minimum of 2: one ticked box puts the message back, two ticked boxes leave it
        // removed. A minimum of 0 never adds it.
        if (count < subOptionGroup.getMinChoice()) {
            messageChild.add(getResources().getString(R.string.please_choose) + " " + name + index);
        }
    }

    /**
     * Builds the top-level groups into lnContainer. Each array is sized to the group count, so
     * index i ties together a group's slot, message, counter, radio price and sub-group container.
     */
    private void getlinearChild(final Product product) {
        arrOrderItemOptions = new OrderItemOption[product.getOptionGroups().size()];
        message = new String[product.getOptionGroups().size()];
        numChoose = new int[product.getOptionGroups().size()];
        price2 = new double[product.getOptionGroups().size()];
        linears = new LinearLayout[product.getOptionGroups().size()];
        for (int i = 0; i < product.getOptionGroups().size(); i++) {
            price2[i] = 0;
            final OptionGroup parentOptionGroup = (OptionGroup) product.getOptionGroups().toArray()[i];
            parentOptions = parentOptionGroup.getOptions();
            LinearLayout.LayoutParams layoutLiner = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linears[i] = new LinearLayout(activity);
            linears[i].setOrientation(LinearLayout.VERTICAL);
            linears[i].setLayoutParams(layoutLiner);

            LinearLayout.LayoutParams layoutParamsLnNameOptionGroup = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout lnNameOptionGroup = new LinearLayout(activity);
            lnNameOptionGroup.setLayoutParams(layoutParamsLnNameOptionGroup);

            LinearLayout.LayoutParams layoutParamsTvNameOptionGroup = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView tvNameOptionGroup = new TextView(activity);
            tvNameOptionGroup.setLayoutParams(layoutParamsTvNameOptionGroup);

            if (activity.languageCountry.equals(menu.getLanguage2())){
                tvNameOptionGroup.setText(getResources().getString(R.string.choose) + " " + parentOptionGroup.getName2());
            }else if(activity.languageCountry.equals(menu.getLanguage3())){
                tvNameOptionGroup.setText(getResources().getString(R.string.choose) + " " + parentOptionGroup.getName3());
            }else {
                tvNameOptionGroup.setText(getResources().getString(R.string.choose) + " " + parentOptionGroup.getName1());
            }
            tvNameOptionGroup.setTextSize(20);
            tvNameOptionGroup.setPadding(10, 10, 10, 10);
            tvNameOptionGroup.setTextColor(activity.getResources().getColor(R.color.nameOption));
            lnNameOptionGroup.setBackgroundColor(activity.getResources().getColor(R.color.bg_basket));

            // Every group starts with a please-choose message. At build time it is cleared only
            // for checkbox groups with minimum 0, so a required group blocks the add until the
            // user satisfies it.
            if (activity.languageCountry.equals(menu.getLanguage2())){
                message[i] = getResources().getString(R.string.please_choose) + " " + parentOptionGroup.getName2();
            }else if(activity.languageCountry.equals(menu.getLanguage3())){
                message[i] = getResources().getString(R.string.please_choose) + " " + parentOptionGroup.getName3();
            }else {
                message[i] = getResources().getString(R.string.please_choose) + " " + parentOptionGroup.getName1();
            }

            numChoose[i] = 0;
            lnNameOptionGroup.addView(tvNameOptionGroup);
            lnContainer.addView(lnNameOptionGroup);
            final Collection<RadioButton> radios = new LinkedList<>();
            final Collection<CheckBox> checkBoxes = new LinkedList<>();

            for (int j = 0; j < parentOptions.size(); j++) {
                final Option parentOption = (Option) parentOptions.toArray()[j];
                LinearLayout.LayoutParams layoutParamsLiner = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsLiner.setMargins(10, 10, 10, 10);
                final LinearLayout linear = new LinearLayout(activity);
                linear.setOrientation(LinearLayout.HORIZONTAL);
                linear.setLayoutParams(layoutParamsLiner);
                linear.setBackgroundColor(activity.getResources().getColor(R.color.white));
                // The row id j matches its radio's id, which the handlers use to find the radio
                // that was tapped.
                linear.setId(j);

                int dpView = Util.dpAsPixels(activity, 1);
                LinearLayout.LayoutParams layoutParamsTvName = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 3);
                LinearLayout.LayoutParams layoutParamsTvPrice = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.1f);
                LinearLayout.LayoutParams layoutParamsRadio = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams layoutParamsView = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dpView);
                layoutParamsTvPrice.setMargins(10, 0, 10, 0);
                layoutParamsView.setMargins(10, 0, 10, 0);
                final TextView tvName = new TextView(activity);
                tvName.setLayoutParams(layoutParamsTvName);
                tvName.setPadding(0, 0, 0, 5);

                if (activity.languageCountry.equals(menu.getLanguage2())){
                    tvName.setText("" + parentOption.getName2());
                }else if(activity.languageCountry.equals(menu.getLanguage3())){
                    tvName.setText("" + parentOption.getName3());
                }else {
                    tvName.setText("" + parentOption.getName1());
                }
                tvName.setTextSize(16);
                tvName.setTextColor(activity.getResources().getColor(R.color.black));
                final TextView tvPrice = new TextView(activity);
                tvPrice.setLayoutParams(layoutParamsTvPrice);
                if (!String.valueOf(parentOption.getPrice()).equals("0.00")) {
                    tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, parentOption.getPrice().doubleValue()));
                }
                tvPrice.setTextSize(16);
                tvPrice.setTextColor(activity.getResources().getColor(R.color.green));
                tvPrice.setGravity(Gravity.END);
                // Exactly one required choice gets radios. Every other group, including an
                // optional single choice, gets checkboxes.
                if (parentOptionGroup.getMaxChoice() == 1 && parentOptionGroup.getMinChoice() != 0) {
                    final AppCompatRadioButton radio = new AppCompatRadioButton(activity);
                    radio.setLayoutParams(layoutParamsRadio);
                    // Final copies of the loop indexes so the anonymous listeners can capture
                    // them.
                    final int finalJ = j;
                    final int finalI = i;
                    radio.setId(j);
                    radios.add(radio);
                    linear.addView(tvName);
                    linear.addView(tvPrice);
                    linear.addView(radio);
                    if (parentOptionGroup.getMinChoice() == 0) {
                        message[finalI] = "";
                        arrOrderItemOptions[finalI] = new OrderItemOption();
                    }
                    radio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.out.println("ID = " + finalJ);
                            int myId = v.getId();
                            for (int i = 0; i < radios.size(); i++) {
                                RadioButton radio = (RadioButton) radios.toArray()[i];
                                if (radio.getId() == myId) {
                                    radio.setChecked(true);
                                    if (!String.valueOf(parentOption.getPrice()).equals("0.00")) {
                                        // Only a priced option writes its price. Choosing a 2.00
                                        // option stores 2.00 as this group's entry in price2.
                                        price2[finalI] = parentOption.getPrice().doubleValue();
                                        double total = price;
                                        for (double item : price2) {
                                            total += item;
                                        }
                                        for (double item : price3) {
                                            total += item;
                                        }
                                        for (double item : price4) {
                                            total += item;
                                        }
                                        for (double item : price5) {
                                            total += item;
                                        }
                                    }
                                    orderItemOption = new OrderItemOption();
                                    orderItemOption.setOption(parentOption);
                                    orderItemOption.setParentOptionGroup(parentOptionGroup);
                                    // This group's slot now holds the chosen option. The choice
                                    // counts as complete only if no radio slot is still null and,
                                    // once any checkbox group exists, at least one checkbox or
                                    // sub-choice is held.
                                    arrOrderItemOptions[finalI] = orderItemOption;
                                    isChooseOption = true;
                                    // A chosen radio always satisfies its group, so the message is
                                    // cleared.
                                    message[finalI] = "";
                                    for (OrderItemOption orderItemOption : arrOrderItemOptions) {
                                        if (orderItemOption == null) {
                                            isChooseOption = false;
                                            break;
                                        }
                                    }

                                    if ((arrOrderItemOptions2.size() < 1) && (isArrOrderItemOptions2)) {
                                        isChooseOption = false;
                                    }
                                } else {
                                    radio.setChecked(false);
                                }
                            }
                            // child options of the chosen option
                            final OptionGroup optionGroup = (OptionGroup) product.getOptionGroups().toArray()[finalI];
                            parentOptions = optionGroup.getOptions();
                            // Copies first so matching entries can be removed from messageChild
                            // while walking the copy. With entries ending in 0 and 1 and finalI
                            // equal to 1, only those ending in 1 are removed.
                            messageChildCopy = new ArrayList<>(messageChild);
                            for (int n = 0; n < messageChildCopy.size(); n++) {
                                String ms = messageChildCopy.get(n);
                                if (ms.substring(ms.length() - 1, ms.length()).equals(String.valueOf(finalI))) {
                                    messageChild.remove(ms);
                                }
                            }

                            // Drops the sub-options chosen under this group's previous option.
                            Iterator<OrderItemOption> oldChildren = arrOrderItemOptions2.iterator();
                            // Uses an identity comparison. getlinearChild2 tags each sub-choice
                            // with this same group object, and a radio group never produces
                            // top-level checkbox entries, so only this group's old sub-choices are
                            // dropped.
                            while (oldChildren.hasNext()) {
                                if (oldChildren.next().getParentOptionGroup() == parentOptionGroup) {
                                    oldChildren.remove();
                                }
                            }

                            // An option with groups triggers a server fetch that redraws
                            // linears[finalI]. Otherwise the container is emptied so no sub-groups
                            // from the previous option remain.
                            if (parentOption.getHasOptionGroups()) {
                                findOptionById(parentOption.getId(), parentOptionGroup, finalI);
                            } else {
                                linears[finalI].removeAllViews();
                            }
                        }
                    });

                    // Same logic as the radio listener, applied to the whole row.
                    linear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int myId = v.getId();
                            for (int i = 0; i < radios.size(); i++) {
                                RadioButton radio = (RadioButton) radios.toArray()[i];
                                if (radio.getId() == myId) {
                                    radio.setChecked(true);
                                    if (!String.valueOf(parentOption.getPrice()).equals("0.00")) {
                                        price2[finalI] = parentOption.getPrice().doubleValue();
                                        double total = price;
                                        for (double item : price2) {
                                            total += item;
                                        }
                                        for (double item : price3) {
                                            total += item;
                                        }
                                        for (double item : price4) {
                                            total += item;
                                        }
                                        for (double item : price5) {
                                            total += item;
                                        }
                                    }
                                    orderItemOption = new OrderItemOption();
                                    orderItemOption.setOption(parentOption);
                                    orderItemOption.setParentOptionGroup(parentOptionGroup);
                                    arrOrderItemOptions[finalI] = orderItemOption;
                                    isChooseOption = true;
                                    message[finalI] = "";
                                    for (OrderItemOption orderItemOption : arrOrderItemOptions) {
                                        if (orderItemOption == null) {
                                            isChooseOption = false;
                                            break;
                                        }
                                    }

                                    if ((arrOrderItemOptions2.size() < 1) && (isArrOrderItemOptions2)) {
                                        isChooseOption = false;
                                    }
                                } else {
                                    radio.setChecked(false);
                                }
                            }
                            // child options of the chosen option
                            final OptionGroup optionGroup = (OptionGroup) product.getOptionGroups().toArray()[finalI];
                            parentOptions = optionGroup.getOptions();
                            messageChildCopy = new ArrayList<>(messageChild);
                            for (int n = 0; n < messageChildCopy.size(); n++) {
                                String ms = messageChildCopy.get(n);
                                if (ms.substring(ms.length() - 1, ms.length()).equals(String.valueOf(finalI))) {
                                    messageChild.remove(ms);
                                }
                            }

                            Iterator<OrderItemOption> oldChildren = arrOrderItemOptions2.iterator();
                            while (oldChildren.hasNext()) {
                                if (oldChildren.next().getParentOptionGroup() == parentOptionGroup) {
                                    oldChildren.remove();
                                }
                            }

                            if (parentOption.getHasOptionGroups()) {
                                findOptionById(parentOption.getId(), parentOptionGroup, finalI);
                            } else {
                                linears[finalI].removeAllViews();
                            }
                        }
                    });
                } else {
                    // Checkbox branch. The group's limits are read once and used by both
                    // listeners.
                    int maxChoose = parentOptionGroup.getMaxChoice();
                    int minChoose = parentOptionGroup.getMinChoice();
                    final int finalI = i;
                    // Placeholder slot with no option. It keeps the null checks passing, and
                    // createOrderItemOptions skips it.
                    arrOrderItemOptions[finalI] = new OrderItemOption();
                    isArrOrderItemOptions2 = true;
                    final AppCompatCheckBox checkBox = new AppCompatCheckBox(activity);
                    checkBox.setLayoutParams(layoutParamsRadio);
                    checkBoxes.add(checkBox);
                    linear.addView(tvName);
                    linear.addView(tvPrice);
                    linear.addView(checkBox);
                    // A group with minimum 0 is valid with nothing ticked, so its message is
                    // cleared from the start.
                    if (parentOptionGroup.getMinChoice() == 0) {
                        message[finalI] = "";
                        arrOrderItemOptions[finalI] = new OrderItemOption();
                    }

                    // Worked example with minimum 2 and maximum 3. The first tick gives count 1
                    // and a min-choose message; the second tick clears it; a fourth tick gives
                    // count 4 and a max-choose message. Unticking back to 3 clears the message,
                    // down to 1 brings back min-choose, and down to 0 shows please-choose.
                    linear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderItemOption = new OrderItemOption();
                            orderItemOption.setOption(parentOption);
                            orderItemOption.setParentOptionGroup(parentOptionGroup);
                            if (!checkBox.isChecked()) {
                                checkBox.setChecked(true);
                                if (!String.valueOf(parentOption.getPrice()).equals("0.00")) {
                                    price3.add(parentOption.getPrice().doubleValue());
                                    double total = price;
                                    for (double item : price2) {
                                        total += item;
                                    }
                                    for (double item : price3) {
                                        total += item;
                                    }
                                    for (double item : price4) {
                                        total += item;
                                    }
                                }
                                // The message is cleared before the count checks, which set it
                                // again only when the count is out of range.
                                isChooseOption = true;
                                message[finalI] = "";
                                numChoose[finalI] += 1;
                                if (numChoose[finalI] < minChoose) {
                                    isChooseOption = false;
                                    if (activity.languageCountry.equals(menu.getLanguage2())){
                                        message[finalI] = getResources().getString(R.string.min_choose) + " " + minChoose + " " + parentOptionGroup.getName2();
                                    }else if(activity.languageCountry.equals(menu.getLanguage3())){
                                        message[finalI] = getResources().getString(R.string.min_choose) + " " + minChoose + " " + parentOptionGroup.getName3();
                                    }else {
                                        message[finalI] = getResources().getString(R.string.min_choose) + " " + minChoose + " " + parentOptionGroup.getName1();
                                    }

                                } else if (numChoose[finalI] > maxChoose) {
                                    isChooseOption = false;
                                    if (activity.languageCountry.equals(menu.getLanguage2())){
                                        message[finalI] = getResources().getString(R.string.max_choose) + " " + maxChoose + " " + parentOptionGroup.getName2();
                                    }else if(activity.languageCountry.equals(menu.getLanguage3())){
                                        message[finalI] = getResources().getString(R.string.max_choose) + " " + maxChoose + " " + parentOptionGroup.getName3();
                                    }else {
                                        message[finalI] = getResources().getString(R.string.max_choose) + " " + maxChoose + " " + parentOptionGroup.getName1();
                                    }
                                }
                                // A top-level checkbox entry carries its group but no parent
                                // option.
                                if (!arrOrderItemOptions2.contains(orderItemOption)) {
                                    arrOrderItemOptions2.add(orderItemOption);
                                }
                                for (OrderItemOption orderItemOption : arrOrderItemOptions) {
                                    if (orderItemOption == null) {
                                        isChooseOption = false;
                                        break;
                                    }
                                }

                                // With nothing in the extra-choice list, the choice cannot count
                                // as complete.
                                if (arrOrderItemOptions2.size() < 1) {
                                    isChooseOption = false;
                                }

                            } else {
                                checkBox.setChecked(false);
                                if (!String.valueOf(parentOption.getPrice()).equals("0.00")) {
                                    price3.remove(parentOption.getPrice().doubleValue());
                                    double total = price;
                                    for (double item : price2) {
                                        total += item;
                                    }
                                    for (double item : price3) {
                                        total += item;
                                    }
                                    for (double item : price4) {
                                        total += item;
                                    }
                                }
                                // Untick path: the count drops and the message is recomputed from
                                // the new count.
                                numChoose[finalI] -= 1;
                                arrOrderItemOptions2.remove(orderItemOption);
                                if (arrOrderItemOptions2.size() < 1) {
                                    isChooseOption = false;
                                }
                                // When the count returns to zero, a required group shows
                                // please-choose again and an optional group shows nothing.
                                if (numChoose[finalI] == 0) {
                                    if (minChoose != 0) {
                                        if (activity.languageCountry.equals(menu.getLanguage2())){
                                            message[finalI] = getResources().getString(R.string.please_choose) + " " + parentOptionGroup.getName2();
                                        }else if(activity.languageCountry.equals(menu.getLanguage3())){
                                            message[finalI] = getResources().getString(R.string.please_choose) + " " + parentOptionGroup.getName3();
                                        }else {
                                            message[finalI] = getResources().getString(R.string.please_choose) + " " + parentOptionGroup.getName1();
                                        }
                                    } else {
                                        message[finalI] = "";
                                    }

                                } else if (numChoose[finalI] <= maxChoose && numChoose[finalI] >= minChoose) {
                                    message[finalI] = "";
                                } else if (numChoose[finalI] < minChoose) {
                                    isChooseOption = false;
                                    if (activity.languageCountry.equals(menu.getLanguage2())){
                                        message[finalI] = getResources().getString(R.string.min_choose) + " " + minChoose + " " + parentOptionGroup.getName2();
                                    }else if(activity.languageCountry.equals(menu.getLanguage3())){
                                        message[finalI] = getResources().getString(R.string.min_choose) + " " + minChoose + " " + parentOptionGroup.getName3();
                                    }else {
                                        message[finalI] = getResources().getString(R.string.min_choose) + " " + minChoose + " " + parentOptionGroup.getName1();
                                    }

                                } else if (numChoose[finalI] > maxChoose) {
                                    isChooseOption = false;
                                    if (activity.languageCountry.equals(menu.getLanguage2())){
                                        message[finalI] = getResources().getString(R.string.max_choose) + " " + maxChoose + " " + parentOptionGroup.getName2();
                                    }else if(activity.languageCountry.equals(menu.getLanguage3())){
                                        message[finalI] = getResources().getString(R.string.max_choose) + " " + maxChoose + " " + parentOptionGroup.getName3();
                                    }else {
                                        message[finalI] = getResources().getString(R.string.max_choose) + " " + maxChoose + " " + parentOptionGroup.getName1();
                                    }
                                }
                            }
                        }
                    });

                    // The box has already toggled when this runs, so the branches follow the new
                    // state, unlike the row listener.
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderItemOption = new OrderItemOption();
                            orderItemOption.setOption(parentOption);
                            orderItemOption.setParentOptionGroup(parentOptionGroup);
                            if (checkBox.isChecked()) {
                                checkBox.setChecked(true);
                                if (!String.valueOf(parentOption.getPrice()).equals("0.00")) {
                                    price3.add(parentOption.getPrice().doubleValue());
                                    double total = price;
                                    for (double item : price2) {
                                        total += item;
                                    }
                                    for (double item : price3) {
                                        total += item;
                                    }
                                }
                                isChooseOption = true;
                                message[finalI] = "";
                                numChoose[finalI] += 1;
                                if (numChoose[finalI] < minChoose) {
                                    isChooseOption = false;
                                    if (activity.languageCountry.equals(menu.getLanguage2())){
                                        message[finalI] = getResources().getString(R.string.min_choose) + " " + minChoose + " " + parentOptionGroup.getName2();
                                    }else if(activity.languageCountry.equals(menu.getLanguage3())){
                                        message[finalI] = getResources().getString(R.string.min_choose) + " " + minChoose + " " + parentOptionGroup.getName3();
                                    }else {
                                        message[finalI] = getResources().getString(R.string.min_choose) + " " + minChoose + " " + parentOptionGroup.getName1();
                                    }
                                } else if (numChoose[finalI] > maxChoose) {
                                    isChooseOption = false;
                                    if (activity.languageCountry.equals(menu.getLanguage2())){
                                        message[finalI] = getResources().getString(R.string.max_choose) + " " + maxChoose + " " + parentOptionGroup.getName2();
                                    }else if(activity.languageCountry.equals(menu.getLanguage3())){
                                        message[finalI] = getResources().getString(R.string.max_choose) + " " + maxChoose + " " + parentOptionGroup.getName3();
                                    }else {
                                        message[finalI] = getResources().getString(R.string.max_choose) + " " + maxChoose + " " + parentOptionGroup.getName1();
                                    }
                                }
                                if (!arrOrderItemOptions2.contains(orderItemOption)) {
                                    arrOrderItemOptions2.add(orderItemOption);
                                }
                                for (OrderItemOption orderItemOption : arrOrderItemOptions) {
                                    if (orderItemOption == null) {
                                        isChooseOption = false;
                                        break;
                                    }
                                }
                                if (arrOrderItemOptions2.size() < 1) {
                                    isChooseOption = false;
                                }

                            } else {
                                checkBox.setChecked(false);
                                if (!String.valueOf(parentOption.getPrice()).equals("0.00")) {
                                    price3.remove(parentOption.getPrice().doubleValue());
                                    double total = price;
                                    for (double item : price2) {
                                        total += item;
                                    }
                                    for (double item : price3) {
                                        total += item;
                                    }
                                }
                                numChoose[finalI] -= 1;
                                arrOrderItemOptions2.remove(orderItemOption);
                                if (arrOrderItemOptions2.size() < 1) {
                                    isChooseOption = false;
                                }
                                if (numChoose[finalI] == 0) {
                                    if (minChoose != 0) {
                                        if (activity.languageCountry.equals(menu.getLanguage2())){
                                            message[finalI] = getResources().getString(R.string.please_choose) + " " + parentOptionGroup.getName2();
                                        }else if(activity.languageCountry.equals(menu.getLanguage3())){
                                            message[finalI] = getResources().getString(R.string.please_choose) + " " + parentOptionGroup.getName3();
                                        }else {
                                            message[finalI] = getResources().getString(R.string.please_choose) + " " + parentOptionGroup.getName1();
                                        }
                                    } else {
                                        message[finalI] = "";
                                    }

                                } else if (numChoose[finalI] <= maxChoose && numChoose[finalI] >= minChoose) {
                                    message[finalI] = "";
                                } else if (numChoose[finalI] < minChoose) {
                                    isChooseOption = false;
                                    if (activity.languageCountry.equals(menu.getLanguage2())){
                                        message[finalI] = getResources().getString(R.string.min_choose) + " " + minChoose + " " + parentOptionGroup.getName2();
                                    }else if(activity.languageCountry.equals(menu.getLanguage3())){
                                        message[finalI] = getResources().getString(R.string.min_choose) + " " + minChoose + " " + parentOptionGroup.getName3();
                                    }else {
                                        message[finalI] = getResources().getString(R.string.min_choose) + " " + minChoose + " " + parentOptionGroup.getName1();
                                    }
                                } else if (numChoose[finalI] > maxChoose) {
                                    isChooseOption = false;
                                    if (activity.languageCountry.equals(menu.getLanguage2())){
                                        message[finalI] = getResources().getString(R.string.max_choose) + " " + maxChoose + " " + parentOptionGroup.getName2();
                                    }else if(activity.languageCountry.equals(menu.getLanguage3())){
                                        message[finalI] = getResources().getString(R.string.max_choose) + " " + maxChoose + " " + parentOptionGroup.getName3();
                                    }else {
                                        message[finalI] = getResources().getString(R.string.max_choose) + " " + maxChoose + " " + parentOptionGroup.getName1();
                                    }

                                }
                            }
                        }
                    });
                }

                View vView = new View(activity);
                vView.setLayoutParams(layoutParamsView);
                vView.setBackgroundColor(activity.getResources().getColor(R.color.layout_transparent));
                lnContainer.addView(linear);
                lnContainer.addView(vView);
                // A view can have only one parent, and linears[i] is re-added after every row, so
                // it is detached first. After the last row it sits below all of the group's rows,
                // which is where its sub-groups appear.
                if (linears[i].getParent() != null) {
                    ((ViewGroup) linears[i].getParent()).removeView(linears[i]);
                }
                lnContainer.addView(linears[i]);

                if ("STORE ALPHA".equals("STORE CHARLIE")) {
                    Util.overrideFonts(activity, lnContainer);
                }
                if ("STORE ALPHA".equals("STORE DELTA")) {
                    Util.overrideFontsBodoni(activity, lnContainer);
                }
                if ("STORE ALPHA".equals("STORE ECHO")) {
                    Util.overrideFontsBaskerville(activity, lnContainer);
                }
            }
        }
    }

    /**
     * Loads the full option with its groups from the server and redraws the given group's
     * sub-container. The progress dialog cannot be cancelled, which blocks input until the result
     * arrives.
     */
    private void findOptionById(final int id, final OptionGroup parentOptionGroup, final int finalI) {
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();
        // Each call creates its own MenuService with a new RestTemplate.
        final MenuService menuService = new MenuService();
        menuService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Option>() {
            @Override
            protected Option doInBackground(Void... params) {
                // The network call runs off the main thread. Its result is delivered to
                // onPostExecute on the main thread, where views may be changed.
                return menuService.findOptionById(id, true, false);
            }

            @Override
            protected void onPostExecute(final Option parentOption) {
                // A null result only shows a toast and leaves the existing sub-views in place. A
                // non-null result clears the container and redraws it only if the option has
                // groups.
                if (parentOption != null) {
                    linears[finalI].removeAllViews();
                    mProgressBar.cancel();
                    if (parentOption.getOptionGroups() != null && parentOption.getOptionGroups().size() > 0) {
                        options = new LinkedList<>();
                        lnContainer2.removeAllViews();
                        getlinearChild2(parentOption, parentOptionGroup, finalI);
                        // Records which top-level group now shows sub-groups.
                        positionOpition = finalI;
                    }
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();

    }

    private void init(View view) {
        // The zoomable header and the scrolling body are separate inflated layouts attached to
        // this scroll view.
        PullToZoomScrollViewEx scrollView = view.findViewById(R.id.scroll_view);
        LayoutInflater.from(activity).inflate(R.layout.additem_head_view, null, false);
        View zoomView = LayoutInflater.from(activity).inflate(R.layout.additem_zoom_view, null, false);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.additem_content_view, null, false);

        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);

        // Header controls come from the dialog layout. Photo, name, description and price come
        // from the zoom view. Stepper, instructions, option containers and button come from the
        // content view. A new view id must be looked up in its matching layout.
        frTitle = view.findViewById(R.id.fr_title);
        imgBack = view.findViewById(R.id.img_back);
        imgBasket = view.findViewById(R.id.img_basket);
        imgProduct = zoomView.findViewById(R.id.img_product);
        tvBasket = view.findViewById(R.id.tv_basket);
        lnBasket = view.findViewById(R.id.ln_basket);
        tvAmountBasket = view.findViewById(R.id.tv_amount_basket);
        tvName = zoomView.findViewById(R.id.tv_name);
        tvDesciptions = zoomView.findViewById(R.id.tv_description);
        tvPrice = zoomView.findViewById(R.id.tv_price);
        tvQuantity = contentView.findViewById(R.id.tv_quantity);
        imgMinus = contentView.findViewById(R.id.img_minus);
        imgPlus = contentView.findViewById(R.id.img_plus);
        lnQuantity = contentView.findViewById(R.id.ln_quantity);
        edtInstructions = contentView.findViewById(R.id.edt_instruction);
        lnContainer = contentView.findViewById(R.id.ln_container);
        lnContainer2 = contentView.findViewById(R.id.ln_container2);
        btnAddToCart = contentView.findViewById(R.id.btn_add_to_cart);

        imgBack.setOnClickListener(this);
        lnBasket.setOnClickListener(this);
        imgMinus.setOnClickListener(this);
        imgPlus.setOnClickListener(this);
        btnAddToCart.setOnClickListener(this);

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int mScreenHeight = displayMetrics.heightPixels;
        int mScreenWidth = displayMetrics.widthPixels;

        // The header height is 9/20 of the screen width: a 1080-pixel-wide screen gives a header
        // 486 pixels tall.
        android.widget.LinearLayout.LayoutParams localObject = new android.widget.LinearLayout.LayoutParams(mScreenWidth, (int) (9.0F * (mScreenWidth / 20f)));
        scrollView.setHeaderLayoutParams(localObject);

        scrollView.setParallax(false);

        if ("STORE ALPHA".equals("STORE FOXTROT")) {
            scrollView.setZoomEnabled(true);
            if (product.getProductPhotoUrl() != null) {
                String locationWebLogoUrl = product.getProductPhotoUrl();
                if (locationWebLogoUrl.isEmpty() || locationWebLogoUrl.length() == 0) {
                    android.widget.LinearLayout.LayoutParams localObject2 = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                            android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                    scrollView.setHeaderLayoutParams(localObject2);
                    scrollView.setZoomEnabled(false);
                }
            } else {
                android.widget.LinearLayout.LayoutParams localObject2 = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                scrollView.setHeaderLayoutParams(localObject2);
                scrollView.setZoomEnabled(false);
            }
        } else {
            scrollView.setZoomEnabled(false);
            // Without a usable photo URL, the header shrinks to wrap its content instead of
            // keeping the fixed height.
            if (product.getProductPhotoUrl() != null) {
                String locationWebLogoUrl = product.getProductPhotoUrl();
                if (locationWebLogoUrl.isEmpty() || locationWebLogoUrl.length() == 0) {
                    android.widget.LinearLayout.LayoutParams localObject2 = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                            android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                    scrollView.setHeaderLayoutParams(localObject2);
                }
            } else {
                android.widget.LinearLayout.LayoutParams localObject2 = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                scrollView.setHeaderLayoutParams(localObject2);
            }
        }

        FloatingActionButton fab = contentView.findViewById(R.id.fab);

        if (!("STORE ALPHA".equals("STORE GOLF") || "STORE ALPHA".equals("STORE HOTEL") || "STORE ALPHA".equals("STORE INDIA") ||
                "STORE ALPHA".equals("STORE JULIETT") || "STORE ALPHA".equals("STORE KILO") || "STORE ALPHA".equals("STORE LIMA") ||
                "STORE ALPHA".equals("STORE MIKE") || "STORE ALPHA".equals("STORE NOVEMBER") || "STORE ALPHA".equals("STORE OSCAR"))) {
            fab.setVisibility(View.GONE);
        }
        // The floating button opens the chat screen.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ZopimChatActivity.class));
            }
        });

        if ("STORE ALPHA".equals("STORE CHARLIE")) {
            Util.overrideFonts(activity, view);
        }
        if ("STORE ALPHA".equals("STORE DELTA")) {
            Util.overrideFontsBodoni(activity, view);
        }
        if ("STORE ALPHA".equals("STORE ECHO")) {
            Util.overrideFontsBaskerville(activity, view);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (v == lnBasket) {
            // Opens the basket dialog as a child fragment, showing the activity's basket list.
            new BasketDialog(activity.orderItems).show(getChildFragmentManager(), "");
        } else if (v == imgMinus) {
            // The minus button does nothing at quantity 1.
            if (quantity > 1) {
                quantity--;
                tvQuantity.setText(""+quantity);
                if ("STORE ALPHA".equals("STORE BRAVO")) {
                    tvQuantity.setText(""+Util.toPersianNumber(String.valueOf(quantity)));
                }
                double totalPrice = price;
                if (price2 != null) {
                    for (double item : price2) {
                        totalPrice += item;
                    }
                }
                for (double item : price4) {
                    totalPrice += item;
                }
            }
        } else if (v == imgPlus) {
            quantity++;
            tvQuantity.setText(""+quantity);
            if ("STORE ALPHA".equals("STORE BRAVO")) {
                tvQuantity.setText(""+Util.toPersianNumber(String.valueOf(quantity)));
            }
            double totalPrice = price;
            if (price2 != null) {
                for (double item : price2) {
                    totalPrice += item;
                }
            }
            for (double item : price4) {
                totalPrice += item;
            }
        } else if (v == btnAddToCart) {
            String msn = "";
            String msnChild = "";
            // message is null when no option groups were built, and then no top-level check
            // applies.
            if (message != null) {
                for (String s : message) {
                    if (!s.equals("")) {
                        msn = s;
                        break;
                    }
                }
            }
            if (messageChild != null) {
                for (String s : messageChild) {
                    if (!s.equals("")) {
                        // The last character is the parent index tag and is cut off before
                        // display. An entry made of the please-choose text, the group name and
                        // index 0 is shown without the final 0.
                        msnChild = s.substring(0, s.length() - 1);
                        break;
                    }
                }
            }
            // Top-level messages take precedence over sub-group messages, and only one message is
            // shown at a time.
            if (!msn.equals("")) {
                Toast.makeText(activity, msn, Toast.LENGTH_LONG).show();
            } else if (!msnChild.equals("")) {
                Toast.makeText(activity, msnChild, Toast.LENGTH_LONG).show();
            } else {
                // For companies other than GROCERYPORTAL the basket is tied to a menu; for
                // GROCERYPORTAL it is tied to a branch. Adding from a different one while the
                // basket is not empty asks the user to clear it.
                if (!activity.company.getCompanyType().equals("GROCERYPORTAL")) {
                    // A menuId of -1 is treated as no basket menu yet, so the first item never
                    // triggers the change prompt.
                    if (activity.menuId != -1 && activity.menuId != menu.getId() && activity.orderItems.size() != 0) {
                        showDialogChangeStore();
                    } else if ("STORE ALPHA".equals("STORE PAPA") || activity.branch.isHasPreOrdering()) {
                        addBasket();
                    } else {
                        if (Util.checkBranchOpen(activity.branch)) {
                            addBasket();
                        } else {
                            Toast.makeText(activity, getResources().getString(R.string.shop_is_closed), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (activity.branchId != -1 && activity.branchId != activity.branch.getId() && activity.orderItems.size() != 0) {
                        showDialogChangeStore();
                    } else {
                        if (Util.checkBranchOpen(activity.branch)) {
                            addBasket();
                        } else {
                            Toast.makeText(activity, getResources().getString(R.string.shop_is_closed), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }
        }
    }

    private void addBasket() {
        // Recorded so that later adds can detect a switch to another menu or branch.
        activity.branchId = activity.branch.getId();
        activity.menuId = menu.getId();
        // New random id for the item. See generateRandomString for its size and uniqueness.
        orderItem.setOrderItemId(generateRandomString());
        orderItem.setProduct(product);
        orderItem.setForWho("");
        orderItem.setInstructions(edtInstructions.getText().toString());
        orderItem.setQuantity(quantity);
        // Choices must be gathered before the subtotal loop below reads them.
        orderItem.setOrderItemOptions(createOrderItemOptions(orderItem));

        // Each entry whose option has a price other than 0.00 sets the item's subtotal to that
        // price, and an entry without an option uses the product price. Entries are visited in
        // order, so the last qualifying entry decides the value.
        for(int i=0;i<orderItem.getOrderItemOptions().size();i++){
            OrderItemOption orderItemOption = (OrderItemOption) (orderItem.getOrderItemOptions().toArray())[i];
            if (orderItemOption.getOption() != null) {
                if (!String.valueOf(orderItemOption.getOption().getPrice()).equals("0.00") && orderItemOption.getOption().getPrice() != null) {
                    orderItem.setPurchaseSubTotal(BigDecimal.valueOf(orderItemOption.getOption().getPrice().doubleValue()));
                }
            } else {
                if (!String.valueOf(orderItem.getProduct().getPrice()).equals("0.00") && orderItem.getProduct().getPrice() != null) {
                    orderItem.setPurchaseSubTotal(BigDecimal.valueOf(orderItem.getProduct().getPrice().doubleValue()));
                }
            }
        }

        activity.addBasket(orderItem);
        Toast.makeText(activity, getResources().getString(R.string.add_complete), Toast.LENGTH_LONG).show();
        // Notifies the shared listener so basket displays elsewhere refresh before this dialog
        // closes.
        AddItemListener.getIntance().setBasket();
        dismiss();
    }

    /**
     * The prompt cannot be dismissed by tapping outside it. OK clears the whole basket and then
     * adds only if the branch is open; Cancel leaves the basket and the dialog unchanged.
     */
    private void showDialogChangeStore() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getResources().getString(R.string.change_store))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.clearAllBasket();
                        if (Util.checkBranchOpen(activity.branch)) {
                            addBasket();
                        } else {
                            Toast.makeText(activity, getResources().getString(R.string.shop_is_closed), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).create().show();
    }

    /**
     * Eight characters drawn from a 36-symbol alphabet give 36^8, about 2.8 trillion, possible
     * ids. java.util.Random does not guarantee that two items get different ids.
     */
    private String generateRandomString() {
        String strRandom = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder(8);
        for (int i = 0; i < 8; i++)
            sb.append(strRandom.charAt(random.nextInt(strRandom.length())));
        return sb.toString();
    }

    private Collection<OrderItemOption> createOrderItemOptions(OrderItem orderItem) {
        Collection<OrderItemOption> orderItemOptions = new LinkedList<>();
        Collection<OrderItemOption> arrOrderItemOptionsFinal = new LinkedList<>();
        // Only slots holding an option are kept. No radio slot can be null here, because its
        // group's please-choose message blocks the add until an option is chosen, and choosing one
        // fills the slot.
        if (arrOrderItemOptions != null) {
            for (int i = 0; i < arrOrderItemOptions.length; i++) {
                OrderItemOption orderItemOption = arrOrderItemOptions[i];
                if (orderItemOption.getOption() != null) {
                    arrOrderItemOptionsFinal.add(arrOrderItemOptions[i]);
                }
            }
        }

        // Checkbox and sub-group choices follow the top-level radio choices.
        for (OrderItemOption orderItemOption : arrOrderItemOptions2) {
            arrOrderItemOptionsFinal.add(orderItemOption);
        }
        // Orders entries by parent group id with pairwise swaps. Ids 3,1,2 become 1,3,2 after the
        // first pass and 1,2,3 after the second.
        for (int i = 0; i < arrOrderItemOptionsFinal.size(); i++) {
            for (int j = i + 1; j <= arrOrderItemOptionsFinal.size() - 1; j++) {
                OrderItemOption orderItemOptionI = (OrderItemOption) (arrOrderItemOptionsFinal.toArray())[i];
                OrderItemOption orderItemOptionJ = (OrderItemOption) (arrOrderItemOptionsFinal.toArray())[j];
                if (orderItemOptionI.getParentOptionGroup().getId() > orderItemOptionJ.getParentOptionGroup().getId()) {
                    // The cast works because the collection is a LinkedList, which implements
                    // List.
                    Collections.swap((List) arrOrderItemOptionsFinal, i, j);
                }
            }
        }
        // The sorted collection is also kept in the field.
        this.orderItemOptions = arrOrderItemOptionsFinal;

        // Every entry gets quantity 1, and its subtotal is set to the product's price, not the
        // option's.
        for (int i = 0; i < this.orderItemOptions.size(); i++) {
            OrderItemOption orderItemOption = (OrderItemOption) (this.orderItemOptions.toArray())[i];
            orderItemOption.setQuantity(1);
            orderItemOption.setPurchaseSubTotal(BigDecimal.valueOf(orderItem.getProduct().getPrice().doubleValue()));
            orderItemOptions.add(orderItemOption);
        }

        // The returned list is new but holds the same entry objects as the field.
        return orderItemOptions;

    }
}
