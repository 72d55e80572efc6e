/*
 * Runs each incoming intent as one HTTP POST and keeps the outcome in fields for the action
 * handlers that read it afterwards. onHandleIntent stores the credentials, action and parent
 * action. When the settings are online, it broadcasts progress and replaces the HTTP client. It
 * then posts the entity built from the intent unless a subclass reports the data as cached, and
 * keeps the reply and its headers. setConnectionTimeStamp records in the settings whether the
 * service was reached. The UUID handlers parse the stored response and broadcast it under the same
 * action, and finish logs the timings held in time1 to time4.
 */
package com.bririlor.android.handset.business;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.bririlor.android.handset.controller.BaseGetIntent;
import com.bririlor.android.handset.controller.IndicateProgressIntent;
import com.bririlor.android.handset.controller.response.BaseResponseVO;
import com.bririlor.android.handset.util.Settings;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Pull data from ACTION url
 */
@SuppressWarnings({"rawtypes", "unchecked"})
@EIntentService
public class BasicPullService extends IntentService {
    public final static String TAG = BasicPullService.class.getSimpleName();

    // Actions
    public final static String ACTION_GETNEWUUID = "GetNewUUID";
    // Handled exactly like ACTION_GETNEWUUID, since its handler delegates there.
    public final static String ACTION_GETQUEUEDUUID = "GetQueuedUUID";
    public final static String ACTION_INDICATEPROGRESS = "indicateProgress";

    // Performance Logging
    protected long time1, time2, time3, time4;

    // Action of the intent being processed
    public String mAction;

    // Shared from onHandleIntent to the handlers; null means no reply exists for the current
    // intent, and the handlers then broadcast an empty response object.
    protected HttpResponse response = null;
    // Kept open after the request so the handlers can still read the response entity; it is shut
    // down only when the next online intent arrives or the service is destroyed.
    protected HttpClient httpclient = null;
    protected Bundle dataBundle;
    // Overwritten only by intents that carry a "package" extra, so later intents without one keep
    // the earlier credentials.
    protected Parcelable credentialsParcel;
    public String parentAction = null;

    // Neither header field is reset per intent, so a reply without the header leaves the previous
    // value in place.
    protected String mContentLength = null; // Content Length
    protected String mTimeStamp = null; // Time Stamp

    private Settings mSettings;
    // Created lazily on first use because the application context is needed to fetch the
    // singleton.
    public Settings getSettings() {
    	if (mSettings == null) {
    		mSettings = Settings.getInstance(getApplicationContext());
    	}
    	return mSettings;
    }

    /* Android methods */

    public BasicPullService(String name) {
        super(name);
    }

