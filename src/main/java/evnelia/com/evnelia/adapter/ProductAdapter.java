/*
 * Binds menu products to list rows, each with an optional photo, a name and description in the
 * current language, and a price that is hidden for zero-priced products. The language is chosen by
 * comparing the activity's languageCountry with the menu's second and third languages. When
 * neither matches, the first name and the default description are used.
 */
package evnelia.com.evnelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenix.core.model.Menu;
import com.selnenix.core.model.Product;
import com.norlarex.R;
import com.squareup.picasso.Picasso;

import java.util.Collection;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.Util;

public class ProductAdapter extends BaseAdapter
{
    private Context context;
    private Collection<Product> products;
    private MainActivity activity;
    /**
     * Supplies the second and third language codes used to pick the name and description.
     */
    private Menu menu;

    public ProductAdapter(Context context, Collection<Product> products, MainActivity activity,Menu menu)
    {
        this.context = context;
        this.products = products;
        this.activity = activity;
        this.menu=menu;
    }

    @Override
    public int getCount()
    {
        // A null product collection gives an empty list.
        return products == null ? 0 : products.size();
    }

    @Override
    public Product getItem(int position)
    {
        // Indexes a fresh array copy on each call, so positions follow the collection's iteration
        // order.
        return (Product) products.toArray()[position];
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

        // View holder pattern: views are looked up only when a row is inflated, and recycled rows
        // reuse the holder from the tag.
        if (view == null)
        {
            holder = new ViewHolder();

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.item_product, parent, false);

            holder.imgProduct = (ImageView) view.findViewById(R.id.img_product);
            holder.itemName = (TextView) view.findViewById(R.id.tv_name);
            holder.itemPrice = (TextView) view.findViewById(R.id.tv_price);
            holder.itemDescription = (TextView) view.findViewById(R.id.tv_description);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        String productPhotoUrl=getItem(position).getProductPhotoUrl();

        // A null or empty URL hides the image view, so rows without a photo take no space.
        if(productPhotoUrl!=null)
        {
            if(!productPhotoUrl.isEmpty() && productPhotoUrl.length() > 0)
            {
                // a recycled row may have had its image hidden
                holder.imgProduct.setVisibility(View.VISIBLE);
                // Picasso shows the placeholder while loading and the same image if the load
                // fails.
                Picasso.with(context).load(productPhotoUrl).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(holder.imgProduct);
            }
            else
            {
                holder.imgProduct.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.imgProduct.setVisibility(View.GONE);
        }
        // The second language is tested first, so if the menu's second and third languages are
        // equal, the second wins. languageCountry must be non-null.
        if (activity.languageCountry.equals(menu.getLanguage2())) {
            holder.itemName.setText(getItem(position).getName2());
        }
        else if(activity.languageCountry.equals(menu.getLanguage3()))
        {
            holder.itemName.setText(getItem(position).getName3());
        }else{
            holder.itemName.setText(getItem(position).getName1());
        }



        // Only the exact text 0.00 hides the price. Visibility is set both ways, because rows are
        // recycled.
        if(String.valueOf(getItem(position).getPrice()).equals("0.00"))
        {
            holder.itemPrice.setVisibility(View.GONE);
        }
        else
        {
            holder.itemPrice.setVisibility(View.VISIBLE);
            // Currency formatting uses the company held by the activity.
            holder.itemPrice.setText(Util.convertStringCurrencyFomatter(activity.company, getItem(position).getPrice().doubleValue()));
        }

        // The description follows the same language choice as the name. In each language, a null
        // or empty description hides the view; otherwise the view is shown with that text.
        if (activity.languageCountry.equals(menu.getLanguage2())) {
            if(getItem(position).getDescription2()!=null) {
                if (!getItem(position).getDescription2().equals("")) {
                    holder.itemDescription.setVisibility(View.VISIBLE);
                    holder.itemDescription.setText(getItem(position).getDescription2());
                } else {
                    holder.itemDescription.setVisibility(View.GONE);
                }
            }else{
                holder.itemDescription.setVisibility(View.GONE);
            }
        }else if (activity.languageCountry.equals(menu.getLanguage3())){
            if(getItem(position).getDescription3()!=null) {
                if (!getItem(position).getDescription3().equals("")) {
                    holder.itemDescription.setVisibility(View.VISIBLE);
                    holder.itemDescription.setText(getItem(position).getDescription3());
                } else {
                    holder.itemDescription.setVisibility(View.GONE);
                }
            }else{
                holder.itemDescription.setVisibility(View.GONE);
            }
        }else if(getItem(position).getDescription()!=null)
        {
            if(!getItem(position).getDescription().equals(""))
            {
                holder.itemDescription.setVisibility(View.VISIBLE);
                holder.itemDescription.setText(getItem(position).getDescription());
            }
            else
            {
                holder.itemDescription.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.itemDescription.setVisibility(View.GONE);
        }
        return view;
    }

    class ViewHolder
    {
        ImageView imgProduct;
        TextView itemName, itemPrice, itemDescription;
    }
}
