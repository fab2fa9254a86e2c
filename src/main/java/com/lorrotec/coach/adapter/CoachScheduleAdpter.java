/*
 * Binds the coach's timetable rows, each showing a time range, a title and the trainees. Recycling
 * relies on the holder's constructor tagging the row with itself, so a reused convertView yields
 * its holder through getTag.
 */
package com.lorrotec.coach.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.common.MyBaseAdapter;
import com.lorrotec.coach.entity.TimeTable;

import java.util.ArrayList;

import org.droidparts.adapter.holder.ViewHolder;
import org.droidparts.annotation.inject.InjectView;

/**
 * 我的时间表
 */
public class CoachScheduleAdpter extends MyBaseAdapter<TimeTable> {

    public CoachScheduleAdpter(Context ctx, ArrayList<TimeTable> list) {
        super(ctx, list);
    }

    @Override
    public View initView(int position, View convertView) {
        TimeTableViewHolder timeTableViewHolder;
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.item_time_table, null);
            // No setTag is needed here because the TimeTableViewHolder constructor already tags
            // the row.
            timeTableViewHolder = new TimeTableViewHolder(convertView);
        } else {
            timeTableViewHolder = (TimeTableViewHolder) convertView.getTag();
        }
        TimeTable timeTable = list.get(position);
        // A slot from 08:00 to 09:30 shows as 08:00-09:30.
        timeTableViewHolder.mTxtTime.setText(timeTable.begin_time + "-" + timeTable.end_time);
        timeTableViewHolder.mTxtContent.setText(timeTable.title);
        timeTableViewHolder.mTxtTrainees.setText(timeTable.trainees);
        return convertView;
    }

    class TimeTableViewHolder extends ViewHolder {

        @InjectView(id = R.id.txt_time)
        private TextView mTxtTime;

        @InjectView(id = R.id.edt_content)
        private TextView mTxtContent;

        @InjectView(id = R.id.txt_trainees)
        private TextView mTxtTrainees;

        public TimeTableViewHolder(View view) {
            super(view);
            // Tagging inside the constructor is what lets initView recover this holder from a
            // recycled row.
            view.setTag(this);
        }

    }

}
