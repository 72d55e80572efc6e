package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.controller.response.BaseResponseVO;
import com.bririlor.android.handset.vo.courseTemplate.CourseTemplateVO;
import com.bririlor.android.handset.vo.user.IdentityVO;

public class SetEvidenceCriteriaDBIntent extends BaseDBIntent {

	/**
	 * Persists only the given course templates.
	 * @param context
	 * @param responseVO
	 * @param id the course id that owns these templates
	 */
	public SetEvidenceCriteriaDBIntent(Context context, CourseTemplateVO responseVO, IdentityVO id) {
		// No user is given to the base intent; the owning course identity is carried in the
		// "package" extra, as for course nodes.
		super(context, null);
		putExtra("package", id);
		setAction("setEvidenceCriteriasDB");
		putExtra(BaseResponseVO.PARCEL, responseVO);
	}
}
