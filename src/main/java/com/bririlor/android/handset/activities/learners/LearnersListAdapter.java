/*
 * Binds IdentityVO entries to rows of the layout given to the constructor, with the full name in
 * android.R.id.text1 and the course name in android.R.id.text2. getView looks up the item, and
 * getItemView reuses recycled rows through a holder stored as the row's tag.
 */
package com.bririlor.android.handset.activities.learners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bririlor.android.handset.vo.user.IdentityVO;

import java.util.List;

public class LearnersListAdapter extends ArrayAdapter<IdentityVO> {
	protected LayoutInflater inflater;
	private int mResource;
	protected Context mContext;
	
	/**
	 * Holds the row's two text views so that recycled rows skip the findViewById lookups.
	 */
	private static class LearnerHolder {
		private TextView text1View;
		private TextView text2View;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final IdentityVO learner = getItem(position);
		return getItemView(convertView, parent, learner);
	}
	
	public LearnersListAdapter(Context context, int textViewResourceId, List<IdentityVO> objects) {
		super(context, textViewResourceId, objects);

		inflater = LayoutInflater.from(context);
		mContext = context;
		mResource = textViewResourceId;
	}

	/**
	 * The row layout must contain both text1 and text2; a recycled convertView is expected to
	 * carry the holder set when it was first inflated.
	 */
	protected View getItemView(View convertView, ViewGroup parentView, IdentityVO learner) {
		LearnerHolder holder = null;
		if (convertView == null) {

			convertView = inflater.inflate(mResource, parentView, false);
			
			TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
			
			TextView text2 = (TextView) convertView.findViewById(android.R.id.text2);

			holder = new LearnerHolder();
			holder.text1View = text1;
			holder.text2View = text2;
			
			convertView.setTag(holder);
		}

		if (null == holder) {
			holder = (LearnerHolder) convertView.getTag();
		}
		
		// The name is the forename, a space, then the surname, so "Ann" and "Lee" show as "Ann
		// Lee".
		holder.text1View.setText(learner.getSzForename() + " " + learner.getSzSurname());
		holder.text2View.setText(learner.getSzCourseName());
		
		return convertView;
	}

}
