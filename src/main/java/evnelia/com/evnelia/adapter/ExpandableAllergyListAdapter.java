/*
 * Feeds an expandable list of allergies grouped by category. Group i is categoryNames.get(i), and
 * its children are the Allergy collection stored under that name in allergyMap. Child rows show an
 * optional icon, plus a name and description in the language that matches the activity's
 * languageCountry against the menu's second or third language, with the first language used
 * otherwise. Group rows show the category name in bold, with an arrow icon and a background color
 * that depend on whether the group is expanded. Every row view is newly inflated on each call.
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
import com.selnenix.core.model.Menu;
import com.norlarex.R;
import com.squareup.picasso.Picasso;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.Util;

public class ExpandableAllergyListAdapter extends BaseExpandableListAdapter {

    private Activity context;
    /**
     * Must hold an entry for every name in categoryNames; a missing key makes getChildrenCount and
     * getChildView throw NullPointerException.
     */
    private Map<String, Collection<Allergy>> allergyMap;
    private List<String> categoryNames;
    private Menu menu;
    /**
     * Read only for its languageCountry field, which picks which of the three name and description
     * variants is shown.
     */
    private MainActivity activity;


    public ExpandableAllergyListAdapter(Activity context, List<String> categoryNames,
                                        Map<String, Collection<Allergy>> allergyMap,
                                        Menu menu, MainActivity activity) {
        this.context = context;
        this.allergyMap = allergyMap;
        this.categoryNames = categoryNames;
        this.menu = menu;
        this.activity = activity;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return allergyMap.get(categoryNames.get(groupPosition));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        // A fresh view is inflated on every call and convertView is not reused, so each child row
        // starts from the layout's default visibilities.
        final View view = context.getLayoutInflater().inflate(R.layout.item_allergy, null);

        ImageView imgIcon = view.findViewById(R.id.img_icon);
        TextView itemName = view.findViewById(R.id.tv_name);
        TextView itemDescription = view.findViewById(R.id.tv_description);


        Collection<Allergy> allergies = allergyMap.get(categoryNames.get(groupPosition));
        // The child index follows the collection's iteration order, as with the other lookups into
        // this map.
        Allergy allergy = (Allergy) allergies.toArray()[childPosition];


        String allergyPhotoUrl = allergy.getFoodAllergyIconPhotoUrl();

        //----We need to handle if url is null or image does'nt exist-----//
        if (allergyPhotoUrl != null) {
            // A null or empty URL hides the icon instead of leaving an empty slot. Otherwise
            // Picasso shows no_image while the image loads and again if the load fails.
            if (!allergyPhotoUrl.isEmpty() && allergyPhotoUrl.length() > 0) {
                Picasso.with(context).load(allergyPhotoUrl).placeholder(R.drawable.no_image).
                        error(R.drawable.no_image).
                        into(imgIcon);
            } else {
                imgIcon.setVisibility(View.GONE);
            }

        } else {
            imgIcon.setVisibility(View.GONE);
        }


        // The language is chosen by exact comparison, with language2 tried before language3. If a
        // menu lists the same code for both, the second-language text always wins. Any unmatched
        // locale falls back to name1.
        if (activity.languageCountry.equals(menu.getLanguage2()))
            itemName.setText(allergy.getName2());
        else if (activity.languageCountry.equals(menu.getLanguage3()))
            itemName.setText(allergy.getName3());
        else
            itemName.setText(allergy.getName1());

        // Only the selected language's description is considered. For example, if the current
        // language is language2 and description2 is empty, the description view is hidden even
        // when description1 has text.
        if (activity.languageCountry.equals(menu.getLanguage2())) {
            if (allergy.getDescription2() != null) {
                if (!allergy.getDescription2().equals("")) {
                    itemDescription.setVisibility(View.VISIBLE);
                    itemDescription.setText(allergy.getDescription2());
                } else {
                    itemDescription.setVisibility(View.GONE);
                }
            } else {
                itemDescription.setVisibility(View.GONE);
            }
        } else if (activity.languageCountry.equals(menu.getLanguage3())) {
            if (allergy.getDescription3() != null) {
                if (!allergy.getDescription3().equals("")) {
                    itemDescription.setVisibility(View.VISIBLE);
                    itemDescription.setText(allergy.getDescription3());
                } else {
                    itemDescription.setVisibility(View.GONE);
                }
            } else {
                itemDescription.setVisibility(View.GONE);
            }
        } else {
            if (allergy.getDescription1() != null) {
                if (!allergy.getDescription1().equals("")) {
                    itemDescription.setVisibility(View.VISIBLE);
                    itemDescription.setText(allergy.getDescription1());
                } else {
                    itemDescription.setVisibility(View.GONE);
                }
            } else {
                itemDescription.setVisibility(View.GONE);
            }
        }


        if ("GOLDEN BOWL".equals("SUGAR LANE")) {
            Util.overrideFonts(context, view);
        }

        if ("GOLDEN BOWL".equals("BLUE HARBOUR")) {
            Util.overrideFontsBodoni(context, view);
        }

        if ("GOLDEN BOWL".equals("OLIVE GROVE")) {
            Util.overrideFontsBaskerville(context, view);
        }

        return view;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts the children of a group by the size of its collection, so the count and the child
        // views always come from the same map entry.
        return allergyMap.get(categoryNames.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categoryNames.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // The list shows one group per category name, in list order.
        return categoryNames.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are plain positions, which stays consistent with hasStableIds
        // returning true only as long as the categories and their collections are not reordered
        // while shown.
        return groupPosition;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String categoryName = (String) getGroup(groupPosition);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.item_menu, null);
        TextView item = view.findViewById(R.id.tv_name);

        // A null family with BOLD applies the default typeface in bold, so category headers stand
        // out from the child rows.
        item.setTypeface(null, Typeface.BOLD);
        item.setText(categoryName);

        ImageView imageView = view.findViewById(R.id.img_icon);
        LinearLayout linearLayout = view.findViewById(R.id.ln_container);


        // The arrow and background are chosen from isExpanded on each bind, so a header shows the
        // up icon and one background when open and the down icon and the other background when
        // closed.
        if (isExpanded) {
            imageView.setImageResource(R.drawable.icon_up);
            linearLayout.setBackgroundColor(Color.parseColor("#dbe1e2"));
        } else {
            imageView.setImageResource(R.drawable.icon_down);
            linearLayout.setBackgroundColor(Color.parseColor("#e3eaec"));
        }

        if ("GOLDEN BOWL".equals("SUGAR LANE")) {
            Util.overrideFonts(context, view);
        }

        if ("GOLDEN BOWL".equals("BLUE HARBOUR")) {
            Util.overrideFontsBodoni(context, view);
        }

        if ("GOLDEN BOWL".equals("OLIVE GROVE")) {
            Util.overrideFontsBaskerville(context, view);
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets taps on allergy rows reach the list's child click handling.
        return true;
    }
}
