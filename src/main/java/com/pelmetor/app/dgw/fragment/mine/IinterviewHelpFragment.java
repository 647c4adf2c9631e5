/*
 * Lists recommended jobs fetched from the server and lets the user act on each one. Tapping a row
 * opens that job's company page, the row's button sends the user's resume for the job, and the
 * phone icon dials the job's number. initView builds the toolbar, the list and an empty view made
 * in code, then calls request, whose callbacks fill ItemAdapter and show or hide the empty view.
 * Both row controls share callListener, which reads the JobItem that bindView stored in the
 * clicked view's tag. Dialing first checks the CALL_PHONE permission, and the number is kept in
 * cellPhone until the permission result arrives.
 */
package com.pelmetor.app.dgw.fragment.mine;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.nt.app.uilib.utils.FragmentUtil;
import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.MyApp;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.adapter.EnhancedAdapter;
import com.pelmetor.app.dgw.fragment.LoginFragment;
import com.pelmetor.app.dgw.fragment.main.CompanySectionFragment;
import com.pelmetor.app.dgw.model.JobItem;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ViewTool;
import com.pelmetor.app.dgw.widgets.AppDialogBuilder;

import java.util.ArrayList;
import java.util.Map;

public class IinterviewHelpFragment extends BaseFragment {

    private ItemAdapter adapter;

    /**
     * Number waiting to be dialed; makeCall sets it and tocall reads it, possibly only after the
     * asynchronous permission prompt returns.
     */
    private String cellPhone;

