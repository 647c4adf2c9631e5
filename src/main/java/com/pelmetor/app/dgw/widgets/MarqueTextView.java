/*
 * A TextView that always reports itself focused, so marquee scrolling keeps running without real
 * focus.
 */
package com.pelmetor.app.dgw.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueTextView extends TextView {

    public MarqueTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueTextView(Context context) {
        super(context);

    }

    // 重写isFocused方法,控制跑马灯(TextVIew)
    @Override
    public boolean isFocused() {
        return true;
    }
}
