/*
 * Lists one identity's diary elements as chapters in an expandable list and hands the whole list
 * back to the caller on back press. The identity and chapter list come from the launching intent,
 * or after recreation from the saved bundle under the same keys. On view injection, an empty list
 * starts a count query. The sync menu starts either the course and criteria indexers or a local
 * element index. A single controller registered in onResume receives all the related broadcasts.
 */
package com.bririlor.android.handset.activities.contactdiary;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.activities.evidence.EvidenceCriteriaListAdapter;
import com.bririlor.android.handset.controller.ContactDiaryElementListActivityController_;
import com.bririlor.android.handset.controller.IndexCourseNodesIntent;
import com.bririlor.android.handset.controller.IndexEvidenceCriteriaIntent;
import com.bririlor.android.handset.controller.db.GetContactDiaryElementCountDBIntent;
import com.bririlor.android.handset.controller.db.IndexContactDiaryElementDBIntent;
import com.bririlor.android.handset.vo.courseTemplate.ChapterVO;
import com.bririlor.android.handset.vo.user.IdentityVO;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.criteria_list)
@OptionsMenu(R.menu.sync_menu)
public class ContactDiaryElementListActivity extends BaseActionBarActivity {
	/**
	 * Key for the chapter list in the launching intent, the saved bundle and the result intent
	 * alike.
	 */
	public static final String CONTENTVIEW = "contentView";
	public static final String CONTENT = "content";

	@ViewById(R.id.listSubTitle)
	public TextView listSubTitle;
	@ViewById(R.id.listTitle)
	public TextView listTitle;
	
	@ViewById(android.R.id.list)
	public ExpandableListView listView;
	public ArrayList<ChapterVO> listViewContent;
	private IdentityVO currentIdentity;

	@Override
	public IdentityVO getCurrentIdentity() {
		return currentIdentity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) { 
			currentIdentity = savedInstanceState.getParcelable("identity");
			listViewContent = savedInstanceState.getParcelableArrayList(CONTENTVIEW); 
		} else {
			currentIdentity = getIntent().getParcelableExtra("identity");
			// Launchers must supply the CONTENTVIEW extra, because afterViews calls size() on this
			// list and fails if it is null.
			listViewContent = getIntent().getParcelableArrayListExtra(CONTENTVIEW);			
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("identity", currentIdentity);
		outState.putParcelableArrayList(CONTENTVIEW, listViewContent);
	}

	/**
	 * Called after view injection
	 */
	@AfterViews
	protected void afterViews() {
		listView.setAdapter(new EvidenceCriteriaListAdapter(getSupportActionBar().getThemedContext(), R.layout.criteria_list_item, listViewContent));
		listView.setEmptyView(findViewById(R.id.emptylistview));
		// Only an empty list starts the element count query. A list passed in or restored is shown
		// as it is, with the empty view covering the case where it stays empty.
		if (listViewContent.size() == 0) {
			startService(new GetContactDiaryElementCountDBIntent(this, currentIdentity));
		}
		listTitle.setText(R.string.diary_elements_list_header1);
		listSubTitle.setText(R.string.diary_elements_list_header2);
		getSupportActionBar().setSubtitle(new StringBuilder(currentIdentity.getSzForename()).append(" ").append(currentIdentity.getSzSurname()));
	}

	@Override
	public void onResume() {
		// One new controller receives all six actions registered below. It is assigned to the
		// inherited receiver field before super.onResume runs.
		receiver = new ContactDiaryElementListActivityController_();
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("getContactDiaryElementCountDB"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("GetContactDiaryElementsDB"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("getCourseNodes"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("getEvidenceCriteria"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("getEvidenceCriteriaDB"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("setEvidenceCriteriasDB"));
	}

	@Override
	// Handles sync option menu click
	public void sync(boolean force) {
		Intent i;
		// Only a forced sync while settings are not offline re-indexes course nodes and then
		// evidence criteria for the user and identity. For example, sync(true) offline or
		// sync(false) starts only IndexContactDiaryElementDBIntent.
		if (force && !getSettings().isOffline()) {
			// Re-index the course structure
			startService(new IndexCourseNodesIntent(
					this, getSettings().getUser(), currentIdentity));
			i = new IndexEvidenceCriteriaIntent(this, getSettings().getUser(), currentIdentity);
		} else {
			i = new IndexContactDiaryElementDBIntent(this, currentIdentity);
		}
		startService(i);
	}	

	@Override
	public void onBackPressed() {
		// The soft keyboard is hidden, and the whole current list is returned with RESULT_OK. A
		// back press therefore never reports cancellation.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Return the current list content as the result.
		Intent i = new Intent().putParcelableArrayListExtra(CONTENTVIEW, listViewContent);
		setResult(RESULT_OK, i);
		finish();
	}
}
