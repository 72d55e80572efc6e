/*
 * Sends the same observation request as SetNewObservationIntent, but under SetQueuedNewEvidence,
 * the same action the queued evidence upload uses.
 */
package com.bririlor.android.handset.controller;

import android.content.Context;

import com.bririlor.android.handset.vo.EvidenceVO;
import com.bririlor.android.handset.vo.user.UserVO;

public class SetNewObservationQueuedIntent extends SetNewObservationIntent {

	public SetNewObservationQueuedIntent(Context packageContext, UserVO user, EvidenceVO evidenceVo) {
		super(packageContext, user, evidenceVo);
		setAction("SetQueuedNewEvidence");
	}
}
