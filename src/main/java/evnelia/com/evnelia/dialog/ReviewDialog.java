/*
 * Collects three star ratings and a comment for one order and posts them to the server as a new
 * review. The ratings are checked first, then connectivity, and only then is a Review built from
 * the ratings, the order, the branch and the activity's customer and company. The insert runs off
 * the main thread behind a non-cancelable progress dialog. On success this dialog and any open
 * dialog tagged "order_history_detail" are closed; on failure only a toast is shown and the user
 * can submit again.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.Review;
import com.selnenix.core.request.api.v1.CreateReviewRequest;
import com.selnenix.core.service.api.v1.ReviewService;
import com.google.gson.Gson;
import com.norlarex.R;

import java.math.BigDecimal;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

/**
 * Dialog that collects three ratings and a comment for one order and posts them as a new review.
 * Branch and order come through the two-argument constructor; an instance rebuilt by the system
 * with the empty constructor takes both from its saved state.
 */
public class ReviewDialog extends DialogFragment implements View.OnClickListener {
	/**
	 * Built in onCreateView, so onClick depends on the view having been created.
	 */
	private CheckConnectInternet checkConnectInternet;
	/**
	 * Cast in onCreateView, so this dialog only works inside MainActivity; createReview also reads
	 * its customer and company, which must be set by then.
	 */
	private MainActivity activity;
	private Button btnSubmit;
	private ImageView imgBack;
	private TextView edtComment;
	private RatingBar ratingBarValueOfMoney, ratingBarDeliveryService, ratingBarFoodQuality;

	/**
	 * Set by the constructor or restored in onCreate; createReview reads the ids of this and
	 * branch, so both must be non-null by submit time.
	 */
	private CustomerOrder customerOrder;
	private Branch branch;

	public ReviewDialog() {

	}

