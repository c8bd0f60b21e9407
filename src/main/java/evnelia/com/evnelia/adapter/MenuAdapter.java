/*
 * Binds a collection of products to a RecyclerView grid, with one item_gridview_menu cell per
 * product in the collection's iteration order. Each cell shows an optional photo, the name in the
 * language matched from the activity's languageCountry and the menu's language codes, and a
 * formatted price unless it prints as zero. Taps go through the view holder, which maps its
 * adapter position back to a product and hands it to the RecyclerViewClickListener given to the
 * constructor.
 */
package evnelia.com.evnelia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenix.core.model.Company;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.Product;
import com.norlarex.R;
import com.squareup.picasso.Picasso;

import java.util.Collection;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.Util;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MyViewHolder> {

    private Company company;
    private Context context;
    private Collection<Product> products;
    private RecyclerViewClickListener mListener;
    private MainActivity activity;
    private Menu menu;

    public MenuAdapter(Context context, Collection<Product> products, Company company,
                       Menu menu, MainActivity activity, RecyclerViewClickListener listener) {
        this.context = context;
        this.products = products;
        this.company = company;
        this.menu = menu;
        this.activity = activity;
        mListener = listener;
    }

    /**
     * Declared as an inner class so the constructor can use the adapter's context and onClick can
     * read its products.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView itemName, itemPrice;
        public ImageView imgProduct;
        private RecyclerViewClickListener mListener;

        public MyViewHolder(View view, RecyclerViewClickListener listener) {
            super(view);
            mListener = listener;
            itemName = (TextView) view.findViewById(R.id.tv_name);
            itemPrice = (TextView) view.findViewById(R.id.tv_price);
            imgProduct = (ImageView) view.findViewById(R.id.img_product);

            if ("SAMPLE BISTRO".equals("ROSE BAKERY")) {
                Util.overrideFonts(context, view);
            }
            if ("SAMPLE BISTRO".equals("BLUE HARBOR")) {
                Util.overrideFontsBodoni(context, view);
            }
            if ("SAMPLE BISTRO".equals("GREEN OLIVE")) {
                Util.overrideFontsBaskerville(context, view);
            }
            // The whole cell is the click target.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Re-reads products by the holder's current adapter position, so the click reports
            // whichever product is bound to that position at tap time.
            Product product = (Product) products.toArray()[getAdapterPosition()];
            mListener.onProductClick(product);
        }
    }

    @Override
    public MenuAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gridview_menu, parent, false);

        return new MenuAdapter.MyViewHolder(itemView, mListener);
    }

    @Override
    public void onBindViewHolder(MenuAdapter.MyViewHolder holder, final int position) {
        // Products are taken by position from an array copy of the collection, so the collection's
        // iteration order sets the cell order.
        Product product = (Product) products.toArray()[position];

        if (product.getProductPhotoUrl() != null) {
            String productPhotoUrl = product.getProductPhotoUrl();
            if (!productPhotoUrl.isEmpty() && productPhotoUrl.length() > 0) {
                holder.imgProduct.setVisibility(View.VISIBLE);
                Picasso.with(context).load(productPhotoUrl).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(holder.imgProduct);
            } else {
                // Holders are reused, so the image is made visible again when a photo is bound.
                holder.imgProduct.setVisibility(View.GONE);
            }
        } else {
            holder.imgProduct.setVisibility(View.GONE);
        }

        // Language 2 wins over language 3; any other languageCountry uses name 1.
        if (activity.languageCountry.equals(menu.getLanguage2())) {
            holder.itemName.setText(product.getName2());
        } else if (activity.languageCountry.equals(menu.getLanguage3())) {
            holder.itemName.setText(product.getName3());
        } else {
            holder.itemName.setText(product.getName1());
        }

        // The price is hidden only when it prints exactly as 0.00. Visibility is set in both
        // branches because holders are reused across products.
        if (String.valueOf(product.getPrice()).equals("0.00")) {
            holder.itemPrice.setVisibility(View.GONE);
        } else {
            holder.itemPrice.setVisibility(View.VISIBLE);
            holder.itemPrice.setText(Util.convertStringCurrencyFomatter(company, product.getPrice().doubleValue()));
        }
    }

    @Override
    public int getItemCount() {
        // A null collection counts as empty.
        return products == null ? 0 : products.size();
    }

    /**
     * Receives the product of the tapped cell.
     */
    public interface RecyclerViewClickListener {
        public void onProductClick(Product product);
    }
}
