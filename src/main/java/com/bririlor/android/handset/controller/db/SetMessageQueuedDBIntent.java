package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.MessageVO;
import com.bririlor.android.handset.vo.user.UserVO;

import java.util.ArrayList;

public class SetMessageQueuedDBIntent extends SetMessageDBIntent {

	/**
	 * will persist, in the reliable queue, the given message for the given user.
	 * 
	 * @param context
	 */
	public SetMessageQueuedDBIntent(Context context, MessageVO message, UserVO user) {
		// The parent sets "SetMessageDB" and the payload; this line must come after super() so the
		// queued action replaces it.
		super(context, message, user);
		setAction("SetQueuedMessageDB");
	}
	
	/**
	 * will persist, in the reliable queue, the given message for the given user.
	 * 
	 * @param context
	 */
	public SetMessageQueuedDBIntent(Context context, MessageVO message, UserVO user, boolean processMessageIds) {
		// Same order rule as above; the processMessageIds flag stays in the "queue" extra set by
		// the parent.
		super(context, message, user, processMessageIds);
		setAction("SetQueuedMessageDB");
	}
	
	/**
	 * will persist, in the reliable queue, the given messages for the given user.
	 * 
	 * @param context
	 */
	public SetMessageQueuedDBIntent(Context context, ArrayList<MessageVO> message, UserVO user) {
		super(context, message, user);
		setAction("SetQueuedMessageDB");
	}
	
	/**
	 * will persist, in the reliable queue, the given messages for the given user.
	 * 
	 * @param context
	 */
	public SetMessageQueuedDBIntent(Context context, ArrayList<MessageVO> message, UserVO user, boolean processMessageIds) {
		super(context, message, user, processMessageIds);
		setAction("SetQueuedMessageDB");
	}
}
