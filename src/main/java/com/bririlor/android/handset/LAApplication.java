/*
 * The application object. On creation it registers one LAApplicationController_ receiver with the
 * local broadcast manager for thirteen queued-work action names, and it unregisters that receiver
 * in onTerminate. It also holds the context of the activity currently in front.
 * BaseActionBarActivity sets this in onResume and clears it in onStop only if it still points to
 * that same activity.
 */
package com.bririlor.android.handset;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.bririlor.android.handset.controller.LAApplicationController_;

public class LAApplication extends Application implements ILAApplication {
  
  /**
   * This stays null between one activity's onStop and the next onResume. Callers such as
   * BaseActionBarActivity.onStop check for null before using it.
   */
  private Context mCurrentActivity = null;
  /**
   * A single instance serves every action below, so one unregister call removes it for all of
   * them.
   */
  private LAApplicationController_ receiver;

  @Override
  public void onCreate() {
      super.onCreate();
      receiver = new LAApplicationController_();
      // Each call adds another filter for the same receiver. Being local, these actions reach it
      // only from broadcasts sent through LocalBroadcastManager inside this process.
      LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("GetQueuedRemoteURL"));
      LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("SetQueuedAuthenticateDB"));
      LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("AuthenticateQueued"));
      LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("GetQueuedConfig"));
      LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("IndexQueuedMessagesDB"));
      LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("GetQueuedUUID"));
      LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("GetCandidateQueuedDB"));
      LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("SetQueuedMessages"));
      LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("IndexQueuedContactDiaryEntryDB"));
      LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("IndexQueuedEvObsMixDB"));
      LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("SetQueuedNewEvidence"));
      LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("SetQueuedNewContactDiaryEntry"));
      LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("SetQueuedContactDiaryEntryDB"));
  }

  @Override
  public Context getCurrentActivity() {
    return mCurrentActivity;
  }
  
  public void setCurrentActivity(Context mCurrentActivity) {
    this.mCurrentActivity = mCurrentActivity;
  }
  
  @Override
  public void runOnUiThread(Runnable action) {
  }
  
  @Override
  public void onTerminate() {
      // Removes the receiver for every filter registered in onCreate at once.
      LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
      receiver = null;
      super.onTerminate();
  }
}
