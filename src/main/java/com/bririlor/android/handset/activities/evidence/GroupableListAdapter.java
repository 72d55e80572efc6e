/*
 * Array adapter holding exactly one ElementVO, wrapped in a one-element array so the list shows a
 * single row. Each row inflates the given group layout and caches its ExpandableListView (id
 * android.R.id.list) in a holder tag. The returned view is not filled with element data here.
 */
package com.bririlor.android.handset.activities.evidence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;

import com.bririlor.android.handset.vo.courseTemplate.ElementVO;

/**
 * GroupableListAdapter
 *
 * Used to manage list elements in the case where the groups could contain multiple items.
 *
 */
public class GroupableListAdapter extends ArrayAdapter<ElementVO> {
    protected LayoutInflater inflater;

    protected Context mContext;

    private ElementVO _data;
    private int mResource;


    public GroupableListAdapter(Context context, ElementVO objects, int groupLayout) {
        // getCount is always 1 because the backing array has one element.
        super(context, groupLayout, new ElementVO[]{objects});

        inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mResource = groupLayout;
        this._data = objects;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(convertView, parent, getItem(position));
    }

    protected View getItemView(View convertView, ViewGroup parentView, ElementVO element) {

        TypeHolder typeHolder = null;

        // Only a freshly inflated view gets a new holder; recycled views already carry theirs in
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(mResource, parentView, false);
            ExpandableListView listGroup = (ExpandableListView )convertView.findViewById(android.R.id.list);
            typeHolder = new TypeHolder();
            typeHolder.listGroup = listGroup;

            convertView.setTag(typeHolder);
        }

        if (typeHolder == null) {
            typeHolder = (TypeHolder) convertView.getTag();
        }

        return convertView;
    }

    private static class TypeHolder
    {
        private ExpandableListView listGroup;
    }
}
