/*
 * Generic list adapter that counts and indexes the shared list field and hands every row to
 * initView. The recycled view is passed along so that subclasses can reuse it.
 */
package com.lorrotec.coach.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List adapter over an ArrayList; subclasses build each row in initView. A null list counts as
 * empty.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    public Context ctx;
    /**
     * Public and read on every call, so a caller can replace or change it and then call
     * notifyDataSetChanged to update the rows.
     */
    public ArrayList<T> list;
    protected LayoutInflater layoutInflater;

    public MyBaseAdapter(Context ctx, ArrayList<T> list) {
        this.ctx = ctx;
        this.list = list;
        this.layoutInflater = LayoutInflater.from(ctx);
    }

    public abstract View initView(int position, View convertView);

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this has no null guard, so position must be below getCount().
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView);
    }
}
