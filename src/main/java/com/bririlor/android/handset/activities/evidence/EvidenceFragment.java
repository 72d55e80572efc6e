/*
 * Drives a support-library fragment that creates, edits or shows one evidence or observation
 * record held in editedEvidenceVo. onCreate takes its inputs from the saved bundle or, on first
 * creation, from the arguments written by newInstance. afterViews then fills the views and sets
 * the action bar title, visibility and read-only state from currentPageType and sectionSelected.
 * Click handlers start camera, gallery, evidence-type and criteria activities, and each result
 * returns to onActivityResult keyed by its request code. Those results update the thumbnail, the
 * file-size warning and the VO's file, type list or criteria, and storeValues copies the form back
 * into the VO before state is saved or validated.
 */
package com.bririlor.android.handset.activities.evidence;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.controller.EvidenceFragmentController_;
import com.bririlor.android.handset.controller.GetNewUUIDIntent;
import com.bririlor.android.handset.util.ImgResizeUtils;
import com.bririlor.android.handset.util.Settings;
import com.bririlor.android.handset.vo.EvidenceTypeVO;
import com.bririlor.android.handset.vo.EvidenceVO;
import com.bririlor.android.handset.vo.courseTemplate.ChapterVO;
import com.bririlor.android.handset.vo.user.IdentityVO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.new_evidence_activity)
public class EvidenceFragment extends Fragment{

	/**
	 * Created in onResume and unregistered and set to null in onPause, so it is non-null only
	 * while the fragment is resumed.
	 */
	private EvidenceFragmentController_ receiver;
	
	/**
	 * Media codes shared by filepathToType, getMmediaFileUri and getThumbPath; this value means
	 * the MIME type is not in returnType's list.
	 */
	public static final int MEDIATYPE_UNKNOWN = -1;

	public static final int MEDIATYPE_IMAGE = 10;
	
	public static final int MEDIATYPE_VIDEO = 11;
	
	public static final int MEDIATYPE_AUDIO = 12;
	
	/**
	 * Absolute path of the file just created for a capture or just resolved from a pick; it is
	 * saved in the instance state so it survives recreation while the camera app is in front.
	 */
	protected String filePath;

	private Settings mSettings;

	private Context currentActivity;
	
	private IdentityVO currentIdentity;
	
	/**
	 * 1 shows the media controls and 2 shows observation comment and date instead; 4 arrives only
	 * as an argument and is resolved to 1 or 2 in onCreate, and with 3 a missing identity is taken
	 * from the evidence owner.
	 */
	private int currentPageType;

	/**
	 * -1 and -2 are the editable modes that store values, open the date picker and request UUIDs;
	 * 0, 1 and 2 disable the type and criteria pickers, and 0 is read-only only when the host is
	 * EvidenceListActivity_.
	 */
	protected int sectionSelected;
	
	/**
	 * Sent to and read back from the criteria activity (request 12) and kept in the saved state.
	 */
	protected ArrayList<ChapterVO> criteriaListContent;
	
	protected EvidenceVO editedEvidenceVo;
	
	/**
	 * File-size error text restored from the saved state so afterViews can show it again.
	 */
	protected String SerrorMsg;

	@ViewById(R.id.inner_controls_multimedia_wrapper)
	protected LinearLayout innerControlsMultimediaWrapper; 
	
	@ViewById(R.id.multimedia_wrapper)
	protected LinearLayout mMultimediaWrapper; 

	@ViewById(R.id.evidence_type_wrapper)
	protected LinearLayout mTypeWrapper; 

	@ViewById(R.id.evidence_type_value)
	protected TextView mType;

	@ViewById(R.id.evidence_criteria_value)
	protected TextView mCriteria;

	@ViewById(R.id.evidence_file_size_error)
	protected TextView mFileSizeError;

	@ViewById(R.id.evidence_title)
	protected EditText mTitle;

	@ViewById(R.id.evidence_description)
	protected EditText mDescription;

	@ViewById(R.id.observation_comments)
	protected EditText mComments;

