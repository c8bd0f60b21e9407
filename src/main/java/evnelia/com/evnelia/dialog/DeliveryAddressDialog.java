/*
 * Shows a full-screen dialog listing a customer's delivery addresses, where the user can open one
 * for editing, ask the host activity to add one, or delete one through the address service. The
 * customer comes from the constructor or, after recreation, from JSON in the saved state, and
 * onCreateView builds the list from its addresses through the inner adapter. A deletion goes
 * through a confirmation, a background delete call and then a background reload. A successful
 * reload is written to this dialog's customer, the activity's customer, the adapter and shared
 * preferences. A static list holds instances from onCreate until destroy or detach, and addAddress
 * refreshes from the activity's customer only after onCreateView has run.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Address;
import com.selnenix.core.model.AddressField;
import com.selnenix.core.model.Customer;
import com.selnenix.core.service.api.v1.AddressService;
import com.google.gson.Gson;
import com.norlarex.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

/**
 * Lint check is suppressed because the constructor taking the customer is kept for callers; a
 * recreated instance restores its customer from the saved state.
 */
@SuppressLint("ValidFragment")
public class DeliveryAddressDialog extends DialogFragment implements View.OnClickListener {


    /**
     * Customer whose addresses are listed; it can be a different object from the activity's
     * customer, so addAddress and findAddresses copy the address collection into both.
     */
    private Customer customer;

    private DeliveryAddressAdapter adapter;
    private ImageView imgBack;
    private FrameLayout frTitle;
    private MainActivity activity;

    /**
     * Shared by every instance of this dialog; getInstances hands out this live list itself, so
     * callers see additions and removals as they happen.
     */
    private static List<DeliveryAddressDialog> instances = new ArrayList();

    private CheckConnectInternet checkConnectInternet;
    private Button btnAddNewAddress;
    private RelativeLayout layoutLoading;

    private ListView listView;
    private ProgressDialog mProgressBar;

    public DeliveryAddressDialog() {
    }

