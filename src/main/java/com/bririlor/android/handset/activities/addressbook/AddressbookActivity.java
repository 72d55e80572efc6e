/*
 * Shows the current identity's address book as a list of members and returns the tapped member to
 * the caller. The member list survives recreation through the saved-instance bundle. When the list
 * is empty after view injection, sync starts an indexing service, and a controller registered in
 * onResume listens for the "GetAddressbookDB" broadcast. The adapter is built on this same list,
 * and item clicks read it by the clicked position.
 */
package com.bririlor.android.handset.activities.addressbook;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Menu;
import android.widget.ListView;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.controller.AddressbookActivityController_;
import com.bririlor.android.handset.controller.db.IndexAddressBookDBIntent;
import com.bririlor.android.handset.vo.user.MemberVO;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.list_view_white)
public class AddressbookActivity extends BaseActionBarActivity {
	SimpleCursorAdapter mAdapter;
	@ViewById(android.R.id.list)
	public ListView listView;
	// - MEMBER VARIABLES --------------------------------------------------------------------------
	public List<MemberVO> listViewContent;


//	- OVERRIDES ----------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// handleIntent runs before super.onCreate, so it must not depend on any setup the base
		// class does there. In this class it is empty.
		handleIntent(getIntent());
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			listViewContent = savedInstanceState.getParcelableArrayList("content");
		} else if (listViewContent == null) {
			listViewContent = new ArrayList<MemberVO>(); // Not restoring, so creating new
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cast requires listViewContent to be an ArrayList, and both assignments in onCreate
		// produce one. Replacing it with another List type would throw ClassCastException here.
		outState.putParcelableArrayList("content", (ArrayList<? extends Parcelable>) listViewContent);
	}
    
    @Override
    protected void onNewIntent(Intent intent) {        
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }
    
    @Override
    protected void handleIntent(Intent intent) {
    }
	
	// - LIFECYCLE CALLBACK OVERRIDES ---------------------------------------------------------------

	/**
	 * Called after view injection
	 */
	@AfterViews
	protected void afterViews() {
		// An empty list, as on first launch, triggers a sync. Non-empty content restored after
		// recreation skips it.
		if (listViewContent.size() == 0) {
			sync(false);
		}
		listView.setAdapter(new AddressbookListAdapter(getSupportActionBar().getThemedContext(), R.layout.addressbook_list_item, listViewContent));
		getSupportActionBar().setTitle(R.string.addressbook_title);
		getSupportActionBar().setSubtitle(getSettings().getCurrentIdentity().getSzCourseShortName());
	}

	@Override
	public void onResume() {
		// A new controller is placed in the inherited receiver field before super.onResume runs,
		// and is then registered for the "GetAddressbookDB" action alone.
		receiver = new AddressbookActivityController_();
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("GetAddressbookDB"));
	}
	
	// - ACTION BAR ---------------------------------------------------------------------------------
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the options items set from XML to the menu
		getMenuInflater().inflate(R.menu.addressbook_menu, menu);
		return super.onCreateOptionsMenu(menu);           
	}	
	
	// - LISTENERS ----------------------------------------------------------------------------------

	@ItemClick (android.R.id.list)
	protected void listItemClick(int position) {
		Intent i = new Intent();
		// position indexes listViewContent directly, which is the list the adapter displays. The
		// chosen member goes back as the "edit" extra with RESULT_OK.
		i.putExtra("edit", listViewContent.get(position));
		setResult(RESULT_OK, i);
		finish();
	}

	// - SYNCHRONIZATION OF DATA ON SERVER-SIDE -----------------------------------------------------

	/**
	 * Starts indexing the address book of the current identity.
	 */
	@Override
	public void sync(boolean forceSync) {
		// forceSync is ignored. Every call starts the same indexing service for the identity
		// currently selected in settings.
		startService(new IndexAddressBookDBIntent(this, this.getSettings().getCurrentIdentity()));
	}
}
