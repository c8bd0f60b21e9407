/*
 * Shows a branch's store details as a full-screen dialog, with a second reviews page only when the
 * branch reports reviews. Pages come from a ViewPager adapter, and a FragmentTabHost above it acts
 * only as a tab strip. Two listeners keep the tab strip and the pager on the same index. A footer
 * shows the basket's item count and total, computed from the hosting activity's order items, and
 * opens the basket dialog when tapped. The branch is saved in the instance state as Gson JSON, and
 * a static list tracks the instances that are alive.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;
import com.norlarex.R;

import java.util.ArrayList;
import java.util.List;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.fragment.FragmentInfoStore;
import evnelia.com.evnelia.fragment.FragmentReviewStore;
import evnelia.com.evnelia.object.NestedListView;
import evnelia.com.evnelia.util.Util;

/**
 * Built through constructors that take arguments, so count and numberStar exist only on the
 * instance that was constructed; a no-argument instance takes branch from its saved state, which
 * init needs for its first branch.getHasReviews() call.
 */
@SuppressLint("ValidFragment")
public class InfoDialog extends DialogFragment implements View.OnClickListener {
	private MainActivity activity;
	private ImageView imgBack;
	private LinearLayout lnDeliveryZonesContainer, lnDeliveryZones, lnBasket, lnPaymentTypes;
	private NestedListView listView;
	private TextView tvName, tvAddressLine, tvPostCode, tvOpenTimeMon, tvOpenTimeTue,
	tvOpenTimeWeb, tvOpenTimeFri, tvOpenTimeSat, tvOpenTimeSun, tvOpenTimeThu, tvBasket, tvAmountBasket;
	private TextView tvCollection, tvDelivery, tvPhone;
	private InfoAdapter infoAdapter;
	private ViewPager viewPage;
	private FragmentTabHost mTabHost;
	private WebView webView;

	private String openTimeMon, openTimeTue, openTimeWeb, openTimeFri, openTimeSat, openTimeSun, openTimeThu;
	public static final int REQUEST_CALL = 2;
	@SuppressLint("UseValueOf")
	private Branch branch;
	private Integer count;
	private Double numberStar;
	/**
	 * Shared by every InfoDialog; an instance is added in onCreate and removed in onDetach or
	 * onDestroy.
	 */
	private static List<InfoDialog> instances = new ArrayList<InfoDialog>();

	private GoogleMap mMap;
	SupportMapFragment mapFragment;

	public InfoDialog() {

	}

	public InfoDialog(final Branch branch) {
		super();
		this.branch = branch;
	}

	public InfoDialog(final Branch branch, Integer count, Double numberStar) {
		super();
		this.branch = branch;
		this.count = count;
		this.numberStar = numberStar;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL,
				R.style.DialogStyle);
		// The branch is restored only when no constructor supplied it and a saved state exists; if
		// both are missing, branch stays null and init fails on its first getHasReviews call.
		if (branch == null && savedInstanceState != null) {
			branch = new Gson().fromJson(savedInstanceState.getString("branch"), Branch.class);
		}
		// Paired with the removals in onDestroy and onDetach; List.remove on an object that is no
		// longer in the list just returns false, so removing it twice does no harm.
		instances.add(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null branch is written as Gson's JSON for null, which onCreate then reads back as
		// null.
		outState.putString("branch", new Gson().toJson(branch));
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null) {
			getDialog().getWindow().setWindowAnimations(
					R.style.dialog_animation_fade);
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The cast requires a MainActivity host; setBasket, the pager pages and the basket click
		// all read its orderItems and company.
		activity = (MainActivity) getActivity();

		View view = inflater.inflate(R.layout.dialog_info, container, false);
		init(view);

		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs after init has looked up tvAmountBasket and tvBasket, which setBasket writes to.
		setBasket();
		changePage();
	}

	/**
	 * Total is the product price times quantity, plus, for each option, the option price times
	 * quantity. An option whose getOption() is null adds nothing. Example: price 5.00, quantity 2,
	 * one priced option at 1.50 gives 10.00 + 3.00 = 13.00.
	 */
	public void setBasket() {
		double total = 0.0;
		for (int i = 0; i < activity.orderItems.size(); i++) {
			// orderItems is turned into an array on each pass so a non-list collection can still
			// be reached by index.
			OrderItem orderItem = (OrderItem) activity.orderItems.toArray()[i];
			total += orderItem.getProduct().getPrice().doubleValue() * orderItem.getQuantity();
			for (int j = 0; j < orderItem.getOrderItemOptions().size(); j++) {
				OrderItemOption orderItemOption = (OrderItemOption) orderItem.getOrderItemOptions().toArray()[j];
				if (orderItemOption.getOption() != null)
					total += orderItemOption.getOption().getPrice().doubleValue() * orderItem.getQuantity();
			}
		}
		// The count adds up quantities, not lines; for example, two lines with quantities 2 and 3
		// show 5.
		int countInt = 0;
		for (OrderItem orderItem : activity.orderItems){
			countInt += orderItem.getQuantity();
		}
		tvAmountBasket.setText("" + countInt);
		if ("WOK CHINA".equals("JUJE EXPRESS")) {
			tvAmountBasket.setText("" + Util.toPersianNumber(String.valueOf(countInt)));
		}
		// The total is formatted by Util using the activity's company, not the branch.
		tvBasket.setText(Util.convertStringCurrencyFomatter(activity.company, total));
	}

