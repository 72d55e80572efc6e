/*
 * The host activity adds the fragment, which builds its list in onCreateView from
 * WrapperActivity's drawer entries. The host then calls setUp to link the DrawerLayout and the
 * toggle. Every tap runs through selectItem, which checks the row, closes the drawer and reports
 * the position through NavigationDrawerCallbacks. mCurrentSelectedPosition survives recreation
 * through the saved state and is replayed by setUp, so setUp must run after onCreateView has made
 * the list.
 */
package com.bririlor.android.handset.navDrawer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.WrapperActivity;
import com.bririlor.android.handset.activities.home.HomeNavItem;

/**
 * The navigation drawer of WrapperActivity: lists its drawer entries, reports a tapped entry to
 * the activity and owns the action bar toggle that opens and closes the drawer. The layout and
 * WrapperActivity name its subclass NavDrawerFragment_.
 */
public class NavDrawerFragment extends Fragment {

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Implemented by the activity that hosts the drawer.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    /**
     * The last selected entry shown in the container; entries that start an activity don't
     * change it.
     */
    private int mCurrentSelectedPosition = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement NavigationDrawerCallbacks, and onCreateView also casts it to
        // WrapperActivity; a host that is neither fails here or there with a ClassCastException.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Brings back the position that onSaveInstanceState stored, so setUp selects the same
        // entry again after recreation.
        if (savedInstanceState != null)
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        // Without this, onOptionsItemSelected never sees the home button tap that the toggle turns
        // into opening or closing the drawer.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = new ListView(getActivity());
        mDrawerListView.setBackgroundResource(android.R.color.background_light);
        // Single choice keeps exactly one row highlighted; selectItem and resetSelectItem move the
        // highlight with setItemChecked.
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setAdapter(new NavDrawerAdapter(getActivity(), R.layout.navdrawer_row, android.R.id.text1,
                ((WrapperActivity) getActivity()).getNavDrawerList()));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return mDrawerListView;
    }

    /**
     * Called by the activity once its views exist: ties the toggle to the drawer and shows the
     * selected entry.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // The two string ids are the accessibility descriptions the toggle uses for opening and
        // closing.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.tablet_drawer_show, R.string.tablet_drawer_hide) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Rebuilds the action bar menu, so the host can show different items while the
                // drawer is open by asking isDrawerOpen.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Posted, so that syncState runs after the current layout pass, once the DrawerLayout
        // knows whether it is open; run at once, it could show the wrong indicator.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        // Replays the saved position, which also makes the host show that entry; because
        // mDrawerLayout is already set by this point, the drawer closes as well.
        selectItem(mCurrentSelectedPosition);
    }

    public boolean isDrawerOpen() {
        // False before setUp, while no drawer is linked yet.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Checks the last entry shown in the container again, after an entry that started an
     * activity.
     */
    public void resetSelectItem() {
        if (mDrawerListView != null)
            mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
    }

    private void selectItem(int position) {
        // The position is kept unless the row is a HomeNavItem. For example, with 2 selected, a
        // tap on a HomeNavItem at 4 checks row 4 but leaves mCurrentSelectedPosition at 2, and
        // resetSelectItem restores 2 later.
        if (!HomeNavItem.class.isInstance(mDrawerListView.getItemAtPosition(position)))
            mCurrentSelectedPosition = position;
        mDrawerListView.setItemChecked(position, true);
        // Null only before setUp; in that case just the check and the callback happen.
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        mCallbacks.onNavigationDrawerItemSelected(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the remembered position is saved, never a row that was checked briefly by a
        // HomeNavItem tap.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button tap; every other item goes on to the normal
        // handling, as does every tap before setUp.
        return (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }
}
