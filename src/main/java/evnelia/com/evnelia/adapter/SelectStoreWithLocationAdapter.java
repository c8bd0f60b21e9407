/*
 * Fills a store-selection list with branches: each row shows the branch name, logo, an open or
 * closed badge, the distance, and the delivery fee and minimum order worked out for the customer's
 * search. How the fee and minimum are found depends on the company's delivery zone type, which
 * decides whether the searched postcode or the city and area from the constructor are matched
 * against each branch's delivery zones. Tapping a row stores the branch on the activity and opens
 * a StoreDialog for it. When the distances array is given, it is read by row position, so it must
 * follow the order of the branch collection.
 */
package evnelia.com.evnelia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.CuisineType;
import com.selnenix.core.model.DeliveryZone;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.Service;
import com.selnenix.core.service.OpeningTimeService;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.norlarex.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Collection;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.StoreDialog;
import evnelia.com.evnelia.util.Util;

public class SelectStoreWithLocationAdapter extends BaseAdapter {

    /**
     * Caches each row's child views; it is stored as the row tag, so a recycled row skips the
     * lookups.
     */
    class ViewHolder {
        LinearLayout lnDeliveryFee, lnMinOrder, lnDistance;
        ImageView imgLogo;
        TextView tvName;
        TextView tvAddress, tvDeliveryFee, tvMinOrder, tvPostCode, tvIsOpen, tvDistance;
    }

    private MainActivity activity;
    /**
     * Search inputs: postCodeSearch serves the ZIPCODE and ZIPCODE2 zone types, while strCity and
     * strArea serve CITYAREA.
     */
    private String postCodeSearch = "";
    private String strCity = "";
    private String strArea = "";
    private Collection<Branch> branches;
    /**
     * Holds one distance per branch, indexed by row position; null makes every row show unknow.
     */
    private float[] distances;
    private Context context;
    private Company company;
    private ListView listView;
    /**
     * Only getView writes and reads this, for the row being bound.
     */
    private String locationWebLogoUrl;
    /**
     * A single Picasso transformation shared by all rows; it rounds logo corners to 10 dp, with no
     * border and no oval crop.
     */
    private Transformation transformation
            = new RoundedTransformationBuilder()
            .borderColor(Color.BLACK)
            .borderWidthDp(0)
            .cornerRadiusDp(10)
            .oval(false)
            .build();


    public SelectStoreWithLocationAdapter(Context context, Collection<Branch> branches, Company company, String postCodeSearch,
                                          String strCity, String strArea,MainActivity activity, ListView listView, float[] distances) {
        super();
        this.context = context;
        this.branches = branches;
        this.company = company;
        this.postCodeSearch = postCodeSearch;
        this.strCity = strCity;
        this.strArea = strArea;
        this.activity = activity;
        this.listView = listView;
        this.distances = distances;

    }

    @Override
    public int getCount() {
        // A null collection counts as empty.
        return (branches == null) ? 0 : branches.size();
    }

