/*
 * Lets the user change the quantity and instructions of one basket line. onCreateView finds the
 * line, either from the constructor or by position after the system rebuilds the dialog, and fills
 * the fields. Minus and plus change only a local count and the shown price. Update writes both
 * values into the line, signals the basket through AddItemListener and dismisses; back dismisses
 * and leaves the line as it was.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlarex.R;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.Product;

import java.util.Collections;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.AddItemListener;
import evnelia.com.evnelia.util.Util;

/**
 * Edits one basket line: its quantity (at least 1) and its instructions. The line is the object
 * held in the basket, so the change is made in place; then every basket view refreshes.
 */
@SuppressLint("ValidFragment")
public class UpdateBasketDialog extends DialogFragment implements View.OnClickListener {
    private MainActivity activity;
    private ImageView imgBack;
    private TextView tvQuantity, tvPrice, tvMinus, tvPlus;
    private EditText edtInstructions;
    private Button btnUpdate;
    private OrderItem orderItem;
    /**
     * Index of the line in activity.orderItems. It is the only value saved across recreation,
     * because the line object itself is not kept.
     */
    private int position;
    /**
     * Working count shown on screen. It differs from the line's stored quantity until Update
     * copies it in.
     */
    private int quantity;

    public UpdateBasketDialog() {
    }

    /**
     * orderItem is the basket's own line (BasketDialog passes the element at position), so it is
     * edited directly; made anew, the dialog takes the line at position from the activity's basket.
     */
    public UpdateBasketDialog(OrderItem orderItem, int position) {
        this.orderItem = orderItem;
        this.position = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        // orderItem is null only when the dialog was rebuilt through the empty constructor. The
        // saved index is read back here, before onCreateView looks the line up by it.
        if (orderItem == null && savedInstanceState != null) {
            position = savedInstanceState.getInt("position");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // getDialog() is null when the fragment is not shown as a dialog, so the animation is
            // set only when a window exists.
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        if (orderItem == null) {
            // Indexes the collection's array form, so position must still lie within the basket's
            // current size.
            orderItem = (OrderItem) activity.orderItems.toArray()[position];
        }
        View view = inflater.inflate(R.layout.dialog_update_basket, container, false);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        tvMinus = (TextView) view.findViewById(R.id.tv_minus);
        tvPlus = (TextView) view.findViewById(R.id.tv_plus);
        tvQuantity = (TextView) view.findViewById(R.id.tv_quantity);
        tvPrice = (TextView) view.findViewById(R.id.tv_price);
        edtInstructions = (EditText) view.findViewById(R.id.edt_instruction);
        btnUpdate = (Button) view.findViewById(R.id.btn_update);

        // The name follows the activity's language: 2 picks name2, 3 picks name3, and any other
        // value picks name1.
        Product product = orderItem.getProduct();
        ((TextView) view.findViewById(R.id.tv_name)).setText(activity.intLanguage == 2 ? product.getName2()
                : activity.intLanguage == 3 ? product.getName3() : product.getName1());
        edtInstructions.setText(orderItem.getInstructions());
        quantity = orderItem.getQuantity();
        showQuantity();

        imgBack.setOnClickListener(this);
        tvMinus.setOnClickListener(this);
        tvPlus.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        return view;
    }

    /**
     * The price shown is the line's total at the chosen quantity.
     */
    private void showQuantity() {
        tvQuantity.setText("" + quantity);
        // Divides the line's total by its stored quantity to get one unit's price, then multiplies
        // by the working count. A total of 12 at stored quantity 3, shown at quantity 5, gives 12
        // / 3 * 5 = 20.
        tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company,
                Util.getTotalPrice(Collections.singletonList(orderItem)) / orderItem.getQuantity() * quantity));
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (v == tvMinus) {
            // Minus stops at 1, so a line cannot be set to zero here; plus has no upper bound.
            if (quantity > 1) {
                quantity--;
                showQuantity();
            }
        } else if (v == tvPlus) {
            quantity++;
            showQuantity();
        } else if (v == btnUpdate) {
            // The line is changed only here, and before setBasket, so the refreshed views read the
            // new values.
            orderItem.setQuantity(quantity);
            orderItem.setInstructions(edtInstructions.getText().toString());
            AddItemListener.getIntance().setBasket();
            dismiss();
        }
    }
}
