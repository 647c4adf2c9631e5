/*
 * Builds a form that moves the account from an old phone number to a new one. It has two number
 * fields, each with its own verification-code field and send-code button, and a confirm button.
 * Each send-code button posts its number to the getCode endpoint and, on a 200 reply, starts a
 * 60-second countdown shown on the button. The button's selected state locks it from the request
 * until the countdown ends or the request fails. Confirm validates all four fields locally, then
 * posts both numbers and both codes to changePhone. The activity closes once the success dialog is
 * tapped, and onDestroy cancels any running countdown.
 */
package com.pelmetor.app.dgw.fragment.mine;

import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ViewTool;

import java.util.HashMap;
import java.util.Map;

public class ChangePhoneFragment extends BaseFragment {

    /**
     * phone1 and code1 hold the old number and its code, and phone2 and code2 hold the new number
     * and its code; initView creates them and the request methods read them.
     */
    private EditText phone1, phone2, code2, code1;
    private TextView code1Btn, code2Btn;
    /**
     * Each is non-null only while its countdown runs; the timer clears its own field in onFinish,
     * and onDestroy cancels whatever is left.
     */
    private CountDownTimer count1Down, count2Down;


    @Override
    public void initView(View view, LayoutInflater inflater) {
        initLoadImg(null);
        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().setTitle("更换手机号");
        // Back hides the keyboard for each of the four inputs before finishing the activity.
        getToolbar().getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(phone1);
                hideSoftInput(phone2);
                hideSoftInput(code1);
                hideSoftInput(code2);
                getActivity().finish();
            }
        });
        LinearLayout root = (LinearLayout) view.findViewById(R.id.root);
        phone1 = ViewTool.addLeftRightEdit2(inflater, root, "原手机号");
        phone1.setGravity(Gravity.LEFT);
        phone1.setInputType(InputType.TYPE_CLASS_PHONE);
        View line = ViewTool.addEmpty(inflater, root, Utils.convertDIP2PX(getContext(), 1));
        line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));
        // addLeftRightEdit3 returns the input at index 0 and the send-code button at index 1, as
        // the casts below expect.
        TextView[] views = ViewTool.addLeftRightEdit3(inflater, root, "验证码　");
        code1 = (EditText) views[0];
        code1Btn = views[1];
        code1Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected button means a code request or countdown is already running, so
                // repeated taps are ignored.
                if (!code1Btn.isSelected())
                    getCode1(code1Btn);
            }
        });
        code1.setInputType(InputType.TYPE_CLASS_NUMBER);
        line = ViewTool.addEmpty(inflater, root, Utils.convertDIP2PX(getContext(), 1));
        line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));
        phone2 = ViewTool.addLeftRightEdit2(inflater, root, "新手机号");
        phone2.setGravity(Gravity.LEFT);
        phone2.setInputType(InputType.TYPE_CLASS_PHONE);
        line = ViewTool.addEmpty(inflater, root, Utils.convertDIP2PX(getContext(), 1));
        line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));
        views = ViewTool.addLeftRightEdit3(inflater, root, "验证码　");
        code2 = (EditText) views[0];
        code2Btn = views[1];
        code2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!code2Btn.isSelected())
                    getCode2(code2Btn);
            }
        });
        code2.setInputType(InputType.TYPE_CLASS_NUMBER);
        line = ViewTool.addEmpty(inflater, root, Utils.convertDIP2PX(getContext(), 1));
        line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));
        View btn = ViewTool.addBtnView(inflater, root, "确定");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });

    }

    private void count1Down() {
        // Using 60500 ms rather than 60000 puts the first tick at about 60500 ms remaining, so the
        // button starts at 60 (60500 / 1000). It then counts down to 1 before onFinish restores
        // the label.
        count1Down = new CountDownTimer(60500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 59480 ms remaining shows as 59.
                code1Btn.setText(String.format("%s", millisUntilFinished / 1000L));
            }

            @Override
            public void onFinish() {
                code1Btn.setText("获取验证码");
                // Clearing the selected flag lets the click handler in initView request a code
                // again.
                code1Btn.setSelected(false);
                count1Down.cancel();
                count1Down = null;
            }
        };
        count1Down.start();
    }

    private void count2Down() {
        count2Down = new CountDownTimer(60500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                code2Btn.setText(String.format("%s", millisUntilFinished / 1000L));
            }

            @Override
            public void onFinish() {
                code2Btn.setText("获取验证码");
                code2Btn.setSelected(false);
                count2Down.cancel();
                count2Down = null;
            }
        };
        count2Down.start();
    }

    private void getCode1(final View v) {
        // Only emptiness is checked before sending a code; the number's format is checked later,
        // in post.
        if (TextUtils.isEmpty(phone1.getText().toString().trim())) {
            Utils.showToast(getContext(), "请输入您的手机号");
            return;
        }
        // The button is locked before the request, so a second tap cannot send another code while
        // this one is pending.
        v.setSelected(true);
        showLoadImg();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone1.getText().toString().trim());
        postRequest("https://www.app-host.example:8080/api/user/getCode", params, new HttpCallBack<RespObj>() {
            @Override
            public void onfail() {
                v.setSelected(false);
                dismissLoadImg();
                Utils.showToast(getContext(), R.string.server_err);
            }

            @Override
            public void onSuccess(RespObj respObj) {
                dismissLoadImg();
                // The countdown starts only on code 200; any other code unlocks the button and
                // shows the server's message in a dialog.
                if (respObj.code == 200) {
                    count1Down();
                } else {
                    v.setSelected(false);
                    ViewTool.showDialogFailed(getContext(), respObj.message, null);
                }
            }
        });
    }

    /**
     * Follows the same flow as getCode1, but for the new number with its own button and timer.
     */
    private void getCode2(final View v) {
        if (TextUtils.isEmpty(phone2.getText().toString().trim())) {
            Utils.showToast(getContext(), "请输入您的手机号");
            return;
        }
        v.setSelected(true);
        showLoadImg();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone2.getText().toString().trim());
        postRequest("https://www.app-host.example:8080/api/user/getCode", params, new HttpCallBack<RespObj>() {
            @Override
            public void onfail() {
                v.setSelected(false);
                dismissLoadImg();
                Utils.showToast(getContext(), R.string.server_err);
            }

            @Override
            public void onSuccess(RespObj respObj) {
                dismissLoadImg();
                if (respObj.code == 200) {
                    count2Down();
                } else {
                    v.setSelected(false);
                    ViewTool.showDialogFailed(getContext(), respObj.message, null);
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: both numbers present, both
     * numbers valid by Utils.checkPhone, then both codes present. No request is sent unless all
     * six checks pass.
     */
    private void post() {
        hideSoftInput(phone1);
        hideSoftInput(phone2);
        hideSoftInput(code1);
        hideSoftInput(code2);
        if (TextUtils.isEmpty(phone1.getText().toString().trim())) {
            Utils.showToast(getContext(), "旧手机不能为空");
            return;
        }
        if (TextUtils.isEmpty(phone2.getText().toString().trim())) {
            Utils.showToast(getContext(), "新手机不能为空");
            return;
        }
        if (!Utils.checkPhone(phone1.getText().toString().trim())) {
            Utils.showToast(getContext(), "旧手机号码格式错误");
            return;
        }
        if (!Utils.checkPhone(phone2.getText().toString().trim())) {
            Utils.showToast(getContext(), "新手机号码格式错误");
            return;
        }
        if (TextUtils.isEmpty(code1.getText().toString().trim())) {
            Utils.showToast(getContext(), "旧手机验证码不能为空");
            return;
        }
        if (TextUtils.isEmpty(code2.getText().toString().trim())) {
            Utils.showToast(getContext(), "新手机验证码不能为空");
            return;
        }

        // The four fields are added to the map from Constant.makeParam, whereas the getCode
        // requests start from an empty HashMap.
        Map<String, String> params = Constant.makeParam();
        params.put("oldPhone", phone1.getText().toString().trim());
        params.put("oldCode", code1.getText().toString().trim());
        params.put("newPhone", phone2.getText().toString().trim());
        params.put("newCode", code2.getText().toString().trim());
        postRequest("https://www.app-host.example:8080/api/user/changePhone", params, new HttpCallBack<RespObj>() {
            @Override
            public void onfail() {
                showError();
            }

            @Override
            public void onSuccess(RespObj respObj) {
                dismissLoadImg();
                // The activity closes only after the success dialog is tapped; a non-200 reply
                // leaves the form and its input in place for another try.
                if (respObj.code == 200) {
                    ViewTool.showDialogSuccess(getContext(), respObj.message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    });
                } else {
                    ViewTool.showDialogFailed(getContext(), respObj.message, null);
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops pending ticks from writing to the buttons after the fragment is
        // destroyed.
        if (count1Down != null) {
            count1Down.cancel();
            count1Down = null;
        }
        if (count2Down != null) {
            count2Down.cancel();
            count2Down = null;
        }
    }

    @Override
    public int layoutId() {
        return R.layout.scroll_with_title;
    }
}
