/*
 * Binds basket items to list rows. Each row shows the quantity, the product name in the language
 * picked by the activity's intLanguage, optional instructions, and a price that adds option prices
 * to the product price. It also shows an indented list of the chosen options and their
 * sub-options. The option list is rebuilt from scratch on every bind, because rows are recycled.
 */
package evnelia.com.evnelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnenix.core.model.Company;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.norlarex.R;

import java.util.Collection;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.Util;

public class OrderSummaryAdapter extends BaseAdapter
{
    private Context context;
    private Collection<OrderItem> orderItems;
    private Company company;
    /**
     * Running price of the row being bound. It is reset to the product price at the start of each
     * price computation, so nothing carries over between rows.
     */
    private double price=0;
    /**
     * Read for intLanguage: 2 and 3 pick the second and third names, and any other value picks the
     * first.
     */
    private MainActivity activity;

    public OrderSummaryAdapter(Context context, Collection<OrderItem> orderItems, Company company, MainActivity activity)
    {
        this.context = context;
        this.orderItems = orderItems;
        this.company = company;
        this.activity = activity;
    }

    @Override
    public int getCount()
    {
        // A null item collection gives an empty list.
        return orderItems == null ? 0 : orderItems.size();
    }

    @Override
    public OrderItem getItem(int position)
    {
        // Indexes a fresh array copy on each call, so positions follow the collection's iteration
        // order.
        return (OrderItem) orderItems.toArray()[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder holder;

        // View holder pattern: views are looked up only for newly inflated rows, and recycled rows
        // take the holder from the tag.
        if (view == null)
        {
            holder = new ViewHolder();

            LayoutInflater layoutInflater = LayoutInflater.from(context);

            view = layoutInflater.inflate(R.layout.item_basket, parent, false);

            holder.lnInstruction = (LinearLayout) view.findViewById(R.id.ln_instruction);
            holder.lnContainer = (LinearLayout) view.findViewById(R.id.ln_container);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name_option_group);
            holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
            holder.tvQuantity = (TextView) view.findViewById(R.id.tv_quantity);
            holder.tvInstruction = (TextView) view.findViewById(R.id.tv_instruction);

            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        // Instructions must be non-null. An empty string hides the instruction row, and visibility
        // is set both ways because a recycled row may have had it shown.
        if(getItem(position).getInstructions().length()>0)
        {
            holder.lnInstruction.setVisibility(View.VISIBLE);
            holder.tvInstruction.setText(""+getItem(position).getInstructions());
        }else
        {
            holder.lnInstruction.setVisibility(View.GONE);
        }

        // Quantity is shown with an x suffix, e.g. 3 becomes 3x.
        holder.tvQuantity.setText(getItem(position).getQuantity()+"x");
        if("WOK CHINA".equals("JUJE EXPRESS")) {
            holder.tvQuantity.setText(Util.toPersianNumber(String.valueOf(getItem(position).getQuantity())) + "x");
        }

        if(activity.intLanguage == 2){
            holder.tvName.setText(""+getItem(position).getProduct().getName2());
        }else if(activity.intLanguage ==3){
            holder.tvName.setText(""+getItem(position).getProduct().getName3());
        }else {
            holder.tvName.setText(""+getItem(position).getProduct().getName1());
        }


        // Item price is the product price plus the price of every entry that has a non-null
        // option. For example, a product at 8.00 with options at 1.50 and 0.50 goes 8.00, 9.50,
        // 10.00. The label is rewritten after each step and ends on the total.
        price =getItem(position).getProduct().getPrice().doubleValue();
        holder.tvPrice.setText(Util.convertStringCurrencyFomatter(company, (getItem(position).getProduct().getPrice().doubleValue())));

        for (int i=0; i<getItem(position).getOrderItemOptions().size(); i++)
        {
            OrderItemOption orderItemOption=(OrderItemOption) getItem(position).getOrderItemOptions().toArray()[i];
            if(orderItemOption.getOption()!=null){
                price = price+(orderItemOption.getOption().getPrice().doubleValue());
                holder.tvPrice.setText(Util.convertStringCurrencyFomatter(company, (price)));
            }else if((!String.valueOf(getItem(position).getProduct().getPrice()).equals("0.00")) && getItem(position).getProduct().getPrice() != null){
                holder.tvPrice.setText(Util.convertStringCurrencyFomatter(company, (price)));
            }

        }

        LinearLayout.LayoutParams layoutParamsLiner = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsLiner.setMargins(10 ,5 ,0 ,0);


        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.setLayoutParams(layoutParamsLiner);

        LinearLayout linear2 = new LinearLayout(context);
        linear2.setOrientation(LinearLayout.VERTICAL);
        linear2.setLayoutParams(layoutParamsLiner);

        // Cleared first, because a recycled row would otherwise keep the option views of the
        // previous item.
        holder.lnContainer.removeAllViews();


        // Builds the option tree. Each entry with an option and no parent is added with a dash
        // prefix. After each entry with an option, the inner loop adds every entry whose parent id
        // equals that option's id, with an indented plus prefix. Entries with a null option are
        // skipped. For example, a top-level size option with two toppings whose parent is that
        // size gives one dash line followed by two plus lines.
        for (int i=0; i<getItem(position).getOrderItemOptions().size(); i++)
        {
            OrderItemOption orderItemOption=(OrderItemOption) getItem(position).getOrderItemOptions().toArray()[i];
            if(orderItemOption.getOption()!=null){
                if(orderItemOption.getParentOption() == null)
                {
                    LinearLayout.LayoutParams layoutParamsTvName = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    TextView tvName = new TextView(context) ;
                    tvName.setLayoutParams(layoutParamsTvName);
                    if(activity.intLanguage == 2){
                        tvName.setText(" - "+orderItemOption.getOption().getName2().toString());
                    }else if(activity.intLanguage ==3){
                        tvName.setText(" - "+orderItemOption.getOption().getName3().toString());
                    }else {
                        tvName.setText(" - "+orderItemOption.getOption().getName1().toString());
                    }

                    tvName.setTextSize(14);
                    tvName.setTextColor(context.getResources().getColor(R.color.black));
                    linear.addView(tvName);
                }

                // Scans all entries again for each entry, so the work is quadratic in the option
                // count; ids are compared as strings.
                for (int j=0; j<getItem(position).getOrderItemOptions().size(); j++)
                {
                    OrderItemOption orderItemOption2=(OrderItemOption) getItem(position).getOrderItemOptions().toArray()[j];
                    if(orderItemOption2.getOption()!=null){
                        if(orderItemOption2.getParentOption() != null){
                            if(orderItemOption2.getParentOption().getId().toString().equals(orderItemOption.getOption().getId().toString()))
                            {
                            LinearLayout.LayoutParams layoutParamsTvName = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                            TextView tvName = new TextView(context) ;
                            tvName.setLayoutParams(layoutParamsTvName);
                            if(activity.intLanguage == 2){
                                tvName.setText("     + "+orderItemOption2.getOption().getName2().toString());
                            }else if(activity.intLanguage ==3){
                                tvName.setText("     + "+orderItemOption2.getOption().getName3().toString());
                            }else {
                                tvName.setText("     + "+orderItemOption2.getOption().getName1().toString());
                            }

                            tvName.setTextSize(14);
                            tvName.setTextColor(context.getResources().getColor(R.color.black));
                            linear.addView(tvName);
                            }
                        }
                    }
                }

            }
        }

        // All option lines go into one vertical container, which becomes the row's only child
        // here.
        holder.lnContainer.addView(linear);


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
        TextView tvName, tvPrice, tvQuantity,tvInstruction;
        LinearLayout lnInstruction, lnContainer;
    }


}
