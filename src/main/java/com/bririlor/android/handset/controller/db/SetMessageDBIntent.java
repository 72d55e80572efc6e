package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.controller.response.BaseResponseVO;
import com.bririlor.android.handset.vo.MessageVO;
import com.bririlor.android.handset.vo.user.UserVO;

import java.util.ArrayList;

public class SetMessageDBIntent extends BaseDBIntent {

	/**
	 * persists the given message nodes.
	 * 
	 * @param context
	 */
	public SetMessageDBIntent(Context context, MessageVO message, UserVO user) {
		// Delegates with processMessageIds false, so the "queue" extra is always present and
		// defaults to false.
		this(context, message, user, false);
	}
	
	public SetMessageDBIntent(Context context, MessageVO message, UserVO user, boolean processMessageIds) {
		super(context, user);
		// the payload is always a list, so wrap the single message into a list of 1 element.
		ArrayList<MessageVO> messages = new ArrayList<MessageVO>(1);
		messages.add(message);
		setAction("SetMessageDB");
		putParcelableArrayListExtra(BaseResponseVO.PARCEL, messages);
		putExtra("queue", processMessageIds);
	}
	
	/**
	 * persists the given message nodes.
	 * 
	 * @param context
	 */
	public SetMessageDBIntent(Context context, ArrayList<MessageVO> message, UserVO user) {
		// Same default as the single-message form: "queue" is written as false.
		this(context, message, user, false);
	}
	
	/**
	 * persists the given message nodes.
	 * 
	 * @param context
	 */
	public SetMessageDBIntent(Context context, ArrayList<MessageVO> message, UserVO user, boolean processMessageIds) {
		super(context, user);
		setAction("SetMessageDB");
		// The list is put as given; the action and "queue" extra match the single-message
		// constructor, so both forms reach the same handler.
		putParcelableArrayListExtra(BaseResponseVO.PARCEL, message);
		putExtra("queue", processMessageIds);
	}
}
