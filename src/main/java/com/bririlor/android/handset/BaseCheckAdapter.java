/*
 * Shows an array of selectable elements as rows that each hold one checkbox, and saves every
 * toggle to the default shared preferences under the element's label. getView finds the element by
 * position and passes it to getItemView. getItemView inflates a row only when no recycled view is
 * given, keeps the checkbox in a holder stored as the row tag, and then rebinds the text, tag and
 * checked state on every call. The checked-change listener is attached once per inflated row and
 * finds its element through the checkbox tag.
 */
package com.bririlor.android.handset;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bririlor.android.handset.controller.response.ISelectableListElement;

public class BaseCheckAdapter extends ArrayAdapter<ISelectableListElement> {
  protected LayoutInflater inflater;
  protected Context mContext;
  protected int mResource;
  /**
   * The same array handed to ArrayAdapter; getItem reads from it directly rather than through the
   * superclass.
   */
  protected ISelectableListElement[] _data = null;
  
  public BaseCheckAdapter(Context context, int resource, ISelectableListElement[] objects) {
    super(context, resource, objects);
    inflater = LayoutInflater.from(context);
    mContext = context;
    mResource = resource;
    _data = objects;
  }
  
  /**
   * There is no bounds check, so a position outside the array throws
   * ArrayIndexOutOfBoundsException.
   */
  public ISelectableListElement getItem(int position) {
    return _data[position];
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final ISelectableListElement element = getItem(position);
    return getItemView(convertView, parent, element);
  }
  
  protected View getItemView(View convertView, ViewGroup parentView, final ISelectableListElement element) {
    BaseCheckItemHolder checkItemHolder = null;
        
    if (convertView == null) {
    convertView = inflater.inflate(mResource, parentView, false);
    CheckBox checkBox = (CheckBox) convertView.findViewById(android.R.id.checkbox);
     
    checkItemHolder = new BaseCheckItemHolder();
    checkItemHolder.checkBox = checkBox;
    checkItemHolder.checkBox.setTextColor(mContext.getResources().getColor(R.color.light_grey));
        
    // Attached only when the row is first inflated. It reads the row's current element from the
    // checkbox tag, which every bind below sets.
    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ISelectableListElement element = (ISelectableListElement) buttonView.getTag();
        element.setSelected(isChecked);
        // The write happens on every toggle, and commit blocks until it is stored. Elements with
        // equal labels share one key, so the last toggle of any of them wins.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putBoolean(element.getLabel(), element.isSelected());
        editor.commit();
      }
    });
        
    convertView.setTag(checkItemHolder);
    }

    // A recycled row skips the block above, so its holder comes from the row tag set at inflation.
    if( checkItemHolder == null )
      checkItemHolder = (BaseCheckItemHolder) convertView.getTag();
    checkItemHolder.checkBox.setText(element.getLabel());
    // The tag must be set before setChecked. setChecked fires the listener when the state changes,
    // and the listener reads the tag, so the reverse order would write the new state into the
    // element this row showed before.
    checkItemHolder.checkBox.setTag(element);
    checkItemHolder.checkBox.setChecked(element.isSelected());
        
    return convertView;
  }
  
  private static class BaseCheckItemHolder {
    private CheckBox checkBox;
  }
  
  /**
   * The position serves as the id; since hasStableIds is false, ids are not expected to follow an
   * element when the data changes.
   */
  public long getItemId(int position) {
    return position;
  }
  
  public boolean hasStableIds() {
    return false;
  }
}
