package com.bririlor.android.handset.activities.home;

import com.bririlor.android.handset.navDrawer.INavDrawerItem;

/**
 * Interface for the home navigation drawer items.
 */
public interface IHomeNavItem extends INavDrawerItem {

	/**
	 * Gets the count.
	 *
	 * @return the _count
	 */
	public int getCount();

	/**
	 * Sets the count.
	 *
	 * @param count the count to set
	 */
	public void setCount(int count);

}
