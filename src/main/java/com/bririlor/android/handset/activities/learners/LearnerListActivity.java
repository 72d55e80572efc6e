/*
 * Shows a list of learners in a fragment under an action-bar drop-down, and either opens the
 * chosen learner or, in address-book mode, returns it to the caller. onCreate fixes the page type
 * and section from saved state or the launching intent, afterViews builds the drop-down, and each
 * change of drop-down entry swaps in a new LearnersListFragment. Loading is started as services
 * from sync and onSearch, and the receiver registered in onResume listens for the resulting
 * candidate-list broadcasts. The fragment calls back into listItemClick, whose behaviour depends
 * on the page type and on whether the layout has a side content pane.
 */
package com.bririlor.android.handset.activities.learners;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.SpinnerAdapter;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.controller.IndexCandidateIntent;
import com.bririlor.android.handset.controller.LearnerListActivityController_;
import com.bririlor.android.handset.controller.db.IndexCandidateDBIntent;
import com.bririlor.android.handset.vo.EvidenceVO;
import com.bririlor.android.handset.vo.user.IdentityVO;
import com.bririlor.android.handset.vo.user.MemberVO;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.simple_frame)
@OptionsMenu(R.menu.sync_plus_n_search_menu)
public class LearnerListActivity extends BaseActionBarActivity implements ActionBar.OnNavigationListener, SearchView.OnQueryTextListener {
	
	/**
	 * Set in onCreateOptionsMenu, so it stays null until the menu has been created.
	 */
	protected SearchView searchView;
	
    /**
     * Side pane for a selected learner; null when the layout has no R.id.content view, which
     * listItemClick treats as a single-pane layout.
     */
    @ViewById(R.id.content)
    protected FrameLayout tabletViewSelectedContent;
    
    /**
     * Index of the drop-down entry last handled; -1 on a fresh start so any real position differs
     * from it. It is also passed to every IndexCandidateDBIntent.
     */
    protected int sectionSelected;
    /**
     * Learner shown in the side pane, compared by reference in listItemClick so that clicking the
     * same object again does nothing.
     */
    protected IdentityVO listSelected;
    /**
     * One of the EvidenceVO.PAGE_TYPE_LL_* values, chosen by the caller through the "pgType"
     * extra.
     */
    private int currentPageType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // restore state
        if (savedInstanceState != null) {
        	// Keys must match those written in onSaveInstanceState.
        	sectionSelected = savedInstanceState.getInt("index");
        	currentPageType = savedInstanceState.getInt("pgType");
        	listSelected = savedInstanceState.getParcelable("identity");
        } else {
        	// A caller that passes no "pgType" gets the learners page.
        	currentPageType = getIntent().getIntExtra("pgType", EvidenceVO.PAGE_TYPE_LL_LEARNERS);
        	sectionSelected= -1;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pgType", currentPageType);
        outState.putInt("index", sectionSelected);
        outState.putParcelable("identity", listSelected);
    }
    
    /**
     * In address-book mode the side pane is hidden, because a pick is returned to the caller
     * rather than displayed.
     */
    @AfterViews
    protected void afterViews() {

    	showLocalContextActionBar();

    	switch (currentPageType) {
		case EvidenceVO.PAGE_TYPE_LL_LEARNERS:
			break;
		case EvidenceVO.PAGE_TYPE_LL_ADDRESSBOOK:
			if (tabletViewSelectedContent != null) {
				tabletViewSelectedContent.setVisibility(View.GONE);
			}
    		// Turns the title back on after showLocalContextActionBar turned it off, so this must
    		// run after that call.
    		getSupportActionBar().setDisplayShowTitleEnabled(true);
    		getSupportActionBar().setTitle(R.string.addressbook_title);
			break;
		default:
			break;
		}
    	
    	indicateOffline();
    }
    
