/*
 * Contract for parcelable response objects: they accept an owner, expose an owner id and a
 * database id, and take in child nodes one at a time from either an XML pull parser or a JSON
 * tokener.
 */
package com.bririlor.android.handset.controller.response;

import android.os.Parcelable;

import com.bririlor.android.handset.vo.user.UserVO;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public interface IResponseVO extends Parcelable {
	public static final String TAG_ID = "id";
	public static final String TAG_FOREIGN_OWNERID = "ownerID";
	/**
	 * Returns the response so the call can be chained.
	 */
	public IResponseVO setOwner(UserVO owner);
	public int getOwnerId();
	public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp)
			throws XmlPullParserException, IOException;
	public void handleChildrenNodes(String jsonNodeName, JSONTokener tokener)
			throws JSONException;
	public int getDBid();
	public void setDBid(int dbId);
}
