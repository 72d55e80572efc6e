package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserVO;

/**
 * Builds the getEvidenceTypesDB request, which carries only the user package and no other extras.
 */
public class IndexEvidenceTypeDBIntent extends BaseDBIntent
{
	public IndexEvidenceTypeDBIntent(Context contextValue, UserVO identi)
	{
		super(contextValue, identi);
		setAction("getEvidenceTypesDB");
	}
}
