/*
 * Loads the user's recommendation list from the server once, when the view is built, and shows it
 * through a GroupAdapter as type-3 ChooseItems. Each ChooseItem carries its RecommendItem as tag.
 * request shows the loading image, posts the common parameters from Constant.makeParam, and on
 * success fills and refreshes the adapter; on failure it shows the error state. After either
 * outcome, showEmpty sets the empty view's visibility from the adapter count.
 */
package com.pelmetor.app.dgw.fragment.money;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.nt.app.uilib.utils.FragmentUtil;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.adapter.GroupAdapter;
import com.pelmetor.app.dgw.fragment.MyRecommend;
import com.pelmetor.app.dgw.model.ChooseItem;
import com.pelmetor.app.dgw.model.RecommendItem;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ViewTool;

import java.util.ArrayList;

/**
 * 历史推荐: the friends the user has recommended, one row each with name, phone and total
 * reward. A row opens MyRecommend with its RecommendItem.
 */
public class RecommendHistory extends BaseFragment {

    private GroupAdapter adapter;

    @Override
    public int layoutId() {
        return R.layout.listview;
    }

    @Override
    public void initView(View view, LayoutInflater inflater) {
        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().setTitle("历史推荐");
        initLoadImg(null);
        adapter = new GroupAdapter(getContext());
        ListView listView = (ListView) view.findViewById(R.id.list);
        // The empty view goes into the list's parent, which the layout must provide as a
        // FrameLayout for this cast.
        addEmpty(inflater, (FrameLayout) listView.getParent());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's ChooseItem is unwrapped to the RecommendItem that onSuccess stored as
                // its tag.
                RecommendItem item = (RecommendItem) ((ChooseItem) parent.getItemAtPosition(position)).getTag();
                Bundle data = new Bundle();
                data.putSerializable("model", item);
                FragmentUtil.navigateToInNewActivity(getActivity(), MyRecommend.class, data);
            }
        });
        // request never clears the adapter, so it only works as a one-time load from here; a
        // second call would append the rows again.
        request();
    }

    private void request() {
        showLoadImg();
        postRequest("https://www.jobportal.example:8080/api/reward/getMyRecommendList", Constant.makeParam(),
                new HttpCallBack<RespObj<ArrayList<RecommendItem>>>() {
            @Override
            public void onfail() {
                showError();
                showEmpty();
            }

            @Override
            public void onSuccess(RespObj<ArrayList<RecommendItem>> obj) {
                dismissLoadImg();
                // Any code other than 200 leaves the list unchanged and shows the server's message
                // in a dialog.
                if (obj.code == 200) {
                    // A type-3 row: name, phone, and the total reward beside the arrow.
                    for (RecommendItem r : obj.data) {
                        ChooseItem item = new ChooseItem();
                        item.setType(3);
                        item.setTitle(r.getRecommendedname());
                        item.setText(r.getRecommendedphone());
                        // A totalreward of 50 shows as 累计50元.
                        item.setTime(String.format("累计%s元", r.getTotalreward()));
                        item.setTag(r);
                        adapter.addItem(item);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ViewTool.showDialogFailed(getContext(), obj.message, null);
                }
                // Runs for both branches, so a rejected response with no rows still shows the
                // empty view.
                showEmpty();
            }
        });
    }

    private void showEmpty() {
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
