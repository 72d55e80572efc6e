/*
 * Activity bound to the activity-log layout, holding a list view, swipe thresholds, a touch
 * listener, a settings reference and a candidate flag, with no behaviour defined here.
 */
package com.bririlor.android.handset.activities.settings;

import android.view.View;
import android.widget.ListView;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.util.Settings;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.fragment_cand_activitylog)
public class ActivityLogActivity extends BaseActionBarActivity {
	
	/**
	 * Limits for a swipe: the most it may stray from its path, the least distance and the least
	 * velocity.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_DISTANCE = 60;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;

	@ViewById(R.id.activitylog_listview)
	protected ListView mListView;

	View.OnTouchListener mGestureListener;

	private boolean mProfileCandidate = false;
	
	private static final String LOGTAG = ActivityLogActivity.class.getSimpleName();
	
	private Settings mSettings;
	
	/**
	 * Extra key under which a candidate profile can be passed to this screen.
	 */
	public static final String KEY_CANDIDATE_PROFILE = "candidate";
	
}
