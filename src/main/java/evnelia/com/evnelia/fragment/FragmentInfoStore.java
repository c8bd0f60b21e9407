/*
 * Shows one branch's details in a fragment: its name, address and postcode, a weekly timetable for
 * each ordering mode, its payment types, its delivery zones with fees, a map marker and an
 * optional call button. The branch's day-opening list is read by position as seven-entry weeks:
 * getOpenTimeDelivery starts at index 0, getOpenTimeCollection at 7 and getOpenTimeCurbSide at 21.
 * Three tab TextViews pick which week fills the seven day rows through onClick. The openTime*
 * fields and the day-row views are shared, so the getOpenTime* method that ran last decides what
 * is shown. branch and company must be set before onCreateView, either by the two-argument
 * constructor or by restoring them in onCreate.
 */
package evnelia.com.evnelia.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.DayOpeningTime;
import com.selnenix.core.model.DayTimeSlot;
import com.selnenix.core.model.DeliveryZone;
import com.selnenix.core.model.PaymentMethod;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.norlarex.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import evnelia.com.evnelia.object.NestedListView;
import evnelia.com.evnelia.util.Util;

/**
 * Acts as its own click listener for the three tabs and the phone view, and as the map-ready
 * callback for the child SupportMapFragment. Both callbacks read the branch field, so they depend
 * on it being set before the view is built.
 */
public class FragmentInfoStore extends Fragment implements View.OnClickListener, OnMapReadyCallback{
    /**
     * lnPaymentTypes receives one TextView per distinct payment type at run time. lnDeliveryZones
     * and lnDeliveryZonesContainer are hidden together when the branch has no delivery zones.
     */
    private LinearLayout lnPaymentTypes, lnDeliveryZones, lnDeliveryZonesContainer;
    /**
     * tvDelivery, tvCollection and tvCurbSide work as tabs. The selected tab gets the
     * border_tv_open_time_enable drawable with white text, and the others get border_tv_open_time
     * with tab_color_default text. The seven tvOpenTime* views are the day rows that every
     * getOpenTime* method writes into.
     */
    private TextView tvDelivery, tvCollection, tvCurbSide, tvName, tvAddressLine, tvPostCode, tvPhone,
            tvOpenTimeMon, tvOpenTimeTue, tvOpenTimeWeb, tvOpenTimeThu, tvOpenTimeFri, tvOpenTimeSat, tvOpenTimeSun;
    /**
     * Holds the delivery-zone rows produced by DeliveryTimeZonesAdapter. It is disabled once the
     * adapter is attached, so its rows only display text.
     */
    private NestedListView listView;
    /**
     * These hold the last formatted text for each day, one field per day. All three getOpenTime*
     * methods write them, then compare them with the store_close string to decide whether the
     * whole week is closed. They start as empty strings, and a day is only reassigned when it is
     * closed or has at least one slot left after filtering. So a day whose slots are all filtered
     * out keeps the text from an earlier call, or stays empty.
     */
    private String openTimeMon = "", openTimeTue = "", openTimeWeb = "", openTimeThu = "",
            openTimeFri = "", openTimeSat = "", openTimeSun = "";
    /**
     * The source of everything the fragment shows. It must be non-null by onCreateView, and
     * onMapReady, the call handlers and onClick dereference it without checks.
     */
    private Branch branch;
    /**
     * Read only by the delivery-zone adapter, which uses it for the zone type and for currency
     * formatting through Util.
     */
    private Company company;
    private WebView webView;
    /**
     * Null until onMapReady assigns it. The AsyncTask started there reads it in onPostExecute to
     * add the marker and move the camera.
     */
    private GoogleMap mMap;
    /**
     * The request code sent with the CALL_PHONE permission request in checkPerCallSuport. The
     * switch in onRequestPermissionsResult matches against it.
     */
    public static final int REQUEST_CALL = 2;

    /**
     * Used when the framework recreates the fragment. In that case branch and company are only
     * available if onCreate finds them in the saved bundle.
     */
    public FragmentInfoStore() {
        // Required empty public constructor
    }

    /**
     * branch and company are set by this constructor. With the empty constructor both come from
     * the saved state, as onCreateView and the adapter dereference them.
     */
    @SuppressLint("ValidFragment")
    public FragmentInfoStore(Branch branch, Company company) {
        this.branch = branch;
        this.company = company;
    }

