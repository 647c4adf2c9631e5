/*
 * Shows a paged list of job postings below a header that holds an auto-scrolling banner, four
 * category tab images and a filter row for job type, sort and welfare/salary. A pinned copy of the
 * filter row appears once the header scrolls away. The filter state lives in string fields (tip,
 * jobid, sort, welfare, welfareText, salary, areaCode, jobHotId) together with the page counter
 * pn. Each user choice updates those fields and calls reload, which resets pn to 1 and posts to
 * the job list endpoint again. Choices come back as EventBus EventModel events from the popup
 * fragments this class opens, and onUserEvent dispatches on the sender class. initView must run
 * before request, because request uses adatper and stickView.
 */
package com.pelmetor.app.dgw.fragment.main;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.internal.LinkedTreeMap;
import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.adapter.PagerIndicator;
import com.nt.app.uilib.listener.HttpCallBack;
import com.nt.app.uilib.utils.FragmentUtil;
import com.nt.app.uilib.utils.Utils;
import com.nt.app.uilib.widget.AutoLoopViewPager;
import com.pelmetor.app.dgw.MyApp;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.activity.MainActivity;
import com.pelmetor.app.dgw.adapter.BannerAdapter;
import com.pelmetor.app.dgw.adapter.EnhancedAdapter;
import com.pelmetor.app.dgw.fragment.LoginFragment;
import com.pelmetor.app.dgw.fragment.MsgFragment;
import com.pelmetor.app.dgw.fragment.RecommendFragment;
import com.pelmetor.app.dgw.fragment.address.AddressFilterFragment;
import com.pelmetor.app.dgw.fragment.window.FilterFragment;
import com.pelmetor.app.dgw.fragment.window.GridChooseFragment;
import com.pelmetor.app.dgw.fragment.window.HotFragment;
import com.pelmetor.app.dgw.model.ChooseItem;
import com.pelmetor.app.dgw.model.EventModel;
import com.pelmetor.app.dgw.model.Images;
import com.pelmetor.app.dgw.model.JobItem;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.UpdateApk;
import com.pelmetor.app.dgw.tools.ViewTool;
import com.pelmetor.app.dgw.widgets.AppDialogBuilder;
import com.pelmetor.app.dgw.widgets.QMUIAlignMiddleImageSpan;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The unchecked suppression covers the raw casts in this class, such as the Serializable list
 * bundles and the LinkedTreeMap cast of the message status data.
 */
@SuppressWarnings("unchecked")
public class Tab1Fragment extends BaseFragment {
    private AutoLoopViewPager mCircleViewPager;
    private CanRefreshLayout refreshLayout;
    /**
     * Holds the JobItem rows currently shown. request clears it whenever pn is 1, so each filter
     * change or refresh starts from an empty list.
     */
    private ItemAdatper adatper;
    /**
     * seg1, seg2 and seg3 are the filter labels in the list header, and seg11, seg21 and seg31 are
     * their copies in the pinned bar. Each label change is applied to both, so the two rows always
     * read the same. tip1 (header) and tip2 (pinned) show the hot-job selection text and are
     * visible only while that selection is active.
     */
    private TextView seg1,
            seg2,
            seg3,
            seg11,
            seg21,
            seg31,
            tip1,
            tip2,
            leftBtn;
    /**
     * The pinned filter bar shown over the list. It holds the inflated company_filter layout
     * followed by a 1dp gray divider.
     */
    private LinearLayout stickView;
    /**
     * The list child that holds the header, found lazily during scrolling and then cached. Its
     * bottom edge decides when the pinned bar appears.
     */
    private View itemHeaderFilterView;
    private PagerIndicator indicator;
    private boolean isStickyTop;
    /**
     * Starts true, so scroll callbacks are ignored until the user actually begins scrolling.
     */
    private boolean isScrollIdle = true;
    /**
     * filterViewTopMargin is the header's bottom edge relative to the list top. filterViewPosition
     * is 0 because the header is the only header view, so it sits at list position 0.
     */
    private int filterViewTopMargin,
            filterViewPosition = 0;
    /**
     * The category tab sent to the server as "1" to "4" (tab index plus one), or empty when no tab
     * filter applies, for example while a hot-job choice is active.
     */
    private String tip = "";
    /**
     * One-based page number for the next request. It only advances after a full page of 10 rows
     * arrives.
     */
    private int pn = 1;
    /**
     * Filter values posted with each list request; an empty string means no filter. welfare,
     * salary and jobHotId are comma-separated ID lists that are split again to pre-check items
     * when their popups reopen.
     */
    private String jobid = "",
            sort = "",
            welfare = "",
            welfareText="",
            salary = "",
            areaCode = "",
            jobHotId = "";
    /**
     * readView is the unread-message marker toggled by requestStats, and msgView opens the message
     * screen.
     */
    private ImageView readView,
            msgView;

