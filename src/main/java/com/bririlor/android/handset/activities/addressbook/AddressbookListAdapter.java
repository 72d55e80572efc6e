/*
 * Binds each member to a list row showing the full name on one line and the label on the other.
 * getView fetches the member by position and hands it to getItemView. getItemView inflates a row
 * only when none is recycled, and keeps its two text views in a holder stored as the row's tag for
 * later reuse.
 */
package com.bririlor.android.handset.activities.addressbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bririlor.android.handset.vo.user.MemberVO;

import java.util.List;

public class AddressbookListAdapter extends ArrayAdapter<MemberVO> {
	protected LayoutInflater inflater;
	protected Context mContext;
	
	private int mResource;


	public AddressbookListAdapter(Context context, int resource, List<MemberVO> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		mContext = context;
		mResource = resource;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberVO vo = getItem(position);
		return  getItemView(convertView, parent, vo); 
	}
	
	protected View getItemView(View convertView, ViewGroup parentView,
			MemberVO member) {

		// holder stays null only when a recycled row is passed in, and then it is read from the
		// tag. Recycled rows must therefore come from this adapter, and the layout must contain
		// text1 and text2.
		ContactHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(mResource, parentView, false);
			TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
			TextView text2 = (TextView) convertView.findViewById(android.R.id.text2);
			holder = new ContactHolder();
			holder.text1View = text1;
			holder.text2View = text2;
			convertView.setTag(holder);
		}
		
		if (holder == null) {
			holder = (ContactHolder) convertView.getTag();
		}

		// Null name parts print as "null"; for example, forename "Ann" with a null surname shows
		// "Ann null".
		holder.text1View.setText(member.getSzForename() + " " + member.getSzSurname());
		holder.text2View.setText(member.getSzLabel());
		
		return convertView;
	}

	private static class ContactHolder {
		private TextView text1View;
		private TextView text2View;
	}
}
