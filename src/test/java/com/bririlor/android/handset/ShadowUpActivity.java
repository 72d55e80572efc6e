/*
 * Robolectric shadow of Activity whose navigateUpTo records the up Intent for that activity,
 * finishes it and reports success.
 */
package com.bririlor.android.handset;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Up navigation, which Robolectric leaves to a system that isn't there: the activity finishes and
 * AndroidHost takes the task back to the parent named by the up Intent.
 */
@Implements(Activity.class)
public class ShadowUpActivity extends ShadowActivity {

	/**
	 * Package-private so AndroidHost can read it after an activity finishes; weak keys let
	 * finished activities be collected without their entries being removed.
	 */
	static final Map<Activity, Intent> UP = new WeakHashMap<Activity, Intent>();

	@Implementation
	protected boolean navigateUpTo(Intent upIntent) {
		UP.put(realActivity, upIntent);
		realActivity.finish();
		return true;
	}
}
