/*
 * Shows the customer's saved addresses as a full-screen list dialog, where tapping a row or its
 * radio button reports that index through ChooseAddressListener and closes the dialog. Each row
 * joins the non-empty values of its first two address fields into a code line and the remaining
 * ones into a name line. Deleting asks for confirmation and calls AddressService on a background
 * thread; on a 204 reply it fetches the list again, stores it on the customer, saves the customer
 * as JSON, shifts the selected index and refreshes the adapter. The edit icon opens
 * EditAddressDialog with the same adapter, and the add link closes this dialog and asks
 * MainActivity to open the add form.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Address;
import com.selnenix.core.model.AddressField;
import com.selnenix.core.model.Customer;
import com.selnenix.core.service.api.v1.AddressService;
import com.google.gson.Gson;
import com.norlarex.R;

import java.util.Collection;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.ChooseAddressListener;
import evnelia.com.evnelia.util.Util;

/**
 * Suppresses the lint check on fragment constructors; the list and selected index live only in
 * fields set by the two-argument constructor, so an instance built with the empty constructor has
 * null addresses and shows no rows.
 */
@SuppressLint("ValidFragment")
public class AddressBookDialog extends DialogFragment implements OnClickListener {

	private AddressBookAdapter adapter;
	private ListView listView;
	private TextView tvAddNewAddress;
	private ImageView tvBack;

	/**
	 * Rows are read by position through toArray, so row order follows the collection's iteration
	 * order; replaced by the fresh server list after a delete.
	 */
	private Collection<Address> addresses;
	/**
	 * Set in onCreateView; the cast requires the host to be MainActivity, whose company, customer
	 * and openAddNewAddress are used here.
	 */
	private MainActivity activity;
	private ProgressDialog mProgressBar;
	/**
	 * Index of the address selected when the dialog opened; its radio starts checked, and after a
	 * delete it is shifted to keep pointing at the same address or reset to 0.
	 */
	private int positionSelect;

	public AddressBookDialog() {
	}

	public AddressBookDialog(Collection<Address> addresses, int positionSelect) {
		this.addresses = addresses;
		this.positionSelect = positionSelect;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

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

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Removes the title bar, makes the background transparent and sizes the window to the full
		// screen; adjust-resize lets it shrink when the keyboard opens.
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		activity = (MainActivity) getActivity();

		View rootView = inflater.inflate(R.layout.dialog_address_book,
				container, false);

		listView = (ListView) rootView.findViewById(R.id.list_view);
		// The adapter reads the dialog's addresses field directly, so reassigning that field and
		// calling notifyDataSetChanged is enough to redraw the list.
		adapter = new AddressBookAdapter();
		listView.setAdapter(adapter);

		tvAddNewAddress = (TextView) rootView
				.findViewById(R.id.tv_add_new_address);
		tvAddNewAddress.setOnClickListener(this);

		// Runs only here, so the fixed height is not recomputed when rows change after a delete.
		setListViewHeightBasedOnItems(listView);
		if ("SHOP ALPHA".equals("SHOP BRAVO")) {
			Util.overrideFonts(activity, rootView);
		}
		if ("SHOP ALPHA".equals("SHOP CHARLIE")) {
			Util.overrideFontsBodoni(activity, rootView);
		}
		if ("SHOP ALPHA".equals("SHOP DELTA")) {
			Util.overrideFontsBaskerville(activity, rootView);
		}
		return rootView;
	}

