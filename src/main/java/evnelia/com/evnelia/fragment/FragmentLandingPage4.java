/*
 * Fourth landing page: it inherits FragmentLandingPage1's view and next-page behaviour and passes
 * in the fourth title and text strings.
 */
package evnelia.com.evnelia.fragment;

import android.annotation.SuppressLint;

import com.norlarex.R;

import evnelia.com.evnelia.activity.LandingPageActivity;

@SuppressLint("ValidFragment")
public class FragmentLandingPage4 extends FragmentLandingPage1 {

    public FragmentLandingPage4() {
        this(null);
    }

    public FragmentLandingPage4(LandingPageActivity activity) {
        super(activity, R.string.landing_title_4, R.string.landing_text_4);
    }
}
