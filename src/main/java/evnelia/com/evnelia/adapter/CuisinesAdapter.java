/*
 * Shows a checkable list of cuisine types, one row per entry of the passed collection, each with a
 * translated label and a CheckBox. The selection lives on the CuisineType objects themselves,
 * through their selected flag, and not inside the adapter. The constructor sets that flag from the
 * selected names. getView then draws each row from the flag and adds click handlers that flip it.
 * Any click on a row or its box also unchecks the shared "all" CheckBox, so picking a single
 * cuisine always leaves the all-cuisines state.
 */
package evnelia.com.evnelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selnenix.core.model.CuisineType;
import com.norlarex.R;

import java.util.Collection;

import evnelia.com.evnelia.util.Util;

public class CuisinesAdapter extends BaseAdapter {

    /**
     * Used to inflate row layouts and to look up the translated label strings.
     */
    private Context context;
    /**
     * Row order follows the iteration order of this collection, because every lookup indexes into
     * toArray().
     */
    private Collection<CuisineType> cuisineTypes;
    /**
     * A CheckBox owned by the caller, outside this list. The adapter only ever unchecks it, never
     * checks it.
     */
    private CheckBox ckAll;
    private Collection<Integer> selectedPositions;
    /**
     * Raw cuisine names, compared by exact case-sensitive equality against CuisineType.getName()
     * in the constructor.
     */
    private Collection<String> selectedNames;


    /**
     * Sets up the list and puts every CuisineType in a known selected state before any row is
     * drawn. For example, with types [THAI, PIZZA] and selectedNames {PIZZA}, THAI ends up
     * unselected, PIZZA selected, and ckAll unchecked. If selectedNames matches none of the types,
     * every flag is cleared and ckAll is left untouched.
     */
    public CuisinesAdapter(final Context context, Collection<CuisineType> cuisineTypes,
                           CheckBox ckAll, Collection<Integer> selectedPositions,
                           Collection<String> selectedNames) {
        this.context = context;
        this.cuisineTypes = cuisineTypes;
        this.ckAll = ckAll;
        this.selectedPositions = selectedPositions;
        this.selectedNames = selectedNames;

        for (int i = 0; i < cuisineTypes.size(); i++) {

            CuisineType cuisineType = (CuisineType) cuisineTypes.toArray()[i];

            // Any match means at least one specific cuisine is chosen, so the "all" box must not
            // stay checked at the same time.
            if (selectedNames.contains(cuisineType.getName())) {
                ckAll.setChecked(false);
                cuisineType.setSelected(true);
            } else {
                // The flag is cleared explicitly because the same objects may carry a stale true
                // from an earlier use.
                cuisineType.setSelected(false);
            }
        }

    }


    @Override
    public int getCount() {
        // A null collection counts as an empty list, so the list view draws no rows and never
        // calls getView.
        return cuisineTypes == null ? 0 : cuisineTypes.size();
    }