	/**
	 * Sums each row's measured height plus its top and bottom padding, then adds one divider
	 * between each pair of rows; for example 3 rows of 100 px with no padding and a 2 px divider
	 * give 300 + 2 * 2 = 304 px.
	 */
	private void setListViewHeightBasedOnItems(ListView listView) {

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {

			int numberOfItems = listAdapter.getCount();

			// Get total height of all items.
			int totalItemsHeight = 0;
			for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
				// A null convertView makes the adapter inflate a fresh row, so measuring never
				// touches the rows on screen.
				View item = listAdapter.getView(itemPos, null, listView);
				// Both specs of 0 are MeasureSpec.UNSPECIFIED, so each row reports its natural
				// height.
				item.measure(0, 0);
				totalItemsHeight += item.getMeasuredHeight();
				totalItemsHeight += item.getPaddingBottom();
				totalItemsHeight += item.getPaddingTop();
			}

			// Get total height of all item dividers.
			int totalDividersHeight = listView.getDividerHeight()
					* (numberOfItems - 1);

			// Set list height.
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalItemsHeight + totalDividersHeight;
			listView.setLayoutParams(params);
			listView.requestLayout();
		}
	}

	public class AddressBookAdapter extends BaseAdapter {

		private RadioButton mSelectedRB;
		/**
		 * Index of the row tapped in this dialog; -1 until the first tap.
		 */
		private int mSelectedPosition = -1;

		@Override
		public int getCount() {
			return AddressBookDialog.this.addresses == null ? 0
					: AddressBookDialog.this.addresses.size();
		}

		@Override
		public Address getItem(int position) {
			// Copies the whole collection into an array on every call, so each lookup costs time
			// proportional to the list size.
			return (Address) AddressBookDialog.this.addresses.toArray()[position];
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Holder pattern: child views are looked up once per inflated row and reused when the
			// list recycles it.
			if (convertView == null) {
				holder = new ViewHolder();

				LayoutInflater inflater = LayoutInflater.from(activity);
				convertView = inflater.inflate(R.layout.item_address, parent,
						false);
				holder.lnContainer = (LinearLayout) convertView
						.findViewById(R.id.ln_container);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_address_name);
				holder.tvPostCode = (TextView) convertView
						.findViewById(R.id.tv_post_code);
				holder.radio = (RadioButton) convertView
						.findViewById(R.id.radio);
				holder.imgDelete = (ImageView) convertView
						.findViewById(R.id.img_delete_address);

				holder.imgEdit = (ImageView) convertView
						.findViewById(R.id.img_edit_address);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == positionSelect) {
				holder.radio.setChecked(true);
			}

			if (addresses.size() > 0) {
				Address address = getItem(position);

				activity.company.getAddressFieldRules();
				String addressName = "";
				String addressCode = "";
				// The first two fields make up the code line, the rest the name line
				for (int i = 0; i < address.getAddressFields().size(); i++) {
					AddressField addressFiled = (AddressField) address
							.getAddressFields().toArray()[i];
					if (addressFiled.getFieldValue() == null
							|| addressFiled.getFieldValue().equals(""))
						continue;
					// The index i counts every field, skipped empty ones included, so only fields
					// at positions 0 and 1 can reach the code line; fields ["", "1000", "Home",
					// "Main St"] give code "1000" and name "Home, Main St".
					if (i == 0 || i == 1) {
						if (addressCode.equals("")) {
							addressCode = addressFiled.getFieldValue();
						} else {
							addressCode += ", " + addressFiled.getFieldValue();
						}
					} else {
						if (addressName.equals("")) {
							addressName = addressFiled.getFieldValue();
						} else {
							addressName += ", " + addressFiled.getFieldValue();
						}
					}
				}

				// Replaces the literal words with localized strings wherever they occur in the
				// joined text, not only in whole fields.
				holder.tvName.setText(addressName
						.replace("Home", getResources().getString(R.string.home))
						.replace("Apartment", getResources().getString(R.string.apartment))
						.replace("Office", getResources().getString(R.string.office)));
				holder.tvPostCode.setText(addressCode);

			}

			holder.radio.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unchecks the radio tapped earlier when a different row is chosen, since each
					// row's RadioButton is independent rather than grouped.
					if (position != mSelectedPosition && mSelectedRB != null) {
						mSelectedRB.setChecked(false);
					}

					mSelectedPosition = position;
					mSelectedRB = (RadioButton) v;
					ChooseAddressListener.getIntance().chooseAddress(position);
					AddressBookDialog.this.dismiss();
				}
			});
			// Same selection as the radio, but mSelectedRB is left unchanged because the tapped
			// view is the container.
			holder.lnContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position != mSelectedPosition && mSelectedRB != null) {
						mSelectedRB.setChecked(false);
					}

					mSelectedPosition = position;
					ChooseAddressListener.getIntance().chooseAddress(position);
					AddressBookDialog.this.dismiss();
				}
			});

			// Recycled rows keep their old checked state, so every bind sets it explicitly:
			// checked if this row was tapped or was the initial selection.
			if (mSelectedPosition != position && (position != positionSelect)) {
				holder.radio.setChecked(false);
			} else {
				holder.radio.setChecked(true);
				// Repoints mSelectedRB at the radio now bound to the checked row, so a later tap
				// unchecks the view actually on screen.
				if (mSelectedRB != null && holder.radio != mSelectedRB) {
					mSelectedRB = holder.radio;
				}
			}

			holder.imgDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Not cancelable, so only the yes or no button closes the prompt; yes starts
					// the delete.
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(getResources().getString(R.string.delete_address)).setCancelable(false)
					    .setPositiveButton(getResources().getString(R.string.alert_yes),
					            new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog,
					                        int id) {
					                    deleteAddress(getItem(position), position);
					                }
					            })
					    .setNegativeButton(getResources().getString(R.string.alert_no),
					            new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog,
					                        int id) {
					                }
					            });
					AlertDialog alert = builder.create();
					alert.show();
				}
			});

			holder.imgEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new EditAddressDialog(getItem(position), adapter,
							positionSelect, true).show(activity
							.getSupportFragmentManager(), "");
				}
			});

			return convertView;
		}

		class ViewHolder {
			LinearLayout lnContainer;
			TextView tvName;
			TextView tvPostCode;
			RadioButton radio;
			ImageView imgDelete;
			ImageView imgEdit;
		}

	}

	@Override
	public void onClick(View v) {
		// Only the add-new link is registered with this listener; the dialog is closed before the
		// activity opens the add form.
		if (v == tvAddNewAddress) {
			dismiss();
			activity.openAddNewAddress();
		}

	}

	private void deleteAddress(final Address item, final int position) {

		// Not cancelable; it stays up until onPostExecute here or in findAddresses cancels it.
		mProgressBar = new ProgressDialog(getActivity());
		mProgressBar.setCancelable(false);
		mProgressBar.setMessage(getResources().getString(R.string.alert_delete));
		mProgressBar.show();
		final AddressService addressService = new AddressService();
		addressService.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				// Stays null if the service throws, which onPostExecute treats as a response
				// error.
				Integer code = null;
				try {
					code = addressService.deleteAddressByID(item.getId());

				} catch (Exception e) {
					e.printStackTrace();
				}
				return code;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result != null) {
					int code = result;
					// 204 is HTTP No Content; on success the progress dialog stays open until
					// findAddresses finishes reloading.
					if (code == 204) {
						findAddresses(position);
					} else {
						Toast.makeText(activity, getResources().getString(R.string.alert_delete_error),
								Toast.LENGTH_LONG).show();
						mProgressBar.cancel();
					}
				} else {
					Toast.makeText(activity, "REPONSE ERROR",
							Toast.LENGTH_LONG).show();
					mProgressBar.cancel();
				}
			}

		}.execute();
	}


	private void findAddresses(final int position) {
		final AddressService addressService = new AddressService();
		addressService.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, Collection<Address>>() {

			@Override
			protected Collection<Address> doInBackground(Void... params) {
				Collection<Address> result = null;
				try {
					// Requests with arguments 0 and 20 for the current customer's id; a thrown
					// exception leaves the result null.
					result = addressService.findAddresses(0,20, activity.customer.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(Collection<Address> addressList) {
				if (addressList != null) {
					
					// Updates both the dialog's list and the customer object so the persisted
					// customer matches what the list now shows.
					AddressBookDialog.this.addresses = addressList;
					activity.customer.setAddresses(addressList);
					saveSharedPreferences(activity.customer);
					
					// Keeps the selection on the same address: with positionSelect 3, deleting row
					// 1 gives 2, deleting row 3 resets it to 0, deleting row 5 leaves 3.
					if(position == positionSelect)
						positionSelect = 0;
					else if (position < positionSelect)
						positionSelect--;
					
					// Reports the index even when unchanged, so the listener resolves it against
					// the reloaded list.
					ChooseAddressListener.getIntance().chooseAddress(positionSelect);
					adapter.notifyDataSetChanged();
					Toast.makeText(activity, getResources().getString(R.string.alert_deleted),
							Toast.LENGTH_LONG).show();
					mProgressBar.cancel();
				} else {
					mProgressBar.cancel();
					Toast.makeText(activity, "Response Error",
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();

	}
	
	
	
	/**
	 * Serializes the whole customer, addresses included, with Gson under the key "customer";
	 * commit writes synchronously on the calling thread.
	 */
	private void saveSharedPreferences(Customer customer) {
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		Gson gson = new Gson();
		String jsonCustommer = gson.toJson(customer);
		prefsEditor.putString("customer", jsonCustommer);
		prefsEditor.commit();
	}

}
