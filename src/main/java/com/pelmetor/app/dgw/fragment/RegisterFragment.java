/*
 * Registers a new account by phone. The user requests an SMS code, fills in a name, a password and
 * an optional invite code, accepts the terms, and submits. getCode checks the phone, posts it, and
 * on success starts a 60-second countdown on the code button, whose selected state blocks repeat
 * requests. post checks every required field and the terms box before sending the register
 * request, and it finishes the activity after the success dialog. onPause saves the form text
 * except the password to the my_app preferences, initView restores it when the reg flag is set,
 * and onDestroy clears that flag.
 */
package com.pelmetor.app.dgw.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.nt.app.uilib.utils.FragmentUtil;
import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ViewTool;

import java.util.HashMap;
import java.util.Map;

public class RegisterFragment extends BaseFragment {

    EditText phoneET;
    EditText codeET;
    EditText nameET;
    EditText passET;
    EditText yqmET;
    /**
     * Its selected state acts as a lock. It is true while a code request or countdown runs, and
     * false again on failure or when the countdown ends.
     */
    private TextView codeBtn;
    private TextView postBtn;
    private ImageView checkView;
    /**
     * Non-null only while a countdown runs; onFinish and onDestroy both cancel it and set it back
     * to null.
     */
    private CountDownTimer countDown;
    /**
     * Opened in initView; onPause and onDestroy use it, so both depend on initView having run
     * first.
     */
    SharedPreferences loginshare;

    private void countDown(){
        // The extra 500 ms makes the first tick show 60 rather than 59, since 60500/1000 is 60.
        // Later ticks drop by one each second until onFinish restores the label.
        countDown = new CountDownTimer(60500, 1000) {

            public void onTick(long millisUntilFinished) {
                codeBtn.setText(String.format("%s",millisUntilFinished/1000));
            }

            public void onFinish() {
                codeBtn.setText("获取验证码");
                // Clearing the selection lets the click listener in initView call getCode again.
                codeBtn.setSelected(false);
                countDown.cancel();
                countDown=null;
            }
        };
        countDown.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(countDown!=null){
            countDown.cancel();
            countDown=null;
        }
        // This runs after onPause has set the flag to true, so a normal destroy drops the saved
        // draft; the draft is only restored if the fragment is rebuilt without onDestroy having
        // run.
        loginshare.edit().putBoolean("reg", false).commit();
    }

    /**
     * v is the code button. It is selected before the request so a second tap is ignored. It is
     * unselected again on network failure or a non-200 reply, and stays selected through the
     * countdown on success.
     */
    private void getCode(final View v){
        if(TextUtils.isEmpty(phoneET.getText().toString().trim())){
            Utils.showToast(getContext(),"请输入您的手机号");
            return;
        }
        if(!Utils.checkPhone(phoneET.getText().toString().trim())){
            Utils.showToast(getContext(),"手机号码格式错误");
            return;
        }
        v.setSelected(true);
        showLoadImg();
        // Unlike the other requests, this map starts empty rather than from Constant.makeParam, so
        // only the phone is sent.
        Map<String,String> map=new HashMap<>();
        map.put("phone",phoneET.getText().toString().trim());
        postRequest("https://api.jobapp.example:8080/api/user/getCode", map, new HttpCallBack<RespObj>() {
            @Override
            public void onfail() {
                v.setSelected(false);
                dismissLoadImg();
                Utils.showToast(getContext(), R.string.server_err);
            }
            @Override
            public void onSuccess(RespObj result) {
                dismissLoadImg();
                if(result.code==200){
                    countDown();
                }else {
                    v.setSelected(false);
                    ViewTool.showDialogFailed(getContext(),result.message,null);
                }
            }
        });
    }

