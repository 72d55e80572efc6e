/*
 * Drives the upload of work queued on the device as a chain of broadcasts: each reply received
 * here starts the next service, and that service's reply comes back to this receiver under a new
 * action. Nothing runs unless a user is stored in Settings. A missing remote URL is fetched first
 * and followed by re-authentication; then the user is saved, config is fetched and saved, and
 * queued messages, evidence and contact diary entries are indexed in that order. Records without
 * UUIDs are stashed in tempContent and get one server UUID per round trip through queuedUUID, and
 * only once the whole list is filled are they saved locally and sent.
 */
package com.bririlor.android.handset.controller;

import android.content.Context;
import android.content.Intent;

import com.bririlor.android.handset.activities.BaseActionBarActivity;
import com.bririlor.android.handset.controller.db.GetCandidateQueuedDBIntent;
import com.bririlor.android.handset.controller.db.IndexContactDiaryQueuedDBIntent;
import com.bririlor.android.handset.controller.db.IndexEvObsMixQueuedDBIntent;
import com.bririlor.android.handset.controller.db.IndexMessagesQueuedDBIntent;
import com.bririlor.android.handset.controller.db.SetAuthenticateQueuedDBIntent;
import com.bririlor.android.handset.controller.db.SetConfigQueuedDBIntent;
import com.bririlor.android.handset.controller.db.SetContactDiaryEntryQueuedDBIntent;
import com.bririlor.android.handset.controller.db.SetEvidenceQueuedDBIntent;
import com.bririlor.android.handset.controller.db.SetMessageQueuedDBIntent;
import com.bririlor.android.handset.controller.db.SetNewContactDiaryEntryDBIntent;
import com.bririlor.android.handset.controller.db.SetNewEvidenceQueuedDBIntent;
import com.bririlor.android.handset.controller.response.BaseResponseVO;
import com.bririlor.android.handset.controller.response.GetAuthenticateResponseVO;
import com.bririlor.android.handset.controller.response.GetConfigResponseVO;
import com.bririlor.android.handset.controller.response.GetRemoteURLResponseVO;
import com.bririlor.android.handset.controller.response.IndexCandidateResponseVO;
import com.bririlor.android.handset.controller.response.IndexContactDiaryResponseVO;
import com.bririlor.android.handset.controller.response.IndexEvidenceResponseVO;
import com.bririlor.android.handset.controller.response.IndexMessageResponseVO;
import com.bririlor.android.handset.controller.response.SetNewEvidenceResponseVO;
import com.bririlor.android.handset.util.Settings;
import com.bririlor.android.handset.vo.ContactDiaryEntryVO;
import com.bririlor.android.handset.vo.EvidenceVO;
import com.bririlor.android.handset.vo.MessageVO;
import com.bririlor.android.handset.vo.user.IdentityVO;
import com.bririlor.android.handset.vo.user.UserVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.EReceiver;

/**
 * The fields carry state from one broadcast to the next, so the UUID rounds need this same
 * instance to receive every reply of a step.
 */
@EReceiver
public class LAApplicationController extends BaseController {

    private static final String TAG = LAApplicationController.class.getSimpleName();
    /**
     * Records of the step currently waiting for UUIDs, which may be messages, evidence or diary
     * entries; kept as a raw List and read through typed iterators and casts, and replaced
     * whenever a step stashes a fresh list.
     */
    private List tempContent = null;
    /**
     * At most one server UUID waiting to be placed; it is set from a GetQueuedUUID reply and reset
     * to null as soon as it is written into a record, so a non-null value is what tells an index
     * step it is on a resume round rather than a first pass.
     */
    private String queuedUUID = null;
    /**
     * Looked up on the first broadcast and reused for later ones.
     */
    private Settings mSettings;

