package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.controller.response.IndexContactDiaryResponseVO;

/**
 * Has the same null package and responseParcel as its parent; only the action is replaced, with
 * SetQueuedContactDiaryEntryDB.
 */
public class SetContactDiaryEntryQueuedDBIntent extends SetContactDiaryEntryDBIntent
{
	public SetContactDiaryEntryQueuedDBIntent(Context contextValue, IndexContactDiaryResponseVO contactDiaryResponse)
	{
		super(contextValue, contactDiaryResponse);
		setAction("SetQueuedContactDiaryEntryDB");

	}
}