    /**
     * Null or empty numbers are rejected with a toast. Otherwise it either dials at once or asks
     * for CALL_PHONE with request code 100, which onRequestPermissionsResult matches before
     * dialing.
     */
    @Override
    public void makeCall(String cellPhone){
        if(TextUtils.isEmpty(cellPhone)){
            Utils.showToast(getContext(),"号码为空!");
            return;
        }

        this.cellPhone = cellPhone==null?"":cellPhone;
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 100);

        }else{
            tocall();
        }



    }

    private void tocall(){
        // ACTION_CALL places the call directly instead of opening the dialer, which is why
        // CALL_PHONE must be granted first.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + this.cellPhone));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {
            // An empty result array means the request was interrupted, so it is treated like a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                tocall();
            } else {
                Utils.showToast(getContext(),"请先设置权限");

            }
        }

    }
    @Override
    public void initView(View view, LayoutInflater inflater) {

        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().setTitle("面试助手");
        getToolbar().addRightText("完善简历", Color.WHITE, 14, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentUtil.navigateToInNewActivity(getActivity(), CVFragment.class, null);
            }
        });

        initLoadImg(null);

        ListView listView = (ListView) view.findViewById(R.id.list);
        // The list fills its parent with a 10dp margin on every side, and the same 10dp is used as
        // the gap between rows.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        int spacing = Utils.convertDIP2PX(getContext(), 10);
        param.setMargins(spacing,spacing,spacing,spacing);
        listView.setDividerHeight(spacing);
        listView.setLayoutParams(param);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the row's job id is passed on, under the key "id".
                JobItem item = (JobItem) parent.getItemAtPosition(position);
                if(item!=null){
                    Bundle b = new Bundle();
                    b.putString("id", item.getJobid());
                    FragmentUtil.navigateToInNewActivity(getActivity(), CompanySectionFragment.class, b);
                }
            }
        });

        FrameLayout.LayoutParams emptyParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        emptyParam.gravity = Gravity.CENTER;
        emptyView =  new TextView(getContext());
        emptyView.setTextSize(14);
        int padding = Utils.convertDIP2PX(getContext(),10);
        emptyView.setPadding(padding,padding,padding,padding);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black_1));
        emptyView.setLayoutParams(emptyParam);
        // The empty view is added beside the list in the same parent, so the layout must place
        // R.id.list directly inside a FrameLayout or this cast fails.
        FrameLayout parent = (FrameLayout)listView.getParent();
        parent.addView(emptyView);

        emptyView.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.icon_linterview,0,0);

        // The text comes from MyApp.getRule(6). The view stays hidden until a request callback
        // decides whether the list is empty.
        emptyView.setText(MyApp.getInstance().getRule(6));
        emptyView.setVisibility(View.GONE);

        // The adapter and the empty view must exist before request runs, because both callbacks
        // read them.
        adapter = new ItemAdapter(getContext());
        listView.setAdapter(adapter);
        request();
    }

    /**
     * Shared by the phone icon and button1 of every row. bindView stores the row's JobItem in each
     * control's tag, and the view id chooses between sending the resume and dialing.
     */
    private View.OnClickListener callListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            JobItem item = (JobItem) view.getTag();
            if(view.getId() == R.id.button1){
                post(item.getJobid());
            }else{
                makeCall(item.getPhone());
            }

        }
    };

    /**
     * Each row is built once in newView, which attaches the listeners and caches a ViewHolder in
     * the view's tag. bindView then refreshes the row for each position.
     */
    private  class ItemAdapter extends EnhancedAdapter<JobItem> {

        public ItemAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            ViewHolder holder = (ViewHolder) view.getTag();
            JobItem item = this.getItem(position);

            holder.titleView.setText(item.getJobname());
            holder.descView.setText(item.getLabelname());
            holder.priceView.setText(item.getSalary());
            // Tags are reset on every bind, so a reused row view acts on its current item and not
            // the one it was first built for.
            holder.phoneView.setTag(item);
            holder.button1.setTag(item);

        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            View view = inflater.inflate(R.layout.interview_item, parent, false);
            holder.titleView = (TextView)view.findViewById(R.id.text);
            holder.priceView = (TextView)view.findViewById(R.id.text1);
            holder.descView = (TextView)view.findViewById(R.id.text2);
            holder.phoneView = (ImageView)view.findViewById(R.id.img);
            holder.phoneView.setOnClickListener(callListener);
            holder.button1 = (TextView)view.findViewById(R.id.button1);
            holder.button1.setOnClickListener(callListener);
            view.setTag(holder);

            return view;
        }
    }

    private  class ViewHolder{
        TextView titleView;
        TextView priceView;
        TextView descView;
        ImageView phoneView;
        TextView button1;
    }

    private TextView emptyView;
    /**
     * Loads the recommended jobs. On success with code 200 the items are appended to the adapter;
     * any other code shows the server's message in a dialog.
     */
    private void request() {
        showLoadImg();
        postRequest("https://app.example:8080/api/user/getRecommendJobs", Constant.makeParam(), new HttpCallBack<RespObj<ArrayList<JobItem>>>() {
            @Override
            public void onfail() {
                showError();
                // On failure the empty view is shown only if nothing was loaded before.
                if(adapter.getCount()==0){
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(RespObj<ArrayList<JobItem>> resp) {
                dismissLoadImg();
                if (resp.code == 200) {
                    adapter.addAll(resp.data);
                    adapter.notifyDataSetChanged();
                } else {

                    ViewTool.showDialogFailed(getContext(), resp.message,null);
                }
                // Runs after both a success and a non-200 code, so the empty view appears whenever
                // the adapter still has no items.
                if(adapter.getCount()==0){
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    emptyView.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Requires login: without it, LoginFragment opens and nothing is sent. The job id goes out as
     * companyjobid.
     */
    private void post(String jobid) {
        if(!MyApp.getInstance().isLogin()){
            FragmentUtil.navigateToInNewActivity(getActivity(), LoginFragment.class, null);
            return;
        }

       showLoadImg();
       Map<String,String> param = Constant.makeParam();
       param.put("companyjobid",jobid);
        postRequest("https://app.example:8080/api/cmopanyStaff/sendResume", param, new HttpCallBack<RespObj>() {
            @Override
            public void onfail() {
                showError();
            }

            @Override
            public void onSuccess(RespObj resp) {
                dismissLoadImg();
                if (resp.code == 200) {
                    showDialog(getContext(),"投递成功");
                } else {
                    ViewTool.showDialogFailed(getContext(), resp.message,null);
                }
            }
        });
    }

    /**
     * Shows the success dialog, whose OK button opens CVFragment in a new activity and finishes
     * the current one. A null context shows nothing, and any exception while building or showing
     * the dialog is caught and ignored.
     */
    public void showDialog(Context c,String msg){
        if(c == null){
            return;
        }
        try {
            AppDialogBuilder builder = new AppDialogBuilder(c);
            builder.setTitle("提示")
                    .setMessage(msg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            FragmentUtil.navigateToInNewActivity(getActivity(), CVFragment.class, new Bundle());
                            getActivity().finish();

                        }
                    });
            builder.create().show();
        }catch(Exception e){

        }

    }
    @Override
    public int layoutId() {
        return R.layout.listview;
    }
}
