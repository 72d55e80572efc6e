/*
 * Shows help pages chosen from a dropdown list in the action bar. Each new selection swaps a page
 * fragment into the help container. onCreate restores the selected position or starts at -1, and
 * onSaveInstanceState writes it back under the same key. Each time the options menu is built, list
 * navigation is installed only while the navigation drawer is closed. The listener then picks the
 * page file for the user's group by list position.
 */
package com.bririlor.android.handset.activities.help;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.ArrayAdapter;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.navDrawer.NavDrawerContentFragment;
import com.bririlor.android.handset.navDrawer.NavDrawerFragment_;

import org.androidannotations.annotations.EFragment;

/**
 * Fragment presenting the help pages.
 * 
 * 
 */
@EFragment(R.layout.help_fragment)
public class HelpFragment extends NavDrawerContentFragment {

	/**
	 * Remember the position of the selected item.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	/**
	 * Position of the selected help page in the action bar list navigation.
	 */
	private int mCurrentSelectedPosition;

	/**
	 * Looked up by id in onCreateOptionsMenu and cached there; while it stays null the action bar
	 * is left untouched.
	 */
	private NavDrawerFragment_ mNavigationDrawerFragment;

	private ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// With no saved state the position is -1, which matches no list position, so the first
		// selection after a fresh start always differs and loads a page.
		if (savedInstanceState != null) {
			mCurrentSelectedPosition = savedInstanceState
					.getInt(STATE_SELECTED_POSITION);
		} else mCurrentSelectedPosition = -1;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu,
	 * android.view.MenuInflater)
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The drawer is looked up again on each menu build until found, so a drawer added after
		// this fragment is still picked up.
		if (mNavigationDrawerFragment == null)
			mNavigationDrawerFragment = (NavDrawerFragment_) getFragmentManager()
					.findFragmentById(R.id.navigation_drawer);
		if (mNavigationDrawerFragment != null) {
			// The title shows only while the drawer is open, and list navigation is set up only
			// when it is closed, so the two never compete for the bar.
			if (actionBar == null)
				actionBar = getActionBar();
			// Set up the dropdown list navigation in the action bar.
			actionBar.setDisplayShowTitleEnabled(mNavigationDrawerFragment
					.isDrawerOpen());
			if (mNavigationDrawerFragment.isDrawerOpen()) {
				// Not visible
			} else {
				// Visible
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
				// Labels come from the all_label_help array while the listener indexes the group's
				// file array by the same position, so each file array needs at least as many
				// entries as there are labels.
				actionBar.setListNavigationCallbacks(new ArrayAdapter<String>(actionBar
						.getThemedContext(), R.layout.actionbar_nav_list_item,
						android.R.id.text1, getActivity().getResources()
								.getStringArray(R.array.all_label_help)), navigationListener);
				actionBar.setSelectedNavigationItem(mCurrentSelectedPosition);
			}
		}
	}

	ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {

		@Override
		public boolean onNavigationItemSelected(int position, long itemId) {
			// Reselecting the page already shown does nothing, so the current page fragment is not
			// replaced.
			if (mCurrentSelectedPosition != position) {
				mCurrentSelectedPosition = position;
				// Users in the Candidate group get pages from the candidate file array; every
				// other group gets the assessor file array.
				getActivity().getSupportFragmentManager()
						.beginTransaction()
						.replace(
								R.id.helpContainer,
								HelpListFragment
										.newInstance(getActivity()
												.getResources()
												.getStringArray(
														"Candidate"
																.equals(((BaseActionBarActivity) getActivity())
																		.getSettings()
																		.getUser()
																		.getSzGroupName()) ? R.array.candidate_file_help
														: R.array.assessor_file_help)[position]))
						.commit();
			}
			return true;
		}
	};

}
