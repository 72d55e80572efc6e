package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserVO;

/**
 * Builds the SetAuthenticateDB request, which carries only the user package and the action.
 */
public class SetAuthenticateDBIntent extends BaseDBIntent
{
	public SetAuthenticateDBIntent(Context contextValue, UserVO identi)
	{
		super(contextValue, identi);
		setAction("SetAuthenticateDB");
	}

}
