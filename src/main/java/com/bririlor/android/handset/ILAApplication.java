/*
 * Declares access to the current activity context and a method that takes actions to run on the UI
 * thread.
 */
package com.bririlor.android.handset;

import android.content.Context;

public interface ILAApplication {
  public Context getCurrentActivity();
  public void runOnUiThread(Runnable action);
}
