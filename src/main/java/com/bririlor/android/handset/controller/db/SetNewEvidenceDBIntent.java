package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.controller.response.BaseResponseVO;
import com.bririlor.android.handset.vo.EvidenceVO;
import com.bririlor.android.handset.vo.user.IdentityVO;

public class SetNewEvidenceDBIntent extends BaseDBIntent {
	/**
	 * request to save a new evidence.
	 * 
	 * @param context
	 * @param callerReference identity of caller
	 * @param evidence new instance of EvidenceVO
	 */
	public SetNewEvidenceDBIntent(Context context, IdentityVO callerReference, EvidenceVO evidence) {
		super(context, null);
		setAction("setNewEvidenceDB");
		// No user reaches the base intent, so the caller identity must travel in the "package"
		// extra beside the parcelled evidence.
		putExtra("package", callerReference);
		putExtra(BaseResponseVO.PARCEL, evidence);
	}
}
