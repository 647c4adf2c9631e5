/*
 * Generic RecyclerView adapter base that keeps items in its own list and leaves holder creation
 * and binding to subclasses through initLayoutId, newHolder and onBindViewHolder.
 */
package com.pelmetor.app.dgw.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class EnhanceRVAdapter<T extends RecyclerView.ViewHolder, V> extends RecyclerView.Adapter<T> {
    /**
     * Backs getItemCount; addItem, addAll, remove and clear change it without notifying the
     * RecyclerView.
     */
    private List<V> datalist;

    protected Context context;
    protected LayoutInflater inflater;

    public EnhanceRVAdapter(Context c) {
        this.context = c;
        this.datalist = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    public void addItem(V itm) {
        datalist.add(itm);
    }

    public void addAll(List<V> itms) {
        datalist.addAll(itms);
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        // A layout id of 0 makes newHolder receive null, so that subclass must build its own view.
        return initLayoutId() == 0 ? newHolder(null) : newHolder(inflater.inflate(initLayoutId(), parent, false));
    }


    @Override
    public abstract void onBindViewHolder(T holder, int position);

    public abstract T newHolder(View view);

    @Override
    public int getItemCount() {
        return datalist.size();
    }

    public abstract int initLayoutId();


    public V getItem(int pos) {
        return datalist.get(pos);
    }

    public void clear() {
        datalist.clear();
    }

    /**
     * Returns the live list, so changes made through it affect the adapter directly.
     */
    public List<V> getAll() {
        return datalist;
    }

    public void remove(V v) {
        datalist.remove(v);
    }
}
