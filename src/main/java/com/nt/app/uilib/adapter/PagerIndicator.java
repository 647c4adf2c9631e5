/*
 * Draws a centred row of dots for an AutoLoopViewPager, with the selected page's dot opaque white
 * and the others half transparent. The dot count is read from the pager's adapter on every measure
 * and draw. The page listener added by setViewPager repaints the row on each selection, so only
 * adapter changes need an explicit redraw.
 */
package com.nt.app.uilib.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.nt.app.uilib.utils.Utils;
import com.nt.app.uilib.widget.AutoLoopViewPager;

/**
 * A row of dots, one per page of its pager, the current one opaque.
 */
public class PagerIndicator extends View {

    private AutoLoopViewPager viewPager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private final int gap;

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = Utils.convertDIP2PX(context, 3);
        gap = Utils.convertDIP2PX(context, 6);
    }

    public void setViewPager(AutoLoopViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
    }

    /**
     * Call after the pager's adapter changed.
     */
    public void redraw() {
        requestLayout();
        invalidate();
    }

    private int count() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = count();
        // Each dot has a diameter of 2*radius, with a gap between neighbours; at density 2, radius
        // is 6 px and gap 12 px, so 4 dots give 4*12 + 3*12 = 84 px.
        int width = count == 0 ? 0 : count * 2 * radius + (count - 1) * gap;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(2 * radius + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        if (count == 0) {
            return;
        }
        // Taken modulo count so the highlighted index stays within 0..count-1.
        int current = viewPager.getCurrentItem() % count;
        // Starts at the centre of the first dot, which places the row, measured the same way as in
        // onMeasure, in the middle of the view's width.
        float x = (getWidth() - (count * 2 * radius + (count - 1) * gap)) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? 0xffffffff : 0x80ffffff);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
