/*
 * Builds the GetCandidatePinDB request. The candidate's integer database id is sent under
 * uuidUser, next to the user package.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserVO;

public class GetCandidatePinDBIntent extends BaseDBIntent
{
	public GetCandidatePinDBIntent(Context contextValue, UserVO identi, int candidateDbID)
	{
		super(contextValue, identi);
		setAction("GetCandidatePinDB");
		putExtra("uuidUser", candidateDbID);
	}
}
