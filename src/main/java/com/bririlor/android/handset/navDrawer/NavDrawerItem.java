/*
 * Mutable INavDrawerItem built through static factories. Each item holds a target activity class,
 * a label as a String or a resource id, an icon resource and two flags, selectable and selected.
 * Both flags default to false.
 */
package com.bririlor.android.handset.navDrawer;

public class NavDrawerItem implements INavDrawerItem {
    public static final int ITEM_TYPE = 1;

    /**
     * Leaves the label resource at 0. NavDrawerActivity then does not retitle for this item, and
     * NavDrawerAdapter, which reads only the resource, gets 0 as its label.
     */
    public static NavDrawerItem create(Class actClass, String label, int icon) {
        NavDrawerItem item = new NavDrawerItem();
        item.setActClass(actClass);
        item.setLabel(label);
        item.setIcon(icon);
        item.setSelected(false);
        item.setSelectable(false);
        return item;
    }

    /**
     * The shorter overloads delegate to the five-argument form, passing false for each flag they
     * omit.
     */
    public static NavDrawerItem create(Class actClass, int labelRes, int icon) {
        return NavDrawerItem.create(actClass, labelRes, icon, false, false);
    }

    public static NavDrawerItem create(Class actClass, int labelRes, int icon, boolean selectable) {
        return NavDrawerItem.create(actClass, labelRes, icon, selectable, false);
    }

    /**
     * Note the order of the flags: selectable comes before selected. For example, create(c, r, i,
     * true) gives a selectable item that is not selected.
     */
    public static NavDrawerItem create(Class actClass, int labelRes, int icon, boolean selectable, boolean selected) {
        NavDrawerItem item = new NavDrawerItem();
        item.setActClass(actClass);
        item.setLabelRes(labelRes);
        item.setIcon(icon);
        item.setSelected(selected);
        item.setSelectable(selectable);
        return item;
    }


    /**
     * Plain storage with no checks; each setter overwrites its value as given.
     */
    private Class _class;
    private int _labelRes;
    private String _label;
    private int _icon;
    private boolean _selected;
    private boolean _selectable;

    @Override
    public Class getActClass() {
        return _class;
    }

    public void setActClass(Class actClass) {
        this._class = actClass;
    }

    @Override
    public int getLabelRes() {
        return _labelRes;
    }

    public void setLabelRes(int labelRes) {
        this._labelRes = labelRes;
    }

    @Override
    public String getLabel() {
        return _label;
    }

    public void setLabel(String label) {
        this._label = label;
    }

    @Override
    public int getIcon() {
        return _icon;
    }

    public void setIcon( int icon ) {
        this._icon = icon;
    }

    @Override
    public boolean isSelected() {
        return _selected;
    }

    @Override
    public void setSelected( boolean selected ) {
        this._selected = selected;
    }

    @Override
    public boolean isSelectable() {
        return _selectable;
    }

    public void setSelectable(boolean selectable) {
        this._selectable = selectable;
    }

}