	@ViewById(R.id.date_wrapper)
	protected LinearLayout mDateWrapper;

	@ViewById(R.id.observation_date_value)
	protected TextView mDate;

	/**
	 * myCalendar and date are set only in afterViews for page type 2, the one case where the date
	 * view is visible.
	 */
	protected Calendar myCalendar;

	protected DatePickerDialog.OnDateSetListener date;

	@ViewById(R.id.evidence_upload_evidence)
	protected ImageView mImage;

	/**
	 * The bundle keys written here are the ones onCreate reads on first creation; sectionSelected
	 * travels under "evType".
	 */
	public static EvidenceFragment newInstance(IdentityVO currentIdentity, 
			int currentPageType, int sectionSelected, EvidenceVO editedEvidenceVo) {
		EvidenceFragment_ fragment = new EvidenceFragment_();
		Bundle args = new Bundle();
		args.putParcelable("identity", currentIdentity);
		args.putInt("pgType", currentPageType);
		args.putInt("evType", sectionSelected);
		args.putParcelable("edit", editedEvidenceVo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host activity must be a BaseActionBarActivity; with any other host this cast throws.
		currentActivity = getActivity();
		if (mSettings == null) {
			mSettings = ((BaseActionBarActivity)currentActivity).getSettings();
		}
		
		// Saved state takes precedence over the arguments, and filePath and the error message
		// exist only in saved state.
		if (savedInstanceState != null) {
			filePath = savedInstanceState.getString("filePath");
			currentPageType = savedInstanceState.getInt("pgType");
			currentIdentity = savedInstanceState.getParcelable("identity");
			editedEvidenceVo = savedInstanceState.getParcelable("edit");
			sectionSelected = savedInstanceState.getInt("evType");
			SerrorMsg = savedInstanceState.getString("errorMsg");
			criteriaListContent = savedInstanceState.getParcelableArrayList("contentView");
		} else {
			// Missing arguments fall back to page type 1 and section -1.
			currentPageType = getArguments().getInt("pgType", 1);
			currentIdentity = getArguments().getParcelable("identity");
			editedEvidenceVo = getArguments().getParcelable("edit");
			sectionSelected = getArguments().getInt("evType", -1);
			criteriaListContent = new ArrayList<ChapterVO>();
			
			// page type 4: pick evidence (1) or observation (2) from the edited item
			if (currentPageType == 4) {
				// Needs a non-null edited item: a null observation date gives 1 (evidence), while
				// any string, even an empty one, gives 2 (observation).
				currentPageType = (editedEvidenceVo.getDtObservation() == null) ? 
						1:2;
			}
		}
		
		// For page type 3 with no identity passed, the owner of the edited evidence becomes the
		// identity used for course UUID and size limits.
		if (currentPageType == 3) {
			if (currentIdentity == null) {
				currentIdentity = editedEvidenceVo.getOwner();
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("filePath", filePath);
		outState.putInt("pgType", currentPageType);
		outState.putParcelable("identity", currentIdentity);
		outState.putInt("evType", sectionSelected);
		// Copies the current field texts into the VO before it is parcelled, so in-progress edits
		// survive recreation; this only has an effect in sections -1 and -2.
		storeValues(false);
		outState.putParcelable("edit", editedEvidenceVo);
		outState.putParcelableArrayList("contentView", criteriaListContent);
		
		// The message is kept only while it is visible; onCreate reads it back into SerrorMsg.
		if (mFileSizeError.getVisibility() == View.VISIBLE) {
			outState.putString("errorMsg", mFileSizeError.getText().toString());
		}
	}

	@AfterViews
	protected void afterViews() {
		// Texts are filled first, then the thumbnail is rebuilt from the VO's stored file path and
		// the type and criteria labels are refreshed.
		populateValues();
		updateMMthumbnail(editedEvidenceVo.getFilePath());
		updateEvidenceType();
		updateEvidenceCriteria();
		
		if (SerrorMsg != null) {
			mFileSizeError.setVisibility(View.VISIBLE);
			mFileSizeError.setText(SerrorMsg);
		}

		// Page type 2 swaps the media and type rows for the comment and date rows.
		switch (currentPageType) {
		case 1:
			break;
		case 2:
			((BaseActionBarActivity)currentActivity).getSupportActionBar().setTitle(R.string.evidence_new_observation);
			mMultimediaWrapper.setVisibility(View.GONE);
			mTypeWrapper.setVisibility(View.GONE);
			mComments.setVisibility(View.VISIBLE);
			mDateWrapper.setVisibility(View.VISIBLE);

			myCalendar = Calendar.getInstance();

			// An empty observation date is shown as today; otherwise populateValues already put
			// the stored text there. myCalendar still starts at today, so the picker opens on
			// today in both cases.
			if (editedEvidenceVo.getDtObservation() == null ||
					editedEvidenceVo.getDtObservation().isEmpty()) {
				updateDate();
			}

			// The picker writes the chosen day into myCalendar and reformats the label through
			// updateDate.
			date = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					myCalendar.set(Calendar.YEAR, year);
					myCalendar.set(Calendar.MONTH, monthOfYear);
					myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					updateDate();
				}

			};
			break;

		default:
			break;
		}

		// Example: section 0 hosted by EvidenceListActivity_ shows the viewing title; hosted
		// anywhere else it shows the editing title.
		switch (sectionSelected) {
		case -2:
			((BaseActionBarActivity)currentActivity).getSupportActionBar().setTitle(R.string.editing);
			break;
		case -1:
			((BaseActionBarActivity)currentActivity).getSupportActionBar().setTitle(R.string.evidence_new_evidence);
			break;
		case 0:
			if (currentActivity instanceof EvidenceListActivity_)
				((BaseActionBarActivity)currentActivity).getSupportActionBar().setTitle(R.string.viewing);
			else 
				((BaseActionBarActivity)currentActivity).getSupportActionBar().setTitle(R.string.editing);
			break;
		case 1:
		case 2:
			((BaseActionBarActivity)currentActivity).getSupportActionBar().setTitle(R.string.viewing);
			break;

		default:
			break;
		}

		// Runs after the switch above, so for the Trainer group the learner's name replaces that
		// title and the course becomes the subtitle; users with several identities only get the
		// course subtitle.
		if ("Trainer".equalsIgnoreCase(mSettings.getUser().getSzGroupName())) {
			((BaseActionBarActivity)currentActivity).getSupportActionBar().setTitle(new StringBuilder(currentIdentity.getSzForename()).append(" ").append(currentIdentity.getSzSurname()));
			((BaseActionBarActivity)currentActivity).getSupportActionBar().setSubtitle(currentIdentity.getSzCourseName());
		} else if (mSettings.getIdentitiesSize() > 1) {
			((BaseActionBarActivity)currentActivity).getSupportActionBar().setSubtitle(currentIdentity.getSzCourseName());
		}

		// In sections -1 and -2, a new UUID is requested only while the evidence or document UUID
		// is missing; in section 0, the fields become read-only only under EvidenceListActivity_.
		switch (sectionSelected) {
		case -2:
		case -1:
			if (setUUIDs(null)) {
				sync(true);
			}
			break;
		case 0:
			if (!(currentActivity instanceof EvidenceListActivity_)) {
				break;
			}
			// fall through: read-only when shown from the evidence list
		case 1:
		case 2:
			edit2View(mTitle);
			edit2View(mDescription);
			edit2View(mComments);
			innerControlsMultimediaWrapper.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Keeps the field visible with its text but stops focus, touch focus and clicks, so it cannot
	 * be edited.
	 */
	private void edit2View(TextView t) {
		t.setFocusable(false);
		t.setFocusableInTouchMode(false);
		t.setClickable(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// One new receiver is registered for both actions, so the single unregisterReceiver in
		// onPause removes both registrations.
		receiver = new EvidenceFragmentController_();
		LocalBroadcastManager.
		getInstance(currentActivity).
		registerReceiver(receiver, new IntentFilter("indicateProgress"));
		LocalBroadcastManager.
		getInstance(currentActivity).
		registerReceiver(receiver, new IntentFilter("GetNewUUID"));
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.
		getInstance(currentActivity).
		unregisterReceiver(receiver);
		receiver = null;
		super.onPause();
	}

	/**
	 * Does nothing unless force is true and the settings are not offline; otherwise it starts the
	 * UUID service with the remote URL from the user's credentials.
	 */
	public void sync(boolean force) {
		if (force && !mSettings.isOffline()) {
			currentActivity.startService(
					new GetNewUUIDIntent(
							currentActivity, 
							mSettings.getUser().getCredentials().getRemoteUrl()));
		}
	}

	/**
	 * A null argument only asks whether either UUID is missing. A non-null one fills the evidence
	 * UUID first and the document UUID on a later call. Example: both unset, setUUIDs("a") sets
	 * the evidence UUID and returns true; setUUIDs("b") then sets the document UUID and returns
	 * false; once both are set the value is ignored.
	 */
	public boolean setUUIDs(String newUUID) {
		boolean mayUpdate = false;

		if (newUUID == null) {
			mayUpdate =  (editedEvidenceVo.getUuidEvidence() == null ||
					editedEvidenceVo.getUuidDocument() == null);
		} else {
			if (editedEvidenceVo.getUuidEvidence() == null) {
				mayUpdate = true;
				editedEvidenceVo.setUuidEvidence(newUUID);
			} else if (editedEvidenceVo.getUuidDocument() == null) {
				editedEvidenceVo.setUuidDocument(newUUID);
			}
		}

		return mayUpdate;
	}

	/**
	 * Only sections -1 and -2 write anything; other sections return false and leave the VO
	 * untouched. Each call restamps dtCreated with the current time, and with validate the result
	 * is whatever validValues decides.
	 */
	protected boolean storeValues(boolean validate) {
		boolean storedValues = false;

		if (sectionSelected == -2
				|| sectionSelected == -1) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			editedEvidenceVo.setDtCreated(sdf.format(new Date()));

			editedEvidenceVo.setTitle(mTitle.getText().toString());
			editedEvidenceVo.setDescription(mDescription.getText().toString());
			if (currentPageType == 2) {
				editedEvidenceVo.setSzObservation(mComments.getText().toString());
				editedEvidenceVo.setDtObservation(mDate.getText().toString());
			}
			editedEvidenceVo.setCourseUUID(currentIdentity.getUuidCourse());

			storedValues = true;
			if (validate) {
				storedValues = validValues();
			}
		}
		return storedValues;
	}

	/**
	 * Checks title, then description, then by page type: type 1 needs a file path naming an
	 * existing file, and every other type needs comment and date text. The first failure shows one
	 * toast and returns false. It expects storeValues to have just copied these fields from the
	 * views.
	 */
	protected boolean validValues() {
		boolean validVals = false;

		if (editedEvidenceVo.getTitle().isEmpty()) {
			Toast.makeText(currentActivity, R.string.error_validation_title, Toast.LENGTH_LONG).show();
		} else if (editedEvidenceVo.getDescription().isEmpty()) {
			Toast.makeText(currentActivity, R.string.error_validation_description, Toast.LENGTH_LONG).show();
		} else {
			switch (currentPageType) {
			case 1:
				if (editedEvidenceVo.getFilePath() == null ||
				editedEvidenceVo.getFilePath().isEmpty()) {
					Toast.makeText(currentActivity, R.string.error_validation_file_sel, Toast.LENGTH_LONG).show();
				} else {
					File eFile = new File(editedEvidenceVo.getFilePath());
					if (!eFile.exists()) {
						Toast.makeText(currentActivity, R.string.error_validation_file_att, Toast.LENGTH_LONG).show();
					} else {
						validVals = true;
					}
				}
				break;
			default:
				if (editedEvidenceVo.getSzObservation().isEmpty()) {
					Toast.makeText(currentActivity, R.string.error_validation_comment, Toast.LENGTH_LONG).show();
				} else if (editedEvidenceVo.getDtObservation().isEmpty()) {
					Toast.makeText(currentActivity, R.string.error_validation_date, Toast.LENGTH_LONG).show();
				} else {
					validVals = true;
				}
				break;
			}
		}

		return validVals;
	}

	/**
	 * The picker only opens in the editable sections; it relies on myCalendar and date, which
	 * exist only for page type 2.
	 */
	@Click(R.id.observation_date_value)
	protected void handleObservationDate(View clickedView) {
		if (sectionSelected == -1 || sectionSelected == -2) {
			new DatePickerDialog(currentActivity, date, myCalendar
					.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
					myCalendar.get(Calendar.DAY_OF_MONTH)).show();
		}
	}

	/**
	 * Formats the calendar day as a four-digit year, two-digit month and two-digit day separated
	 * by slashes, the same text storeValues saves as the observation date.
	 */
	private void updateDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		mDate.setText(sdf.format(myCalendar.getTime()));
	}

	/**
	 * Opens the type list with request code 11, passing the current types; the cast requires the
	 * VO's list to be an ArrayList. Sections 0 to 2 ignore the click.
	 */
	@Click(R.id.evidence_type_value)
	protected void handleAddEvidenceType(View clickedView) {
		switch (sectionSelected) {
		case 0:
		case 1:
		case 2:
			break;
			default:
				Intent i = new Intent(currentActivity, EvidenceTypeListActivity_.class);
				i.putParcelableArrayListExtra("responseParcel", (ArrayList<EvidenceTypeVO>)editedEvidenceVo.getListOfEvidenceTypes());
				i.putExtra("identity", currentIdentity);
				startActivityForResult(i, 11);
				break;
		}
	}

	/**
	 * Request code 12; the evidence, identity and current criteria content go out, and case 12 of
	 * onActivityResult reads the edited copies back.
	 */
	@Click(R.id.evidence_criteria_value)
	protected void handleAddCriteria(View clickedView) {
		switch (sectionSelected) {
		case 0:
		case 1:
		case 2:
			break;
		default:
			Intent i = new Intent(currentActivity, EvidenceCriteriaListActivity_.class);
			i.putExtra("edit", editedEvidenceVo);
			i.putExtra("identity", currentIdentity);
			i.putParcelableArrayListExtra("contentView", criteriaListContent);
			startActivityForResult(i, 
					12);
			break;
		}
	}

	@Click(R.id.picture_pick_image)
	protected void handleImgPick(View clickedView) {
		// getMmediaFileUri creates the empty target file and sets filePath before the camera
		// starts; if creation fails, the extra is null and filePath is null.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
				MediaStore.EXTRA_OUTPUT, getMmediaFileUri(MEDIATYPE_IMAGE));
		// Request code 3 is handled with the video capture code 5 in onActivityResult.
		startActivityForResult(takePictureIntent, 3);
	}

	@Click(R.id.picture_select_image)
	protected void handleGetImg(View clickedView) {
		// Request code 4; the picked URI is resolved to a path by getThumbPath.
		startActivityForResult(new Intent(Intent.ACTION_PICK).setType
				("image/*"), 4);
	}

	@Click(R.id.video_pick_video)
	protected void handleVidPick(View clickedView) {
		// Same flow as the image capture, with an .mp4 target under the public Movies folder.
		Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE).
				putExtra(MediaStore.EXTRA_OUTPUT, getMmediaFileUri(MEDIATYPE_VIDEO));
		startActivityForResult(takeVideoIntent, 5);
	}

