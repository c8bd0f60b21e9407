/*
 * A full-screen dialog fragment that works as a menu. It inflates the about layout and sends the
 * back icon and three rows to one click handler. Tapping a row opens a matching nested dialog
 * through the child fragment manager, so those dialogs belong to this fragment rather than to the
 * activity.
 */
package evnelia.com.evnelia.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlarex.R;

import evnelia.com.evnelia.activity.MainActivity;

public class AboutDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Assigned in onCreateView by casting the host activity, which throws ClassCastException if
     * the host is not a MainActivity.
     */
    private MainActivity activity;

    private FrameLayout frTitle;
    private ImageView imgBack;
    private LinearLayout lnAboutUs, lnTermsConditions, lnPrivacyPolicy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the style in onCreate because setStyle only takes effect if it is called before the
        // dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is hosted as a plain fragment, so the fade
        // animation is applied only when it is shown as a dialog.
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();

        // attachToRoot is false because DialogFragment places the returned view itself.
        View view = inflater.inflate(R.layout.dialog_about, container, false);

        init(view);

        return view;
    }

    private void init(View view) {
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        lnAboutUs = (LinearLayout) view.findViewById(R.id.ln_about_us);
        lnTermsConditions = (LinearLayout) view.findViewById(R.id.ln_terms_conditions);
        lnPrivacyPolicy = (LinearLayout) view.findViewById(R.id.ln_privacy_policy);

        imgBack.setOnClickListener(this);
        lnAboutUs.setOnClickListener(this);
        lnTermsConditions.setOnClickListener(this);
        lnPrivacyPolicy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference, so each branch matches only the instance cached in
        // init.
        if (v == imgBack) {
            dismiss();
        } else if (v == lnAboutUs) {
            AboutUsDialog aboutUsDialog = new AboutUsDialog();
            // Each tap builds and shows a new instance with an empty tag.
            aboutUsDialog.show(getChildFragmentManager(), "");
        } else if (v == lnTermsConditions) {
            TermsAndConditionsDialog termsAndConditionsDialog = new TermsAndConditionsDialog();
            termsAndConditionsDialog.show(getChildFragmentManager(), "");
        } else if (v == lnPrivacyPolicy) {
            PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog();
            privacyPolicyDialog.show(getChildFragmentManager(), "");
        }
    }
}
