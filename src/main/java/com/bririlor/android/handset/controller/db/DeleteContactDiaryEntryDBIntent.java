/*
 * Builds the DeleteContactDiaryEntryDB request. It passes a null identity, so package holds null,
 * and sends the entry itself under responseParcel.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.ContactDiaryEntryVO;

public class DeleteContactDiaryEntryDBIntent extends BaseDBIntent
{
	public DeleteContactDiaryEntryDBIntent(Context contextValue, ContactDiaryEntryVO contactDiaryEntryVoValue)
	{
		super(contextValue, null);
		setAction("DeleteContactDiaryEntryDB");
		putExtra("responseParcel", contactDiaryEntryVoValue);
	}
}
