/*
 * A list fragment that shows contact diary entries and reports the chosen entry to its host
 * activity. On first creation it reads the entry type, identity and type list from its arguments
 * and starts with an empty list. After recreation it restores those values, the list content and
 * the selected index from saved state. Once views are injected, afterViews binds the adapter, asks
 * the host to sync when the list is empty, and replays the last selection through listItemClick.
 * The host must be both a BaseActionBarActivity and a ContactDiaryListActivity_, because both
 * casts are used.
 */
package com.bririlor.android.handset.activities.contactdiary;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.util.Settings;
import com.bririlor.android.handset.vo.ContactDiaryEntryTypeVO;
import com.bririlor.android.handset.vo.ContactDiaryEntryVO;
import com.bririlor.android.handset.vo.user.IdentityVO;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.list_view_white)
public class ContactDiaryListFragmet extends Fragment {

	/**
	 * The saved state key for the list content.
	 */
    public final static String CONTENT = "content";

    /**
     * The same list object is handed to the adapter in afterViews and saved under CONTENT, so the
     * saved content and the displayed content are one list.
     */
    public ArrayList<ContactDiaryEntryVO> listViewContent;

    @ViewById(android.R.id.list)
    public ListView listView;
    
    private Context currentActivity;
        
    private Settings mSettings;

    protected ArrayList<ContactDiaryEntryTypeVO> contactDiaryTypesList;
    
    protected IdentityVO currentIdentity;
    
    /**
     * The entry type read from "DiaryEntryType". Only the value 1 turns on the long-press context
     * menu in afterViews.
     */
    protected int sectionSelected;
    
    /**
     * Last position handled by listItemClick, after clamping. It is saved as "selectedIndex" and
     * replayed in afterViews.
     */
    protected int listSelectedIndex;
	
    public int getListSelectedIndex() {
		return listSelectedIndex;
	}

	public static ContactDiaryListFragmet newInstance (int contactDiaryEntryType, IdentityVO identity, ArrayList<ContactDiaryEntryTypeVO> entryTypesList){
		ContactDiaryListFragmet fragment = new ContactDiaryListFragmet_();
		fragment.setArguments(initializationBundle( contactDiaryEntryType,  identity, entryTypesList));
		return fragment;
	} 

	/**
	 * These keys must match the ones onCreate reads and onSaveInstanceState writes, so both start
	 * paths share one set of names.
	 */
	public static Bundle initializationBundle (int contactDiaryEntryType, IdentityVO identity, ArrayList<ContactDiaryEntryTypeVO> entryTypesList){
		final Bundle out = new Bundle();
		out.putInt("DiaryEntryType", contactDiaryEntryType);
		out.putParcelable("identity", identity);
		out.putParcelableArrayList("entryTypesList", entryTypesList);
		return out;
	} 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Saved state takes priority over the arguments. The list content comes only from saved
		// state, so a fresh fragment starts empty, and that triggers a sync in afterViews.
		if (savedInstanceState != null) {
			// restore state
			listViewContent = savedInstanceState.getParcelableArrayList(CONTENT);
			sectionSelected = savedInstanceState.getInt("DiaryEntryType");
			currentIdentity = savedInstanceState.getParcelable("identity");
			contactDiaryTypesList = savedInstanceState.getParcelableArrayList("entryTypesList");
			listSelectedIndex = savedInstanceState.getInt("selectedIndex");
		} else {
			listViewContent = new ArrayList<ContactDiaryEntryVO>();

			sectionSelected = getArguments().getInt("DiaryEntryType");
			currentIdentity = getArguments().getParcelable("identity");
			contactDiaryTypesList = getArguments().getParcelableArrayList("entryTypesList");
			listSelectedIndex = 0;
		}

        currentActivity = getActivity();
        // Throws ClassCastException unless the host activity extends BaseActionBarActivity.
        if (mSettings == null) mSettings = ((BaseActionBarActivity)currentActivity).getSettings();
    }
    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt("DiaryEntryType", sectionSelected);
		outState.putParcelableArrayList(CONTENT, listViewContent); 
		outState.putParcelable("identity", currentIdentity); 
		outState.putParcelableArrayList("entryTypesList", contactDiaryTypesList); 
		outState.putInt("selectedIndex", listSelectedIndex);
	}
	
    @SuppressWarnings("unchecked")
	@AfterViews 
    protected void afterViews() {
		
    	// An empty list asks the host for a non-forced sync(false) before the adapter is bound.
    	if (listViewContent.size()==0){
    		((ContactDiaryListActivity_)currentActivity).sync(false);
		}

		listView.setAdapter(new ContactDiaryListAdapter(getActivity(),R.layout.contactdiary_list_item , listViewContent));
		// The empty view is looked up in the activity's layout, not the fragment's.
		listView.setEmptyView(((BaseActionBarActivity)currentActivity).findViewById(R.id.emptylistview));
		if (sectionSelected==1){
            registerForContextMenu(listView);
		}
		// The selection is replayed only for a valid index. With 3 entries and an index of 2, row
		// 2 is selected and its entry is forwarded to the host. With 0 entries nothing is
		// forwarded here.
		if (listViewContent.size()>listSelectedIndex){
		    listView.setSelection(listSelectedIndex);
		    listItemClick(listSelectedIndex);
		}
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Menu item ids are the array indexes 0, 1, …, and onContextItemSelected switches on those
        // ids.
        if (v.getId() == android.R.id.list) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            String[] menuItems = getResources().getStringArray(R.array.list_edit_delete_menu);
            for (int i = 0; i<menuItems.length; i++) {
              menu.add(Menu.NONE, i, i, menuItems[i]);
            }
          }        
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        // Only id 1, the second string of list_edit_delete_menu, acts: it forwards the
        // long-pressed entry to the host. Every item is reported as handled by returning true.
        switch (menuItemIndex) {
        case 1:
            ((ContactDiaryListActivity_)currentActivity).listItemClick(listViewContent.get(info.position));
            break;
        }         
          return true;
    }

    
    @ItemClick(android.R.id.list)
    public void listItemClick(int position) {
    	// With entries present, an out-of-range position falls back to 0. For example, 3 entries
    	// and position 5 forward entry 0. An empty list forwards null instead.
    	if (listViewContent.size()>0){
    		if (position < 0 || position > listViewContent.size() - 1) {
				// position out of range - fall back to the first entry
    			position = 0;
    		}
    		((ContactDiaryListActivity_)currentActivity).listItemClick(listViewContent.get(position));
    	}
    	else {
    		((ContactDiaryListActivity_)currentActivity).listItemClick(null); 
    	}
    	// The clamped position is stored here, so a saved index points at the entry that was
    	// actually forwarded.
    	listSelectedIndex = position;
    }

}
