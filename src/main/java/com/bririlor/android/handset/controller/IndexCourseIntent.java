/*
 * Request for a candidate's courses, with szGetREFImage put as the int 1. The action
 * (GetCoursesForCandidate) and the remote method (GetCourseForCandidate) are spelled differently,
 * so search for each one separately.
 */
package com.bririlor.android.handset.controller;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserVO;

public class IndexCourseIntent extends BaseAuthenticatedGetIntent {

	public IndexCourseIntent(Context context, UserVO user) {
		super(context, user, "/remote/offlineLAServices/CandidateService.cfc");
		this.setAction("GetCoursesForCandidate");
		this.putExtra("method", "GetCourseForCandidate");
		this.putExtra("szGetREFImage", 1);
	}

}
