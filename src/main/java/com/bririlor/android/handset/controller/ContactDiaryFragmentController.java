/*
 * Handles the GetNewUUID broadcast while ContactDiaryActivity_ is current. On the UI thread it
 * passes the response's string form to the ContactDiaryFragment found under its class-name tag.
 * The progress indicator for the action is then stopped.
 */
package com.bririlor.android.handset.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.activities.contactdiary.ContactDiaryActivity_;
import com.bririlor.android.handset.activities.contactdiary.ContactDiaryFragment;
import com.bririlor.android.handset.controller.response.BaseResponseVO;

import org.androidannotations.annotations.EReceiver;

@EReceiver
public class ContactDiaryFragmentController extends BaseController {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if(ContactDiaryActivity_.class.getSimpleName().equals(currentActivity.getClass().getSimpleName())){
			if("GetNewUUID".equals(intent.getAction())){
				// Final so the Runnable can read it.
				final BaseResponseVO responseVO=intent.getParcelableExtra("responseParcel");
				if(responseVO==null ){
					indicateFault("GetNewUUID");
					return;
				}
				((Activity)currentActivity).runOnUiThread(new Runnable(){
					@Override
					public void run() {
						ContactDiaryFragment mf=(ContactDiaryFragment)((BaseActionBarActivity)currentActivity).getSupportFragmentManager().findFragmentByTag(ContactDiaryFragment.class.getSimpleName());
						// When no fragment is attached under that tag, the value is dropped and no
						// fault is reported.
						if(mf!=null){
							mf.setUUID(responseVO.toString());
						}				
					
					}
				});
			}
			indicateProgress(intent.getAction(),false);
		}		
	}
		
}
