/*
 * Collects a new delivery address for the signed-in customer in a dialog, checks it against the
 * company's delivery-zone type, creates it through the address service and then reloads the
 * customer's address list. onCreateView binds the views and setUI chooses between a city/area
 * layout and a postcode layout. A submit tap runs validation, an optional full-postcode lookup,
 * newAddress and then findAddresses, which stores and saves the refreshed customer and closes the
 * dialog. City, area, deliveryZoneType and the progress dialog are fields shared between the click
 * handlers, the public setters and the AsyncTask callbacks. A static list tracks the live dialogs
 * so other code can reach them.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.google.android.gms.location.places.Place;
import com.google.gson.Gson;
import com.norlarex.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.CustomSpinnerAdapter;
import evnelia.com.evnelia.listener.ChooseAddressListener;
import evnelia.com.evnelia.util.Util;

public class AddNewAddressDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Live dialogs, added in onCreate and removed when the fragment is detached or destroyed;
     * getInstances hands out this same list object, not a copy.
     */
    private static List<AddNewAddressDialog> instances = new ArrayList<>();
    private LinearLayout lnAddress, lnCityArea, lnZipcode, lnCountry9, lnAddressType;
    private Button btnSubmit;
    private TextInputLayout tilAddressLine1, tilAddressLine2, tilPostCode;
    private EditText edtAddressLine1, edtAddressLine2, edtPostcode, edtStreet, edtBuildingName, edtFloor, edtNo, edtDirection, edtCoordinates;
    private ImageView imgBack;
    private Spinner spinAddressType;
    /**
     * Labels shown for the address types, indexed by spinner position; the spinner listener turns
     * the label at a position back into one of the fixed keys "Home", "Apartment" or "Office".
     */
    private String[] strAddressTypes = new String[]{"Apartment", "Home", "Office"};
    private TextView tvCity, tvArea, tvAddressType;
    private TextInputLayout tilStreet, tilBuildingName, tilFloor, tilNo, tilDirection, tilCoordinates;
    private FrameLayout frTitle;
    /**
     * Both start as empty strings so that equals calls on them work before a type is picked; setUI
     * replaces deliveryZoneType with the company's value, and everything after that compares it
     * with "CITYAREA".
     */
    private String addressType = "", deliveryZoneType = "";
    private MainActivity activity;
    /**
     * The city and area picked for a CITYAREA company; setCity clears area, so a non-null area was
     * always picked after the current city.
     */
    private City city;
    private Area area;
    /**
     * Replaced by a new ProgressDialog on each submit; the async callbacks cancel whichever
     * instance this field holds when they finish.
     */
    private ProgressDialog mProgressBar;
    private Place place;

    /**
     * The system uses this constructor when it recreates the fragment, so place is null in that
     * case.
     */
    public AddNewAddressDialog() {
    }

    /**
     * The prefill source read once by setUI; on a system re-creation this constructor is not used,
     * and the address lines then start empty.
     */
    @SuppressLint("ValidFragment")
    public AddNewAddressDialog(Place place) {

        this.place = place;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog window is built, and onCreate comes before that in
        // the fragment lifecycle.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        instances.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal runs again in onDetach; ArrayList.remove only drops the first match and does
        // nothing when the object is absent, so the second call is harmless.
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

        // getDialog returns null when the fragment is shown as an embedded view rather than as a
        // dialog, and there is then no window to animate.
        if (getDialog() != null)
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MainActivity; its company, customer and intLanguage fields are read
        // throughout, so any other host would fail here with a ClassCastException.
        activity = (MainActivity) getActivity();
        View v = inflater.inflate(R.layout.dialog_add_new_address, container, false);

        frTitle = (FrameLayout) v.findViewById(R.id.fr_title);
        lnZipcode = (LinearLayout) v.findViewById(R.id.ln_zipcode);
        lnCityArea = (LinearLayout) v.findViewById(R.id.ln_city_area);
        lnAddress = (LinearLayout) v.findViewById(R.id.ln_container_address);
        lnCountry9 = (LinearLayout) v.findViewById(R.id.ln_country9);
        lnAddressType = (LinearLayout) v.findViewById(R.id.ln_address_type);

        tilAddressLine1 = (TextInputLayout) v.findViewById(R.id.text_input_address_line1);
        tilAddressLine2 = (TextInputLayout) v.findViewById(R.id.text_input_address_line2);
        tilPostCode = (TextInputLayout) v.findViewById(R.id.text_input_post_code);
        tilStreet = (TextInputLayout) v.findViewById(R.id.text_input_street);
        tilBuildingName = (TextInputLayout) v.findViewById(R.id.text_input_building_name);
        tilFloor = (TextInputLayout) v.findViewById(R.id.text_input_floor);
        tilNo = (TextInputLayout) v.findViewById(R.id.text_input_no);
        tilDirection = (TextInputLayout) v.findViewById(R.id.text_input_directions);
        tilCoordinates = (TextInputLayout) v.findViewById(R.id.text_input_coordinates);

        edtAddressLine1 = (EditText) v.findViewById(R.id.edt_address_line1);
        edtAddressLine2 = (EditText) v.findViewById(R.id.edt_address_line2);
        edtPostcode = (EditText) v.findViewById(R.id.edt_post_code);
        spinAddressType = (Spinner) v.findViewById(R.id.spin_address_type);
        tvAddressType = (TextView) v.findViewById(R.id.edt_address_type);
        edtStreet = (EditText) v.findViewById(R.id.edt_street);
        edtBuildingName = (EditText) v.findViewById(R.id.edt_building_name);
        edtFloor = (EditText) v.findViewById(R.id.edt_floor);
        edtNo = (EditText) v.findViewById(R.id.edt_no);
        edtDirection = (EditText) v.findViewById(R.id.edt_directions);
        edtCoordinates = (EditText) v.findViewById(R.id.edt_coordinates);

        tvCity = (TextView) v.findViewById(R.id.tv_city);
        tvArea = (TextView) v.findViewById(R.id.tv_area);

        imgBack = (ImageView) v.findViewById(R.id.img_back);
        btnSubmit = (Button) v.findViewById(R.id.btn_submit);

        // Brand-specific fonts and address type labels
        if ("WOK CHINA".equals("FERAS SWEETS"))
            Util.overrideFonts(activity, v);

        if ("WOK CHINA".equals("MERGELLINA"))
            Util.overrideFontsBodoni(activity, v);

        if ("WOK CHINA".equals("MELANZANA"))
            Util.overrideFontsBaskerville(activity, v);

        if ("WOK CHINA".equals("SHUNEEZ"))
            strAddressTypes = new String[]{getResources().getString(R.string.home), getResources().getString(R.string.apartment), getResources().getString(R.string.office)};

        // Runs only after every view is bound and activity is set, because setUI reads
        // activity.company and changes the layout visibilities and the address-line texts.
        setUI();
        // All five clickable views share one listener; onClick tells them apart by object
        // identity.
        imgBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        tvArea.setOnClickListener(this);
        lnAddressType.setOnClickListener(this);
        return v;
    }

    private void setUI() {

        Company c = activity.company;
        deliveryZoneType = c.getDeliveryZoneType();
        // getDeliveryZoneType must not return null, or this equals call throws. A value other than
        // "CITYAREA" selects the postcode-only layout.
        if (deliveryZoneType.equals("CITYAREA")) {

            lnCityArea.setVisibility(View.VISIBLE);
            lnZipcode.setVisibility(View.GONE);
            lnAddress.setVisibility(View.VISIBLE);
            lnCountry9.setVisibility(View.GONE);

            // In city/area mode the postcode row shows only if the company has a rule whose field
            // name is "postCode". For example, rules named "coordinates" and "postCode" show it,
            // and rules named only "coordinates" keep it hidden. That visibility later decides
            // both the submit path and whether newAddress sends a postCode field.
            Collection<AddressFieldRule> addressFieldRules = c.getAddressFieldRules();

            for (AddressFieldRule addressFieldRule : addressFieldRules) {
                if (addressFieldRule.getFieldName().equals("postCode")) {
                    lnZipcode.setVisibility(View.VISIBLE);
                    break;
                }
            }

        } else {

            // Outside city/area mode the postcode row is always shown; lnAddress and lnCountry9
            // keep the visibility set in the layout.
            lnCityArea.setVisibility(View.GONE);

            lnZipcode.setVisibility(View.VISIBLE);
        }

        if(place != null){
            edtAddressLine1.setText(place.getName());
            edtAddressLine2.setText(place.getAddress());
        }


    }

    @Override
    public void onClick(View v) {

        // Back closes the dialog without saving; any city or area already picked is lost with the
        // fragment.
        if (v == imgBack)
            dismiss();

        else if (v == tvCity) {
            new SelectCityDialog(true).show(getFragmentManager(), "");
        } else if (v == tvArea) {
            // The area picker needs the id of the chosen city, so area selection stays blocked,
            // with a toast, until setCity has run.
            if (city != null)
                new SelectAreaDialog(city.getId(), true).show(getFragmentManager(), "");
            else
                Toast.makeText(activity, getResources().getString(R.string.city_required), Toast.LENGTH_LONG).show();
        } else if (v == btnSubmit) {
            submitAddress();
        } else if (v == lnAddressType) {
            // A tap anywhere on the address-type row opens the spinner's popup as if the spinner
            // itself had been tapped.
            spinAddressType.performClick();
        }

    }

    /**
     * Handles a spinner pick: it stores the type key, shows the label, and switches the building
     * and floor inputs and the number hint to match the type.
     */
    public class eventSpinAddressType implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Starts from the raw label, then replaces it with the fixed key when the label
            // matches a localized string. For example, if the label at position 0 equals
            // R.string.home, addressType becomes "Home". Later code compares only against these
            // English keys.
            addressType = strAddressTypes[position];
            if (strAddressTypes[position].equals(getResources().getString(R.string.home))) {
                addressType = "Home";
            } else if (strAddressTypes[position].equals(getResources().getString(R.string.apartment))) {
                addressType = "Apartment";
            } else if (strAddressTypes[position].equals(getResources().getString(R.string.office))) {
                addressType = "Office";
            }

            tvAddressType.setText(strAddressTypes[position]);
            // Apartment and Office show the building-name and floor inputs, and Home hides them;
            // each type sets its own hint on the number field.
            if (addressType.equals("Apartment")) {
                tilBuildingName.setVisibility(View.VISIBLE);
                edtBuildingName.setVisibility(View.VISIBLE);
                tilFloor.setVisibility(View.VISIBLE);
                edtFloor.setVisibility(View.VISIBLE);
                tilNo.setHint(getResources().getString(R.string.apartment_no));
            } else if (addressType.equals("Home")) {
                tilBuildingName.setVisibility(View.GONE);
                edtBuildingName.setVisibility(View.GONE);
                tilFloor.setVisibility(View.GONE);
                edtFloor.setVisibility(View.GONE);
                tilNo.setHint(getResources().getString(R.string.home_no));
            } else if (addressType.equals("Office")) {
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

    private void chooseAddressType() {
        final CustomSpinnerAdapter adapterCustom = new CustomSpinnerAdapter(activity, strAddressTypes);
        spinAddressType.setAdapter(adapterCustom);
        spinAddressType.setOnItemSelectedListener(new eventSpinAddressType());
    }

    private void submitAddress() {

        // Clears the error state left by the last attempt, so only the problems found now are
        // shown.
        resetTil();

        if (deliveryZoneType.equals("CITYAREA")) {

            if (checkValidateCityArea()) {
                // A non-null area means setArea ran after the latest setCity, so city is non-null
                // too; newAddress relies on this when it reads city.getCity().
                if (area != null) {

                    // With the postcode row visible, the request waits for the full-postcode
                    // lookup, which creates its own progress dialog. Otherwise the address is
                    // posted straight away, and the progress dialog is shown first because
                    // newAddress's callbacks cancel mProgressBar.
                    if (lnZipcode.getVisibility() == View.VISIBLE) {
                        checkisFullPostCode();
                    } else {
                        mProgressBar = new ProgressDialog(activity);
                        mProgressBar.setCancelable(false);
                        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
                        mProgressBar.show();
                        newAddress();
                    }
                } else
                    Toast.makeText(activity, getResources().getString(R.string.area_required), Toast.LENGTH_LONG).show();
            }

        }
        else {
            if (checkValidate()) {
                checkisFullPostCode();
            }
        }


    }

    /**
     * Each listed input layout has its error turned off; the next validation run turns on only the
     * ones it flags.
     */
    private void resetTil() {
        tilAddressLine1.setErrorEnabled(false);
        tilAddressLine2.setErrorEnabled(false);
        tilPostCode.setErrorEnabled(false);
        tilStreet.setErrorEnabled(false);
        tilBuildingName.setErrorEnabled(false);
        tilFloor.setErrorEnabled(false);
        tilNo.setErrorEnabled(false);
        tilDirection.setErrorEnabled(false);
    }

    private boolean checkValidateCompany9() {

        if (tvAddressType.getText().toString().equals("") || tvAddressType.getText().toString().replaceAll("\\s+", "").equals("")) {
            Toast.makeText(activity, getResources().getString(R.string.alert_select_address_type), Toast.LENGTH_LONG).show();
        } else if (edtStreet.getText().toString().equals("") || edtStreet.getText().toString().replaceAll("\\s+", "").equals("")) {
            tilStreet.setErrorEnabled(true);
            tilStreet.setError(getResources().getString(R.string.alert_enter_street));
        } else if ((edtBuildingName.getText().toString().equals("") || edtBuildingName.getText().toString().replaceAll("\\s+", "").equals("")) && edtBuildingName.getVisibility() == View.VISIBLE) {
            tilBuildingName.setErrorEnabled(true);
            tilBuildingName.setError(getResources().getString(R.string.alert_enter_building_name));
        } else if ((edtFloor.getText().toString().equals("") || edtFloor.getText().toString().replaceAll("\\s+", "").equals("")) && edtFloor.getVisibility() == View.VISIBLE) {
            tilFloor.setErrorEnabled(true);
            tilFloor.setError(getResources().getString(R.string.alert_enter_floor));
        } else if (edtNo.getText().toString().equals("") || edtNo.getText().toString().replaceAll("\\s+", "").equals("")) {
            tilNo.setErrorEnabled(true);
            tilNo.setError(getResources().getString(R.string.alert_enter) + " " + edtNo.getHint());
        } else if (tilCoordinates.getVisibility() == View.VISIBLE && (edtCoordinates.getText().toString().equals("") || edtCoordinates.getText().toString().replaceAll("\\s+", "").equals(""))) {
            tilCoordinates.setErrorEnabled(true);
            tilCoordinates.setError(getResources().getString(R.string.alert_enter_coordinates));
        } else {
            return true;
        }

        return false;
    }

    private boolean checkValidateCityArea() {

        if (edtAddressLine1.getText().toString().equals("") || edtAddressLine1.getText().toString().replaceAll("\\s+", "").equals("")) {
            tilAddressLine1.setErrorEnabled(true);
            tilAddressLine1.setError(getResources().getString(R.string.address_line1_empty));
            return false;
        } else if ((lnZipcode.getVisibility() == View.VISIBLE && edtPostcode.getText().toString().equals("")) || edtPostcode.getText().toString().replaceAll("\\s+", "").equals("")) {
            // Only flags the field; the postcode itself is checked later by checkisFullPostCode
            tilPostCode.setErrorEnabled(true);
            tilPostCode.setError(getResources().getString(R.string.address_postcode_empty));
        }

        return true;
    }

    private boolean checkValidate() {

        if (edtAddressLine1.getText().toString().equals("") || edtAddressLine1.getText().toString().replaceAll("\\s+", "").equals("")) {
            tilAddressLine1.setErrorEnabled(true);
            tilAddressLine1.setError(getResources().getString(R.string.address_line1_empty));
        } else if (edtPostcode.getText().toString().equals("")) {
            tilPostCode.setErrorEnabled(true);
            tilPostCode.setError(getResources().getString(R.string.address_postcode_empty));
        } else {
            return true;
        }

        return false;
    }

    private void newAddressCountry9() {

        final Address address = new Address();
        Collection<AddressField> addressFields = new LinkedList<>();
        AddressField addressField1 = new AddressField();
        addressField1.setFieldName("city");
        addressField1.setLabel("city");
        addressField1.setFieldValue(city.getCity());

        AddressField addressField2 = new AddressField();
        addressField2.setFieldName("area");
        addressField2.setLabel("area");
        addressField2.setFieldValue(area.getArea());

        AddressField addressField3 = new AddressField();
        addressField3.setFieldName("addressType");
        addressField3.setLabel("addresstype");
        addressField3.setFieldValue(addressType);

        AddressField addressField4 = new AddressField();
        addressField4.setFieldName(addressType.toLowerCase());
        addressField4.setLabel(addressType.toLowerCase());
        addressField4.setFieldValue("");

        AddressField addressField5 = new AddressField();
        addressField5.setFieldName("street");
        addressField5.setLabel("street");
        addressField5.setFieldValue(edtStreet.getText().toString());

        AddressField addressField6 = new AddressField();
        addressField6.setFieldName("buildingName");
        addressField6.setLabel("buildingname");
        addressField6.setFieldValue(edtBuildingName.getText().toString());

        AddressField addressField7 = new AddressField();
        addressField7.setFieldName("floor");
        addressField7.setLabel("floor");
        addressField7.setFieldValue(edtFloor.getText().toString());

        AddressField addressField8 = new AddressField();
        addressField8.setFieldName(addressType.toLowerCase() + "No.");
        addressField8.setLabel(addressType.toLowerCase() + "number");
        addressField8.setFieldValue(edtNo.getText().toString());

        AddressField addressField9 = new AddressField();
        addressField9.setFieldName("additionalDirections");
        addressField9.setLabel("additionaldirections");
        addressField9.setFieldValue(edtDirection.getText().toString());

        addressFields.add(addressField1);
        addressFields.add(addressField2);
        addressFields.add(addressField3);
        addressFields.add(addressField4);
        addressFields.add(addressField5);

        if (!addressType.equals("Home")) {
            addressFields.add(addressField6);
            addressFields.add(addressField7);
        }
        addressFields.add(addressField8);
        addressFields.add(addressField9);


        for (AddressFieldRule addressFieldRule : activity.company.getAddressFieldRules()) {
            if (addressFieldRule.getFieldName().equals("coordinates")) {
                AddressField addressField10 = new AddressField();
                addressField10.setFieldName("coordinates");
                addressField10.setLabel("coordinates");
                addressField10.setFieldValue(edtCoordinates.getText().toString());
                addressFields.add(addressField10);
                break;
            }
        }

        address.setAddressFields(addressFields);
        address.setArchive(false);
        address.setIsDefault(false);
        address.setCustomerId(activity.customer.getId());

        final AddressService addressService = new AddressService();
        addressService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, Address>() {

            @Override
            protected Address doInBackground(Void... params) {

                try {
                    return addressService.createAddress(address);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Address address) {
                if (address != null) {
                    findAddresses();
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

    }

    /**
     * Builds the new address as an ordered list of name/label/value fields and posts it on a
     * background thread. It expects mProgressBar to be showing already, because every result path
     * ends by cancelling it, either here or in findAddresses.
     */
    private void newAddress() {

        final Address address = new Address();
        Collection<AddressField> addressFields = new LinkedList<>();
        AddressField addressField1 = new AddressField();
        addressField1.setFieldName("addressLine1");
        addressField1.setLabel("addressline1");
        addressField1.setFieldValue(edtAddressLine1.getText().toString());

        AddressField addressField2 = new AddressField();
        addressField2.setFieldName("addressLine2");
        addressField2.setLabel("addressline2");
        addressField2.setFieldValue(edtAddressLine2.getText().toString());

        if (deliveryZoneType.equals("CITYAREA")) {

            AddressField addressField3 = new AddressField();
            addressField3.setFieldName("city");
            addressField3.setLabel("city");
            addressField3.setFieldValue(city.getCity());

            AddressField addressField4 = new AddressField();
            addressField4.setFieldName("area");
            addressField4.setLabel("area");
            addressField4.setFieldValue(area.getArea());

            addressFields.add(addressField1);
            addressFields.add(addressField2);
            addressFields.add(addressField3);
            addressFields.add(addressField4);

            // Matches setUI, which shows the row in city/area mode only when the company has a
            // "postCode" rule; a hidden postcode input is therefore never sent.
            if (lnZipcode.getVisibility() == View.VISIBLE) {
                AddressField addressField5 = new AddressField();
                addressField5.setFieldName("postCode");
                addressField5.setLabel("postcode");
                addressField5.setFieldValue(edtPostcode.getText().toString());
                addressFields.add(addressField5);
            }

        } else {

            AddressField addressField3 = new AddressField();
            addressField3.setFieldName("postCode");
            addressField3.setLabel("postcode");
            addressField3.setFieldValue(edtPostcode.getText().toString());

            addressFields.add(addressField1);
            addressFields.add(addressField2);
            addressFields.add(addressField3);
        }

        // The new address is created as non-archived and non-default and is linked to the current
        // customer's id.
        address.setAddressFields(addressFields);
        address.setArchive(false);
        address.setIsDefault(false);
        address.setCustomerId(activity.customer.getId());

        // A new service and RestTemplate are built for each request, so nothing is shared between
        // submissions.
        final AddressService addressService = new AddressService();
        addressService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, Address>() {

            @Override
            protected Address doInBackground(Void... params) {

                // Any exception in the request turns into a null result, so onPostExecute has one
                // failure case that cancels the progress dialog and shows a generic error toast.
                try {
                    return addressService.createAddress(address);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Address address) {
                // The service result itself is not stored; findAddresses reloads the whole list,
                // so the customer ends up holding the server's copy.
                if (address != null) {
                    findAddresses();
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

    }

    /**
     * Reloads the customer's addresses after a create, makes the last one the current choice,
     * saves the customer and closes the dialog.
     */
    private void findAddresses() {
        final AddressService addressService = new AddressService();
        addressService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Address>>() {

            @Override
            protected Collection<Address> doInBackground(Void... params) {

                try {
                    // Runs off the main thread; an exception becomes a null result, which leads to
                    // the error branch in onPostExecute.
                    return addressService.findAddresses(0, 20, activity.customer.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Collection<Address> addresses) {
                if (addresses != null) {
                    // Replaces the customer's cached collection with the one returned; nothing is
                    // merged with the previous list.
                    activity.customer.setAddresses(addresses);
                    // Passes the index of the last element in the returned collection; with 3
                    // addresses that index is 2, and an empty collection gives -1.
                    ChooseAddressListener.getIntance().chooseAddress(addresses.size() - 1);
                    saveSharedPreferences(activity.customer);
                    // The dialog is dismissed before the progress dialog is cancelled, also after
                    // the app went to the background, and the toast uses activity resources, which
                    // still work after this fragment is gone.
                    dismissAllowingStateLoss();
                    mProgressBar.cancel();
                    Toast.makeText(activity, activity.getResources().getString(R.string.add_address_success), Toast.LENGTH_SHORT).show();
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Shows a blocking progress dialog, then asks the postcode service off the main thread whether
     * the entered postcode is complete. Only a true answer goes on to newAddress.
     */
    private void checkisFullPostCode() {
        // This method creates and shows the progress dialog itself, so callers must not show one
        // first. On success newAddress keeps the same dialog open until findAddresses cancels it.
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();

        // The text is read here on the main thread and captured as a final value, because views
        // may only be touched from the main thread and doInBackground runs elsewhere.
        final String postcode = edtPostcode.getText().toString();
        final PostCodeAnywhereService postCodeAnywhereService = new PostCodeAnywhereService();
        postCodeAnywhereService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // The lookup is scoped by the locale derived from the company, so the same
                    // postcode text can get a different answer for a different company.
                    return postCodeAnywhereService.isFullPostCode(Util.getCompanyLocale(activity.company), postcode);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Boolean isFullPostCode) {
                // A null result means the request threw, and false means the service rejected the
                // postcode; both cancel the progress dialog, with different toasts.
                if (isFullPostCode != null) {
                    if (isFullPostCode) {
                        newAddress();
                    } else {

                        Toast.makeText(activity, "Please enter Full Postcode", Toast.LENGTH_LONG).show();
                        mProgressBar.cancel();
                    }
                } else {
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    private void setAddress(Address address) {

        Collection<Address> addresses = new LinkedList<>();
        if (activity.customer.getAddresses() != null) {
            addresses = activity.customer.getAddresses();
        }

        addresses.add(address);

        activity.customer.setAddresses(addresses);

        ChooseAddressListener.getIntance().chooseAddress(addresses.size() - 1);
        saveSharedPreferences(activity.customer);
        dismiss();
    }

    /**
     * Saves the whole customer, including the refreshed addresses, as one Gson JSON string under
     * the key "customer" in the default shared preferences, replacing any earlier value.
     */
    private void saveSharedPreferences(Customer c) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String jsonCustommer = gson.toJson(c);
        prefsEditor.putString("customer", jsonCustommer);
        // commit writes to disk before it returns, so the saved customer is in place before the
        // dialog is closed.
        prefsEditor.commit();
    }

    /**
     * Gives other code the live dialogs, for example to deliver a picked city or area through the
     * public setters.
     */
    public static List<AddNewAddressDialog> getInstances() {
        return instances;
    }

    /**
     * Stores the picked city and shows its name in the current language. It needs onCreateView to
     * have run, because it uses activity and tvCity, and the fragment must still be attached
     * because it calls getResources().
     */
    public void setCity(City city) {
        this.city = city;
        // An area picked earlier belongs to the old city, so it is cleared, and submitting then
        // asks for an area again.
        area = null;
        // intLanguage picks the name: 2 uses getName2, 3 uses getName3, and any other value uses
        // getName1.
        if (activity.intLanguage == 2)
            tvCity.setText(city.getName2());
        else if (activity.intLanguage == 3)
            tvCity.setText(city.getName3());
        else
            tvCity.setText(city.getName1());
        tvCity.setTextColor(activity.getResources().getColor(R.color.black));

        // Puts the area label back to its prompt text and prompt colour, to match the cleared area
        // field.
        tvArea.setText(getResources().getString(R.string.select_area));
        tvArea.setTextColor(activity.getResources().getColor(R.color.namememotos));

    }

    /**
     * Stores the picked area, which submitAddress needs in city/area mode, and shows its name with
     * the same language choice and the same view requirements as setCity.
     */
    public void setArea(Area area) {
        this.area = area;
        if (activity.intLanguage == 2)
            tvArea.setText(area.getName2());
        else if (activity.intLanguage == 3)
            tvArea.setText(area.getName3());
        else
            tvArea.setText(area.getName1());
        tvArea.setTextColor(activity.getResources().getColor(R.color.black));
    }
}
