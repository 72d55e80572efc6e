package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserVO;

/**
 * Reuses the candidate-list extras with a null search and the given order. It then replaces the
 * action with GetPinedCandidatesDB.
 */
public class IndexPinnedCandidatesDBIntent extends IndexCandidateDBIntent
{
	public IndexPinnedCandidatesDBIntent(Context contextValue, UserVO identi, int order)
	{
		super(contextValue, identi, order, null);
		setAction("GetPinedCandidatesDB");
	}

}
