/*
 * A popup that offers "pick photo", "take photo" and "cancel", inflated from select_phone_view. It
 * fills the parent width and sits over a translucent dark background. Taps on the two choices
 * reach this class's onClick, which forwards them to the listener stored by
 * registerSelectPictureListener; with no listener registered, the taps do nothing. Cancel, or a
 * touch released above the pop_layout content, dismisses the popup. A choice does not dismiss it,
 * so the listener has to do that when needed.
 */
package com.lorrotec.coach.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrotec.coach.R;

public class SelectPicPopupWindow extends PopupWindow implements View.OnClickListener {

	private TextView mTxtSelectImageFromLocal;// 本地照片
	private TextView mTxtSelectImageFromCamera;// 相机
	private TextView mTxtCancle;
	private View mMenuView;
	private OnSelectPictureListener listener;

	public interface OnSelectPictureListener {
		void selectImageFromLocal();

		void selectImageFromCamera();
	}

	/**
	 * Any Activity works here; initWidthContext only uses it as a Context to get a LayoutInflater.
	 */
	public SelectPicPopupWindow(Activity context) {
		super(context);
		initWidthContext(context);
	}

	private void initWidthContext(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.select_phone_view, null);
		mTxtSelectImageFromLocal = (TextView) mMenuView
				.findViewById(R.id.txt_pick_photo);
		mTxtSelectImageFromCamera = (TextView) mMenuView
				.findViewById(R.id.txt_take_photo);
		mTxtCancle = (TextView) mMenuView.findViewById(R.id.txt_cancel);
		// 取消按钮
		mTxtCancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// getTop is measured within mMenuView, and event.getY is in the same coordinates.
				// For example, with the content's top at 600, a release at y 400 dismisses the
				// popup, while one at y 700 keeps it open.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true for ACTION_DOWN claims the gesture, which is what lets the later
				// ACTION_UP reach this listener for the height check.
				return true;
			}
		});
		// Both choices share this class's onClick, which tells them apart by view identity.
		mTxtSelectImageFromLocal.setOnClickListener(this);
		mTxtSelectImageFromCamera.setOnClickListener(this);
	}

	public void registerSelectPictureListener(
			OnSelectPictureListener listener) {
		this.listener = listener;

	}

	@Override
	public void onClick(View v) {
		// The comparison is by reference against the two fields, so views outside the two choices
		// are ignored.
		if (v == mTxtSelectImageFromLocal) {
			if (null != listener)
				listener.selectImageFromLocal();
		} else if (v == mTxtSelectImageFromCamera) {
			if (null != listener)
				listener.selectImageFromCamera();
		}
	}
}
