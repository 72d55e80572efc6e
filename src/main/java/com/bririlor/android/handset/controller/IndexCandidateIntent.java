/*
 * Request for the trainer's candidate list from the candidate service. The szGetREFImage extra is
 * put as the int 1, not as a string.
 */
package com.bririlor.android.handset.controller;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserVO;

public class IndexCandidateIntent extends BaseAuthenticatedGetIntent {

	public IndexCandidateIntent(Context context, UserVO user) {
		super(context, user, "/remote/offlineLAServices/CandidateService.cfc");
		this.setAction("GetCandidateListForTrainer");
		this.putExtra("method", "GetCandidateListForTrainer");
		this.putExtra("szGetREFImage", 1);
	}

}
