/*
 * Shows one city's areas in a full-screen dialog with a search box, and hands the tapped area
 * either to ChooseCityAreaListener or to the activity's setArea before closing. The list starts
 * from the activity's cached areas and is replaced by a background AreaService fetch for the
 * company and city. A non-empty result is also written back to activity.areas. Two fields share
 * the data: areas is what the adapter shows and the filter overwrites, while filteredData is the
 * full set every search scans. cityId and isNewAddress survive recreation through the saved state.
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

import com.selnenix.core.model.Area;
import com.selnenix.core.service.api.v1.AreaService;
import com.norlarex.R;
import com.selnenix.evnelia.util.Constants;

import java.util.Collection;
import java.util.LinkedList;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.ChooseCityAreaListener;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

public class SelectAreaDialog extends DialogFragment implements
    View.OnClickListener {
  /**
   * What the adapter currently shows. It is a Collection without cheap index access, so positions
   * are resolved through toArray.
   */
  private Collection<Area> areas = new LinkedList<>();
  private MainActivity activity;
  private ImageView imgBack;
  private TextView tvTitle;
  private ListView listView;
  private EditText edtSearch;
  private SelectAreaAdapter adapter;
  private RelativeLayout layoutLoading;
  private FrameLayout frTitle;
  private CheckConnectInternet checkConnectInternet;
  /**
   * The unfiltered source for searches; only onCreateView and setListArea assign it, so filtering
   * never narrows it.
   */
  private Collection<Area> filteredData = new LinkedList<>();
  private int cityId;
  /**
   * Chooses where the tapped area goes: true sends it to ChooseCityAreaListener, false to the
   * activity's setArea.
   */
  private boolean isNewAddress;
  private int positionSelect;

  public SelectAreaDialog() {
  }

  /**
   * cityId is unboxed here, so a null Integer throws. A recreated dialog takes both values from
   * its saved state.
   */
  public SelectAreaDialog(Integer cityId, boolean isNewAddress) {
    this.cityId = cityId;
    this.isNewAddress = isNewAddress;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The saved values overwrite whatever the constructor set; for an instance rebuilt with the
    // empty constructor they are the only source.
    if (savedInstanceState != null) {
      cityId = savedInstanceState.getInt("cityId");
      isNewAddress = savedInstanceState.getBoolean("isNewAddress");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("cityId", cityId);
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
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The window is set up to resize for the soft keyboard, show no title bar and fill the screen.
    getDialog().getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    // A ColorDrawable of 0 is fully transparent, so only the layout's own background is drawn.
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
    getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);

    activity = (MainActivity) getActivity();
    // The list starts with the activity's cached areas, which may be stale or null, until the
    // fetch replaces them; getCount handles null as zero. The search looks in the same list.
    areas = filteredData = activity.areas;
    View convertView = inflater.inflate(R.layout.dialog_select_city_area,
        container, false);

    frTitle = (FrameLayout) convertView.findViewById(com.onesignal.R.id.title);
    tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
    tvTitle.setText(activity.getResources().getString(R.string.select_area));
    imgBack = (ImageView) convertView.findViewById(R.id.img_back);
    layoutLoading = (RelativeLayout) convertView
        .findViewById(R.id.layout_loading);
    listView = (ListView) convertView.findViewById(R.id.list_view);
    adapter = new SelectAreaAdapter();
    listView.setAdapter(adapter);
    edtSearch = (EditText) convertView.findViewById(R.id.edt_search);
    checkConnectInternet = new CheckConnectInternet(activity);
    // When offline, the loading overlay is hidden and the list keeps the cached areas from
    // activity.areas.
    if (checkConnectInternet.checkMobileInternetConnect()) {
      getArea();
    } else {
      Toast.makeText(activity, "Internet not available", Toast.LENGTH_LONG)
          .show();
      layoutLoading.setVisibility(View.GONE);
    }
    // The search listener is attached whether or not a fetch was started.
    evenSearch();
    imgBack.setOnClickListener(this);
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
    return convertView;
  }

  private void evenSearch() {
    edtSearch.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
        // Runs the filter on every text change. Android's Filter does the matching on a worker
        // thread and publishes the results on the main thread.
        adapter.getFilter().filter(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  @Override
  public void onClick(View v) {
    if (v == imgBack) {
      this.dismiss();
    }
  }

  private void getArea() {
    // The list stays hidden until setListArea shows it, which happens only when the fetch returns
    // a non-empty result.
    listView.setVisibility(View.INVISIBLE);
    // get service and set RestTemplate
    final AreaService areaService = new AreaService();
    areaService.setRestTemplate(new RestTemplate());
    // call service to server
    AsyncTask<Void, Void, Collection<Area>> task = new AsyncTask<Void, Void, Collection<Area>>() {

      @Override
      protected Collection<Area> doInBackground(Void... params) {
        // Both branches make the same call with the company id. A failed call leaves areas null.
        Collection<Area> areas = null;
        if ("STORE ONE".equals("STORE FIVE")
            || "STORE ONE".equals("STORE TWO")
            || "STORE ONE".equals("STORE SIX")) {
          try {
            areas = areaService.getAreasFromCompanyAndCity(Constants.COMPANY_ID, cityId);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          try {
            areas = areaService.getAreasFromCompanyAndCity(Constants.COMPANY_ID, cityId);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        return areas;
      }

      @Override
      protected void onPostExecute(Collection<Area> areas) {
        // Null and empty results both hide the loading overlay and show the same toast; only a
        // non-empty result replaces the list.
        if (areas != null) {
          if (areas.size() > 0) {
            setListArea(areas);
            layoutLoading.setVisibility(View.GONE);
          } else {
            Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG)
                .show();
            layoutLoading.setVisibility(View.GONE);
          }
        } else {
          Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
          layoutLoading.setVisibility(View.GONE);
        }
      }
    };
    task.execute();
  }

  /**
   * Both fields point at the same collection, so an empty query afterwards shows every fetched
   * area again. Writing it to activity.areas makes the next opening start from this list.
   */
  private void setListArea(Collection<Area> areas) {
    this.filteredData = areas;
    this.areas = areas;
    activity.areas = areas;
    adapter.notifyDataSetChanged();
    listView.setVisibility(View.VISIBLE);
  }

  private class SelectAreaAdapter extends BaseAdapter implements Filterable {
    private RadioButton mSelectedRB;
    /**
     * Position of the last tapped row; -1 means none yet.
     */
    private int mSelectedPosition = -1;

    @Override
    public int getCount() {
      // areas is null when activity.areas was null and no fetch has succeeded; a null list is
      // shown as an empty one.
      return areas == null ? 0 : areas.size();
    }

    @Override
    public Area getItem(int position) {
      return (Area) areas.toArray()[position];
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      View view = convertView;
      ViewHolder holder;
      // Holder pattern: a new row inflates its views once and keeps them in the tag, and a
      // recycled row reads them back instead of searching the view tree again.
      if (view == null) {
        holder = new ViewHolder();
        view = LayoutInflater.from(activity).inflate(R.layout.item_city_area,
            parent, false);
        holder.lnContainer = (LinearLayout) view
            .findViewById(R.id.ln_container);
        holder.tvAreaName = (TextView) view
            .findViewById(R.id.tv_city_area_name);
        view.setTag(holder);
      } else {
        holder = (ViewHolder) view.getTag();
      }
      if ("STORE ONE".equals("STORE TWO")) {
        Util.overrideFonts(activity, view);
      }
      if ("STORE ONE".equals("STORE THREE")) {
        Util.overrideFontsBodoni(activity, view);
      }
      if ("STORE ONE".equals("STORE FOUR")) {
        Util.overrideFontsBaskerville(activity, view);
      }
      if (areas.size() > 0) {
        Area areaModel = getItem(position);
        // intLanguage picks the name: 2 gives name2, 3 gives name3, and any other value gives
        // name1. The filter uses the same rule.
        if (activity.intLanguage == 2) {
          holder.tvAreaName.setText(areaModel.getName2());
        } else if (activity.intLanguage == 3) {
          holder.tvAreaName.setText(areaModel.getName3());
        } else {
          holder.tvAreaName.setText(areaModel.getName1());
        }
      }
      // The listener is set again on every bind because a recycled row may now stand for another
      // position; the final position parameter is captured.
      holder.lnContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (position != mSelectedPosition && mSelectedRB != null) {
            mSelectedRB.setChecked(false);
          }
          mSelectedPosition = position;
          // The area is looked up in the current, possibly filtered, list. Position 0 after
          // searching "north" is the first match, not the first area overall.
          Area areaModel = (Area) areas.toArray()[position];
          if (isNewAddress) {
            ChooseCityAreaListener.getIntance().chooseAddress(areaModel);
          } else {
            activity.setArea(areaModel);
          }
          // Closes the dialog right after the choice is handed on.
          dismiss();
        }
      });

      return view;
    }

    @Override
    public Filter getFilter() {
      Filter filter = new Filter() {
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
            FilterResults results) {
          // Replaces the shown list with the matches. filteredData is untouched, so each later
          // query searches the full set again.
          areas = (Collection<Area>) results.values;
          notifyDataSetChanged();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
          FilterResults results = new FilterResults();
          Collection<Area> FilteredArrayNames = new LinkedList<Area>();
          // Names and the query have all whitespace removed, so "new york" and "newyork" both
          // match "New York". An empty query matches every area and restores the full list.
          constraint = constraint.toString().toLowerCase().replaceAll("\\s+", "");
          // Scans the full source set, not the currently shown matches.
          for (int i = 0; i < filteredData.size(); i++) {
            Area areaModel = (Area) filteredData.toArray()[i];
            areaModel.getArea();
            String dataNames;
            if (activity.intLanguage == 2) {
              dataNames = areaModel.getName2();
            } else if (activity.intLanguage == 3) {
              dataNames = areaModel.getName3();
            } else {
              dataNames = areaModel.getName1();
            }
            // The name has whitespace stripped and is lowercased, the same treatment as the query.
            // For example, "Northside Park" becomes "northsidepark", which contains the query
            // "North Side" once that becomes "northside", so the area matches.
            if (dataNames.replaceAll("\\s+", "").toLowerCase()
                .contains(constraint.toString())) {
              FilteredArrayNames.add(areaModel);
            }
          }
          // Filter hands the results to publishResults on the main thread.
          results.count = FilteredArrayNames.size();
          results.values = FilteredArrayNames;
          return results;
        }
      };
      return filter;
    }

    /**
     * Caches one row's container and name views so getView can rebind without calling findViewById
     * again.
     */
    class ViewHolder {
      LinearLayout lnContainer;
      TextView tvAreaName;
    }
  }
}
