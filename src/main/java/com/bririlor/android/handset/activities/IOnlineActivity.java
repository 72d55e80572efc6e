/*
 * The settings, visibility and offline indicator of a screen; BaseActionBarActivity implements it.
 */
package com.bririlor.android.handset.activities;

import com.bririlor.android.handset.util.Settings;

public interface IOnlineActivity {
  
  public Settings getSettings();
  public boolean isActivityVisible();
  public void indicateOffline(boolean force);
  
}
