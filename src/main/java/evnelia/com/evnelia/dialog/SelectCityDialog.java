/*
 * Shows a full-screen dialog that lists cities, narrows the list as the user types, and hands the
 * tapped city back before closing. The list starts from the activity's cached cities. When a
 * mobile connection is reported, a background fetch from the city service replaces the dialog's
 * lists and the activity's cache. filteredData holds the full list that the search scans, while
 * cities holds what the adapter shows and is swapped by each filter pass. The isNewAddress flag
 * survives re-creation through the saved state and decides whether a tap goes to
 * ChooseCityAreaListener or to the activity.
 */
package evnelia.com.evnelia.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.City;
import com.selnenix.core.service.api.v1.CityService;
import com.norlarex.R;
import com.selnenix.evnelia.util.Constants;

import java.util.Collection;
import java.util.LinkedList;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.ChooseCityAreaListener;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

public class SelectCityDialog extends DialogFragment implements View.OnClickListener {
    private MainActivity activity;
    private CheckConnectInternet checkConnectInternet;
    private RelativeLayout layoutLoading;
    private ListView listView;
    private EditText edtSearch;
    private ImageView imgBack;
    private FrameLayout frTitle;
    private int positionSelect;
    /**
     * Rows the adapter shows; after a search it holds only the matches.
     */
    private Collection<City> cities = new LinkedList<>();
    /**
     * Full list the filter scans, so a wider query can bring back rows an earlier one removed.
     */
    private Collection<City> filteredData = new LinkedList<>();
    private SelectCityAdapter adapter;
    /**
     * While false, a tap is passed to activity.setCity rather than to ChooseCityAreaListener.
     */
    boolean isNewAddress = false;

    public SelectCityDialog() {
    }

    /**
     * The framework re-creates this fragment after process death through the empty constructor,
     * and the flag comes back from the saved state.
     */
    public SelectCityDialog(boolean isNewAddress) {
        this.isNewAddress = isNewAddress;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState, or the flag falls back to
            // false.
            isNewAddress = savedInstanceState.getBoolean("isNewAddress");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isNewAddress", isNewAddress);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resizing the window when the keyboard opens keeps the list above the search field.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The title feature has to be dropped before the dialog's content is set, which is why
        // this runs here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The background is transparent (colour 0), and -1 for both sizes is MATCH_PARENT, so the
        // layout fills the screen.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setLayout(-1, -1);
        // The host must be a MainActivity, or this cast throws; its cities and intLanguage fields
        // are read throughout.
        activity = (MainActivity) getActivity();
        // The list starts from the activity's cache, which the search looks in too, and is filled
        // with data from the service once the fetch succeeds.
        cities = filteredData = activity.cities;
        View view = inflater.inflate(R.layout.dialog_select_city_area, container, false);
        frTitle = (FrameLayout) view.findViewById(com.onesignal.R.id.title);
        listView = (ListView) view.findViewById(R.id.list_view);
        // The adapter reads the outer fields directly, so reassigning cities changes what it shows
        // after notifyDataSetChanged.
        adapter = new SelectCityAdapter();
        listView.setAdapter(adapter);
        imgBack = (ImageView) view.findViewById(R.id.img_back);

        layoutLoading = (RelativeLayout) view.findViewById(R.id.layout_loading);

        edtSearch = (EditText) view.findViewById(R.id.edt_search);

        checkConnectInternet = new CheckConnectInternet(activity);
        // Without a connection nothing is fetched, and the cached cities stay visible and
        // searchable.
        if (checkConnectInternet.checkMobileInternetConnect()) {
            getCity();
        } else {
            Toast.makeText(activity, "Internet not available", Toast.LENGTH_LONG).show();
            layoutLoading.setVisibility(View.GONE);
        }
        // The watcher is attached while any fetch is still running, so typing can filter the
        // cached list before the response arrives.
        evenSearch();

        imgBack.setOnClickListener(this);
        if ("WOK CHINA".equals("FERAS SWEETS")) {
            Util.overrideFonts(activity, view);
        }
        if ("WOK CHINA".equals("MERGELLINA")) {
            Util.overrideFontsBodoni(activity, view);
        }
        if ("WOK CHINA".equals("MELANZANA")) {
            Util.overrideFontsBaskerville(activity, view);
        }
        return view;
    }

    /**
     * Each edit of the search text runs the adapter's filter on the new text.
     */
    private void evenSearch() {
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field filters with an empty query, which every name contains, so
                // the full list comes back.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The back image is the only view registered with this listener.
        if (v == imgBack)
            dismiss();
    }

