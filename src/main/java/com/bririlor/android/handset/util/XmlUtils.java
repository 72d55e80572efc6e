/*
 * One static helper that skips over an element the caller doesn't handle.
 */
package com.bririlor.android.handset.util;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Shared steps of the value objects' XML parsers.
 */
public class XmlUtils {

	/**
	 * Reads past the element whose start tag the parser is on, nested tags included, and leaves
	 * the parser on that element's own end tag, as nextText() does for a text element.
	 */
	public static void skipElement(XmlPullParser xpp) throws XmlPullParserException, IOException {
		int depth = xpp.getDepth();
		int eventType = xpp.next();
		// An end tag has the same depth as its own start tag and nested end tags are deeper, so
		// the loop stops only at the end tag of the element it began on.
		while (eventType != XmlPullParser.END_TAG || xpp.getDepth() > depth) {
			eventType = xpp.next();
		}
	}
}