    @Override
    public void onResume(){
    	// A fresh controller is put into the inherited receiver field on each resume and
    	// registered for the four actions below.
    	receiver = new LearnerListActivityController_();
        super.onResume();
        // Register the receiver for intents with action "GetCandidateListForTrainerDB".
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
            new IntentFilter("GetCandidateListForTrainerDB"));
        // Register the receiver for intents with action "GetCandidateListForTrainer".
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
            new IntentFilter("GetCandidateListForTrainer"));
        // Register the receiver for intents with action "SetCandidateListForTrainerDB".
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
            new IntentFilter("SetCandidateListForTrainerDB"));
        // Register the receiver for intents with action "GetPinedCandidatesDB".
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
            new IntentFilter("GetPinedCandidatesDB"));
    }
    
	/**
	 * Switches the action bar to list navigation with entries from R.array.learnersview_nav_menu
	 * and this activity as listener, then selects sectionSelected, which is -1 on a fresh start or
	 * the restored index after recreation.
	 */
	private void showLocalContextActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        SpinnerAdapter adapter = new ArrayAdapter<String>(
                actionBar.getThemedContext(),
                R.layout.actionbar_nav_list_item,
                android.R.id.text1,
                getResources().getStringArray(R.array.learnersview_nav_menu));
        actionBar.setListNavigationCallbacks(adapter, this);
        
        actionBar.setSelectedNavigationItem(sectionSelected);
	}

    /**
     * Returning false when there is no search item keeps the menu from being shown; otherwise the
     * search view is wired up and the result comes from the superclass.
     */
    @SuppressWarnings("unused")
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	boolean result;
    	MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem == null) {
        	super.onCreateOptionsMenu(menu);
        	result = false;
        } else {
	        // On Honeycomb and later the search view gets the activity's searchable configuration
	        // from SearchManager; on older versions it is taken through MenuItemCompat and this
	        // activity listens for its query text.
	        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        	// Associate searchable configuration with the SearchView 
		    	searchView = (SearchView) menu
		                .findItem(R.id.action_search).getActionView();
		    	SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
		        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		        searchView.setIconifiedByDefault(true);
	        } else {
	        	searchView = (SearchView)MenuItemCompat.getActionView(searchItem);
	        	searchView.setOnQueryTextListener(this);
	        	searchView.setQueryHint("...");
	        }
	        // Closing the search view reloads the unfiltered list through sync(false).
	        searchView.setOnCloseListener(zeroSearchQuery);
	        result = super.onCreateOptionsMenu(menu);
        }
        return result;
    
    }
	
    /**
     * The fragment is replaced only when the position changes, so reselecting the current entry
     * keeps the list as it is. The new fragment gets only the page type; the section reaches the
     * loaders through sectionSelected.
     */
    @Override
    public boolean onNavigationItemSelected(int position, long id) {
    	
    	if (sectionSelected != position){
        	sectionSelected = position;
        	getSupportFragmentManager()
	        .beginTransaction()
	        .replace(
	            R.id.frameContainer,
	            LearnersListFragment.newInstance(currentPageType),
	            LearnersListFragment.class.getSimpleName())
	        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();        	
        }
        return true;
    }

	/**
	 * Home acts as back and the sync item calls sync(true); any other id returns false, leaving it
	 * unhandled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isOptionSelected = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_sync:
			sync(true);
			break;
		default:
			isOptionSelected = false;
			break;
		}
		
		return isOptionSelected;
	}
	
	/**
	 * Only a forced sync while online starts IndexCandidateIntent; every other case reads through
	 * IndexCandidateDBIntent for the current section, so sync(true) while offline still loads from
	 * the database.
	 */
	@Override
	public void sync(boolean force) {
		if (force && !getSettings().isOffline()) {
	    	startService(new IndexCandidateIntent(this, getSettings().getUser()));
    	} else {
    		startService(new IndexCandidateDBIntent(this, getSettings().getUser(), sectionSelected));
    	}
	}
    
	/**
	 * Returning false leaves the search view's default close behaviour in place after the reload
	 * is started.
	 */
	protected SearchView.OnCloseListener zeroSearchQuery = new SearchView.OnCloseListener() {
		
		@Override
        public boolean onClose() {
				sync(false);
        		return false;
        }
    };
    
    /**
     * learner is null when the fragment's list was empty; oryginalPosition is the clicked row as
     * reported by the list.
     */
    public void listItemClick(IdentityVO learner, int oryginalPosition) {
    	switch (currentPageType) {
		case EvidenceVO.PAGE_TYPE_LL_LEARNERS:
	    	// Without a side pane the learner opens in LearnerActivity_ under the "identity"
	    	// extra.
	    	if (tabletViewSelectedContent == null) {
				startActivity(new Intent(this, LearnerActivity_.class).
						putExtra("identity", learner));
			} else {
		    	// In a two-pane layout a null learner removes the shown LearnerFragment, while any
		    	// other learner replaces the pane's content with a LearnerFragment for it.
		    	if (tabletViewSelectedContent != null && this.listSelected != learner){
		    		this.listSelected = learner;
		    		if (learner == null) {
		    			getSupportFragmentManager()
			            .beginTransaction()
			            .remove(
			            getSupportFragmentManager().findFragmentByTag(LearnerFragment.class.getSimpleName()))
			            .commit();
		    		} else {
		    			getSupportFragmentManager()
				        .beginTransaction()
				        .replace(
				            R.id.content,
				            LearnerFragment.newInstance(learner),
				            LearnerFragment.class.getSimpleName())
				        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
		    		}
		    	}
			}
			break;
		case EvidenceVO.PAGE_TYPE_LL_ADDRESSBOOK:
			// Address-book mode returns the clicked learner as a MemberVO under "edit" with
			// RESULT_OK and closes; a negative position is ignored.
			if (0 <= oryginalPosition){
				Intent data = new Intent();
				data.putExtra("edit", MemberVO.fromIdentityVO(learner));
				setResult(RESULT_OK, data);
				finish();
			}
			break;

		default:
			break;
		}
    	
	}

	/**
	 * Returning false lets the SearchView run its default submit action.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	/**
	 * Filtered reload: the same database intent as sync(false), with filterTerm added.
	 */
	@Override
	public void onSearch(final String filterTerm) {
		startService(new IndexCandidateDBIntent(this, getSettings().getUser(), sectionSelected, filterTerm));
	}
	
	/**
	 * Typing triggers no filtering here; false leaves the change to the SearchView's default
	 * handling.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

}
