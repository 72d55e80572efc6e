package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.IdentityVO;

/**
 * Builds the getEvidenceCriteriaDB request. The IdentityVO replaces the null package extra written
 * by super.
 */
public class IndexEvidenceCriteriaDBIntent extends BaseDBIntent
{
	public IndexEvidenceCriteriaDBIntent(Context contextValue, IdentityVO identiVo)
	{
		super(contextValue,null);
		setAction("getEvidenceCriteriaDB");
		putExtra("package", identiVo);
	}
}
