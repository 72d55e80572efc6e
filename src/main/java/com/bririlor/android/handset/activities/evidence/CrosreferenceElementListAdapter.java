/*
 * Adapter that renders an array of ISelectableListElement as rows, each with a label and a
 * checkbox. Ticking a checkbox writes the new state back into the element shown in that row. Row
 * views are recycled through a holder stored as the row's tag. The row's checkbox carries its
 * current element as its own tag, so one listener per row view serves every element the row shows.
 */
package com.bririlor.android.handset.activities.evidence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.controller.response.ISelectableListElement;

public class CrosreferenceElementListAdapter extends ArrayAdapter<ISelectableListElement> {

    protected LayoutInflater inflater ;
    protected Context mContext;
    protected int mResource;
    /**
     * This is the same array given to the superclass. getItem reads it directly, and the row count
     * comes from the superclass.
     */
    protected ISelectableListElement[] _data;

    public CrosreferenceElementListAdapter(Context context, int resource, ISelectableListElement[] objects) {
        super(context, resource, objects);

        inflater = LayoutInflater.from(context);
        mContext = context;
        mResource = resource;
        _data = objects;
    }

    @Override    
    public ISelectableListElement getItem(int position) {
    	return _data[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(convertView, parent, getItem(position));
    }

    protected View getItemView(View convertView, ViewGroup parentView, final ISelectableListElement element) {

    	SubtitleHolder subtitleHolder = null;

        // Views are found and the listener is attached only when a row is first inflated. Recycled
        // rows skip this and reuse both.
        if (convertView == null) {
            convertView = inflater.inflate(mResource, parentView, false);          
            TextView subTitle = (TextView) convertView.findViewById(R.id.subTitle);
            TextView subTitle2 = (TextView) convertView.findViewById(R.id.subTitle2);
            TextView selectionSummary = (TextView) convertView.findViewById(R.id.selectionSummary);
            subtitleHolder = new SubtitleHolder();
            subtitleHolder.subTitle = subTitle;
            subtitleHolder.subTitle2 = subTitle2;
            subtitleHolder.selectionSummary = selectionSummary;
            CheckBox checkBox = (CheckBox) convertView.findViewById(android.R.id.checkbox); 
            subtitleHolder.checkBox = checkBox;
            // The checkbox's tag holds the element the row shows now, also after recycling.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
 				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
           			((ISelectableListElement) buttonView.getTag()).setSelected(isChecked);
           		}
          	});
   
            convertView.setTag(subtitleHolder);
        }
        // A recycled row has no fresh holder, so the holder is taken from the row's tag.
        if (subtitleHolder==null) {
        	subtitleHolder = (SubtitleHolder) convertView.getTag();
        }
        subtitleHolder.subTitle.setText(element.getLabel());
        // The tag is set before setChecked. If setChecked changes the state and fires the
        // listener, it then updates the element now shown, which already holds that value, not the
        // one shown before.
        subtitleHolder.checkBox.setTag(element);
        subtitleHolder.checkBox.setChecked(element.isSelected());

    	return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated row.
     */
    private static class SubtitleHolder {
        private TextView subTitle;
        private TextView subTitle2;
        private TextView selectionSummary;
        private CheckBox checkBox;
    }

        
}
