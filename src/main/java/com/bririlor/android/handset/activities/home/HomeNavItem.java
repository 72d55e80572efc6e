/*
 * Factory methods build home navigation drawer items that add an integer count to the base drawer
 * item. The overloads that take an activity class default to selected with a count of 0. The
 * label-only overloads set no activity class and default to not selected.
 */
package com.bririlor.android.handset.activities.home;

import com.bririlor.android.handset.navDrawer.NavDrawerItem;

/**
 * Navigation drawer item for the home screen that also carries a count.
 */
public class HomeNavItem extends NavDrawerItem implements IHomeNavItem
{

	public static NavDrawerItem create(Class actClass, int labelRes, int iconRes)
	{
		return create(actClass, labelRes, iconRes, true);
	}

	public static NavDrawerItem create(Class actClass, int labelRes, int iconRes, boolean selected)
	{
		HomeNavItem item = new HomeNavItem();
		item.setActClass(actClass);
		item.setLabelRes(labelRes);
		item.setIcon(iconRes);
		item.setSelected(selected);
		item.setCount(0);
		return item;
	}

	public static HomeNavItem create(int labelRes, int iconRes, int count)
	{
		return create(labelRes, iconRes, count, false);
	}

	public static HomeNavItem create(int labelRes, int iconRes, int count, boolean selected)
	{
		HomeNavItem item = new HomeNavItem();
		item.setLabelRes(labelRes);
		item.setIcon(iconRes);
		item.setSelected(selected);
		item.setCount(count);
		return item;
	}

	/**
	 * Backs getCount, which HomeNavAdapter shows as row text. It is 0 unless a factory or setCount
	 * sets it.
	 */
	private int _count;

	@Override
	public int getCount()
	{
		return _count;
	}

	@Override
	public void setCount(int count)
	{
		_count = count;
	}

}
