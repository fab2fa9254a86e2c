/*
 * Shows a student's timeline, one row per StudentTimeLine. Each row has an icon chosen by type,
 * the content text and the creation time. The holder puts itself into the row's tag in its
 * constructor, so initView only reads the tag back for reused rows.
 */
package com.lorrotec.coach.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.common.MyBaseAdapter;
import com.lorrotec.coach.entity.StudentTimeLine;

import java.util.ArrayList;

import org.droidparts.adapter.holder.ViewHolder;
import org.droidparts.annotation.inject.InjectView;

public class StudentLineAdapter extends MyBaseAdapter<StudentTimeLine> {

    public StudentLineAdapter(Context ctx, ArrayList<StudentTimeLine> list) {
        super(ctx, list);
    }

    @Override
    public View initView(int i, View view) {
        StudentLineViewHolder viewHolder;
        if (view==null){
            view = layoutInflater.inflate(R.layout.item_student_line,null);
            viewHolder = new StudentLineViewHolder(view);
        }else {
            // This cast relies on the holder's constructor having stored itself as the tag when
            // the row was first inflated.
            viewHolder = (StudentLineViewHolder) view.getTag();
        }
        StudentTimeLine timeLine = list.get(i);
        // Types 1, 2 and 6 show the person icon, 3 and 4 the car, 5 the star and 10 the flag. Any
        // other type shows none, also on a recycled row.
        if (timeLine.type == 1 ||timeLine.type == 2 ||timeLine.type == 6) {
            viewHolder.mIvIcon.setImageResource(R.drawable.icon_person);
        } else if (timeLine.type == 3 || timeLine.type == 4) {
            viewHolder.mIvIcon.setImageResource(R.drawable.icon_car);
        } else if (timeLine.type == 5) {
            viewHolder.mIvIcon.setImageResource(R.drawable.icon_star);
        } else if (timeLine.type == 10) {
            viewHolder.mIvIcon.setImageResource(R.drawable.icon_flag);
        } else {
            viewHolder.mIvIcon.setImageDrawable(null);
        }
        // Content and time are set on every bind, so a recycled row shows only this entry's text.
        viewHolder.mTxtContent.setText(timeLine.content);
        viewHolder.mTxtTime.setText(timeLine.create_time);

        return view;
    }

    /**
     * Holder whose fields are found by id in the row when it is built. mTxtContent is bound to the
     * edt_content id.
     */
    class StudentLineViewHolder extends ViewHolder {
        @InjectView(id = R.id.iv_icon)
        private ImageView mIvIcon;
        @InjectView(id = R.id.edt_content)
        private TextView mTxtContent;
        @InjectView(id = R.id.txt_time)
        private TextView mTxtTime;

        /**
         * Storing the holder as the tag here means a view inflated by initView always carries it
         * when it comes back for reuse.
         */
        public StudentLineViewHolder(View convertView) {
            super(convertView);
            convertView.setTag(this);
        }
    }
}
