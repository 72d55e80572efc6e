/*
 * Shows a user's contact diary entries as a list split into sections, one per item of a nav string
 * array chosen by whether the user's group name is "Trainer". Without a tab host in the layout
 * (phone), sections appear as action-bar list navigation and a click opens ContactDiaryActivity_.
 * With a tab host (tablet), sections become tabs and the selected entry shows in a side content
 * pane. Data is loaded by starting services that read the local database or index remotely, and a
 * controller registered in onResume receives their broadcasts. Section, entries, identity and
 * entry types travel through the launching intent and the saved state under the same keys.
 */
package com.bririlor.android.handset.activities.contactdiary;

import android.app.Activity;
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
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.activities.messages.MessagesNavButtons;
import com.bririlor.android.handset.controller.ContactDiaryListActivityController_;
import com.bririlor.android.handset.controller.IndexContactDiaryIntent;
import com.bririlor.android.handset.controller.SetNewContactDiaryEntryIntent;
import com.bririlor.android.handset.controller.db.DeleteContactDiaryEntryDBIntent;
import com.bririlor.android.handset.controller.db.IndexContactDiaryDBIntent;
import com.bririlor.android.handset.controller.db.IndexContactDiaryTypeDBIntent;
import com.bririlor.android.handset.controller.db.SetNewContactDiaryEntryDBIntent;
import com.bririlor.android.handset.util.Settings;
import com.bririlor.android.handset.view.EmptyView_;
import com.bririlor.android.handset.vo.ContactDiaryEntryTypeVO;
import com.bririlor.android.handset.vo.ContactDiaryEntryVO;
import com.bririlor.android.handset.vo.user.IdentityVO;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.base_frame)
public class ContactDiaryListActivity extends BaseActionBarActivity implements ActionBar.OnNavigationListener {

  /**
   * Key for the entry list in both the launching intent and the saved-state bundle.
   */
  public static final String CONTENT = "content";
  
  /**
   * Entry types passed on to every list fragment and editor; restored from saved state, otherwise
   * it starts empty and is filled by setContactDiaryEventTypes.
   */
  protected ArrayList<ContactDiaryEntryTypeVO> contactDiaryTypesList;

  @ViewById(R.id.tab_content_holder)
  protected LinearLayout contentHolder;
  
  // toggle switch
  @ViewById(R.id.drawer_switch)
  protected CheckBox drawerSwitch;
  
  // layout container
  @ViewById(R.id.side_nav)
  protected RelativeLayout sideNavView;

  @ViewById(android.R.id.list)
  public ExpandableListView listView;

  @ViewById(R.id.listTitle)
  public TextView listTitle;

  @ViewById(R.id.tab_search)
  protected SearchView tabSearch;

  @ViewById(R.id.listSubTitle)
  public TextView listSubTitle;

  @ViewById(android.R.id.tabhost)
  protected FragmentTabHost mTabHost;

  @ViewById(R.id.content)
  protected FrameLayout tabletViewSelectedContent;

  private IdentityVO currentIdentity;

  /**
   * Index of the shown section; it is also the slot used in tabSelectedIndexes and the
   * DiaryEntryType sent when an entry is opened on a phone.
   */
  protected int sectionSelected;

  /**
   * Currently selected entry; in tablet layout it decides whether the edit menu item appears and
   * whether a click changes the content pane.
   */
  protected ContactDiaryEntryVO listSelected;

  protected List<ContactDiaryEntryVO> listViewContent;

  /**
   * Per-section selected list position, sized in afterViews, so the two accessors below must not
   * be called before then.
   */
  protected int[] tabSelectedIndexes;
  
  private Settings mSettings;
  
  public int getsectionSelected() {
    return this.sectionSelected;
  }
  
  public int getListSelectedIndex() {
    return this.tabSelectedIndexes[sectionSelected];
  }

  public void setListSelectedIndex(final int val) {
    this.tabSelectedIndexes[sectionSelected] = val;
  }

