/*
 * Builds the GetContactDiaryDB request for one DiaryEntryType, with an optional search. The
 * IdentityVO overwrites the null package extra set by super.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.IdentityVO;

public class IndexContactDiaryDBIntent extends BaseDBIntent
{
	public IndexContactDiaryDBIntent(Context contextValue, IdentityVO identi, int DiaryEntryType, String search)
	{
		// Runs the three-argument form first, then adds search; callers of that form send no
		// search extra at all.
		this(contextValue, identi, DiaryEntryType);
		putExtra(SEARCH, search);
	}

	public IndexContactDiaryDBIntent(Context contextValue, IdentityVO identi, int DiaryEntryType)
	{
		super(contextValue, null);
		putExtra("package", identi);
		setAction("GetContactDiaryDB");
		putExtra("DiaryEntryType", DiaryEntryType);
	}
}
