/*
 * Final subclass that adds nothing to ContactDiaryFragmentController's behaviour.
 */
package com.bririlor.android.handset.controller;

public final class ContactDiaryFragmentController_ extends ContactDiaryFragmentController {

}
