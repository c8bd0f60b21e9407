/*
 * Feeds an ExpandableListView with one group per name in categoryNames. Under each group it shows
 * a category description row followed by one row per product. The products of a group are looked
 * up in productMap by that name, while the description row reads the Category at the same index in
 * categories, so both collections must follow the categoryNames order. Each product row picks its
 * name and description by matching the activity's languageCountry against the menu's second and
 * third language codes, and shows a quantity badge taken from the shared orderItems. The
 * description view bound last is kept in tvDescription so showMoreDescription can expand or
 * collapse it.
 */
package evnelia.com.evnelia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnenix.core.model.Allergy;
import com.selnenix.core.model.Category;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.Product;
import com.norlarex.R;
import com.squareup.picasso.Picasso;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.Util;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Activity context;
    private Map<String, Collection<Product>> productMap;
    private List<String> categoryNames;
    private Company company;
    private Collection<OrderItem> orderItems;
    private MainActivity activity;
    /**
     * Set each time getChildView binds a category description that has text; it stays null until
     * such a row has been shown, and showMoreDescription depends on it.
     */
    private TextView tvDescription;
    /**
     * Read by position rather than by name, so its iteration order has to match categoryNames:
     * group 2 takes the third element.
     */
    private Collection<Category> categories;
    private Menu menu;

    public ExpandableListAdapter(Activity context, List<String> categoryNames, Map<String, Collection<Product>> productMap,
                                 Company company, Collection<OrderItem> orderItems, Collection<Category> categories,
                                 Menu menu, MainActivity activity) {
        this.context = context;
        this.productMap = productMap;
        this.categoryNames = categoryNames;
        this.company = company;
        this.orderItems = orderItems;
        this.categories = categories;
        this.menu = menu;
        this.activity = activity;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return productMap.get(categoryNames.get(groupPosition));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        // Every call inflates a fresh view and convertView is not reused, so visibility changes
        // made below never carry over to another row.
        LayoutInflater inflater = context.getLayoutInflater();

        // The first child of each group shows the category description; products follow it
        if (childPosition != 0){
            view = inflater.inflate(R.layout.item_product, null);
            ImageView imgProduct = (ImageView) view.findViewById(R.id.img_product);
            TextView itemName = (TextView) view.findViewById(R.id.tv_name);
            TextView itemPrice = (TextView) view.findViewById(R.id.tv_price);
            TextView itemDescription = (TextView) view.findViewById(R.id.tv_description);
            TextView itemQuantity = (TextView) view.findViewById(R.id.tv_quantity);
            LinearLayout lnAllergies = (LinearLayout) view.findViewById(R.id.ln_allergies);

            if ("SAMPLE BISTRO".equals("SUNNY TERRACE")) {
                itemDescription.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }

            Collection<Product> products = productMap.get(categoryNames.get(groupPosition));
            // Child 0 is the description row, so products are offset by one: with three products
            // getChildrenCount gives 4, and childPosition 2 maps to toArray()[1], the second
            // product in the collection's iteration order.
            Product product = (Product) products.toArray()[childPosition - 1];

            String productPhotoUrl = product.getProductPhotoUrl();
            // A null or empty photo URL removes the image from the layout; otherwise Picasso shows
            // no_image while loading and again if the load fails.
            if (productPhotoUrl != null) {
                if (!productPhotoUrl.isEmpty() && productPhotoUrl.length() > 0) {
                    Picasso.with(context).load(productPhotoUrl).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(imgProduct);
                } else {
                    imgProduct.setVisibility(View.GONE);
                }
            } else {
                imgProduct.setVisibility(View.GONE);
            }

            lnAllergies.removeAllViews();
            // A null allergy list hides the icon row, while an empty list leaves it visible with
            // no icons.
            if (product.getAllergies() != null) {
                lnAllergies.setVisibility(View.VISIBLE);
                for (Allergy allergy : product.getAllergies()) {
                    String allergyIconUrl = allergy.getFoodAllergyIconPhotoUrl();
                    if (allergyIconUrl != null && !allergyIconUrl.isEmpty() && allergyIconUrl.length() > 0) {
                        // Each allergy with a non-empty icon URL gets a 35 by 35 pixel image with
                        // 2 pixels of padding on either side; allergies without a URL are skipped.
                        LinearLayout.LayoutParams weightLayoutParamsAllergic = new LinearLayout.LayoutParams(35, 35);
                        ImageView imgAllergy = new ImageView(activity);
                        imgAllergy.setLayoutParams(weightLayoutParamsAllergic);
                        imgAllergy.setPadding(2, 0, 2, 0);
                        Picasso.with(context).load(allergyIconUrl).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(imgAllergy);
                        lnAllergies.addView(imgAllergy);
                    }
                }
            } else {
                lnAllergies.setVisibility(View.GONE);
            }

            // Language 2 is tested before language 3, so if both match languageCountry the
            // second-language text wins; any other language falls back to the first name.
            if (activity.languageCountry.equals(menu.getLanguage2())) {
                itemName.setText(product.getName2());
            } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                itemName.setText(product.getName3());
            } else {
                itemName.setText(product.getName1());
            }

            // Uses the same language order as the name; in each branch a null or empty description
            // hides the text view instead of leaving a blank line.
            if (activity.languageCountry.equals(menu.getLanguage2())) {
                if (product.getDescription2() != null) {
                    if (!product.getDescription2().equals("")) {
                        itemDescription.setVisibility(View.VISIBLE);
                        itemDescription.setText(product.getDescription2());
                    } else {
                        itemDescription.setVisibility(View.GONE);
                    }
                } else {
                    itemDescription.setVisibility(View.GONE);
                }
            } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                if (product.getDescription3() != null) {
                    if (!product.getDescription3().equals("")) {
                        itemDescription.setVisibility(View.VISIBLE);
                        itemDescription.setText(product.getDescription3());
                    } else {
                        itemDescription.setVisibility(View.GONE);
                    }
                } else {
                    itemDescription.setVisibility(View.GONE);
                }

            } else {

                if (product.getDescription1() != null) {
                    if (!product.getDescription1().equals("")) {
                        itemDescription.setVisibility(View.VISIBLE);
                        itemDescription.setText(product.getDescription1());
                    } else {
                        itemDescription.setVisibility(View.GONE);
                    }
                } else {
                    itemDescription.setVisibility(View.GONE);
                }
            }


            // The test compares the printed value, so the price view is hidden only when the price
            // prints exactly as 0.00; any other value is formatted by Util using the company's
            // settings.
            if (String.valueOf(product.getPrice()).equals("0.00")) {
                itemPrice.setVisibility(View.GONE);
            } else {
                itemPrice.setVisibility(View.VISIBLE);
                itemPrice.setText(Util.convertStringCurrencyFomatter(company, product.getPrice().doubleValue()));
            }

            // Only products whose option group list is present and empty can show a quantity;
            // otherwise the badge is made INVISIBLE, which keeps its space in the row.
            if (product.getOptionGroups() != null) {
                if (product.getOptionGroups().size() == 0) {
                    for (OrderItem orderItem : orderItems) {
                        // An order item matches on product name plus category id compared as
                        // strings; if several match, the last one's quantity is shown, for example
                        // "2x". With no match, the badge keeps the visibility set in the layout.
                        if (orderItem.getProduct().getName().equals(product.getName()) && orderItem.getProduct().getCategoryId().toString().equals(product.getCategoryId().toString())) {
                            itemQuantity.setText(orderItem.getQuantity() + "x");
                            itemQuantity.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    itemQuantity.setVisibility(View.INVISIBLE);
                }
            } else {
                itemQuantity.setVisibility(View.INVISIBLE);
            }

            if ("SAMPLE BISTRO".equals("ROSE BAKERY")) {
                Util.overrideFonts(context, view);
            }
            if ("SAMPLE BISTRO".equals("BLUE HARBOR")) {
                Util.overrideFontsBodoni(context, view);
            }
            if ("SAMPLE BISTRO".equals("GREEN OLIVE")) {
                Util.overrideFontsBaskerville(context, view);
            }
        } else {
            // The description row uses the Category at the group's index, not one looked up by the
            // group name.
            Category category = (Category) categories.toArray()[groupPosition];

            // When the chosen language has a non-empty description, the description layout is
            // inflated and its text view is stored in tvDescription; otherwise item_null is used
            // and tvDescription keeps the view it held before.
            if (activity.languageCountry.equals(menu.getLanguage2())) {
                if (category.getDescription2() != null && category.getDescription2().length() > 0) {
                    view = inflater.inflate(R.layout.item_description_cagetory, null);
                    tvDescription = (TextView) view.findViewById(R.id.tv_description);
                    tvDescription.setText(category.getDescription2());
                } else {
                    view = inflater.inflate(R.layout.item_null, null);
                }
            } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                if (category.getDescription3() != null && category.getDescription3().length() > 0) {
                    view = inflater.inflate(R.layout.item_description_cagetory, null);
                    tvDescription = (TextView) view.findViewById(R.id.tv_description);
                    tvDescription.setText(category.getDescription3());
                } else {
                    view = inflater.inflate(R.layout.item_null, null);
                }

            } else {

                if (category.getDescription() != null && category.getDescription().length() > 0) {
                    view = inflater.inflate(R.layout.item_description_cagetory, null);
                    tvDescription = (TextView) view.findViewById(R.id.tv_description);
                    tvDescription.setText(category.getDescription());
                } else {
                    view = inflater.inflate(R.layout.item_null, null);
                }
            }
        }

        return view;
    }

    public void showMoreDescription() {
        // Acts on the description bound most recently by getChildView, so a description row must
        // have been shown first. A limit of exactly four lines expands to unlimited, and any other
        // limit collapses to four.
        if (tvDescription.getMaxLines() == 4) {
            tvDescription.setMaxLines(Integer.MAX_VALUE);
        } else {
            tvDescription.setMaxLines(4);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Adds one extra child for the description row at position 0; each name in categoryNames
        // is expected to be a key in productMap.
        return productMap.get(categoryNames.get(groupPosition)).size() + 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categoryNames.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categoryNames.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // The header shows the group's category name in bold.
        String laptopMenu = (String) getGroup(groupPosition);
        View view;
        LayoutInflater infalInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = infalInflater.inflate(R.layout.item_menu, null);
        TextView item = (TextView) view.findViewById(R.id.tv_name);
        item.setTypeface(null, Typeface.BOLD);
        item.setText(laptopMenu);

        ImageView imageView = (ImageView) view.findViewById(R.id.img_icon);
        LinearLayout lnContainer = (LinearLayout) view.findViewById(R.id.ln_container);
        // Expanded headers get the up arrow and one background shade, while collapsed headers get
        // the down arrow and another.
        if(isExpanded) {
            imageView.setImageResource(R.drawable.icon_up);
            lnContainer.setBackgroundColor(Color.parseColor("#dbe1e2"));
        }
        else {
            imageView.setImageResource(R.drawable.icon_down);
            lnContainer.setBackgroundColor(Color.parseColor("#e3eaec"));
        }
        if ("SAMPLE BISTRO".equals("ROSE BAKERY")) {
            Util.overrideFonts(context, view);
        }
        if ("SAMPLE BISTRO".equals("BLUE HARBOR")) {
            Util.overrideFontsBodoni(context, view);
        }
        if ("SAMPLE BISTRO".equals("GREEN OLIVE")) {
            Util.overrideFontsBaskerville(context, view);
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are simply the group and child positions returned by getGroupId and getChildId.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
