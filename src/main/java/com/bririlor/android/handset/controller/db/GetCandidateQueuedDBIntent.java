/*
 * Keeps every extra of the candidate fetch, but its own setAction runs after the parent's and
 * replaces GetCandidateDB with GetCandidateQueuedDB.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserVO;

public class GetCandidateQueuedDBIntent extends GetCandidateDBIntent
{
	public GetCandidateQueuedDBIntent(Context contextValue, UserVO identi, String uuidUser)
	{
		super(contextValue, identi, uuidUser);
		setAction("GetCandidateQueuedDB");
	}
}
