/*
 * Lists branches in a dialog, with a title built from the searched area or postcode and a basket
 * bar that mirrors MainActivity's shared basket. The branch collection comes through the
 * constructor and is saved as JSON, so a dialog the system recreates through the empty constructor
 * can rebuild its list. A static list tracks the live dialogs, and updateBranches and setBasket
 * can be called from outside to swap the list adapter or refresh the totals.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norlarex.R;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.OrderItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.SelectStoreAdapter;
import evnelia.com.evnelia.util.Util;

/**
 * The branches found for the postcode, or the city and area, searched on the home screen. A row
 * opens the store; the cuisine filter answers through updateBranches.
 */
@SuppressLint("ValidFragment")
public class SelectStoreDialog extends DialogFragment implements View.OnClickListener {
    private MainActivity activity;
    private ImageView imgBack, imgFilter;
    private TextView tvTitle, tvMoreBranches, tvBasket, tvAmountBasket;
    private LinearLayout lnBasket;
    private ListView listView;
    private Collection<Branch> branches;
    /**
     * Each dialog is added in onCreate and removed in both onDetach and onDestroy; the second
     * removal does nothing because List.remove ignores an absent element.
     */
    private static List<SelectStoreDialog> instances = new ArrayList<>();

    public SelectStoreDialog() {
    }

    public SelectStoreDialog(Collection<Branch> branches) {
        this.branches = branches;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        // Only a dialog rebuilt by the system arrives here with branches null; the saved JSON
        // array then becomes a fixed-size list through Arrays.asList.
        if (branches == null && savedInstanceState != null) {
            branches = Arrays.asList(new Gson().fromJson(savedInstanceState.getString("branches"), Branch[].class));
        }
        instances.add(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("branches", new Gson().toJson(branches));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast ties this dialog to MainActivity, whose company, and its area or postCode, must
        // already be set before the view is built.
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_select_store, container, false);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgFilter = (ImageView) view.findViewById(R.id.img_filter);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvMoreBranches = (TextView) view.findViewById(R.id.tv_more_branches);
        tvBasket = (TextView) view.findViewById(R.id.tv_basket);
        tvAmountBasket = (TextView) view.findViewById(R.id.tv_amount_basket);
        lnBasket = (LinearLayout) view.findViewById(R.id.ln_basket);
        listView = (ListView) view.findViewById(R.id.list_view);

        // A CITYAREA search titles the list with the area's area value; any other type shows the
        // postcode upper-cased.
        tvTitle.setText(activity.company.getDeliveryZoneType().equals("CITYAREA")
                ? activity.area.getArea() : activity.postCode.toUpperCase());
        updateBranches(branches);
        setBasket();

        imgBack.setOnClickListener(this);
        imgFilter.setOnClickListener(this);
        tvMoreBranches.setOnClickListener(this);
        lnBasket.setOnClickListener(this);
        return view;
    }

    /**
     * Builds a new adapter on each call from the activity's current postcode, city and area,
     * passing an empty string for an unset city or area.
     */
    public void updateBranches(Collection<Branch> branches) {
        listView.setAdapter(new SelectStoreAdapter(activity, branches, activity.company, activity.postCode,
                activity.city != null ? activity.city.getCity() : "", activity.area != null ? activity.area.getArea() : "",
                activity, listView, false));
    }

    /**
     * Sums quantities, not lines, from the activity's shared basket, the same way
     * MainActivity.setBasket does.
     */
    public void setBasket() {
        int countItem = 0;
        for (OrderItem orderItem : activity.orderItems) {
            countItem += orderItem.getQuantity();
        }
        tvAmountBasket.setText("" + countItem);
        tvBasket.setText(Util.convertStringCurrencyFomatter(activity.company, Util.getTotalPrice(activity.orderItems)));
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (v == imgFilter) {
            // The filter always gets the branches given at creation; updateBranches never changes
            // this field, so each new filter starts from the full list.
            new FiltersCuisinesDialog(branches).show(getChildFragmentManager(), "");
        } else if (v == tvMoreBranches) {
            new SelectStoreMoreBranchDialog().show(getChildFragmentManager(), "");
        } else if (v == lnBasket) {
            new BasketDialog(activity.orderItems).show(getChildFragmentManager(), "");
        }
    }

    public static List<SelectStoreDialog> getInstances() {
        return instances;
    }
}
