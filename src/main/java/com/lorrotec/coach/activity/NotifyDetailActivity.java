/*
 * Shows one notification: it picks the navigation bar title from the notification's type and fills
 * a title view and a content view. The notification comes from saved state when the activity is
 * being recreated, and otherwise from the launching intent's "notify" extra. onSaveInstanceState
 * writes it back under the same key, so a recreated screen shows the same item.
 */
package com.lorrotec.coach.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.entity.Notify;
import com.lorrotec.coach.widget.NavBar;

import org.droidparts.annotation.inject.InjectView;

public class NotifyDetailActivity extends BaseActivity {
    @InjectView(id = R.id.tv_exam_detail_title)
    private TextView tv_notify_detail_title;
    @InjectView(id = R.id.tv_notify_detail_content)
    private TextView tv_notify_detail_content;
    @InjectView(id = R.id.nav_bar)
    private NavBar mNavBar;
    private Notify notify;

    @Override
    public void onPreInject() {
        setContentView(R.layout.activity_notify_detail);
        super.onPreInject();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is checked first, so a recreated activity ignores the intent and reuses the
        // object stored under "notify".
        if (savedInstanceState != null) {
            notify = (Notify) savedInstanceState.getSerializable("notify");
        } else {
            notify = (Notify) getIntent().getSerializableExtra("notify");
        }
        // With no notification, the views keep their layout text and only the return icon does
        // anything.
        if (notify != null) {
            // Type 2 gets the first title, and every other type value gets the second.
            if (notify.getType() == 2) {
                mNavBar.setTitle("驾校通知");
            } else {
                mNavBar.setTitle("系统通知");
            }
            tv_notify_detail_title.setText(notify.getTitle());
            tv_notify_detail_content.setText(notify.getContent());
        }
        mNavBar.registerReturnIcon(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The same "notify" key that onCreate reads; a null notification is stored as null.
        outState.putSerializable("notify", notify);
        super.onSaveInstanceState(outState);
    }
}
