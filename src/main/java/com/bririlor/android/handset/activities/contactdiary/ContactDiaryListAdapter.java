/*
 * Fills contact diary rows from a list of entries using the row layout given to the constructor.
 * Each row shows the entry's comment rendered from HTML, its next meeting date, its category, and
 * a queued icon while the entry has no UUID. Row views are looked up once and kept in a holder
 * stored as the view's tag, so recycled rows skip findViewById.
 */
package com.bririlor.android.handset.activities.contactdiary;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.vo.ContactDiaryEntryVO;

import java.util.List;

public class ContactDiaryListAdapter extends ArrayAdapter<ContactDiaryEntryVO> {

  protected LayoutInflater inflater;
  protected Context mContext;
  private int mResource;

  public ContactDiaryListAdapter(Context context, int resource, List<ContactDiaryEntryVO> objects) {
    super(context, resource, objects);
    this.inflater = LayoutInflater.from(context);
    this.mContext = context;
    this.mResource = resource;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    return getItemView(convertView, parent, getItem(position));
  }

  protected View getItemView(View convertView, ViewGroup parentView, ContactDiaryEntryVO entryVO) {

    // References View and Holder
    // A View is your row
    View v;
    ContactDiaryHolder contactDiaryHolder = null;

    // Check if there is a recyclable row, otherwise inflate new
    if (convertView == null) {
      // The row is inflated without attaching it to the parent; since the holder is built right
      // here, the tag lookup below runs only for recycled rows.
      v = inflater.inflate(mResource, parentView, false);

      // Holder pattern
      final TextView text1 = (TextView) v.findViewById(android.R.id.text1);
      final TextView text2 = (TextView) v.findViewById(android.R.id.text2);
      final TextView text3 = (TextView) v.findViewById(R.id.text3);
      final LinearLayout wrapper = (LinearLayout) v.findViewById(R.id.wrapper);
      final ImageView qicon = (ImageView) v.findViewById(R.id.queuedIcon);

      contactDiaryHolder = new ContactDiaryHolder();
      contactDiaryHolder.text1View = text1;
      contactDiaryHolder.text2View = text2;
      contactDiaryHolder.text3View = text3;
      contactDiaryHolder.wrapperView = wrapper;
      contactDiaryHolder.qicon = qicon;

      v.setTag(contactDiaryHolder);
    } else {
      v = convertView;
    }

    // Get view from holder
    if (contactDiaryHolder == null) {
      // A recycled row must have been made by this adapter, since its tag is cast to the holder.
      contactDiaryHolder = (ContactDiaryHolder) v.getTag();
    }

    // Every field is set on each call, so a recycled row never keeps the previous entry's text.
    contactDiaryHolder.text1View.setText(Html.fromHtml(entryVO.getSzComment()));
    contactDiaryHolder.text2View.setText(entryVO.getDtNextMeeting());
    contactDiaryHolder.text3View.setText(entryVO.getSzentrycategory());

    // An entry with no UUID is shown with the queued icon; a recycled row hides it again for an
    // entry with one.
    if (entryVO.getUuidEntry() == null) {
      contactDiaryHolder.qicon.setVisibility(View.VISIBLE);
    } else {
      contactDiaryHolder.qicon.setVisibility(View.GONE);
    }

    return v;
  }

  /**
   * Holder for the list items.
   */
  private static class ContactDiaryHolder {
    private TextView text1View;
    private TextView text2View;
    private TextView text3View;
    private LinearLayout wrapperView;
    private ImageView qicon;
  }
}
