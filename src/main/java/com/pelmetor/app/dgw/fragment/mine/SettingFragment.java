/*
 * Builds a white settings screen by stacking rows into the layout's root LinearLayout through
 * ViewTool helpers, with spacer views tinted in the main background color between them. Most rows
 * open another fragment in a new activity through FragmentUtil. The version row starts an update
 * check instead, and the terms row opens a WebViewFragment with a title and url bundle. The logout
 * button asks for confirmation, then clears the account, sends a finish broadcast and opens the
 * login screen.
 */
package com.pelmetor.app.dgw.fragment.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.utils.FragmentUtil;
import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.MyApp;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.fragment.LoginFragment;
import com.pelmetor.app.dgw.fragment.WebViewFragment;
import com.pelmetor.app.dgw.tools.UpdateApk;
import com.pelmetor.app.dgw.tools.ViewTool;
import com.pelmetor.app.dgw.widgets.AppDialogBuilder;

public class SettingFragment extends BaseFragment{

    /**
     * Returns the package's versionName. It falls back to "0" if the package
     * lookup throws NameNotFoundException.
     */
    private String getVersionName(Context ctx)
    {
        // The "0" default is what comes back when the package lookup throws; otherwise the value
        // read from PackageInfo replaces it.
        String versionName = "0";
        try {
            PackageManager pm = ctx.getPackageManager();
            // Flags 0 ask for no extra package details; only versionName is read from the result.
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionName = pi.versionName;//版本名
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void initView(View view, LayoutInflater inflater) {
        view.setBackgroundColor(Color.WHITE);
        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().setTitle("设置");

        LinearLayout root = (LinearLayout)view.findViewById(R.id.root);
        // The row listeners below are set on the returned TextView's parent view rather than on
        // the TextView itself, so the click target is that parent.
        TextView button1 = ViewTool.addLeftRightText2(inflater, root, "更换手机号码");
        // Only the rows that navigate get the right-hand arrow drawable; the version row does not.
        button1.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.icon_arror_right,0);
        ((View)button1.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentUtil.navigateToInNewActivity(getActivity(), ChangePhoneFragment.class, null);
            }
        });

        // The thin separators pass 2 straight to addEmpty. The wider group gaps pass 10 through
        // Utils.convertDIP2PX first, so only the wider gaps depend on that conversion.
        View tmpView = ViewTool.addEmpty(inflater, root, 2);
        tmpView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.main_bg));

        TextView button2 = ViewTool.addLeftRightText2(inflater, root, "修改密码");
        button2.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.icon_arror_right,0);
        ((View)button2.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentUtil.navigateToInNewActivity(getActivity(), PassFragment.class, null);
            }
        });

        tmpView = ViewTool.addEmpty(inflater, root, Utils.convertDIP2PX(getContext(), 10));
        tmpView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.main_bg));

        TextView button3 = ViewTool.addLeftRightText2(inflater, root, "小秘书");
        button3.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.icon_arror_right,0);
        ((View)button3.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentUtil.navigateToInNewActivity(getActivity(), SecretaryFragment.class, null);
            }
        });

        tmpView = ViewTool.addEmpty(inflater, root, 2);
        tmpView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.main_bg));


        TextView button4 = ViewTool.addLeftRightText2(inflater, root, "版本号");
        // The returned TextView shows the package versionName from getVersionName in gray, for
        // example "0" when the lookup failed.
        button4.setText(getVersionName(getContext()));
        button4.setTextColor(ContextCompat.getColor(root.getContext(), R.color.text_gray));
        ((View)button4.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new UpdateApk is built on every tap with the update descriptor address, and
                // then checkAPP(true) is called on it.
                UpdateApk update = new UpdateApk(getContext(), "https://www.app-server.example:8088/APP/update.xml");
                update.checkAPP(true);
            }
        });

        tmpView = ViewTool.addEmpty(inflater, root, 2);
        tmpView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.main_bg));
        TextView button5 = ViewTool.addLeftRightText2(inflater, root, "关于我们");
        ((View)button5.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentUtil.navigateToInNewActivity(getActivity(), AboutFragment.class, null);
            }
        });
        button5.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.icon_arror_right,0);

        tmpView = ViewTool.addEmpty(inflater, root, 2);
        tmpView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.main_bg));
        TextView button6 = ViewTool.addLeftRightText2(inflater, root, "服务协议、隐私条款");
        ((View)button6.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WebViewFragment receives its title and page through the "title" and "url" bundle
                // keys.
                Bundle data = new Bundle();
                data.putString("title", "服务协议、隐私条款");
                data.putString("url", "https://www.app-server.example:8080/api/basic/privacyClause");
                FragmentUtil.navigateToInNewActivity(getActivity(), WebViewFragment.class, data);
            }
        });
        button6.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.icon_arror_right,0);

        // A wider spacer separates the list rows from the logout button below.
        ViewTool.addEmpty(inflater, root, Utils.convertDIP2PX(getContext(), 10)).setBackgroundColor(
                ContextCompat.getColor(getContext(), R.color.main_bg));

        // Unlike the rows above, this listener is set on the button itself, not on its parent.
        TextView button_ok = ViewTool.addBtnView(inflater,root,"退 出");
        button_ok.setBackgroundColor(Color.WHITE);
        button_ok.setTextSize(16);
        button_ok.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppDialogBuilder builder = new AppDialogBuilder(getContext());
                builder.setMessage("确定退出吗?")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Order matters here. The account is cleared first, then a
                                // broadcast is sent whose action is the package name plus
                                // ".finish" (package "a.b" gives "a.b.finish"), and only then is
                                // login opened in a new activity.
                                MyApp.getInstance().setAccount(null);
                                getActivity().sendBroadcast(new Intent(getActivity().getPackageName()
                                        + ".finish"));
                                FragmentUtil.navigateToInNewActivity(getActivity(), LoginFragment.class, null);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create().show();
            }
        });
    }

    @Override
    public int layoutId() {
        // initView casts R.id.root from this layout to a LinearLayout, so the layout must provide
        // a LinearLayout with that id.
        return R.layout.scroll_with_title;
    }
}
