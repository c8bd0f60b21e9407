/*
 * init builds the single child a ScrollView allows: a vertical LinearLayout holding the header
 * FrameLayout, where setZoomView puts the zoom view, followed by whatever setScrollContentView
 * adds. setHeaderLayoutParams records the header's resting height. onTouchEvent grows that height
 * while the finger pulls down at the top, and springBack animates it back on release.
 * onScrollChanged moves the zoom view for the parallax effect.
 */
package evnelia.com.evnelia.object;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * ScrollView whose content is a header (the zoom view) above a content view. When zoom is enabled
 * and the header has a fixed height, pulling down at the top makes the header taller, and it
 * springs back on release. With parallax on, the zoom view scrolls at half speed.
 */
public class PullToZoomScrollViewEx extends ScrollView {

    private LinearLayout root;
    private FrameLayout headerContainer;
    private View zoomView;
    private View contentView;
    private int headerHeight;
    private boolean isZoomEnabled = true;
    private boolean isParallax = true;
    /**
     * Y of the touch where the current pull began; -1 means no pull is anchored yet.
     */
    private float startY = -1;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new FrameLayout(getContext());
        root.addView(headerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // root is the ScrollView's one permitted child; adding any other child directly would
        // throw IllegalStateException.
        addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setZoomView(View zoomView) {
        // Only one zoom view at a time; it fills the header, so it stretches as the header grows.
        headerContainer.removeAllViews();
        this.zoomView = zoomView;
        headerContainer.addView(zoomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScrollContentView(View contentView) {
        // Removing the old content keeps root at the header plus one content view.
        if (this.contentView != null) {
            root.removeView(this.contentView);
        }
        this.contentView = contentView;
        root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * A positive height is the header's resting height, the one zooming starts from and returns
     * to. WRAP_CONTENT or MATCH_PARENT leaves the header unzoomable.
     */
    public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
        headerHeight = layoutParams.height;
        headerContainer.setLayoutParams(layoutParams);
    }

    public void setParallax(boolean isParallax) {
        this.isParallax = isParallax;
        if (!isParallax && zoomView != null) {
            // Clears the offset left by onScrollChanged, which would otherwise stay after parallax
            // is switched off.
            zoomView.setTranslationY(0);
        }
    }

    public void setZoomEnabled(boolean isZoomEnabled) {
        this.isZoomEnabled = isZoomEnabled;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (isParallax && zoomView != null) {
            // Moving the zoom view down by half the scroll makes it rise at half speed: scrolled
            // 100 px, it shifts 50 px down and so appears to move only 50 px up.
            zoomView.setTranslationY(t / 2f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isZoomEnabled && headerHeight > 0) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startY = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The anchor is taken on the first move seen at the top, so a drag that starts
                    // lower counts its pull from where the top was reached.
                    if (getScrollY() == 0) {
                        if (startY < 0) {
                            startY = ev.getY();
                        }
                        float pull = ev.getY() - startY;
                        if (pull > 0) {
                            // Half the finger distance goes to the header, so with a 300 px
                            // resting height a 120 px pull gives 360. Returning true keeps
                            // ScrollView from handling the move.
                            setHeaderHeight(headerHeight + (int) (pull / 2));
                            return true;
                        }
                        // An upward or zero pull restores the resting height and lets the move
                        // scroll normally.
                        setHeaderHeight(headerHeight);
                    } else {
                        startY = -1;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startY = -1;
                    if (headerContainer.getLayoutParams().height > headerHeight) {
                        springBack();
                    }
                    break;
            }
        }
        // Up and cancel also reach super, so ScrollView ends its own gesture.
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams layoutParams = headerContainer.getLayoutParams();
        // Skipping unchanged heights avoids a new layout pass on every move.
        if (layoutParams.height != height) {
            layoutParams.height = height;
            headerContainer.setLayoutParams(layoutParams);
        }
    }

    private void springBack() {
        ValueAnimator animator = ValueAnimator.ofInt(headerContainer.getLayoutParams().height, headerHeight);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
