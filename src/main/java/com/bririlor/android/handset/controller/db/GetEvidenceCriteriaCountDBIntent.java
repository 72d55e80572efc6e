/*
 * Builds the getEvidenceCriteriaCountDB request. The IdentityVO replaces the null package extra
 * that the base constructor stored.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.IdentityVO;

public class GetEvidenceCriteriaCountDBIntent extends BaseDBIntent
{
	public GetEvidenceCriteriaCountDBIntent(Context contextValue, IdentityVO identi)
	{
		super(contextValue, null);
		setAction("getEvidenceCriteriaCountDB");
		putExtra("package", identi);
	}
}
