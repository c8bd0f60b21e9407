/*
 * Shows one branch's menu in a full dialog. The header shows open or closed state, address, logo,
 * rating, and delivery fee and minimum order for the company's delivery-zone scheme. Below it come
 * discount banners built from the branch's order discount rules, a basket summary of the
 * activity's order items, and a tabbed two-column product grid. onCreateView fills the header,
 * banners and basket at once, then after 300 ms fetches menus on a background thread and turns
 * them into parallel groupList/productMap entries, one per tab. Each tab click rebuilds the grid,
 * and tapping a product fetches it in full and opens AddItemDialog. A static list holds every
 * instance between onCreate and onDestroy/onDetach.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Category;
import com.selnenix.core.model.CuisineType;
import com.selnenix.core.model.DeliveryZone;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.Product;
import com.selnenix.core.model.Service;
import com.selnenix.core.rule.OrderDiscountRule;
import com.selnenix.core.service.MenuService;
import com.selnenix.core.service.ProductService;
import com.selnenix.core.util.DateUtil;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.norlarex.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.MenuAdapter;
import evnelia.com.evnelia.object.ScrollableTabView;
import evnelia.com.evnelia.util.Util;

/**
 * Also serves as its own click listener: init registers it on the back icon, the basket row and
 * the info icon, and onClick tells them apart by reference.
 */
