/*
 * Intent with action indicateProgress that reports, for a named action, whether work is still
 * running and whether it ended in an error. The two-argument form sets error to false.
 */
package com.bririlor.android.handset.controller;

import android.content.Intent;

public class IndicateProgressIntent extends Intent {
    
    /**
     * The extra keys are plain strings that do not follow the constant names. This one is
     * parenAction, not the parentAction key used by the queued intents, so readers must go through
     * these constants.
     */
    static public final String PARENT_ACTION = "parenAction";
    static public final String ERROR_ORIGIN = "errorOrigin";
    static public final String IN_PROGRESS = "local";

    public IndicateProgressIntent(String action, boolean inprogress) {
        this(action, inprogress, false);
    }

    public IndicateProgressIntent(String action, boolean inProgress, boolean error) {
        super("indicateProgress");
        this.putExtra(PARENT_ACTION, action);
        this.putExtra(ERROR_ORIGIN, error);
        this.putExtra(IN_PROGRESS, inProgress);
    }
}
