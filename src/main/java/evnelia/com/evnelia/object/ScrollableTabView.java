/*
 * A horizontally scrolling strip of text tabs, built entirely in code. setTabTitles stores the
 * list and refreshViews rebuilds one TabButton per title inside a single horizontal LinearLayout
 * container. Tapping a tab calls setSelectedIndex, which recolors the buttons, notifies the
 * TabListener and animates the scroll so the chosen tab moves toward the middle of the screen.
 * selectedIndex is kept across rebuilds, and tabCount, written on each rebuild, bounds the recolor
 * loop.
 */
package evnelia.com.evnelia.object;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlarex.R;

import java.util.List;

public class ScrollableTabView extends HorizontalScrollView {

    private TabListener mTabListener;
    private LinearLayout container;

    private int tabCount;
    private int selectedIndex = 0;
    private List<String> tabTitles;

    public ScrollableTabView(Context context) {
        this(context, null);
    }


    public ScrollableTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        setHorizontalScrollBarEnabled(false);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // ARGB value: black at alpha 0x10 out of 0xFF, roughly a 6% dark tint behind the tabs.
        setBackgroundColor(0x10000000);

        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        // The strip has a fixed 40dp height, and each TabButton fills it because its own height is
        // MATCH_PARENT.
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpAsPixels(40)));
        container.setGravity(Gravity.CENTER_VERTICAL);
        addView(container);
    }

    private void refreshViews() {
        container.removeAllViews();
        // tabTitles must be non-null here; it is only set through setTabTitles, which calls this
        // method right after.
        tabCount = tabTitles.size();
        for (int i = 0; i < tabCount; i++) {
            TabButton tb = new TabButton(getContext(), tabTitles.get(i));
            // set selected TabButton
            tb.setSelected(i == selectedIndex);

            final int tabIndex = i;
            tb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // update selected TabButton to mark new one
                    setSelectedIndex(tabIndex, true);
                }
            });

            // add TabButton to container
            container.addView(tb);
        }
    }

    public void setTabListener(TabListener listener) {
        mTabListener = listener;
    }

    public interface TabListener {

        /**
         * @param index : index of currently TabButton be clicked
         */
        public void onClick(int index);
    }

    /**
     * @param index             : index of TabButton will be set selected
     * @param allowOnClickEvent : if true, event onClick will be called
     */
    public void setSelectedIndex(final int index, boolean allowOnClickEvent) {
        selectedIndex = index;
        for (int i = 0; i < tabCount; i++) {
            TabButton tb = (TabButton) container.getChildAt(i);
            tb.setSelected(selectedIndex == i);
        }
        // The listener runs before the scroll starts, and only when allowOnClickEvent is true.
        if (allowOnClickEvent && mTabListener != null) {
            mTabListener.onClick(index);
        }

        // getChildAt returns null for an out-of-range index, so the null check ends the method
        // without scrolling; the catch returns early on any exception from the lookup.
        TabButton tb = null;
        try {
            tb = (TabButton) container.getChildAt(index);
        } catch (Exception e) {
            return;
        }
        if (tb == null) {
            return;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Centers against the display width, not this view's width. Example: screen 1080px and tab
        // 200px give offset 440; a tab whose left is 1500 gives pos 1060.
        final int offset = (dm.widthPixels / 2) - (tb.getWidth() / 2);
        final int pos = tb.getLeft() - offset;
        final int startX = getScrollX();
        final int dx = pos - startX;

        // animate the scroll so the selected tab ends up centered
        new CountDownTimer(Math.abs(dx), 20) {
            // The timer runs |dx| milliseconds with 20ms ticks, so elapsed milliseconds equal
            // pixels moved. Example: startX 300, pos 1060, dx 760; with 560ms left, newPos is 300
            // + 200 = 500.
            public void onTick(long millisUntilFinished) {
                int newPos = startX;
                if (dx > 0) { // scroll right
                    newPos += Math.abs(dx) - millisUntilFinished;
                } else { // scroll left
                    newPos -= Math.abs(dx) - millisUntilFinished;
                }
                scrollTo(newPos, 0);
            }

            public void onFinish() {

            }
        }.start();
    }

    /**
     * Replaces the list reference and rebuilds every button.
     */
    public void setTabTitles(List<String> titles) {
        this.tabTitles = titles;
        refreshViews();
    }

    /**
     * A vertical pair: the title on top, then a 2dp indicator bar that is green when selected and
     * transparent otherwise.
     */
    private class TabButton extends LinearLayout {

        private TextView tvTabTitle;
        private View indicator;
        private String title = "";

        public TabButton(Context context, String title) {
            super(context);
            this.title = title;
            init();
        }


        private void init() {
            Context context = getContext();
            // init the view
            this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            this.setOrientation(LinearLayout.VERTICAL); //for weight of tvTabTitle

            tvTabTitle = new TextView(context);
            // Weight 1 lets the title take whatever height is left after the fixed 2dp indicator.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

            tvTabTitle.setLayoutParams(lp);
            tvTabTitle.setText(title);

            tvTabTitle.setGravity(Gravity.CENTER);
            tvTabTitle.setTextColor(0xdd000000);
            tvTabTitle.setTextScaleX(1.1f);
            tvTabTitle.setTextSize(15);

            tvTabTitle.setPadding(dpAsPixels(20), 0, dpAsPixels(20), 0);

            ((LinearLayout.LayoutParams) tvTabTitle.getLayoutParams()).topMargin = dpAsPixels(5);
            addView(tvTabTitle);

            // add view stroke
            indicator = new View(context);
            indicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpAsPixels(2)));
            // Must come after tvTabTitle and indicator are created, because setSelected writes to
            // both.
            setSelected(false);

            // add view effect
            setBackgroundResource(R.drawable.selector_transparent_button);

            addView(indicator);
        }

        /**
         * Overrides View.setSelected without calling super, so only the colors change, not the
         * view's selected state.
         */
        @Override
        public void setSelected(boolean selected) {
            // change UI to show it is selected
            if (selected) {
                indicator.setBackgroundColor(getContext().getResources().getColor(R.color.green));
                tvTabTitle.setTextColor(getContext().getResources().getColor(R.color.green));
            } else {
                indicator.setBackgroundColor(Color.TRANSPARENT);
                tvTabTitle.setTextColor(0xdd000000);
            }
        }
    }

    /**
     * Rounds to the nearest pixel: at density 2.625, 2dp gives 5.25 + 0.5 = 5.75, truncated to 5.
     */
    protected int dpAsPixels(float dpSize) {
        float scale = getResources().getDisplayMetrics().density;
        int pixels = (int) (dpSize * scale + 0.5f);
        return pixels;
    }

    public int getTabCount() {
        return tabCount;
    }

    /**
     * Only the counter changes; the next refreshViews overwrites it with the list size.
     */
    public void setTabCount(int tabCount) {
        this.tabCount = tabCount;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public List<String> getTabTitles() {
        return tabTitles;
    }
}
