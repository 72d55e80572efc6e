/*
 * Final subclass that adds nothing to ContactDiaryElementListActivityController's behaviour.
 */
package com.bririlor.android.handset.controller;

public final class ContactDiaryElementListActivityController_ extends ContactDiaryElementListActivityController {

}
