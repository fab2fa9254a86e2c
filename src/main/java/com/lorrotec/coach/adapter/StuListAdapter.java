/*
 * Builds the managed-student list, one row per student. Each row shows a VIP marker, name, avatar,
 * course type, current course and waiting time. Students with status -1 are greyed out, and taps
 * on the phone area go to a listener. Rows are recycled through a MyViewHolder in the view's tag,
 * which is why the waiting text and the text colours are written again on every bind.
 */
package com.lorrotec.coach.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrotec.coach.R;
import com.lorrotec.coach.common.MyBaseAdapter;
import com.lorrotec.coach.entity.Student;

import java.util.ArrayList;

import org.droidparts.adapter.holder.ViewHolder;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.Strings;

public class StuListAdapter extends MyBaseAdapter<Student> {
    private onClickPhoneListener listener;

    public StuListAdapter(Context ctx, ArrayList<Student> list) {
        super(ctx, list);
        // These assign the inherited list and ctx fields to the same arguments already passed to
        // super.
        this.list = list;
        this.ctx = ctx;
    }

    @Override
    public View initView(int i, View view) {
        final Student student = list.get(i);
        MyViewHolder viewHolder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_manager, null);
            viewHolder = new MyViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) view.getTag();
        }

        int is_vip = student.is_vip;
        // is_vip 1 shows the marker and 0 hides it. Any other value leaves the visibility the view
        // already had.
        if (is_vip == 1) {
            viewHolder.iv_type.setVisibility(View.VISIBLE);
        } else if (is_vip == 0) {
            viewHolder.iv_type.setVisibility(View.GONE);
        }

        viewHolder.tv_name.setText(student.name);

        ImageLoader.getInstance().displayImage(student.avatar, viewHolder.iv_head );
        viewHolder.tv_course_type.setText(student.course_type);
        // Concatenating with "" turns current_course into text whatever its type, so 3 becomes
        // "3". The view is set only when that text is non-empty.
        String kecheng = "" + student.current_course;
        if(Strings.isNotEmpty(kecheng)) {
            viewHolder.tv_current_course.setText(kecheng);
        }
        String waiting = student.waiting;
        // An empty waiting value clears the text, which on a recycled row is the earlier
        // student's.
        if(Strings.isNotEmpty(waiting)) {
            viewHolder.tv_waittime.setText(waiting);
        } else {
            viewHolder.tv_waittime.setText("");
        }

        // Status -1 greys four fields; other statuses set them back to the normal colour, as a
        // recycled row may have been grey.
        int color = Color.parseColor(student.status == -1 ? "#aaaaaa" : "#333333");
        viewHolder.tv_name.setTextColor(color);
        viewHolder.tv_course_type.setTextColor(color);
        viewHolder.tv_waittime.setTextColor(color);
        viewHolder.tv_current_course.setTextColor(color);

        // A new listener per bind captures this row's student. Taps do nothing until
        // addClickPhoneListener has set a listener.
        viewHolder.iv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null) {
                    listener.telPhone(student);
                }
            }
        });
        return view;
    }

    /**
     * Holder for one row. iv_phone is a RelativeLayout that serves as the tap target for the phone
     * action.
     */
    protected class MyViewHolder extends ViewHolder {
        @InjectView(id = R.id.iv_type)
        protected ImageView iv_type;
        @InjectView(id = R.id.iv_phone)
        protected RelativeLayout iv_phone;
        @InjectView(id = R.id.tv_name)
        protected TextView tv_name;
        @InjectView(id = R.id.iv_avatar)
        protected ImageView iv_head;
        @InjectView(id = R.id.tv_course_type)
        protected TextView tv_course_type;
        @InjectView(id = R.id.tv_waittime)
        protected TextView tv_waittime;
        @InjectView(id = R.id.tv_current_course)
        protected TextView tv_current_course;

        public MyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Replaces any earlier listener. Rows bound earlier also use the new one, since their handlers
     * read the field at tap time.
     */
    public void addClickPhoneListener(onClickPhoneListener listener){
        this.listener = listener;
    }

    /**
     * Callback for a phone tap; it receives the student of the tapped row.
     */
    public interface onClickPhoneListener{
        public void telPhone(Student student);
    }
}
