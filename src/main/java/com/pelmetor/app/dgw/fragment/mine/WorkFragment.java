/*
 * Shows the user's job entries as a list of company names with hire dates. initView sets up the
 * toolbar, the loading indicator and an empty view inside the ListView's FrameLayout parent,
 * attaches an ItemAdapter and then calls request. request posts the shared parameters from
 * Constant.makeParam. A code of 200 replaces the adapter's rows with the returned CompanyInfo
 * list; any other code shows a failure dialog with the server message. Both callbacks finish by
 * showing the empty view only when the adapter holds no rows.
 */
package com.pelmetor.app.dgw.fragment.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.adapter.EnhancedAdapter;
import com.pelmetor.app.dgw.model.Company;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ViewTool;

import java.util.ArrayList;

public class WorkFragment extends BaseFragment{

    private ItemAdapter adapter;

    @Override
    public void initView(View view, LayoutInflater inflater) {
        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().setTitle("入职信息");

        initLoadImg(null);
        ListView listView = (ListView)view.findViewById(R.id.list);
        // The ListView's parent is cast to FrameLayout, so R.layout.listview must place the list
        // directly inside one.
        addEmpty(inflater, (FrameLayout)listView.getParent());
        // The adapter is created and attached before request runs, because both callbacks read its
        // count.
        adapter = new ItemAdapter(getContext());
        listView.setAdapter(adapter);
        request();
    }

    private void request()
    {
        showLoadImg();
        postRequest("https://www.app-server.example:8080/api/user/jobInfo", Constant.makeParam(),
                new HttpCallBack<RespObj<ArrayList<Company.CompanyInfo>>>() {
            @Override
            public void onfail() {

                // A failed request leaves any earlier rows in place, so the empty view reflects
                // whatever the adapter already held.
                showError();
                if (adapter.getCount() == 0)
                    emptyView.setVisibility(View.VISIBLE);
                else
                    emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(RespObj<ArrayList<Company.CompanyInfo>> obj) {

                dismissLoadImg();
                if (obj.code == 200)
                {
                    // Clearing before addAll makes a repeated request replace the rows instead of
                    // appending duplicates.
                    adapter.clear();
                    adapter.addAll(obj.data);
                    adapter.notifyDataSetChanged();
                }else {
                    ViewTool.showDialogFailed(getContext(), obj.message, null);
                }

                if (adapter.getCount() == 0)
                    emptyView.setVisibility(View.VISIBLE);
                else
                    emptyView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public int layoutId() {
        return R.layout.listview;
    }

    private class ItemAdapter extends EnhancedAdapter<Company.CompanyInfo> {

        public ItemAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        protected void bindView(View view, Context ctx, int position) {

            // bindView depends on newView having stored a ViewHolder as the view's tag.
            ViewHolder holder = (ViewHolder)view.getTag();
            Company.CompanyInfo obj = getItem(position);
            holder.titleView.setText(obj.getCompanyname());
            holder.textView.setText(obj.getHiredate());
        }

        @Override
        protected View newView(Context ctx, int position, ViewGroup parent) {

            ViewHolder holder = new ViewHolder();
            // Each row is inflated from up_down: button1 shows the company name and button2 shows
            // the hire date.
            View view = inflater.inflate(R.layout.up_down, parent, false);
            holder.titleView = (TextView)view.findViewById(R.id.button1);
            holder.textView = (TextView)view.findViewById(R.id.button2);
            view.setTag(holder);
            return view;
        }
    }

    private class ViewHolder {
        TextView titleView;
        TextView textView;
    }
}
