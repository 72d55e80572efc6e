/*
 * Final subclass that adds nothing to ContactDiaryListActivityController's behaviour.
 */
package com.bririlor.android.handset.controller;

public final class ContactDiaryListActivityController_ extends ContactDiaryListActivityController {

}
