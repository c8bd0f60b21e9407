/*
 * Fills a store-picker list with one row per branch, showing its open or closed state, review
 * stars, order and payment icons, any discount badge, a subtitle, a logo, and the delivery fee and
 * minimum order for the searched location. getView reads the branch for a position, chooses how to
 * price delivery from the company's zone type (postcode with two parts, city and area, or a plain
 * postcode), and fills a recycled ViewHolder. Tapping a row stores the branch in the activity. If
 * the branch has reviews, two background requests run in turn, counting the reviews and then
 * averaging the score, before a StoreDialog opens. The mProgressBar field is shared:
 * getCountReview shows it and getNumberReview cancels it.
 */
package evnelia.com.evnelia.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.CuisineType;
import com.selnenix.core.model.DeliveryZone;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.Service;
import com.selnenix.core.rule.OrderDiscountRule;
import com.selnenix.core.service.OpeningTimeService;
import com.selnenix.core.service.api.v1.BranchService;
import com.selnenix.core.service.api.v1.ReviewService;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.norlarex.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.StoreDialog;
import evnelia.com.evnelia.util.Util;

/**
 * BaseAdapter over a Collection of branches; positions follow the collection's iteration order,
 * since items are looked up by converting it to an array.
 */
public class SelectStoreAdapter extends BaseAdapter {

    private Context context;
    /**
     * Not copied; later changes to the caller's collection show up on the next redraw, and
     * getCount treats null as an empty list.
     */
    private Collection<Branch> branches;
    private Company company;
    /**
     * Searched postcode; it is sliced into out code and second part for ZIPCODE2 pricing and
     * matched whole for ZIPCODE pricing.
     */
    private String postCodeSearch = "";
    private MainActivity activity;
    /**
     * Created by getCountReview and cancelled by getNumberReview (or by findBranchByID), so only
     * one wait dialog is tracked at a time.
     */
    private ProgressDialog mProgressBar;
    /**
     * City and area used only when the company's delivery zones are of type CITYAREA.
     */
    private String strCity="", strArea="";
    //rounded logo image
    private String locationWebLogoUrl;
    /**
     * One shared Picasso transformation for all logos: 10dp rounded corners, no visible border,
     * not cut to an oval.
     */
    private Transformation transformation = new RoundedTransformationBuilder()
            .borderColor(Color.BLACK)
            .borderWidthDp(0)
            .cornerRadiusDp(10)
            .oval(false)
            .build();

    /**
     * When true, the open/closed label is hidden, although getView still sets its text and colour.
     */
    private boolean hasBannerOpen = false;
    private ListView listView;

    /**
     * Stores the arguments as given; none are checked for null, but getView later dereferences
     * company, activity and each branch.
     */
    public SelectStoreAdapter(Context context, Collection<Branch> branches, Company company, String postCodeSearch,
                              String city, String area, MainActivity activity, ListView listView, boolean hasBannerOpen) {
        this.context = context;
        this.branches = branches;
        this.company = company;
        this.postCodeSearch = postCodeSearch;
        this.strCity = city;
        this.strArea = area;
        this.activity = activity;
        this.listView = listView;
        this.hasBannerOpen = hasBannerOpen;
    }

    @Override
    public int getCount() {
        // A null collection shows an empty list rather than throwing.
        return branches == null ? 0 : branches.size();
    }