    public BasicPullService() {
        super(BasicPullService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (httpclient != null)
            httpclient.getConnectionManager().shutdown();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A missing extra leaves the stored credentials untouched instead of clearing them.
        Parcelable cred = intent.getParcelableExtra("package");
        if (cred != null) {
            credentialsParcel = cred;
        }

        mAction = intent.getAction();
        parentAction = intent.getStringExtra("parentAction");

        // Offline, no request is made, and with a null response setConnectionTimeStamp leaves the
        // stored offline timestamp unchanged.
        if (getSettings().isOffline()) {

        	response = null;
            dataBundle = intent.getExtras();
            setConnectionTimeStamp();

        } else {

	        // Cleared so that an earlier intent's response is never taken for this one's: a request
	        // that fails or is cached records no success, and the handlers see no response.
	        response = null;
	        // Kept online too: a request that gets no response is answered as offline.
	        dataBundle = intent.getExtras();

	        // errorHandle later sends the same kind of intent with a third flag set to true.
	        LocalBroadcastManager.getInstance(this).sendBroadcast(new IndicateProgressIntent(mAction, false));
	        time1 = System.currentTimeMillis();

	        //Connect
	        HttpParams httpParameters = new BasicHttpParams();
	        // The previous intent's handlers are done with its response, so its client's
	        // connections are released before a new client is made.
	        if (httpclient != null)
	            httpclient.getConnectionManager().shutdown();
	        httpclient = new DefaultHttpClient(httpParameters);
	        String urlPath = intent.getStringExtra("uri");
	        // Handed to isRequestCached so a subclass can bypass its cache when the caller
	        // insists.
	        boolean forceRequest = intent.getBooleanExtra("forceRequest", false);

	        String action = intent.getAction();
	        // The base class always answers false, so it always posts.
	        if (isRequestCached(action,forceRequest)) {

	            // WEBSERVICE request not required if data already cached
	            // This is done in the children classes

	        } else {

	            //Post
	            HttpPost httppost = new HttpPost(urlPath);

	            try {

	                httppost.setEntity(BaseGetIntent.getHttpEntity(intent));

	                /////////////////////////////////////////////////////////////////////
	                // Executing REST                                                  //
	                /////////////////////////////////////////////////////////////////////
	                response = httpclient.execute(httppost);

	                // Both headers are kept as text; Content-Length only feeds the size line in
	                // finish.
	                Header h = response.getFirstHeader("Content-Length");
	                if (h != null) {
	                    mContentLength = h.getValue();
	                }

	                h = response.getFirstHeader("Date");
	                if (h != null) {
	                    mTimeStamp = h.getValue();
	                }

	            } catch (UnsupportedEncodingException e) {

	                errorHandle(action, e);

	            } catch (ClientProtocolException e) {

	                errorHandle(action, e);

	            } catch (IOException e) {

	                errorHandle(action, e);

	            } catch (IllegalStateException e) {

	                // No host: the service address is not known yet (a login made offline).
	                errorHandle(action, e);

	            } finally {

	                // Runs on success and on every caught failure, so the online or offline state
	                // is recorded either way.
	                setConnectionTimeStamp();

	            }

	        }
        }
    }

    // Encodes the connection state by sign. For example, with time2 = 5000 a reply stores -5000,
    // while a failed online request stores 5000. Offline it stores nothing.
    protected void setConnectionTimeStamp() {
	    time2 = System.currentTimeMillis();
        if (response == null) {
        	if (!getSettings().isOffline()) {
        		getSettings().setOfflineTS(time2);
        	}
        } else {
        	getSettings().setOfflineTS(-1 * time2);
        }
    }

    // Only broadcasts the error progress, and response stays null, so the handlers later send an
    // empty result.
    protected void errorHandle(String action, Exception e) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new IndicateProgressIntent(mAction, false, true));
    }

    // Overridden by subclasses to skip the POST; the handlers then see a null response.
    protected boolean isRequestCached(String action, boolean forceRequest) {
        return false;
    }

    // ServiceAction ACTION_GETNEWUUID
    @ServiceAction(ACTION_GETNEWUUID)
    protected void handleGetNewUUID() {
        // Starts as an empty object so that receivers always get a responseParcel, even when there
        // was no reply or parsing failed.
        BaseResponseVO responseVO = new BaseResponseVO();
        if (response != null) {
            try {
                // Reads the entity stream with the platform default charset; an exception only
                // prints the stack trace and keeps the empty object.
                responseVO = responseVO.fromStrBR(new InputStreamReader(response.getEntity().getContent()), responseVO);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        }

        // Marks the end of parsing; finish measures parse time as time3 minus time2.
        time3 = System.currentTimeMillis();

        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent(mAction)
                        .putExtra("responseParcel", responseVO)
                        .putExtra("parentAction", parentAction)
        );
    }

    // ServiceAction ACTION_GETQUEUEDUUID
    @ServiceAction(ACTION_GETQUEUEDUUID)
    protected void handleGetQueuedUUID() {
        handleGetNewUUID();
    }

    // Expects time1 to time3 to have been set by the same request. For example, time1 = 1000,
    // time2 = 3500 and time3 = 4000 log 2.5 sek response time, 0.5 sek parsing and 3.0 sek in all.
    // The packaging line is in milliseconds, not seconds.
    protected void finish(String tag, String action, int size) {
        time4 = System.currentTimeMillis();
        Log.d(tag + " " + action, "WS response time: " + String.valueOf((time2 - time1) / 1000.0) + " sek.");
        Log.d(tag + " " + action, "Data size: " + mContentLength + " bytes.");
        Log.d(tag + " " + action, "Data parsing time [" + size + "]: " + String.valueOf((time3 - time2) / 1000.0) + " sek.");
        Log.d(tag + " " + action, "Full data response time: " + String.valueOf((time3 - time1) / 1000.0) + " sek.");
        Log.d(tag + " " + action, "Data packaging time: " + String.valueOf((time4 - time3)) + " msek.");
    }

}
