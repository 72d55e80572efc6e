/*
 * Adapts a list of navigation items to rows that show an icon and a label, both given as resource
 * ids. getView fetches the item by position and hands it to getItemView. getItemView inflates
 * base_nav_row only when no recycled view is passed, stores the icon and label views in a holder
 * set as the row tag, and then sets text and image on every call, so recycled rows never keep
 * stale content.
 */
package com.bririlor.android.handset;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class BaseNavAdapter extends ArrayAdapter<IBaseNavItem> {
  protected LayoutInflater inflater;
  protected Context mContext;
    
    @SuppressWarnings("rawtypes")
    public BaseNavAdapter(Context context, int resource,
    int textViewResourceId, List objects) {
      // resource and textViewResourceId go only to ArrayAdapter. getView is overridden, so the row
      // inflated is always base_nav_row whatever is passed here.
      super(context, resource, textViewResourceId, objects);
      inflater = LayoutInflater.from(context);
      mContext = context;
    }
  
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final IBaseNavItem menuItem = getItem(position);
      return getItemView(convertView, parent, menuItem);
      
    }
    
    protected View getItemView(View convertView, ViewGroup parentView, IBaseNavItem baseNavItem) {
      BaseNavItemHolder navMenuItemHolder = null;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.base_nav_row, parentView, false);
        ImageView icon = (ImageView) convertView.findViewById(android.R.id.icon);
        TextView label = (TextView) convertView.findViewById(android.R.id.text1);
        
        navMenuItemHolder = new BaseNavItemHolder();
        navMenuItemHolder.iconView = icon;
        navMenuItemHolder.labelView = label;
        convertView.setTag(navMenuItemHolder);
      }

      // A recycled row skips inflation, so its holder is taken from the tag set when it was first
      // inflated.
      if (navMenuItemHolder == null)
           navMenuItemHolder = (BaseNavItemHolder) convertView.getTag();

      // Both values are resource ids, resolved by setText(int) and setImageResource.
      navMenuItemHolder.labelView.setText(baseNavItem.getLabelRes());
      navMenuItemHolder.iconView.setImageResource(baseNavItem.getIcon());

      return convertView;
    }
  
    private static class BaseNavItemHolder {
      private ImageView iconView;
      private TextView labelView;
    }

}
