/*
 * Routes broadcast results for the contact diary list screen, matching actions without regard to
 * case. Diary types go to the activity. A local count below one starts IndexContactDiaryIntent for
 * the current course; otherwise the activity syncs. Fetched entries go to
 * SetContactDiaryEntriesDBIntent, whose SetContactDiaryEntriesDB reply starts
 * IndexContactDiaryDBIntent for the selected section, and the GetContactDiaryDB result refills the
 * visible list through updateContactDiaryEntryList. New, edited and deleted entries trigger a
 * sync, and a newly created entry is handed to SetContactDiaryEntryDBIntent. Every handled
 * broadcast ends by stopping its progress indicator.
 */
package com.bririlor.android.handset.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.activities.contactdiary.ContactDiaryListActivity_;
import com.bririlor.android.handset.activities.contactdiary.ContactDiaryListFragmet;
import com.bririlor.android.handset.controller.db.IndexContactDiaryDBIntent;
import com.bririlor.android.handset.controller.db.SetContactDiaryEntriesDBIntent;
import com.bririlor.android.handset.controller.db.SetContactDiaryEntryDBIntent;
import com.bririlor.android.handset.controller.response.GetCountResponseVO;
import com.bririlor.android.handset.controller.response.IndexContactDiaryResponseVO;
import com.bririlor.android.handset.controller.response.IndexContactDiaryTypeResponseVO;
import com.bririlor.android.handset.util.Settings;
import com.bririlor.android.handset.vo.ContactDiaryEntryVO;

import java.util.List;

import org.androidannotations.annotations.EReceiver;

