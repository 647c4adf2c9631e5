/*
 * Renders each ChooseItem as a grid cell built in code, a centred single-line TextView 36 dp high.
 * newView sets size and style once per view. bindView reapplies the text and both colours on every
 * bind, so a view reused by EnhancedAdapter.getView never keeps the previous item's checked look.
 */
package com.pelmetor.app.dgw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.nt.app.uilib.utils.Utils;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.model.ChooseItem;

/**
 * Grid cells of cities/areas: the name, on blue with white text when checked.
 */
public class CityAdapter extends EnhancedAdapter<ChooseItem> {

    public CityAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        TextView textView = new TextView(context);
        // AbsListView.LayoutParams because the parent is an AdapterView; the 36 dp height is
        // converted to pixels for the screen density.
        textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.convertDIP2PX(context, 36)));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(14);
        textView.setSingleLine(true);
        return textView;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ChooseItem item = getItem(position);
        TextView textView = (TextView) view;
        textView.setText(item.getName());
        textView.setBackgroundColor(ContextCompat.getColor(context, item.isCheck() ? R.color.blue : R.color.main_bg));
        textView.setTextColor(ContextCompat.getColor(context, item.isCheck() ? R.color.white : R.color.text_drak));
    }
}
