package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.controller.response.BaseResponseVO;
import com.bririlor.android.handset.vo.EvidenceVO;

public class SetNewEvidenceQueuedDBIntent extends BaseDBIntent {

	/**
	 * will save the new evidence locally, in the reliable queue.
	 * 
	 * @param context
	 * @param evidence
	 */
	public SetNewEvidenceQueuedDBIntent(Context context, EvidenceVO evidence) {
		// Unlike SetNewEvidenceDBIntent, no caller identity is attached; only the evidence is
		// parcelled for the queued action.
		super(context, null);
		setAction("setQueuedNewEvidenceDB");
		putExtra(BaseResponseVO.PARCEL, evidence);	
	}

	
}
