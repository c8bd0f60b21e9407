/*
 * Lists four legal documents as tappable rows and opens a PrivacyTermsDetailDialog for the tapped
 * one. It passes type 1 to 4 for terms, privacy, cookies and EULA, matching the branches in that
 * dialog's init. The back image dismisses this dialog.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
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

@SuppressLint("ValidFragment")
public class PrivacyTermsDialog extends DialogFragment implements View.OnClickListener{

    private MainActivity activity;
    private FrameLayout frTitle;
    private ImageView imgBack;
    private LinearLayout lnTermsConditions, lnPrivacyPolicy, lnCookiesPolicy, lnEULA;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This uses the same DialogStyle and fade animation as the detail dialog.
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
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_privacy_terms, container, false);
        init(view);
        return view;
    }

    private void init(View view){
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        lnTermsConditions = (LinearLayout) view.findViewById(R.id.ln_terms_conditions);
        lnPrivacyPolicy = (LinearLayout) view.findViewById(R.id.ln_privacy_policy);
        lnCookiesPolicy = (LinearLayout) view.findViewById(R.id.ln_cookies_policy);
        lnEULA = (LinearLayout) view.findViewById(R.id.ln_eula);

        // One listener, this dialog, handles all five views, and onClick tells them apart by
        // reference.
        imgBack.setOnClickListener(this);
        lnTermsConditions.setOnClickListener(this);
        lnPrivacyPolicy.setOnClickListener(this);
        lnCookiesPolicy.setOnClickListener(this);
        lnEULA.setOnClickListener(this);

        // When this comparison of two fixed strings holds, the EULA row is hidden, so type 4
        // cannot be opened from here.
        if ("ALPHA KITCHEN".equals("IOTA BISTRO")){
            lnEULA.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        if (v==imgBack){
            dismiss();
        }else if (v==lnTermsConditions){
            // The dialog is shown through getFragmentManager() rather than the child manager. The
            // detail dialog is therefore a sibling of this one and stays open if this menu is
            // dismissed. With an empty tag it cannot be looked up by tag.
            new PrivacyTermsDetailDialog(1).show(getFragmentManager(),"");
        }else if (v==lnPrivacyPolicy){
            new PrivacyTermsDetailDialog(2).show(getFragmentManager(),"");
        }else if (v==lnCookiesPolicy){
            new PrivacyTermsDetailDialog(3).show(getFragmentManager(),"");
        }else if (v==lnEULA){
            new PrivacyTermsDetailDialog(4).show(getFragmentManager(),"");
        }

    }
}
