package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.controller.response.IndexContactDiaryResponseVO;

/**
 * Builds the SetContactDiaryEntryDB request. Package stays null, and the contact diary response
 * travels under responseParcel.
 */
public class SetContactDiaryEntryDBIntent extends BaseDBIntent
{
	public SetContactDiaryEntryDBIntent(Context contextValue, IndexContactDiaryResponseVO contactDiaryResponse)
	{
		super(contextValue, null);
		setAction("SetContactDiaryEntryDB");
		putExtra("responseParcel", contactDiaryResponse);
	}
}
