package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserVO;

/**
 * Builds the IndexEvidenceSummaryDB request for one evType, with a long countLimit and an optional
 * search string.
 */
public class IndexEvidenceSummaryDBIntent extends BaseDBIntent
{
	public IndexEvidenceSummaryDBIntent(Context contextValue, UserVO identi, int evType, String search)
	{
		// Chains through the evType-only form, so a search request also carries countLimit -1.
		this(contextValue, identi, evType);
		putExtra(SEARCH, search);
	}

	public IndexEvidenceSummaryDBIntent(Context contextValue, UserVO identi, int evType)
	{
		// Supplies -1L as countLimit when the caller passes no limit.
		this(contextValue, identi, evType, -1L);
	}

	public IndexEvidenceSummaryDBIntent(Context contextValue, UserVO identi, int evType, long indexLimit)
	{
		super(contextValue, identi);
		setAction("IndexEvidenceSummaryDB");
		putExtra("evType", evType);
		putExtra("countLimit", indexLimit);
	}
}
