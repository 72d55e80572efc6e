/*
 * Builds an intent that carries a course index response under the shared BaseResponseVO.PARCEL
 * key, with the action "SetCoursesForCandidateDB", and passes the user to the base constructor.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.controller.response.BaseResponseVO;
import com.bririlor.android.handset.controller.response.IndexCourseResponseVO;
import com.bririlor.android.handset.vo.user.UserVO;

public class SetCoursesDBIntent extends BaseDBIntent {

	public SetCoursesDBIntent(Context context,
			IndexCourseResponseVO responseVO, UserVO user) {
		super(context, user);
		setAction("SetCoursesForCandidateDB");
		putExtra(BaseResponseVO.PARCEL, responseVO);
	}
}
