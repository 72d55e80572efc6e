/*
 * Array adapter that shows each selectable element as a checkbox labelled with the element's
 * label. Ticking writes the selected flag straight into the element, so the caller's list holds
 * the current choices. Each row's holder keeps the element it shows. The single checkbox listener
 * created per inflated row writes to whichever element the holder holds at that moment.
 */
package com.bririlor.android.handset.activities.evidence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bririlor.android.handset.controller.response.ISelectableListElement;

import java.util.List;

/**
 * Provides the model for a list of selectable elements.
 */
public class SelectableTypeListAdapter extends ArrayAdapter<ISelectableListElement> {
    protected LayoutInflater inflater;

    protected Context mContext;

    private List<ISelectableListElement> _data;
    private int mResource;


    public SelectableTypeListAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mResource = resource;
        // Keeps the same list passed to the superclass; getItem reads from it.
        this._data = objects;
    }

    @Override
    public ISelectableListElement getItem(int position) {
        return _data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(convertView, parent, getItem(position));
    }

    protected View getItemView(View convertView, ViewGroup parentView, final ISelectableListElement item) {

        TypeHolder typeHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(mResource, parentView, false);
            typeHolder = new TypeHolder();
            final TypeHolder holder = typeHolder;
            CheckBox checkBox = (CheckBox )convertView.findViewById(android.R.id.checkbox);
            // The listener is attached once per inflated view and reads holder.item when the event
            // fires, so it follows the rebinding of recycled rows.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                   holder.item.setSelected(isChecked);
                }
            });
            typeHolder.checkBox = checkBox;
            convertView.setTag(typeHolder);
        }

        if (typeHolder == null) {
            typeHolder = (TypeHolder) convertView.getTag();
        }

        // The item must be updated before setChecked, because setChecked fires the listener.
        // Otherwise the listener would copy this row's state onto the element the recycled view
        // showed before.
        typeHolder.item = item;
        typeHolder.checkBox.setText(item.getLabel());
        typeHolder.checkBox.setChecked(item.isSelected());

        return convertView;
    }

    private static class TypeHolder
    {
        private CheckBox checkBox;
        private ISelectableListElement item;
    }
}
