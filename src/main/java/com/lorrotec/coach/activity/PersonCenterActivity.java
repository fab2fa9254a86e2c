/*
 * Coach personal-centre screen: on every resume it fetches the coach's info with GetCoachInfoApi
 * and fills the text views in initInfo. The fetched info stays on getCoachInfoApi and is handed to
 * the description, timetable and bank-card screens. Tapping the avatar opens SelectPicPopupWindow,
 * which calls back selectImageFromLocal or selectImageFromCamera. onActivityResult then shows the
 * chosen image and uploads it through UploadPicApi. Each request pushes a ProgressHUD onto a
 * stack, and each success or failure callback pops one. onDestroy detaches the API listeners and
 * pops whatever remains.
 */
package com.lorrotec.coach.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.R;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.common.UIHelper;
import com.lorrotec.coach.entity.CoachInfo;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.FileHelper;
import com.lorrotec.coach.helper.FileManager;
import com.lorrotec.coach.helper.ProviderPathUtils;
import com.lorrotec.coach.helper.ToastManager;
import com.lorrotec.coach.restapi.BaseRestApi;
import com.lorrotec.coach.restapi.GetCoachInfoApi;
import com.lorrotec.coach.restapi.UploadPicApi;
import com.lorrotec.coach.widget.CircleImageView;
import com.lorrotec.coach.widget.NavBar;
import com.lorrotec.coach.widget.SelectPicPopupWindow;
import com.lorrotec.coach.widget.daliog.DialogUtil;
import com.lorrotec.coach.widget.daliog.ProgressHUD;

import java.io.File;
import java.util.Stack;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.Strings;

