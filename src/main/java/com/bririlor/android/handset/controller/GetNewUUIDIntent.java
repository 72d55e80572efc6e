/*
 * Request for NewUUID on the evidence service. It targets BasicPullService_ directly and builds
 * the full uri itself by appending the service path to remoteUrl.
 */
package com.bririlor.android.handset.controller;

import android.content.Context;

import com.bririlor.android.handset.business.BasicPullService_;

public class GetNewUUIDIntent extends BaseGetIntent {

	public GetNewUUIDIntent(Context context, final String remoteUrl) {
		super(context,BasicPullService_.class);
		this.setAction("GetNewUUID");
		this.putExtra("method", "NewUUID");
		this.putExtra("uri", remoteUrl+"/remote/offlineLAServices/EvidenceService.cfc");
	}

}
