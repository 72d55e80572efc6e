package com.bririlor.android.handset.navDrawer;

/**
 * The drawer fragment as the layout and WrapperActivity name it. Written by hand like the other
 * committed X_ classes, so that it exists when the annotation processor reads WrapperActivity;
 * all behaviour comes from NavDrawerFragment.
 */
public final class NavDrawerFragment_ extends NavDrawerFragment {

}
