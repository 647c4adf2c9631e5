/*
 * Shows a fixed "提交成功" screen with a back button and the body from the state layout; it makes no
 * requests and keeps no state.
 */
package com.pelmetor.app.dgw.fragment.mine;

import android.view.LayoutInflater;
import android.view.View;

import com.nt.app.uilib.BaseFragment;
import com.pelmetor.app.dgw.R;

/**
 * 提交状态
 */

public class PostStateFragment extends BaseFragment {


    @Override
    public void initView(View rootView, LayoutInflater inflater) {
        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().setTitle("提交成功");
    }


    @Override
    public int layoutId() {
        return R.layout.state;
    }


}
