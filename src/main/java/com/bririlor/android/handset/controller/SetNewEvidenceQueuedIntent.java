/*
 * Sends the same evidence upload as SetNewEvidenceIntent. The only change is renaming the action
 * to SetQueuedNewEvidence after the parent has filled in every extra.
 */
package com.bririlor.android.handset.controller;

import android.content.Context;

import com.bririlor.android.handset.vo.EvidenceVO;
import com.bririlor.android.handset.vo.user.UserVO;

public class SetNewEvidenceQueuedIntent extends SetNewEvidenceIntent {

	public SetNewEvidenceQueuedIntent(Context packageContext, UserVO user, EvidenceVO evidenceVo) {
		super(packageContext, user, evidenceVo);
		setAction("SetQueuedNewEvidence");
	}
}
