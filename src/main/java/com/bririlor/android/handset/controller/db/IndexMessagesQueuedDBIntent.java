package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.MessageVO;
import com.bririlor.android.handset.vo.user.UserVO;

/**
 * Builds the IndexQueuedMessagesDB request. msgType is fixed to the queued constant, and no
 * recipient filter or search is sent.
 */
public class IndexMessagesQueuedDBIntent extends BaseDBIntent {
	public IndexMessagesQueuedDBIntent(Context contextValue, UserVO identi)
	{
		super(contextValue, identi);
		setAction("IndexQueuedMessagesDB");
		// queued message type
		putExtra("msgType", MessageVO.MESSAGE_TYPE_QUEUED);
	}
}
