/*
 * Hosts the main screen around a navigation drawer whose entries are built from resource arrays
 * picked by the signed-in user's group. Selecting an entry either starts another activity for a
 * result or swaps a fragment into the container. The fragment is created by reflection the first
 * time and found again later by its class-name tag. While resumed, a WrapperActivityController_
 * receives course, message, candidate and evidence broadcasts, and one shared ImageFetcher loads
 * thumbnails, which onPause winds down and flushes. updateCourseDetails and updateProgressValues
 * fill the home views from an IdentityVO, skipping any view not present in the current layout.
 */
package com.bririlor.android.handset.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.home.HomeFragment;
import com.bririlor.android.handset.activities.home.HomeFragment_;
import com.bririlor.android.handset.activities.home.HomeNavItem;
import com.bririlor.android.handset.controller.WrapperActivityController_;
import com.bririlor.android.handset.navDrawer.INavDrawerItem;
import com.bririlor.android.handset.navDrawer.NavDrawerContentFragment;
import com.bririlor.android.handset.navDrawer.NavDrawerFragment;
import com.bririlor.android.handset.navDrawer.NavDrawerFragment_;
import com.bririlor.android.handset.navDrawer.NavDrawerItem;
import com.bririlor.android.handset.util.ImageCache;
import com.bririlor.android.handset.util.ImageFetcher;
import com.bririlor.android.handset.vo.user.IdentityVO;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;

