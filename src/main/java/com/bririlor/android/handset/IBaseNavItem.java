/*
 * The two resource ids, label string and icon drawable, that BaseNavAdapter reads to draw a row.
 */
package com.bririlor.android.handset;

public interface IBaseNavItem {
  int getLabelRes();
  int getIcon();
}
