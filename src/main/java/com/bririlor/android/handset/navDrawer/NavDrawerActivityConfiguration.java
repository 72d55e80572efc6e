/*
 * Plain holder that is read only through its getters. The fields are protected and have no
 * setters, so a subclass or a class in this package fills them in.
 */
package com.bririlor.android.handset.navDrawer;

import android.widget.BaseAdapter;

/**
 * What a NavDrawerActivity needs to build its drawer: the view ids, the adapter and items of the
 * list, the shadow drawable and the open/close descriptions.
 */
public class NavDrawerActivityConfiguration {

    protected int leftDrawerId;
    protected int drawerLayoutId;
    protected int leftDrawerListId;
    protected BaseAdapter baseAdapter;
    /**
     * String resource ids, not strings.
     */
    protected int drawerOpenDesc;
    protected int drawerCloseDesc;
    protected int drawerShadow;
    /**
     * Returned as is rather than copied, so a change to the array is seen by every caller of
     * getNavItems.
     */
    protected INavDrawerItem[] navItems;

    public int getLeftDrawerId() {
        return leftDrawerId;
    }

    public int getDrawerLayoutId() {
        return drawerLayoutId;
    }

    public int getLeftDrawerListId() {
        return leftDrawerListId;
    }

    public BaseAdapter getBaseAdapter() {
        return baseAdapter;
    }

    public int getDrawerOpenDesc() {
        return drawerOpenDesc;
    }

    public int getDrawerCloseDesc() {
        return drawerCloseDesc;
    }

    public int getDrawerShadow() {
        return drawerShadow;
    }

    public INavDrawerItem[] getNavItems() {
        return navItems;
    }
}
