/*
 * Request for a course template's content for one candidate course, sent under action
 * getEvidenceCriteria, which EvidenceCriteriaListActivityController answers by storing the
 * template.
 */
package com.bririlor.android.handset.controller;

import android.content.Context;

import com.bririlor.android.handset.vo.user.IdentityVO;
import com.bririlor.android.handset.vo.user.UserVO;

public class IndexEvidenceCriteriaIntent extends BaseAuthenticatedGetIntent {

	public IndexEvidenceCriteriaIntent(Context context, UserVO user, IdentityVO identityVo) {
		super(context, user, "/remote/offlineLAServices/CourseTemplateService.cfc");
		this.setAction("getEvidenceCriteria");
		this.putExtra("method", "getCourseTemplateContentByCandidateCourse");
		this.putExtra("uuidCourseTemplate", identityVo.getUuidCourseTemplate());
		this.putExtra("uuidCourse", identityVo.getUuidCourse());
		// The whole identity also travels as the package extra, alongside its two ids.
		this.putExtra("package", identityVo);
	}

}
