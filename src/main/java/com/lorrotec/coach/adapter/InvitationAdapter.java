/*
 * Binds invitation summaries for courses. Each row shows the start date and length, the class
 * hours, the counts of invited, accepted, rejected and unanswered people, and a detail link. Rows
 * are reused through a holder in the row tag, and the detail link reports its invitation to a
 * listener registered through registerClickSeeDetailListener.
 */
package com.lorrotec.coach.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.common.MyBaseAdapter;
import com.lorrotec.coach.entity.Invitation;

import java.util.ArrayList;

import org.droidparts.adapter.holder.ViewHolder;
import org.droidparts.annotation.inject.InjectView;

/**
 * 邀请管理
 */


public class InvitationAdapter extends MyBaseAdapter<Invitation> {

    /**
     * This may stay null, because the detail click checks it before calling.
     */
    private clickSeeDetailListener listener;

    public InvitationAdapter(Context ctx, ArrayList<Invitation> list) {
        super(ctx, list);
    }

    public void registerClickSeeDetailListener(clickSeeDetailListener mListener) {
        this.listener = mListener;
    }

    @Override
    public View initView(int position, View convertView) {

        InvitationViewHolder invitationViewHolder;
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.item_invitation, null);
            invitationViewHolder = new InvitationViewHolder(convertView);
            convertView.setTag(invitationViewHolder);
        } else {
            invitationViewHolder = (InvitationViewHolder) convertView.getTag();
        }
        final Invitation invitation = list.get(position);
        // A class_date of 3 and a class_count of 10 read as 3日启动的课程,共10天.
        invitationViewHolder.mTxtInviteTime.setText(String.format("%s日启动的课程,共%s天", invitation.class_date, invitation.class_count));
        invitationViewHolder.mTxtClassTime.setText(String.format("上课时间,%s-%s", invitation.begin_time, invitation.end_time));
        // A total of 6 with 3 accepted, 1 rejected and 2 unknown gives 共邀请6人,3接受1人拒绝,2人未反馈.
        invitationViewHolder.mTxtInfo.setText(String.format("共邀请%s人,%s接受%s人拒绝,%s人未反馈", invitation.total_count, invitation.accept_count, invitation.reject_count, invitation
                .unknown_count));

        // A new listener is set on each bind and captures this row's invitation, so a recycled row
        // reports the invitation it now shows.
        invitationViewHolder.mTxtDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.seeDetail(invitation);
                }
            }
        });

        return convertView;
    }

    class InvitationViewHolder extends ViewHolder {
        @InjectView(id = R.id.txt_invite_time)
        protected TextView mTxtInviteTime;
        @InjectView(id = R.id.txt_calss_time)
        protected TextView mTxtClassTime;
        @InjectView(id = R.id.txt_info)
        protected TextView mTxtInfo;
        @InjectView(id = R.id.txt_detail)
        protected TextView mTxtDetail;

        public InvitationViewHolder(View view) {
            super(view);
        }

    }


    /**
     * Callback for the detail link; it is passed the row's invitation.
     */
    public interface clickSeeDetailListener {
        public void seeDetail(Invitation invitation);
    }


}
