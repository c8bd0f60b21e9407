/*
 * Shows a paged list of reviews for one company branch, with an average-rating and review-count
 * header above it. Each page is fetched in the background. For every review on the page, two more
 * chained background requests look up the customer's first name and then the order date. When the
 * chain that matches the page's last review finishes, the enabled reviews are appended and the
 * list is redrawn. Scrolling to the bottom asks for the next page, and offset, isDataReturned and
 * isLoadedAll carry the paging state between calls.
 */
package evnelia.com.evnelia.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.Review;
import com.selnenix.core.service.CustomerOrderService;
import com.selnenix.core.service.api.v1.CustomerService;
import com.selnenix.core.service.api.v1.ReviewService;
import com.google.gson.Gson;
import com.norlarex.R;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.LinkedList;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.ReviewAdapter;
import evnelia.com.evnelia.util.Util;

@SuppressLint("ValidFragment")
public class FragmentReviewStore extends Fragment {
	private MainActivity activity;
	private ReviewAdapter reviewAdapter;
	private ListView listView;
	private ProgressDialog mProgressBar;
	private LinearLayout lnNoReviews, lnRateTotal;
	/**
	 * Page size and the start index of the next page to request; offset grows by LIMIT after each
	 * non-empty page, so the third request asks for offset 20.
	 */
	private int LIMIT = 10,offset = 0;
	/**
	 * isDataReturned is false while a page is being fetched and gates the scroll trigger;
	 * isLoadedAll turns true once a page comes back shorter than LIMIT.
	 */
	private boolean  isDataReturned = false,isLoadedAll = false,isRefreshing = false;
	private Company company;
	private Branch branch;
	/**
	 * Enabled reviews from every page loaded so far, in arrival order; the adapter is rebuilt over
	 * this whole collection after each page.
	 */
	private Collection<Review> reviewsAll = new LinkedList<Review>();
	private TextView tvCountReview,tvNumStar;
	private RatingBar ratingBarNumStar;
	private ProgressBar proBar;
	/**
	 * Total review count and average star rating for the header; if either is null the header is
	 * hidden.
	 */
	private Integer count;
	private Double numStar;


	public FragmentReviewStore() { }
	/**
	 * Fields set here are read in init(); with the no-argument constructor they come from the
	 * saved state.
	 */
	public FragmentReviewStore(Branch branch, Company company, Integer count, Double numStar) {
		this.company = company;
		this.branch = branch;
		this.count = count;
		this.numStar = numStar;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores state only when the argument constructor did not run (branch is null) and the
		// system passed saved state; branch and company come back as new objects parsed from JSON.
		if (branch == null && savedInstanceState != null) {
			branch = new Gson().fromJson(savedInstanceState.getString("branch"), Branch.class);
			company = new Gson().fromJson(savedInstanceState.getString("company"), Company.class);
			count = (Integer) savedInstanceState.getSerializable("count");
			numStar = (Double) savedInstanceState.getSerializable("numStar");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Branch and company are kept as Gson JSON strings, which onCreate parses back; count and
		// numStar fit as Serializable because Integer and Double are.
		outState.putString("branch", new Gson().toJson(branch));
		outState.putString("company", new Gson().toJson(company));
		outState.putSerializable("count", count);
		outState.putSerializable("numStar", numStar);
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
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the page becomes visible a load with the modal dialog runs; offset is not
		// reset, so it continues from the current page.
		if (isVisibleToUser) {
			getReviews(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host must be a MainActivity or this cast throws.
		activity = (MainActivity)getActivity();
		View view  = inflater.inflate(R.layout.fragment_review_store,container,false);

		init(view);
		return view;
	}

	private void init(View view) {
		lnNoReviews = (LinearLayout) view.findViewById(R.id.ln_no_reviews);
		lnRateTotal = (LinearLayout) view.findViewById(R.id.ln_rate_total);
		proBar = (ProgressBar)view.findViewById(R.id.pro_bar);
		ratingBarNumStar = (RatingBar)view.findViewById(R.id.rate_num_star);
		tvCountReview = (TextView)view.findViewById(R.id.tv_count_reviews);
		tvNumStar = (TextView)view.findViewById(R.id.tv_num_star);
		listView = (ListView)view.findViewById(R.id.list_view);
		listView.setOnItemClickListener(null);

		if("GOLDEN BOWL".equals("SUGAR LANE"))
			Util.overrideFonts(getActivity(), view);
		if("GOLDEN BOWL".equals("PORTO BELLO"))
			Util.overrideFontsBodoni(getActivity(), view);
		if("GOLDEN BOWL".equals("VERDE CASA"))
			Util.overrideFontsBaskerville(getActivity(), view);


		// Example: numStar 4.333 and count 12 set the rating bar to 4.333, put 12 between the
		// base_on and reviews strings, and show "4.33 / 5".
		if(count != null && numStar != null) {
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(2);

			ratingBarNumStar.setRating(numStar.floatValue());
			tvCountReview.setText(getResources().getString(R.string.base_on) + " " + count + " " + getResources().getString(R.string.reviews));
			tvNumStar.setText(df.format(numStar.floatValue())+" / 5");
		}else{
			lnRateTotal.setVisibility(View.GONE);
		}
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
				// Loads more only when the last row is the adapter's final item, its bottom edge
				// is inside the list, no fetch is in flight and no short page was seen; because
				// getReviews clears isDataReturned at once, repeated onScroll calls do not start
				// duplicate requests.
				if (listView.getAdapter() != null){
					if (listView.getChildAt(listView.getChildCount()-1) != null && listView.getLastVisiblePosition() == listView.getAdapter().getCount() -1 &&
							listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight() && isDataReturned && !isLoadedAll){

						proBar.setVisibility(View.VISIBLE);
						getReviews(true);
					}
				}
			}
		});
	}

