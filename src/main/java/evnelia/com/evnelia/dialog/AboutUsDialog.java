/*
 * Shows a read-only about page as a full-screen styled dialog. Its texts come from the host
 * activity's company, fixed support constants and the build's version name, and the back image is
 * the only control; it closes the dialog.
 */
package evnelia.com.evnelia.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlarex.BuildConfig;
import com.norlarex.R;
import com.selnenix.evnelia.util.Constants;

import evnelia.com.evnelia.activity.MainActivity;

/**
 * About us: the company's name and description, the support contacts and the app version.
 */
public class AboutUsDialog extends DialogFragment implements View.OnClickListener {
    private MainActivity activity;
    private ImageView imgBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, or it does not take
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is shown embedded rather than as a dialog, so the
        // animation is set only when a window exists.
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be MainActivity, because its company supplies the name and description
        // below.
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_about_us, container, false);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        ((TextView) view.findViewById(R.id.tv_name)).setText(activity.company.getName());
        ((TextView) view.findViewById(R.id.tv_description)).setText(activity.company.getDescription());
        ((TextView) view.findViewById(R.id.tv_contact)).setText(Constants.CALL_SUPPORT + "\n" + Constants.EMAIL_SUPPORT);
        ((TextView) view.findViewById(R.id.tv_version)).setText(getString(R.string.version) + " " + BuildConfig.VERSION_NAME);
        // The contact text puts the phone and the email on separate lines. The version reads as
        // the localized label, a space and the version name.
        imgBack.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        }
    }
}
