/*
 * Routes service broadcasts for the message list screen, acting only while that activity is
 * current. Fetched messages are written to the database, and the database write responses trigger
 * a fresh sync rather than a direct list update. Database reads refresh the list fragment. A saved
 * remote message is stored locally. An edited message whose candidate lookup succeeds is both
 * stored and sent to the server. Null or empty responses go to indicateFault and return early,
 * skipping the final progress update.
 */
package com.bririlor.android.handset.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.activities.messages.MessageListActivity_;
import com.bririlor.android.handset.activities.messages.MessagesListFragment;
import com.bririlor.android.handset.controller.db.SetMessageDBIntent;
import com.bririlor.android.handset.controller.db.SetMessagesDBIntent;
import com.bririlor.android.handset.controller.response.BaseResponseVO;
import com.bririlor.android.handset.controller.response.GetAuthenticateResponseVO;
import com.bririlor.android.handset.controller.response.IndexCandidateResponseVO;
import com.bririlor.android.handset.controller.response.IndexMessageResponseVO;
import com.bririlor.android.handset.util.Settings;
import com.bririlor.android.handset.vo.MessageVO;

import java.util.List;

import org.androidannotations.annotations.EReceiver;

/**
 * 
 * Handles the responses for the MessageListActivity.
 *
 */
@EReceiver
public class MessageListActivityController extends BaseController {

	protected GetAuthenticateResponseVO 		authResponseVO;

	/**
	 * Cached from the first broadcast handled while the list screen is current, then reused.
	 */
	private Settings mSettings;

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		// messages list is in the activity that this controller should handle
		if(MessageListActivity_.class.getSimpleName().equals(currentActivity.getClass().getSimpleName())){
			// The cast relies on the class-name check above, which confirms the current activity
			// is the list activity.
			if(mSettings == null)
				mSettings = ((MessageListActivity_)currentActivity).getSettings();
			
			if("GetMessages".equals(intent.getAction())){
				IndexMessageResponseVO responseVO = intent.getParcelableExtra("responseParcel");
				
				if (responseVO == null) {
					indicateFault("GetMessages");
					return;
				}
				else{
					// Fetched messages are stored for the current user; the list is not updated
					// here.
					currentActivity.startService(new SetMessagesDBIntent(currentActivity, responseVO, mSettings.getUser()));
				}
			}
			else if("GetMessagesDB".equals(intent.getAction())){
				IndexMessageResponseVO responseVO = intent.getParcelableExtra("responseParcel");
			
				if (responseVO == null) {
					indicateFault("GetMessagesDB");
					return;
				}
				else
					updateMessageList(responseVO.getMessages());
			}
			else if("SetMessagesDB".equals(intent.getAction()) || "SetMessageDB".equals(intent.getAction())){
				((Activity)currentActivity).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((BaseActionBarActivity)currentActivity).sync(false);
					}});
			}
			else if("SetMessages".equals(intent.getAction())){
				IndexMessageResponseVO responseVO = intent.getParcelableExtra("responseParcel");
				
				// Only the first returned message is stored, so a missing or empty message list
				// counts as a fault.
				if (responseVO == null || responseVO.getMessages() == null || responseVO.getMessages().isEmpty()) {
					indicateFault("SetMessages");
					return;
				}
				else{
					// When the server reported service unavailable, the message is still stored
					// locally, with the offline flag recording that case.
					boolean offline = BaseResponseVO.ERROR_CODE_SERVICE_UNAVAILABLE == responseVO.getErrorCode();
					currentActivity.startService(new SetMessageDBIntent(context, responseVO.getMessages().get(0), mSettings.getUser(), offline));
				}
			}
			else if("DeleteMessageDB".equals(intent.getAction())){
				((MessageListActivity_)currentActivity).sync(false);
			}
			else if ("GetCandidateDB".equalsIgnoreCase(intent.getAction())){
				IndexCandidateResponseVO responseVO = intent.getParcelableExtra("responseParcel");
				// The message being edited arrives in the edit extra, alongside the candidate
				// list.
				MessageVO msg = intent.getParcelableExtra("edit");	//the message being edited
				
				// Without a candidate there is no course UUID to send the message under, so this
				// is reported as a fault.
				if (responseVO == null || responseVO.getCandidateList().size() < 1) {
					indicateFault("GetCandidateDB");
					return;
				}
				else{
					currentActivity.startService(new SetMessageDBIntent(currentActivity, msg, mSettings.getUser()));
					// The message is saved locally first and then sent to the server under the
					// first candidate's course UUID; any further candidates are ignored.
					currentActivity.startService(new SetNewMessagesIntent(currentActivity, mSettings.getUser(),responseVO.getCandidateList().get(0).getUuidCourse(),msg));
				}
					
			}
			
			// Reached by every action on this screen that did not return on a fault, including
			// actions not handled above, and ends the progress indication for that action.
			indicateProgress(intent.getAction(), false);
		}	
	}

	
	/**
	 * Replaces the list fragment's rows with the given messages on the UI thread, then refreshes
	 * the adapter, clears any highlight in the two-pane layout and recreates the options menu.
	 */
	protected void updateMessageList(final List<MessageVO> list) {
			((Activity)currentActivity).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Look up the list fragment by class name, otherwise by the tag of the selected section
					MessagesListFragment mf = (MessagesListFragment)((MessageListActivity_)currentActivity).getSupportFragmentManager().findFragmentByTag(MessagesListFragment.class.getSimpleName());
					if (mf == null){
						// The fallback tag is the menu string at the selected section index; for
						// example, section 1 gives the second entry of messagesview_nav_menu.
						String tag = currentActivity.getResources().getStringArray(R.array.messagesview_nav_menu)[((MessageListActivity_)currentActivity).getsectionSelected()];
						mf = (MessagesListFragment)((BaseActionBarActivity)currentActivity).getSupportFragmentManager().findFragmentByTag(tag);
					}
					
					// The existing list is emptied and refilled in place, then the adapter is told
					// its data changed.
					if(mf!=null){
						mf.listViewContent.clear();
						mf.listViewContent.addAll(list);
						((BaseAdapter)mf.listView.getAdapter()).notifyDataSetChanged();
	
					}
					
					FrameLayout tabletViewSelectedContent = (FrameLayout)((BaseActionBarActivity)currentActivity).findViewById(R.id.content);
					if(tabletViewSelectedContent != null && mf != null)				//if not null we are in tablet mode so lets highlight and display the messages of it
						mf.listItemClick(-1);		//(-1) is the default position where none is highlighted
						
					// The options menu is recreated after every update, whether or not a fragment
					// was found.
					ActivityCompat.invalidateOptionsMenu((Activity) currentActivity);
				}
			});
	}

	/**
	 * Shows faults on the UI thread. A missing candidate during a message edit gets a toast; every
	 * other action is passed to the activity's own indicateFault.
	 */
	@Override
	protected void indicateFault(final String intentAction) {

		// Indicate the failure to the user
		((Activity)currentActivity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ("GetCandidateDB".equalsIgnoreCase(intentAction))	//When we edit a message and have no enrolments
					Toast.makeText(currentActivity, R.string.message_error_no_UuidCourse_found, Toast.LENGTH_LONG).show();
				else
					((BaseActionBarActivity)currentActivity).indicateFault(intentAction);
					
		}});
	}
}
