/*
 * Shows a five-page swipeable intro in a ViewPager and builds each page fragment with a reference
 * back to this activity. onCreate wires the adapter and starts on the first page. Code holding the
 * activity can call nextViewPager to move the pager forward one page.
 */
package evnelia.com.evnelia.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.norlarex.R;

import evnelia.com.evnelia.fragment.FragmentLandingPage1;
import evnelia.com.evnelia.fragment.FragmentLandingPage2;
import evnelia.com.evnelia.fragment.FragmentLandingPage3;
import evnelia.com.evnelia.fragment.FragmentLandingPage4;
import evnelia.com.evnelia.fragment.FragmentLandingPage5;

public class LandingPageActivity extends AppCompatActivity implements View.OnClickListener{

    private ViewPager viewPage;
    private ProgressDialog mProgressBar;
    private LandingPageAdapter registerAdapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_page);
        viewPage = (ViewPager) findViewById(R.id.view_pager);
        // The support fragment manager lets the pager adapter add, attach and keep the page
        // fragments for this activity.
        registerAdapter = new LandingPageAdapter(getSupportFragmentManager());
        viewPage.setAdapter(registerAdapter);
        viewPage.setCurrentItem(0);
    }

    public void onClick(View view){

    }

    /**
     * Maps pager positions 0 to 4 to the five landing fragments. Because getCount returns 5, the
     * pager never asks for another position, so the null fallback in getItem is not reached
     * through the pager.
     */
    private class LandingPageAdapter extends FragmentPagerAdapter {
        public LandingPageAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            switch (i){
                case 0:{
                    fragment = new FragmentLandingPage1(LandingPageActivity.this);
                    break;
                }
                case 1:{
                    fragment = new FragmentLandingPage2(LandingPageActivity.this);
                    break;
                }
                case 2:{
                    fragment = new FragmentLandingPage3(LandingPageActivity.this);
                    break;
                }
                case 3:{
                    fragment = new FragmentLandingPage4(LandingPageActivity.this);
                    break;
                }
                case 4:{
                    fragment = new FragmentLandingPage5(LandingPageActivity.this);
                    break;
                }
            }
            return fragment;
        }
        @Override
        public int getCount() {
            // Must match the number of cases in getItem; raising it without adding a case makes
            // getItem return null for the new position.
            return 5;
        }
    }

    /**
     * Moves to the page after the current one. On the last page (position 4), the requested
     * position 5 is clamped by ViewPager to the last page, so the pager stays where it is.
     */
    public void nextViewPager(){
        int posi = viewPage.getCurrentItem();
        viewPage.setCurrentItem(posi + 1);
    }
}
