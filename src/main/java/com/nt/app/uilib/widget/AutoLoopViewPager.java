/*
 * Turns a ViewPager on a timer by having one Runnable repost itself every INTERVAL ms while auto
 * scroll runs. startAutoScroll and stopAutoScroll set autoScroll and post or remove the pending
 * task. dispatchTouchEvent can pause the cycle on a press and resume it on release, and
 * stoppedByTouch records that the pause came from a touch.
 */
package com.nt.app.uilib.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that turns to the next page every few seconds, back to the first after the last.
 */
public class AutoLoopViewPager extends ViewPager {

    private static final int INTERVAL = 3000;

    private boolean autoScroll;
    private boolean stopScrollWhenTouch;
    private boolean stoppedByTouch;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With zero or one page there is nothing to turn to, but the task still reposts itself
            // so it can move on once pages exist. With 3 pages the order is 0, 1, 2, 0.
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            }
            postDelayed(this, INTERVAL);
        }
    };

    public AutoLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing the task first keeps a repeated start from queueing a second copy, which would
        // turn pages twice per interval.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, INTERVAL);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(scrollTask);
    }

    /**
     * When true, a touch pauses the auto scroll until the finger is lifted.
     */
    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN && autoScroll) {
                stoppedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
                stoppedByTouch = false;
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
