package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.controller.response.BaseResponseVO;
import com.bririlor.android.handset.controller.response.IndexCourseNodeResponseVO;
import com.bririlor.android.handset.vo.user.IdentityVO;

public class SetCourseNodesDBIntent extends BaseDBIntent {

	/**
	 *  used ro replace all Course Nodes for a course identity with received values.
	 * @param context
	 * @param responseVO
	 * @param id the course id that owns these nodes
	 */
	public SetCourseNodesDBIntent(Context context,
			IndexCourseNodeResponseVO responseVO, IdentityVO id) {
		// No user is passed to the base intent; the owning course identity rides in the "package"
		// extra, which the receiver must read instead.
		super(context, null);
		putExtra("package", id);
		setAction("setCourseNodesDB");
		putExtra(BaseResponseVO.PARCEL, responseVO);
	}

}
