/*
 * Renders basket order items as list rows. Each row shows the product name in the chosen language,
 * the quantity, optional instructions, a price made of the product price plus its selected
 * options, and an indented list of those options. Rows are recycled through a ViewHolder, and the
 * option list inside a row is rebuilt from scratch on every bind. A row can show a delete control
 * that removes the item from the collection held here and passes the remaining collection to
 * AddItemListener.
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
import evnelia.com.evnelia.listener.AddItemListener;
import evnelia.com.evnelia.util.Util;

public class BasketAdapter extends BaseAdapter {
    private Context context;
    private Company company;
    /**
     * Kept as the reference the caller passed in; the delete handler removes items from this same
     * collection.
     */
    private Collection<OrderItem> orderItems;
    private boolean isDelete;
    private MainActivity activity;
    /**
     * Running total for one row. It is reset to the base price during each getView, so nothing
     * carries over between rows.
     */
    private double price = 0.0;

    public BasketAdapter(Context context, Collection<OrderItem> orderItems, Company company, boolean isDelete, MainActivity activity) {
        this.context = context;
        this.orderItems = orderItems;
        this.company = company;
        this.isDelete =isDelete;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null collection yields an empty list, so the list never calls getItem on it.
        return orderItems == null ? 0 : orderItems.size();
    }

    @Override
    public OrderItem getItem(int position) {
        // Positions follow the collection's iteration order. The collection is copied into a new
        // array on every call, and getView calls this many times per row.
        return (OrderItem) orderItems.toArray()[position];
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A new row inflates the layout and caches its child views in a ViewHolder stored as the
        // view's tag. A recycled row reads that holder back instead of repeating the findViewById
        // lookups.
        if (view == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.item_basket, viewGroup, false);
            viewHolder.lnInstruction = (LinearLayout) view.findViewById(R.id.ln_instruction);
            viewHolder.lnContainer = (LinearLayout) view.findViewById(R.id.ln_container);
            viewHolder.lnDelete = (LinearLayout) view.findViewById(R.id.ln_delete);
            viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name_option_group);
            viewHolder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
            viewHolder.tvQuantity = (TextView) view.findViewById(R.id.tv_quantity);
            viewHolder.tvInstruction = (TextView) view.findViewById(R.id.tv_instruction);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Instructions must be non-null. An empty string hides the whole instruction block, which
        // also resets any visibility left over from a recycled row.
        if (getItem(position).getInstructions().length() > 0) {
            viewHolder.lnInstruction.setVisibility(View.VISIBLE);
            viewHolder.tvInstruction.setText("" + getItem(position).getInstructions());
        } else {
            viewHolder.lnInstruction.setVisibility(View.GONE);
        }

        // A quantity of 3 shows as "3x".
        viewHolder.tvQuantity.setText(getItem(position).getQuantity() + "x");
        // Brand-specific build check: Persian digits for the quantity
        if ("STORE ONE".equals("STORE TWO")) {
            viewHolder.tvQuantity.setText(Util.toPersianNumber(String.valueOf(getItem(position).getQuantity())) + "x");
        }
        // intLanguage 2 picks name2, 3 picks name3, and any other value falls back to name1; the
        // option names below use the same choice.
        if (activity.intLanguage == 2) {
            viewHolder.tvName.setText("" + getItem(position).getProduct().getName2());
        } else if (activity.intLanguage == 3) {
            viewHolder.tvName.setText("" + getItem(position).getProduct().getName3());
        } else {
            viewHolder.tvName.setText("" + getItem(position).getProduct().getName1());
        }
        // Starts the row total from the base price. Each entry with a non-null option then adds
        // its price and refreshes the label, so a base of 5.00 with options of 1.50 and 0.50 shows
        // 5.00, then 6.50, then 7.00.
        price = getItem(position).getProduct().getPrice().doubleValue();
        viewHolder.tvPrice.setText(Util.convertStringCurrencyFomatter(company, getItem(position).getProduct().getPrice().doubleValue()));
        for (int i = 0; i < getItem(position).getOrderItemOptions().size(); i++) {
            OrderItemOption orderItemOption = (OrderItemOption) getItem(position).getOrderItemOptions().toArray()[i];
            if (orderItemOption.getOption() != null) {
                price = price + orderItemOption.getOption().getPrice().doubleValue();
                viewHolder.tvPrice.setText(Util.convertStringCurrencyFomatter(company, price));
            } else {
                // A null option leaves the running total as it is and shows that total,
                // unless the base price prints as "0.00".
                if (!String.valueOf(getItem(position).getProduct().getPrice()).equals("0.00")) {
                    if (getItem(position).getProduct().getPrice() != null) {
                        viewHolder.tvPrice.setText(Util.convertStringCurrencyFomatter(company, price));
                    }
                }
            }
        }
        // Both inner layouts share these params, with margins of 10 px on the left and 5 px on
        // top.
        LinearLayout.LayoutParams layoutParamsLiner = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsLiner.setMargins(10, 5, 0, 0);
        LinearLayout Linear = new LinearLayout(context);
        Linear.setOrientation(LinearLayout.VERTICAL);
        Linear.setLayoutParams(layoutParamsLiner);
        LinearLayout Linear2 = new LinearLayout(context);
        Linear2.setOrientation(LinearLayout.VERTICAL);
        Linear2.setLayoutParams(layoutParamsLiner);

        // A recycled row still holds the option views from its earlier bind; clearing here stops
        // options from piling up or showing under the wrong item.
        viewHolder.lnContainer.removeAllViews();
        for (int i = 0; i < getItem(position).getOrderItemOptions().size(); i++) {
            OrderItemOption orderItemOption = (OrderItemOption) getItem(position).getOrderItemOptions().toArray()[i];
            if (orderItemOption.getOption() != null) {
                // Only options without a parent option get a " - " line of their own; child
                // options are added by the inner scan below.
                if (orderItemOption.getParentOption() == null) {
                    LinearLayout.LayoutParams layoutParamsTvName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView tvName = new TextView(context);
                    tvName.setLayoutParams(layoutParamsTvName);
                    if (activity.intLanguage == 2) {
                        tvName.setText(" - " + orderItemOption.getOption().getName2().toString());
                    } else if (activity.intLanguage == 3) {
                        tvName.setText(" - " + orderItemOption.getOption().getName3().toString());
                    } else {
                        tvName.setText(" - " + orderItemOption.getOption().getName1().toString());
                    }
                    tvName.setTextSize(14);
                    tvName.setTextColor(context.getResources().getColor(R.color.black));
                    Linear.addView(tvName);
                }

                // For each option, scans the whole option set for entries whose parent option id
                // matches this option's id, compared as strings, and adds them right after with a
                // "     + " indent. The scan also runs for child options, so an option nested
                // under a child is added when the outer loop reaches that child, with the same
                // indent.
                for (int d = 0; d < getItem(position).getOrderItemOptions().size(); d++) {
                    OrderItemOption item = (OrderItemOption) getItem(position).getOrderItemOptions().toArray()[d];
                    if (item.getOption() != null) {
                        if (item.getParentOption() != null) {
                            if (item.getParentOption().getId().toString().equals(orderItemOption.getOption().getId().toString())) {
                                LinearLayout.LayoutParams layoutParamsTvName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                TextView tvName = new TextView(context);
                                tvName.setLayoutParams(layoutParamsTvName);
                                if (activity.intLanguage == 2) {
                                    tvName.setText("     + " + item.getOption().getName2().toString());
                                } else if (activity.intLanguage == 3) {
                                    tvName.setText("     + " + item.getOption().getName3().toString());
                                } else {
                                    tvName.setText("     + " + item.getOption().getName1().toString());
                                }
                                tvName.setTextSize(14);
                                tvName.setTextColor(context.getResources().getColor(R.color.black));
                                Linear.addView(tvName);
                            }
                        }
                    }
                }
            }
        }
        viewHolder.lnContainer.addView(Linear);
        viewHolder.lnContainer.addView(Linear2);
        // The delete control is shown on every row or on none, as set by the constructor flag.
        if (isDelete) {
            viewHolder.lnDelete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lnDelete.setVisibility(View.GONE);
        }
        viewHolder.lnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the index captured at bind time, but getItem reads the collection
                // when the click happens, and remove drops one element equal to that item. The
                // reduced collection then goes to deleteItem before setBasket is called.
                orderItems.remove(getItem(position));
                AddItemListener.getIntance().deleteItem(orderItems);
                AddItemListener.getIntance().setBasket();
            }
        });
        // Brand-specific build checks: custom fonts
        if ("STORE ONE".equals("STORE THREE")) {
            Util.overrideFonts(context, view);
        }
        if ("STORE ONE".equals("STORE FOUR")) {
            Util.overrideFontsBodoni(context, view);
        }
        if ("STORE ONE".equals("STORE FIVE")) {
            Util.overrideFontsBaskerville(context, view);
        }
        return view;
    }

    /**
     * Holds the row's child views, looked up once at inflation, so later binds of a recycled row
     * can reach them directly.
     */
    class ViewHolder {
        TextView tvName;
        TextView tvPrice;
        LinearLayout lnContainer;
        LinearLayout lnDelete;
        LinearLayout lnInstruction;
        TextView tvQuantity,tvInstruction;
    }
}
