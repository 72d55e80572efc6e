/*
 * Final subclass that adds nothing to AddressbookActivityController's behaviour.
 */
package com.bririlor.android.handset.controller;

public final class AddressbookActivityController_ extends AddressbookActivityController {

}
