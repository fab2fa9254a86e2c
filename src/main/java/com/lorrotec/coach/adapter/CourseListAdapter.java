/*
 * Binds a list of courses, one course name per row, and reuses rows through a holder kept in each
 * row's tag.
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
 * 课程表
 */
public class CourseListAdapter extends MyBaseAdapter<Course> {

    public CourseListAdapter(Context ctx, ArrayList<Course> list) {
        super(ctx, list);
        // Reassigns list and ctx after super, so the fields hold exactly the list and context
        // passed in.
        this.list = list;
        this.ctx = ctx;
    }

    @Override
    public View initView(int position, View convertView) {

        // The course is read before the row is prepared, so position must lie within the list.
        Course course = list.get(position);
        MyViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_coure, null);
            holder = new MyViewHolder(convertView);
            // Storing the holder lets a reused row skip the id lookups.
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        holder.tv_name.setText(course.course_name);

        return convertView;
    }


    /**
     * Holds only the name view, injected by id from the row.
     */
    protected class MyViewHolder extends ViewHolder {

        @InjectView(id = R.id.txt_name)
        protected TextView tv_name;



        public MyViewHolder(View view) {
            super(view);
        }
    }
}
