/*
 * Builds the IndexQueuedContactDiaryEntryDB request. It fixes DiaryEntryType to the queued
 * constant and uses a UserVO package instead of an IdentityVO.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.ContactDiaryEntryVO;
import com.bririlor.android.handset.vo.user.UserVO;

public class IndexContactDiaryQueuedDBIntent extends BaseDBIntent
{
	public IndexContactDiaryQueuedDBIntent(Context contextValue, UserVO identi)
	{
		super(contextValue, identi);
		setAction("IndexQueuedContactDiaryEntryDB");
		// queued entry type
		putExtra("DiaryEntryType", ContactDiaryEntryVO.ENTRY_TYPE_QUEUED);
	}
}
