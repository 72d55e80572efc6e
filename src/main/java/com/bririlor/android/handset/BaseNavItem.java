/*
 * A mutable pair of a label resource id and an icon resource id, built through create;
 * BaseNavAdapter reads both for each row.
 */
package com.bririlor.android.handset;

public class BaseNavItem implements IBaseNavItem {
  
  public static BaseNavItem create(int label, int icon) {
    BaseNavItem out = new BaseNavItem();
    out.setLabelRes(label);
    out.setIcon(icon);
    return out;
  }
  
  //--Properties
  private int _labelRes;
  private int _icon;
  //--accessors
  public int getLabelRes() {
    return _labelRes;
  }
  public void setLabelRes(int labelRes) {
    _labelRes = labelRes;
  }
  public int getIcon() {
    return _icon;
  }
  public void setIcon(int icon) {
    _icon = icon;
  }
}
