package com.bririlor.android.handset.business.online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bririlor.android.handset.LAApplication;
import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.IOnlineActivity;
import com.bririlor.android.handset.controller.db.IndexMessagesQueuedDBIntent;
import com.bririlor.android.handset.util.Settings;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkStateReceiver extends BroadcastReceiver {
	
	public static final String TAG = "Services";
	
  protected Context context;
  protected boolean isWiFi;
	
	@Override
  public void onReceive(Context context, Intent intent) {
		// Stored in a field because the task's onPostExecute reads it later; each broadcast
		// overwrites it.
		this.context = context;
		// Broadcasts without extras are ignored. A missing networkInfo extra reaches the task as
		// null and is recorded as offline.
		if (intent.getExtras() != null) {
      NetworkInfo ni = (NetworkInfo) intent.getExtras().get("networkInfo");
      new ConnectionCheckTask().execute(ni);
		}
	}	
		
	/**
	 * AsyncTask uses a generic thread pool shared among all applications within the process
	 *
	 * DO NOT instantiate the task on a background thread
	 * DO execute() the task on the main thread 
	 *
   */     
	private class ConnectionCheckTask extends AsyncTask<NetworkInfo, String, Boolean> {
		
    public static final String TAG = "Services task";

    NetworkInfo ni;
    boolean online = false;
				
		@SuppressWarnings({"resource", "deprecation"}) // resource BufferedInputStream -> suppressed warning re not closing
    @Override
    protected Boolean doInBackground(NetworkInfo... params) {					
			boolean retVal = false;
			
	  	this.ni = params[0];
	  	if (ni != null) {

	  		online = (ni.getState() == NetworkInfo.State.CONNECTED);

	  		if (online) {
	  			publishProgress("Network " + ni.getTypeName() + " connected");
	  			isWiFi = (ni.getType() == ConnectivityManager.TYPE_WIFI); // only WiFi: mobile types such as MMS, SUPL, DUN and HIPRI are positive too
	  			
	  			HttpURLConnection urlc = null;
	  			URL url;
	  			
	  			try {
	  				url = new URL(PreferenceManager.getDefaultSharedPreferences(context).getString("connectivity_check_url", "https://www.vendor.example"));
	  				urlc = (HttpURLConnection) url.openConnection(); 
	  				urlc.setRequestProperty("User-Agent", "BririLorAndroidConnectivityTest");
	  				urlc.setRequestProperty("Connection", "close"); 
	  				// The connect phase and each read are bounded, to 1.5 seconds.
	  				urlc.setConnectTimeout(1500);
	  				urlc.setReadTimeout(1500);
	  				urlc.connect();  
	  				
	  				try {
	  					// Fetching the stream makes the connection follow any redirect, so
	  					// urlc.getURL() reports the final host. A different host means the network
	  					// sent the request elsewhere, such as to a login page.
	  					new BufferedInputStream(urlc.getInputStream()); 	
	  					// we need to know where DNS redirects us
	  					if (url.getHost().equals(urlc.getURL().getHost())) {
	  						retVal = true;
	  						publishProgress("Server connection verified");
	  					}
	  					else {
	  						publishProgress("User login via Browser required (DNS redirection): " + url.getHost() + " -> " + urlc.getURL().getHost());
	  					}	
	  				} 
	  				finally {
	  					urlc.disconnect();
	  				}
	  			}  
	  			catch (IOException e) {
	  				// Any I/O failure, including a connect timeout, leaves the result false.
	  				Log.e(TAG, "Error verifying internet connection", e);
	  				publishProgress("Error verifying internet connection");
	  			}
	  		}
	  		else {
  				publishProgress("Network went offline");
	  		}
			}	  	
	  	return retVal;
    }

    /**
     * Progress messages are discarded.
     */
    @Override
    protected void onProgressUpdate(String... progress) {	
    }
			
    @Override
    protected void onPostExecute(Boolean connectionIsActive) {
   		Log.d(TAG + " onPost", connectionIsActive ? "Network connection OK" : "There's no network connectivity");

				Context appContext = context.getApplicationContext();
				// Assumes the application object is an LAApplication.
				LAApplication app = (LAApplication)appContext;
				Settings mSettings = Settings.getInstance(appContext);
				
				// update this important status class to maintain programmatic awarness of our online status
				mSettings.setWiFi(isWiFi);
				// The sign carries the state: online stores the negated time, offline the positive
				// time. For example, at 1,700,000 ms online stores -1,700,000.
				long offlineTS =  System.currentTimeMillis();
				if (connectionIsActive)
					offlineTS *= -1;
  			mSettings.setOfflineTS(offlineTS);
  			
  			/*
  			 * NB use prefs for automated actions, Settings is used for programmatic state maintenance
  			 */
				boolean cantUpload = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getResources().getString(R.string.settings_wifi), false)) && ! isWiFi;
    		if	((connectionIsActive) && ( ! cantUpload)) {
  				// When present, the current activity must implement IOnlineActivity, or this cast
  				// throws.
  				Context activity = app.getCurrentActivity();
  				
  				if (activity != null) {
  					if (((IOnlineActivity)activity).isActivityVisible()) {
  						((IOnlineActivity)activity).indicateOffline(true);
  					}
  				}
  				// only refresh queued messages when a user is set
	  			if (mSettings.getUser() != null)
    				appContext.startService(new IndexMessagesQueuedDBIntent(context, mSettings.getUser()));
    		}
    	}
	}
}
