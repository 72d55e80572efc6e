/*
 * Config request identical to GetConfigIntent except for its action, GetQueuedConfig.
 */
package com.bririlor.android.handset.controller;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserVO;

public class GetConfigQueuedIntent extends GetConfigIntent {



	public GetConfigQueuedIntent(Context context, UserVO user) {
		super(context, user);
		this.setAction("GetQueuedConfig");
	}

}
