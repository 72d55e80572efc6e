/*
 * Lists identities in a list view using CarouselGridAdapter cells. newInstance stores a pin type
 * and an image base URL in the arguments. onCreate restores the list, selected index and URL from
 * saved state when present, and onSaveInstanceState writes the same three keys. afterViews binds
 * the adapter, attaches the host activity's empty view and restores the selection.
 */
package com.bririlor.android.handset.activities.home.extras;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.vo.user.IdentityVO;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.list_view_white)
public class PinnedTabListFragment extends Fragment
{

	public static final String REMOTEURL = "remoteURL";

	public static PinnedTabListFragment newInstance(int pgType, String remoteURL)
	{
		PinnedTabListFragment_ fragment = new PinnedTabListFragment_();
		fragment.setArguments(initializationBundle(pgType, remoteURL));
		return fragment;
	}

	public static Bundle initializationBundle(int pgType, String remoteURL)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("pinType", pgType);
		bundle.putString(REMOTEURL, remoteURL);
		return bundle;
	}

	private Context currentActivity;

	public ArrayList<IdentityVO> listViewContent;

	protected int listSelectedIndex;

	private String remoteURL;

	@ViewById(android.R.id.list)
	public ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// On a fresh start, the arguments are read only when no list was assigned to the public
		// field beforehand. That start begins with an empty list at index 0.
		if (savedInstanceState != null)
		{
			listViewContent = savedInstanceState.getParcelableArrayList("content");
			listSelectedIndex = savedInstanceState.getInt("selectedIndex");
			remoteURL = savedInstanceState.getString(REMOTEURL);
		}
		else if (listViewContent == null)
		{
			// no content has been passed back in
			listViewContent = new ArrayList<IdentityVO>();
			listSelectedIndex = 0;
			remoteURL = getArguments().getString(REMOTEURL);
		}

		currentActivity = this.getActivity();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putParcelableArrayList("content", listViewContent);
		outState.putInt("selectedIndex", listSelectedIndex);
		outState.putString(REMOTEURL, remoteURL);
	}

	@AfterViews
	protected void afterViews()
	{

		listView.setAdapter(new CarouselGridAdapter(this.getActivity(), R.layout.item_carousel_learner,
				listViewContent, remoteURL));

		// The empty view is looked up in the host activity, which must be a BaseActionBarActivity
		// holding an emptylistview view.
		listView.setEmptyView(((BaseActionBarActivity) currentActivity).findViewById(R.id.emptylistview));

		// Restores the selection only for an index inside the list. For example, index 2 is
		// applied with 3 items but skipped with 2.
		if (listViewContent.size() > listSelectedIndex)
		{
			listView.setSelection(listSelectedIndex);
		}
	}

}