	/**
	 * isLoadMore false shows a non-cancelable modal dialog; true relies on the footer proBar that
	 * the scroll listener already made visible.
	 */
	private void getReviews(final  boolean isLoadMore){
		// Cleared first so the scroll listener cannot start another load until setReviews sets it
		// true again.
		isDataReturned= false;
		if(!isLoadMore){
			mProgressBar = new ProgressDialog(activity);
			mProgressBar.setCancelable(false);
			mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
			mProgressBar.show();
		}

		final ReviewService reviewService = new ReviewService();
		reviewService.setRestTemplate(new RestTemplate());

		new AsyncTask<Void, Void, Collection<Review>>() {
			@SuppressWarnings("unchecked")
			@Override
			protected Collection<Review> doInBackground(Void... params) {
				Collection<Review> response = null;
				try {
					// Any exception is printed and becomes a null result, which onPostExecute
					// handles as a failed request.
					response = reviewService.findReviews(offset, LIMIT,company.getId(), branch.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
			}
			@Override
			protected void onPostExecute(Collection<Review> res) {
				// onPostExecute runs on the UI thread, so views and paging fields are only touched
				// there.
				if (res != null) {
					getCustomerAll(res);
				} else {
					if(!isLoadMore){
						mProgressBar.cancel();
					}
					proBar.setVisibility(View.GONE);
					Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();
	}

	private void getCustomerAll(Collection<Review> response){
		for(Review r : response){
			getCustomer(r,response);
		}
		// An empty page starts no chains, so nothing would reach setReviews; the spinners are
		// hidden here instead.
		if(response.size() == 0){
			proBar.setVisibility(View.GONE);
			mProgressBar.cancel();
		}
	}

	/**
	 * Runs for each review alongside the others; the name is set only when the lookup succeeds,
	 * but the chain always goes on to getOrderDate so the page can still finish.
	 */
	private void getCustomer(final Review review, final Collection<Review> response){
		final CustomerService customerService = new CustomerService();
		customerService.setRestTemplate(new RestTemplate());

		new AsyncTask<Void, Void, Customer>() {
			@SuppressWarnings("unchecked")
			@Override
			protected Customer doInBackground(Void... params) {
				Customer customer = null;
				try {
					customer = customerService.findCustomerByID(review.getCustomerId());
				}catch(Exception e) {
					e.printStackTrace();
				}
				return customer;
			}
			@Override
			protected void onPostExecute(Customer customer) {
				if(customer != null){
					review.setNameCustomer(customer.getFirstName());
				}

				getOrderDate(review,response);
			}

		}.execute();
	}
	/**
	 * Second step of the per-review chain: fetches the review's order, passing "orderitems", and
	 * copies its date into the review.
	 */
	private void getOrderDate(final Review review, final Collection<Review> response){
		final CustomerOrderService customerOrderService = new CustomerOrderService();
		customerOrderService.setRestTemplate(new RestTemplate());

		new AsyncTask<Void, Void, CustomerOrder>() {
			@SuppressWarnings("unchecked")
			@Override
			protected CustomerOrder doInBackground(Void... params) {
				CustomerOrder customerOrder = null;
				try {
					customerOrder = customerOrderService.findCustomerOrderByID(review.getCustomerOrderId(),"orderitems");
				}catch(Exception e) {
					e.printStackTrace();
				}
				return customerOrder;

			}
			@Override
			protected void onPostExecute(CustomerOrder customerOrder) {
				if(customerOrder != null){
					review.setOrderDate(customerOrder.getOrderDate());
				}
				// The page is handed to setReviews from the callback of the review whose id equals
				// the id of the collection's last element.
				if(review.getId() == ((Review)response.toArray()[response.size()-1]).getId()){
					setReviews(response);
				}
			}

		}.execute();
	}

	private void setReviews(Collection<Review> response){
		proBar.setVisibility(View.GONE);
		if(response.size() > 0) {

			for (Review  r : response ) {
				// Only reviews whose status is ENABLED are kept, yet skipped ones still count
				// toward the page size used below.
				if(r.getStatus().equals("ENABLED")) {
					reviewsAll.add(r);
				}
			}

			offset += LIMIT;
			// Example: a page of 7 with LIMIT 10 marks the list complete, so the scroll listener
			// stops requesting more.
			isLoadedAll = response.size() < LIMIT;

			isDataReturned = true;
			isRefreshing = false;
			lnNoReviews.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			reviewAdapter = new ReviewAdapter(activity,reviewsAll);
			listView.setAdapter(reviewAdapter);
			// Scrolls to offset - LIMIT, for example 10 after the second page, which is where that
			// page begins when no review was filtered out.
			listView.setSelection(offset -LIMIT);

			mProgressBar.cancel();
		//Render No Data
		}else if(reviewsAll.size() == 0){
			isDataReturned = true;
			lnNoReviews.setVisibility(View.VISIBLE);
			mProgressBar.cancel();
		}else{
			mProgressBar.cancel();
		}
	}
}
