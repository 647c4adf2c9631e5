package com.nt.app.uilib.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.pelmetor.app.dgw.R;

/**
 * Host of FragmentUtil.navigateToInNewActivity: a BaseToolbar above the fragment named in the
 * intent, with its Bundle (null stays null) as arguments. Permission results of requests made for
 * the activity itself go on to that fragment.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A fragment's own request carries its index in the upper 16 bits and is answered by super.
        if ((requestCode >> 16) == 0)
            getSupportFragmentManager().findFragmentById(R.id.uilib_content).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
