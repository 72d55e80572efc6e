/*
 * Updates the learner screen from service replies: course progress goes to the progress widgets,
 * while a stored note and a PIN go to the LearnerFragment found by its class-name tag. Each UI
 * change is posted to the UI thread of currentActivity, which the code casts to Activity,
 * LearnerActivity_ or BaseActionBarActivity, so broadcasts are expected while that screen is in
 * front. A null progress or note reply raises a fault, and each action not stopped by a null reply
 * clears its progress indicator at the end.
 */
package com.bririlor.android.handset.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.activities.learners.LearnerActivity_;
import com.bririlor.android.handset.activities.learners.LearnerFragment;
import com.bririlor.android.handset.activities.learners.LearnerFragment_;
import com.bririlor.android.handset.controller.response.GetCandidateNoteResponseVO;
import com.bririlor.android.handset.controller.response.GetCandidatePinResponseVO;
import com.bririlor.android.handset.controller.response.GetCourseProgressResponseVO;

import org.androidannotations.annotations.EReceiver;

@EReceiver
public class LearnerFragmentController extends BaseController {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if ("GetCandidateCourseProgress"
                .equals(intent.getAction())) {
            final GetCourseProgressResponseVO responseVO = intent.getParcelableExtra
                    ("responseParcel");
            if (responseVO == null) {
                // The early return also skips the progress reset at the end.
                indicateFault("GetCandidateCourseProgress");
                return;
            }

            updateProgressValues(responseVO.getProgress(), responseVO.getExpected());


        } else if ("GetCandidateNoteDB".equals(intent.getAction())) {
            final GetCandidateNoteResponseVO responseVO = intent.getParcelableExtra
                    ("responseParcel");
            if (responseVO == null) {
                indicateFault("GetCandidateNoteDB");
                return;
            }


            // A reply without a note changes nothing on screen.
            if (responseVO.getUserNote() != null) {
                ((Activity) currentActivity).runOnUiThread(new Runnable() {

                    public void run() {
                        //set the note
                        final LearnerFragment_ mLearnerFragment = (LearnerFragment_) ((LearnerActivity_) currentActivity)
                                .getSupportFragmentManager()
                                .findFragmentByTag(LearnerFragment.class.getSimpleName());
                        // we might not be popped on the stack immediately, so don't crash!
                        if (mLearnerFragment != null) {
                            mLearnerFragment.setNote(responseVO.getUserNote().getNote());
                        }
                    }
                });
            }
        } else if ("GetCandidatePinDB".equals(intent.getAction())) {
            final GetCandidatePinResponseVO responseVO = intent.getParcelableExtra
                    ("responseParcel");
            // Unlike the other two actions, a null PIN reply is dropped without a fault.
            if (responseVO == null)
                return;

            ((Activity) currentActivity).runOnUiThread(new Runnable() {

                public void run() {
                    final LearnerFragment_ mLearnerFragment = (LearnerFragment_) ((LearnerActivity_) currentActivity)
                            .getSupportFragmentManager()
                            .findFragmentByTag(LearnerFragment.class.getSimpleName());
                    // we might not be popped on the stack immediately, so don't crash!
                    if (mLearnerFragment != null && responseVO.getPin() != null) {
                        // Only whether a PIN exists is passed on; setPin takes no value.
                        mLearnerFragment.setPin();
                    }
                }
            });
        }

        // Runs for any action that gets this far, including ones this receiver does not handle.
        indicateProgress(intent.getAction(), false);

    }

    /**
     * Example: progress 40 and expected 55 give a bar at 40 with secondary progress 55, the label
     * "expected: 55%" shown and "40%" as the value; with expected 0 the label is hidden and the
     * secondary progress is left as it was. Each view is looked up by id and skipped if the layout
     * lacks it.
     */
    protected void updateProgressValues(final int progress, final int expected) {
        ((Activity) currentActivity).runOnUiThread(new Runnable() {

            public void run() {
                ProgressBar progressBar = ((ProgressBar) ((BaseActionBarActivity) currentActivity)
                        .findViewById(R.id.candidate_progress_widget));
                if (progressBar != null)
                    progressBar.setProgress(progress);

                TextView progressExpView = ((TextView) ((BaseActionBarActivity) currentActivity)
                        .findViewById(R.id.candidate_progress_exp));
                if (progressExpView != null)
                    progressExpView.setVisibility(expected > 0 ? View.VISIBLE : View.GONE);

                if (expected > 0) {
                    if (progressBar != null)
                        progressBar.setSecondaryProgress(expected);

                    if (progressExpView != null)
                        progressExpView.setText("expected: " + expected + "%");

                }

                TextView progressView = ((TextView) ((BaseActionBarActivity) currentActivity)
                        .findViewById(R.id.candidate_progress_value));
                if (progressView != null) {
                    progressView.setText(progress + "%");
                }
            }

        });

    }

}
