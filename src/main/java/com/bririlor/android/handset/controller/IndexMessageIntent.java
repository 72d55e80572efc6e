/*
 * Request for the GetInbox method of the messaging service, sent under action GetMessages.
 */
package com.bririlor.android.handset.controller;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserVO;

public class IndexMessageIntent extends BaseAuthenticatedGetIntent {

	public IndexMessageIntent(Context context, UserVO user) {
		super(context, user, "/remote/offlineLAServices/MessagingService.cfc");
		this.setAction("GetMessages");
		this.putExtra("method", "GetInbox");
	}

}
