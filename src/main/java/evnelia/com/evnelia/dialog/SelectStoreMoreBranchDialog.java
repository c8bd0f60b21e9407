/*
 * Shows the company's branches fetched from the server in a full-screen dialog that reuses the
 * select-store layout with its more-branches link hidden. onCreateView fills the basket bar and
 * then starts a background fetch behind a blocking progress dialog. On success the result replaces
 * both the branches field and the list adapter; on failure a toast reports it. Like the search
 * dialog, it joins a static instance list in onCreate and leaves it on destroy or detach, so other
 * code can refresh its list or basket.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlarex.R;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.service.api.v1.CompanyService;
import com.selnenix.evnelia.util.Constants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.SelectStoreAdapter;
import evnelia.com.evnelia.util.Util;

/**
 * All of the company's branches, not only those found for the search. A row opens the store; the
 * cuisine filter answers through updateBranches.
 */
@SuppressLint("ValidFragment")
public class SelectStoreMoreBranchDialog extends DialogFragment implements View.OnClickListener {
    private MainActivity activity;
    private ImageView imgBack, imgFilter;
    private TextView tvBasket, tvAmountBasket;
    private LinearLayout lnBasket;
    private ListView listView;
    private ProgressDialog mProgressBar;
    /**
     * Starts empty, so the filter gets an empty collection rather than null if it is opened before
     * the fetch returns.
     */
    private Collection<Branch> branches = new ArrayList<>();
    /**
     * Static, so it outlives each dialog. List.remove of an absent entry returns false, so both
     * teardown callbacks can remove without error.
     */
    private static List<SelectStoreMoreBranchDialog> instances = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        instances.add(this);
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
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_select_store, container, false);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgFilter = (ImageView) view.findViewById(R.id.img_filter);
        tvBasket = (TextView) view.findViewById(R.id.tv_basket);
        tvAmountBasket = (TextView) view.findViewById(R.id.tv_amount_basket);
        lnBasket = (LinearLayout) view.findViewById(R.id.ln_basket);
        listView = (ListView) view.findViewById(R.id.list_view);

        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.more_branches);
        // The link is hidden and gets no click listener, so onClick has no branch for it.
        view.findViewById(R.id.tv_more_branches).setVisibility(View.GONE);
        setBasket();
        getBranches();

        imgBack.setOnClickListener(this);
        imgFilter.setOnClickListener(this);
        lnBasket.setOnClickListener(this);
        return view;
    }

    private void getBranches() {
        mProgressBar = new ProgressDialog(activity);
        // The user cannot dismiss it by back press or outside touch. It is cancelled only in
        // onPostExecute.
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();
        // A new service and a new RestTemplate are built on every call.
        final CompanyService companyService = new CompanyService();
        companyService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Branch>>() {
            @Override
            protected Collection<Branch> doInBackground(Void... params) {
                Collection<Branch> result = null;
                try {
                    // Runs off the main thread. Any exception is printed and leaves result null,
                    // which onPostExecute treats as an error.
                    result = companyService.findBranchesByCompanyID(Constants.COMPANY_ID, 0, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Collection<Branch> result) {
                // Runs on the main thread. The progress dialog is closed first so it goes away on
                // both success and failure.
                mProgressBar.cancel();
                if (result != null) {
                    // Kept in the field so a later filter works on the loaded branches.
                    SelectStoreMoreBranchDialog.this.branches = result;
                    updateBranches(result);
                } else {
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    public void updateBranches(Collection<Branch> branches) {
        // Needs listView, which is set in onCreateView. A null city or area becomes an empty
        // string, and each call swaps in a new adapter.
        listView.setAdapter(new SelectStoreAdapter(activity, branches, activity.company, activity.postCode,
                activity.city != null ? activity.city.getCity() : "", activity.area != null ? activity.area.getArea() : "",
                activity, listView, false));
    }

    public void setBasket() {
        int countItem = 0;
        for (OrderItem orderItem : activity.orderItems) {
            countItem += orderItem.getQuantity();
        }
        // "" + countItem stops setText from reading the int as a resource id. Quantities 1 and 4
        // show 5.
        tvAmountBasket.setText("" + countItem);
        tvBasket.setText(Util.convertStringCurrencyFomatter(activity.company, Util.getTotalPrice(activity.orderItems)));
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (v == imgFilter) {
            new FiltersCuisinesDialog(branches).show(getChildFragmentManager(), "");
        } else if (v == lnBasket) {
            new BasketDialog(activity.orderItems).show(getChildFragmentManager(), "");
        }
    }

    public static List<SelectStoreMoreBranchDialog> getInstances() {
        return instances;
    }
}
