/*
 * Builds the same saveMessages request as SetNewMessagesIntent, for one message or a list. It then
 * switches the action to SetQueuedMessages; the parent has already filled the XML and UUID extras,
 * so only the action differs.
 */
package com.bririlor.android.handset.controller;

import android.content.Context;

import com.bririlor.android.handset.vo.MessageVO;
import com.bririlor.android.handset.vo.user.UserVO;

import java.util.List;

public class SetNewMessagesQueuedIntent extends SetNewMessagesIntent{

	public SetNewMessagesQueuedIntent(Context packageContext, UserVO user, String uuidCourse, MessageVO messageVo) {		
		
		super(packageContext, user, uuidCourse, messageVo);
		
		setAction("SetQueuedMessages");		
	}
	
	public SetNewMessagesQueuedIntent(Context packageContext, UserVO user, String uuidCourse, List<MessageVO> messageVos) {		
		
		super(packageContext, user, uuidCourse, messageVos);
		
		setAction("SetQueuedMessages");		
	}
}
