/*
 * Turns HTTP responses into parcelable result objects and hands them back to the app through local
 * broadcasts, with one handler per service action string. Handlers read the fields response,
 * mAction, credentialsParcel, dataBundle and parentAction as they stand for the current intent;
 * this class never assigns them. When response is non-null, its entity stream is parsed by the
 * matching response class's fromXMLIs; when it is null, the result is marked offline instead. Each
 * handler then stamps time3 and broadcasts the result whether parsing succeeded, failed or never
 * ran. Queued actions call their direct counterpart, so both run the same body.
 */
package com.bririlor.android.handset.business;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.bririlor.android.handset.controller.response.GetAuthenticateResponseVO;
import com.bririlor.android.handset.controller.response.GetConfigResponseVO;
import com.bririlor.android.handset.controller.response.GetCourseProgressResponseVO;
import com.bririlor.android.handset.controller.response.GetRemoteURLResponseVO;
import com.bririlor.android.handset.controller.response.IndexCandidateResponseVO;
import com.bririlor.android.handset.controller.response.IndexContactDiaryResponseVO;
import com.bririlor.android.handset.controller.response.IndexCourseNodeResponseVO;
import com.bririlor.android.handset.controller.response.IndexCourseResponseVO;
import com.bririlor.android.handset.controller.response.IndexCourseTemplateResponseVO;
import com.bririlor.android.handset.controller.response.IndexMessageResponseVO;
import com.bririlor.android.handset.controller.response.SetNewEvidenceResponseVO;
import com.bririlor.android.handset.util.Settings;
import com.bririlor.android.handset.vo.user.CredentialsVO;
import com.bririlor.android.handset.vo.user.IdentityVO;
import com.bririlor.android.handset.vo.user.UserVO;

import java.io.IOException;

import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;
import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

@EIntentService
public class XMLPullService extends BasicPullService {

	public static final String TAG = XMLPullService.class.getSimpleName();
	/**
	 * Null until the first getSettings call, then reused for the life of this service instance.
	 */
	private Settings mSettings;

	/**
	 * Fetches Settings lazily from the application context on first use and returns the cached
	 * instance afterwards, so repeated calls within one service instance do no extra lookup.
	 */
	@Override
	public Settings getSettings() {
		if (mSettings == null) {
			mSettings = Settings.getInstance(this.getApplicationContext());
		}
		return mSettings;
	}
	
	/**
	 * The simple class name is the only argument passed up to BasicPullService.
	 */
	public XMLPullService() {
		super(XMLPullService.class.getSimpleName());
	}

	public final static String ACTION_GETAUTHENTICATION = "Authenticate";
	public final static String ACTION_GETQUEUEDAUTHENTICATION = "AuthenticateQueued";
	public final static String ACTION_GETCONFIG = "GetConfig";
	public final static String ACTION_GETQUEUEDCONFIG = "GetQueuedConfig";
	public final static String ACTION_INDEXLEARNERS = "GetLearners";
	public final static String ACTION_INDEXCANDIDATE = "GetCandidateListForTrainer";
	public final static String ACTION_INDEXCOURSE = "GetCoursesForCandidate";
	public final static String ACTION_INDEXCOURSENODE = "getCourseNodes";
	public final static String ACTION_INDEXMESSAGE = "GetMessages";
	public final static String ACTION_INDEXEVIDENCECRITERIA = "getEvidenceCriteria";
	public final static String ACTION_INDEXCONTACTDIARY = "GetContactDiary";
	public final static String ACTION_GETCOURSEPROGRESS = "GetCandidateCourseProgress";
	public final static String ACTION_SETMESSAGE = "SetMessages";
	public final static String ACTION_SETQUEUED_MESSAGES = "SetQueuedMessages";
	public final static String ACTION_SETNEWEVIDENCE = "SetNewEvidence";
	public final static String ACTION_SETQUEUED_NEWEVIDENCE = "SetQueuedNewEvidence";
	public final static String ACTION_SETNEWCONTACTDIARY = "SetNewContactDiaryEntry";
	public final static String ACTION_SETQUEUED_NEWCONTACTDIARY = "SetQueuedNewContactDiaryEntry";
	public final static String ACTION_GETREMOTEURL = "GetRemoteURL";
	public final static String ACTION_GETQUEUEDREMOTEURL = "GetQueuedRemoteURL";

