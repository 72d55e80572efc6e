/*
 * Final subclass of LoginActivityController that adds no behavior of its own.
 */
package com.bririlor.android.handset.controller;

public final class LoginActivityController_ extends LoginActivityController
{


}
