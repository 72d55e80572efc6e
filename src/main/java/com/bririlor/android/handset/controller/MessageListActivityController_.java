/*
 * Final subclass of MessageListActivityController that adds no members of its own.
 */
package com.bririlor.android.handset.controller;

public final class MessageListActivityController_ extends MessageListActivityController
{


}
