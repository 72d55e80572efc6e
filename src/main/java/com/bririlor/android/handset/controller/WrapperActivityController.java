package com.bririlor.android.handset.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.activities.IOnlineActivity;
import com.bririlor.android.handset.activities.WrapperActivity_;
import com.bririlor.android.handset.activities.home.HomeFragment;
import com.bririlor.android.handset.activities.home.HomeFragment_;
import com.bririlor.android.handset.controller.db.GetCandidateNoteDBIntent;
import com.bririlor.android.handset.controller.db.GetEvidenceSummaryCountDBIntent;
import com.bririlor.android.handset.controller.db.IndexCandidateDBIntent;
import com.bririlor.android.handset.controller.db.IndexEvidenceSummaryDBIntent;
import com.bririlor.android.handset.controller.db.SetCandidatesDBIntent;
import com.bririlor.android.handset.controller.db.SetCourseProgressDBIntent;
import com.bririlor.android.handset.controller.db.SetCoursesDBIntent;
import com.bririlor.android.handset.controller.db.SetMessagesDBIntent;
import com.bririlor.android.handset.controller.response.GetCandidateNoteResponseVO;
import com.bririlor.android.handset.controller.response.GetCountResponseVO;
import com.bririlor.android.handset.controller.response.GetCourseProgressResponseVO;
import com.bririlor.android.handset.controller.response.GetEvidenceCountsResponseVO;
import com.bririlor.android.handset.controller.response.IndexCandidateResponseVO;
import com.bririlor.android.handset.controller.response.IndexCourseResponseVO;
import com.bririlor.android.handset.controller.response.IndexEvidenceResponseVO;
import com.bririlor.android.handset.controller.response.IndexMessageResponseVO;
import com.bririlor.android.handset.util.Settings;
import com.bririlor.android.handset.vo.EvidenceVO;
import com.bririlor.android.handset.vo.user.IdentityVO;

import java.util.List;

import org.androidannotations.annotations.EReceiver;

/**
 * Raw types are suppressed for the ArrayAdapter casts used when refreshing the nav list.
 */
@EReceiver @SuppressWarnings("rawtypes")
public class WrapperActivityController extends BaseController {

	private static final String TAG = WrapperActivityController.class.getSimpleName();
	
	/**
	 * Action name matched in onReceive to trigger updateCourseInfo.
	 */
	public static final String ACTION_UPDATECOURSEINFO = "UpdateCourseInfo";
	
	private Settings mSettings;

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Broadcasts are handled only while the current activity is WrapperActivity_, matched by
		// simple class name. currentActivity is read straight after super.onReceive, so it must be
		// set by then.
		if (!WrapperActivity_.class.getSimpleName().equals(this.currentActivity.getClass().getSimpleName())) return;
				
		// Settings is taken from the activity on the first handled broadcast and reused
		// afterwards, so the IOnlineActivity cast happens once per receiver.
		if (this.mSettings == null) this.mSettings = ((IOnlineActivity)this.currentActivity).getSettings();
		
