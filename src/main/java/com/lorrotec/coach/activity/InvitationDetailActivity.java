/*
 * Shows the details of one invitation. onCreate requests OrderDetailApi for the invitation's
 * plan_id behind a progress HUD, and a successful response fills the list with its accept entries.
 * The radio group then switches the same list between the accept and reject entries of that
 * response, without making a new request. Failures, errors and timeouts dismiss the HUD and show a
 * toast.
 */
package com.lorrotec.coach.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.lorrotec.coach.R;
import com.lorrotec.coach.adapter.InvitationDetailsAdapter;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.entity.Invitation;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.ToastManager;
import com.lorrotec.coach.restapi.BaseRestApi;
import com.lorrotec.coach.restapi.OrderDetailApi;
import com.lorrotec.coach.widget.NavBar;
import com.lorrotec.coach.widget.daliog.ProgressHUD;

import java.util.Stack;

import org.droidparts.annotation.inject.InjectBundleExtra;
import org.droidparts.annotation.inject.InjectView;

public class InvitationDetailActivity extends BaseActivity implements
        BaseRestApi.BaseRestApiListener, RadioGroup.OnCheckedChangeListener {

    @InjectView(id = R.id.nav_bar)
    private NavBar mNavbar;
    @InjectView(id = R.id.listview)
    private ListView mListview;
    @InjectView(id=R.id.radioGroup)
    private RadioGroup radioGroup;
    @InjectBundleExtra(key = "invitation")
    private Invitation invitation;
    private OrderDetailApi orderDetailApi;
    /**
     * Holds the single HUD pushed in onCreate; dismissDialog pops it once, on either success or
     * failure.
     */
    private Stack<ProgressHUD> mProgressHudStack = new Stack<ProgressHUD>();
    private InvitationDetailsAdapter adapter;

    @Override
    public void onPreInject() {
        this.setContentView(R.layout.activity_invition_detail);
        super.onPreInject();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavbar.setTitle(R.string.title_courseinvitation_detail);
        mNavbar.registerReturnIcon(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        radioGroup.setOnCheckedChangeListener(this);

        // plan_id is turned into a string by concatenating it with an empty string.
        orderDetailApi = new OrderDetailApi("" + invitation.plan_id);
        mProgressHudStack.add(ProgressHUD.show(this, "正在加载中...", true,
                false, null));
        // The listener is set before call(), so the response can reach onSuccessed and the failure
        // callbacks.
        orderDetailApi.setListener(this);
        orderDetailApi.call();

    }

    @Override
    public void onSuccessed(BaseRestApi object) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                // Keeps the object passed to the callback, so onCheckedChanged reads accept and
                // reject from this response.
                orderDetailApi = (OrderDetailApi) object;
                // The list starts with the accept entries.
                adapter = new InvitationDetailsAdapter(mContext,orderDetailApi.accept);
                mListview.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onFailed(BaseRestApi object, RestApiCode errorCode,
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
            ProgressHUD pHud = mProgressHudStack.pop();
            if (pHud != null)
                pHud.dismiss();
        }
    }

    @Override
    public void onError(BaseRestApi object, Exception exception) {
        // Errors and timeouts are routed to onFailed with a null code; the two differ only in
        // their message.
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
    public void onCheckedChanged(RadioGroup group, int checkedId) {
         // Each switch builds a new adapter on the chosen list instead of changing the current
         // one. Any other checked id leaves the list as it is.
         if(checkedId==R.id.rb_accept){
             adapter = new InvitationDetailsAdapter(mContext,orderDetailApi.accept);
             mListview.setAdapter(adapter);

         }else if(checkedId==R.id.rb_reject){
             adapter = new InvitationDetailsAdapter(mContext,orderDetailApi.reject);
             mListview.setAdapter(adapter);
        }
    }
}
