/*
 * Builds the GetConfigDB request, which carries only the user package and no other extras.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserVO;

public class GetConfigDBIntent extends BaseDBIntent
{
	public GetConfigDBIntent(Context contextValue, UserVO identi)
	{
		super(contextValue, identi);
		setAction("GetConfigDB");
	}
}
