/*
 * Builds the indexEvObsMixDB request with an IdentityVO package, an evType and a pgType, plus an
 * optional search string.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.IdentityVO;

public class IndexEvObsMixDBIntent extends BaseDBIntent
{
	public IndexEvObsMixDBIntent(Context contextValue, IdentityVO identiVo, int evType, int pgType)
	{
		super(contextValue,null);
		setAction("indexEvObsMixDB");
		putExtra("package",identiVo);
		putExtra("evType",evType);
		putExtra("pgType",pgType);
	}
	public IndexEvObsMixDBIntent(Context contextValue, IdentityVO identiVo, int evType, int pgType, String search)
	{
		// Delegates to the four-argument form, then adds search; calls without search send no
		// search extra.
		this(contextValue, identiVo, evType,pgType);
		putExtra(SEARCH, search);
	}
}
