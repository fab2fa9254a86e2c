/*
 * Stand-in for the Tencent push SDK, which can't be had here: a plain class with only what the
 * app calls. registerPush records the account so a test can read it back.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

	private static String registeredAccount;

	public static void registerPush(Context context, String account) {
		// Only stores the account. The SDK instead registers the device with its push service.
		registeredAccount = account;
	}

	/** The account last given to registerPush, or null. */
	public static String getRegisteredAccount() {
		return registeredAccount;
	}
}
