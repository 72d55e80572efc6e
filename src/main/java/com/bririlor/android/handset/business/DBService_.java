/*
 * Routes database requests, which arrive as intents, to the handler methods of DBService, and
 * offers a builder that creates those intents. A caller gets an IntentBuilder_ from one of the two
 * intent factories, picks an operation with one action setter, and calls start(). Android then
 * delivers the intent to onHandleIntent, which passes it to the superclass first and then compares
 * its action string with the ACTION_ constants to call the matching no-argument handler. The
 * action constants are the only shared state: each is used by one builder setter and one dispatch
 * branch, so both sides always agree on the string.
 */
package com.bririlor.android.handset.business;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Final subclass that adds intent-based dispatch on top of DBService and delegates all real work
 * to the superclass handlers through super calls.
 */
public final class DBService_
        extends DBService {

    /**
     * The string values, not the field names, travel in the intent, and String.equals compares
     * them exactly and case-sensitively. For example, "GetConfigDB" reaches handleGetCofigIntent,
     * while "getconfigdb" would run no handler. The values must stay distinct, because the
     * dispatch chain stops at the first constant that matches.
     */
    public final static String ACTION_HANDLE_ALTERNATE_CANDIDATE_PIN = "AlterCandidatePinDB";
    public final static String ACTION_HANDLE_CONTACT_DIATY_COUNT = "GetContactDiaryCountDB";
    public final static String ACTION_HANDLE_DELETE_CONTACT_DIARY_ENTRY = "DeleteContactDiaryEntryDB";
    public final static String ACTION_HANDLE_DELETE_EVIDENCE = "deleteEvidenceDB";
    public final static String ACTION_HANDLE_EVIDENCE_SUMMARY_COUNT = "EvidenceSummaryCountDB";
    public final static String ACTION_HANDLE_GET_AUTHENTICATE_USER_INTENT = "GetAuthenticateDB";
    public final static String ACTION_HANDLE_GET_CANDIDATE = "GetCandidateDB";
    public final static String ACTION_HANDLE_GET_CANDIDATE_COUNT = "GetCandidateCountDB";
    public final static String ACTION_HANDLE_GET_CANDIDATE_NOTE = "GetCandidateNoteDB";
    public final static String ACTION_HANDLE_GET_CANDIDATE_PIN = "GetCandidatePinDB";
    /**
     * Holds "GetConfigDB"; the field name and handler name are spelled as they stand here, so any
     * reference must use exactly these identifiers.
     */
    public final static String ACTION_HANDLE_GET_COFIG_INTENT = "GetConfigDB";
    public final static String ACTION_HANDLE_GET_CONTACT_DIARY_ELEMENT_COUNT = "getContactDiaryElementCountDB";
    public final static String ACTION_HANDLE_GET_EVIDENCE_CRITERIA_COUNT = "getEvidenceCriteriaCountDB";
    public final static String ACTION_HANDLE_GET_MESSAGES_COUNT = "GetMessagesCountDB";
    public final static String ACTION_HANDLE_GET_QUEUED_CANDIDATE = "GetCandidateQueuedDB";
    public final static String ACTION_HANDLE_INDEX_ADDRESSBOOK = "GetAddressbookDB";
    public final static String ACTION_HANDLE_INDEX_CANDIDATE = "GetCandidateListForTrainerDB";
    public final static String ACTION_HANDLE_INDEX_CONTACT_DIARY = "GetContactDiaryDB";
    public final static String ACTION_HANDLE_INDEX_CONTACT_DIARY_ELEMENT = "GetContactDiaryElementsDB";
    public final static String ACTION_HANDLE_INDEX_CONTACT_DIATY_TYPE = "GetContactDiaryTypesDB";
    public final static String ACTION_HANDLE_INDEX_COURSES_INTENT = "GetCoursesForCandidateDB";
    public final static String ACTION_HANDLE_INDEX_EVIDENCE = "indexEvidenceDB";
    public final static String ACTION_HANDLE_INDEX_EVIDENCE_CRITERIA = "getEvidenceCriteriaDB";
    public final static String ACTION_HANDLE_INDEX_EVIDENCE_SUMMARY = "IndexEvidenceSummaryDB";
    public final static String ACTION_HANDLE_INDEX_EVIDENCE_TYPE = "getEvidenceTypesDB";
    public final static String ACTION_HANDLE_INDEX_EV_OBS_MIX = "indexEvObsMixDB";
    public final static String ACTION_HANDLE_INDEX_MESSAGES = "GetMessagesDB";
    public final static String ACTION_HANDLE_INDEX_OBSERVATION = "indexObservationDB";
    public final static String ACTION_HANDLE_INDEX_PINNED_CANDIDATES = "GetPinedCandidatesDB";
    public final static String ACTION_HANDLE_INDEX_QUEUED_CONTACT_DIARY_ENTRY = "IndexQueuedContactDiaryEntryDB";
    public final static String ACTION_HANDLE_INDEX_QUEUED_EVIDENCE_OBSERVATION_MIX = "IndexQueuedEvObsMixDB";
    public final static String ACTION_HANDLE_INDEX_QUEUED_MESSAGES = "IndexQueuedMessagesDB";
    public final static String ACTION_HANDLE_SET_AUTHENTICATE_USER = "SetAuthenticateDB";
    public final static String ACTION_HANDLE_SET_CANDIDATES = "SetCandidateListForTrainerDB";
    public final static String ACTION_HANDLE_SET_CANDIDATE_COURSE_PROGRESS_INTENT = "SetCandidateCourseProgressDB";
    public final static String ACTION_HANDLE_SET_CANDIDATE_NOTE = "SetCandidateNoteDB";
    public final static String ACTION_HANDLE_SET_COFIG_INTENT = "SetConfigDB";
    public final static String ACTION_HANDLE_SET_CONTACT_DIARY_ENTRIES = "SetContactDiaryEntriesDB";
    public final static String ACTION_HANDLE_SET_CONTACT_DIARY_ENTRY = "SetContactDiaryEntryDB";
    public final static String ACTION_HANDLE_SET_COURSES_INTENT = "SetCoursesForCandidateDB";
    public final static String ACTION_HANDLE_SET_COURSE_NODES = "setCourseNodesDB";
    public final static String ACTION_HANDLE_SET_EVIDENCE = "setEvidenceDB";
    public final static String ACTION_HANDLE_SET_EVIDENCE_CRITERIA = "setEvidenceCriteriasDB";
    /**
     * Like every other constant, this one is matched in onHandleIntent only through its value
     * "DeleteMessageDB". Its position in the list has no effect on dispatch.
     */
    public final static String ACTION_HANDLE_DELETE_MESSAGE = "DeleteMessageDB";
    public final static String ACTION_HANDLE_SET_MESSAGE = "SetMessageDB";
    public final static String ACTION_HANDLE_SET_MESSAGES = "SetMessagesDB";
    public final static String ACTION_HANDLE_SET_NEW_CONTACT_DIARY_ENTRY = "SetNewContactDiaryEntryDB";
    public final static String ACTION_HANDLE_SET_NEW_EVIDENCE = "setNewEvidenceDB";
    public final static String ACTION_HANDLE_SET_QUEUED_AUTHENTICATE_USER = "SetQueuedAuthenticateDB";
    public final static String ACTION_HANDLE_SET_QUEUED_COFIG_INTENT = "SetQueuedConfigDB";
    public final static String ACTION_HANDLE_SET_QUEUED_CONTACT_DIARY_ENTRY = "SetQueuedContactDiaryEntryDB";
    public final static String ACTION_HANDLE_SET_QUEUED_EVIDENCE = "setQueuedEvidenceDB";
    public final static String ACTION_HANDLE_SET_QUEUED_MESSAGE = "SetQueuedMessageDB";
    public final static String ACTION_HANDLE_SET_QUEUED_NEW_EVIDENCE = "setQueuedNewEvidenceDB";

    /**
     * Entry point for callers that hold a Context. The returned builder's intent already targets
     * DBService_ explicitly, so only an action remains to be chosen.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Entry point for callers inside a support-library Fragment. The builder takes its Context
     * from the fragment's activity.
     */
    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    /**
     * Called by the service framework once for each delivered intent. The intent is dereferenced
     * at once, so it must not be null.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        // The superclass receives the complete intent before any branch runs. The handlers below
        // get no arguments, so this call is the only place the intent itself is passed on.
        super.onHandleIntent(intent);
        // A null action is safe here, because each comparison calls equals on the constant: every
        // test then yields false and no handler runs.
        final String action = intent.getAction();
        // The branches form one if-else chain, so at most one handler runs for each intent. An
        // action that matches no constant falls through silently. Worked example: an intent with
        // action "SetMessageDB" fails each earlier comparison and reaches handleSetMessage().
        if (ACTION_HANDLE_GET_COFIG_INTENT.equals(action)) {
            super.handleGetCofigIntent();
        } else if (ACTION_HANDLE_SET_AUTHENTICATE_USER.equals(action)) {
            super.handleSetAuthenticateUser();
        } else if (ACTION_HANDLE_ALTERNATE_CANDIDATE_PIN.equals(action)) {
            super.handleAlternateCandidatePin();
        } else if (ACTION_HANDLE_INDEX_CONTACT_DIATY_TYPE.equals(action)) {
            super.handleIndexContactDiatyType();
        } else if (ACTION_HANDLE_SET_EVIDENCE.equals(action)) {
            super.handleSetEvidence();
        } else if (ACTION_HANDLE_INDEX_QUEUED_EVIDENCE_OBSERVATION_MIX.equals(action)) {
            super.handleIndexQueuedEvidenceObservationMix();
        } else if (ACTION_HANDLE_INDEX_EV_OBS_MIX.equals(action)) {
            super.handleIndexEvObsMix();
        } else if (ACTION_HANDLE_INDEX_QUEUED_MESSAGES.equals(action)) {
            super.handleIndexQueuedMessages();
        } else if (ACTION_HANDLE_GET_CANDIDATE_PIN.equals(action)) {
            super.handleGetCandidatePin();
        } else if (ACTION_HANDLE_SET_NEW_EVIDENCE.equals(action)) {
            super.handleSetNewEvidence();
        } else if (ACTION_HANDLE_DELETE_CONTACT_DIARY_ENTRY.equals(action)) {
            super.handleDeleteContactDiaryEntry();
        } else if (ACTION_HANDLE_DELETE_EVIDENCE.equals(action)) {
            super.handleDeleteEvidence();
        } else if (ACTION_HANDLE_GET_MESSAGES_COUNT.equals(action)) {
            super.handleGetMessagesCount();
        } else if (ACTION_HANDLE_SET_CONTACT_DIARY_ENTRY.equals(action)) {
            super.handleSetContactDiaryEntry();
        } else if (ACTION_HANDLE_SET_CANDIDATE_COURSE_PROGRESS_INTENT.equals(action)) {
            // Actions ending in "Intent" are dispatched like all others. The suffix is only part
            // of the method name and does not change how the handler is chosen.
            super.handleSetCandidateCourseProgressIntent();
        } else if (ACTION_HANDLE_INDEX_COURSES_INTENT.equals(action)) {
            super.handleIndexCoursesIntent();
        } else if (ACTION_HANDLE_EVIDENCE_SUMMARY_COUNT.equals(action)) {
            super.handleEvidenceSummaryCount();
        } else if (ACTION_HANDLE_GET_AUTHENTICATE_USER_INTENT.equals(action)) {
            super.handleGetAuthenticateUserIntent();
        } else if (ACTION_HANDLE_SET_CONTACT_DIARY_ENTRIES.equals(action)) {
            super.handleSetContactDiaryEntries();
        } else if (ACTION_HANDLE_GET_QUEUED_CANDIDATE.equals(action)) {
            super.handleGetQueuedCandidate();
        } else if (ACTION_HANDLE_CONTACT_DIATY_COUNT.equals(action)) {
            super.handleContactDiatyCount();
        } else if (ACTION_HANDLE_INDEX_EVIDENCE_TYPE.equals(action)) {
            super.handleIndexEvidenceType();
        } else if (ACTION_HANDLE_INDEX_MESSAGES.equals(action)) {
            super.handleIndexMessages();
        } else if (ACTION_HANDLE_SET_QUEUED_EVIDENCE.equals(action)) {
            super.handleSetQueuedEvidence();
        } else if (ACTION_HANDLE_SET_QUEUED_CONTACT_DIARY_ENTRY.equals(action)) {
            super.handleSetQueuedContactDiaryEntry();
        } else if (ACTION_HANDLE_SET_COFIG_INTENT.equals(action)) {
            super.handleSetCofigIntent();
        } else if (ACTION_HANDLE_INDEX_ADDRESSBOOK.equals(action)) {
            super.handleIndexAddressbook();
        } else if (ACTION_HANDLE_GET_EVIDENCE_CRITERIA_COUNT.equals(action)) {
            super.handleGetEvidenceCriteriaCount();
        } else if (ACTION_HANDLE_SET_MESSAGE.equals(action)) {
            super.handleSetMessage();
        } else if (ACTION_HANDLE_SET_QUEUED_MESSAGE.equals(action)) {
            super.handleSetQueuedMessage();
        } else if (ACTION_HANDLE_SET_MESSAGES.equals(action)) {
            super.handleSetMessages();
        } else if (ACTION_HANDLE_SET_NEW_CONTACT_DIARY_ENTRY.equals(action)) {
            super.handleSetNewContactDiaryEntry();
        } else if (ACTION_HANDLE_SET_COURSE_NODES.equals(action)) {
            super.handleSetCourseNodes();
        } else if (ACTION_HANDLE_GET_CANDIDATE_COUNT.equals(action)) {
            super.handleGetCandidateCount();
        } else if (ACTION_HANDLE_GET_CANDIDATE_NOTE.equals(action)) {
            super.handleGetCandidateNote();
        } else if (ACTION_HANDLE_SET_QUEUED_AUTHENTICATE_USER.equals(action)) {
            super.handleSetQueuedAuthenticateUser();
        } else if (ACTION_HANDLE_SET_COURSES_INTENT.equals(action)) {
            super.handleSetCoursesIntent();
        } else if (ACTION_HANDLE_INDEX_CONTACT_DIARY.equals(action)) {
            super.handleIndexContactDiary();
        } else if (ACTION_HANDLE_GET_CONTACT_DIARY_ELEMENT_COUNT.equals(action)) {
            super.handleGetContactDiaryElementCount();
        } else if (ACTION_HANDLE_INDEX_QUEUED_CONTACT_DIARY_ENTRY.equals(action)) {
            super.handleIndexQueuedContactDiaryEntry();
        } else if (ACTION_HANDLE_GET_CANDIDATE.equals(action)) {
            super.handleGetCandidate();
        } else if (ACTION_HANDLE_SET_QUEUED_NEW_EVIDENCE.equals(action)) {
            super.handleSetQueuedNewEvidence();
        } else if (ACTION_HANDLE_INDEX_OBSERVATION.equals(action)) {
            super.handleIndexObservation();
        } else if (ACTION_HANDLE_INDEX_EVIDENCE_CRITERIA.equals(action)) {
            super.handleIndexEvidenceCriteria();
        } else if (ACTION_HANDLE_SET_CANDIDATE_NOTE.equals(action)) {
            super.handleSetCandidateNote();
        } else if (ACTION_HANDLE_INDEX_PINNED_CANDIDATES.equals(action)) {
            super.handleIndexPinnedCandidates();
        } else if (ACTION_HANDLE_INDEX_EVIDENCE_SUMMARY.equals(action)) {
            super.handleIndexEvidenceSummary();
        } else if (ACTION_HANDLE_INDEX_EVIDENCE.equals(action)) {
            super.handleIndexEvidence();
        } else if (ACTION_HANDLE_SET_CANDIDATES.equals(action)) {
            super.handleSetCandidates();
        } else if (ACTION_HANDLE_SET_EVIDENCE_CRITERIA.equals(action)) {
            super.handleSetEvidenceCriteria();
        } else if (ACTION_HANDLE_DELETE_MESSAGE.equals(action)) {
            super.handleDeleteMessage();
        } else if (ACTION_HANDLE_INDEX_CANDIDATE.equals(action)) {
            super.handleIndexCandidate();
        } else if (ACTION_HANDLE_INDEX_CONTACT_DIARY_ELEMENT.equals(action)) {
            super.handleIndexContactDiaryElement();
        } else if (ACTION_HANDLE_SET_QUEUED_COFIG_INTENT.equals(action)) {
            // Last branch of the chain. A new action needs a constant, a branch here, and a
            // matching builder setter, or its intents will be ignored.
            super.handleSetQueuedCofigIntent();
        }
    }

    /**
     * Fluent builder for creating {@link android.content.Intent} to start
     * {@link DBService}.
     */
    public static class IntentBuilder_ {

        /**
         * The single Intent that this builder mutates and finally sends. It is created once in the
         * constructor with DBService_ as its explicit component.
         */
        private final Intent intent_;
        /**
         * Context used both to build the intent and to start or stop the service. It is set by
         * either constructor.
         */
        private Context context_;
        private android.support.v4.app.Fragment fragmentSupport_;

        /**
         * Builds an explicit intent to DBService_ from the given context. The action stays unset
         * until one of the setter methods below is called.
         */
        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, DBService_.class);
        }

        /**
         * The fragment must be attached to an activity when the builder is made, because
         * getActivity() supplies the context for the intent, for start() and for stop().
         */
        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, DBService_.class);
        }

        /**
         * Get intent.
         *
         * @return The intent used to start the service when
         * calling {@link #start()} or {@link #stop()}.
         */
        public Intent get() {
            // Returns the builder's own Intent instance. Changes a caller makes to it also affect
            // a later start() or stop() on this builder.
            return intent_;
        }

        /**
         * Add flags to the intent used to start the service.
         *
         * @param flags The flags to apply.
         * @see android.content.Intent#setFlags(int)
         */
        public IntentBuilder_ flags(int flags) {
            // Intent.setFlags replaces the whole flag set rather than combining it with earlier
            // values. Calling flags(A) and then flags(B) leaves only B.
            intent_.setFlags(flags);
            return this;
        }

        /**
         * Start the service.
         */
        public ComponentName start() {
            // Sends the intent through Context.startService. The returned ComponentName is
            // whatever that call yields, and the Android documentation gives null when no matching
            // service exists.
            return context_.startService(intent_);
        }

        /**
         * Stop the service
         */
        public boolean stop() {
            // Sends the same intent to Context.stopService. The result is that call's boolean,
            // which reports whether a running service was stopped.
            return context_.stopService(intent_);
        }

        /**
         * Each action setter overwrites the intent's single action, so only the last one called
         * takes effect. For example, handleGetCandidate().handleSetCandidateNote() sends
         * "SetCandidateNoteDB".
         */
        public IntentBuilder_ handleGetCofigIntent() {
            intent_.setAction(ACTION_HANDLE_GET_COFIG_INTENT);
            return this;
        }

        /**
         * Selects "SetAuthenticateDB", which the second branch of onHandleIntent maps to
         * handleSetAuthenticateUser.
         */
        public IntentBuilder_ handleSetAuthenticateUser() {
            intent_.setAction(ACTION_HANDLE_SET_AUTHENTICATE_USER);
            return this;
        }

        public IntentBuilder_ handleAlternateCandidatePin() {
            intent_.setAction(ACTION_HANDLE_ALTERNATE_CANDIDATE_PIN);
            return this;
        }

        public IntentBuilder_ handleIndexContactDiatyType() {
            intent_.setAction(ACTION_HANDLE_INDEX_CONTACT_DIATY_TYPE);
            return this;
        }

        public IntentBuilder_ handleSetEvidence() {
            intent_.setAction(ACTION_HANDLE_SET_EVIDENCE);
            return this;
        }

        public IntentBuilder_ handleIndexQueuedEvidenceObservationMix() {
            intent_.setAction(ACTION_HANDLE_INDEX_QUEUED_EVIDENCE_OBSERVATION_MIX);
            return this;
        }

        public IntentBuilder_ handleIndexEvObsMix() {
            intent_.setAction(ACTION_HANDLE_INDEX_EV_OBS_MIX);
            return this;
        }

        public IntentBuilder_ handleIndexQueuedMessages() {
            intent_.setAction(ACTION_HANDLE_INDEX_QUEUED_MESSAGES);
            return this;
        }

        public IntentBuilder_ handleGetCandidatePin() {
            intent_.setAction(ACTION_HANDLE_GET_CANDIDATE_PIN);
            return this;
        }

        /**
         * Selects "setNewEvidenceDB". The lower-case first letter must match the constant exactly,
         * because dispatch uses case-sensitive equals.
         */
        public IntentBuilder_ handleSetNewEvidence() {
            intent_.setAction(ACTION_HANDLE_SET_NEW_EVIDENCE);
            return this;
        }

        public IntentBuilder_ handleDeleteContactDiaryEntry() {
            intent_.setAction(ACTION_HANDLE_DELETE_CONTACT_DIARY_ENTRY);
            return this;
        }

        public IntentBuilder_ handleDeleteEvidence() {
            intent_.setAction(ACTION_HANDLE_DELETE_EVIDENCE);
            return this;
        }

        public IntentBuilder_ handleGetMessagesCount() {
            intent_.setAction(ACTION_HANDLE_GET_MESSAGES_COUNT);
            return this;
        }

        public IntentBuilder_ handleSetContactDiaryEntry() {
            intent_.setAction(ACTION_HANDLE_SET_CONTACT_DIARY_ENTRY);
            return this;
        }

        public IntentBuilder_ handleSetCandidateCourseProgressIntent() {
            intent_.setAction(ACTION_HANDLE_SET_CANDIDATE_COURSE_PROGRESS_INTENT);
            return this;
        }

        public IntentBuilder_ handleIndexCoursesIntent() {
            intent_.setAction(ACTION_HANDLE_INDEX_COURSES_INTENT);
            return this;
        }

        public IntentBuilder_ handleEvidenceSummaryCount() {
            intent_.setAction(ACTION_HANDLE_EVIDENCE_SUMMARY_COUNT);
            return this;
        }

        public IntentBuilder_ handleGetAuthenticateUserIntent() {
            intent_.setAction(ACTION_HANDLE_GET_AUTHENTICATE_USER_INTENT);
            return this;
        }

        public IntentBuilder_ handleSetContactDiaryEntries() {
            intent_.setAction(ACTION_HANDLE_SET_CONTACT_DIARY_ENTRIES);
            return this;
        }

        /**
         * Selects "GetCandidateQueuedDB". The word order of this value differs from the method
         * name, and only the value is compared during dispatch.
         */
        public IntentBuilder_ handleGetQueuedCandidate() {
            intent_.setAction(ACTION_HANDLE_GET_QUEUED_CANDIDATE);
            return this;
        }

        public IntentBuilder_ handleContactDiatyCount() {
            intent_.setAction(ACTION_HANDLE_CONTACT_DIATY_COUNT);
            return this;
        }

        public IntentBuilder_ handleIndexEvidenceType() {
            intent_.setAction(ACTION_HANDLE_INDEX_EVIDENCE_TYPE);
            return this;
        }

        public IntentBuilder_ handleIndexMessages() {
            intent_.setAction(ACTION_HANDLE_INDEX_MESSAGES);
            return this;
        }

        public IntentBuilder_ handleSetQueuedEvidence() {
            intent_.setAction(ACTION_HANDLE_SET_QUEUED_EVIDENCE);
            return this;
        }

        public IntentBuilder_ handleSetQueuedContactDiaryEntry() {
            intent_.setAction(ACTION_HANDLE_SET_QUEUED_CONTACT_DIARY_ENTRY);
            return this;
        }

        public IntentBuilder_ handleSetCofigIntent() {
            intent_.setAction(ACTION_HANDLE_SET_COFIG_INTENT);
            return this;
        }

        /**
         * Selects "GetAddressbookDB", which onHandleIntent routes to handleIndexAddressbook.
         */
        public IntentBuilder_ handleIndexAddressbook() {
            intent_.setAction(ACTION_HANDLE_INDEX_ADDRESSBOOK);
            return this;
        }

        public IntentBuilder_ handleGetEvidenceCriteriaCount() {
            intent_.setAction(ACTION_HANDLE_GET_EVIDENCE_CRITERIA_COUNT);
            return this;
        }

        public IntentBuilder_ handleSetMessage() {
            intent_.setAction(ACTION_HANDLE_SET_MESSAGE);
            return this;
        }

        public IntentBuilder_ handleSetQueuedMessage() {
            intent_.setAction(ACTION_HANDLE_SET_QUEUED_MESSAGE);
            return this;
        }

        public IntentBuilder_ handleSetMessages() {
            intent_.setAction(ACTION_HANDLE_SET_MESSAGES);
            return this;
        }

        public IntentBuilder_ handleSetNewContactDiaryEntry() {
            intent_.setAction(ACTION_HANDLE_SET_NEW_CONTACT_DIARY_ENTRY);
            return this;
        }

        public IntentBuilder_ handleSetCourseNodes() {
            intent_.setAction(ACTION_HANDLE_SET_COURSE_NODES);
            return this;
        }

        public IntentBuilder_ handleGetCandidateCount() {
            intent_.setAction(ACTION_HANDLE_GET_CANDIDATE_COUNT);
            return this;
        }

        public IntentBuilder_ handleGetCandidateNote() {
            intent_.setAction(ACTION_HANDLE_GET_CANDIDATE_NOTE);
            return this;
        }

        /**
         * Selects the queued variant "SetQueuedAuthenticateDB". This is a separate action from
         * "SetAuthenticateDB" and is dispatched to its own handler.
         */
        public IntentBuilder_ handleSetQueuedAuthenticateUser() {
            intent_.setAction(ACTION_HANDLE_SET_QUEUED_AUTHENTICATE_USER);
            return this;
        }

        public IntentBuilder_ handleSetCoursesIntent() {
            intent_.setAction(ACTION_HANDLE_SET_COURSES_INTENT);
            return this;
        }

        public IntentBuilder_ handleIndexContactDiary() {
            intent_.setAction(ACTION_HANDLE_INDEX_CONTACT_DIARY);
            return this;
        }

        public IntentBuilder_ handleGetContactDiaryElementCount() {
            intent_.setAction(ACTION_HANDLE_GET_CONTACT_DIARY_ELEMENT_COUNT);
            return this;
        }

        public IntentBuilder_ handleIndexQueuedContactDiaryEntry() {
            intent_.setAction(ACTION_HANDLE_INDEX_QUEUED_CONTACT_DIARY_ENTRY);
            return this;
        }

        public IntentBuilder_ handleGetCandidate() {
            intent_.setAction(ACTION_HANDLE_GET_CANDIDATE);
            return this;
        }

        /**
         * Selects "setQueuedNewEvidenceDB", which is distinct from "setQueuedEvidenceDB" and
         * "setNewEvidenceDB". Each of the three reaches a different superclass handler.
         */
        public IntentBuilder_ handleSetQueuedNewEvidence() {
            intent_.setAction(ACTION_HANDLE_SET_QUEUED_NEW_EVIDENCE);
            return this;
        }

        public IntentBuilder_ handleIndexObservation() {
            intent_.setAction(ACTION_HANDLE_INDEX_OBSERVATION);
            return this;
        }

        public IntentBuilder_ handleIndexEvidenceCriteria() {
            intent_.setAction(ACTION_HANDLE_INDEX_EVIDENCE_CRITERIA);
            return this;
        }

        public IntentBuilder_ handleSetCandidateNote() {
            intent_.setAction(ACTION_HANDLE_SET_CANDIDATE_NOTE);
            return this;
        }

        public IntentBuilder_ handleIndexPinnedCandidates() {
            intent_.setAction(ACTION_HANDLE_INDEX_PINNED_CANDIDATES);
            return this;
        }

        public IntentBuilder_ handleIndexEvidenceSummary() {
            intent_.setAction(ACTION_HANDLE_INDEX_EVIDENCE_SUMMARY);
            return this;
        }

        public IntentBuilder_ handleIndexEvidence() {
            intent_.setAction(ACTION_HANDLE_INDEX_EVIDENCE);
            return this;
        }

        /**
         * Selects "SetCandidateListForTrainerDB", which is dispatched to handleSetCandidates.
         */
        public IntentBuilder_ handleSetCandidates() {
            intent_.setAction(ACTION_HANDLE_SET_CANDIDATES);
            return this;
        }

        public IntentBuilder_ handleSetEvidenceCriteria() {
            intent_.setAction(ACTION_HANDLE_SET_EVIDENCE_CRITERIA);
            return this;
        }

        public IntentBuilder_ handleDeleteMessage() {
            intent_.setAction(ACTION_HANDLE_DELETE_MESSAGE);
            return this;
        }

        /**
         * Selects "GetCandidateListForTrainerDB", which is dispatched to handleIndexCandidate
         * rather than to handleGetCandidate.
         */
        public IntentBuilder_ handleIndexCandidate() {
            intent_.setAction(ACTION_HANDLE_INDEX_CANDIDATE);
            return this;
        }

        public IntentBuilder_ handleIndexContactDiaryElement() {
            intent_.setAction(ACTION_HANDLE_INDEX_CONTACT_DIARY_ELEMENT);
            return this;
        }

        /**
         * Selects "SetQueuedConfigDB", the value tested by the last branch of onHandleIntent.
         */
        public IntentBuilder_ handleSetQueuedCofigIntent() {
            intent_.setAction(ACTION_HANDLE_SET_QUEUED_COFIG_INTENT);
            return this;
        }

    }

}
