/*
 * Edits and submits the signed-in account's resume. initView builds the whole form in code from
 * the account held by MyApp, and post checks the fields and uploads them. Choices made in other
 * screens come back through EventBus: onCreate registers the fragment and onDestroy unregisters
 * it. The two onUserEvent handlers write picked job types, salary and area into text1, text2 and
 * text3, or add or update a work-history row in jobAdapter. Each picker view keeps its label as
 * text and its id or code as tag, and post reads both. After a successful upload or work-history
 * delete, an EventModel whose fromClass is this class is posted on the bus.
 */
package com.pelmetor.app.dgw.fragment.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.codbking.widget.genview.GenWheelText;
import com.codbking.widget.genview.WheelGeneralAdapter;
import com.codbking.widget.view.OnWheelChangedListener;
import com.codbking.widget.view.WheelView;
import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.nt.app.uilib.utils.FragmentUtil;
import com.nt.app.uilib.utils.Utils;
import com.nt.app.uilib.widget.NoScrollListView;
import com.pelmetor.app.dgw.MyApp;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.adapter.EnhancedAdapter;
import com.pelmetor.app.dgw.fragment.WebViewFragment;
import com.pelmetor.app.dgw.fragment.address.AddressFilterFragment;
import com.pelmetor.app.dgw.fragment.window.GridChooseFragment;
import com.pelmetor.app.dgw.model.AreaItem;
import com.pelmetor.app.dgw.model.ChooseItem;
import com.pelmetor.app.dgw.model.EventModel;
import com.pelmetor.app.dgw.model.JobItem;
import com.pelmetor.app.dgw.model.PersonModel;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ImageTool;
import com.pelmetor.app.dgw.tools.ViewTool;
import com.pelmetor.app.dgw.widgets.AppDialogBuilder;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Map;

/**
 * Resume screen whose views are created in initView and whose fields are read back in post and in
 * the event handlers.
 */
public class CVFragment extends BaseFragment {

    /**
     * Free-text nation field, sent trimmed as "nation".
     */
    EditText nationView;
    /**
     * Expected job types: text is the display names, tag is the ids string sent as
     * "expectposition".
     */
    TextView text1;
    /**
     * Expected salary: post sends its text, not its tag, as "expectsalary".
     */
    TextView text2;
    /**
     * Job-seeking area: text is the names, tag is the ids string sent as "jobwantedarea".
     */
    TextView text3;
    /**
     * Free-text native place field, sent trimmed as "nativeplace".
     */
    EditText birthView;
    /**
     * Marital status: tag is "0" or "1", the index in the choice array, and stays "" until a value
     * is loaded or picked.
     */
    TextView marryView;
    /**
     * Job-seeking state wheel whose tag is sent as "jobwantedstate".
     */
    WheelView wheelView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The adapter must exist before initView runs, because initView attaches it to the
        // work-history list.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        jobAdapter = new JobAdapter(getContext());

