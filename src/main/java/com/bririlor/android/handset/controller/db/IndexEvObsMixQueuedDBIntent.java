package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.EvidenceVO;
import com.bririlor.android.handset.vo.user.UserVO;

/**
 * Builds the IndexQueuedEvObsMixDB request from a UserVO package. evType is fixed to the queued
 * constant and no pgType extra is sent.
 */
public class IndexEvObsMixQueuedDBIntent extends BaseDBIntent
{
	public IndexEvObsMixQueuedDBIntent(Context contextValue, UserVO identi)
	{
		super(contextValue,identi);
		setAction("IndexQueuedEvObsMixDB");
		// queued evidence/observation type
		putExtra("evType", EvidenceVO.EVIDENCE_TYPE_QUEUED);
	}
}
