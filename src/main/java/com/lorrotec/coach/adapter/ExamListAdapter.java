/*
 * Binds exam rows showing type, title, trainee count, place and start date. The count, place and
 * time rows each show a string resource label followed by the exam's value. Rows are reused
 * through a holder kept in the row tag.
 */
package com.lorrotec.coach.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.common.MyBaseAdapter;
import com.lorrotec.coach.entity.Exam;
import com.lorrotec.coach.helper.DateUtil;

import java.util.ArrayList;

import org.droidparts.adapter.holder.ViewHolder;
import org.droidparts.annotation.inject.InjectView;

public class ExamListAdapter extends MyBaseAdapter<Exam> {

    public ExamListAdapter(Context ctx, ArrayList<Exam> list) {
        super(ctx, list);
        this.list = list;
        this.ctx = ctx;
    }

    @Override
    public View initView(int position, View convertView) {

        Exam exam = list.get(position);
        MyViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_exam, null);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        holder.tv_exam_note.setText(exam.getTitle());
        // The exam_peoples label is followed directly by the count, with no separator added here.
        holder.tv_exam_peopl.setText(ctx.getResources().getString(R.string.exam_peoples) + exam.getTrainee_count());
        holder.tv_exam_position.setText(ctx.getResources().getString(R.string.exam_address) + exam.getAddress());
        // begin_time is formatted by DateUtil.getYMD with mode 1 before being appended to the time
        // label.
        holder.tv_exam_time.setText(ctx.getResources().getString(R.string.exam_time) + DateUtil.getYMD(exam.getBegin_time(), 1));
        holder.tv_exam_type.setText(exam.getExam_name());

        return convertView;
    }

    /**
     * Being static, the holder keeps no reference to the adapter.
     */
    protected static class MyViewHolder extends ViewHolder {
        @InjectView(id = R.id.tv_exam_type)
        protected TextView tv_exam_type;
        @InjectView(id = R.id.tv_exam_note)
        protected TextView tv_exam_note;
        @InjectView(id = R.id.tv_exam_time)
        protected TextView tv_exam_time;
        @InjectView(id = R.id.tv_exam_peopl)
        protected TextView tv_exam_peopl;
        @InjectView(id = R.id.tv_exam_position)
        protected TextView tv_exam_position;

        public MyViewHolder(View view) {
            super(view);
        }
    }
}
