/*
 * Fragment with no logic of its own; the EFragment annotation binds its layout.
 */
package com.bririlor.android.handset.view;

import android.support.v4.app.Fragment;

import com.bririlor.android.handset.R;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.empty_list_null_element)
public class EmptyView extends Fragment {

	public EmptyView() {
	}
}