    @Override
    public Branch getItem(int position) {
        // Rebuilds an array on every call, so each lookup costs O(n) and getView makes many of
        // them per row; a position past the end throws ArrayIndexOutOfBoundsException.
        return (Branch) branches.toArray()[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the collection is reordered.
        return position;
    }

    /**
     * Binds one row. Each visibility and text is set on both sides of its condition because rows
     * are recycled, and a value left unset would keep the previous branch's state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the layout and looks up all child views once per new row; the holder is kept in
        // the view's tag so scrolling skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_select_store, parent, false);
            holder.imgLogo = (ImageView) convertView.findViewById(R.id.img_picture);
            holder.imgDelivery = (ImageView) convertView.findViewById(R.id.img_delivery);
            holder.imgCollection = (ImageView) convertView.findViewById(R.id.img_collection);
            holder.imgCard = (ImageView) convertView.findViewById(R.id.img_card);
            holder.imgCash = (ImageView) convertView.findViewById(R.id.img_cash);
            holder.viewPaymentMethod = convertView.findViewById(R.id.view_paymentMethod);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tvDeliveryFee = (TextView) convertView.findViewById(R.id.tv_delivery_fee);
            holder.tvMinOrder = (TextView) convertView.findViewById(R.id.tv_min_order);
            holder.tvPostCode = (TextView) convertView.findViewById(R.id.tv_post_code);
            holder.tvIsOpen = (TextView) convertView.findViewById(R.id.tv_is_open);
            holder.tvStartOrder = (TextView) convertView.findViewById(R.id.tv_start_order);
            holder.imgDisclosure = (ImageView) convertView.findViewById(R.id.img_disclosure);
            holder.lnReviews = (LinearLayout) convertView.findViewById(R.id.ln_reviews);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rate_num_star);
            holder.tvCountReviews = (TextView) convertView.findViewById(R.id.tv_count_reviews);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if ("BRAND ONE".equals("BRAND TWO")) {
            Util.overrideFonts(context, convertView);
        }
        if ("BRAND ONE".equals("BRAND THREE")) {
            Util.overrideFontsBodoni(context, convertView);
        }
        if ("BRAND ONE".equals("BRAND FOUR")) {
            Util.overrideFontsBaskerville(context, convertView);
        }

        // Visibility depends only on the adapter flag; the text and colour below depend on the
        // branch and are applied either way.
        if (hasBannerOpen) {
            holder.tvIsOpen.setVisibility(View.GONE);
        } else {
            holder.tvIsOpen.setVisibility(View.VISIBLE);
        }
        // Green "open" when any active service reports the branch open, otherwise red "closed".
        if (checkBranchOpen(getItem(position))) {
            holder.tvIsOpen.setText(context.getResources().getString(R.string.store_open));
            holder.tvIsOpen.setBackgroundColor(context.getResources().getColor(R.color.green));
        } else {
            holder.tvIsOpen.setText(context.getResources().getString(R.string.store_close));
            holder.tvIsOpen.setBackgroundColor(context.getResources().getColor(R.color.red));
        }
        // getHasReviews() is null-checked here, as in the click handler below.
        if (getItem(position).getCount() != null && getItem(position).getNumReview() != null && getItem(position).getHasReviews() != null && getItem(position).getHasReviews()) {
            holder.lnReviews.setVisibility(View.VISIBLE);
            holder.ratingBar.setRating(getItem(position).getNumReview().floatValue());
            holder.tvCountReviews.setText("(" + getItem(position).getCount() + ")");
        } else {
            holder.lnReviews.setVisibility(View.GONE);
        }

        // Collects the distinct order types and payment types across all payment methods. For
        // example, methods (DELIVERY, CASH), (DELIVERY, CARD) and (COLLECTION, CASH) give order
        // types [DELIVERY, COLLECTION] and payment types [CASH, CARD].
        Collection<PaymentMethod> paymentMethods = getItem(position).getPaymentMethods();
        ArrayList<String> listOrderType = new ArrayList<>();
        ArrayList<String> listPaymentType = new ArrayList<>();
        if (paymentMethods != null) {
            for (int i = 0; i < paymentMethods.size(); i++) {
                // The collection is converted to an array on each pass, which keeps the
                // index-based loop but is quadratic in the number of methods.
                PaymentMethod method = (PaymentMethod) paymentMethods.toArray()[i];
                String orderType = method.getOrderType();
                String paymentType = method.getPaymentType();
                if (!listOrderType.contains(orderType)) {
                    listOrderType.add(orderType);
                }
                if (!listPaymentType.contains(paymentType)) {
                    listPaymentType.add(paymentType);
                }
            }
        }

        //check order type
        if (!listOrderType.contains("DELIVERY")) {
            holder.imgDelivery.setVisibility(View.GONE);
        } else {
            holder.imgDelivery.setVisibility(View.VISIBLE);
        }

        // Each icon is driven by one exact, case-sensitive string match; any other order or
        // payment type shows no icon.
        if (!listOrderType.contains("COLLECTION")) {
            holder.imgCollection.setVisibility(View.GONE);
        } else {
            holder.imgCollection.setVisibility(View.VISIBLE);

        }

        //check payment type
        if (!listPaymentType.contains("CARD") || "BRAND ONE".equals("BRAND FIVE")) {
            holder.imgCard.setVisibility(View.GONE);
        } else {
            holder.imgCard.setVisibility(View.VISIBLE);
        }

        if (!listPaymentType.contains("CASH")) {
            holder.imgCash.setVisibility(View.GONE);
        } else {
            holder.imgCash.setVisibility(View.VISIBLE);
        }

        // The whole icon strip is hidden only when the branch has no payment methods at all, or
        // when the collection is null.
        if (listOrderType.size() == 0 && listPaymentType.size() == 0) {
            holder.viewPaymentMethod.setVisibility(View.GONE);
        } else {
            holder.viewPaymentMethod.setVisibility(View.VISIBLE);
        }
        if ("BRAND ONE".equals("BRAND SIX")) {
            holder.tvStartOrder.setVisibility(View.VISIBLE);
            holder.imgDisclosure.setVisibility(View.GONE);
        } else {
            holder.tvStartOrder.setVisibility(View.GONE);
            holder.imgDisclosure.setVisibility(View.VISIBLE);
            // A branch with at least one discount rule shows a red badge in place of the
            // disclosure arrow; without rules the arrow set just above stays visible.
            if (getItem(position).getOrderDiscountRules() != null && getItem(position).getOrderDiscountRules().size() > 0) {
                holder.tvStartOrder.setVisibility(View.VISIBLE);
                holder.imgDisclosure.setVisibility(View.GONE);
                holder.tvStartOrder.setTextColor(context.getResources().getColor(R.color.white));
                holder.tvStartOrder.setBackground(context.getResources().getDrawable(R.drawable.box_red));
                // Only the first rule in the collection's iteration order is shown.
                OrderDiscountRule rule = (OrderDiscountRule) getItem(position).getOrderDiscountRules().toArray()[0];
                // Charge mode 1 shows a fixed currency amount, formatted for the company, such as
                // a discount of 2.5 shown as the formatted amount followed by " OFF". Any other
                // mode treats the discount as a fraction and rounds it to a whole percent: 0.125
                // becomes 12.5, rounds to 13 and shows "13% OFF".
                if (rule.getChargeMode() == 1) {
                    String text = Util.convertStringCurrencyFomatter(company, rule.getDiscount().doubleValue()) + " OFF";
                    holder.tvStartOrder.setText(text);
                } else {
                    String text = Math.round(rule.getDiscount().floatValue()* 100) + "% OFF";
                    holder.tvStartOrder.setText(text);
                }
            }
        }
        // Subtitle text for the row, either the cuisine list or the address, depending on the
        // branch taken below; it stays empty when neither applies.
        StringBuffer strAddress = new StringBuffer();
        if ("RESTAURANT".equals("PORTAL")) {
            Collection<CuisineType> cuisineTypes = getItem(position).getCuisineTypes();
            // Maps each known cuisine name to its localized string and falls back to the raw name
            // for unknown ones. Names are joined with ", " and none follows the last, so CHINESE
            // and PIZZA give "Chinese, Pizza" in the localized form.
            for (int i = 0; i < cuisineTypes.size(); i++) {
                CuisineType cuisineType = (CuisineType) cuisineTypes.toArray()[i];
                if (cuisineType.getName().equals("CHINESE")) {
                    strAddress.append(context.getResources().getString(R.string.CHINESE));
                } else if (cuisineType.getName().equals("PIZZA")) {
                    strAddress.append(context.getResources().getString(R.string.PIZZA));
                } else if (cuisineType.getName().equals("THAI")) {
                    strAddress.append(context.getResources().getString(R.string.THAI));
                } else if (cuisineType.getName().equals("INDIAN")) {
                    strAddress.append(context.getResources().getString(R.string.INDIAN));
                } else if (cuisineType.getName().equals("BURGERS")) {
                    strAddress.append(context.getResources().getString(R.string.BURGERS));
                } else if (cuisineType.getName().equals("MALAYSIAN")) {
                    strAddress.append(context.getResources().getString(R.string.MALAYSIAN));
                } else if (cuisineType.getName().equals("JAPANESE")) {
                    strAddress.append(context.getResources().getString(R.string.JAPANESE));
                } else if (cuisineType.getName().equals("LEBANESE")) {
                    strAddress.append(context.getResources().getString(R.string.LEBANESE));
                } else if (cuisineType.getName().equals("SUSHI")) {
                    strAddress.append(context.getResources().getString(R.string.SUSHI));
                } else if (cuisineType.getName().equals("PAKISTANI")) {
                    strAddress.append(context.getResources().getString(R.string.PAKISTANI));
                } else if (cuisineType.getName().equals("AMERICAN")) {
                    strAddress.append(context.getResources().getString(R.string.AMERICAN));
                } else if (cuisineType.getName().equals("ITALIAN")) {
                    strAddress.append(context.getResources().getString(R.string.ITALIAN));
                } else if (cuisineType.getName().equals("MEXICAN")) {
                    strAddress.append(context.getResources().getString(R.string.MEXICAN));
                } else if (cuisineType.getName().equals("BAKERY")) {
                    strAddress.append(context.getResources().getString(R.string.BAKERY));
                } else if (cuisineType.getName().equals("HALAL")) {
                    strAddress.append(context.getResources().getString(R.string.HALAL));
                } else if (cuisineType.getName().equals("BANGLADESHI")) {
                    strAddress.append(context.getResources().getString(R.string.BANGLADESHI));
                } else if (cuisineType.getName().equals("FISH&CHIPS")) {
                    strAddress.append(context.getResources().getString(R.string.FISH_CHIPS));
                } else if (cuisineType.getName().equals("KEBAB")) {
                    strAddress.append(context.getResources().getString(R.string.KEBAB));
                } else if (cuisineType.getName().equals("CANTONESE")) {
                    strAddress.append(context.getResources().getString(R.string.CANTONESE));
                } else if (cuisineType.getName().equals("VEGETERIAN")) {
                    strAddress.append(context.getResources().getString(R.string.VEGETERIAN));
                } else if (cuisineType.getName().equals("HEALTHY")) {
                    strAddress.append(context.getResources().getString(R.string.HEALTHY));
                } else if (cuisineType.getName().equals("SANDWICHES")) {
                    strAddress.append(context.getResources().getString(R.string.SANDWICHES));
                } else if (cuisineType.getName().equals("CHICKEN")) {
                    strAddress.append(context.getResources().getString(R.string.CHICKEN));
                } else if (cuisineType.getName().equals("CURRY")) {
                    strAddress.append(context.getResources().getString(R.string.CURRY));
                } else if (cuisineType.getName().equals("BREAKFAST")) {
                    strAddress.append(context.getResources().getString(R.string.BREAKFAST));
                } else if (cuisineType.getName().equals("FROZEN")) {
                    strAddress.append(context.getResources().getString(R.string.FROZEN));
                } else if (cuisineType.getName().equals("LUNCH")) {
                    strAddress.append(context.getResources().getString(R.string.LUNCH));
                } else if (cuisineType.getName().equals("SALADS")) {
                    strAddress.append(context.getResources().getString(R.string.SALADS));
                } else if (cuisineType.getName().equals("DOUGHNUTS")) {
                    strAddress.append(context.getResources().getString(R.string.DOUGHNUTS));
                } else if (cuisineType.getName().equals("BRITISHMEALS")) {
                    strAddress.append(context.getResources().getString(R.string.BRITISHMEALS));
                } else if (cuisineType.getName().equals("GROCERY")) {
                    strAddress.append(context.getResources().getString(R.string.GROCERY));
                } else if (cuisineType.getName().equals("COFFEE")) {
                    strAddress.append(context.getResources().getString(R.string.COFFEE));
                } else if (cuisineType.getName().equals("SWEETS")) {
                    strAddress.append(context.getResources().getString(R.string.SWEETS));
                } else if (cuisineType.getName().equals("AFRO-CARIBBEAN")) {
                    strAddress.append(context.getResources().getString(R.string.AFRO_CARIBBEAN));
                } else if (cuisineType.getName().equals("MEDITERRANEAN")) {
                    strAddress.append(context.getResources().getString(R.string.MEDITERRANEAN));
                } else if (cuisineType.getName().equals("GOURMET")) {
                    strAddress.append(context.getResources().getString(R.string.GOURMET));
                } else if (cuisineType.getName().equals("BBQ")) {
                    strAddress.append(context.getResources().getString(R.string.BBQ));
                } else if (cuisineType.getName().equals("FASTFOOD")) {
                    strAddress.append(context.getResources().getString(R.string.FASTFOOD));
                } else if (cuisineType.getName().equals("STEAKS")) {
                    strAddress.append(context.getResources().getString(R.string.STEAKS));
                } else if (cuisineType.getName().equals("CONVENIENCE")) {
                    strAddress.append(context.getResources().getString(R.string.CONVENIENCE));
                } else if (cuisineType.getName().equals("GROCERIES")) {
                    strAddress.append(context.getResources().getString(R.string.GROCERIES));
                } else if (cuisineType.getName().equals("BUTCHERS")) {
                    strAddress.append(context.getResources().getString(R.string.BUTCHERS));
                } else if (cuisineType.getName().equals("CAKES")) {
                    strAddress.append(context.getResources().getString(R.string.CAKES));
                } else if (cuisineType.getName().equals("NEWSAGENTS")) {
                    strAddress.append(context.getResources().getString(R.string.NEWSAGENTS));
                } else if (cuisineType.getName().equals("VEGAN")) {
                    strAddress.append(context.getResources().getString(R.string.VEGAN));
                } else if (cuisineType.getName().equals("INTERNATIONAL")) {
                    strAddress.append(context.getResources().getString(R.string.INTERNATIONAL));
                } else if (cuisineType.getName().equals("EGYPTIAN")) {
                    strAddress.append(context.getResources().getString(R.string.EGYPTIAN));
                } else if (cuisineType.getName().equals("AFGHANI")) {
                    strAddress.append(context.getResources().getString(R.string.AFGHANI));
                } else if (cuisineType.getName().equals("ARABIC")) {
                    strAddress.append(context.getResources().getString(R.string.ARABIC));
                } else if (cuisineType.getName().equals("ALGERIAN")) {
                    strAddress.append(context.getResources().getString(R.string.ALGERIAN));
                } else if (cuisineType.getName().equals("ETHIOPIAN")) {
                    strAddress.append(context.getResources().getString(R.string.ETHIOPIAN));
                } else if (cuisineType.getName().equals("BOSNIAN")) {
                    strAddress.append(context.getResources().getString(R.string.BOSNIAN));
                } else if (cuisineType.getName().equals("INDONESIAN")) {
                    strAddress.append(context.getResources().getString(R.string.INDONESIAN));
                } else if (cuisineType.getName().equals("IRAQI")) {
                    strAddress.append(context.getResources().getString(R.string.IRAQI));
                } else if (cuisineType.getName().equals("YEMENI")) {
                    strAddress.append(context.getResources().getString(R.string.YEMENI));
                } else if (cuisineType.getName().equals("LEVANTINE")) {
                    strAddress.append(context.getResources().getString(R.string.LEVANTINE));
                } else if (cuisineType.getName().equals("MOROCCAN")) {
                    strAddress.append(context.getResources().getString(R.string.MOROCCAN));
                } else if (cuisineType.getName().equals("NIGERIAN")) {
                    strAddress.append(context.getResources().getString(R.string.NIGERIAN));
                } else if (cuisineType.getName().equals("PERSIAN")) {
                    strAddress.append(context.getResources().getString(R.string.PERSIAN));
                } else if (cuisineType.getName().equals("SUDANESE")) {
                    strAddress.append(context.getResources().getString(R.string.SUDANESE));
                } else if (cuisineType.getName().equals("SYRIAN")) {
                    strAddress.append(context.getResources().getString(R.string.SYRIAN));
                } else if (cuisineType.getName().equals("TURKISH")) {
                    strAddress.append(context.getResources().getString(R.string.TURKISH));
                } else if (cuisineType.getName().equals("TUNISIAN")) {
                    strAddress.append(context.getResources().getString(R.string.TUNISIAN));
                } else if (cuisineType.getName().equals("UZBEKI")) {
                    strAddress.append(context.getResources().getString(R.string.UZBEKI));
                } else {
                    strAddress.append(cuisineType.getName());
                }
                if (i != cuisineTypes.size() - 1) {
                    strAddress.append(", ");
                }
            }
        } else if ("BRAND ONE".equals("BRAND SIX") || "BRAND ONE".equals("BRAND SEVEN")) {
            if (getItem(position).getAddressLine2().equals("")) {
                strAddress.append(getItem(position).getAddressLine1() + ", " + getItem(position).getPostCode());
            } else {
                strAddress.append(getItem(position).getAddressLine1() + ", " + getItem(position).getAddressLine2() + ", " + getItem(position).getPostCode());
            }
        }
        //set picture
        if (getItem(position).getLocationWebLogoUrl() != null) {
            // The logo URL is kept in a field only as a scratch value for this row.
            locationWebLogoUrl = getItem(position).getLocationWebLogoUrl();
            // An empty URL hides the image but keeps its space (INVISIBLE, not GONE), so the row
            // layout does not shift. Picasso shows no_image while loading and when loading fails.
            if (!locationWebLogoUrl.isEmpty() && locationWebLogoUrl.length() > 0) {
                holder.imgLogo.setVisibility(View.VISIBLE);
                Picasso.with(context)
                        .load(locationWebLogoUrl)
                        .fit()
                        .transform(transformation)
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .into(holder.imgLogo);
            } else {
                holder.imgLogo.setVisibility(View.INVISIBLE);
            }
        }

        // String.valueOf turns a null name into the text "null" instead of throwing.
        holder.tvName.setText(String.valueOf(getItem(position).getName()));
        holder.tvAddress.setText(strAddress);

        //Set delivery and min order
        if (company.getDeliveryZoneType().equals("ZIPCODE2")) {
            // Shows the branch's own out code. For example, "SW1A 1AA" gives "SW1A".
            String strOutCodeBranch = getOutCodeFromPostCode(getItem(position).getPostCode());
            holder.tvPostCode.setText(strOutCodeBranch);
            String strOutCodeSearch = getOutCodeFromPostCode(postCodeSearch);
            String strSecondPartCodeSearch = getSecondPartCodeFromPostCode(postCodeSearch);
            // The fee is looked up with both halves of the searched postcode, falling back to the
            // out code alone. The minimum uses the out code only.
            String strDeliveryCharge = getDeliveryCharge(strOutCodeSearch, strSecondPartCodeSearch, getItem(position).getDeliveryZones());
            holder.tvDeliveryFee.setText(strDeliveryCharge);
            String strMin = getMinDeliveryAmount(strOutCodeSearch, getItem(position).getDeliveryZones());
            holder.tvMinOrder.setText(strMin);
        } else if (company.getDeliveryZoneType().equals("CITYAREA")) {
            holder.tvPostCode.setVisibility(View.GONE);
            // Zones are matched on city and area, both ignoring case.
            DeliveryZone deliveryZone = getDeliveryZone(getItem(position), strCity, strArea);
            // When no zone matches, the fee and minimum texts are cleared.
            if (deliveryZone != null) {
                holder.tvPostCode.setText(deliveryZone.getArea());
                double deliveryCharge = deliveryZone.getDeliveryFee().doubleValue();
                String strDeliveryCharge = "";
                // An exact zero fee is shown as "FREE"; any other fee is formatted in the company
                // currency.
                if (deliveryCharge == 0) {
                    strDeliveryCharge = "FREE";
                } else {
                    strDeliveryCharge = Util.convertStringCurrencyFomatter(company, deliveryCharge);
                }
                holder.tvDeliveryFee.setText(strDeliveryCharge);
                double minimumDelivery = deliveryZone.getMinimumDelivery().doubleValue();
                String strMin = Util.convertStringCurrencyFomatter(company, minimumDelivery);
                holder.tvMinOrder.setText(strMin);
            } else {
                holder.tvDeliveryFee.setText("");
                holder.tvMinOrder.setText("");
            }
        } else if (company.getDeliveryZoneType().equals("ZIPCODE")) {
            // Unlike ZIPCODE2, the full branch postcode is shown and the zone must match the whole
            // searched postcode, ignoring case.
            holder.tvPostCode.setText(getItem(position).getPostCode());
            DeliveryZone deliveryZone = getDeliveryZone(getItem(position), postCodeSearch);
            if (deliveryZone != null) {
                double deliveryCharge = deliveryZone.getDeliveryFee().doubleValue();
                String strDeliveryCharge = "";
                if (deliveryCharge == 0) {
                    strDeliveryCharge = "FREE";
                } else {
                    strDeliveryCharge = Util.convertStringCurrencyFomatter(company, deliveryCharge);
                }
                holder.tvDeliveryFee.setText(strDeliveryCharge);
                double minimumDelivery = deliveryZone.getMinimumDelivery().doubleValue();
                String strMin = Util.convertStringCurrencyFomatter(company, minimumDelivery);
                holder.tvMinOrder.setText(strMin);
            } else {
                holder.tvDeliveryFee.setText("");
                holder.tvMinOrder.setText("");
            }
        }

        // The row is captured in a final local so that the listener and its delayed Runnable can
        // re-enable it.
        final View finalView = convertView;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen branch is stored on the activity before any dialog opens, so code
                // reached from the dialog can read it.
                activity.branch = getItem(position);
                // With reviews, the dialog opens only after two network calls finish; without them
                // it opens at once with just the branch.
                if (getItem(position).getHasReviews() != null && getItem(position).getHasReviews()) {
                    getCountReview(getItem(position));
                } else {
                    StoreDialog dialog = new StoreDialog(getItem(position));
                    dialog.show(activity.getSupportFragmentManager(), "store_dialog");
                }
                // block repeated taps for a few seconds
                finalView.setEnabled(false);
                // After 3000 ms the row is enabled again; because the view is recycled, the
                // Runnable re-enables whichever row this view holds by then.
                finalView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finalView.setEnabled(true);
                    }
                }, 3000);
            }
        });
        return convertView;
    }

    /**
     * First step of the review chain. It shows a non-cancelable wait dialog, counts the branch's
     * reviews off the main thread with a fresh RestTemplate, and hands the result to
     * getNumberReview.
     */
    private void getCountReview(final Branch branch) {
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(activity.getResources().getString(R.string.alert_waiting));
        mProgressBar.show();

        final ReviewService reviewService = new ReviewService();
        reviewService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Any exception is printed and turned into a null count, so the chain continues
                // and the dialog still opens.
                Integer count = null;
                try {
                    count = reviewService.countReviews(branch.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return count;
            }

            @Override
            protected void onPostExecute(Integer count) {
                // The count is passed along unchanged, null included, because the second request
                // starts only after this one has finished.
                getNumberReview(branch, count);
            }
        }.execute();
    }

    /**
     * Second step. It fetches the average score in the background, then cancels the wait dialog
     * opened by getCountReview and opens a StoreDialog with the count and the average. Either
     * value may be null if its request failed.
     */
    private void getNumberReview(final Branch branch, final Integer count) {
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
                // Cancels whatever dialog mProgressBar refers to, so it relies on getCountReview
                // having set it.
                mProgressBar.cancel();
                StoreDialog dialog = new StoreDialog(branch, count, numberStar);
                dialog.show(activity.getSupportFragmentManager(), "store_dialog");
            }
        }.execute();
    }

    /**
     * Loads a fresh copy of the branch by its id, behind its own wait dialog. On success it
     * replaces activity.branch and opens a StoreDialog. On a null result, from an exception or an
     * empty response, it shows a "Response Error" toast. The wait dialog is cancelled in both
     * cases.
     */
    private void findBranchByID(final Branch branch) {
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(activity.getResources().getString(R.string.alert_waiting));
        mProgressBar.show();

        final BranchService newBranchService = new BranchService();
        newBranchService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Branch>() {
            @Override
            protected Branch doInBackground(Void... params) {
                Branch newBranch = null;
                try {
                    newBranch = newBranchService.findBranchByID(false, branch.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return newBranch;
            }

            @Override
            protected void onPostExecute(Branch newBranch) {
                if (newBranch != null) {
                    mProgressBar.cancel();
                    activity.branch = newBranch;
                    StoreDialog dialog = new StoreDialog(newBranch);
                    dialog.show(activity.getSupportFragmentManager(), "store_dialog");
                } else {
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Matches the whole searched postcode against each zone's zip code, ignoring case; no zone
     * matching gives null.
     */
    private DeliveryZone getDeliveryZone(Branch item, String postCodeSearch) {
        DeliveryZone deliveryZone = null;
        // Like the city/area overload, a branch with null zones gives null.
        // When several zones match, the last one wins because the loop does not break.
        if (item.getDeliveryZones() != null) {
        for (DeliveryZone thisDeliveryZone : item.getDeliveryZones()) {
            if (thisDeliveryZone.getZipCode().toLowerCase().equals(postCodeSearch.toLowerCase())) {
                deliveryZone = thisDeliveryZone;
            }
        }
        }
        return deliveryZone;
    }

    /**
     * Both area and city must match, ignoring case; as in the postcode overload, the last matching
     * zone wins.
     */
    private DeliveryZone getDeliveryZone(Branch item, String strCity, String strArea) {
        DeliveryZone deliveryZone = null;
        if (item.getDeliveryZones() != null) {
            for (DeliveryZone thisDeliveryZone : item.getDeliveryZones()) {
                if (thisDeliveryZone.getArea().toLowerCase().equals(strArea.toLowerCase()) &&
                        thisDeliveryZone.getCity().toLowerCase().equals(strCity.toLowerCase())) {
                    deliveryZone = thisDeliveryZone;
                }
            }
        }
        return deliveryZone;
    }

    /**
     * Returns the first zone's minimum whose first zip part equals the searched out code, ignoring
     * case. Without a match the minimum is 0, which is formatted as a currency amount, not "FREE".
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
     * Two passes. The first wants a zone matching both the out code and the single-character
     * second part; the second, used only if the first found none, takes the first zone matching
     * the out code alone. For "SW1A 1AA" the first pass seeks "SW1A" plus "1", the second just
     * "SW1A".
     */
    private String getDeliveryCharge(String strOutCodeSearch, String strSecondPartCodeSearch, Collection<DeliveryZone> deliveryZones) {
        double deliveryCharge = 0;
        boolean hadSecondPartCode = false;
        for (DeliveryZone deliveryZone : deliveryZones) {
            String tmpOutCode = deliveryZone.getFirstPartZipCode();
            String tmpSecondPart = deliveryZone.getSecondPartZipCode();
            if (tmpOutCode.toLowerCase().equals(strOutCodeSearch.toLowerCase()) &&
                    tmpSecondPart.toLowerCase().equals(strSecondPartCodeSearch.toString())) {
                deliveryCharge = deliveryZone.getDeliveryFee().doubleValue();
                hadSecondPartCode = true;
                break;
            }
        }
        // fall back to a zone matching only the out code
        if (!hadSecondPartCode) {
            for (DeliveryZone deliveryZone : deliveryZones) {
                String tmpOutCode = deliveryZone.getFirstPartZipCode();
                if (tmpOutCode.toLowerCase().equals(strOutCodeSearch.toLowerCase())) {
                    deliveryCharge = deliveryZone.getDeliveryFee().doubleValue();
                    break;
                }
            }
        }
        // A fee of 0 shows "FREE", whether it came from a matching zone or from no zone matching
        // at all.
        String strDeliveryCharge = "";
        if (deliveryCharge == 0) {
            strDeliveryCharge = "FREE";
        } else {
            strDeliveryCharge = Util.convertStringCurrencyFomatter(company, deliveryCharge);
        }
        return strDeliveryCharge;
    }

    /**
     * Drops the last three characters and then removes spaces. "SW1A 1AA" (8 characters) keeps the
     * first 5, "SW1A ", which becomes "SW1A". "SW1A1AA" keeps the first 4, giving the same result.
     * A null or empty code gives "".
     */
    private String getOutCodeFromPostCode(String postCode) {
        String outCode = "";
        if (postCode != null && !postCode.equals("")) {
            // A non-empty code shorter than three characters makes this negative, and substring
            // then throws.
            int lengthPostCode = postCode.length() - 3;
            outCode = postCode.substring(0, lengthPostCode).replace(" ", "");
        }
        return outCode;
    }

    private String getSecondPartCodeFromPostCode(String postCode) {
        String secondPartCode = "";
        if (postCode != null && !postCode.equals("")) {
            // Spaces are removed before slicing, so the result is the first of the last three
            // characters of the compacted code. Example: "SW1A 1AA" becomes "SW1A1AA" and gives "1". A
            // compacted code shorter than three characters throws.
            postCode = postCode.replace(" ", "");
            secondPartCode = postCode.substring(postCode.length() - 3, postCode.length() - 2).replace(" ", "");
        }
        return secondPartCode;
    }

    /**
     * Open means at least one active service is open for its own order type; inactive services are
     * skipped, and no services at all means closed.
     */
    private boolean checkBranchOpen(Branch branch) {
        boolean isOpen = false;
        for (Service thisService : branch.getServices()) {
            if (!thisService.isActive()) {
                continue;
            }
            // A new OpeningTimeService is built for each active service. Each check passes the
            // service's minutes-before-close and order type with the branch.
            OpeningTimeService openingTimeService = new OpeningTimeService();
            // Stops at the first service that reports open, so later services are never checked.
            boolean isBranchOpen = openingTimeService.isBranchOpenLocal(branch, thisService.getMinsBeforeClose(), thisService.getOrderType());
            if (isBranchOpen) {
                isOpen = true;
                break;
            }
        }
        return isOpen;
    }

    /**
     * Row views cached in the row's tag by getView so that recycled rows skip findViewById; fields
     * are filled once, when the row is inflated.
     */
    class ViewHolder {
        TextView tvName;
        ImageView imgLogo;
        ImageView imgDelivery;
        ImageView imgCollection;
        ImageView imgCard;
        ImageView imgCash;
        View viewPaymentMethod;
        TextView tvAddress;
        TextView tvDeliveryFee;
        TextView tvMinOrder;
        TextView tvPostCode;
        TextView tvIsOpen;
        TextView tvStartOrder;
        ImageView imgDisclosure;
        LinearLayout lnReviews;
        RatingBar ratingBar;
        TextView tvCountReviews;
    }
}
