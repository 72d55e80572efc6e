/*
 * Base fragment for one drawer section. It takes its section position from the arguments, keeps it
 * in saved state and reports it to the host WrapperActivity on attach. It gives subclasses the
 * host's action bar and settings. When the menu has an action_search item, it sets up a
 * SearchView: on API 11 and later it is bound to the activity's searchable configuration. On older
 * versions this fragment becomes the query listener. The host must be a WrapperActivity, and an
 * ActionBarActivity for getActionBar.
 */
package com.bririlor.android.handset.navDrawer;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.WrapperActivity;
import com.bririlor.android.handset.util.Settings;

public class NavDrawerContentFragment extends Fragment implements android.support.v7.widget.SearchView.OnQueryTextListener {

    /**
     * Used as the key in both the argument bundle and the saved-state bundle.
     */
    public static String POSITION = "position";

    protected int position;
    protected SearchView searchView;
    protected SearchView.OnCloseListener zeroSearchQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        restoreSavedInstanceState(savedInstanceState);
        super.onCreate(savedInstanceState);
        // A retained instance survives activity recreation, so the saved bundle mostly matters
        // when the fragment itself is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt(POSITION, position);
    }

    private void restoreSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(POSITION);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Overwrites any restored position on every attach. The fragment must be created with an
        // argument bundle, and a missing key gives position 0.
        position = getArguments().getInt(POSITION);
        ((WrapperActivity) activity).onSectionAttached(position);
    }

    protected ActionBar getActionBar() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    protected Settings getSettings() {
        return ((WrapperActivity) getActivity()).getSettings();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // action_search exists on certain activities
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem == null) {
            super.onCreateOptionsMenu(menu, inflater);
        } else {
            // Only the pre-Honeycomb branch registers this fragment as the query listener, so the
            // two onQueryText methods are called only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // API 11+
                searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
                SearchManager searchManager =
                        (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                searchView.setIconifiedByDefault(true);
            } else {
                searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
                searchView.setOnQueryTextListener(this);
                searchView.setQueryHint("...");

            }
            // zeroSearchQuery stays null unless a subclass assigns it before the menu is built.
            searchView.setOnCloseListener(zeroSearchQuery);

            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning true marks the submit as handled, so the SearchView does not run its default
        // action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text returns false, which leaves the SearchView its default handling. Any other
        // text changes the hint and reports the change as handled.
        if (newText.isEmpty())
            return false;
        else {
            searchView.setQueryHint("call..");
        }
        return true;
    }
}
