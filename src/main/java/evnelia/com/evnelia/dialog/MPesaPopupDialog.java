/*
 * Shows payment instructions for one order passed to the constructor. It fills in the order id and
 * the formatted order amount, sizes itself to the screen width and closes on OK.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norlarex.R;
import com.selnenix.core.model.CustomerOrder;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.Util;

/**
 * Popup over the order detail that tells how to pay an M-Pesa order, with the order reference
 * and the total the steps ask for, as the order detail shows them.
 */
@SuppressLint("ValidFragment")
public class MPesaPopupDialog extends DialogFragment implements View.OnClickListener {
    private Button btnOk;
    /**
     * Set only by the constructor and read when the view is built.
     */
    private CustomerOrder customerOrder;

    public MPesaPopupDialog(CustomerOrder customerOrder) {
        this.customerOrder = customerOrder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) getActivity();
        // The title bar must be removed before the dialog's content is set, and the framework sets
        // that content after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The amount shown is getSubTotal converted to double and formatted by Util with the
        // company, after the mpesa_total label.
        View view = inflater.inflate(R.layout.dialog_mpesa_popup, container, false);
        ((TextView) view.findViewById(R.id.tv_trans_id)).setText(getString(R.string.order_ref_no) + " " + customerOrder.getId());
        ((TextView) view.findViewById(R.id.tv_total)).setText(getString(R.string.mpesa_total) + " "
                + Util.convertStringCurrencyFomatter(activity.company, customerOrder.getSubTotal().doubleValue()));
        btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, once the window is shown, so the dialog spans the screen width
        // while its height wraps the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        if (v == btnOk) {
            dismiss();
        }
    }
}