	@Click(R.id.video_select_video)
	protected void handleGetVideo(View clickedView) {
		// Request code 6; resolved by getThumbPath as video.
		startActivityForResult(new Intent(Intent.ACTION_PICK).setType
				("video/*"), 6);
	}

	public void playMedia(Uri file) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		File eFile;

		// Request codes: 3 and 5 capture into filePath, 4 and 6 pick existing media, 11 returns
		// evidence types and 12 returns criteria.
		switch (requestCode) {
		case 3:
		case 5:
			if (resultCode == Activity.RESULT_OK) {
				// The capture app writes into the file pre-created by getMmediaFileUri, found
				// through the saved filePath, which is null when that file could not be made.
				updateMMthumbnail(filePath);
				eFile = filePath == null ? null : new File(filePath);
				// A capture that left no file detaches the evidence file; otherwise the file's
				// byte length is checked against the identity limit and the file is attached.
				if(eFile == null || !eFile.exists()) {
					editedEvidenceVo.setEvidenceFile(null);
				} else {
					indicateFileSize(eFile.length());
					editedEvidenceVo.setEvidenceFile(eFile);
				}
			} else {
				// Cancelled or failed capture shows the broken drawable and detaches the file.
				setBrokenThumbnail();
				editedEvidenceVo.setEvidenceFile(null);
			}
			break;
		case 4:
		case 6:
			// getThumbPath also sets the thumbnail and returns null when no thumbnail could be
			// built; indicateFileSize(0) hides the size warning.
			if (resultCode == Activity.RESULT_OK && data != null) {
				filePath = getThumbPath(data, requestCode == 
						4 ? 
								MEDIATYPE_IMAGE:MEDIATYPE_VIDEO);
				if (filePath == null) {
					indicateFileSize(0);
					editedEvidenceVo.setEvidenceFile(null);
				} else {
					eFile = new File(filePath);
					if(!eFile.exists()) {
						indicateFileSize(0);
						editedEvidenceVo.setEvidenceFile(null);
					} else {
						indicateFileSize(eFile.length());
						editedEvidenceVo.setEvidenceFile(eFile);
					}
				}
			} else {
				setBrokenThumbnail();
				indicateFileSize(0);
				editedEvidenceVo.setEvidenceFile(null);
			}
			break;
		case 11:
			if (resultCode == Activity.RESULT_OK) {
				// The returned list replaces the VO's list as a whole, and the type label is
				// refreshed from it.
				ArrayList<EvidenceTypeVO> evidenceTypesList = 
						data.getParcelableArrayListExtra("responseParcel");
				editedEvidenceVo.setListOfEvidenceTypes(evidenceTypesList);
				updateEvidenceType();
			}
			break;
		case 12:
			if (resultCode == Activity.RESULT_OK) {
				// Only the reference labels and XML are copied from the returned evidence; every
				// other field of the edited VO is kept.
				EvidenceVO crossreferencedEvidence = data.getParcelableExtra("edit");
				criteriaListContent = data.getParcelableArrayListExtra("contentView");
				editedEvidenceVo.setRefNodeLabels(crossreferencedEvidence.getRefNodeLabels());
				editedEvidenceVo.setRefNodesXML(crossreferencedEvidence.getRefNodesXML());
				updateEvidenceCriteria();
			}
			break;
		default:
			break;
		}
		
	}

	/**
	 * Observation comment and date are shown only for page type 2, matching what storeValues
	 * writes back.
	 */
	protected void populateValues() {
		mTitle.setText(editedEvidenceVo.getTitle());
		mDescription.setText(editedEvidenceVo.getDescription());
		if (currentPageType == 2) {
			mComments.setText(editedEvidenceVo.getSzObservation());
			mDate.setText(editedEvidenceVo.getDtObservation());
		}
	}

	/**
	 * A missing path or absent file shows the blank drawable; otherwise the extension picks an
	 * image or video thumbnail, and an unknown type leaves the current image as it is.
	 */
	protected void updateMMthumbnail(String path) {
		if (path == null || path.isEmpty()) {
			setBlankThumbnail();
		} else {
			File evFile = new File(path);
			if(!evFile.exists()) {
				setBlankThumbnail();
			} else {
				switch(filepathToType(path)) {
				case MEDIATYPE_IMAGE:
					setImageThumbnail(path);
					break;
				case MEDIATYPE_VIDEO:
					setVideoThumbnail(path);
					break;
				default:
					break;
				}
			}
		}
	}
	
	protected void updateEvidenceType() {
		mType.setText(editedEvidenceVo.getEvidenceTypes());
	}

	protected void updateEvidenceCriteria() {
		mCriteria.setText(editedEvidenceVo.getRefNodeLabels());
	}

	/**
	 * Builds a name stamped to the second, such as LA_evidence_ plus the stamp plus .jpg, under an
	 * LA_evidence folder in the public Pictures, Movies or Music directory. It creates the folder
	 * and an empty file, then sets filePath as a side effect. If createNewFile throws, filePath
	 * becomes null and the returned URI is null.
	 */
	private Uri getMmediaFileUri(int mediaType) {
		File mmediaFile, destDir;
		Uri uri = null;
		String folder = null;
		String fileName = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
		String date = dateFormat.format(new Date());
		switch(mediaType) {
		case MEDIATYPE_VIDEO:
			folder = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_MOVIES) + File.separator + "LA_evidence" + File.separator;
			fileName = "LA_evidence_" + date + ".mp4";
			break;
		case MEDIATYPE_AUDIO:
			folder = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_MUSIC) + File.separator + "LA_evidence" + File.separator;
			fileName = "LA_evidence_" + date + ".amr";
			break;
		case MEDIATYPE_IMAGE:
		// Any code other than video or audio, including unknown, falls back to the Pictures folder
		// and a .jpg name.
		default:
			folder = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES) + File.separator + "LA_evidence" + File.separator;
			fileName = "LA_evidence_" + date + ".jpg";
			break;	
		}
		destDir = new File(folder);
		destDir.mkdirs();
		mmediaFile = new File(folder, fileName);
		try {
			mmediaFile.createNewFile();
		} catch (IOException e) {
			filePath = null;
			return uri;
		}
		filePath = mmediaFile.getAbsolutePath();
		uri = Uri.fromFile(mmediaFile);

		return uri;
	}

	/**
	 * Compares the byte count with the identity's limit, and uses integer division by 1024*1024
	 * for whole megabytes in the log and the message. Example: 15728640 bytes against a
	 * 10485760-byte limit turns the row yellow and shows 15MB and 10MB. Callers pass 0 to clear
	 * the warning.
	 */
	public void indicateFileSize(long size) {
		Log.d("File size", String.valueOf(size/(1024 * 1024)));
		if (size>currentIdentity.getMaxEvidenceSize()) {
			mMultimediaWrapper.setBackgroundColor(getResources().getColor(R.color.error_yellow));
			mFileSizeError.setText(getResources().getString(R.string.evidence_error_file_size, 
					(String.valueOf(size/(1024 * 1024)) + "MB"),  (String.valueOf(currentIdentity.getMaxEvidenceSize()/(1024 * 1024)) + "MB")));
			mFileSizeError.setVisibility(View.VISIBLE);
		} else {
			mMultimediaWrapper.setBackgroundColor(Color.TRANSPARENT);
			mFileSizeError.setVisibility(View.GONE);
		}
	}

	/**
	 * Example: a path ending in .mp4 gives extension mp4, MIME type video/mp4 and MEDIATYPE_VIDEO;
	 * a null extension stays MEDIATYPE_UNKNOWN.
	 */
	protected int filepathToType(String path) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(path);  
		int returnType = MEDIATYPE_UNKNOWN;
		
		if (extension != null) {  
			returnType = returnType(
					MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
		} 

		return returnType;
	}
	
	/**
	 * Only the listed image and video MIME types are recognised; anything else, audio included, is
	 * MEDIATYPE_UNKNOWN.
	 */
	private int returnType(String type) {
		if (type != null) {				 
			 if (type.equals("image/bmp")) {
				return MEDIATYPE_IMAGE;
			 } else if (type.equals("image/gif")) {
				 return MEDIATYPE_IMAGE;
			 } else if (type.equals("image/jpeg")) {
				 return MEDIATYPE_IMAGE;
			 } else if (type.equals("image/png")) {
				 return MEDIATYPE_IMAGE;
			 } else if (type.equals("video/3gpp")) {
				return MEDIATYPE_VIDEO;
			 } else if (type.equals("video/m4v")) {
				return MEDIATYPE_VIDEO;
			 } else if (type.equals("video/mpeg")) {
				return MEDIATYPE_VIDEO;
			 } else if (type.equals("video/mp4")) {
				return MEDIATYPE_VIDEO;
			 } else if (type.equals("video/quicktime")) {
				return MEDIATYPE_VIDEO;
			 } 
		} 
		return MEDIATYPE_UNKNOWN;
	}

	/**
	 * Returns false and shows the broken drawable when ImgResizeUtils yields no bitmap;
	 * getThumbPath uses that false to drop the path.
	 */
	private boolean setImageThumbnail(String path) {
		boolean validThumbnail = true;
		Bitmap yourSelectedImage = ImgResizeUtils.imgPathToBitmap(path);
		if (yourSelectedImage == null) {
			setBrokenThumbnail();
			validThumbnail = false;
		} else {
			mImage.setImageBitmap(yourSelectedImage);
		}
		return validThumbnail;
	}

	private boolean setVideoThumbnail(String path) {
		boolean validThumbnail = true;
		
		Bitmap yourSelectedImage = ImgResizeUtils.movPathToBitmap(path);
		if (yourSelectedImage == null) {
			setBrokenThumbnail();
			validThumbnail = false;
		} else {
			mImage.setImageBitmap(yourSelectedImage);
		}
		return validThumbnail;
	}

	private void setBlankThumbnail() {
		mImage.setImageResource(R.drawable.multimedia_evi);
	}

	private void setBrokenThumbnail() {
		mImage.setImageResource(R.drawable.multimedia_broken_evi);
	}

	/**
	 * Reads the DATA column of the picked URI through the content resolver and falls back to the
	 * URI's own path when there is no row or the value is empty. For data strings containing
	 * "docs.file" it first decodes the stream; if that yields a bitmap the path is returned
	 * without building a thumbnail, otherwise a failed thumbnail turns the result into null. The
	 * local filePath shadows the field, and the caller stores the result.
	 */
	private String getThumbPath(Intent intent, int mediatype) {
		String filePath = null;
		Uri  selectedImage = intent.getData();
		String[] filePathColumn;

		switch (mediatype) {
			case MEDIATYPE_IMAGE:
				filePathColumn = new String[] { 
												MediaStore.Images.Media.DATA, 
												MediaStore.Images.ImageColumns._ID,
												MediaStore.MediaColumns.DISPLAY_NAME,
												MediaStore.MediaColumns.SIZE
											};
				break;
			case MEDIATYPE_VIDEO:
				filePathColumn = new String[] { 
												MediaStore.Video.Media.DATA,
												MediaStore.Video.VideoColumns._ID,
												MediaStore.MediaColumns.DISPLAY_NAME,
												MediaStore.MediaColumns.SIZE
											};
				break;
			// Any other media type shows the broken drawable, detaches the file and returns null
			// without querying.
			default:
				setBrokenThumbnail();
				editedEvidenceVo.setEvidenceFile(null);
				return filePath;
		}
		Cursor cursor = currentActivity.getContentResolver().
				query(selectedImage, filePathColumn, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			// The path column is always first in the projection, so index 0 of the array names it.
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			filePath = cursor.getString(columnIndex);
		}
		if (cursor != null)
			cursor.close();
		// Used when the provider has no row or no path; for a file URI this is the file system
		// path itself.
		if (filePath == null || filePath.isEmpty()) {
			filePath = selectedImage.getPath();
		}
		
		Bitmap yourSelectedImage = null;

		if (intent.getDataString() != null) {
			if (intent.getDataString().contains("docs.file")) {
				
				InputStream is = null;
				try {
					is = getActivity().getContentResolver()
							.openInputStream(selectedImage);
					yourSelectedImage = BitmapFactory.decodeStream(is);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if(yourSelectedImage == null){
			switch (mediatype) {
			case MEDIATYPE_IMAGE:
				if (!setImageThumbnail(filePath)) {
					filePath = null;
				}
				break;
			case MEDIATYPE_VIDEO:
				if (!setVideoThumbnail(filePath)) {
					filePath = null;
				}
				break;
			default:
				
				break;
			}
		}

		return filePath;
	}

}
