/*
 * Request for GetCourseProgress on the candidate service under action GetCandidateCourseProgress,
 * naming the course through the courseId passed in as uuidCourse.
 */
package com.bririlor.android.handset.controller;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserVO;

public class GetCourseProgressIntent extends BaseAuthenticatedGetIntent {

	public GetCourseProgressIntent(Context context, UserVO user,
			String courseId) {
		super(context, user, "/remote/offlineLAServices/CandidateService.cfc");
		this.setAction("GetCandidateCourseProgress");
		this.putExtra("method", "GetCourseProgress");
		this.putExtra("uuidCourse", courseId);
	}

}
