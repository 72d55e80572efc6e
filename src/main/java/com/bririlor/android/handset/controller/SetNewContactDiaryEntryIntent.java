/*
 * Builds an authenticated request to the contact diary service that saves one diary entry. The
 * given identity goes in the package extra, and the entry's course UUID, XML data and entry UUID
 * become request parameters under the SetNewContactDiaryEntry action.
 */
package com.bririlor.android.handset.controller;

import android.content.Context;

import com.bririlor.android.handset.vo.ContactDiaryEntryVO;
import com.bririlor.android.handset.vo.user.IdentityVO;
import com.bririlor.android.handset.vo.user.UserVO;

public class SetNewContactDiaryEntryIntent extends BaseAuthenticatedGetIntent {
	public SetNewContactDiaryEntryIntent(Context packageContext, UserVO user, IdentityVO identity, ContactDiaryEntryVO contactDiaryEntryVo) {
		super(packageContext, user, "/remote/offlineLAServices/ContactDiaryService.cfc");
		putExtra("package", identity);
		setAction("SetNewContactDiaryEntry");
		putExtra("method", "SaveContactDiaryEntries");
		putExtra("uuidCourse", contactDiaryEntryVo.getUuidCourse());
		putExtra("szDiaryEntriesXMLData", contactDiaryEntryVo.getContactDiaryEntriesXMLData());
		putExtra("uuidEntry", contactDiaryEntryVo.getUuidEntry());
	}
}
