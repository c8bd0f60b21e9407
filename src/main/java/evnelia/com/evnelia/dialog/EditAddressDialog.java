package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Address;
import com.selnenix.core.model.AddressField;
import com.selnenix.core.model.Area;
import com.selnenix.core.model.City;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.rule.AddressFieldRule;
import com.selnenix.core.service.PostCodeAnywhereService;
import com.selnenix.core.service.api.v1.AddressService;
import com.selnenix.core.service.api.v1.AreaService;
import com.selnenix.core.service.api.v1.CityService;
import com.google.gson.Gson;
import com.norlarex.R;
import com.selnenix.evnelia.util.Constants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.CustomSpinnerAdapter;
import evnelia.com.evnelia.listener.ChooseAddressListener;
import evnelia.com.evnelia.util.Util;

/**
 * The fragment is built through constructors that take arguments rather than an empty one, and
 * this annotation suppresses the lint check that objects to that.
 */
@SuppressLint("ValidFragment")
public class EditAddressDialog extends DialogFragment implements View.OnClickListener{
    /**
     * Assigned in onCreateView by casting getActivity(), so no method may use it before the view
     * is created; it supplies the company, the customer and the language index.
     */
    private MainActivity activity;
    /**
     * Set by setUI from the company. The value "CITYAREA" selects city/area mode in setData,
     * submitAddress and updateAddress; any other value means postcode mode.
     */
    private String deliveryZoneType = "";
    private ImageView imgBack;
    private Button btnSubmit;
    private TextInputLayout tilAddressLine1, tilAddressLine2, tilPostCode,
            tilStreet,tilBuildingName, tilFloor, tilNo, tilCoordinates, tilDirection;
    private LinearLayout lnZipcode, lnCityArea, lnAddress, lnCountry9, lnAddressType;
    private EditText edtAddressLine1, edtAddressLine2,edtPostcode, edtBuildingName,
            edtFloor, edtNo, edtStreet, edtDirection, edtCoordinates;
    private Spinner spinAddressType;
    /**
     * The address being edited. Its field collection is read and changed in place by index, so the
     * order of its fields decides which widget each value belongs to.
     */
    private Address address;
    private TextView tvCity, tvTitle, tvArea, tvAddressType;
    /**
     * The resolved city; it stays null until getCity finds a name match or setCity is called, and
     * onClick will not open the area picker while it is null.
     */
    private City city;
    /**
     * The resolved area. submitAddress refuses to save in CITYAREA mode while this is null, and
     * setCity sets it back to null whenever the city changes.
     */
    private Area area;
    /**
     * Names read from the saved address in setData; getCity and getArea match them against the
     * server lists, and an empty string means no saved value.
     */
    private String strCity = "", strArea = "";
    /**
     * Shared by the whole submit chain: each starting step assigns a new ProgressDialog here, and
     * whichever step ends the chain cancels the current one.
     */
    private ProgressDialog mProgressBar;
    private FrameLayout frTitle;
    /**
     * These three fields are filled only by the four-argument constructor; findAddresses uses them
     * when isCheckout is true.
     */
    private AddressBookDialog.AddressBookAdapter adapter;
    private boolean isCheckout = false;
    private int positionSelect = 0;

    /**
     * Static registry of live dialogs. onCreate adds each instance, and both onDestroy and
     * onDetach remove it. Removing an instance that is already gone does nothing, so the second
     * removal has no effect.
     */
    private static List<EditAddressDialog> instances =
            new ArrayList<EditAddressDialog>();

    private String[] strAddressTypes = {"Apartment", "Home", "Office"};
    private String addressType = "", addressTypeFirst = "";

    /**
     * With this constructor adapter stays null and isCheckout false, so after a successful save
     * findAddresses opens the delivery address screen and never touches the adapter.
     */
    public EditAddressDialog(Address address) {
        this.address = address;
    }

