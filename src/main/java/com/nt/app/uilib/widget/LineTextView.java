/*
 * A TextView used as a tab. Choosing it turns the text blue and draws a 2 dp bar in the same blue
 * along its bottom edge. pos is a plain tag that lets the caller tell which tab was hit.
 */
package com.nt.app.uilib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nt.app.uilib.utils.Utils;

/**
 * A tab text with a position; when chosen it turns blue and is underlined.
 */
public class LineTextView extends TextView {

    private static final int CHOOSE_COLOR = 0xff1a9df2;
    private static final int NORMAL_COLOR = 0xff666666;

    private int pos;
    private boolean choose;
    private final Paint paint = new Paint();

    public LineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(CHOOSE_COLOR);
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
        setTextColor(choose ? CHOOSE_COLOR : NORMAL_COLOR);
        // Repaints the view so that onDraw adds or drops the underline for the new state.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar is drawn after super, so it lies over the bottom of the text area; at density 2
        // it covers the lowest 4 px.
        if (choose) {
            canvas.drawRect(0, getHeight() - Utils.convertDIP2PX(getContext(), 2), getWidth(), getHeight(), paint);
        }
    }
}
