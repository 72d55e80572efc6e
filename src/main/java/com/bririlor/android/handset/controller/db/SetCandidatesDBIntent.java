package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.controller.response.IndexCandidateResponseVO;
import com.bririlor.android.handset.vo.user.UserVO;

/**
 * Builds the SetCandidateListForTrainerDB request. It carries the candidate index response under
 * responseParcel, together with the user package.
 */
public class SetCandidatesDBIntent extends BaseDBIntent
{
	public SetCandidatesDBIntent(Context contextValue, IndexCandidateResponseVO responseVO, UserVO identi)
	{
		super(contextValue, identi);
		setAction("SetCandidateListForTrainerDB");
		putExtra("responseParcel", responseVO);
	}

}
