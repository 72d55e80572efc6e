package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.controller.response.GetConfigResponseVO;
import com.bririlor.android.handset.vo.user.UserVO;

/**
 * Has the same extras as SetConfigDBIntent, including getConfigResponseParcel; only the action
 * changes, to SetQueuedConfigDB.
 */
public class SetConfigQueuedDBIntent extends SetConfigDBIntent
{
	public SetConfigQueuedDBIntent(Context contextValue, GetConfigResponseVO responseVO, UserVO identi)
	{
		super(contextValue, responseVO, identi);
		setAction("SetQueuedConfigDB");
	}
}
