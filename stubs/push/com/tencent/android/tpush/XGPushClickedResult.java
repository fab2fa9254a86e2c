/*
 * Stand-in for the Tencent push SDK, which can't be had here: an empty result type that only
 * appears in XGPushBaseReceiver's callback signatures.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
