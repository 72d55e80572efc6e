/*
 * Builds intents aimed at XMLPullService_ and converts an intent's extras into an HTTP request
 * body. The credentials constructor stores the full service address, instance name and credentials
 * object. getHttpEntity then sends every other non-null extra as a URL-encoded form field, and
 * switches to a multipart body when a fileData extra is present.
 */
package com.bririlor.android.handset.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bririlor.android.handset.business.XMLPullService_;
import com.bririlor.android.handset.vo.user.CredentialsVO;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/********************************************************************************************
 * BaseGetIntent
 ********************************************************************************************/
public class BaseGetIntent extends Intent {

	public BaseGetIntent(Context context, Class clss) {
		super(context, clss);
	}

	public BaseGetIntent(Context context, CredentialsVO cred, String uri) {
		super(context, XMLPullService_.class);
		// The remote URL and the path are joined as they are, so any separator between them must
		// already be on one of the two.
		putExtra("uri", cred.getRemoteUrl() + uri);
		putExtra("szInstanceName", cred.getSzInstance());
		putExtra("package", cred );
	}

	public static HttpEntity getHttpEntity(Intent i)
			throws UnsupportedEncodingException {
		Bundle b = i.getExtras();
		List<NameValuePair> out = null;
		if (b != null) {
			Set<String> keys = b.keySet();
			out = new ArrayList<NameValuePair>(keys.size());
			for (Iterator<String> j = keys.iterator(); j.hasNext();) {
				String key = j.next();
				// Finding fileData abandons the pairs collected so far, because getMultipartEntity
				// rebuilds the body from all of the extras.
				if ("fileData".equals(key)) {
					return getMultipartEntity(i);
				}
				// uri is the request address and package holds the credentials object, so neither
				// is sent as a form field.
				if ("uri".equals(key)|| "package".equals(key))
					continue;
				Object keyValue = b.get(key);
				// Null-valued extras are logged and left out rather than sent as empty fields.
				if (keyValue == null) {
					Log.d("HttpEntity getHttpEntity", "-!-!-!-missing value of \""
							+ key + "\" ");
					continue;
				}
				out.add(new BasicNameValuePair(key, keyValue.toString()));
			}
		}
		return new UrlEncodedFormEntity(out);
	}

	public static HttpEntity getMultipartEntity(Intent i) {
		Bundle b = i.getExtras();
		MultipartEntityBuilder out = MultipartEntityBuilder.create();
		out.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		if (b != null) {
			Set<String> keys = b.keySet();
			for (Iterator<String> j = keys.iterator(); j.hasNext();) {
				String key = j.next();
				if ("fileData".equals(key)) {
					// The fileData extra must hold a File, or this cast throws ClassCastException.
					File f = (File) b.get(key);
					FileBody fileBody = new FileBody(f);
					out.addPart("fileData", fileBody);
					continue;
				}
				if ("uri".equals(key)|| "package".equals(key))
					continue;
				Object keyValue = b.get(key);
				if (keyValue == null) {
					Log.d("HttpEntity getMultipartEntity", "-!-!-!-missing value of \""
							+ key + "\" ");
					continue;
				}
				// Every other value is sent as a text/plain part built from its toString form.
				out.addPart(key, new StringBody(keyValue.toString(),ContentType.TEXT_PLAIN));
			}
		}

		return out.build();

	}
}
