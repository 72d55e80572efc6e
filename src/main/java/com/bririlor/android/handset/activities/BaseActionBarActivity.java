/*
 * A base action-bar activity shared by the app's screens. It requests progress window features and
 * the Up button, sends search intents to a candidate-index service, and records visibility and the
 * current activity on the application object. It drives the sync menu item from a set of running
 * intent actions: indicateProgress adds or removes an action, then setRefreshActionButtonState
 * shows or hides progress. A receiver that a subclass sets is registered for "indicateProgress" on
 * resume and dropped on pause. Settings decide whether the action bar shows the offline
 * background.
 */
package com.bririlor.android.handset.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.bririlor.android.handset.LAApplication;
import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.settings.SettingsActivity_;
import com.bririlor.android.handset.controller.db.IndexCandidateDBIntent;
import com.bririlor.android.handset.util.Settings;
import com.bririlor.android.handset.view.SyncProgress;
import com.bririlor.android.handset.vo.user.IdentityVO;

import java.lang.reflect.Field;
import java.util.HashSet;

public class BaseActionBarActivity extends ActionBarActivity implements IOnlineActivity {
  protected Menu _menu;
  protected MenuItem _refreshItem;
  private MenuItem _sendItem;
  protected BroadcastReceiver receiver;
  protected LAApplication mMyApp;
  private Settings mSettings;
  /**
   * 1000 * 60 * 60 milliseconds is 3,600,000 ms, one hour.
   */
  public static final int DATA_LIFETIME = 1000 * 60 * 60;
  private boolean activityVisible;
  private int mLastOrientation;
  /**
   * This is true whenever onCreate receives saved state. That covers rotation, but also any other
   * recreation from saved state.
   */
  private boolean orientationJustChanged = false;
  /**
   * The names of intent actions whose work is running. Being a set, two starts of the same action
   * collapse, and a single stop clears both.
   */
  protected HashSet<String> progressQueue = new HashSet<String>();
  
  public boolean isActivityVisible() {
    return activityVisible;
  }

  public boolean isOrientationJustChanged() {
    return orientationJustChanged ;
  }

  public void setOrientationJustChanged(boolean orientationJustChanged) {
    this.orientationJustChanged = orientationJustChanged;
  }

  protected SharedPreferences _sp;
  /**
   * Created lazily and cached for the life of the activity.
   */
  protected SharedPreferences getSP() {
    if (_sp == null)
      _sp = PreferenceManager.getDefaultSharedPreferences(this);
    return _sp;
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    // Window features must be requested before super.onCreate adds any content, or the request
    // fails.
    supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
    requestWindowFeature(Window.FEATURE_PROGRESS);
    super.onCreate(savedInstanceState);
    makeActionOverflowMenuShown();
    if (savedInstanceState != null)
      setOrientationJustChanged(true);
    else
      setOrientationJustChanged(false);
    
    // This assumes the application class in the manifest is LAApplication; any other class throws
    // ClassCastException here.
    mMyApp = (LAApplication) this.getApplicationContext();
    
    this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    
    // The launching intent is handled here and later intents in onNewIntent, so a search works
    // both on first start and when the activity is reused.
    handleIntent(getIntent());
  }
  
  @Override
  protected void onNewIntent(final Intent intent) {
    // Replacing the stored intent makes later getIntent calls return this one instead of the
    // launch intent.
    setIntent(intent);
    handleIntent(intent);
  }
  