    public DeliveryAddressDialog(Customer customer) {
        this.customer = customer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        // Only a system-recreated instance, built with the no-argument constructor, arrives with a
        // null customer; it reads back the JSON that onSaveInstanceState stored under the same
        // "customer" key.
        if (customer == null && savedInstanceState != null) {
            customer = new Gson().fromJson(savedInstanceState.getString("customer"), Customer.class);
        }
        instances.add(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Gson turns the whole customer, including its addresses, into one string, because a
        // Bundle cannot hold the object directly.
        outState.putString("customer", new Gson().toJson(customer));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal also runs in onDetach; removing an instance that is already gone just returns
        // false, so both calls are harmless.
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
        // getDialog returns null when the fragment is shown embedded rather than as a dialog, so
        // the animation is only set on a real dialog window.
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The title feature has to be requested before the dialog's content is installed, and
        // onCreateView runs before that happens.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Together with the transparent background, this makes the dialog fill the screen so the
        // layout draws its own frame.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_delivery_address, container, false);
        frTitle = (FrameLayout) view.findViewById(com.onesignal.R.id.title);

        listView = (ListView) view.findViewById(R.id.list_view);
        // Needs a non-null customer; the adapter starts with the customer's own collection rather
        // than a copy, until the first updateAddressList call replaces it.
        adapter = new DeliveryAddressAdapter(customer.getAddresses());
        listView.setAdapter(adapter);

        imgBack = (ImageView) view.findViewById(R.id.img_back);
        btnAddNewAddress = (Button) view.findViewById(R.id.btn_add_new_address);

        layoutLoading = (RelativeLayout) view.findViewById(R.id.layout_loading);


        checkConnectInternet = new CheckConnectInternet(activity);

        imgBack.setOnClickListener(this);
        btnAddNewAddress.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Index i matches the adapter's order because both go through toArray on the same
                // collection, as long as the adapter has not yet swapped in a copy with a
                // different order.
                new EditAddressDialog((Address) customer.getAddresses().toArray()[i]).show(activity.getSupportFragmentManager(), "");
                // Disabling the list for 2500 ms keeps repeated taps from opening several edit
                // dialogs; after that this list dialog closes and the edit dialog is left on top.
                listView.setEnabled(false);
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setEnabled(true);
                        dismiss();
                    }
                }, 2500);
            }
        });

        if ("RESTAURANT ONE".equals("RESTAURANT TWO")) {
            Util.overrideFonts(activity, view);
        }

        if ("RESTAURANT ONE".equals("RESTAURANT THREE")) {
            Util.overrideFontsBodoni(activity, view);

        }

        if ("RESTAURANT ONE".equals("RESTAURANT FOUR")) {
            Util.overrideFontsBaskerville(activity, view);
        }


        // The chat button stays visible only for the brands listed here
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        if ("RESTAURANT ONE".equals("RESTAURANT FIVE") || "RESTAURANT ONE".equals("RESTAURANT SIX") || "RESTAURANT ONE".equals("RESTAURANT SEVEN")
                || "RESTAURANT ONE".equals("RESTAURANT EIGHT") || "RESTAURANT ONE".equals("RESTAURANT NINE") || "RESTAURANT ONE".equals("RESTAURANT TEN") || "RESTAURANT ONE".equals("RESTAURANT ELEVEN")
                || "RESTAURANT ONE".equals("RESTAURANT TWELVE") || "RESTAURANT ONE".equals("RESTAURANT THIRTEEN")) {
        } else {
            fab.setVisibility(View.GONE);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ZopimChatActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            dismiss();
        } else if (view == btnAddNewAddress) {
            // The activity handles adding; once the new address is on its customer, addAddress
            // brings it into this list.
            activity.openAddNewAddress();
        }
    }

    public void addAddress() {
        // Reads the addresses the activity already holds, with no network call; the adapter gets a
        // LinkedList copy, while this dialog's customer shares the activity's collection.
        adapter.updateAddressList(activity.customer.getAddresses());
        customer.setAddresses(activity.customer.getAddresses());
    }

    public static List<DeliveryAddressDialog> getInstances() {
        return instances;
    }

    /**
     * Adapter over an unordered Collection; each lookup by position converts it to an array, so
     * every getItem call costs time linear in the number of addresses.
     */
    private class DeliveryAddressAdapter extends BaseAdapter {
        private Collection<Address> addresses;

        public DeliveryAddressAdapter(Collection<Address> addresses) {
            this.addresses = addresses;
        }

        @Override
        public int getCount() {
            // A null collection counts as an empty list instead of failing.
            return addresses == null ? 0 : addresses.size();
        }

        @Override
        public Address getItem(int i) {
            return (Address) addresses.toArray()[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public void updateAddressList(Collection<Address> addresses) {
            this.addresses = new LinkedList<Address>();
            // A null argument makes addAll throw; the copy means later changes to the caller's
            // collection do not show up until the next update.
            this.addresses.addAll(addresses);
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                LayoutInflater layoutInflater = LayoutInflater.from(activity);
                view = layoutInflater.inflate(R.layout.item_delivery_address, viewGroup, false);

                holder.lnContainer = (LinearLayout) view.findViewById(R.id.ln_container);
                holder.tvName = (TextView) view.findViewById(R.id.tv_address_name);
                holder.tvPostCode = (TextView) view.findViewById(R.id.tv_post_code);
                holder.imgDelete = (ImageView) view.findViewById(R.id.img_delete_address);

                // Stores the holder on the recycled row so that later calls skip findViewById.
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if ("RESTAURANT ONE".equals("RESTAURANT TWO")) {
                Util.overrideFonts(activity, view);
            }

            if ("RESTAURANT ONE".equals("RESTAURANT THREE")) {
                Util.overrideFontsBodoni(activity, view);

            }

            if ("RESTAURANT ONE".equals("RESTAURANT FOUR")) {
                Util.overrideFontsBaskerville(activity, view);
            }


            activity.company.getAddressFieldRules();

            String subTitle = "";
            String title = "";

            // The first two non-empty fields form the title, the rest the subtitle
            for (int i = 0; i < getItem(position).getAddressFields().size(); i++) {
                AddressField f = (AddressField) getItem(position).getAddressFields().toArray()[i];
                if (f.getFieldValue() != null && !f.getFieldValue().equals("")) {
                    if (i == 0 || i == 1) {
                        if (title.equals("")) {
                            title = f.getFieldValue();
                        } else {
                            title += ", " + f.getFieldValue();
                        }
                    } else {
                        if (subTitle.equals("")) {
                            subTitle = f.getFieldValue();
                        } else {
                            subTitle += ", " + f.getFieldValue();
                        }
                    }
                }
            }
            // The subtitle goes into tvName after the English words Home, Apartment and Office are
            // replaced with their localized strings, while the title goes into tvPostCode. The
            // replace also hits those words inside longer text, such as "Homewood".
            holder.tvName.setText(subTitle.replace("Home", getResources().getString(R.string.home)).replace("Apartment", getResources().getString(R.string.apartment)).replace("Office", getResources().getString(R.string.office)));
            holder.tvPostCode.setText(title);
            // A new listener is attached on every bind, because a recycled row must delete the
            // address at its current position.
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                    // Because the confirmation cannot be cancelled, the user has to press YES or
                    // NO to close it.
                    builder.setMessage(getResources().getString(R.string.delete_address))
                            .setCancelable(false)
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    // getItem runs only when YES is pressed, so it reads whatever
                                    // sits at the captured position at that moment.
                                    deleteAddress(getItem(position));
                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            });

            return view;
        }

        class ViewHolder {
            LinearLayout lnContainer;
            TextView tvName;
            TextView tvPostCode;
            ImageView imgDelete;
        }
    }

    private void deleteAddress(final Address item) {

        // The progress dialog cannot be cancelled, which blocks further taps while the request
        // runs. It stays open through findAddresses on success and is closed on every failure path
        // here.
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_delete));
        mProgressBar.show();
        final AddressService addressService = new AddressService();
        addressService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                Integer statusCode = null;
                try {
                    // Any exception is caught and leaves statusCode null, so onPostExecute tells a
                    // failed request apart from a non-success status.
                    statusCode = addressService.deleteAddressByID(item.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return statusCode;
            }

            @Override
            protected void onPostExecute(Integer statusCode) {
                if (statusCode != null) {
                    // Only 204 No Content counts as a successful delete; the list is then
                    // refetched rather than edited locally.
                    if (statusCode == 204) {
                        findAddresses();
                    } else {
                        Toast.makeText(activity, getResources().getString(R.string.alert_delete_error), Toast.LENGTH_LONG).show();
                        mProgressBar.cancel();
                    }
                } else {
                    Toast.makeText(activity, "REPONSE ERROR", Toast.LENGTH_LONG).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();

    }


    /**
     * Runs only after a successful delete, and it is the call that closes the progress dialog
     * opened by deleteAddress.
     */
    private void findAddresses() {
        final AddressService addressService = new AddressService();
        addressService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Address>>() {

            @Override
            protected Collection<Address> doInBackground(Void... params) {
                Collection<Address> addresses = null;
                try {
                    // Fetches with arguments 0 and 20 for the activity customer's id; a caught
                    // exception returns null and takes the error branch.
                    addresses = addressService.findAddresses(0, 20, activity.customer.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return addresses;
            }

            @Override
            protected void onPostExecute(Collection<Address> addresses) {
                if (addresses != null) {
                    // All three holders get the same fetched collection, and the adapter then
                    // keeps its own copy, so the activity, the dialog and the list agree after a
                    // delete.
                    activity.customer.setAddresses(addresses);
                    customer.setAddresses(addresses);
                    adapter.updateAddressList(addresses);
                    // Persisting keeps the stored customer in line with the server after the
                    // deletion.
                    saveSharedPreferences(customer);
                    Toast.makeText(activity, getResources().getString(R.string.alert_deleted), Toast.LENGTH_LONG).show();
                    mProgressBar.cancel();
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

    }

    /**
     * Stores the customer as JSON under "customer" in the default preferences, the same key name
     * used for the saved instance state but a separate store.
     */
    private void saveSharedPreferences(Customer customer) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String jsonCustommer = gson.toJson(customer);
        prefsEditor.putString("customer", jsonCustommer);
        // commit writes synchronously on the calling thread, which here is the UI thread from
        // onPostExecute, and its boolean result is not checked.
        prefsEditor.commit();
    }
}
