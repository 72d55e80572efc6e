/*
 * Renders home navigation drawer rows from IHomeNavItem entries, each showing a label, an icon and
 * a count. getView fetches the item for a position, and getItemView inflates the shared row layout
 * only when no recycled view is offered, caching its child views in a holder tagged on the row.
 */
package com.bririlor.android.handset.activities.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririlor.android.handset.BaseNavAdapter;
import com.bririlor.android.handset.R;

import java.util.List;

public class HomeNavAdapter extends BaseNavAdapter
{

	public HomeNavAdapter(Context context, int resource, int textViewResourceId, List objects)
	{
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The cast requires every list entry to implement IHomeNavItem, or it throws
		// ClassCastException.
		IHomeNavItem menuItem = (IHomeNavItem) super.getItem(position);
		return getItemView(convertView, parent, menuItem);
	}

	protected View getItemView(View convertView, ViewGroup parentView, IHomeNavItem homeNavItem)
	{

		HomeNavItemHolder homeNavItemHolder = null;

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.base_nav_row, parentView, false);

			ImageView icon = (ImageView) convertView.findViewById(android.R.id.icon);
			TextView label = (TextView) convertView.findViewById(android.R.id.text1);
			TextView count = (TextView) convertView.findViewById(android.R.id.text2);

			homeNavItemHolder = new HomeNavItemHolder();
			homeNavItemHolder.labelView = label;
			homeNavItemHolder.iconView = icon;
			homeNavItemHolder.countView = count;

			convertView.setTag(homeNavItemHolder);
		}

		// A recycled row already carries the holder it got when inflated, so its child views are
		// reused without another lookup.
		if (homeNavItemHolder == null)
		{
			homeNavItemHolder = (HomeNavItemHolder) convertView.getTag();
		}

		homeNavItemHolder.labelView.setText(homeNavItem.getLabelRes());
		// The count goes through String.valueOf because setText(int) would treat it as a string
		// resource id. A count of 3 therefore shows as "3".
		homeNavItemHolder.countView.setText(String.valueOf(homeNavItem.getCount()));
		homeNavItemHolder.iconView.setImageResource(homeNavItem.getIcon());

		return convertView;
	}

	private static class HomeNavItemHolder
	{
		private TextView countView;
		private TextView labelView;
		private ImageView iconView;
	}

}
