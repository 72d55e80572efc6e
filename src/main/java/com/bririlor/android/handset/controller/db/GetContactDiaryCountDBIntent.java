/*
 * Builds the GetContactDiaryCountDB request. The IdentityVO must be put after super, because super
 * writes null under that same package key.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.IdentityVO;

public class GetContactDiaryCountDBIntent extends BaseDBIntent
{
	public GetContactDiaryCountDBIntent(Context contextValue, IdentityVO identi)
	{
		super(contextValue, null);
		putExtra("package", identi);
		setAction("GetContactDiaryCountDB");
	}
}
