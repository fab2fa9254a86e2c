/*
 * Builds list rows for students, each showing an avatar and the student's name. The avatar is
 * loaded through the Universal Image Loader singleton. initView inflates a row only when it gets
 * no view, stores the new holder in the view's tag, and otherwise takes the holder back from that
 * tag. Any view handed back in must therefore be one this adapter built.
 */
package com.lorrotec.coach.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrotec.coach.R;
import com.lorrotec.coach.common.MyBaseAdapter;
import com.lorrotec.coach.entity.Student;

import java.util.ArrayList;

import org.droidparts.adapter.holder.ViewHolder;
import org.droidparts.annotation.inject.InjectView;

public class InvitationDetailsAdapter extends MyBaseAdapter<Student> {

    public InvitationDetailsAdapter(Context ctx, ArrayList<Student> studentList) {
        super(ctx, studentList);
    }

    @Override
    public View initView(int i, View view) {
        // The student is read by position on every call, so a reused row is filled again from the
        // current list entry.
        final Student student = list.get(i);
        InvitationDetailsViewHolder viewholder;
        if(view == null){
            view = layoutInflater.inflate(R.layout.item_invition_detail, null);
            viewholder = new InvitationDetailsViewHolder(view);
            view.setTag(viewholder);
        }else{
            viewholder = (InvitationDetailsViewHolder)view.getTag();
        }
        // The avatar URL is handed to the image loader against this row's ImageView, so a reused
        // row asks for the current student's image.
        ImageLoader.getInstance().displayImage(student.avatar, viewholder.iv_head);
        viewholder.tv_name.setText(student.name);
        return view;
    }

    /**
     * Holder whose annotated fields are looked up by id in the row when it is built; iv_head is
     * bound to the iv_avatar id.
     */
    public class InvitationDetailsViewHolder extends ViewHolder{
        @InjectView(id = R.id.iv_avatar)
        protected ImageView iv_head;

        @InjectView(id = R.id.tv_name)
        protected TextView tv_name;

        @InjectView(id = R.id.iv_phone)
        protected ImageView iv_phone;

        public InvitationDetailsViewHolder(View view) {
            super(view);
        }
    }
}
