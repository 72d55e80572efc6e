/*
 * Builds the deleteEvidenceDB request. The package extra stays null and the evidence value object
 * travels under responseParcel.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.EvidenceVO;

public class DeleteEvidenceDBIntent extends BaseDBIntent
{
	public DeleteEvidenceDBIntent(Context contextValue, EvidenceVO evVo)
	{
		super(contextValue, null);
		setAction("deleteEvidenceDB");
		putExtra("responseParcel", evVo);
	}
}
