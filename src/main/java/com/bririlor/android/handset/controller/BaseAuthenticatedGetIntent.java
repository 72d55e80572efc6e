package com.bririlor.android.handset.controller;

import android.content.Context;

import com.bririlor.android.handset.vo.user.UserVO;

/**
 * BaseAuthenticatedGetIntent 
 * This is used where we have been successfully authenticated against the API
 * and have credentials in a UserVO
 */
public class BaseAuthenticatedGetIntent extends BaseGetIntent {

	/**
	 * Initialise with a UserVO object
	 * @param context		The context the intent is to run in
	 * @param mUser			The UserVO holding the credentials
	 * @param uri			The URI of the required service
	 */
	public BaseAuthenticatedGetIntent( Context context, UserVO mUser, String uri ) {
		// The superclass stores the credentials under "package"; the next line replaces that extra
		// with the whole user.
		super( context, mUser.getCredentials(), uri );
		putExtra("package", mUser );
		// Credential fields are separate extras so getHttpEntity sends them as form fields, since
		// only "uri" and "package" are left out there.
		putExtra("szUsername", mUser.getCredentials().getSzUsername());
		putExtra("szPassword", mUser.getCredentials().getSzPassword());
		putExtra("szInstanceName", mUser.getCredentials().getSzInstance());
		putExtra("szAccessKey", mUser.getCredentials().getSzAccessKey());
	}

}
