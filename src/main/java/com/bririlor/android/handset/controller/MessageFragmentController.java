/*
 * Reacts to service broadcasts only while the message screen is the current activity, and ignores
 * them otherwise. For a GetNewUUID response, it passes the returned value, as its string form, to
 * the message fragment on the UI thread. A missing response is reported through indicateFault
 * instead.
 */
package com.bririlor.android.handset.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.activities.messages.MessageActivity_;
import com.bririlor.android.handset.activities.messages.MessageFragment;
import com.bririlor.android.handset.controller.response.BaseResponseVO;
import com.bririlor.android.handset.controller.response.GetAuthenticateResponseVO;

import org.androidannotations.annotations.EReceiver;

/**
 * 
 * Handles the responses for the message fragment of the MessageActivity.
 *
 */
@EReceiver
public class MessageFragmentController extends BaseController {

	protected GetAuthenticateResponseVO 		authResponseVO;

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		// messages_view fragment is in the activity that this controller should handle
		if(MessageActivity_.class.getSimpleName().equals(currentActivity.getClass().getSimpleName())){

			if("GetNewUUID".equals(intent.getAction())) {	
				final BaseResponseVO responseVO = intent.getParcelableExtra("responseParcel");

				// A null response reports the fault and returns at once, so the indicateProgress
				// call at the end is skipped for this action.
				if (responseVO == null) {
					indicateFault("GetNewUUID");
					return;
				}
				else
					((Activity)currentActivity).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// save the UUID for the current work
							MessageFragment mf = (MessageFragment)((BaseActionBarActivity)currentActivity).getSupportFragmentManager().findFragmentByTag(MessageFragment.class.getSimpleName());
							// The fragment is found by its class-name tag; if it is not attached,
							// the UUID is dropped.
							if(mf!=null)
								mf.setUUID(responseVO.toString());
						}});
				
			}
			
			// Reached by every action on this screen except a failed GetNewUUID, and ends the
			// progress indication for that action.
			indicateProgress(intent.getAction(), false);
		}	
	}
}