	@SuppressLint("ValidFragment")
	public ReviewDialog(Branch branch, CustomerOrder customerOrder) {
		this.branch = branch;
		this.customerOrder = customerOrder;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
		// Restores only when branch is null, which is the case after the system rebuilds the
		// dialog with the empty constructor; an instance built with both values keeps its own
		// fields.
		if (branch == null && savedInstanceState != null) {
			branch = new Gson().fromJson(savedInstanceState.getString("branch"), Branch.class);
			customerOrder = new Gson().fromJson(savedInstanceState.getString("customerOrder"), CustomerOrder.class);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored as JSON strings so the model classes need no Parcelable support; onCreate parses
		// them back.
		outState.putString("branch", new Gson().toJson(branch));
		outState.putString("customerOrder", new Gson().toJson(customerOrder));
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
	public void onStart() {
		super.onStart();
		// getDialog() is null when the fragment is added as a plain fragment instead of being
		// shown as a dialog.
		if (getDialog() != null)
			getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Assigned before init so the font helpers and later toasts have a context.
		activity = (MainActivity) getActivity();
		checkConnectInternet = new CheckConnectInternet(activity);
		View convertView = inflater.inflate(R.layout.dialog_review, container, false);
		init(convertView);
		return convertView;
	}

	private void init(final View convertView) {
		imgBack = (ImageView) convertView.findViewById(R.id.img_back);
		btnSubmit = (Button) convertView.findViewById(R.id.btn_submit);
		ratingBarValueOfMoney = (RatingBar) convertView.findViewById(R.id.rate_value_for_money);
		ratingBarDeliveryService = (RatingBar)convertView.findViewById(R.id.rate_delivery_service);
		ratingBarFoodQuality = (RatingBar)convertView.findViewById(R.id.rate_food_quality);
		edtComment = (TextView)convertView.findViewById(R.id.edt_comment);

		imgBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		// brand-specific fonts
		if ("STORE ONE".equals("STORE TWO")) {
			Util.overrideFonts(activity, convertView);
		}
		if ("STORE ONE".equals("STORE THREE")) {
			Util.overrideFontsBodoni(activity, convertView);
		}
		if ("STORE ONE".equals("STORE FOUR")) {
			Util.overrideFontsBaskerville(activity, convertView);
		}
	}

	private boolean checkValidate(){
		// A rating of 0 means no star was set. The checks run in order, so only the first missing
		// rating is reported, e.g. with value for money and delivery both empty, only the
		// value-for-money message appears.
		if (ratingBarValueOfMoney.getRating() == 0) {
			Toast.makeText(activity,activity.getResources().getString(R.string.value_money_required),Toast.LENGTH_LONG).show();
			return false;
		}else
		if (ratingBarDeliveryService.getRating() == 0) {
			Toast.makeText(activity,activity.getResources().getString(R.string.delivery_service_required),Toast.LENGTH_LONG).show();
			return false;
		}else
		if (ratingBarFoodQuality.getRating() == 0) {
			Toast.makeText(activity,activity.getResources().getString(R.string.food_quality_required),Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	private void createReview(){
		Review review = new Review();

		review.setStatus("DISABLED");
		// The float rating widens to double, so 3.5 stars becomes BigDecimal 3.5 and 4 stars
		// becomes 4.0.
		review.setValueForMoney(BigDecimal.valueOf(ratingBarValueOfMoney.getRating()));
		review.setDeliveryService(BigDecimal.valueOf(ratingBarDeliveryService.getRating()));
		review.setFoodQuality(BigDecimal.valueOf(ratingBarFoodQuality.getRating()));
		review.setComment(edtComment.getText().toString());

		review.setCustomerOrderId(customerOrder.getId());
		review.setCustomerId(activity.customer.getId());
		review.setCompanyId(activity.company.getId());
		review.setBranchId(branch.getId());

		setReview(review);
	}

	/**
	 * Kept as a field so onPostExecute, which runs later on the main thread, can cancel it.
	 */
	private ProgressDialog mProgressBar;
	private void setReview(Review review){
		// show progress bar
		mProgressBar = new ProgressDialog(activity);
		// Not cancelable, so the user cannot close it or resubmit while the request is in flight.
		mProgressBar.setCancelable(false);
		mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
		mProgressBar.show();

		final CreateReviewRequest createReviewRequest = new CreateReviewRequest();
		createReviewRequest.setReview(review);
		final ReviewService reviewService = new ReviewService();
		reviewService.setRestTemplate(new RestTemplate());
		AsyncTask<Void, Void, Review> task =new AsyncTask<Void, Void, Review>(){
			@Override
			protected Review doInBackground(Void... params) {
				Review review = null;
				// Any exception is caught and null is returned, which onPostExecute treats as
				// failure.
				try {
					review = reviewService.insert(createReviewRequest);
				}catch (Exception e){
					e.printStackTrace();
					return review;
				}

				return review;
			}

			@Override
			protected void onPostExecute(Review review) {
				if (review != null){
					mProgressBar.cancel();

					// The order detail dialog is closed as well. dismissAllowingStateLoss avoids
					// an IllegalStateException if the activity has already saved its state when
					// the response arrives.
					Fragment orderDetail = activity.getSupportFragmentManager().findFragmentByTag("order_history_detail");
					if (orderDetail != null) {
						DialogFragment df = (DialogFragment) orderDetail;
						df.dismissAllowingStateLoss();
					}
					dismissAllowingStateLoss();

					Toast.makeText(activity, activity.getResources().getString(R.string.review_success), Toast.LENGTH_LONG).show();
				}else{
					mProgressBar.cancel();
					Toast.makeText(activity, "Reponse Error", Toast.LENGTH_LONG).show();
				}
			}
		};
		task.execute();
	}

	@Override
	public void onClick(View v) {
		// Closing with the back image sends nothing.
		if (v == imgBack) {
			this.dismiss();
		}else
		if (v == btnSubmit){
			// Validation runs first, so a toast about a missing rating takes priority over the
			// no-internet toast.
			if (checkValidate()){
				if (checkConnectInternet.checkMobileInternetConnect()){
					createReview();
				}else{
					Toast.makeText(activity, getString(R.string.no_internet),Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
