/*
 * Builds the GetCandidateNoteDB request. The candidate's integer database id is sent under the
 * uuidUser key, alongside the user package.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserVO;

public class GetCandidateNoteDBIntent extends BaseDBIntent
{
	public GetCandidateNoteDBIntent(Context contextValue, UserVO identi, int candidateDbID)
	{
		super(contextValue, identi);
		setAction("GetCandidateNoteDB");
		putExtra("uuidUser", candidateDbID);
	}
}
