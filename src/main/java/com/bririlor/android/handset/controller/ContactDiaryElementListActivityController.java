/*
 * Drives the contact diary element list screen through a chain of broadcasts. A count from the
 * local database decides whether elements are fetched through IndexEvidenceCriteriaIntent (count
 * below one) or read with IndexContactDiaryElementDBIntent. Fetched course templates and course
 * nodes are handed to DB intents, and after setEvidenceCriteriasDB the same read starts again. A
 * GetContactDiaryElementsDB result refills the expandable list on the UI thread. Each handled
 * broadcast ends by stopping that action's progress indicator.
 */
package com.bririlor.android.handset.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bririlor.android.handset.activities.contactdiary.ContactDiaryElementListActivity_;
import com.bririlor.android.handset.activities.evidence.EvidenceCriteriaListAdapter;
import com.bririlor.android.handset.controller.db.IndexContactDiaryElementDBIntent;
import com.bririlor.android.handset.controller.db.SetCourseNodesDBIntent;
import com.bririlor.android.handset.controller.db.SetEvidenceCriteriaDBIntent;
import com.bririlor.android.handset.controller.response.GetCountResponseVO;
import com.bririlor.android.handset.controller.response.IndexCourseNodeResponseVO;
import com.bririlor.android.handset.controller.response.IndexCourseTemplateResponseVO;
import com.bririlor.android.handset.controller.response.IndexEvidenceCriteriaResponseVO;
import com.bririlor.android.handset.util.Settings;

import org.androidannotations.annotations.EReceiver;

@EReceiver
public class ContactDiaryElementListActivityController extends BaseController{

	private static final String TAG = ContactDiaryElementListActivityController.class.getSimpleName();
	/**
	 * Taken from the activity on the first broadcast that arrives while this screen is current,
	 * then reused.
	 */
	private Settings mSettings;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Broadcasts are ignored unless the current activity's simple class name matches, which
		// keeps every cast below valid.
		if(ContactDiaryElementListActivity_.class.getSimpleName().equals(currentActivity.getClass().getSimpleName())){
			if(mSettings==null)mSettings=((ContactDiaryElementListActivity_)currentActivity).getSettings();
			if("getContactDiaryElementCountDB".equals(intent.getAction())){
				GetCountResponseVO responseVO=intent.getParcelableExtra("responseParcel");
				if(responseVO==null){
					indicateFault("getContactDiaryElementCountDB");
					return;
				}
				// For example, a count of 0 starts the remote fetch, while a count of 3 reads the
				// stored elements.
				if(responseVO.getCount()<1){
					currentActivity.startService(new IndexEvidenceCriteriaIntent(context, mSettings.getUser(), ((ContactDiaryElementListActivity_)currentActivity).getCurrentIdentity()));
				}else{
					currentActivity.startService(new IndexContactDiaryElementDBIntent(context, ((ContactDiaryElementListActivity_)currentActivity).getCurrentIdentity()));
				}
			}else if("GetContactDiaryElementsDB".equals(intent.getAction())){
				// Declared final so the UI-thread Runnable can read it.
				final IndexEvidenceCriteriaResponseVO responseVO=intent.getParcelableExtra("responseParcel");
				// An absent list counts as a fault just like an absent response, so the list is
				// not cleared by a bad reply.
				if(responseVO==null || responseVO.getListOfEvidenceCriterias()==null){
					indicateFault("GetContactDiaryElementsDB");
					return;
				}
				((Activity)currentActivity).runOnUiThread(new Runnable(){
					@Override
					public void run() {
						((ContactDiaryElementListActivity_)currentActivity).listViewContent.clear();
						((ContactDiaryElementListActivity_)currentActivity).listViewContent.addAll(responseVO.getListOfEvidenceCriterias());			
						((EvidenceCriteriaListAdapter)((ContactDiaryElementListActivity_)currentActivity).listView.getExpandableListAdapter()).notifyDataSetChanged();
					}
				});		
				
			}else if("getCourseNodes".equals(intent.getAction())){
				IndexCourseNodeResponseVO responseVO=intent.getParcelableExtra("responseParcel");
				if(responseVO==null){
					indicateFault("getCourseNodes");
					return;
				}
				currentActivity.startService(new SetCourseNodesDBIntent(context, responseVO, ((ContactDiaryElementListActivity_)currentActivity).getCurrentIdentity()));
			}else if("getEvidenceCriteria".equals(intent.getAction())){
				IndexCourseTemplateResponseVO responseVO=intent.getParcelableExtra("responseParcel");
				if(responseVO==null){
					indicateFault("getEvidenceCriteria");
					return;
				}
				// Only the course template from the response is passed on, together with the
				// current identity.
				currentActivity.startService(new SetEvidenceCriteriaDBIntent(context, responseVO.getCourseTemplate(), ((ContactDiaryElementListActivity_)currentActivity).getCurrentIdentity()));
			}else if("setEvidenceCriteriasDB".equals(intent.getAction())){
				// Starts the same IndexContactDiaryElementDBIntent used when the count is
				// positive.
				currentActivity.startService(new IndexContactDiaryElementDBIntent(context,((ContactDiaryElementListActivity_)currentActivity).getCurrentIdentity()));
			}
			// Fault branches return before this line, because indicateFault already stops the
			// progress indicator.
			indicateProgress(intent.getAction(),false);
		}
	}

}
