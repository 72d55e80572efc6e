/*
 * Builds an intent that carries a new-evidence response under BaseResponseVO.PARCEL with the
 * action "setEvidenceDB", passing no user. A queued subclass reuses this constructor and then
 * replaces the action.
 */
package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.controller.response.BaseResponseVO;
import com.bririlor.android.handset.controller.response.SetNewEvidenceResponseVO;

public class SetEvidenceDBIntent extends BaseDBIntent {

	public SetEvidenceDBIntent(Context context, SetNewEvidenceResponseVO evidence) {
		super(context, null);
		setAction("setEvidenceDB");
		putExtra(BaseResponseVO.PARCEL, evidence);
	}
}
