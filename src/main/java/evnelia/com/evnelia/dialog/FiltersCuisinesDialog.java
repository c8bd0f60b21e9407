/*
 * Lets the user pick cuisines from the distinct set offered by a given list of branches. It then
 * fetches the branches serving those cuisines and hands them to FiltersCuisinesListener before
 * closing. Building the view merges the branches' cuisine types into cuisineTypes, and Apply joins
 * the chosen names with commas, stores the selection on the activity and calls getBranches. When
 * any returned branch has reviews, each branch gets a review-count request and then an
 * average-score request, and the shared pendingReviews counter decides when all are done. A
 * progress dialog shown on Apply is cancelled on every ending path.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CuisineType;
import com.selnenix.core.service.api.v1.BranchService;
import com.selnenix.core.service.api.v1.ReviewService;
import com.google.gson.Gson;
import com.norlarex.R;
import com.selnenix.evnelia.util.Constants;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.CuisinesAdapter;
import evnelia.com.evnelia.listener.FiltersCuisinesListener;
import evnelia.com.evnelia.util.Util;

@SuppressLint("ValidFragment")
public class FiltersCuisinesDialog extends DialogFragment implements View.OnClickListener {
	
	private MainActivity activity;
	private FrameLayout frTitle;
	private ImageView imgBack;
	private Button btnApply;
	private ListView listView;
	private CuisinesAdapter cuisinesAdapter;
	/**
	 * Merged, de-duplicated cuisines in first-seen order; a cuisine's list index is the adapter
	 * position that Apply maps checked rows back to.
	 */
	private Collection<CuisineType> cuisineTypes = new LinkedList<CuisineType>();
	private LinearLayout lnContainer;
	private CheckBox ckAll;
	private Collection<Branch> branches;
	private ProgressDialog mProgressBar;
	/**
	 * Number of branches whose review requests have not yet finished; set in getReviewsAll and
	 * decremented in getNumberReview.
	 */
	private int pendingReviews;
	
	public FiltersCuisinesDialog() {
	}

	/**
	 * Branches normally arrive here; after the system recreates the fragment through the
	 * no-argument constructor they come back from saved state instead.
	 */
	public FiltersCuisinesDialog(Collection<Branch> branches) {
		this.branches = branches;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
		// Restores only when no branches were passed in, parsing the JSON array written by
		// onSaveInstanceState.
		if (branches == null && savedInstanceState != null) {
			branches = Arrays.asList(new Gson().fromJson(savedInstanceState.getString("branches"), Branch[].class));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("branches", new Gson().toJson(branches));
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
		if (getDialog() != null) {
			// add animation
			getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (MainActivity) getActivity();
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_filters_cuisines, container, false);
		init(view);
		// Must follow init, because getCuisines uses listView and ckAll; it also needs branches to
		// be non-null.
		getCuisines();
		return view;
	}
	
	/**
	 * Merges by id and sets each entry's number to how many branches offer it. Example: branch A
	 * has Italian (id 3), and branch B has Italian (id 3) and Thai (id 5). The result is Italian
	 * with number 2 and Thai with number 1.
	 */
	private void getCuisines() {
		CuisineType cuisineTypeAll = new CuisineType();
		cuisineTypeAll.setName("All Cuisines");
		cuisineTypeAll.setNumber(1);
		
		for (Branch thisBranch: branches) {
			for (CuisineType thisBranchCuisineType: thisBranch.getCuisineTypes()) {
				thisBranchCuisineType.setNumber(1);
				if (cuisineTypes.isEmpty()) {
					cuisineTypes.add(thisBranchCuisineType);
				} else {
					boolean isFound = false;
					for (CuisineType thisCuisineType: cuisineTypes) {
						if (thisCuisineType.getId() == thisBranchCuisineType.getId()) {
							isFound = true;
							thisCuisineType.setNumber(thisCuisineType.getNumber()+ 1);
						}
					}
					if (!isFound) {
						thisBranchCuisineType.setNumber(1);
						cuisineTypes.add(thisBranchCuisineType);
					}
				}
			}
		}

		// The adapter receives the activity's earlier selection (positions and names), so the
		// previous choice can be reflected when the dialog reopens.
		cuisinesAdapter = new CuisinesAdapter(activity, cuisineTypes, ckAll, activity.listPosition, activity.listPosition2);
		listView.setAdapter(cuisinesAdapter);
	}

	private void init(View view) {
		frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
		listView = (ListView) view.findViewById(R.id.list_view);
		btnApply = (Button) view.findViewById(R.id.btn_apply);
		imgBack = (ImageView) view.findViewById(R.id.img_back);
		lnContainer = (LinearLayout) view.findViewById(R.id.ln_container);
		ckAll = (CheckBox) view.findViewById(R.id.checkboxAll);
		
		imgBack.setOnClickListener(this);
		btnApply.setOnClickListener(this);
		lnContainer.setOnClickListener(this);
		// Checking "All" unchecks every row checkbox currently laid out in the list; unchecking it
		// leaves the rows as they are.
		ckAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						if (ckAll.isChecked()){
							ckAll.setChecked(true);
							CheckBox checkboxAll = (CheckBox) listView.findViewById(R.id.checkbox);

							for (int i = 0; i < listView.getChildCount(); i++) {
								CheckBox cbx = (CheckBox) listView.getChildAt(i).findViewById(R.id.checkbox);
								if (cbx.isChecked()) {
									cbx.setChecked(false);
								}
							}	
						}
						else {
							ckAll.setChecked(false);
						}
					}
				});
		
		if ("BRAND ONE".equals("BRAND TWO")) {
			Util.overrideFonts(activity, view);
		}
		if ("BRAND ONE".equals("BRAND THREE")) {
			Util.overrideFontsBodoni(activity, view);
		}
		if ("BRAND ONE".equals("BRAND FOUR")) {
			Util.overrideFontsBaskerville(activity, view);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if (v == imgBack) {
			dismiss();
		} else if (v == lnContainer) {
			// Tapping the surrounding container toggles the "All" checkbox and runs its click
			// listener, as if the checkbox itself were tapped.
			ckAll.performClick();
		} else if (v == btnApply) {
			mProgressBar = new ProgressDialog(activity);
			mProgressBar.setCancelable(false);
			mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
			mProgressBar.show();
			// With "All" checked, every cuisine in the adapter is sent, including rows that are
			// not laid out on screen.
			if (ckAll.isChecked()){
				
				Collection<Integer> listPosition = new LinkedList<Integer>();
				for (int i = 0; i < cuisineTypes.size(); i++) {				
					listPosition.add(i);
				}
				
				// Names are joined with commas and no leading comma, e.g. Italian and Thai give
				// "Italian,Thai".
				StringBuffer cuisines = new StringBuffer();
				cuisines.append("");
				for (Integer i : listPosition) {
					CuisineType cuisineType = (CuisineType) cuisineTypes.toArray()[i];
					if (i != listPosition.toArray()[0]) {
						cuisines.append(","+cuisineType.getName());
					} else {
						cuisines.append(cuisineType.getName());
					}
				}
				getBranches(cuisines.toString());
				// After an "All" request, the saved positions and names on the activity are
				// replaced with empty lists.
				activity.listPosition = new LinkedList<Integer>();
				activity.listPosition2 = new LinkedList<String>();
			}
			else{
				// Only rows currently laid out are inspected. Each checked child index is offset
				// by the first visible position, e.g. first visible 4 and child 1 checked gives
				// position 5. With nothing checked, the string sent is empty.
				Collection<Integer> listPosition = new LinkedList<Integer>();
				int firstVisibleItem = listView.getFirstVisiblePosition();
				for (int i = 0; i < listView.getChildCount(); i++) {
					CheckBox cbx = (CheckBox) listView.getChildAt(i).findViewById(R.id.checkbox);
					if (cbx.isChecked()) {
						System.out.println("AAAA: "+i);
						listPosition.add(firstVisibleItem + i);
					}					
				}
				
				StringBuffer cuisines = new StringBuffer();
				cuisines.append("");
				for (Integer i : listPosition) {
					// i is an adapter position: the child index offset by the first visible
					// position, used as a position in cuisineTypes.
					CuisineType cuisineType = (CuisineType) cuisineTypes.toArray()[i];
					if (i != listPosition.toArray()[0]) {
						cuisines.append(","+cuisineType.getName());
					} else {
						cuisines.append(cuisineType.getName());
					}
					// Each selected name is also added to activity.listPosition2, next to the
					// positions saved into activity.listPosition below.
					activity.listPosition2.add(cuisineType.getName());
				}
				getBranches(cuisines.toString());
				activity.listPosition = listPosition;
			}
			
			
		}
	}

	/**
	 * Runs the query off the main thread, using the activity's city and area or empty strings when
	 * unset. A null result (request threw) shows "RESPONSE ERROR". An empty result shows a toast
	 * but keeps the dialog open. A non-empty result without reviews is delivered at once.
	 */
	private void getBranches(final String cuisines) {
		final BranchService branchService = new BranchService();
		branchService.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, Collection<Branch>>() {

			@Override
			protected Collection<Branch> doInBackground(Void... params) {
				Collection<Branch> branches = null;
				try {
					branches = branchService.getBranchesWithCuisines(Constants.COMPANY_ID, cuisines, activity.city != null ? activity.city.getCity(): "", activity.area != null ? activity.area.getArea(): "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return branches;
			}

			@Override
			protected void onPostExecute(Collection<Branch> branches) {
				if (branches != null) {
					if (branches.size() > 0) {
						boolean hasReviews = false;
						for (Branch branch : branches) {
							// One branch with reviews is enough to start review lookups for every
							// branch in the result.
							if (branch.getHasReviews()) {
								getReviewsAll(branches);
								hasReviews = true;
								break;
							}
						}
						if (!hasReviews) {
							FiltersCuisinesListener.getIntance().updateBranches(branches);
							mProgressBar.cancel();
							dismiss();
						}
					} else {
						Toast.makeText(activity, getResources().getString(R.string.no_restaurant_for_cuisines), Toast.LENGTH_SHORT).show();
						mProgressBar.cancel();
					}
				} else {
					mProgressBar.cancel();
					Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	
	private void getReviewsAll(Collection<Branch> branches) {
		// The counter is set to the full count before any task starts, so completions can count
		// down to zero.
		pendingReviews = branches.size();
		for (Branch branch : branches) {
			getCountReview(branch, branches);
		}
		if (branches.size() == 0) {
			mProgressBar.cancel();
		}
	}

	/**
	 * Fetches the review count, then always chains to the average-score request, even when the
	 * count failed and came back null; in that case the branch's count is left unchanged.
	 */
	private void getCountReview(Branch branch, Collection<Branch> branches) {
		final ReviewService reviewService = new ReviewService();
		reviewService.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Integer integer = null;
				try {
					integer = reviewService.countReviews(branch.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return integer;
			}

			@Override
			protected void onPostExecute(Integer count) {
				if (count != null) {
					branch.setCount(count);
				}
				getNumberReview (branch, branches, count);
			}
		}.execute();
	}
	
	/**
	 * Runs after the count for the same branch. A null score leaves numReview unchanged. The
	 * decrement happens in onPostExecute on the main thread, so the tasks do not race on
	 * pendingReviews.
	 */
	private void getNumberReview(Branch branch, Collection<Branch> branches, Integer countReview) {
		final ReviewService reviewService = new ReviewService();
		reviewService.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, Double>() {

			@Override
			protected Double doInBackground(Void... params) {
				Double numberStar = null;
				try {
					numberStar = reviewService.calculateAverageScore(branch.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return numberStar;
			}

			@Override
			protected void onPostExecute(Double numberStar) {
				if (numberStar != null) {
					branch.setNumReview(numberStar);
				}
				// Completion is tied to all branch requests having finished, so every branch has
				// its values filled in when the listener is notified.
				if (--pendingReviews == 0) {
					FiltersCuisinesListener.getIntance().updateBranches(branches);
					mProgressBar.cancel();
					dismiss();
				}
			}
		}.execute();
	}
}