	private void init(View view) {
		imgBack = (ImageView) view.findViewById(R.id.img_back);
		tvBasket = (TextView) view.findViewById(R.id.tv_basket);
		lnBasket = (LinearLayout) view.findViewById(R.id.ln_basket);
		tvAmountBasket = (TextView) view.findViewById(R.id.tv_amount_basket);
		infoAdapter = new InfoAdapter(getChildFragmentManager());

		viewPage = (ViewPager) view.findViewById(R.id.pager);

		// Uses the same null check as the tab below, so a null value counts as no reviews.
		if (branch.getHasReviews() != null && branch.getHasReviews()) {

			viewPage.setOffscreenPageLimit(1);
		} else {
			viewPage.setOffscreenPageLimit(0);

		}

		// The adapter's getCount uses the same reviews flag, so the pager has one page or two.
		viewPage.setAdapter(infoAdapter);
		viewPage.setCurrentItem(0);

		mTabHost = (FragmentTabHost) view.findViewById(R.id.tabs);
		mTabHost.setup(getActivity(), getChildFragmentManager());

		// Each tab's content class is a plain Fragment; what the user sees comes from the pager,
		// and the tab host only supplies the indicators.
		mTabHost.addTab(
				mTabHost.newTabSpec("tab1").setIndicator(getTabIndicator(mTabHost.getContext(),
						activity.getResources().getString(R.string.store_info))),
				Fragment.class, null);
		// The tab count must match the adapter's page count, because the listeners in changePage
		// pass indexes between them unchanged.
		if (branch.getHasReviews() != null && branch.getHasReviews()) {
			mTabHost.addTab(
					mTabHost.newTabSpec("tab2").setIndicator(getTabIndicator(mTabHost.getContext(),
							activity.getResources().getString(R.string.store_reviews))),
					Fragment.class, null);
		} else
			mTabHost.setVisibility(View.GONE);

		if ("WOK CHINA".equals("FERAS SWEETS")) {
			Util.overrideFonts(activity, view);
		}
		if ("WOK CHINA".equals("MERGELLINA")) {
			Util.overrideFontsBodoni(activity, view);
		}
		if ("WOK CHINA".equals("MELANZANA")) {
			Util.overrideFontsBaskerville(activity, view);
		}


		// Both clicks go to onClick, which tells them apart by comparing view identity.
		imgBack.setOnClickListener(this);
		lnBasket.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == imgBack) {
			dismiss();
		}else if(v == lnBasket){
			// The basket dialog receives the activity's order items and runs as a child of this
			// dialog.
			BasketDialog basketDialog = new BasketDialog(activity.orderItems);
			basketDialog.show(getChildFragmentManager(), "");
		}
	}

	private class InfoAdapter extends FragmentPagerAdapter {
		public InfoAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions other than 0 and 1 return null; getCount never allows them.
			Fragment frag = null;
			switch (position) {
			case 0:
				frag = new FragmentInfoStore(branch, activity.company);
				break;
			case 1:
				// On an instance restored from saved state, count and numberStar are null and are
				// passed on as null.
				frag = new FragmentReviewStore(branch, activity.company, count, numberStar);
				break;

			}

			return frag;
		}

		@Override
		public int getCount() {
			if (branch.getHasReviews() != null && branch.getHasReviews())
				return 2;
			else
				return 1;
		}
	}

	private View getTabIndicator(Context context, String title) {
		// Inflated with no parent, so the tab host provides the layout params when it adds the
		// indicator.
		View view = LayoutInflater.from(context).inflate(R.layout.tab_layout,
				null);

		TextView tv = (TextView) view.findViewById(R.id.textView);
		tv.setText(title);
		tv.setTextSize(14);

		return view;
	}

	private void changePage() {
		viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// A page swipe selects the tab at the same index.
				mTabHost.setCurrentTab(position);
			}
		});

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// The index is read from the tab host, not from tabId, so the tab names "tab1" and
				// "tab2" only need to be unique.
				int currentTab = mTabHost.getCurrentTab();
				viewPage.setCurrentItem(currentTab);
			}
		});

	}
	/**
	 * Returns the live shared list itself, so callers see later additions and removals.
	 */
	public static List<InfoDialog> getInstances() {
		return instances;
	}
}
