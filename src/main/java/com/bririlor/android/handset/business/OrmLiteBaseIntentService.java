/*
 * Base for background services that use the database. The helper is fetched lazily on the first
 * getHelper call and given back once in onDestroy. A subclass that calls super.onHandleIntent
 * finds the request in intent. errorHandle reports a failure on the local broadcast manager, so
 * only this process hears it.
 */
package com.bririlor.android.handset.business;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.bririlor.android.handset.controller.IndicateProgressIntent;
import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * IntentService with the app's database helper. The intent being handled is kept in the field
 * intent for the handlers of the subclass; the helper is released when the service is destroyed.
 */
public abstract class OrmLiteBaseIntentService extends IntentService {

	protected Intent intent;
	private DBHelper helper;

	public OrmLiteBaseIntentService(String name) {
		super(name);
	}

	public DBHelper getHelper() {
		// OpenHelperManager hands out one shared, reference-counted helper, so each instance that
		// creates one here must release it exactly once, which onDestroy does.
		if (helper == null)
			helper = OpenHelperManager.getHelper(this, DBHelper.class);
		return helper;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		this.intent = intent;
	}

	@Override
	public void onDestroy() {
		if (helper != null) {
			OpenHelperManager.releaseHelper();
			// Cleared so that a second onDestroy can't release the shared helper twice.
			helper = null;
		}
		super.onDestroy();
	}

	/**
	 * Reports the failed action as a fault, as DBHelper does.
	 */
	protected void errorHandle(String action, Exception e) {
		e.printStackTrace();
		// The progress intent carries the action and two true flags; their meaning is left to
		// IndicateProgressIntent and whoever receives it.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new IndicateProgressIntent(action, true, true));
	}
}
