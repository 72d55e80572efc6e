/*
 * Builds the getContactDiaryElementCountDB request. It sends an IdentityVO rather than a UserVO,
 * and overwrites the null package left by super.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.IdentityVO;

public class GetContactDiaryElementCountDBIntent extends BaseDBIntent
{
	public GetContactDiaryElementCountDBIntent(Context contextValue, IdentityVO identi)
	{
		super(contextValue, null);
		setAction("getContactDiaryElementCountDB");
		putExtra("package",identi);
	}
}
