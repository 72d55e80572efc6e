/*
 * Builds the GetMessagesDB request for a msgType. It can add a recipient uuid filter under
 * identity and a search string. Every constructor ends in the three-argument form, which sets the
 * action and msgType; the others add their extras after it.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserVO;

public class IndexMessageDBIntent extends BaseDBIntent
{
	public IndexMessageDBIntent(Context contextValue, UserVO identi, int msgType, String uuidRecipientFilter)
	{
		this(contextValue, identi, msgType);
		// add recipient filter
		putExtra("identity", uuidRecipientFilter);
	}

	/**
	 * Chains through the filter form, so the request holds package, msgType, identity and search.
	 */
	public IndexMessageDBIntent(String search, Context contextValue, UserVO identi, int msgType, String uuidRecipientFilter)
	{
		this(contextValue, identi, msgType, uuidRecipientFilter);
		// set the filter string
		putExtra(SEARCH, search);
	}

	public IndexMessageDBIntent(Context contextValue, UserVO identi, int msgType)
	{
		super(contextValue, identi);
		setAction("GetMessagesDB");
		putExtra("msgType", msgType);
	}

	/**
	 * Search comes first in the parameter list because (Context, UserVO, int, String) is already
	 * taken by the recipient-filter constructor.
	 */
	public IndexMessageDBIntent(String search, Context contextValue, UserVO identi, int msgType)
	{
		this(contextValue, identi, msgType);
		putExtra(SEARCH, search);
	}
}
