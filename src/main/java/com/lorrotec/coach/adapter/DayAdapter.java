/*
 * Feeds a GridView with one centered TextView per day of the month that is current when the
 * adapter is built. The day count is fixed at construction, and the constructor also forces the
 * grid to seven columns.
 */
package com.lorrotec.coach.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Fills a seven-column grid with the day numbers of the current month.
 */
public class DayAdapter extends BaseAdapter {
    private Context ctx;
    private int count;

    public DayAdapter(Context ctx, GridView grid) {
        this.ctx = ctx;
        // getActualMaximum gives 28 to 31 for the current month, e.g. 30 in a 30-day month, and
        // the value is not refreshed later.
        this.count = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        grid.setNumColumns(7);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // The item at position p is the day number p + 1, so position 0 is day 1.
        return position + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast to TextView, so the grid must only hold views made by this
        // adapter.
        TextView day = convertView == null ? new TextView(ctx) : (TextView) convertView;
        day.setGravity(Gravity.CENTER);
        day.setText("" + (position + 1));
        return day;
    }
}
