/*
 * Builds the GetCandidateDB request from the user package and a string uuidUser; the queued
 * subclass reuses this same extra layout.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserVO;

public class GetCandidateDBIntent extends BaseDBIntent
{
	public GetCandidateDBIntent(Context contextValue, UserVO identi, String uuidUser)
	{
		super(contextValue, identi);
		setAction("GetCandidateDB");
		putExtra("uuidUser", uuidUser);
	}
}