	/**
	 * This is the only handler that adds credentialsParcel under "package" and parentAction under
	 * "parentAction" next to the result, so receivers can relate the URL result to the request
	 * that caused it.
	 */
	@ServiceAction(ACTION_GETREMOTEURL)
	protected void handleGetRemoteURLIntent() {
		GetRemoteURLResponseVO responseVO = new GetRemoteURLResponseVO();
		if (response != null) {
			try {
				// If fromXMLIs throws, the assignment never completes, so responseVO still refers
				// to the object created above, and that object is what gets broadcast after
				// errorHandle runs.
				responseVO = GetRemoteURLResponseVO.fromXMLIs(
						response.getEntity().getContent(), responseVO);
			} catch (ClientProtocolException e) {
				errorHandle(mAction, e);
			} catch (IOException e) {
				errorHandle(mAction, e);
			} catch (XmlPullParserException e) {
				errorHandle(mAction, e);
			}
		} else {
			// A null response means there is no HTTP result to read, so the offline error code is
			// set on the empty object instead of parsing.
			responseVO.setErrorCodeOfflie();
		}
		// Recorded after parsing or the offline branch and just before broadcasting, in every
		// handler of this class.
		time3 = System.currentTimeMillis();
		// The broadcast action is mAction rather than ACTION_GETREMOTEURL, so it follows whatever
		// mAction holds for the current intent, including when entered through the queued handler.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(mAction)
		.putExtra("responseParcel", responseVO)
		.putExtra("package", credentialsParcel)
		.putExtra("parentAction", parentAction));

	}
	
	/**
	 * Runs the same body as the direct action, so parsing, extras and broadcast are identical.
	 */
	@ServiceAction(ACTION_GETQUEUEDREMOTEURL)
	protected void handleGetQueuedRemoteURLIntent() {
		handleGetRemoteURLIntent();

	}
	
	@ServiceAction(ACTION_GETAUTHENTICATION)
	protected void handleAuthenticate() {
		GetAuthenticateResponseVO responseVO = new GetAuthenticateResponseVO();
		if (response != null) {
			try {
				// Unlike the other parsers, this one also receives credentialsParcel, cast to
				// CredentialsVO; the cast throws ClassCastException if that field holds another
				// type.
				responseVO = GetAuthenticateResponseVO.fromXMLIs(response
						.getEntity().getContent(), responseVO,
						(CredentialsVO) credentialsParcel);
			} catch (ClientProtocolException e) {
				errorHandle(mAction, e);

			} catch (IOException e) {
				errorHandle(mAction, e);
			} catch (XmlPullParserException e) {
				errorHandle(mAction, e);
			}
		} else {
			responseVO.setErrorCodeOfflie();
		}
		time3 = System.currentTimeMillis();
		// Only the parsed result is attached here; credentials are not sent back with the
		// broadcast.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(mAction)
		.putExtra("responseParcel", responseVO));

	}

	@ServiceAction(ACTION_GETQUEUEDAUTHENTICATION)
	protected void handleAuthenticateQueued() {
		handleAuthenticate();
	}

	@ServiceAction(ACTION_GETCONFIG)
	protected void handleGetConfig() {
		GetConfigResponseVO responseVO = new GetConfigResponseVO();
		// The owner is set before parsing, so the object handed to fromXMLIs, and the fallback
		// object broadcast on error or offline, already carries it. The cast requires
		// credentialsParcel to be a UserVO or null.
		responseVO.setOwner((UserVO)credentialsParcel);
		if (response != null) {
			try {
				responseVO = GetConfigResponseVO.fromXMLIs(
						response.getEntity().getContent(), responseVO);
			} catch (IllegalStateException e) {
				errorHandle(mAction, e);
			} catch (XmlPullParserException e) {
				errorHandle(mAction, e);
			} catch (IOException e) {
				errorHandle(mAction, e);
			}
		} else {
			responseVO.setErrorCodeOfflie();
		}
		time3 = System.currentTimeMillis();
		// The extra key here is "getConfigResponseParcel", not the "responseParcel" used by every
		// other handler, so receivers of this action must read that key.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(mAction)
		.putExtra("getConfigResponseParcel", responseVO));

	}

	@ServiceAction(ACTION_GETQUEUEDCONFIG)
	protected void handleGetQueuedConfig() {
		handleGetConfig();
	}

	@ServiceAction(ACTION_INDEXCANDIDATE)
	protected void handleIndexCandidatesForAssessor() {
		IndexCandidateResponseVO responseVO = new IndexCandidateResponseVO();
		// Same owner rule as in handleGetConfig: a non-UserVO credentialsParcel fails the cast
		// before any parsing.
		responseVO.setOwner((UserVO)credentialsParcel);
		if (response != null) {
			try {
				responseVO = IndexCandidateResponseVO.fromXMLIs(response.getEntity().getContent(),
										responseVO);
			} catch (IllegalStateException e) {
				// Errors are reported under the fixed constant rather than mAction, matching the
				// fixed broadcast action below.
				errorHandle(ACTION_INDEXCANDIDATE, e);
			} catch (XmlPullParserException e) {
				errorHandle(ACTION_INDEXCANDIDATE, e);
			} catch (IOException e) {
				errorHandle(ACTION_INDEXCANDIDATE, e);
			}
		} else {
			responseVO.setErrorCodeOfflie();
		}
		time3 = System.currentTimeMillis();
		// Receivers must listen for "GetCandidateListForTrainer" because the action here is the
		// constant, not mAction.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INDEXCANDIDATE)
		.putExtra("responseParcel", responseVO));

	}

	@ServiceAction(ACTION_INDEXCOURSE)
	protected void handleGetCourseForCandidate() {
		IndexCourseResponseVO responseVO = new IndexCourseResponseVO();
		// The owner comes from credentialsParcel before parsing, as in the other index handlers.
		responseVO.setOwner((UserVO)credentialsParcel);
		if (response != null) {
			try {responseVO = IndexCourseResponseVO.fromXMLIs(response.getEntity().getContent(),responseVO);
					
			} catch (IllegalStateException e) {
				errorHandle(ACTION_INDEXCOURSE, e);
			} catch (XmlPullParserException e) {
				errorHandle(ACTION_INDEXCOURSE, e);
			} catch (IOException e) {
				errorHandle(ACTION_INDEXCOURSE, e);
			}
		} else {
			responseVO.setErrorCodeOfflie();
		}
		time3 = System.currentTimeMillis();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INDEXCOURSE)
		.putExtra("responseParcel", responseVO));

	}

	@ServiceAction(ACTION_GETCOURSEPROGRESS)
	protected void handleGetCandidateCourseProgress() {
		GetCourseProgressResponseVO responseVO = new GetCourseProgressResponseVO();
		// Owner is attached first, so even an offline result names the user it was requested for.
		responseVO.setOwner((UserVO)credentialsParcel);
		if (response != null) {
			try {
				responseVO = GetCourseProgressResponseVO
						.fromXMLIs(response.getEntity().getContent(),
								responseVO);
			} catch (IllegalStateException e) {
				errorHandle(ACTION_GETCOURSEPROGRESS, e);
			} catch (XmlPullParserException e) {
				errorHandle(ACTION_GETCOURSEPROGRESS, e);
			} catch (IOException e) {
				errorHandle(ACTION_GETCOURSEPROGRESS, e);
			}
		} else {
			responseVO.setErrorCodeOfflie();
		}
		time3 = System.currentTimeMillis();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_GETCOURSEPROGRESS)
		.putExtra("responseParcel", responseVO));

	}

	@ServiceAction(ACTION_INDEXMESSAGE)
	protected void handleIndexMessages() {
		IndexMessageResponseVO responseVO = new IndexMessageResponseVO();
		// The owner is set here, while the send path in handleSetMessages parses into the same
		// class without one.
		responseVO.setOwner((UserVO)credentialsParcel);
		if (response != null) {
			try {
				responseVO = IndexMessageResponseVO.fromXMLIs(response.getEntity().getContent(),
								responseVO);
			} catch (IllegalStateException e) {
				errorHandle(ACTION_INDEXMESSAGE, e);
			} catch (XmlPullParserException e) {
				errorHandle(ACTION_INDEXMESSAGE, e);
			} catch (IOException e) {
				errorHandle(ACTION_INDEXMESSAGE, e);
			}
		} else {
			responseVO.setErrorCodeOfflie();
		}
		time3 = System.currentTimeMillis();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INDEXMESSAGE)
		.putExtra("responseParcel", responseVO));

	}

	@ServiceAction(ACTION_SETMESSAGE)
	protected void handleSetMessages() {
		// The reply to sending messages is parsed with the same class as the message index, but no
		// owner is set and the broadcast goes out on mAction.
		IndexMessageResponseVO responseVO = new IndexMessageResponseVO();
		if (response != null) {
			try {
				responseVO = IndexMessageResponseVO.fromXMLIs(response.getEntity().getContent(),
								responseVO);
			} catch (IllegalStateException e) {
				errorHandle(mAction, e);
			} catch (XmlPullParserException e) {
				errorHandle(mAction, e);
			} catch (IOException e) {
				errorHandle(mAction, e);
			}
		} else {
			responseVO.setErrorCodeOfflie();
		}
		time3 = System.currentTimeMillis();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(mAction)
		.putExtra("responseParcel", responseVO));

	}

	@ServiceAction(ACTION_SETQUEUED_MESSAGES)
	protected void handleSetQueuedMessages() {
		handleSetMessages();
	}

	@ServiceAction(ACTION_INDEXEVIDENCECRITERIA)
	protected void handleIndexEvidenceCriteria() {
		// Evidence criteria are read by IndexCourseTemplateResponseVO, and no owner is attached to
		// the result.
		IndexCourseTemplateResponseVO responseVO = new IndexCourseTemplateResponseVO();
		if (response != null) {
			try {
				responseVO = IndexCourseTemplateResponseVO.fromXMLIs(response.getEntity().getContent(),
								responseVO);
			} catch (IllegalStateException e) {
				errorHandle(ACTION_INDEXEVIDENCECRITERIA, e);

			} catch (XmlPullParserException e) {

				errorHandle(ACTION_INDEXEVIDENCECRITERIA, e);
			} catch (IOException e) {
				errorHandle(ACTION_INDEXEVIDENCECRITERIA, e);
			}
		} else {
			responseVO.setErrorCodeOfflie();
		}
		time3 = System.currentTimeMillis();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INDEXEVIDENCECRITERIA)
		.putExtra("responseParcel", responseVO));

	}
	
	@ServiceAction(ACTION_INDEXCOURSENODE)
	protected void handleIndexCorseNodes() {
		// No owner is set; errors and the broadcast use the fixed ACTION_INDEXCOURSENODE string.
		IndexCourseNodeResponseVO responseVO = new IndexCourseNodeResponseVO();
		if (response != null) {
			try {
				responseVO = IndexCourseNodeResponseVO.fromXMLIs(response.getEntity().getContent(),
								responseVO);
			} catch (IllegalStateException e) {
				errorHandle(ACTION_INDEXCOURSENODE, e);

			} catch (XmlPullParserException e) {

				errorHandle(ACTION_INDEXCOURSENODE, e);
			} catch (IOException e) {
				errorHandle(ACTION_INDEXCOURSENODE, e);
			}
		} else {
			responseVO.setErrorCodeOfflie();
		}
		time3 = System.currentTimeMillis();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INDEXCOURSENODE)
		.putExtra("responseParcel", responseVO));

	}

	@ServiceAction(ACTION_SETNEWEVIDENCE)
	protected void handleSetEvidence() {
		SetNewEvidenceResponseVO responseVO = new SetNewEvidenceResponseVO();
		if (response != null) {
			try {
				responseVO = SetNewEvidenceResponseVO.fromXMLIs(response.getEntity().getContent(),
								responseVO);

			} catch (IllegalStateException e) {
				errorHandle(mAction, e);
			} catch (XmlPullParserException e) {
				errorHandle(mAction, e);
			} catch (IOException e) {
				errorHandle(mAction, e);
			}
		} else {
			responseVO.setErrorCodeOfflie();
			// Only in the offline case is the uuidEvidence string copied from dataBundle onto the
			// result, so an offline result still names the evidence item it was sent for.
			responseVO.setUuidEvidence(dataBundle.getString("uuidEvidence"));
		}
		time3 = System.currentTimeMillis();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(mAction)
		.putExtra("responseParcel", responseVO));

	}

	@ServiceAction(ACTION_SETQUEUED_NEWEVIDENCE)
	protected void handleSetQueuedEvidence() {
		handleSetEvidence();
	}

	@ServiceAction(ACTION_INDEXCONTACTDIARY)
	protected void handleIndexCotactDiary() {
		// The contact diary index attaches no owner, unlike handleSetContactDiaryEntry, which
		// parses into the same class.
		IndexContactDiaryResponseVO responseVO = new IndexContactDiaryResponseVO();
		if (response != null) {
			try {
				responseVO = IndexContactDiaryResponseVO.fromXMLIs(response.getEntity().getContent(),
								responseVO);
			} catch (IllegalStateException e) {
				errorHandle(ACTION_INDEXCONTACTDIARY, e);
			} catch (XmlPullParserException e) {
				errorHandle(ACTION_INDEXCONTACTDIARY, e);
			} catch (IOException e) {
				errorHandle(ACTION_INDEXCONTACTDIARY, e);
			}
		} else {
			responseVO.setErrorCodeOfflie();
		}
		time3 = System.currentTimeMillis();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INDEXCONTACTDIARY)
		.putExtra("responseParcel", responseVO));

	}

	@ServiceAction(ACTION_SETNEWCONTACTDIARY)
	protected void handleSetContactDiaryEntry() {
		IndexContactDiaryResponseVO responseVO = new IndexContactDiaryResponseVO();
		// This handler casts credentialsParcel to IdentityVO, not UserVO as elsewhere, so the
		// field must hold an IdentityVO or null.
		responseVO.setOwner((IdentityVO)credentialsParcel);
		if (response != null) {
			try {
				responseVO = IndexContactDiaryResponseVO.fromXMLIs(response.getEntity().getContent(),
								responseVO);
			} catch (IllegalStateException e) {
				errorHandle(mAction, e);
			} catch (XmlPullParserException e) {
				errorHandle(mAction, e);
			} catch (IOException e) {
				errorHandle(mAction, e);
			}
		} else {
			responseVO.setErrorCodeOfflie();
			// As with evidence, the offline result carries uuidEntry from dataBundle so the
			// broadcast still names the diary entry.
			responseVO.setUuidEntry(dataBundle.getString("uuidEntry"));
		}
		time3 = System.currentTimeMillis();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(mAction)
		.putExtra("responseParcel", responseVO));

	}

	/**
	 * Delegates to handleSetContactDiaryEntry, so the queued result is broadcast on mAction with
	 * the same extras.
	 */
	@ServiceAction(ACTION_SETQUEUED_NEWCONTACTDIARY)
	protected void handleSetQueuedContactDiaryEntry() {
		handleSetContactDiaryEntry();
	}
}