  protected void handleIntent(Intent intent) {
    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      final String query = intent.getStringExtra(SearchManager.QUERY);
      onSearch(query);
    }
  }
  
  public void onSearch(String query) {
    // Passes the user from Settings, a fixed 0 and the raw query to the index service.
    startService(new IndexCandidateDBIntent(this, 
        getSettings().getUser(),
        0,
        query));
  }
  
  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("lastOrientation", mLastOrientation);
  }

  private int whatIsMyOrientation() {
    // Maps landscape to 2, portrait to 1 and any other value to 0.
    int orientation = getResources().getConfiguration().orientation;
    int myOrientation = 0;
    switch (orientation) {
    case Configuration.ORIENTATION_LANDSCAPE:
      myOrientation = 2;
      break;
    case Configuration.ORIENTATION_PORTRAIT:
      myOrientation = 1;
      break;
    default:
      myOrientation = 0;
      break;
    }
    return myOrientation;
  }

   @Override
   protected void onResume() {
      super.onResume();
      activityVisible = true;
      
      // Registered only when a subclass has set receiver. onPause unregisters and nulls it, so a
      // subclass must set it again before each onResume to keep getting progress broadcasts.
      if (receiver != null)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("indicateProgress"));
      mMyApp.setCurrentActivity(this);
   }
   
  @Override
  protected void onPause() {
    activityVisible = false;
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    receiver = null;
    super.onPause();
  }
  
  @Override
  protected void onStop() {
     // A newly started activity's onResume runs before this onStop. The equality check keeps this
     // activity from clearing that newer entry.
     Activity currActivity = (Activity) mMyApp.getCurrentActivity();
     if (currActivity!=null && currActivity.equals(this))
      mMyApp.setCurrentActivity(null);
     super.onStop();
  }
  
  /**
   * Returns null in this class.
   */
  public IdentityVO getCurrentIdentity() {
    return null;
  }

  /**
   * Built lazily from the application context and cached.
   */
  public Settings getSettings() {
    if (mSettings == null)
      mSettings = Settings.getInstance(getApplicationContext()); 
    return mSettings;
  }

  /**
   * Inflates tabs_text, gives it the background resource, and uses the spec's tag as the tab
   * title.
   */
  public static TabHost.TabSpec setIndicator(Context ctx, TabHost.TabSpec spec,
      int resid) {
    View v = LayoutInflater.from(ctx).inflate(R.layout.tabs_text, null);
    v.setBackgroundResource(resid);
    TextView text = (TextView) v.findViewById(R.id.tab_title);
    text.setText(spec.getTag());
    return spec.setIndicator(v);
  }
  
  protected Menu getMenu() {
    return _menu;
  }
  
  /**
   * Looks the item up again on every call rather than caching it. It returns null until
   * onCreateOptionsMenu has stored the menu, or when the menu has no action_sync item.
   */
  protected MenuItem getRefreshItem() {
    if (getMenu() != null) {
      _refreshItem = getMenu().findItem(R.id.action_sync);
      return _refreshItem;
    } else {
      return null;
    }
  }
  
  private MenuItem getSendItem() {
    if (getMenu() != null) {
      // Unlike the refresh item, the send item is cached after its first lookup.
      if (this._sendItem == null)
        this._sendItem = getMenu().findItem(R.id.send);
      return this._sendItem;
    } else {
      return null;
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The menu is kept so getRefreshItem and getSendItem can find items later.
    this._menu = menu;
    return super.onCreateOptionsMenu(menu);
  }
  
  private void makeActionOverflowMenuShown() {
    // forces the action overflow menu on devices with a hardware menu key
    try {
      ViewConfiguration config = ViewConfiguration.get(this);
      // Forces the private static ViewConfiguration flag to false through reflection. Any failure
      // is caught and printed, leaving the platform's default menu behaviour.
      Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
      if (menuKeyField != null) {
          menuKeyField.setAccessible(true);
          menuKeyField.setBoolean(config, false);
      }
    } catch (Exception e) {
        e.printStackTrace();
    }
  }
    
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    
    // true marks the item as handled. The sync case reports false after calling sync(true), so the
    // framework keeps processing that item.
    boolean result = true;
    
    switch (item.getItemId()) {
    case android.R.id.home: //action bar up item
      onBackPressed();
      break;
    case R.id.action_sync:
      sync(true);
      result = false;
      break;
     case R.id.action_settings:
        Intent i = new Intent(this, SettingsActivity_.class);
        startActivity(i);
        break;
     case R.id.action_logout:
       // Settings are flushed first. The login activity is then started with flags that clear the
       // existing task, and this activity finishes.
       Settings.flush();
       startActivity(new Intent(this, LoginActivity_.class)
       .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));  
       finish();
       break;
    default:
      result = super.onOptionsItemSelected(item);
      break;
    }   
      
    return result;
  }
  
  public void setRefreshActionButtonState(boolean refreshing, boolean local) {
    if (getRefreshItem() != null) {
      if (refreshing) {
        // The action_sync item's view is replaced by an indeterminate progress layout. The
        // SyncProgress view in it is then told whether the action chosen in indicateProgress is
        // local.
        MenuItemCompat.setActionView(getRefreshItem(), R.layout.actionbar_indeterminate_progress);
        SyncProgress syncProgress = (SyncProgress) findViewById(R.id.syncProgress);
        if (syncProgress!=null)
          syncProgress.setLocal(local);
      } else {
        MenuItemCompat.setActionView(getRefreshItem(), null);
      }
    } else {
      // For other activities with ActionBar - modal item progress bars
      @SuppressWarnings("unused")
      SyncProgress progress = (SyncProgress) findViewById(R.id.syncProgress);
      // With no refresh item, progress is shown through the window's indeterminate progress and
      // the action bar's custom view instead.
      this.getSupportActionBar(); 
      this.setProgressBarIndeterminateVisibility(refreshing); 
      View v = this.getSupportActionBar().getCustomView();
      if (v != null)
        v.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }
  }
  
  @Override
  public void onBackPressed() {
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // hide soft keyboard
    
    // super.onBackPressed is not called. A WrapperActivity_ therefore only hides the keyboard, and
    // other activities navigate up, which needs a parent activity declared in the manifest.
    if (!WrapperActivity_.class.isInstance(this))
      NavUtils.navigateUpFromSameTask(this); 
  }
  
  /**
   * Empty in this class.
   */
  public void sync(boolean force) {
  }

  public void indicateProgress(final String intentAction) {  
    indicateProgress(intentAction, true);
  }

  public void indicateProgress(final String intentAction, boolean start) {
    if (start) {
      progressQueue.add(intentAction);
    } else {
      progressQueue.remove(intentAction);
    }
    // local stays true when the set is empty. HashSet keeps no insertion order, so the array's
    // last element is whichever action iteration reaches last, not the newest one. Example: with
    // only "IndexQueuedMessagesDB" in the set, local is true and refreshing is true. After
    // indicateProgress("IndexQueuedMessagesDB", false), the set is empty and refreshing becomes
    // false.
    boolean local = true;
    if (!progressQueue.isEmpty())
      local = ((String)progressQueue.toArray()[progressQueue.size()-1]).matches(".*DB$");
    setRefreshActionButtonState(!progressQueue.isEmpty(), local);
  }
  
  public void indicateFault(final String intentAction) {
    Log.e("not overwritten:", "indicateFault");
    // Applies the offline background if Settings say offline, then swaps the progress view for the
    // error icon on the refresh item.
    indicateOffline();
    if (getRefreshItem() != null) {
      MenuItemCompat.setActionView(getRefreshItem(), null);
      getRefreshItem().setIcon(R.drawable.error_sync);
    }
  }
  
  public void indicateOffline() {
    indicateOffline(false);
  }
  
  @Override
  public void indicateOffline(boolean force) {
    // When online, the background is cleared only with force, so the non-forced calls from
    // indicateOffline() and indicateFault never reset it.
    if (getSettings().isOffline()) {
      getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.offline_header_bg));
    } else {
      if (force) {
        getSupportActionBar().setBackgroundDrawable(null);
      }
    }
  }

  protected void unableToSend() {
    // The send icon must be an AnimationDrawable, or the casts below throw ClassCastException.
    // Stopping first makes start replay the animation even if it is already running.
    MenuItem s = getSendItem();
    if (s!=null) {
      ((AnimationDrawable)s.getIcon()).stop();
      ((AnimationDrawable)s.getIcon()).start();
    }
  }

}
