package com.bririlor.android.handset.activities.home.extras;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bririlor.android.handset.R;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.list_view_white)
public class SelectedSublistFragment extends Fragment
{

	/**
	 * Returns a new, empty Bundle on each call; this fragment reads no arguments.
	 */
	public static Bundle initializationBundle()
	{
		return new Bundle();
	}

	/**
	 * Mandatory Empty Constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public SelectedSublistFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
