package com.bririlor.android.handset.activities.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.bririlor.android.handset.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Fragment presenting a static page containing information/helps on specific topics.
 * 
 */
@EFragment(R.layout.web_view)
public class HelpListFragment extends Fragment {
	@ViewById(R.id.webWiew)
	protected WebView mWebView;

	/**
	 * Use this factory method to create a new instance of this fragment using the provided parameters.
	 * @return A new instance of fragment HelpListFragment.
	 */
	public static HelpListFragment newInstance(String localPage) {
		// The generated subclass is created so that view injection and afterViews run. The page
		// name travels in the "content" argument.
		HelpListFragment_ fragment = new HelpListFragment_();
		Bundle args = new Bundle(1);
		args.putString("content", localPage);
		fragment.setArguments(args);
		return fragment;
	}

	@AfterViews
	protected void afterViews() {
		String localPage = getArguments().getString("content");
		// localPage is a path relative to the app's assets folder.
		mWebView.loadUrl("file:///android_asset/" + localPage);
	}

}
