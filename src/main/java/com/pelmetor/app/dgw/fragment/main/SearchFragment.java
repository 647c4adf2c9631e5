/*
 * Searches job listings by free text, shows paged results, and keeps a row of chips for past
 * queries that is stored in SharedPreferences. initView loads the saved history into items and
 * builds one chip per entry. Submitting the search box or tapping a chip resets pn to 1 and calls
 * toSearch, which swaps the history panel for the results list and posts the current text and
 * page. A successful response appends rows and advances pn, so load-more asks for the next page
 * and pull-to-refresh starts again at page 1. The items list is shared by the chip row, the clear
 * button and saveHistory, which writes it back when the fragment is destroyed.
 */
package com.pelmetor.app.dgw.fragment.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.listener.HttpCallBack;
import com.nt.app.uilib.listener.SearchListener;
import com.nt.app.uilib.utils.FragmentUtil;
import com.nt.app.uilib.utils.Utils;
import com.nt.app.uilib.widget.FlowLayout;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.adapter.EnhancedAdapter;
import com.pelmetor.app.dgw.model.ChooseItem;
import com.pelmetor.app.dgw.model.JobItem;
import com.pelmetor.app.dgw.model.RespObj;
import com.pelmetor.app.dgw.tools.Constant;
import com.pelmetor.app.dgw.tools.ViewTool;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchFragment extends BaseFragment {
    @Override
    public int layoutId() {
        return R.layout.company_search;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // History is written only here, so queries added during a session are stored only once the
        // fragment is destroyed; after the clear button empties items, this writes an empty set
        // under the same key.
        saveHistory();
    }

    @Override
    public void initView(final View root, LayoutInflater inflater) {
        initLoadImg(null);
        getToolbar().setVisibility(View.GONE);
        editText = (EditText) root.findViewById(R.id.input);
        // toSearch runs before the duplicate check, so a query that is already in history is still
        // sent; the text becomes a new chip and history entry only if it is non-empty and no
        // existing title matches it exactly.
        initSearch(editText, "请输入", new SearchListener() {
            @Override
            public void search(String text) {
                // Resetting pn first makes toSearch clear the adapter and request page 1 instead
                // of appending to earlier results.
                pn = 1;
                toSearch(true);
                boolean flag = true;
                // This is a linear, case-sensitive scan: searching "java" twice adds one chip, but
                // "Java" and "java" become two.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getTitle().equals(text)) {
                        flag = false;
                        break;
                    }
                }
                if (flag && !TextUtils.isEmpty(text)) {
                    ChooseItem item = new ChooseItem();
                    item.setTitle(text);
                    addFlow(item);
                    items.add(item);
                }
            }
        }, root.findViewById(R.id.cancel));
        root.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(editText);
                getActivity().finish();
            }
        });
        rootView = root.findViewById(R.id.root);
        fLayout = (FlowLayout) root.findViewById(R.id.flow);
        refreshLayout = (CanRefreshLayout) root.findViewById(R.id.refresh);
        ListView listView = (ListView) root.findViewById(R.id.can_content_view);
        // The results list stays hidden until toSearch runs with non-empty text, and toSearch
        // toggles it against rootView.
        refreshLayout.setVisibility(View.GONE);
        // Load-more leaves pn alone, so it requests whichever page the last successful response
        // advanced pn to, and it passes false so the full-screen loading image is not shown.
        refreshLayout.setOnLoadMoreListener(new CanRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                toSearch(false);
            }
        });
        refreshLayout.setOnRefreshListener(new CanRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pn = 1;
                toSearch(true);
            }
        });
        root.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing removes the chips, the in-memory list and the stored key together, so
                // the chip row and saveHistory have no entries left to show or write back.
                fLayout.removeAllViews();
                items.clear();
                getActivity().getSharedPreferences("my_app", Context.MODE_PRIVATE).edit().remove("search_history").apply();
                Utils.showToast(getContext(), "清空成功");
            }
        });
        // The adapter must exist before any search runs, because toSearch clears it and its
        // callback appends to it.
        adatper = new ItemAdatper(getContext());
        listView.setAdapter(adatper);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row opens CompanySectionFragment in a new activity and passes the
                // job's id under the key "id".
                JobItem item = (JobItem) parent.getItemAtPosition(position);
                if (item != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", item.getId());
                    FragmentUtil.navigateToInNewActivity(getActivity(), CompanySectionFragment.class, bundle);
                }
            }
        });
        addEmpty(inflater, refreshLayout);
        // History is read from the "my_app" preferences as a string set, with an empty set as the
        // default so a first launch shows no chips; empty strings are skipped.
        Set<String> history = getActivity().getSharedPreferences("my_app", Context.MODE_PRIVATE).getStringSet("search_history", new LinkedHashSet<String>());
        for (String item : history) {
            if (!TextUtils.isEmpty(item)) {
                ChooseItem choose = new ChooseItem();
                choose.setTitle(item);
                items.add(choose);
            }
        }
        // All chips are built in one pass after the history list is complete.
        addFlow(items);
    }

    /**
     * Copies every title into a LinkedHashSet, which drops duplicates, and commits it
     * synchronously, replacing the stored set; for example, items "a", "b", "a" are stored as
     * {"a","b"}.
     */
    private void saveHistory() {
        SharedPreferences sp = getActivity().getSharedPreferences("my_app", Context.MODE_PRIVATE);
        Set<String> history = new LinkedHashSet<String>();
        for (ChooseItem item : items) {
            history.add(item.getTitle());
        }
        sp.edit().putStringSet("search_history", history).commit();
    }

    /**
     * Builds one history chip with 8dp horizontal padding, 4dp vertical padding and a 4dp right
     * and bottom margin; the tag holds the ChooseItem, and a tap goes to chooseListener, which
     * reads the chip's displayed text.
     */
    private void addFlow(ChooseItem item) {
        // The dp value is converted to pixels, so on a density-2 screen padding is 16px and the
        // half values are 8px.
        int padding = Utils.convertDIP2PX(getContext(), 8);
        TextView textView = new TextView(getContext());
        textView.setTextSize(14);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_drak));
        textView.setBackgroundResource(R.drawable.rect_white_2);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        textView.setText(item.getTitle());
        textView.setOnClickListener(chooseListener);
        textView.setTag(item);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, padding / 2, padding / 2);
        textView.setLayoutParams(params);
        fLayout.addView(textView);
    }

    private void addFlow(List<ChooseItem> items) {
        for (ChooseItem item : items) {
            addFlow(item);
        }
    }

    /**
     * first controls only the loading image, while pn decides whether results are replaced or
     * appended; if the trimmed text is empty, no request is sent and the view returns to the
     * history panel with the results list and empty view hidden.
     */
    private void toSearch(final boolean first) {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            rootView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            hideSoftInput(editText);
            rootView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            if (first)
                showSelfLoadImg();
            // On page 1 the old rows are cleared at once, so a new search or a refresh replaces
            // the results; on later pages rows are appended.
            if (pn == 1) {
                adatper.clear();
                adatper.notifyDataSetChanged();
            }
            Map<String, String> param = Constant.makeParam();
            // The filter fields are always sent empty, so only searchtext and pn vary between
            // requests.
            param.put("tip", "");
            param.put("jobid", "");
            param.put("sort", "");
            param.put("welfare", "");
            param.put("salary", "");
            param.put("searchtext", editText.getText().toString().trim());
            param.put("pn", String.valueOf(pn));
            // On failure both refresh and load-more indicators are stopped, because either gesture
            // may have started the call; pn is not changed, so a retry asks for the same page.
            postRequest("https://jobs.example:8080/api/job/list", param, new HttpCallBack<RespObj<ArrayList<JobItem>>>() {
                @Override
                public void onfail() {
                    refreshLayout.refreshComplete();
                    refreshLayout.loadMoreComplete();
                    dismissSelfLoadImg();
                    Utils.showToast(getContext(), R.string.server_err);
                    if (adatper.getCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSuccess(RespObj<ArrayList<JobItem>> obj) {
                    dismissSelfLoadImg();
                    refreshLayout.refreshComplete();
                    refreshLayout.loadMoreComplete();
                    // Only code 200 appends rows and advances pn: after page 1 succeeds pn becomes
                    // 2, so the next load-more asks for page 2. Any other code shows the server
                    // message in a dialog and keeps pn.
                    if (obj.code == 200) {
                        adatper.addAll(obj.data);
                        adatper.notifyDataSetChanged();
                        pn++;
                        // Load-more is turned on after every successful response, including one
                        // that returned no rows.
                        refreshLayout.setLoadMoreEnabled(true);
                    } else {
                        ViewTool.showDialogFailed(getContext(), obj.message, null);
                    }
                    // The empty view depends on the adapter's total count, so an empty later page
                    // still leaves earlier rows visible.
                    if (adatper.getCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * A chip tap copies its text into the box, moves the cursor to the end and runs a fresh page-1
     * search; history is not changed, since the text is already stored.
     */
    private View.OnClickListener chooseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editText.setText(((TextView) v).getText());
            editText.setSelection(editText.getText().length());
            pn = 1;
            toSearch(true);
        }
    };
    View rootView;
    FlowLayout fLayout;
    EditText editText;
    CanRefreshLayout refreshLayout;
    /**
     * This in-memory history list feeds the chips and saveHistory; search appends to it and the
     * clear button empties it.
     */
    private ArrayList<ChooseItem> items = new ArrayList<ChooseItem>();

    /**
     * pn is the 1-based page to request next: search, chip tap and refresh reset it to 1, and each
     * successful response increments it.
     */
    private int pn = 1;

    /**
     * Holds a row's text views so bindView can reuse them without looking them up again.
     */
    private class ViewHolder {
        TextView textView;
        TextView titleView;
        TextView clickView;
        TextView moneyView;
    }

    private ItemAdatper adatper;

    /**
     * newView inflates company_item and stores a ViewHolder in the view's tag; bindView reads that
     * tag back, so it expects views created by newView.
     */
    private class ItemAdatper extends EnhancedAdapter<JobItem> {

        public ItemAdatper(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            JobItem item = getItem(position);
            ViewHolder holder = (ViewHolder) view.getTag();
            // The salary goes to R.id.text, the company name to title, the job name to text2 and
            // the click count to right_button.
            holder.moneyView.setText(item.getSalary());
            holder.titleView.setText(item.getCompanyName());
            holder.textView.setText(item.getJobname());
            holder.clickView.setText(item.getClickNum());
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
    }
}