    /**
     * Used from the checkout address book. After saving, findAddresses refreshes this adapter and
     * passes positionSelect to ChooseAddressListener.
     */
    public EditAddressDialog(Address address, AddressBookDialog.AddressBookAdapter adapter, int positionSelect, boolean isCheckout) {
        this.address = address;
        this.adapter = adapter;
        this.isCheckout = isCheckout;
        this.positionSelect = positionSelect;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog window is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        EditAddressDialog.instances.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EditAddressDialog.instances.remove(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EditAddressDialog.instances.remove(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() returns null when the fragment is not shown as a dialog, so the fade
        // animation is applied only to a real dialog window.
        if (getDialog() != null)
            getDialog().getWindow().setWindowAnimations(
                    R.style.dialog_animation_fade);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any host activity other than MainActivity would fail this cast with a
        // ClassCastException.
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_add_new_address, container, false);
        frTitle = view.findViewById(R.id.fr_title);
        tvTitle = view.findViewById(R.id.tv_title);
        // The layout is shared with the add-address screen, so the title and the button label are
        // replaced with edit wording here.
        tvTitle.setText(getResources().getString(R.string.edit_address));
        lnZipcode = view.findViewById(R.id.ln_zipcode);
        lnCityArea = view.findViewById(R.id.ln_city_area);
        lnAddress = view.findViewById(R.id.ln_container_address);
        lnCountry9 = view.findViewById(R.id.ln_country9);
        lnAddressType = view.findViewById(R.id.ln_address_type);
        tilAddressLine1 = view.findViewById(R.id.text_input_address_line1);
        tilAddressLine2 = view.findViewById(R.id.text_input_address_line2);
        tilPostCode = view.findViewById(R.id.text_input_post_code);
        edtAddressLine1 = view.findViewById(R.id.edt_address_line1);
        edtAddressLine2 = view.findViewById(R.id.edt_address_line2);
        edtPostcode = view.findViewById(R.id.edt_post_code);
        tilStreet = view.findViewById(R.id.text_input_street);
        tilBuildingName = view.findViewById(R.id.text_input_building_name);
        tilFloor = view.findViewById(R.id.text_input_floor);
        tilNo = view.findViewById(R.id.text_input_no);
        tilDirection = view.findViewById(R.id.text_input_directions);
        tilCoordinates = view.findViewById(R.id.text_input_coordinates);
        edtAddressLine1 = view.findViewById(R.id.edt_address_line1);
        edtAddressLine2 = view.findViewById(R.id.edt_address_line2);
        edtPostcode = view.findViewById(R.id.edt_post_code);
        spinAddressType = view.findViewById(R.id.spin_address_type);
        tvAddressType = view.findViewById(R.id.edt_address_type);
        edtStreet = view.findViewById(R.id.edt_street);
        edtBuildingName = view.findViewById(R.id.edt_building_name);
        edtFloor = view.findViewById(R.id.edt_floor);
        edtNo = view.findViewById(R.id.edt_no);
        edtDirection = view.findViewById(R.id.edt_directions);
        edtCoordinates = view.findViewById(R.id.edt_coordinates);
        tvCity = view.findViewById(R.id.tv_city);
        tvArea = view.findViewById(R.id.tv_area);
        imgBack = view.findViewById(R.id.img_back);
        btnSubmit = view.findViewById(R.id.btn_submit);
        btnSubmit.setText(getResources().getString(R.string.update_address));

        // setUI has to run first: setData reads deliveryZoneType and the zipcode row's visibility,
        // and setUI sets both.
        setUI();
        // Fill in the address fields after a short delay
        new CountDownTimer(300,1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                setData();
            }
        }.start();


        // One listener serves every clickable view; onClick tells them apart by comparing
        // references.
        imgBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        tvArea.setOnClickListener(this);
        lnAddressType.setOnClickListener(this);

        if("BRAND ALPHA".equals("BRAND BRAVO")){
            Util.overrideFonts(activity, view);
        }
        if("BRAND ALPHA".equals("BRAND CHARLIE")){
            Util.overrideFontsBodoni(activity, view);
        }
        if("BRAND ALPHA".equals("BRAND DELTA")){
            Util.overrideFontsBaskerville(activity, view);
        }

        return view;
    }