@EReceiver
public class ContactDiaryListActivityController extends BaseController {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Ignoring other activities keeps every cast to ContactDiaryListActivity_ below valid.
		if (ContactDiaryListActivity_.class.getSimpleName().equals(currentActivity.getClass().getSimpleName())) {
			if ("GetContactDiaryTypesDB".equalsIgnoreCase(intent.getAction())) {
				// Final because the UI-thread Runnable reads it.
				final IndexContactDiaryTypeResponseVO responseVO = intent.getParcelableExtra("responseParcel");
				if (responseVO == null) {
					indicateFault("GetContactDiaryTypesDB");
					return;
				}
				((Activity) currentActivity).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((ContactDiaryListActivity_) currentActivity).setContactDiaryEventTypes(responseVO
								.getContactDiaryTypesList());
					}
				});
			} else if ("GetContactDiaryCountDB".equalsIgnoreCase(intent.getAction())) {
				GetCountResponseVO responseVO = intent.getParcelableExtra("responseParcel");
				if (responseVO == null) {
					indicateFault("GetContactDiaryCountDB");
					return;
				}
				Settings mSettings = ((ContactDiaryListActivity_) currentActivity).getSettings();
				// A count of 0 fetches entries by the identity's course UUID through
				// IndexContactDiaryIntent. A count of 1 or more calls sync(false) on the UI thread
				// instead.
				if (responseVO.getCount() < 1) {
					currentActivity.startService(new IndexContactDiaryIntent(context, mSettings.getUser(),
							((ContactDiaryListActivity_) currentActivity).getCurrentIdentity().getUuidCourse()));
				} else {
					((Activity) currentActivity).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((ContactDiaryListActivity_) currentActivity).sync(false);
						}
					});
				}
			} else if ("GetContactDiary".equalsIgnoreCase(intent.getAction())) {
				IndexContactDiaryResponseVO responseVO = intent.getParcelableExtra("responseParcel");
				if (responseVO == null) {
					indicateFault("GetContactDiary");
					return;
				}
				currentActivity.startService(new SetContactDiaryEntriesDBIntent(context, responseVO,
						((ContactDiaryListActivity_) currentActivity).getCurrentIdentity()));
			} else if ("SetContactDiaryEntriesDB".equalsIgnoreCase(intent.getAction())) {
				// The response is only checked for presence; the read that follows uses the
				// current identity and selected section, not this response.
				IndexContactDiaryResponseVO responseVO = intent.getParcelableExtra("responseParcel");
				if (responseVO == null) {
					indicateFault("SetContactDiaryEntriesDB");
					return;
				}
				currentActivity.startService(new IndexContactDiaryDBIntent(context,
						((ContactDiaryListActivity_) currentActivity).getCurrentIdentity(),
						((ContactDiaryListActivity_) currentActivity).getsectionSelected()));
			} else if ("GetContactDiaryDB".equalsIgnoreCase(intent.getAction())) {
				final IndexContactDiaryResponseVO responseVO = intent.getParcelableExtra("responseParcel");
				if (responseVO == null) {
					indicateFault("GetContactDiaryDB");
					return;
				}
				updateContactDiaryEntryList(responseVO.getEntries());
			} else if ("SetNewContactDiaryEntryDB".equalsIgnoreCase(intent.getAction())
					|| "SetContactDiaryEntryDB".equalsIgnoreCase((intent.getAction()))
					|| "DeleteContactDiaryEntryDB".equalsIgnoreCase(intent.getAction())) {
				((Activity) currentActivity).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((BaseActionBarActivity) currentActivity).sync(false);
					}
				});
			} else if ("SetNewContactDiaryEntry".equalsIgnoreCase(intent.getAction())) {
				IndexContactDiaryResponseVO responseVO = intent.getParcelableExtra("responseParcel");
				// A reply without entries is treated as a fault, so SetContactDiaryEntryDBIntent
				// never receives a response whose entries are null.
				if (responseVO == null || responseVO.getEntries() == null) {
					indicateFault("SetNewContactDiaryEntry");
					return;
				}

				currentActivity.startService(new SetContactDiaryEntryDBIntent(context, responseVO));
			}
			// Fault branches return early, since indicateFault already stops the indicator. For
			// the indicateProgress action itself, BaseController ignores this call.
			indicateProgress(intent.getAction(), false);
		}
	}

	/**
	 * Replaces the entries shown by the list fragment, on the UI thread. It looks the fragment up
	 * first by its class-name tag and, failing that, by the navigation title for the selected
	 * section.
	 */
	protected void updateContactDiaryEntryList(final List<ContactDiaryEntryVO> list) {
		((Activity) currentActivity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ContactDiaryListFragmet ef = ((ContactDiaryListFragmet) ((ContactDiaryListActivity_) currentActivity)
						.getSupportFragmentManager().findFragmentByTag(ContactDiaryListFragmet.class.getSimpleName()));
				if (ef == null) {
					String tag = "";
					// Group name Trainer, in any case, selects the assessor menu, and every other
					// group uses the candidate menu. For example, section 1 uses the second string
					// of the chosen array as the tag, so getsectionSelected must be a valid index
					// into that array.
					if ("Trainer".equalsIgnoreCase(((ContactDiaryListActivity_) currentActivity).getSettings()
							.getUser().getSzGroupName())) {
						tag = ((BaseActionBarActivity) currentActivity)
								.getResources().getStringArray(R.array.contactdiaryview_nav_menu_assessor)[((ContactDiaryListActivity_) currentActivity)
								.getsectionSelected()];
					} else {
						tag = ((BaseActionBarActivity) currentActivity).getResources()
								.getStringArray(R.array.contactdiaryview_nav_menu_candidate)[((ContactDiaryListActivity_) currentActivity)
								.getsectionSelected()];
					}
					ef = (ContactDiaryListFragmet) ((BaseActionBarActivity) currentActivity).getSupportFragmentManager().findFragmentByTag(
							tag);
				}
				// When neither lookup finds the fragment, the list is left unchanged.
				if (ef != null) {
					ef.listViewContent.clear();
					ef.listViewContent.addAll(list);
					((BaseAdapter) ef.listView.getAdapter()).notifyDataSetChanged();
				}
				// in the tablet layout reset the selected content view
				FrameLayout tabletViewSelectedContent = (FrameLayout) ((BaseActionBarActivity) currentActivity)
						.findViewById(R.id.content);
				// listItemClick(-1) is only called when both the content frame and the fragment
				// were found.
				if (tabletViewSelectedContent != null && ef != null) {
					ef.listItemClick(-1);
				}
				// Asks the activity to recreate its options menu once the list has been updated.
				ActivityCompat.invalidateOptionsMenu((Activity) currentActivity);
			}
		});
	}
}
