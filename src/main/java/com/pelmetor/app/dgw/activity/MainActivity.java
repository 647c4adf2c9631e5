/*
 * Hosts the three-tab home screen: a ViewPager of fragments driven by a bottom GridView of
 * icon-and-title tabs. choose keeps the tab highlight, call button, event and status-bar colour in
 * step with the current page. Tab clicks go through setCurrent, which lets only the first tab
 * through for guests and offers login for the others. The screen also calls the account's broker
 * number, holding it in a field while the CALL_PHONE permission request runs. It shows the
 * service-policy dialog until its flag is saved.
 */
package com.pelmetor.app.dgw.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.nt.app.uilib.activity.BaseActivity;
import com.nt.app.uilib.utils.FragmentUtil;
import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.MyApp;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.adapter.EnhancedAdapter;
import com.pelmetor.app.dgw.fragment.LoginFragment;
import com.pelmetor.app.dgw.fragment.WebViewFragment;
import com.pelmetor.app.dgw.fragment.main.Tab1Fragment;
import com.pelmetor.app.dgw.fragment.main.Tab2Fragment;
import com.pelmetor.app.dgw.fragment.main.Tab3Fragment;
import com.pelmetor.app.dgw.model.ChooseItem;
import com.pelmetor.app.dgw.model.EventModel;
import com.pelmetor.app.dgw.widgets.AppDialogBuilder;
import com.pelmetor.app.dgw.widgets.PolicyDialogBuilder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity
{
    /**
     * The length of titles also sets the pager page count, so it must match tabFragments.
     */
    private String[] titles = null;

    private ViewPager pager;
    private GridView gridView;
    private ImageView callView;

    private TabAdapter tabAdapter;
    /**
     * Fragments are created once, in tab order, and reused by SubPagerAdapter.
     */
    private List<Fragment> tabFragments;

    @Override
    protected void initLayout()
    {
        setContentView(R.layout.main);
    }

    @Override
    protected void initView()
    {
        pager = (ViewPager) findViewById(R.id.pager);
        gridView = (GridView) findViewById(R.id.tab);

        initTab();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addFinish();

        SharedPreferences share = getSharedPreferences("my_app", MODE_PRIVATE);

        // When the "reg" flag is set, the login screen opens in a new activity on top of this one.
        if (share.getBoolean("reg", false)) {

            FragmentUtil.navigateToInNewActivity(this, LoginFragment.class, null);
        }

        // Shown on each start until the policy dialog's button sets policy_flag.
        if (!share.getBoolean("policy_flag", false)) {
            showPolicy();
        }
    }


    /**
     * Keeps the number between makeCall and the permission callback, since tocall reads it from
     * here.
     */
    private String cellPhone;

    public void makeCall(String cellPhone) {
        if (TextUtils.isEmpty(cellPhone)) {
            Utils.showToast(this, "号码为空!");
            return;
        }
        if (cellPhone == null) {
            cellPhone = "";
        }
        this.cellPhone = cellPhone;
        // Request code 100 must match the check in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            //进行权限请求
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CALL_PHONE},100);

        } else {
            tocall();
        }
    }

    /**
     * Only reached after CALL_PHONE is confirmed granted, either directly in makeCall or in the
     * permission callback.
     */
    @SuppressLint("MissingPermission")
    private void tocall(){
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + cellPhone);
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 100){
            // An empty result array, as when the request is interrupted, is treated the same as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                tocall();
            }else{
                Utils.showToast(this, "请先设置权限");
            }
        }
    }

    private void initTab()
    {
        tabFragments = new ArrayList<>();
        tabFragments.add(new Tab1Fragment());
        tabFragments.add(new Tab2Fragment());
        tabFragments.add(new Tab3Fragment());

        titles = new String[]{"找工作", "我的赏金", "我"};
        int[] drawables = new int[]{R.drawable.tab_1, R.drawable.tab_2, R.drawable.tab_3};

        // A limit of 3 - 1 = 2 pages on each side keeps all three fragments alive, so switching
        // tabs does not recreate them.
        pager.setOffscreenPageLimit(titles.length - 1);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1)
            {

            }

            @Override
            public void onPageSelected(int index)
            {
                choose(index);
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }
        });

        SubPagerAdapter pagerAdapter = new SubPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        tabAdapter = new TabAdapter(this);

        // titles and drawables are indexed together, so both arrays need the same length.
        for (int i = 0; i < titles.length; i++)
        {
            ChooseItem item = new ChooseItem();
            item.setTitle(titles[i]);
            item.setDrawable(drawables[i]);

            tabAdapter.addItem(item);
        }

        gridView.setAdapter(tabAdapter);
        // One column per tab (3) lays the tabs out as a single row.
        gridView.setNumColumns(tabAdapter.getCount());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l)
            {
                setCurrent(index);
            }
        });

        callView = (ImageView) findViewById(R.id.call);
        callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Uses the broker phone of the current account; makeCall shows a toast if it is
                // empty.
                makeCall(MyApp.getInstance().getAccount().getBrokerPhone());
            }
        });

        // Highlights the first tab and hides the call button before any page-change event fires.
        choose(0);
    }

    /**
     * Called from the pager's page-change listener and once from initTab; marks only the tab at
     * position as checked and redraws the grid.
     */
    public void choose(int position)
    {
        for (int i = 0; i < tabAdapter.getCount(); i++) {

            if (i == position) {
                tabAdapter.getItem(i).setIsCheck(true);
            } else {
                tabAdapter.getItem(i).setIsCheck(false);
            }
        }

        // The call button and the EventModel broadcast belong only to the third tab (index 2).
        if (position == 2) {
            callView.setVisibility(View.VISIBLE);

        } else {
            callView.setVisibility(View.GONE);
        }

        tabAdapter.notifyDataSetChanged();

        if (position == 2) {
            EventModel model = new EventModel();
            model.fromClass = MainActivity.class;
            // Subscribers can tell from fromClass that the third tab has just been selected.
            EventBus.getDefault().post(model);
        }

        // Tab 0 gets a white status bar, tab 1 the primary colour and any other tab a fixed blue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (position == 0) {
                StatusBarCompat.setTranslucent(getWindow(), true);
                StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
            } else if (position == 1) {
                StatusBarCompat.setTranslucent(getWindow(), true);
                StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimary), true);
            } else {
                StatusBarCompat.setTranslucent(getWindow(), true);
                StatusBarCompat.setStatusBarColor(this, Color.parseColor("#1a9df2"), true);
            }
        }
    }

    public void setCurrent(int index)
    {
        // The first tab is open to everyone; other tabs require isLogin, otherwise a dialog offers
        // to open LoginFragment.
        if (index == 0 || MyApp.getInstance().isLogin()) {
            pager.setCurrentItem(index);

        } else {
            new AppDialogBuilder(this)
                    .setMessage("请先登录")
                    .setPositiveButton(R.string.cancel, null)
                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            FragmentUtil.navigateToInNewActivity(MainActivity.this, LoginFragment.class, null);
                        }
                    }).create().show();
        }
    }


    private class SubPagerAdapter extends FragmentPagerAdapter
    {
        public SubPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int i)
        {
            // Returns the pre-built instance instead of creating one, so each position maps to the
            // same fragment from tabFragments.
            return tabFragments.get(i);
        }

        @Override
        public int getCount()
        {
            return titles.length;
        }
    }

    private class TabAdapter extends EnhancedAdapter<ChooseItem>
    {

        public TabAdapter(Context context)
        {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position)
        {
            // The holder was attached in newView, so bindView relies on views coming from there.
            ViewHolder holder = (ViewHolder) view.getTag();

            ChooseItem item = getItem(position);

            holder.textView.setText(item.getTitle());
            holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, item.getDrawable(), 0, 0);

            // Selection mirrors ChooseItem.isCheck, which choose updates before
            // notifyDataSetChanged.
            holder.textView.setSelected(item.isCheck());
        }

        @Override
        protected View newView(Context context, int position, ViewGroup viewGroup)
        {
            View view;
            view = inflater.inflate(R.layout.item_tab, viewGroup, false);

            TextView textView = (TextView) view.findViewById(R.id.title);

            ViewHolder holder = new ViewHolder();
            holder.textView = textView;

            view.setTag(holder);
            return view;
        }
    }

    private class ViewHolder
    {
        public TextView textView;
    }

    private void showPolicy()
    {
        final PolicyDialogBuilder builder = new PolicyDialogBuilder(this);
        builder.setOnClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                builder.create().dismiss();

                Bundle bundle = new Bundle();
                bundle.putString("title", "服务协议、隐私条款");
                bundle.putString("url", "https://www.app-service.example:8080/api/basic/privacyClause");

                // Opens the service agreement and privacy terms page in WebViewFragment, passing
                // title and url through the bundle.
                FragmentUtil.navigateToInNewActivity(MainActivity.this, WebViewFragment.class, bundle);

                // Saving policy_flag here means the dialog is not shown on later launches once
                // this button is tapped.
                getSharedPreferences("my_app", MODE_PRIVATE).edit()
                        .putBoolean("policy_flag", true).commit();

            }
        });

        builder.show();
    }
}
