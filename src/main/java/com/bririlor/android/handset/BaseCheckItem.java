/*
 * A parcelable selectable list entry with a selected flag, a label resource id and a label string.
 * Each create factory sets only one of the two label fields, leaving the other at 0 or null.
 * writeToParcel and the Parcel constructor must keep the same field order: flag, resource id,
 * label.
 */
package com.bririlor.android.handset;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririlor.android.handset.controller.response.ISelectableListElement;

public class BaseCheckItem implements ISelectableListElement {
  
  public static BaseCheckItem create(int labelRes, boolean value) {
    BaseCheckItem out = new BaseCheckItem();
    out.setLabelRes(labelRes);
    out.setSelected(value);
    return out;
  }
  
  public static BaseCheckItem create(String label, boolean value) {
    BaseCheckItem out = new BaseCheckItem();
    out.setLabel(label);
    out.setSelected(value);
    return out;
  }
  
  private boolean _value;
  private int _labelRes;
  private String _label;
  public static final Parcelable.Creator<BaseCheckItem> CREATOR = new Parcelable.Creator<BaseCheckItem>() {

    @Override
    public BaseCheckItem createFromParcel(Parcel source) {
      return new BaseCheckItem(source);
    }

    @Override
    public BaseCheckItem[] newArray(int size) {
      return new BaseCheckItem[size];
    }
    
  };
  
  public BaseCheckItem() {
  }
  
  public int getLabelRes() {
    return _labelRes;
  }

  public void setLabelRes(int labelRes) {
    _labelRes = labelRes;
  }

  /**
   * This is null for items built with create(int, boolean), since nothing here resolves the
   * resource id into a string. BaseCheckAdapter uses this value as both checkbox text and
   * preference key.
   */
  public String getLabel() {
    return _label;
  }

  public void setLabel(String label) {
    _label = label;
  }

  @Override
  public boolean isSelected() {
    return _value;
  }

  @Override
  public void setSelected(boolean selected) {
    _value = selected;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The flag is written as 1 or 0, and the Parcel constructor treats only 1 as selected.
    dest.writeInt(_value ? 1 : 0);
    dest.writeInt(_labelRes);
    dest.writeString(_label);
  }
  
  /**
   * CREATOR calls this. The reads must match the write order in writeToParcel, or the fields shift
   * into one another.
   */
  public BaseCheckItem(Parcel parcel) {
    _value = parcel.readInt() == 1;
    _labelRes = parcel.readInt();
    _label = parcel.readString();
  }

}