    @Override
    public CuisineType getItem(int position) {
        // Position i is the i-th element in the collection's iteration order. A position at or
        // beyond size() throws ArrayIndexOutOfBoundsException.
        return (CuisineType) cuisineTypes.toArray()[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift if the collection is reordered or changed
        // between layouts.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Captured as final so the click listener below updates the CuisineType shown at this
        // position at bind time.
        final CuisineType cuisineType = (CuisineType) cuisineTypes.toArray()[position];

        RowViewHolder rvh;

        // Standard holder pattern: inflate and cache the child views once per new row, then reuse
        // them through the tag when the list recycles a row.
        if (convertView == null) {
            // Passing parent with attachToRoot false lets the row take its layout params from the
            // list without being added to it here; the list adds it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cuisines, parent, false);

            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);

            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

            rvh = new RowViewHolder();
            rvh.textView = tvName;
            rvh.checkBox = checkBox;
            convertView.setTag(rvh);
        } else {
            rvh = (RowViewHolder) convertView.getTag();
        }


        // Guards against a recycled view that carries no holder tag; such a row is returned
        // without its text or box being rebound.
        if (rvh != null) {

            // Maps each known upper-case server name to a string resource so the label follows the
            // device locale. Resource names cannot hold '&' or '-', so FISH&CHIPS and
            // AFRO-CARIBBEAN map to FISH_CHIPS and AFRO_CARIBBEAN. The match is exact, so a name
            // like "Thai" in another case falls through to the raw-name branch at the end.
            if (getItem(position).getName().equals("CHINESE")) {
                rvh.textView.setText(context.getResources().getString(R.string.CHINESE));
            } else if (getItem(position).getName().equals("PIZZA")) {
                rvh.textView.setText(context.getResources().getString(R.string.PIZZA));
            } else if (getItem(position).getName().equals("THAI")) {
                rvh.textView.setText(context.getResources().getString(R.string.THAI));
            } else if (getItem(position).getName().equals("INDIAN")) {
                rvh.textView.setText(context.getResources().getString(R.string.INDIAN));
            } else if (getItem(position).getName().equals("BURGERS")) {
                rvh.textView.setText(context.getResources().getString(R.string.BURGERS));
            } else if (getItem(position).getName().equals("MALAYSIAN")) {
                rvh.textView.setText(context.getResources().getString(R.string.MALAYSIAN));
            } else if (getItem(position).getName().equals("JAPANESE")) {
                rvh.textView.setText(context.getResources().getString(R.string.JAPANESE));
            } else if (getItem(position).getName().equals("LEBANESE")) {
                rvh.textView.setText(context.getResources().getString(R.string.LEBANESE));
            } else if (getItem(position).getName().equals("SUSHI")) {
                rvh.textView.setText(context.getResources().getString(R.string.SUSHI));
            } else if (getItem(position).getName().equals("PAKISTANI")) {
                rvh.textView.setText(context.getResources().getString(R.string.PAKISTANI));
            } else if (getItem(position).getName().equals("AMERICAN")) {
                rvh.textView.setText(context.getResources().getString(R.string.AMERICAN));
            } else if (getItem(position).getName().equals("ITALIAN")) {
                rvh.textView.setText(context.getResources().getString(R.string.ITALIAN));
            } else if (getItem(position).getName().equals("MEXICAN")) {
                rvh.textView.setText(context.getResources().getString(R.string.MEXICAN));
            } else if (getItem(position).getName().equals("BAKERY")) {
                rvh.textView.setText(context.getResources().getString(R.string.BAKERY));
            } else if (getItem(position).getName().equals("HALAL")) {
                rvh.textView.setText(context.getResources().getString(R.string.HALAL));
            } else if (getItem(position).getName().equals("BANGLADESHI")) {
                rvh.textView.setText(context.getResources().getString(R.string.BANGLADESHI));
            } else if (getItem(position).getName().equals("FISH&CHIPS")) {
                rvh.textView.setText(context.getResources().getString(R.string.FISH_CHIPS));
            } else if (getItem(position).getName().equals("KEBAB")) {
                rvh.textView.setText(context.getResources().getString(R.string.KEBAB));
            } else if (getItem(position).getName().equals("CANTONESE")) {
                rvh.textView.setText(context.getResources().getString(R.string.CANTONESE));
            } else if (getItem(position).getName().equals("VEGETERIAN")) {
                rvh.textView.setText(context.getResources().getString(R.string.VEGETERIAN));
            } else if (getItem(position).getName().equals("HEALTHY")) {
                rvh.textView.setText(context.getResources().getString(R.string.HEALTHY));
            } else if (getItem(position).getName().equals("SANDWICHES")) {
                rvh.textView.setText(context.getResources().getString(R.string.SANDWICHES));
            } else if (getItem(position).getName().equals("CHICKEN")) {
                rvh.textView.setText(context.getResources().getString(R.string.CHICKEN));
            } else if (getItem(position).getName().equals("CURRY")) {
                rvh.textView.setText(context.getResources().getString(R.string.CURRY));
            } else if (getItem(position).getName().equals("BREAKFAST")) {
                rvh.textView.setText(context.getResources().getString(R.string.BREAKFAST));
            } else if (getItem(position).getName().equals("FROZEN")) {
                rvh.textView.setText(context.getResources().getString(R.string.FROZEN));
            } else if (getItem(position).getName().equals("LUNCH")) {
                rvh.textView.setText(context.getResources().getString(R.string.LUNCH));
            } else if (getItem(position).getName().equals("SALADS")) {
                rvh.textView.setText(context.getResources().getString(R.string.SALADS));
            } else if (getItem(position).getName().equals("DOUGHNUTS")) {
                rvh.textView.setText(context.getResources().getString(R.string.DOUGHNUTS));
            } else if (getItem(position).getName().equals("BRITISHMEALS")) {
                rvh.textView.setText(context.getResources().getString(R.string.BRITISHMEALS));
            } else if (getItem(position).getName().equals("GROCERY")) {
                rvh.textView.setText(context.getResources().getString(R.string.GROCERY));
            } else if (getItem(position).getName().equals("COFFEE")) {
                rvh.textView.setText(context.getResources().getString(R.string.COFFEE));
            } else if (getItem(position).getName().equals("SWEETS")) {
                rvh.textView.setText(context.getResources().getString(R.string.SWEETS));
            } else if (getItem(position).getName().equals("AFRO-CARIBBEAN")) {
                rvh.textView.setText(context.getResources().getString(R.string.AFRO_CARIBBEAN));
            } else if (getItem(position).getName().equals("MEDITERRANEAN")) {
                rvh.textView.setText(context.getResources().getString(R.string.MEDITERRANEAN));
            } else if (getItem(position).getName().equals("GOURMET")) {
                rvh.textView.setText(context.getResources().getString(R.string.GOURMET));
            } else if (getItem(position).getName().equals("BBQ")) {
                rvh.textView.setText(context.getResources().getString(R.string.BBQ));
            } else if (getItem(position).getName().equals("FASTFOOD")) {
                rvh.textView.setText(context.getResources().getString(R.string.FASTFOOD));
            } else if (getItem(position).getName().equals("STEAKS")) {
                rvh.textView.setText(context.getResources().getString(R.string.STEAKS));
            } else if (getItem(position).getName().equals("CONVENIENCE")) {
                rvh.textView.setText(context.getResources().getString(R.string.CONVENIENCE));
            } else if (getItem(position).getName().equals("GROCERIES")) {
                rvh.textView.setText(context.getResources().getString(R.string.GROCERIES));
            } else if (getItem(position).getName().equals("BUTCHERS")) {
                rvh.textView.setText(context.getResources().getString(R.string.BUTCHERS));
            } else if (getItem(position).getName().equals("CAKES")) {
                rvh.textView.setText(context.getResources().getString(R.string.CAKES));
            } else if (getItem(position).getName().equals("NEWSAGENTS")) {
                rvh.textView.setText(context.getResources().getString(R.string.NEWSAGENTS));
            } else if (getItem(position).getName().equals("VEGAN")) {
                rvh.textView.setText(context.getResources().getString(R.string.VEGAN));
            } else if (getItem(position).getName().equals("INTERNATIONAL")) {
                rvh.textView.setText(context.getResources().getString(R.string.INTERNATIONAL));
            } else if (getItem(position).getName().equals("EGYPTIAN")) {
                rvh.textView.setText(context.getResources().getString(R.string.EGYPTIAN));
            } else if (getItem(position).getName().equals("AFGHANI")) {
                rvh.textView.setText(context.getResources().getString(R.string.AFGHANI));
            } else if (getItem(position).getName().equals("ARABIC")) {
                rvh.textView.setText(context.getResources().getString(R.string.ARABIC));
            } else if (getItem(position).getName().equals("ALGERIAN")) {
                rvh.textView.setText(context.getResources().getString(R.string.ALGERIAN));
            } else if (getItem(position).getName().equals("ETHIOPIAN")) {
                rvh.textView.setText(context.getResources().getString(R.string.ETHIOPIAN));
            } else if (getItem(position).getName().equals("BOSNIAN")) {
                rvh.textView.setText(context.getResources().getString(R.string.BOSNIAN));
            } else if (getItem(position).getName().equals("INDONESIAN")) {
                rvh.textView.setText(context.getResources().getString(R.string.INDONESIAN));
            } else if (getItem(position).getName().equals("IRAQI")) {
                rvh.textView.setText(context.getResources().getString(R.string.IRAQI));
            } else if (getItem(position).getName().equals("YEMENI")) {
                rvh.textView.setText(context.getResources().getString(R.string.YEMENI));
            } else if (getItem(position).getName().equals("LEVANTINE")) {
                rvh.textView.setText(context.getResources().getString(R.string.LEVANTINE));
            } else if (getItem(position).getName().equals("MOROCCAN")) {
                rvh.textView.setText(context.getResources().getString(R.string.MOROCCAN));
            } else if (getItem(position).getName().equals("NIGERIAN")) {
                rvh.textView.setText(context.getResources().getString(R.string.NIGERIAN));
            } else if (getItem(position).getName().equals("PERSIAN")) {
                rvh.textView.setText(context.getResources().getString(R.string.PERSIAN));
            } else if (getItem(position).getName().equals("SUDANESE")) {
                rvh.textView.setText(context.getResources().getString(R.string.SUDANESE));
            } else if (getItem(position).getName().equals("SYRIAN")) {
                rvh.textView.setText(context.getResources().getString(R.string.SYRIAN));
            } else if (getItem(position).getName().equals("TURKISH")) {
                rvh.textView.setText(context.getResources().getString(R.string.TURKISH));
            } else if (getItem(position).getName().equals("TUNISIAN")) {
                rvh.textView.setText(context.getResources().getString(R.string.TUNISIAN));
            } else if (getItem(position).getName().equals("UZBEKI")) {
                rvh.textView.setText(context.getResources().getString(R.string.UZBEKI));
            } else {
                // Any name without a matching resource is shown as it is. A null name would show
                // as "null", since string concatenation turns null into that text.
                rvh.textView.setText("" + getItem(position).getName());
            }


            //setting checkBox to the item's current selection
            rvh.checkBox.setChecked(cuisineType.getSelected());

            // The listener is set again on every bind because a recycled row's box may still hold
            // a listener for a different CuisineType. When onClick runs, the CheckBox has already
            // toggled its own checked state, so flipping the flag keeps the model in step. For
            // example, an unselected item is tapped, the box shows checked, and the flag becomes
            // true.
            rvh.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ckAll.setChecked(false);
                    // Called on the CheckBox itself, findViewById returns that same view because
                    // it matches its own id.
                    CheckBox chkBox = (CheckBox) v.findViewById(R.id.checkbox);
                    // The flag is flipped only while the view is in touch mode, so a click that
                    // comes from key or trackball navigation changes the box's look but not the
                    // model.
                    if (chkBox != null && chkBox.isInTouchMode()) {
                        cuisineType.setSelected(!cuisineType.getSelected());
                    }
                }
            });
        }

        if ("GOLDEN BOWL".equals("SUGAR LANE")) {
            Util.overrideFonts(context, convertView);
        }

        if ("GOLDEN BOWL".equals("BLUE HARBOUR")) {
            Util.overrideFontsBodoni(context, convertView);
        }

        if ("GOLDEN BOWL".equals("OLIVE GROVE")) {
            Util.overrideFontsBaskerville(context, convertView);
        }

        final RowViewHolder finalRvh = rvh;
        // Makes a tap anywhere on the row act like a tap on its box. performClick toggles the box
        // and runs its listener above, which flips the flag.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalRvh.checkBox.performClick();
                ckAll.setChecked(false);
            }
        });

        return convertView;
    }


    /**
     * Holds the two child views of a row so they are looked up only once per inflated row.
     */
    static class RowViewHolder {
        public TextView textView;
        public CheckBox checkBox;

    }


}