    @Override
    public Branch getItem(int position) {
        // Copies the branches to an array on every call, so positions follow the collection's
        // iteration order, which is the order the distances array is read in.
        return (Branch) branches.toArray()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A new row is inflated and all child views are looked up once; recycled rows reuse the
        // ViewHolder from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.item_select_store_with_location, parent, false);

            viewHolder.imgLogo = (ImageView) convertView.findViewById(R.id.img_picture);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.tvDeliveryFee = (TextView) convertView.findViewById(R.id.tv_delivery_fee);
            viewHolder.tvMinOrder = (TextView) convertView.findViewById(R.id.tv_min_order);
            viewHolder.tvPostCode = (TextView) convertView.findViewById(R.id.tv_post_code);
            viewHolder.tvIsOpen = (TextView) convertView.findViewById(R.id.tv_is_open);
            viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
            viewHolder.lnDeliveryFee = (LinearLayout) convertView.findViewById(R.id.ln_delivery_fee);
            viewHolder.lnMinOrder = (LinearLayout) convertView.findViewById(R.id.ln_min_order);
            viewHolder.lnDistance = (LinearLayout) convertView.findViewById(R.id.ln_distance);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if("BRAND ONE".equals("BRAND TWO")) {
            Util.overrideFonts(context, convertView);
        }

        // The badge shows Open on green when any active service of the branch is open now, and
        // Closed on red otherwise, including when the branch has no services.
        if(checkBranchOpen(getItem(position))){
            viewHolder.tvIsOpen.setText("Open");
            viewHolder.tvIsOpen.setBackgroundColor(context.getResources().getColor(R.color.green));
        } else{
            viewHolder.tvIsOpen.setText("Closed");
            viewHolder.tvIsOpen.setBackgroundColor(context.getResources().getColor(R.color.red));
        }

        if(distances != null){
            // The raw float is shown with mi appended and no rounding, e.g. 1.5F gives 1.5mi.
            viewHolder.tvDistance.setText(distances[position] + "mi");
        } else{
            viewHolder.tvDistance.setText("unknow");
        }

        if (getItem(position).getServices() != null) {
            // Starts as true, so a branch with an empty services list also counts as collection
            // only; the first service of any other order type ends the scan.
            boolean onlyCollection = true;
            Collection<Service> services = getItem(position).getServices();
            for (Service service : services) {
                if (!service.getOrderType().equals("COLLECTION")) {
                    onlyCollection = false;
                    break;
                }
            }

            if (onlyCollection) {

                // INVISIBLE keeps the fee row's space in the layout; a branch that delivers shows it.
                viewHolder.lnDeliveryFee.setVisibility(View.INVISIBLE);
                // GONE, unlike the fee row, removes the minimum-order row from the layout
                // entirely.
                viewHolder.lnMinOrder.setVisibility(View.GONE);
            } else {
                viewHolder.lnDeliveryFee.setVisibility(View.VISIBLE);
                viewHolder.lnMinOrder.setVisibility(View.VISIBLE);
            }
        }

        Collection<PaymentMethod> paymentMethods = getItem(position).getPaymentMethods();
        ArrayList<String> orderTypes = new ArrayList<>();
        ArrayList<String> paymentTypes = new ArrayList<>();
        for (int i = 0; i < paymentMethods.size(); i++) {
            final PaymentMethod paymentMethod = (PaymentMethod) paymentMethods.toArray()[i];
            String orderType = paymentMethod.getOrderType();
            String paymentType = paymentMethod.getPaymentType();
            if (!orderTypes.contains(orderType)) {
                orderTypes.add(orderType);
            }
            if (!paymentTypes.contains(paymentType)) {
                paymentTypes.add(paymentType);
            }
        }

        StringBuffer address = new StringBuffer();
        if ("RESTAURANT".equals("PORTAL")) {
            Collection<CuisineType> cuisineTypes = getItem(position).getCuisineTypes();
            for (int i = 0; i < cuisineTypes.size(); i++) {
                CuisineType cuisineType = (CuisineType) cuisineTypes.toArray()[i];
                address.append(cuisineType.getName());
                if (i != cuisineTypes.size() - 1) {
                    address.append(", ");
                }
            }
        } else{
            if("BRAND ONE".equals("BRAND FIVE")
                    || "BRAND ONE".equals("BRAND SIX")
                    || "BRAND ONE".equals("BRAND SEVEN")
                    || "BRAND ONE".equals("BRAND EIGHT")
                    || "BRAND ONE".equals("BRAND NINE")
                    || "BRAND ONE".equals("BRAND TEN")) {
                if(getItem(position).getAddressLine2().equals("")){
                    address.append(getItem(position).getAddressLine1() + ", "+getItem(position).getPostCode());

                } else{
                    address.append(getItem(position).getAddressLine1() + ", "+ getItem(position).getAddressLine2()+", " +getItem(position).getPostCode());
                }
            }
        }
        if("BRAND ONE".equals("BRAND NINE")){
            viewHolder.lnMinOrder.setVisibility(View.GONE);
            viewHolder.lnDistance.setVisibility(View.GONE);
        }
        // set picture
         if(getItem(position).getLocationWebLogoUrl() != null) {
             // Only a non-null URL changes the image. A non-empty URL is loaded with no_image
             // shown while loading and on error; an empty one hides the image but keeps its space.
             locationWebLogoUrl = getItem(position).getLocationWebLogoUrl();
             if (!locationWebLogoUrl.isEmpty() && locationWebLogoUrl.length() > 0) {
                 viewHolder.imgLogo.setVisibility(View.VISIBLE);
                 Picasso.with(context)
                         .load(locationWebLogoUrl)
                         .transform(transformation)
                         .placeholder(R.drawable.no_image)
                         .error(R.drawable.no_image)
                         .into(viewHolder.imgLogo);
             } else {
                 viewHolder.imgLogo.setVisibility(View.INVISIBLE);
             }
        }

        viewHolder.tvName.setText(String.valueOf(getItem(position).getName()));
        viewHolder.tvAddress.setText(address);


        // ZIPCODE2 matches zones on parts of the searched postcode. CITYAREA matches on city and
        // area. ZIPCODE matches on the full postcode. If no zone matches, the fee and minimum
        // texts are cleared.
        if (company.getDeliveryZoneType().equals("ZIPCODE2")) {
            // Worked example: a search of AB1 2CD gives out code AB1 and second part 2. The row
            // shows the branch's own out code, the fee of the first zone matching both parts (or
            // else the first matching AB1 alone), and the minimum of the first zone matching AB1.
            String strOutCodeBranch = getOutCodeFromPostCode(getItem(position).getPostCode());
            viewHolder.tvPostCode.setText(strOutCodeBranch);
            String strOutCodeSearch = getOutCodeFromPostCode(postCodeSearch);
            String strSecondPartCodeSearch = getSecondPartCodeFromPostCode(postCodeSearch);
            String deliveryCharge = getDeliveryCharge(strOutCodeSearch, strSecondPartCodeSearch, getItem(position).getDeliveryZones());
            viewHolder.tvDeliveryFee.setText(deliveryCharge);
            String minDeliveryAmount = getMinDeliveryAmount(strOutCodeSearch, getItem(position).getDeliveryZones());
            viewHolder.tvMinOrder.setText(minDeliveryAmount);
        }

        else if (company.getDeliveryZoneType().equals("CITYAREA")) {
            viewHolder.tvPostCode.setVisibility(View.GONE);
            DeliveryZone deliveryZone = getDeliveryZone(getItem(position), strCity, strArea);
            if (deliveryZone != null) {
                viewHolder.tvPostCode.setText(deliveryZone.getArea());
                double deliveryFee = deliveryZone.getDeliveryFee().doubleValue();
                String strDeliveryCharge;
                // A zero fee shows FREE, and any other amount goes through the company's currency
                // formatter; the minimum is always formatted, even when it is zero.
                if (deliveryFee == 0) {
                    strDeliveryCharge = "FREE";
                } else {
                    strDeliveryCharge = Util.convertStringCurrencyFomatter(company, deliveryFee);
                }
                viewHolder.tvDeliveryFee.setText(strDeliveryCharge);

                double minimumDelivery = deliveryZone.getMinimumDelivery().doubleValue();
                String strMin = Util.convertStringCurrencyFomatter(company, minimumDelivery);
                viewHolder.tvMinOrder.setText(strMin);
            } else {
                // Clearing both texts stops a recycled row from keeping another branch's amounts.
                viewHolder.tvDeliveryFee.setText("");
                viewHolder.tvMinOrder.setText("");
            }
        }
        else if (company.getDeliveryZoneType().equals("ZIPCODE")) {
            // The row shows the branch's full postcode, while the zone is matched against the
            // whole searched postcode, ignoring case.
            viewHolder.tvPostCode.setText(getItem(position).getPostCode());
            DeliveryZone deliveryZone = getDeliveryZone(getItem(position), postCodeSearch);
            if (deliveryZone != null) {
                double deliveryFee = deliveryZone.getDeliveryFee().doubleValue();
                String strDeliveryCharge;
                if (deliveryFee == 0) {
                    strDeliveryCharge = "FREE";
                } else {
                    strDeliveryCharge = Util.convertStringCurrencyFomatter(company, deliveryFee);
                }
                viewHolder.tvDeliveryFee.setText(strDeliveryCharge);

                double minimumDelivery = deliveryZone.getMinimumDelivery().doubleValue();
                String strMin = Util.convertStringCurrencyFomatter(company, minimumDelivery);
                viewHolder.tvMinOrder.setText(strMin);
            } else {
                viewHolder.tvDeliveryFee.setText("");
                viewHolder.tvMinOrder.setText("");
            }
        }

        // The listener captures this row's view and position, and it is set again on every bind,
        // so a recycled row opens the branch it now shows.
        final View finalView = convertView;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch is stored on the activity before the dialog is shown.
                activity.branch = getItem(position);
                new StoreDialog(getItem(position)).show(activity.getSupportFragmentManager(), "store_dialog");
                // block repeated taps while the dialog opens
                finalView.setEnabled(false);
                // The row is enabled again 2500 ms later through the view's message queue, whether
                // or not the dialog is still open.
                finalView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finalView.setEnabled(true);
                    }
                }, 2500);
            }
        });

        return convertView;
    }

    /**
     * Scans every zone and keeps the last one whose zip code equals the search, ignoring case, or
     * returns null when none match. The comparison is on the whole string, so AB1 2CD does not
     * match AB12CD.
     */
    private DeliveryZone getDeliveryZone(Branch item, String postCodeSearch) {
        DeliveryZone deliveryZone = null;
        for (DeliveryZone thisDeliveryZone : item.getDeliveryZones()) {
            if (thisDeliveryZone.getZipCode().toLowerCase().equals(postCodeSearch.toLowerCase())) {
                deliveryZone = thisDeliveryZone;
            }
        }
        return deliveryZone;
    }

    /**
     * Both the area and the city must match, ignoring case; as in the zip-code overload, the last
     * matching zone wins and null means no match.
     */
    private DeliveryZone getDeliveryZone(Branch item, String strCity, String strArea) {
        DeliveryZone deliveryZone = null;
        for (DeliveryZone thisDeliveryZone : item.getDeliveryZones()) {
            if (thisDeliveryZone.getArea().toLowerCase().equals(strArea.toLowerCase())
                    && thisDeliveryZone.getCity().toLowerCase().equals(strCity.toLowerCase())) {
                deliveryZone = thisDeliveryZone;
            }
        }
        return deliveryZone;
    }

    /**
     * Takes the minimum of the first zone whose first zip-code part matches the out code. With no
     * match, the amount stays 0 and is formatted as a currency value, not as FREE.
     */
    private String getMinDeliveryAmount(String strOutCodeSearch, Collection<DeliveryZone> deliveryZones) {
        double minimumDelivery = 0;
        for (DeliveryZone deliveryZone : deliveryZones) {
            String tmpOutCode = deliveryZone.getFirstPartZipCode();
            if (tmpOutCode.toLowerCase().equals(strOutCodeSearch.toLowerCase())) {
                minimumDelivery = deliveryZone.getMinimumDelivery().doubleValue();
                break;
            }
        }
        return Util.convertStringCurrencyFomatter(company, minimumDelivery);
    }

    /**
     * Prefers the first zone matching both the out code and the second part, and uses the first
     * zone matching the out code alone only if there is none. A fee of 0, including when no zone
     * matches at all, is returned as FREE.
     */
    private String getDeliveryCharge(String strOutCodeSearch, String strSecondPartCodeSearch, Collection<DeliveryZone> deliveryZones) {
        double deliveryFee = 0.0;
        boolean hadSecondPartCode = false;
        for (DeliveryZone deliveryZone : deliveryZones) {
            String tmpOutCode = deliveryZone.getFirstPartZipCode();
            String tmpSecondPart = deliveryZone.getSecondPartZipCode();
            if (tmpOutCode.toLowerCase().equals(strOutCodeSearch.toLowerCase())
                    && tmpSecondPart.toLowerCase().equals(strSecondPartCodeSearch.toLowerCase())) {
                deliveryFee = deliveryZone.getDeliveryFee().doubleValue();
                hadSecondPartCode = true;
                break;
            }
        }
        // fall back to a zone matching the out code only
        if (!hadSecondPartCode) {
            for (DeliveryZone deliveryZone : deliveryZones) {
                String tmpOutCode = deliveryZone.getFirstPartZipCode();
                if (tmpOutCode.toLowerCase().equals(strOutCodeSearch.toLowerCase())) {
                    deliveryFee = deliveryZone.getDeliveryFee().doubleValue();
                    break;
                }
            }
        }
        String strDeliveryCharge;
        if (deliveryFee == 0) {
            strDeliveryCharge = "FREE";
        } else {
            strDeliveryCharge = Util.convertStringCurrencyFomatter(company, deliveryFee);
        }
        return strDeliveryCharge;
    }

    /**
     * Drops the last three characters and then removes spaces. For example, "AB1 2CD" has length
     * 7, so substring(0, 4) is "AB1 ", which gives "AB1". A postcode of three or fewer characters
     * is taken whole as the out code. Null or empty input yields "".
     */
    private String getOutCodeFromPostCode(String postCode) {
        String outCode = "";
        if (postCode != null && !postCode.equals("")) {
            int outEnd = postCode.length() > 3 ? postCode.length() - 3 : postCode.length();
            outCode = postCode.substring(0, outEnd).replace(" ", "");
        }
        return outCode;
    }

    /**
     * Removes spaces and takes the third character from the end. For example, "AB1 2CD" becomes
     * "AB12CD", which gives "2". Input of three or fewer non-space characters yields "".
     */
    private String getSecondPartCodeFromPostCode(String postCode) {
        String secondPartCode = "";
        if (postCode != null && !postCode.equals("")) {
            String compact = postCode.replace(" ", "");
            if (compact.length() > 3) {
                secondPartCode = compact.substring(compact.length() - 3, compact.length() - 2);
            }
        }
        return secondPartCode;
    }

    /**
     * A branch counts as open when any active service reports it open; inactive services are
     * skipped, and null services mean closed.
     */
    private boolean checkBranchOpen(Branch branch) {
        if (branch.getServices() == null) {
            return false;
        }
        for(Service thisService : branch.getServices()){
            if(!thisService.isActive()){
                continue;
            }
            OpeningTimeService openingTimeService = new OpeningTimeService();
            // Each service passes its own order type and minutes-before-close value, so services
            // with different settings are checked separately.
            boolean isBranchOpen = openingTimeService.isBranchOpenLocal(branch, thisService.getMinsBeforeClose(), thisService.getOrderType());
            if(isBranchOpen){
                return true;
            }
        }
        return false;
    }
}