    @Override
    public void initView(View v, LayoutInflater inflater) {
        loginshare = getActivity().getSharedPreferences("my_app", Context.MODE_PRIVATE);
        v.setBackgroundColor(Color.WHITE);
        // The status bar is styled only on API 23 and later; older versions keep their default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarCompat.setTranslucent(getActivity().getWindow(), true);
            StatusBarCompat.setStatusBarColor(getActivity(), ContextCompat.getColor(getContext(), R.color.white), true);
        }
        getToolbar().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        getToolbar().setBackButton(R.mipmap.icon_back);
        // The custom back handler hides the keyboard for every field before it finishes the
        // activity.
        getToolbar().getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(phoneET);
                hideSoftInput(codeET);
                hideSoftInput(nameET);
                hideSoftInput(passET);
                hideSoftInput(yqmET);
                getActivity().finish();
            }
        });
        initLoadImg(null);

        LinearLayout root= (LinearLayout) v.findViewById(R.id.root);
        ViewTool.addTitleView(inflater,root,"注册");
        phoneET=ViewTool.addEditView(inflater,root,"请输入手机号",true);
        phoneET.setInputType(InputType.TYPE_CLASS_PHONE);
        // addCodeView returns the edit field, the button and an image view at index 2. Here the
        // image is hidden, while the password row below uses it as the visibility toggle.
        View[] codes=ViewTool.addCodeView(inflater,root,"请输入手机验证码",true);
        codeET=(EditText) codes[0];
        codeET.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeBtn=(TextView)codes[1];
        codes[2].setVisibility(View.GONE);
        codeBtn.setVisibility(View.VISIBLE);
        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!view.isSelected())
                    getCode(view);
            }
        });

        nameET=ViewTool.addEditView(inflater, root, "请输入姓名",true);

        final View[] pass=ViewTool.addCodeView(inflater, root, "请输入密码",true);
        passET=(EditText)pass[0];
        // With tag 0 the next tap masks the text and shows the closed-eye icon; with tag 1 it
        // unmasks the text. Each tap flips both the tag and the input type.
        pass[2].setTag("0");
        pass[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pass[2].getTag().equals("0")){
                    pass[2].setTag("1");
                    passET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ((ImageView)pass[2]).setImageResource(R.mipmap.icon_eye_close);
                }else{
                    pass[2].setTag("0");
                    passET.setInputType(InputType.TYPE_CLASS_TEXT);
                    ((ImageView)pass[2]).setImageResource(R.mipmap.icon_eye_open);
                }
                // Changing the input type moves the cursor, so it is put back at the end of the
                // text.
                passET.setSelection(passET.getText().length());
            }
        });

        yqmET=ViewTool.addEditView(inflater,root,"请输入邀请码（非必填）",true);

        ViewTool.addEmpty(inflater,root,Utils.convertDIP2PX(getContext(),30));
        postBtn=ViewTool.addBtnView(inflater,root,"注册");
        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
        ViewTool.addEmpty(inflater,root,Utils.convertDIP2PX(getContext(),30));
        View[] checks=ViewTool.iconText(inflater,root);
        checkView=(ImageView)checks[0];
        checkView.setSelected(false);
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkView.isSelected()){
                    checkView.setImageResource(R.mipmap.icon_check_normal);
                    checkView.setSelected(false);
                    postBtn.setEnabled(false);
                    postBtn.setBackgroundResource(R.drawable.btn_disenable);
                }else {
                    checkView.setImageResource(R.mipmap.icon_check_press);
                    checkView.setSelected(true);
                    postBtn.setEnabled(true);
                    postBtn.setBackgroundResource(R.drawable.btn_blue);
                }
            }
        });
        // The register button starts disabled and is enabled only while the terms checkbox is
        // selected; post checks the box again anyway.
        postBtn.setEnabled(false);
        postBtn.setBackgroundResource(R.drawable.btn_disenable);
        SpannableString sp=new SpannableString("我已阅读并同意《用户协议和隐私条款》");
        ForegroundColorSpan blueSpan=new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.blue));
        // Index 7 is where the bracketed title begins, so the first seven characters keep the
        // default color and the rest turn blue.
        sp.setSpan(blueSpan,7,sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView)checks[1]).setText(sp);
        checks[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle=new Bundle();
                bundle.putString("title","注册条款");
                bundle.putString("url","https://api.jobapp.example:8080/api/basic/privacyClause");
                FragmentUtil.navigateToInNewActivity(getActivity(),WebViewFragment.class,bundle);
            }
        });

        // Restores the draft saved in onPause; the password is not among the restored fields
        // because onPause removes it instead of saving it.
        if(loginshare.getBoolean("reg", false)){
            codeET.setText(loginshare.getString("reg_code", ""));
            codeET.setSelection(codeET.getText().length());
            phoneET.setText(loginshare.getString("reg_phone", ""));
            phoneET.setSelection(phoneET.getText().length());
            nameET.setText(loginshare.getString("reg_name", ""));
            nameET.setSelection(nameET.getText().length());
            yqmET.setText(loginshare.getString("reg_yqm", ""));
            yqmET.setSelection(yqmET.getText().length());
        }

    }

    /**
     * The checks run in order and stop at the first failure with a toast: empty phone, phone
     * format, code, name, password, then the terms box. The invite code may be empty and is still
     * sent.
     */
    private void post(){
        if(TextUtils.isEmpty(phoneET.getText().toString().trim())){
            Utils.showToast(getContext(),"手机号不能为空");
            return;
        }
        if(!Utils.checkPhone(phoneET.getText().toString().trim())){
            Utils.showToast(getContext(),"手机号码格式错误");
            return;
        }
        if(TextUtils.isEmpty(codeET.getText().toString().trim())){
            Utils.showToast(getContext(),"手机验证码不能为空");
            return;
        }
        if(TextUtils.isEmpty(nameET.getText().toString().trim())){
            Utils.showToast(getContext(),"姓名不能为空");
            return;
        }
        if(TextUtils.isEmpty(passET.getText().toString().trim())){
            Utils.showToast(getContext(),"密码不能为空");
            return;
        }
        if(!checkView.isSelected()){
            Utils.showToast(getContext(),"请勾选隐私条款");
            return;
        }
        showLoadImg();
        Map<String,String> map= Constant.makeParam();
        map.put("telephone",phoneET.getText().toString().trim());
        map.put("code",codeET.getText().toString().trim());
        map.put("username",nameET.getText().toString().trim());
        map.put("loginpassword",passET.getText().toString().trim());
        map.put("recommendcode",yqmET.getText().toString().trim());
        postRequest("https://api.jobapp.example:8080/api/user/register", map, new HttpCallBack<RespObj>() {
            @Override
            public void onfail() {
                showError();
            }
            @Override
            public void onSuccess(RespObj result) {
                dismissLoadImg();
                if(result.code==200){
                    // The activity finishes only when the user clicks the success dialog's button.
                    ViewTool.showDialogSuccess(getContext(), result.message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            getActivity().finish();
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
        return R.layout.scrollview;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves every field except the password and removes any earlier reg_pass entry, so no
        // password is kept under that key; commit writes the values synchronously.
        SharedPreferences.Editor editor = loginshare.edit();
        editor.putBoolean("reg", true);

        editor.putString("reg_code", codeET.getText().toString());
        editor.putString("reg_phone", phoneET.getText().toString());
        editor.putString("reg_name", nameET.getText().toString());
        editor.remove("reg_pass");
        editor.putString("reg_yqm", yqmET.getText().toString());
        editor.commit();
    }
}
