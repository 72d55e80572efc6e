/*
 * Builds the GetCandidateCountDB request, which carries only the user package and the action, with
 * no further extras.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserVO;

public class GetCandidateCountDBIntent extends BaseDBIntent
{
	public GetCandidateCountDBIntent(Context contextValue, UserVO identi)
	{
		super(contextValue, identi);
		setAction("GetCandidateCountDB");
	}
}
