/*
 * Backs a two-level expandable list of evidence criteria. Each group is a chapter, shown with its
 * label, unit number and unit name taken from the chapter's first unit, and each child is an
 * element of that unit. An element without details becomes a checkbox row whose listener writes
 * the tick back to the element and adjusts its selected count. An element with details becomes a
 * nested SecondaryExpandableListView driven by a SelectableCriteriaListAdapter. Rows are recycled
 * through holder objects kept in view tags, and groups are forced open and cannot be collapsed by
 * tapping.
 */
package com.bririlor.android.handset.activities.evidence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.vo.courseTemplate.ChapterVO;
import com.bririlor.android.handset.vo.courseTemplate.ElementVO;
import com.bririlor.android.handset.vo.courseTemplate.UnitVO;

import java.util.Iterator;
import java.util.List;

/*
 * Shows the elements
 */
public class EvidenceCriteriaListAdapter extends BaseExpandableListAdapter {
    /**
     * Chapters shown as groups; the caller's list is held by reference, so group positions follow
     * whatever it contains when the list view asks.
     */
    protected List<ChapterVO> _data;
    protected LayoutInflater inflater;
    /**
     * Layout inflated for each group row; it must contain text views with ids title and title2.
     */
    protected int mResource;
    protected Context mContext;

    public EvidenceCriteriaListAdapter(Context context, int resource,
                                       List<ChapterVO> objects) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        mResource = resource;
        _data = objects;
    }


    @Override
    public ChapterVO getGroup(int position) {
        return _data.get(position);
    }

    @Override
    public int getGroupCount() {
        return _data.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which hasStableIds reports as stable.
        return groupPosition;
    }

    /**
     * Caches a group row's two text views in the row's tag so a rebound row skips findViewById.
     */
    private static class GroupHolder {
        private TextView title;
        private TextView title2;
    }

    @Override
    public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;
        TextView title = null;
        TextView title2 = null;
        if (convertView == null) {
            convertView = inflater.inflate(mResource, null);
            title = (TextView) convertView.findViewById(R.id.title);
            title2 = (TextView) convertView.findViewById(R.id.title2);
            groupHolder = new GroupHolder();
            groupHolder.title = title;
            groupHolder.title2 = title2;
            convertView.setTag(groupHolder);
        }
        // Set only when a new row was inflated above; a recycled row gets its holder back from the
        // tag.
        if (groupHolder == null) {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        ChapterVO ch = getGroup(position);
        // Only the first unit of the chapter is read; a chapter labelled Ch whose unit number is 3
        // gets the title "Ch 3".
        UnitVO ut = (UnitVO) ch.getListOfUnits().toArray()[0]; //todo only one now
        groupHolder.title.setText(ch.getSzchapterlabel() + " " + ut.getIntunit());
        groupHolder.title2.setText(ut.getSzunitname());

        ((ExpandableListView) parent).expandGroup(position);
        ((ExpandableListView) parent).setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Returning true consumes every group click, so together with expandGroup on each bind
            // the groups stay open and cannot be collapsed.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        return (convertView);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        UnitVO ut = ((UnitVO)getGroup(groupPosition).getListOfUnits().toArray()[0]);
        // Zero children when the unit has no element list.
        return ut.getListOfElements() != null ? ut.getListOfElements().toArray().length : 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public ElementVO getChild(int groupPosition, int childPosition) {
        UnitVO ut = getGroup(groupPosition).getListOfUnits().iterator().next();//todo now only one
        // Starts at -1 so the loop advances childPosition + 1 times: for childPosition 2 it steps
        // at counter -1, 0 and 1, stops once counter is 2, and returns the third element. The
        // non-short-circuit & still runs counter++ when hasNext fails; past the end, the last
        // element reached is returned.
        int counter = -1;
        ElementVO el = null;
        Iterator<ElementVO> iterator = ut.getListOfElements().iterator();
        while(iterator.hasNext() & counter++ < childPosition){
            el = iterator.next();
        }
        return el;
    }

    @Override
    public boolean hasStableIds() {
        return (true);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        return childView(convertView, getChild(groupPosition, childPosition), groupPosition, childPosition);
    }

    /**
     * Picks the row type from the element: no detail list gives a checkbox row, otherwise a nested
     * list of its criteria.
     */
    protected View childView(View convertView, ElementVO el, int groupPosition, int childPosition) {
        CBHolder taskHolder = null;
        TextView chb_header = null;
        CriteriaListHolder criteriaListHolder = null;
        CheckBox checkbox;
        if (el.getListOfElementDetails() == null) {
            // A recycled view of the other row type is not reused.
            if (convertView == null || !(convertView.getTag() instanceof CBHolder)) {
                convertView = inflater.inflate(R.layout.criteria_list_checkbox_item, null);
                chb_header = (TextView) convertView.findViewById(R.id.chb_header);
                checkbox = (CheckBox) convertView.findViewById(android.R.id.checkbox);
                taskHolder = new CBHolder();
                taskHolder.chb_header = chb_header;
                taskHolder.checkbox = checkbox;
                convertView.setTag(taskHolder);
            }
            // Null here means the view was recycled, so the existing holder is read from its tag.
            if (taskHolder == null) {
                taskHolder = (CBHolder) convertView.getTag();
            }
            taskHolder.checkbox.setText(el.getSzelementname());
            // The listener is removed before setChecked and set after it, so showing a recycled
            // checkbox reports to no element; only a tick by the user changes the count.
            taskHolder.checkbox.setOnCheckedChangeListener(null);
            taskHolder.checkbox.setChecked(el.isSelected());
            taskHolder.checkbox.setOnCheckedChangeListener(new EvidenceCriteriaListAdapter.OnCheckedChangeListener(el, groupPosition, childPosition));
        } else {
            if (convertView == null || !(convertView.getTag() instanceof CriteriaListHolder)) {
                // The nested list is built in code rather than inflated; its holder in the tag
                // marks the view as this row type for later recycling.
                convertView = new SecondaryExpandableListView(mContext);
                criteriaListHolder = new CriteriaListHolder();
                criteriaListHolder.sublist = (SecondaryExpandableListView) convertView;
                convertView.setTag(criteriaListHolder);
            }
            if (criteriaListHolder == null) {
                criteriaListHolder = (CriteriaListHolder) convertView.getTag();
            }
            // A new adapter is set on every bind, so a recycled nested list shows the current
            // element's details rather than the previous one's.
            criteriaListHolder.sublist.setAdapter(new SelectableCriteriaListAdapter(mContext, getChild(groupPosition, childPosition), R.layout.criteria_list_criteria_list_header));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as not selectable; checkbox rows take their input through the checkbox
        // listener instead.
        return (false);
    }

    /**
     * One instance per bind, tied to a single element; the next bind of the same checkbox replaces
     * it.
     */
    class OnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private ElementVO el;
        private int groupPosition;
        private int childPosition;

        public OnCheckedChangeListener(ElementVO el, int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
            this.el = el;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            el.setSelected(isChecked);
            int i = el.getSelectedCount();
            // Counts up on a tick and down on an untick, never below zero: a count of 0 unticked
            // stays 0, and a count of 2 ticked becomes 3.
            el.setSelectedCount(isChecked ? i+1:Math.max(0,i-1));
        }
    }


    /**
     * Holder for checkbox rows; finding this type in a view's tag tells childView the view can be
     * reused as a checkbox row.
     */
    private static class CBHolder {
        private TextView chb_header;
        private CheckBox checkbox;
    }

    /**
     * Holder for nested-list rows, found in the tag the same way to recognise a reusable nested
     * list.
     */
    private static class CriteriaListHolder {
        private SecondaryExpandableListView sublist;
    }

}
