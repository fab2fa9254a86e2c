/*
 * Binds the students in an exam result list, each row showing an avatar and a name, and reports
 * avatar taps to a registered listener. Rows are recycled through a holder that tags its own row
 * in its constructor. The row's position is stored on the avatar so the tap handler finds the
 * student shown even after the row is reused.
 */
package com.lorrotec.coach.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.common.MyBaseAdapter;
import com.lorrotec.coach.entity.Student;
import com.lorrotec.coach.widget.CircleImageView;

import java.util.ArrayList;

import org.droidparts.adapter.holder.ViewHolder;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.Strings;

/**
 * 考试结果
 */


public class ExamResultAdapter extends MyBaseAdapter<Student> {

    /**
     * Set through addClickPhoneListener. The avatar tap calls it without a null check, so it must
     * be registered before taps can happen.
     */
    private onClickPhoneListener tellistener;

    public ExamResultAdapter(Context ctx, ArrayList<Student> list) {
        super(ctx, list);
    }

    @Override
    public View initView(int position, View convertView) {

        AdapterViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_exam_result, null);
            // No setTag is needed here because the holder constructor tags the row.
            holder = new AdapterViewHolder(convertView);
        } else {
            holder = (AdapterViewHolder) convertView.getTag();
        }

        Student student = list.get(position);
        holder.mCircleImageView.asyncLoadNetImage(student.avatar);
        // Falls back to name when trainee_name is empty or missing.
        holder.mTxtName.setText(Strings.isNotEmpty(student.trainee_name) ?
                student.trainee_name : student.name);
        // The position is read at click time, so a recycled row reports the student it currently
        // shows.
        holder.mCircleImageView.setTag(position);
        holder.mCircleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clickPos = (Integer) v.getTag();
                Student student = list.get(clickPos);
                tellistener.telPhone(student);
            }
        });

        return convertView;
    }

    private class AdapterViewHolder extends ViewHolder {
        @InjectView(id = R.id.circle_image)
        protected CircleImageView mCircleImageView;
        @InjectView(id = R.id.txt_name)
        protected TextView mTxtName;

        public AdapterViewHolder(View view) {
            super(view);
            view.setTag(this);
        }

    }

    /**
     * Callback for avatar taps; it is passed the tapped student.
     */
    public interface onClickPhoneListener {

        public void telPhone(Student student);
    }

    public void addClickPhoneListener(onClickPhoneListener listener) {
        this.tellistener = listener;
    }

}
