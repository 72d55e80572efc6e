/*
 * Binds EvidenceVO items to list rows of the layout resource passed in. getView inflates a row
 * only when no recycled view is given, and keeps its child views in a holder stored as the view's
 * tag. It then hands the holder and item to getItemView, which subclasses can override to bind
 * differently.
 */
package com.bririlor.android.handset.activities.evidence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.vo.EvidenceVO;

import java.util.List;

public class EvidenceListAdapter extends ArrayAdapter<EvidenceVO> {
	protected LayoutInflater inflater;
	protected Context mContext;
	/**
	 * Layout inflated for every new row; it must contain the ids looked up in getView.
	 */
	private int mResource;

	public EvidenceListAdapter(Context context, int resource, List<EvidenceVO> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		mContext = context;
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Left null when a recycled row is passed, so the holder then comes from the row's tag.
		EvidenceHolder evidenceHolder = null;
		EvidenceVO evidenceVo = getItem(position);

		if (convertView == null) {
			convertView = inflater.inflate(mResource, parent, false);

			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			TextView tl1 = (TextView) convertView.findViewById(R.id.tl1);
			TextView tl2 = (TextView) convertView.findViewById(R.id.tl2);
			TextView tl3 = (TextView) convertView.findViewById(R.id.tl3);
			TextView tr1 = (TextView) convertView.findViewById(R.id.tr1);
			TextView tr2 = (TextView) convertView.findViewById(R.id.tr2);
			ImageView qicon = (ImageView) convertView.findViewById(R.id.queuedIcon);
			evidenceHolder = new EvidenceHolder();

			evidenceHolder.icon = icon;
			evidenceHolder.tl1 = tl1;
			evidenceHolder.tl3 = tl3;
			evidenceHolder.tl2 = tl2;
			evidenceHolder.tr1 = tr1;
			evidenceHolder.tr2 = tr2;
			evidenceHolder.qicon = qicon;
			
			convertView.setTag(evidenceHolder);
		}

		if (evidenceHolder == null)
			evidenceHolder = (EvidenceHolder) convertView.getTag();

		getItemView(evidenceHolder, evidenceVo);

		return convertView;
	}

	/**
	 * Fills the holder from the item. Titles and error messages go in as they are, and missing or
	 * empty criteria labels show "no criteria".
	 */
	protected void getItemView(EvidenceHolder evidenceHolder, EvidenceVO evidenceVo) {
		evidenceHolder.tl1.setText(evidenceVo.getTitle());

		String label = evidenceVo.getRefNodeLabels();
		if (label == null || label.isEmpty())
			label = "no criteria";
		evidenceHolder.tl3.setText(label);

		evidenceHolder.tl2.setText(evidenceVo.getUploadErrorMessage());

		// The upload date wins over the observation date, and the first space becomes a line
		// break: "x y z" shows "x" above "y z".
		if (evidenceVo.getDtUploaded() != null)
			evidenceHolder.tr1.setText(evidenceVo.getDtUploaded().replaceFirst(" ", "\n"));
		else if (evidenceVo.getDtObservation() != null) {
			evidenceHolder.tr1.setText(evidenceVo.getDtObservation().replaceFirst(" ", "\n"));
		}

		// The queued icon is shown for items with no evidence UUID; a recycled row hides it again
		// for an item with one.
		if (evidenceVo.getUuidEvidence() == null) {
			evidenceHolder.qicon.setVisibility(View.VISIBLE);
		} else {
			evidenceHolder.qicon.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches a row's child views so binding avoids a findViewById per row.
	 */
	private static class EvidenceHolder {
		private ImageView icon, qicon;
		private TextView tl1, tl2, tl3, tr1, tr2;
	}
}
