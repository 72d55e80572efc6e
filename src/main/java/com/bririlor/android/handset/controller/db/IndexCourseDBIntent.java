/*
 * Builds the GetCoursesForCandidateDB request, which carries only the user package and the action.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserVO;

public class IndexCourseDBIntent extends BaseDBIntent
{
	public IndexCourseDBIntent(Context contextValue, UserVO identi)
	{
		super(contextValue, identi);
		setAction("GetCoursesForCandidateDB");
	}
}
