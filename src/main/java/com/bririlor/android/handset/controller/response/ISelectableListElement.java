/*
 * Parcelable item with a display label and a selected flag that can be toggled.
 */
package com.bririlor.android.handset.controller.response;

import android.os.Parcelable;

public interface ISelectableListElement extends Parcelable{
	public String getLabel();
	public boolean isSelected();
	public void setSelected(boolean value);
}
