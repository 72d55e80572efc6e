/*
 * Contract for a navigation drawer entry: the base nav item plus a label, a target activity class
 * and selection state.
 */
package com.bririlor.android.handset.navDrawer;

import com.bririlor.android.handset.IBaseNavItem;

public interface INavDrawerItem extends IBaseNavItem {
    String getLabel();
    Class getActClass();
    boolean isSelected();
    void setSelected(boolean selected);
    boolean isSelectable();
}
