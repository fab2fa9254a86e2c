/*
 * Shows the registration-success screen with its title in the nav bar; the send button is injected
 * with click handling pointed at this activity's onClick.
 */
package com.lorrotec.coach.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorrotec.coach.R;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.widget.NavBar;

import org.droidparts.annotation.inject.InjectView;

/**
 * 注册成功
 *
 */
public class RegisterSuccessActivity extends BaseActivity implements View.OnClickListener {

	@InjectView(id = R.id.nav_bar)
	private NavBar mNavBar;
    
    @InjectView(id = R.id.bt_send,click = true)
    private Button mBtSend;
    

	@Override
	public void onPreInject() {
		this.setContentView(R.layout.activity_register_success);
		super.onPreInject();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavBar.setTitle(R.string.title_register_success);
		
	}

	@Override
	protected void onDestroy() {
		// Releases the nav bar's listener before the base class tears the activity down.
		unregisterListener();
		super.onDestroy();
	}

	private void unregisterListener() {
		mNavBar.unregisterListener();
	}

	@Override
	public void onClick(View v) {
		
	}

}
