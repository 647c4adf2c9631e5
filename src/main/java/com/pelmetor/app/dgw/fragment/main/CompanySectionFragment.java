/*
 * Shows the details of one company job in a sticky-section list and lets a logged-in user send a
 * resume for it. initView wires the list and its adapter, then requestDetail loads the company by
 * the id argument and fills a single section of six typed items. While the list scrolls, a
 * listener picks one of three indices from where items 0 and 2 of the section sit and passes it to
 * adapter.choose; touching the list resets the adapter's click state. The button row runs post,
 * which sends the resume, disables the button and shows a dialog whose OK opens CVFragment.
 */
package com.pelmetor.app.dgw.fragment.main;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.nt.app.uilib.utils.FragmentUtil;
import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.MyApp;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.adapter.CompanySectionAdapter;
import com.pelmetor.app.dgw.fragment.LoginFragment;
import com.pelmetor.app.dgw.fragment.mine.CVFragment;
import com.pelmetor.app.dgw.model.Company;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.model.SectionHeader;
import com.pelmetor.app.dgw.model.SectionItem;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ViewTool;
import com.pelmetor.app.dgw.widgets.AppDialogBuilder;
import com.pelmetor.app.dgw.widgets.section.QMUISection;
import com.pelmetor.app.dgw.widgets.section.QMUIStickySectionLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CompanySectionFragment extends BaseFragment {

    private QMUIStickySectionLayout mSectionLayout;
    private RecyclerView.LayoutManager mLayoutManager;
    private CompanySectionAdapter adapter;
    private Company companyData;

    private TextView btnView;
    /**
     * Parent of the button text and the view that actually takes clicks; disabling it stops
     * further sends once sendflag is 1 or a send succeeds.
     */
    private View btnRootView;

    /**
     * Default item params fill the width and wrap the height, replacing LinearLayoutManager's
     * wrap-both defaults.
     */
    private RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
    }


    @Override
    public void initView(View rootView, LayoutInflater inflater) {
        // Threshold for the scroll listener: 50 dp, for example 150 px at a density of 3.
        itemHeight = Utils.convertDIP2PX(getContext(), 50);
        getToolbar().setBackButton(R.mipmap.icon_back_white);
        getToolbar().setTitle("公司详情");
        initLoadImg(null);
        btnView = (TextView) rootView.findViewById(R.id.button1);
        btnRootView = (View) btnView.getParent();
        btnRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
        mSectionLayout = (QMUIStickySectionLayout) rootView.findViewById(R.id.root);
        mLayoutManager = createLayoutManager();
        mSectionLayout.setLayoutManager(mLayoutManager);
        adapter = new CompanySectionAdapter();
        mSectionLayout.setAdapter(adapter, true);

        mSectionLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int oneBottom = 0;  // 第一个
                int towBottom = 1;  //第二个
                int threeBottom = 2;

                // Adapter positions of items 0 and 2 in section 0; a null holder means that item
                // is not currently laid out on screen.
                int pos1 = adapter.findPosition(0, 0, false);
                RecyclerView.ViewHolder onenodeHolder = mSectionLayout.findViewHolderForAdapterPosition(pos1);
                int pos2 = adapter.findPosition(0, 2, false);
                RecyclerView.ViewHolder twonodeHolder = mSectionLayout.findViewHolderForAdapterPosition(pos2);
                adapter.findPosition(0,4,false);

                // The index starts at 0, becomes 1 when item 0 is off screen, and becomes 2 when
                // both items are off screen.
                int curret = oneBottom;

                if(onenodeHolder==null){
                    curret = towBottom;
                }
                if(twonodeHolder==null){
                    if(onenodeHolder==null){
                        curret = threeBottom;
                    }
                }

                // A visible item whose bottom lies above itemHeight counts as scrolled past and
                // overrides the choice above: with itemHeight 150 and item 0 ending at 40, index 1
                // is chosen; if item 0 ends at 200 but item 2 ends at 90, index 2 is chosen.
                if (onenodeHolder != null && onenodeHolder.itemView.getBottom() < itemHeight) {
                    curret = towBottom;
                } else if (twonodeHolder != null && twonodeHolder.itemView.getBottom() < itemHeight) {
                    curret = threeBottom;
                }

                // choose runs on every scroll callback, even when the index has not changed.
                adapter.choose(curret);
            }
        });
        mSectionLayout.getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch clears the adapter's click state with -1; returning false lets the
                // RecyclerView still handle the touch and scroll.
                adapter.setClick(-1);
                return false;
            }
        });

        requestDetail();
    }

    private void requestDetail() {
        showLoadImg();
        Map p = Constant.makeParam();
        // The job id comes from the id argument, and a uid parameter is added when makeParam left
        // it out, so the request always carries that key.
        p.put("cmopanyjobid", getArguments().getString("id"));
        if(!p.containsKey("uid")){
            p.put("uid","");
        }
        postRequest("https://www.app-server.example:8080/api/cmopanyJob/detail", p, new HttpCallBack<RespObj<Company>>() {


            @Override
            public void onfail() {
                showError();
            }

            @Override
            public void onSuccess(RespObj<Company> data) {
                dismissLoadImg();
                if (data.code == 200) {
                    companyData = data.data;
                    // A sendflag of 1 puts the button into the same disabled state that post
                    // applies after a successful send.
                    if(companyData.sendflag==1){
                        btnView.setText("已投递");
                        btnView.setTextColor(ContextCompat.getColor(getContext(),R.color.text_drak));
                        btnRootView.setEnabled(false);
                        btnRootView.setBackgroundResource(R.drawable.btn_disenable);
                    }
                    adapter.setCompanyData(companyData);
                    // Builds one section under a header of type 1 with items typed 1 to 6;
                    // companyData is given to the adapter before the sections.
                    List sections = new ArrayList<>();
                    SectionHeader header = new SectionHeader(1);
                    List<SectionItem> content = new ArrayList<>();
                    content.add(new SectionItem(1));
                    content.add(new SectionItem(2));
                    content.add(new SectionItem(3));
                    content.add(new SectionItem(4));
                    content.add(new SectionItem(5));
                    content.add(new SectionItem(6));
                    sections.add(new QMUISection(header, content, false));
                    adapter.setData(sections);
                } else {
                    ViewTool.showDialogFailed(getContext(), data.message, null);
                }
            }
        });
    }
    int itemHeight;

    private void post() {
        // Logged-out users are sent to the login screen in a new activity, and no request is made.
        if (!MyApp.getInstance().isLogin()) {
            FragmentUtil.navigateToInNewActivity(getActivity(), LoginFragment.class, null);
            return;
        }
        showLoadImg();
        Map p = Constant.makeParam();
        p.put("companyjobid", getArguments().getString("id"));
        postRequest("https://www.app-server.example:8080/api/cmopanyStaff/sendResume", p, new HttpCallBack<RespObj>() {
            @Override
            public void onfail() {
                showError();
            }

            @Override
            public void onSuccess(RespObj data) {
                dismissLoadImg();
                if (data.code == 200) {
                    // OK in this dialog opens CVFragment with this fragment's arguments.
                    showDialog(getContext(), "投递成功");
                    btnView.setText("已投递");
                    btnView.setTextColor(ContextCompat.getColor(getContext(),R.color.text_drak));
                    btnRootView.setEnabled(false);
                    btnRootView.setBackgroundResource(R.drawable.btn_disenable);

                } else {
                    ViewTool.showDialogFailed(getContext(), data.message, null);
                }
            }
        });
    }

    /**
     * Does nothing when the context is null, as after the fragment is detached; any exception
     * while building or showing the dialog is caught and dropped, so the button update in post
     * still runs.
     */
    public void showDialog(Context c, String msg) {
        if (c == null) {
            return;
        }
        try {
            new AppDialogBuilder(c)
                    .setTitle("提示")
                    .setMessage(msg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FragmentUtil.navigateToInNewActivity(getActivity(), CVFragment.class,getArguments());
                        }
                    }).create().show();
        } catch (Exception e) {
        }
    }

    @Override
    public int layoutId() {
        return R.layout.company_section;
    }
}
