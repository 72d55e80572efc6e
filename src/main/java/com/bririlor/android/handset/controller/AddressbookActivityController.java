/*
 * Receives broadcast results for the address book screen. When that screen is the current
 * activity, a GetAddressbookDB response replaces the list contents with its members and the
 * adapter is told to redraw. A missing response is reported as a fault instead. Every action that
 * reaches the screen then has its progress indicator stopped.
 */
package com.bririlor.android.handset.controller;

import android.content.Context;
import android.content.Intent;

import com.bririlor.android.handset.activities.addressbook.AddressbookActivity_;
import com.bririlor.android.handset.activities.addressbook.AddressbookListAdapter;
import com.bririlor.android.handset.controller.response.IndexAddressbookResponseVO;

import org.androidannotations.annotations.EReceiver;

@EReceiver
public class AddressbookActivityController extends BaseController {
	
	private static final String TAG = AddressbookActivityController.class.getSimpleName();
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Comparing simple class names means broadcasts are ignored while any other activity is
		// current, so the casts below only ever run against AddressbookActivity_.
		if(AddressbookActivity_.class.getSimpleName().equals(currentActivity.getClass().getSimpleName())){
			if("GetAddressbookDB".equals(intent.getAction())){
				IndexAddressbookResponseVO responseVO=intent.getParcelableExtra("responseParcel");
				if(responseVO==null){
					indicateFault("GetAddressbookDB");
					return;
				}
				((AddressbookActivity_)currentActivity).listViewContent.clear();
				((AddressbookActivity_)currentActivity).listViewContent.addAll(responseVO.getMembersList());
				((AddressbookListAdapter)((AddressbookActivity_)currentActivity).listView.getAdapter()).notifyDataSetChanged();
				
			}
			// Runs for every action reaching this screen, handled or not; BaseController ignores
			// the call when the action is indicateProgress itself.
			indicateProgress(intent.getAction(),false);
		}
	}

}
