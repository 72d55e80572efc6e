/*
 * Expandable-list adapter for one ElementVO, shown as a single group whose children are a flat run
 * of each header followed by its criteria. getChildrenCount and getChild both walk the header list
 * in order to map a flat child position to a header or a criterion. Ticking a criterion's checkbox
 * flips its selected flag, adjusts the element's selected count and refreshes the count shown in
 * the group row. Headers and criteria use different layouts, which recycled views tell apart by
 * the holder class in their tag.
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
import com.bririlor.android.handset.controller.response.ISelectableListElement;
import com.bririlor.android.handset.vo.courseTemplate.CriteriaVO;
import com.bririlor.android.handset.vo.courseTemplate.ElementVO;
import com.bririlor.android.handset.vo.courseTemplate.HeaderVO;

/**
 * SelectableCriteriaListAdapter
 *
 * Used to manage list elements in the case where the groups could contain multiple items.
 *
 */
public class SelectableCriteriaListAdapter extends BaseExpandableListAdapter {
    protected LayoutInflater inflater;

    protected Context mContext;

    private ElementVO _data;
    private int mResource;


    public SelectableCriteriaListAdapter(Context context, ElementVO _data, int groupLayout) {
        super();

        inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mResource = groupLayout;
        this._data = _data;
    }


    @Override
    public int getGroupCount() {
        // The single element is always group 0, and getGroup ignores its position argument.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The default count includes headers and criteria, matching the flat layout that getChild
        // walks. For two headers with 2 and 3 criteria it returns 7.
        return getChildrenCount(groupPosition, true, false);
    }

    /**
     *
     * @param groupPosition index
     * @param fromInside do we want the header to count
     * @param loading if true, the criteria are not counted
     * @return number of children
     */
    public int getChildrenCount(int groupPosition, boolean fromInside, boolean loading) {
        int out = 0;
        ElementVO element = getGroup(groupPosition);
        for (HeaderVO vo : element.getListOfElementDetails()) {
            // Each header adds one slot when fromInside is set, and its criteria add more unless
            // loading is set. With both flags true, the same example gives 2.
            if(fromInside) out++; //for size
            if(!loading) {
                out += vo.getListOfCriteria().size();
            }
        }
        return out ;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child and group ids equal their positions, and hasStableIds reports them as stable.
        return childPosition;
    }

    @Override
    public ElementVO getGroup(int position) {
        return _data;
    }

