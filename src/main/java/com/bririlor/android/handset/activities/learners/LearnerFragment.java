/*
 * Displays one learner: name, course, dates, contact details, a progress bar, an editable note, a
 * pin toggle and a list of actions. Values come from the IdentityVO in the arguments or from saved
 * state, sit in the S-prefixed fields between onCreate and afterViews, and are copied back out of
 * the views in onSaveInstanceState. Course progress, the note and the pin state are requested by
 * starting services, and a LearnerFragmentController_ receiver is registered for the related local
 * broadcasts between onResume and onPause; setNote and setPin are public ways to apply a fetched
 * note and pin. The note is written back through a service in onStop, while pin changes and
 * message or evidence compose results go out as service intents straight away.
 */
package com.bririlor.android.handset.activities.learners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bririlor.android.handset.BaseNavAdapter;
import com.bririlor.android.handset.BaseNavItem;
import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.activities.contactdiary.ContactDiaryListActivity_;
import com.bririlor.android.handset.activities.evidence.EvidenceListActivity_;
import com.bririlor.android.handset.activities.messages.MessageActivity_;
import com.bririlor.android.handset.activities.messages.MessageListActivity_;
import com.bririlor.android.handset.controller.GetCourseProgressIntent;
import com.bririlor.android.handset.controller.LearnerFragmentController_;
import com.bririlor.android.handset.controller.SetNewEvidenceIntent;
import com.bririlor.android.handset.controller.SetNewMessagesIntent;
import com.bririlor.android.handset.controller.db.AlterCandidatePinDBIntent;
import com.bririlor.android.handset.controller.db.DeleteMessageDBIntent;
import com.bririlor.android.handset.controller.db.GetCandidateNoteDBIntent;
import com.bririlor.android.handset.controller.db.GetCandidatePinDBIntent;
import com.bririlor.android.handset.controller.db.SetCandidateNoteDBIntent;
import com.bririlor.android.handset.controller.db.SetMessageDBIntent;
import com.bririlor.android.handset.controller.db.SetNewEvidenceDBIntent;
import com.bririlor.android.handset.util.ImageCache;
import com.bririlor.android.handset.util.ImageFetcher;
import com.bririlor.android.handset.util.Settings;
import com.bririlor.android.handset.vo.EvidenceVO;
import com.bririlor.android.handset.vo.MessageVO;
import com.bririlor.android.handset.vo.user.IdentityVO;
import com.bririlor.android.handset.vo.user.MemberVO;
import com.bririlor.android.handset.vo.user.UserGroupPinVO;
import com.bririlor.android.handset.vo.user.UserNoteVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.home_candidate)
public class LearnerFragment extends Fragment
{ 

  public static final String TAG = LearnerFragment.class.getSimpleName();

  @ViewById(R.id.candidate_progress_exp) protected TextView progressExpctdTextView;
  @ViewById(R.id.candidate_progress_value) protected TextView progressTextValue;
  @ViewById(R.id.candidate_progress_widget) protected ProgressBar progress;
  @ViewById(R.id.label) protected TextView labelView;
  @ViewById(R.id.candidate_start_end_wrapper) protected LinearLayout startEndWrapper;
  @ViewById(R.id.candidate_start_value) protected TextView candidate_start;
  @ViewById(R.id.candidate_end_value) protected TextView candidate_end;
  @ViewById(R.id.details_edit_email_value) protected TextView details_email;
  @ViewById(R.id.details_edit_phone_value) protected TextView details_phone;
  @ViewById(R.id.notes_text) protected EditText noteView;
  @ViewById(R.id.pin_btn) protected CompoundButton pinBtn;
  @ViewById(R.id.home_nav_list) protected ListView mNavListView;  
  @ViewById(R.id.home_candidate_usertile) protected LinearLayout candidateUsertile;
  @ViewById(R.id.profilePhoto) protected ImageView profilePhoto;
  @ViewById(R.id.candidate_home_name) protected TextView cUserName;

