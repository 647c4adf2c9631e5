/*
 * Shows one recommended person, passed in as the "model" argument: a header with their name and
 * phone, then a list of reward rows loaded from the server for their recommendedid. Each returned
 * RecommendItem becomes a type-3 ChooseItem in the GroupAdapter, with the project as its title and
 * the amount shown in red.
 */
package com.pelmetor.app.dgw.fragment;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.adapter.GroupAdapter;
import com.pelmetor.app.dgw.model.ChooseItem;
import com.pelmetor.app.dgw.model.RecommendItem;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ViewTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyRecommend extends BaseFragment {
    /**
     * Set from the arguments in initView and read again in request(), so request() must not run
     * before initView.
     */
    RecommendItem ri;

    @Override
    public int layoutId() {
        return R.layout.listview;
    }

    private GroupAdapter adapter;

    @Override
    public void initView(View convertView, LayoutInflater inflater) {
        // The caller must put a RecommendItem under "model", because the value is cast directly.
        ri = (RecommendItem) getArguments().getSerializable("model");
        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().setTitle("我推荐的");
        initLoadImg(null);
        View header = inflater.inflate(R.layout.user_header, null);
        ImageView image = (ImageView) header.findViewById(R.id.image);
        image.setImageResource(R.mipmap.user_man);
        TextView nameView = (TextView) header.findViewById(R.id.title);
        TextView phoneView = (TextView) header.findViewById(R.id.text);
        nameView.setText(ri.getUsername());
        phoneView.setText(ri.getTelephone());
        phoneView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_phone, 0, 0, 0);
        ListView list = (ListView) convertView.findViewById(R.id.list);
        FrameLayout frameLayout = (FrameLayout) list.getParent();
        addEmpty(inflater, frameLayout);
        // The header is added before setAdapter, which is the order older Android versions require
        // for header views.
        list.addHeaderView(header);
        adapter = new GroupAdapter(getContext());
        list.setAdapter(adapter);
        request();
    }

    /**
     * Posts the person's recommendedid for their reward details. Whether the call fails or
     * succeeds, the empty view is shown only when no rows exist afterwards.
     */
    private void request() {
        showLoadImg();
        Map<String, String> params = Constant.makeParam();
        params.put("recommendedid", ri.getRecommendedid());
        postRequest("https://www.jobportal.example:8080/api/reward/getMyRecommendDetail", params, new HttpCallBack<RespObj<List<RecommendItem>>>() {
            @Override
            public void onfail() {
                showError();
                if (adapter.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(RespObj<List<RecommendItem>> obj) {
                dismissLoadImg();
                if (obj.code == 200) {
                    List<ChooseItem> items = new ArrayList<>();
                    // For example, a rewardamount of 200 becomes the text "200元". Each row gets
                    // the same red color and type 3.
                    for (RecommendItem item : obj.data) {
                        ChooseItem it = new ChooseItem();
                        it.setTitle(item.getProject());
                        it.setText(item.getRewardamount() + "元");
                        it.setColor(ContextCompat.getColor(getContext(), R.color.google_red));
                        it.setType(3);
                        items.add(it);
                    }
                    // The new rows are appended to any existing ones rather than replacing them,
                    // then the list refreshes.
                    adapter.addAll(items);
                    adapter.notifyDataSetChanged();
                } else {
                    ViewTool.showDialogFailed(getContext(), obj.message, null);
                }
                if (adapter.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

}
