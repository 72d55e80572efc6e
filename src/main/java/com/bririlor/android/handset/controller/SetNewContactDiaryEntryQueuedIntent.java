/*
 * Builds the contact diary save request for an entry that was held back to send later. Apart from
 * its action, it differs from the direct form only in taking the identity from the entry itself,
 * so it needs no separate identity argument. The distinct action lets a receiver tell a queued
 * save apart from a direct one.
 */
package com.bririlor.android.handset.controller;

import android.content.Context;

import com.bririlor.android.handset.vo.ContactDiaryEntryVO;
import com.bririlor.android.handset.vo.user.UserVO;

public class SetNewContactDiaryEntryQueuedIntent extends BaseAuthenticatedGetIntent {
	public SetNewContactDiaryEntryQueuedIntent(Context packageContext, UserVO user, ContactDiaryEntryVO contactDiaryEntryVo) {
		super(packageContext, user, "/remote/offlineLAServices/ContactDiaryService.cfc");
		// Same request as SetNewContactDiaryEntryIntent, under a queued action; the entry's
		// identity is the package extra.
		putExtra("package", contactDiaryEntryVo.getOwner());
		setAction("SetQueuedNewContactDiaryEntry");
		putExtra("method", "SaveContactDiaryEntries");
		putExtra("uuidCourse", contactDiaryEntryVo.getUuidCourse());
		putExtra("szDiaryEntriesXMLData", contactDiaryEntryVo.getContactDiaryEntriesXMLData());
		putExtra("uuidEntry", contactDiaryEntryVo.getUuidEntry());
	}
}
