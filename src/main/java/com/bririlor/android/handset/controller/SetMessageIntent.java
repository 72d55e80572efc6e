/*
 * Builds an authenticated request to the messaging service that marks one message, given with its
 * sender, as read. It uses the same SetMessages action as SetNewMessagesIntent.
 */
package com.bririlor.android.handset.controller;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserVO;

public class SetMessageIntent extends BaseAuthenticatedGetIntent {

	public SetMessageIntent(Context packageContext, UserVO user, String uuidMessage, String uuidUserFrom) {		
		
		super(packageContext, user, "/remote/offlineLAServices/MessagingService.cfc");
		setAction("SetMessages");
		putExtra("method", "SetMessageRead");
		putExtra("uuidMessage", uuidMessage);		
		putExtra("uuidUserFrom", uuidUserFrom);
	}
}
