/*
 * Adapter that shows a list of ElementVO as checkbox rows, using the element name as the checkbox
 * text. Ticking a box sets the element's selected flag. Rows are recycled through a holder tag.
 * Each bind installs a new listener that captures the element being shown. Item ids are plain
 * positions and are not stable.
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
import com.bririlor.android.handset.vo.courseTemplate.ElementVO;

import java.util.List;

public class CrosreferenceTaskListAdapter extends ArrayAdapter {

    protected LayoutInflater inflater ;
    protected Context mContext;
    protected int mResource;
    protected List<ElementVO> _data;

    public CrosreferenceTaskListAdapter(Context context, int resource, List<ElementVO> objects) {
        // The superclass receives an array built from the list, so the row count reflects the
        // list's size at construction. getItem reads the live list.
        super(context, resource, objects.toArray());

        inflater = LayoutInflater.from(context);
        mContext = context;
        mResource = resource;
        _data = objects;
    }

    @Override    
    public ElementVO getItem(int position) {
    	return _data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(convertView, parent, getItem(position));
    }

    protected View getItemView(View convertView, ViewGroup parentView, final ElementVO element) {

    	TaskHolder taskHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(mResource, parentView, false);          
            TextView chb_header = (TextView) convertView.findViewById(R.id.chb_header);
            CheckBox checkbox = (CheckBox) convertView.findViewById(android.R.id.checkbox); 
            taskHolder = new TaskHolder();
            taskHolder.chb_header = chb_header;
            taskHolder.checkbox = checkbox;
            convertView.setTag(taskHolder);
        }
        if (taskHolder==null) {
            taskHolder = (TaskHolder) convertView.getTag();
        }
        // bind the listener to the current element, as rows get recycled
        taskHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                element.setSelected(isChecked);
            }
        });
        taskHolder.checkbox.setText(element.getSzelementname());
        taskHolder.checkbox.setChecked(element.isSelected());
    	return convertView;
    }

    private static class TaskHolder {
        private TextView chb_header;
        private CheckBox checkbox;
    }
    
    /**
     * The id is just the position. hasStableIds returning false tells the list that ids can change
     * when the data changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

        
}
