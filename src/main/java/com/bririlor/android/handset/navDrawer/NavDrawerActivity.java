/*
 * Abstract base activity that wires a slide-out navigation drawer to the action bar. Subclasses
 * supply a configuration giving view ids, adapter, item array, shadow and accessibility strings,
 * and they handle the chosen item. onCreate only enables the home button, and afterViews does the
 * drawer setup once the views are in place. It finds the drawer views, attaches the adapter and
 * click listener, and installs a toggle that swaps the action bar title between the drawer title
 * and the current section title. A row click runs drawerSelectedItem, which checks the row,
 * refreshes the adapter, notifies the subclass, retitles and closes the drawer.
 */
package com.bririlor.android.handset.navDrawer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bririlor.android.handset.activities.BaseActionBarActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EBean;

@EBean
public abstract class NavDrawerActivity extends BaseActionBarActivity {
    private static final String TAG = NavDrawerActivity.class.getSimpleName();

    /**
     * Set once in afterViews; initDrawerShadow and drawerSelectedItem read it, so they must not
     * run before that.
     */
    protected NavDrawerActivityConfiguration navConf;

    protected ActionBarDrawerToggle mDrawerToggle;
    private View leftDrawer;
    private DrawerLayout mDrawerLayout;
    protected ListView slideMenuList;
    /**
     * mDrawerTitle is the activity title captured at setup and shown while the drawer is open;
     * mTitle is the section title restored when it closes.
     */
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        //INIT ACTIVITY HERE BUT VIEWS AFTERME
    }

    @AfterViews
    public void afterViews() {
        mTitle = mDrawerTitle = getTitle();
        navConf = getNavDrawerConfiguration();

        leftDrawer = findViewById(navConf.getLeftDrawerId());
        mDrawerLayout = (DrawerLayout) findViewById(navConf.getDrawerLayoutId());
        slideMenuList = (ListView) findViewById(navConf.getLeftDrawerListId());

        slideMenuList.setAdapter(navConf.getBaseAdapter());
        // Scrolls the list so the second row is at the top; it does not check that row.
        slideMenuList.setSelection(1);

        slideMenuList.setOnItemClickListener(new DrawerItemClickListener());
        // Needs mDrawerLayout and navConf, so it must stay after the lookups above.
        initDrawerShadow();

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                navConf.getDrawerOpenDesc(), navConf.getDrawerCloseDesc()) {
            @Override
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
                // Rebuilds the options menu so it can reflect the drawer state.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    protected abstract NavDrawerActivityConfiguration getNavDrawerConfiguration();

    protected void initDrawerShadow() {
        mDrawerLayout.setDrawerShadow(navConf.getDrawerShadow(), GravityCompat.START);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // mDrawerToggle is created in afterViews, so that must have run before this and
        // onConfigurationChanged.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    protected DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    protected ActionBarDrawerToggle getDrawerToggle() {
        return mDrawerToggle;
    }

    protected abstract void onNavItemSelected(final INavDrawerItem navDrawerItem);

    /**
     * The position indexes navConf.getNavItems() directly, so that array must be in the same order
     * as the adapter rows.
     */
    protected void drawerSelectedItem(final int position) {
        final INavDrawerItem selectedItem = navConf.getNavItems()[position];

        slideMenuList.setItemChecked(position, true);
        //update list adapter state
        ((BaseAdapter) slideMenuList.getAdapter()).notifyDataSetChanged();
        onNavItemSelected(selectedItem);

        // A zero label resource means there is none. An item built from a String label keeps 0, so
        // the title is left as onNavItemSelected set it.
        if (selectedItem.getLabelRes() != 0) setTitle(selectedItem.getLabelRes());
        mDrawerLayout.closeDrawer(leftDrawer);
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            drawerSelectedItem(position);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    public abstract void uploadProfileImage();

}
