/*
 * Common base for the request types in this package. The parent constructor points the request at
 * DBService_, and the caller identity is stored under the package extra, which may be null.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.business.DBService_;
import com.bririlor.android.handset.controller.BaseGetIntent;
import com.bririlor.android.handset.vo.user.UserVO;

public class BaseDBIntent extends BaseGetIntent
{
	/**
	 * Shared extra key under which the search-capable subclasses store their optional filter
	 * string.
	 */
	public static final String SEARCH = "search";

	public BaseDBIntent(Context contextValue, UserVO identi)
	{
		super(contextValue, DBService_.class);
		// initialise database request master package
		putExtra("package", identi);
	}
}
