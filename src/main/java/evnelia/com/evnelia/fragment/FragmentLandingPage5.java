/*
 * Final landing page: it shows the fifth title and text and relabels the shared button as the
 * start button. Instead of paging on, a tap opens MainActivity and finishes the landing activity.
 */
package evnelia.com.evnelia.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlarex.R;

import evnelia.com.evnelia.activity.LandingPageActivity;
import evnelia.com.evnelia.activity.MainActivity;

/**
 * Last landing page: its button starts MainActivity and closes the landing pages.
 */
@SuppressLint("ValidFragment")
public class FragmentLandingPage5 extends FragmentLandingPage1 {

    public FragmentLandingPage5() {
        this(null);
    }

    public FragmentLandingPage5(LandingPageActivity activity) {
        super(activity, R.string.landing_title_5, R.string.landing_text_5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must follow super.onCreateView, which is where btnNext is found.
        btnNext.setText(R.string.landing_start);
        return view;
    }

    @Override
    public void onClick(View v) {
        // activity was reset from getActivity() in the superclass's onCreateView, so this uses the
        // activity currently showing the page.
        startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
