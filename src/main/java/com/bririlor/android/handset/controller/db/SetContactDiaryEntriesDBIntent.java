package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.controller.response.IndexContactDiaryResponseVO;
import com.bririlor.android.handset.vo.user.IdentityVO;

/**
 * Builds the SetContactDiaryEntriesDB request. The IdentityVO replaces super's null package, and
 * the contact diary response goes under responseParcel.
 */
public class SetContactDiaryEntriesDBIntent extends BaseDBIntent
{
	public SetContactDiaryEntriesDBIntent(Context contextValue, IndexContactDiaryResponseVO contactDiaryEntries, IdentityVO identi)
	{
		super(contextValue, null);
		putExtra("package", identi);
		setAction("SetContactDiaryEntriesDB");
		putExtra("responseParcel", contactDiaryEntries);
	}
}
