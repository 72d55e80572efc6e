/*
 * Builds the GetAuthenticateDB request. The credentials are put afterwards and replace the null
 * package extra that the base constructor writes.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.CredentialsVO;

public class GetAuthenticateDBIntent extends BaseDBIntent
{
	public GetAuthenticateDBIntent(Context contextValue, CredentialsVO cred)
	{
		super(contextValue, null);
		setAction("GetAuthenticateDB");
		putExtra("package", cred);
	}
}