    /**
     * Registers with EventBus here and unregisters in onDestroy, so popup results reach
     * onUserEvent for the whole life of the fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // A push token stored earlier under "um_token" is sent on creation. An empty stored value
        // skips the call, and registerToken also requires a logged-in user.
        if (!TextUtils.isEmpty(getActivity().getSharedPreferences("my_app", Context.MODE_PRIVATE).getString("um_token", "")))
            registerToken(getActivity().getSharedPreferences("my_app", Context.MODE_PRIVATE).getString("um_token", ""));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The parsed data shape of the welfare/salary response used by requestWelfare. The field names
     * must match the keys the server returns.
     */
    private class FilterModel {
        List<ChooseItem> welfareList,
                salaryRangeList;
    }

    /**
     * Delivered on the main thread, so each branch can update views directly. Each branch matches
     * both the sending popup class and this class as receiver, so events meant for other screens
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(EventModel model) {
        if (model.fromClass == GridChooseFragment.class && model.toClass == Tab1Fragment.class) {
            ChooseItem temp = (ChooseItem) model.bundle.getSerializable("model");
            // Only the sort popup opened by segListener puts type 1. The job-type popup from
            // requestJobList sets no type, so getInt falls back to 0 and takes the else branch.
            if (model.bundle.getInt("type", 0) == 1) {
                sort = temp.getId();
                // An empty id restores the default label on both copies instead of showing an
                // empty title.
                if (TextUtils.isEmpty(sort)) {
                    seg2.setText("排序");
                    seg21.setText("排序");
                } else {
                    seg2.setText(temp.getTitle());
                    seg21.setText(temp.getTitle());
                }
            } else {
                jobid = temp.getId();
                // An empty id comes from the first entry that requestJobList inserts. Choosing it
                // clears the job-type filter and restores the default label.
                if (TextUtils.isEmpty(jobid)) {
                    seg1.setText("工种");
                    seg11.setText("工种");
                } else {
                    seg1.setText(temp.getTitle());
                    seg11.setText(temp.getTitle());
                }
            }
            reload();
        } else if (model.fromClass == FilterFragment.class && model.toClass == Tab1Fragment.class) {
            // The filter popup replaces welfare, its display text and salary together, and leaves
            // tip, jobid, sort and areaCode as they were.
            welfare = model.bundle.getString("welfare");
            welfareText = model.bundle.getString("welfareText");
            salary = model.bundle.getString("salary");
            reload();
        } else if (model.fromClass == AddressFilterFragment.class && model.toClass == Tab1Fragment.class) {
            ChooseItem temp = (ChooseItem) model.bundle.getSerializable("model");
            // The chosen area's name is shown on the button, and its id is kept both on the
            // button's tag and in areaCode for requests.
            leftBtn.setText(temp.getName());
            leftBtn.setTag(temp.getId());
            areaCode = temp.getId();
            reload();
        } else if (model.fromClass == HotFragment.class && model.toClass == Tab1Fragment.class) {
            // A hot-job choice first clears whichever tab is selected and restores its plain icon
            // (child 0 to 3 map to tab1_1 to tab1_4). Tab 1 is then marked selected here rather
            // than in groupListener, because that listener only opens the popup and the selection
            // counts only once a choice comes back.
            for (int i = 0; i < tabGroup.getChildCount(); i++) {
                if (tabGroup.getChildAt(i).isSelected()) {
                    tabGroup.getChildAt(i).setSelected(false);
                    ImageView imageView = (ImageView) tabGroup.getChildAt(i);
                    if (i == 0)
                        imageView.setImageResource(R.mipmap.tab1_1);
                    else if (i == 1)
                        imageView.setImageResource(R.mipmap.tab1_2);
                    else if (i == 2)
                        imageView.setImageResource(R.mipmap.tab1_3);
                    else
                        imageView.setImageResource(R.mipmap.tab1_4);
                    imageView.setSelected(false);
                    break;
                }
            }
            // In hot mode the tips replace the filter rows: the grandparent of each first filter
            // label is hidden in both the header and the pinned bar.
            tip1.setVisibility(View.VISIBLE);
            tip2.setVisibility(View.VISIBLE);
            ((View) seg1.getParent().getParent()).setVisibility(View.GONE);
            ((View) seg11.getParent().getParent()).setVisibility(View.GONE);
            tabGroup.getChildAt(1).setSelected(true);
            ((ImageView) tabGroup.getChildAt(1)).setImageResource(R.mipmap.tab1_2_choose);
            // Tab, sort, welfare, salary and job-type filters are all reset, so the list is
            // narrowed only by jobHotId and areaCode.
            tip = "";
            sort = "";
            seg2.setText("排序");
            seg21.setText("排序");
            jobHotId = model.bundle.getString("hot");
            // The chosen hot-job text is shown in both tip views through the same format string.
            tip1.setText(String.format("您当前选择：%s", model.bundle.getString("hotText")));
            tip2.setText(String.format("您当前选择：%s", model.bundle.getString("hotText")));
            welfare = "";
            welfareText = "";
            salary = "";
            jobid = "";
            seg1.setText("工种");
            seg11.setText("工种");
            reload();
        } else if (model.fromClass == MyApp.class) {
            registerToken(getActivity().getSharedPreferences("my_app", Context.MODE_PRIVATE).getString("um_token", ""));
        }
    }

    @Override
    public void initView(View v, LayoutInflater inflater) {
        // The image belongs to the activity's layout, not this fragment's view. Logged-in users
        // open the recommendation screen; others get a prompt whose ok button (set as the negative
        // button) opens login, while cancel just closes it.
        getActivity().findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApp.getInstance().isLogin()) {
                    FragmentUtil.navigateToInNewActivity(getActivity(), RecommendFragment.class, null);
                } else
                    new AppDialogBuilder(getContext()).setMessage("请先登录").setPositiveButton(R.string.cancel, null).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FragmentUtil.navigateToInNewActivity(getActivity(), LoginFragment.class, null);
                        }
                    }).create().show();
            }
        });
        v.setBackgroundColor(Color.WHITE);
        // If any of the three permissions is missing, all three are requested with code 100, and
        // the update check moves to onRequestPermissionsResult. Otherwise the check runs now,
        // unless the launching intent carries a true "check" extra.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 100);
        } else {
            if (!getActivity().getIntent().getBooleanExtra("check", false))
                new UpdateApk(getContext(), "https://www.app-server.example:8088/APP/update.xml").checkAPP(false);
        }

        // Sets up the loading overlay that showSelfLoadImg and dismissSelfLoadImg toggle.
        initSelfLoadImg(v.findViewById(R.id.load));
        refreshLayout = (CanRefreshLayout) v.findViewById(R.id.refresh);
        refreshLayout.setRefreshEnabled(true);
        // Load-more starts off, and request turns it on only after a page of exactly 10 rows
        // arrives.
        refreshLayout.setLoadMoreEnabled(false);
        refreshLayout.setOnRefreshListener(new CanRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1 without the overlay (flag false), because the
                // refresh header already shows progress.
                pn = 1;
                request(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new CanRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Loads the page held in pn, which the last successful request already advanced.
                request(false);
            }
        });
        stickView = (LinearLayout) v.findViewById(R.id.stick);
        // Builds the pinned bar from the filter layout plus a 1dp gray divider. Its text1, text2,
        // text3 and tip ids are looked up the same way as in the header.
        stickView.addView(inflater.inflate(R.layout.company_filter, null));
        View linerView = new View(getContext());
        linerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));
        stickView.addView(linerView);
        linerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.convertDIP2PX(getContext(), 1)));
        // Kept hidden until the scroll listener decides the header has left the screen.
        stickView.setVisibility(View.INVISIBLE);
        // The empty listener makes the bar clickable, so taps on it are consumed and do not reach
        // the list rows underneath.
        stickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tip2 = (TextView) stickView.findViewById(R.id.tip);
        tip2.setVisibility(View.GONE);
        seg11 = (TextView) stickView.findViewById(R.id.text1);
        seg21 = (TextView) stickView.findViewById(R.id.text2);
        seg31 = (TextView) stickView.findViewById(R.id.text3);
        // These share segListener with the header labels; the listener dispatches on view id, so
        // either copy opens the same popup.
        seg11.setOnClickListener(segListener);
        seg21.setOnClickListener(segListener);
        seg31.setOnClickListener(segListener);
        ListView lv = (ListView) v.findViewById(R.id.can_content_view);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                isScrollIdle = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isScrollIdle) {
                    return;
                }
                // The child index is the list position minus the first visible position: with the
                // header at 0 and item 0 first, this gives child 0. The lookup happens only while
                // the field is null, and the result is then reused.
                if (itemHeaderFilterView == null) {
                    itemHeaderFilterView = lv.getChildAt(filterViewPosition - firstVisibleItem);
                }

                if (itemHeaderFilterView != null) {
                    // Bottom of the header relative to the list top. For example, a height of 600
                    // with a top of -450 gives 150.
                    filterViewTopMargin = itemHeaderFilterView.getHeight() + itemHeaderFilterView.getTop();
                }

                System.out.println(filterViewTopMargin + "---" + stickView.getHeight() + "---" + stickView.getMeasuredHeight());
                // Show the pinned filter bar once the header's filter row has scrolled out of view
                if (filterViewTopMargin > stickView.getHeight() && firstVisibleItem <= filterViewPosition) {
                    isStickyTop = false;
                    stickView.setVisibility(View.INVISIBLE);
                } else {
                    isStickyTop = true;
                    stickView.setVisibility(View.VISIBLE);
                }
            }
        });
        readView = (ImageView) v.findViewById(R.id.read);
        leftBtn = (TextView) v.findViewById(R.id.left_button);
        // Opens the area picker for all areas, naming this class as receiver. The result returns
        // through the AddressFilterFragment branch of onUserEvent.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("toClass", Tab1Fragment.class.getName());
                b.putBoolean("all", true);
                FragmentUtil.navigateToInNewActivity(getActivity(), AddressFilterFragment.class, b);
            }
        });
        // Tapping the title opens the search screen with an empty bundle.
        v.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                FragmentUtil.navigateToInNewActivity(getActivity(), SearchFragment.class, b);
            }
        });
        // Asks MainActivity to switch to its page at index 1.
        v.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).setCurrent(1);
            }
        });
        msgView = (ImageView) v.findViewById(R.id.button2);
        // The message screen requires login; otherwise the same login prompt as the activity image
        // is shown.
        msgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MyApp.getInstance().isLogin()) {
                    new AppDialogBuilder(getContext()).setMessage("请先登录").setPositiveButton(R.string.cancel, null).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FragmentUtil.navigateToInNewActivity(getActivity(), LoginFragment.class, null);
                        }
                    }).create().show();
                } else {
                    FragmentUtil.navigateToInNewActivity(getActivity(), MsgFragment.class, null);
                }
            }
        });
        // The header is added before setAdapter, which older ListView versions require. addHeader
        // also assigns seg1, seg2, seg3, tip1 and tabGroup, which later code reads.
        addHeader(lv);
        adatper = new ItemAdatper(getContext());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header was added without data, so tapping it yields a null item and is
                // ignored. Row positions include the header, and getItemAtPosition accounts for
                // that.
                JobItem temp = (JobItem) parent.getItemAtPosition(position);
                if (temp != null) {
                    Bundle b = new Bundle();
                    b.putString("id", temp.getId());
                    FragmentUtil.navigateToInNewActivity(getActivity(), CompanySectionFragment.class, b);
                }
            }
        });
        lv.setAdapter(adatper);
        // First load shows the overlay. pn is still 1, so the empty adapter is cleared again
        // first.
        request(true);
    }

    /**
     * Every filter change goes through here: paging restarts at 1, the list is cleared, and the
     * overlay is shown.
     */
    private void reload() {
        pn = 1;
        request(true);
    }

