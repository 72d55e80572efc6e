/*
 * Empty final subclass; all behaviour comes from LAApplicationController.
 */
package com.bririlor.android.handset.controller;

public final class LAApplicationController_
    extends LAApplicationController
{
}
