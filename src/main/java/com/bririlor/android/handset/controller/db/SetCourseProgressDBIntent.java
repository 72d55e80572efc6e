/*
 * Builds an intent that carries a fetched course progress response and its course reference,
 * tagged with the action "SetCandidateCourseProgressDB", and passes the user to the base
 * constructor.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.controller.response.BaseResponseVO;
import com.bririlor.android.handset.controller.response.GetCourseProgressResponseVO;
import com.bririlor.android.handset.vo.user.UserVO;

public class SetCourseProgressDBIntent extends BaseDBIntent {

	public SetCourseProgressDBIntent(Context context,
			GetCourseProgressResponseVO responseVO, String courseRef, UserVO user) {
		super(context, user);
		setAction("SetCandidateCourseProgressDB");
		putExtra(BaseResponseVO.PARCEL, responseVO);
		putExtra("courseReference", courseRef);
	}
}
