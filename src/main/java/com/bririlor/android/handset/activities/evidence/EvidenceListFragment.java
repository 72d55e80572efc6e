/*
 * Shows a list of evidence items in a fragment and passes taps, edits and deletes to its host,
 * which must be an EvidenceListActivity_ because every callback casts to it. The list content and
 * the selected position survive recreation through the saved-state bundle. After the views are
 * bound, the fragment asks the host to sync and attaches an adapter over the same list object. It
 * then replays a click on the remembered row so the host shows that item again.
 */
package com.bririlor.android.handset.activities.evidence;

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
import com.bririlor.android.handset.controller.db.DeleteEvidenceDBIntent;
import com.bririlor.android.handset.vo.EvidenceVO;
import com.bririlor.android.handset.vo.user.IdentityVO;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(value = R.layout.list_view_white)
public class EvidenceListFragment extends Fragment {

    @ViewById(android.R.id.list)
    public ListView listView;
    public ArrayList<EvidenceVO> listViewContent;
    /**
     * Last index passed to listItemClick after range checking. It is restored from saved state and
     * used to reselect the row after recreation.
     */
    protected int listSelectedIndex;

    private Context currentActivity;

    public int getListSelectedIndex() {
        return listSelectedIndex;
    }

    /**
     * Builds the AndroidAnnotations-generated subclass rather than this class, so the annotated
     * views and callbacks get wired. The arguments carry the keys index, identity and pgType.
     */
    public static EvidenceListFragment newInstance(int index, IdentityVO identity, int pgType) {
        EvidenceListFragment_ fragment = new EvidenceListFragment_();
        fragment.setArguments(initializationBundle(index, identity, pgType));
        return fragment;
    }

    public static Bundle initializationBundle(int index, IdentityVO identity, int pgType) {
        Bundle _out = new Bundle();
        _out.putInt("index", index);
        _out.putParcelable("identity", identity);
        _out.putInt("pgType", pgType);
        return _out;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the list and selection that onSaveInstanceState writes under the same keys
            // "content" and "selectedIndex".
            listViewContent = savedInstanceState.getParcelableArrayList("content");
            listSelectedIndex = savedInstanceState.getInt("selectedIndex");
        } else {
            listViewContent = new ArrayList<EvidenceVO>();
            listSelectedIndex = 0;
        }
        // Keeps the host activity for the casts made in the callbacks below.
        currentActivity = this.getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("content", listViewContent);
        outState.putInt("selectedIndex", listSelectedIndex);
    }

    @AfterViews
    protected void afterViews() {
        ((EvidenceListActivity_) currentActivity).sync(false);
        //Get record content and parse into listview
        listView.setAdapter(new EvidenceListAdapter(this.getActivity(), R.layout.evidence_list_item, listViewContent));
        listView.setEmptyView(((BaseActionBarActivity) currentActivity).findViewById(R.id.emptylistview));
        registerForContextMenu(listView);
        // Replays the saved selection only while it still points at a row. For example, with 3
        // items and index 2 the row is selected and sent to the host; with an empty list nothing
        // happens.
        if (listViewContent.size() > listSelectedIndex) {
            listView.setSelection(listSelectedIndex);
            listItemClick(listSelectedIndex);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == android.R.id.list) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The header shows the title of the long-pressed row, since info.position indexes the
            // same list the adapter shows.
            menu.setHeaderTitle(listViewContent.get(info.position).getTitle());
            String[] menuItems;
            menuItems = getResources().getStringArray(R.array.list_edit_delete_menu);
            for (int i = 0; i < menuItems.length; i++) {
                // Each menu item's id is its position in the string array, so the ids handled in
                // onContextItemSelected depend on that array's order.
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        } else {
            return;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();

        switch (menuItemIndex) {
            // Id 1 hands the row to the host for editing, and id 0 starts a database service that
            // deletes it. Any other id falls through and is still reported as handled.
            case 1:
                ((EvidenceListActivity_) currentActivity).handleEditEvidence(listViewContent.get(info.position));
                break;
            case 0:
                currentActivity.startService(new DeleteEvidenceDBIntent(currentActivity, listViewContent.get(info.position)));
                break;
        }
        return true;
    }

    /**
     * ListView click event handler
     *
     * @param index selected index from list
     */
    @ItemClick(android.R.id.list)
    public void listItemClick(int index) {
        if (listViewContent.size() > 0) {
            // An out-of-range index falls back to the first row; for example, index 5 in a 3-item
            // list becomes 0.
            if (index < 0 || index > listViewContent.size() - 1) {
                index = 0;
            }
            ((EvidenceListActivity_) currentActivity).listItemClick(listViewContent.get(index));
        } else {
            ((EvidenceListActivity_) currentActivity).listItemClick(null);
        }

        // On an empty list the host receives null and the raw index is stored unchanged.
        listSelectedIndex = index;
    }


}