    /**
     * Reads the company's delivery zone type and shows the matching rows. In CITYAREA mode the
     * postcode row is shown only if the company has an address field rule named "postCode". Other
     * code later reads that row's visibility to decide whether a postcode belongs to the address.
     */
    private void setUI(){
        Company company = activity.company;
        deliveryZoneType = company.getDeliveryZoneType();
        if(deliveryZoneType.equals("CITYAREA")){
            lnCityArea.setVisibility(View.VISIBLE);
            lnZipcode.setVisibility(View.GONE);
            lnAddress.setVisibility(View.VISIBLE);
            lnCountry9.setVisibility(View.GONE);

            // The loop stops at the first "postCode" rule; if no rule has that name, the row stays
            // hidden.
            for(AddressFieldRule addressFieldRule : company.getAddressFieldRules()){
                if(addressFieldRule.getFieldName().equals("postCode")){
                    lnZipcode.setVisibility(View.VISIBLE);
                    break;
                }
            }
        } else {
            // In postcode mode only these two rows are changed, so the address and country rows
            // keep whatever visibility the layout gives them.
            lnCityArea.setVisibility(View.GONE);
            lnZipcode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the saved fields into the widgets by position. In CITYAREA mode slot 2 counts as the
     * city only if it is named "city", and slot 3 counts as the area only if it is named "area".
     * Take a saved list of [line1, line2, postCode]: slot 2 is not named city, so a fresh
     * AddressField stands in for it. The city label then shows the select-city prompt when that
     * field's value is null.
     */
    private void setData(){
        Collection<AddressField> addressFields = address.getAddressFields();
        if(deliveryZoneType.equals("CITYAREA")) {
            // Each toArray() call follows the collection's iteration order. The first two slots
            // are read without a size check, so the address needs at least two fields.
            AddressField addressField1 = (AddressField) addressFields.toArray()[0];
            AddressField addressField2 = (AddressField) addressFields.toArray()[1];
            AddressField addressFieldCity = new AddressField();
            AddressField addressFieldArea = new AddressField();
            if(addressFields.size() > 2) {
                addressFieldCity = (AddressField) addressFields.toArray()[2];
                if(!addressFieldCity.getFieldName().equals("city")){
                    addressFieldCity = new AddressField();
                }
            }

            if(addressFields.size() > 3) {
                addressFieldArea = (AddressField) addressFields.toArray()[3];
                if(!addressFieldArea.getFieldName().equals("area")){
                    addressFieldArea = new AddressField();
                }
            }


            edtAddressLine1.setText(addressField1.getFieldValue());
            edtAddressLine2.setText(addressField2.getFieldValue());

            // A saved city name goes into both the label and strCity; getCity matches strCity
            // against the server's list.
            if(addressFieldCity.getFieldValue() != null) {
                tvCity.setText(addressFieldCity.getFieldValue());
                strCity = addressFieldCity.getFieldValue();
                tvCity.setTextColor(activity.getResources().getColor(R.color.black));
            }
            else {
                tvCity.setText(activity.getResources().getString(R.string.select_city));;
                strCity = "";
                tvCity.setTextColor(activity.getResources().getColor(R.color.namememotos));
            }

            if(addressFieldArea.getFieldValue() != null) {
                tvArea.setText(addressFieldArea.getFieldValue());
                strArea = addressFieldArea.getFieldValue();
                tvArea.setTextColor(activity.getResources().getColor(R.color.black));
            }
            else {
                tvArea.setText(activity.getResources().getString(R.string.select_area));;
                strArea = "";
                tvArea.setTextColor(activity.getResources().getColor(R.color.namememotos));
            }
            // The postcode sits in slot 4 only when the list has five or more entries, and it is
            // read only when setUI showed the zipcode row.
            if(lnZipcode.getVisibility() == View.VISIBLE) {
                if(addressFields.size() > 4) {
                    AddressField addressField = (AddressField) addressFields.toArray()[4];
                    edtPostcode.setText(addressField.getFieldValue());
                }
            }


            // Runs only after strCity and strArea are set, because getCity and getArea compare
            // against them.
            getCity();
        } else {
            // Postcode mode expects at least three fields and takes slot 2 as the postcode.
            AddressField addressField1 = (AddressField) addressFields.toArray()[0];
            AddressField addressField2 = (AddressField) addressFields.toArray()[1];
            AddressField addressFieldPostCode = (AddressField) addressFields.toArray()[2];
            edtAddressLine1.setText(addressField1.getFieldValue());
            edtAddressLine2.setText(addressField2.getFieldValue());
            edtPostcode.setText(addressFieldPostCode.getFieldValue());
            // If slot 2 is not named "postCode", the text written just above is cleared, so
            // another field's value never shows as a postcode.
            if(!addressFieldPostCode.getFieldName().equals("postCode")){
                edtPostcode.setText("");
            }
        }


    }

    /**
     * Opens a blocking progress dialog, then fetches the company's cities in the background and
     * looks for the one whose getCity() equals strCity. On a match it stores the city and calls
     * getArea, which closes the dialog later. Otherwise it closes the dialog itself.
     */
    private void getCity() {
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();
        final CityService cityService = new CityService();
        cityService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<City>>() {
            @Override
            protected Collection<City> doInBackground(Void... params) {
                Collection<City> cities = null;
                // The literals differ, so the country lookup never runs and cities are always
                // fetched for the company. A failed call leaves cities null, which onPostExecute
                // reports as a response error.
                if("BRAND ALPHA".equals("BRAND ECHO")) {
                    try {
                        cities = cityService.getCitiesFromCountry(Constants.COUNTRY_ID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        cities = cityService.getCitiesFromCompany(Constants.COMPANY_ID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return cities;
            }

            @Override
            protected void onPostExecute(Collection<City> cities) {
                if (cities != null) {
                    if (cities.size() > 0) {
                        // If the saved address had no city, there is nothing to match, so the
                        // progress dialog is closed and no area lookup runs.
                        if(strCity == null || strCity.equals("")){
                            mProgressBar.cancel();
                            return;
                        }
                        // i counts the cities that did not match; the labels are reset only when i
                        // equals the size, which means every city failed. For example, with three
                        // cities and no match, i goes 1, 2, 3 and the reset happens on the third.
                        int i = 0;
                        for(City city : cities){
                            if(strCity.equals(city.getCity())){
                                EditAddressDialog.this.city = city;
                                // The progress dialog stays open here because getArea's
                                // onPostExecute cancels it.
                                getArea(EditAddressDialog.this.city.getId());
                                break;
                            } else {
                                i++;
                                if(i == cities.size()){
                                    mProgressBar.cancel();
                                    tvCity.setText(activity.getResources().getString(R.string.select_city));
                                    strCity = "";
                                    tvCity.setTextColor(activity.getResources().getColor(R.color.namememotos));
                                    tvArea.setText(activity.getResources().getString(R.string.select_area));
                                    strArea = "";
                                    tvArea.setTextColor(activity.getResources().getColor(R.color.namememotos));
                                }
                            }
                        }
                    } else {
                        Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                        mProgressBar.cancel();
                    }
                } else {
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                    mProgressBar.cancel();
                }
            }

        }.execute();
    }

    /**
     * Fetches the areas of the resolved city and stores the first one whose getArea() equals
     * strArea. If none matches, area stays null and submitAddress later asks the user to choose
     * one. It always closes the progress dialog that getCity left open.
     */
    private void getArea(final int cityId) {
        final AreaService areaService = new AreaService();
        areaService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Area>>() {
            @Override
            protected Collection<Area> doInBackground(Void... params) {
                Collection<Area> areas = null;
                try {
                    areas = areaService.getAreasFromCity(cityId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return areas;
            }

            @Override
            protected void onPostExecute(Collection<Area> areas) {
                mProgressBar.cancel();
                if (areas != null) {
                    if (areas.size() > 0) {
                        // The loop breaks at the first match, so if two areas share a name, the
                        // earlier one in the list wins.
                        for(Area area: areas){
                            if(strArea.equals(area.getArea())){
                                EditAddressDialog.this.area = area;
                                break;
                            }
                        }
                    } else {
                        Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                }
            }

        }.execute();
    }

    @Override
    public void onClick(View v) {
        if(v == imgBack){
            dismiss();
        } else if(v == tvCity){
            // A new city picker is created on every tap; onClick never assigns the chosen city
            // itself, because setCity is the public way to set it.
            new SelectCityDialog(true).show(getFragmentManager(), "");
        } else if(v == tvArea){
            if(city != null) {
                // The picker is given the resolved city's id so that it can list that city's
                // areas.
                new SelectAreaDialog(city.getId(), true).show(getFragmentManager(), "");
            }else {
                Toast.makeText(activity, getResources().getString(R.string.city_required), Toast.LENGTH_LONG).show();
            }
        } else if(v == btnSubmit){
            submitAddress();
        } else if(v == lnAddressType){
            // A tap anywhere on the address type row is passed to the spinner, which opens its
            // dropdown.
            spinAddressType.performClick();
        }
    }



    private void chooseAddressType(){
        CustomSpinnerAdapter spinAdapter = new CustomSpinnerAdapter(activity, strAddressTypes);
        spinAddressType.setAdapter(spinAdapter);
        spinAddressType.setOnItemSelectedListener(new eventSpinAddressType());
    }

    /**
     * Clears old errors and then validates. In CITYAREA mode an area must be resolved. If the
     * postcode row is shown, the postcode check runs and it calls updateAddress on success.
     * Otherwise an "updating" progress dialog opens here and updateAddress runs directly. In
     * postcode mode the server postcode check always runs before any update.
     */
    private void submitAddress(){
        resetTil();
        if(deliveryZoneType.equals("CITYAREA")){
            if(checkValidateCityArea()){

                if(area != null) {
                    if(lnZipcode.getVisibility() == View.VISIBLE) {
                        checkisFullPostCode();
                    } else {
                        // updateAddress expects mProgressBar to be showing already, because its
                        // own failure path and findAddresses both cancel it.
                        mProgressBar = new ProgressDialog(activity);
                        mProgressBar.setCancelable(false);
                        mProgressBar.setMessage(activity.getResources().getString(R.string.updating));
                        mProgressBar.show();
                        updateAddress();
                    }
                }else {
                    Toast.makeText(activity, getResources().getString(R.string.area_required), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            tilAddressLine1.setErrorEnabled(false);
            tilAddressLine2.setErrorEnabled(false);
            tilPostCode.setErrorEnabled(false);
            if(checkValidate()) {
                checkisFullPostCode();
            }
        }
    }

    /**
     * Turns off the error display on each input layout, so messages from a previous submit do not
     * stay on screen.
     */
    private void resetTil(){
        tilAddressLine1.setErrorEnabled(false);
        tilAddressLine2.setErrorEnabled(false);
        tilPostCode.setErrorEnabled(false);
        tilStreet.setErrorEnabled(false);
        tilBuildingName.setErrorEnabled(false);
        tilFloor.setErrorEnabled(false);
        tilNo.setErrorEnabled(false);
        tilDirection.setErrorEnabled(false);
    }

    private boolean checkValidateCompany9(){
        boolean isValid = false;
        if(tvAddressType.getText().toString().equals("") || tvAddressType.getText().toString().replaceAll("\\s+","").equals("")){
            Toast.makeText(activity, getResources().getString(R.string.alert_select_address_type), Toast.LENGTH_LONG).show();
        } else if(edtStreet.getText().toString().equals("") || edtStreet.getText().toString().replaceAll("\\s+","").equals("")){
            tilStreet.setErrorEnabled(true);
            tilStreet.setError(getResources().getString(R.string.alert_enter_street));
        } else if((edtBuildingName.getText().toString().equals("") || edtBuildingName.getText().toString().replaceAll("\\s+","").equals("")) && edtBuildingName.getVisibility() == View.VISIBLE){
            tilBuildingName.setErrorEnabled(true);
            tilBuildingName.setError(getResources().getString(R.string.alert_enter_building_name));
        }else if((edtFloor.getText().toString().equals("") || edtFloor.getText().toString().replaceAll("\\s+","").equals("")) && edtFloor.getVisibility() == View.VISIBLE){
            tilFloor.setErrorEnabled(true);
            tilFloor.setError(getResources().getString(R.string.alert_enter_floor));
        } else if(edtNo.getText().toString().equals("") || edtNo.getText().toString().replaceAll("\\s+","").equals("")){
            tilNo.setErrorEnabled(true);
            tilNo.setError(getResources().getString(R.string.alert_enter) +" "+edtNo.getHint());
        } else if(edtCoordinates.getVisibility() == View.VISIBLE && (edtCoordinates.getText().toString().equals("") || edtCoordinates.getText().toString().replaceAll("\\s+","").equals(""))){
            tilCoordinates.setErrorEnabled(true);
            tilCoordinates.setError(getResources().getString(R.string.alert_enter_coordinates));
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Treats a field as empty when it is empty or contains only whitespace; for example, "   "
     * becomes "" after replaceAll("\\s+", "") and fails. The postcode is checked only while the
     * zipcode row is visible.
     */
    private boolean checkValidateCityArea(){
        boolean isValid = true;
        if(edtAddressLine1.getText().toString().equals("") || edtAddressLine1.getText().toString().replaceAll("\\s+","").equals("")){
            tilAddressLine1.setErrorEnabled(true);
            tilAddressLine1.setError(getResources().getString(R.string.address_line1_empty));
            isValid = false;
        } else if((edtPostcode.getText().toString().equals("") || edtPostcode.getText().toString().replaceAll("\\s+","").equals("")) && lnZipcode.getVisibility() == View.VISIBLE){
            tilPostCode.setErrorEnabled(true);
            tilPostCode.setError(getResources().getString(R.string.address_postcode_empty));
        }
        return isValid;
    }

    private boolean checkValidate(){
        boolean isValid = false;
        if(edtAddressLine1.getText().toString().equals("") || edtAddressLine1.getText().toString().replaceAll("\\s+","").equals("")){
            tilAddressLine1.setErrorEnabled(true);
            tilAddressLine1.setError(getResources().getString(R.string.address_line1_empty));
        } else if(edtPostcode.getText().toString().equals("")){
            tilPostCode.setErrorEnabled(true);
            tilPostCode.setError(getResources().getString(R.string.address_postcode_empty));
        } else {
            isValid = true;
        }
        return isValid;
    }

    private void updateAddressCountry9(){
        Collection<AddressField> addressFields = address.getAddressFields();
        AddressField addressFieldCity = (AddressField) addressFields.toArray()[0];
        addressFieldCity.setFieldValue(city.getCity());
        AddressField addressFieldArea = (AddressField) addressFields.toArray()[1];
        addressFieldArea.setFieldValue(area.getArea());
        AddressField addressFieldType = (AddressField)addressFields.toArray()[2];
        addressFieldType.setFieldValue(addressType);
        AddressField addressFieldTitleAddressType = (AddressField)addressFields.toArray()[3];
        addressFieldTitleAddressType.setFieldName(addressType.toLowerCase());
        addressFieldTitleAddressType.setLabel(addressType.toLowerCase());
        AddressField addressFieldStreet = (AddressField)addressFields.toArray()[4];
        addressFieldStreet.setFieldValue(edtStreet.getText().toString());

        if(!addressTypeFirst.equals(getResources().getString(R.string.home))) {
            AddressField addressFieldBuildingName = (AddressField) addressFields.toArray()[5];
            addressFieldBuildingName.setFieldValue(edtBuildingName.getText().toString());
            AddressField addressFieldFloor = (AddressField) addressFields.toArray()[6];
            addressFieldFloor.setFieldValue(edtFloor.getText().toString());
            AddressField addressFieldAddLineNoType = (AddressField) addressFields.toArray()[7];
            addressFieldAddLineNoType.setFieldName(addressType.toLowerCase() + "No.");
            addressFieldAddLineNoType.setLabel(addressType.toLowerCase() + "number");
            addressFieldAddLineNoType.setFieldValue(edtNo.getText().toString());
            AddressField addressFieldDirection = (AddressField) addressFields.toArray()[8];
            addressFieldDirection.setFieldValue(edtDirection.getText().toString());
            if (tilCoordinates.getVisibility() == View.VISIBLE) {
                AddressField addressFieldCoords = (AddressField) addressFields.toArray()[9];
                addressFieldCoords.setFieldValue(edtCoordinates.getText().toString());
            }
        } else {
            AddressField addressFieldAddLineNoType = (AddressField) addressFields.toArray()[5];
            addressFieldAddLineNoType.setFieldName(addressType.toLowerCase() + "No.");
            addressFieldAddLineNoType.setLabel(addressType.toLowerCase() + "number");
            addressFieldAddLineNoType.setFieldValue(edtNo.getText().toString());
            AddressField addressFieldDirection = (AddressField) addressFields.toArray()[6];
            addressFieldDirection.setFieldValue(edtDirection.getText().toString());
            if (tilCoordinates.getVisibility() == View.VISIBLE) {
                AddressField addressFieldCoords = (AddressField) addressFields.toArray()[7];
                addressFieldCoords.setFieldValue(edtCoordinates.getText().toString());
            }
        }

        if(addressType.equals("Home") && !addressTypeFirst.equals(getResources().getString(R.string.home))){
            AddressField addressFieldBuildingName = (AddressField) addressFields.toArray()[5];
            AddressField addressFieldFloor = (AddressField) addressFields.toArray()[6];
            addressFields.remove(addressFieldBuildingName);
            addressFields.remove(addressFieldFloor);
        }

        if(!addressType.equals("Home") && addressTypeFirst.equals(getResources().getString(R.string.home))){
            AddressField addressFieldBuilding2 = new AddressField();
            addressFieldBuilding2.setFieldName("buildingName");
            addressFieldBuilding2.setLabel("buildingname");
            addressFieldBuilding2.setFieldValue(edtBuildingName.getText().toString());
            AddressField addressFieldFloor2 = new AddressField();
            addressFieldFloor2.setFieldName("floor");
            addressFieldFloor2.setLabel("floor");
            addressFieldFloor2.setFieldValue(edtFloor.getText().toString());
            addressFields.add(addressFieldBuilding2);
            addressFields.add(addressFieldFloor2);
            // Move the new building and floor fields behind the street field
            if (tilCoordinates.getVisibility() != View.VISIBLE) {
                Collections.swap((List<AddressField>) addressFields, 5, 7);
                Collections.swap((List<AddressField>) addressFields, 6, 8);
            } else {
                Collections.swap((List<AddressField>) addressFields, 5, 8);
                Collections.swap((List<AddressField>) addressFields, 6, 9);
                Collections.swap((List<AddressField>) addressFields, 7, 8);
                Collections.swap((List<AddressField>) addressFields, 8, 9);
            }
        }

        address.setAddressFields(addressFields);
        AddressService addressService = new AddressService();
        addressService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    addressService.updateAddress(address);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void address) {
                findAddresses();
            }

        }.execute();

    }

    /**
     * Writes the form back by position, mirroring setData. In CITYAREA mode slot 2 is renamed to
     * city. An area field is appended when the list has only three entries. The postcode is
     * written to slot 4 only when the zipcode row is shown. The progress dialog opened by the
     * caller is closed in findAddresses, or here when the update fails.
     */
    private void updateAddress(){
        // Takes a saved list of [line1, line2, postCode] with the zipcode row shown. Slot 2 is
        // renamed city, an area field is appended, and the size becomes 4. Because index 4 does
        // not exist yet, a new postCode field is appended after that, which gives five entries.
        Collection<AddressField> addressFields = address.getAddressFields();
        AddressField addressField1 = (AddressField) addressFields.toArray()[0];
        addressField1.setFieldValue(edtAddressLine1.getText().toString());
        AddressField addressField2 = (AddressField) addressFields.toArray()[1];
        addressField2.setFieldValue(edtAddressLine2.getText().toString());
        if(deliveryZoneType.equals("CITYAREA")) {
            AddressField addressFieldCity = (AddressField) addressFields.toArray()[2];
            // submitAddress reaches this point only with area non-null. This line also relies on
            // city having been resolved, either by getCity or by setCity.
            addressFieldCity.setFieldValue(city.getCity());
            addressFieldCity.setFieldName("city");
            addressFieldCity.setLabel("city");
            if(addressFields.size() > 3) {
                AddressField addressFieldArea = (AddressField) addressFields.toArray()[3];
                addressFieldArea.setFieldValue(area.getArea());
            } else {
                AddressField areaAddressField = new AddressField();
                areaAddressField.setFieldName("area");
                areaAddressField.setLabel("area");
                areaAddressField.setFieldValue(area.getArea());
                addressFields.add(areaAddressField);
            }

            if(lnZipcode.getVisibility() == View.VISIBLE) {
                // A four-entry list has no index 4, so a postcode field is appended there.
                if(addressFields.size() > 4) {
                    AddressField addressField = (AddressField) addressFields.toArray()[4];
                    addressField.setFieldValue(edtPostcode.getText().toString());
                } else {
                    AddressField postCodeAddressField = new AddressField();
                    postCodeAddressField.setFieldName("postCode");
                    postCodeAddressField.setLabel("postcode");
                    postCodeAddressField.setFieldValue(edtPostcode.getText().toString());
                    addressFields.add(postCodeAddressField);
                }
            }
        } else {
            // Postcode mode always writes slot 2 and forces its name and label to the postcode
            // ones, whatever that slot held before.
            AddressField addressFieldPostcode = (AddressField) addressFields.toArray()[2];
            addressFieldPostcode.setFieldValue(edtPostcode.getText().toString());
            addressFieldPostcode.setFieldName("postCode");
            addressFieldPostcode.setLabel("postcode");
        }

        address.setAddressFields(addressFields);
        AddressService addressService = new AddressService();
        addressService.setRestTemplate(new RestTemplate());
        // The Boolean records whether updateAddress returned without throwing; any exception
        // becomes false and is reported as a response error.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    addressService.updateAddress(address);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean updated) {
                if (updated) {
                    findAddresses();
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                }
            }

        }.execute();
    }

    /**
     * Reloads the customer's addresses with arguments 0 and 20 and the customer id. On success it
     * replaces the customer's address collection and saves the customer. It then closes the
     * progress dialog, tells the caller and dismisses itself. On a failed load the progress dialog
     * closes but the edit dialog stays open.
     */
    private void findAddresses(){
        AddressService addressService = new AddressService();
        addressService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Address>>() {
            @Override
            protected Collection<Address> doInBackground(Void... params) {
                Collection<Address> addresses = null;
                try {
                    addresses = addressService.findAddresses(0, 20, activity.customer.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return addresses;
            }

            @Override
            protected void onPostExecute(Collection<Address> address) {
                if(address != null){
                    activity.customer.setAddresses(address);
                    saveSharedPreferences(activity.customer);
                    mProgressBar.cancel();
                    // In checkout the list adapter is refreshed and the edited row is chosen again
                    // by position; otherwise MainActivity opens its delivery address screen.
                    if(isCheckout){
                        adapter.notifyDataSetChanged();
                        ChooseAddressListener.getIntance().chooseAddress(positionSelect);
                    } else {
                        activity.openDeliveryAddress();
                    }
                    Toast.makeText(activity, activity.getResources().getString(R.string.updated_address), Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                }
            }

        }.execute();
    }

    /**
     * Stores the whole customer as Gson JSON under the key "customer" in the default shared
     * preferences. commit() writes synchronously on the calling thread, here the main thread, and
     * its boolean result is ignored.
     */
    private void saveSharedPreferences(Customer customer) {

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String jsonCustommer = gson.toJson(customer);
        prefsEditor.putString("customer", jsonCustommer);
        prefsEditor.commit();
    }

    /**
     * Opens a new progress dialog and asks PostCodeAnywhereService, with the company's locale,
     * whether the typed postcode is full. true continues to updateAddress and keeps the dialog
     * open. false shows the full-postcode-required message and closes the dialog. A null result,
     * which means the call threw, is shown as a response error.
     */
    private void checkisFullPostCode(){
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();
        // The postcode is read on the main thread before the task starts, so doInBackground never
        // touches the view.
        final String postcode = edtPostcode.getText().toString();
        final PostCodeAnywhereService postCodeAnywhereService = new PostCodeAnywhereService();
        postCodeAnywhereService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean isFullPostCode = null;

                try {
                    isFullPostCode = postCodeAnywhereService.isFullPostCode(Util.getCompanyLocale(activity.company), postcode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return isFullPostCode;
            }

            @Override
            protected void onPostExecute(Boolean isFullPostCode) {
                if (isFullPostCode != null) {
                    if(isFullPostCode){
                        updateAddress();
                    } else {
                        Toast.makeText(activity, getResources().getString(R.string.full_postcode_required), Toast.LENGTH_LONG).show();
                        mProgressBar.cancel();
                    }
                } else {
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                    mProgressBar.cancel();
                }
            }

        }.execute();
    }

    /**
     * Returns the shared static list itself, not a copy, so callers see every later add and remove
     * made by the lifecycle methods.
     */
    public static List<EditAddressDialog> getInstances() {
        return EditAddressDialog.instances;
    }

    /**
     * Sets the chosen city and shows its name for the current language index: 2 uses name2, 3 uses
     * name3, and any other index uses name1. The area is cleared and its prompt restored, so an
     * area from the old city cannot be saved with the new one. strCity is not changed, and
     * updateAddress saves city.getCity().
     */
    public void setCity(City city){
        this.city = city;
        area = null;
        if(activity.intLanguage == 2){
            tvCity.setText(city.getName2());
        } else if(activity.intLanguage == 3) {
            tvCity.setText(city.getName3());
        }  else {
            tvCity.setText(city.getName1());
        }
        tvCity.setTextColor(activity.getResources().getColor(R.color.black));
        tvArea.setText(getResources().getString(R.string.select_area));
        tvArea.setTextColor(activity.getResources().getColor(R.color.namememotos));
    }

    /**
     * Sets the chosen area and shows its name for the current language index, falling back to
     * name1 as setCity does. The city is not checked here; onClick opens the area picker only when
     * a city is set.
     */
    public void setArea(Area area){
        this.area = area;
        if(activity.intLanguage == 2){
            tvArea.setText(area.getName2());
        } else if(activity.intLanguage == 3) {
            tvArea.setText(area.getName3());
        }  else {
            tvArea.setText(area.getName1());
        }
        tvArea.setTextColor(activity.getResources().getColor(R.color.black));
    }

    public class eventSpinAddressType implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            addressType = strAddressTypes[position];

            if(strAddressTypes[position].equals(getResources().getString(R.string.home))){
                addressType = "Home";
            } else if(strAddressTypes[position].equals(getResources().getString(R.string.apartment))){
                addressType = "Apartment";
            } else if(strAddressTypes[position].equals(getResources().getString(R.string.office))){
                addressType = "Office";
            }

            tvAddressType.setText(strAddressTypes[position]);

            if(addressType.equals("Apartment")){
                tilBuildingName.setVisibility(View.VISIBLE);
                edtBuildingName.setVisibility(View.VISIBLE);
                tilFloor.setVisibility(View.VISIBLE);
                edtFloor.setVisibility(View.VISIBLE);
                tilNo.setHint(getResources().getString(R.string.apartment_no));
            } else if(addressType.equals("Home")){
                tilBuildingName.setVisibility(View.GONE);
                edtBuildingName.setVisibility(View.GONE);
                tilFloor.setVisibility(View.GONE);
                edtFloor.setVisibility(View.GONE);
                tilNo.setHint(getResources().getString(R.string.home_no));
            } else if(addressType.equals("Office")){
                tilBuildingName.setVisibility(View.VISIBLE);
                edtBuildingName.setVisibility(View.VISIBLE);
                tilFloor.setVisibility(View.VISIBLE);
                edtFloor.setVisibility(View.VISIBLE);
                tilNo.setHint(getResources().getString(R.string.office_no));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

}