  private IdentityVO currentIdentity;
  /**
   * -1 means the progress is not known: afterViews then leaves the bar untouched and shows the
   * default string. The secondary value is only shown when it is above 0.
   */
  protected int Sprogress = -1, SprogressSec = -1;
  /**
   * These hold values until afterViews puts them in the views. A null Snote means the note has not
   * been loaded yet, while an empty string is a loaded note with no text.
   */
  protected String Slabel,Scandidate_start,Scandidate_end,Sdetails_email,Sdetails_phone,Snote;
  protected boolean SpinBtn;// out of the realm of user control, should be false when incoming data is read
  /**
   * Set after recreation so afterViews skips sync and keeps the restored values.
   */
  boolean syncHold = false;
  private Context currentActivity;
  private ArrayList<BaseNavItem> _mNavList; 
  private ImageFetcher mImageFetcher; 
  private Settings mSettings;
  private LearnerFragmentController_ receiver;

  /**
   * Built once and reused. The order of the items is the contract with listItemClick: position 0
   * is message, then observations, evidence, diary, email, call and SMS at 6.
   */
  private ArrayList<BaseNavItem> getNavList()
  {
    if(_mNavList != null)
    {
      return _mNavList;
    }
    _mNavList = new ArrayList<BaseNavItem>();
    {  
      _mNavList.add( BaseNavItem.create( R.string.learner_nav_msg, R.drawable.ic_messages ) ); // Message
      _mNavList.add( BaseNavItem.create( R.string.learner_nav_observation, android.R.drawable.ic_menu_agenda ) ); // Observations
      _mNavList.add( BaseNavItem.create( R.string.learner_nav_evidece, android.R.drawable.ic_menu_agenda ) );// Evidence
      _mNavList.add( BaseNavItem.create( R.string.drawer_diary, R.drawable.ic_contact_diary ) ); // diary
      _mNavList.add( BaseNavItem.create( R.string.learner_nav_email, R.drawable.ic_messages ) ); //Email
      _mNavList.add( BaseNavItem.create( R.string.learner_nav_call, android.R.drawable.ic_menu_call ) ); // Call
      _mNavList.add( BaseNavItem.create( R.string.learner_nav_sms, R.drawable.ic_messages ) ); // SMS
    }
    return _mNavList;
  }

