package com.pelmetor.app.dgw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over its own list of T: subclasses build a row in newView and fill it in
 * bindView. The add, remove and clear methods only change the list; callers notify.
 */
public abstract class EnhancedAdapter<T> extends BaseAdapter {

    private Context context;
    protected LayoutInflater inflater;
    protected List<T> dataList = new ArrayList<>();

    public EnhancedAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    /**
     * Gives null for a position past either end.
     */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = newView(context, position, parent);
        bindView(convertView, context, position);
        return convertView;
    }

    protected abstract View newView(Context context, int position, ViewGroup parent);

    protected abstract void bindView(View view, Context context, int position);

    public void addItem(T item) {
        dataList.add(item);
    }

    public void addItem(T item, int index) {
        dataList.add(index, item);
    }

    public void addAll(List<T> items) {
        dataList.addAll(items);
    }

    public void remove(T item) {
        dataList.remove(item);
    }

    public void clear() {
        dataList.clear();
    }
}
