/*
 * Builds a screen for recommending friends. Two share buttons fetch a share link for the current
 * account and send it to a WeChat chat or the timeline, while a form or a contact import submits a
 * recommendation string. initView assembles the views and wires the listeners; requestShareUrl and
 * post each show the loader, send a POST request, and dismiss it on success before sharing or
 * showing a dialog. Contact import needs READ_CONTACTS, and once it is granted the screen opens
 * ContactFragment. Its chosen data comes back as an EventModel over EventBus and is passed to
 * post.
 */
package com.pelmetor.app.dgw.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.nt.app.uilib.utils.FragmentUtil;
import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.MyApp;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.fragment.mine.ContactFragment;
import com.pelmetor.app.dgw.fragment.money.RecommendHistory;
import com.pelmetor.app.dgw.model.EventModel;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ViewTool;
import com.pelmetor.app.dgw.tools.WXTool;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Map;

public class RecommendFragment extends BaseFragment {

    /**
     * Set in initView and read by the submit button and by post, which hides the keyboard for both
     * fields; they are null until initView runs.
     */
    EditText nameET;
    EditText phoneET;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy ties the subscription to the fragment's
        // lifetime, so only events posted between those calls reach onUserEvent, on the main
        // thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(EventModel event){
        // Events from any other sender are ignored; for ContactFragment results the bundle's data
        // string is used unchanged as the recommendation payload.
        if(event.fromClass==ContactFragment.class){
            post(event.bundle.getString("data"));
        }
    }

    @Override
    public void initView(View v, final LayoutInflater inflater) {
        v.findViewById(R.id.toolbar).setVisibility(View.GONE);
        initLoadImg(null);
        getToolbar().setTitle("一键推荐好友");
        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().addRightText("历史推荐", Color.WHITE, 14, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentUtil.navigateToInNewActivity(getActivity(), RecommendHistory.class,null);
            }
        });

       final LinearLayout root= (LinearLayout) v.findViewById(R.id.root);

        {
            // This row holds both share targets: button1 passes type 1 and button2 passes type 2,
            // which requestShareUrl turns into the chat and timeline scenes.
            View sv=inflater.inflate(R.layout.two_text,null);
            ImageView friendIcon=sv.findViewById(R.id.img);
            friendIcon.setImageResource(R.mipmap.share_wx);
            ImageView momentsIcon=sv.findViewById(R.id.image);
            sv.setBackgroundColor(Color.WHITE);

            momentsIcon.setImageResource(R.mipmap.share_wx_circle);
            TextView friendText=sv.findViewById(R.id.title1);
            friendText.setText("推荐到微信好友");


            TextView momentsText=sv.findViewById(R.id.title2);
            momentsText.setText("推荐到微信朋友圈");
            momentsText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_drak));

            sv.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestShareUrl(1);
                }
            });
            sv.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestShareUrl(2);
                }
            });
            root.addView(sv);
        }

        {
            int padding= Utils.convertDIP2PX(getContext(),10);
            ViewTool.addEmpty(inflater,root,padding);
            TextView textView=ViewTool.addIconText(inflater,root);
            textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_contact, 0,R.mipmap.icon_arror_right, 0);
            textView.setText("通讯录导入推荐");
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request code 100 must match the check in onRequestPermissionsResult, which
                    // opens ContactFragment after the user grants access; if access is already
                    // granted it opens directly.
                    if (ActivityCompat.checkSelfPermission(getContext(),
                            Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        //申请权限
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.READ_CONTACTS}, 100);

                    } else {
                        //权限已被授予
                        FragmentUtil.navigateToInNewActivity(getActivity(), ContactFragment.class,null);
                    }
                }
            });
            ViewTool.addEmpty(inflater,root,padding);
            // Focus goes to the contact row, so the name field added below does not start focused.
            textView.requestFocus();

            LinearLayout form=new LinearLayout(getContext());
            form.setOrientation(LinearLayout.VERTICAL);
            form.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(form);
            form.setBackgroundColor(Color.WHITE);
            nameET=ViewTool.addEditView(inflater,form,"请填写好友真实姓名",true);
            nameET.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_name, 0, 0, 0);

            phoneET=ViewTool.addEditView(inflater,form,"请填写好友手机号",true);
            phoneET.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_phone_gray, 0, 0, 0);
            phoneET.setInputType(InputType.TYPE_CLASS_PHONE);

            TextView post=ViewTool.addBtnView(inflater,form,"立即推荐");
            post.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the name is required and the phone may be empty, so Tom with 123 posts
                    // Tom-123, and Tom with no phone posts Tom-.
                    if(TextUtils.isEmpty(nameET.getText().toString())){
                        Utils.showToast(getContext(),"姓名不能为空!");
                    }else{
                        post(String.format("%s-%s",nameET.getText().toString(),phoneET.getText().toString()));
                    }
                }
            });
        }
    }

    /**
     * Type 1 shares to a WeChat chat session and any other value shares to the timeline. The link
     * and the hint text both come from the server's reply for the current account's id.
     */
    private void requestShareUrl(final int type){
        showLoadImg();
        Map<String,String> map= Constant.makeParam();
        map.put("id",MyApp.getInstance().getAccount().getId());
        postRequest("https://api.jobapp.example:8080/api/shareURL", map, new HttpCallBack<RespObj<ShareObj>>() {
            @Override
            public void onfail() {
                showError();
            }
            @Override
            public void onSuccess(RespObj<ShareObj> result) {
                dismissLoadImg();
                // A non-200 code shows the server message in a failure dialog and shares nothing.
                if(result.code==200){
                    String msg=result.data.hint;

                    if(type==1){
                        WXTool.shareUrl(getContext(),result.data.url,"打工在线",msg, SendMessageToWX.Req.WXSceneSession);
                    }else {
                        WXTool.shareUrl(getContext(),result.data.url,"打工在线",msg, SendMessageToWX.Req.WXSceneTimeline);
                    }
                }else {
                    ViewTool.showDialogFailed(getContext(),result.message,null);
                }
            }
        });
    }

    /**
     * Handles only request code 100. The grantResults array can be empty when the request is
     * interrupted, so its length is checked before the first entry is read.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意，执行操作
                FragmentUtil.navigateToInNewActivity(getActivity(), ContactFragment.class,null);
            } else {
                //用户不同意，提示设置权限
                Utils.showToast(getContext(),"请先设置权限");
            }
        }
    }

    /**
     * Both the manual form and the contact import path use this method. The payload goes as one
     * string under the data key, and the keyboard is hidden before the loader shows.
     */
    private void post(String data){
        hideSoftInput(nameET);hideSoftInput(phoneET);
        showLoadImg();
        Map<String,String> map= Constant.makeParam();
        map.put("data",data);
        postRequest("https://api.jobapp.example:8080/api/user/messageRecommend", map, new HttpCallBack<RespObj>() {
            @Override
            public void onfail() {
                showError();
            }
            @Override
            public void onSuccess(RespObj result) {
                dismissLoadImg();
                if(result.code==200){
                    // The success dialog's listener has an empty body, so the screen stays open
                    // and the form keeps its text.
                    ViewTool.showDialogSuccess(getContext(), result.message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                }else {
                    ViewTool.showDialogFailed(getContext(),result.message,null);
                }
            }
        });
    }

    @Override
    public int layoutId() {
        return R.layout.scroll_with_title;
    }

    /**
     * Holds the share link and the hint used as the share description; requestShareUrl reads both
     * from result.data.
     */
    private class ShareObj{
        String url;
        String hint;
    }
}
