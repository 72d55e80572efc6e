/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.bririlor.android.handset.business.progress;

public class IndicateProgressTask {

	
}
