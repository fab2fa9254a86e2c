/*
 * Editor for the coach's self-description. The starting text comes from the "CoachInfo" intent
 * extra and is kept in currentDesc. Leaving through either the return icon or the back key asks
 * for confirmation only when the editor text differs from that baseline. Saving sends non-empty
 * text through UpdateDescApi. On success the screen returns the text under "desc" with RESULT_OK
 * and closes, which PersonCenterActivity reads as DESC_REQUEST. On failure it shows the message
 * and stays open.
 */
package com.lorrotec.coach.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.lorrotec.coach.R;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.entity.CoachInfo;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.ToastManager;
import com.lorrotec.coach.restapi.BaseRestApi;
import com.lorrotec.coach.restapi.UpdateDescApi;
import com.lorrotec.coach.widget.NavBar;
import com.lorrotec.coach.widget.daliog.DialogUtil;
import com.lorrotec.coach.widget.daliog.ProgressHUD;

import java.util.Stack;

import org.droidparts.annotation.inject.InjectBundleExtra;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.Strings;

public class PersonDescActiviy extends BaseActivity implements BaseRestApi.BaseRestApiListener {
	
	@InjectView(id = R.id.edt_content )
	private EditText mEdtContent;
    @InjectView(id=R.id.nav_bar)
    private NavBar mNavBar;
	/**
	 * Filled from the launching intent's "CoachInfo" extra; null when the extra is absent.
	 */
	@InjectBundleExtra( key = "CoachInfo")
	private CoachInfo coachInfo;
	private Dialog dialog;
	private UpdateDescApi updateDescApi;
	private Stack<ProgressHUD> mProgressHudStack;
	/**
	 * Starts as "" so the leave-without-saving comparison works even when no CoachInfo was passed.
	 */
	private String currentDesc = "";

	public PersonDescActiviy() {
		super();
		mProgressHudStack = new Stack<ProgressHUD>();
	}
	
	@Override
	public void onPreInject() {
		setContentView(R.layout.activity_person_desc);
		super.onPreInject();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavBar.setTitle(R.string.title_person_desc);
		mNavBar.registerReturnIcon(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    // Only unsaved changes prompt. Example: a baseline of "abc" edited to "abcd" opens
			    // the confirm dialog, while unchanged text finishes at once.
			    if(!currentDesc.equals(mEdtContent.getText().toString())){
			        dialog = DialogUtil.createSelfDialog(PersonDescActiviy.this, "您确定放弃此次编辑吗？", new String[]{"取消","确定"}, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                }else{
                    finish();
                }
			}
		});
		mNavBar.registerSaveIcon(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
		// A null or empty stored description becomes "" for both the baseline and the editor, so
		// they start equal.
		if(coachInfo != null){
		    currentDesc = Strings.isNotEmpty(coachInfo.desc) ? coachInfo.desc : "";
	        mEdtContent.setText(Strings.isNotEmpty(coachInfo.desc) ? coachInfo.desc : "");
	    }
	}
	
	/**
	 * 提交
	 */
	private void submit() {
		String content = mEdtContent.getText().toString();
		// Empty text is not submitted: no request is made, no HUD is shown and nothing tells the
		// user.
		if (Strings.isNotEmpty(content)) {
			updateDescApi = new UpdateDescApi(content);
			updateDescApi.call();
			updateDescApi.setListener(this);
			// Popped again by dismissDialog in the success or failure callback.
			mProgressHudStack.add(ProgressHUD.show(this, "正在加载中...", true, false, null));
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back gets the same check as the return icon. The method returns false for every key and
        // never calls super.onKeyDown, so back is handled only by the code here.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(!currentDesc.equals(mEdtContent.getText().toString())){
                dialog = DialogUtil.createSelfDialog(PersonDescActiviy.this, "您确定放弃此次编辑吗？", new String[]{"取消","确定"}, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }else{
                finish();
            }
        }
        return false;
    }

	@Override
	public void onSuccessed(final BaseRestApi object) {
	    runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                dismissDialog();
                // The returned text is read again from the editor when the success arrives, not
                // taken from the value that was sent.
                String content = mEdtContent.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("desc", content);
                // The result is set before finish so the calling screen receives it in
                // onActivityResult.
                setResult(Activity.RESULT_OK, intent);
                finish();
                ToastManager.manager.show(mContext, "提交成功");
            }
        });
		
	}

	@Override
	public void onFailed(final BaseRestApi object,RestApiCode code,final String message) {
	  runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                dismissDialog();
                ToastManager.manager.show(mContext, message);
                
            }
        });
	}

	@Override
	public void onCancelled(BaseRestApi object) {
		
	}

	@Override
	public void onError(BaseRestApi object, Exception e) {
		 // Errors and timeouts go through onFailed with a null code, so both close the HUD and
		 // show a string-resource message.
		 onFailed(object,null, getString(R.string.http_status_code_error));
	}

	@Override
	public void onTimeout(BaseRestApi object) {
		 onFailed(object,null, getString(R.string.http_exception_error));
	}
	
	/**
	 * Pops at most one HUD; with an empty stack it does nothing, and a null entry is removed
	 * without a dismiss call.
	 */
	private void dismissDialog() {
		if (!mProgressHudStack.isEmpty()) {
			ProgressHUD pHud = mProgressHudStack.pop();
			if (pHud != null) {
				pHud.dismiss();
			}
			
		}
	}

}
