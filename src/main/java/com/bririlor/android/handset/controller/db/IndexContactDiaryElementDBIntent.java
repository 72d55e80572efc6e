package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.IdentityVO;

/**
 * Builds the GetContactDiaryElementsDB request. The IdentityVO is stored under package in place of
 * the null from super.
 */
public class IndexContactDiaryElementDBIntent extends BaseDBIntent
{
	public IndexContactDiaryElementDBIntent(Context contextValue, IdentityVO identiVo)
	{
		super(contextValue,null);
		setAction("GetContactDiaryElementsDB");
		putExtra("package", identiVo);
	}
}