    @Override
    public void onReceive(Context context, Intent intent) {
        // This receiver lives as long as the application: each step looks up the screen in front
        // again, and runs on the application when none is.
        currentActivity = null;
        // The fallback below keeps currentActivity non-null, since every branch calls startService
        // on it.
        super.onReceive(context, intent);
        if (currentActivity == null)
            currentActivity = context;

        if (mSettings == null)
            mSettings = Settings.getInstance(context);

        // With no stored user every action is ignored, progress updates included.
        if (mSettings.getUser() != null) {
            if ("indicateProgress".equalsIgnoreCase(intent.getAction())) {
                indicateProgress(intent.getStringExtra("parenAction"));

            } else if ("GetQueuedRemoteURL".equals(intent.getAction())) {

                // Second half of the remote URL step: the URL is written into the stored
                // credentials, which the authenticate service then receives.
                GetRemoteURLResponseVO responseVO = intent
                        .getParcelableExtra("responseParcel");
                // set the remote URL then re-authenticate
                mSettings.getUser().getCredentials()
                        .setRemoteUrl(responseVO.getValue());
                currentActivity.startService(new GetAuthenticateQueuedIntent(context, mSettings
                        .getUser().getCredentials()));

            } else if (mSettings.getUser().getCredentials().getRemoteUrl().isEmpty()) {

                currentActivity.startService(new GetRemoteURLQueuedIntent(context, mSettings
                        .getUser().getCredentials(), intent.getAction()));

            } else if ("AuthenticateQueued".equals(intent.getAction())) {

                GetAuthenticateResponseVO authResponseVO = intent.getParcelableExtra
                        ("responseParcel");
                // A failed authentication ends the chain here; nothing further is started.
                if (authResponseVO.isSuccessful()) {
                    UserVO user = authResponseVO.getValue();
                    mSettings.setUser(user);

                    currentActivity.startService(new SetAuthenticateQueuedDBIntent(
                            context, mSettings.getUser()));
                }
            } else if ("SetQueuedAuthenticateDB"
                    .equals(intent.getAction())) {
                // The user read back from the DB replaces the one in Settings before config is
                // fetched for it.
                UserVO user = intent.getParcelableExtra("responseParcel");
                mSettings.setUser(user);
                currentActivity.startService(new GetConfigQueuedIntent(context, mSettings.getUser()));
            } else if ("GetQueuedConfig".equals(intent.getAction())) {
                GetConfigResponseVO responseVO = intent
                        .getParcelableExtra("getConfigResponseParcel");
                // Config is saved and message indexing started in the same step, without waiting
                // for the save's reply.
                currentActivity.startService(new SetConfigQueuedDBIntent(context, responseVO, mSettings.getUser()));
                // start indexing the queued messages
                currentActivity.startService(new IndexMessagesQueuedDBIntent(context, mSettings
                        .getUser()));
            } else {
                // A UUID reply only fills queuedUUID; it then falls through to the parentAction
                // dispatch below, which re-runs the matching index query so the stashed list can
                // take the UUID on the next round.
                if ("GetQueuedUUID".equals(intent.getAction())) {
                    BaseResponseVO responseVO = intent
                            .getParcelableExtra("responseParcel");
                    // With no UUID the round ends and nothing further is started.
                    if (responseVO == null)
                        return;

                    //response VO is the UUID itself
                    queuedUUID = responseVO.toString();
                }

                // Replies carrying one of these parentAction values only resume a step; the
                // action-specific handling and the progress update below are skipped for them.
                String parentAction = intent.getStringExtra("parentAction");
                if ("IndexQueuedMessagesDB".equals(parentAction)) {

                    currentActivity.startService(new IndexMessagesQueuedDBIntent(context, mSettings
                            .getUser()));
                } else if ("IndexQueuedEvObsMixDB".equals
                        (parentAction)) {
                    currentActivity.startService(new IndexEvObsMixQueuedDBIntent(context,
                            mSettings.getUser()));
                } else if ("IndexQueuedContactDiaryEntryDB"
                        .equals(parentAction)) {
                    currentActivity.startService(new IndexContactDiaryQueuedDBIntent(context, mSettings
                            .getUser()));
                } else {

                    // Message step. Example with two stashed messages A and B lacking UUIDs: the
                    // first reply stashes the list and asks for a UUID; next round A gets it and,
                    // since B follows, another is requested; on the third round B gets it, the
                    // iterator is exhausted, and the list is saved, sent, and evidence indexing
                    // starts.
                    if ("IndexQueuedMessagesDB".equals(intent
                            .getAction())) {

                        IndexMessageResponseVO responseVO = intent
                                .getParcelableExtra("responseParcel");
                        if (responseVO.isSuccessful() && responseVO.getMessages().size() > 0) {
                            if (queuedUUID != null) {
                                Iterator<MessageVO> it = tempContent.iterator();
                                while (it.hasNext()) {
                                    MessageVO msg = it.next();
                                    if (msg.getUuidMessage() == null) {
                                        msg.setUuidMessage(queuedUUID);
                                        queuedUUID = null;
                                        break;
                                    }
                                }
                                // Any element left after the one just filled means another round.
                                if (it.hasNext()) { //still more uuids to get
                                    currentActivity.startService(new GetUUIDQueuedIntent(context,
                                            mSettings.getUser().getCredentials().getRemoteUrl(),
                                            "IndexQueuedMessagesDB"));

                                    return;
                                }

                                // Messages are saved locally with their new UUIDs before being
                                // sent.
                                currentActivity.startService(new SetMessageQueuedDBIntent(context,
                                        (ArrayList<MessageVO>) tempContent, mSettings.getUser()));

                                // a trainer looks up each message's candidate first
                                if ("Trainer".equals(mSettings.getUser().getSzGroupName())) {
                                    it = tempContent.iterator();
                                    while (it.hasNext()) {
                                        MessageVO msg = it.next();
                                        // One candidate lookup per message, each carrying its
                                        // message as the "edit" extra so the GetCandidateQueuedDB
                                        // reply can send it to that candidate's course.
                                        currentActivity.startService(new GetCandidateQueuedDBIntent(context,
                                                mSettings.getUser(), msg.getUuidUser()).putExtra
                                                ("edit", msg));
                                    }

                                }
                                // otherwise send the messages for the current course
                                else {
                                    currentActivity.startService(new SetNewMessagesQueuedIntent(context,
                                            mSettings.getUser(), mSettings.getCurrentIdentity().getUuidCourse(),
                                            tempContent));
                                }

                                // Evidence indexing starts without waiting for the message saves
                                // or sends to reply.
                                currentActivity.startService(new IndexEvObsMixQueuedDBIntent(context,
                                        mSettings.getUser()));
                                return;
                            }

                            // First pass: the reply's list becomes tempContent and the first UUID
                            // is requested, with an action string that matches the parentAction
                            // handled above.
                            tempContent = responseVO.getMessages(); //stash until we get a uuid
                            currentActivity.startService(new GetUUIDQueuedIntent(context, mSettings
                                    .getUser().getCredentials().getRemoteUrl(),
                                    "IndexQueuedMessagesDB"));


                        } else {
                            // A failed or empty message index moves straight on to evidence.
                            currentActivity.startService(new IndexEvObsMixQueuedDBIntent(context,
                                    mSettings.getUser()));
                        }

                    } else if ("GetCandidateQueuedDB"
                            .equalsIgnoreCase(intent.getAction())) {
                        // send the message for the course of the looked-up candidate
                        IndexCandidateResponseVO responseVO = intent
                                .getParcelableExtra("responseParcel");
                        MessageVO msg = intent.getParcelableExtra("edit");

                        // Only the first candidate's course is used; with no candidate the message
                        // is not sent.
                        if (responseVO == null || responseVO.getCandidateList().size() == 0)
                            return;

                        currentActivity.startService(new SetNewMessagesQueuedIntent(context,
                                mSettings.getUser(), (responseVO.getCandidateList().get(0))
                                .getUuidCourse(), msg));
                    } else if ("SetQueuedMessages".equalsIgnoreCase(intent.getAction())) {
                        IndexMessageResponseVO responseVO = intent
                                .getParcelableExtra("responseParcel");
                        if (responseVO == null || responseVO.getMessages() == null)
                            return;

                        // Offline is true only when the send failed with the service-unavailable
                        // code, and the messages are saved with that flag.
                        boolean offline = (BaseResponseVO.ERROR_CODE_SERVICE_UNAVAILABLE == responseVO.getErrorCode());

                        currentActivity.startService(new SetMessageQueuedDBIntent(context,
                                ((ArrayList<MessageVO>) responseVO.getMessages()),
                                mSettings.getUser(), offline));

                    } else if ("IndexQueuedEvObsMixDB".equals
                            (intent.getAction())) {

                        IndexEvidenceResponseVO responseVO = intent
                                .getParcelableExtra("responseParcel");
                        // Evidence step; each item can need two UUIDs, evidence first and then
                        // document. Example with one item lacking both: the first UUID fills
                        // uuidEvidence, but uuidDocument is still null so another is requested;
                        // the second fills uuidDocument, no items follow, and the list is saved
                        // and sent.
                        if (responseVO.isSuccessful() && responseVO.getEvidenceList().size() > 0) {

                            if (queuedUUID != null) {
                                Iterator<EvidenceVO> it = tempContent.iterator();
                                EvidenceVO ev = null;
                                while (it.hasNext()) {
                                    ev = it.next();
                                    if (ev.getUuidEvidence() == null) {
                                        ev.setUuidEvidence(queuedUUID);
                                        queuedUUID = null;
                                        break;
                                    } else if (ev.getUuidDocument() == null) {
                                        ev.setUuidDocument(queuedUUID);
                                        queuedUUID = null;
                                        break;
                                    }
                                }
                                // Asks again while items follow the one just visited or while that
                                // item still lacks a document UUID.
                                if (it.hasNext() || (ev != null && ev.getUuidDocument() == null)) { //still more uuids to get
                                    currentActivity.startService(new GetUUIDQueuedIntent(context,
                                            mSettings.getUser().getCredentials().getRemoteUrl(),
                                            "IndexQueuedEvObsMixDB"));
                                    return;
                                }

                                // All items are saved locally first; the loop below then sends
                                // each one.
                                it = tempContent.iterator();

                                while (it.hasNext()) {
                                    EvidenceVO ev1 = it.next();
                                    currentActivity.startService(new SetNewEvidenceQueuedDBIntent(
                                            context, ev1));
                                }
                                it = tempContent.iterator();

                                while (it.hasNext()) {
                                    EvidenceVO ev1 = it.next();
                                    // Items with no observation date go out as evidence, the rest
                                    // as observations.
                                    if (ev1.getDtObservation() == null) {
                                        currentActivity.startService(new SetNewEvidenceQueuedIntent(
                                                context, mSettings.getUser(), ev1));
                                    } else {
                                        currentActivity.startService(new SetNewObservationQueuedIntent
                                                (context, mSettings.getUser(), ev1));
                                    }
                                }
                                // Diary entries follow the evidence step.
                                currentActivity.startService(new IndexContactDiaryQueuedDBIntent
                                        (context, mSettings.getUser()));

                            } else {
                                tempContent = responseVO.getEvidenceList(); //stash until we get a uuid
                                currentActivity.startService(new GetUUIDQueuedIntent(context, mSettings
                                        .getUser().getCredentials().getRemoteUrl(),
                                        "IndexQueuedEvObsMixDB"));
                            }


                        } else {
                            // A failed or empty evidence index moves on to the diary step.
                            currentActivity.startService(new IndexContactDiaryQueuedDBIntent
                                    (context, mSettings.getUser()));
                        }

                    } else if ("SetQueuedNewEvidence"
                            .equalsIgnoreCase(intent.getAction())) {
                        SetNewEvidenceResponseVO responseVO = intent
                                .getParcelableExtra("responseParcel");
                        if (responseVO == null)
                            return;

                        currentActivity.startService(new SetEvidenceQueuedDBIntent(context,
                                responseVO));
                    } else if ("IndexQueuedContactDiaryEntryDB".equals
                            (intent.getAction())) {

                        IndexContactDiaryResponseVO responseVO = intent
                                .getParcelableExtra("responseParcel");
                        // Diary step, last in the chain; unlike the earlier steps, a failed or
                        // empty index starts nothing further.
                        if (responseVO == null || responseVO.getEntries() == null)
                            return;

                        if (responseVO.isSuccessful() && responseVO.getEntries().size() > 0) {

                            if (queuedUUID != null) {
                                Iterator<ContactDiaryEntryVO> it = tempContent.iterator();
                                while (it.hasNext()) {
                                    ContactDiaryEntryVO cde = it.next();
                                    if (cde.getUuidEntry() == null) {
                                        cde.setUuidEntry(queuedUUID);
                                        queuedUUID = null;
                                        break;
                                    }
                                }
                                // Same rule as for messages: one UUID per entry, with another
                                // round while entries follow the one just filled.
                                if (it.hasNext()) { //still more uuids to get
                                    currentActivity.startService(new GetUUIDQueuedIntent(context,
                                            mSettings.getUser().getCredentials().getRemoteUrl(),
                                            "IndexQueuedContactDiaryEntryDB"));

                                    return;
                                }

                                // Each entry is saved with its UUID, then sent.
                                it = tempContent.iterator();
                                while (it.hasNext()) {
                                    ContactDiaryEntryVO cde = it.next();
                                    // The local save uses each entry's owner, while the send uses
                                    // the stored user.
                                    currentActivity.startService(new SetNewContactDiaryEntryDBIntent(context,
                                            cde.getOwner(), cde));
                                    currentActivity.startService(new SetNewContactDiaryEntryQueuedIntent(context,
                                            mSettings.getUser(), cde));
                                }


                            } else {
                                tempContent = responseVO.getEntries(); //stash until we get a uuid
                                currentActivity.startService(new GetUUIDQueuedIntent(context, mSettings
                                        .getUser().getCredentials().getRemoteUrl(),
                                        "IndexQueuedContactDiaryEntryDB"));
                            }


                        }
                    } else if ("SetQueuedNewContactDiaryEntry"
                            .equals(intent.getAction())) {

                        IndexContactDiaryResponseVO responseVO = intent.getParcelableExtra
                                ("responseParcel");
                        if (responseVO == null || responseVO.getEntries() == null)
                            return;

                        // The server's reply to a diary send is written back to the DB.
                        currentActivity.startService(new SetContactDiaryEntryQueuedDBIntent(context, responseVO));
                    }

                    // Reached only by replies without one of the resume parentAction values; the
                    // early returns above skip it.
                    indicateProgress(intent.getAction(), false);
                }
            }
        }
    }

    /**
     * Progress shows on the screen in front, if there is one.
     */
    @Override
    public void indicateProgress(String intentAction, boolean start) {
        if (currentActivity instanceof BaseActionBarActivity)
            super.indicateProgress(intentAction, start);
    }
}
