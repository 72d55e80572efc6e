/*
 * Builds the GetAddressbookDB request. The IdentityVO is put after super so that it replaces the
 * null package extra.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.IdentityVO;

public class IndexAddressBookDBIntent extends BaseDBIntent
{
	public IndexAddressBookDBIntent(Context contextValue, IdentityVO identi)
	{
		super(contextValue, null);
		putExtra("package", identi);
		setAction("GetAddressbookDB");
	}
}
