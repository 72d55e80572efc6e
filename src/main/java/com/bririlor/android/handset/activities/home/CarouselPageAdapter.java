/*
 * Splits a shared list of identities into fixed-size pages, each shown by a carousel fragment
 * built from its slice. The list is kept by reference, so changes made by its owner reach the
 * pages when notifyDataSetChanged runs. That method pushes a fresh slice to each page fragment
 * still alive. instantiateItem and destroyItem keep that set of live fragments keyed by position.
 */
package com.bririlor.android.handset.activities.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.bririlor.android.handset.activities.home.extras.CarouselFragment;
import com.bririlor.android.handset.vo.user.IdentityVO;

import java.util.ArrayList;

/**
 * Pager adapter that splits the list of identities into pages of carousel fragments.
 * 
 */
@SuppressWarnings("rawtypes")
public class CarouselPageAdapter extends FragmentStatePagerAdapter {

    private ArrayList<IdentityVO> listViewContent;
    private int itemsPerPage;
	private String remoteURL;
    /**
     * Live page fragments keyed by position; a position is present only between its
     * instantiateItem and destroyItem calls.
     */
    SparseArrayCompat<Fragment> views = new SparseArrayCompat<Fragment>();
 
    public CarouselPageAdapter(FragmentManager fm, ArrayList<IdentityVO> listViewContent, int itemsPerPage, String remoteURL) {
        super(fm);
        this.listViewContent = listViewContent;
        this.itemsPerPage = itemsPerPage;
		this.remoteURL = remoteURL;
    }
 
    @Override
    public Fragment getItem(int i) {
        return CarouselFragment.newInstance(pageContent(i), remoteURL);
    }
 
    /**
     * With 7 identities and 3 per page, page 2 gives start 6 and stop min(9, 7) = 7, so one item;
     * a negative index returns the whole list itself rather than a copy.
     */
    protected ArrayList<IdentityVO> pageContent(int i) {
    	ArrayList<IdentityVO> filteredContent;
    	if(i > -1) {
    		filteredContent = new ArrayList<IdentityVO>(itemsPerPage);
	    	int start = i*itemsPerPage;
	    	int stop = Math.min(itemsPerPage + start, listViewContent.size());
			for(int j = start; j < stop; j++){
					filteredContent.add(listViewContent.get(j));
			}
    	} else filteredContent = listViewContent;
		return filteredContent;
	}

	@Override
    public int getCount() {
        // Rounds up so a partial last page counts: 7 items at 3 per page give 3 pages, and an
        // empty list gives 0.
        return (int) Math.ceil((float) listViewContent.size()/itemsPerPage) ;
    }
    
   
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	Fragment root = (Fragment) super.instantiateItem(container, position);
        views.put(position, root);
        return root;
    }

    @Override
    public void destroyItem (ViewGroup collection, int position, Object o) {
        super.destroyItem(collection, position, o);
        views.remove(position);
    }
    
    @Override
    public void notifyDataSetChanged() {
    	for (int i = 0; i < views.size(); i++) {
            int key = views.keyAt(i);
            CarouselFragment view = (CarouselFragment) views.get(key);
            // The cast relies on every stored fragment being a CarouselFragment, which holds
            // because getItem only builds those.
            view.setListViewContent(pageContent(key));
        }
    	super.notifyDataSetChanged();
    }
    
}
