/*
 * Lists the user's payout records. initView attaches a GroupAdapter and an empty view to the list
 * and then calls request. On code 200, each returned ResultItem becomes a type-3 ChooseItem whose
 * title is the creation time and whose text is the amount, and it is appended to the adapter.
 * Other codes show a failure dialog. Either callback then shows the empty view only when the
 * adapter has no items.
 */
package com.pelmetor.app.dgw.fragment.money;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.adapter.GroupAdapter;
import com.pelmetor.app.dgw.model.ChooseItem;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ViewTool;

import java.util.ArrayList;

public class DKDetailFragment extends BaseFragment {

    private GroupAdapter adapter;

    @Override
    public void initView(View view, LayoutInflater inflater) {
        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().setTitle("打款明细");

        initLoadImg(null);
        adapter = new GroupAdapter(getContext());
        ListView listView = (ListView)view.findViewById(R.id.list);
        addEmpty(inflater, (FrameLayout)listView.getParent());
        listView.setAdapter(adapter);
        request();
    }

    private void request()
    {
        showLoadImg();
        postRequest("https://www.app-server.example:8080/api/reward/getUserPayment", Constant.makeParam(),
                new HttpCallBack<RespObj<ArrayList<ResultItem>>>() {
            @Override
            public void onfail() {

                showError();
                if (adapter.getCount() == 0)
                    emptyView.setVisibility(View.VISIBLE);
                else
                    emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(RespObj<ArrayList<ResultItem>> obj) {

                dismissLoadImg();
                if (obj.code == 200)
                {
                    // Rows are appended to whatever the adapter already holds. For example, two
                    // returned payments add two rows after any existing ones.
                    for (ResultItem payment: obj.data) {
                        ChooseItem item = new ChooseItem();
                        item.setTitle(payment.createtime);
                        // The amount string is inserted as given: a dkmoney of "150" yields
                        // 打款150元.
                        item.setText(String.format("打款%s元", payment.dkmoney));
                        // Every payout row gets type 3.
                        item.setType(3);
                        adapter.addItem(item);
                    }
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

    /**
     * The fields are never assigned in the shown code; they carry values from the response data.
     * The outer class reads them directly, which Java allows for a private nested class.
     */
    private class ResultItem {
        private String dkmoney;
        private String createtime;
    }
}
