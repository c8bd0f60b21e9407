/*
 * Feeds a list of a customer's past orders, one row per order. Each order is paired with the
 * branch at the same position in a parallel branch collection. getView fills the row from both:
 * branch name and logo, order date, a status line, the payment type and the subtotal. The status
 * line becomes a coloured confirmation state when the branch uses order confirmation. A tap on the
 * reorder label starts a two-step background chain: getMenu loads the branch's menu, then
 * getCustomerOrderById reloads the order, compares its items with that menu and opens
 * BasketDialog. Both steps share one progress dialog field; the first step shows it and whichever
 * step ends the chain cancels it.
 */
package evnelia.com.evnelia.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Category;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.Product;
import com.selnenix.core.service.CustomerOrderService;
import com.selnenix.core.service.MenuService;
import com.selnenix.evnelia.util.Constants;
import com.google.gson.Gson;
import com.norlarex.R;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.dialog.BasketDialog;
import evnelia.com.evnelia.util.Util;

public class OrderHistoryAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Orders and branches are both read by position through toArray, so the two collections must
     * iterate in matching order. branches must also hold at least as many elements as
     * customerOrders, since position n of one belongs to position n of the other.
     */
    private Collection<CustomerOrder> customerOrders;
    private Collection<Branch> branches;
    private Company company;
    /**
     * Scratch field holding the logo URL of the row most recently bound; it is written and read
     * only inside getView.
     */
    private String locationWebLogoUrl;
    /**
     * Shared by getMenu and getCustomerOrderById: the first creates and shows it, and the step
     * that ends the chain cancels it on success or failure.
     */
    private ProgressDialog mProgressBar;

    public OrderHistoryAdapter(Context context, Collection<CustomerOrder> customerOrders, Collection<Branch> branches, Company company)
    {
        this.context = context;
        this.customerOrders = customerOrders;
        this.branches = branches;
        this.company = company;
    }

    @Override
    public int getCount()
    {
        // A null order collection gives an empty list rather than an exception.
        return customerOrders == null ? 0 : customerOrders.size();
    }

    @Override
    public CustomerOrder getItem(int position)
    {
        // Copies the collection to an array on every call and indexes it, so positions follow the
        // collection's iteration order; getView calls this several times per row.
        return (CustomerOrder) customerOrders.toArray()[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        ViewHolder holder;

        // View holder pattern: findViewById runs only when a new row is inflated, and recycled
        // rows reuse the holder kept in the tag. Every field bound below must therefore be set on
        // each call, or the row keeps values from the order it showed before.
        if (view == null)
        {
            holder = new ViewHolder();

            LayoutInflater layoutInflater = LayoutInflater.from(context);

            view = layoutInflater.inflate(R.layout.item_history_order, parent, false);

            holder.imgLogo = (ImageView) view.findViewById(R.id.img_picture);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.tvOrderDate = (TextView) view.findViewById(R.id.tv_order_date);
            holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
            holder.tvStatus = (TextView) view.findViewById(R.id.tv_status);
            holder.tvReOrder = (TextView) view.findViewById(R.id.tv_reorder);
            holder.tvPaymentType = (TextView) view.findViewById(R.id.tv_payment_type);

            if(("WOK CHINA".equals("KEBABISH") || ("WOK CHINA".equals("MERGELLINA"))))
            {
                holder.tvReOrder.setVisibility(View.VISIBLE);
            }else{
                holder.tvReOrder.setVisibility(View.INVISIBLE);
            }

            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        // The branch at the same index as the order being bound.
        Branch branch = (Branch) branches.toArray()[position];

        holder.tvName.setText(branch.getName().toString());

        if(branch.getLocationWebLogoUrl() != null)
        {
            locationWebLogoUrl = branch.getLocationWebLogoUrl();

            if(!locationWebLogoUrl.isEmpty() && locationWebLogoUrl.length() > 0)
            {
                Picasso.with(context).load(locationWebLogoUrl).fit().placeholder(R.drawable.no_image).error(R.drawable.no_image).into(holder.imgLogo);
            }
        }
        // The pattern reads only the leading year-month-day part; DateFormat.parse stops at the
        // first character that does not match, so any time text after it is ignored.
        SimpleDateFormat dateFormatInput = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Fallback value: if parsing fails the row shows the current date instead of throwing.
        Date date = new Date();

        try
        {
            date = dateFormatInput.parse(getItem(position).getOrderDate().toString()); //string to date
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        holder.tvOrderDate.setText(format.format(date));
        // Plain order status is the default; the confirmation block below may replace it.
        holder.tvStatus.setText(getItem(position).getOrderStatus().toString());

        // Only branches set to ORDERCONFIRMATION show the confirmation state. A confirmation
        // status other than the five listed leaves the plain order status in place.
        if (branch.getOrderConfirmationSetting().equals("ORDERCONFIRMATION"))
        {

            if (("PENDING").equals(getItem(position).getOrderConfirmationStatus().toString()))
            {
                // Html.fromHtml renders the font tag, so only the status word is coloured: orange
                // for pending, green for accepted, submitted and autoconfirmed, and red for
                // rejected.
                holder.tvStatus.setText(Html.fromHtml(context.getResources().getString(R.string.order_status)+" <font color='#FFA500'>" + context.getResources().getString(R.string.pending) + "</font>"));

            } else if (("ACCEPTED").equals(getItem(position).getOrderConfirmationStatus().toString()))
            {
                holder.tvStatus.setText(Html.fromHtml(context.getResources().getString(R.string.order_status)+" <font color='green'>" + context.getResources().getString(R.string.accepted) + "</font>"));

            } else if (("REJECTED").equals(getItem(position).getOrderConfirmationStatus().toString()))
            {
                holder.tvStatus.setText(Html.fromHtml(context.getResources().getString(R.string.order_status)+" <font color='red'>" + context.getResources().getString(R.string.rejected) + "</font>"));

            }else if (("SUBMITTED").equals(getItem(position).getOrderConfirmationStatus().toString()))
            {
                holder.tvStatus.setText(Html.fromHtml(context.getResources().getString(R.string.order_status)+" <font color='green'>" + context.getResources().getString(R.string.submitted) + "</font>"));

            } else if (("AUTOCONFIRMED").equals(getItem(position).getOrderConfirmationStatus().toString()))
            {
                // AUTOCONFIRMED is shown with the processed wording rather than a wording of its
                // own.
                holder.tvStatus.setText(Html.fromHtml(context.getResources().getString(R.string.order_status)+" <font color='green'>" + context.getResources().getString(R.string.processed) + "</font>"));

            }
        }

        // CASH and CARD map to localised labels; any other payment type is shown as its raw value
        // after the label.
        if (getItem(position).getPaymentType().equals("CASH")) {
            holder.tvPaymentType.setText(context.getResources().getString(R.string.payment_status) + " " + context.getResources().getString(R.string.cash));
        } else if (getItem(position).getPaymentType().equals("CARD")){
            holder.tvPaymentType.setText(context.getResources().getString(R.string.payment_status) + " " + context.getResources().getString(R.string.card_paid));
        } else {
            holder.tvPaymentType.setText(context.getResources().getString(R.string.payment_status) + " " + getItem(position).getPaymentType());
        }



        double total, sub_total, delivery_charge, order_discount, card_surcharge ;

        // Each amount must be non-null, since doubleValue is called on it directly.
        sub_total = getItem(position).getSubTotal().doubleValue();
        delivery_charge = getItem(position).getDeliveryCharge().doubleValue();
        order_discount = getItem(position).getOrderDiscount().doubleValue() ;
        card_surcharge = getItem(position).getSurCharge().doubleValue();
        total = sub_total + delivery_charge + order_discount + card_surcharge;


        // The price label shows the subtotal only, formatted for the company's currency.
        holder.tvPrice.setText(Util.convertStringCurrencyFomatter(company, sub_total));

        // position is final, so the listener captures the row it was bound for; a recycled view
        // gets a fresh listener on every bind.
        holder.tvReOrder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                getMenu(position);
            }
        });


        if("WOK CHINA".equals("FERAS SWEETS")) {
            Util.overrideFonts(context, view);
        }

        if("WOK CHINA".equals("MERGELLINA")) {
            Util.overrideFontsBodoni(context, view);
        }

        if("WOK CHINA".equals("MELANZANA")) {
            Util.overrideFontsBaskerville(context, view);
        }

        return view;
    }

    class ViewHolder
    {
        ImageView imgLogo;
        TextView tvName, tvOrderDate, tvPaymentType, tvPrice, tvStatus, tvReOrder;
    }

    /**
     * First step of the reorder chain. It shows the progress dialog, loads the branch's menu in
     * the background and, when that works, hands over to getCustomerOrderById.
     */
    private void getMenu(final int position)
    {
        // Captured as final for the background task, using the same positional pairing as getView.
        final Branch branch  = (Branch) branches.toArray()[position];

        mProgressBar = new ProgressDialog(context);
        // Not cancelable, so the user cannot dismiss it while the two requests run; only this
        // chain closes it.
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Waiting ...");
        mProgressBar.show();

        final MenuService menuService = new MenuService();
        menuService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, Menu>()
        {
            @Override
            protected Menu doInBackground(Void... params)
            {
                Menu menu = null;

                try
                {
                    // Runs off the main thread. Any exception is printed and leaves a null menu,
                    // which onPostExecute reports as an error.
                    menu = menuService.findMenuByBranchId(branch.getId(), Constants.MENU_ACTIVE, Constants.MENU_ARCHIVE);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                return menu;
            }

            @Override
            protected void onPostExecute(Menu menu)
            {
                // onPostExecute runs on the UI thread. With a menu, the progress dialog stays open
                // and the chain continues; without one, the dialog is cancelled here and a toast
                // is shown.
                if (menu != null)
                {
                    // Passes the order and branch at the same position. The branch comes from a
                    // fresh typed array rather than the one captured above, which gives the same
                    // element for an unchanged collection.
                    getCustomerOrderById(getItem(position), menu, branches.toArray(new Branch[]{})[position]);
                }
                else
                {
                    mProgressBar.cancel();
                    Toast.makeText(context,"Reponse Error",Toast.LENGTH_LONG).show();
                }
            }
        }.execute();

    }


    /**
     * Second step: reloads the order by id so the comparison uses the stored items rather than the
     * list's copy, then opens the basket dialog.
     */
    private void getCustomerOrderById(final CustomerOrder customerOrder, final Menu menu, final Branch branch )
    {

        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, CustomerOrder>()
        {
            @Override
            protected CustomerOrder doInBackground(Void... params)
            {
               CustomerOrder newCustomerOrder = null;

                try
                {
                    // Exceptions are printed and become null, which is handled as a response error
                    // below.
                    newCustomerOrder = customerOrderService.findById(customerOrder.getId());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                return newCustomerOrder;
            }

            @Override
            protected void onPostExecute(CustomerOrder customerOrder3)
            {
                if (customerOrder3 != null)
                {

                    // Becomes true when any reordered item no longer matches the menu; it is
                    // passed to BasketDialog.
                    boolean ischange = false;

                    Collection<OrderItem> orderitem = customerOrder3.getOrderItems();

                    Gson gson = new Gson();

                    // Every item is checked against every product of every category, so the work
                    // grows as categories × products × items. An item whose product is not in the
                    // menu never sets the flag.
                    for ( Category category : menu.getCategories()) {
                        for ( Product product : category.getProducts()) {

                            for ( OrderItem orderItem : orderitem) {

                                // Items are matched to menu products by product id.
                                if(orderItem.getProduct().getId().toString().equals(product.getId().toString()) ){

                                    // Name and price are compared as strings, so a difference in
                                    // either one marks a change. For example, a stored name that
                                    // differs from the menu's name sets ischange even when the
                                    // prices are equal.
                                    if(!(orderItem.getProduct().getName().equals(product.getName())) || !(orderItem.getProduct().getPrice().toString().equals(product.getPrice().toString())) ){
                                        ischange = true;
                                    }
                                }
                            }
                        }
                    }

                    // Precondition: the context given to the constructor must be a
                    // FragmentActivity, or this cast throws.
                    FragmentActivity activity = (FragmentActivity) context;
                    FragmentManager fm = activity.getSupportFragmentManager();

                    // One dialog opens after every item has been checked against the menu.
                    BasketDialog dialog = new BasketDialog(customerOrder3.getOrderItems(), branch, true, ischange);
                    dialog.show(fm, "basket_dialog");

                    // Cancelled after the dialog is shown, ending the progress that getMenu
                    // started.
                    mProgressBar.cancel();


                }
                else
                {
                    // The failure path also cancels the progress dialog from getMenu, so it never
                    // stays open.
                    Toast.makeText(context,"RESPONSE ERROR",Toast.LENGTH_LONG).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }


}
