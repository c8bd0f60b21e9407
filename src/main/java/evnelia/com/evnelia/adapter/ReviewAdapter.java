/*
 * Feeds a list view with reviews: each row shows the average of three scores as a rating bar, the
 * comment, the customer name and the order date. getCount and getItem read the collection passed
 * to the constructor, and getView reuses rows through a ViewHolder kept in each row's tag. Rows
 * whose status is not ENABLED are collapsed rather than removed, so positions still line up with
 * the collection.
 */
package evnelia.com.evnelia.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selnenix.core.model.Customer;
import com.selnenix.core.model.Review;
import com.selnenix.core.service.api.v1.CustomerService;
import com.norlarex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.util.Util;

public class ReviewAdapter extends BaseAdapter {

    private Context context;
    private Collection<Review> reviews;

    public ReviewAdapter(Context context, Collection<Review> reviews) {
        super();
        this.context = context;
        this.reviews = reviews;
    }

    @Override
    public int getCount() {
        // A null collection counts as empty, so the list shows no rows instead of failing.
        return (reviews == null) ? 0 : reviews.size();
    }

    @Override
    public Review getItem(int position) {

        // Copies the collection to an array on every call and indexes it, so a position follows
        // the collection's iteration order; getView calls this several times for each row.
        return (Review) reviews.toArray()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A new row is inflated and its child views are looked up once; a recycled row gets its
        // ViewHolder back from the tag set here.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.item_review, parent, false);
            viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.rate_bar);
            // An unfocusable rating bar leaves taps and focus to the row itself.
            viewHolder.ratingBar.setFocusable(false);
            viewHolder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvOrderDate = (TextView) convertView.findViewById(R.id.tv_order_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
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

        // Status is compared by exact text, and both branches set visibility because a recycled
        // row may still carry the state of the last review it showed.
        if (!getItem(position).getStatus().equals("ENABLED")) {
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }

        // Averages the three scores, e.g. delivery 4, food 5 and value 3 give (4 + 5 + 3) / 3 =
        // 4.0 stars.
        float rate = (getItem(position).getDeliveryService().floatValue() + getItem(position).getFoodQuality().floatValue() + getItem(position).getValueForMoney().floatValue()) / 3.0F;
        viewHolder.ratingBar.setRating(rate);
        // A null comment becomes an empty string, so a recycled row does not keep earlier text.
        viewHolder.tvComment.setText((getItem(position).getComment() != null) ? getItem(position).getComment() : "");

        if (getItem(position).getNameCustomer() != null && !getItem(position).getNameCustomer().equals("")) {
            viewHolder.tvName.setText(getItem(position).getNameCustomer());
        } else {
            viewHolder.tvName.setText("");
        }

        if (getItem(position).getOrderDate() != null && !getItem(position).getOrderDate().equals("")) {
            // The date text is read as yyyy-MM-dd and written back in the same pattern, so any
            // trailing text after the day, such as a time, is dropped.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // If parsing fails, date keeps this current time, so today's date is shown instead.
            Date date = new Date();

            try {
                date = sdf.parse(getItem(position).getOrderDate().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            viewHolder.tvOrderDate.setText(sdf.format(date).toString());
        }

        return convertView;
    }

    /**
     * Holds the row's child views so getView looks them up only when a row is first inflated.
     */
    class ViewHolder {
        RatingBar ratingBar;
        TextView tvComment;
        TextView tvName;
        TextView tvOrderDate;
    }

    private void getCustomer(final Review review) {
        final CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate ());

        new AsyncTask<Void, Void, Customer>(){

            @Override
            protected Customer doInBackground(Void... params) {
                Customer customer = null;
                try {
                    customer = customerService.findCustomerByID(review.getCustomerId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return customer;
            }

            @Override
            protected void onPostExecute(Customer customer) {
                if (customer != null) {
                    review.setNameCustomer(customer.getFirstName() + " " + customer.getLastName());
                    notifyDataSetChanged();
                }
            }
        }.execute();
    }
}
