/*
 * Builds the home screen, choosing a Trainer or a candidate layout from the user's group; a layout
 * with a view pager is the tablet variant with carousel pages and tabs of pinned lists. Otherwise
 * a recent-evidence list may be shown. The list content, the selected carousel page and an edited
 * note survive recreation through the saved state, and on stop the note is handed to a database
 * service. sync chooses between a server refresh, throttled by a timestamp in shared preferences,
 * and loading cached data. It runs on creation when there is no content, from the sync menu item
 * and on return from an evidence summary.
 */
package com.bririlor.android.handset.activities.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.activities.WrapperActivity;
import com.bririlor.android.handset.activities.contactdiary.ContactDiaryListActivity_;
import com.bririlor.android.handset.activities.evidence.EvidenceListActivity_;
import com.bririlor.android.handset.activities.home.extras.HomeCandidateRecentEvidenceAdapter;
import com.bririlor.android.handset.activities.home.extras.PinnedTabListFragment_;
import com.bririlor.android.handset.activities.messages.MessageListActivity_;
import com.bririlor.android.handset.controller.IndexCandidateIntent;
import com.bririlor.android.handset.controller.IndexCourseIntent;
import com.bririlor.android.handset.controller.IndexMessageIntent;
import com.bririlor.android.handset.controller.db.GetCandidateCountDBIntent;
import com.bririlor.android.handset.controller.db.GetEvidenceSummaryCountDBIntent;
import com.bririlor.android.handset.controller.db.GetMessagesCountDBIntent;
import com.bririlor.android.handset.controller.db.IndexCandidateDBIntent;
import com.bririlor.android.handset.controller.db.IndexCourseDBIntent;
import com.bririlor.android.handset.controller.db.IndexPinnedCandidatesDBIntent;
import com.bririlor.android.handset.controller.db.SetCandidateNoteDBIntent;
import com.bririlor.android.handset.navDrawer.NavDrawerContentFragment;
import com.bririlor.android.handset.util.Settings;
import com.bririlor.android.handset.vo.EvidenceVO;
import com.bririlor.android.handset.vo.MessageVO;
import com.bririlor.android.handset.vo.user.UserNoteVO;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

/**
 * Fragment containing the elements of the homepage.
 * 
 */
@EFragment
public class HomeFragment extends NavDrawerContentFragment {

	/**
	 * Key of the displayed list content in the arguments and in the saved state.
	 */
	public static final String CONTENT = "content";

	@ViewById(R.id.home_nav_list)
	protected ListView mHomeNavListView;
	@ViewById(R.id.recent_list)
	public ListView cRecentList;
	@ViewById(R.id.notes_text)
	protected EditText noteView;
	@ViewById(R.id.profilePhoto)
	protected ImageView profilePhoto;
	@ViewById(R.id.assessor_home_name)
	protected TextView aUserName;
	@ViewById(R.id.candidate_home_name)
	protected TextView cUserName;
	@ViewById(R.id.home_candidate_usertile)
	protected LinearLayout candidateUsertile;
	@ViewById(R.id.home_assesor_usertile)
	protected LinearLayout assesorUsertile;
	@ViewById(R.id.viewpager)
	public ViewPager mViewPager;

	private Settings mSettings;
	protected static final String TAG = HomeFragment.class.getSimpleName();
	/**
	 * List of pinned candidates, to be displayed in the assessor perspective, or list of recent evidence, for the candidate perspective.
	 */
	public ArrayList listViewContent;
	/**
	 * Saved-state key for the carousel page last selected, which afterViews restores through
	 * setCurrentItem.
	 */
	public static final String CANDIDATES_TV_SELECTED_PAGE = "csp";
	private static final String NOTE = "note";
	protected FragmentTabHost mTabHost;
	/**
	 * Not assigned in this class, so it keeps its default of 0 unless a subclass sets it;
	 * setupTabletView uses it as both the initial tab and each tab's argument.
	 */
	protected int sectionSelected;

	private int candidatesTileViewSelectedPage = 0;
	/**
	 * Stays null until the note text changes or setNote runs; null means there is nothing to save
	 * in onSaveInstanceState or onStop.
	 */
	protected String Snote;
	protected int listOrder = 0;

	protected SharedPreferences _sp;

	public int getListOrder() {
		return listOrder;
	}

