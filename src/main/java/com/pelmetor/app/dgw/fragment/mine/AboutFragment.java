/*
 * Shows a white scrolling page with a fixed title, whose body is a single padded text view filled
 * from MyApp.getRule(3) when the view is built.
 */
package com.pelmetor.app.dgw.fragment.mine;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.MyApp;
import com.pelmetor.app.dgw.R;

public class AboutFragment extends BaseFragment {
    @Override
    public int layoutId() {
        return R.layout.scroll_with_title;
    }

    @Override
    public void initView(View v, LayoutInflater layoutInflater) {
        v.setBackgroundColor(0xFFFFFFFF);
        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().setTitle("关于我们");
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.root);
        TextView textView = new TextView(getContext());
        // The text is only read here, so the page shows whatever MyApp holds at that moment and is
        // not refreshed later.
        textView.setText(MyApp.getInstance().getRule(3));
        textView.setTextSize(14);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));
        // 10dp is converted to pixels for the current display and used on all four sides.
        int padding = Utils.convertDIP2PX(getContext(), 10);
        textView.setPadding(padding, padding, padding, padding);
        linearLayout.addView(textView);
    }
}
