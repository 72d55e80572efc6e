/*
 * Request for getConfigData on the configuration service, sent under action GetConfig. The user
 * goes to the authenticated base constructor.
 */
package com.bririlor.android.handset.controller;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserVO;

public class GetConfigIntent extends BaseAuthenticatedGetIntent {

	public GetConfigIntent(Context context, UserVO user) {
		super(context, user, "/remote/offlineLAServices/ConfigurationDataServices.cfc");
		this.setAction("GetConfig");
		this.putExtra("method", "getConfigData");
	}

}
