/*
 * Shared broadcast handling for screen controllers. It finds the current activity through the
 * application and turns indicateProgress broadcasts into progress or fault calls on that activity,
 * posting them to the UI thread. Subclasses call onReceive here first, so currentActivity is set
 * before they use it.
 */
package com.bririlor.android.handset.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bririlor.android.handset.ILAApplication;
import com.bririlor.android.handset.activities.BaseActionBarActivity;

public class BaseController extends BroadcastReceiver {

	/**
	 * Cached on the first broadcast and not refreshed afterwards, because it is only looked up
	 * while null.
	 */
	protected Context currentActivity;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (currentActivity == null)
			currentActivity = ((ILAApplication) context).getCurrentActivity();

		if ("indicateProgress".equalsIgnoreCase(intent.getAction())) {
			// errorOrigin true means the action named in parenAction failed; otherwise progress
			// starts for that action.
			if (intent.getBooleanExtra("errorOrigin", false)) {
				indicateFault(intent.getStringExtra("parenAction"));
			} else {
				indicateProgress(intent.getStringExtra("parenAction"));
			}
		}
	}

	protected void indicateFault(final String intentAction) {
		indicateProgress(intentAction, false);

		((Activity) currentActivity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((BaseActionBarActivity) currentActivity)
						.indicateFault(intentAction);

			}
		});
	}

	public void indicateProgress(final String intentAction) {
		indicateProgress(intentAction, true);
	}

	public void indicateProgress(final String intentAction,
			final boolean start) {
		// Skipping the indicateProgress action keeps a subclass's closing indicateProgress(action,
		// false) from cancelling the start just made in onReceive for that same broadcast.
		if (!"indicateProgress".equalsIgnoreCase(intentAction)) {
			((BaseActionBarActivity) currentActivity)
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((BaseActionBarActivity) currentActivity)
									.indicateProgress(intentAction, start);
						}
					});
		}
	}

}
