/*
 * Shows one learner's items as a list, with one section for each entry of evidence_nav_menu. When
 * the layout has no tab host, the action bar's list navigation picks the section and swaps the
 * list fragment. When it has one, tabs, a search box and a detail pane are used instead.
 * currentPageType (1 to 4) decides which index service sync and subSync start and which menu is
 * inflated. Items returned by EvidenceActivity (request code 5) and compose or discard calls from
 * the detail fragment all pass through onActivityResult, which starts the delete, upload or local
 * save services. The page type, identity and selected section survive recreation through the saved
 * instance state.
 */
package com.bririlor.android.handset.activities.evidence;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.controller.EvidenceListActivityController_;
import com.bririlor.android.handset.controller.SetNewEvidenceIntent;
import com.bririlor.android.handset.controller.SetNewObservationIntent;
import com.bririlor.android.handset.controller.db.DeleteEvidenceDBIntent;
import com.bririlor.android.handset.controller.db.IndexEvObsMixDBIntent;
import com.bririlor.android.handset.controller.db.IndexEvidenceDBIntent;
import com.bririlor.android.handset.controller.db.IndexEvidenceSummaryDBIntent;
import com.bririlor.android.handset.controller.db.IndexObservationDBIntent;
import com.bririlor.android.handset.controller.db.SetNewEvidenceDBIntent;
import com.bririlor.android.handset.view.EmptyView_;
import com.bririlor.android.handset.vo.EvidenceVO;
import com.bririlor.android.handset.vo.user.IdentityVO;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.base_frame)
public class EvidenceListActivity extends BaseActionBarActivity implements ActionBar.OnNavigationListener, INewEvidence {

	public static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
	@ViewById(android.R.id.tabhost)
	protected FragmentTabHost mTabHost;
	@ViewById(R.id.tab_content_holder)
	protected LinearLayout contentHolder;
	@ViewById(R.id.content)
	protected FrameLayout tabletViewSelectedContent;
	@ViewById(R.id.tab_search)
	protected SearchView tabSearch;
	@ViewById(R.id.side_nav)
	protected RelativeLayout sideNavView;
	@ViewById(R.id.drawer_switch)
	protected CheckBox drawerSwitch;
	/**
	 * Taken from the "pgType" extra, 1 if absent; only the values 1, 2, 3 and 4 start a service or
	 * inflate a menu.
	 */
	private int currentPageType;
	private IdentityVO currentIdentity;
	/**
	 * One remembered list position per section, sized in afterViews to the number of
	 * evidence_nav_menu entries. getListSelectedIndex and setListSelectedIndex index it by
	 * sectionSelected, so they only work after afterViews and while sectionSelected is in range.
	 */
	protected int[] tabSelectedIndexes;
	/**
	 * Index into evidence_nav_menu of the section shown; it is also passed to the index services
	 * and, on list clicks, as the "evType" extra.
	 */
	protected int sectionSelected;
	/**
	 * Item shown in the tablet detail pane, null when none; onCreateOptionsMenu uses it to decide
	 * whether to offer the edit item.
	 */
	protected EvidenceVO listSelected;
	
	@Override
	public IdentityVO getCurrentIdentity() {
		return currentIdentity;
	}
	
	public int getsectionSelected() {
		return sectionSelected;
	}
	
	public int getListSelectedIndex(){
		return tabSelectedIndexes[sectionSelected];
	}
	
