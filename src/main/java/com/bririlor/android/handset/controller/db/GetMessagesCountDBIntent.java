/*
 * Builds the GetMessagesCountDB request, which carries only the user package and no other extras.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserVO;

public class GetMessagesCountDBIntent extends BaseDBIntent
{
	public GetMessagesCountDBIntent(Context contextValue, UserVO identi)
	{
		super(contextValue, identi);
		setAction("GetMessagesCountDB");
	}
}
