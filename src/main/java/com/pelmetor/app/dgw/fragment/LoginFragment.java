/*
 * Builds a login screen that signs a user in either with phone and password or with phone and an
 * SMS code, switching between the two modes in place on one shared input field. initView assembles
 * the rows through ViewTool and wires every click, and the current mode lives in leftView's tag,
 * which post() reads to choose the request fields and endpoint. getCode() asks the server for an
 * SMS code and, on a 200 reply, countDown() locks the code button for about a minute through its
 * selected state. A successful login stores the returned account in MyApp, sends a package-scoped
 * finish broadcast and starts MainActivity.
 */
package com.pelmetor.app.dgw.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.pelmetor.app.dgw.MyApp;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.activity.MainActivity;
import com.pelmetor.app.dgw.model.PersonModel;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ViewTool;

import java.util.HashMap;
import java.util.Map;

public class LoginFragment extends BaseFragment {

    private EditText nameET;
    private EditText passET;
    /**
     * This is the same view as codeET[1]. Its selected flag acts as the lock that blocks repeat
     * code requests while one is pending or the countdown runs.
     */
    private TextView codeBtn;
    private ImageView checkView;
    private TextView titleView;

    /**
     * Non-null only while a countdown is running; both onFinish and onDestroy reset it to null.
     */
    private CountDownTimer countDown;

    @Override
    public int layoutId() {
        return R.layout.scrollview;
    }