	public void setListSelectedIndex(int val){
		tabSelectedIndexes[sectionSelected] = val;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Saved state wins over the launching intent so recreation keeps the user's section; note
		// the section is read from "evType" in the intent (default 0) but from "index" in the
		// saved bundle.
		if (savedInstanceState != null) {
			currentPageType = savedInstanceState.getInt("pgType");
			currentIdentity = savedInstanceState.getParcelable("identity");
			sectionSelected = savedInstanceState.getInt("index");
		} else {
			currentPageType = getIntent().getIntExtra("pgType",1);
			currentIdentity = getIntent().getParcelableExtra("identity");
			sectionSelected = getIntent().getIntExtra("evType",0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("pgType", currentPageType);
		outState.putParcelable("identity", currentIdentity);
		outState.putInt("index", sectionSelected);
	}

	@Override
	public void onResume() {
		// A new controller goes into the inherited receiver field before super.onResume(), and one
		// receiver is then registered for all seven actions below.
		receiver = new EvidenceListActivityController_();

		super.onResume();

		//Listen for the broadcasts this screen reacts to
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("SetNewEvidence"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("setNewEvidenceDB"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("setEvidenceDB"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("deleteEvidenceDB"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("indexEvidenceDB"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("indexEvObsMixDB"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("IndexEvidenceSummaryDB"));
	}

	@AfterViews
	protected void afterViews() {
		// Sized before either layout set-up, because both paths can lead to code that indexes this
		// array by section.
		tabSelectedIndexes = new int[getResources().getStringArray(R.array.evidence_nav_menu).length];
		// The tab host exists only in the tablet layout, so its absence selects the action bar
		// list navigation.
		if (mTabHost == null)
			showLocalContextActionBar();
		else
			setupTabletView();
		setTitle();
		setBg();
		indicateOffline();
	}

	protected void setTitle() {
		// Trainers (group name "Trainer", any case) outside page type 3 get the learner's full
		// name as title plus the course as subtitle; other users get the course subtitle only when
		// settings hold more than one identity.
		if ("Trainer".equalsIgnoreCase(getSettings().getUser().getSzGroupName()) && currentPageType != 3) {
			getSupportActionBar().setTitle(
					new StringBuilder(currentIdentity.getSzForename()).append(" ").append(currentIdentity.getSzSurname()));
			getSupportActionBar().setSubtitle(currentIdentity.getSzCourseName());
		} else if( getSettings().getIdentitiesSize() > 1)
			getSupportActionBar().setSubtitle(currentIdentity.getSzCourseName());
	}

	/**
	 * Uses list navigation with one entry per section. ArrayAdapter item ids equal positions, so
	 * each selection reaches onNavigationItemSelected with id >= 0 and replaces the list fragment;
	 * setSelectedNavigationItem restores the saved section.
	 */
	private void showLocalContextActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(new ArrayAdapter<String>(actionBar.getThemedContext(), R.layout.actionbar_nav_list_item,
				android.R.id.text1, getResources().getStringArray(R.array.evidence_nav_menu)), this);
		actionBar.setSelectedNavigationItem(sectionSelected);
	}

	/**
	 * Same dispatch as sync, but passes the search phrase on. Page type 3 indexes by the signed-in
	 * user rather than currentIdentity and sends no page type; any other value starts nothing.
	 */
	protected void subSync(String searchPhrase) {
		switch (currentPageType) {
			case 1:
				startService(new IndexEvidenceDBIntent(this, currentIdentity, sectionSelected, currentPageType, searchPhrase));
				break;

			case 2:
				startService(new IndexObservationDBIntent(this, currentIdentity, sectionSelected, currentPageType, searchPhrase));
				break;
			case 3:
				startService(new IndexEvidenceSummaryDBIntent(this, getSettings().getUser(), sectionSelected, searchPhrase));
				break;
			case 4:
				startService(new IndexEvObsMixDBIntent(this, currentIdentity, sectionSelected, currentPageType, searchPhrase));
				break;
		}
	}

	private void setupTabletView() {
		// A submitted query filters the list through subSync, and closing the search box reloads
		// it unfiltered through sync(false); returning false keeps SearchView's default handling.
		tabSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				subSync(s);
				return false;
			}
			@Override
			public boolean onQueryTextChange(String s) {
				return false;
			}
		});
		tabSearch.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				sync(false);
				return false;
			}
		});
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		final String tabs[] = getResources().getStringArray(R.array.evidence_nav_menu);
		// Each tab's tag is its menu string, which is also how onActivityResult later finds the
		// current section's fragment. Each tab gets its own list fragment built from the section
		// index, identity and page type.
		for (int i = 0; i < tabs.length; i++)
			mTabHost.addTab(setIndicator(this, 
					mTabHost.newTabSpec(tabs[i]), R.drawable.tab_indicator_simple_turkoise), EvidenceListFragment_.class, 
					EvidenceListFragment_.initializationBundle(i, currentIdentity, currentPageType));

		mTabHost.setCurrentTab(sectionSelected);
		// Maps the tab tag back to its index and passes id -1. That updates the section and title
		// but skips replacing frameContainer, since the tab host manages its own fragments.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				String tabs[] = getResources().getStringArray(R.array.evidence_nav_menu);
				for(int i=0; i < tabs.length; i++){
					if(tabs[i].equals(tabId)) {
						onNavigationItemSelected(i, -1);
						break;
					}
				}
			}
		});

		//Add in the add/Edit Buttons
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.navbuttons, new EvidenceNavButtons_(), EvidenceNavButtons.class.getSimpleName())
		.commit();
	}
	
	@UiThread
	protected void setBg(){
		// contentHolder is null in layouts without tab_content_holder. setBackground needs API 16
		// (Jelly Bean), so older versions use setBackgroundDrawable.
		if(contentHolder != null){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				contentHolder.setBackground(getResources().getDrawable( R.drawable.bg_tab_evidence) );
			else
				contentHolder.setBackgroundDrawable(getResources().getDrawable( R.drawable.bg_tab_evidence) );
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater menuInflater = getMenuInflater();
		switch (currentPageType) {
		case 1:
		case 2:
		case 4:
			menuInflater.inflate(R.menu.evidence_menu, menu);
			break;
		case 3:
			menuInflater.inflate(R.menu.evidence_summary_menu, menu);
			break;
		}
		
		// The edit item appears only in the tablet layout, on section 0, with an item selected in
		// the detail pane.
		if(tabletViewSelectedContent != null && sectionSelected == 0 && listSelected != null) menuInflater.inflate(R.menu.edit_menu, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		sectionSelected = position;
		// Only list navigation passes a non-negative id; tab changes pass -1 and keep their own
		// fragment.
		if(id > -1)
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.frameContainer, EvidenceListFragment.newInstance(position, currentIdentity, currentPageType), EvidenceListFragment.class.getSimpleName())
			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
			.commit();

		StringBuilder prefix = new StringBuilder();
		// Example: a trainer on page type 2 sees "<forename> <surname> - " followed by the
		// observation label; non-trainers see the label alone.
		if ("Trainer".equalsIgnoreCase(getSettings().getUser().getSzGroupName()) && currentPageType != 3)
			prefix.append(currentIdentity.getSzForename()).append(" ").append(currentIdentity.getSzSurname()).append(" - ");

		switch (currentPageType) {
		case 1:
			getSupportActionBar().setTitle(prefix.append(getResources().getString(R.string.learner_nav_evidece)));
			break;

		case 2:
			getSupportActionBar().setTitle(prefix.append(getResources().getString(R.string.learner_nav_observation)));
			break;
		case 3:
			getSupportActionBar().setTitle(prefix.append(getResources().getString(R.string.learner_nav_summary)));
			break;
		case 4:
			getSupportActionBar().setTitle(prefix.append(getResources().getString(R.string.learner_nav_evobsmix)));
			break;
		}
		
		// Rebuilt because the edit item depends on sectionSelected.
		if(tabletViewSelectedContent != null) ActivityCompat.invalidateOptionsMenu(this);

		return true;
	}

	@OptionsItem(R.id.menu_new_evidence)
	protected void handleComposeNewEvidence(MenuItem item) {
		// Trainers in the tablet layout pick from a popup: entry 0 opens the editor as page type
		// 1, entry 1 as page type 2. Everyone else uses the current page type. evType -1 differs
		// from the -2 used for edits and the section index used for list clicks, and request code
		// 5 routes the result to onActivityResult.
		if ("Trainer".equalsIgnoreCase(getSettings().getUser().getSzGroupName()) && mTabHost != null) {
			new AlertDialog.Builder(this)
			.setItems(getResources().getStringArray(R.array.assessor_new_evid_obs_popup), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						startActivityForResult(
								new Intent(getApplicationContext(), EvidenceActivity_.class)
								.putExtra("identity", currentIdentity)
								.putExtra("pgType", 1)
								.putExtra("evType", -1)
								, 5);
						break;
					case 1:
						startActivityForResult(
								new Intent(getApplicationContext(), EvidenceActivity_.class)
								.putExtra("identity", currentIdentity)
								.putExtra("pgType", 2)
								.putExtra("evType", -1)
								, 5);
						break;
					}
				}
			}).create().show();
		} else {
			startActivityForResult(
				new Intent(getApplicationContext(), EvidenceActivity_.class)
				.putExtra("identity", currentIdentity)
				.putExtra("pgType", currentPageType)
				.putExtra("evType", -1)
				, 5);
		}
	}
	
	@OptionsItem(R.id.action_edit)
	protected void onActionEdit(){
		handleEditEvidence(null);
	}
	
	protected void handleEditEvidence(EvidenceVO selected){
		Intent i = new Intent(getApplicationContext(), EvidenceActivity_.class);
		i.putExtra("identity", currentIdentity);
		i.putExtra("pgType", currentPageType);
		i.putExtra("evType", -2);
		// A null argument (the action bar edit item) edits the item shown in the detail pane.
		if(selected == null)
			i.putExtra("edit", listSelected);
		else
			i.putExtra("edit", selected);
		startActivityForResult(i,5);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 5) {
			
			IdentityVO _identity = null;
			EvidenceVO evidenceVo = null;
			// Stays -100 for any other result code, which then matches no case below.
			int retunPageType = -100;
			
			// RESULT_FIRST_USER marks a saved draft
			if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED || resultCode == RESULT_FIRST_USER) {
				// These three codes need data carrying an "edit" item, and for trainers that
				// item's owner becomes the identity saved locally.
				evidenceVo = data.getParcelableExtra("edit");

				if ("Trainer".equalsIgnoreCase(getSettings().getUser().getSzGroupName()))
					_identity = evidenceVo.getOwner();
				else
					_identity = currentIdentity;
				// Without a "pgType" the value falls back to 1 and the item goes through
				// SetNewEvidenceIntent.
				retunPageType = data.getIntExtra("pgType", 1);
			}

			switch (resultCode) {
			case RESULT_CANCELED:
				startService(new DeleteEvidenceDBIntent(this,evidenceVo) );
				Toast.makeText(this, R.string.toast_sending_item_deleted, Toast.LENGTH_SHORT).show();
				break;
			case RESULT_OK:
				// Example: pgType 2 starts SetNewObservationIntent, then SetNewEvidenceDBIntent.
				// pgType 4 matches neither case, so the item is only stored locally.
				switch (retunPageType) {
					case 1:
						startService(new SetNewEvidenceIntent(this, getSettings().getUser(), evidenceVo));
						break;
						
					case 2:
						startService(new SetNewObservationIntent(this, getSettings().getUser(), evidenceVo));
						break;
				}
				startService(new SetNewEvidenceDBIntent(this, _identity, evidenceVo));
				
				Toast.makeText(this, R.string.toast_sending_sending, Toast.LENGTH_LONG).show();
				break;
			case RESULT_FIRST_USER:
				// Finds the current section's tab fragment by its menu-string tag; the phone
				// layout tags its fragment with the class name, so there ef is null. The list is
				// emptied before the draft is stored.
				String tag = getResources().getStringArray(R.array.evidence_nav_menu)[getsectionSelected()];
				EvidenceListFragment ef = (EvidenceListFragment)getSupportFragmentManager().findFragmentByTag(tag);
				if(ef != null) {
					ef.listViewContent.clear();
					((BaseAdapter)ef.listView.getAdapter()).notifyDataSetChanged();
				}
				
				startService(new SetNewEvidenceDBIntent(this, _identity, evidenceVo));
				
				Toast.makeText(this, R.string.toast_sending_draft_saved, Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	/**
	 * Unfiltered counterpart of subSync, with the same choice of service per page type.
	 */
	@Override
	public void sync(boolean force) {
		switch (currentPageType) {
		case 1:
			startService(new IndexEvidenceDBIntent(this, currentIdentity, sectionSelected, currentPageType));
			break;

		case 2:
			startService(new IndexObservationDBIntent(this, currentIdentity, sectionSelected, currentPageType));
			break;
			
		case 3:
			startService(new IndexEvidenceSummaryDBIntent(this, getSettings().getUser(), sectionSelected));
			break;
			
		case 4:
			startService(new IndexEvObsMixDBIntent(this, currentIdentity, sectionSelected, currentPageType));
			break;
		}
	}
	
	/**
	 * Handles the functionality to either open the Evidence Activity
	 * or change the detail section of the tablet view
	 */
	public void listItemClick(EvidenceVO evidenceVo){
		// Without a detail pane, a tap opens the editor with the section as "evType"; taps in
		// section 1 do nothing.
		if(tabletViewSelectedContent == null) { //Open Evidence activity
			if(sectionSelected != 1){
				Intent i = new Intent(getApplicationContext(), EvidenceActivity_.class);
				i.putExtra("identity", currentIdentity);
				i.putExtra("pgType", currentPageType);
				i.putExtra("evType", sectionSelected);
				i.putExtra("edit", evidenceVo );
				startActivityForResult(i,5);
			}
		} else {
			//if the previous selected object does not equals the current selected one
			if(listSelected != evidenceVo){
				listSelected = evidenceVo;
				// The edit item depends on the selection (see onCreateOptionsMenu), so the menu is
				// rebuilt.
				ActivityCompat.invalidateOptionsMenu(this);
				// A null selection clears the pane with an empty view, tagged like the detail
				// fragment so the next replace targets the same slot.
				if(evidenceVo == null)
					getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, new EmptyView_(),EvidenceFragment.class.getSimpleName())
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commit();
				else
					getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, EvidenceFragment.newInstance(currentIdentity, currentPageType, sectionSelected, evidenceVo),EvidenceFragment.class.getSimpleName())
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commit();
			}
		}
	}
	
	/**
	 * Handles evidence composition from the EvidenceFragment
	 */
	@Override
	public void handleCompose(EvidenceVO editedEvidenceVo){
		// Packs the edited item as EvidenceActivity would and goes straight to onActivityResult,
		// so uploads and the local save follow the same path.
		Intent i = new Intent();
		i.putExtra("edit", editedEvidenceVo);
		// The compose path is treated as RESULT_OK with the page type EvidenceActivity returns: 2
		// when an observation date is set and 1 otherwise.
		i.putExtra("pgType", editedEvidenceVo.getDtObservation() != null ? 2 : 1);
		onActivityResult(5, RESULT_OK, i);
	}
	
	/**
	 * Handles discard functionality from the EvidenceFragment
	 */
	@Override
	public void handleDiscard(EvidenceVO editedEvidenceVo){
		// Goes through the RESULT_CANCELED branch, which deletes the item locally and shows the
		// deleted toast.
		Intent i = new Intent();
		i.putExtra("edit", editedEvidenceVo);
		onActivityResult(5, RESULT_CANCELED, i);
	}
	
	@CheckedChange(R.id.drawer_switch)
	protected void hadleDrawerSwitch(CompoundButton button, boolean isChecked){
		// Checked places the side navigation at x = 0. Unchecked shifts it left by its width minus
		// 70 pixels, e.g. a width of 300 gives x = -230, leaving its right 70 pixels on screen.
		if(isChecked) {
			sideNavView.setX(0);
			drawerSwitch.setText(R.string.tablet_drawer_hide);
		} else {
			sideNavView.setX((-sideNavView.getWidth() + 70));
			drawerSwitch.setText(R.string.tablet_drawer_show);
		}
	}
	
}
