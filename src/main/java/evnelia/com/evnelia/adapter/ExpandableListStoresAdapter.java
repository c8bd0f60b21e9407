/*
 * Feeds an ExpandableListView with one group per name in categoryNames. Under each group it shows
 * a menu description row followed by one row per Category found in categoryMap under that name.
 * The description row reads the Menu at the group's index in menus, so that collection must follow
 * the categoryNames order, while the single menu field only supplies the language codes compared
 * with the activity's languageCountry. Category rows reuse the product row layout and show an
 * image, a name and a description, with no price or quantity. The description view bound last is
 * kept in tvDescription for showMoreDescription.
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

import com.selnenix.core.model.Category;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.OrderItem;
import com.norlarex.R;
import com.squareup.picasso.Picasso;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.Util;

public class ExpandableListStoresAdapter extends BaseExpandableListAdapter {

    private Activity context;
    private Map<String, Collection<Category>> categoryMap;
    private List<String> categoryNames;
    private Company company;
    private Collection<OrderItem> orderItems;
    private MainActivity activity;
    /**
     * Assigned when getChildView binds a menu description that has text; showMoreDescription works
     * on this view.
     */
    private TextView tvDescription;
    /**
     * Indexed by group position in getChildView, parallel to categoryNames.
     */
    private Collection<Menu> menus;
    /**
     * Used only for its second and third language codes, which choose among the three text
     * variants.
     */
    private Menu menu;

    public ExpandableListStoresAdapter(Activity context, List<String> categoryNames, Map<String, Collection<Category>> categoryMap,
                                       Company company, Collection<OrderItem> orderItems, Collection<Menu> menus, Menu menu, MainActivity activity) {
        this.context = context;
        this.categoryMap = categoryMap;
        this.categoryNames = categoryNames;
        this.company = company;
        this.orderItems = orderItems;
        this.menus = menus;
        this.menu = menu;
        this.activity = activity;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return categoryMap.get(categoryNames.get(groupPosition));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        // A new view is inflated on every call, so visibility set below cannot leak between rows.
        LayoutInflater inflater = context.getLayoutInflater();

        // The first child of each group shows the menu description; categories follow it
        if (childPosition != 0){
            view = inflater.inflate(R.layout.item_product, null);
            ImageView imgProduct = (ImageView) view.findViewById(R.id.img_product);
            ImageView imgDiclosure = (ImageView) view.findViewById(R.id.img_disclosure);
            TextView itemName = (TextView) view.findViewById(R.id.tv_name);
            TextView itemPrice = (TextView) view.findViewById(R.id.tv_price);
            TextView itemDescription = (TextView) view.findViewById(R.id.tv_description);
            TextView itemQuantity = (TextView) view.findViewById(R.id.tv_quantity);

            if ("SAMPLE BISTRO".equals("SUNNY TERRACE")) {
                itemDescription.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
            imgDiclosure.setVisibility(View.VISIBLE);
            Collection<Category> categories = categoryMap.get(categoryNames.get(groupPosition));
            // Position 0 is the description, so childPosition 1 is the first Category: a group of
            // two categories has three children, and childPosition 2 reads toArray()[1].
            Category product = (Category) categories.toArray()[childPosition - 1];

            String productPhotoUrl = product.getCategoryUrl();
            // A null or empty category image URL removes the image; otherwise Picasso loads it
            // with no_image as both placeholder and error image.
            if (productPhotoUrl != null) {
                if (!productPhotoUrl.isEmpty() && productPhotoUrl.length() > 0) {
                    Picasso.with(context).load(productPhotoUrl).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(imgProduct);
                } else {
                    imgProduct.setVisibility(View.GONE);
                }
            } else {
                imgProduct.setVisibility(View.GONE);
            }

            // Language 2 is checked before language 3; any other language falls back to name 1.
            if (activity.languageCountry.equals(menu.getLanguage2())) {
                itemName.setText(product.getName2());
            } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                itemName.setText(product.getName3());
            } else {
                itemName.setText(product.getName1());
            }

            // Uses the same language order; the default branch reads getDescription, and a null or
            // empty text hides the view.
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

                if (product.getDescription() != null) {
                    if (!product.getDescription().equals("")) {
                        itemDescription.setVisibility(View.VISIBLE);
                        itemDescription.setText(product.getDescription());
                    } else {
                        itemDescription.setVisibility(View.GONE);
                    }
                } else {
                    itemDescription.setVisibility(View.GONE);
                }
            }

        } else {

            // Takes the Menu at the group index for this row's description, not one looked up by
            // the group name.
            Menu category = (Menu) menus.toArray()[groupPosition];

            // With a non-empty description in the chosen language, the description layout is used
            // and its text view is saved to tvDescription; otherwise item_null is inflated and
            // tvDescription is left unchanged.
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
        // Expands from exactly four lines to unlimited and otherwise collapses to four; a
        // description row must have been bound first.
        if (tvDescription.getMaxLines() == 4) {
            tvDescription.setMaxLines(Integer.MAX_VALUE);
        } else {
            tvDescription.setMaxLines(4);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Adds one extra child for the description row; each name in categoryNames is expected to
        // be a key in categoryMap.
        return categoryMap.get(categoryNames.get(groupPosition)).size() + 1;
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
        // The header text is the group name in bold.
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
        // The arrow icon and background shade follow the expanded state.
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
        // Ids are the plain group and child positions.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
