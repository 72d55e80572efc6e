/*
 * Keeps the trainer's learner list in step with the server and the local DB. A list read from the
 * DB is shown directly; a list fetched from the server is first saved through
 * SetCandidatesDBIntent, and it is the save's reply that gets shown. Broadcasts are acted on only
 * while the screen in front is LearnerListActivity_, matched by simple class name.
 */
package com.bririlor.android.handset.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.activities.learners.LearnerListActivity_;
import com.bririlor.android.handset.activities.learners.LearnersListFragment;
import com.bririlor.android.handset.controller.db.SetCandidatesDBIntent;
import com.bririlor.android.handset.controller.response.GetAuthenticateResponseVO;
import com.bririlor.android.handset.controller.response.IndexCandidateResponseVO;
import com.bririlor.android.handset.util.Settings;
import com.bririlor.android.handset.vo.user.IdentityVO;

import java.util.List;

import org.androidannotations.annotations.EReceiver;

@EReceiver
public class LearnerListActivityController extends BaseController {

	private static final String TAG = LearnerListActivityController.class.getSimpleName();
	protected GetAuthenticateResponseVO authResponseVO;

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		
		// On any other screen every action is ignored, the progress reset included.
		if (LearnerListActivity_.class.getSimpleName().equals(currentActivity.getClass().getSimpleName())) {
			if ("GetCandidateListForTrainerDB".equals(intent.getAction())) {
				IndexCandidateResponseVO responseVO = intent.getParcelableExtra("responseParcel");
				if (responseVO == null) {
					indicateFault("GetCandidateListForTrainerDB");
					return;
				}
				updateLearnersList(responseVO.getCandidateList());
			} else if ("GetCandidateListForTrainer".equals(intent.getAction())) {
				IndexCandidateResponseVO responseVO = intent.getParcelableExtra("responseParcel");
				if (responseVO == null) {
					indicateFault("GetCandidateListForTrainer");
					return;
				}
				Settings mSettings = ((LearnerListActivity_)currentActivity).getSettings();	
				// Settings come from the activity, so the save runs for its stored user.
				currentActivity.startService(new SetCandidatesDBIntent(currentActivity, responseVO, mSettings.getUser()));
			} else if ("SetCandidateListForTrainerDB".equals(intent.getAction())) {
				IndexCandidateResponseVO responseVO = intent.getParcelableExtra("responseParcel");
				if (responseVO == null) {
					indicateFault("SetCandidateListForTrainerDB");
					return;
				}
				updateLearnersList(responseVO.getCandidateList());				
			}
	        indicateProgress(intent.getAction(), false);
        }
		
	}
	/**
	 * Replaces the fragment's items and refreshes its adapter on the UI thread; when the layout
	 * also has a view with id content and the fragment was found, listItemClick is called with -1.
	 */
	protected void updateLearnersList(final List<IdentityVO> list) {
		((Activity)currentActivity).runOnUiThread(new Runnable() {
			public void run() {
				LearnersListFragment mf = (LearnersListFragment) ((LearnerListActivity_)currentActivity).
						getSupportFragmentManager().findFragmentByTag(LearnersListFragment.class.getSimpleName());
				if (mf != null) {
				    // Clearing then adding keeps listViewContent the same list object, so the
				    // adapter sees the new items after notifyDataSetChanged.
				    mf.listViewContent.clear();
				    mf.listViewContent.addAll(list);

					((BaseAdapter) mf.listView.getAdapter()).notifyDataSetChanged();
				}		
				
				FrameLayout tabletViewSelectedContent = (FrameLayout)((BaseActionBarActivity) currentActivity).findViewById(R.id.content);
				if (tabletViewSelectedContent != null && mf != null) {
					mf.listItemClick(-1);
				}
			}
		});
	}

}
