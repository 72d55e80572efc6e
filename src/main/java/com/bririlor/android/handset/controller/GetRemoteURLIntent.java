package com.bririlor.android.handset.controller;

import android.content.Context;
import android.preference.PreferenceManager;

import com.bririlor.android.handset.vo.user.CredentialsVO;

public class GetRemoteURLIntent extends BaseGetIntent {

	/**
	 * Uses a full URL rather than a relative path, since it fetches the service URL that other
	 * requests build on. The address is the "portal_url" setting, if one is set.
	 */
	public GetRemoteURLIntent(Context context, CredentialsVO cred) {
		super(context, cred, PreferenceManager.getDefaultSharedPreferences(context)
				.getString("portal_url", "https://remote-portal.example/remote/offlineLAServices/OffLineLAServices.cfc"));
		this.setAction("GetRemoteURL");
		this.putExtra("method", "GetRemoteServiceURL");
	}

}