    /**
     * Caches the row's four text views in the row's tag so bindView does not search the layout
     * again.
     */
    private class ViewHolder {
        TextView clickView, titleView, moneyView, textView;
    }

    private class ItemAdatper extends EnhancedAdapter<JobItem> {
        int alignMiddleIconLength;

        public ItemAdatper(Context context) {
            super(context);
            alignMiddleIconLength = Utils.dp2px(getContext(), 20);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            View v = inflater.inflate(R.layout.company_item, parent, false);
            holder.clickView = (TextView) v.findViewById(R.id.right_button);
            holder.titleView = (TextView) v.findViewById(R.id.title);
            holder.moneyView = (TextView) v.findViewById(R.id.text);
            holder.textView = (TextView) v.findViewById(R.id.text2);
            v.setTag(holder);
            return v;
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            // The title is built from an optional famous-factory icon, then an optional hot-job
            // icon, then the company name. Each icon replaces the six-character placeholder
            // "[icon]" through an image span covering characters 0 to 6.
            JobItem temp = getItem(position);
            ViewHolder holder = (ViewHolder) view.getTag();
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // Flags are compared as the string "1", so a null or any other value shows no icon.
            if ("1".equals(temp.getFamousFactoryFlag())) {
                SpannableString tag1 = new SpannableString("[icon]");
                BitmapDrawable shop = new BitmapDrawable(Tab1Fragment.this.getResources(), BitmapFactory.decodeResource(Tab1Fragment.this.getResources(), R.mipmap.icon_mq));
                // Bounds must be set at the intrinsic size, or the span would draw the drawable
                // with empty bounds.
                shop.setBounds(0, 0, shop.getIntrinsicWidth(), shop.getIntrinsicHeight());
                tag1.setSpan(new QMUIAlignMiddleImageSpan(shop, QMUIAlignMiddleImageSpan.ALIGN_MIDDLE, 1.2f), 0, 6,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                sb.append(tag1);
            }
            // Same construction as the factory icon but with the hot-job image; when both flags
            // are set, the factory icon comes first.
            if ("1".equals(temp.getHotJobFlag())) {
                SpannableString tag1 = new SpannableString("[icon]");
                Drawable shop = new BitmapDrawable(Tab1Fragment.this.getResources(), BitmapFactory.decodeResource(Tab1Fragment.this.getResources(), R.mipmap.icon_rm));
                shop.setBounds(0, 0, shop.getIntrinsicWidth(), shop.getIntrinsicHeight());
                tag1.setSpan(new QMUIAlignMiddleImageSpan(shop, QMUIAlignMiddleImageSpan.ALIGN_MIDDLE, 1.2f), 0, 6,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                sb.append(tag1);
            }
            sb.append(temp.getCompanyName());
            holder.moneyView.setText(temp.getSalary());
            holder.titleView.setText(sb);
            holder.textView.setText(temp.getJobname());
            holder.clickView.setText(temp.getClickNum());
        }
    }

    /**
     * Each tab's tag holds its index 0 to 3, set in addHeader. A tap on an already selected tab
     * does nothing, except tab 1, which always reopens the hot-job popup and leaves the selection
     * to onUserEvent.
     */
    private View.OnClickListener groupListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (int) view.getTag();
            ImageView tabView = (ImageView) view;
            if (tabView.isSelected() && index != 1)
                return;
            if (index == 1) {
                requestHot();
            } else {
                // Leaving hot mode clears jobHotId, shows the filter rows again and hides both
                // tips. Job type, sort, welfare and salary stay as they were.
                jobHotId = "";
                ((View)seg1.getParent().getParent()).setVisibility(View.VISIBLE);
                ((View)seg11.getParent().getParent()).setVisibility(View.VISIBLE);
                tip1.setVisibility(View.GONE);
                tip2.setVisibility(View.GONE);
                ViewGroup parent = (ViewGroup) view.getParent();
                // Only one tab is expected to be selected, so the loop restores the first selected
                // tab's plain icon and stops.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (parent.getChildAt(i).isSelected()) {
                        parent.getChildAt(i).setSelected(false);
                        ImageView v = (ImageView) parent.getChildAt(i);
                        if (i == 0)
                            v.setImageResource(R.mipmap.tab1_1);
                        else if (i == 1)
                            v.setImageResource(R.mipmap.tab1_2);
                        else if (i == 2)
                            v.setImageResource(R.mipmap.tab1_3);
                        else
                            v.setImageResource(R.mipmap.tab1_4);
                        break;
                    }
                }
                tabView.setSelected(true);
                if (index == 0)
                    tabView.setImageResource(R.mipmap.tab1_1_choose);
                else if (index == 1)
                    tabView.setImageResource(R.mipmap.tab1_2_choose);
                else if (index == 2)
                    tabView.setImageResource(R.mipmap.tab1_3_choose);
                else
                    tabView.setImageResource(R.mipmap.tab1_4_choose);
                // For example, index 2 sends tip "3" with the next request.
                tip = "" + (index + 1);
                reload();
            }
        }
    };
    /**
     * Dispatches on view id, so the header and pinned labels behave the same. text1 loads job
     * types from the server, text2 builds the sort choices locally, and any other id (text3) loads
     * welfare and salary options.
     */
    private View.OnClickListener segListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.text1) {
                requestJobList(false);
            } else if (view.getId() == R.id.text2) {
                String[] values = new String[]{"综合排序", "最新发布", "薪资由高到低", "薪资由低到高"};
                List<ChooseItem> li = new ArrayList<>();
                // Sort ids start at 1, so the four options get ids "1" to "4" in array order, and
                // none of them is empty.
                int index = 1;
                for (String temp : values) {
                    ChooseItem chooseItem = new ChooseItem();
                    chooseItem.setTitle(temp);
                    chooseItem.setId("" + (index));
                    li.add(chooseItem);
                    index++;
                }
                Bundle b = new Bundle();
                b.putInt("num", 1);
                b.putString("toClass", Tab1Fragment.class.getName());
                b.putSerializable("model", (Serializable) li);
                // type 1 tells onUserEvent that the returned choice is a sort option, not a job
                // type.
                b.putInt("type", 1);
                FragmentUtil.popUpWindow(getActivity(), GridChooseFragment.class, b);
            } else
                requestWelfare();
        }
    };

    /**
     * Inflates the list header, wires the four tab images and the three filter labels, and sizes
     * the banner. An empty banner adapter is installed first, so the pager and indicator have an
     * adapter until requestBanner replaces it.
     */
    private void addHeader(ListView lv) {
        View header = LayoutInflater.from(getContext()).inflate(R.layout.tab1_header, null);
        tip1 = (TextView) header.findViewById(R.id.tip);
        tip1.setVisibility(View.GONE);
        lv.addHeaderView(header);
        ImageView[] views = new ImageView[4];

        tabGroup = (ViewGroup) header.findViewById(R.id.group);
        for (int i = 0; i < views.length; i++) {
            // Assumes the group holds at least four ImageView children in tab order.
            views[i] = (ImageView) tabGroup.getChildAt(i);
            views[i].setTag(i);
            views[i].setOnClickListener(groupListener);
        }
        views[0].setSelected(false);
        seg1 = (TextView) header.findViewById(R.id.text1);
        seg2 = (TextView) header.findViewById(R.id.text2);
        seg3 = (TextView) header.findViewById(R.id.text3);
        seg1.setOnClickListener(segListener);
        seg2.setOnClickListener(segListener);
        seg3.setOnClickListener(segListener);
        mCircleViewPager = (AutoLoopViewPager) header.findViewById(R.id.circle_page);
        indicator = (PagerIndicator) header.findViewById(R.id.pagerIndicator);
        // The banner keeps a 590:300 width-to-height ratio. On a 1080px-wide screen, 300 * 1080 /
        // 590 gives 549 after integer division. Multiplying first avoids losing precision to the
        // division.
        int height = 300 * Utils.getScreenWidth(getContext()) / 590;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mCircleViewPager.setLayoutParams(params);
        indicator.setViewPager(mCircleViewPager);
        ArrayList<Images> li = new ArrayList<>();
        BannerAdapter adapter = new BannerAdapter(getContext(), li);
        adapter.setJumpFlag(false);
        mCircleViewPager.setAdapter(adapter);
        indicator.redraw();
        requestBanner();
    }

    /**
     * The header's tab container, also read by onUserEvent to move the selection to the hot tab.
     */
    ViewGroup tabGroup;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 100 matches the request in initView. Only the first two results, read and write
        // storage, gate the update check; the phone-state result is not examined.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if (!getActivity().getIntent().getBooleanExtra("check", false))
                    new UpdateApk(getContext(), "https://www.app-server.example:8088/APP/update.xml").checkAPP(false);
            } else {
                Utils.showToast(getContext(), "请先设置权限");
            }
        }
    }

    /**
     * flag chooses whether the overlay is shown. When pn is 1, the rows are cleared and the pinned
     * bar hidden before posting, so old results do not stay on screen during a filter change.
     */
    private void request(final boolean flag) {
        if (flag)
            showSelfLoadImg();
        if (pn == 1) {
            adatper.clear();
            adatper.notifyDataSetChanged();
            stickView.setVisibility(View.INVISIBLE);
        }
        Map<String, String> param = Constant.makeParam();
        param.put("tip", tip);
        param.put("jobid", jobid);
        param.put("sort", sort);
        param.put("welfare", welfareText);
        param.put("areaCode", areaCode);
        param.put("salary", salary);
        param.put("jobHotId", jobHotId);
        param.put("pn", String.valueOf(pn));
        postRequest("https://www.app-server.example:8080/api/job/list", param, new HttpCallBack<RespObj<ArrayList<JobItem>>>() {
            @Override
            public void onfail() {
                refreshLayout.refreshComplete();
                refreshLayout.loadMoreComplete();
                dismissSelfLoadImg();
                Utils.showToast(getContext(), R.string.server_err);
            }

            @Override
            public void onSuccess(RespObj<ArrayList<JobItem>> obj) {
                dismissSelfLoadImg();
                refreshLayout.refreshComplete();
                refreshLayout.loadMoreComplete();
                // Any code other than 200 leaves the list as it is and shows the server message.
                if (obj.code == 200) {
                    adatper.addAll(obj.data);
                    adatper.notifyDataSetChanged();
                    // Exactly 10 rows means another page may exist. For example, 10 rows on page 1
                    // set pn to 2 and enable load-more; a later page of 4 disables it and leaves
                    // pn at 2.
                    if (obj.data.size() == 10) {
                        pn++;
                        refreshLayout.setLoadMoreEnabled(true);
                    } else
                        refreshLayout.setLoadMoreEnabled(false);
                } else
                    ViewTool.showDialogFailed(getContext(), obj.message, null);
            }
        });
    }

    /**
     * Fetches the job types and shows them in the grid popup, with a no-limit entry that has an
     * empty id placed first. No type is put in the bundle, so the choice lands in the job-type
     * branch of onUserEvent. flag is passed on unchanged.
     */
    private void requestJobList(final boolean flag) {
        showSelfLoadImg();
        postRequest("https://www.app-server.example:8080/api/basic/jobList", Constant.makeParam(), new HttpCallBack<RespObj<ArrayList<JobItem>>>() {
            @Override
            public void onfail() {
                dismissSelfLoadImg();
                Utils.showToast(getContext(), R.string.server_err);
            }

            @Override
            public void onSuccess(RespObj<ArrayList<JobItem>> obj) {
                dismissSelfLoadImg();
                if (obj.code == 200) {
                    List<ChooseItem> li = new ArrayList<>();
                    ChooseItem noLimitItem = new ChooseItem();
                    noLimitItem.setTitle("不限");
                    noLimitItem.setId("");
                    li.add(noLimitItem);
                    for (JobItem temp : obj.data) {
                        ChooseItem chooseItem = new ChooseItem();
                        chooseItem.setTitle(temp.getName());
                        chooseItem.setId(temp.getId());
                        li.add(chooseItem);
                    }
                    Bundle b = new Bundle();
                    b.putString("toClass", Tab1Fragment.class.getName());
                    b.putSerializable("model", (Serializable) li);
                    b.putBoolean("flag", flag);
                    FragmentUtil.popUpWindow(getActivity(), GridChooseFragment.class, b);
                } else
                    ViewTool.showDialogFailed(getContext(), obj.message, null);
            }
        });
    }

    @Override
    public int layoutId() {
        return R.layout.tab1;
    }

    /**
     * Banner scrolling resumes here and stops in onPause. The unread marker is also refreshed each
     * time the fragment returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mCircleViewPager != null)
            mCircleViewPager.startAutoScroll();
        requestStats();
    }

    /**
     * Runs only for logged-in users; failures are ignored and leave the marker unchanged.
     */
    private void requestStats() {
        if (MyApp.getInstance().isLogin())
            postRequest("https://www.app-server.example:8080/api/messagePush/messageStatus", Constant.makeParam(), new HttpCallBack<RespObj>() {
                @Override
                public void onSuccess(RespObj obj) {
                    if (obj.code == 200) {
                        // The response can arrive before initView has assigned readView, or after
                        // the view is gone.
                        if(readView == null)
                            return;
                        try {
                            // The untyped data arrives as a map whose numbers are Doubles. A
                            // missing key would throw when unboxed; the catch swallows that and
                            // leaves the marker as it was.
                            if (((LinkedTreeMap<String, Double>) obj.data).get("msgStatus") != 0)
                                readView.setVisibility(View.VISIBLE);
                            else
                                readView.setVisibility(View.GONE);
                        }catch (Exception e){}
                    }
                }

                @Override
                public void onfail() {

                }
            });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCircleViewPager != null)
            mCircleViewPager.stopAutoScroll();
    }

    /**
     * Builds two group items for the filter popup, welfare first and then salary. Each group's tag
     * holds its option list, and each option's tag points back to its group, with position 1 for
     * welfare options and 0 for salary options.
     */
    private void requestWelfare() {
        showSelfLoadImg();
        postRequest("https://www.app-server.example:8080/api/basic/welfareAndSalary", Constant.makeParam(), new HttpCallBack<RespObj<FilterModel>>() {
            @Override
            public void onfail() {
                dismissSelfLoadImg();
                Utils.showToast(getContext(), R.string.server_err);
            }

            @Override
            public void onSuccess(RespObj<FilterModel> obj) {
                dismissSelfLoadImg();
                if (obj.code == 200) {
                    ChooseItem welfareGroup = new ChooseItem();
                    ChooseItem salaryGroup = new ChooseItem();
                    // Current selections are split on commas to pre-check options. For example,
                    // "3,7" checks the options with ids 3 and 7. An empty string splits to a
                    // single empty entry, so only an option with an empty id could match.
                    List<String> fliter = Arrays.asList(welfare.split(","));
                    for (ChooseItem item : obj.data.welfareList) {
                        item.setTitle(item.getName());
                        item.setPosition(1);
                        item.setTag(welfareGroup);
                        if (fliter.contains(item.getId()))
                            item.setIsCheck(true);
                    }
                    // Salary selections are matched the same way against the salary range list.
                    fliter = Arrays.asList(salary.split(","));
                    for (ChooseItem item : obj.data.salaryRangeList) {
                        item.setTitle(item.getName());
                        item.setPosition(0);
                        item.setTag(salaryGroup);
                        if (fliter.contains(item.getId()))
                            item.setIsCheck(true);
                    }
                    List<ChooseItem> li = new ArrayList<>();
                    welfareGroup.setTitle("基本福利（多选）");
                    welfareGroup.setTag(obj.data.welfareList);
                    li.add(welfareGroup);
                    salaryGroup.setTitle("薪资要求");
                    salaryGroup.setTag(obj.data.salaryRangeList);
                    li.add(salaryGroup);
                    Bundle b = new Bundle();
                    b.putString("toClass", Tab1Fragment.class.getName());
                    b.putSerializable("model", (Serializable) li);
                    FragmentUtil.popUpWindow(getActivity(), FilterFragment.class, b);
                } else
                    ViewTool.showDialogFailed(getContext(), obj.message, null);
            }
        });
    }

    /**
     * Runs only with a non-empty token and a logged-in user, sending the account id, the token and
     * device type "1". The reply is ignored. Called from onCreate and when MyApp posts an event.
     */
    private void registerToken(String token) {
        if (!TextUtils.isEmpty(token) && MyApp.getInstance().isLogin()) {
            Map<String, String> param = Constant.makeParam();
            param.put("employeeid", MyApp.getInstance().getAccount().getId());
            param.put("token", token);
            param.put("devicetype", "1");
            postRequest("https://www.app-server.example:8080/api/messagePush/updateToken", param, new HttpCallBack<RespObj<Object>>() {
                @Override
                public void onSuccess(RespObj<Object> obj) {

                }

                @Override
                public void onfail() {

                }
            });
        }
    }

    /**
     * Each image's address is copied into imgUrl and its link cleared. A new adapter with jumping
     * off replaces the empty one from addHeader. On failure or a non-200 code, the empty banner
     * stays.
     */
    private void requestBanner() {
        postRequest("https://www.app-server.example:8080/api/basic/advertList", Constant.makeParam(), new HttpCallBack<RespObj<ArrayList<Images>>>() {
            @Override
            public void onSuccess(RespObj<ArrayList<Images>> obj) {
                if (obj.code == 200) {
                    for (Images temp : obj.data) {
                        temp.imgUrl = temp.image;
                        temp.link = "";
                    }
                    BannerAdapter adapter = new BannerAdapter(getContext(), obj.data);
                    adapter.setJumpFlag(false);
                    mCircleViewPager.setAdapter(adapter);
                    indicator.redraw();
                    // Touching the banner pauses auto-scroll; scrolling then starts at once
                    // instead of waiting for the next onResume.
                    mCircleViewPager.setStopScrollWhenTouch(true);
                    mCircleViewPager.startAutoScroll();
                }
            }

            @Override
            public void onfail() {

            }
        });
    }

    /**
     * Lists hot jobs with their salary range as extra text, pre-checking ids already in jobHotId.
     * The confirmed choice returns through the HotFragment branch of onUserEvent, which switches
     * the screen into hot mode.
     */
    private void requestHot() {
        showSelfLoadImg();
        postRequest("https://www.app-server.example:8080/api/jobHot/list", Constant.makeParam(), new HttpCallBack<RespObj<ArrayList<JobItem>>>() {
            @Override
            public void onfail() {
                dismissSelfLoadImg();
                Utils.showToast(getContext(), R.string.server_err);
            }

            @Override
            public void onSuccess(RespObj<ArrayList<JobItem>> obj) {
                dismissSelfLoadImg();
                if (obj.code == 200) {
                    List<ChooseItem> li = new ArrayList<>();
                    List<String> filter = Arrays.asList(jobHotId.split(","));
                    for (JobItem temp : obj.data) {
                        ChooseItem item = new ChooseItem();
                        item.setTitle(temp.getJobName());
                        item.setText(temp.getSalaryRange());
                        item.setId(temp.getId());
                        // The jobHotId split, for example "5,9", marks the jobs with ids 5 and 9
                        // as already chosen in the popup.
                        if(filter.contains(temp.getId())){
                            item.setIsCheck(true);
                        }
                        li.add(item);

                    }
                    Bundle b = new Bundle();
                    b.putString("toClass", Tab1Fragment.class.getName());
                    b.putSerializable("model", (Serializable) li);
                    FragmentUtil.popUpWindow(getActivity(), HotFragment.class, b);
                } else
                    ViewTool.showDialogFailed(getContext(), obj.message, null);
            }
        });
    }
}
