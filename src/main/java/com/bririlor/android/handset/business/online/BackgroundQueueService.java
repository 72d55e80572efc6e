/*
 * Defines an AndroidAnnotations intent service based on BasicPullService, passing its simple class
 * name to the superclass constructor.
 */
package com.bririlor.android.handset.business.online;

import com.bririlor.android.handset.business.BasicPullService;

import org.androidannotations.annotations.EIntentService;

@EIntentService
public class BackgroundQueueService extends BasicPullService {
	private static final String TAG = BackgroundQueueService.class.getSimpleName();

	public BackgroundQueueService() {
		super(TAG);
	}

}
