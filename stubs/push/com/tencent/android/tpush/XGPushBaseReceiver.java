/*
 * Stand-in for the Tencent push SDK, which can't be had here: a plain receiver that hands a
 * message broadcast (action ACTION_PUSH_MESSAGE, String extras "title" and "content") to
 * onTextMessage. The other callbacks are never called by the stand-in.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"),
					intent.getStringExtra("content")));
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
