/*
 * Builds a DB-service request that carries the caller's user package, a candidate's integer
 * database id under the uuidUser key, and a pin value object under responseParcel.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserGroupPinVO;
import com.bririlor.android.handset.vo.user.UserVO;

public class AlterCandidatePinDBIntent extends BaseDBIntent
{
	public AlterCandidatePinDBIntent(Context contextValue, UserVO identi, int candidateDbID, UserGroupPinVO pinVo)
	{
		super(contextValue, identi);
		setAction("AlterCandidatePinDB");
		putExtra("uuidUser", candidateDbID);
		putExtra("responseParcel", pinVo);
	}
}
