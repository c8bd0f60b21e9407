/*
 * Shows one branch: a header with its name, address, open or closed badge, logo and optional
 * rating; swipeable pages with matching tabs; and a basket bar over MainActivity's shared basket.
 * The branch, review count and average come through a constructor and are saved in the instance
 * state, so a dialog the system recreates shows the same page. Tabs and pages follow each other by
 * index through two listeners, and hasReviews decides whether there are two of each or three. A
 * static list tracks the live dialogs for outside calls such as setBasket.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norlarex.R;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.OrderItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.fragment.FragmentInfoStore;
import evnelia.com.evnelia.fragment.FragmentMenuStore;
import evnelia.com.evnelia.fragment.FragmentReviewStore;
import evnelia.com.evnelia.util.Util;

/**
 * The store page: a header, tabs for the menu, the store info and (when the branch has them) the
 * reviews, built the way InfoDialog builds its tabs, and a basket bar.
 */
@SuppressLint("ValidFragment")
public class StoreDialog extends DialogFragment implements View.OnClickListener {
    private MainActivity activity;
    private ImageView imgBack;
    private LinearLayout lnBasket;
    private TextView tvBasket, tvAmountBasket;
    private ViewPager viewPage;
    private FragmentTabHost mTabHost;
    private Branch branch;
    /**
     * Review count and average score; either can be null, and the rating row shows only when both
     * are set.
     */
    private Integer count;
    private Double numberStar;
    private static List<StoreDialog> instances = new ArrayList<>();

    public StoreDialog() {
    }

    public StoreDialog(Branch branch) {
        this.branch = branch;
    }

    public StoreDialog(Branch branch, Integer count, Double numberStar) {
        this.branch = branch;
        this.count = count;
        this.numberStar = numberStar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        // The boxed Integer and Double are Serializable, so a null saved here comes back as null
        // and still hides the rating row.
        if (branch == null && savedInstanceState != null) {
            branch = new Gson().fromJson(savedInstanceState.getString("branch"), Branch.class);
            count = (Integer) savedInstanceState.getSerializable("count");
            numberStar = (Double) savedInstanceState.getSerializable("numberStar");
        }
        instances.add(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("branch", new Gson().toJson(branch));
        outState.putSerializable("count", count);
        outState.putSerializable("numberStar", numberStar);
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
        View view = inflater.inflate(R.layout.dialog_store, container, false);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        lnBasket = (LinearLayout) view.findViewById(R.id.ln_basket);
        tvBasket = (TextView) view.findViewById(R.id.tv_basket);
        tvAmountBasket = (TextView) view.findViewById(R.id.tv_amount_basket);
        setStoreDetail(view);

        viewPage = (ViewPager) view.findViewById(R.id.pager);
        // With at most three pages, a limit of 2 keeps every page alive, so switching tabs does
        // not rebuild the menu or the reviews.
        viewPage.setOffscreenPageLimit(2);
        viewPage.setAdapter(new StoreAdapter(getChildFragmentManager()));
        mTabHost = (FragmentTabHost) view.findViewById(R.id.tabs);
        mTabHost.setup(activity, getChildFragmentManager());
        addTab("tab1", R.string.store_menu);
        addTab("tab2", R.string.store_info);
        // The third tab uses the same test as StoreAdapter.getCount, so the tabs and pages stay
        // equal in number, two or three.
        if (hasReviews()) {
            addTab("tab3", R.string.store_reviews);
        }
        // The tab host only shows the indicators; the pages live in the ViewPager and the two
        // follow each other by index.
        viewPage.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabHost.setCurrentTab(position);
            }
        });
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                viewPage.setCurrentItem(mTabHost.getCurrentTab());
            }
        });

        setBasket();
        imgBack.setOnClickListener(this);
        lnBasket.setOnClickListener(this);
        return view;
    }

    /**
     * A null flag counts as no reviews.
     */
    private boolean hasReviews() {
        return branch.getHasReviews() != null && branch.getHasReviews();
    }

    private void setStoreDetail(View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(branch.getName());
        ((TextView) view.findViewById(R.id.tv_name)).setText(branch.getName());
        ((TextView) view.findViewById(R.id.tv_address)).setText(branch.getAddressLine1() + ", " + branch.getPostCode());
        TextView tvIsOpen = (TextView) view.findViewById(R.id.tv_is_open);
        // The badge text and background both follow Util.checkBranchOpen.
        if (Util.checkBranchOpen(branch)) {
            tvIsOpen.setText(getString(R.string.store_open));
            tvIsOpen.setBackgroundResource(R.drawable.border_tv_open);
        } else {
            tvIsOpen.setText(getString(R.string.store_close));
            tvIsOpen.setBackgroundResource(R.drawable.border_tv_close);
        }
        // A logo is loaded only for a non-empty URL; Picasso shows no_image while loading and on
        // failure, and with no URL the layout's own image stays.
        if (branch.getLocationWebLogoUrl() != null && !branch.getLocationWebLogoUrl().isEmpty()) {
            Picasso.with(activity).load(branch.getLocationWebLogoUrl()).placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image).into((ImageView) view.findViewById(R.id.img_picture));
        }
        // A count of 12 with an average of 4.5 sets the stars to 4.5 and the text to "(12)"; the
        // one-argument constructor leaves both null, so the row is hidden.
        if (count != null && numberStar != null) {
            ((RatingBar) view.findViewById(R.id.rate_num_star)).setRating(numberStar.floatValue());
            ((TextView) view.findViewById(R.id.tv_count_reviews)).setText("(" + count + ")");
        } else {
            view.findViewById(R.id.ln_reviews).setVisibility(View.GONE);
        }
    }

    /**
     * Each tab gets an inflated indicator with its title at 14sp. Its real content is an empty
     * Fragment, since the pager shows the pages, and the pager follows the tab's index, not its
     * tag.
     */
    private void addTab(String tag, int title) {
        View indicator = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.tab_layout, null);
        TextView tv = (TextView) indicator.findViewById(R.id.textView);
        tv.setText(getString(title));
        tv.setTextSize(14);
        mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(indicator), Fragment.class, null);
    }

    /**
     * Sums quantities, not lines, from the shared basket, and formats the total price with the
     * company, as MainActivity.setBasket does.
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
        } else if (v == lnBasket) {
            new BasketDialog(activity.orderItems).show(getChildFragmentManager(), "");
        }
    }

    /**
     * Page 0 is the menu, 1 the store info and 2 the reviews.
     */
    private class StoreAdapter extends FragmentPagerAdapter {
        public StoreAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for each page only when it is first needed; any position
            // from 2 upward gives the reviews page, which exists only when getCount returns 3.
            if (position == 0) {
                return new FragmentMenuStore(branch, activity.company);
            } else if (position == 1) {
                return new FragmentInfoStore(branch, activity.company);
            }
            return new FragmentReviewStore(branch, activity.company, count, numberStar);
        }

        @Override
        public int getCount() {
            return hasReviews() ? 3 : 2;
        }
    }

    public static List<StoreDialog> getInstances() {
        return instances;
    }
}