	public int getsectionSelected() {
		return sectionSelected;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Read here because onCreateView and afterViews both depend on the user held in these
		// settings.
		mSettings = ((BaseActionBarActivity) getActivity()).getSettings();
		if (savedInstanceState != null) {
			// Saved state takes priority over the creation arguments, so a recreated fragment
			// keeps the list it last showed.
			listViewContent = savedInstanceState.getParcelableArrayList(CONTENT);
			Snote = savedInstanceState.getString(NOTE);
			candidatesTileViewSelectedPage = savedInstanceState.getInt(CANDIDATES_TV_SELECTED_PAGE);
		} else {
			listViewContent = getArguments().getParcelableArrayList(CONTENT);
		}
		// When neither source had a list, an empty one is used and sync(false) loads data, which
		// still comes from the local database if the last refresh is recent.
		if (listViewContent == null) {
			// Pinned List can't be null
			listViewContent = new ArrayList();
			// populate pinned list in DB and refresh
			sync(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView_;
		// Only the exact group name Trainer gets the assessor layout; every other group, including
		// a null name, gets the candidate layout.
		if ("Trainer".equals(mSettings.getUser().getSzGroupName()))
			contentView_ = inflater.inflate(R.layout.home_assessor, container, false);
		else contentView_ = inflater.inflate(R.layout.home_candidate, container, false);
		mViewPager = (ViewPager) contentView_.findViewById(R.id.viewpager);
		// Only layouts with a view pager carry the tab host, so the pager's presence selects the
		// tablet setup.
		if(mViewPager != null){
			// Save a reference to mTabHost
			if(mTabHost == null) mTabHost = (FragmentTabHost) contentView_.findViewById(android.R.id.tabhost);
			// Setup Tabs for /tablet layout-
			setupTabletView();
			
		}

		return contentView_;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list is stored whole, so a restored fragment has content and onCreate does not sync
		// again.
		outState.putParcelableArrayList(CONTENT, listViewContent);
		outState.putInt(CANDIDATES_TV_SELECTED_PAGE, candidatesTileViewSelectedPage);
		// Writing the note only when set keeps a restored Snote null if the user never edited it.
		if(Snote != null) outState.putString(NOTE, Snote);

	}

	// reset mTabHost instance
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the tab host along with the view makes the next onCreateView look it up in the
		// new layout instead of reusing one bound to destroyed views.
		mTabHost = null;
	}

	@Override
	public void onStop() {
		super.onStop();
		//save note if it has been modified, unless the user has just logged out
		if (Snote != null && mSettings.getUser() != null) {
			// The note is stored against both the user and the identity selected at this moment,
			// and a database service writes it.
			UserNoteVO note = new UserNoteVO(mSettings.getUser(), mSettings.getCurrentIdentity(), Snote);
			getActivity().startService(new SetCandidateNoteDBIntent(getActivity(), mSettings.getUser(), note));
		}

	}

	@AfterViews
	protected void afterViews() {
		if (mHomeNavListView != null) {
			// Layouts without this list leave the field null, so the adapter is set only where the
			// list exists.
			mHomeNavListView.setAdapter(new HomeNavAdapter(getActionBar()
					.getThemedContext(), R.layout.base_nav_row, android.R.id.text1, mSettings.getHomeViewList()));
		}
		StringBuilder sb = new StringBuilder(mSettings.getUser().getSzForename()).append(" ").append(mSettings.getUser().getSzSurname());
		// Putting the saved note back fires the text-change handler, which sets Snote to the same
		// value.
		if(Snote != null) noteView.setText(Snote);

		// Candidates always get their tile; other users get theirs only when the assessor tile
		// exists in the inflated layout.
		if ("Candidate".equals(mSettings.getUser().getSzGroupName()) ) {
			candidateUsertile.setVisibility(View.VISIBLE);
			cUserName.setText(sb.toString());
		} else if (assesorUsertile != null){
			assesorUsertile.setVisibility(View.VISIBLE);
			aUserName.setText(sb.toString());
		}
		if (mViewPager != null) {
			// The adapter shares listViewContent by reference, so changes to that list reach the
			// pages once the adapter is notified.
			mViewPager.setAdapter(new CarouselPageAdapter(getFragmentManager(), listViewContent, getResources().getInteger(R.integer.items_per_page), mSettings.getUser()
					.getCredentials().getRemoteUrl()));
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageSelected(int i) {
					// Tracked so that onSaveInstanceState can restore the same page after
					// recreation.
					candidatesTileViewSelectedPage = i;
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			mViewPager.setCurrentItem(candidatesTileViewSelectedPage);
		} else if (cRecentList != null) {
			cRecentList.setAdapter(new HomeCandidateRecentEvidenceAdapter(getActivity(), R.layout.candidate_home_recentlist_itemrenderer, listViewContent));
			cRecentList.setEmptyView(getActivity().findViewById(R.id.emptylistview));
		}

		// The avatar is fetched only when it is non-empty and the layout has a photo view; the
		// full URL is the remote base URL followed by the avatar value.
		if (mSettings.getCurrentIdentity() != null && mSettings.getCurrentIdentity().getAvatar() != null && ! mSettings.getCurrentIdentity().getAvatar().isEmpty() && profilePhoto != null) {
			((WrapperActivity)getActivity()).getImageFetcher().loadImage(mSettings.getUser().getCredentials().getRemoteUrl()+mSettings.getCurrentIdentity().getAvatar(), profilePhoto);
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		//After an orientation change update course details for candidate
		if("Candidate".equals(mSettings.getUser().getSzGroupName())) {
			// isOrientationJustChanged limits this reload to recreation after rotation, and it
			// runs only on layouts with the recent list.
			if(cRecentList != null && ((BaseActionBarActivity)getActivity()).isOrientationJustChanged()) {
				((WrapperActivity)getActivity())
					.updateCourseDetails(mSettings.getCurrentIdentity(),
							mSettings.getIdentitiesSize(), getActivity());
			}
		}
	}

	private void setupTabletView() {
		// FragmentTabHost needs setup before any tab is added; tab content goes into
		// realtabcontent and is managed by the activity's fragment manager.
		mTabHost.setup(getActivity(), getActivity().getSupportFragmentManager(), R.id.realtabcontent);
		String[] tabs = getResources().getStringArray(R.array.assessor_home_tabs);

		for (int i = 0; i < tabs.length; i++) {
				// Every tab gets the same arguments, the selected section and the remote URL, and
				// differs only by its label tag.
				mTabHost.addTab(BaseActionBarActivity.setIndicator(getActivity(), mTabHost.newTabSpec(tabs[i]), R.drawable.tab_indicator_simple), PinnedTabListFragment_.class,
						PinnedTabListFragment_.initializationBundle(getsectionSelected(), mSettings.getUser().getCredentials().getRemoteUrl()));
		}
		mTabHost.setCurrentTab(getsectionSelected());
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				int idx;
				String[] tabs = getResources().getStringArray(R.array.assessor_home_tabs);

				for (idx = 0; idx < tabs.length; idx++) {
					if (tabs[idx].equals(tabId)) break;
				}

			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu,
	 * android.view.MenuInflater)
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The pager layout adds search to the sync menu, and the search close listener reloads the
		// full candidate list from the database with argument 0.
		if (mViewPager != null) {
			inflater.inflate(R.menu.sync_n_search_menu, menu);
			
			zeroSearchQuery = new SearchView.OnCloseListener() {

				@Override
				public boolean onClose() {
					// Back to full pinned candidate list
					getActivity().startService(
							new IndexCandidateDBIntent(getActivity(), mSettings.getUser(), 0));
					return false;
				}
			};

		} else {
			inflater.inflate(R.menu.sync_menu, menu);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_sync:
				// A sync started from the menu is forced, so it ignores the stored refresh time.
				sync(true);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	protected SharedPreferences getSP() {
		// Loaded once on first use, then reused for both the timestamp read and the timestamp
		// write in sync.
		if (_sp == null) {
			_sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		}
		return _sp;
	}
	
	public void sync(boolean force) {
		// A missing timestamp reads as 0, which makes the elapsed span the whole current epoch
		// time in milliseconds.
		long ts = getSP().getLong("HomeFragment", 0);
		long time = System.currentTimeMillis();
		// Refresh from the server at most once an hour unless forced
		if (time - ts > BaseActionBarActivity.DATA_LIFETIME || force) {
			// In offline mode even a forced sync falls through to the local path below. Otherwise
			// the refresh time is saved before any service starts, so calls within the lifetime
			// take the local path whatever this refresh returns.
			if (!mSettings.isOffline()) {
				// Offline sync not activated
				getSP().edit().putLong("HomeFragment", time).commit();
				//Manage content of the download folder
				((WrapperActivity) getActivity()).getImageFetcher().clearCache();
				if ("Trainer".equals(mSettings.getUser().getSzGroupName())) {
					/* If assessor activity, refresh pinned list from API side*/
					getActivity().startService(new IndexCandidateIntent(getActivity(), mSettings.getUser()));
				} else {
					/* If Candidate side refresh content of Home tabs*/
					getActivity().startService(new IndexCourseIntent(getActivity(), mSettings.getUser()));
				}
				// & check for messages
					getActivity().startService(new IndexMessageIntent(getActivity(), mSettings.getUser()));
				// Returning here skips the local reads, including the message count from the
				// database.
				return;
			}
		}
		//if not refreshed try to recover locally saved data
		if ("Trainer".equals(mSettings.getUser().getSzGroupName())) {
			// Trainers load counts from the database; evidence counts are loaded only where the
			// recent list exists, and the pinned list only on the pager layout.
			getActivity().startService(new GetCandidateCountDBIntent(getActivity(), mSettings.getUser()));
			if(cRecentList != null) getActivity().startService(new GetEvidenceSummaryCountDBIntent(getActivity(), mSettings.getUser()));
			if (mViewPager != null)  // On Tablet refresh content of Pin Fragments
				/* Retrieve locally stored pinned list from db*/
				getActivity().startService(new IndexPinnedCandidatesDBIntent(getActivity(), getSettings().getUser(), 0));
		} else {
			// Non-trainers still fetch courses from the server when online, even inside the
			// refresh lifetime; only offline mode reads them from the database.
			if(mSettings.isOffline()) getActivity().startService(new IndexCourseDBIntent(getActivity(), mSettings.getUser()));
			else getActivity().startService(new IndexCourseIntent(getActivity(), mSettings.getUser()));
		}
		// The message count is read locally on every path that reaches this point.
		getActivity().startService(new GetMessagesCountDBIntent(getActivity(), mSettings.getUser()));

	}

	@Click(R.id.candidate_details)
	protected void candidateDetailsClick(View view) {
		if ("Trainer".equals(mSettings.getUser().getSzGroupName())) {
		}
	}

	@ItemClick(R.id.home_nav_list)
	protected void homeNavItemClick(int position) {
		Intent i = null;
		// Positions 0 to 2 open evidence summaries with the position as the evidence type; request
		// code 7 makes onActivityResult run sync(false) on return.
		switch (position) {
			case 0:
			case 1:
			case 2:
				i = new Intent(getActivity(), EvidenceListActivity_.class);
				i.putExtra("pgType", EvidenceVO.PAGE_TYPE_SUMMARY);
				i.putExtra("evType", position);
				startActivityForResult(i, 7);
				return;
				
			// Position 3 falls through to default, which starts the message list with the received
			// message type.
			case 3:
				i = new Intent(getActivity(), MessageListActivity_.class);
				i.putExtra("msgType", MessageVO.MESSAGE_TYPE_RECEIVED);
			default:
				startActivity(i);
				return;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code counts, so leaving a summary by going back still syncs, and sync(false)
		// stays local within the refresh lifetime.
		if (requestCode == 7) {
			this.sync(false);
		}
	}
	
	@Click(R.id.evNavButton)
	protected void goEvidence(View clickedView) {
		// Unlike the navigation bar fragment, these handlers open their screens with default
		// animation and without checking which screen is current.
		startActivity(new Intent(getActivity(), EvidenceListActivity_.class)
					.putExtra("identity", mSettings.getCurrentIdentity()));
	}
	
	@Click(R.id.msgNavButton)
	protected void goMessage(View clickedView) {
		startActivity(new Intent(getActivity(), MessageListActivity_.class)
					.putExtra("identity", mSettings.getCurrentIdentity()));
	}
	
	@Click(R.id.diaryNavButton)
	protected void goDiary(View clickedView) {
		startActivity(new Intent(getActivity(), ContactDiaryListActivity_.class)
					.putExtra("identity", mSettings.getCurrentIdentity()));
	}
	
	@TextChange(R.id.notes_text)
	protected void noteChanged() {
		// Every edit replaces Snote, so any change, even one back to the original text, makes
		// onStop save the note.
		Snote = noteView.getText().toString();
	}

	/**
	 * @param note observation for candidate as written by assessor to be stored in local cache.
	 */
	public void setNote(String note) {
		// Setting the text also fires noteChanged, which assigns the same value; noteView must
		// already be bound when this is called.
		Snote = note;
		noteView.setText(Snote);
	}

}
