package com.bririlor.android.handset;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
