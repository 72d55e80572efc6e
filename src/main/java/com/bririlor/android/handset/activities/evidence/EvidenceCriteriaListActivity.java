/*
 * Activity that shows an expandable list of chapters with evidence criteria for one identity and
 * hands the list back inside an EvidenceVO. The list, the identity and the evidence come from
 * saved state or intent extras. Loading runs through started service intents, whose results arrive
 * as local broadcasts. The controller receiver created in onResume listens for seven actions. Back
 * writes the list into the evidence and returns both with RESULT_OK.
 */
package com.bririlor.android.handset.activities.evidence;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.controller.EvidenceCriteriaListActivityController_;
import com.bririlor.android.handset.controller.IndexCourseNodesIntent;
import com.bririlor.android.handset.controller.db.GetEvidenceCriteriaCountDBIntent;
import com.bririlor.android.handset.controller.db.IndexEvidenceCriteriaDBIntent;
import com.bririlor.android.handset.vo.EvidenceVO;
import com.bririlor.android.handset.vo.courseTemplate.ChapterVO;
import com.bririlor.android.handset.vo.user.IdentityVO;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.criteria_list)
@OptionsMenu(R.menu.sync_menu)
public class EvidenceCriteriaListActivity extends BaseActionBarActivity {

    public static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    
    @ViewById(android.R.id.list)
	public ExpandableListView listView;

    @ViewById(R.id.listTitle)
	public TextView listTitle;

    @ViewById(R.id.listSubTitle)
	public TextView listSubTitle;
    
	/**
	 * Must arrive non-null through "contentView", because afterViews calls size() on it. The same
	 * list is bound to the adapter and returned on back.
	 */
	public ArrayList<ChapterVO> listViewContent;

    public static final String CONTENT = "content";

    
	/**
	 * One key is shared by the intent extra, the saved state and the result intent.
	 */
	public static final String CONTENTVIEW = "contentView";
	
	protected EvidenceVO editedEvidenceVo;
	
	private IdentityVO currentIdentity;
	

	/**
	 * Returns this activity's own identity, taken from the extras or saved state.
	 */
	@Override
	public IdentityVO getCurrentIdentity() {
		return this.currentIdentity;
	}


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		if (savedInstanceState != null) {
			currentIdentity = savedInstanceState.getParcelable("identity");
			editedEvidenceVo = savedInstanceState.getParcelable("edit");
			listViewContent = savedInstanceState.getParcelableArrayList(CONTENTVIEW);
		} else {
			currentIdentity = getIntent().getParcelableExtra("identity");
			editedEvidenceVo = getIntent().getParcelableExtra("edit");
			listViewContent = getIntent().getParcelableArrayListExtra(CONTENTVIEW);
		}
    }
    

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        outState.putParcelable("identity", currentIdentity);
		outState.putParcelable("edit", editedEvidenceVo);
		outState.putParcelableArrayList(CONTENTVIEW, listViewContent);
	}
    


	@SuppressWarnings("unchecked")
	@AfterViews 
    protected void afterViews() {
		// The action bar's themed context styles the rows to match the action bar.
		listView.setAdapter(new EvidenceCriteriaListAdapter(getSupportActionBar().getThemedContext(),R.layout.criteria_list_item , listViewContent));
		listView.setEmptyView(findViewById(R.id.emptylistview));
		// An empty list starts a criteria count query for the identity, and its result comes back
		// as a broadcast.
		if (listViewContent.size()==0){
			startService(new GetEvidenceCriteriaCountDBIntent(this, currentIdentity));
		}
		listTitle.setText(R.string.evidence_criteria_list_header1);
		listSubTitle.setText(R.string.evidence_criteria_list_header2);
		
		// Trainers see the identity's forename and surname as the subtitle. Other users see the
		// course name, and only when they have more than one identity.
		if ("Trainer".equalsIgnoreCase(getSettings().getUser().getSzGroupName())) {
			getSupportActionBar().setSubtitle(new StringBuilder(currentIdentity.getSzForename()).append(" ").append(currentIdentity.getSzSurname()));
		}
		else {
			if (getSettings().getIdentitiesSize() > 1) {
				getSupportActionBar().setSubtitle(currentIdentity.getSzCourseName());
			}
		}
    }

    
	@Override
	public void onResume() {
		// The inherited receiver field is given a new controller before super.onResume runs. The
		// receiver is then registered once per action it handles.
		receiver = new EvidenceCriteriaListActivityController_();
		super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("getEvidenceCriteriaCountDB"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("getEvidenceTypesDB"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("getCourseNodes"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("setCourseNodesDB"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("getEvidenceCriteria"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("getEvidenceCriteriaDB"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("setEvidenceCriteriasDB"));
	}
	
	/**
	 * Method to refresh the content
	 */
	@Override
	public void sync(boolean force) {
		Intent i;
		// A forced sync while online indexes course nodes for the user and identity. Every other
		// case reads criteria from the local database.
		if (force && !getSettings().isOffline()) {
			i = new IndexCourseNodesIntent(this, getSettings().getUser(), currentIdentity); 
		} else {
			i = new IndexEvidenceCriteriaDBIntent(this, currentIdentity);
		}
		startService(i);
	}
	
    protected void storeValues(){
		// The evidence receives the same list object that the adapter shows.
		editedEvidenceVo.setListOfEvidenceCriterias(listViewContent);
    }
    
	/**
	 * On Back Pressed:
	 * Store the values into editedEvidenceVo
	 */
    public void onBackPressed() {
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        storeValues();
        // The result carries both the updated evidence under "edit" and the list under
        // CONTENTVIEW.
        Intent i = new Intent().putExtra("edit", editedEvidenceVo).putParcelableArrayListExtra(CONTENTVIEW, listViewContent);
		setResult(RESULT_OK, i);
		finish();
    }
}
