/*
 * Binds the students who can be picked for a course, showing avatar, name, course type, VIP mark,
 * current course and wait time. Each row can be tapped to toggle its selection, and it also has a
 * phone button. Selection state lives in isCheckMap, keyed by list position. A tap flips the entry
 * and tells the addStudentListener, passing the row's selector layout. The row background is
 * chosen from the map each time the row is bound. Phone taps go to a separate
 * onClickPhoneListener, and both listeners are set through their add methods.
 */
package com.lorrotec.coach.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrotec.coach.R;
import com.lorrotec.coach.common.MyBaseAdapter;
import com.lorrotec.coach.entity.Student;

import java.util.ArrayList;
import java.util.HashMap;

import org.droidparts.adapter.holder.ViewHolder;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.Strings;

/**
 * 课程中，筛选要的学员列表
 */
public class FilterStuListAdapter extends MyBaseAdapter<Student> {

    private addStudentListener listener;
    private onClickPhoneListener tellistener;
    /**
     * Holds a key for each selected position, and a missing key means unselected. Because keys are
     * positions, they refer to whichever student sits at that index.
     */
    private HashMap<Integer, Boolean> isCheckMap;

    public FilterStuListAdapter(Context ctx, ArrayList<Student> list) {
        super(ctx, list);
        this.isCheckMap = new HashMap<Integer, Boolean>();
        this.ctx = ctx;
        this.list = list;
    }

    @Override
    public View initView(int position, View convertView) {
        Student student = list.get(position);
        MyViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_manager, null);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        int is_vip = student.is_vip;
        // A value of 1 shows the VIP mark and 0 hides it; any other value leaves the visibility
        // the recycled row already had.
        if (is_vip == 1) {
            holder.iv_type.setVisibility(View.VISIBLE);
        } else if (is_vip == 0) {
            holder.iv_type.setVisibility(View.GONE);
        }
        holder.tv_name.setText(student.name);
        holder.tv_course_type.setText(student.course_type);
        ImageLoader.getInstance().displayImage(student.avatar, holder.iv_head);
        // Appending "" makes a string from whatever current_course holds before the emptiness
        // check.
        String current_course = student.current_course + "";
        if (Strings.isNotEmpty(current_course)) {
            holder.tv_current_course.setText(current_course);
        }
        String waiting = student.waiting;
        // An empty wait time clears tv_waittime, which on a recycled row holds the earlier
        // student's.
        if (Strings.isNotEmpty(waiting)) {
            holder.tv_waittime.setText(waiting);
        } else {
            holder.tv_waittime.setText("");
        }

        // The position is stored on the selector so the shared handler knows which row was tapped.
        holder.ll_select.setTag(position);

        holder.ll_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap on row 2 adds key 2 and calls addStudent; a second tap removes the
                // key and calls removeStudent.
                int clickPos = Integer.parseInt(v.getTag().toString());
                if (isCheckMap.containsKey(clickPos)) {
                    isCheckMap.remove(clickPos);
                    // The handler leaves the immediate look to the listener, which gets the tapped
                    // layout; the map decides the background only on the next bind.
                    listener.removeStudent(list.get(clickPos), (LinearLayout) v);
                } else {
                    isCheckMap.put(clickPos, true);
                    listener.addStudent(list.get(clickPos), (LinearLayout) v);
                }
            }
        });
        holder.iv_phone.setTag(position);
        holder.iv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so a reused row reports the student it now
                // shows.
                int clickPos = (Integer) v.getTag();
                Student student = list.get(clickPos);
                tellistener.telPhone(student);
            }
        });
        // Reapplied on every bind so a recycled row shows the state of its new position, not its
        // old one.
        if (isCheckMap != null && isCheckMap.containsKey(position)) {
            holder.ll_select.setBackgroundResource(R.drawable.select_rect_bg);
        } else {
            holder.ll_select.setBackgroundResource(R.drawable.input_full);
        }
        return convertView;
    }

    public interface addStudentListener {

        /**
         * Both methods return a student list, which the adapter does not use.
         */
        public ArrayList<Student> addStudent(Student student, LinearLayout selector);

        public ArrayList<Student> removeStudent(Student student, LinearLayout selector);

    }

    public interface onClickPhoneListener {

        public void telPhone(Student student);
    }

    /**
     * The select handler calls this listener without a null check, so it must be set before rows
     * are tapped.
     */
    public void addStudentListener(addStudentListener listener) {
        this.listener = listener;
    }

    public void addClickPhoneListener(onClickPhoneListener listener) {
        this.tellistener = listener;
    }

    protected class MyViewHolder extends ViewHolder {

        @InjectView(id = R.id.iv_avatar)
        protected ImageView iv_head;
        @InjectView(id = R.id.tv_name)
        protected TextView tv_name;
        @InjectView(id = R.id.tv_course_type)
        protected TextView tv_course_type;
        @InjectView(id = R.id.iv_type)
        protected ImageView iv_type;
        @InjectView(id = R.id.iv_phone)
        protected RelativeLayout iv_phone;
        @InjectView(id = R.id.tv_current_course)
        protected TextView tv_current_course;
        @InjectView(id = R.id.tv_waittime)
        protected TextView tv_waittime;
        @InjectView(id = R.id.ll_select_student)
        protected LinearLayout ll_select;

        public MyViewHolder(View view) {
            super(view);
        }
    }
}
