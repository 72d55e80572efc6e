/*
 * Broadcast receiver that drives the evidence-criteria screen through a chain of service calls,
 * where each reply it handles decides which service to start next. A local count chooses between
 * fetching criteria from the server and reading stored rows. Server replies for course nodes and
 * criteria are written locally, and the local read finally refills the screen's list. It acts only
 * while EvidenceCriteriaListActivity_ is the current activity. Every broadcast that passes that
 * check and is not a fault ends with indicateProgress(action, false).
 */
package com.bririlor.android.handset.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bririlor.android.handset.activities.evidence.EvidenceCriteriaListActivity_;
import com.bririlor.android.handset.activities.evidence.EvidenceCriteriaListAdapter;
import com.bririlor.android.handset.controller.db.IndexEvidenceCriteriaDBIntent;
import com.bririlor.android.handset.controller.db.SetCourseNodesDBIntent;
import com.bririlor.android.handset.controller.db.SetEvidenceCriteriaDBIntent;
import com.bririlor.android.handset.controller.response.GetCountResponseVO;
import com.bririlor.android.handset.controller.response.IndexCourseNodeResponseVO;
import com.bririlor.android.handset.controller.response.IndexCourseTemplateResponseVO;
import com.bririlor.android.handset.controller.response.IndexEvidenceCriteriaResponseVO;
import com.bririlor.android.handset.util.Settings;

import org.androidannotations.annotations.EReceiver;

@EReceiver
public class EvidenceCriteriaListActivityController extends BaseController {

	private static final String		TAG	= EvidenceCriteriaListActivityController.class.getSimpleName();

	/**
	 * Taken from the activity on the first matching broadcast and reused afterwards; its getUser()
	 * supplies the user for every server request started here.
	 */
	private Settings				mSettings;

	/*
	 * (non-Javadoc)
	 * @see
	 * com.bririlor.android.handset.controller.BaseController#onReceive
	 * (android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		super.onReceive(context, intent);
		// The match is by simple class name, so a broadcast that arrives while another screen is
		// current is ignored entirely, including the final progress call.
		if(EvidenceCriteriaListActivity_.class.getSimpleName().equals(currentActivity.getClass().getSimpleName()))
		{
			if(mSettings == null) {
				mSettings = ((EvidenceCriteriaListActivity_) currentActivity).getSettings();
			}
			if("getEvidenceCriteriaCountDB".equals(intent.getAction())) // does it exist?
			{
				GetCountResponseVO responseVO = intent.getParcelableExtra("responseParcel");
				if(responseVO == null) {
					indicateFault("getEvidenceCriteriaCountDB");
					return;
				}
				else
				{
					// A count below 1 means nothing is stored yet. For example, 0 starts a server
					// fetch whose action is getEvidenceCriteria, while 3 reads the stored rows
					// instead.
					if(responseVO.getCount() < 1)
					{
						currentActivity.startService(new IndexEvidenceCriteriaIntent(context, 
								mSettings.getUser(), 
								((EvidenceCriteriaListActivity_) currentActivity).getCurrentIdentity()));
					}
					else
					{
						currentActivity.startService(new IndexEvidenceCriteriaDBIntent(context,((EvidenceCriteriaListActivity_) currentActivity).getCurrentIdentity()));
					}
				}
			}
			else if("getEvidenceCriteriaDB".equals(intent.getAction())) // update ui
			{
				IndexEvidenceCriteriaResponseVO responseVO = intent.getParcelableExtra("responseParcel");
				// Both the reply and its list must be present. An empty list still passes and
				// leaves the screen empty.
				if(responseVO == null || responseVO.getListOfEvidenceCriterias() == null) {
					indicateFault("getEvidenceCriteriaDB");
					return;
				}
				else
				{
					((Activity)currentActivity).runOnUiThread(new Runnable()
					{
						// The list and its adapter are view state, so the swap runs on the UI
						// thread. Clearing before addAll makes the list mirror the reply instead
						// of growing with each read.
						@Override
						public void run() {
							// update list view
							((EvidenceCriteriaListActivity_) currentActivity).listViewContent.clear();
							((EvidenceCriteriaListActivity_) currentActivity).listViewContent.addAll(responseVO.getListOfEvidenceCriterias());
							((EvidenceCriteriaListAdapter)((EvidenceCriteriaListActivity_ )currentActivity).listView.getExpandableListAdapter()).notifyDataSetChanged();
						}
					});
				}
			} 
			else if("getCourseNodes".equals(intent.getAction())) // now store to db
			{
				// This is the reply to an IndexCourseNodesIntent, whose action is getCourseNodes;
				// the nodes are handed on to be stored for the current identity.
				IndexCourseNodeResponseVO responseVO = intent.getParcelableExtra("responseParcel");
				if(responseVO == null) {
					indicateFault("getCourseNodes");
					return;
				}
				else
				{
					currentActivity.startService(new SetCourseNodesDBIntent(context,responseVO, ((EvidenceCriteriaListActivity_ )currentActivity).getCurrentIdentity()));
				}
			}
			else if("setCourseNodesDB".equals(intent.getAction())) // now get content
			{
				IndexCourseNodeResponseVO responseVO = intent.getParcelableExtra("responseParcel");
				if(responseVO == null) {
					indicateFault("setCourseNodesDB");
					return;
				}
				else
				{
					// Once the nodes are stored, the criteria are fetched from the server. That
					// leads back through the getEvidenceCriteria branch and a local write.
					currentActivity.startService(new IndexEvidenceCriteriaIntent(context, 
							mSettings.getUser(), 
							((EvidenceCriteriaListActivity_ )currentActivity).getCurrentIdentity()));
				}
			}
			else if("getEvidenceCriteria".equals(intent.getAction())) // now update local db
			{
				IndexCourseTemplateResponseVO responseVO = intent.getParcelableExtra("responseParcel");
				// A reply without a template (offline, or an error) is a fault too.
				if(responseVO == null || responseVO.getCourseTemplate() == null) {
					indicateFault("getEvidenceCriteria");
					return;
				}
				else
				{
					// Only the course template is stored, not the whole reply.
					currentActivity.startService(new SetEvidenceCriteriaDBIntent(context,responseVO.getCourseTemplate(), ((EvidenceCriteriaListActivity_ )currentActivity).getCurrentIdentity()));
				}
			}
			else if("setEvidenceCriteriasDB".equals(intent.getAction())) // now get from db
			{
				// No payload is checked here: after a criteria write, the list is always re-read
				// from the local store for the current identity.
				currentActivity.startService(new IndexEvidenceCriteriaDBIntent(context,((EvidenceCriteriaListActivity_) currentActivity).getCurrentIdentity()));
			}
			// This runs for any action that passed the activity check, handled or not; the fault
			// branches return before reaching it.
			indicateProgress(intent.getAction(), false);
		}

	}

}
