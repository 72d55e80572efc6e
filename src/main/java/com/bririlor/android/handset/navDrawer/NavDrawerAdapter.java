/*
 * ArrayAdapter that draws each drawer item as a navdrawer_row with an icon and a label. It keeps a
 * holder in the row's tag, so recycled rows skip the view lookups.
 */
package com.bririlor.android.handset.navDrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririlor.android.handset.R;

import java.util.List;

public class NavDrawerAdapter extends ArrayAdapter<INavDrawerItem> {

    protected LayoutInflater inflater;
    protected Context mContext;

    /**
     * The raw list is expected to hold INavDrawerItem elements; getItem casts them to that type.
     */
    public NavDrawerAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final INavDrawerItem menuItem = getItem(position);
        return getItemView(convertView, parent, menuItem);
    }

    protected View getItemView( View convertView, ViewGroup parentView, INavDrawerItem navDrawerItem ) {


        NavMenuItemHolder navMenuItemHolder = null;

        // A new row is inflated only when the ListView has no recycled one to hand over. Its
        // holder is stored as the tag for later reuse.
        if ( convertView == null ) {
            navMenuItemHolder = new NavMenuItemHolder();

            convertView = inflater.inflate(R.layout.navdrawer_row, parentView, false);
            ImageView icon = (ImageView) convertView.findViewById(android.R.id.icon);
            navMenuItemHolder.iconView = icon;
            TextView label = (TextView) convertView.findViewById(android.R.id.text1);
            navMenuItemHolder.labelView = label;

            convertView.setTag(navMenuItemHolder);
        }

        if ( navMenuItemHolder == null ) {
            navMenuItemHolder = (NavMenuItemHolder) convertView.getTag();
        }

        // The text comes from the label resource, not from getLabel(). The icon is likewise a
        // drawable resource id.
        navMenuItemHolder.labelView.setText(navDrawerItem.getLabelRes());
        navMenuItemHolder.iconView.setImageResource(navDrawerItem.getIcon());

        return convertView;
    }

    private static class NavMenuItemHolder {
        private ImageView iconView;
        private TextView labelView;
    }

}
