/*
 * Stand-in for the Tencent push SDK, which can't be had here: a plain message holding a title and
 * a content.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {

	private final String title;
	private final String content;

	public XGPushTextMessage(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
