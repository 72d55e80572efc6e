package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserVO;

/**
 * Has the same extras as SetAuthenticateDBIntent; the second setAction swaps in
 * SetQueuedAuthenticateDB after the parent constructor runs.
 */
public class SetAuthenticateQueuedDBIntent extends SetAuthenticateDBIntent
{
	public SetAuthenticateQueuedDBIntent(Context contextValue, UserVO identi)
	{
		super(contextValue, identi);
		setAction("SetQueuedAuthenticateDB");
	}
}
