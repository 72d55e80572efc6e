/*
 * Builds the trainer's candidate-list request with an integer sort order and an optional search
 * string.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserVO;

public class IndexCandidateDBIntent extends BaseDBIntent
{
	/**
	 * Extra key for the sort order; the pinned-candidates subclass also fills it through this
	 * class.
	 */
	public static final String ORDER = "order";

	public IndexCandidateDBIntent(Context contextValue, UserVO identi, int order)
	{
		// With no search given, a null string is stored under the search key.
		this(contextValue, identi, order, null);
	}

	public IndexCandidateDBIntent(Context contextValue, UserVO identi, int order, String search)
	{
		super(contextValue, identi);
		setAction("GetCandidateListForTrainerDB");
		putExtra(ORDER, order);
		putExtra(SEARCH, search);
	}
}
