/*
 * Contact screen: a row that dials a support number taken from MyApp, a divider, a message-board
 * label, a text area and a submit button. The button passes the trimmed text to post(), which
 * rejects empty input and then sends it. On a 200 response the activity finishes once the success
 * dialog is confirmed; other codes show the server message and keep the screen.
 */
package com.pelmetor.app.dgw.fragment.mine;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.MyApp;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ViewTool;

import java.util.Map;

/**
 * 小秘书
 */

public class SecretaryFragment extends BaseFragment {

    EditText editText;

    @Override
    public void initView(View rootView, LayoutInflater inflater) {
        initLoadImg(null);
        rootView.setBackgroundColor(Color.WHITE);
        getToolbar().setBackButton(R.mipmap.icon_back_white);
        // Back hides the keyboard for the message field before finishing, since the text area may
        // still hold focus.
        getToolbar().getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput(editText);
                getActivity().finish();
            }
        });

        getToolbar().setTitle("小秘书");

        LinearLayout root = rootView.findViewById(R.id.root);
        TextView textView = ViewTool.addLeftRightText(inflater, root, "一键拨号联系客服");
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_call, 0);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is read from MyApp.getRule(4) at tap time, so it reflects whatever
                // value the app holds at that moment.
                makeCall(MyApp.getInstance().getRule(4));
            }
        });
        ViewTool.addEmpty(inflater, root, Utils.convertDIP2PX(getContext(), 1)).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));

        ViewTool.addLeftRightText(inflater, root, "留言板").setBackgroundColor(Color.TRANSPARENT);

        editText = ViewTool.addtAreaInput(root);
        editText.setHint("请输入您的意见信息，不超过50字");

        ViewTool.addBtnView(inflater, root, "提 交").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                post(editText.getText().toString().trim());
            }
        });


    }


    private void post(String value) {
        // Text that is empty after trimming only raises a toast; no request starts and the loader
        // is not shown.
        if (TextUtils.isEmpty(value)) {
            Utils.showToast(getContext(), "请输入意见");
            return;
        }
        showLoadImg();

        Map<String, String> map = Constant.makeParam();
        map.put("message", value);
        // Sends the common parameters from Constant.makeParam plus the message; a transport
        // failure switches to BaseFragment's error display.
        postRequest("https://www.app.example:8080/api/user/leaveMessage", map, new HttpCallBack<RespObj>() {
            @Override
            public void onfail() {
                showError();
            }

            @Override
            public void onSuccess(RespObj obj) {
                dismissLoadImg();
                if (obj.code == 200) {
                    ViewTool.showDialogSuccess(getContext(), obj.message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    });
                } else {
                    ViewTool.showDialogFailed(getContext(), obj.message, null);
                }

            }
        });


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int layoutId() {
        return R.layout.scroll_with_title;
    }


}