		if ("GetCandidateCountDB".equals(intent.getAction())) {
			final GetCountResponseVO responseVO = intent.getParcelableExtra("responseParcel");
			if (responseVO == null) {
				indicateFault(intent.getAction());
				return;
			}
			else {
				// An empty local store means nothing has been fetched yet, so the list comes from
				// the server. Otherwise it is read locally.
				if (responseVO.getCount() == 0) {
					//	NO CANDIDATES STORED LOCALLY, FETCH THEM FROM THE SERVER
					this.currentActivity.startService(new IndexCandidateIntent(this.currentActivity, this.mSettings.getUser()));
				} else {
					this.updateLearnersListForAssessorOnTablet();
				}
			}
		}
		else if ("GetCandidateListForTrainer".equals(intent.getAction())) {
			final IndexCandidateResponseVO responseVO = intent.getParcelableExtra("responseParcel");
			if (responseVO == null) {
				indicateFault(intent.getAction());
				return;
			}
			else {
				// Server candidates are written to the local database first. The list is shown
				// only after SetCandidateListForTrainerDB confirms the write and the database is
				// read again.
				this.currentActivity.startService(new SetCandidatesDBIntent(this.currentActivity, responseVO, mSettings.getUser()));
			}
		}
		else if ("SetCandidateListForTrainerDB".equals(intent.getAction())) {
			final IndexCandidateResponseVO responseVO = intent.getParcelableExtra("responseParcel");
			if (responseVO == null) {
				indicateFault(intent.getAction());
				return;
			}
			else {
				this.updateLearnersListForAssessorOnTablet();
			}
		}
		else if ("GetCandidateListForTrainerDB".equals(intent.getAction())) {
			final IndexCandidateResponseVO responseVO = intent.getParcelableExtra("responseParcel");
			if (responseVO == null) {
				indicateFault(intent.getAction());
				return;
			} else {
				((Activity) this.currentActivity).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The fragment is found by the HomeFragment_ class name tag. When it is
						// not attached, the response is dropped.
						HomeFragment hf = (HomeFragment) ((BaseActionBarActivity) currentActivity).getSupportFragmentManager().findFragmentByTag(HomeFragment_.class.getName());
						if (hf != null) {
							hf.listViewContent.clear();
							hf.listViewContent.addAll(responseVO.getCandidateList());                            
							if (hf.mViewPager != null) {
								hf.mViewPager.getAdapter().notifyDataSetChanged();
								// After the content is replaced, the pager returns to the first
								// page.
								hf.mViewPager.setCurrentItem(0);
							}
						}
					}
				});
			}
		}
		else if ("GetCoursesForCandidate".equals(intent.getAction())) {
			final IndexCourseResponseVO responseVO = intent.getParcelableExtra("responseParcel");
			if (responseVO == null) {
				indicateFault(intent.getAction());
				return;
			} else {
				this.currentActivity.startService(new SetCoursesDBIntent(this.currentActivity, responseVO, mSettings.getUser()));
				// Identities are updated from the server response straight away, without waiting
				// for the database write to finish.
				this.mSettings.setIdentities(responseVO.getCoursesList());
			}
		}
		else if ("GetCoursesForCandidateDB".equals(intent.getAction()) || "SetCoursesForCandidateDB".equals(intent.getAction())) {
			final IndexCourseResponseVO responseVO = intent.getParcelableExtra("responseParcel");
			if (responseVO == null) {
				indicateFault(intent.getAction());
				return;
			}
			else {
	    		this.mSettings.setIdentities(responseVO.getCoursesList());
	    		this.updateCourseInfo();
	    		ListView cRecentList = (ListView) ((WrapperActivity_) this.currentActivity).findViewById(R.id.recent_list);
	    		// The evidence counts (their reply asks for the recents) and the candidate's own note
	    		// are loaded only for the Candidate group, and only when the layout has a recent list.
	    		if ("Candidate".equals(this.mSettings.getUser().getSzGroupName()) && cRecentList != null) {
	    			//	START THE SERVICE TO GET THE EVIDENCE COUNTS, WHOSE REPLY ASKS FOR THE RECENTS TO DISPLAY
	    			this.currentActivity.startService(
	    					new GetEvidenceSummaryCountDBIntent(this.currentActivity, this.mSettings.getUser()));
	    			// The note fetched is for the current identity's database id, as it stands
	    			// after setIdentities above.
	    			this.currentActivity.startService(
	    					new GetCandidateNoteDBIntent(this.currentActivity, this.mSettings.getUser(), this.mSettings.getCurrentIdentity().getDBid()));
	    		}
			}
		}
		else if ("GetCandidateNoteDB".equals(intent.getAction())) {
			final GetCandidateNoteResponseVO responseVO = intent.getParcelableExtra("responseParcel");
			if (responseVO == null) {
				indicateFault(intent.getAction());
				return;
			} 
			else if (responseVO.getUserNote() != null) {
				((Activity) this.currentActivity).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Reached only when the response carries a note. A null note leaves the
						// displayed note unchanged.
						HomeFragment_ mHomeFragment = (HomeFragment_) ((WrapperActivity_)currentActivity).getSupportFragmentManager().findFragmentByTag(HomeFragment_.class.getName());
						if (mHomeFragment != null) mHomeFragment.setNote(responseVO.getUserNote().getNote());
					}
				});
			}
		}
		else if ("GetCandidateCourseProgress".equals(intent.getAction())) {
			final GetCourseProgressResponseVO responseVO = intent.getParcelableExtra("responseParcel");
			if (responseVO == null) {
				indicateFault(intent.getAction());
				return;
			} else {
				// Progress is stored under the current course uuid and kept on Settings, so later
				// reads of the current identity see it without a database round trip.
				this.currentActivity.startService(
						new SetCourseProgressDBIntent(this.currentActivity, responseVO, this.mSettings.getCurrentIdentity().getUuidCourse(), this.mSettings.getUser()));
				
	            //	SAVE PROGRESS ON THE SETTINGS OBJECT
	            mSettings.getCurrentIdentity().setProgress(responseVO.getProgress());
	            mSettings.getCurrentIdentity().setExpected(responseVO.getExpected());
	            ((Activity) this.currentActivity).runOnUiThread(new Runnable() {
	
					@Override
					public void run() {
						((WrapperActivity_) currentActivity).updateProgressValues(
								responseVO.getProgress(), responseVO.getExpected(), currentActivity);					
					}
	            });
			}
		}
		else if ("SetCandidateCourseProgressDB".equals(intent.getAction())) {
			//	NOTHING TO DO WITH THIS FOR THE MOMENT
		}
		else if (ACTION_UPDATECOURSEINFO.equals(intent.getAction())) {
			// Any component can broadcast ACTION_UPDATECOURSEINFO to refresh the course display.
			this.updateCourseInfo();
		}
		else if ("EvidenceSummaryCountDB".equals(intent.getAction())) {
			GetEvidenceCountsResponseVO responseVO = intent.getParcelableExtra("responseParcel");
			if (responseVO == null) {
				indicateFault(intent.getAction());
				return;
			}
			// Slots 0 to 2 of counts are read in updateEvidenceCounts, so the array needs at least
			// three entries.
			this.updateEvidenceCounts(responseVO.getCounts());
		}
		else if ("IndexEvidenceSummaryDB".equals(intent.getAction())) {
			IndexEvidenceResponseVO responseVO = intent.getParcelableExtra("responseParcel");
			if (responseVO == null) {
				indicateFault(intent.getAction());
				return;
			}
			this.updateRecentEvidence(responseVO.getEvidenceList());
		}
		else if ("GetMessagesCountDB".equals(intent.getAction())) {
			GetCountResponseVO responseVO = intent.getParcelableExtra("responseParcel");
			if (responseVO == null) {
				indicateFault(intent.getAction());
				return;
			}
			// The long count is narrowed to int, so values beyond int range wrap.
			this.updateMessageCount((int) responseVO.getCount());
			// When no messages are stored locally, they are requested from the server. The reply
			// arrives as GetMessages, which stores them and updates the count again.
			if (responseVO.getCount() == 0) 
				this.currentActivity.startService(new IndexMessageIntent(this.currentActivity, this.mSettings.getUser()));
		}
		else if ("GetMessages".equals(intent.getAction()) || "GetMessagesDB".equals(intent.getAction())){
			IndexMessageResponseVO responseVO = intent.getParcelableExtra("responseParcel");
			if (responseVO == null || responseVO.getMessages() == null) {
				indicateFault(intent.getAction());
				return;
			} 
			else {
				// Only the server reply is written to the database. A database read is never
				// written back, so the same messages are not stored twice.
				if ("GetMessages".equals(intent.getAction())) {
					this.currentActivity.startService(new SetMessagesDBIntent(this.currentActivity, responseVO, this.mSettings.getUser()));
				}
			
				this.updateMessageCount(responseVO.getMessages().size());
			}
		}
		else if ("SetMessages".equals(intent.getAction())){
			IndexMessageResponseVO responseVO = intent.getParcelableExtra("responseParcel");
			// Only the null check applies here; a successful store changes nothing on screen.
			if (responseVO == null) {
				indicateFault(intent.getAction());
				return;
			}
		}
		else if ("GetPinedCandidatesDB".equals(intent.getAction())) {
			final IndexCandidateResponseVO responseVO = intent.getParcelableExtra("responseParcel");
			if (responseVO == null) {
				indicateFault(intent.getAction());
				return;
			} else {
				this.updatePinnedLearnersListForAssessorOnTablet(responseVO.getCandidateList());
			}
		}
		// Runs for every action that reaches the end, including unmatched ones. Fault paths return
		// before this, so they leave the progress indicator as it is.
		this.indicateProgress(intent.getAction(), false);
	}

	/**
	 * Course details may have changed or the user may have selected a different course, so pass the current identity
	 * and the number of identities to the activity's update method, request the latest progress when online and
	 * refresh the drawer course indicator.
	 */
	protected void updateCourseInfo () {
		((Activity) this.currentActivity).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				((WrapperActivity_) currentActivity).updateCourseDetails(
						mSettings.getCurrentIdentity(), mSettings.getIdentitiesSize(), (BaseActionBarActivity) currentActivity);
				// Progress is requested from the server only when online. Its reply arrives as
				// GetCandidateCourseProgress.
				if (!mSettings.isOffline()) {
					//	GET THE LATEST PROGRESS INFORMATION FROM THE SERVER
					currentActivity.startService(new GetCourseProgressIntent(currentActivity, mSettings.getUser(), mSettings.getCurrentIdentity().getUuidCourse()));
				}
				TextView drawerCourseIndicatorView = (TextView) ((WrapperActivity_) currentActivity).findViewById(R.id.course_indicator);
				// The course indicator is optional in the layout; it is skipped when absent.
				if (drawerCourseIndicatorView != null)
						drawerCourseIndicatorView.setText(mSettings.getCurrentIdentity().getSzCourseShortName());
			}
		});
	}

	/**
	 * Update the message count by using the Settings object methods to update the users home menu options.
	 * @param count is the number of messages.
	 */
	protected void updateMessageCount(int count) {
		this.mSettings.getHomeViewList().get(3).setCount(count);
		// Slot 3 of the home view list holds the message count, and slots 0 to 2 hold the evidence
		// counts. The list needs at least four items.
		ListView mHomeNavListView = (ListView) ((WrapperActivity_) this.currentActivity).findViewById(R.id.home_nav_list);
		if (mHomeNavListView != null) {
			((ArrayAdapter) mHomeNavListView.getAdapter()).notifyDataSetChanged(); 
		}
	}

	/**
	 * Evidence counts arrive in the response in an array so reset our home display menu appropriately.
	 * @param counts is an array of longs with the counts for the home menu items.
	 */
	protected void updateEvidenceCounts(final long[] counts) {
		//	ADD COUNTS FOR THE UPDATES
		((Activity) this.currentActivity).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mSettings.getHomeViewList().get(0).setCount((int) counts[0]);
				mSettings.getHomeViewList().get(1).setCount((int) counts[1]);
				mSettings.getHomeViewList().get(2).setCount((int) counts[2]);
				ListView mHomeNavListView = (ListView) ((WrapperActivity_) currentActivity).findViewById(R.id.home_nav_list);
				if (mHomeNavListView != null) {
					((ArrayAdapter) mHomeNavListView.getAdapter()).notifyDataSetChanged(); 
				}
				ViewPager mViewPager = (ViewPager) ((WrapperActivity_) currentActivity).findViewById(R.id.viewpager);
				//	START THE SERVICE TO GET THE "RECENT" UPDATES TO SHOW
				ListView cRecentList = (ListView) ((WrapperActivity_) currentActivity).findViewById(R.id.recent_list);
				// Recent evidence is requested only for a layout with a recent list but no view
				// pager.
				if (mViewPager == null && cRecentList != null) {
					currentActivity.startService(
							new IndexEvidenceSummaryDBIntent(currentActivity, mSettings.getUser(), -1, 2L));
				}
			}
		});
	}

	/**
	 * The recent evidence request passes back a list of evidence records to display locally so our current fragment is
	 * found and the list attached directly to its display list for the recent list items.
	 * @param recent is the collection of EvidenceVO objects from the response.
	 */
	protected void updateRecentEvidence(final List<EvidenceVO> recent) {
		((Activity) this.currentActivity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HomeFragment hf = (HomeFragment) ((WrapperActivity_) currentActivity).getSupportFragmentManager().findFragmentByTag(HomeFragment_.class.getName());
				if (hf != null) {
					// listViewContent also holds candidate lists in other branches, so whichever
					// update runs last decides what the fragment shows.
					hf.listViewContent.clear();
					hf.listViewContent.addAll(recent);
					((BaseAdapter)hf.cRecentList.getAdapter()).notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Get the HomeFragment view used for assessor interaction, check whether that HomeFragment object was found and
	 * invoke the db request to get the candidate list for this assessor from our sqlite database.
	 */
	protected void updateLearnersListForAssessorOnTablet(){
		((Activity) this.currentActivity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HomeFragment hf = (HomeFragment) ((BaseActionBarActivity) currentActivity).getSupportFragmentManager().findFragmentByTag(HomeFragment_.class.getName());
				if (hf != null) {
					// The fragment's current list order is passed to the database request. The
					// result returns as GetCandidateListForTrainerDB.
					currentActivity.startService(new IndexCandidateDBIntent(currentActivity, mSettings.getUser(), hf.getListOrder()));
				}
			}
		});
	}

	/**
	 * This method takes the list of pinned candidates read from the database, finds the HomeFragment if it is
	 * displayed and replaces its list content, refreshing the pager when there is one.
	 * @param candidateList is the list of pinned candidates for this assessor.
	 */
	protected void updatePinnedLearnersListForAssessorOnTablet(final List<IdentityVO> candidateList){
		((Activity) this.currentActivity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HomeFragment hf = (HomeFragment) ((BaseActionBarActivity) currentActivity).getSupportFragmentManager().findFragmentByTag(HomeFragment_.class.getName());
				if (hf != null) {
					hf.listViewContent.clear();
					// The pinned list replaces the fragment content wholesale. An empty list
					// clears it.
					hf.listViewContent.addAll(candidateList);                            
					if (hf.mViewPager != null) {
						hf.mViewPager.getAdapter().notifyDataSetChanged();
						hf.mViewPager.setCurrentItem(0);
					}
				}
			}
		});
	}

}
