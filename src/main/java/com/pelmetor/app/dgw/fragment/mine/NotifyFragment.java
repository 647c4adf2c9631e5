/*
 * Shows a settings screen with a single "版本更新" row; tapping the row starts an update check through
 * UpdateApk against a fixed update descriptor address. Nothing is kept between taps, so each tap
 * builds a new UpdateApk.
 */
package com.pelmetor.app.dgw.fragment.mine;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nt.app.uilib.BaseFragment;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.tools.UpdateApk;
import com.pelmetor.app.dgw.tools.ViewTool;

/**
 * 消息推送
 */

public class NotifyFragment extends BaseFragment {


    @Override
    public void initView(View rootView, LayoutInflater inflater) {
        rootView.setBackgroundColor(Color.WHITE);
        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().setTitle("消息推送");

        LinearLayout root = rootView.findViewById(R.id.root);
        TextView textView = ViewTool.addLeftRightText2(inflater, root, "版本更新");

        // The click listener goes on the returned TextView's parent so the whole row, not just the
        // text, responds to taps.
        View parent = (View) textView.getParent();

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateApk updateApk = new UpdateApk(getContext(), "https://www.app.example:8088/APP/update.xml");
                updateApk.checkAPP(true);
            }
        });

    }


    @Override
    public int layoutId() {
        return R.layout.scroll_with_title;
    }


}