public class PersonCenterActivity extends BaseActivity implements
		View.OnClickListener, SelectPicPopupWindow.OnSelectPictureListener, BaseRestApi.BaseRestApiListener {
	/**
	 * One HUD per started request. Pops are last-in-first-out, so the HUD closed is the newest
	 * one, not necessarily the one for the request that finished; only the count stays balanced.
	 */
	private Stack<ProgressHUD> mProgressHudStack;
	@InjectView(id = R.id.bt_exit_login, click = true)
	private Button mBtExitLogin;
	@InjectView(id = R.id.iv_avatar, click = true)
	private CircleImageView mAvatar;
	@InjectView(id = R.id.nav_bar)
	private NavBar mNavBar;
	@InjectView(id = R.id.txt_master_name)
	private TextView mTxtMasterName;
	@InjectView(id = R.id.txt_id_card)
	private TextView mTxtIdCard;
	@InjectView(id = R.id.txt_tel_phone)
	private TextView mTxtTelPhone;
	@InjectView(id = R.id.txt_school_name)
	private TextView mTxtSchoolName;
	@InjectView(id = R.id.txt_address)
	private TextView mTxtAddress;
	@InjectView(id = R.id.txt_desc)
	private TextView mTxtDesc;
	@InjectView(id = R.id.layout_desc, click = true)
	private RelativeLayout mLayoutDesc;
	@InjectView(id = R.id.txt_account)
	private TextView mTxtAccount;
	@InjectView(id = R.id.txt_change_password ,click = true)
	private RelativeLayout mTxtChangePassword;
	@InjectView(id = R.id.layout_message_person,click = true)
	private RelativeLayout mLayoutMessage;
	@InjectView(id = R.id.txt_bank_card, click = true)
	private RelativeLayout mTxtBankcard;
	@InjectView(id = R.id.txt_invite, click = true)
	private TextView mTxtInvite;
	@InjectView(id = R.id.layout_my_time_table, click = true)
	private RelativeLayout mLayoutMyTimeTable;
	@InjectView(id = R.id.person_notify_text)
	private TextView person_notify_text;
	@InjectView(id = R.id.layout_master_pic, click = true)
	private RelativeLayout mLayoutMasterPic;
	@InjectView(id = R.id.txt_master_card_num)
	private TextView mTxtMasterCardNum;
	@InjectView(id=R.id.red_packet)
	private TextView mTxtRedPacket;
	@InjectView(id = R.id.txt_my_redmoneygift, click = true)
	private RelativeLayout mTxtMyRedMoneyGift;
	private SelectPicPopupWindow selectPicPopupWindow;
	/**
	 * Request codes that onActivityResult switches on to tell which launched screen returned.
	 */
	private final static int GALLERY_REQUEST = 0;
	public final static int LOCATION_REQUEST = 1;
	private final static int TAKE_CAMERA_REQUEST = 2;
	private final static int GALLERY_KITKAT_REQUEST = 3;
	private static final int DESC_REQUEST = 4;
	private Dialog dialog;
	/**
	 * Every camera capture is written to this same file, so a new photo replaces the previous one.
	 */
	private String localCameraPath = FileManager.manager.cameraDir() + "camera.jpg";
	/**
	 * Holds the most recent fetch; after a success it is the instance whose info was shown.
	 */
	private GetCoachInfoApi getCoachInfoApi;
	private UploadPicApi uploadPicApi;

	/**
	 * The stack is created here so it exists before any request can push a HUD.
	 */
	public PersonCenterActivity() {
		super();
		mProgressHudStack = new Stack<ProgressHUD>();
	}

	@Override
	public void onPreInject() {
		setContentView(R.layout.activity_person_center);
		super.onPreInject();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavBar.setTitle(R.string.title_person_center);
		mNavBar.registerReturnIcon(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		selectPicPopupWindow = new SelectPicPopupWindow(PersonCenterActivity.this);
		selectPicPopupWindow.registerSelectPictureListener(this);
		// Both the account view and the phone view show the stored "user.account" property.
		mTxtAccount.setText(AppContext.getInstance().getProperty("user.account"));
		mTxtTelPhone.setText(AppContext.getInstance().getProperty("user.account"));
	}

	@Override
	protected void onResume() {
		// Fetching on every resume refreshes the screen after returning from any screen opened
		// from here.
		getCoachInfo();
		super.onResume();
	}

	/**
	 * 获取教练信息
	 */
	private void getCoachInfo() {
		getCoachInfoApi = new GetCoachInfoApi();
		getCoachInfoApi.call();
		getCoachInfoApi.setListener(this);
		// The HUD is pushed so that the callback for this request can pop and dismiss it.
		mProgressHudStack.add(ProgressHUD.show(this, "正在获取教练信息...", true, false,
				null));
	}

	/**
	 * 向服务器添加图片
	 */
	public void uploadPic(String file) {
		uploadPicApi = new UploadPicApi(file);
		uploadPicApi.call();
		uploadPicApi.setListener(this);
		mProgressHudStack.add(ProgressHUD.show(this, "正在上传头像...", true, false, null));
	}

	@Override
	public void selectImageFromLocal() {
		// Below KitKat the picker uses ACTION_GET_CONTENT through a chooser. From KitKat on it
		// uses ACTION_OPEN_DOCUMENT under its own request code, so the result branch can take a
		// persistable permission on the returned URI.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent();
			intent.setType("image/*"); // 设置文件类型
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent,
					getResources().getString(R.string.select_picture)),
					GALLERY_REQUEST);
		} else {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, GALLERY_KITKAT_REQUEST);
		}
	}

	@Override
	public void selectImageFromCamera() {
		// 调用系统的拍照功能
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The directory must exist before the camera writes there. With EXTRA_OUTPUT the camera
		// saves the image to localCameraPath, which is why the TAKE_CAMERA_REQUEST branch reads
		// that path rather than the result intent.
		FileHelper.mkdir(FileManager.manager.cameraDir());
		Uri imageUri = Uri.fromFile(new File(localCameraPath));
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_CAMERA_REQUEST);

	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled or failed results skip all handling but still reach hideBottomLayout and the
		// base call.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GALLERY_KITKAT_REQUEST:
			case GALLERY_REQUEST:
				// A missing result intent shows a toast and returns early, which also skips
				// hideBottomLayout and the base call.
				if (data == null) {
					ToastManager.manager.show(mContext, "null");
					return;
				}
				Uri uri = null;
				if (requestCode == GALLERY_REQUEST) {
					uri = data.getData();
				} else {
					uri = data.getData();

					// Only the read and write grant bits from the result intent are kept;
					// takePersistableUriPermission keeps that access to the document after the app
					// restarts.
					final int takeFlags = data.getFlags()
							& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					getContentResolver().takePersistableUriPermission(uri,
							takeFlags);
				}
				// The content URI is turned into a file path, and that one path is used both to
				// show the image and to upload it.
				String localSelectPath = ProviderPathUtils.getPath(mContext, uri);
				// 显示图片
				mAvatar.asyncLoadLocalImage(localSelectPath);
				// 上传图片
				uploadPic(localSelectPath);
				break;
			case TAKE_CAMERA_REQUEST:
				 // 显示图片
                mAvatar.asyncLoadLocalImage(localCameraPath);
                // 上传图片
                uploadPic(localCameraPath);
                break;
			case DESC_REQUEST:
			    // The edit screen returns the new text under "desc". Writing it into the cached
			    // info, when there is one, means screens opened later from here get the updated
			    // value.
			    String desc = data.getStringExtra("desc");
	            if (getCoachInfoApi != null && getCoachInfoApi.info != null) {
	                getCoachInfoApi.info.desc = desc;
	            }
	            // A null or empty description is shown as an empty string.
	            mTxtDesc.setText(Strings.isNotEmpty(desc) ? desc : "");
                break;
			default:
				break;

			}
		}
		// Closes the picker popup and stops the last info fetch from calling back. Results arrive
		// before onResume, and onResume then starts a fresh fetch.
		hideBottomLayout();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 隐藏底部的布局
	 */
	private void hideBottomLayout() {
		selectPicPopupWindow.dismiss();
		if (getCoachInfoApi != null) {
			getCoachInfoApi.setListener(null);
		}
	}

	@Override
	protected void onDestroy() {
		// Detaching listeners here means API callbacks that arrive after destruction no longer
		// reach this activity.
		unregisterListener();
		super.onDestroy();
	}

	private void unregisterListener() {

		mNavBar.unregisterListener();
		if (getCoachInfoApi != null) {
			getCoachInfoApi.setListener(null);
		}
		if (uploadPicApi != null) {
			uploadPicApi.setListener(null);
		}
		// Each dismissDialog call pops one entry while the stack is non-empty, so the loop ends
		// with every remaining HUD dismissed.
		while (!mProgressHudStack.isEmpty()) {
			dismissDialog();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the views injected with click = true arrive here, and each is matched by identity
		// against the injected fields.
		if (v == mAvatar) {
			// 显示窗口
			selectPicPopupWindow.showAtLocation((View) findViewById(R.id.bg_layout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else if (v == mBtExitLogin) {
			// The dialog is kept in a field so both button listeners can dismiss it; confirming
			// logs out through AppContext and then opens the login screen.
			dialog = DialogUtil.createSelfDialog(mContext, "是否退出登录？", new String[] {
					"取消", "确认" }, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						AppContext.getInstance().onLogout();
						UIHelper.gotoLoginActivity(mContext);
					}
				});
		}else if (v == mTxtInvite) {
			// 邀请
			UIHelper.gotoCourseInvitationActivity(mContext);
		}else if (v == mLayoutMasterPic) {
			// 查看师傅证
			Intent intent = new Intent(this, ImageShowActivity.class);
			// The certificate image opens only after info has loaded and master_pic is non-empty;
			// otherwise the tap does nothing.
			if (getCoachInfoApi != null && getCoachInfoApi.info != null) {
				String masterPic = getCoachInfoApi.info.master_pic;
				if (Strings.isNotEmpty(masterPic)) {
					intent.putExtra("url",masterPic);
					startActivity(intent);
				}
			}
		}else if (v == mLayoutMyTimeTable) {
			// 查看我的时间表
			Intent intent = new Intent(this, MyTimeTableActivity.class);
			// The timetable and description screens need loaded info, so before the first
			// successful fetch these taps do nothing.
			if (getCoachInfoApi != null && getCoachInfoApi.info != null) {
				intent.putExtra("CoachInfo", getCoachInfoApi.info);
				startActivity(intent);
			}
		}else if (v == mLayoutDesc) {
			// 修改个人简介
			Intent intent = new Intent(this, PersonDescActiviy.class);
			if (getCoachInfoApi != null && getCoachInfoApi.info != null) {
				intent.putExtra("CoachInfo", getCoachInfoApi.info);
				// Started for a result so the edited text comes back through the DESC_REQUEST
				// branch of onActivityResult.
				startActivityForResult(intent, DESC_REQUEST );
			}
		}else if (v == mTxtChangePassword) {
			// 修改密码
			Intent intent = new Intent(this, ChangePasswordActivity.class);
			startActivity(intent);
		}else if (v == mLayoutMessage) {
			// 消息
			Intent intent = new Intent(this, NotifyPersonActivity.class);
			startActivity(intent);
		}else if (v == mTxtBankcard) {
			// 银行卡
			Intent intent = new Intent(this, BankcardActivity.class);
			// Unlike the other screens, the bank-card screen opens even before info loads; its
			// "CoachInfo" extra is then null.
			if (getCoachInfoApi != null) {
				intent.putExtra("CoachInfo", getCoachInfoApi.info);
			}
			startActivity(intent);
		}else if (v == mTxtMyRedMoneyGift) {
			// 我的红包
			Intent intent = new Intent(this, RedMoneyGiftActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onSuccessed(final BaseRestApi object) {
		// API callbacks touch views only inside runOnUiThread, so the UI work runs on the main
		// thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				dismissDialog();
				// The type of the finished request decides the action. An info success replaces
				// the stored API object and redraws the fields, and an upload success only shows a
				// toast.
				if (object instanceof GetCoachInfoApi) {
					getCoachInfoApi = (GetCoachInfoApi) object;
					initInfo(getCoachInfoApi.info);
				}
				if (object instanceof UploadPicApi) {
					ToastManager.manager.show(mContext, "头像修改成功");
				}
				
			}
		});
	}
	private void dismissDialog() {
		// Extra callbacks when the stack is already empty do nothing, and null entries are popped
		// without a dismiss call.
		if (!mProgressHudStack.isEmpty()) {
			ProgressHUD pHud = mProgressHudStack.pop();
			if (pHud != null) {
				pHud.dismiss();
			}
		}
	}

	private void initInfo(CoachInfo info) {
		ImageLoader.getInstance().displayImage(info.avatar, mAvatar);
		mTxtMasterName.setText(info.master_name);
		mTxtIdCard.setText(info.id_card + "");
		mTxtSchoolName.setText(info.school_name);
		mTxtAddress.setText(info.address);
		mTxtDesc.setText(info.desc);
		// The badge shows only for a positive count: a notice_count of 3 displays "3", while 0
		// hides the view.
		if(info.notice_count > 0){
			person_notify_text.setVisibility(View.VISIBLE);
			person_notify_text.setText(info.notice_count+"");
		}else{
			person_notify_text.setVisibility(View.GONE);
		}
		mTxtMasterCardNum.setText(info.master_card_num+"");
	}

	@Override
	public void onFailed(final BaseRestApi object, RestApiCode code, final String message) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				dismissDialog();
				ToastManager.manager.show(mContext, message);
				
			}
		});
	}

	/**
	 * Nothing is popped here, so a cancelled request's HUD stays on the stack until another
	 * callback or onDestroy removes it.
	 */
	@Override
	public void onCancelled(BaseRestApi object) {
		
	}

	@Override
	public void onError(BaseRestApi object, Exception e) {
		// Errors are reported with the http_status_code_error text and timeouts with the
		// http_exception_error text.
		onFailed(object,null, getString(R.string.http_status_code_error));
	}

	@Override
	public void onTimeout(BaseRestApi object) {
		onFailed(object,null, getString(R.string.http_exception_error));
	}
}
