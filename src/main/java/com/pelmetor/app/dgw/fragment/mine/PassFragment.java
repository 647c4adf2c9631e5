/*
 * Lets the user change their password. initView adds three password fields, each followed by a
 * one-pixel divider, and then a confirm button, in that order, to the root LinearLayout. The
 * button calls post(), which hides the keyboard, validates locally, then sends the old and new
 * passwords with the account telephone. A 200 response shows a success dialog whose button
 * finishes the activity; any other code shows the server message and keeps the form.
 */
package com.pelmetor.app.dgw.fragment.mine;

import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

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
 * 修改密码
 */

public class PassFragment extends BaseFragment {


    EditText pass1;
    EditText pass2;
    EditText pass3;

    @Override
    public void initView(View rootView, LayoutInflater inflater) {

        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().setTitle("修改密码");

        // Overrides the toolbar back action so the keyboard is hidden for each field before the
        // activity finishes.
        getToolbar().getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput(pass1);
                hideSoftInput(pass2);
                hideSoftInput(pass3);
                getActivity().finish();
            }
        });


        initLoadImg(null);

        LinearLayout root = rootView.findViewById(R.id.root);

        pass1 = ViewTool.addLeftRightEdit2(inflater, root, "旧密码　　");
        pass1.setGravity(Gravity.LEFT);
        // Combining TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD masks the input; the
        // variation alone would not select the text class.
        pass1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Divider 1 dp tall, converted to pixels and tinted gray_1.
        ViewTool.addEmpty(inflater, root, Utils.convertDIP2PX(getContext(), 1)).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));

        pass2 = ViewTool.addLeftRightEdit2(inflater, root, "新密码　　");
        pass2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pass2.setGravity(Gravity.LEFT);

        ViewTool.addEmpty(inflater, root, Utils.convertDIP2PX(getContext(), 1)).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));

        pass3 = ViewTool.addLeftRightEdit2(inflater, root, "确认新密码");
        pass3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pass3.setGravity(Gravity.LEFT);

        ViewTool.addEmpty(inflater, root, Utils.convertDIP2PX(getContext(), 1)).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));

        ViewTool.addBtnView(inflater, root, "确定").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                post();
            }
        });

    }

    private void post() {
        hideSoftInput(pass1);
        hideSoftInput(pass2);
        hideSoftInput(pass3);

        // Checks run in field order and stop at the first failure, each with its own toast, so the
        // user sees one message at a time.
        if (TextUtils.isEmpty(pass1.getText().toString().trim())) {
            Utils.showToast(getContext(), "旧密码不能为空");
            return;
        }
        if (TextUtils.isEmpty(pass2.getText().toString().trim())) {
            Utils.showToast(getContext(), "新密码不能为空");
            return;
        }
        if (TextUtils.isEmpty(pass3.getText().toString().trim())) {
            Utils.showToast(getContext(), "确认新密码不能为空");
            return;
        }
        // Compared after trimming, so "abc " and "abc" count as equal, and the trimmed "abc" is
        // what gets sent.
        if (!pass2.getText().toString().trim().equals(pass3.getText().toString().trim())) {
            Utils.showToast(getContext(), "新密码与确认新密码不一致");
            return;
        }
        Map<String, String> map = Constant.makeParam();
        // Reads the telephone from the app's current account, so an account must be present when
        // the form is submitted.
        map.put("telephone", MyApp.getInstance().getAccount().getTelephone());
        map.put("oldPassword", pass1.getText().toString().trim());
        map.put("newPassword", pass2.getText().toString().trim());

        postRequest("https://www.app.example:8080/api/user/changePassword", map, new HttpCallBack<RespObj>() {
            @Override
            public void onfail() {
                // A transport failure switches to BaseFragment's error display.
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
