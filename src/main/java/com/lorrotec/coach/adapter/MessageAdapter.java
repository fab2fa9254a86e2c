/*
 * Backs a list of Notify items with rows from the message item layout. initView inflates a row and
 * builds its holder when it gets no view, and otherwise takes the holder back from the view's tag.
 * The holder's annotated fields reach the icon, title, content, date and notice views of a row.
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

public class MessageAdapter extends MyBaseAdapter<Notify> {

    public MessageAdapter(Context ctx, ArrayList<Notify> list) {
        super(ctx, list);
    }

    @Override
    public View initView(int i, View view) {
        MessageViewHolder viewHolder;
        // The holder is built only for a new row; a reused row hands back the one in its tag, so
        // that tag must always be a MessageViewHolder.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.tab_message_listview_item, null);
            viewHolder = new MessageViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) view.getTag();
        }
        Notify notification = list.get(i);
        return view;
    }

    class MessageViewHolder extends ViewHolder {
        @InjectView(id = R.id.item_message_type)
        protected  ImageView ivImageType;

        @InjectView(id = R.id.item_message_title)
        protected TextView mTvTitle;

        @InjectView(id = R.id.item_message_content)
        protected TextView mTvContent;

        @InjectView(id = R.id.item_message_date)
        protected TextView mTvTime;

        @InjectView(id = R.id.item_message_notice)
        protected TextView mTvNotice;

        public MessageViewHolder(View view) {
            super(view);
        }
    }

}
