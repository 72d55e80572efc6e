package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.controller.response.GetConfigResponseVO;
import com.bririlor.android.handset.vo.user.UserVO;

/**
 * Builds the SetConfigDB request. The config response goes under getConfigResponseParcel, a key
 * different from the responseParcel used by other requests.
 */
public class SetConfigDBIntent extends BaseDBIntent
{
	public SetConfigDBIntent(Context contextValue, GetConfigResponseVO responseVO, UserVO identi)
	{
		super(contextValue, identi);
		setAction("SetConfigDB");
		putExtra("getConfigResponseParcel", responseVO);
	}
}
