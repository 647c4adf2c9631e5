/*
 * Shows reward details. A fixed weekly-ranking header row is added before any data loads. request
 * fetches a Result holding three lists and turns them into ChooseItem rows in order: ranked weekly
 * entries (type 2), then an optional lead-reward section (header type 4, rows type 6), then an
 * optional hired-reward section (header type 5, rows type 6). Type-6 rows keep their RecommendItem
 * as the tag, which the item click listener passes on to MyRecommend. The activity's image view
 * acts as a button that opens RecommendFragment when logged in and otherwise prompts for login.
 */
package com.pelmetor.app.dgw.fragment.money;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.nt.app.uilib.utils.FragmentUtil;
import com.pelmetor.app.dgw.MyApp;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.adapter.RewardAdapter;
import com.pelmetor.app.dgw.fragment.LoginFragment;
import com.pelmetor.app.dgw.fragment.MyRecommend;
import com.pelmetor.app.dgw.fragment.RecommendFragment;
import com.pelmetor.app.dgw.model.ChooseItem;
import com.pelmetor.app.dgw.model.RecommendItem;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ViewTool;
import com.pelmetor.app.dgw.widgets.AppDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class MoneyDetailFragment extends BaseFragment{

    private RewardAdapter adapter;

    @Override
    public void initView(View view, LayoutInflater inflater) {

        initLoadImg(null);

        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().setTitle("赏金明细");

        initLoadImg(null);
        // The image view is looked up in the hosting activity, not in this fragment's view, so the
        // activity must contain R.id.image.
        ImageView button = (ImageView)getActivity().findViewById(R.id.image);
        button.setImageResource(R.mipmap.pop_recommend);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Login state is checked at tap time, not when the screen is built.
                if (MyApp.getInstance().isLogin()) {
                    FragmentUtil.navigateToInNewActivity(getActivity(), RecommendFragment.class, null);
                }else{

                    AppDialogBuilder builder = new AppDialogBuilder(getContext());
                    // LoginFragment is opened by the button labelled R.string.ok, which is set
                    // through setNegativeButton. The button labelled R.string.cancel has no
                    // listener.
                    builder.setMessage("请先登录")
                            .setPositiveButton(R.string.cancel, null)
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    FragmentUtil.navigateToInNewActivity(getActivity(),LoginFragment.class,null);
                                }
                            })
                            .create().show();
                }
            }
        });

        adapter = new RewardAdapter(getContext());
        ListView listView = (ListView)view.findViewById(R.id.list);
        // The header gets no type of its own. It stays first because every row from request is
        // added after it.
        ChooseItem header = new ChooseItem();
        header.setTitle("一周推荐排行");
        adapter.addItem(header);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked adapter entry is cast to ChooseItem, so every entry, headers
                // included, must be a ChooseItem.
                ChooseItem item = (ChooseItem)parent.getItemAtPosition(position);
                // Only the reward rows (type 6) open MyRecommend. Their tag is passed as "model" and
                // must be a RecommendItem.
                if (item.getType() == 6)
                {
                    Bundle data = new Bundle();
                    data.putSerializable("model", (RecommendItem)item.getTag());
                    FragmentUtil.navigateToInNewActivity(getActivity(), MyRecommend.class, data);
                }
            }
        });
        request();
    }

    private void request()
    {
        showLoadImg();
        postRequest("https://www.app-server.example:8080/api/reward/getRewardList", Constant.makeParam(),
                new HttpCallBack<RespObj<Result>>() {
            @Override
            public void onfail() {

                showError();
            }

            @Override
            public void onSuccess(RespObj<Result> obj) {

                dismissLoadImg();
                if (obj.code == 200)
                {
                    // i counts weekly entries to choose the rank badge. Indexes 0 to 2 get number
                    // icons, and later ones show text rank i+1; for example, the fifth entry (i=4)
                    // shows "5".
                    int i = 0;
                    List<ChooseItem> items = new ArrayList<>();
                    for (RecommendItem item: obj.data.weekList)
                    {
                        ChooseItem g = new ChooseItem();
                        g.setType(2);
                        g.setTitle(item.getUsername());
                        g.setChooesDrawable(R.mipmap.user_man);
                        g.setText(item.getMoney()+"元");
                        g.setColor(ContextCompat.getColor(getContext(), R.color.google_red));

                        if (i==0)
                            g.setDrawable(R.mipmap.icon_number_1);
                        else if (i==1)
                            g.setDrawable(R.mipmap.icon_number_2);
                        else if (i==2)
                            g.setDrawable(R.mipmap.icon_number_3);
                        else
                            g.setTime(String.format("%s", i+1));
                        items.add(g);
                        i++;
                    }

                    // size() is called directly on each list, so the response must include the
                    // list. A section header is added only when its list has entries.
                    if (obj.data.invalidList.size() > 0)
                    {
                        ChooseItem header = new ChooseItem();
                        header.setTitle("线索奖励");
                        items.add(header);
                        // The type is set after the header is already in the list, and it still
                        // applies because the list holds the same object.
                        header.setType(4);
                        for (RecommendItem r: obj.data.invalidList) {
                            ChooseItem g = new ChooseItem();
                            g.setType(6);
                            g.setTitle(r.getAmount());
                            g.setText(r.getReward()+"元");
                            g.setTime(r.getCreatemonth());
                            g.setTag(r);
                            g.setColor(ContextCompat.getColor(getContext(), R.color.google_red));
                            items.add(g);
                        }
                    }

                    if (obj.data.hiredList.size() > 0)
                    {
                        ChooseItem header = new ChooseItem();
                        header.setTitle("入职奖励");
                        header.setType(5);
                        items.add(header);
                        for (RecommendItem r: obj.data.hiredList) {
                            ChooseItem g = new ChooseItem();
                            g.setType(6);
                            g.setTitle(r.getAmount());
                            g.setText(r.getReward()+"元");
                            g.setTime(r.getCreatemonth());
                            g.setTag(r);
                            g.setColor(ContextCompat.getColor(getContext(), R.color.google_red));
                            items.add(g);
                        }
                    }

                    // All new rows are added in one call, after the fixed header and in the order
                    // built above.
                    adapter.addAll(items);
                    adapter.notifyDataSetChanged();
                }else {
                    ViewTool.showDialogFailed(getContext(), obj.message, null);
                }
            }
        });
    }

    @Override
    public int layoutId() {
        return R.layout.listview;
    }

    private class Result
    {
        /**
         * The three lists are filled from the response data: weekly ranking, lead rewards and
         * hired rewards.
         */
        List<RecommendItem> weekList;
        List<RecommendItem> invalidList;
        List<RecommendItem> hiredList;
    }
}
