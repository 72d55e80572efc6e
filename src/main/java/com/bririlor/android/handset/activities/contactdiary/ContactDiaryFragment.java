/*
 * Shows one contact-diary entry as an editable form or as a read-only view, depending on the
 * section code it is given. newInstance packs the entry, section code, identity and type list into
 * fragment arguments. onCreate restores them from saved state or from those arguments, prepares
 * the meeting calendar and the type labels, and starts a UUID request service when the entry has
 * none. afterViews fills the widgets and, in editable modes only, creates the date and time
 * listeners that the click handlers later hand to the pickers. The handlers write straight into
 * editedCDEntryVo, and storeValues copies widget text back into it before state is saved.
 */
package com.bririlor.android.handset.activities.contactdiary;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.controller.ContactDiaryFragmentController_;
import com.bririlor.android.handset.controller.GetNewUUIDIntent;
import com.bririlor.android.handset.util.Settings;
import com.bririlor.android.handset.vo.ContactDiaryEntryTypeVO;
import com.bririlor.android.handset.vo.ContactDiaryEntryVO;
import com.bririlor.android.handset.vo.courseTemplate.ChapterVO;
import com.bririlor.android.handset.vo.user.IdentityVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * class for handling viewing and editing of contactdiary entries.
 *
 */
@EFragment(R.layout.new_contactdiaryentry_activity)
public class ContactDiaryFragment extends Fragment {
    public static final String TAG = ContactDiaryFragment.class.getSimpleName();
    public static final String CONTENT = "content";
    /* Context variable representing current activity */
    private Context currentActivity;
    protected View contentView_;

    /* Variable for settings */
    private Settings mSettings;

    /**
     * Date and time of the next meeting being edited. It is restored from saved millis, parsed
     * from the entry's dtNextMeeting in populateValues, and changed by the picker listeners.
     */
    protected Calendar myCalendar;

    /**
     * Mode code. -1 is a new entry, -2 and 1 are titled as editing, and 0 and 2 are viewing. Only
     * -1 and -2 enable the type dialog, the pickers and the element list; 1 is made read-only only
     * when hosted by ContactDiaryListActivity_.
     */
    protected int sectionSelected;
    /**
     * Entry being shown or edited. Handlers change it directly, and storeValues overwrites its
     * text, meeting, course and owner fields from the widgets and the identity.
     */
    protected ContactDiaryEntryVO editedCDEntryVo;
    protected IdentityVO currentIdentity;
    protected ArrayList<ContactDiaryEntryTypeVO> contactDiaryTypesList;
    /**
     * Chapters picked in the element list activity, passed there and back under the "contentView"
     * key and kept across recreation.
     */
    protected ArrayList<ChapterVO> elementListContent;

    /**
     * Labels for the type dialog. Index 0 is a blank " " meaning no type, so dialog item i maps to
     * contactDiaryTypesList index i - 1.
     */
    protected String[] contactDiaryTypesArr;
    /**
     * Created in afterViews only for modes -1 and -2; the click handlers that pass them to the
     * pickers are gated on the same modes.
     */
    protected DatePickerDialog.OnDateSetListener date;
    protected TimePickerDialog.OnTimeSetListener time;

    /**
     * Pattern used both to parse and to format dtNextMeeting, so stored values must follow it
     * exactly.
     */
    protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @ViewById(R.id.entry_type)
    protected TextView entryType;
    @ViewById(R.id.entry_type_r)
    protected ImageView entryTypeIcon;
    @ViewById(R.id.entry_comments)
    protected EditText entryComments;
    @ViewById(R.id.entry_action)
    protected EditText entryAction;
    @ViewById(R.id.entry_element_list)
    protected ImageView entryElementList;
    @ViewById(R.id.entry_element)
    protected TextView entryElement;
    @ViewById(R.id.no_meet_date)
    protected CheckBox meetingCheckBox;
    @ViewById(R.id.entry_meeting)
    protected TextView entryMeeting;
    @ViewById(R.id.meeting_d)
    protected ImageView meetingDateIcon;
    @ViewById(R.id.meeting_h)
    protected ImageView meetingTimeIcon;
    @ViewById(R.id.entry_privacy)
    protected CheckBox entryPrivacy;
    @ViewById(R.id.element_wrapper)
    protected LinearLayout elem;

