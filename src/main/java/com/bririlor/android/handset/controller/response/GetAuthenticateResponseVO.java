/*
 * Reads an authentication reply. The base XML walk handles the standard nodes, and the <authToken>
 * child of <response> is turned into a user built with the credentials, but only when credentials
 * were set before parsing. Without them the user stays null.
 */
package com.bririlor.android.handset.controller.response;

import android.os.Parcel;

import com.bririlor.android.handset.vo.user.CredentialsVO;
import com.bririlor.android.handset.vo.user.UserVO;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetAuthenticateResponseVO extends BaseResponseVO {
	// identifies the node that holds the authenticated user
	public static final String ROOT_NODE = "authToken";
	
	/**
	 * Hides the base String _value, so toString still returns the base field.
	 */
	protected UserVO _value;
	protected CredentialsVO _cred;

	public CredentialsVO getCred() { return _cred; }
	public void setCred(CredentialsVO cred) { _cred = cred; }

	public UserVO getValue() {
		return _value;
	}
		
	public GetAuthenticateResponseVO() {
	}
	
	public static GetAuthenticateResponseVO fromXMLIs(InputStream is, GetAuthenticateResponseVO response) throws XmlPullParserException, IOException {	
		return fromXMLIs(is, response, null);
	}
	
	public static GetAuthenticateResponseVO fromXMLIs(InputStream is, GetAuthenticateResponseVO response, CredentialsVO cred) throws XmlPullParserException, IOException {	
		// A null argument keeps any credentials already set on the response.
		if (cred != null) {
			response.setCred(cred);
		}
		return (GetAuthenticateResponseVO) BaseResponseVO.fromXMLIs(is, response);
	}

	public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp) throws XmlPullParserException, IOException {
		super.handleChildrenNodes(xmlNodeName, xpp);
		if (GetAuthenticateResponseVO.ROOT_NODE.equalsIgnoreCase(xmlNodeName)) {
			if (_cred != null) {
				_value = UserVO.fromXMLParser(xpp, _cred);
			}
		}
	}

	/* Parcelable
	 * 
	 */

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Only the user is appended. The credentials are not written, so they are null after
		// unparceling.
		dest.writeParcelable(_value, flags);
	}
	
	public GetAuthenticateResponseVO(Parcel parcel) {
		super(parcel);
		_value = parcel.readParcelable(CredentialsVO.class.getClassLoader());
	}
}
