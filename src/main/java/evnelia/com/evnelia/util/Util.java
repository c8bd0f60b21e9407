/*
 * Stateless static helpers used across the screens. The money helpers all go through
 * getCompanyLocale, so the company's CompanyLocale fixes both the currency format and the currency
 * code. The view helpers measure lists and walk view trees recursively. The stream helpers read a
 * URL or an InputStream completely and close what they opened.
 */
package evnelia.com.evnelia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.CompanyLocale;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.Service;
import com.selnenix.core.service.OpeningTimeService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Currency;
import java.util.Locale;

/**
 * Static helpers shared by the screens: money in the company's currency, the basket total, the
 * open check of a branch, and small view and stream helpers.
 */
public class Util {

    /**
     * The amount as money of the company's locale, for example 12.5 gives "£12.50" for en_GB.
     */
    public static String convertStringCurrencyFomatter(Company company, double amount) {
        // The currency symbol and the number of decimals come from the locale, so the same amount
        // prints differently for each company.
        return NumberFormat.getCurrencyInstance(getCompanyLocale(company)).format(amount);
    }

    /**
     * Same as the double variant, for amounts the models keep as BigDecimal.
     */
    public static String convertStringCurrencyFomatter(Company company, BigDecimal amount) {
        return NumberFormat.getCurrencyInstance(getCompanyLocale(company)).format(amount);
    }

    /**
     * The basket total: for each item, the product price plus the price of each chosen option,
     * times the item's quantity. For example, a 5.00 product with a 1.50 option at quantity 2
     * gives 13.00. An option entry without an option (a group left empty) adds nothing. The sum
     * is made in BigDecimal, so no rounding error of doubles builds up.
     */
    public static double getTotalPrice(Collection<OrderItem> orderItems) {
        // An empty collection leaves the total at zero, so the result is 0.0.
        BigDecimal total = BigDecimal.ZERO;
        for (OrderItem orderItem : orderItems) {
            BigDecimal itemPrice = orderItem.getProduct().getPrice();
            for (OrderItemOption orderItemOption : orderItem.getOrderItemOptions()) {
                if (orderItemOption.getOption() != null) {
                    itemPrice = itemPrice.add(orderItemOption.getOption().getPrice());
                }
            }
            // The whole unit price, options included, is multiplied by the quantity, so options
            // are charged once per unit.
            total = total.add(itemPrice.multiply(new BigDecimal(orderItem.getQuantity())));
        }
        // Only the final sum is turned into a double.
        return total.doubleValue();
    }

    /**
     * A branch is open when any of its active services is open now, given that service's
     * minutes before closing and its order type. A branch without services is closed.
     */
    public static boolean checkBranchOpen(Branch branch) {
        OpeningTimeService openingTimeService = new OpeningTimeService();
        // Inactive services are skipped, and the first open one ends the loop early.
        for (Service service : branch.getServices()) {
            if (service.isActive()
                    && openingTimeService.isBranchOpenLocal(branch, service.getMinsBeforeClose(), service.getOrderType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The company's own locale, made from the language and country of its company locale.
     */
    public static Locale getCompanyLocale(Company company) {
        CompanyLocale companyLocale = company.getCompanyLocale();
        // Built anew on each call from the two codes, so nothing about the locale is cached here.
        return new Locale(companyLocale.getLanguage(), companyLocale.getCountry());
    }

    /**
     * The ISO 4217 code of the currency of the company's country, for example "GBP" for en_GB.
     */
    public static String getCompanyCurrency(Company company) {
        // Currency.getInstance throws IllegalArgumentException for a locale without a supported
        // country.
        return Currency.getInstance(getCompanyLocale(company)).getCurrencyCode();
    }

    /**
     * The number of pixels of a size in dp on this screen, rounded to the nearest pixel.
     */
    public static int dpAsPixels(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds instead of truncating: 10 dp at density 1.75 is 17.5,
        // and adding 0.5 gives 18.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Sizes a list to the full height of its rows and dividers, so that it does not scroll on its
     * own inside a scrolling screen.
     */
    public static void setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int numberOfItems = listAdapter.getCount();
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // A null convertView makes the adapter build a fresh row for each position.
                View item = listAdapter.getView(itemPos, null, listView);
                // measure(0, 0) passes UNSPECIFIED for both sides, so each row takes its natural
                // size.
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
                totalItemsHeight += item.getPaddingBottom();
                totalItemsHeight += item.getPaddingTop();
            }
            // Dividers sit only between rows, hence one fewer than the rows.
            int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // The sum becomes a fixed height in the layout params; a null adapter leaves the list
            // as it was.
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    /**
     * Downloads an image; null when it cannot be fetched or read. Call it off the main thread.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                // decodeStream returns null when the bytes are not an image; the finally block
                // closes the stream and the connection either way.
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String StreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // All bytes are collected before decoding, so a UTF-8 character split between two reads
        // stays intact.
        byte[] buffer = new byte[4096];
        try {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // The stream is closed even when a read throws, and the exception still reaches the
            // caller.
            in.close();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The text with the digits 0-9 written as Persian digits, for example "12" gives "۱۲".
     */
    public static String toPersianNumber(String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                // The Persian digits are consecutive from U+06F0, so '7' maps to U+06F7.
                result.append((char) ('\u06F0' + (c - '0')));
            } else {
                // Every other character, including non-ASCII digits, is copied as it is.
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Sets the sans-serif face on every text of the view and of its children, keeping each text's
     * bold or italic style.
     */
    public static void overrideFonts(Context context, View view) {
        applyTypeface(view, "sans-serif");
    }

    /**
     * Sets a serif face, the nearest one the system has to Bodoni (the app ships no font files),
     * on every text of the view and of its children.
     */
    public static void overrideFontsBodoni(Context context, View view) {
        applyTypeface(view, "serif");
    }

    /**
     * Sets a serif face, the nearest one the system has to Baskerville (the app ships no font
     * files), on every text of the view and of its children.
     */
    public static void overrideFontsBaskerville(Context context, View view) {
        applyTypeface(view, "serif");
    }

    private static void applyTypeface(View view, String familyName) {
        // Groups are walked recursively; Button and EditText extend TextView, so they are reached
        // through the TextView branch.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(group.getChildAt(i), familyName);
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // A TextView with no typeface set counts as normal style; Typeface.create then picks
            // the face of the family in that style.
            int style = textView.getTypeface() != null ? textView.getTypeface().getStyle() : Typeface.NORMAL;
            textView.setTypeface(Typeface.create(familyName, style));
        }
    }
}
