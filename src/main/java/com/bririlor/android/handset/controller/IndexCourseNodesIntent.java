/*
 * Request for a candidate's course nodes; only uuidCourse is taken from indentity. Its action,
 * getCourseNodes, is the one EvidenceCriteriaListActivityController handles by storing the nodes.
 */
package com.bririlor.android.handset.controller;

import android.content.Context;

import com.bririlor.android.handset.vo.user.IdentityVO;
import com.bririlor.android.handset.vo.user.UserVO;

public class IndexCourseNodesIntent extends BaseAuthenticatedGetIntent {

	public IndexCourseNodesIntent(Context context, UserVO user, IdentityVO indentity) {
		super(context, user, "/remote/offlineLAServices/CandidateService.cfc");
		this.setAction("getCourseNodes");
		this.putExtra("method", "GetCandidateCourseNodes");
		this.putExtra("uuidCourse", indentity.getUuidCourse());
	}

}
