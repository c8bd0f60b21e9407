/*
 * Backs a spinner with a fixed array of labels and builds a fresh TextView on every request.
 * getView draws the closed spinner and getDropDownView draws each open row, and both read the
 * label at the given index.
 */
package evnelia.com.evnelia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.norlarex.R;

/**
 * Spinner adapter over plain strings: the closed spinner shows a centred text with the anchor arrow,
 * the drop-down shows one padded text row per item.
 */
public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    /**
     * Labels by position. The position is also the item id, so ids follow the array order.
     */
    private String[] items;
    private final Context activity;

    public CustomSpinnerAdapter(Context context, String[] items) {
        this.items = items;
        this.activity = context;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        return items[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every row is a new view. Padding is in pixels and the text
        // size is in scaled pixels.
        TextView txt = new TextView(activity);
        txt.setPadding(16, 16, 16, 16);
        txt.setTextSize(18);
        txt.setGravity(Gravity.CENTER_VERTICAL);
        txt.setText(items[position]);
        txt.setTextColor(Color.parseColor("#000000"));
        return txt;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        TextView txt = new TextView(activity);
        txt.setGravity(Gravity.CENTER);
        txt.setPadding(16, 16, 16, 16);
        txt.setTextSize(16);
        // The four arguments are left, top, right and bottom, so the arrow drawable sits at the
        // right end of the text.
        txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bg_spinner_anchor, 0);
        txt.setText(items[i]);
        txt.setTextColor(Color.parseColor("#000000"));
        return txt;
    }
}