@SuppressLint("ValidFragment")
public class MenuDialog extends DialogFragment implements
		android.view.View.OnClickListener {
	private View viewPaymentMethod;
	 /**
	  * Rounded-corner Picasso transformation built in init and applied to the logo in
	  * setStoreDetail, so init must run before setStoreDetail.
	  */
	 private Transformation transformation;
	private TextView tvName, tvIsOpen, tvAddress, tvCountReviews,
			tvDeliveryFee, tvMinOrder, tvAmountBasket, tvPostCode, tvBasket;
	private ImageView imgLogo, imgDelivery, imgCollection, imgCard, imgCash,
			imgBack, imgBasket, imgInfo;

	private Branch branch;

	private LinearLayout lnBasket, lnOff, lnDeliveryFee, lnMinOrder,
			lnReviews, lnRecyclerView;
	private FrameLayout frTitle;
	private MenuAdapter adapter;
	/**
	 * Maps each tab title to the products shown under it; filled by createGroupList or
	 * createGroupListStores and read by mTabListener. A LinkedHashMap keeps titles in menu order.
	 */
	private Map<String, Collection<Product>> productMap;
	/**
	 * Tab titles in display order; tab index i shows productMap.get(groupList.get(i)), so both
	 * must be rebuilt together.
	 */
	private List<String> groupList;
	/**
	 * Products of the currently selected tab, replaced on every tab click.
	 */
	private Collection<Product> products = new LinkedList<Product>();
	private RecyclerView mRecyclerView;
	private ProgressDialog mProgressBar;
	/**
	 * First menu returned by the service; passed to MenuAdapter and to AddItemDialog, so product
	 * taps only work after a menu has loaded.
	 */
	private Menu menu;
	/**
	 * Shared across all instances; added in onCreate and removed in onDestroy and onDetach, so an
	 * instance is listed only while it is created and attached.
	 */
	private static List<MenuDialog> instances = new ArrayList<MenuDialog>();
	private RatingBar ratingBar;
	/**
	 * Review count and star rating come only from the three-argument constructor; when either is
	 * null setStoreDetail hides the reviews row.
	 */
	private Integer count;
	/**
	 * Set in onCreateView by casting the host activity, so the dialog must be shown from
	 * MainActivity; its company, language, post code, city/area and order items feed most methods
	 * here.
	 */
	private MainActivity activity;
	private Double numberStar;
	private ScrollableTabView mTabView;

	/**
	 * Used when the framework recreates the fragment; branch is then null until onCreate restores
	 * it from the saved state.
	 */
	public MenuDialog() {
	}

	/**
	 * Sets only the branch, so count and numberStar stay null and the reviews row is hidden.
	 */
	public MenuDialog(Branch item) {
		branch = item;
	}

	/**
	 * Supplies the review count and average stars that setStoreDetail shows in the rating bar and
	 * as "(count)".
	 */
	@SuppressLint("ValidFragment")
	public MenuDialog(Branch item, Integer countItem, Double numStar) {
		branch = item;
		count = countItem;
		numberStar = numStar;
	}
	/**
	 * Applies the dialog style and restores the branch before any view is built, since
	 * onCreateView reads branch straight away.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
		// Only restores when no constructor supplied a branch. Count and numberStar are not saved,
		// so after recreation they are null and the reviews row is hidden.
		if (branch == null && savedInstanceState != null) {
			branch = new Gson().fromJson(savedInstanceState.getString("branch"), Branch.class);
		}
		// Registers this instance in the static list that getInstances exposes.
		instances.add(this);
	}

	/**
	 * Saves the branch as Gson JSON under "branch", the same key onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("branch", new Gson().toJson(branch));
	}

	/**
	 * Removing an instance already removed in onDetach has no effect, because List.remove of an
	 * absent element just returns false.
	 */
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
	public void onStart() {
		super.onStart();
		if (getDialog() != null) {
			getDialog().getWindow().setWindowAnimations(
					R.style.dialog_animation_fade);
		}
	}

	/**
	 * Order matters: activity is read first because init and every later step use its fields. init
	 * binds the views that checkOrderDiscount2, setStoreDetail and setBasket write to.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (MainActivity) getActivity();

		View view = inflater.inflate(R.layout.dialog_menu, container, false);
		init(view);
		checkOrderDiscount2();
		setStoreDetail();
		setBasket();

		// The 300 ms total is shorter than the 1000 ms interval, so onTick is not reached; the
		// timer simply calls getMenu once after 300 ms on the main thread.
		new CountDownTimer(300, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				getMenu();
			}

		}.start();

		return view;
	}

	/**
	 * Shows a non-cancelable progress dialog, fetches the branch's menus on a background thread,
	 * then cancels the dialog on every outcome in onPostExecute on the main thread.
	 */
	private void getMenu() {
		mProgressBar = new ProgressDialog(getActivity());
		mProgressBar.setCancelable(false);
		mProgressBar.setMessage(getResources().getString(
				R.string.alert_waiting));
		mProgressBar.show();
			
		final MenuService menuService = new MenuService();
		menuService.setRestTemplate(new RestTemplate());

		new AsyncTask<Void, Void, Collection<Menu>>() {

			@Override
			protected Collection<Menu> doInBackground(Void... params) {
				// Any exception from the service is printed and turned into a null result, which
				// onPostExecute reports as a response error.
				Collection<Menu> Menus = null;
				try {
					Menus = menuService.findMenuByBranchId(branch.getId());

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return Menus;
			}

			@Override
			protected void onPostExecute(Collection<Menu> menus) {
				// Three outcomes: null gives an error toast, an empty collection just closes the
				// progress dialog and leaves no tabs, and a non-empty one builds the tabs.
				if (menus != null) {
					if (menus.size() > 0) {
						mProgressBar.cancel();
						// A GROCERYPORTAL company gets one tab per menu; any other company type
						// gets one tab per category of the first menu only.
						if(!activity.company.getCompanyType().equals("GROCERYPORTAL")){
							createGroupList((Menu) menus.toArray()[0]);
						}else{
							createGroupListStores(menus);
						}
						
					} else {
						mProgressBar.cancel();
					}
				} else {
					mProgressBar.cancel();
					Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG)
							.show();
				}
			}
		}.execute();
	}
	
	/**
	 * Builds one tab per category of the given menu. The name column follows the activity's
	 * language: name2 or name3 when it matches the menu's second or third language, otherwise
	 * name1.
	 */
	private void createGroupList(Menu menu) {

		this.menu = menu;
		groupList = new ArrayList<String>();
		Collection<Category> categories = menu.getCategories();
		String strName = "";
		groupList = new ArrayList<String>();
		productMap = new LinkedHashMap<String, Collection<Product>>();
		// The language test repeats for each category, and a match also writes
		// activity.intLanguage as 2 or 3; the name1 branch leaves intLanguage as it was.
		for (Category category : categories) {
				if (activity.languageCountry.equals(menu.getLanguage2())) {
					strName = category.getName2();
					groupList.add(strName);
					// If two categories share a name, groupList gets two equal titles but
					// productMap keeps only the later category's products, so both tabs show that
					// list.
					productMap.put(strName, category.getProducts());
					activity.intLanguage= 2;
				}else if (activity.languageCountry.equals(menu.getLanguage3())) {
					strName = category.getName3();
					groupList.add(strName);
					productMap.put(strName, category.getProducts());
					activity.intLanguage= 3;
				} else {
					strName = category.getName1();
					groupList.add(strName);
					productMap.put(strName, category.getProducts());
				}
		}
		mTabView.setTabTitles(groupList);
		mTabView.setTabListener(mTabListener);
		mTabView.setSelectedIndex(0, true);
	}

	/**
	 * Builds one tab per menu, titled by the menu's name in the activity's language with the same
	 * name2/name3/name1 choice as createGroupList. Each tab's products are all products of all
	 * that menu's categories joined.
	 */
	private void createGroupListStores(Collection<Menu> menus) {

		this.menu = (Menu) menus.toArray()[0];
		groupList = new ArrayList<String>();
		String strName = "";
		groupList = new ArrayList<String>();
		// This local map shadows the productMap field and holds categories per menu title; it is
		// flattened into the field further down.
		Map<String, Collection<Category>> productMap = new LinkedHashMap<String, Collection<Category>>();
		for (Menu menu : menus) {
				if (activity.languageCountry.equals(menu.getLanguage2())) {
					strName = menu.getName2();
					groupList.add(strName);
					productMap.put(strName, menu.getCategories());
					activity.intLanguage= 2;
				}else if (activity.languageCountry.equals(menu.getLanguage3())) {
					strName = menu.getName3();
					groupList.add(strName);
					productMap.put(strName, menu.getCategories());
					activity.intLanguage= 3;
				} else {
					strName = menu.getName1();
					groupList.add(strName);
					productMap.put(strName, menu.getCategories());
				}
		}
		// Flattens each menu's categories into one product list in category order. For example, a
		// menu with categories holding 3 and 2 products gives a tab of 5 products.
		this.productMap = new LinkedHashMap<String, Collection<Product>>();
		for (Map.Entry<String, Collection<Category>> entry : productMap.entrySet()) {
			Collection<Product> storeProducts = new LinkedList<Product>();
			for (Category category : entry.getValue()) {
				storeProducts.addAll(category.getProducts());
			}
			this.productMap.put(entry.getKey(), storeProducts);
		}
		// Selecting index 0 with the listener already attached fills the grid for the first tab
		// straight away.
		mTabView.setTabTitles(groupList);
		mTabView.setTabListener(mTabListener);
		mTabView.setSelectedIndex(0, true);
	}

	/**
	 * Handles a tab selection by building a fresh two-column RecyclerView for that tab's products
	 * and replacing whatever lnRecyclerView held before.
	 */
	private ScrollableTabView.TabListener mTabListener = new ScrollableTabView.TabListener() {
		@Override
		public void onClick(int tabIndex) {
			MenuAdapter.RecyclerViewClickListener listener = new MenuAdapter.RecyclerViewClickListener() {
				@Override
				public void onProductClick(Product product) {
					getProductMenu(product.getId());
				}
			};
			// The empty list is replaced at once by the map lookup, which yields null when the
			// title is not a key in productMap.
			products = new LinkedList<>();
			products = productMap.get(groupList.get(tabIndex));
			adapter = new MenuAdapter(activity, products, activity.company,
					menu,activity, listener);

			// Clears the previous tab's grid so only one RecyclerView is ever a child of
			// lnRecyclerView.
			lnRecyclerView.removeAllViews();
			LinearLayout.LayoutParams layoutParamsLiner = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			RecyclerView recyclerView = new RecyclerView(activity);

			RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(
					activity, 2);
			recyclerView.setLayoutManager(mLayoutManager);
			// Ten dp of spacing, with edges included, so outer margins match the gap between
			// columns; see GridSpacingItemDecoration.
			recyclerView.addItemDecoration(new GridSpacingItemDecoration(2,
					dpToPx(10), true));
			recyclerView.setItemAnimator(new DefaultItemAnimator());

			recyclerView.setLayoutParams(layoutParamsLiner);
			recyclerView.setAdapter(adapter);
			lnRecyclerView.addView(recyclerView);
		}
	};

	/**
	 * Turns the branch's discount rules into banner lines in lnOff. mergeOrderDiscountRules picks
	 * a merge type. Rules in a merged pair share one shorter line, and the reject flags make sure
	 * only the first rule of each merged group produces text.
	 */
	private void checkOrderDiscount2() {
		// Values 1 to 4 mean delivery and/or collection rules were merged. Values 5 to 9 mean the
		// order-type check found nothing and the result is a payment-type merge offset by 5.
		int mergeType = mergeOrderDiscountRules(branch.getOrderDiscountRules());
		Collection<String> discountBannerString = new LinkedList<String>();

		boolean rejectDelivery = false;
		boolean rejectCollection = false;
		
		boolean rejectCash = false;
		boolean rejectCard = false;
		
		for(OrderDiscountRule dictDiscountRule : branch.getOrderDiscountRules()){
			String strDiscount = "";
			int chargeMode = dictDiscountRule.getChargeMode();
			String paymentType = "";
			// Any payment type other than CASH is labelled as card, and any order type other than
			// DELIVERY as collection.
			if (dictDiscountRule.getPaymentType().equals("CASH")) {
				paymentType = getResources().getString(R.string.cash);
			} else {
				paymentType = getResources().getString(R.string.card);
			}
			String orderType = "";
			if (dictDiscountRule.getOrderType().equals("DELIVERY")) {
				orderType = getResources()
						.getString(R.string.storeinfo_delivery);
			} else {
				orderType = getResources().getString(
						R.string.storeinfo_collection);
			}
			
			if(mergeType==0){
				// chargeMode 1 is a fixed amount shown in the company's currency format;
				// chargeMode 2 is a fraction shown as a rounded percentage. Any other mode leaves
				// the text empty, so that rule gets no banner.
				if (chargeMode == 1) {
	                strDiscount = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount())
	                        + " "
	                        + getResources().getString(R.string.off_when_spend)
	                        + " "
	                        + Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal())
	                        + " "
	                        + orderType
	                        + " "
	                        + getResources().getString(R.string.and)
	                        + " " + paymentType;
	            } else if (chargeMode == 2) {
	            	// For example, a discount of 0.15 becomes Math.round(15.0) = 15, then "15% "
	            	// followed by the off-when-spend text and the formatted subtotal.
	            	strDiscount = Math.round(
	    					dictDiscountRule.getDiscount().floatValue() * 100)
	    					+ "% "
	    					+ getResources().getString(
	    							R.string.off_when_spend)
	    					+ " "
	    					+ Util.convertStringCurrencyFomatter(activity.company,
	    							dictDiscountRule.getSubTotal())
	    					+ " "
	    				+ orderType
						+ " "
						+ getResources().getString(R.string.and)
						+ " "
	    					+ paymentType;
	            }
			}else if(mergeType==1){
				// Delivery rules were merged: the first delivery rule emits a line without the
				// payment type and sets rejectDelivery, so the second one stays empty and is
				// dropped. Other rules keep the full line.
				if (dictDiscountRule.getOrderType().equals("DELIVERY")) {

					// Once set, this flag is never cleared inside the loop, so each later delivery
					// rule is skipped.
					if(!rejectDelivery){
						rejectDelivery = true;
						
						if (chargeMode == 1) {
			                strDiscount = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount())
			                        + " "
			                        + getResources().getString(R.string.off_when_spend)
			                        + " "
			                        + Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal())
			                        + " "
			                        + orderType;
			            } else if (chargeMode == 2) {
			            	strDiscount = Math.round(
			    					dictDiscountRule.getDiscount().floatValue() * 100)
			    					+ "% "
			    					+ getResources().getString(
			    							R.string.off_when_spend)
			    					+ " "
			    					+ Util.convertStringCurrencyFomatter(activity.company,
			    							dictDiscountRule.getSubTotal())
			    					+ " "
			    				+ orderType;
			            }
					}
				}
				else{
					// Rules outside the merged order type keep the full text naming both order
					// type and payment type.
					if (chargeMode == 1) {
		                strDiscount = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount())
		                        + " "
		                        + getResources().getString(R.string.off_when_spend)
		                        + " "
		                        + Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal())
		                        + " "
		                        + orderType
		                        + " "
								+ getResources().getString(R.string.and)
								+ " " + paymentType;
		            } else if (chargeMode == 2) {
		            	strDiscount = Math.round(
		    					dictDiscountRule.getDiscount().floatValue() * 100)
		    					+ "% "
		    					+ getResources().getString(
		    							R.string.off_when_spend)
		    					+ " "
		    					+ Util.convertStringCurrencyFomatter(activity.company,
		    							dictDiscountRule.getSubTotal())
		    					+ " "
		    				+ orderType
							+ " "
							+ getResources().getString(R.string.and)
							+ " " + paymentType;
		            }
				}
				
			}
			else if(mergeType==2){
				// Mirror of type 1 for collection rules: the first collection rule gives the short
				// line and any later one is dropped.
				if (dictDiscountRule.getOrderType().equals("COLLECTION")) {

					if(!rejectCollection){
						rejectCollection = true;
						
						if (chargeMode == 1) {
			                strDiscount = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount())
			                        + " "
			                        + getResources().getString(R.string.off_when_spend)
			                        + " "
			                        + Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal())
			                        + " "
			                        + orderType;
			            } else if (chargeMode == 2) {
			            	strDiscount = Math.round(
			    					dictDiscountRule.getDiscount().floatValue() * 100)
			    					+ "% "
			    					+ getResources().getString(
			    							R.string.off_when_spend)
			    					+ " "
			    					+ Util.convertStringCurrencyFomatter(activity.company,
			    							dictDiscountRule.getSubTotal())
			    					+ " "
			    				+ orderType;
			            }
					}
				}
				else{
					if (chargeMode == 1) {
		                strDiscount = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount())
		                        + " "
		                        + getResources().getString(R.string.off_when_spend)
		                        + " "
		                        + Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal())
		                        + " "
		                        + orderType
		                        + " "
								+ getResources().getString(R.string.and)
								+ " " + paymentType;
		            } else if (chargeMode == 2) {
		            	strDiscount = Math.round(
		    					dictDiscountRule.getDiscount().floatValue() * 100)
		    					+ "% "
		    					+ getResources().getString(
		    							R.string.off_when_spend)
		    					+ " "
		    					+ Util.convertStringCurrencyFomatter(activity.company,
		    							dictDiscountRule.getSubTotal())
		    					+ " "
		    				+ orderType
							+ " "
							+ getResources().getString(R.string.and)
							+ " " + paymentType;
		            }
				}
			}
			else if(mergeType==3){
				// Both order types were merged separately, so each gets one short line; a rule of
				// any other order type produces no text.
				if (dictDiscountRule.getOrderType().equals("DELIVERY")) {

					if(!rejectDelivery){
						rejectDelivery = true;
						
						if (chargeMode == 1) {
			                strDiscount = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount())
			                        + " "
			                        + getResources().getString(R.string.off_when_spend)
			                        + " "
			                        + Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal())
			                        + " "
			                        + orderType;
			            } else if (chargeMode == 2) {
			            	strDiscount = Math.round(
			    					dictDiscountRule.getDiscount().floatValue() * 100)
			    					+ "% "
			    					+ getResources().getString(
			    							R.string.off_when_spend)
			    					+ " "
			    					+ Util.convertStringCurrencyFomatter(activity.company,
			    							dictDiscountRule.getSubTotal())
			    					+ " "
			    				+ orderType;
			            }
					}
				}
				
				if (dictDiscountRule.getOrderType().equals("COLLECTION")) {
						if(!rejectCollection){
							rejectCollection = true;
							
							if (chargeMode == 1) {
				                strDiscount = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount())
				                        + " "
				                        + getResources().getString(R.string.off_when_spend)
				                        + " "
				                        + Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal())
				                        + " "
				                        + orderType;
				            } else if (chargeMode == 2) {
				            	strDiscount = Math.round(
				    					dictDiscountRule.getDiscount().floatValue() * 100)
				    					+ "% "
				    					+ getResources().getString(
				    							R.string.off_when_spend)
				    					+ " "
				    					+ Util.convertStringCurrencyFomatter(activity.company,
				    							dictDiscountRule.getSubTotal())
				    					+ " "
				    				+ orderType;
				            }
						}
					}
			}
			else if(mergeType==4){
					// All four rules carry one discount, so the first rule in the loop gives a
					// single line without order or payment type and every later rule is dropped.
					if(! (rejectDelivery || rejectCollection)){
						rejectDelivery = true;
						rejectCollection = true;
						
						if (chargeMode == 1) {
			                strDiscount = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount())
			                        + " "
			                        + getResources().getString(R.string.off_when_spend)
			                        + " "
			                        + Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal());
			            } else if (chargeMode == 2) {
			            	strDiscount = Math.round(
			    					dictDiscountRule.getDiscount().floatValue() * 100)
			    					+ "% "
			    					+ getResources().getString(
			    							R.string.off_when_spend)
			    					+ " "
			    					+ Util.convertStringCurrencyFomatter(activity.company,
			    							dictDiscountRule.getSubTotal());
			            }
					}
			}
			else if(mergeType==5){
				// No order-type or payment-type merge was found, so every rule gets its own full
				// line.
				if (chargeMode == 1) {
	                strDiscount = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount())
	                        + " "
	                        + getResources().getString(R.string.off_when_spend)
	                        + " "
	                        + Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal())
	                        + " "
	                        + orderType
	                        + " "
							+ getResources().getString(R.string.and)
							+ " " + paymentType;
	            } else if (chargeMode == 2) {
	            	strDiscount = Math.round(
	    					dictDiscountRule.getDiscount().floatValue() * 100)
	    					+ "% "
	    					+ getResources().getString(
	    							R.string.off_when_spend)
	    					+ " "
	    					+ Util.convertStringCurrencyFomatter(activity.company,
	    							dictDiscountRule.getSubTotal())
	    					+ " "
	    				+ orderType
						+ " "
						+ getResources().getString(R.string.and)
						+ " " + paymentType;
	            }
			}
			else if(mergeType==6){
				

				// Cash rules were merged: the first cash rule gives a line naming only the payment
				// type and the second is dropped. Card rules keep the full line.
				if (dictDiscountRule.getPaymentType().equals("CASH")) {

					if(!rejectCash){
						rejectCash = true;
						
						if (chargeMode == 1) {
			                strDiscount = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount())
			                        + " "
			                        + getResources().getString(R.string.off_when_spend)
			                        + " "
			                        + Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal())
			                        + " "
			                        + paymentType;
			            } else if (chargeMode == 2) {
			            	strDiscount = Math.round(
			    					dictDiscountRule.getDiscount().floatValue() * 100)
			    					+ "% "
			    					+ getResources().getString(
			    							R.string.off_when_spend)
			    					+ " "
			    					+ Util.convertStringCurrencyFomatter(activity.company,
			    							dictDiscountRule.getSubTotal())
			    					+ " "
			    				+ paymentType;
			            }
					}
				}
				else{
					if (chargeMode == 1) {
		                strDiscount = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount())
		                        + " "
		                        + getResources().getString(R.string.off_when_spend)
		                        + " "
		                        + Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal())
		                        + " "
		                        + orderType
		                        + " "
								+ getResources().getString(R.string.and)
								+ " " + paymentType;
		            } else if (chargeMode == 2) {
		            	strDiscount = Math.round(
		    					dictDiscountRule.getDiscount().floatValue() * 100)
		    					+ "% "
		    					+ getResources().getString(
		    							R.string.off_when_spend)
		    					+ " "
		    					+ Util.convertStringCurrencyFomatter(activity.company,
		    							dictDiscountRule.getSubTotal())
		    					+ " "
		    				+ orderType
							+ " "
							+ getResources().getString(R.string.and)
							+ " " + paymentType;
		            }
				}
			
			}
			else if(mergeType==7){

				// Mirror of type 6 for card rules.
				if (dictDiscountRule.getPaymentType().equals("CARD")) {

					if(!rejectCard){
						rejectCard = true;
						
						if (chargeMode == 1) {
			                strDiscount = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount())
			                        + " "
			                        + getResources().getString(R.string.off_when_spend)
			                        + " "
			                        + Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal())
			                        + " "
			                        + paymentType;
			            } else if (chargeMode == 2) {
			            	strDiscount = Math.round(
			    					dictDiscountRule.getDiscount().floatValue() * 100)
			    					+ "% "
			    					+ getResources().getString(
			    							R.string.off_when_spend)
			    					+ " "
			    					+ Util.convertStringCurrencyFomatter(activity.company,
			    							dictDiscountRule.getSubTotal())
			    					+ " "
			    				+ paymentType;
			            }
					}
				}
				else{
					if (chargeMode == 1) {
		                strDiscount = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount())
		                        + " "
		                        + getResources().getString(R.string.off_when_spend)
		                        + " "
		                        + Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal())
		                        + " "
		                        + orderType
		                        + " "
								+ getResources().getString(R.string.and)
								+ " " + paymentType;
		            } else if (chargeMode == 2) {
		            	strDiscount = Math.round(
		    					dictDiscountRule.getDiscount().floatValue() * 100)
		    					+ "% "
		    					+ getResources().getString(
		    							R.string.off_when_spend)
		    					+ " "
		    					+ Util.convertStringCurrencyFomatter(activity.company,
		    							dictDiscountRule.getSubTotal())
		    					+ " "
		    				+ orderType
							+ " "
							+ getResources().getString(R.string.and)
							+ " " + paymentType;
		            }
				}
			}
			else if(mergeType==8){
				// Cash and card were each merged, so one payment-only line is shown per payment
				// type.
				if (dictDiscountRule.getPaymentType().equals("CASH")) {

					if(!rejectCash){
						rejectCash = true;
						
						if (chargeMode == 1) {
			                strDiscount = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount())
			                        + " "
			                        + getResources().getString(R.string.off_when_spend)
			                        + " "
			                        + Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal())
			                        + " "
			                        + paymentType;
			            } else if (chargeMode == 2) {
			            	strDiscount = Math.round(
			    					dictDiscountRule.getDiscount().floatValue() * 100)
			    					+ "% "
			    					+ getResources().getString(
			    							R.string.off_when_spend)
			    					+ " "
			    					+ Util.convertStringCurrencyFomatter(activity.company,
			    							dictDiscountRule.getSubTotal())
			    					+ " "
			    				+ paymentType;
			            }
					}
				}
				
				if (dictDiscountRule.getPaymentType().equals("CARD")) {

					if(!rejectCard){
						rejectCard = true;
						
						if (chargeMode == 1) {
			                strDiscount = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount())
			                        + " "
			                        + getResources().getString(R.string.off_when_spend)
			                        + " "
			                        + Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal())
			                        + " "
			                        + paymentType;
			            } else if (chargeMode == 2) {
			            	strDiscount = Math.round(
			    					dictDiscountRule.getDiscount().floatValue() * 100)
			    					+ "% "
			    					+ getResources().getString(
			    							R.string.off_when_spend)
			    					+ " "
			    					+ Util.convertStringCurrencyFomatter(activity.company,
			    							dictDiscountRule.getSubTotal())
			    					+ " "
			    				+ paymentType;
			            }
					}
				}
			}
			else if(mergeType==9){
				// Both payment groups carry one discount, so only the first rule in the loop gives
				// a line, without order or payment type.
				if(! (rejectCash || rejectCard)){
					rejectCash = true;
					rejectCard = true;
					
					if (chargeMode == 1) {
		                strDiscount = Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getDiscount())
		                        + " "
		                        + getResources().getString(R.string.off_when_spend)
		                        + " "
		                        + Util.convertStringCurrencyFomatter(activity.company, dictDiscountRule.getSubTotal());
		            } else if (chargeMode == 2) {
		            	strDiscount = Math.round(
		    					dictDiscountRule.getDiscount().floatValue() * 100)
		    					+ "% "
		    					+ getResources().getString(
		    							R.string.off_when_spend)
		    					+ " "
		    					+ Util.convertStringCurrencyFomatter(activity.company,
		    							dictDiscountRule.getSubTotal());
		            }
				}
			}
			
			
			// An empty string means the rule was dropped by merging or had an unknown charge mode.
			if(strDiscount.length()>0){
				// Only active, non-archived rules whose expiry date is today or later in the
				// branch's time zone reach the banner.
				if (dictDiscountRule.getActive() && !dictDiscountRule.getArchive()) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date dateExpiry = new Date();
					Date dateCurrent = new Date();
					try {
						// A null expiry date is replaced by today's date, so a rule without expiry
						// always passes the date check.
						dateExpiry= sdf.parse((dictDiscountRule.getExpiryDate()!=null)? dictDiscountRule.getExpiryDate() : DateUtil.getCurrentDate(branch.getTimeZone()));
						dateCurrent= sdf.parse(DateUtil.getCurrentDate(branch.getTimeZone()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
	
					// Dates are parsed with day precision only, so a rule expiring today still
					// shows, because the two dates compare equal.
					if (dateExpiry.compareTo(dateCurrent)>=0) {
						// Rules usable once only get the first-time text appended, e.g. "10% off
						// when spend 20.00 first time".
						if (!dictDiscountRule.isUseOnceOnly()) {
							discountBannerString.add(strDiscount);
						} else {
							strDiscount += " "
									+ getResources().getString(R.string.first_time);
							discountBannerString.add(strDiscount);
						}
					}
				}
			}
			

		}
		// Adds one centred white 14sp line per banner string. A string equal to the one just
		// before it is skipped, so only adjacent duplicates are removed; with no strings lnOff
		// gets neither padding nor children.
		for (int i = 0; i < discountBannerString.size(); i++) {
			lnOff.setPadding(0, 10, 0, 10);
			// Equal strings that are not next to each other are both shown.
			if(i>0){
				if(!discountBannerString.toArray()[i].equals(discountBannerString.toArray()[i-1])){
				LinearLayout.LayoutParams layoutParamsTvOff = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				TextView tvOff = new TextView(activity);
				tvOff.setLayoutParams(layoutParamsTvOff);
				tvOff.setTextSize(14);
				tvOff.setGravity(Gravity.CENTER);
				tvOff.setTextColor(activity.getResources().getColor(R.color.white));
				tvOff.setText(discountBannerString.toArray()[i].toString());
				lnOff.addView(tvOff);
			}
		}else{
			LinearLayout.LayoutParams layoutParamsTvOff = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView tvOff = new TextView(activity);
			tvOff.setLayoutParams(layoutParamsTvOff);
			tvOff.setTextSize(14);
			tvOff.setGravity(Gravity.CENTER);
			tvOff.setTextColor(activity.getResources().getColor(R.color.white));
			tvOff.setText(discountBannerString.toArray()[i].toString());
			lnOff.addView(tvOff);
		}
		}
	}
	/**
	 * Classifies the rules by how they can be merged for display. An order type or payment type
	 * merges only when it has exactly two rules with equal discount and equal subtotal; three or
	 * more rules of one type never merge. Discount values are compared with == on doubleValue.
	 */
	private int mergeOrderDiscountRules(Collection<OrderDiscountRule> orderDiscountRules){
		int mergeOrderType = 0;
		Collection<OrderDiscountRule> arrayDelivery = new LinkedList<OrderDiscountRule>();
		Collection<OrderDiscountRule> arrayCollection = new LinkedList<OrderDiscountRule>();
		for(OrderDiscountRule dictDiscountRule : orderDiscountRules){
			
			if(dictDiscountRule.getOrderType().equals("DELIVERY")){
				arrayDelivery.add(dictDiscountRule);
			}
			if(dictDiscountRule.getOrderType().equals("COLLECTION")){
				arrayCollection.add(dictDiscountRule);
			}
			
		}
		
		// Exactly two delivery rules with the same discount and subtotal, typically one per
		// payment type, give 1.
		if(arrayDelivery.size()==2){
			OrderDiscountRule dictDiscountRule1 = (OrderDiscountRule) arrayDelivery.toArray()[0];
			OrderDiscountRule dictDiscountRule2 = (OrderDiscountRule) arrayDelivery.toArray()[1];
			
			if(dictDiscountRule1.getDiscount().doubleValue()== dictDiscountRule2.getDiscount().doubleValue() &&
					dictDiscountRule1.getSubTotal().doubleValue()== dictDiscountRule2.getSubTotal().doubleValue()){
				mergeOrderType = 1;
			}
		}
		
		// An equal collection pair gives 2 when delivery did not merge, or 3 when it did.
		if(arrayCollection.size()==2){
			OrderDiscountRule dictDiscountRule1 = (OrderDiscountRule) arrayCollection.toArray()[0];
			OrderDiscountRule dictDiscountRule2 = (OrderDiscountRule) arrayCollection.toArray()[1];
			
			if(dictDiscountRule1.getDiscount().doubleValue()== dictDiscountRule2.getDiscount().doubleValue() &&
					dictDiscountRule1.getSubTotal().doubleValue()== dictDiscountRule2.getSubTotal().doubleValue()){
				
				if(mergeOrderType==0){
					mergeOrderType = 2;
				}
				else if(mergeOrderType ==1){
					mergeOrderType = 3;
					
					// Type 4 needs the first delivery rule to match the first collection rule as
					// well. For example, four rules all at 10% over 20.00 give 4; delivery at 10%
					// over 20.00 with collection at 5% over 15.00 stays 3.
					if(arrayDelivery.size()==2){
						OrderDiscountRule dictDiscountRuleA = (OrderDiscountRule) arrayDelivery.toArray()[0];
						OrderDiscountRule dictDiscountRuleB = (OrderDiscountRule) arrayCollection.toArray()[0];
						
						if(dictDiscountRuleA.getDiscount().doubleValue()== dictDiscountRuleB.getDiscount().doubleValue() &&
								dictDiscountRuleA.getSubTotal().doubleValue()== dictDiscountRuleB.getSubTotal().doubleValue()){
							mergeOrderType = 4;
						}
					}
				}
				
			}
		}
		
		
		// Payment types are only examined when no order-type merge was found, so an order-type
		// result always wins.
		if(mergeOrderType==0){
			int mergePaymentType = 0;
			
			Collection<OrderDiscountRule> arrayCash = new LinkedList<OrderDiscountRule>();
			Collection<OrderDiscountRule> arrayCard = new LinkedList<OrderDiscountRule>();
			for(OrderDiscountRule dictDiscountRule : orderDiscountRules){
				
				if(dictDiscountRule.getPaymentType().equals("CASH")){
					arrayCash.add(dictDiscountRule);
				}
				if(dictDiscountRule.getPaymentType().equals("CARD")){
					arrayCard.add(dictDiscountRule);
				}
				
			}
			
			if(arrayCash.size()==2){
				OrderDiscountRule dictDiscountRule1 = (OrderDiscountRule) arrayCash.toArray()[0];
				OrderDiscountRule dictDiscountRule2 = (OrderDiscountRule) arrayCash.toArray()[1];
				
				if(dictDiscountRule1.getDiscount().doubleValue()== dictDiscountRule2.getDiscount().doubleValue() &&
						dictDiscountRule1.getSubTotal().doubleValue()== dictDiscountRule2.getSubTotal().doubleValue()){
					mergePaymentType = 1;
				}
			} 
			
			if(arrayCard.size()==2){
				OrderDiscountRule dictDiscountRule1 = (OrderDiscountRule) arrayCard.toArray()[0];
				OrderDiscountRule dictDiscountRule2 = (OrderDiscountRule) arrayCard.toArray()[1];
				
				if(dictDiscountRule1.getDiscount().doubleValue()== dictDiscountRule2.getDiscount().doubleValue() &&
						dictDiscountRule1.getSubTotal().doubleValue()== dictDiscountRule2.getSubTotal().doubleValue()){
					
					if(mergePaymentType==0){
						mergePaymentType = 2;
					}
					else if(mergePaymentType ==1){
						mergePaymentType = 3;
						
						if(arrayCash.size()==2){
							OrderDiscountRule dictDiscountRuleA = (OrderDiscountRule) arrayCash.toArray()[0];
							OrderDiscountRule dictDiscountRuleB = (OrderDiscountRule) arrayCard.toArray()[0];
							
							if(dictDiscountRuleA.getDiscount().doubleValue()== dictDiscountRuleB.getDiscount().doubleValue() &&
									dictDiscountRuleA.getSubTotal().doubleValue()== dictDiscountRuleB.getSubTotal().doubleValue()){
								mergePaymentType = 4;
							}
						}
						
					}
					
				}
			}
			// The payment result runs 0 to 4 (none, cash, card, both, all equal) and is shifted to
			// 5 to 9, so this method returns 1 to 9 and checkOrderDiscount2's branches follow that
			// coding.
			mergeOrderType = mergePaymentType + 5;
		}
		return mergeOrderType;
	}
	/**
	 * Fills the header. It sets the open/closed badge, hides order-type and payment icons the
	 * branch does not offer, and builds the address line. It then loads the logo, shows the
	 * rating, and sets delivery fee and minimum order according to the company's delivery-zone
	 * type.
	 */
	private void setStoreDetail() {

		if (Util.checkBranchOpen(branch)) {
			tvIsOpen.setText(getString(R.string.store_open));
			tvIsOpen.setBackgroundResource(R.drawable.border_tv_open);
		} else {
			tvIsOpen.setText(getString(R.string.store_close));
			tvIsOpen.setBackgroundResource(R.drawable.border_tv_close);
			if (branch.isHasPreOrdering()) {
			}
		}
		
		Collection<PaymentMethod> paymentMethods = branch.getPaymentMethods();

		ArrayList<String> orderTypes = new ArrayList<String>();
		ArrayList<String> paymentTypes = new ArrayList<String>();

		// Collects distinct order types and payment types from the branch's payment methods;
		// duplicates are kept out by the contains checks.
		for (int i = 0; i < paymentMethods.size(); i++) {
			PaymentMethod paymentMethod = (PaymentMethod) paymentMethods
					.toArray()[i];

			String orderType = paymentMethod.getOrderType();
			String paymentType = paymentMethod.getPaymentType();

			if (!orderTypes.contains(orderType)) {
				orderTypes.add(orderType);
			}
			if (!paymentTypes.contains(paymentType)) {
				paymentTypes.add(paymentType);
			}
		}

		// Each icon stays visible only when at least one payment method names its type.
		if (!orderTypes.contains("DELIVERY"))
			imgDelivery.setVisibility(View.GONE);
		if (!orderTypes.contains("COLLECTION"))
			imgCollection.setVisibility(View.GONE);
		if (!paymentTypes.contains("CARD") || "WOK CHINA".equals("HIFOOD"))
			imgCard.setVisibility(View.GONE);
		if (!paymentTypes.contains("CASH"))
			imgCash.setVisibility(View.GONE);

		// The whole payment-method row is hidden only when the branch has no payment methods at
		// all.
		if (orderTypes.size() == 0 && paymentTypes.size() == 0)
			viewPaymentMethod.setVisibility(View.GONE);


		StringBuffer address = new StringBuffer();
		if ("RESTAURANT".equals("PORTAL")) {
			Collection<CuisineType> cuisineTypes = branch.getCuisineTypes();
			for (int i = 0; i < cuisineTypes.size(); i++) {
				CuisineType cuisineType = (CuisineType) cuisineTypes.toArray()[i];
				address.append(cuisineType.getName());
				if (i != cuisineTypes.size() - 1) {
					address.append(", ");
				}
			}

		} else if ("WOK CHINA".equals("HAPPYVIEW")
				|| "WOK CHINA".equals("OLE GOURMET")) {
			if (branch.getAddressLine2().equals(""))
				address.append(branch.getAddressLine1() + ", "
						+ branch.getPostCode());
			else
				address.append(branch.getAddressLine1() + ", "
						+ branch.getAddressLine2() + ", " + branch.getPostCode());

		} else {
			if (branch.getAddressLine2() != null) {
				if (branch.getAddressLine2().equals(""))
					address.append(branch.getAddressLine1() + ", "
							+ branch.getPostCode());
				else
					address.append(branch.getAddressLine1() + ", "
							+ branch.getAddressLine2() + ", "
							+ branch.getPostCode());
			}
		}

		// A non-empty URL is loaded with Picasso, fitted and rounded, with no_image as placeholder
		// and on error; an empty URL hides the logo. A null URL leaves the logo as the layout
		// defines it.
		if (branch.getLocationWebLogoUrl() != null) {
			String locationWebLogoUrl = branch.getLocationWebLogoUrl();
			if (!locationWebLogoUrl.isEmpty()
					&& locationWebLogoUrl.length() > 0) {
				imgLogo.setVisibility(View.VISIBLE);
				Picasso.with(activity)
				.load(locationWebLogoUrl)
				.fit()
				.transform(transformation)
				.placeholder(R.drawable.no_image)
				.error(R.drawable.no_image)
						.into(imgLogo);
			} else
				imgLogo.setVisibility(View.INVISIBLE);
		}

		tvName.setText(String.valueOf(branch.getName()));
		tvAddress.setText(address);
		if (address.toString().equals("") || "WOK CHINA".equals("HKN"))
			tvAddress.setVisibility(View.INVISIBLE);

		// Rating needs both values from the three-argument constructor. For example, numberStar
		// 4.5 and count 12 show four and a half stars and "(12)".
		if (count != null && numberStar != null) {
			ratingBar.setRating(numberStar.floatValue());
			tvCountReviews.setText("(" + count + ")");
		} else
			lnReviews.setVisibility(View.GONE);

		// When every service is COLLECTION, or the list is empty, the delivery fee and minimum
		// order rows are hidden, since the loop never clears the flag.
		if (branch.getServices() != null) {
			boolean onlyCollection = true;
			Collection<Service> services = branch.getServices();
			for (Service service : services) {
				if (!service.getOrderType().equals("COLLECTION")) {
					onlyCollection = false;
					break;
				}
			}
			if (onlyCollection) {
				lnDeliveryFee.setVisibility(View.INVISIBLE);
				lnMinOrder.setVisibility(View.GONE);
			}
		}

		// ZIPCODE2 matches by the outward code plus one more character. The branch's own outward
		// code is shown, while fee and minimum are looked up with the activity's post code.
		if (activity.company.getDeliveryZoneType().equals("ZIPCODE2")) {
			String strOutCodeBranch = getOutCodeFromPostCode(branch
					.getPostCode());
			tvPostCode.setText(strOutCodeBranch);

			// For example, a search post code "AB1 2CD" yields "AB1" and "2" for the delivery
			// charge, and "AB1" alone for the minimum order.
			String strOutCodeSearch = getOutCodeFromPostCode(activity.postCode);
			String strSecondPartCodeSearch = getSecondPartCodeFromPostCode(activity.postCode);
			String deliveryCharge = getDeliveryCharge(strOutCodeSearch,
					strSecondPartCodeSearch, branch.getDeliveryZones());
			tvDeliveryFee.setText(deliveryCharge);

			String minDeliveryAmount = getMinDeliveryAmount(strOutCodeSearch,
					branch.getDeliveryZones());
			tvMinOrder.setText(minDeliveryAmount);
		} else if (activity.company.getDeliveryZoneType().equals(
				"CITYAREA")) {
			tvPostCode.setVisibility(View.GONE);
			// CITYAREA looks up the zone by the activity's city and area, using empty strings when
			// either is null. No match leaves the fee and minimum texts as the layout set them.
			DeliveryZone deliveryZone = getDeliveryZone(branch,
					(activity.city != null) ? activity.city.getCity()
							: "",
					(activity.area != null) ? activity.area
							.getArea() : "");

			if (deliveryZone != null) {

				tvPostCode.setText(deliveryZone.getArea());

				double deliveryFee = deliveryZone.getDeliveryFee().doubleValue();
				String strDeliveryCharge;
				// A zone fee of exactly 0 shows "FREE"; otherwise it is formatted in the company
				// currency. The minimum order is always formatted, even at 0.
				if (deliveryFee == 0) {
					strDeliveryCharge = "FREE";
				} else {
					strDeliveryCharge = Util.convertStringCurrencyFomatter(activity.company,
							deliveryFee);
				}
				tvDeliveryFee.setText(strDeliveryCharge);

				double minimumDelivery = deliveryZone.getMinimumDelivery().doubleValue();
				String strMin = Util.convertStringCurrencyFomatter(activity.company,
						minimumDelivery);
				tvMinOrder.setText(strMin);
			}
		}else if (activity.company.getDeliveryZoneType().equals(
				"ZIPCODE")) {
			// ZIPCODE needs an exact, case-insensitive zone match on the activity's full post
			// code; without one, fee and minimum are left unchanged.
			tvPostCode.setText(branch.getPostCode());
			DeliveryZone deliveryZone = getDeliveryZone(branch,
					activity.postCode);
			if (deliveryZone != null) {
				double deliveryFee = deliveryZone.getDeliveryFee().doubleValue();
				String strDeliveryCharge;
				if (deliveryFee == 0) {
					strDeliveryCharge = "FREE";
				} else {
					strDeliveryCharge = Util.convertStringCurrencyFomatter(activity.company,
							deliveryFee);
				}
				tvDeliveryFee.setText(strDeliveryCharge);
				double minimumDelivery = deliveryZone.getMinimumDelivery().doubleValue();
				String strMin = Util.convertStringCurrencyFomatter(activity.company,
						minimumDelivery);
				tvMinOrder.setText(strMin);
			}
		}
		
	}
	
	/**
	 * Returns the zone whose zip code equals the search code, ignoring case, or null. The loop has
	 * no break, so if several zones match, the last one is returned.
	 */
	private DeliveryZone getDeliveryZone(Branch item, String postCodeSearch) {

		DeliveryZone deliveryZone = null;
		for (DeliveryZone thisDeliveryZone : item
				.getDeliveryZones()) {
			// The search code must be non-null, since toLowerCase is called on it.
			if (thisDeliveryZone.getZipCode().toLowerCase()
					.equals(postCodeSearch.toLowerCase())) {
				deliveryZone = thisDeliveryZone;
			}
		}
		return deliveryZone;
	}

	/**
	 * Both area and city must match, ignoring case; as with the zip lookup the last matching zone
	 * wins and null means no match.
	 */
	private DeliveryZone getDeliveryZone(Branch item, String strCity,
			String strArea) {

		DeliveryZone deliveryZone = null;
		for (DeliveryZone thisDeliveryZone : item
				.getDeliveryZones()) {
			if (thisDeliveryZone.getArea().toLowerCase()
					.equals(strArea.toLowerCase())
					&& thisDeliveryZone.getCity().toLowerCase()
							.equals(strCity.toLowerCase())) {
				deliveryZone = thisDeliveryZone;
			}
		}
		return deliveryZone;
	}

	/**
	 * Returns the formatted minimum of the first zone whose first-part zip code matches the
	 * outward code, ignoring case; with no match the result is the formatted value of 0.
	 */
	private String getMinDeliveryAmount(String strOutCodeSearch,
			Collection<DeliveryZone> deliveryZones) {

		double minimumDelivery = 0;
		for (DeliveryZone deliveryZone : deliveryZones) {

			String tmpOutCode = deliveryZone.getFirstPartZipCode();
			if (tmpOutCode.toLowerCase().equals(
					strOutCodeSearch.toLowerCase())) {
				minimumDelivery = deliveryZone.getMinimumDelivery().doubleValue();
				break;
			}
		}
		return Util.convertStringCurrencyFomatter(activity.company, minimumDelivery);
	}

	/**
	 * Tries the exact outward code plus second part first, then falls back to the first zone with
	 * the same outward code. For example, with a search of "AB1"/"2" and zones AB1/2 at 3.00 and
	 * AB1/5 at 2.50 the fee is 3.00; without the AB1/2 zone it is 2.50.
	 */
	private String getDeliveryCharge(String strOutCodeSearch,
			String strSecondPartCodeSearch,
			Collection<DeliveryZone> deliveryZones) {

		double deliveryFee = 0;
		boolean hadSecondPartCode = false;
		for (DeliveryZone deliveryZone : deliveryZones) {

			String tmpOutCode = deliveryZone.getFirstPartZipCode();
			String tmpSecondPart = deliveryZone.getSecondPartZipCode();
			if (tmpOutCode.toLowerCase().equals(
					strOutCodeSearch.toLowerCase())
					&& tmpSecondPart.toLowerCase().equals(
							strSecondPartCodeSearch.toLowerCase())) {
				hadSecondPartCode = true;
				deliveryFee = deliveryZone.getDeliveryFee().doubleValue();
				break;
			}
		}
		// The fallback runs only when no zone matched both parts.
		if (!hadSecondPartCode) {
			for (DeliveryZone deliveryZone : deliveryZones) {

				String tmpOutCode = deliveryZone.getFirstPartZipCode();
				if (tmpOutCode.toLowerCase().equals(
						strOutCodeSearch.toLowerCase())) {
					deliveryFee = deliveryZone.getDeliveryFee().doubleValue();
					break;
				}
			}
		}

		String strDeliveryCharge;
		// No matching zone leaves the fee at 0, so an unmatched code shows "FREE", the same as a
		// zone with a zero fee.
		if (deliveryFee == 0) {
			strDeliveryCharge = "FREE";
		} else {
			strDeliveryCharge = Util.convertStringCurrencyFomatter(activity.company, deliveryFee);
		}

		return strDeliveryCharge;
	}
	
	/**
	 * Returns everything except the last three characters, with spaces removed; null or empty
	 * input gives "".
	 */
	private String getOutCodeFromPostCode(String postCode) {
		String strOutCode = "";
		if (postCode != null && !postCode.equals("")) {
			// For example, "AB1 2CD" has length 7, so outEnd is 4, giving "AB1 " and then "AB1".
			// "AB12CD" also gives "AB1". Input shorter than three characters makes the index
			// negative and substring throws.
			int outEnd = postCode.length() - 3;
			strOutCode = postCode.substring(0, outEnd).replace(" ", "");
		}
		return strOutCode;
	}

	/**
	 * Takes the first character of the last three after removing spaces. For example, "AB1 2CD"
	 * becomes "AB12CD" and gives "2". The input needs at least three non-space characters.
	 */
	private String getSecondPartCodeFromPostCode(String postCode) {
		String strSecondPartCode = "";
		if (postCode != null && !postCode.equals("")) {
			String strRemoveSpace = postCode.toString().replace(" ", "");
			strSecondPartCode = strRemoveSpace.substring(strRemoveSpace.length() - 3,
					strRemoveSpace.length() - 2).replace(" ", "");
		}
		return strSecondPartCode;
	}
	
	/**
	 * Adds product price times quantity for each basket item, then adds option price times
	 * quantity for each option. An option entry whose option is null adds nothing. For example, a
	 * 5.00 product with quantity 2 and one null option adds 10.00.
	 */
	public void setBasket() {
		double totalPrice = 0;
		int countItem = 0;
		for (int i = 0; i < activity.orderItems.size(); i++) {
			OrderItem orderItem = (OrderItem) activity.orderItems.toArray()[i];
			totalPrice = totalPrice
					+ (orderItem.getProduct().getPrice().doubleValue() * orderItem
							.getQuantity());

			for (int j = 0; j < orderItem.getOrderItemOptions().size(); j++) {
				OrderItemOption orderItemOption = (OrderItemOption) orderItem
						.getOrderItemOptions().toArray()[j];
				if (orderItemOption.getOption() != null)
					totalPrice = totalPrice
							+ (orderItemOption.getOption().getPrice().doubleValue() * orderItem
									.getQuantity());
			}
		}

		// The item count is the sum of quantities, not the number of lines; for example, lines
		// with quantities 2 and 1 show "3".
		for (OrderItem orderItem : activity.orderItems) {
			countItem = countItem + orderItem.getQuantity();
		}

		// Both the count and the formatted total are written straight to the basket bar, so
		// calling this again after the basket changes refreshes it.
		tvAmountBasket.setText("" + countItem);
		if ("WOK CHINA".equals("JUJE EXPRESS"))
			tvAmountBasket.setText(""
					+ Util.toPersianNumber(String.valueOf(countItem)));
		tvBasket.setText(Util.convertStringCurrencyFomatter(activity.company, totalPrice));
	}

	/**
	 * Binds every view used elsewhere and registers this fragment as click listener. It must run
	 * before any method that writes to these views or uses the rounded transformation.
	 */
	private void init(View view) {
		// Ten dp rounded corners with no visible border; oval(false) keeps a rounded rectangle
		// rather than a circle.
		transformation = new RoundedTransformationBuilder()
		.borderColor(Color.BLACK).borderWidthDp(0).cornerRadiusDp(10)
		.oval(false).build();

		frTitle = (FrameLayout) view.findViewById(R.id.fr_title);

		imgLogo = (ImageView) view.findViewById(R.id.img_picture);
		imgDelivery = (ImageView) view.findViewById(R.id.img_delivery);
		imgCollection = (ImageView) view.findViewById(R.id.img_collection);
		imgCard = (ImageView) view.findViewById(R.id.img_card);
		imgCash = (ImageView) view.findViewById(R.id.img_cash);
		viewPaymentMethod = view.findViewById(R.id.view_paymentMethod);

		tvName = (TextView) view.findViewById(R.id.tv_name);
		tvAddress = (TextView) view.findViewById(R.id.tv_address);
		tvDeliveryFee = (TextView) view.findViewById(R.id.tv_delivery_fee);
		tvMinOrder = (TextView) view.findViewById(R.id.tv_min_order);
		tvPostCode = (TextView) view.findViewById(R.id.tv_post_code);
		tvIsOpen = (TextView) view.findViewById(R.id.tv_is_open);

		imgBack = (ImageView) view.findViewById(R.id.img_back);
		imgBasket = (ImageView) view.findViewById(R.id.img_basket);
		imgInfo = (ImageView) view.findViewById(R.id.img_info);

		tvBasket = (TextView) view.findViewById(R.id.tv_basket);
		lnBasket = (LinearLayout) view.findViewById(R.id.ln_basket);
		lnOff = (LinearLayout) view.findViewById(R.id.ln_off);
		lnDeliveryFee = (LinearLayout) view.findViewById(R.id.ln_delivery_fee);
		lnMinOrder = (LinearLayout) view.findViewById(R.id.ln_min_order);
		lnReviews = (LinearLayout) view.findViewById(R.id.ln_reviews);

		ratingBar = (RatingBar) view.findViewById(R.id.rate_num_star);
		tvCountReviews = (TextView) view.findViewById(R.id.tv_count_reviews);
		tvAmountBasket = (TextView) view.findViewById(R.id.tv_amount_basket);

		mTabView = (ScrollableTabView) view.findViewById(R.id.tab_view);
		
		mRecyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
		lnRecyclerView = (LinearLayout) view.findViewById(R.id.ln_recyclerView);
		imgBack.setOnClickListener(this);
		lnBasket.setOnClickListener(this);
		imgInfo.setOnClickListener(this);

		 if("WOK CHINA".equals("FERAS SWEETS")){
		 Util.overrideFonts(activity, view);
		 }
		 if("WOK CHINA".equals("MERGELLINA")){
		 Util.overrideFontsBodoni(activity, view);
		 }
		 if("WOK CHINA".equals("MELANZANA")){
		 Util.overrideFontsBaskerville(activity, view);
		 }
	}

	/**
	 * Back dismisses the dialog, the basket row opens BasketDialog with the activity's order
	 * items, and info opens InfoDialog with the same branch, count and stars. Both child dialogs
	 * use the child fragment manager.
	 */
	@Override
	public void onClick(View v) {

		if (v == imgBack) {
			dismiss();
		} else if (v == lnBasket) {
			BasketDialog basketDialog = new BasketDialog(activity.orderItems);
			basketDialog.show(getChildFragmentManager(), "");
		} else if (v == imgInfo) {
			InfoDialog infoDialog = new InfoDialog(branch, count, numberStar);
			infoDialog.show(getChildFragmentManager(), "");

			// Disables the info icon for 2500 ms after opening, so a second tap in that window
			// does nothing instead of opening another InfoDialog.
			imgInfo.setEnabled(false);
			imgInfo.postDelayed(new Runnable() {

				@Override
				public void run() {
					imgInfo.setEnabled(true);
				}
			}, 2500);

		}
	}

	/**
	 * Returns the live static list itself, so callers see later additions and removals.
	 */
	public static List<MenuDialog> getInstances() {
		return instances;
	}

	/**
	 * Sets item offsets for an evenly spaced grid. With includeEdge, outer edges get the full
	 * spacing and the gap between columns adds up to one spacing; without it, only inner gaps get
	 * spacing.
	 */
	public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

		private int spanCount;
		private int spacing;
		private boolean includeEdge;

		public GridSpacingItemDecoration(int spanCount, int spacing,
				boolean includeEdge) {
			this.spanCount = spanCount;
			this.spacing = spacing;
			this.includeEdge = includeEdge;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent, RecyclerView.State state) {
			int position = parent.getChildAdapterPosition(view); // item position
			int column = position % spanCount; // item column

			// For spanCount 2 and spacing 10: column 0 gets left 10 and right 5, and column 1 gets
			// left 5 and right 10. The middle gap is 5 + 5 = 10, matching the outer edges. Only
			// the first row gets top spacing, and every item gets bottom spacing.
			if (includeEdge) {
				outRect.left = spacing - column * spacing / spanCount;
				outRect.right = (column + 1) * spacing / spanCount;

				if (position < spanCount) { // top edge
					outRect.top = spacing;
				}
				outRect.bottom = spacing; // item bottom
			} else {
				// For spanCount 2 and spacing 10: column 0 gets left 0 and right 5, and column 1
				// gets left 5 and right 0. Rows after the first get top spacing.
				outRect.left = column * spacing / spanCount;
				outRect.right = spacing - (column + 1) * spacing / spanCount;
				if (position >= spanCount) {
					outRect.top = spacing; // item top
				}
			}
		}
	}
	
	/**
	 * Fetches the full product by id on a background thread behind a non-cancelable progress
	 * dialog; any exception becomes null and shows an error toast.
	 */
	private void getProductMenu(final int productId) {

		mProgressBar = new ProgressDialog(getActivity());
		mProgressBar.setCancelable(false);
		mProgressBar.setMessage("Waiting ...");
		mProgressBar.show();

		final ProductService productService = new ProductService();
		productService.setRestTemplate(new RestTemplate());

		new AsyncTask<Void, Void, Product>() {

			@Override
			protected Product doInBackground(Void... params) {
				Product product = null;
				try {
					product = productService.findProductByProductId(productId);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return product;
			}

			@Override
			protected void onPostExecute(Product product) {
				if (product != null) {
					mProgressBar.cancel();

					// Opens the add-item dialog with the loaded menu and full product, so menu
					// must already be set by createGroupList or createGroupListStores.
					AddItemDialog addItemDialog = new AddItemDialog(menu, 0, 0,
							null, product);
					addItemDialog.show(getChildFragmentManager(), "");

				} else {
					mProgressBar.cancel();
					Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG)
							.show();
				}

			}

		}.execute();
	}
	
	/**
	 * Converts density-independent pixels to whole pixels for this display; for example, 10 dp at
	 * density 2.0 gives 20 px.
	 */
	private int dpToPx(int dp) {
		Resources r = getResources();
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, r.getDisplayMetrics()));
	}

}
