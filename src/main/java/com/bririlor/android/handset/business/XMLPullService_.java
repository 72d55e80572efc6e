/*
 * Sends work to a service by action string. Callers build an explicit Intent aimed at
 * XMLPullService_ through the IntentBuilder_ chain, where each handle* method stamps one of the 21
 * action constants, and start() passes it to Context.startService. When an intent arrives,
 * onHandleIntent first gives it to the superclass, then compares its action with each constant and
 * calls the matching parameterless handler inherited from XMLPullService. The constants are the
 * only link between the two halves, so a builder method and its dispatch branch must name the same
 * constant.
 */
package com.bririlor.android.handset.business;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Final subclass of XMLPullService that adds action dispatch on top of the inherited handlers,
 * plus a fluent builder for intents that target this class.
 */
public final class XMLPullService_
    extends XMLPullService
{

    /**
     * Action values are compared with case-sensitive String.equals, so a sender must use these
     * exact strings. All 21 values are distinct, so at most one dispatch branch can match; two
     * equal values would leave the later branch unreachable.
     */
    public final static String ACTION_HANDLE_SET_MESSAGES = "SetMessages";
    public final static String ACTION_HANDLE_INDEX_MESSAGES = "GetMessages";
    public final static String ACTION_HANDLE_GET_COURSE_FOR_CANDIDATE = "GetCoursesForCandidate";
    public final static String ACTION_HANDLE_AUTHENTICATE = "Authenticate";
    public final static String ACTION_HANDLE_AUTHENTICATE_QUEUED = "AuthenticateQueued";
    public final static String ACTION_HANDLE_SET_QUEUED_CONTACT_DIARY_ENTRY = "SetQueuedNewContactDiaryEntry";
    public final static String ACTION_HANDLE_GET_NEW_UUID = "GetNewUUID";
    public final static String ACTION_HANDLE_GET_CONFIG = "GetConfig";
    public final static String ACTION_HANDLE_SET_QUEUED_MESSAGES = "SetQueuedMessages";
    public final static String ACTION_HANDLE_GET_QUEUED_CONFIG = "GetQueuedConfig";
    public final static String ACTION_HANDLE_SET_CONTACT_DIARY_ENTRY = "SetNewContactDiaryEntry";
    public final static String ACTION_HANDLE_GET_CANDIDATE_COURSE_PROGRESS = "GetCandidateCourseProgress";
    /**
     * Starts with a lower-case letter, unlike most actions, and only an exact-case match selects
     * handleIndexCorseNodes.
     */
    public final static String ACTION_HANDLE_INDEX_CORSE_NODES = "getCourseNodes";
    public final static String ACTION_HANDLE_GET_REMOTE_URL_INTENT = "GetRemoteURL";
    /**
     * Also starts with a lower-case letter; "GetEvidenceCriteria" would match no branch.
     */
    public final static String ACTION_HANDLE_INDEX_EVIDENCE_CRITERIA = "getEvidenceCriteria";
    public final static String ACTION_HANDLE_SET_EVIDENCE = "SetNewEvidence";
    public final static String ACTION_HANDLE_SET_QUEUED_EVIDENCE = "SetQueuedNewEvidence";
    public final static String ACTION_HANDLE_GET_QUEUED_UUID = "GetQueuedUUID";
    public final static String ACTION_HANDLE_INDEX_COTACT_DIARY = "GetContactDiary";
    public final static String ACTION_HANDLE_INDEX_CANDIDATES_FOR_ASSESSOR = "GetCandidateListForTrainer";
    public final static String ACTION_HANDLE_GET_QUEUED_REMOTE_URL_INTENT = "GetQueuedRemoteURL";

    @Override
    public void onHandleIntent(final Intent intent) {
        // The superclass sees the full intent before any handler runs. Moving this call below the
        // dispatch would change that order.
        super.onHandleIntent(intent);
        // Can be null when the sender set no action. No branch matches in that case, and only the
        // superclass call has any effect.
        final String action = intent.getAction();
        // Putting the constant first keeps a null action from throwing. The check order differs
        // from the declaration order but does not change which handler runs, only how many
        // comparisons happen first.
        if (ACTION_HANDLE_GET_QUEUED_UUID .equals(action)) {
            super.handleGetQueuedUUID();
        } else {
            if (ACTION_HANDLE_GET_NEW_UUID .equals(action)) {
                super.handleGetNewUUID();
            } else {
                if (ACTION_HANDLE_INDEX_CANDIDATES_FOR_ASSESSOR .equals(action)) {
                    super.handleIndexCandidatesForAssessor();
                } else {
                    if (ACTION_HANDLE_GET_COURSE_FOR_CANDIDATE .equals(action)) {
                        super.handleGetCourseForCandidate();
                    } else {
                        if (ACTION_HANDLE_AUTHENTICATE .equals(action)) {
                            super.handleAuthenticate();
                        } else {
                            if (ACTION_HANDLE_GET_QUEUED_CONFIG .equals(action)) {
                                super.handleGetQueuedConfig();
                            } else {
                                if (ACTION_HANDLE_INDEX_EVIDENCE_CRITERIA .equals(action)) {
                                    super.handleIndexEvidenceCriteria();
                                } else {
                                    if (ACTION_HANDLE_GET_CONFIG .equals(action)) {
                                        super.handleGetConfig();
                                    } else {
                                        if (ACTION_HANDLE_INDEX_MESSAGES .equals(action)) {
                                            super.handleIndexMessages();
                                        } else {
                                            if (ACTION_HANDLE_INDEX_CORSE_NODES .equals(action)) {
                                                super.handleIndexCorseNodes();
                                            } else {
                                                if (ACTION_HANDLE_SET_QUEUED_MESSAGES .equals(action)) {
                                                    super.handleSetQueuedMessages();
                                                } else {
                                                    if (ACTION_HANDLE_AUTHENTICATE_QUEUED .equals(action)) {
                                                        super.handleAuthenticateQueued();
                                                    } else {
                                                        if (ACTION_HANDLE_SET_QUEUED_EVIDENCE .equals(action)) {
                                                            super.handleSetQueuedEvidence();
                                                        } else {
                                                            if (ACTION_HANDLE_GET_REMOTE_URL_INTENT.equals(action)) {
                                                                super.handleGetRemoteURLIntent();
                                                            } else {
                                                                if (ACTION_HANDLE_SET_CONTACT_DIARY_ENTRY .equals(action)) {
                                                                    super.handleSetContactDiaryEntry();
                                                                } else {
                                                                    if (ACTION_HANDLE_GET_CANDIDATE_COURSE_PROGRESS.equals(action)) {
                                                                        super.handleGetCandidateCourseProgress();
                                                                    } else {
                                                                        if (ACTION_HANDLE_SET_MESSAGES.equals(action)) {
                                                                            super.handleSetMessages();
                                                                        } else {
                                                                            if (ACTION_HANDLE_SET_QUEUED_CONTACT_DIARY_ENTRY.equals(action)) {
                                                                                super.handleSetQueuedContactDiaryEntry();
                                                                            } else {
                                                                                if (ACTION_HANDLE_INDEX_COTACT_DIARY.equals(action)) {
                                                                                    super.handleIndexCotactDiary();
                                                                                } else {
                                                                                    if (ACTION_HANDLE_SET_EVIDENCE.equals(action)) {
                                                                                        super.handleSetEvidence();
                                                                                    } else {
                                                                                        if (ACTION_HANDLE_GET_QUEUED_REMOTE_URL_INTENT.equals(action)) {
                                                                                            // Last of the 21 comparisons, so this action is
                                                                                            // reached only after 20 failed checks. An unknown
                                                                                            // action falls through here and nothing else
                                                                                            // happens.
                                                                                            super.handleGetQueuedRemoteURLIntent();
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Entry point for callers holding a Context, such as an Activity or the Application. Example:
     * XMLPullService_.intent(ctx).handleGetConfig().start() delivers action "GetConfig" to
     * onHandleIntent.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Variant for support-library fragments. It resolves the host activity at construction time,
     * so the fragment must already be attached.
     */
    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

	/**
	 * Fluent wrapper around one explicit Intent. Each setter returns this for chaining, and
	 * start(), stop() or get() ends the chain.
	 */
	public static class IntentBuilder_ {

        /**
         * Used by start() and stop() to reach the system service calls. In the fragment
         * constructor it comes from getActivity().
         */
        private Context context_;
        /**
         * Created once per builder and changed in place by every chained call.
         */
        private final Intent intent_;
        /**
         * Set only by the fragment constructor and not read by any method shown here.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            // An explicit component target, so the intent reaches XMLPullService_ regardless of
            // its action.
            intent_ = new Intent(context, XMLPullService_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            // getActivity() returns null for a detached fragment. context_ would then be null, and
            // start() or stop() would throw.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, XMLPullService_.class);
        }

        /**
         * Returns the live Intent, not a copy, so builder calls made afterwards still change it.
         */
        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces the whole flag set rather than adding to it, so calling flags(a) then
         * flags(b) leaves only b.
         */
        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * Returns startService's result, which Android makes null when no matching service
         * component exists.
         */
        public ComponentName start() {
            return context_.startService(intent_);
        }

        /**
         * Returns whether a running instance of the service was stopped.
         */
        public boolean stop() {
            return context_.stopService(intent_);
        }

        /**
         * Each handle* method overwrites the action, so only the last one in a chain counts. For
         * example, handleGetQueuedUUID().handleGetNewUUID() sends "GetNewUUID" and triggers only
         * handleGetNewUUID.
         */
        public IntentBuilder_ handleGetQueuedUUID() {
            intent_.setAction(ACTION_HANDLE_GET_QUEUED_UUID);
            return this;
        }

        public IntentBuilder_ handleGetNewUUID() {
            intent_.setAction(ACTION_HANDLE_GET_NEW_UUID);
            return this;
        }

        public IntentBuilder_ handleIndexCandidatesForAssessor() {
            intent_.setAction(ACTION_HANDLE_INDEX_CANDIDATES_FOR_ASSESSOR);
            return this;
        }

        public IntentBuilder_ handleGetCourseForCandidate() {
            intent_.setAction(ACTION_HANDLE_GET_COURSE_FOR_CANDIDATE);
            return this;
        }

        public IntentBuilder_ handleAuthenticate() {
            intent_.setAction(ACTION_HANDLE_AUTHENTICATE);
            return this;
        }

        public IntentBuilder_ handleGetQueuedConfig() {
            intent_.setAction(ACTION_HANDLE_GET_QUEUED_CONFIG);
            return this;
        }

        public IntentBuilder_ handleIndexEvidenceCriteria() {
            intent_.setAction(ACTION_HANDLE_INDEX_EVIDENCE_CRITERIA);
            return this;
        }

        public IntentBuilder_ handleGetConfig() {
            intent_.setAction(ACTION_HANDLE_GET_CONFIG);
            return this;
        }

        public IntentBuilder_ handleIndexMessages() {
            intent_.setAction(ACTION_HANDLE_INDEX_MESSAGES);
            return this;
        }

        public IntentBuilder_ handleIndexCorseNodes() {
            intent_.setAction(ACTION_HANDLE_INDEX_CORSE_NODES);
            return this;
        }

        public IntentBuilder_ handleSetQueuedMessages() {
            intent_.setAction(ACTION_HANDLE_SET_QUEUED_MESSAGES);
            return this;
        }

        public IntentBuilder_ handleAuthenticateQueued() {
            intent_.setAction(ACTION_HANDLE_AUTHENTICATE_QUEUED);
            return this;
        }

        public IntentBuilder_ handleSetQueuedEvidence() {
            intent_.setAction(ACTION_HANDLE_SET_QUEUED_EVIDENCE);
            return this;
        }

        public IntentBuilder_ handleGetRemoteURLIntent() {
            intent_.setAction(ACTION_HANDLE_GET_REMOTE_URL_INTENT);
            return this;
        }

        public IntentBuilder_ handleSetContactDiaryEntry() {
            intent_.setAction(ACTION_HANDLE_SET_CONTACT_DIARY_ENTRY);
            return this;
        }

        public IntentBuilder_ handleGetCandidateCourseProgress() {
            intent_.setAction(ACTION_HANDLE_GET_CANDIDATE_COURSE_PROGRESS);
            return this;
        }

        public IntentBuilder_ handleSetMessages() {
            intent_.setAction(ACTION_HANDLE_SET_MESSAGES);
            return this;
        }

        public IntentBuilder_ handleSetQueuedContactDiaryEntry() {
            intent_.setAction(ACTION_HANDLE_SET_QUEUED_CONTACT_DIARY_ENTRY);
            return this;
        }

        public IntentBuilder_ handleIndexCotactDiary() {
            intent_.setAction(ACTION_HANDLE_INDEX_COTACT_DIARY);
            return this;
        }

        public IntentBuilder_ handleSetEvidence() {
            intent_.setAction(ACTION_HANDLE_SET_EVIDENCE);
            return this;
        }

        /**
         * Pairs with the final dispatch branch. Adding a new action needs three matching parts: a
         * constant, a setter like this one, and an equals branch in onHandleIntent.
         */
        public IntentBuilder_ handleGetQueuedRemoteURLIntent() {
            intent_.setAction(ACTION_HANDLE_GET_QUEUED_REMOTE_URL_INTENT);
            return this;
        }

  }

}
