/*
 * Shows the message list for one identity in one of two layouts: with a tab host, a detail pane
 * and search, or with action-bar list navigation that swaps a list fragment. The selected section,
 * which is both a message type and a tab or list position, comes from saved state or the launching
 * intent. It decides which list is shown, which menu items appear and which index service is
 * started. Compose, edit, reply and item opens start MessageActivity_ for a result, and
 * onActivityResult turns the returned code into save, send or delete services.
 */
package com.bririlor.android.handset.activities.messages;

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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.controller.IndexMessageIntent;
import com.bririlor.android.handset.controller.MessageListActivityController_;
import com.bririlor.android.handset.controller.SetNewMessagesIntent;
import com.bririlor.android.handset.controller.db.DeleteMessageDBIntent;
import com.bririlor.android.handset.controller.db.GetCandidateDBIntent;
import com.bririlor.android.handset.controller.db.IndexMessageDBIntent;
import com.bririlor.android.handset.controller.db.SetMessageDBIntent;
import com.bririlor.android.handset.util.Settings;
import com.bririlor.android.handset.view.EmptyView_;
import com.bririlor.android.handset.vo.MessageVO;
import com.bririlor.android.handset.vo.user.IdentityVO;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.base_frame)
public class MessageListActivity extends BaseActionBarActivity implements ActionBar.OnNavigationListener {
	
	@ViewById(android.R.id.tabhost)
	protected FragmentTabHost mTabHost;
	@ViewById(R.id.drawer_switch) protected CheckBox drawerSwitch;
	@ViewById(R.id.side_nav) protected RelativeLayout sideNavView;
	/**
	 * Non-null only when a detail pane exists; listItemClick then shows the message here instead
	 * of starting MessageActivity_, and the edit and reply menus are offered only in this case.
	 */
	@ViewById(R.id.content) protected FrameLayout tabletViewSelectedContent;
	@ViewById(R.id.tab_search) protected SearchView tabSearch;
	@ViewById(R.id.tab_content_holder) protected LinearLayout contentHolder;
	
	/**
	 * One slot per entry of evidence_nav_menu, indexed by sectionSelected; it is sized in
	 * afterViews, so the index accessors below need afterViews to have run first.
	 */
	protected int[] tabSelectedIndexes;
	/**
	 * Holds a message type constant such as MESSAGE_TYPE_RECEIVED and is also used directly as the
	 * tab or navigation position.
	 */
	protected int sectionSelected;
	/**
	 * The message currently chosen or being composed; onCreateOptionsMenu, edit and reply all read
	 * it.
	 */
	protected MessageVO listSelected;
	private IdentityVO currentIdentity;
	private Settings mSettings;
	
	
	@Override
	public IdentityVO getCurrentIdentity() {
		return currentIdentity;
	}
	
	public int getsectionSelected() {
		return sectionSelected;
	}
	
	public int getListSelectedIndex() {
		return tabSelectedIndexes[getsectionSelected()];
	}
	
