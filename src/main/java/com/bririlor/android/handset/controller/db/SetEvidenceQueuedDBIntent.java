package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.controller.response.SetNewEvidenceResponseVO;

public class SetEvidenceQueuedDBIntent extends SetEvidenceDBIntent {

	/**
	 * will persist, in the reliable queue, the given evidence.
	 * 
	 * @param context
	 * @param evidence
	 */
	public SetEvidenceQueuedDBIntent(Context context, SetNewEvidenceResponseVO evidence) {
		super(context, evidence);
		// Must follow super(), which sets "setEvidenceDB"; overwriting the action routes the same
		// payload to the queued handler.
		setAction("setQueuedEvidenceDB");
	}
}
