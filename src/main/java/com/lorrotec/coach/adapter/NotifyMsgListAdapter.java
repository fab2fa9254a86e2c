/*
 * Binds Notify items into message rows showing an unread marker, a type icon with a category
 * title, and the message's content, date and title. Rows are recycled through a MyViewHolder
 * stored in each view's tag. Values that differ between messages are written on each bind.
 */
package com.lorrotec.coach.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.common.MyBaseAdapter;
import com.lorrotec.coach.entity.Notify;

import java.util.ArrayList;

import org.droidparts.adapter.holder.ViewHolder;
import org.droidparts.annotation.inject.InjectView;

public class NotifyMsgListAdapter extends MyBaseAdapter<Notify> {
    public NotifyMsgListAdapter(Context ctx, ArrayList<Notify> list) {
        super(ctx, list);
        // These assign the inherited list and ctx fields to the same arguments already passed to
        // super.
        this.list = list;
        this.ctx = ctx;
    }

    @Override
    public View initView(int i, View view) {
        Notify notify = list.get(i);
        MyViewHolder viewHolder;

        if(view==null){
            view = layoutInflater.inflate(R.layout.tab_message_listview_item,null);
            viewHolder = new MyViewHolder(view);
            view.setTag(viewHolder);
        }else{
            viewHolder = (MyViewHolder)view.getTag();
        }

        // Any nonzero is_readed hides the notice view, and only 0 shows it: 1 hides it, 0 shows
        // it. Both branches set visibility, so a recycled row never keeps the previous message's
        // state.
        if(notify.getIs_readed()!=0){
            viewHolder.item_message_notice.setVisibility(View.GONE);
        }else{
            viewHolder.item_message_notice.setVisibility(View.VISIBLE);
        }
        // Type 2 sets the school icon and its fixed title, and type 1 the system icon and its
        // fixed title. Other types set neither.
        if(notify.getType()==2){
            viewHolder.item_message_type.setImageResource(R.drawable.icon_message_school_type);
            viewHolder.item_message_title.setText("驾校通知");
        }else if(notify.getType()==1){
            viewHolder.item_message_type.setImageResource(R.drawable.icon_message_system_type);
            viewHolder.item_message_title.setText("系统通知");
        }

        // Content, date and body title are set on every bind, so these three always match the
        // current item.
        viewHolder.item_message_content.setText(notify.getContent());
        viewHolder.item_message_date.setText(notify.getCreate_time());
        viewHolder.item_message_body_title.setText(notify.getTitle());

        return view;
    }

    /**
     * Static holder, so it keeps no reference to the adapter. item_message_body_title holds the
     * message's own title, while item_message_title holds the category text chosen above.
     */
    protected static class MyViewHolder extends ViewHolder{
        @InjectView(id = R.id.item_message_type)
        protected  ImageView item_message_type;

        @InjectView(id = R.id.item_message_title)
        protected TextView item_message_title;

        @InjectView(id = R.id.item_message_content)
        protected TextView item_message_content;

        @InjectView(id = R.id.item_message_date)
        protected TextView item_message_date;

        @InjectView(id = R.id.item_message_notice)
        protected TextView item_message_notice;

        @InjectView(id = R.id.item_message_body_title)
        protected TextView item_message_body_title;

        public MyViewHolder(View view) {
            super(view);
        }
    }
}
