/*
 * Shows one section of messages in a ListView and keeps the list content and selected index across
 * state saves. The host must be MessageListActivity_, which it asks to sync when the list starts
 * empty and to which it forwards every opened message. Opening a received, unread message marks it
 * read locally, refreshes the adapter, updates the database and, when online, the server. Drafts
 * also get a long-press menu for delete and open.
 */
package com.bririlor.android.handset.activities.messages;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.controller.SetMessageIntent;
import com.bririlor.android.handset.controller.db.DeleteMessageDBIntent;
import com.bririlor.android.handset.controller.db.SetMessageDBIntent;
import com.bririlor.android.handset.util.Settings;
import com.bririlor.android.handset.vo.MessageVO;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.list_view_white)
public class MessagesListFragment extends Fragment {

    @ViewById(android.R.id.list)
    public ListView listView;
    
    private Context currentActivity;
	private Settings mSettings;
    
    public ArrayList<MessageVO> listViewContent;
    protected int listSelectedIndex;
    
	public static MessagesListFragment newInstance(final int pgType) {
		final MessagesListFragment_ fragment = new MessagesListFragment_();
		fragment.setArguments(initializationBundle(pgType));
		return fragment;
	}
	
	public static Bundle initializationBundle(final int pgType) {
		final Bundle out = new Bundle();
		out.putInt("msgType", pgType);
		return out;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
		// When there is no saved state, an existing list is kept rather than replaced, so content
		// set before onCreate survives.
		if(savedInstanceState != null){
			this.listViewContent = savedInstanceState.getParcelableArrayList("content");
			this.listSelectedIndex = savedInstanceState.getInt("selectedIndex");
		} else if(listViewContent == null){
			listViewContent = new ArrayList<MessageVO>();
			listSelectedIndex = 0;
		}
		
		currentActivity = getActivity();
		if (mSettings == null) {
			// Settings come from the host activity, so the fragment cannot be attached to any
			// other activity type.
			this.mSettings = ((MessageListActivity_) currentActivity).getSettings();
		}
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putParcelableArrayList("content", listViewContent);
		outState.putInt("selectedIndex", listSelectedIndex);
	}
	
	@AfterViews
	protected void afterViews() {
		// An empty list triggers a sync; the adapter below wraps the same list object, so items
		// added to it later appear after notifyDataSetChanged.
		if(listViewContent.size() == 0){
			((MessageListActivity_) currentActivity).sync(false);
		}
		
		listView.setAdapter(new MessageListAdapter(getActivity(), R.layout.message_list_item, listViewContent));
		
		listView.setEmptyView(((BaseActionBarActivity)currentActivity).findViewById(R.id.emptylistview));
		
		// The context menu is registered only in the draft section.
		if(((MessageListActivity)currentActivity).getsectionSelected() == MessageVO.MESSAGE_TYPE_DRAFT){
			registerForContextMenu(listView);
		}

		// Reopens the remembered item; with a fresh state the index is 0, so the first message
		// opens automatically whenever the list is not empty.
		if(listViewContent.size() > listSelectedIndex){
			listView.setSelection(listSelectedIndex);
			listItemClick(listSelectedIndex);
		}
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      if (v.getId()==android.R.id.list) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        
        menu.setHeaderTitle(listViewContent.get(info.position).getSzSubject());
        
        String[] menuItems = getResources().getStringArray(R.array.list_edit_delete_menu);

        for (int i = 0; i<menuItems.length; i++) {
          // Each menu item's id is its index in the string array, and onContextItemSelected relies
          // on that order.
          menu.add(Menu.NONE, i, i, menuItems[i]);
        }
      }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
      int menuItemIndex = item.getItemId();
    	
      switch (menuItemIndex) {
    	  // Delete
    	  case 0:
              currentActivity.startService(new DeleteMessageDBIntent(currentActivity, listViewContent.get(info.position)));
    		  break;
    	  // Open
    	  case 1:
              ((MessageListActivity_) currentActivity).listItemClick(listViewContent.get(info.position));
    		  break;
    	  default:
    		  break;
          
      }
      // The item is reported as handled whatever its id.
      return true;
    }
    
	@ItemClick(android.R.id.list)
	public void listItemClick(final int position){
		int pos = position;
		
		if(listViewContent.size() > 0){
			// Out-of-range positions fall back to the first item
			if(pos < 0 || pos > listViewContent.size()-1){
				pos = 0;
			}
			
			((MessageListActivity_) currentActivity).listItemClick(listViewContent.get(pos));
		} else {
			((MessageListActivity_) currentActivity).listItemClick(null);
		}
		
		// The stored index is what onSaveInstanceState writes and afterViews reopens.
		this.listSelectedIndex = pos;
		setMessageRead(pos);
	}
	
	/**
	 * Only the received section is marked read; the database update is started even when offline,
	 * while the server update needs a network session.
	 */
	protected void setMessageRead(final int position){
		if(position >= 0 && ((MessageListActivity)currentActivity).getsectionSelected() == MessageVO.MESSAGE_TYPE_RECEIVED){
			MessageVO messageVo = listViewContent.get(position);
			
			if(!messageVo.isRead()){
				messageVo.setIsRead(true);
				
				((ArrayAdapter)listView.getAdapter()).notifyDataSetChanged();
				
	            if(!mSettings.isOffline()){
	            	currentActivity.startService(new SetMessageIntent(currentActivity, mSettings.getUser(), messageVo.getUuidMessage(), messageVo.getUuidUser()));
	            }
				
	            currentActivity.startService(new SetMessageDBIntent(currentActivity, messageVo, mSettings.getUser()));
			}
		}
	}
	
}
