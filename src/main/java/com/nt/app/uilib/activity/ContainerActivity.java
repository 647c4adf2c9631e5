package com.nt.app.uilib.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelmetor.app.dgw.R;

/**
 * Host of FragmentUtil.navigateToInNewActivity: a BaseToolbar above the fragment named in the
 * intent, with its Bundle (null stays null) as arguments.
 */
public class ContainerActivity extends BaseActivity {

    public static final String EXTRA_FRAGMENT = "fragment";
    public static final String EXTRA_ARGS = "args";

    @Override
    protected void initLayout() {
        setContentView(R.layout.uilib_container);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addFinish();
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT),
                    getIntent().getBundleExtra(EXTRA_ARGS));
            getSupportFragmentManager().beginTransaction().add(R.id.uilib_content, fragment).commit();
        }
    }
}
