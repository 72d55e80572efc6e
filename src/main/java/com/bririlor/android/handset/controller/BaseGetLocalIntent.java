/*
 * Intent subclass whose getValuePairs turns every extra except uri into a name/value pair using
 * the value's toString form. It returns null when the intent carries no extras.
 */
package com.bririlor.android.handset.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*******************************************************************************
 * BaseGetLocalIntent
 ******************************************************************************/
public class BaseGetLocalIntent extends Intent {

	public BaseGetLocalIntent(Context context, Class clss) {
		super(context, clss);
	}

	public BaseGetLocalIntent(Context instance, String szInstanceName) {
		putExtra("szInstanceName", szInstanceName);
	}

	public static List<NameValuePair> getValuePairs(Intent i) {
		// convert the bundle extras to bascicNameValuePairs
		Bundle b = i.getExtras();

		List<NameValuePair> out = null;
		if (b != null) {
			Set<String> keys = b.keySet();
			out = new ArrayList<NameValuePair>(keys.size());
			for (Iterator<String> j = keys.iterator(); j.hasNext();) {
				String key = j.next();

				// Only uri is skipped here, so package and szInstanceName are both kept. Each
				// extra must be non-null, because toString is called on it directly.
				if (!key.equals("uri")) {
					out.add(new BasicNameValuePair(key, b.get(key).toString()));
				}
			}

			return out;
		} else {

			return out;
		}
	}
}