    /**
     * Counts the code button down once a second, then restores its label and unselects it so
     * getCode can run again. With 60500 ms, the first tick shows 60500/1000 = 60 and the tick a
     * second later shows about 59500/1000 = 59, so the label starts at 60 and drops by one per
     * tick.
     */
    private void countDown() {
        countDown = new CountDownTimer(60500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                codeBtn.setText(String.format("%s", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                codeBtn.setText("获取验证码");
                codeBtn.setSelected(false);
                countDown.cancel();
                countDown = null;
            }
        };
        countDown.start();
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops further ticks from writing to codeBtn after the fragment is
        // destroyed.
        super.onDestroy();
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
    }

    /**
     * Validates the trimmed phone field, then posts it for an SMS code. v is marked selected
     * before the request so further taps are ignored. It is unselected again on network failure or
     * a non-200 reply, and stays selected through the countdown on success.
     */
    private void getCode(final View v) {
        if (TextUtils.isEmpty(nameET.getText().toString().trim())) {
            Utils.showToast(getContext(), "请输入您的手机号");
            return;
        }
        if (!Utils.checkPhone(nameET.getText().toString().trim())) {
            Utils.showToast(getContext(), "手机号码格式错误");
            return;
        }
        v.setSelected(true);
        showLoadImg();
        Map<String, String> params = new HashMap<>();
        params.put("phone", nameET.getText().toString().trim());
        postRequest("https://www.jobportal.example:8080/api/user/getCode", params, new HttpCallBack<RespObj>() {
            @Override
            public void onfail() {
                v.setSelected(false);
                dismissLoadImg();
                Utils.showToast(getContext(), R.string.server_err);
            }

            @Override
            public void onSuccess(RespObj obj) {
                dismissLoadImg();
                if (obj.code == 200) {
                    countDown();
                } else {
                    v.setSelected(false);
                    ViewTool.showDialogFailed(getContext(), obj.message, null);
                }
            }
        });
    }

    @Override
    public void initView(View convertView, LayoutInflater inflater) {
        convertView.setBackgroundColor(Color.WHITE);
        initLoadImg(null);
        // Status bar tinting is applied only on API 23 (M) and up; on older versions the status
        // bar is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarCompat.setTranslucent(getActivity().getWindow(), true);
            StatusBarCompat.setStatusBarColor(getActivity(), ContextCompat.getColor(getContext(), R.color.white), true);
        }
        getToolbar().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        getToolbar().setBackButton(R.mipmap.icon_close);
        getToolbar().addRightText("注册", ContextCompat.getColor(getContext(), R.color.blue), 14f, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), RegisterFragment.class, null);
            }
        });
        LinearLayout root = (LinearLayout) convertView.findViewById(R.id.root);
        titleView = ViewTool.addTitleView(inflater, root, "账号密码登录");
        nameET = ViewTool.addEditView(inflater, root, "请输入手机号", true);
        nameET.setInputType(InputType.TYPE_CLASS_PHONE);
        // The returned array is used as [0] the text input, [1] the code-request button and [2]
        // the show/hide eye icon, and every index below depends on that layout.
        final View[] codeET = ViewTool.addCodeView(inflater, root, "请输入密码", true);
        passET = (EditText) codeET[0];
        // The eye tag is "0" when the next tap should mask the text and "1" when it should reveal
        // it again.
        codeET[2].setTag("0");
        codeET[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codeET[2].getTag().equals("0")) {
                    ((ImageView) codeET[2]).setImageResource(R.mipmap.icon_eye_close);
                    passET.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    codeET[2].setTag("1");
                } else {
                    passET.setInputType(InputType.TYPE_CLASS_TEXT);
                    ((ImageView) codeET[2]).setImageResource(R.mipmap.icon_eye_open);
                    codeET[2].setTag("0");
                }
                // Puts the cursor back at the end of the text after the input type changes.
                passET.setSelection(passET.getText().length());
            }
        });
        codeBtn = (TextView) codeET[1];
        codeET[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected button means a request or countdown is already active, so the tap is
                // ignored.
                if (!v.isSelected())
                    getCode(v);
            }
        });
        ViewTool.addEmpty(inflater, root, Utils.convertDIP2PX(getContext(), 30));
        ViewTool.addBtnView(inflater, root, "登录").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
        TextView[] textViews = ViewTool.addTwoSide(inflater, root);
        textViews[0].setText("短信验证码登录");
        leftView = textViews[0];
        // Tag "1" means password mode and "0" means SMS-code mode. post() branches on this value,
        // so the tag must stay in step with the visible field.
        leftView.setTag("1");
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftView.getTag().toString().equals("1")) {
                    leftView.setText("密码登录");
                    leftView.setTag("0");
                    codeET[2].setVisibility(View.GONE);
                    codeET[1].setVisibility(View.VISIBLE);
                    // Code mode hides the eye, shows the code button and reuses passET with a
                    // numeric keyboard.
                    passET.setInputType(InputType.TYPE_CLASS_NUMBER);
                    passET.setHint("请输入验证码");
                } else {
                    leftView.setText("短信验证码登录");
                    leftView.setTag("1");
                    // Returning to password mode shows plain text and resets the eye to its open
                    // icon with tag "0", which matches the unmasked input.
                    passET.setInputType(InputType.TYPE_CLASS_TEXT);
                    codeET[2].setVisibility(View.VISIBLE);
                    codeET[1].setVisibility(View.GONE);
                    ((ImageView) codeET[2]).setImageResource(R.mipmap.icon_eye_open);
                    passET.setHint("请输入密码");
                    codeET[2].setTag("0");
                }
            }
        });
        textViews[1].setText("忘记密码?");
        textViews[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), ResetPassFragment.class, null);
            }
        });
        ViewTool.addEmpty(inflater, root, Utils.convertDIP2PX(getContext(), 30));
        View[] check = ViewTool.iconText(inflater, root);
        checkView = (ImageView) check[0];
        // Unchecked by default; post() refuses to log in until the user selects it.
        checkView.setSelected(false);
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkView.isSelected()) {
                    checkView.setImageResource(R.mipmap.icon_check_normal);
                    checkView.setSelected(false);
                } else {
                    checkView.setImageResource(R.mipmap.icon_check_press);
                    checkView.setSelected(true);
                }
            }
        });
        SpannableString ss = new SpannableString("我已阅读并同意《用户协议和隐私条款》");
        // "我已阅读并同意" is seven characters long, so index 7 is the 《 and only the bracketed agreement
        // title, from there to the end, is colored blue.
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.blue)), 7, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) check[1]).setText(ss);
        check[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("title", "用户协议和隐私条款");
                params.putString("url", "https://www.jobportal.example:8080/api/basic/privacyClause");
                FragmentUtil.navigateToInNewActivity(getActivity(), WebViewFragment.class, params);
            }
        });

        // If the stored "reg" flag is true, the register screen opens right away, the same way the
        // toolbar's right-hand text opens it.
        SharedPreferences sp = getActivity().getSharedPreferences("my_app", Context.MODE_PRIVATE);
        if (sp.getBoolean("reg", false)) {
            FragmentUtil.navigateToInNewActivity(getActivity(), RegisterFragment.class, null);
        }

    }

    /**
     * The mode switch created in initView; its tag holds the login mode that post() reads.
     */
    private TextView leftView;

    /**
     * Sends a login request. The agreement check runs first, then the mode tag picks the fields:
     * password mode sends telephone and loginpassword, and code mode sends telephone and code,
     * each to its own endpoint. Both modes require a non-empty number that passes checkPhone and a
     * non-empty second field, all checked after trim().
     */
    private void post() {
        if (!checkView.isSelected()) {
            ViewTool.showDialogFailed(getContext(), "请点击同意《用户协议和隐私条款》", null);
            return;
        }

        Map<String, String> params = Constant.makeParam();
        String url;
        if (leftView.getTag().toString().equals("1")) {
            if (TextUtils.isEmpty(nameET.getText().toString().trim())) {
                Utils.showToast(getContext(), "手机号不能为空");
                return;
            }
            if (!Utils.checkPhone(nameET.getText().toString().trim())) {
                Utils.showToast(getContext(), "手机号码格式错误");
                return;
            }
            if (TextUtils.isEmpty(passET.getText().toString().trim())) {
                Utils.showToast(getContext(), "密码不能为空");
                return;
            }
            params.put("telephone", nameET.getText().toString().trim());
            params.put("loginpassword", passET.getText().toString().trim());
            url = "https://www.jobportal.example:8080/api/user/siginInByPassword";
        } else {
            if (TextUtils.isEmpty(nameET.getText().toString().trim())) {
                Utils.showToast(getContext(), "手机号不能为空");
                return;
            }
            if (!Utils.checkPhone(nameET.getText().toString().trim())) {
                Utils.showToast(getContext(), "手机号码格式错误");
                return;
            }
            if (TextUtils.isEmpty(passET.getText().toString().trim())) {
                Utils.showToast(getContext(), "验证码不能为空");
                return;
            }
            params.put("telephone", nameET.getText().toString().trim());
            params.put("code", passET.getText().toString().trim());
            url = "https://www.jobportal.example:8080/api/user/siginInByCode";
        }
        showLoadImg();
        postRequest(url, params, new HttpCallBack<RespObj<PersonModel>>() {
            @Override
            public void onfail() {
                showError();
            }

            @Override
            public void onSuccess(RespObj<PersonModel> obj) {
                dismissLoadImg();
                if (obj.code == 200) {
                    // On success the account from obj.data is stored app-wide before MainActivity
                    // starts. A broadcast whose action is the package name plus ".finish" goes out
                    // to any receiver registered for it.
                    MyApp.getInstance().setAccount(obj.data);
                    getActivity().sendBroadcast(new Intent(getActivity().getPackageName() + ".finish"));
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    ViewTool.showDialogFailed(getContext(), obj.message, null);
                }
            }
        });
    }

}
