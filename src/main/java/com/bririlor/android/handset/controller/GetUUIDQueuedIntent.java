/*
 * Same NewUUID request as GetNewUUIDIntent, built the same way from remoteUrl. It differs only in
 * using action GetQueuedUUID and carrying parentAction, so the requesting action travels with it.
 */
package com.bririlor.android.handset.controller;

import android.content.Context;

import com.bririlor.android.handset.business.BasicPullService_;

public class GetUUIDQueuedIntent extends BaseGetIntent {

	public GetUUIDQueuedIntent(Context context, final String remoteUrl, final String parentAction) {
		super(context, BasicPullService_.class);
		this.setAction("GetQueuedUUID");
		this.putExtra("method", "NewUUID");
		this.putExtra("uri", remoteUrl+"/remote/offlineLAServices/EvidenceService.cfc");
		this.putExtra("parentAction", parentAction);
	}

}
