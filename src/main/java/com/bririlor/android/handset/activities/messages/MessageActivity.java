/*
 * Hosts a MessageFragment for viewing, composing, editing or replying to a message, with the mode
 * taken from "msgType" and the message from "edit". afterViews installs the fragment and the
 * title, and the menu depends on the mode. Send, discard and back each finish with a result code
 * and the message in the "edit" extra. Sending and saving go through storeValues, which finds the
 * fragment by its class-name tag, so the fragment must be in place before those actions run. A
 * reply starts another instance for a result and passes that outcome on.
 */
package com.bririlor.android.handset.activities.messages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.vo.MessageVO;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.simple_frame)
public class MessageActivity extends BaseActionBarActivity {
	
	@ViewById(R.id.content)
	protected FrameLayout tabletViewSelectedContent;

	/**
	 * One of the MessageVO.MESSAGE_TYPE_* values; it defaults to received when the caller gives
	 * none.
	 */
	protected int sectionSelected;
	protected MessageVO editedMessageVo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The soft keyboard is kept hidden on entry, as onSend and onBackPressed also do.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		if (savedInstanceState != null) {
			sectionSelected = savedInstanceState.getInt("msgType");
			editedMessageVo = savedInstanceState.getParcelable("edit");
		} else {
			sectionSelected = getIntent().getIntExtra("msgType", MessageVO.MESSAGE_TYPE_RECEIVED);
			editedMessageVo = getIntent().getParcelableExtra("edit");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("msgType", sectionSelected);
		outState.putParcelable("edit", editedMessageVo);
	}

	@AfterViews
	protected void afterViews(){

		if (tabletViewSelectedContent != null) {
			tabletViewSelectedContent.setVisibility(View.GONE);
		}
		
		// Skipped right after an orientation change, when the fragment manager has already
		// restored the MessageFragment; the tag set here is how storeValues finds it.
		if (!isOrientationJustChanged()){
			getSupportFragmentManager()
					.beginTransaction()
					.replace(
							R.id.frameContainer,
							MessageFragment.newInstance(editedMessageVo, sectionSelected),
							MessageFragment.class.getSimpleName())
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
			switch (sectionSelected) {
			case MessageVO.MESSAGE_TYPE_SENT:
				getSupportActionBar().setTitle(R.string.viewing);
				break;
			case MessageVO.MESSAGE_TYPE_NEW:
				getSupportActionBar().setTitle(R.string.create_new);
				break;
			case MessageVO.MESSAGE_TYPE_EDIT:
				getSupportActionBar().setTitle(R.string.editing);
				break;
			case MessageVO.MESSAGE_TYPE_RECEIVED:
				getSupportActionBar().setTitle(R.string.viewing);
				break;
			case MessageVO.MESSAGE_TYPE_DRAFT:
				// A draft is titled as editing in a single-pane layout and as viewing when the
				// side content view exists.
				if (tabletViewSelectedContent == null) {
					getSupportActionBar().setTitle(R.string.editing);
				} else {
					getSupportActionBar().setTitle(R.string.viewing);
				}
				break;

			default:
				break;
			}
			indicateOffline();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Compose modes get the new-message menu and received messages get the reply menu; sent
		// messages get neither.
		switch (sectionSelected) {
		case MessageVO.MESSAGE_TYPE_EDIT:
		case MessageVO.MESSAGE_TYPE_NEW:
		case MessageVO.MESSAGE_TYPE_DRAFT:
			getMenuInflater().inflate(R.menu.new_message_menu, menu);
			break;
		case MessageVO.MESSAGE_TYPE_RECEIVED:
			getMenuInflater().inflate(R.menu.message_reply_menu, menu);
		default:
			break;
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@OptionsItem(R.id.action_send)
    public void onSend(){
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// storeValues(true) has the fragment store its fields for sending; if it reports them
		// invalid, unableToSend is called and the screen stays open.
		boolean valid = storeValues(true);
		if (!valid){
			unableToSend();
		} else {
	        int result = valid ? RESULT_OK : RESULT_FIRST_USER;
	        setResult(result, new Intent().putExtra("edit", editedMessageVo));
	        finish();
		}
	}
	
	@OptionsItem(R.id.action_discard)
    protected void optionDiscard(){
        // Discard returns RESULT_CANCELED with the message as it stands.
        Intent data = new Intent();
        data.putExtra("edit", editedMessageVo);
        setResult(RESULT_CANCELED, data);
        finish();
    }
	
	@OptionsItem(R.id.action_reply)
    protected void optionReply(){
		// The reply goes to the original sender, is owned by the current user, and has its subject
		// prefixed with R.string.message_re. 12 is the request code that onActivityResult matches.
		MessageVO msg = new MessageVO().setOwner(getSettings().getUser());
		msg.setUuidUser(editedMessageVo.getUuidUser());
		msg.setSzForename(editedMessageVo.getSzForename());
		msg.setSzSurname(editedMessageVo.getSzSurname());
		msg.setSzSubject(new StringBuilder(getResources().getString(R.string.message_re))
				.append(editedMessageVo.getSzSubject()).toString());
		
		Intent it = new Intent (MessageActivity.this, MessageActivity_.class);
		it.putExtra("msgType", MessageVO.MESSAGE_TYPE_NEW);
		it.putExtra("edit", msg);
		it.putExtra("identity", getSettings().getUser());
		startActivityForResult(it, 12);
    }

	@Override
	public void onBackPressed() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// New and edit modes finish with RESULT_FIRST_USER only when storeValues(false) succeeds,
		// and stay open otherwise. Viewing modes finish with result code 678, and other modes
		// ignore back.
		switch (sectionSelected) {
		case MessageVO.MESSAGE_TYPE_NEW:
		case MessageVO.MESSAGE_TYPE_EDIT:
			if (storeValues(false)){
				Intent data = new Intent();
				data.putExtra("edit", editedMessageVo);
				setResult(RESULT_FIRST_USER, data);
				finish();
			}
			break;
		case MessageVO.MESSAGE_TYPE_RECEIVED:
		case MessageVO.MESSAGE_TYPE_DRAFT:
		case MessageVO.MESSAGE_TYPE_SENT:
			setResult(678);
			finish();
			break;
		default:
			break;
		}
	}
	
	protected boolean storeValues(boolean send){
		// Expects a MessageFragment tagged with its class name, as afterViews adds it.
		final MessageFragment mf = (MessageFragment) 
				getSupportFragmentManager().findFragmentByTag(MessageFragment.class.getSimpleName());
		return mf.storeValues(send);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 12:
			// Passes the reply's result code and message on to this screen's caller. A reply closed
			// without a result (no data) leaves this screen open.
			if (data == null) break;
			MessageVO message = data.getParcelableExtra("edit");
			Intent it = new Intent();
	        it.putExtra("edit", message);
	        setResult(resultCode, it);
	        finish();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

}