@EActivity(R.layout.wrapper_activity)
public class WrapperActivity
        extends BaseActionBarActivity
        implements
        NavDrawerFragment.NavigationDrawerCallbacks {

    /*
     * constants
     */
    public static final int NAV_CHANGE = 4;

    /*
     * members
     */
    /**
     * Fragment managing the behaviors, interactions and presentation of the
     * navigation drawer.
     */
    @FragmentById(R.id.navigation_drawer)
    protected NavDrawerFragment_ mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in
     * {@link #showLocalContextActionBar()}.
     */
    private CharSequence mTitle;

    /**
     * Built by getNavDrawerList; its indexes are the drawer positions passed to
     * onNavigationDrawerItemSelected and onSectionAttached.
     */
    protected List<INavDrawerItem> _navDrawerList;

    /** image fetcher object for bitmap acquisition **/
    private ImageFetcher mImageFetcher;

    public List<INavDrawerItem> getNavDrawerList() {

        // Built lazily because it depends on the user held by getSettings; once built, this method
        // returns the same list without rereading the group.
        if (_navDrawerList == null) {

            TypedArray lab, ico;
            String[] cla;

            // Only the exact group name Candidate selects the candidate arrays; any other name,
            // including null, falls through to the assessor arrays.
            if ("Candidate".equals(getSettings().getUser()
                                                .getSzGroupName())) {
                // load candidate menu

                lab = getResources().obtainTypedArray(R.array.candidate_label_menu);
                ico = getResources().obtainTypedArray(R.array.candidate_ico_menu);
                cla = getResources().getStringArray(R.array.candidate_class_menu);
            } else {
                // load training menu

                lab = getResources().obtainTypedArray(R.array.assessor_label_menu);
                ico = getResources().obtainTypedArray(R.array.assessor_ico_menu);
                cla = getResources().getStringArray(R.array.assessor_class_menu);
            }

            // The capacity of 5 is only a starting size; the list grows to as many entries as the
            // label array has.
            _navDrawerList = new ArrayList<INavDrawerItem>(5);

            // The three arrays are read by the same index, so the icon and class arrays must have
            // at least as many entries as the label array.
            for (int i = 0; i < lab.length(); i++) {
                Class<?> itemClass = null;
                try {
                    // If the class cannot be found, itemClass stays null and the entry is still added.
                    itemClass = Class.forName(cla[i]);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // A class name whose last "Fragment" occurs after position 0, such as
                // a.b.HomeFragment_, becomes a fragment entry; any other name becomes an activity
                // entry. A missing label or icon resource yields -1.
                if (cla[i].lastIndexOf("Fragment") > 0) {

                    _navDrawerList.add(NavDrawerItem.create(itemClass,
                                                            lab.getResourceId(i,
                                                                              -1),
                                                            ico.getResourceId(i,
                                                                              -1)));
                } else {
                    // activity entry, not fragment

                    _navDrawerList.add(HomeNavItem.create(itemClass,
                                                            lab.getResourceId(i,
                                                                              -1),
                                                            ico.getResourceId(i,
                                                                              -1),
                                                            false));
                }
            }
            // Typed arrays are recycled once all ids have been read; the plain string array needs
            // no release.
            lab.recycle();
            ico.recycle();
        }
        return _navDrawerList;
    }

    /**
     * Created on first use and shared by onResume, onPause and avatar loading, so every caller
     * works with the same fetcher and cache.
     */
    public ImageFetcher getImageFetcher() {
        if (mImageFetcher == null) {
            // Thumbnails are requested at 200 by 200 pixels, and a cache named thumbs is attached
            // through the support fragment manager.
            final int height = 200;
            final int width = 200;

            mImageFetcher = new ImageFetcher(this,
                                             width,
                                             height);
            mImageFetcher.addImageCache(getSupportFragmentManager(),
                                        new ImageCache.ImageCacheParams(this,
                                                                        "thumbs"));

        }
        return mImageFetcher;
    }

    /*
     *  overridden methods
     */

    @AfterViews
    protected void afterViews() {

        // The activity title is kept so the action bar can show it until onSectionAttached
        // replaces it.
        mTitle = getTitle();
        // Falls back to a manual lookup if injection left the field empty, because setUp below
        // needs the fragment.
        if (mNavigationDrawerFragment == null)
            mNavigationDrawerFragment = (NavDrawerFragment_) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
                                        (DrawerLayout) findViewById(R.id.drawer_layout));

        indicateOffline();
    }

    @Override
    protected void onResume() {
        // The controller is assigned before super.onResume runs and is then registered below with
        // one filter per action.
        receiver = new WrapperActivityController_();

        super.onResume();

        // initialise image fetcher
        getImageFetcher().setExitTasksEarly(false);

        // Listener for GetCoursesForCandidate
        LocalBroadcastManager.getInstance(WrapperActivity.this)
                             .registerReceiver(receiver,
                                               new IntentFilter("GetCoursesForCandidate"));

        // Listener for GetCoursesForCandidateDB
        LocalBroadcastManager.getInstance(WrapperActivity.this)
                             .registerReceiver(receiver,
                                               new IntentFilter("GetCoursesForCandidateDB"));
        // Listener for SetCoursesForCandidateDB
        LocalBroadcastManager.getInstance(WrapperActivity.this)
                             .registerReceiver(receiver,
                                               new IntentFilter("SetCoursesForCandidateDB"));

        // Listener for GetCandidateNoteDB
        LocalBroadcastManager.getInstance(WrapperActivity.this)
                             .registerReceiver(receiver,
                                               new IntentFilter("GetCandidateNoteDB"));
        // Listener for GetCandidateCourseProgress
        LocalBroadcastManager.getInstance(WrapperActivity.this)
                             .registerReceiver(receiver,
                                               new IntentFilter("GetCandidateCourseProgress"));
        // Listener for SetCandidateCourseProgressDB
        LocalBroadcastManager.getInstance(WrapperActivity.this)
                             .registerReceiver(receiver,
                                               new IntentFilter("SetCandidateCourseProgressDB"));
        // Listener for UpdateCourseInfo
        LocalBroadcastManager.getInstance(WrapperActivity.this)
                             .registerReceiver(receiver,
                                               new IntentFilter("UpdateCourseInfo"));
        // Listener for GetMessagesCountDB
        LocalBroadcastManager.getInstance(WrapperActivity.this)
                             .registerReceiver(receiver,
                                               new IntentFilter("GetMessagesCountDB"));
        // Listener for GetMessages
        LocalBroadcastManager.getInstance(WrapperActivity.this)
                             .registerReceiver(receiver,
                                               new IntentFilter("GetMessages"));
        // Listener for GetMessagesDB
        LocalBroadcastManager.getInstance(WrapperActivity.this)
                             .registerReceiver(receiver,
                                               new IntentFilter("GetMessagesDB"));

        // Evidence summary count results go to the same controller as the course and message
        // actions.
        LocalBroadcastManager.getInstance(WrapperActivity.this)
                             .registerReceiver(receiver,
                                               new IntentFilter("EvidenceSummaryCountDB"));
        // Listener for SetMessages
        LocalBroadcastManager.getInstance(WrapperActivity.this)
                             .registerReceiver(receiver,
                                               new IntentFilter("SetMessages"));
        // Listener for SetMessagesDB
        LocalBroadcastManager.getInstance(WrapperActivity.this)
                             .registerReceiver(receiver,
                                               new IntentFilter("SetMessagesDB"));

        // Trainer-side actions: the candidate list fetch and its database read and write.
        LocalBroadcastManager.getInstance(WrapperActivity.this)
                             .registerReceiver(receiver,
                                               new IntentFilter("GetCandidateListForTrainer"));
        LocalBroadcastManager.getInstance(WrapperActivity.this)
                             .registerReceiver(receiver,
                                               new IntentFilter("SetCandidateListForTrainerDB"));
        LocalBroadcastManager.getInstance(WrapperActivity.this)
                             .registerReceiver(receiver,
                                               new IntentFilter("GetCandidateListForTrainerDB"));

        LocalBroadcastManager.getInstance(WrapperActivity.this)
                             .registerReceiver(receiver,
                                               new IntentFilter("GetCandidateCountDB"));
        LocalBroadcastManager.getInstance(WrapperActivity.this)
                             .registerReceiver(receiver,
                                               new IntentFilter("IndexEvidenceSummaryDB"));

        LocalBroadcastManager.getInstance(WrapperActivity.this)
                             .registerReceiver(receiver,
                                               new IntentFilter("GetPinedCandidatesDB"));
        LocalBroadcastManager.getInstance(WrapperActivity.this)
                             .registerReceiver(receiver,
                                               new IntentFilter("GetContactDiary"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // clean image cache if app. is paused
        getImageFetcher().setPauseWork(false);
        // Work is unpaused before exit is flagged and the cache is flushed; onResume clears the
        // exit flag again so loading can continue.
        getImageFetcher().setExitTasksEarly(true);
        getImageFetcher().flushCache();
    }

    /**
     * Positions index the list from getNavDrawerList. HomeNavItem entries are started for a
     * result, with the current identity in the identity extra; every other entry replaces the
     * container content with a fragment.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        // pick up class name, which corresponds to fragment name
        String className = getNavDrawerList().get(position)
                                     .getActClass()
                                     .toString()
                                     .replace("class ",
                                              "");

        // The class name comes from Class.toString: for example "class a.b.NotesFragment" becomes
        // "a.b.NotesFragment". It serves both as the reflection name and as the fragment tag.
        if (HomeNavItem.class.isInstance(getNavDrawerList().get(position))) {
            Intent i = new Intent(this,
                                  getNavDrawerList().get(position)
                                                    .getActClass());
            i.putExtra("identity",
                       getSettings().getCurrentIdentity());

            startActivityForResult(i,
                                   NAV_CHANGE);
        } else {
            // Looking up by tag reuses a fragment committed earlier under the same class name;
            // that fragment keeps the position argument it was first created with.
            Fragment fragment = fragmentManager.findFragmentByTag(className);

            if (fragment == null) {
                try {
                    // Reflection needs a public no-argument constructor. On any of the caught
                    // failures the fragment stays null, the error is only printed, and no
                    // transaction runs.
                    fragment = (Fragment) Class.forName(className)
                                               .newInstance();

                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // The position argument is attached only to a newly created fragment.
                    if (fragment != null) {
                        Bundle args = new Bundle();
                        args.putInt(NavDrawerContentFragment.POSITION,
                                    position);

                        fragment.setArguments(args);
                    }
                }
            }
            if (fragment != null) {

                // The tag given here is what findFragmentByTag matches on the next selection;
                // commit is asynchronous, so the swap takes effect on a later pass of the main
                // thread.
                fragmentManager.beginTransaction()
                               .replace(R.id.container,
                                        fragment,
                                        className)
                               .commit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {

        // Runs for every returning activity whatever its request or result code, clearing the
        // drawer's current selection.
        mNavigationDrawerFragment.resetSelectItem();

        // The sync runs only when isOrientationJustChanged reports true.
        if (isOrientationJustChanged()) {

            sync(false);
        }

    }

    public void onSectionAttached(int number) {
        // number is a drawer position; the stored title appears the next time
        // showLocalContextActionBar runs, which happens while the options menu is built with the
        // drawer closed.
        mTitle = getString(getNavDrawerList().get(number)
                                             .getLabelRes());
    }

    /**
     * shows local action bar for current activity
     **/
    private void showLocalContextActionBar() {
        // Requires the activity theme to provide a support action bar, since the result is used
        // without a null check.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.no_sync_menu,
                                      menu);
            showLocalContextActionBar();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv = true;
        switch (item.getItemId()) {

            // The home item is left unconsumed by returning false, so the framework can offer it
            // to attached fragments; every other item goes to the base class.
            case android.R.id.home:

                rv = false;
                break;
            default:
                rv = super.onOptionsItemSelected(item);
                break;
        }
        return rv;
    }

    public void updateCourseDetails(IdentityVO identity,
                                    int numberOfCourses,
                                    Context currentActivity) {
        // A null identity leaves every view untouched.
        if (identity != null) {

            // The avatar loads only when it is non-empty and both the photo view and the home
            // fragment, looked up by the HomeFragment_ class-name tag, are present.
            if ((identity.getAvatar() != null) && !identity.getAvatar()
                                                           .isEmpty()) {
                ImageView profilePhoto = (ImageView) findViewById(R.id.profilePhoto);
                HomeFragment hf = (HomeFragment) getSupportFragmentManager().findFragmentByTag(HomeFragment_.class.getName());
                // The image address is the stored remote URL with the avatar path appended with no
                // separator added; currentActivity must be a WrapperActivity because it is cast to
                // one.
                if ((profilePhoto != null) && (hf != null)) {
                    // set bitmap

                    ((WrapperActivity) currentActivity).getImageFetcher()
                                                       .loadImage(getSettings().getUser()
                                                                               .getCredentials()
                                                                               .getRemoteUrl() + identity.getAvatar(),
                                                                  profilePhoto);
                }
            }

            // Each view is looked up in the current layout and skipped when absent, so the method
            // can run whichever section is showing.
            TextView labelView = (TextView) findViewById(R.id.label);

            if (labelView != null) {
                labelView.setText(identity.getSzCourseName());
            }

            // Dates are shown only when both start and end are set; otherwise the whole start/end
            // block is hidden.
            if ((identity.getCourseStart() != null) && (identity.getCourseEnd() != null)) {
                TextView textView = (TextView) findViewById(R.id.candidate_start_value);
                if (textView != null) {
                    textView.setText(identity.getCourseStart());
                }

                TextView endView = (TextView) findViewById(R.id.candidate_end_value);
                if (endView != null) {
                    endView.setText(identity.getCourseEnd());
                }
            } else {
                LinearLayout wrapper = (LinearLayout) findViewById(R.id.candidate_start_end_wrapper);
                if (wrapper != null) {
                    wrapper.setVisibility(View.GONE);
                }

            }

            // A null email or phone hides its view; an empty string is still set as text.
            if (identity.getEmail() == null) {
                TextView textView = (TextView) findViewById(R.id.details_edit_email_value);
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            } else {
                TextView textView = (TextView) findViewById(R.id.details_edit_email_value);
                if (textView != null) {
                    textView.setText(identity.getEmail());
                }
            }

            if (identity.getPhoneNumber() == null) {
                TextView textView = (TextView) findViewById(R.id.details_edit_phone_value);
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            } else {
                TextView textView = (TextView) findViewById(R.id.details_edit_phone_value);
                if (textView != null) {
                    textView.setText(identity.getPhoneNumber());
                }
            }
            // Progress values are passed on unchanged; updateProgressValues decides how -1 and 0
            // are shown.
            updateProgressValues(identity.getProgress(),
                                 identity.getExpected(),
                                 currentActivity);

            // The course indicator is shown only for more than one course; with one course its
            // views keep their layout visibility.
            if (numberOfCourses > 1) {
                TextView cit = (TextView) findViewById(R.id.course_indicator_title);
                if (cit != null) {
                    cit.setVisibility(View.VISIBLE);
                }

                TextView ci = (TextView) findViewById(R.id.course_indicator);
                if (ci != null) {
                    ci.setVisibility(View.VISIBLE);
                    ci.setText(identity.getSzCourseShortName());
                }
            }
        }
    }

    public void updateProgressValues(int progress,
                                     int secondaryProgress,
                                     Context currentActivity) {

        // progress sets the bar's primary value and secondaryProgress its secondary value, both
        // against the bar's own maximum.
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.candidate_progress_widget);
        if (progressBar != null) {
            progressBar.setProgress(progress);
            progressBar.setSecondaryProgress(secondaryProgress);
        }

        TextView progressTextView = (TextView) findViewById(R.id.candidate_progress_value);
        if (progressTextView != null) {
            // A progress of -1 or lower shows the default string; otherwise a value such as 40 is
            // formatted into home_cand_progress.
            progressTextView.setText((progress > -1) ? currentActivity.getResources()
                                                                      .getString(R.string.home_cand_progress,
                                                                                 progress)
                    : currentActivity.getResources()
                                     .getString(R.string.dflt_string));
        }

        TextView progressExpctdTextView = (TextView) findViewById(R.id.candidate_progress_exp);
        if (progressExpctdTextView != null) {
            // The expected label is visible only for a positive expected value, but its text is
            // set in every case; a value of 0 still sets the text and then hides the label.
            progressExpctdTextView.setVisibility((secondaryProgress > 0) ? View.VISIBLE : View.GONE);
            progressExpctdTextView.setText(currentActivity.getResources()
                                                          .getString(R.string.home_cand_progress_expected,
                                                                     secondaryProgress));
        }
    }
}