    @Override
    public ISelectableListElement getChild(int groupPosition, int childPosition) {
        int index = 0;
        int headercount = 0;
        ElementVO element = getGroup(groupPosition); //current element
        ISelectableListElement out = null;
        for (HeaderVO vo : element.getListOfElementDetails()) {
            out = vo;
            int localGroupSize = vo.getListOfCriteria().size();
            headercount ++;
            // Skips a header whose slots end before childPosition. For headers with 2 and 3
            // criteria and childPosition 4, the first ends at 0+1+2-1=2, so index becomes 2. The
            // second ends at 2+2+3-1=6, so it holds the position.
            if( (index+headercount+localGroupSize-1<childPosition )){
                index += vo.getListOfCriteria().size();
                continue;
            }
            // negative index means the child is the header itself
            int localGroupIndex = childPosition - index - headercount;
            // Continuing the example, 4-2-2=0 picks the first criterion of the second header.
            // Position 3 gives -1 and returns the header itself.
            if(localGroupIndex>=0)
                out =  (CriteriaVO)(vo.getListOfCriteria().toArray()[localGroupIndex]);
            return out;
        }

        // Positions beyond the last criterion yield null.
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {

        GroupHolder typeHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(mResource, null);
            typeHolder = new GroupHolder();
            TextView subTitle = (TextView)convertView.findViewById(R.id.subTitle);
            TextView subTitle2 = (TextView)convertView.findViewById(R.id.subTitle2);
            TextView selectionSummary = (TextView)convertView.findViewById(R.id.selectionSummary);
            typeHolder.subTitle = subTitle;
            typeHolder.subTitle2 = subTitle2;
            typeHolder.selectionSummary = selectionSummary;
            convertView.setTag(typeHolder);
        }

        // A freshly inflated view already has its holder; a recycled one supplies it from the tag.
        if (typeHolder == null) {
            typeHolder = (GroupHolder) convertView.getTag();
        }

        typeHolder.subTitle.setText(getGroup(groupPosition).getIntelement());
        typeHolder.subTitle2.setText(getGroup(groupPosition).getSzelementname());
        // The summary shows the element's stored selected count, which the checkbox listener keeps
        // current.
        typeHolder.selectionSummary.setText(String.valueOf(_data.getSelectedCount()));


        final ExpandableListView lv = (ExpandableListView) parent;

        // The listener is set again on every bind. It toggles expansion itself and returns true,
        // so the list's default group click handling is skipped.
        lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    parent.expandGroup(groupPosition);
                }
                return true;
            }
        });
        // Re-expands the group whenever the list reports it as expanded.
        if (isExpanded)
            lv.expandGroup(groupPosition);

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ISelectableListElement item = getChild(groupPosition, childPosition);

        if (item instanceof HeaderVO) {
            TxHolder txHolder = null;
            // No child view types are declared, so a recycled view holding a checkbox holder is
            // discarded and a header layout is inflated instead. The criterion branch below does
            // the reverse for header views.
            if (convertView == null || CBHolder.class.isInstance(convertView.getTag())) {
                convertView = inflater.inflate(R.layout.criteria_list_header_title, null);
                TextView title = (TextView) convertView.findViewById(R.id.title);
                txHolder = new TxHolder();
                txHolder.title = title;
                convertView.setTag(txHolder);
            }

            if (txHolder == null) {
                txHolder = (TxHolder) convertView.getTag();
            }
            txHolder.title.setText(item.getLabel());
        } else {
            CBHolder checkboxHolder = null;
            if (convertView == null || TxHolder.class.isInstance(convertView.getTag())) {
                convertView = inflater.inflate(R.layout.criteria_list_checkbox_item, null);
                TextView chb_header = (TextView)convertView.findViewById(R.id.chb_header);
                CheckBox checkbox = (CheckBox)convertView.findViewById(android.R.id.checkbox);
                checkboxHolder = new CBHolder();
                checkboxHolder.chb_header = chb_header;
                checkboxHolder.checkbox = checkbox;
                final CBHolder holder = checkboxHolder;

                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // ignore changes made while binding a recycled view
                        if (holder.item.isSelected() == isChecked) {
                            return;
                        }
                        // The guard above matters because setChecked during binding also fires
                        // this listener. When the value already matches the item, the count must
                        // stay unchanged.
                        holder.item.setSelected(isChecked);
                        int count = _data.getSelectedCount();

                        // Ticking adds one to the count and unticking subtracts one, and the
                        // stored value is kept at zero or above. For example, a count of 2 becomes
                        // 3 on a tick.
                        _data.setSelectedCount(isChecked ? ++count : Math.max(0, --count));
                        // Climbs two parents from the checkbox to the hosting
                        // SecondaryExpandableListView and looks up the group row's summary by id.
                        // Nothing is updated when it is not found.
                        TextView summary = (TextView) ((SecondaryExpandableListView) buttonView.getParent().getParent()).findViewById(R.id.selectionSummary);
                        if (summary != null) {
                            summary.setText(String.valueOf(count));
                        }

                    }
                });

                convertView.setTag(checkboxHolder);
            }

            if (checkboxHolder == null) {
                checkboxHolder = (CBHolder) convertView.getTag();
            }

            // The item is set before setChecked, so the listener fired by setChecked compares
            // against this row's criterion, not the one the recycled view showed before.
            checkboxHolder.item = (CriteriaVO) item;
            checkboxHolder.chb_header.setText(((CriteriaVO) item).getIndex());
            checkboxHolder.checkbox.setText(item.getLabel());
            checkboxHolder.checkbox.setChecked(item.isSelected());
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children cannot be selected as list rows; interaction goes through each row's checkbox.
        return false;
    }

    /**
     * Holder for a criterion row; item is the criterion that the checkbox listener updates, and it
     * is replaced on each bind.
     */
    private static class CBHolder {
        private TextView chb_header;
        private CheckBox checkbox;
        private CriteriaVO item;

    }

    private static class TxHolder {
        private TextView title;
    }

    private static class GroupHolder {
        private TextView subTitle;
        private TextView subTitle2;
        private TextView selectionSummary;
    }
}
