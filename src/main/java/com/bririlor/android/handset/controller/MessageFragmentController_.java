/*
 * Final subclass of MessageFragmentController that adds no members of its own.
 */
package com.bririlor.android.handset.controller;

public final class MessageFragmentController_ extends MessageFragmentController
{


}
