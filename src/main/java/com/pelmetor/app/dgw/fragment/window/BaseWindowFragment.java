package com.pelmetor.app.dgw.fragment.window;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nt.app.uilib.BaseFragment;
import com.nt.app.uilib.widget.NoScrollGridView;
import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.adapter.EnhancedAdapter;
import com.pelmetor.app.dgw.model.ChooseItem;
import com.pelmetor.app.dgw.model.EventModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Body shared by the pick-up windows: grids of options (the ChooseItems under "model") on a panel
 * over the dimmed screen. A tap on the dimmed part closes without an answer; answer() posts the
 * result to the class named by "toClass" and closes, the way AddressFilterFragment does.
 */
abstract class BaseWindowFragment extends BaseFragment {

    private LinearLayout root;
    private View okView;

    @Override
    public int layoutId() {
        return R.layout.window_grid;
    }

    @Override
    public void initView(View view, LayoutInflater inflater) {
        root = (LinearLayout) view.findViewById(R.id.root);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        okView = view.findViewById(R.id.button1);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        initChoose((List<ChooseItem>) getArguments().getSerializable("model"));
    }

    protected abstract void initChoose(List<ChooseItem> model);

    /**
     * The "确定" button, shown by showOk().
     */
    protected abstract void onOk();

    protected void showOk() {
        okView.setVisibility(View.VISIBLE);
    }

    /**
     * A tap on an option. By default it toggles the option, so several may be chosen.
     */
    protected void onChoose(ChooseItem item) {
        item.setIsCheck(!item.isCheck());
    }

    /**
     * Adds a grid of the items, under a title when there is one.
     */
    protected void addGrid(String title, List<ChooseItem> items, int columns) {
        int space = Utils.convertDIP2PX(getContext(), 10);
        if (title != null) {
            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));
            titleView.setPadding(0, space, 0, space);
            root.addView(titleView);
        }
        final ChooseAdapter adapter = new ChooseAdapter(getContext());
        adapter.addAll(items);
        NoScrollGridView grid = new NoScrollGridView(getContext());
        grid.setNumColumns(columns);
        grid.setHorizontalSpacing(space);
        grid.setVerticalSpacing(space);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onChoose(adapter.getItem(position));
                adapter.notifyDataSetChanged();
            }
        });
        root.addView(grid);
    }

    /**
     * The ids (or the titles) of the checked items, comma-joined; "" when none is checked.
     */
    protected static String join(List<ChooseItem> items, boolean ids) {
        List<String> values = new ArrayList<>();
        for (ChooseItem item : items) {
            if (item.isCheck())
                values.add(ids ? item.getId() : item.getTitle());
        }
        return TextUtils.join(",", values);
    }

    /**
     * The ids of the checked items, comma-joined; null, after asking the user to choose, when
     * none is checked.
     */
    protected String chosenIds(List<ChooseItem> items) {
        String ids = join(items, true);
        if (TextUtils.isEmpty(ids)) {
            Utils.showToast(getContext(), "请选择");
            return null;
        }
        return ids;
    }

    protected void answer(Bundle bundle) {
        EventModel eventModel = new EventModel();
        eventModel.fromClass = getClass();
        try {
            eventModel.toClass = Class.forName(getArguments().getString("toClass"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        eventModel.bundle = bundle;
        EventBus.getDefault().post(eventModel);
        getActivity().finish();
    }

    /**
     * One cell an option: its title, its text on a second line, blue when checked.
     */
    private class ChooseAdapter extends EnhancedAdapter<ChooseItem> {

        public ChooseAdapter(Context context) {
            super(context);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent) {
            TextView textView = new TextView(context);
            int padding = Utils.convertDIP2PX(context, 8);
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(13);
            return textView;
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            ChooseItem item = getItem(position);
            TextView textView = (TextView) view;
            textView.setText(TextUtils.isEmpty(item.getText()) ? item.getTitle() : item.getTitle() + "\n" + item.getText());
            textView.setBackgroundColor(ContextCompat.getColor(context, item.isCheck() ? R.color.blue : R.color.line_gray));
            textView.setTextColor(ContextCompat.getColor(context, item.isCheck() ? R.color.white : R.color.text_black));
        }
    }
}