	public void setListSelectedIndex(int val) {
		tabSelectedIndexes[getsectionSelected()] = val;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (mSettings == null) {
			mSettings = getSettings();
		}
		// Saved state takes priority over the intent, so a recreated screen keeps the section the
		// user moved to rather than the one it was launched with; the default section is received
		// messages.
		if (savedInstanceState != null) {
			currentIdentity = savedInstanceState.getParcelable("identity");
			sectionSelected = savedInstanceState.getInt("msgType");
		} else {
			currentIdentity = getIntent().getParcelableExtra("identity");
			sectionSelected = getIntent().getIntExtra("msgType", MessageVO.MESSAGE_TYPE_RECEIVED);
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys match the ones onCreate reads back.
		outState.putParcelable("identity", currentIdentity);
		outState.putInt("msgType", getsectionSelected());
	}
	
	@Override
	public void onResume() {
		// A fresh controller is created on each resume and registered for seven local broadcast
		// actions, so results from the started services reach it only while resumed.
		receiver = new MessageListActivityController_();
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("GetMessages"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("SetMessagesDB"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("GetMessagesDB"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("SetMessages"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("SetMessageDB"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("DeleteMessageDB"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("GetCandidateDB"));
	}
	
	
	@AfterViews
	protected void afterViews() {
		tabSelectedIndexes = new int[getResources().getStringArray(R.array.evidence_nav_menu).length];
		// Without a tab host, sections are chosen through the action bar's list navigation.
		if (mTabHost == null) {
			showLocalContextActionBar();
		} else {
			setupTabletView();			
		}
		setTitle();
		setBg();
		indicateOffline();
	}
	
	
	/**
	 * With no detail pane the title is hidden; with a pane, a Trainer sees the identity's full
	 * name and other users see the course name only when they have more than one identity.
	 */
	protected void setTitle() {
		if (tabletViewSelectedContent == null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		} else if (currentIdentity != null)  { 
			if ("Trainer".equalsIgnoreCase(getSettings().getUser().getSzGroupName())) {
				getSupportActionBar().setSubtitle(new StringBuilder(currentIdentity.getSzForename()).append(" ").append(currentIdentity.getSzSurname()));
			} else if (getSettings().getIdentitiesSize() > 1) {
				getSupportActionBar().setSubtitle(currentIdentity.getSzCourseName());
			}
		}
	}
	
	
	private void showLocalContextActionBar() {
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(android.support.v7.app.ActionBar.NAVIGATION_MODE_LIST);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				actionBar.getThemedContext(), R.layout.actionbar_nav_list_item, android.R.id.text1, getResources().getStringArray(R.array.messagesview_nav_menu));
		actionBar.setListNavigationCallbacks(adapter, this);
		actionBar.setSelectedNavigationItem(getsectionSelected());
	}
	
	
	/**
	 * Filters the local index by the search phrase for the current section, scoped to the
	 * identity's user for a Trainer who has one.
	 */
	protected void subSync(String searchPhrase) {
		if ("Trainer".equalsIgnoreCase(getSettings().getUser().getSzGroupName()) && currentIdentity != null) {
			startService(new IndexMessageDBIntent(searchPhrase, this, mSettings.getUser(), getsectionSelected(), currentIdentity.getUuidUser()));
		} else {
			startService(new IndexMessageDBIntent(searchPhrase, this, mSettings.getUser(), getsectionSelected()));
		}
	}
	
	
	private void setupTabletView() {
		// Returning false from both callbacks leaves the SearchView's default handling in place;
		// only a submitted query triggers a search.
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
				// Closing search reloads the unfiltered list, which may still become a remote
				// refresh when the stored data is stale.
				sync(false);
				return false;
			}
		});
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		String[] tabs = getResources().getStringArray(R.array.messagesview_nav_menu);
		// One tab per entry of messagesview_nav_menu.
		for (int i = 0; i < tabs.length; i++) { 
			mTabHost.addTab(setIndicator(this, mTabHost.newTabSpec(tabs[i]) , R.drawable.tab_indicator_simple_yellow), MessagesListFragment_.class, MessagesListFragment_.initializationBundle(getsectionSelected()));
		}
		mTabHost.setCurrentTab(getsectionSelected());
		// Maps the tab tag back to its index and reuses onNavigationItemSelected with id -1, so
		// that method skips its fragment replacement because the tab host already swaps the
		// fragment.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				String[] tabs = getResources().getStringArray(R.array.messagesview_nav_menu);
				for (int i = 0; i < tabs.length; i++) {
					if (tabs[i].equals(tabId)) {
						onNavigationItemSelected(i, -1);
						break;
					}
				}
			}
		});
		// Navigation buttons are added unless the user is a Trainer with no identity selected.
		if (!"Trainer".equalsIgnoreCase(mSettings.getUser().getSzGroupName()) || 
				currentIdentity != null)
		getSupportFragmentManager().beginTransaction().replace(R.id.navbuttons, new MessagesNavButtons_(), MessagesNavButtons.class.getSimpleName()).commit();
	}
	
	
	@UiThread
	protected void setBg() {
		if (contentHolder != null) {
			// setBackground exists from API 16; older versions use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				contentHolder.setBackground(getResources().getDrawable(R.drawable.bg_tab_messages));
			} else {
				contentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tab_messages));
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first stops repeated invalidations from stacking duplicate items.
		menu.clear();
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.message_menu, menu);
		if (tabletViewSelectedContent != null && getsectionSelected() == MessageVO.MESSAGE_TYPE_DRAFT && listSelected != null ) {
			menuInflater.inflate(R.menu.edit_menu, menu);
		}
		if (tabletViewSelectedContent != null && getsectionSelected() == MessageVO.MESSAGE_TYPE_RECEIVED && listSelected != null ) {
			menuInflater.inflate(R.menu.message_reply_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		sectionSelected = position;
		// An id of -1 marks a call from the tab listener, where no list fragment swap is needed.
		if (id > -1) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.frameContainer, MessagesListFragment.newInstance(getsectionSelected()), MessagesListFragment.class.getSimpleName())
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
		}
		// The edit and reply menu items depend on the section, so the menu is rebuilt.
		if (tabletViewSelectedContent != null) {
			ActivityCompat.invalidateOptionsMenu(this);
		}
		return true;
	}
	
	
	@OptionsItem(R.id.add)
	protected void handleComposeNewMessage() {
		// A new message owned by the current user; for a Trainer with an identity it is
		// pre-addressed to that identity.
		listSelected = new MessageVO().setOwner(mSettings.getUser());
		Intent i = new Intent(this, MessageActivity_.class);
		if ("Trainer".equals(getSettings().getUser().getSzGroupName()) && currentIdentity != null) {
			listSelected.setUuidUser(currentIdentity.getUuidUser());
			listSelected.setSzForename(currentIdentity.getSzForename());
			listSelected.setSzSurname(currentIdentity.getSzSurname());
		}
		i.putExtra("msgType", MessageVO.MESSAGE_TYPE_NEW);
		i.putExtra("edit", listSelected);
		i.putExtra("identity", mSettings.getUser());
		// Request code 7 is shared with edit and with opening a list item, so onActivityResult
		// handles all three the same way.
		startActivityForResult(i, 7);
	}


	@OptionsItem(R.id.new_message_option)
	protected void handleEditMessage(MenuItem item) {
		// Does nothing when no message is selected.
		if (listSelected != null) {
			Intent i = new Intent(this, MessageActivity_.class);
			i.putExtra("msgType", MessageVO.MESSAGE_TYPE_EDIT);
			i.putExtra("edit", listSelected);
			i.putExtra("identity", mSettings.getUser());
			startActivityForResult(i, 7);
		}
	}
	
	@OptionsItem(R.id.new_message_reply)
	protected void optionReply() {
		// The reply is addressed to the selected message's sender, and its subject is the
		// message_re string followed by the original subject; for example, a prefix "Re: " and
		// subject "Exam" give "Re: Exam".
		MessageVO msg = new MessageVO().setOwner(getSettings().getUser());
		msg.setUuidUser(listSelected.getUuidUser());
		msg.setSzForename(listSelected.getSzForename());
		msg.setSzSurname(listSelected.getSzSurname());
		msg.setSzSubject(new StringBuilder(getResources().getString(R.string.message_re)).append(listSelected.getSzSubject()).toString());
		Intent i = new Intent(this, MessageActivity_.class)
			.putExtra("msgType", MessageVO.MESSAGE_TYPE_NEW)
			.putExtra("edit", msg)
			.putExtra("identity", getSettings().getUser());
		startActivityForResult(i, 12);
	}

	
	@Override
	public void sync(boolean force) {
		// The last remote sync time is stored under this key and read as 0 when absent. For
		// example, a sync stored at ts and a call at ts + DATA_LIFETIME + 1 forces a remote
		// refresh.
		long ts = getSP().getLong("MessageListActivity", 0);
		long time = System.currentTimeMillis();
		// a sync older than one hour forces a remote refresh
		force = (time - ts) > DATA_LIFETIME || force;
		// When offline, even a forced sync falls back to the local index, and the timestamp is
		// written only when a remote refresh actually starts.
		if (force && !mSettings.isOffline()) {
			getSP().edit().putLong("MessageListActivity", time).commit();
			startService(new IndexMessageIntent(this, mSettings.getUser()));
		} else {
			if ("Trainer".equalsIgnoreCase(getSettings().getUser().getSzGroupName()) && currentIdentity != null){
				startService(new IndexMessageDBIntent(this, mSettings.getUser(), getsectionSelected(), currentIdentity.getUuidUser()));
			} else { 
				startService(new IndexMessageDBIntent(this, mSettings.getUser(), getsectionSelected()));
			}
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A screen closed without a result (no data) leaves the message as it was.
		if ((requestCode == 7 || requestCode == 12) && data != null) {
			MessageVO messageVO = null;
			// The message extra is read only for the three result codes handled below.
			if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_FIRST_USER || resultCode == Activity.RESULT_CANCELED) {
				messageVO = data.getParcelableExtra("edit");
			}
			switch (resultCode) {
				case Activity.RESULT_OK :
					// Saved and sent times are written as local time in "yyyy-MM-dd HH:mm:ss"
					// form.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					messageVO.setDtSaved(sdf.format(new Date()));
					messageVO.setDtSent(sdf.format(new Date()));
					// A Trainer's message is passed, as an extra, to a candidate lookup for its
					// recipient. Other users save it locally and then send it with the current
					// identity's course id.
					if ("Trainer".equals(getSettings().getUser().getSzGroupName())) {
						startService(new GetCandidateDBIntent(this, getSettings().getUser(), messageVO.getUuidUser()).putExtra("edit", messageVO));
					} else {	
						startService(new SetMessageDBIntent(this, messageVO, mSettings.getUser()));
						startService(new SetNewMessagesIntent(this, mSettings.getUser(), mSettings.getCurrentIdentity().getUuidCourse(), messageVO));
						Toast.makeText(this, R.string.toast_sending_sending, Toast.LENGTH_LONG).show();
					}
					break;
				// A draft gets only a saved time and is stored locally, not sent.
				case Activity.RESULT_FIRST_USER :
					// saved as draft
					sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					messageVO.setDtSaved(sdf.format(new Date()));
					startService(new SetMessageDBIntent(this, messageVO, mSettings.getUser()));
					Toast.makeText(this, R.string.toast_sending_draft_saved, Toast.LENGTH_LONG).show();
					break;
				// RESULT_CANCELED is treated as a deletion of the returned message.
				case Activity.RESULT_CANCELED :
					// deleted
					startService(new DeleteMessageDBIntent(this, messageVO));
					Toast.makeText(this, R.string.toast_sending_item_deleted, Toast.LENGTH_SHORT).show();
					break;
			}	
		}
	}
	
	public void listItemClick(MessageVO messageVo) {
		// Without a detail pane, the item opens in MessageActivity_ using the current section as
		// its message type.
		if (tabletViewSelectedContent == null) {
			listSelected = messageVo;
			Intent i = new Intent(this, MessageActivity_.class);
			i.putExtra("msgType", getsectionSelected());
			i.putExtra("edit", messageVo);
			startActivityForResult(i, 7);
		} else if (listSelected != messageVo) { 
			listSelected = messageVo;
			if (messageVo == null) {
				getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content,  new EmptyView_(), MessageFragment.class.getSimpleName())
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
			} else {
				getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content,  MessageFragment.newInstance(messageVo, getsectionSelected()), MessageFragment.class.getSimpleName())
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
			}
		}
	}

	@CheckedChange(R.id.drawer_switch)
	protected void hadleDrawerSwitch(CompoundButton button, boolean isChecked) {
		// Checked slides the side panel to x = 0. Unchecked moves it left by its width minus 70
		// pixels, leaving 70 pixels visible; for example, a 300-pixel-wide panel moves to x =
		// -230.
		if (isChecked) {
			sideNavView.setX(0);
			drawerSwitch.setText(R.string.tablet_drawer_hide);
		} else {
			sideNavView.setX(-sideNavView.getWidth()+70);
			drawerSwitch.setText(R.string.tablet_drawer_show);
		}
	}
}
