/*
 * Salary lookup: the list header holds an ID-card field, a password field and a query button. The
 * button hides the keyboard and calls post(), which validates both fields and sends them with the
 * account telephone. A 200 response replaces the list with the returned month entries, which
 * ItemAdapter renders as a year-month label and a plus-prefixed amount. A toolbar link opens the
 * password reset screen in a new activity.
 */
package com.pelmetor.app.dgw.fragment.mine;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.nt.app.uilib.utils.FragmentUtil;
import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.MyApp;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.adapter.EnhancedAdapter;
import com.pelmetor.app.dgw.fragment.ResetPassFragment;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.model.SalaryItem;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ViewTool;

import java.util.ArrayList;
import java.util.Map;

/**
 * 秒查工资
 */

public class SalaryFragment extends BaseFragment {

    private ItemAdapter adapter;
    private EditText input1;
    private EditText input2;

    @Override
    public void initView(View rootView, LayoutInflater inflater) {
        initLoadImg(null);
        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().setTitle("秒查工资");

        // Opens ResetPassFragment in a separate activity with no arguments, leaving this screen in
        // place behind it.
        getToolbar().addRightText("忘记密码", Color.WHITE, 14.0F, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentUtil.navigateToInNewActivity(getActivity(), ResetPassFragment.class, null);
            }
        });

        ListView listView = rootView.findViewById(R.id.list);
        adapter = new ItemAdapter(getContext());

        View headerView = inflater.inflate(R.layout.salary_header, null);
        input1 = headerView.findViewById(R.id.button1);
        input1.setHint("输入身份证号码");

        input2 = headerView.findViewById(R.id.button2);
        input2.setHint("输入登录密码");
        // Masks the password; the ID-card field keeps the input type from the layout.
        input2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);


        headerView.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput(input1);
                hideSoftInput(input2);
                post();
            }
        });

        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

    }


    private void post() {

        // The ID number is validated with Utils.checkIDCard before the password, so an invalid ID
        // is reported first even when the password is also empty.
        if (!Utils.checkIDCard(input1.getText().toString().trim())) {
            Utils.showToast(getContext(), "身份证号不合法");
            return;
        }
        if (TextUtils.isEmpty(input2.getText().toString().trim())) {
            Utils.showToast(getContext(), "密码不能为空");
            return;
        }
        // The loader is shown only after validation passes, so a rejected form never leaves it on
        // screen.
        showLoadImg();
        Map<String, String> map = Constant.makeParam();
        map.put("idcard", input1.getText().toString().trim());
        map.put("password", input2.getText().toString().trim());
        map.put("telephone", MyApp.getInstance().getAccount().getTelephone());

        postRequest("https://www.app.example:8080/api/user/querySalary", map, new HttpCallBack<RespObj<ArrayList<SalaryItem>>>() {
            @Override
            public void onfail() {
                showError();
            }

            @Override
            public void onSuccess(RespObj<ArrayList<SalaryItem>> obj) {
                dismissLoadImg();
                if (obj.code == 200) {
                    // Clearing before adding makes each query replace earlier results instead of
                    // appending to them.
                    adapter.clear();
                    adapter.addAll(obj.data);
                    adapter.notifyDataSetChanged();
                } else {
                    ViewTool.showDialogFailed(getContext(), obj.message, null);
                }
            }
        });


    }


    @Override
    public int layoutId() {
        return R.layout.listview;
    }


    /**
     * Holds the two row text views so bindView can reuse them without repeated findViewById calls.
     */
    private class ViewHolder {

        TextView titleView;
        TextView textView;
    }

    private class ItemAdapter extends EnhancedAdapter<SalaryItem> {

        public ItemAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            // Relies on the ViewHolder tag set in newView; a row view created without that tag
            // would make the cast yield null.
            SalaryItem model = getItem(position);
            ViewHolder holder = (ViewHolder) view.getTag();
            // Joins year and month with the 年 and 月 characters, and prefixes the amount, so a
            // salary of "3500" shows as "+3500".
            holder.titleView.setText(String.format("%s年%s月", model.getYear(), model.getMonth()));
            holder.textView.setText(String.format("+%s", model.getSalary()));
        }

        @Override
        protected View newView(Context context, int position, ViewGroup group) {
            ViewHolder holder = new ViewHolder();
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params without adding it to the list directly.
            View root = inflater.inflate(R.layout.single_3, group, false);
            holder.titleView = root.findViewById(R.id.title);
            holder.titleView.setTextSize(14);
            holder.titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));

            holder.textView = root.findViewById(R.id.text1);
            holder.textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));
            // Fake bold draws the amount heavier without needing a bold typeface.
            holder.textView.getPaint().setFakeBoldText(true);

            root.setTag(holder);
            return root;
        }



    }

}
