/*
 * Second landing page: it reuses FragmentLandingPage1's layout and next button and supplies only
 * the second title and text strings.
 */
package evnelia.com.evnelia.fragment;

import android.annotation.SuppressLint;

import com.norlarex.R;

import evnelia.com.evnelia.activity.LandingPageActivity;

@SuppressLint("ValidFragment")
public class FragmentLandingPage2 extends FragmentLandingPage1 {

    public FragmentLandingPage2() {
        this(null);
    }

    public FragmentLandingPage2(LandingPageActivity activity) {
        super(activity, R.string.landing_title_2, R.string.landing_text_2);
    }
}
