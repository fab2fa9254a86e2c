/*
 * A title bar inflated from nav_bar directly into this RelativeLayout, with its controls exposed
 * as public fields. The register methods each make one control visible and attach a click listener
 * to it. The edit-pen and all-right icons exclude each other, and both show the mTvLine divider.
 * unregisterListener removes the listeners from the five clickable controls and hides whichever of
 * them are visible, so the bar can be set up again for another screen.
 */
package com.lorrotec.coach.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrotec.coach.R;

public class NavBar extends RelativeLayout {

	/**
	 * The fields are public so screens can change them directly, in addition to using the register
	 * methods.
	 */
	public ImageView mIvPersonCenter;// 个人中心图标
	public TextView mTxtSave;// 保存按钮
	public ImageView mIvReturn;// 返回按钮
	public TextView mTxtTitle;// 标题
	public TextView mTxtHvNotify;// 是否有消息
	public ImageView mIvEditPen;
	public ImageView mIvAllRight;
	public TextView mTvLine;

	public NavBar(Context context) {
		super(context);
		initWidthContext(context);
	}

	public NavBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWidthContext(context);
	}

	public NavBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWidthContext(context);
	}

	/**
	 * Passing attachToRoot true makes the layout's views children of this bar, so findViewById on
	 * this finds them. Every constructor runs this, so the fields are set before any other method
	 * is called.
	 */
	private void initWidthContext(Context context) {
		LayoutInflater.from(context).inflate(R.layout.nav_bar, this, true);
		mTxtTitle = (TextView) findViewById(R.id.nav_bar_title);
		mIvPersonCenter = (ImageView) findViewById(R.id.iv_person_center);
		mIvReturn = (ImageView) findViewById(R.id.iv_back);
		mTxtSave = (TextView) findViewById(R.id.txt_save);
		mTxtHvNotify = (TextView) findViewById(R.id.iv_have_notify);
		mIvEditPen = (ImageView) findViewById(R.id.iv_edit_pen);
		mIvAllRight = (ImageView) findViewById(R.id.iv_allright);
		mTvLine = (TextView) findViewById(R.id.txt_v_line);
	}

	/**
	 * 设置界面标题
	 * 
	 * @param resid
	 *            R.string.id
	 */
	public void setTitle(int resid) {
		mTxtTitle.setText(resid);
	}

	/**
	 * 设置界面标题
	 * 
	 * @param title
	 *            title
	 */
	public void setTitle(String title) {
		mTxtTitle.setText(title);
	}

	/**
	 * Showing the pen hides the all-right icon, so calling registerAllRightIcon afterwards swaps
	 * them rather than showing both.
	 */
	public void registerEditPenIcon(OnClickListener listener) {
		mTvLine.setVisibility(View.VISIBLE);
		mIvEditPen.setVisibility(View.VISIBLE);
		mIvEditPen.setOnClickListener(listener);
		mIvAllRight.setVisibility(View.GONE);
	}

	public void registerAllRightIcon(OnClickListener listener) {
		mTvLine.setVisibility(View.VISIBLE);
		mIvAllRight.setVisibility(View.VISIBLE);
		mIvAllRight.setOnClickListener(listener);
		mIvEditPen.setVisibility(View.GONE);
	}

	/**
	 * @param hasNotReadNotify
	 *            = 1 表示有未看过的 消息
	 */
	public void showAndHitNotReadNotifyIcon(int hasNotReadNotify) {
		// Only the exact value 1 shows the badge; 0, 2 or any other value hides it.
		if (hasNotReadNotify == 1) {
			mTxtHvNotify.setVisibility(View.VISIBLE);
		} else {
			mTxtHvNotify.setVisibility(View.GONE);
		}
	}

	/**
	 * 注册个人中心图标
	 * 
	 * @param listener
	 *            listener
	 */
	public void registerPersonCenterIcon(OnClickListener listener) {
		// Calling this again replaces the earlier listener, since a view holds a single click
		// listener.
		mIvPersonCenter.setVisibility(View.VISIBLE);
		mIvPersonCenter.setOnClickListener(listener);
	}

	/**
	 * 注册返回监听
	 * 
	 * @param listener
	 *            listener
	 */
	public void registerReturnIcon(OnClickListener listener) {
		mIvReturn.setVisibility(View.VISIBLE);
		mIvReturn.setOnClickListener(listener);
	}

	/**
	 * 注册文本按钮
	 * 
	 * @param listener
	 *            listener
	 */
	public void registerSaveIcon(OnClickListener listener) {
		mTxtSave.setVisibility(View.VISIBLE);
		mTxtSave.setOnClickListener(listener);
	}

	/**
	 * 反注册所有监听
	 */
	public void unregisterListener() {
		// Only controls that are currently visible are reset, so a control hidden some other way
		// keeps its listener. The divider and notification badge are left as they are.
		if (mIvPersonCenter.getVisibility() == View.VISIBLE) {
			mIvPersonCenter.setOnClickListener(null);
			mIvPersonCenter.setVisibility(View.GONE);
		}
		if (mIvReturn.getVisibility() == View.VISIBLE) {
			mIvReturn.setOnClickListener(null);
			mIvReturn.setVisibility(View.GONE);
		}
		if (mTxtSave.getVisibility() == View.VISIBLE) {
			mTxtSave.setOnClickListener(null);
			mTxtSave.setVisibility(View.GONE);
		}

		if (mIvAllRight.getVisibility() == View.VISIBLE) {
			mIvAllRight.setOnClickListener(null);
			mIvAllRight.setVisibility(View.GONE);
		}

		if (mIvEditPen.getVisibility() == View.VISIBLE) {
			mIvEditPen.setOnClickListener(null);
			mIvEditPen.setVisibility(View.GONE);
		}

	}
}
