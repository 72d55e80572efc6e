/*
 * Receiver for the evidence list screen, active only while EvidenceListActivity_ is current. A
 * write to the local evidence store triggers a sync on the UI thread. A server reply to
 * SetNewEvidence is passed on to be stored. Any of three index replies refills the visible list
 * through updateEvidenceList, which tries two fragment tags before giving up.
 */
package com.bririlor.android.handset.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.bririlor.android.handset.LAApplication;
import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.activities.evidence.EvidenceListActivity_;
import com.bririlor.android.handset.activities.evidence.EvidenceListFragment;
import com.bririlor.android.handset.controller.db.SetEvidenceDBIntent;
import com.bririlor.android.handset.controller.response.IndexEvidenceResponseVO;
import com.bririlor.android.handset.controller.response.SetNewEvidenceResponseVO;
import com.bririlor.android.handset.util.Settings;
import com.bririlor.android.handset.vo.EvidenceVO;

import java.util.List;

import org.androidannotations.annotations.EReceiver;

@EReceiver
public class EvidenceListActivityController extends BaseController {

    private Settings mSettings;
	
	/*
	 * (non-Javadoc)
	 * @see com.bririlor.android.handset.controller.BaseController#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// If no activity is set after super.onReceive, the application's record of the current
		// activity is used; this casts the context to LAApplication.
		if(currentActivity == null) currentActivity = ((LAApplication)context).getCurrentActivity();
		if(EvidenceListActivity_.class.getSimpleName().equals(currentActivity.getClass().getSimpleName()))
		{
		    if(mSettings == null) mSettings = ((EvidenceListActivity_) currentActivity).getSettings();
			// The three local-store writes share one response: the activity is asked to sync, with
			// false as the argument.
			if("setEvidenceDB".equals(intent.getAction()) 
			        || "setNewEvidenceDB".equals(intent.getAction())
			        || "deleteEvidenceDB".equals(intent.getAction()))
			{
			    ((Activity)currentActivity).runOnUiThread(new Runnable()
			    {
			        @Override
			        public void run() {
			            ((BaseActionBarActivity) currentActivity).sync(false);
			        }
			    });
			}
			else if("SetNewEvidence".equals(intent.getAction()))
			{
				// The server's reply is handed unchanged to SetEvidenceDBIntent for local storage.
				SetNewEvidenceResponseVO responseVO = intent.getParcelableExtra("responseParcel");
				if(responseVO == null) {
					indicateFault("SetNewEvidence");
					return;
				}
				else currentActivity.startService(new SetEvidenceDBIntent(context,responseVO));
			}
			else if("indexEvidenceDB".equals(intent.getAction()) 
					|| "indexEvObsMixDB".equals(intent.getAction())
					|| "IndexEvidenceSummaryDB".equals(intent.getAction()))
			{
		    	// All three index actions carry an IndexEvidenceResponseVO, and a fault is
		    	// reported under whichever action arrived.
		    	IndexEvidenceResponseVO responseVO = intent.getParcelableExtra("responseParcel");
		    	if(responseVO == null) {
		    		indicateFault(intent.getAction());
		    		return;
		    	}
		    	else updateEvidenceList(responseVO.getEvidenceList());
			}
			indicateProgress(intent.getAction(), false);
		}
		
	}

	/**
	 * Refills the visible evidence list on the UI thread. A null list leaves the list empty
	 * instead of failing.
	 */
	protected void updateEvidenceList(final List<EvidenceVO> list) 
	{
		((Activity)currentActivity).runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				EvidenceListFragment ef = (EvidenceListFragment) ((EvidenceListActivity_) currentActivity).getSupportFragmentManager().findFragmentByTag(EvidenceListFragment.class.getSimpleName());
				// Fallback lookup: the tag is the evidence_nav_menu entry at the selected section,
				// so section 2 gives the array's third string.
				if(ef == null)
				{
					String tag = currentActivity.getResources().getStringArray(R.array.evidence_nav_menu)[((EvidenceListActivity_ )currentActivity).getsectionSelected()];
					ef = (EvidenceListFragment) ((BaseActionBarActivity) currentActivity).getSupportFragmentManager().findFragmentByTag(tag);
				}
				if(ef != null)
				{
					ef.listViewContent.clear();
					if(list != null)	ef.listViewContent.addAll(list);
					((android.widget.BaseAdapter) ef.listView.getAdapter()).notifyDataSetChanged();
				}
				// R.id.content is looked up on the activity. When that view exists and a fragment
				// was found, listItemClick(-1) is called after the refill.
				FrameLayout tabletViewSelectedContent = (FrameLayout) ((BaseActionBarActivity) currentActivity).findViewById(R.id.content);
				if(tabletViewSelectedContent != null && ef != null){
					ef.listItemClick(-1);
				}
				// Asks the activity to prepare its options menu again now that the list has
				// changed.
				ActivityCompat.invalidateOptionsMenu((Activity)currentActivity);
			}
		});
	}


}