        // A null work-history list leaves the adapter empty instead of failing in addAll.
        if (MyApp.getInstance().getAccount().getWorkhistoryList() != null) {
            jobAdapter.addAll(MyApp.getInstance().getAccount().getWorkhistoryList());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the register call in onCreate, so no events reach this
        // fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives a work-history item saved in AddJobFragment. Items are matched by id, so an edit
     * replaces the fields of the existing row instead of adding a duplicate.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(JobItem item) {

        //判断是否已经存在
        for (int i = 0; i < jobAdapter.getCount(); i++) {
            JobItem jobItem = jobAdapter.getItem(i);
            // Only start date, end date, company and job name are copied. Any other field of the
            // incoming item is not taken over on an update.
            if (jobItem.getId().equals(item.getId())) {
                jobItem.setStartdate(item.getStartdate());
                jobItem.setEnddate(item.getEnddate());
                jobItem.setCompanyname(item.getCompanyname());
                jobItem.setJobname(item.getJobname());
                jobAdapter.notifyDataSetChanged();
                // Return after the first match so the item is not appended as well.
                return;
            }
        }

        // No row has this id, so the item is new and is appended at the end.
        jobAdapter.addItem(item);
        jobAdapter.notifyDataSetChanged();
    }

    /**
     * Routes picker results by the sender and receiver classes. An EventModel this fragment posts
     * itself, with fromClass CVFragment, matches neither branch and is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(EventModel model) {

        if (model.fromClass == GridChooseFragment.class && model.toClass == CVFragment.class) {
            // The cast runs for both types, but only the type 1 branch uses chooseItem.
            ChooseItem chooseItem = (ChooseItem) model.bundle.getSerializable("model");
            // Type 0 is the multi-select job-type picker started by requestJobList, and it returns
            // joined "names" and "ids" strings. Type 1 is the salary picker, and it returns a
            // single serialized item.
            if (model.bundle.getInt("type", 0) == 0) {
                text1.setText(model.bundle.getString("names"));
                text1.setTag(model.bundle.getString("ids"));
            } else {
                text2.setText(chooseItem.getTitle());
                text2.setTag(chooseItem.getId());
            }
        } else if (model.fromClass == AddressFilterFragment.class && model.toClass == CVFragment.class) {
            //区域选择
            text3.setText(model.bundle.getString("names"));
            // The area ids are kept in the tag so they can be passed back as "choose" on the next
            // open and sent by post.
            text3.setTag(model.bundle.getString("ids"));
        }
    }

    @Override
    public void initView(View root, final LayoutInflater inflater) {

        // 0xffffffff is opaque white.
        root.setBackgroundColor(0xffffffff);
        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().setTitle("我的简历");

        // The skip action is added only when arguments were passed. Those same arguments are
        // forwarded to MyAgentFragment after a successful submit.
        if (getArguments() != null)
            getToolbar().addRightText("跳过", ContextCompat.getColor(getContext(), R.color.white), 14, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentUtil.navigateToInNewActivity(getActivity(), MyAgentFragment.class, null);
                    // Finishing the host activity removes the resume screen from the back stack
                    // after the jump.
                    getActivity().finish();
                }
            });

        // Called here with null, while the submit and list requests later call showLoadImg and
        // dismissLoadImg to toggle the loading view.
        initLoadImg(null);
        // All rows below are added in order to this LinearLayout from the scroll_with_title
        // layout, so the order of the calls below is the on-screen order.
        LinearLayout content = (LinearLayout) root.findViewById(R.id.root);

        View header = inflater.inflate(R.layout.cv_header, null);

        //set data
        ImageTool.loadMalePerson(
                getContext(),
                MyApp.getInstance().getAccount().getIconUrl(),
                (ImageView) header.findViewById(R.id.image));
        // Header rows show the account's name, sex, "age | education | years of work" and phone.
        PersonModel personModel = MyApp.getInstance().getAccount();
        ((TextView) header.findViewById(R.id.title)).setText(personModel.getUsername());
        ((TextView) header.findViewById(R.id.text1)).setText(personModel.getSex());
        ((TextView) header.findViewById(R.id.text)).setText(String.format("%s岁 | %s | %s年", personModel.year(), personModel.getEducationName(), personModel.getWorkinglife()));
        ((TextView) header.findViewById(R.id.text2)).setText(personModel.getTelephone());
        content.addView(header);
        header.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "预览简历");
                // The preview page URL ends with the account id.
                bundle.putString("url", String.format("https://api.jobportal.example:8080/api/user/resumePreview/%s", MyApp.getInstance().getAccount().getId()));
                FragmentUtil.navigateToInNewActivity(getActivity(), WebViewFragment.class, bundle);
            }
        });

        // A NoScrollListView sits inside the scrolling layout with WRAP_CONTENT height, so every
        // work-history row appears in the page.
        NoScrollListView jobList = new NoScrollListView(getContext());
        jobList.setDividerHeight(0);
        jobList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View addBtn = LayoutInflater.from(getContext()).inflate(R.layout.job_add_btn, null);
        addBtn.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks opening the add screen once the adapter holds two entries. Editing an
                // existing row goes through removeListener and is not limited.
                if (jobAdapter.getCount() == 2) {
                    Utils.showToast(getContext(), "最多添加两条工作经历！");
                    return;
                }
                FragmentUtil.navigateToInNewActivity(getActivity(), AddJobFragment.class, new Bundle());
            }
        });
        // The add button is attached as a list header before setAdapter. Older ListView versions
        // reject addHeaderView after an adapter has been set.
        jobList.addHeaderView(addBtn);
        jobList.setAdapter(jobAdapter);
        content.addView(jobList);
        // The header takes focus and the list does not.
        header.setFocusable(true);
        jobList.setFocusable(false);

        // addEmpty inserts a gray spacer of the given height: 10dp between sections, 1dp between
        // rows.
        ViewTool.addEmpty(inflater, content, Utils.convertDIP2PX(getContext(), 10)).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));
        ViewTool.addLabelText(inflater, content, "基本信息").setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));
        ViewTool.addEmpty(inflater, content, Utils.convertDIP2PX(getContext(), 1)).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));
        marryView = ViewTool.addLeftRightText2(inflater, content, "婚姻状况");
        marryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_arror_right, 0);
        marryView.setHint("请选择");
        ViewTool.addEmpty(inflater, content, Utils.convertDIP2PX(getContext(), 1)).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));
        // Array index and tag agree: picking index 0 stores tag "0" and index 1 stores "1". This
        // is the same coding the account values are mapped with near the end of initView.
        final String[] marryStr = {"未婚", "已婚"};
        marryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AppDialogBuilder(getContext()).setItems(marryStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        marryView.setText(marryStr[which]);
                        marryView.setTag(String.valueOf(which));
                    }
                }, "").create().show();
            }
        });
        // Empty tag until a choice exists. post only reads it after the text check, and the text
        // is set only together with a "0" or "1" tag.
        marryView.setTag("");
        nationView = ViewTool.addLeftRightEdit2(inflater, content, "民族");
        ViewTool.addEmpty(inflater, content, Utils.convertDIP2PX(getContext(), 1)).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));
        nationView.setHint("请输入");
        birthView = ViewTool.addLeftRightEdit2(inflater, content, "籍贯");
        birthView.setHint("请输入");
        ViewTool.addEmpty(inflater, content, Utils.convertDIP2PX(getContext(), 10)).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));
        ViewTool.addLabelText(inflater, content, "求职意向").setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));
        ViewTool.addEmpty(inflater, content, Utils.convertDIP2PX(getContext(), 1)).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));
        text1 = ViewTool.addLeftRightText2(inflater, content, "期望工种");
        text1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_arror_right, 0);
        text1.setHint("请选择");
        text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The job-type list is fetched from the server each time the field is tapped,
                // before the picker opens.
                requestJobList();
            }
        });
        text1.setText(MyApp.getInstance().getAccount().getExpectpositionName());
        // Preloads the saved ids so the picker can mark them as chosen and post can send them
        // unchanged.
        text1.setTag(MyApp.getInstance().getAccount().getExpectposition());
        ViewTool.addEmpty(inflater, content, Utils.convertDIP2PX(getContext(), 1)).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));
        text2 = ViewTool.addLeftRightText2(inflater, content, "期望薪资");
        text2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_arror_right, 0);
        text2.setHint("请选择");
        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSalaryList();
            }
        });
        // Only the text is preloaded for salary. The tag is set only when a value is picked, and
        // post does not read it.
        text2.setText(MyApp.getInstance().getAccount().getExpectsalary());
        ViewTool.addEmpty(inflater, content, Utils.convertDIP2PX(getContext(), 1)).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));
        text3 = ViewTool.addLeftRightText2(inflater, content, "求职区域");
        text3.setHint("请选择");
        text3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_arror_right, 0);
        text3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("toClass", CVFragment.class.getName());
                bundle.putBoolean("multi", true);
                // Passes the current area ids so the picker can start with them selected. multi
                // lets several areas be chosen.
                if (text3.getTag() != null)
                    bundle.putString("choose", text3.getTag().toString());
                FragmentUtil.navigateToInNewActivity(getActivity(), AddressFilterFragment.class, bundle);
            }
        });
        text3.setText(MyApp.getInstance().getAccount().getArea());
        // A null saved area id leaves the tag null, and then "choose" is not put into the bundle.
        text3.setTag(MyApp.getInstance().getAccount().getAreaId());
        ViewTool.addEmpty(inflater, content, Utils.convertDIP2PX(getContext(), 10)).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));
        ViewTool.addLabelText(inflater, content, "求职状态").setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));
        ViewTool.addEmpty(inflater, content, Utils.convertDIP2PX(getContext(), 1)).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));
        wheelView = ViewTool.addWheelView(inflater, content);
        // The three states keep this order, because the value sent is the 1-based position in this
        // list.
        ArrayList<AreaItem> items = new ArrayList<>();
        items.add(new AreaItem("离职，随时上岗"));
        items.add(new AreaItem("在职，想换工作"));
        items.add(new AreaItem("在职，月内到岗"));
        // the tag holds the 1-based index of the selected state
        wheelView.setTag("1");
        GenWheelText genWheelText = new GenWheelText(ContextCompat.getColor(getContext(), R.color.text_drak));
        WheelGeneralAdapter generalAdapter = new WheelGeneralAdapter(getContext(), genWheelText);
        // The two colors are passed as normal and selected text colors. The wheel shows four rows
        // for three items and does not wrap around.
        wheelView.setSelectTextColor(ContextCompat.getColor(getContext(), R.color.text_drak), ContextCompat.getColor(getContext(), R.color.blue));
        wheelView.setCyclic(false);
        wheelView.setVisibleItems(4);
        generalAdapter.setData(items);
        wheelView.setViewAdapter(generalAdapter);
        wheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Turns the 0-based wheel index into the stored value. Scrolling to the third
                // state, index 2, stores "3".
                wheelView.setTag(String.valueOf(newValue + 1));
            }
        });
        // Selects the saved state by matching its name against the three labels. With no match,
        // the wheel and the "1" tag stay on the first state.
        for (int i = 0; i < items.size(); i++) {
            if (MyApp.getInstance().getAccount().getJobwantedstateName().equals(items.get(i).getName())) {
                wheelView.setCurrentItem(i);
                // The tag is stored as an Integer here and as a String elsewhere. post converts it
                // with toString, so both give the same digits.
                wheelView.setTag(i + 1);
                break;
            }
        }
        ViewTool.addBtnView(inflater, content, "提交").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });

        // Only "1" and "0" are mapped to a label. Any other saved value leaves the field empty,
        // with the hint and the "" tag.
        if ("1".equals(MyApp.getInstance().getAccount().getMaritalstatus())) {
            marryView.setText("已婚");
            marryView.setTag("1");
        } else if ("0".equals(MyApp.getInstance().getAccount().getMaritalstatus())) {
            marryView.setText("未婚");
            marryView.setTag("0");
        }
        nationView.setText(MyApp.getInstance().getAccount().getNation());
        // Moves the cursor to the end of the preloaded text.
        nationView.setSelection(nationView.getText().length());
        birthView.setText(MyApp.getInstance().getAccount().getNativeplace());
        birthView.setSelection(birthView.getText().length());
    }

    /**
     * Checks fields in on-screen order and shows a toast for the first empty one, then stops. The
     * wheel is not checked because its tag always holds a state.
     */
    private void post() {

        if (TextUtils.isEmpty(marryView.getText().toString())) {
            Utils.showToast(getContext(), "请选择婚姻状况");
            return;
        }
        // Nation and native place are trimmed, so input made only of spaces counts as empty.
        if (TextUtils.isEmpty(nationView.getText().toString().trim())) {
            Utils.showToast(getContext(), "请输入民族");
            return;
        }
        if (TextUtils.isEmpty(birthView.getText().toString().trim())) {
            Utils.showToast(getContext(), "请输入籍贯");
            return;
        }
        if (TextUtils.isEmpty(text1.getText().toString())) {
            Utils.showToast(getContext(), "请选择期望工种");
            return;
        }
        if (TextUtils.isEmpty(text2.getText().toString())) {
            Utils.showToast(getContext(), "请选择期望薪资");
            return;
        }
        if (TextUtils.isEmpty(text3.getText().toString())) {
            Utils.showToast(getContext(), "请选择求职区域");
            return;
        }
        showLoadImg();

        // Constant.makeParam supplies the base map, and the form values are added to it.
        Map<String, String> param = Constant.makeParam();
        // Sends tag values, which are ids or codes, for job type, area, state and marital status.
        // Salary goes as its display text.
        param.put("expectposition", text1.getTag().toString());
        param.put("expectsalary", text2.getText().toString());
        param.put("jobwantedarea", text3.getTag().toString());
        param.put("jobwantedstate", wheelView.getTag().toString());
        param.put("maritalstatus", marryView.getTag().toString());
        param.put("nation", nationView.getText().toString().trim());
        param.put("nativeplace", birthView.getText().toString().trim());

        postRequest("https://api.jobportal.example:8080/api/user/uploadResume", param, new HttpCallBack<RespObj>() {
            @Override
            public void onfail() {
                showError();
            }

            @Override
            public void onSuccess(RespObj data) {
                // Whatever the result code, a server reply ends the loading view before a dialog
                // is shown.
                dismissLoadImg();
                if (data.code == 200) {
                    ViewTool.showDialogSuccess(getContext(), data.message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only when the success dialog is acknowledged does the user move on
                            // to MyAgentFragment with this fragment's arguments and close this
                            // screen.
                            FragmentUtil.navigateToInNewActivity(getActivity(), MyAgentFragment.class, getArguments());
                            getActivity().finish();
                        }
                    });
                    EventModel eventModel = new EventModel();
                    eventModel.fromClass = CVFragment.class;
                    EventBus.getDefault().post(eventModel);
                } else
                    ViewTool.showDialogFailed(getContext(), data.message, null);
            }
        });
    }

    /**
     * Fetches the job-type options and opens GridChooseFragment as a multi-select popup with type
     * 0. The result returns through onUserEvent(EventModel).
     */
    private void requestJobList() {
        showLoadImg();
        postRequest("https://api.jobportal.example:8080/api/basic/jobList", Constant.makeParam(), new HttpCallBack<RespObj<ArrayList<ChooseItem>>>() {
            @Override
            public void onfail() {
                dismissLoadImg();
                Utils.showToast(getContext(), R.string.server_err);
            }

            @Override
            public void onSuccess(RespObj<ArrayList<ChooseItem>> data) {
                dismissLoadImg();
                if (data.code == 200) {
                    // The grid shows each item's title, so the server name is copied into it.
                    for (ChooseItem item : data.data) {
                        item.setTitle(item.getName());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("toClass", CVFragment.class.getName());
                    bundle.putSerializable("model", data.data);
                    bundle.putInt("type", 0);
                    // The current ids are passed as "choose" so earlier choices appear selected.
                    if (text1.getTag() != null)
                        bundle.putString("choose", text1.getTag().toString());
                    bundle.putBoolean("multi", true);
                    FragmentUtil.popUpWindow(getActivity(), GridChooseFragment.class, bundle);
                } else
                    ViewTool.showDialogFailed(getContext(), data.message, null);
            }
        });
    }

    /**
     * Same flow as requestJobList, but with type 1, single choice, and no preselection passed.
     */
    private void requestSalaryList() {
        showLoadImg();
        postRequest("https://api.jobportal.example:8080/api/basic/salaryRangeList", Constant.makeParam(), new HttpCallBack<RespObj<ArrayList<ChooseItem>>>() {
            @Override
            public void onfail() {
                dismissLoadImg();
                Utils.showToast(getContext(), R.string.server_err);
            }

            @Override
            public void onSuccess(RespObj<ArrayList<ChooseItem>> data) {
                dismissLoadImg();
                if (data.code == 200) {
                    for (ChooseItem item : data.data) {
                        item.setTitle(item.getName());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("toClass", CVFragment.class.getName());
                    bundle.putSerializable("model", data.data);
                    bundle.putInt("type", 1);
                    FragmentUtil.popUpWindow(getActivity(), GridChooseFragment.class, bundle);
                } else
                    ViewTool.showDialogFailed(getContext(), data.message, null);
            }
        });
    }

    /**
     * Created in onCreate and shared by the list, the event handlers and delele.
     */
    private JobAdapter jobAdapter;

    /**
     * Renders one work-history row per JobItem and uses a ViewHolder kept in the row's tag.
     */
    private class JobAdapter extends EnhancedAdapter<JobItem> {

        public JobAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {

            ViewHolder viewHolder = (ViewHolder) view.getTag();
            JobItem item = getItem(position);
            // A blank end date is shown as "至今". Start S with an empty end gives "S - 至今".
            viewHolder.titleView.setText(String.format("%s - %s", item.getStartdate(),
                    TextUtils.isEmpty(item.getEnddate()) ? "至今" : item.getEnddate()));
            viewHolder.nameView.setText(String.format("%s  %s", item.getCompanyname(), item.getJobname()));

            // Both buttons carry the bound item, so the shared listener knows which row was
            // tapped. Recycled rows get new tags on each bind.
            viewHolder.editView.setTag(item);
            viewHolder.delView.setTag(item);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent) {

            View view = inflater.inflate(R.layout.job_item, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.delView = (ImageView) view.findViewById(R.id.button2);
            viewHolder.nameView = (TextView) view.findViewById(R.id.text);
            viewHolder.titleView = (TextView) view.findViewById(R.id.title);
            viewHolder.editView = (ImageView) view.findViewById(R.id.button1);
            // Delete and edit use one listener, which tells them apart by view id.
            viewHolder.delView.setOnClickListener(removeListener);
            viewHolder.editView.setOnClickListener(removeListener);
            view.setTag(viewHolder);
            return view;
        }
    }

    /**
     * Caches the four views of a job row so bindView avoids repeated findViewById calls.
     */
    private class ViewHolder {
        TextView titleView;
        TextView nameView;
        ImageView delView;
        ImageView editView;
    }

    // handles both the delete button and the edit button of a job row
    private View.OnClickListener removeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The item comes from the tag set in bindView.
            final JobItem item = (JobItem) v.getTag();
            // button2 is the delete button. Any other id, which means button1, opens the edit
            // screen.
            if (v.getId() == R.id.button2) {
                // The delete call is attached to the negative button, which is labeled ok. The
                // positive button, labeled cancel, only closes the dialog.
                new AppDialogBuilder(getContext())
                        .setMessage("确定删除吗？")
                        .setPositiveButton(R.string.cancel, null)
                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delele(item);
                            }
                        }).create().show();
            } else {
                Bundle bundle = new Bundle();
                // Passing the item as "model" opens AddJobFragment on that row, and the saved
                // result returns through onUserEvent(JobItem).
                bundle.putSerializable("model", item);
                FragmentUtil.navigateToInNewActivity(getActivity(), AddJobFragment.class, bundle);
            }
        }
    };

    /**
     * Deletes a work-history entry on the server by id. The row leaves the adapter only after a
     * 200 reply, so a failed request keeps the list unchanged.
     */
    private void delele(final JobItem item) {
        showLoadImg();
        Map<String, String> param = Constant.makeParam();
        param.put("id", item.getId());
        postRequest("https://api.jobportal.example:8080/api/user/deleteWorkHistory", param, new HttpCallBack<RespObj>() {
            @Override
            public void onfail() {
                dismissLoadImg();
                Utils.showToast(getContext(), R.string.server_err);
            }

            @Override
            public void onSuccess(RespObj data) {
                dismissLoadImg();
                if (data.code == 200) {
                    // remove runs on the same instance that was bound to the row, taken from the
                    // button's tag.
                    jobAdapter.remove(item);
                    jobAdapter.notifyDataSetChanged();
                    EventModel eventModel = new EventModel();
                    eventModel.fromClass = CVFragment.class;
                    EventBus.getDefault().post(eventModel);
                } else
                    ViewTool.showDialogFailed(getContext(), data.message, null);
            }
        });
    }

    @Override
    public int layoutId() {
        // initView looks up R.id.root in this layout and adds every row to it.
        return R.layout.scroll_with_title;
    }
}
