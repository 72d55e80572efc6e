/*
 * Receiver that, while EvidenceTypeListActivity_ is current, adds the evidence types from a
 * getEvidenceTypesDB reply to the screen's list on the UI thread, then clears progress for the
 * action. A missing reply is reported as a fault instead.
 */
package com.bririlor.android.handset.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.bririlor.android.handset.activities.evidence.EvidenceTypeListActivity_;
import com.bririlor.android.handset.controller.response.IndexEvidenceTypeResponseVO;

import org.androidannotations.annotations.EReceiver;

@EReceiver
public class EvidenceTypeListActivityController extends BaseController {

	private static final String TAG = EvidenceTypeListActivityController.class.getSimpleName();

	/*
	 * (non-Javadoc)
	 * @see com.bririlor.android.handset.controller.BaseController#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) 
	{
		super.onReceive(context, intent);
		if(EvidenceTypeListActivity_.class.getSimpleName().equals(currentActivity.getClass().getSimpleName()))
		{
			if("getEvidenceTypesDB".equals(intent.getAction())) // got evidence types
			{
				final IndexEvidenceTypeResponseVO responseVO = intent.getParcelableExtra("responseParcel");
				if(responseVO == null) {
					indicateFault("getEvidenceTypesDB");
					return;
				}
				else
				{
					((Activity)currentActivity).runOnUiThread(new Runnable()
					{
						// Unlike the criteria list, nothing is cleared first, so each reply adds
						// to what the list already holds. The list's adapter must be an
						// ArrayAdapter.
						@Override
						public void run() {
							((EvidenceTypeListActivity_ )currentActivity).listViewContent.addAll(responseVO.getEvidencetypeslist());
							((ArrayAdapter<?>) ((EvidenceTypeListActivity_ )currentActivity).listView.getAdapter()).notifyDataSetChanged();
						}
					});
				}
			}
			indicateProgress(intent.getAction(), false);
		}

	}

}
