/*
 * Lists chosen students with an avatar, a name and a delete control. A delete tap goes to the
 * setDeleteListener listener with the student captured at bind time. An avatar tap goes to the
 * addClickPhoneListener listener with the student looked up by the position saved in the avatar's
 * tag. Only the delete path checks that its listener is set.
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

public class SelectStudentAdapter extends MyBaseAdapter<Student> {
    private deleStudentListener listener;
    private onClickPhoneListener tellistener;

    public SelectStudentAdapter(Context ctx, ArrayList<Student> list) {
        super(ctx, list);
    }

    public void setDeleteListener(deleStudentListener listener) {
        this.listener = listener;
    }

    @Override
    public View initView(int position, View convertView) {
        MyViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_select_student, null);
            viewHolder = new MyViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }
        final Student student = list.get(position);
        viewHolder.mCircleImageView.asyncLoadNetImage(student.avatar);
        // A null or empty name becomes "", so a recycled row never shows the previous name.
        viewHolder.mTxtName.setText(Strings.isNotEmpty(student.name) ? student.name : "");

        // A new listener is set on each bind and captures this row's student, replacing the one a
        // recycled view held. A tap does nothing while no delete listener is set.
        viewHolder.mTxtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.delete(student);
                }
            }
        });

        viewHolder.mCircleImageView.setTag(position);
        viewHolder.mCircleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the tag written just above, and the student is read from
                // list at tap time. The phone listener must already be set, since it is called
                // without a null check.
                int i = (Integer) v.getTag();
                Student student = list.get(i);
                tellistener.telPhone(student);
            }
        });
        return convertView;
    }

    /**
     * Holder kept in each row's tag. Its annotated fields are found by id in the row when it is
     * built.
     */
    class MyViewHolder extends ViewHolder {

        @InjectView(id = R.id.txt_name)
        protected TextView mTxtName;

        @InjectView(id = R.id.circle_image)
        protected CircleImageView mCircleImageView;

        @InjectView(id = R.id.txt_delete, click = true)
        protected TextView mTxtDelete;

        public MyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Receives the student whose delete control was tapped. What happens to the list is up to the
     * implementer.
     */
    public interface deleStudentListener {
        void delete(Student student);

    }

    public void addClickPhoneListener(onClickPhoneListener tellistener) {
        this.tellistener = tellistener;
    }

    public interface onClickPhoneListener {
        public void telPhone(Student student);
    }
}
