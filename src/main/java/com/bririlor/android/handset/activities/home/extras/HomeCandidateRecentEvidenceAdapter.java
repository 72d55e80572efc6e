/*
 * Lists evidence items with their type, title and upload time, in rows built from the given
 * layout. getView looks up the item, and getItemView inflates a row only when none is recycled,
 * caching its three text views in a RecentItemHolder kept as the row's tag.
 */
package com.bririlor.android.handset.activities.home.extras;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.vo.EvidenceVO;

import java.util.List;

/**
 * Adapter listing a candidate's recent evidence items.
 */
public class HomeCandidateRecentEvidenceAdapter extends ArrayAdapter<EvidenceVO>
{

	protected LayoutInflater inflater;
	protected Context mContext;
	protected int mResource;

	public HomeCandidateRecentEvidenceAdapter(Context context, int resource, List<EvidenceVO> objects)
	{
		// R.id.title is passed to the base adapter as the text view id. However, getView is
		// overridden, so rows are filled by getItemView rather than by the base binding.
		super(context, resource, R.id.title, objects);
		inflater = LayoutInflater.from(context);

		mContext = context;
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		EvidenceVO item = super.getItem(position);
		return getItemView(convertView, parent, item);
	}

	protected View getItemView(View convertView, ViewGroup parentView, EvidenceVO item)
	{

		RecentItemHolder recentItemHolder = null;

		if (convertView == null)
		{
			convertView = inflater.inflate(mResource, parentView, false);

			// The constructor's layout must contain views with ids type, title and time. If one is
			// missing, the holder keeps a null and the matching setText below throws.
			TextView type = (TextView) convertView.findViewById(R.id.type);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView time = (TextView) convertView.findViewById(R.id.time);


			recentItemHolder = new RecentItemHolder();
			recentItemHolder.type = type;
			recentItemHolder.title = title;
			recentItemHolder.time = time;

			convertView.setTag(recentItemHolder);
		}

		if (recentItemHolder == null)
		{
			recentItemHolder = (RecentItemHolder) convertView.getTag();
		}

		recentItemHolder.type.setText(item.getEvidenceTypes());
		recentItemHolder.title.setText(item.getTitle());
		recentItemHolder.time.setText(item.getDtUploaded());

		return convertView;
	}

	private static class RecentItemHolder
	{
		private TextView type;
		private TextView title;
		private TextView time;

	}
}