    /**
     * Looked up in init from the child fragment manager under R.id.map. The layout must contain
     * that fragment, or getMapAsync dereferences null.
     */
    SupportMapFragment mapFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring only while branch is null keeps objects passed to the two-argument constructor
        // from being replaced. Restoring only when a bundle exists means a fragment built with the
        // empty constructor on first launch keeps null fields.
        if (branch == null && savedInstanceState != null) {
            // A missing "branch" key makes getString return null, and Gson's fromJson returns null
            // for null input, so branch stays null in that case. company is restored in the same
            // step and is never restored on its own.
            branch = new Gson().fromJson(savedInstanceState.getString("branch"), Branch.class);
            company = new Gson().fromJson(savedInstanceState.getString("company"), Company.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both objects go into the bundle as Gson JSON strings, so the bundle only holds strings;
        // onCreate reverses this. A null branch is written as the JSON text null, which parses
        // back to null.
        outState.putString("branch", new Gson().toJson(branch));
        outState.putString("company", new Gson().toJson(company));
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with attachToRoot false leaves attaching the view to the fragment machinery;
        // the view is returned at the end.
        View view = inflater.inflate(R.layout.fragment_info_store, container, false);
        // init must run first, because every later step writes into views it binds. init also
        // calls setTimeZone, whose tab styling the getOpenTime* calls below override.
        init(view);
        getDataBranch();

        // The size check guarantees index 21 exists before it is read. The curb-side tab is shown
        // only when that entry's order type is exactly "CURB-SIDE" (case-sensitive here) and it
        // has at least one slot. getOpenTimeCurbSide then reads indices 21 to 27, so in that case
        // the list needs at least 28 entries.
        if (branch.getDayOpeningTimes().size() > 21) {
            // toArray gives positions in the collection's iteration order. The fixed indices used
            // throughout this class therefore depend on the collection keeping the order it was
            // filled in.
            DayOpeningTime dayOpeningTimeCollection = (DayOpeningTime) branch.getDayOpeningTimes().toArray()[21];
            Collection<DayTimeSlot> dayTimeSlotCollections = dayOpeningTimeCollection.getDayTimeSlots();
            if (dayOpeningTimeCollection.getOrderType().equals("CURB-SIDE") && dayTimeSlotCollections.size() > 0) {
                tvCurbSide.setVisibility(View.VISIBLE);
                getOpenTimeCurbSide();
            } else
                tvCurbSide.setVisibility(View.GONE);
        } else
            tvCurbSide.setVisibility(View.GONE);

        // getOpenTimeCollection reads indices 7 to 14, so when more than seven entries exist it
        // needs at least fifteen. Collection runs after curb-side and before delivery, so its
        // texts are overwritten by the delivery pass below unless delivery finds every day closed.
        if (branch.getDayOpeningTimes().size() > 7) {
            getOpenTimeCollection();
        } else
            tvCollection.setVisibility(View.GONE);

        // Delivery runs last, so when any entries exist the day rows and the tab highlight end up
        // showing the delivery week. The delivery pass reads indices 0 to 6, so it needs at least
        // seven entries. Trace: if every delivery day is closed, getOpenTimeDelivery leaves the
        // rows untouched and highlights tvCollection, so the rows keep the collection hours
        // written just before.
        if (branch.getDayOpeningTimes().size() > 0) {
            getOpenTimeDelivery();
        } else
            tvDelivery.setVisibility(View.GONE);

        // Payment types and delivery zones do not depend on the timetable. They run after it and
        // only add to their own containers.
        getPaymentType();
        getDeliveryZonez();
        return view;
    }

    /**
     * Binds every view the fragment later writes to, configures the embedded WebView, registers
     * click listeners and asks for the map. It finishes with the first tab styling. It must run
     * before any getOpenTime* method or getDataBranch, which assume these fields are set.
     */
    private void init(View view) {
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvAddressLine = (TextView) view.findViewById(R.id.tv_address_line);
        tvPostCode = (TextView) view.findViewById(R.id.tv_post_code);
        tvPhone = (TextView) view.findViewById(R.id.tv_phone);

        tvDelivery = (TextView) view.findViewById(R.id.tv_delivery);
        tvCollection = (TextView) view.findViewById(R.id.tv_collection);
        tvCurbSide = (TextView) view.findViewById(R.id.tv_curb_side);

        tvOpenTimeMon = (TextView) view.findViewById(R.id.tv_open_time_monday);
        tvOpenTimeTue = (TextView) view.findViewById(R.id.tv_open_time_tuesday);
        tvOpenTimeWeb = (TextView) view.findViewById(R.id.tv_open_time_webnesday);
        tvOpenTimeThu = (TextView) view.findViewById(R.id.tv_open_time_thurday);
        tvOpenTimeFri = (TextView) view.findViewById(R.id.tv_open_time_friday);
        tvOpenTimeSat = (TextView) view.findViewById(R.id.tv_open_time_saturday);
        tvOpenTimeSun = (TextView) view.findViewById(R.id.tv_open_time_sunday);

        lnPaymentTypes = (LinearLayout) view.findViewById(R.id.ln_payment_type);
        lnDeliveryZones = (LinearLayout) view.findViewById(R.id.ln_delivery_zones);
        lnDeliveryZonesContainer = (LinearLayout) view.findViewById(R.id.ln_delivery_zones_container);

        listView = (NestedListView) view.findViewById(R.id.list_view);

        // The WebChromeClient and WebViewClient are set before loading, so pages opened from the
        // embedded map load inside this WebView instead of being handed to another app. JavaScript
        // is enabled because the embedded page is loaded as a script-driven page.
        webView = (WebView) view.findViewById(R.id.webview);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.loadUrl("https://www.google.com/maps/d/u/0/embed?mid=15DF1csgWOGNoWd2ZifVEQD1KBZ0");

        // All four views route to onClick, which compares the clicked view by reference to choose
        // the action.
        tvDelivery.setOnClickListener(this);
        tvCollection.setOnClickListener(this);
        tvCurbSide.setOnClickListener(this);
        tvPhone.setOnClickListener(this);

        if ("BRAND ONE".equals("BRAND TWO")) {
            Util.overrideFonts(getActivity(), view);
        }
        if ("BRAND ONE".equals("BRAND THREE")) {
            Util.overrideFontsBodoni(getActivity(), view);
        }
        if ("BRAND ONE".equals("BRAND FOUR")) {
            Util.overrideFontsBaskerville(getActivity(), view);
        }

        if ("BRAND ONE".equals("BRAND TWO")) {
            lnDeliveryZones.setVisibility(View.GONE);
            lnDeliveryZonesContainer.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }

        // The phone line is filled with the branch phone only inside this branch. Otherwise
        // tvPhone is hidden, and its click listener cannot be reached from the screen.
        if ("BRAND ONE".equals("BRAND FIVE") || "BRAND ONE".equals("BRAND SIX")) {
            tvPhone.setVisibility(View.VISIBLE);
            tvPhone.setText("Tel: " + branch.getPhone());
        } else {
            tvPhone.setVisibility(View.GONE);
        }

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // getMapAsync returns at once and calls onMapReady later on the main thread, so mMap is
        // still null when init finishes.
        mapFragment.getMapAsync(this);
        if ("BRAND ONE".equals("BRAND TWO")) {
            mapFragment.getView().setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

        // setTimeZone reads index 0 unconditionally, hence the size guard. It sits at the end of
        // init because it styles the tab views bound above.
        if (branch.getDayOpeningTimes().size() > 0) {
            setTimeZone();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored in a field so the background logo task can use it when it completes.
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.getUiSettings().setZoomControlsEnabled(false); // true to enable
        // Both coordinates must be non-null and non-blank (all whitespace stripped before
        // comparing) before they are parsed. Otherwise no marker is added and the camera stays
        // where the map starts. Text that is not a number makes Double.parseDouble throw
        // NumberFormatException.
        if (branch.getLatitude() != null && branch.getLongitude() != null &&
                !branch.getLatitude().replaceAll("\\s", "").equals("") && !branch.getLongitude().replaceAll("\\s", "").equals("")) {
            // latLng is final so the anonymous task below can capture it for the marker and the
            // camera move.
            final LatLng latLng = new LatLng(Double.parseDouble(branch.getLatitude()), Double.parseDouble(branch.getLongitude()));
            // doInBackground runs on a worker thread, so the logo download stays off the main
            // thread. onPostExecute runs back on the main thread, where GoogleMap calls are
            // allowed.
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    // Util.getBitmapFromURL is called with the branch's logo URL. The null check
                    // in onPostExecute handles a null result.
                    return Util.getBitmapFromURL(branch.getLocationWebLogoUrl());
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // With a logo, the marker icon is the logo; without one (null bitmap), a
                    // default marker is placed at the same position.
                    if (bitmap != null) {
                        // Scaled to a fixed 80 by 80 pixels regardless of the source aspect ratio.
                        // The false argument turns off bilinear filtering during scaling.
                        Bitmap bhalfsize = Bitmap.createScaledBitmap(bitmap, 80, 80, false);
                        mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bhalfsize)));
                    } else
                        mMap.addMarker(new MarkerOptions().position(latLng));
                    // The camera move happens in both branches after the marker is added. Zoom
                    // level 15 centres on the branch position.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                }
            }.execute();
        }
    }

    private void getDataBranch() {
        // toString is called on name, address line and postcode, so each must be non-null or a
        // NullPointerException ends onCreateView.
        tvName.setText(branch.getName().toString());
        tvAddressLine.setText(branch.getAddressLine1().toString());
        tvPostCode.setText(branch.getPostCode().toString());
    }

    /**
     * Sets the first tab highlight from the Sunday-position entry of each week only: index 0 for
     * delivery, 7 for collection and 21 for curb-side. The getOpenTime* calls later in
     * onCreateView reset every tab's background and colour, so the lasting effects are mostly the
     * visibility changes made here.
     */
    private void setTimeZone() {
        tvDelivery.setBackgroundResource(R.drawable.border_tv_open_time_enable);
        tvCollection.setBackgroundResource(R.drawable.border_tv_open_time);

        tvDelivery.setTextColor(getResources().getColor(R.color.white));
        tvCollection.setTextColor(getResources().getColor(R.color.tab_color_default));

        Collection<DayOpeningTime> dayOpeningTimes = branch.getDayOpeningTimes();
        // The entry at index 0 must exist, which the caller's size guard ensures. If it has no
        // slots, collection is highlighted as well, so both tabs briefly show the enabled style.
        DayOpeningTime dayOpeningTimeDelivery = (DayOpeningTime) dayOpeningTimes.toArray()[0];
        Collection<DayTimeSlot> dayTimeSlotDeliverys = dayOpeningTimeDelivery.getDayTimeSlots();
        if (dayTimeSlotDeliverys.isEmpty()) {
            tvCollection.setBackgroundResource(R.drawable.border_tv_open_time_enable);
            tvCollection.setTextColor(getResources().getColor(R.color.white));
        }

        // Index 7 is only read when it exists. Otherwise the collection tab is hidden, since with
        // seven or fewer entries there is no collection week.
        if (dayOpeningTimes.size() > 7) {
            DayOpeningTime dayOpeningTimeCollection = (DayOpeningTime) dayOpeningTimes.toArray()[7];
            Collection<DayTimeSlot> dayTimeSlotCollections = dayOpeningTimeCollection.getDayTimeSlots();

            // An empty collection entry highlights delivery. Delivery was already given that style
            // above, so this only restates it.
            if (dayTimeSlotCollections.isEmpty()) {
                tvDelivery.setBackgroundResource(R.drawable.border_tv_open_time_enable);
                tvDelivery.setTextColor(getResources().getColor(R.color.white));
            }
        } else
            tvCollection.setVisibility(View.GONE);

        // Uses the same curb-side test as onCreateView. When it passes, delivery and collection
        // are styled as unselected and curb-side becomes the visible, selected tab.
        if (dayOpeningTimes.size() > 21) {
            DayOpeningTime dayOpeningTimeCollection = (DayOpeningTime) dayOpeningTimes.toArray()[21];
            Collection<DayTimeSlot> dayTimeSlotCollections = dayOpeningTimeCollection.getDayTimeSlots();

            if (dayOpeningTimeCollection.getOrderType().equals("CURB-SIDE") && dayTimeSlotCollections.size() > 0) {

                tvDelivery.setBackgroundResource(R.drawable.border_tv_open_time);
                tvDelivery.setTextColor(getResources().getColor(R.color.tab_color_default));
                tvCollection.setBackgroundResource(R.drawable.border_tv_open_time);
                tvCollection.setTextColor(getResources().getColor(R.color.tab_color_default));

                tvCurbSide.setBackgroundResource(R.drawable.border_tv_open_time_enable);
                tvCurbSide.setTextColor(getResources().getColor(R.color.white));
                tvCurbSide.setVisibility(View.VISIBLE);

            }
        } else
            tvCurbSide.setVisibility(View.GONE);
    }

    /**
     * Builds the delivery week from indices 0 to 6 into the openTime* fields, then writes them to
     * the day rows unless every day is closed. Each day is paired with the next index as its
     * following day, so a slot ending at 24:00 can be joined with a slot starting at 0:00 on the
     * next day. It also makes tvDelivery the selected tab and sets its label from the order type.
     */
    private void getOpenTimeDelivery() {
        tvDelivery.setBackgroundResource(R.drawable.border_tv_open_time_enable);
        tvCollection.setBackgroundResource(R.drawable.border_tv_open_time);
        tvCurbSide.setBackgroundResource(R.drawable.border_tv_open_time);

        tvDelivery.setTextColor(getResources().getColor(R.color.white));
        tvCollection.setTextColor(getResources().getColor(R.color.tab_color_default));
        tvCurbSide.setTextColor(getResources().getColor(R.color.tab_color_default));

        // DecimalFormat "00" pads only the minutes; hours are concatenated as plain ints. Trace:
        // start 9:05, close 17:30 gives "9:05 - 17:30", and 18:00 to 24:00 gives "18:00 - 24:00".
        NumberFormat formatter = new DecimalFormat("00");
        DayOpeningTime dayOpeningTimeSun;
        DayOpeningTime lateDayOpeningTimeSun;
        Collection<DayTimeSlot> dayTimeSlotSuns;
        Collection<DayTimeSlot> lateDayTimeSlotSuns;

        DayOpeningTime dayOpeningTimeMon;
        DayOpeningTime lateDayOpeningTimeMon;
        Collection<DayTimeSlot> dayTimeSlotMons;
        Collection<DayTimeSlot> lateDayTimeSlotMons;

        DayOpeningTime dayOpeningTimeTue;
        DayOpeningTime lateDayOpeningTimeTue;
        Collection<DayTimeSlot> dayTimeSlotTues;
        Collection<DayTimeSlot> lateDayTimeSlotTues;

        DayOpeningTime dayOpeningTimeWeb;
        DayOpeningTime lateDayOpeningTimeWeb;
        Collection<DayTimeSlot> dayTimeSlotWebs;
        Collection<DayTimeSlot> lateDayTimeSlotWebs;

        DayOpeningTime dayOpeningTimeThu;
        DayOpeningTime lateDayOpeningTimeThu;
        Collection<DayTimeSlot> dayTimeSlotThus;
        Collection<DayTimeSlot> lateDayTimeSlotThus;

        DayOpeningTime dayOpeningTimeFri;
        DayOpeningTime lateDayOpeningTimeFri;
        Collection<DayTimeSlot> dayTimeSlotFris;
        Collection<DayTimeSlot> lateDayTimeSlotFris;

        DayOpeningTime dayOpeningTimeSat;
        DayOpeningTime lateDayOpeningTimeSat;
        Collection<DayTimeSlot> dayTimeSlotSats;
        Collection<DayTimeSlot> lateDayTimeSlotSats;

        // Positions 0 to 6 feed the openTimeSun through openTimeSat blocks in that order. Each
        // block's "late" entry is the next position, and the last block wraps back to position 0.
        // getOrderType must be non-null on index 0, since it is lower-cased below.
        Collection<DayOpeningTime> dayOpeningTimes = branch.getDayOpeningTimes();
        dayOpeningTimeSun = (DayOpeningTime) dayOpeningTimes.toArray()[0];
        lateDayOpeningTimeSun = (DayOpeningTime) dayOpeningTimes.toArray()[1];
        dayTimeSlotSuns = dayOpeningTimeSun.getDayTimeSlots();
        lateDayTimeSlotSuns = lateDayOpeningTimeSun.getDayTimeSlots();
        // The tab label follows the order type of the first entry: "delivery" in any letter case
        // selects storeinfo_delivery, and any other value selects storeinfo_collection.
        if (dayOpeningTimeSun.getOrderType().toLowerCase().equals("delivery"))
            tvDelivery.setText(getResources().getString(R.string.storeinfo_delivery));
        else
            tvDelivery.setText(getResources().getString(R.string.storeinfo_collection));

        DayTimeSlot before24hSun = null;
        DayTimeSlot after24hSun = null;
        // A day with no slots at all shows store_close. That same string is what the all-closed
        // check at the end compares against.
        if (!dayTimeSlotSuns.isEmpty()) {
            Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
            // Each slot falls into one of three cases. It can end at exactly 24:00 and become the
            // overnight candidate, start at exactly 0:00 and be dropped, or be kept in source
            // order.
            for (DayTimeSlot dayTimeSlot : dayTimeSlotSuns) {
                // When several slots end at 24:00, the last one in iteration order becomes the
                // candidate and the earlier ones are discarded. The scan of the next day is
                // repeated for each such slot.
                if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                    before24hSun = dayTimeSlot;
                    // Looks in the following day for a slot starting at 0:00 that continues this
                    // day's late opening. If more than one matches, the last one wins.
                    for (DayTimeSlot lateDayTimeSlot : lateDayTimeSlotSuns) {
                        if (lateDayTimeSlot.getStartHour() == 0 && lateDayTimeSlot.getStartMinute() == 0) {
                            after24hSun = lateDayTimeSlot;
                        }
                    }
                } else {
                    // A slot starting at 0:00 is left out of this day's list whatever it ends at.
                    // The only place such a slot appears is the previous day's merged slot, when
                    // that day has a slot ending at 24:00.
                    if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                    } else {
                        newDayTimeSlotArray.add(dayTimeSlot);
                    }
                }
            }
            // The merged slot takes its id and start from this day's 24:00 slot and its close from
            // the next day's 0:00 slot. Trace: 18:00 to 24:00 followed by 0:00 to 2:00 on the next
            // day gives "18:00 - 2:00". It is appended after the kept slots.
            if (before24hSun != null && after24hSun != null) {
                DayTimeSlot newBefore24hSun = new DayTimeSlot();
                newBefore24hSun.setDayOpeningTimeId(before24hSun.getDayOpeningTimeId());
                newBefore24hSun.setStartHour(before24hSun.getStartHour());
                newBefore24hSun.setStartMinute(before24hSun.getStartMinute());
                newBefore24hSun.setClosingHour(after24hSun.getClosingHour());
                newBefore24hSun.setClosingMinute(after24hSun.getClosingMinute());
                newDayTimeSlotArray.add(newBefore24hSun);
            } else if (before24hSun != null && after24hSun == null) {
                newDayTimeSlotArray.add(before24hSun);
            }

            // With one slot the text is a single range. With more, only the first two are shown,
            // joined by " | ". Because the merged slot is appended last, a day with two ordinary
            // slots and an overnight one shows only the two ordinary ones. If filtering leaves no
            // slot, neither branch runs and the field keeps its previous value.
            if (newDayTimeSlotArray.size() == 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                openTimeSun = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
            } else if (newDayTimeSlotArray.size() > 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                DayTimeSlot dayTimeSlot2 = (DayTimeSlot) newDayTimeSlotArray.toArray()[1];
                openTimeSun = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute()) + " | "
                        + dayTimeSlot2.getStartHour() + ":" + formatter.format(dayTimeSlot2.getStartMinute()) + " - "
                        + dayTimeSlot2.getClosingHour() + ":" + formatter.format(dayTimeSlot2.getClosingMinute());
            }
        } else {
            // getString resolves the resource in the current locale, so the comparison at the end
            // uses the same text.
            openTimeSun = getString(R.string.store_close);
        }

        // Same procedure for the openTimeMon block, reading position 1 with position 2 as its
        // following day.
        dayOpeningTimeMon = (DayOpeningTime) dayOpeningTimes.toArray()[1];
        lateDayOpeningTimeMon = (DayOpeningTime) dayOpeningTimes.toArray()[2];
        dayTimeSlotMons = dayOpeningTimeMon.getDayTimeSlots();
        lateDayTimeSlotMons = lateDayOpeningTimeMon.getDayTimeSlots();
        DayTimeSlot before24hMon = null;
        DayTimeSlot after24hMon = null;
        if (!dayTimeSlotMons.isEmpty()) {
            Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
            for (DayTimeSlot dayTimeSlot : dayTimeSlotMons) {
                if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                    before24hMon = dayTimeSlot;
                    for (DayTimeSlot lateDayTimeSlot : lateDayTimeSlotMons) {
                        if (lateDayTimeSlot.getStartHour() == 0 && lateDayTimeSlot.getStartMinute() == 0) {
                            after24hMon = lateDayTimeSlot;
                        }
                    }
                } else {
                    if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                    } else {
                        newDayTimeSlotArray.add(dayTimeSlot);
                    }
                }
            }
            if (before24hMon != null && after24hMon != null) {
                DayTimeSlot newBefore24hMon = new DayTimeSlot();
                newBefore24hMon.setDayOpeningTimeId(before24hMon.getDayOpeningTimeId());
                newBefore24hMon.setStartHour(before24hMon.getStartHour());
                newBefore24hMon.setStartMinute(before24hMon.getStartMinute());
                newBefore24hMon.setClosingHour(after24hMon.getClosingHour());
                newBefore24hMon.setClosingMinute(after24hMon.getClosingMinute());
                newDayTimeSlotArray.add(newBefore24hMon);
            } else if (before24hMon != null && after24hMon == null) {
                newDayTimeSlotArray.add(before24hMon);
            }

            if (newDayTimeSlotArray.size() == 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                openTimeMon = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
            } else if (newDayTimeSlotArray.size() > 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                DayTimeSlot dayTimeSlot2 = (DayTimeSlot) newDayTimeSlotArray.toArray()[1];
                openTimeMon = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute()) + " | "
                        + dayTimeSlot2.getStartHour() + ":" + formatter.format(dayTimeSlot2.getStartMinute()) + " - "
                        + dayTimeSlot2.getClosingHour() + ":" + formatter.format(dayTimeSlot2.getClosingMinute());
            }
        } else {
            openTimeMon = getString(R.string.store_close);
        }

        // The openTimeTue block reads position 2, with position 3 as its following day.
        dayOpeningTimeTue = (DayOpeningTime) dayOpeningTimes.toArray()[2];
        lateDayOpeningTimeTue = (DayOpeningTime) dayOpeningTimes.toArray()[3];
        dayTimeSlotTues = dayOpeningTimeTue.getDayTimeSlots();
        lateDayTimeSlotTues = lateDayOpeningTimeTue.getDayTimeSlots();
        DayTimeSlot before24hTue = null;
        DayTimeSlot after24hTue = null;
        if (!dayTimeSlotTues.isEmpty()) {
            Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
            for (DayTimeSlot dayTimeSlot : dayTimeSlotTues) {
                if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                    before24hTue = dayTimeSlot;
                    for (DayTimeSlot lateDayTimeSlot : lateDayTimeSlotTues) {
                        if (lateDayTimeSlot.getStartHour() == 0 && lateDayTimeSlot.getStartMinute() == 0) {
                            after24hTue = lateDayTimeSlot;
                        }
                    }
                } else {
                    if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                    } else {
                        newDayTimeSlotArray.add(dayTimeSlot);
                    }
                }
            }
            if (before24hTue != null && after24hTue != null) {
                DayTimeSlot newBefore24hTue = new DayTimeSlot();
                newBefore24hTue.setDayOpeningTimeId(before24hTue.getDayOpeningTimeId());
                newBefore24hTue.setStartHour(before24hTue.getStartHour());
                newBefore24hTue.setStartMinute(before24hTue.getStartMinute());
                newBefore24hTue.setClosingHour(after24hTue.getClosingHour());
                newBefore24hTue.setClosingMinute(after24hTue.getClosingMinute());
                newDayTimeSlotArray.add(newBefore24hTue);
            } else if (before24hTue != null && after24hTue == null) {
                newDayTimeSlotArray.add(before24hTue);
            }

            if (newDayTimeSlotArray.size() == 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                openTimeTue = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
            } else if (newDayTimeSlotArray.size() > 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                DayTimeSlot dayTimeSlot2 = (DayTimeSlot) newDayTimeSlotArray.toArray()[1];
                openTimeTue = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute()) + " | "
                        + dayTimeSlot2.getStartHour() + ":" + formatter.format(dayTimeSlot2.getStartMinute()) + " - "
                        + dayTimeSlot2.getClosingHour() + ":" + formatter.format(dayTimeSlot2.getClosingMinute());
            }
        } else {
            openTimeTue = getString(R.string.store_close);
        }

        // The openTimeWeb block reads position 3, with position 4 as its following day.
        dayOpeningTimeWeb = (DayOpeningTime) dayOpeningTimes.toArray()[3];
        lateDayOpeningTimeWeb = (DayOpeningTime) dayOpeningTimes.toArray()[4];
        dayTimeSlotWebs = dayOpeningTimeWeb.getDayTimeSlots();
        lateDayTimeSlotWebs = lateDayOpeningTimeWeb.getDayTimeSlots();
        DayTimeSlot before24hWeb = null;
        DayTimeSlot after24hWeb = null;
        if (!dayTimeSlotWebs.isEmpty()) {
            Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
            for (DayTimeSlot dayTimeSlot : dayTimeSlotWebs) {
                if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                    before24hWeb = dayTimeSlot;
                    for (DayTimeSlot lateDayTimeSlot : lateDayTimeSlotWebs) {
                        if (lateDayTimeSlot.getStartHour() == 0 && lateDayTimeSlot.getStartMinute() == 0) {
                            after24hWeb = lateDayTimeSlot;
                        }
                    }
                } else {
                    if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                    } else {
                        newDayTimeSlotArray.add(dayTimeSlot);
                    }
                }
            }
            if (before24hWeb != null && after24hWeb != null) {
                DayTimeSlot newBefore24hWeb = new DayTimeSlot();
                newBefore24hWeb.setDayOpeningTimeId(before24hWeb.getDayOpeningTimeId());
                newBefore24hWeb.setStartHour(before24hWeb.getStartHour());
                newBefore24hWeb.setStartMinute(before24hWeb.getStartMinute());
                newBefore24hWeb.setClosingHour(after24hWeb.getClosingHour());
                newBefore24hWeb.setClosingMinute(after24hWeb.getClosingMinute());
                newDayTimeSlotArray.add(newBefore24hWeb);
            } else if (before24hWeb != null && after24hWeb == null) {
                newDayTimeSlotArray.add(before24hWeb);
            }

            if (newDayTimeSlotArray.size() == 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                openTimeWeb = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
            } else if (newDayTimeSlotArray.size() > 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                DayTimeSlot dayTimeSlot2 = (DayTimeSlot) newDayTimeSlotArray.toArray()[1];
                openTimeWeb = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute()) + " | "
                        + dayTimeSlot2.getStartHour() + ":" + formatter.format(dayTimeSlot2.getStartMinute()) + " - "
                        + dayTimeSlot2.getClosingHour() + ":" + formatter.format(dayTimeSlot2.getClosingMinute());
            }
        } else {
            openTimeWeb = getString(R.string.store_close);
        }

        // The openTimeThu block reads position 4, with position 5 as its following day.
        dayOpeningTimeThu = (DayOpeningTime) dayOpeningTimes.toArray()[4];
        lateDayOpeningTimeThu = (DayOpeningTime) dayOpeningTimes.toArray()[5];
        dayTimeSlotThus = dayOpeningTimeThu.getDayTimeSlots();
        lateDayTimeSlotThus = lateDayOpeningTimeThu.getDayTimeSlots();
        DayTimeSlot before24hThu = null;
        DayTimeSlot after24hThu = null;
        if (!dayTimeSlotThus.isEmpty()) {
            Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
            for (DayTimeSlot dayTimeSlot : dayTimeSlotThus) {
                if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                    before24hThu = dayTimeSlot;
                    for (DayTimeSlot lateDayTimeSlot : lateDayTimeSlotThus) {
                        if (lateDayTimeSlot.getStartHour() == 0 && lateDayTimeSlot.getStartMinute() == 0) {
                            after24hThu = lateDayTimeSlot;
                        }
                    }
                } else {
                    if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                    } else {
                        newDayTimeSlotArray.add(dayTimeSlot);
                    }
                }
            }
            if (before24hThu != null && after24hThu != null) {
                DayTimeSlot newBefore24hThu = new DayTimeSlot();
                newBefore24hThu.setDayOpeningTimeId(before24hThu.getDayOpeningTimeId());
                newBefore24hThu.setStartHour(before24hThu.getStartHour());
                newBefore24hThu.setStartMinute(before24hThu.getStartMinute());
                newBefore24hThu.setClosingHour(after24hThu.getClosingHour());
                newBefore24hThu.setClosingMinute(after24hThu.getClosingMinute());
                newDayTimeSlotArray.add(newBefore24hThu);
            } else if (before24hThu != null && after24hThu == null) {
                newDayTimeSlotArray.add(before24hThu);
            }

            if (newDayTimeSlotArray.size() == 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                openTimeThu = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
            } else if (newDayTimeSlotArray.size() > 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                DayTimeSlot dayTimeSlot2 = (DayTimeSlot) newDayTimeSlotArray.toArray()[1];
                openTimeThu = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute()) + " | "
                        + dayTimeSlot2.getStartHour() + ":" + formatter.format(dayTimeSlot2.getStartMinute()) + " - "
                        + dayTimeSlot2.getClosingHour() + ":" + formatter.format(dayTimeSlot2.getClosingMinute());
            }
        } else {
            openTimeThu = getString(R.string.store_close);
        }

        // The openTimeFri block reads position 5, with position 6 as its following day. So a slot
        // ending at 24:00 here is joined with a 0:00 slot of the openTimeSat entry.
        dayOpeningTimeFri = (DayOpeningTime) dayOpeningTimes.toArray()[5];
        lateDayOpeningTimeFri = (DayOpeningTime) dayOpeningTimes.toArray()[6];
        dayTimeSlotFris = dayOpeningTimeFri.getDayTimeSlots();
        lateDayTimeSlotFris = lateDayOpeningTimeFri.getDayTimeSlots();
        DayTimeSlot before24hFri = null;
        DayTimeSlot after24hFri = null;
        if (!dayTimeSlotFris.isEmpty()) {
            Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
            for (DayTimeSlot dayTimeSlot : dayTimeSlotFris) {
                if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                    before24hFri = dayTimeSlot;
                    for (DayTimeSlot lateDayTimeSlot : lateDayTimeSlotFris) {
                        if (lateDayTimeSlot.getStartHour() == 0 && lateDayTimeSlot.getStartMinute() == 0) {
                            after24hFri = lateDayTimeSlot;
                        }
                    }
                } else {
                    if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                    } else {
                        newDayTimeSlotArray.add(dayTimeSlot);
                    }
                }
            }
            if (before24hFri != null && after24hFri != null) {
                DayTimeSlot newBefore24hFri = new DayTimeSlot();
                newBefore24hFri.setDayOpeningTimeId(before24hFri.getDayOpeningTimeId());
                newBefore24hFri.setStartHour(before24hFri.getStartHour());
                newBefore24hFri.setStartMinute(before24hFri.getStartMinute());
                newBefore24hFri.setClosingHour(after24hFri.getClosingHour());
                newBefore24hFri.setClosingMinute(after24hFri.getClosingMinute());
                newDayTimeSlotArray.add(newBefore24hFri);
            } else if (before24hFri != null && after24hFri == null) {
                newDayTimeSlotArray.add(before24hFri);
            }

            if (newDayTimeSlotArray.size() == 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                openTimeFri = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
            } else if (newDayTimeSlotArray.size() > 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                DayTimeSlot dayTimeSlot2 = (DayTimeSlot) newDayTimeSlotArray.toArray()[1];
                openTimeFri = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute()) + " | "
                        + dayTimeSlot2.getStartHour() + ":" + formatter.format(dayTimeSlot2.getStartMinute()) + " - "
                        + dayTimeSlot2.getClosingHour() + ":" + formatter.format(dayTimeSlot2.getClosingMinute());
            }
        } else {
            openTimeFri = getString(R.string.store_close);
        }

        // The last day of the week wraps to position 0 as its following day. Its overnight slot is
        // therefore joined with the 0:00 slot of this same week's openTimeSun entry, not with
        // another week.
        dayOpeningTimeSat = (DayOpeningTime) dayOpeningTimes.toArray()[6];
        lateDayOpeningTimeSat = (DayOpeningTime) dayOpeningTimes.toArray()[0];
        dayTimeSlotSats = dayOpeningTimeSat.getDayTimeSlots();
        lateDayTimeSlotSats = lateDayOpeningTimeSat.getDayTimeSlots();
        DayTimeSlot before24hSat = null;
        DayTimeSlot after24hSat = null;
        if (!dayTimeSlotSats.isEmpty()) {
            Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
            for (DayTimeSlot dayTimeSlot : dayTimeSlotSats) {
                if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                    before24hSat = dayTimeSlot;
                    for (DayTimeSlot lateDayTimeSlot : lateDayTimeSlotSats) {
                        if (lateDayTimeSlot.getStartHour() == 0 && lateDayTimeSlot.getStartMinute() == 0) {
                            after24hSat = lateDayTimeSlot;
                        }
                    }
                } else {
                    if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                    } else {
                        newDayTimeSlotArray.add(dayTimeSlot);
                    }
                }
            }
            if (before24hSat != null && after24hSat != null) {
                DayTimeSlot newBefore24hSat = new DayTimeSlot();
                newBefore24hSat.setDayOpeningTimeId(before24hSat.getDayOpeningTimeId());
                newBefore24hSat.setStartHour(before24hSat.getStartHour());
                newBefore24hSat.setStartMinute(before24hSat.getStartMinute());
                newBefore24hSat.setClosingHour(after24hSat.getClosingHour());
                newBefore24hSat.setClosingMinute(after24hSat.getClosingMinute());
                newDayTimeSlotArray.add(newBefore24hSat);
            } else if (before24hSat != null && after24hSat == null) {
                newDayTimeSlotArray.add(before24hSat);
            }

            if (newDayTimeSlotArray.size() == 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                openTimeSat = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
            } else if (newDayTimeSlotArray.size() > 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                DayTimeSlot dayTimeSlot2 = (DayTimeSlot) newDayTimeSlotArray.toArray()[1];
                openTimeSat = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute()) + " | "
                        + dayTimeSlot2.getStartHour() + ":" + formatter.format(dayTimeSlot2.getStartMinute()) + " - "
                        + dayTimeSlot2.getClosingHour() + ":" + formatter.format(dayTimeSlot2.getClosingMinute());
            }
        } else {
            openTimeSat = getString(R.string.store_close);
        }

        // The week counts as closed only when all seven fields equal store_close. Then the
        // delivery tab is hidden and collection takes the selected style, and the day rows keep
        // whatever text they held. Days that were left unassigned or empty do not count as closed.
        if (openTimeMon.equals(getString(R.string.store_close)) && openTimeTue.equals(getString(R.string.store_close)) &&
                openTimeWeb.equals(getString(R.string.store_close)) && openTimeThu.equals(getString(R.string.store_close)) &&
                openTimeFri.equals(getString(R.string.store_close)) && openTimeSat.equals(getString(R.string.store_close)) &&
                openTimeSun.equals(getString(R.string.store_close))) {
            tvDelivery.setVisibility(View.GONE);
            tvCollection.setBackgroundResource(R.drawable.border_tv_open_time_enable);
            tvCollection.setTextColor(getResources().getColor(R.color.white));
        } else {
            // The day rows are filled from the fields only when at least one day is open. Open
            // days show their ranges and closed days show store_close.
            tvOpenTimeMon.setText(openTimeMon);
            tvOpenTimeTue.setText(openTimeTue);
            tvOpenTimeWeb.setText(openTimeWeb);
            tvOpenTimeThu.setText(openTimeThu);
            tvOpenTimeFri.setText(openTimeFri);
            tvOpenTimeSat.setText(openTimeSat);
            tvOpenTimeSun.setText(openTimeSun);
            // Util.toPersianNumber replaces the plain text set just above with its own version of
            // the same seven strings.
            if ("BRAND ONE".equals("BRAND SEVEN")) {
                tvOpenTimeMon.setText(Util.toPersianNumber(openTimeMon));
                tvOpenTimeTue.setText(Util.toPersianNumber(openTimeTue));
                tvOpenTimeWeb.setText(Util.toPersianNumber(openTimeWeb));
                tvOpenTimeThu.setText(Util.toPersianNumber(openTimeThu));
                tvOpenTimeFri.setText(Util.toPersianNumber(openTimeFri));
                tvOpenTimeSat.setText(Util.toPersianNumber(openTimeSat));
                tvOpenTimeSun.setText(Util.toPersianNumber(openTimeSun));
            }
        }
    }

    /**
     * Mirrors getOpenTimeDelivery for the collection week at positions 7 to 13, with position 14
     * read as the following day of position 13's block. It selects tvCollection and sets its
     * label. It writes the same shared openTime* fields and day rows, so whichever method ran last
     * decides what the rows show.
     */
    private void getOpenTimeCollection() {
        tvDelivery.setBackgroundResource(R.drawable.border_tv_open_time);
        tvCollection.setBackgroundResource(R.drawable.border_tv_open_time_enable);
        tvCurbSide.setBackgroundResource(R.drawable.border_tv_open_time);

        tvDelivery.setTextColor(getResources().getColor(R.color.tab_color_default));
        tvCollection.setTextColor(getResources().getColor(R.color.white));
        tvCurbSide.setTextColor(getResources().getColor(R.color.tab_color_default));

        NumberFormat formatter = new DecimalFormat("00");
        DayOpeningTime dayOpeningTimeSun;
        DayOpeningTime lateDayOpeningTimeSun;
        Collection<DayTimeSlot> dayTimeSlotSuns;
        Collection<DayTimeSlot> lateDayTimeSlotSuns;

        DayOpeningTime dayOpeningTimeMon;
        DayOpeningTime lateDayOpeningTimeMon;
        Collection<DayTimeSlot> dayTimeSlotMons;
        Collection<DayTimeSlot> lateDayTimeSlotMons;

        DayOpeningTime dayOpeningTimeTue;
        DayOpeningTime lateDayOpeningTimeTue;
        Collection<DayTimeSlot> dayTimeSlotTues;
        Collection<DayTimeSlot> lateDayTimeSlotTues;

        DayOpeningTime dayOpeningTimeWeb;
        DayOpeningTime lateDayOpeningTimeWeb;
        Collection<DayTimeSlot> dayTimeSlotWebs;
        Collection<DayTimeSlot> lateDayTimeSlotWebs;

        DayOpeningTime dayOpeningTimeThu;
        DayOpeningTime lateDayOpeningTimeThu;
        Collection<DayTimeSlot> dayTimeSlotThus;
        Collection<DayTimeSlot> lateDayTimeSlotThus;

        DayOpeningTime dayOpeningTimeFri;
        DayOpeningTime lateDayOpeningTimeFri;
        Collection<DayTimeSlot> dayTimeSlotFris;
        Collection<DayTimeSlot> lateDayTimeSlotFris;

        DayOpeningTime dayOpeningTimeSat;
        DayOpeningTime lateDayOpeningTimeSat;
        Collection<DayTimeSlot> dayTimeSlotSats;
        Collection<DayTimeSlot> lateDayTimeSlotSats;

        Collection<DayOpeningTime> dayOpeningTimes = branch.getDayOpeningTimes();
        // The collection week starts at position 7, which feeds the openTimeSun block, with
        // position 8 as its following day.
        dayOpeningTimeSun = (DayOpeningTime) dayOpeningTimes.toArray()[7];
        lateDayOpeningTimeSun = (DayOpeningTime) dayOpeningTimes.toArray()[8];
        dayTimeSlotSuns = dayOpeningTimeSun.getDayTimeSlots();
        lateDayTimeSlotSuns = lateDayOpeningTimeSun.getDayTimeSlots();
        // The label goes on tvCollection but uses the same rule as the delivery tab: an order type
        // of "delivery" in any case gives storeinfo_delivery, and anything else gives
        // storeinfo_collection.
        if (dayOpeningTimeSun.getOrderType().toLowerCase().equals("delivery"))
            tvCollection.setText(getResources().getString(R.string.storeinfo_delivery));
        else
            tvCollection.setText(getResources().getString(R.string.storeinfo_collection));

        DayTimeSlot before24hSun = null;
        DayTimeSlot after24hSun = null;
        if (!dayTimeSlotSuns.isEmpty()) {
            Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
            for (DayTimeSlot dayTimeSlot : dayTimeSlotSuns) {
                if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                    before24hSun = dayTimeSlot;
                    for (DayTimeSlot lateDayTimeSlot : lateDayTimeSlotSuns) {
                        if (lateDayTimeSlot.getStartHour() == 0 && lateDayTimeSlot.getStartMinute() == 0) {
                            after24hSun = lateDayTimeSlot;
                        }
                    }
                } else {
                    if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                    } else {
                        newDayTimeSlotArray.add(dayTimeSlot);
                    }
                }
            }
            if (before24hSun != null && after24hSun != null) {
                DayTimeSlot newBefore24hSun = new DayTimeSlot();
                newBefore24hSun.setDayOpeningTimeId(before24hSun.getDayOpeningTimeId());
                newBefore24hSun.setStartHour(before24hSun.getStartHour());
                newBefore24hSun.setStartMinute(before24hSun.getStartMinute());
                newBefore24hSun.setClosingHour(after24hSun.getClosingHour());
                newBefore24hSun.setClosingMinute(after24hSun.getClosingMinute());
                newDayTimeSlotArray.add(newBefore24hSun);
            } else if (before24hSun != null && after24hSun == null) {
                newDayTimeSlotArray.add(before24hSun);
            }

            if (newDayTimeSlotArray.size() == 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                openTimeSun = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
            } else if (newDayTimeSlotArray.size() > 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                DayTimeSlot dayTimeSlot2 = (DayTimeSlot) newDayTimeSlotArray.toArray()[1];
                openTimeSun = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute()) + " | "
                        + dayTimeSlot2.getStartHour() + ":" + formatter.format(dayTimeSlot2.getStartMinute()) + " - "
                        + dayTimeSlot2.getClosingHour() + ":" + formatter.format(dayTimeSlot2.getClosingMinute());
            }
        } else {
            openTimeSun = getString(R.string.store_close);
        }

        // The openTimeMon block reads position 8, with position 9 as its following day.
        dayOpeningTimeMon = (DayOpeningTime) dayOpeningTimes.toArray()[8];
        lateDayOpeningTimeMon = (DayOpeningTime) dayOpeningTimes.toArray()[9];
        dayTimeSlotMons = dayOpeningTimeMon.getDayTimeSlots();
        lateDayTimeSlotMons = lateDayOpeningTimeMon.getDayTimeSlots();
        DayTimeSlot before24hMon = null;
        DayTimeSlot after24hMon = null;
        if (!dayTimeSlotMons.isEmpty()) {
            Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
            for (DayTimeSlot dayTimeSlot : dayTimeSlotMons) {
                if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                    before24hMon = dayTimeSlot;
                    for (DayTimeSlot lateDayTimeSlot : lateDayTimeSlotMons) {
                        if (lateDayTimeSlot.getStartHour() == 0 && lateDayTimeSlot.getStartMinute() == 0) {
                            after24hMon = lateDayTimeSlot;
                        }
                    }
                } else {
                    if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                    } else {
                        newDayTimeSlotArray.add(dayTimeSlot);
                    }
                }
            }
            if (before24hMon != null && after24hMon != null) {
                DayTimeSlot newBefore24hMon = new DayTimeSlot();
                newBefore24hMon.setDayOpeningTimeId(before24hMon.getDayOpeningTimeId());
                newBefore24hMon.setStartHour(before24hMon.getStartHour());
                newBefore24hMon.setStartMinute(before24hMon.getStartMinute());
                newBefore24hMon.setClosingHour(after24hMon.getClosingHour());
                newBefore24hMon.setClosingMinute(after24hMon.getClosingMinute());
                newDayTimeSlotArray.add(newBefore24hMon);
            } else if (before24hMon != null && after24hMon == null) {
                newDayTimeSlotArray.add(before24hMon);
            }

            if (newDayTimeSlotArray.size() == 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                openTimeMon = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
            } else if (newDayTimeSlotArray.size() > 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                DayTimeSlot dayTimeSlot2 = (DayTimeSlot) newDayTimeSlotArray.toArray()[1];
                openTimeMon = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute()) + " | "
                        + dayTimeSlot2.getStartHour() + ":" + formatter.format(dayTimeSlot2.getStartMinute()) + " - "
                        + dayTimeSlot2.getClosingHour() + ":" + formatter.format(dayTimeSlot2.getClosingMinute());
            }
        } else {
            openTimeMon = getString(R.string.store_close);
        }

        // The openTimeTue block reads position 9, with position 10 as its following day.
        dayOpeningTimeTue = (DayOpeningTime) dayOpeningTimes.toArray()[9];
        lateDayOpeningTimeTue = (DayOpeningTime) dayOpeningTimes.toArray()[10];
        dayTimeSlotTues = dayOpeningTimeTue.getDayTimeSlots();
        lateDayTimeSlotTues = lateDayOpeningTimeTue.getDayTimeSlots();
        DayTimeSlot before24hTue = null;
        DayTimeSlot after24hTue = null;
        if (!dayTimeSlotTues.isEmpty()) {
            Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
            for (DayTimeSlot dayTimeSlot : dayTimeSlotTues) {
                if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                    before24hTue = dayTimeSlot;
                    for (DayTimeSlot lateDayTimeSlot : lateDayTimeSlotTues) {
                        if (lateDayTimeSlot.getStartHour() == 0 && lateDayTimeSlot.getStartMinute() == 0) {
                            after24hTue = lateDayTimeSlot;
                        }
                    }
                } else {
                    if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                    } else {
                        newDayTimeSlotArray.add(dayTimeSlot);
                    }
                }
            }
            if (before24hTue != null && after24hTue != null) {
                DayTimeSlot newBefore24hTue = new DayTimeSlot();
                newBefore24hTue.setDayOpeningTimeId(before24hTue.getDayOpeningTimeId());
                newBefore24hTue.setStartHour(before24hTue.getStartHour());
                newBefore24hTue.setStartMinute(before24hTue.getStartMinute());
                newBefore24hTue.setClosingHour(after24hTue.getClosingHour());
                newBefore24hTue.setClosingMinute(after24hTue.getClosingMinute());
                newDayTimeSlotArray.add(newBefore24hTue);
            } else if (before24hTue != null && after24hTue == null) {
                newDayTimeSlotArray.add(before24hTue);
            }

            if (newDayTimeSlotArray.size() == 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                openTimeTue = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
            } else if (newDayTimeSlotArray.size() > 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                DayTimeSlot dayTimeSlot2 = (DayTimeSlot) newDayTimeSlotArray.toArray()[1];
                openTimeTue = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute()) + " | "
                        + dayTimeSlot2.getStartHour() + ":" + formatter.format(dayTimeSlot2.getStartMinute()) + " - "
                        + dayTimeSlot2.getClosingHour() + ":" + formatter.format(dayTimeSlot2.getClosingMinute());
            }
        } else {
            openTimeTue = getString(R.string.store_close);
        }

        // The openTimeWeb block reads position 10, with position 11 as its following day.
        dayOpeningTimeWeb = (DayOpeningTime) dayOpeningTimes.toArray()[10];
        lateDayOpeningTimeWeb = (DayOpeningTime) dayOpeningTimes.toArray()[11];
        dayTimeSlotWebs = dayOpeningTimeWeb.getDayTimeSlots();
        lateDayTimeSlotWebs = lateDayOpeningTimeWeb.getDayTimeSlots();
        DayTimeSlot before24hWeb = null;
        DayTimeSlot after24hWeb = null;
        if (!dayTimeSlotWebs.isEmpty()) {
            Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
            for (DayTimeSlot dayTimeSlot : dayTimeSlotWebs) {
                if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                    before24hWeb = dayTimeSlot;
                    for (DayTimeSlot lateDayTimeSlot : lateDayTimeSlotWebs) {
                        if (lateDayTimeSlot.getStartHour() == 0 && lateDayTimeSlot.getStartMinute() == 0) {
                            after24hWeb = lateDayTimeSlot;
                        }
                    }
                } else {
                    if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                    } else {
                        newDayTimeSlotArray.add(dayTimeSlot);
                    }
                }
            }
            if (before24hWeb != null && after24hWeb != null) {
                DayTimeSlot newBefore24hWeb = new DayTimeSlot();
                newBefore24hWeb.setDayOpeningTimeId(before24hWeb.getDayOpeningTimeId());
                newBefore24hWeb.setStartHour(before24hWeb.getStartHour());
                newBefore24hWeb.setStartMinute(before24hWeb.getStartMinute());
                newBefore24hWeb.setClosingHour(after24hWeb.getClosingHour());
                newBefore24hWeb.setClosingMinute(after24hWeb.getClosingMinute());
                newDayTimeSlotArray.add(newBefore24hWeb);
            } else if (before24hWeb != null && after24hWeb == null) {
                newDayTimeSlotArray.add(before24hWeb);
            }

            if (newDayTimeSlotArray.size() == 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                openTimeWeb = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
            } else if (newDayTimeSlotArray.size() > 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                DayTimeSlot dayTimeSlot2 = (DayTimeSlot) newDayTimeSlotArray.toArray()[1];
                openTimeWeb = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute()) + " | "
                        + dayTimeSlot2.getStartHour() + ":" + formatter.format(dayTimeSlot2.getStartMinute()) + " - "
                        + dayTimeSlot2.getClosingHour() + ":" + formatter.format(dayTimeSlot2.getClosingMinute());
            }
        } else {
            openTimeWeb = getString(R.string.store_close);
        }

        // The openTimeThu block reads position 11, with position 12 as its following day.
        dayOpeningTimeThu = (DayOpeningTime) dayOpeningTimes.toArray()[11];
        lateDayOpeningTimeThu = (DayOpeningTime) dayOpeningTimes.toArray()[12];
        dayTimeSlotThus = dayOpeningTimeThu.getDayTimeSlots();
        lateDayTimeSlotThus = lateDayOpeningTimeThu.getDayTimeSlots();
        DayTimeSlot before24hThu = null;
        DayTimeSlot after24hThu = null;
        if (!dayTimeSlotThus.isEmpty()) {
            Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
            for (DayTimeSlot dayTimeSlot : dayTimeSlotThus) {
                if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                    before24hThu = dayTimeSlot;
                    for (DayTimeSlot lateDayTimeSlot : lateDayTimeSlotThus) {
                        if (lateDayTimeSlot.getStartHour() == 0 && lateDayTimeSlot.getStartMinute() == 0) {
                            after24hThu = lateDayTimeSlot;
                        }
                    }
                } else {
                    if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                    } else {
                        newDayTimeSlotArray.add(dayTimeSlot);
                    }
                }
            }
            if (before24hThu != null && after24hThu != null) {
                DayTimeSlot newBefore24hThu = new DayTimeSlot();
                newBefore24hThu.setDayOpeningTimeId(before24hThu.getDayOpeningTimeId());
                newBefore24hThu.setStartHour(before24hThu.getStartHour());
                newBefore24hThu.setStartMinute(before24hThu.getStartMinute());
                newBefore24hThu.setClosingHour(after24hThu.getClosingHour());
                newBefore24hThu.setClosingMinute(after24hThu.getClosingMinute());
                newDayTimeSlotArray.add(newBefore24hThu);
            } else if (before24hThu != null && after24hThu == null) {
                newDayTimeSlotArray.add(before24hThu);
            }

            if (newDayTimeSlotArray.size() == 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                openTimeThu = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
            } else if (newDayTimeSlotArray.size() > 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                DayTimeSlot dayTimeSlot2 = (DayTimeSlot) newDayTimeSlotArray.toArray()[1];
                openTimeThu = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute()) + " | "
                        + dayTimeSlot2.getStartHour() + ":" + formatter.format(dayTimeSlot2.getStartMinute()) + " - "
                        + dayTimeSlot2.getClosingHour() + ":" + formatter.format(dayTimeSlot2.getClosingMinute());
            }
        } else {
            openTimeThu = getString(R.string.store_close);
        }

        // The openTimeFri block reads position 12, with position 13 as its following day.
        dayOpeningTimeFri = (DayOpeningTime) dayOpeningTimes.toArray()[12];
        lateDayOpeningTimeFri = (DayOpeningTime) dayOpeningTimes.toArray()[13];
        dayTimeSlotFris = dayOpeningTimeFri.getDayTimeSlots();
        lateDayTimeSlotFris = lateDayOpeningTimeFri.getDayTimeSlots();
        DayTimeSlot before24hFri = null;
        DayTimeSlot after24hFri = null;
        if (!dayTimeSlotFris.isEmpty()) {
            Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
            for (DayTimeSlot dayTimeSlot : dayTimeSlotFris) {
                if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                    before24hFri = dayTimeSlot;
                    for (DayTimeSlot lateDayTimeSlot : lateDayTimeSlotFris) {
                        if (lateDayTimeSlot.getStartHour() == 0 && lateDayTimeSlot.getStartMinute() == 0) {
                            after24hFri = lateDayTimeSlot;
                        }
                    }
                } else {
                    if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                    } else {
                        newDayTimeSlotArray.add(dayTimeSlot);
                    }
                }
            }
            if (before24hFri != null && after24hFri != null) {
                DayTimeSlot newBefore24hFri = new DayTimeSlot();
                newBefore24hFri.setDayOpeningTimeId(before24hFri.getDayOpeningTimeId());
                newBefore24hFri.setStartHour(before24hFri.getStartHour());
                newBefore24hFri.setStartMinute(before24hFri.getStartMinute());
                newBefore24hFri.setClosingHour(after24hFri.getClosingHour());
                newBefore24hFri.setClosingMinute(after24hFri.getClosingMinute());
                newDayTimeSlotArray.add(newBefore24hFri);
            } else if (before24hFri != null && after24hFri == null) {
                newDayTimeSlotArray.add(before24hFri);
            }

            if (newDayTimeSlotArray.size() == 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                openTimeFri = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
            } else if (newDayTimeSlotArray.size() > 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                DayTimeSlot dayTimeSlot2 = (DayTimeSlot) newDayTimeSlotArray.toArray()[1];
                openTimeFri = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute()) + " | "
                        + dayTimeSlot2.getStartHour() + ":" + formatter.format(dayTimeSlot2.getStartMinute()) + " - "
                        + dayTimeSlot2.getClosingHour() + ":" + formatter.format(dayTimeSlot2.getClosingMinute());
            }
        } else {
            openTimeFri = getString(R.string.store_close);
        }

        // Position 13 is the last collection day. Its following day wraps to position 7, the start
        // of the same collection week.
        dayOpeningTimeSat = (DayOpeningTime) dayOpeningTimes.toArray()[13];
        lateDayOpeningTimeSat = (DayOpeningTime) dayOpeningTimes.toArray()[7];
        dayTimeSlotSats = dayOpeningTimeSat.getDayTimeSlots();
        lateDayTimeSlotSats = lateDayOpeningTimeSat.getDayTimeSlots();
        DayTimeSlot before24hSat = null;
        DayTimeSlot after24hSat = null;
        if (!dayTimeSlotSats.isEmpty()) {
            Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
            for (DayTimeSlot dayTimeSlot : dayTimeSlotSats) {
                if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                    before24hSat = dayTimeSlot;
                    for (DayTimeSlot lateDayTimeSlot : lateDayTimeSlotSats) {
                        if (lateDayTimeSlot.getStartHour() == 0 && lateDayTimeSlot.getStartMinute() == 0) {
                            after24hSat = lateDayTimeSlot;
                        }
                    }
                } else {
                    if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                    } else {
                        newDayTimeSlotArray.add(dayTimeSlot);
                    }
                }
            }
            if (before24hSat != null && after24hSat != null) {
                DayTimeSlot newBefore24hSat = new DayTimeSlot();
                newBefore24hSat.setDayOpeningTimeId(before24hSat.getDayOpeningTimeId());
                newBefore24hSat.setStartHour(before24hSat.getStartHour());
                newBefore24hSat.setStartMinute(before24hSat.getStartMinute());
                newBefore24hSat.setClosingHour(after24hSat.getClosingHour());
                newBefore24hSat.setClosingMinute(after24hSat.getClosingMinute());
                newDayTimeSlotArray.add(newBefore24hSat);
            } else if (before24hSat != null && after24hSat == null) {
                newDayTimeSlotArray.add(before24hSat);
            }

            if (newDayTimeSlotArray.size() == 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                openTimeSat = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
            } else if (newDayTimeSlotArray.size() > 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                DayTimeSlot dayTimeSlot2 = (DayTimeSlot) newDayTimeSlotArray.toArray()[1];
                openTimeSat = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute()) + " | "
                        + dayTimeSlot2.getStartHour() + ":" + formatter.format(dayTimeSlot2.getStartMinute()) + " - "
                        + dayTimeSlot2.getClosingHour() + ":" + formatter.format(dayTimeSlot2.getClosingMinute());
            }
        } else {
            openTimeSat = getString(R.string.store_close);
        }

        // Same all-closed rule as the delivery week, with the roles swapped: the collection tab is
        // hidden, delivery is selected and the day rows are not rewritten.
        if (openTimeMon.equals(getString(R.string.store_close)) && openTimeTue.equals(getString(R.string.store_close)) &&
                openTimeWeb.equals(getString(R.string.store_close)) && openTimeThu.equals(getString(R.string.store_close)) &&
                openTimeFri.equals(getString(R.string.store_close)) && openTimeSat.equals(getString(R.string.store_close)) &&
                openTimeSun.equals(getString(R.string.store_close))) {
            tvCollection.setVisibility(View.GONE);
            tvDelivery.setBackgroundResource(R.drawable.border_tv_open_time_enable);
            tvDelivery.setTextColor(getResources().getColor(R.color.white));
        } else {
            // Only reached when at least one collection day is open. The rows then show the
            // collection hours until another tab is tapped.
            tvOpenTimeMon.setText(openTimeMon);
            tvOpenTimeTue.setText(openTimeTue);
            tvOpenTimeWeb.setText(openTimeWeb);
            tvOpenTimeThu.setText(openTimeThu);
            tvOpenTimeFri.setText(openTimeFri);
            tvOpenTimeSat.setText(openTimeSat);
            tvOpenTimeSun.setText(openTimeSun);
            if ("BRAND ONE".equals("BRAND SEVEN")) {
                tvOpenTimeMon.setText(Util.toPersianNumber(openTimeMon));
                tvOpenTimeTue.setText(Util.toPersianNumber(openTimeTue));
                tvOpenTimeWeb.setText(Util.toPersianNumber(openTimeWeb));
                tvOpenTimeThu.setText(Util.toPersianNumber(openTimeThu));
                tvOpenTimeFri.setText(Util.toPersianNumber(openTimeFri));
                tvOpenTimeSat.setText(Util.toPersianNumber(openTimeSat));
                tvOpenTimeSun.setText(Util.toPersianNumber(openTimeSun));
            }
        }
    }

    /**
     * Builds the curb-side week from positions 21 to 27 with the same slot-merging rules, and
     * selects tvCurbSide. It reads up to position 27, so it needs at least 28 entries.
     * onCreateView checks that before calling it, and onClick can only call it once the tab has
     * been made visible.
     */
    private void getOpenTimeCurbSide() {
        tvDelivery.setBackgroundResource(R.drawable.border_tv_open_time);
        tvCollection.setBackgroundResource(R.drawable.border_tv_open_time);
        tvCurbSide.setBackgroundResource(R.drawable.border_tv_open_time_enable);

        tvDelivery.setTextColor(getResources().getColor(R.color.tab_color_default));
        tvCollection.setTextColor(getResources().getColor(R.color.tab_color_default));
        tvCurbSide.setTextColor(getResources().getColor(R.color.white));

        NumberFormat formatter = new DecimalFormat("00");
        DayOpeningTime dayOpeningTimeSun;
        DayOpeningTime lateDayOpeningTimeSun;
        Collection<DayTimeSlot> dayTimeSlotSuns;
        Collection<DayTimeSlot> lateDayTimeSlotSuns;

        DayOpeningTime dayOpeningTimeMon;
        DayOpeningTime lateDayOpeningTimeMon;
        Collection<DayTimeSlot> dayTimeSlotMons;
        Collection<DayTimeSlot> lateDayTimeSlotMons;

        DayOpeningTime dayOpeningTimeTue;
        DayOpeningTime lateDayOpeningTimeTue;
        Collection<DayTimeSlot> dayTimeSlotTues;
        Collection<DayTimeSlot> lateDayTimeSlotTues;

        DayOpeningTime dayOpeningTimeWeb;
        DayOpeningTime lateDayOpeningTimeWeb;
        Collection<DayTimeSlot> dayTimeSlotWebs;
        Collection<DayTimeSlot> lateDayTimeSlotWebs;

        DayOpeningTime dayOpeningTimeThu;
        DayOpeningTime lateDayOpeningTimeThu;
        Collection<DayTimeSlot> dayTimeSlotThus;
        Collection<DayTimeSlot> lateDayTimeSlotThus;

        DayOpeningTime dayOpeningTimeFri;
        DayOpeningTime lateDayOpeningTimeFri;
        Collection<DayTimeSlot> dayTimeSlotFris;
        Collection<DayTimeSlot> lateDayTimeSlotFris;

        DayOpeningTime dayOpeningTimeSat;
        DayOpeningTime lateDayOpeningTimeSat;
        Collection<DayTimeSlot> dayTimeSlotSats;
        Collection<DayTimeSlot> lateDayTimeSlotSats;

        Collection<DayOpeningTime> dayOpeningTimes = branch.getDayOpeningTimes();
        // The curb-side week starts at position 21, which feeds the openTimeSun block, with
        // position 22 as its following day.
        dayOpeningTimeSun = (DayOpeningTime) dayOpeningTimes.toArray()[21];
        lateDayOpeningTimeSun = (DayOpeningTime) dayOpeningTimes.toArray()[22];
        dayTimeSlotSuns = dayOpeningTimeSun.getDayTimeSlots();
        lateDayTimeSlotSuns = lateDayOpeningTimeSun.getDayTimeSlots();
        // Here the order type is compared in lower case. "CURB-SIDE" and "curb-side" both give the
        // storeinfo_curb_side string, and any other value is shown on the tab as it is.
        if (dayOpeningTimeSun.getOrderType().toLowerCase().equals("curb-side"))
            tvCurbSide.setText(getResources().getString(R.string.storeinfo_curb_side));
        else
            tvCurbSide.setText(dayOpeningTimeSun.getOrderType().toString());

        DayTimeSlot before24hSun = null;
        DayTimeSlot after24hSun = null;
        if (!dayTimeSlotSuns.isEmpty()) {
            Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
            for (DayTimeSlot dayTimeSlot : dayTimeSlotSuns) {
                if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                    before24hSun = dayTimeSlot;
                    for (DayTimeSlot lateDayTimeSlot : lateDayTimeSlotSuns) {
                        if (lateDayTimeSlot.getStartHour() == 0 && lateDayTimeSlot.getStartMinute() == 0) {
                            after24hSun = lateDayTimeSlot;
                        }
                    }
                } else {
                    if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                    } else {
                        newDayTimeSlotArray.add(dayTimeSlot);
                    }
                }
            }
            if (before24hSun != null && after24hSun != null) {
                DayTimeSlot newBefore24hSun = new DayTimeSlot();
                newBefore24hSun.setDayOpeningTimeId(before24hSun.getDayOpeningTimeId());
                newBefore24hSun.setStartHour(before24hSun.getStartHour());
                newBefore24hSun.setStartMinute(before24hSun.getStartMinute());
                newBefore24hSun.setClosingHour(after24hSun.getClosingHour());
                newBefore24hSun.setClosingMinute(after24hSun.getClosingMinute());
                newDayTimeSlotArray.add(newBefore24hSun);
            } else if (before24hSun != null && after24hSun == null) {
                newDayTimeSlotArray.add(before24hSun);
            }

            if (newDayTimeSlotArray.size() == 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                openTimeSun = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
            } else if (newDayTimeSlotArray.size() > 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                DayTimeSlot dayTimeSlot2 = (DayTimeSlot) newDayTimeSlotArray.toArray()[1];
                openTimeSun = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute()) + " | "
                        + dayTimeSlot2.getStartHour() + ":" + formatter.format(dayTimeSlot2.getStartMinute()) + " - "
                        + dayTimeSlot2.getClosingHour() + ":" + formatter.format(dayTimeSlot2.getClosingMinute());
            }
        } else {
            openTimeSun = getString(R.string.store_close);
        }

        // The openTimeMon block reads position 22, with position 23 as its following day.
        dayOpeningTimeMon = (DayOpeningTime) dayOpeningTimes.toArray()[22];
        lateDayOpeningTimeMon = (DayOpeningTime) dayOpeningTimes.toArray()[23];
        dayTimeSlotMons = dayOpeningTimeMon.getDayTimeSlots();
        lateDayTimeSlotMons = lateDayOpeningTimeMon.getDayTimeSlots();
        DayTimeSlot before24hMon = null;
        DayTimeSlot after24hMon = null;
        if (!dayTimeSlotMons.isEmpty()) {
            Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
            for (DayTimeSlot dayTimeSlot : dayTimeSlotMons) {
                if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                    before24hMon = dayTimeSlot;
                    for (DayTimeSlot lateDayTimeSlot : lateDayTimeSlotMons) {
                        if (lateDayTimeSlot.getStartHour() == 0 && lateDayTimeSlot.getStartMinute() == 0) {
                            after24hMon = lateDayTimeSlot;
                        }
                    }
                } else {
                    if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                    } else {
                        newDayTimeSlotArray.add(dayTimeSlot);
                    }
                }
            }
            if (before24hMon != null && after24hMon != null) {
                DayTimeSlot newBefore24hMon = new DayTimeSlot();
                newBefore24hMon.setDayOpeningTimeId(before24hMon.getDayOpeningTimeId());
                newBefore24hMon.setStartHour(before24hMon.getStartHour());
                newBefore24hMon.setStartMinute(before24hMon.getStartMinute());
                newBefore24hMon.setClosingHour(after24hMon.getClosingHour());
                newBefore24hMon.setClosingMinute(after24hMon.getClosingMinute());
                newDayTimeSlotArray.add(newBefore24hMon);
            } else if (before24hMon != null && after24hMon == null) {
                newDayTimeSlotArray.add(before24hMon);
            }

            if (newDayTimeSlotArray.size() == 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                openTimeMon = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
            } else if (newDayTimeSlotArray.size() > 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                DayTimeSlot dayTimeSlot2 = (DayTimeSlot) newDayTimeSlotArray.toArray()[1];
                openTimeMon = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute()) + " | "
                        + dayTimeSlot2.getStartHour() + ":" + formatter.format(dayTimeSlot2.getStartMinute()) + " - "
                        + dayTimeSlot2.getClosingHour() + ":" + formatter.format(dayTimeSlot2.getClosingMinute());
            }
        } else {
            openTimeMon = getString(R.string.store_close);
        }

        // The openTimeTue block reads position 23, with position 24 as its following day.
        dayOpeningTimeTue = (DayOpeningTime) dayOpeningTimes.toArray()[23];
        lateDayOpeningTimeTue = (DayOpeningTime) dayOpeningTimes.toArray()[24];
        dayTimeSlotTues = dayOpeningTimeTue.getDayTimeSlots();
        lateDayTimeSlotTues = lateDayOpeningTimeTue.getDayTimeSlots();
        DayTimeSlot before24hTue = null;
        DayTimeSlot after24hTue = null;
        if (!dayTimeSlotTues.isEmpty()) {
            Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
            for (DayTimeSlot dayTimeSlot : dayTimeSlotTues) {
                if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                    before24hTue = dayTimeSlot;
                    for (DayTimeSlot lateDayTimeSlot : lateDayTimeSlotTues) {
                        if (lateDayTimeSlot.getStartHour() == 0 && lateDayTimeSlot.getStartMinute() == 0) {
                            after24hTue = lateDayTimeSlot;
                        }
                    }
                } else {
                    if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                    } else {
                        newDayTimeSlotArray.add(dayTimeSlot);
                    }
                }
            }
            if (before24hTue != null && after24hTue != null) {
                DayTimeSlot newBefore24hTue = new DayTimeSlot();
                newBefore24hTue.setDayOpeningTimeId(before24hTue.getDayOpeningTimeId());
                newBefore24hTue.setStartHour(before24hTue.getStartHour());
                newBefore24hTue.setStartMinute(before24hTue.getStartMinute());
                newBefore24hTue.setClosingHour(after24hTue.getClosingHour());
                newBefore24hTue.setClosingMinute(after24hTue.getClosingMinute());
                newDayTimeSlotArray.add(newBefore24hTue);
            } else if (before24hTue != null && after24hTue == null) {
                newDayTimeSlotArray.add(before24hTue);
            }

            if (newDayTimeSlotArray.size() == 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                openTimeTue = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
            } else if (newDayTimeSlotArray.size() > 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                DayTimeSlot dayTimeSlot2 = (DayTimeSlot) newDayTimeSlotArray.toArray()[1];
                openTimeTue = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute()) + " | "
                        + dayTimeSlot2.getStartHour() + ":" + formatter.format(dayTimeSlot2.getStartMinute()) + " - "
                        + dayTimeSlot2.getClosingHour() + ":" + formatter.format(dayTimeSlot2.getClosingMinute());
            }
        } else {
            openTimeTue = getString(R.string.store_close);
        }

        // The openTimeWeb block reads position 24, with position 25 as its following day.
        dayOpeningTimeWeb = (DayOpeningTime) dayOpeningTimes.toArray()[24];
        lateDayOpeningTimeWeb = (DayOpeningTime) dayOpeningTimes.toArray()[25];
        dayTimeSlotWebs = dayOpeningTimeWeb.getDayTimeSlots();
        lateDayTimeSlotWebs = lateDayOpeningTimeWeb.getDayTimeSlots();
        DayTimeSlot before24hWeb = null;
        DayTimeSlot after24hWeb = null;
        if (!dayTimeSlotWebs.isEmpty()) {
            Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
            for (DayTimeSlot dayTimeSlot : dayTimeSlotWebs) {
                if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                    before24hWeb = dayTimeSlot;
                    for (DayTimeSlot lateDayTimeSlot : lateDayTimeSlotWebs) {
                        if (lateDayTimeSlot.getStartHour() == 0 && lateDayTimeSlot.getStartMinute() == 0) {
                            after24hWeb = lateDayTimeSlot;
                        }
                    }
                } else {
                    if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                    } else {
                        newDayTimeSlotArray.add(dayTimeSlot);
                    }
                }
            }
            if (before24hWeb != null && after24hWeb != null) {
                DayTimeSlot newBefore24hWeb = new DayTimeSlot();
                newBefore24hWeb.setDayOpeningTimeId(before24hWeb.getDayOpeningTimeId());
                newBefore24hWeb.setStartHour(before24hWeb.getStartHour());
                newBefore24hWeb.setStartMinute(before24hWeb.getStartMinute());
                newBefore24hWeb.setClosingHour(after24hWeb.getClosingHour());
                newBefore24hWeb.setClosingMinute(after24hWeb.getClosingMinute());
                newDayTimeSlotArray.add(newBefore24hWeb);
            } else if (before24hWeb != null && after24hWeb == null) {
                newDayTimeSlotArray.add(before24hWeb);
            }

            if (newDayTimeSlotArray.size() == 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                openTimeWeb = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
            } else if (newDayTimeSlotArray.size() > 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                DayTimeSlot dayTimeSlot2 = (DayTimeSlot) newDayTimeSlotArray.toArray()[1];
                openTimeWeb = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute()) + " | "
                        + dayTimeSlot2.getStartHour() + ":" + formatter.format(dayTimeSlot2.getStartMinute()) + " - "
                        + dayTimeSlot2.getClosingHour() + ":" + formatter.format(dayTimeSlot2.getClosingMinute());
            }
        } else {
            openTimeWeb = getString(R.string.store_close);
        }

        // The openTimeThu block reads position 25, with position 26 as its following day.
        dayOpeningTimeThu = (DayOpeningTime) dayOpeningTimes.toArray()[25];
        lateDayOpeningTimeThu = (DayOpeningTime) dayOpeningTimes.toArray()[26];
        dayTimeSlotThus = dayOpeningTimeThu.getDayTimeSlots();
        lateDayTimeSlotThus = lateDayOpeningTimeThu.getDayTimeSlots();
        DayTimeSlot before24hThu = null;
        DayTimeSlot after24hThu = null;
        if (!dayTimeSlotThus.isEmpty()) {
            Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
            for (DayTimeSlot dayTimeSlot : dayTimeSlotThus) {
                if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                    before24hThu = dayTimeSlot;
                    for (DayTimeSlot lateDayTimeSlot : lateDayTimeSlotThus) {
                        if (lateDayTimeSlot.getStartHour() == 0 && lateDayTimeSlot.getStartMinute() == 0) {
                            after24hThu = lateDayTimeSlot;
                        }
                    }
                } else {
                    if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                    } else {
                        newDayTimeSlotArray.add(dayTimeSlot);
                    }
                }
            }
            if (before24hThu != null && after24hThu != null) {
                DayTimeSlot newBefore24hThu = new DayTimeSlot();
                newBefore24hThu.setDayOpeningTimeId(before24hThu.getDayOpeningTimeId());
                newBefore24hThu.setStartHour(before24hThu.getStartHour());
                newBefore24hThu.setStartMinute(before24hThu.getStartMinute());
                newBefore24hThu.setClosingHour(after24hThu.getClosingHour());
                newBefore24hThu.setClosingMinute(after24hThu.getClosingMinute());
                newDayTimeSlotArray.add(newBefore24hThu);
            } else if (before24hThu != null && after24hThu == null) {
                newDayTimeSlotArray.add(before24hThu);
            }

            if (newDayTimeSlotArray.size() == 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                openTimeThu = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
            } else if (newDayTimeSlotArray.size() > 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                DayTimeSlot dayTimeSlot2 = (DayTimeSlot) newDayTimeSlotArray.toArray()[1];
                openTimeThu = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute()) + " | "
                        + dayTimeSlot2.getStartHour() + ":" + formatter.format(dayTimeSlot2.getStartMinute()) + " - "
                        + dayTimeSlot2.getClosingHour() + ":" + formatter.format(dayTimeSlot2.getClosingMinute());
            }
        } else {
            openTimeThu = getString(R.string.store_close);
        }

        // The openTimeFri block reads position 26, with position 27 as its following day.
        dayOpeningTimeFri = (DayOpeningTime) dayOpeningTimes.toArray()[26];
        lateDayOpeningTimeFri = (DayOpeningTime) dayOpeningTimes.toArray()[27];
        dayTimeSlotFris = dayOpeningTimeFri.getDayTimeSlots();
        lateDayTimeSlotFris = lateDayOpeningTimeFri.getDayTimeSlots();
        DayTimeSlot before24hFri = null;
        DayTimeSlot after24hFri = null;
        if (!dayTimeSlotFris.isEmpty()) {
            Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
            for (DayTimeSlot dayTimeSlot : dayTimeSlotFris) {
                if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                    before24hFri = dayTimeSlot;
                    for (DayTimeSlot lateDayTimeSlot : lateDayTimeSlotFris) {
                        if (lateDayTimeSlot.getStartHour() == 0 && lateDayTimeSlot.getStartMinute() == 0) {
                            after24hFri = lateDayTimeSlot;
                        }
                    }
                } else {
                    if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                    } else {
                        newDayTimeSlotArray.add(dayTimeSlot);
                    }
                }
            }
            if (before24hFri != null && after24hFri != null) {
                DayTimeSlot newBefore24hFri = new DayTimeSlot();
                newBefore24hFri.setDayOpeningTimeId(before24hFri.getDayOpeningTimeId());
                newBefore24hFri.setStartHour(before24hFri.getStartHour());
                newBefore24hFri.setStartMinute(before24hFri.getStartMinute());
                newBefore24hFri.setClosingHour(after24hFri.getClosingHour());
                newBefore24hFri.setClosingMinute(after24hFri.getClosingMinute());
                newDayTimeSlotArray.add(newBefore24hFri);
            } else if (before24hFri != null && after24hFri == null) {
                newDayTimeSlotArray.add(before24hFri);
            }

            if (newDayTimeSlotArray.size() == 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                openTimeFri = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
            } else if (newDayTimeSlotArray.size() > 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                DayTimeSlot dayTimeSlot2 = (DayTimeSlot) newDayTimeSlotArray.toArray()[1];
                openTimeFri = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute()) + " | "
                        + dayTimeSlot2.getStartHour() + ":" + formatter.format(dayTimeSlot2.getStartMinute()) + " - "
                        + dayTimeSlot2.getClosingHour() + ":" + formatter.format(dayTimeSlot2.getClosingMinute());
            }
        } else {
            openTimeFri = getString(R.string.store_close);
        }

        // Position 27 closes the curb-side week. Its following day wraps to position 21, the start
        // of that same week.
        dayOpeningTimeSat = (DayOpeningTime) dayOpeningTimes.toArray()[27];
        lateDayOpeningTimeSat = (DayOpeningTime) dayOpeningTimes.toArray()[21];
        dayTimeSlotSats = dayOpeningTimeSat.getDayTimeSlots();
        lateDayTimeSlotSats = lateDayOpeningTimeSat.getDayTimeSlots();
        DayTimeSlot before24hSat = null;
        DayTimeSlot after24hSat = null;
        if (!dayTimeSlotSats.isEmpty()) {
            Collection<DayTimeSlot> newDayTimeSlotArray = new LinkedList<>();
            for (DayTimeSlot dayTimeSlot : dayTimeSlotSats) {
                if (dayTimeSlot.getClosingHour() == 24 && dayTimeSlot.getClosingMinute() == 0) {
                    before24hSat = dayTimeSlot;
                    for (DayTimeSlot lateDayTimeSlot : lateDayTimeSlotSats) {
                        if (lateDayTimeSlot.getStartHour() == 0 && lateDayTimeSlot.getStartMinute() == 0) {
                            after24hSat = lateDayTimeSlot;
                        }
                    }
                } else {
                    if (dayTimeSlot.getStartHour() == 0 && dayTimeSlot.getStartMinute() == 0) {
                    } else {
                        newDayTimeSlotArray.add(dayTimeSlot);
                    }
                }
            }
            if (before24hSat != null && after24hSat != null) {
                DayTimeSlot newBefore24hSat = new DayTimeSlot();
                newBefore24hSat.setDayOpeningTimeId(before24hSat.getDayOpeningTimeId());
                newBefore24hSat.setStartHour(before24hSat.getStartHour());
                newBefore24hSat.setStartMinute(before24hSat.getStartMinute());
                newBefore24hSat.setClosingHour(after24hSat.getClosingHour());
                newBefore24hSat.setClosingMinute(after24hSat.getClosingMinute());
                newDayTimeSlotArray.add(newBefore24hSat);
            } else if (before24hSat != null && after24hSat == null) {
                newDayTimeSlotArray.add(before24hSat);
            }

            if (newDayTimeSlotArray.size() == 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                openTimeSat = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute());
            } else if (newDayTimeSlotArray.size() > 1) {
                DayTimeSlot dayTimeSlot = (DayTimeSlot) newDayTimeSlotArray.toArray()[0];
                DayTimeSlot dayTimeSlot2 = (DayTimeSlot) newDayTimeSlotArray.toArray()[1];
                openTimeSat = dayTimeSlot.getStartHour() + ":" + formatter.format(dayTimeSlot.getStartMinute()) + " - "
                        + dayTimeSlot.getClosingHour() + ":" + formatter.format(dayTimeSlot.getClosingMinute()) + " | "
                        + dayTimeSlot2.getStartHour() + ":" + formatter.format(dayTimeSlot2.getStartMinute()) + " - "
                        + dayTimeSlot2.getClosingHour() + ":" + formatter.format(dayTimeSlot2.getClosingMinute());
            }
        } else {
            openTimeSat = getString(R.string.store_close);
        }

        // When any curb-side day is open, the rows below are rewritten with the curb-side hours.
        // When all seven are closed, the rows keep their previous text.
        if (openTimeMon.equals(getString(R.string.store_close)) && openTimeTue.equals(getString(R.string.store_close)) &&
                openTimeWeb.equals(getString(R.string.store_close)) && openTimeThu.equals(getString(R.string.store_close)) &&
                openTimeFri.equals(getString(R.string.store_close)) && openTimeSat.equals(getString(R.string.store_close)) &&
                openTimeSun.equals(getString(R.string.store_close))) {
            tvCollection.setVisibility(View.GONE);
            tvDelivery.setBackgroundResource(R.drawable.border_tv_open_time_enable);
            tvDelivery.setTextColor(getResources().getColor(R.color.white));
        } else {
            tvOpenTimeMon.setText(openTimeMon);
            tvOpenTimeTue.setText(openTimeTue);
            tvOpenTimeWeb.setText(openTimeWeb);
            tvOpenTimeThu.setText(openTimeThu);
            tvOpenTimeFri.setText(openTimeFri);
            tvOpenTimeSat.setText(openTimeSat);
            tvOpenTimeSun.setText(openTimeSun);
            if ("BRAND ONE".equals("BRAND SEVEN")) {
                tvOpenTimeMon.setText(Util.toPersianNumber(openTimeMon));
                tvOpenTimeTue.setText(Util.toPersianNumber(openTimeTue));
                tvOpenTimeWeb.setText(Util.toPersianNumber(openTimeWeb));
                tvOpenTimeThu.setText(Util.toPersianNumber(openTimeThu));
                tvOpenTimeFri.setText(Util.toPersianNumber(openTimeFri));
                tvOpenTimeSat.setText(Util.toPersianNumber(openTimeSat));
                tvOpenTimeSun.setText(Util.toPersianNumber(openTimeSun));
            }
        }
    }

    /**
     * Collects the distinct payment types in first-seen order, then adds one TextView per type to
     * lnPaymentTypes. Each call adds new views without clearing the container, and it runs once
     * per created view, from onCreateView.
     */
    private void getPaymentType() {
        Collection<PaymentMethod> paymentMethods = branch.getPaymentMethods();
        ArrayList<String> paymentTypes = new ArrayList<>();
        for (int i = 0; i < paymentMethods.size(); i++) {
            // toArray is called on every pass, so each iteration copies the whole collection
            // before reading position i.
            PaymentMethod paymentMethod = (PaymentMethod) (paymentMethods.toArray()[i]);
            // Null entries are skipped. ArrayList.contains removes duplicates, so CASH, CARD,
            // CASH, VOUCHER becomes three rows: CASH, CARD, VOUCHER.
            if (paymentMethod != null && !paymentTypes.contains(paymentMethod.getPaymentType())) {
                paymentTypes.add(paymentMethod.getPaymentType());
            }
        }
        for (String item : paymentTypes) {
            LinearLayout.LayoutParams layoutParamsTvName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView tvName = new TextView(getActivity());
            tvName.setLayoutParams(layoutParamsTvName);

            // CASH and CARD are shown through the cash and card string resources. Any other type
            // is shown as the raw value. Each row is prefixed with " - ".
            if (item.equals("CASH"))
                tvName.setText(" - " + getResources().getString(R.string.cash));
            else if (item.equals("CARD"))
                tvName.setText(" - " + getResources().getString(R.string.card));
            else
                tvName.setText(" - " + item);

            // TextView.setTextSize(float) takes scaled pixels, so 16 follows the user's font-size
            // setting.
            tvName.setTextSize(16);
            tvName.setTextColor(getActivity().getResources().getColor(R.color.black));
            lnPaymentTypes.addView(tvName);
        }
        if ("BRAND ONE".equals("BRAND TWO")) {
            Util.overrideFonts(getActivity(), lnPaymentTypes);
        }
        if ("BRAND ONE".equals("BRAND THREE")) {
            Util.overrideFontsBodoni(getActivity(), lnPaymentTypes);
        }
        if ("BRAND ONE".equals("BRAND FOUR")) {
            Util.overrideFontsBaskerville(getActivity(), lnPaymentTypes);
        }
    }

    /**
     * With no zones, or a null collection, both zone containers are hidden and no adapter is
     * attached. Otherwise the adapter shows one row per zone.
     */
    private void getDeliveryZonez() {
        Collection<DeliveryZone> deliveryZones = branch.getDeliveryZones();

        if (deliveryZones == null || deliveryZones.size() == 0) {
            lnDeliveryZonesContainer.setVisibility(View.GONE);
            lnDeliveryZones.setVisibility(View.GONE);
        } else {
            DeliveryTimeZonesAdapter adapter = new DeliveryTimeZonesAdapter(getActivity(), deliveryZones);
            listView.setAdapter(adapter);
            // Disabling the list keeps its rows from reacting to taps, so the rows only display
            // information.
            listView.setEnabled(false);
        }
    }

    /**
     * One row per delivery zone: the area, zipcode or name (depending on the company's zone type),
     * the minimum order and the fee text. It reads the enclosing fragment's company and resources,
     * so it must only be used while the fragment is attached.
     */
    private class DeliveryTimeZonesAdapter extends BaseAdapter {
        private Context context;
        private Collection<DeliveryZone> deliveryZones;

        public DeliveryTimeZonesAdapter(Context context, final Collection<DeliveryZone> deliveryZones) {
            this.context = context;
            this.deliveryZones = deliveryZones;
        }

        @Override
        public int getCount() {
            // A null collection gives zero rows, so getView and getItem are never called for it.
            return (deliveryZones == null) ? 0 : deliveryZones.size();
        }

        @Override
        public DeliveryZone getItem(int position) {
            // Rows follow the collection's iteration order. Every call copies the collection into
            // a new array, and getView calls this several times per row.
            return (DeliveryZone) deliveryZones.toArray()[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids are not stable if the collection changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;
            // Standard view recycling: a new row inflates the layout and stores its four TextViews
            // in a ViewHolder tag, and a recycled row reuses them.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_delivery_timezones, parent, false);
                holder.tvZone = (TextView) view.findViewById(R.id.tv_zone);
                holder.tvPostCode = (TextView) view.findViewById(R.id.tv_post_code);
                holder.tvDeliveryFee = (TextView) view.findViewById(R.id.tv_delivery_fee);
                holder.tvMinDelivery = (TextView) view.findViewById(R.id.tv_min_delivery);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if ("BRAND ONE".equals("BRAND TWO")) {
                Util.overrideFonts(context, view);
            }
            if ("BRAND ONE".equals("BRAND THREE")) {
                Util.overrideFontsBodoni(context, view);
            }
            if ("BRAND ONE".equals("BRAND FOUR")) {
                Util.overrideFontsBaskerville(context, view);
            }

            // tvZone is only written for CITYAREA. Because the zone type comes from the company
            // and is the same for every row, recycled rows stay consistent. getDeliveryZoneType
            // must be non-null, or equals throws.
            if(company.getDeliveryZoneType().equals("CITYAREA")){
                holder.tvZone.setText(getResources().getString(R.string.zones));
                // For CITYAREA the text is "area/city", for ZIPCODE the zip code, for ZIPCODE2 the
                // two zip parts joined by a space, and for any other type the zone name.
                holder.tvPostCode.setText(getItem(position).getArea() + "/" + getItem(position).getCity());
            } else if(company.getDeliveryZoneType().equals("ZIPCODE")) {
                holder.tvPostCode.setText(getItem(position).getZipCode());
            } else if(company.getDeliveryZoneType().equals("ZIPCODE2")) {
                holder.tvPostCode.setText(getItem(position).getFirstPartZipCode() + " " + getItem(position).getSecondPartZipCode());
            } else {
                holder.tvPostCode.setText(getItem(position).getName());
            }

            // The minimum order is converted to double and formatted by
            // Util.convertStringCurrencyFomatter with the company.
            holder.tvMinDelivery.setText(Util.convertStringCurrencyFomatter(company, getItem(position).getMinimumDelivery().doubleValue()) + "");

            // A value counts as zero only when its String.valueOf form is exactly "0.00". Trace:
            // fee 2.50, less-than charge 3.00, free-delivery minimum 20.00 gives the fee "over"
            // the minimum followed by the 3.00 charge "if less than" the minimum, all in the
            // company's currency format. If the two charges are equal, or the less-than charge is
            // "0.00", only the fee is shown.
            if (!String.valueOf(getItem(position).getDeliveryFee()).equals("0.00")) {
                if (!String.valueOf(getItem(position).getLessThanFreeDeliveryCharge()).equals("0.00")) {
                    if (!String.valueOf(getItem(position).getLessThanFreeDeliveryCharge()).equals(String.valueOf(getItem(position).getDeliveryFee())))
                        holder.tvDeliveryFee.setText(Util.convertStringCurrencyFomatter(company, getItem(position).getDeliveryFee().doubleValue()) + " over " +
                                Util.convertStringCurrencyFomatter(company, getItem(position).getMinimumFreeDelivery().doubleValue()) + ", " +
                                Util.convertStringCurrencyFomatter(company, getItem(position).getLessThanFreeDeliveryCharge().doubleValue()) + " if less than " +
                                Util.convertStringCurrencyFomatter(company, getItem(position).getMinimumFreeDelivery().doubleValue()));
                    else
                        holder.tvDeliveryFee.setText(Util.convertStringCurrencyFomatter(company, getItem(position).getDeliveryFee().doubleValue()) + "");
                } else
                    holder.tvDeliveryFee.setText(Util.convertStringCurrencyFomatter(company, getItem(position).getDeliveryFee().doubleValue()) + "");
            } else {
                // With a zero fee, a non-zero less-than charge gives "Free Delivery over" the
                // minimum plus that charge "if less than" the minimum. If both are zero the row
                // just says "Free Delivery".
                if (!String.valueOf(getItem(position).getLessThanFreeDeliveryCharge()).equals("0.00")) {
                    holder.tvDeliveryFee.setText("Free Delivery over " + Util.convertStringCurrencyFomatter(company, getItem(position).getMinimumFreeDelivery().doubleValue()) + ", " +
                            Util.convertStringCurrencyFomatter(company, getItem(position).getLessThanFreeDeliveryCharge().doubleValue()) + " " + "if less than " +
                            Util.convertStringCurrencyFomatter(company, getItem(position).getMinimumFreeDelivery().doubleValue()));
                } else
                    holder.tvDeliveryFee.setText("Free Delivery");
            }

            return view;
        }

        /**
         * Caches the row's four TextViews so a recycled row skips the findViewById lookups.
         */
        class ViewHolder {
            TextView tvZone;
            TextView tvPostCode;
            TextView tvDeliveryFee;
            TextView tvMinDelivery;
        }
    }

    /************ Button Call Phone Number ************/
    private void checkPerCallSuport(String phone) {
        // ACTION_CALL dials straight away and needs the CALL_PHONE runtime permission. Without it
        // the permission is requested with REQUEST_CALL and nothing is dialled during this call.
        // With it the "tel:" intent starts immediately.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            startActivity(intent);
        }
    }

    /**
     * Handles the result of the CALL_PHONE request, identified by REQUEST_CALL. A grant dials the
     * branch phone read fresh from branch, not the value passed earlier. A denial, or an empty
     * result array (request dismissed), shows a "Permission denied" toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALL:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The permission is checked again before startActivity, because ACTION_CALL
                    // throws a SecurityException if the permission is not held when the intent
                    // starts.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        String phone = branch.getPhone();
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + phone));
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getActivity(), "Permission denied", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Views are compared by reference with the bound fields. A tab tap recomputes that week
        // into the shared fields and rows and re-highlights the tabs, and a phone tap starts the
        // call flow.
        if (view == tvDelivery) {
            getOpenTimeDelivery();
        } else if (view == tvCollection) {
            getOpenTimeCollection();
        } else if (view == tvCurbSide) {
            getOpenTimeCurbSide();
        } else if (view == tvPhone){
            checkPerCallSuport(branch.getPhone());
        }
    }
}
