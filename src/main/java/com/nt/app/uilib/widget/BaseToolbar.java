/*
 * Builds its three children in code inside a RelativeLayout: a back ImageView at the left edge, a
 * title centred in the bar, and a horizontal LinearLayout pinned to the right edge. That layout
 * collects the texts from addRightText in call order. Callers set the title and actions after
 * construction.
 */
package com.nt.app.uilib.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nt.app.uilib.utils.Utils;

/**
 * Title bar: back button on the left (hidden until setBackButton), centred title, texts on the
 * right.
 */
public class BaseToolbar extends RelativeLayout {

    private ImageView backView;
    private TextView titleView;
    private LinearLayout rightLayout;

    public BaseToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = Utils.convertDIP2PX(context, 12);

        backView = new ImageView(context);
        backView.setPadding(padding, 0, padding, 0);
        backView.setVisibility(GONE);
        // This cast requires the toolbar's context to be an Activity; finishing it closes the
        // screen that holds the toolbar.
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
        // Matching the bar's height, with 12 dp of padding on each side, gives the icon a touch
        // target larger than the image itself.
        addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        titleView.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred on the whole bar, independent of the back button and the right-hand texts, so it
        // does not shift when either is shown or added.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        rightLayout = new LinearLayout(context);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightLayout, rightParams);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Shows the back button with this icon; a tap finishes the activity unless getBackView()
     * gets another listener.
     */
    public void setBackButton(int resId) {
        backView.setImageResource(resId);
        backView.setVisibility(VISIBLE);
    }

    public View getBackView() {
        return backView;
    }

    public void addRightText(String text, int color, float sizeSp, OnClickListener listener) {
        // Each call appends one more text after any added earlier. Each text is full height, has
        // 12 dp of side padding and centres its label.
        TextView textView = new TextView(getContext());
        int padding = Utils.convertDIP2PX(getContext(), 12);
        textView.setPadding(padding, 0, padding, 0);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(sizeSp);
        textView.setOnClickListener(listener);
        rightLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
}
