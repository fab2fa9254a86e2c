/*
 * Lists students as an avatar and a name, and reports avatar taps to the listener set through
 * addClickPhoneListener. The holder puts itself into the row's tag in its constructor, which is
 * why initView never sets the tag. The row's position is kept in the avatar's tag, so the tap
 * handler looks up the student when the tap happens.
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

public class ResultAdapter extends MyBaseAdapter<Student> {
    private onClickPhoneListener tellistener;
    public ResultAdapter(Context ctx, ArrayList<Student> list) {
        super(ctx, list);
    }

    @Override
    public View initView(int i, View view) {
        AdapterViewHolder viewHolder ;
        if (view==null){
            view = layoutInflater.inflate(R.layout.item_result,null);
            viewHolder = new AdapterViewHolder(view);
        }else{
            viewHolder = (AdapterViewHolder)view.getTag();
        }
        Student student = list.get(i);
        viewHolder.mCircleImageView.asyncLoadNetImage(student.avatar);
        // trainee_name is shown when non-empty; otherwise name is used, even if it is empty too.
        viewHolder.mTxtName.setText(Strings.isNotEmpty(student.trainee_name) ? student.trainee_name : student.name);
        // The position is rewritten on every bind, so on a recycled row the tag already holds the
        // new position before any tap can read it.
        viewHolder.mCircleImageView.setTag(i);
        viewHolder.mCircleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = (Integer) v.getTag();
                Student student = list.get(i);
                // tellistener is called without a null check, so addClickPhoneListener must be
                // called before the first avatar tap.
                tellistener.telPhone(student);
            }
        });
        return view;
    }

    private class AdapterViewHolder extends ViewHolder {
        @InjectView(id = R.id.circle_image)
        protected CircleImageView mCircleImageView;
        @InjectView(id = R.id.txt_name)
        protected TextView mTxtName;


        /**
         * Setting itself as the view's tag is what lets initView cast getTag() back to this holder
         * for a reused row.
         */
        public AdapterViewHolder(View convertView) {
            super(convertView);
            convertView.setTag(this);
        }
    }

    public void addClickPhoneListener(onClickPhoneListener tellistener) {
        this.tellistener = tellistener;
    }

    public interface onClickPhoneListener {
        public void telPhone(Student student);
    }
}