    private void getCity() {
        // The list stays hidden until setListCity shows it.
        listView.setVisibility(View.INVISIBLE);
        // A new service and RestTemplate are built on each call, so nothing from an earlier
        // request is reused.
        final CityService cityService = new CityService();
        cityService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<City>>() {
            @Override
            protected Collection<City> doInBackground(Void... params) {
                Collection<City> cities = null;
                if (!"WOK CHINA".equals("HIFOOD") && !"WOK CHINA".equals("FERAS SWEETS")) {
                    try {
                        // On any exception the trace is printed and cities stays null, which
                        // onPostExecute reports as an error.
                        cities = cityService.getCitiesFromCountryAndCompany(Constants.COUNTRY_ID, Constants.COMPANY_ID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        cities = cityService.getCitiesFromCountryAndCompany(Constants.COUNTRY_ID, Constants.COMPANY_ID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return cities;
            }

            @Override
            protected void onPostExecute(Collection<City> cities) {
                // Both a null and an empty response show RESPONSE ERROR and hide the loading view.
                // The list then stays invisible, because only setListCity makes it visible.
                if (cities != null) {
                    if (cities.size() > 0) {
                        layoutLoading.setVisibility(View.GONE);
                        setListCity(cities);
                    } else {
                        Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                        layoutLoading.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                    layoutLoading.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    private void setListCity(Collection<City> cities) {
        Collection<City> citiesFinal = cities;
        if ("WOK CHINA".equals("JUMBO CHINESE TAKEAWAY")) {
            for (City city : cities) {
                if (city.getCity().equals("West Sussex")) {
                    citiesFinal = new LinkedList<>();
                    citiesFinal.add(city);
                }
            }
        }
        // All three references get the new list, so the search, the rows and the activity's cache
        // for the next dialog match. Any text already in the search field is not reapplied until
        // it changes again.
        filteredData = citiesFinal;
        this.cities = citiesFinal;
        activity.cities = citiesFinal;
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the outer cities, filteredData and activity fields instead of keeping its own copy of
     * the data.
     */
    private class SelectCityAdapter extends BaseAdapter implements Filterable {
        public SelectCityAdapter() {
        }

        private int mSelectedPosition = -1;// no selection by default
        private RadioButton mSelectedRB;

        @Override
        public int getCount() {
            // A null list counts as zero rows instead of throwing.
            return cities == null ? 0 : cities.size();
        }

        @Override
        public City getItem(int position) {
            // The collection is copied to an array on each call, and position must be below the
            // current size.
            return (City) cities.toArray()[position];
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so an id names a different city after a filter changes the
            // rows.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row reuses the views in its holder; only a new row inflates the layout
            // and looks them up.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_city_area, parent, false);
                holder.lnContainer = (LinearLayout) convertView.findViewById(R.id.ln_container);
                holder.tvCityName = (TextView) convertView.findViewById(R.id.tv_city_area_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            if ("WOK CHINA".equals("FERAS SWEETS")) {
                Util.overrideFonts(activity, convertView);
            }
            if ("WOK CHINA".equals("MERGELLINA")) {
                Util.overrideFontsBodoni(activity, convertView);
            }
            if ("WOK CHINA".equals("MELANZANA")) {
                Util.overrideFontsBaskerville(activity, convertView);
            }
            // Name choice: intLanguage 2 uses getName2, 3 uses getName3, and any other value uses
            // getName1.
            if (cities.size() > 0) {
                final City City = getItem(position);
                if (activity.intLanguage == 2) {
                    holder.tvCityName.setText(City.getName2());
                } else if (activity.intLanguage == 3) {
                    holder.tvCityName.setText(City.getName3());
                } else holder.tvCityName.setText(City.getName1());
            }
            // The listener is attached on every bind, because a recycled row may last have shown a
            // different position.
            holder.lnContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position != mSelectedPosition && mSelectedRB != null) {
                        mSelectedRB.setChecked(false);
                    }

                    mSelectedPosition = position;
                    // The position is looked up in the list now shown, so in a filtered view row 0
                    // is the first match, not the first city.
                    City city = (City) cities.toArray()[position];
                    if (isNewAddress) {
                        ChooseCityAreaListener.getIntance().chooseAddress(city);
                    } else
                        activity.setCity(city);
                    // The dialog closes only after the chosen city has been passed on.
                    dismiss();

                }

            });

            return convertView;
        }

        @Override
        public Filter getFilter() {
            // Each call builds a new filter, so each edit runs its own filter.
            Filter filter = new Filter() {
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // This runs on the UI thread and replaces only cities. filteredData keeps the
                    // full list for the next pass.
                    cities = (Collection<City>) results.values;
                    notifyDataSetChanged();

                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    Collection<City> FilteredArrayNames = new LinkedList<City>();
                    constraint = constraint.toString().toLowerCase().replaceAll("\\s+", "");// match case-insensitively

                    // This runs on a worker thread and scans the full list. With three cities and
                    // query "par", only names containing "par" once spaces are removed and case
                    // ignored go into the result.
                    for (int i = 0; i < filteredData.size(); i++) {
                        City city = (City) filteredData.toArray()[i];
                        String dataNames = city.getCity();
                        if (activity.intLanguage == 2) {
                            dataNames = city.getName2();
                        } else if (activity.intLanguage == 3) {
                            dataNames = city.getName3();

                        } else dataNames = city.getName1();

                        // Whitespace is stripped from the name and the query, so "new york" and
                        // "newyork" both match "New York". The query was lowercased above; a null
                        // name in the active language throws here.
                        if (dataNames.replaceAll("\\s+", "").toLowerCase().contains(constraint.toString()))  {
                            FilteredArrayNames.add(city);
                        }

                    }

                    // The count and values are filled together, so publishResults gets a matching
                    // list.
                    results.count = FilteredArrayNames.size();
                    results.values = FilteredArrayNames;
                    return results;
                }
            };
            return filter;
        }

        class ViewHolder {
            LinearLayout lnContainer;
            TextView tvCityName;

        }
    }
}