  /**
   * Created on first use with 200 by 200 thumbnails and a "thumbs" cache attached through the
   * activity's fragment manager. It uses currentActivity, so it must not be called before onCreate
   * has set it.
   */
  public ImageFetcher getImageFetcher() { 
    if(mImageFetcher == null)
    {
      int mImageThumbSize = 200; 
      mImageFetcher = new ImageFetcher(currentActivity, mImageThumbSize, mImageThumbSize); 
      mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), new ImageCache.ImageCacheParams(getActivity(), "thumbs") );
    } 
    return mImageFetcher;
  }


  /**
   * Creates the generated LearnerFragment_ subclass so the annotated views and handlers are wired.
   * The identity goes in the arguments, which the framework keeps when it recreates the fragment.
   */
  public static LearnerFragment newInstance(IdentityVO id) { 
    LearnerFragment_ learnerFragment = new LearnerFragment_(); 
    Bundle args = new Bundle();
    args.putParcelable("identity", id);
    learnerFragment.setArguments(args);
    return learnerFragment;
  }
  /**
   * The framework needs a public no-argument constructor to recreate the fragment.
   */
  public LearnerFragment() { }

  @Override public void onCreate(Bundle savedInstanceState) { 
    super.onCreate(savedInstanceState); 
    // Without this, onCreateOptionsMenu is never called.
    setHasOptionsMenu(true);
    currentActivity = getActivity(); 
    if(mSettings == null)
    {
      // The cast needs the host to be a BaseActionBarActivity, or a ClassCastException is thrown.
      mSettings = ((BaseActionBarActivity)currentActivity).getSettings();
    }

    if(savedInstanceState != null){
      currentIdentity = savedInstanceState.getParcelable("identity");
      Slabel = savedInstanceState.getString("label");
      Scandidate_start = savedInstanceState.getString("candidate_start");
      Scandidate_end = savedInstanceState.getString("candidate_end");
      Sdetails_email = savedInstanceState.getString("details_email");
      Sdetails_phone = savedInstanceState.getString("details_phone");
      // If the progress keys were not saved because the bar was null, getInt gives 0 rather than
      // -1.
      Sprogress = savedInstanceState.getInt("progress");
      SprogressSec = savedInstanceState.getInt("progressExpctdTextView");
      Snote = savedInstanceState.getString("note");
      SpinBtn = savedInstanceState.getBoolean("pin");
      syncHold = true;
    }else{
      // On first creation the contact fields come from the identity; the label and progress are
      // left for afterViews and the progress request.
      currentIdentity = getArguments().getParcelable("identity");
      Scandidate_start = currentIdentity.getCourseStart();
      Scandidate_end = currentIdentity.getCourseEnd();
      Sdetails_email = currentIdentity.getEmail();
      Sdetails_phone = currentIdentity.getPhoneNumber(); 
      SpinBtn = false;
    }
  } 

  @Override public void onSaveInstanceState(Bundle out) {
    super.onSaveInstanceState(out); 
    out.putParcelable("identity", currentIdentity);  
    // A view that is null is skipped, so its key stays absent and onCreate reads null for it.
    if(labelView != null)
    {
      out.putString("label", labelView.getText().toString()  );
    }
    if(candidate_start != null)
    {
      out.putString("candidate_start", candidate_start.getText().toString()  );
    }
    if(candidate_end != null)
    {
      out.putString("candidate_end", candidate_end.getText().toString()  );
    }
    if(details_email != null)
    {
      out.putString("details_email", details_email.getText().toString()  );
    }
    if(details_phone != null)
    {
      out.putString("details_phone", details_phone.getText().toString()  );
    }
    if(progress != null)
    { 
      out.putInt("progress", progress.getProgress());
      out.putInt("progressExpctdTextView", progress.getSecondaryProgress());
    }
    // The note is saved from Snote, not from the EditText, so a note that was never loaded stays
    // null and is fetched again after recreation.
    if(Snote != null)
    {
      out.putString("note", Snote); 
    }
  }

  @Override public void onResume() {
    super.onResume(); 
    // Undoes the exit-early flag that onPause sets, so image loads can run again.
    getImageFetcher().setExitTasksEarly(false);   
    // Create the BroadcastReceiver and register it for each action
    receiver = new LearnerFragmentController_ ();
    LocalBroadcastManager.getInstance(currentActivity).registerReceiver(receiver, new IntentFilter("indicateProgress"));
    LocalBroadcastManager.getInstance(currentActivity).registerReceiver(receiver, new IntentFilter("GetCandidateCourseProgress"));	
    LocalBroadcastManager.getInstance(currentActivity).registerReceiver(receiver, new IntentFilter("GetCandidateNoteDB"));// incoming
    LocalBroadcastManager.getInstance(currentActivity).registerReceiver(receiver, new IntentFilter("AlterCandidatePinDB"));
    LocalBroadcastManager.getInstance(currentActivity).registerReceiver(receiver, new IntentFilter("GetCandidatePinDB"));// incoming
  } 

  @Override public void onPause() {
    super.onPause(); 
    // Stop image loading work and flush the cache
    getImageFetcher().setPauseWork(false);
    getImageFetcher().setExitTasksEarly(true);
    getImageFetcher().flushCache();
    // Remove the BroadcastReceiver on pause
    LocalBroadcastManager.getInstance(currentActivity).unregisterReceiver(receiver);
    // Dropped so the next onResume registers a fresh receiver.
    receiver = null;
  }

  @Override 
  public void onStop() {
    super.onStop();
    // The note is saved on every stop once it has been loaded or typed, even if it did not change.
    if(Snote != null) // including empty string
    { 
      UserNoteVO unvo = new UserNoteVO( mSettings.getUser(), currentIdentity, Snote);
      currentActivity.startService( new SetCandidateNoteDBIntent(currentActivity, mSettings.getUser(), unvo));   
    }
  }

  @AfterViews protected void afterViews() {
    if(!syncHold)
    {
      sync(false);
    }
    ((BaseActionBarActivity)currentActivity).getSupportActionBar().setTitle(  currentIdentity.getSzForename()  + " " +  currentIdentity.getSzSurname() );
    // The start and end row is hidden when either date is missing from the identity, even if the
    // restored strings below are set.
    if(currentIdentity.getCourseStart() == null || currentIdentity.getCourseEnd() == null)
    {
      startEndWrapper.setVisibility(View.GONE);
    }
    // Slabel is only set from saved state, and the course name written further down replaces it
    // anyway.
    if(Slabel != null)
    {
      labelView.setText(Slabel);
    }
    if(Scandidate_start != null && !Scandidate_start.isEmpty())
    {
      candidate_start.setText(Scandidate_start);
    }
    if(Scandidate_end != null && !Scandidate_end.isEmpty())
    {
      candidate_end.setText(Scandidate_end);
    }
    if(details_email != null) 
    { 
      if(Sdetails_email != null && !Sdetails_email.isEmpty())
      {
        details_email.setText(Sdetails_email);
      }else{
        details_email.setVisibility(View.GONE);
      } 
    } 
    if(details_phone != null) 
    { 
      if(Sdetails_phone != null && !Sdetails_phone.isEmpty())
      {
        details_phone.setText(Sdetails_phone);
      }else{
        details_phone.setVisibility(View.GONE);
      }
    } 
    // Example: Sprogress 45 sets the bar to 45 and formats home_cand_progress with 45. At -1 the
    // bar keeps its value and the text shows dflt_string.
    if(Sprogress > -1)
    {
      progress.setProgress(Sprogress);
    }
    if(progressTextValue != null)
    {
      progressTextValue.setText(Sprogress > -1 ? currentActivity.getResources().getString(R.string.home_cand_progress, Sprogress) : currentActivity.getResources().getString( R.string.dflt_string ) );
    }
    if(progressExpctdTextView != null)
    {
      // The expected-progress line shows only for a positive value, so 0 hides it just as -1 does.
      progressExpctdTextView.setVisibility( SprogressSec > 0 ? View.VISIBLE: View.GONE  );
    }
    if(SprogressSec > 0)
    {
      if(progress != null)
      {
        progress.setSecondaryProgress(SprogressSec); 
      }
      if(progressExpctdTextView != null)
      {
        progressExpctdTextView.setText(currentActivity.getResources().getString(R.string.home_cand_progress_expected, SprogressSec));
      }
    }
    // A non-null note was restored or typed and is shown as is. Otherwise the note is requested
    // from the database service.
    if(Snote != null)
    {
      noteView.setText( Snote ); // may be an empty string
    }else{ 
      if(noteView != null)
      {
        currentActivity.startService( new GetCandidateNoteDBIntent(currentActivity, mSettings.getUser(), currentIdentity.getDBid())); 
      }
    }
    /** 
     * Sub nav list 
     */  
    if(mNavListView != null)
    { 
      // Rows come from getNavList, so a click position maps straight to the cases in
      // listItemClick.
      mNavListView.setAdapter( 
          new BaseNavAdapter(
              currentActivity,
              R.layout.base_nav_row, 
              android.R.id.text1,
              getNavList())); 
    }
    /**
     * user Name and Tile
     */ 
    candidateUsertile.setVisibility(View.VISIBLE);
    cUserName.setText( currentIdentity.getSzForename()  + " "  + currentIdentity.getSzSurname() );
    labelView.setText(currentIdentity.getSzCourseName()); 
    // The avatar URL is the user's remote URL with the avatar path appended directly, without
    // adding a separator.
    if(currentIdentity.getAvatar() != null && !currentIdentity.getAvatar().isEmpty())
    {
      if(profilePhoto != null)
      {
        getImageFetcher().loadImage( (mSettings.getUser().getCredentials().getRemoteUrl() + currentIdentity.getAvatar()), profilePhoto);  
      } 
    }
  }

  @Override public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
    // Inflated before calling super so the menu items from no_sync_menu come first.
    inflater.inflate(R.menu.no_sync_menu, menu); 
    super.onCreateOptionsMenu(menu, inflater);
  }

  /**
   * Side menu
   * 
   * @param i The position of the item in the list
   */
  @ItemClick(R.id.home_nav_list)
  protected void listItemClick(int i) {
    // The case numbers must match the item order in getNavList.
    switch (i) {
      case 0:
        Intent messageIntent = new Intent(currentActivity, MessageActivity_.class); 
        messageIntent.putExtra("msgType", MessageVO.MESSAGE_TYPE_NEW);
        // This is a new message owned by the signed-in user and addressed to the learner. Here the
        // "identity" extra is the signed-in user, not the learner. Request code 9 brings the
        // result back to onActivityResult.
        messageIntent.putExtra("edit", new MessageVO().setOwner( mSettings.getUser() ).setRecipient( MemberVO.fromIdentityVO( currentIdentity ) ));
        messageIntent.putExtra("identity", mSettings.getUser());   
        startActivityForResult(messageIntent, 9);
        break;
      case 1:
        Intent observationsIntent = new Intent(currentActivity, EvidenceListActivity_.class); 
        observationsIntent.putExtra("identity", currentIdentity);
        observationsIntent.putExtra("pgType", EvidenceVO.PAGE_TYPE_OBSERVATION);
        // Both list screens are opened with evType 0; only pgType sets observation or evidence.
        observationsIntent.putExtra("evType", 0);
        startActivity(observationsIntent);
        break;
      case 2:// view evidence
        Intent evidenceIntent = new Intent(currentActivity, EvidenceListActivity_.class); 
        evidenceIntent.putExtra("identity", currentIdentity);
        evidenceIntent.putExtra("pgType", EvidenceVO.PAGE_TYPE_EVIDENCE);
        evidenceIntent.putExtra("evType", 0);
        startActivity(evidenceIntent);
        break;
      case 3:
        // view diary
        startActivity( new Intent( currentActivity,  ContactDiaryListActivity_.class ).putExtra("identity", currentIdentity) );
        break;
      case 4:
        // A null or empty email shows a toast instead of the chooser.
        if(currentIdentity.getEmail() != null && !currentIdentity.getEmail().isEmpty())
        {
          Intent emailIntent = new Intent(Intent.ACTION_SEND); 
          // A mailto URI of type text/plain, with the address in EXTRA_EMAIL, and a chooser so the
          // user picks the mail app.
          emailIntent.setDataAndType(Uri.parse("mailto:"), "text/plain");
          emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ currentIdentity.getEmail()  }); 
          startActivity(Intent.createChooser(emailIntent, "Send Email..."));
        }else{
          Toast.makeText(currentActivity, "No email", Toast.LENGTH_LONG).show();
        }
        break;
      case 5:
        if(currentIdentity.getPhoneNumber() != null && !currentIdentity.getPhoneNumber().isEmpty())
        {
          // ACTION_CALL dials at once without a confirm screen, and on Android this needs the
          // CALL_PHONE permission.
          Intent intent = new Intent(Intent.ACTION_CALL);
          intent.setData(Uri.parse("tel:" + currentIdentity.getPhoneNumber()));
          startActivity(intent); 
        }else{
          Toast.makeText(currentActivity, "No phone number", Toast.LENGTH_LONG).show();
        }
        break;
      case 6: 
        if(currentIdentity.getPhoneNumber() != null && !currentIdentity.getPhoneNumber().isEmpty())
        {
          // An sms: URI opens a messaging app with the number filled in.
          Intent smsIntent = new Intent(Intent.ACTION_VIEW);
          smsIntent.setData(Uri.parse("sms:"+currentIdentity.getPhoneNumber()));
          startActivity(smsIntent); 
        }else{
          Toast.makeText(currentActivity, "No phone number", Toast.LENGTH_LONG).show();
        }
        break; 
      default:
        break;
    }
  }

  /**
   * A forced sync also empties the image cache, but only when online, so cached avatars survive
   * offline. The progress request goes out only when online. The note and pin come from database
   * services, so they are requested offline too, but only when the note view exists, and the note
   * only when none is held yet.
   */
  public void sync(boolean force) {
    if(force)
    {
      if(!mSettings.isOffline())
      {
        getImageFetcher().clearCache();
      }
    }   
    if(!mSettings.isOffline())
    {
      currentActivity.startService( new GetCourseProgressIntent(currentActivity, mSettings.getUser(), currentIdentity.getUuidCourse()));
    } 
    if(noteView != null)
    {
      if(Snote == null)
      {
        currentActivity.startService( new GetCandidateNoteDBIntent(currentActivity, mSettings.getUser(), currentIdentity.getDBid())); 
      }
      currentActivity.startService( new GetCandidatePinDBIntent(currentActivity, mSettings.getUser(),  currentIdentity.getDBid()));
    }
  }   

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // On RESULT_OK the evidence in "edit" is sent both to the upload service and to the local
      // database service; any other result is ignored.
      case 5: // evidence compose
        EvidenceVO e;
        switch (resultCode) {
          case Activity.RESULT_OK:
            e = data.getParcelableExtra("edit"); 
            currentActivity.startService( new SetNewEvidenceIntent(currentActivity, mSettings.getUser(), e)  );
            currentActivity.startService( new SetNewEvidenceDBIntent(currentActivity, currentIdentity, e) ); 
            break; 
          default:
            break;
        }
        break;
      case 9: // message compose
        // A screen closed without a result (no data) leaves the message as it was.
        if (data == null) break;
        MessageVO messageVO = null;
        // Only result codes -1 (RESULT_OK), 1 and 0 read the "edit" extra. Other codes leave
        // messageVO null and reach the default branch below.
        switch (resultCode) {
          case Activity.RESULT_OK: // normal save
          case Activity.RESULT_FIRST_USER: // draft save
          case Activity.RESULT_CANCELED: // delete
          messageVO = data.getParcelableExtra("edit");
        }
        switch (resultCode) {
          case Activity.RESULT_OK:
            // The saved time is local time in a year-month-day hour:minute:second form with a
            // 24-hour clock.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
            messageVO.setDtSaved(sdf.format(new Date())); 
            // Save to Database
            currentActivity.startService( new SetMessageDBIntent(currentActivity, messageVO, mSettings.getUser()));   
            // Only a normal save is also sent to the messaging service with the course uuid; a
            // draft is stored locally only.
            currentActivity.startService( new SetNewMessagesIntent(currentActivity, mSettings.getUser(), currentIdentity.getUuidCourse(), messageVO) );  
            break;
          case Activity.RESULT_FIRST_USER: // draft
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
            messageVO.setDtSaved(sdf1.format(new Date())); 
            // Save to Database
            currentActivity.startService( new SetMessageDBIntent(currentActivity, messageVO, mSettings.getUser())); 
            Toast.makeText(currentActivity, "Your Draft has been saved", Toast.LENGTH_LONG).show();  
            break;
          // Here a cancel result means the compose screen asked for the message to be deleted; it
          // is reached only when data was returned.
          case Activity.RESULT_CANCELED: // delete
            currentActivity.startService( new DeleteMessageDBIntent(currentActivity, messageVO));  
            Toast.makeText(currentActivity, "Item has been deleted", Toast.LENGTH_LONG).show();    
            break;
          default:
            break;
        }  
        break; 
      default:
        break;
    }
  }

  @Click(R.id.candidate_overview_more)
  protected void goEvidence(View v) { 
    // Opens the mixed evidence and observation list for this learner.
    startActivity(new Intent( currentActivity, EvidenceListActivity_.class).putExtra("identity", currentIdentity).putExtra("pgType", EvidenceVO.PAGE_TYPE_EVOBSMIX).putExtra("evType", 0)); 
  }

  @Click(R.id.candidate_overview_see_messages)
  protected void goMessage(View v) {
    startActivity(new Intent( currentActivity,  MessageListActivity_.class ).putExtra("identity", currentIdentity)); 
  }

  @Click(R.id.candidate_overview_see_diary)
  protected void goDiary(View v) {
    startActivity(new Intent( currentActivity,  ContactDiaryListActivity_.class ).putExtra("identity", currentIdentity)); 
  }

  protected void goObservations(View v) {
    startActivity(new Intent( currentActivity, EvidenceListActivity_.class).putExtra("identity", currentIdentity).putExtra("pgType", EvidenceVO.PAGE_TYPE_OBSERVATION).putExtra("evType", 0)); 
  } 

  @TextChange(R.id.notes_text)
  protected void noteChanged() { 
    // Each edit copies the text into Snote, so onStop saves it and onSaveInstanceState keeps it.
    Snote = noteView.getText().toString();  
  }

  public void setNote(String in)
  {
    Snote = in; 
    // Setting the text fires noteChanged, which writes the same value into Snote again; noteView
    // must already be injected.
    noteView.setText( Snote );
  }
  
  
  public void setPin()
  {
    // Can only check the button, never uncheck it. When the state changes, hadlePinChange runs and
    // writes the pin to the database again; if it is already checked, no change event fires.
    pinBtn.setChecked(true);
  }

  @CheckedChange(R.id.pin_btn)
  protected void hadlePinChange( CompoundButton pbtn,  boolean newState) { 
    if(newState)
    {
      // The label follows the state: pinned when checked, pin when not.
      pbtn.setText(R.string.pin_pinned);
    }else{
      pbtn.setText(R.string.pin_pin);
    } 
    // When checked, a UserGroupPinVO for the user and learner is sent; when unchecked, null is
    // sent in its place.
    currentActivity.startService( new AlterCandidatePinDBIntent(currentActivity, mSettings.getUser(), currentIdentity.getDBid(), newState ? new UserGroupPinVO( mSettings.getUser(),  currentIdentity) : null )); 
  }
}
