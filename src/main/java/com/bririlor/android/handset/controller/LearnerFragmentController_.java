/*
 * Empty final subclass; all behaviour comes from LearnerFragmentController.
 */
package com.bririlor.android.handset.controller;

public final class LearnerFragmentController_
    extends LearnerFragmentController
{
}
