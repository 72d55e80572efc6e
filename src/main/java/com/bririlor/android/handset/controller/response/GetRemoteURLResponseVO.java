/*
 * Extracts a service URL string from an XML reply. fromXMLIs hands the stream to
 * BaseResponseVO.fromXMLIs, which calls handleChildrenNodes for each node; after the base
 * handling, a serviceURL node in any letter case has its text read into _value with nextText.
 */
package com.bririlor.android.handset.controller.response;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetRemoteURLResponseVO extends BaseResponseVO{
	public static final String SERVICE_NODE = "serviceURL";
	/**
	 * Stays null if no serviceURL node is parsed.
	 */
	protected String _value;

	public String getValue() {
		return _value;
	}

	public static BaseResponseVO fromXMLIs(InputStream is)
			throws XmlPullParserException, IOException {
		return fromXMLIs(is, new GetRemoteURLResponseVO());
	}

	public static GetRemoteURLResponseVO fromXMLIs(InputStream is,
			GetRemoteURLResponseVO response)
			throws XmlPullParserException, IOException {
		return (GetRemoteURLResponseVO) BaseResponseVO.fromXMLIs(is, response);
	}

	public void handleChildrenNodes(String xmlNodeName, XmlPullParser xpp)
			throws XmlPullParserException, IOException {
		super.handleChildrenNodes(xmlNodeName, xpp);
		if (SERVICE_NODE.equalsIgnoreCase(xmlNodeName)) {
			_value=xpp.nextText();
		}
	}
}