  @Override
  public IdentityVO getCurrentIdentity() {
    return this.currentIdentity;
  }
  
  /**
   * Replaces the contents in place, so the list object stays the same; if called with this very
   * list, clear() empties it first and nothing is added back.
   */
  public void setContactDiaryEventTypes(final List<ContactDiaryEntryTypeVO> contactDiaryTypesList) {
    this.contactDiaryTypesList.clear();
    this.contactDiaryTypesList.addAll(contactDiaryTypesList);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if(mSettings == null) {
      mSettings = getSettings();
    }

    // A restored bundle takes precedence over the intent, so the section and entries survive a
    // rotation; on a fresh start the types list begins empty and afterViews asks the database for
    // it.
    if (savedInstanceState != null) {
    	this.sectionSelected = savedInstanceState.getInt("DiaryEntryType");
    	this.listViewContent = savedInstanceState.getParcelableArrayList(ContactDiaryListActivity.CONTENT);
    	this.currentIdentity = savedInstanceState.getParcelable("identity");
    	this.contactDiaryTypesList = savedInstanceState.getParcelableArrayList("entryTypesList");
    } else {
    	this.sectionSelected = getIntent().getIntExtra("DiaryEntryType", 0);
    	this.listViewContent = getIntent().getParcelableArrayListExtra(ContactDiaryListActivity.CONTENT);
    	this.currentIdentity = getIntent().getParcelableExtra("identity");
    	this.contactDiaryTypesList = new ArrayList<ContactDiaryEntryTypeVO>();
    }

    // Neither source has to provide entries; an empty list lets later code use the field without a
    // null check.
    if (this.listViewContent == null) {
      this.listViewContent = new ArrayList<ContactDiaryEntryVO>();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putInt("DiaryEntryType", this.sectionSelected);
    // The cast holds for values assigned in this class, since both branches in onCreate yield an
    // ArrayList.
    outState.putParcelableArrayList(ContactDiaryListActivity.CONTENT, (ArrayList<ContactDiaryEntryVO>) this.listViewContent);
    outState.putParcelable("identity", this.currentIdentity);
    outState.putParcelableArrayList("entryTypesList", this.contactDiaryTypesList);
  }

  @AfterViews
  protected void afterViews() {

    // One slot per item of evidence_nav_menu, all starting at 0; e.g. five items give slots 0 to
    // 4.
    this.tabSelectedIndexes = new int[getResources().getStringArray(R.array.evidence_nav_menu).length];

    // No tab host means the phone layout: use action-bar list navigation, and load entry types
    // from the database when none were restored.
    if (mTabHost == null) {
      showLocalContextActionBar();

      if(this.contactDiaryTypesList.size() == 0) {
    	  
    	  startService(new IndexContactDiaryTypeDBIntent(this, mSettings.getUser()));
    	  
      }
        
    } else {
      setupTabletView();
    }

    setTitle();

    setBg();
    
    indicateOffline();
  }
  
  protected void setTitle() {
		// Trainers see the identity's full name as subtitle; others see the course name only when
		// they hold more than one identity, and otherwise no subtitle is set.
		if ("Trainer".equalsIgnoreCase(getSettings().getUser().getSzGroupName())) {
			getSupportActionBar().setSubtitle(new StringBuilder(this.currentIdentity.getSzForename())
					.append(" ").append(this.currentIdentity.getSzSurname()));
		} else if (getSettings().getIdentitiesSize() > 1) {
			getSupportActionBar().setSubtitle(this.currentIdentity.getSzCourseName());
		}
	}
  
  @Override
  public void onResume() {

    // A new controller is made on every resume and registered for nine broadcast actions covering
    // entry types, counts, entry lists, saves and deletes.
    this.receiver = new ContactDiaryListActivityController_();

    super.onResume();

    LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("GetContactDiaryTypesDB"));
    LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("GetContactDiaryCountDB"));
    LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("GetContactDiary"));
    LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("SetContactDiaryEntriesDB"));
    LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("GetContactDiaryDB"));
    LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("SetNewContactDiaryEntryDB"));
    LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("SetContactDiaryEntryDB"));
    LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("DeleteContactDiaryEntryDB"));
    LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("SetNewContactDiaryEntry"));
  }


  private void showLocalContextActionBar() {

    // With no types list the section becomes 0, and because id is -1 no fragment is placed.
    if (this.contactDiaryTypesList == null) {

      onNavigationItemSelected(0, -1);

    } else {
      final ActionBar actionBar = getSupportActionBar();
      
      // The title is hidden only when there is no tablet content pane.
      if(this.tabletViewSelectedContent == null) {
    	  actionBar.setDisplayShowTitleEnabled(false);
      }

      actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
      actionBar.setListNavigationCallbacks(new ArrayAdapter<String>(actionBar.getThemedContext(),
          R.layout.actionbar_nav_list_item, android.R.id.text1,
          ("Trainer".equalsIgnoreCase(getSettings().getUser().getSzGroupName())
              ? getResources().getStringArray(R.array.contactdiaryview_nav_menu_assessor)
              : getResources().getStringArray(R.array.contactdiaryview_nav_menu_candidate))), ContactDiaryListActivity.this);
  
      // Selects the section kept in onCreate, so a rotation reopens the same dropdown item.
      actionBar.setSelectedNavigationItem(this.sectionSelected);
    }
  }
  
  /**
   * Searches the local database within the current section for the given phrase.
   */
  protected void subSync(String searchPhrase) {

	    startService(new IndexContactDiaryDBIntent(this, this.getCurrentIdentity(), this.sectionSelected, searchPhrase));
  }
  
  private void setupTabletView() {
	
    // Only a submitted query searches; typing changes nothing, and closing the search view reloads
    // the unfiltered list through sync(false).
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
    
    String[] tabs;
    if ("Trainer".equalsIgnoreCase(getSettings().getUser().getSzGroupName())) {
      tabs = getResources().getStringArray(R.array.contactdiaryview_nav_menu_assessor);
    } else {
      tabs = getResources().getStringArray(R.array.contactdiaryview_nav_menu_candidate);
    }

    for (int i = 0; i < tabs.length; i++) {

      // Each tab's fragment gets its own section index i, the identity and the shared types list.
      mTabHost.addTab(
          setIndicator(this, mTabHost.newTabSpec(tabs[i]), R.drawable.tab_indicator_simple_pink),
          ContactDiaryListFragmet_.class, ContactDiaryListFragmet_.initializationBundle(i, this.currentIdentity, this.contactDiaryTypesList));
    }

    mTabHost.setCurrentTab(this.sectionSelected);
    // The tab id is the tab's label, so it is matched back to its position in the same array; e.g.
    // the second label gives i = 1. Passing id -1 keeps onNavigationItemSelected from placing a
    // fragment, since the tab host swaps them itself.
    mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
      @Override
      public void onTabChanged(String tabId) {
        String[] tabs;
        if ("Trainer".equalsIgnoreCase(getSettings().getUser().getSzGroupName())) {
          tabs = getResources().getStringArray(R.array.contactdiaryview_nav_menu_assessor);
        } else {
          tabs = getResources().getStringArray(R.array.contactdiaryview_nav_menu_candidate);
        }

        for (int i = 0; i < tabs.length; i++) {
          if (tabs[i].equals(tabId)) {
            onNavigationItemSelected(i, -1);
            break;
          }
        }
      }
    });

    getSupportFragmentManager().beginTransaction().replace(R.id.navbuttons, new ContactdiaryNavButtons_(), MessagesNavButtons.class.getSimpleName()).commit();
  }

  /**
   * Runs on the UI thread through the annotation; API 16 and later use setBackground, older
   * releases setBackgroundDrawable. Layouts without the holder are left unchanged.
   */
  @UiThread
  protected void setBg() {

    if (contentHolder != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        contentHolder.setBackground(getResources().getDrawable(R.drawable.bg_tab_contactdiary));
      } else {
        contentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tab_contactdiary));
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The menu is rebuilt from scratch each time because onNavigationItemSelected and
    // listItemClick invalidate it when the section or selection changes.
    menu.clear();

    MenuInflater menuInflater = getMenuInflater();

    if ("Trainer".equalsIgnoreCase(getSettings().getUser().getSzGroupName())) {

      menuInflater.inflate(R.menu.contact_diary_menu, menu);

      // Edit is offered only to trainers in tablet layout, in section 1, with an entry selected.
      if (this.tabletViewSelectedContent != null && this.sectionSelected == 1 && listSelected != null) {
        menuInflater.inflate(R.menu.edit_menu, menu);
      }

    } else {

      menuInflater.inflate(R.menu.sync_plus_menu, menu);
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Action bar navigation: set currently selected section
   */
  @Override
  public boolean onNavigationItemSelected(int position, long id) {
    // An id of -1 marks a call from code (tab change or missing types) that only records the
    // section; a real dropdown choice also replaces the list fragment in frameContainer.
    this.sectionSelected = position;

    if (id > -1) {
      getSupportFragmentManager()
      .beginTransaction()
      .replace(
          R.id.frameContainer,
          ContactDiaryListFragmet.newInstance(this.sectionSelected, this.currentIdentity, this.contactDiaryTypesList),
          ContactDiaryListFragmet.class.getSimpleName()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    if (this.tabletViewSelectedContent != null) {
      ActivityCompat.invalidateOptionsMenu(this);
    }
    return true;
  }

  /**
   * ACTION BAR ITEMS :: CREATE ENTRY
   */
  @OptionsItem(R.id.menu_message_compose_action)
  protected void handleComposeNewContactDiaryEntry() {
    // A blank entry owned by the settings' current identity; DiaryEntryType -1 tells the editor it
    // is new, and request code 7 routes its result to onActivityResult.
    listSelected = new ContactDiaryEntryVO().setOwner(mSettings.getCurrentIdentity());
    
    startActivityForResult(
      new Intent(getApplicationContext(), ContactDiaryActivity_.class)
          .putExtra("DiaryEntryType", -1)
          .putExtra("edit", listSelected)
          .putExtra("identity", this.currentIdentity)
          .putExtra("entryTypesList", this.contactDiaryTypesList), 7);
  }
  
  

  /**
   * ACTION BAR ITEMS :: EDIT
   * 
   * @param item the edit menu item
   */
  @OptionsItem(R.id.menu_edit)
  protected void handleEditMessage(MenuItem item) {

    if (listSelected != null) {
      // DiaryEntryType -2 marks editing of the selected entry; with no selection nothing is
      // opened.
      startActivityForResult(
    	new Intent(this, ContactDiaryActivity_.class)
    		.putExtra("DiaryEntryType", -2)
    		.putExtra("edit", listSelected)
    		.putExtra("identity", this.currentIdentity)
    		.putExtra("entryTypesList", this.contactDiaryTypesList), 7);
    }
  }

  @Override
  public void sync(final boolean force) {
		
    // Time of the last remote sync, stored under this class name; 0 when no remote sync was ever
    // recorded.
    final long ts = getSP().getLong("ContactDiaryListActivity", 0);

    boolean isForced = force;

    final long time = System.currentTimeMillis();

    // More than an hour since the last remote sync forces one; e.g. ts 0 always does, while a sync
    // ten minutes ago does not unless force is true.
    if ((time - ts > DateUtils.HOUR_IN_MILLIS)){
    	isForced = true;
    }
    
    // Offline, even a forced sync falls back to the local database. The time is stored before the
    // remote request starts, so the hour counts from the request, not from its reply.
    if (isForced && !mSettings.isOffline()) {
    	
    	getSP().edit().putLong("ContactDiaryListActivity", time).commit();
    	
    	startService(new IndexContactDiaryIntent(this, mSettings.getUser(), this.getCurrentIdentity().getUuidCourse()));
    	
    } else {
    	
    	startService(new IndexContactDiaryDBIntent(this, this.getCurrentIdentity(), this.sectionSelected));
    	startService(new IndexContactDiaryTypeDBIntent(this, mSettings.getUser()));
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Every editor opened by this activity uses request code 7.
    if (requestCode == 7) {
      ContactDiaryEntryVO editedContactDiaryEntryVo = null;

      // The edited entry is read only for the three result codes handled below.
      if (Activity.RESULT_OK == resultCode || resultCode == Activity.RESULT_CANCELED || Activity.RESULT_FIRST_USER == resultCode) {
    	  editedContactDiaryEntryVo = data.getParcelableExtra("edit");
      }

      // RESULT_OK sends the entry to the server and saves it locally; RESULT_CANCELED deletes it
      // locally; RESULT_FIRST_USER only saves it locally as a draft. Other codes do nothing.
      switch (resultCode) {
        case Activity.RESULT_OK:
          startService(new SetNewContactDiaryEntryIntent(this, mSettings.getUser(), this.currentIdentity, editedContactDiaryEntryVo));

          startService(new SetNewContactDiaryEntryDBIntent(this, this.currentIdentity, editedContactDiaryEntryVo));

          Toast.makeText(ContactDiaryListActivity.this, R.string.toast_sending_sending, Toast.LENGTH_LONG).show();
          break;

        case Activity.RESULT_CANCELED:
          startService(new DeleteContactDiaryEntryDBIntent(this, editedContactDiaryEntryVo));

          Toast.makeText(ContactDiaryListActivity.this, R.string.toast_sending_item_deleted, Toast.LENGTH_SHORT).show();
          break;

        case Activity.RESULT_FIRST_USER:
          startService(new SetNewContactDiaryEntryDBIntent(this, this.currentIdentity, editedContactDiaryEntryVo));

          Toast.makeText(ContactDiaryListActivity.this, R.string.toast_sending_draft_saved, Toast.LENGTH_LONG).show();
      }
    }
  }

  public void listItemClick(final ContactDiaryEntryVO entryVo) {

    // Phone layout opens the editor with the current section as DiaryEntryType; tablet layout
    // shows the entry in the content pane and ignores a click on the object already selected,
    // compared by reference.
    if (this.tabletViewSelectedContent == null) {

      listSelected = entryVo;

      startActivityForResult(
        new Intent(this, ContactDiaryActivity_.class)
          .putExtra("DiaryEntryType", this.sectionSelected)
          .putExtra("edit", entryVo)
          .putExtra("identity", this.currentIdentity)
          .putExtra("entryTypesList", this.contactDiaryTypesList), 7);

    } else if (this.listSelected != entryVo) {
      this.listSelected = entryVo;
      // The edit item depends on the selection (see onCreateOptionsMenu), so the menu is rebuilt.
      ActivityCompat.invalidateOptionsMenu(this);

      // A null entry clears the pane with an empty view.
      if (entryVo == null) {
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.content, new EmptyView_(), ContactDiaryFragment.class.getSimpleName())
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

      } else {
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.content, ContactDiaryFragment.newInstance(entryVo, this.sectionSelected,
                this.currentIdentity, this.contactDiaryTypesList), ContactDiaryFragment.class.getSimpleName())
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

      }
    }
  }
  
  	/**
  	 * Checked slides the side nav fully into view; unchecked moves it left by its width less 70
  	 * pixels, so 70 pixels stay visible; e.g. a 300-pixel panel goes to x = -230.
  	 */
  	@CheckedChange(R.id.drawer_switch)
	protected void hadleDrawerSwitch(final CompoundButton button, boolean isChecked) {
	  
	  if(isChecked) {
		  sideNavView.setX(0f);
		  drawerSwitch.setText(R.string.tablet_drawer_hide);
	  } else {
		  sideNavView.setX(-sideNavView.getWidth() + 70);
		  drawerSwitch.setText(R.string.tablet_drawer_show);
	  }
  }
}
