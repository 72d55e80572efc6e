/*
 * Final subclass that adds no members, so all its broadcast handling comes unchanged from
 * WrapperActivityController.
 */
package com.bririlor.android.handset.controller;

public final class WrapperActivityController_
    extends WrapperActivityController
{

}
