/*
 * Request intent for the Authenticate method of the user-authentication service, sent under action
 * Authenticate and carrying the username and password from the given credentials as extras.
 */
package com.bririlor.android.handset.controller;

import android.content.Context;

import com.bririlor.android.handset.vo.user.CredentialsVO;

public class GetAuthenticateIntent extends BaseGetIntent {

	public GetAuthenticateIntent(Context context, CredentialsVO cred) {
		super(context, cred, "/remote/offlineLAServices/UserAuthentication.cfc");
		this.setAction("Authenticate");
		this.putExtra("method", "Authenticate");
		this.putExtra("szUsername", cred.getSzUsername());
		this.putExtra("szPassword", cred.getSzPassword());
	}

}
