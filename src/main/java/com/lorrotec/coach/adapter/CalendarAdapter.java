/*
 * Binds course rows for a calendar-style list, showing each course's order number and name. Rows
 * are recycled: a new row is inflated and tagged with its holder once, and later calls read the
 * holder back from the tag.
 */
package com.lorrotec.coach.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.common.MyBaseAdapter;
import com.lorrotec.coach.entity.Course;

import java.util.ArrayList;

import org.droidparts.adapter.holder.ViewHolder;
import org.droidparts.annotation.inject.InjectView;

/**
 * 日历适配器
 */
public class CalendarAdapter extends MyBaseAdapter<Course> {

    public CalendarAdapter(Context ctx, ArrayList<Course> list) {
        super(ctx, list);
    }

    @Override
    public View initView(int position, View convertView) {
        TableTimeViewHolder tableTimeViewHolder;
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.item_my_time_table, null);
            tableTimeViewHolder = new TableTimeViewHolder(convertView);
            // Storing the holder on the row lets a recycled row skip the id lookups.
            convertView.setTag(tableTimeViewHolder);
        } else {
            tableTimeViewHolder = (TableTimeViewHolder) convertView.getTag();
        }

        Course course = list.get(position);
        // String.valueOf turns the order value into text, so an order of 3 shows as 3.
        tableTimeViewHolder.mTxtOrderNum.setText(String.valueOf(course.order));
        tableTimeViewHolder.mTxtOrderTitle.setText(String.valueOf(course.course_name));

        return convertView;
    }

    /**
     * Views are injected by id from the row passed to the constructor.
     */
    class TableTimeViewHolder extends ViewHolder {
        @InjectView(id = R.id.txt_order_num)
        protected TextView mTxtOrderNum;

        @InjectView(id = R.id.txt_order_title)
        protected TextView mTxtOrderTitle;

        public TableTimeViewHolder(View view) {
            super(view);
        }
    }

}
