package com.bririlor.android.handset.controller.db;

import android.content.Context;

import com.bririlor.android.handset.controller.response.BaseResponseVO;
import com.bririlor.android.handset.vo.ContactDiaryEntryVO;
import com.bririlor.android.handset.vo.user.IdentityVO;

public class SetNewContactDiaryEntryDBIntent extends BaseDBIntent {

	/**
	 * request to save a new contact diary entry.
	 * 
	 * @param context
	 * @param callerReference identity of caller
	 * @param entry new instance of ContactDiaryEntryVO
	 */
	public SetNewContactDiaryEntryDBIntent(Context context, IdentityVO callerReference, ContactDiaryEntryVO entry) {
		super(context, null);
		setAction("SetNewContactDiaryEntryDB");
		// The caller identity goes in the "package" extra because no user is passed to the base
		// intent; the entry itself is the parcel.
		putExtra("package", callerReference);
		putExtra(BaseResponseVO.PARCEL, entry);
	}
}
