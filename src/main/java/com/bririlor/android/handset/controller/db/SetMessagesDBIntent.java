/*
 * Builds an intent that carries a whole message index response, not a list of single messages,
 * under BaseResponseVO.PARCEL with the action "SetMessagesDB" and the owning user.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.controller.response.BaseResponseVO;
import com.bririlor.android.handset.controller.response.IndexMessageResponseVO;
import com.bririlor.android.handset.vo.user.UserVO;

public class SetMessagesDBIntent extends BaseDBIntent {

	/**
	 * persists the given message nodes.
	 * 
	 * @param context
	 * @param responseVO
	 */
	public SetMessagesDBIntent(Context context, IndexMessageResponseVO responseVO, UserVO user) {
		super(context, user);
		setAction("SetMessagesDB");
		putExtra(BaseResponseVO.PARCEL, responseVO);
	}
}
