package it.app3.mercury.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off. While it is off, the pages keep their touches and
 * each sideways drag is reported once to the SwipeListener instead of turning the page.
 */
public class MercuryViewPager extends ViewPager {

    public interface SwipeListener {
        void onSwipeNotAllowed();
    }

    private boolean swipeEnabled = true;
    private SwipeListener swipeListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swipeReported;

    public MercuryViewPager(Context context) {
        this(context, null);
    }

    public MercuryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void setPagerSwipeStatus(boolean enabled) {
        swipeEnabled = enabled;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeEnabled ? super.onInterceptTouchEvent(event) : refuseSwipe(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled ? super.onTouchEvent(event) : refuseSwipe(event);
    }

    /**
     * Leaves the event to the page, reporting the first sideways drag of each gesture.
     */
    private boolean refuseSwipe(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swipeReported = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);
                if (!swipeReported && dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                    swipeReported = true;
                    if (swipeListener != null)
                        swipeListener.onSwipeNotAllowed();
                }
                break;
        }
        return false;
    }
}
