/*
 * Lists `count` year sections, each a title above a grid of days. No data list backs it: getItem
 * and getItemId both return the position itself, and getView derives each title from the year
 * given at construction. Rows are recycled through a SimpleViewHolder kept in the view's tag.
 */
package com.lorrotec.coach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.widget.MyGridView;

import org.droidparts.adapter.holder.ViewHolder;
import org.droidparts.annotation.inject.InjectView;

public class MonthAdapter extends BaseAdapter {
    /**
     * Number of rows; getCount returns it unchanged.
     */
    private int count;
    private int currentYear;
    private Context ctx;

    public MonthAdapter(Context ctx,int currentYear,int count) {
        this.currentYear = currentYear;
        this.count = count;
        this.ctx = ctx;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.item_time, null);
            viewHolder = new SimpleViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SimpleViewHolder) convertView.getTag();
        }
        // Position 0 shows currentYear and every later position shows currentYear + 1. With
        // currentYear Y and count 3, the titles read Y, Y+1, Y+1.
        if (position == 0) {
            viewHolder.mTxtTitle.setText("" + currentYear);
        } else {
            viewHolder.mTxtTitle.setText("" + (currentYear + 1));
        }
        // A fresh DayAdapter is built on every bind, also for reused rows, and it is given the
        // grid it fills. The grid's earlier contents are replaced each time.
        viewHolder.mGridView.setAdapter(new DayAdapter(ctx, viewHolder.mGridView));
        return convertView;
    }

    class SimpleViewHolder extends ViewHolder {
        @InjectView(id = R.id.txt_title)
        private TextView mTxtTitle;
        @InjectView(id = R.id.gridView)
        private MyGridView mGridView;


        public SimpleViewHolder(View view) {
            super(view);
        }
    }
}
