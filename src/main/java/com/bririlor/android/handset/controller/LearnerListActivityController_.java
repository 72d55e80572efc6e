/*
 * Empty final subclass; all behaviour comes from LearnerListActivityController.
 */
package com.bririlor.android.handset.controller;

public final class LearnerListActivityController_
    extends LearnerListActivityController
{
}
