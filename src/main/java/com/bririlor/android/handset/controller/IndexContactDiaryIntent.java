/*
 * Request for the contact diary of one course, identified by uuidCourse, sent under action
 * GetContactDiary.
 */
package com.bririlor.android.handset.controller;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserVO;

public class IndexContactDiaryIntent extends BaseAuthenticatedGetIntent {

	public IndexContactDiaryIntent(Context context, UserVO user, String uuidCourse) {
		super(context, user, "/remote/offlineLAServices/ContactDiaryService.cfc");
		this.setAction("GetContactDiary");
		this.putExtra("method", "GetContactDiaryForCourse");
		this.putExtra("uuidCourse", uuidCourse);
	}

}
