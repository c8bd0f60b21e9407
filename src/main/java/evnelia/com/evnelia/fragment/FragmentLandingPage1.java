package evnelia.com.evnelia.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norlarex.R;

import evnelia.com.evnelia.activity.LandingPageActivity;

/**
 * First landing page. The other pages extend it with their own title and text; its button moves
 * the pager on with nextViewPager.
 */
@SuppressLint("ValidFragment")
public class FragmentLandingPage1 extends Fragment implements View.OnClickListener {
    protected LandingPageActivity activity;
    protected Button btnNext;
    private int title, text;

    public FragmentLandingPage1() {
        this(null);
    }

    public FragmentLandingPage1(LandingPageActivity activity) {
        this(activity, R.string.landing_title_1, R.string.landing_text_1);
    }

    protected FragmentLandingPage1(LandingPageActivity activity, int title, int text) {
        this.activity = activity;
        this.title = title;
        this.text = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity that shows the page now, also when the system has made both anew.
        activity = (LandingPageActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_landing_page, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_text)).setText(text);
        btnNext = (Button) view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        activity.nextViewPager();
    }
}
