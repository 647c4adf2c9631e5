package com.nt.app.uilib.activity;

import android.view.View;

import com.pelmetor.app.dgw.R;

/**
 * Host of FragmentUtil.popUpWindow: the fragment over a dimmed view of the screen below (the
 * theme is translucent), without the toolbar.
 */
public class PopUpActivity extends ContainerActivity {

    @Override
    protected void initView() {
        findViewById(R.id.uilib_toolbar).setVisibility(View.GONE);
        findViewById(R.id.uilib_root).setBackgroundColor(0x80000000);
    }
}
