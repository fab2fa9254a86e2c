/*
 * Loads the coach's course invitations with OrderListApi as soon as the screen is created and
 * lists them through InvitationAdapter. A successful load replaces orderList with the returned
 * request object and builds a new adapter from its invitations. Two paths lead away from this
 * screen. The adapter's see-detail callback opens InvitationDetailActivity with the whole
 * Invitation as an extra, while tapping a row opens PushResultActivity with only that row's
 * plan_id as a string.
 */
package com.lorrotec.coach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.adapter.InvitationAdapter;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.entity.Invitation;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.ToastManager;
import com.lorrotec.coach.restapi.BaseRestApi;
import com.lorrotec.coach.restapi.OrderListApi;
import com.lorrotec.coach.widget.NavBar;
import com.lorrotec.coach.widget.daliog.ProgressHUD;

import java.util.Stack;

import org.droidparts.annotation.inject.InjectView;

public class CourseInvitationActivity extends BaseActivity implements
		BaseRestApi.BaseRestApiListener, InvitationAdapter.clickSeeDetailListener,
		AdapterView.OnItemClickListener {
	@InjectView(id = R.id.nav_bar)
	private NavBar mNavbar;
	@InjectView(id = R.id.listview)
	private ListView mListview;
	private Stack<ProgressHUD> mProgressHudStack = new Stack<ProgressHUD>();
	private InvitationAdapter adapter;
	private OrderListApi orderList;

	@Override
	public void onPreInject() {
		// The layout is set before injection so the @InjectView fields can find their views.
		setContentView(R.layout.activity_listview);
		super.onPreInject();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavbar.setTitle(R.string.title_courseinvitation);
		mNavbar.registerReturnIcon(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The item listener is set before any adapter exists; rows appear only after onSuccessed.
		mListview.setOnItemClickListener(this);
		orderList = new OrderListApi();
		// The dialog is pushed before call() so that any callback's pop has a dialog to dismiss.
		mProgressHudStack.add(ProgressHUD.show(CourseInvitationActivity.this,
				"正在加载中...", true, false, null));
		orderList.setListener(CourseInvitationActivity.this);
		orderList.call();
	}

	@Override
	public void onSuccessed(final BaseRestApi object) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissDialog();
				// The cast relies on OrderListApi being the only request this listener receives.
				orderList = (OrderListApi) object;
				adapter = new InvitationAdapter(mContext, orderList.invitations);
				mListview.setAdapter(adapter);

				// The adapter calls seeDetail when its detail control is used, which is separate
				// from the row click handled in onItemClick.
				adapter.registerClickSeeDetailListener(CourseInvitationActivity.this);
			}
		});
	}

	@Override
	public void onFailed(BaseRestApi object, RestApiCode code,
			final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissDialog();
				ToastManager.manager.show(mContext, message);
			}
		});
	}

	private void dismissDialog() {
		if (!mProgressHudStack.isEmpty()) {
			ProgressHUD pHud = this.mProgressHudStack.pop();
			if (pHud != null)
				pHud.dismiss();
		}
	}

	@Override
	public void onError(BaseRestApi object, Exception e) {
		// Errors and timeouts have no server message, so string resources stand in with a null
		// code.
		onFailed(object, null, getString(R.string.http_status_code_error));
	}

	@Override
	public void onTimeout(BaseRestApi object) {
		onFailed(object, null, getString(R.string.http_exception_error));
	}

	@Override
	public void onCancelled(BaseRestApi object) {

	}

	@Override
	public void seeDetail(Invitation invitation) {
		Intent intent = new Intent(CourseInvitationActivity.this,
				InvitationDetailActivity.class);
		intent.putExtra("invitation", invitation);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition returns the adapter's Invitation for the row; plan_id is sent as a
		// String extra, so 42 becomes "42".
		Invitation invitation = (Invitation) parent.getItemAtPosition(position);
		Intent intent = new Intent(CourseInvitationActivity.this,
				PushResultActivity.class);
		intent.putExtra("plan_id", String.valueOf(invitation.plan_id));
		startActivity(intent);
	}
}
