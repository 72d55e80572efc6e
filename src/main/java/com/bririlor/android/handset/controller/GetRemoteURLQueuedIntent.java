package com.bririlor.android.handset.controller;

import android.content.Context;

import com.bririlor.android.handset.vo.user.CredentialsVO;

public class GetRemoteURLQueuedIntent extends GetRemoteURLIntent {



	/**
	 * Carries parentAction, so whoever handles the response can tell which action
	 * led to this request.
	 */
	public GetRemoteURLQueuedIntent(Context context, CredentialsVO cred, final String parentAction) {
		super(context, cred);
		this.setAction("GetQueuedRemoteURL");
		this.putExtra("parentAction", parentAction);
	}

}
