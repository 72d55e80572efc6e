/*
 * Builds the DeleteMessageDB request. No identity is given, so package is null, and the message
 * value object goes under responseParcel.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.MessageVO;

public class DeleteMessageDBIntent extends BaseDBIntent
{
	public DeleteMessageDBIntent(Context contextValue, MessageVO messageVoValue)
	{
		super(contextValue, null);
		setAction("DeleteMessageDB");
		putExtra("responseParcel", messageVoValue);
	}
}
