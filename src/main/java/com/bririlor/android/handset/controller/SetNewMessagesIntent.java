/*
 * Builds an authenticated saveMessages request to the messaging service for either one message or
 * a list. Each message's XML for the given course is placed inside a single messages element. The
 * message UUIDs are sent as a separate string list, added in the same order as the XML entries.
 */
package com.bririlor.android.handset.controller;

import android.content.Context;

import com.bririlor.android.handset.vo.MessageVO;
import com.bririlor.android.handset.vo.user.UserVO;

import java.util.ArrayList;
import java.util.List;

public class SetNewMessagesIntent extends BaseAuthenticatedGetIntent {
	
	public SetNewMessagesIntent(Context packageContext, UserVO user, String uuidCourse, MessageVO messageVo) {		
		
		super(packageContext, user, "/remote/offlineLAServices/MessagingService.cfc");
		setAction("SetMessages");
		putExtra("method", "saveMessages");
		
		ArrayList<String> uuids = new ArrayList<String>();
		StringBuilder sb = new StringBuilder("<messages>");
		
		sb.append(messageVo.toMessagesXMLDataStructure(uuidCourse,false));		
		uuids.add(messageVo.getUuidMessage());
		
		sb.append("</messages>");
		
		putExtra("szMessagesXMLData", sb.toString());
		putStringArrayListExtra("uuidMessage", uuids);
		
	}

	public SetNewMessagesIntent(Context packageContext, UserVO user, String uuidCourse, List<MessageVO> messageVos) {		
		
		super(packageContext, user, "/remote/offlineLAServices/MessagingService.cfc");
		setAction("SetMessages");
		putExtra("method", "saveMessages");
		
		ArrayList<String> uuids = new ArrayList<String>();
		StringBuilder sb = new StringBuilder("<messages>");
		
		// An empty list still produces a request, with "<messages></messages>" as the XML and an
		// empty UUID list.
		for (MessageVO msg : messageVos){
			sb.append(msg.toMessagesXMLDataStructure(uuidCourse,false));
			uuids.add(msg.getUuidMessage());
		}
		
		sb.append("</messages>");
		
		putExtra("szMessagesXMLData", sb.toString());
		putStringArrayListExtra("uuidMessage", uuids);
		
	}
}
