// Stand-in for codbking PickTime's WheelView: a vertical wheel of item texts with the selected
// item in the middle, turned by drag and fling.
package com.codbking.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.codbking.widget.genview.WheelGeneralAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int itemHeight;
    private WheelGeneralAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private int textColor = 0xff999999;
    private int selectTextColor = 0xff333333;
    private boolean cyclic;
    /** How far the items are drawn below their resting place (the finger's pull). */
    private float offset;
    private float lastY;
    private int lastFlingY;
    private VelocityTracker velocityTracker;

    /** One step of a fling; at its end the wheel settles on the middle item. */
    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollBy(scroller.getCurrY() - lastFlingY);
                lastFlingY = scroller.getCurrY();
                postOnAnimation(this);
            } else {
                offset = 0;
                invalidate();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(density);
        scroller = new Scroller(context);
    }

    /** textColor for the other items, selectTextColor for the middle one. */
    public void setSelectTextColor(int textColor, int selectTextColor) {
        this.textColor = textColor;
        this.selectTextColor = selectTextColor;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int visibleItems) {
        this.visibleItems = visibleItems;
        requestLayout();
    }

    /** Shows the adapter's items in its text colour; keeps the selection inside the new items. */
    public void setViewAdapter(WheelGeneralAdapter adapter) {
        this.adapter = adapter;
        textColor = adapter.getTextColor();
        if (currentItem >= itemsCount()) {
            setCurrentItem(Math.max(0, itemsCount() - 1));
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Unlike the library's WheelView, which ignores an out-of-range index on a wheel that is not
     * cyclic, wraps it on a cyclic one and ignores any index while there are no items, this stub
     * stores the index as given.
     */
    public void setCurrentItem(int index) {
        removeCallbacks(flingStep);
        scroller.forceFinished(true);
        offset = 0;
        select(index);
        invalidate();
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void select(int index) {
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    /** Moves the items by dy pixels; the item nearest the middle becomes the selected one. */
    private void scrollBy(float dy) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        offset += dy;
        if (!cyclic) {
            offset = Math.max(-(count - 1 - currentItem) * itemHeight, Math.min(currentItem * itemHeight, offset));
        }
        int index = currentItem;
        while (offset > itemHeight / 2f) {
            offset -= itemHeight;
            index--;
        }
        while (offset < -itemHeight / 2f) {
            offset += itemHeight;
            index++;
        }
        select((index % count + count) % count);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemsCount();
        float centerY = getHeight() / 2f;
        paint.setColor(0xffdddddd);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        int range = getHeight() / itemHeight / 2 + 2;
        for (int k = -range; k <= range && count > 0; k++) {
            int index = currentItem + k;
            if (cyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            paint.setColor(k == 0 ? selectTextColor : textColor);
            float y = centerY + k * itemHeight + offset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(adapter.getItemText(index), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(flingStep);
                scroller.forceFinished(true);
                // a surrounding scroll view must not take the drag
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollBy(event.getY() - lastY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                lastFlingY = 0;
                scroller.fling(0, 0, 0, (int) velocityTracker.getYVelocity(), 0, 0, -itemHeight * 1000, itemHeight * 1000);
                velocityTracker.recycle();
                velocityTracker = null;
                flingStep.run();
                break;
        }
        lastY = event.getY();
        return true;
    }
}
