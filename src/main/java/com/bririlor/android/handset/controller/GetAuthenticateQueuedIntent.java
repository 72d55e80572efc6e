/*
 * Same authentication request as its parent with every extra kept; only the action name changes,
 * to AuthenticateQueued.
 */
package com.bririlor.android.handset.controller;

import android.content.Context;

import com.bririlor.android.handset.vo.user.CredentialsVO;

public class GetAuthenticateQueuedIntent extends GetAuthenticateIntent {



	public GetAuthenticateQueuedIntent(Context context, CredentialsVO cred) {
		super(context, cred);
		this.setAction("AuthenticateQueued");
	}

}
