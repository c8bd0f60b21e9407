/*
 * Third landing page: it has the same layout and next button as FragmentLandingPage1 and only
 * swaps in the third title and text strings.
 */
package evnelia.com.evnelia.fragment;

import android.annotation.SuppressLint;

import com.norlarex.R;

import evnelia.com.evnelia.activity.LandingPageActivity;

@SuppressLint("ValidFragment")
public class FragmentLandingPage3 extends FragmentLandingPage1 {

    public FragmentLandingPage3() {
        this(null);
    }

    public FragmentLandingPage3(LandingPageActivity activity) {
        super(activity, R.string.landing_title_3, R.string.landing_text_3);
    }
}