    /**
     * Returns true only when aUuid is null and the entry still has no UUID. A non-null aUuid is
     * stored only if the entry has none yet, so an existing UUID is never replaced, and false is
     * returned.
     */
    public boolean setUUID(String aUuid){
        boolean res = false;
        if(aUuid == null){
            if(editedCDEntryVo.getUuidEntry() == null) res = true;
        } else {
            if (editedCDEntryVo.getUuidEntry() == null) editedCDEntryVo.setUuidEntry(aUuid);
        }
        return res;
    }

    public static ContactDiaryFragment newInstance(ContactDiaryEntryVO editedCDEntryVo,int sectionSelected,IdentityVO currentIdentity,ArrayList<ContactDiaryEntryTypeVO> contactDiaryTypesList ){
        // The generated ContactDiaryFragment_ subclass is instantiated so that view injection,
        // @AfterViews and the click bindings take effect. The argument keys must match the ones
        // read in onCreate.
        ContactDiaryFragment myFragment = new ContactDiaryFragment_();

        Bundle args = new Bundle();
        args.putInt("DiaryEntryType", sectionSelected);
        args.putParcelable("edit", editedCDEntryVo);
        args.putParcelable("identity",  currentIdentity);
        args.putParcelableArrayList("entryTypesList", contactDiaryTypesList);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (currentActivity == null) currentActivity = getActivity();
        // Requires the host activity to be a BaseActionBarActivity; any other host fails on this
        // cast.
        if (mSettings == null) mSettings = ((BaseActionBarActivity) currentActivity).getSettings();

        myCalendar = Calendar.getInstance();
        // Saved state wins over the arguments, so edits copied in by storeValues before recreation
        // survive a rotation.
        if (savedInstanceState != null) {
            this.editedCDEntryVo = savedInstanceState.getParcelable("edit");
            this.sectionSelected = savedInstanceState.getInt("DiaryEntryType");
            this.currentIdentity = savedInstanceState.getParcelable("identity");
            this.contactDiaryTypesList = savedInstanceState.getParcelableArrayList("entryTypesList");
            this.myCalendar.setTimeInMillis(savedInstanceState.getLong("calendar"));
            this.elementListContent = savedInstanceState.getParcelableArrayList("contentView");
        } else {
            this.editedCDEntryVo = getArguments().getParcelable("edit");
            this.sectionSelected = getArguments().getInt("DiaryEntryType");
            this.currentIdentity = getArguments().getParcelable("identity");
            this.contactDiaryTypesList = getArguments().getParcelableArrayList("entryTypesList");
            // The default meeting time is set only on first creation. A restored calendar keeps
            // the user's choice.
            switch (sectionSelected){
                case -2:
                    myCalendar.setTime(new Date());
                    break;
                case -1:
                    // New entry: today's date at 09:00:00. Milliseconds are left as they are, but
                    // the formatter shows only seconds.
                    myCalendar.set(Calendar.HOUR_OF_DAY, 9);
                    myCalendar.set(Calendar.MINUTE, 0);
                    myCalendar.set(Calendar.SECOND, 0);
                    break;
                default:
                    break;
            }
            this.elementListContent = new ArrayList<ChapterVO>();
        }
        // populate an object array from a list of objects.
        contactDiaryTypesArr = new String[contactDiaryTypesList.size() + 1];
        // Example: with types named A and B, the array becomes [" ", "A", "B"], and the blank
        // stays first for the "no type" choice.
        contactDiaryTypesArr[0] = " ";
        for ( int i = 0; i < contactDiaryTypesList.size(); i++) {
            contactDiaryTypesArr[i+1] = contactDiaryTypesList.get(i).getSzName();
        }
        // Try to get an uuid for entry, so it is later on available
        if((editedCDEntryVo.getUuidEntry() == null || editedCDEntryVo.getUuidEntry().isEmpty()) && !mSettings.isOffline()){
            // The request is only started here, not awaited, so the entry keeps no UUID until one
            // is assigned through setUUID. Offline mode skips the request.
            currentActivity.startService(new GetNewUUIDIntent(currentActivity, mSettings.getUser().getCredentials().getRemoteUrl()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Store current values
        storeValues(false);
        // storeValues(false) has run first, so the saved entry holds the current widget text
        // without validation toasts. It also restamps dtCreated with the current time.
        outState.putParcelable("edit", this.editedCDEntryVo);
        outState.putInt("DiaryEntryType", this.sectionSelected);
        outState.putParcelable("identity", this.currentIdentity);
        outState.putLong("calendar", this.myCalendar.getTimeInMillis());
        outState.putParcelableArrayList("entryTypesList",contactDiaryTypesList);
        outState.putParcelableArrayList("contentView", this.elementListContent);
    }

    @AfterViews
    protected void afterViews(){
        // Fields are filled before the mode-specific setup, so updateDate already reflects the
        // entry when the listeners are created.
        populateValues();
        switch (sectionSelected){
            case -2:
            case -1:
                // Each listener changes only the relevant calendar fields and then re-renders the
                // meeting text through updateDate.
                ContactDiaryFragment.this.date = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateDate();
                    }
                };
                ContactDiaryFragment.this.time = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        myCalendar.set(Calendar.MINUTE, minute);
                        updateDate();
                    }
                };
                updateDate();
                break;
            case 1:
                // only read-only when shown from the diary list
                if(!(currentActivity instanceof ContactDiaryListActivity_)) {
                    break;
                }
                // fall through
            case 0:
            case 2:
                // Text fields and both checkboxes become non-focusable and non-clickable. The
                // picker and list icons are hidden so those actions cannot be reached.
                edit2View(entryType);
                entryTypeIcon.setVisibility(View.GONE);
                edit2View(entryComments);
                edit2View(entryAction);
                entryElementList.setVisibility(View.GONE);
                edit2View(meetingCheckBox);
                meetingDateIcon.setVisibility(View.GONE);
                meetingTimeIcon.setVisibility(View.GONE);
                edit2View(entryPrivacy);
                break;
            default:
                break;
        }
        // Sets the title by mode. For users in the Trainer group, the identity's name and course
        // then replace it; for users with several identities, the course is shown as subtitle.
        switch (sectionSelected){
            case -2:
            case 1:
                ((BaseActionBarActivity) currentActivity).getSupportActionBar().setTitle(R.string.editing);
                break;
            case -1:
                ((BaseActionBarActivity) currentActivity).getSupportActionBar().setTitle(R.string.diary_new_entry);
                break;
            case 0:
            case 2:
                ((BaseActionBarActivity) currentActivity).getSupportActionBar().setTitle(R.string.viewing);
                break;
            default:
                break;
        }
        // Resolve ActionBar title, if necessary
        if ("Trainer".equalsIgnoreCase(mSettings.getUser().getSzGroupName())) {
            ((BaseActionBarActivity) currentActivity).getSupportActionBar().setTitle(
                    new StringBuilder(currentIdentity.getSzForename()).append(" ").append(currentIdentity.getSzSurname()));
            ((BaseActionBarActivity) currentActivity).getSupportActionBar().setSubtitle(
                    currentIdentity.getSzCourseName());
        } else if (mSettings.getIdentitiesSize() > 1) {
            ((BaseActionBarActivity) currentActivity).getSupportActionBar().setSubtitle(
                    currentIdentity.getSzCourseName());
        }
    }

    /**
     * Leaves text and enabled state unchanged. It only stops focus, the soft keyboard and taps,
     * which for a CheckBox also stops toggling.
     */
    private void edit2View(TextView textView) {
        textView.setFocusable(false);
        textView.setFocusableInTouchMode(false);
        textView.setClickable(false);
    }

    /**
     * Driven by the entry's dtNextMeeting, not by the checkbox. Changing the checkbox state fires
     * hadleNoMeetingDate, which writes a matching dtNextMeeting, so the nested updateDate call
     * finds the box already in that state and ends.
     */
    private void updateDate() {
        if(editedCDEntryVo.getDtNextMeeting() == null || editedCDEntryVo.getDtNextMeeting().isEmpty()) {
            meetingCheckBox.setChecked(false);
            entryMeeting.setText(null);
        } else {
            meetingCheckBox.setChecked(true);
            // Text and hint both show the calendar's moment, formatted with the same pattern used
            // for storage.
            entryMeeting.setText(sdf.format(myCalendar.getTime()));
            entryMeeting.setHint(sdf.format(myCalendar.getTime()));
        }
    }

    /**
     * Created fresh in each onResume and dropped in onPause. One instance serves both actions, so
     * the single unregister call removes both registrations.
     */
    private ContactDiaryFragmentController_ receiver;

    @Override
    public void onResume() {
        super.onResume();
        this.receiver = new ContactDiaryFragmentController_();
        LocalBroadcastManager.getInstance(currentActivity).registerReceiver(receiver, new IntentFilter("indicateProgress"));
        LocalBroadcastManager.getInstance(currentActivity).registerReceiver(receiver, new IntentFilter("GetNewUUID"));
    }

    @Override
    public void onPause() {
        // Unregistering must come before nulling the field, or the receiver would stay registered
        // with the local broadcast manager.
        LocalBroadcastManager.getInstance(currentActivity).unregisterReceiver(receiver);
        this.receiver = null;
        super.onPause();
    }

    public void sync(boolean background) {
        // Requests a new UUID only when not offline, using the remote URL from the user's
        // credentials.
        if (!mSettings.isOffline()) {
            currentActivity.startService(new GetNewUUIDIntent(currentActivity, mSettings.getUser().getCredentials().getRemoteUrl()));
        }
    }

    /**
     * Copies the widgets into the entry. dtNextMeeting is set from the calendar only when the
     * meeting box is checked, otherwise it is null. Course and owner come from currentIdentity and
     * the poster role from the user's group. It returns validValues() when validate is true, else
     * true.
     */
    protected boolean storeValues(boolean validate) {
        // A local formatter with the same pattern as the field.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        editedCDEntryVo.setDtCreated(sdf.format(new Date()));
        editedCDEntryVo.setSzComment(entryComments.getText().toString());
        editedCDEntryVo.setSzUserAction(entryAction.getText().toString());
        editedCDEntryVo.setDtNextMeeting(meetingCheckBox.isChecked() ? sdf.format(myCalendar.getTime()) : null);
        editedCDEntryVo.setUuidCourse(currentIdentity.getUuidCourse());
        editedCDEntryVo.setOwner(currentIdentity);
        editedCDEntryVo.setSzPosterRole(mSettings.getUser().getSzGroupName());
        return validate ? validValues() : true;
    }

    /**
     * Checks in a fixed order: course UUID, category, comment, action, then meeting date. Only the
     * first failure shows a toast. For example, with no category and an empty comment, only the
     * label error appears. The isEmpty calls on comment and action rely on storeValues having set
     * them from widget text.
     */
    protected boolean validValues() {
        // Validate required input fields.
        boolean valid = false;
        if(!(editedCDEntryVo.getUuidCourse() == null || editedCDEntryVo.getUuidCourse().isEmpty())) {
            if (!(editedCDEntryVo.getSzentrycategory() == null || editedCDEntryVo.getSzentrycategory().isEmpty())) {
                if (editedCDEntryVo.getSzComment().isEmpty()) {
                    Toast.makeText(currentActivity,
                            R.string.error_validation_description,
                            Toast.LENGTH_LONG).show();
                } else if (editedCDEntryVo.getSzUserAction().isEmpty()) {
                    Toast.makeText(currentActivity,
                            R.string.error_validation_action,
                            Toast.LENGTH_LONG).show();
                } else if(meetingCheckBox.isChecked() && editedCDEntryVo.getDtNextMeeting().isEmpty()) {
                    Toast.makeText(currentActivity,
                            R.string.error_validation_date,
                            Toast.LENGTH_LONG).show();
                } else {
                    valid = true;
                }
            } else {
                Toast.makeText(currentActivity,
                        R.string.error_validation_label,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(currentActivity,
                    R.string.error_validation_uuid,
                    Toast.LENGTH_LONG).show();
        }
        return valid;
    }


    protected void populateValues() {
        updateTypeIndicator();
        // Comment and action are stored as plain text, as storeValues reads them. A null value is
        // shown as empty text.
        entryComments.setText(editedCDEntryVo.getSzComment() == null ? "" : editedCDEntryVo.getSzComment());
        entryAction.setText(editedCDEntryVo.getSzUserAction() == null ? "" : editedCDEntryVo.getSzUserAction());
        entryElement.setText(editedCDEntryVo.getSznodeNamelist());
        updatePrivacyIndicator();
        // A parse failure only prints the stack trace and leaves the calendar at its mode default
        // or restored value.
        if (editedCDEntryVo.getDtNextMeeting() != null && !editedCDEntryVo.getDtNextMeeting().isEmpty())
            try {
                myCalendar.setTime(sdf.parse(editedCDEntryVo.getDtNextMeeting()));
            } catch (ParseException e) {
                e.printStackTrace();
            };
        updateDate();
    }

    /**
     * Label and check state both follow blnPrivate. setChecked may fire hadleEntryPrivacy, which
     * writes the same value back and stops, because the state no longer changes.
     */
    protected void updatePrivacyIndicator() {
        entryPrivacy.setText(editedCDEntryVo.isBlnPrivate() ? getResources().getString(R.string.diary_visible_entry_private) :
                getResources().getString(R.string.diary_visible_entry_public));
        entryPrivacy.setChecked(editedCDEntryVo.isBlnPrivate());
    }

    /**
     * ENTRY_TYPE_NEW means no type chosen and shows empty text; any other type shows the stored
     * category name.
     */
    protected void updateTypeIndicator() {
        // gather all logic to calculate the output representation
        if(editedCDEntryVo.getIntEntryType() == ContactDiaryEntryVO.ENTRY_TYPE_NEW) entryType.setText(null);
        else entryType.setText(editedCDEntryVo.getSzentrycategory());
    }

    /**
     * Opens only in editable modes with the meeting box checked. It starts from the calendar's
     * date, and Calendar.MONTH is zero-based just like the picker's monthOfYear.
     */
    @Click(R.id.meeting_d)
    protected void handleMeeting_d(View v){
        if(sectionSelected == -1 || sectionSelected == -2 ){
            if(meetingCheckBox.isChecked()) {
                new DatePickerDialog(currentActivity, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        }
    }

    @Click(R.id.meeting_h)
    protected void handleMeeting_h(View v){
        if(sectionSelected == -1 || sectionSelected == -2 ){
            if(meetingCheckBox.isChecked()) {
                // The final true selects 24-hour time, matching the HH field of the storage
                // pattern.
                new TimePickerDialog(currentActivity, time, myCalendar
                        .get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), true).show();
            }
        }
    }

    @Click(R.id.entry_type_wrapper)
    protected void handleEntryType(View v){
        if(sectionSelected == -1 || sectionSelected == -2 ) {
            // create the dialog
            new AlertDialog.Builder(currentActivity)
                    .setTitle(R.string.diary_label_type).setItems(contactDiaryTypesArr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Example: choosing "B" from [" ", "A", "B"] gives which = 2 and takes list
                    // index 1. Choosing the blank resets the entry to ENTRY_TYPE_NEW with no
                    // category.
                    if(which > 0) {
                        editedCDEntryVo.setIntEntryType(contactDiaryTypesList.get(which - 1).getIntType());
                        editedCDEntryVo.setSzentrycategory(contactDiaryTypesList.get(which-1).getSzName());
                    } else {
                        editedCDEntryVo.setIntEntryType(ContactDiaryEntryVO.ENTRY_TYPE_NEW);
                        editedCDEntryVo.setSzentrycategory(null);
                    }
                    // update data
                    updateTypeIndicator();
                }
            }).create().show();
        }
    }

    @CheckedChange(R.id.entry_privacy)
    protected void hadleEntryPrivacy(CompoundButton buttonView, boolean isChecked) {
        // The entry's flag changes immediately; the label and check are then refreshed from it.
        editedCDEntryVo.setBlnPrivate(isChecked);
        updatePrivacyIndicator();
    }

    @CheckedChange(R.id.no_meet_date)
    protected void hadleNoMeetingDate(CompoundButton buttonView, boolean isChecked) {
        // Unchecking clears the stored meeting; checking stores the calendar's current moment, so
        // the pickers start from a defined value.
        if(!isChecked) {
            editedCDEntryVo.setDtNextMeeting(null);
        } else {
            editedCDEntryVo.setDtNextMeeting(sdf.format(myCalendar.getTime()));
        }
        updateDate();
    }

    @Click(R.id.entry_element_list)
    protected void handleEntryElementList(View v){
        // avoid to open list view when viewing
        if(sectionSelected == -1 || sectionSelected == -2 ) {
            // The entry, identity and current chapter list go to the element list activity.
            // Request code 17 is matched in onActivityResult.
            Intent i = new Intent(currentActivity, ContactDiaryElementListActivity_.class)
                    .putExtra("edit",editedCDEntryVo)
                    .putExtra("identity",currentIdentity)
                    .putParcelableArrayListExtra("contentView",elementListContent);
            startActivityForResult(i, 17);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 17:
                // result of the element list selection
                elementListContent = intent.getParcelableArrayListExtra("contentView");
                editedCDEntryVo.setListOfElementList(elementListContent);
                entryElement.setText(editedCDEntryVo.getSznodeNamelist());
                break;
            default:
                break;
        }
    }
}
