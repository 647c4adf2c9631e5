/*
 * Offers a form to add a work-history entry or, when a JobItem arrives in the arguments under
 * "model", to edit that one. Two month pickers fill the start and end fields and reject a month
 * after the current one or out of order. post checks all four fields, then sends them to the add
 * or update endpoint. On success it updates or creates the local JobItem and shows a dialog that
 * closes the activity. It also posts both the item and an EventModel tagged CVFragment on the
 * default EventBus.
 */
package com.pelmetor.app.dgw.fragment.mine;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.model.EventModel;
import com.pelmetor.app.dgw.model.JobItem;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ViewTool;
import com.pelmetor.app.dgw.widgets.DateDialogBuilder;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.Map;

public class AddJobFragment extends BaseFragment {

    private TextView startView;
    /**
     * The text is what the user sees; the tag holds the value actually sent, which is empty for an
     * open-ended job.
     */
    private TextView endView;
    private EditText input1;
    private EditText input2;
    /**
     * Null in add mode; after a successful add it holds the new item, so a second submit from the
     * same screen goes to the update endpoint.
     */
    private JobItem model;

    @Override
    public int layoutId() {
        return R.layout.job_add;
    }

    @Override
    public void initView(View v, LayoutInflater layoutInflater) {
        getToolbar().setBackButton(R.mipmap.icon_back_white);
        initLoadImg(null);
        startView = (TextView) v.findViewById(R.id.button1);
        endView = (TextView) v.findViewById(R.id.button2);
        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DateDialogBuilder(getContext(),"", DateType.TYPE_YM, new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        // Both sides pass through the same formatter and are compared as strings,
                        // so the ordering relies on how Utils.dateFormat_ym's output sorts.
                        if (Utils.dateFormat_ym.format(date).compareTo(Utils.dateFormat_ym.format(new Date()))>0) {
                            Utils.showToast(getContext(),"不能大于当前日期");
                            return;
                        }

                        // The start-after-end check applies only once an end value is present.
                        if (!TextUtils.isEmpty(endView.getText().toString()) && Utils.dateFormat_ym.format(date).compareTo(endView.getText().toString())>0) {
                            Utils.showToast(getContext(),"起始日期不能大于终止日期");
                            return;
                        }
                        startView.setText(Utils.dateFormat_ym.format(date));
                    }
                });
            }
        });
        endView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DateDialogBuilder(getContext(),"", DateType.TYPE_YM, new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        // no date means "up to now": shown as text, sent as an empty end date
                        if (date==null) {
                            endView.setText("至今");
                            endView.setTag("");
                            return;
                        }

                        if (Utils.dateFormat_ym.format(date).compareTo(Utils.dateFormat_ym.format(new Date()))>0) {
                            Utils.showToast(getContext(),"不能大于当前日期");
                            return;
                        }

                        // Mirrors the start check: the end may not come before a start that is
                        // already set.
                        if (!TextUtils.isEmpty(startView.getText().toString()) && Utils.dateFormat_ym.format(date).compareTo(startView.getText().toString())<0) {
                            Utils.showToast(getContext(),"终止日期不能小于起始日期");
                            return;
                        }

                        endView.setText(Utils.dateFormat_ym.format(date));
                        endView.setTag(Utils.dateFormat_ym.format(date));
                    }
                },true);
            }
        });
        input1 = (EditText) v.findViewById(R.id.button3);
        input2 = (EditText) v.findViewById(R.id.button4);
        // getArguments() must be non-null here; an absent or null model selects add mode.
        model = (JobItem) getArguments().getSerializable("model");
        if  (model!=null) {
            getToolbar().setTitle("编辑工作经历");
            startView.setText(model.getStartdate());
            // An empty stored end date is shown with the open-ended label, while the tag keeps the
            // raw value so an unchanged edit resends it as it came.
            if ("".equals(model.getEnddate()))
                endView.setText("至今");
            else
                endView.setText(model.getEnddate());
            endView.setTag(model.getEnddate());
            input1.setText(model.getCompanyname());
            input1.setSelection(input1.getText().length());
            input2.setText(model.getJobname());
            input2.setSelection(input2.getText().length());
        } else {
            getToolbar().setTitle("新增工作经历");
        }
        v.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(v);
            }
        });
    }

    public void post(final View v) {
        // Display text, used only for the emptiness check; the value sent for the end date comes
        // from the tag.
        final String startDate = startView.getText().toString();
        final String endDate = endView.getText().toString();
        final String name = input1.getText().toString().trim();
        final String job = input2.getText().toString().trim();
        if (TextUtils.isEmpty(startDate)) {
            Utils.showToast(getContext(),"请输入起始年月");
            return;
        }

        if (TextUtils.isEmpty(endDate)) {
            Utils.showToast(getContext(),"请输入终止年月");
            return;
        }

        if (TextUtils.isEmpty(name)) {
            Utils.showToast(getContext(),"请输入公司名称");
            return;
        }

        if (TextUtils.isEmpty(job)) {
            Utils.showToast(getContext(),"请输入岗位");
            return;
        }

        // The button's selected state acts as an in-flight flag: taps while a request runs are
        // ignored, and both callbacks clear it.
        if (v.isSelected())
            return;
        v.setSelected(true);
        showLoadImg();
        Map<String,String> param = Constant.makeParam();
        String url;
        if (model==null)
            url = "https://www.jobsite.example:8080/api/user/addWorkHistory";
        else {
            // Only an update carries the record id.
            param.put("id",model.getId());
            url = "https://www.jobsite.example:8080/api/user/updateWorkHistory";
        }
        param.put("startdate",startDate);
        param.put("enddate",endView.getTag().toString());
        param.put("companyname",name);
        param.put("jobname",job);

        postRequest(url, param, new HttpCallBack<RespObj>() {
            @Override
            public void onfail() {
                // On network failure the error state is shown and submission is enabled again,
                // with the form input kept.
                showError();
                v.setSelected(false);
            }

            @Override
            public void onSuccess(RespObj respObj) {
                dismissLoadImg();
                v.setSelected(false);
                // A non-200 code keeps the screen open and shows the server's message.
                if (respObj.code==200) {
                    if (model==null) {
                        model = new JobItem();
                        // For an add, the response data is taken as the new record's id.
                        model.setId(respObj.data.toString());
                    }
                    model.setJobname(job);
                    model.setCompanyname(name);
                    model.setEnddate(endView.getTag().toString());
                    model.setStartdate(startDate);
                    ViewTool.showDialogSuccess(getContext(), respObj.message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    });

                    // Subscribers that take a JobItem receive the saved item; the EventModel
                    // tagged CVFragment makes Tab3Fragment, which listens for that class, fetch
                    // the user record again.
                    EventBus.getDefault().post(model);
                    EventModel event = new EventModel();
                    event.fromClass = CVFragment.class;
                    EventBus.getDefault().post(event);
                } else
                    ViewTool.showDialogFailed(getContext(), respObj.message, null);

            }
        });
    }
}
