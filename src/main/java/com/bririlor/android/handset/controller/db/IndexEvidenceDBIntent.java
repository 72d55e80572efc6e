package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.IdentityVO;

/**
 * Builds the indexEvidenceDB request with an IdentityVO package, an evType and a pgType. The
 * observation subclass reuses these extras under a different action.
 */
public class IndexEvidenceDBIntent extends BaseDBIntent
{
	public IndexEvidenceDBIntent(Context contextValue, IdentityVO identiVo, int evType, int pgType)
	{
		super(contextValue, null);
		putExtra("package", identiVo);
		setAction("indexEvidenceDB");
		putExtra("evType", evType);
		putExtra("pgType", pgType);
	}

	public IndexEvidenceDBIntent(Context contextValue, IdentityVO identiVo, int evType, int pgType, String search)
	{
		// Builds the four-argument request first and then adds the search string, so the search
		// form carries all four extras plus search.
		this(contextValue, identiVo, evType, pgType);
		putExtra(SEARCH, search);
	}
}
