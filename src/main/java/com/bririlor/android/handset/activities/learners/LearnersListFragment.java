/*
 * Shows the learner list for one page type and passes row clicks on to the host
 * LearnerListActivity_. The page type comes from newInstance's arguments or from saved state, and
 * the rows themselves survive recreation in the saved bundle. When the list starts empty,
 * afterViews asks the host to load it from the database. The adapter is built over listViewContent
 * itself.
 */
package com.bririlor.android.handset.activities.learners;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.vo.user.IdentityVO;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.list_view_white)
public class LearnersListFragment extends Fragment {
    
    @ViewById(android.R.id.list)
    public ListView listView;
    
	public ArrayList<IdentityVO> listViewContent;
	private int currentPageType;
	
	private Context currentActivity;
	
	/**
	 * Creates the LearnersListFragment_ subclass and stores the page type under "pgType", which
	 * onCreate reads back.
	 */
	public static LearnersListFragment newInstance(int pageType) {
		final LearnersListFragment_ f = new LearnersListFragment_();
		final Bundle args = new Bundle();
		args.putInt("pgType", pageType);
		f.setArguments(args);
		return f;
	}
	
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            listViewContent = savedInstanceState.getParcelableArrayList("content");
            currentPageType = savedInstanceState.getInt("pgType");
        } else {
        	currentPageType = getArguments().getInt("pgType");
        }
        // Keeps the list non-null both on a fresh start and when a saved bundle has no "content".
        if (listViewContent == null) {
        	listViewContent = new ArrayList<IdentityVO>();
        }
        // The host is kept here, and later casts expect it to be a LearnerListActivity_.
        currentActivity = getActivity();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        
        outState.putInt("pgType", currentPageType);
        outState.putParcelableArrayList("content", listViewContent);
    }

	@AfterViews
	protected void afterViews() {
		// An empty list starts sync(false), a database load, before the adapter is attached.
		if (listViewContent.size() == 0 ) 
        	((LearnerListActivity_)currentActivity).sync(false);
	    listView.setAdapter(new LearnersListAdapter(getActivity(), R.layout.learner_list_item, listViewContent));
	}
	
	@ItemClick(android.R.id.list)   
    public void listItemClick(final int postion) {
    	if (listViewContent.size() > 0){
    		// A position out of range falls back to the first item, so position 5 in a 3-item list
    		// picks index 0, while the raw position is still passed on. An empty list passes null
    		// instead.
    		final int itemPosition = 0 <= postion && postion <= listViewContent.size()-1 ? postion : 0;
	    	((LearnerListActivity_)currentActivity).listItemClick(listViewContent.get(itemPosition), postion);
    	} else {
    		((LearnerListActivity_)currentActivity).listItemClick(null, postion);
    	}
    }

}
