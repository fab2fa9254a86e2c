/*
 * Shows a gift history whose first row is a header with two totals and whose other rows each
 * describe one gift. The header is inflated afresh for position 0 and carries no tag. A gift row
 * reuses a view only when that view's tag holds a holder. getStr turns a gift's type and fields
 * into the sentence shown on its row.
 */
package com.lorrotec.coach.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.common.MyBaseAdapter;
import com.lorrotec.coach.entity.RedMoneyGift;
import com.lorrotec.coach.helper.DateUtil;

import java.util.ArrayList;

import org.droidparts.adapter.holder.ViewHolder;
import org.droidparts.annotation.inject.InjectView;

public class RedMoneyGiftListAdapter extends MyBaseAdapter<RedMoneyGift> {

    /**
     * Totals shown only in the header row. The constructor takes reward before sum.
     */
    private String sum;
    private String reward;

    public RedMoneyGiftListAdapter(Context ctx, ArrayList<RedMoneyGift> list, String reward, String sum) {
        super(ctx, list);
        this.list = list;
        this.ctx = ctx;
        this.sum = sum;
        this.reward = reward;
    }

    @Override
    public View initView(int i, View view) {
        RedMoneyGift redMoneyGift = list.get(i);

        // Position 0 always inflates the header layout and never reuses the view it is given.
        if (i == 0) {
            view = layoutInflater.inflate(R.layout.item_redmoneygift_first, null);
            TextView tv_redmoneygift_month = (TextView) view.findViewById(R.id.tv_redmoneygift_month);
            TextView tv_redmoneygift_balance = (TextView) view.findViewById(R.id.tv_redmoneygift_balance);

            // A total whose trimmed text is exactly "0" is not set, so the layout's own text
            // stays. For example, " 0 " is skipped but "0.00" is shown.
            if(!(this.sum.trim().equals("0"))){
                tv_redmoneygift_month.setText(this.sum);
            }
            if(!(this.reward.trim().equals("0"))){
                tv_redmoneygift_balance.setText(this.reward);
            }
        } else {
            MyViewHolder viewHolder;
            // A recycled header row carries no holder, so it is not reused for a gift.
            if (view == null || view.getTag() == null) {
                view = layoutInflater.inflate(R.layout.item_redmoneygift, null);
                viewHolder = new MyViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (MyViewHolder) view.getTag();
            }
            viewHolder.tv_redmonegift_content.setText(getStr(redMoneyGift));
            // oper_time is formatted by DateUtil.getYMD with mode 3.
            viewHolder.tv_redmonegift_time.setText(DateUtil.getYMD(redMoneyGift.oper_time, 3));
        }

        return view;
    }

    /**
     * Type 1 builds one sentence from description and amount, and type 2 another from sendUser and
     * amount. A null gift or any other type gives an empty string, which clears the row's content
     * text.
     */
    private String getStr(RedMoneyGift redmoneygift){
        if(redmoneygift!=null && redmoneygift.type==1){
            return "您参与"+redmoneygift.description+",达到活动要求，陶师傅奖励您"+redmoneygift.amount+"元红包。";
        }else if(redmoneygift!=null && redmoneygift.type==2){
            return "陶师傅替学员"+redmoneygift.sendUser+"打赏"+redmoneygift.amount+"元。";
        }
        return "";
    }

    protected static class MyViewHolder extends ViewHolder {

        @InjectView(id = R.id.tv_redmonegift_content)
        protected TextView tv_redmonegift_content;

        @InjectView(id = R.id.tv_redmonegift_time)
        protected TextView tv_redmonegift_time;

        public MyViewHolder(View view) {
            super(view);
        }
    }
}
