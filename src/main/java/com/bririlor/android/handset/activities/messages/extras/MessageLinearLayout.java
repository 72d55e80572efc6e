/*
 * Row layout whose background follows the read state passed to setRead.
 */
package com.bririlor.android.handset.activities.messages.extras;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row wrapper of the message list: an unread message gets a tinted background.
 */
public class MessageLinearLayout extends LinearLayout implements MessageLinearLayoutInterface {

	/**
	 * Alpha 0x33 out of 0xff, so the tint is about 20% opaque over whatever lies beneath the row.
	 */
	private static final int UNREAD_BACKGROUND = Color.argb(0x33, 0x33, 0x99, 0xcc);

	public MessageLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setRead(boolean read) {
		// Both branches set a colour, so a row that once showed an unread message never keeps its
		// tint.
		setBackgroundColor(read ? Color.TRANSPARENT : UNREAD_BACKGROUND);
	}
}
