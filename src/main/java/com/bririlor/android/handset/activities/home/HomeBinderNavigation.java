/*
 * Provides a bar of three buttons that open the evidence, message and contact diary lists for the
 * current identity. The host activity is cached once views are bound. Each click starts its target
 * screen without animation, unless the host already is that screen, so a button on its own screen
 * does nothing.
 */
package com.bririlor.android.handset.activities.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.activities.contactdiary.ContactDiaryListActivity_;
import com.bririlor.android.handset.activities.evidence.EvidenceListActivity_;
import com.bririlor.android.handset.activities.messages.MessageListActivity_;
import com.bririlor.android.handset.vo.EvidenceVO;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.home_binder_navigation)
public class HomeBinderNavigation extends Fragment {
	private BaseActionBarActivity currentActivity;

	@AfterViews
	protected void afterViews() {
		// Click handlers read this field, so it must be set before any button can be pressed; the
		// cast requires the host to be a BaseActionBarActivity.
		if (currentActivity == null)
			currentActivity = ((BaseActionBarActivity) getActivity());
	}

	@Click(R.id.evNavButton)
	protected void goEvidence(View clickedView) {
		if (!(currentActivity instanceof EvidenceListActivity_)) {
			// Only the evidence screen is given a page type, PAGE_TYPE_EVOBSMIX; the other two
			// screens receive just the identity.
			startActivity(new Intent(currentActivity, EvidenceListActivity_.class)
					.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
					.putExtra("identity", currentActivity.getCurrentIdentity())
					.putExtra("pgType", EvidenceVO.PAGE_TYPE_EVOBSMIX));
		}
	}

	@Click(R.id.msgNavButton)
	protected void goMessage(View clickedView) {
		if (!(currentActivity instanceof MessageListActivity_)) {
			startActivity(new Intent(currentActivity, MessageListActivity_.class)
					.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
					.putExtra("identity", currentActivity.getCurrentIdentity()));
		}
	}

	@Click(R.id.diaryNavButton)
	protected void goDiary(View clickedView) {
		if (!(currentActivity instanceof ContactDiaryListActivity_)) {
			startActivity(new Intent(currentActivity, ContactDiaryListActivity_.class)
					.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
					.putExtra("identity", currentActivity.getCurrentIdentity()));
		}
	}
}
