package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.IdentityVO;

/**
 * Reuses the evidence-index extras (package, evType, pgType) but sends them under the
 * indexObservationDB action.
 */
public class IndexObservationDBIntent extends IndexEvidenceDBIntent
{
	public IndexObservationDBIntent(Context contextValue, IdentityVO identiVo, int evType, int pgType)
	{
		super(contextValue, identiVo, evType, pgType);
		setAction("indexObservationDB");
	}

	public IndexObservationDBIntent(Context contextValue, IdentityVO identiVo, int evType, int pgType, String search)
	{
		// Calls this class's four-argument form, not the parent's search form, so the observation
		// action is already set before search is added.
		this(contextValue, identiVo, evType, pgType);
		putExtra(SEARCH, search);
	}

}
