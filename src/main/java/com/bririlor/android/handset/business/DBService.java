/*
 * Stores and reads the handset's local SQLite data through ORMLite DAOs, with one handler per
 * intent action covering logins, configuration types, candidates, course trees, evidence,
 * messages, diary entries, notes and pins. Each handler reads the extras of the intent being
 * handled, usually the owning user or identity under "package" and the payload under
 * "responseParcel". It runs its queries, stamps time3 and mostly answers with a local broadcast
 * carrying the result in "responseParcel". Writes are upserts: an existing row is found by owner
 * plus a uuid or type, its id is copied onto the incoming object, and createOrUpdate then updates
 * instead of inserting.
 */
package com.bririlor.android.handset.business;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.bririlor.android.handset.controller.response.BaseResponseVO;
import com.bririlor.android.handset.controller.response.GetCandidateNoteResponseVO;
import com.bririlor.android.handset.controller.response.GetCandidatePinResponseVO;
import com.bririlor.android.handset.controller.response.GetConfigResponseVO;
import com.bririlor.android.handset.controller.response.GetCountResponseVO;
import com.bririlor.android.handset.controller.response.GetCourseProgressResponseVO;
import com.bririlor.android.handset.controller.response.GetEvidenceCountsResponseVO;
import com.bririlor.android.handset.controller.response.IndexAddressbookResponseVO;
import com.bririlor.android.handset.controller.response.IndexCandidateResponseVO;
import com.bririlor.android.handset.controller.response.IndexContactDiaryResponseVO;
import com.bririlor.android.handset.controller.response.IndexContactDiaryTypeResponseVO;
import com.bririlor.android.handset.controller.response.IndexCourseNodeResponseVO;
import com.bririlor.android.handset.controller.response.IndexCourseResponseVO;
import com.bririlor.android.handset.controller.response.IndexCourseTemplateResponseVO;
import com.bririlor.android.handset.controller.response.IndexEvidenceCriteriaResponseVO;
import com.bririlor.android.handset.controller.response.IndexEvidenceResponseVO;
import com.bririlor.android.handset.controller.response.IndexEvidenceTypeResponseVO;
import com.bririlor.android.handset.controller.response.IndexMessageResponseVO;
import com.bririlor.android.handset.controller.response.SetNewEvidenceResponseVO;
import com.bririlor.android.handset.vo.ContactDiaryEntryTypeVO;
import com.bririlor.android.handset.vo.ContactDiaryEntryVO;
import com.bririlor.android.handset.vo.CourseNodeVO;
import com.bririlor.android.handset.vo.EvidenceTypeVO;
import com.bririlor.android.handset.vo.EvidenceVO;
import com.bririlor.android.handset.vo.MessageVO;
import com.bririlor.android.handset.vo.courseTemplate.ChapterVO;
import com.bririlor.android.handset.vo.courseTemplate.CourseTemplateVO;
import com.bririlor.android.handset.vo.courseTemplate.CriteriaVO;
import com.bririlor.android.handset.vo.courseTemplate.ElementVO;
import com.bririlor.android.handset.vo.courseTemplate.HeaderVO;
import com.bririlor.android.handset.vo.courseTemplate.UnitVO;
import com.bririlor.android.handset.vo.user.CredentialsVO;
import com.bririlor.android.handset.vo.user.IdentityVO;
import com.bririlor.android.handset.vo.user.MemberVO;
import com.bririlor.android.handset.vo.user.UserGroupPinVO;
import com.bririlor.android.handset.vo.user.UserNoteVO;
import com.bririlor.android.handset.vo.user.UserVO;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;

@EIntentService
public class DBService extends OrmLiteBaseIntentService {

	/**
	 * Passed to the base class constructor below as the service name.
	 */
	public static final String TAG = DBService.class.getSimpleName();

	/**
	 * Each string is both the intent action that routes a request to its handler and, for most
	 * handlers, the action of the reply broadcast, so a receiver registered for a request's action
	 * is the one that hears its answer.
	 */
	public static final String ACTION_INDICATEPROGRESS = "indicateProgress";
	public static final String ACTION_GETAUTHENTICATION = "GetAuthenticateDB";
	public static final String ACTION_SETAUTHENTICATION = "SetAuthenticateDB";
	public static final String ACTION_GETCONFIG = "GetConfigDB";
	public static final String ACTION_SETCONFIG = "SetConfigDB";
	public static final String ACTION_INDEXMESSAGE = "GetMessagesDB";
	public static final String ACTION_SETMESSAGES = "SetMessagesDB";
	public static final String ACTION_GETMESSAGESCOUNT = "GetMessagesCountDB";
	public static final String ACTION_SETMESSAGE = "SetMessageDB";
	public static final String ACTION_DELETEMESSAGE = "DeleteMessageDB";
	public static final String ACTION_INDEXEVIDENCECRITERIA = "getEvidenceCriteriaDB";
	public static final String ACTION_INDEXEVIDENCETYPE = "getEvidenceTypesDB";
	public static final String ACTION_DELETECOURSENODES = "deleteCourseNodesDB";
	public static final String ACTION_SETCOURSENODES = "setCourseNodesDB";
	public static final String ACTION_DELETEEVIDENCECRITERIAS = "deleteEvidenceCriteriasDB";
	public static final String ACTION_SETEVIDENCECRITERIAS = "setEvidenceCriteriasDB";
	public static final String ACTION_INDEXEVIDENCE = "indexEvidenceDB";
	public static final String ACTION_INDEXEVOBSMIX = "indexEvObsMixDB";
	public static final String ACTION_INDEXOBSERVATION = "indexObservationDB";
	public static final String ACTION_GETCANDIDATECOUNT = "GetCandidateCountDB";
	public static final String ACTION_INDEXCANDIDATE = "GetCandidateListForTrainerDB";
	public static final String ACTION_GETCANDIDATE = "GetCandidateDB";
	public static final String ACTION_INDEXCOURSE = "GetCoursesForCandidateDB";
	public static final String ACTION_SETCANDIDATES = "SetCandidateListForTrainerDB";
	public static final String ACTION_SETCOURSES = "SetCoursesForCandidateDB";
	public static final String ACTION_SETCOURSEPROGRESS = "SetCandidateCourseProgressDB";
	public static final String ACTION_INDEXCONTACTDIARYTYPE = "GetContactDiaryTypesDB";
	public static final String ACTION_INDEXCONTACTDIARY = "GetContactDiaryDB";
	public static final String ACTION_GETCONTACTDIARYCOUNT = "GetContactDiaryCountDB";
	public static final String ACTION_SETCONTACTDIARYETRIES = "SetContactDiaryEntriesDB";
	public static final String ACTION_SETNEWCONTACTDIARYENTRY = "SetNewContactDiaryEntryDB";
	public static final String ACTION_SETCONTACTDIARYENTRY = "SetContactDiaryEntryDB";
	public static final String ACTION_DELETECONTACTDIARYENTRY = "DeleteContactDiaryEntryDB";
	public static final String ACTION_GETCONTACTDIARYELEMENTCOUNT = "getContactDiaryElementCountDB";
	public static final String ACTION_INDEXCONTACTDIARYELEMENT = "GetContactDiaryElementsDB";

	public static final String ACTION_GETEVIDENCECRITERIACOUNT = "getEvidenceCriteriaCountDB";
	public static final String ACTION_GETEVIDENCESUMMARYCOUNT = "EvidenceSummaryCountDB";
	public static final String ACTION_INDEXEVIDENCESUMMARY = "IndexEvidenceSummaryDB";
	public static final String ACTION_SETNEWEVIDENCE = "setNewEvidenceDB";
	public static final String ACTION_SETEVIDENCE = "setEvidenceDB";
	public static final String ACTION_DELETEEVIDENCE = "deleteEvidenceDB";
	/**
	 * Has the same value as ACTION_SETMESSAGES, so an intent built with this constant is routed to
	 * handleSetMessages, and a receiver registered for it also hears that handler's reply.
	 */
	public static final String ACTION_GETMESSAGES = "SetMessagesDB";
	/**
	 * The queued actions reuse the plain handlers. The handlers that reply under
	 * intent.getAction() therefore answer under the queued action string, which lets a receiver
	 * tell a queued replay apart from a normal call.
	 */
	public static final String ACTION_GETQUEUED_CANDIDATE = "GetCandidateQueuedDB";
	public static final String ACTION_SETQUEUED_MESSAGE = "SetQueuedMessageDB";
	public static final String ACTION_SETQUEUED_EVIDENCE = "setQueuedEvidenceDB";
	public static final String ACTION_SETQUEUED_NEWEVIDENCE = "setQueuedNewEvidenceDB";
	public static final String ACTION_SETQUEUED_CONTACTDIARYENTRY = "SetQueuedContactDiaryEntryDB";
	public static final String ACTION_SETQUEUED_AUTHENTICATION = "SetQueuedAuthenticateDB";
	public static final String ACTION_SETQUEUED_CONFIG = "SetQueuedConfigDB";
	public static final String ACTION_INDEXQUEUED_MESSAGES = "IndexQueuedMessagesDB";
	public static final String ACTION_INDEXQUEUED_CONTACTDIARYENTRY = "IndexQueuedContactDiaryEntryDB";
	public static final String ACTION_INDEXQUEUED_EVOBSMIX = "IndexQueuedEvObsMixDB";
	public static final String ACTION_INDEXADDRESSBOOK = "GetAddressbookDB";
	public static final String ACTION_SETCANDIDATENOTE = "SetCandidateNoteDB";
	public static final String ACTION_GETCANDIDATENOTE = "GetCandidateNoteDB";
	public static final String ACTION_ALTERCANDIDATEPIN = "AlterCandidatePinDB";
	public static final String ACTION_GETCANDIDATEPIN = "GetCandidatePinDB";
	public static final String ACTION_INDEXPINGROUPS = "GetPinGroupsDB";
	public static final String ACTION_INDEXPINEDCANDIDATES = "GetPinedCandidatesDB";
	

	/**
	 * Each handler sets time3 when its database work ends; finish reports time3 minus time1 in
	 * seconds and time4 minus time3 in milliseconds.
	 */
	protected long time1, time2, time3, time4;
	/**
	 * Holds the result of the most recent createOrUpdate made by any handler, including those
	 * inside transactions, so after a batch it only describes the last row written.
	 */
	protected Dao.CreateOrUpdateStatus status = null;

	public DBService() {
		super(TAG);
	}

	/**
	 * Finds the local user whose credentials row matches the given username, instance and password
	 * hash. Replies with that user, or with a null extra when no row matches or the query fails.
	 */
	@ServiceAction(ACTION_GETAUTHENTICATION)
	protected void handleGetAuthenticateUserIntent() {
		CredentialsVO cred = null;
		cred = intent.getParcelableExtra("package");
		UserVO user = null;

		try {
			QueryBuilder<CredentialsVO, Integer> credQueryBuilder = getHelper().getCredentialsVoDao().queryBuilder();
			// Only id is selected because this builder is the join side of the user query; its
			// conditions are merged into the user query's WHERE. LIKE without wildcards matches
			// the whole value, case-insensitively for ASCII in SQLite, and a % or _ inside a
			// stored name or hash acts as a wildcard.
			credQueryBuilder.selectColumns("id").where()
					.like("szUsername", cred.getSzUsername()).and().like("szInstance", cred.getSzInstance()).and()
					.like("passwordHash", cred.getPswdHash());
			credQueryBuilder.orderBy("id", false);

			QueryBuilder<UserVO, Integer> usrQueryBuilder = getHelper().getUserVoDao().queryBuilder();
			// The left join links users to credentials through the foreign field between the two
			// types; queryForFirst then gives the first user whose credentials meet all three
			// conditions, or null.
			usrQueryBuilder.leftJoin(credQueryBuilder);
			user = usrQueryBuilder.queryForFirst();
			
			// The found user is given the caller's credentials object, so the reply carries the
			// credentials as sent, including the hash, rather than a reloaded row.
			if (user!=null)			
				user.setCredentials(cred);
		} catch (SQLException e) {
			errorHandle(ACTION_GETAUTHENTICATION, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_GETAUTHENTICATION).putExtra("responseParcel", user));
	}


	/**
	 * Upserts the credentials first and the user second, because the user row is found by
	 * credentialsID, which is only known once the credentials row has been matched or inserted.
	 * The reply goes out under the action of the handled intent, so the queued variant answers
	 * under its own action.
	 */
	@ServiceAction(ACTION_SETAUTHENTICATION)
	protected void handleSetAuthenticateUser() {
		UserVO user = intent.getParcelableExtra("package");
		try {
			Dao<CredentialsVO, Integer> mCredentialsVoDao = getHelper().getCredentialsVoDao();
			QueryBuilder<CredentialsVO, Integer> credQueryBuilder = mCredentialsVoDao.queryBuilder();
			// Credentials are matched by username and instance only, not by hash, so a changed
			// password updates the existing row instead of adding a second one.
			credQueryBuilder.selectColumns("id").where()
					.like("szUsername", user.getCredentials().getSzUsername()).and()
					.like("szInstance", user.getCredentials().getSzInstance());
			credQueryBuilder.orderBy("id", false);

			CredentialsVO credDB = credQueryBuilder.queryForFirst();
			if (credDB != null) {
				// Copying the stored id makes createOrUpdate update that row; without it every
				// login with the same username and instance would insert a duplicate credentials
				// row.
				user.getCredentials().setDBid(credDB.getDBid());
			}
			// After this call the credentials object carries a database id, either the copied one
			// or the one generated on insert, which the user lookup below depends on.
			status = mCredentialsVoDao.createOrUpdate(user.getCredentials());
		} catch (SQLException e) {
			errorHandle(intent.getAction(), e);
		}

		try {

			Dao<UserVO, Integer> mUserVoDao = getHelper().getUserVoDao();
			QueryBuilder<UserVO, Integer> usrQueryBuilder = mUserVoDao.queryBuilder();
			// The user row is tied to its credentials row by id, so one credentials row maps to
			// one user row; the newest matching id wins if several exist.
			usrQueryBuilder.selectColumns("id").where().eq("credentialsID", user.getCredentials().getDBid());

			usrQueryBuilder.orderBy("id", false);

			UserVO usrDB = usrQueryBuilder.queryForFirst();
			if (usrDB != null) {
				user.setDBid(usrDB.getDBid());
			}
			// The user is written with the same copy-the-id rule, so a repeated login updates the
			// stored user in place.
			status = mUserVoDao.createOrUpdate(user);
		} catch (SQLException e) {
			errorHandle(intent.getAction(), e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(intent.getAction()).putExtra("responseParcel", user));
	}

	/**
	 * Returns the evidence types and contact-diary entry types owned by the user. The two reads
	 * sit in separate try blocks, so if one fails the reply still carries the other list, with the
	 * failed one left unset.
	 */
	@ServiceAction(ACTION_GETCONFIG)
	protected void handleGetCofigIntent() {
		UserVO user = intent.getParcelableExtra("package");
		GetConfigResponseVO responseVO = new GetConfigResponseVO();

		// EvidenceTypes
		try {
			Dao<EvidenceTypeVO, Integer> mEvidenceTypeVoDao = getHelper().getEvidenceTypeDao();
			responseVO.setEvidencetypeslist(mEvidenceTypeVoDao.queryForEq("ownerID", user.getDBid()));
		} catch (SQLException e) {
			errorHandle(ACTION_GETCONFIG, e);
		}

		// ContactDiaryEntryTypes
		try {
			Dao<ContactDiaryEntryTypeVO, Integer> mContactDiaryEntryTypeVoDao = getHelper().getContactDiaryEntryTypeVoDao();
			responseVO.setContactdiaryentrytypeslist(mContactDiaryEntryTypeVoDao.queryForEq("ownerID", user.getDBid()));
		} catch (SQLException e) {
			errorHandle(ACTION_GETCONFIG, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_GETCONFIG).putExtra("getConfigResponseParcel", responseVO));
	}

	/**
	 * Writes both type lists of the received configuration for the user, matching stored rows by
	 * ownerID and intType so repeated syncs update rows rather than duplicate them. This handler
	 * sends no reply broadcast.
	 */
	@ServiceAction(ACTION_SETCONFIG)
	protected void handleSetCofigIntent() {
		UserVO user = intent.getParcelableExtra("package");
		GetConfigResponseVO responseVO = intent.getParcelableExtra("getConfigResponseParcel");

		// EvidenceTypes

		try {
			Dao<EvidenceTypeVO, Integer> mEvidenceTypeVoDao = getHelper().getEvidenceTypeDao();
			QueryBuilder<EvidenceTypeVO, Integer> evidenceTypeQueryBuilder = mEvidenceTypeVoDao.queryBuilder();
			// Columns and ordering are set once outside the loop. Each iteration calls where()
			// again, which in ORMLite starts a new Where and replaces the previous one, so each
			// lookup sees only the current type's owner and intType.
			evidenceTypeQueryBuilder.selectColumns("id");
			evidenceTypeQueryBuilder.orderBy("id", false);

			// Walks the list from its last item to its first, so among rows that are new the last
			// list item is inserted first.
			for (int i = responseVO.getEvidencetypeslist().size() - 1; i > -1; i--) {
				evidenceTypeQueryBuilder.where().eq("ownerID", user.getDBid()).and().like("intType", responseVO.getEvidencetypeslist().get(i).getIntType());

				EvidenceTypeVO evTypeDB = evidenceTypeQueryBuilder.queryForFirst();
				if (evTypeDB != null) {
					// A stored row with the same owner and intType lends its id, turning the write
					// below into an update of that row.
					responseVO.getEvidencetypeslist().get(i).setDBid(evTypeDB.getDBid());
				}
				status = mEvidenceTypeVoDao.createOrUpdate(responseVO.getEvidencetypeslist().get(i));
			}
		} catch (SQLException e) {
			errorHandle(intent.getAction(), e);
		}
		// ContactDiaryEntryTypes

		try {
			Dao<ContactDiaryEntryTypeVO, Integer> mContactDiaryEntryTypeVoDao = getHelper().getContactDiaryEntryTypeVoDao();
			QueryBuilder<ContactDiaryEntryTypeVO, Integer> cntcTypeQueryBuilder = mContactDiaryEntryTypeVoDao.queryBuilder();
			cntcTypeQueryBuilder.selectColumns("id");
			cntcTypeQueryBuilder.orderBy("id", false);

			// Same copy-the-id upsert as the evidence types, keyed on owner and intType, again
			// walking the list from the end.
			for (int i = responseVO.getContactdiaryentrytypeslist().size() - 1; i > -1; i--) {
				cntcTypeQueryBuilder.where().eq("ownerID", user.getDBid()).and()
						.like("intType", responseVO.getContactdiaryentrytypeslist().get(i).getIntType());
				ContactDiaryEntryTypeVO cntcTypeDB = cntcTypeQueryBuilder.queryForFirst();
				if (cntcTypeDB != null) {
					responseVO.getContactdiaryentrytypeslist().get(i).setDBid(cntcTypeDB.getDBid());
				}
				status = mContactDiaryEntryTypeVoDao.createOrUpdate(responseVO.getContactdiaryentrytypeslist().get(i));
			}
		} catch (SQLException e) {
			errorHandle(intent.getAction(), e);
		}

		time3 = System.currentTimeMillis();
	}

	/**
	 * Lists the user's evidence types sorted by intType ascending, as one list under
	 * "responseParcel".
	 */
	@ServiceAction(ACTION_INDEXEVIDENCETYPE)
	protected void handleIndexEvidenceType() {
		UserVO user = intent.getParcelableExtra("package");
		IndexEvidenceTypeResponseVO responseVO = new IndexEvidenceTypeResponseVO();

		// EvidenceTypes
		try {
			Dao<EvidenceTypeVO, Integer> mEvidenceTypeVoDao = getHelper().getEvidenceTypeDao();
			QueryBuilder<EvidenceTypeVO, Integer> etQueryBuilder = mEvidenceTypeVoDao.queryBuilder();
			etQueryBuilder.where().eq("ownerID", user.getDBid());
			etQueryBuilder.orderBy("intType", true);
			responseVO.setEvidencetypeslist(etQueryBuilder.query());
		} catch (SQLException e) {
			errorHandle(ACTION_GETCONFIG, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INDEXEVIDENCETYPE).putExtra("responseParcel", responseVO));
	}

	/**
	 * Rebuilds the part of the course template visible to one identity. Five raw queries fetch one
	 * level each, chapters, units, elements, headers and criteria, over identical joins and
	 * filters; the rows are then linked into a list of chapters from the bottom up. If any query
	 * fails, the reply carries no chapter list.
	 */
	@ServiceAction(ACTION_INDEXEVIDENCECRITERIA)
	protected void handleIndexEvidenceCriteria() {
		IdentityVO identity = null;
		identity = intent.getParcelableExtra("package");
		IndexEvidenceCriteriaResponseVO responseVO = new IndexEvidenceCriteriaResponseVO();

		try {
			// get chapters
			Dao<ChapterVO, Integer> mChapterVoDao = getHelper().getChapterVoDao();
			// The joins run from the identity to its course template, matched by uuid and owner,
			// to the identity's course nodes and down the template levels by ownerID. A row
			// survives only when a course node either has one of the listed status codes together
			// with the criteria title test, or meets one of the two assessment-type conditions,
			// and when that node's uuidTemplateNode matches the element's uuid or its uuidparent.
			GenericRawResults<ChapterVO> rawChapterResults = mChapterVoDao
					.queryRaw("SELECT DISTINCT"
                            + "                _ch.szchapterlabel"
                            + "                ,_ch.ownerID"
                            + "                ,_ch.intPosition"
                            + "                ,_ch.id"
                            + " FROM identity _id"
                            + " "
                            + "    LEFT JOIN"
                            + "        courseTemplate _ct ON (_id.uuidCourseTemplate LIKE _ct.uuid AND _id.id == _ct.ownerID)"
                            + " LEFT JOIN"
                            + "    courseNode _cn ON (_id.id == _cn.ownerID)"
                            + " LEFT JOIN"
                            + "    chapter _ch ON (_ct.id == _ch.ownerID)"
                            + " LEFT JOIN"
                            + "     unit _ut ON (_ch.id == _ut.ownerID)"
                            + " LEFT JOIN"
                            + "     element _el ON (_ut.id == _el.ownerID)"
                            + " LEFT JOIN"
                            + "     header _hr ON (_el.id == _hr.ownerID)"
                            + " LEFT JOIN"
                            + "     criteria _cr ON (_hr.id == _cr.ownerID)"
                            + " "
                            + "    WHERE _id.id == ?"
                            + " "
                            + "        AND ( "
                            + "                (                 "
                            + "                   _cn.intStatusCodeID in (10010, 10020, 10040, 10045) "
                            + "                   AND "
                            + "                    _cr.title NOT LIKE \"\""
                            + "                   )"
                            + "               OR"
                            + "               ("
                            + "                   (_cn.intAsmtTypeId == 30300 AND _cn.blnReleasedToCandidate == 1)"
                            + "                   OR "
                            + "                   (_cn.intAsmtTypeId == 30100 AND _cn.intStatusCodeID in (10010, 10020, 10040, 10045))"
                            + "               )"
                            + "       )" 
							+ "        AND (_cn.uuidTemplateNode LIKE _el.uuid"
                            + "               OR _cn.uuidTemplateNode LIKE _el.uuidparent"
                            + "       )"
							+ " ORDER BY _ch.id,_ch.intPosition, _ut.id, _el.id, _cr.id, _cr.'index'", ChapterVO.RawRowMapper(),
							String.valueOf(identity.getDBid()));

			// get unit
			Dao<UnitVO, Integer> mUnitVoDao = getHelper().getUnitVoDao();
			// Same joins and filters as the chapter query, selecting unit columns; DISTINCT
			// collapses the repeats that the lower levels produce, so each unit normally arrives
			// once.
			GenericRawResults<UnitVO> rawUnitResults = mUnitVoDao
					.queryRaw("SELECT DISTINCT"
                            + "                _ut.uuid"
                            + "                ,_ut.szunitname"
                            + "                ,_ut.ownerID"
                            + "                ,_ut.intunit"
                            + "                ,_ut.id"
                            + "                ,_ut.blnMandatory"
                            + "                ,_ut.blnEnableReleaseRecall"
                            + " FROM identity _id"
                            + " "
                            + "    LEFT JOIN"
                            + "        courseTemplate _ct ON (_id.uuidCourseTemplate LIKE _ct.uuid AND _id.id == _ct.ownerID)"
                            + " LEFT JOIN"
                            + "    courseNode _cn ON (_id.id == _cn.ownerID)"
                            + " LEFT JOIN"
                            + "    chapter _ch ON (_ct.id == _ch.ownerID)"
                            + " LEFT JOIN"
                            + "     unit _ut ON (_ch.id == _ut.ownerID)"
                            + " LEFT JOIN"
                            + "     element _el ON (_ut.id == _el.ownerID)"
                            + " LEFT JOIN"
                            + "     header _hr ON (_el.id == _hr.ownerID)"
                            + " LEFT JOIN"
                            + "     criteria _cr ON (_hr.id == _cr.ownerID)"
                            + " "
                            + "    WHERE _id.id == ?"
                            + " "
                            + "        AND ( "
                            + "                (                 "
                            + "                   _cn.intStatusCodeID in (10010, 10020, 10040, 10045) "
                            + "                   AND "
                            + "                   _cr.title NOT LIKE \"\""
                            + "                   )"
                            + "               OR"
                            + "               ("
                            + "                   (_cn.intAsmtTypeId == 30300 AND _cn.blnReleasedToCandidate == 1)"
                            + "                   OR "
                            + "                   (_cn.intAsmtTypeId == 30100 AND _cn.intStatusCodeID in (10010, 10020, 10040, 10045))"
                            + "               )"
                            + "       )" 
							+ "        AND (_cn.uuidTemplateNode LIKE _el.uuid"
                            + "               OR _cn.uuidTemplateNode LIKE _el.uuidparent"
                            + "       )"
							+ " ORDER BY _ch.id,_ch.intPosition, _ut.id, _el.id, _cr.id, _cr.'index'", UnitVO.RawRowMapper(),
							String.valueOf(identity.getDBid()));

			// get element
			Dao<ElementVO, Integer> mElementVoDao = getHelper().getElementVoDao();
			// Also selects the matching node's uuidNode and intAsmtTypeId, so DISTINCT keeps one
			// row per pair of element and matching course node; an element matched by two nodes,
			// say by its own uuid and by its parent's, comes back twice with different node
			// columns.
			GenericRawResults<ElementVO> rawElementResults = mElementVoDao
					.queryRaw("SELECT DISTINCT"
                            + "                _el.uuidparent"
                            + "                ,_el.intelement"
                            + "                ,_el.ownerID"
                            + "                ,_el.properties"
                            + "                ,_el.uuid"
                            + "                ,_el.szelementname"
                            + "                ,_el.id"
                            + "                ,_cn.uuidNode"
                            + "                ,_cn.intAsmtTypeId"
                            + " FROM identity _id"
                            + " "
                            + "    LEFT JOIN"
                            + "        courseTemplate _ct ON (_id.uuidCourseTemplate LIKE _ct.uuid AND _id.id == _ct.ownerID)"
                            + " LEFT JOIN"
                            + "    courseNode _cn ON (_id.id == _cn.ownerID)"
                            + " LEFT JOIN"
                            + "    chapter _ch ON (_ct.id == _ch.ownerID)"
                            + " LEFT JOIN"
                            + "     unit _ut ON (_ch.id == _ut.ownerID)"
                            + " LEFT JOIN"
                            + "     element _el ON (_ut.id == _el.ownerID)"
                            + " LEFT JOIN"
                            + "     header _hr ON (_el.id == _hr.ownerID)"
                            + " LEFT JOIN"
                            + "     criteria _cr ON (_hr.id == _cr.ownerID)"
                            + " "
                            + "    WHERE _id.id == ?"
                            + " "
                            + "        AND ( "
                            + "                (                 "
                            + "                   _cn.intStatusCodeID in (10010, 10020, 10040, 10045) "
                            + "                   AND "
                            + "                   _cr.title NOT LIKE \"\""
                            + "                   )"
                            + "               OR"
                            + "               ("
                            + "                   (_cn.intAsmtTypeId == 30300 AND _cn.blnReleasedToCandidate == 1)"
                            + "                   OR "
                            + "                   (_cn.intAsmtTypeId == 30100 AND _cn.intStatusCodeID in (10010, 10020, 10040, 10045))"
                            + "               )"
                            + "       )" 
							+ "        AND (_cn.uuidTemplateNode LIKE _el.uuid"
                            + "               OR _cn.uuidTemplateNode LIKE _el.uuidparent"
                            + "       )"
							+ " ORDER BY _ch.id,_ch.intPosition, _ut.id, _el.id, _cr.id, _cr.'index'", ElementVO.RawRowMapper(),
							String.valueOf(identity.getDBid()));

			// get header
			Dao<HeaderVO, Integer> mHeaderVoDao = getHelper().getHeaderVoDao();
			// Adds _hr.id NOT NULL so that elements without headers, for which the left join
			// yields null header columns, produce no header rows.
			GenericRawResults<HeaderVO> rawHeaderResults = mHeaderVoDao
					.queryRaw("SELECT DISTINCT "
                            + "                _hr.title"
                            + "                ,_hr.ownerID"
                            + "                ,_hr.id"
                            + " FROM identity _id"
                            + " "
                            + "    LEFT JOIN"
                            + "        courseTemplate _ct ON (_id.uuidCourseTemplate LIKE _ct.uuid AND _id.id == _ct.ownerID)"
                            + " LEFT JOIN"
                            + "    courseNode _cn ON (_id.id == _cn.ownerID)"
                            + " LEFT JOIN"
                            + "    chapter _ch ON (_ct.id == _ch.ownerID)"
                            + " LEFT JOIN"
                            + "     unit _ut ON (_ch.id == _ut.ownerID)"
                            + " LEFT JOIN"
                            + "     element _el ON (_ut.id == _el.ownerID)"
                            + " LEFT JOIN"
                            + "     header _hr ON (_el.id == _hr.ownerID)"
                            + " LEFT JOIN"
                            + "     criteria _cr ON (_hr.id == _cr.ownerID)"
                            + " "
                            + "    WHERE _id.id == ?"
                            + " "
                            + "        AND ( "
                            + "                (                 "
                            + "                   _cn.intStatusCodeID in (10010, 10020, 10040, 10045) "
                            + "                   AND "
                            + "                   _cr.title NOT LIKE \"\""
                            + "                   )"
                            + "               OR"
                            + "               ("
                            + "                   (_cn.intAsmtTypeId == 30300 AND _cn.blnReleasedToCandidate == 1)"
                            + "                   OR "
                            + "                   (_cn.intAsmtTypeId == 30100 AND _cn.intStatusCodeID in (10010, 10020, 10040, 10045))"
                            + "               )"
                            + "       )" 
							+ "        AND (_cn.uuidTemplateNode LIKE _el.uuid"
                            + "               OR _cn.uuidTemplateNode LIKE _el.uuidparent"
                            + "       )" 
							+ " AND _hr.id NOT NULL"
                            + " ORDER BY _ch.id,_ch.intPosition, _ut.id, _el.id, _cr.id, _cr.'index'", HeaderVO.RawRowMapper(),
							String.valueOf(identity.getDBid()));

			// get criteria
			Dao<CriteriaVO, Integer> mCriteriaVoDao = getHelper().getCriteriaVoDao();
			// Carries the same header requirement, so criteria are only fetched below an existing
			// header; for a header without criteria the left join still yields a row whose
			// criteria columns are null.
			GenericRawResults<CriteriaVO> rawCriteriaResults = mCriteriaVoDao
					.queryRaw("SELECT DISTINCT "
                            + "                _cr.title"
                            + "                ,_cr.'index'"
                            + "                ,_cr.ownerID"
                            + "                ,_cr.id"
                            + " FROM identity _id"
                            + " "
                            + "    LEFT JOIN"
                            + "        courseTemplate _ct ON (_id.uuidCourseTemplate LIKE _ct.uuid AND _id.id == _ct.ownerID)"
                            + " LEFT JOIN"
                            + "    courseNode _cn ON (_id.id == _cn.ownerID)"
                            + " LEFT JOIN"
                            + "    chapter _ch ON (_ct.id == _ch.ownerID)"
                            + " LEFT JOIN"
                            + "     unit _ut ON (_ch.id == _ut.ownerID)"
                            + " LEFT JOIN"
                            + "     element _el ON (_ut.id == _el.ownerID)"
                            + " LEFT JOIN"
                            + "     header _hr ON (_el.id == _hr.ownerID)"
                            + " LEFT JOIN"
                            + "     criteria _cr ON (_hr.id == _cr.ownerID)"
                            + " "
                            + "    WHERE _id.id == ?"
                            + " "
                            + "        AND ( "
                            + "                (                 "
                            + "                   _cn.intStatusCodeID in (10010, 10020, 10040, 10045) "
                            + "                   AND "
                            + "                   _cr.title NOT LIKE \"\""
                            + "                   )"
                            + "               OR"
                            + "               ("
                            + "                   (_cn.intAsmtTypeId == 30300 AND _cn.blnReleasedToCandidate == 1)"
                            + "                   OR "
                            + "                   (_cn.intAsmtTypeId == 30100 AND _cn.intStatusCodeID in (10010, 10020, 10040, 10045))"
                            + "               )"
                            + "       )" 
							+ "        AND (_cn.uuidTemplateNode LIKE _el.uuid"
                            + "               OR _cn.uuidTemplateNode LIKE _el.uuidparent"
                            + "       )" 
							+ " AND _hr.id NOT NULL"
                            + " ORDER BY _ch.id,_ch.intPosition, _ut.id, _el.id, _cr.id, _cr.'index'", CriteriaVO.RawRowMapper(),
							String.valueOf(identity.getDBid()));

			// iterate queries and map results to correct containers

			List<ChapterVO> results = new ArrayList<ChapterVO>(5);
			// Holds child lists keyed by a level prefix and the owner's id; criteria owned by
			// header 3, for example, collect under "cr3", and header 3 later claims that list by
			// its own id.
			Map<String, List> map = new HashMap<String, List>();

			// plug criteria
			Iterator<CriteriaVO> itcr = rawCriteriaResults.iterator();
			// Levels are bucketed from the bottom up so each child list is complete before its
			// parent claims it. Example: criteria 7 and 8 with ownerID 3 land in "cr3"; header 3
			// with ownerID 2 removes "cr3" as its criteria and joins "hd2"; element 2 then removes
			// "hd2" as its details.
			while (itcr.hasNext()) {
				CriteriaVO cr = itcr.next();
				String ownerKey = "cr" + cr.getOwnerId();
				Log.d(ownerKey, String.valueOf(cr.getDBid()));
				if (!map.containsKey(ownerKey))
					map.put(ownerKey, new ArrayList(5));
				map.get(ownerKey).add(cr);
			}
			// plug header
			Iterator<HeaderVO> ithd = rawHeaderResults.iterator();
			while (ithd.hasNext()) {
				HeaderVO hd = ithd.next();
				String ownerKey = "hd" + hd.getOwnerId();
				Log.d(ownerKey, String.valueOf(hd.getDBid()));
				if (!map.containsKey(ownerKey))
					map.put(ownerKey, new ArrayList(5));
				// remove rather than get hands each bucket to one parent only. A header with no
				// criteria receives null, not an empty list, and a header row that repeats finds
				// its bucket already gone and also receives null.
				hd.setListOfCriteria((List<CriteriaVO>) map.remove("cr" + hd.getDBid()));
				map.get(ownerKey).add(hd);
			}

			// plug elements
			Iterator<ElementVO> itel = rawElementResults.iterator();
			while (itel.hasNext()) {
				ElementVO el = itel.next();
				String ownerKey = "el" + el.getOwnerId();
				Log.d(ownerKey, String.valueOf(el.getDBid()));
				if (!map.containsKey(ownerKey))
					map.put(ownerKey, new ArrayList(5));
				// An element that arrives twice, once per matching course node, is added twice to
				// its unit's bucket, and only the first copy receives the headers; the second
				// finds "hd" plus its id already removed.
				el.setListOfElementDetails((List<HeaderVO>) map.remove("hd" + el.getDBid()));
				map.get(ownerKey).add(el);
			}

			// plug units
			Iterator<UnitVO> itut = rawUnitResults.iterator();
			while (itut.hasNext()) {
				UnitVO ut = itut.next();
				String ownerKey = "ut" + ut.getOwnerId();
				Log.d(ownerKey, String.valueOf(ut.getDBid()));
				if (!map.containsKey(ownerKey))
					map.put(ownerKey, new ArrayList(5));
				// Units claim their elements the same way, and a unit with no visible elements
				// gets a null list.
				ut.setListOfElements((List<ElementVO>) map.remove("el" + ut.getDBid()));
				map.get(ownerKey).add(ut);
			}

			// plug chapters and post back to response
			Iterator<ChapterVO> itch = rawChapterResults.iterator();
			while (itch.hasNext()) {
				ChapterVO ch = itch.next();
				Log.d("ch", String.valueOf(ch.getOwnerId()) + " " + String.valueOf(ch.getDBid()));
				// Chapters are the top level, so they claim their units and go straight into
				// results in the query's order, which is chapter id then position. Any bucket
				// whose parent row was not returned stays in the map and is dropped with it.
				ch.setListOfUnits((List<UnitVO>) map.remove("ut" + ch.getDBid()));
				results.add(ch);
			}
			responseVO.setListOfEvidenceCriterias(results);
		} catch (SQLException e) {
			errorHandle(ACTION_INDEXEVIDENCECRITERIA, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INDEXEVIDENCECRITERIA).putExtra("responseParcel", responseVO));
	}

	/**
	 * Replaces all course nodes of the identity with the received list: the stored rows are
	 * deleted first, then the new ones are written inside one transaction, and the received
	 * response object is echoed back as the reply.
	 */
	@ServiceAction(ACTION_SETCOURSENODES)
	protected void handleSetCourseNodes() {
		final IdentityVO identity = intent.getParcelableExtra("package");
		final IndexCourseNodeResponseVO responseVO = intent.getParcelableExtra("responseParcel");

		final Collection<CourseNodeVO> _couseNodeList = responseVO.getListOfCourseNodes();

		try {
			// Clears every node owned by the identity, so nodes missing from the new list do not
			// survive; this delete completes before the transaction below starts.
			handleDeleteCourseNodes(identity);
			// callInTransaction commits when call returns and rolls back if it throws, so the
			// written nodes either all land or none do.
			TransactionManager.callInTransaction(getHelper().getConnectionSource(), new Callable<Void>() {
				public Void call() throws Exception {
					int count = 0;
					Dao<CourseNodeVO, Integer> mCourseNodeVoDao = getHelper().getCourseNodeVoDao();

					Iterator<CourseNodeVO> it = _couseNodeList.iterator();

					while (it.hasNext()) {
						count++;
						// setOwner returns the node itself, so the chain yields the object to
						// write with its owner set to the identity.
						CourseNodeVO _couseNode = it.next().setOwner(identity);

						status = mCourseNodeVoDao.createOrUpdate(_couseNode);
					}
					return null;
				}
			});
		} catch (SQLException e) {
			errorHandle(ACTION_SETCOURSENODES, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_SETCOURSENODES).putExtra("responseParcel", responseVO));
	}

	/**
	 * Deletes every course node whose ownerID is the identity's id by first querying those rows
	 * and then deleting the returned objects by their ids. Errors are reported under the delete
	 * action, and the time3 it stamps is overwritten by the calling handler.
	 */
	protected void handleDeleteCourseNodes(IdentityVO identity) {
		try {

			Dao<CourseNodeVO, Integer> mCourseNodeVoDao = getHelper().getCourseNodeVoDao();
			QueryBuilder<CourseNodeVO, Integer> cnQueryBuilder = mCourseNodeVoDao.queryBuilder();
			cnQueryBuilder.where().eq("ownerID", identity.getDBid());

			mCourseNodeVoDao.delete(cnQueryBuilder.query());

		} catch (SQLException e) {
			errorHandle(ACTION_DELETECOURSENODES, e);
		}

		time3 = System.currentTimeMillis();
	}

	/**
	 * Replaces the identity's course template. The whole stored tree is deleted, the template row
	 * written, and then chapters, units, elements, headers and criteria are written depth first
	 * inside one transaction; the reply wraps the written template, whose rows now carry database
	 * ids.
	 */
	@ServiceAction(ACTION_SETEVIDENCECRITERIAS)
	protected void handleSetEvidenceCriteria() {
		final IdentityVO identity = intent.getParcelableExtra("package");
		CourseTemplateVO courseTemplateVO = intent.getParcelableExtra("responseParcel");
		// setOwner returns the template, so the final variable is the same object with its owner
		// set; it must be final to be read inside the anonymous Callable.
		final CourseTemplateVO _evidenceCriteriaVo = courseTemplateVO.setOwner(identity);

		try {
			Dao<CourseTemplateVO, Integer> mEvidenceCriteriaVoDao = getHelper().getCourseTemplateVoDao();
			handleDeleteEvidenceCriteria(identity);
			// The template is written before and outside the transaction, so it already has an id
			// when chapters name it as their owner.
			status = mEvidenceCriteriaVoDao.createOrUpdate(_evidenceCriteriaVo);
			TransactionManager.callInTransaction(getHelper().getConnectionSource(), new Callable<Void>() {
				public Void call() throws Exception {
					int count = 0;
					Dao<ChapterVO, Integer> mChapterVoDao = getHelper().getChapterVoDao();
					Dao<UnitVO, Integer> mUnitVoDao = getHelper().getUnitVoDao();
					Dao<ElementVO, Integer> mElementVoDao = getHelper().getElementVoDao();
					Dao<HeaderVO, Integer> mHeaderVoDao = getHelper().getHeaderVoDao();
					Dao<CriteriaVO, Integer> mCriteriaVoDao = getHelper().getCriteriaVoDao();

					ChapterVO _chapterVo;
					UnitVO _unitVo;
					ElementVO _elemenVo;
					HeaderVO _headerVo;
					CriteriaVO _criteriaVo;

					// Any exception thrown inside call, including one from a null child list,
					// rolls the transaction back and reaches the catch below as an SQLException,
					// while the template row written above stays.
					Iterator<ChapterVO> iti = _evidenceCriteriaVo.getChapterList().iterator();
					while (iti.hasNext()) {
						count++;
						// Each parent is written before its children, so its generated id exists
						// when the children store it as their ownerID.
						_chapterVo = iti.next().setOwner(_evidenceCriteriaVo);
						status = mChapterVoDao.createOrUpdate(_chapterVo);

						Iterator<UnitVO> itj = _chapterVo.getListOfUnits().iterator();
						while (itj.hasNext()) {
							count++;
							_unitVo = itj.next().setOwner(_chapterVo);
							status = mUnitVoDao.createOrUpdate(_unitVo);

							Iterator<ElementVO> itk = _unitVo.getListOfElements().iterator();
							while (itk.hasNext()) {
								count++;
								_elemenVo = itk.next().setOwner(_unitVo);
								status = mElementVoDao.createOrUpdate(_elemenVo);

								Iterator<HeaderVO> itl = _elemenVo.getListOfElementDetails().iterator();
								while (itl.hasNext()) {
									count++;
									_headerVo = itl.next().setOwner(_elemenVo);
									status = mHeaderVoDao.createOrUpdate(_headerVo);

									Iterator<CriteriaVO> itm = _headerVo.getListOfCriteria().iterator();
									while (itm.hasNext()) {
										count++;
										_criteriaVo = itm.next().setOwner(_headerVo);
										status = mCriteriaVoDao.createOrUpdate(_criteriaVo);
									}
								}
							}
						}
					}
					return null;
				}
			});

		} catch (SQLException e) {
			errorHandle(ACTION_SETEVIDENCECRITERIAS, e);
		}

		time3 = System.currentTimeMillis();

		IndexCourseTemplateResponseVO responseVO = new IndexCourseTemplateResponseVO();
		responseVO.setCourseTemplate(_evidenceCriteriaVo);

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_SETEVIDENCECRITERIAS).putExtra("responseParcel", responseVO));
	}

	/**
	 * Deletes the identity's stored course-template tree level by level, criteria first and
	 * template last. Each subquery walks down from courseTemplate through the ownerID links, so
	 * once a parent level is gone its descendants can no longer be found. Example: template 10 of
	 * identity 4 owns chapter 20, which owns unit 30; deleting units first would leave the
	 * elements, headers and criteria below unit 30 unreachable.
	 */
	protected void handleDeleteEvidenceCriteria(IdentityVO identity) {
		try {
			Dao<CourseTemplateVO, Integer> mEvidenceCriteriaVoDao = getHelper().getCourseTemplateVoDao();

			mEvidenceCriteriaVoDao
					.executeRaw("DELETE FROM criteria WHERE id in ("
                            + "	SELECT"
                            + "		t6.id as Level6"
                            + "	FROM"
                            + "		courseTemplate t1 LEFT JOIN"
                            + "		chapter t2"
                            + "	ON (t1.id == t2.ownerID) LEFT JOIN"
                            + "		unit t3"
                            + "		ON (t2.id == t3.ownerID) LEFT JOIN"
                            + "		element t4"
                            + "	ON (t3.id == t4.ownerID) LEFT JOIN"
                            + "		header t5"
                            + "	ON (t4.id == t5.ownerID) LEFT JOIN"
                            + "		criteria t6"
                            + "	ON (t5.id == t6.ownerID)"
                            + "	WHERE"
							+ "		t1.ownerID == ?"
							+ ");",
							String.valueOf(identity.getDBid()));

			mEvidenceCriteriaVoDao
					.executeRaw("DELETE FROM header WHERE id in ("
                            + "	SELECT"
                            + "		t5.id as Level5"
                            + "	FROM"
                            + "		courseTemplate t1 LEFT JOIN"
                            + "		chapter t2"
                            + "	ON (t1.id == t2.ownerID) LEFT JOIN"
                            + "		unit t3"
                            + "		ON (t2.id == t3.ownerID) LEFT JOIN"
                            + "		element t4"
                            + "	ON (t3.id == t4.ownerID) LEFT JOIN"
                            + "		header t5"
                            + "	ON (t4.id == t5.ownerID)"
                            + "	WHERE"
							+ "		t1.ownerID == ?"
							+ ");",
							String.valueOf(identity.getDBid()));

			mEvidenceCriteriaVoDao.executeRaw("DELETE FROM element WHERE id in ("
                            + "	SELECT"
                            + "		t4.id as Level4"
                            + "	FROM"
                            + "		courseTemplate t1 LEFT JOIN"
                            + "		chapter t2"
                            + "	ON (t1.id == t2.ownerID) LEFT JOIN"
                            + "		unit t3"
                            + "		ON (t2.id == t3.ownerID) LEFT JOIN"
                            + "		element t4"
                            + "	ON (t3.id == t4.ownerID)"
                            + "	WHERE"
							+ "		t1.ownerID == ?"
							+ ");",
							String.valueOf(identity.getDBid()));

			mEvidenceCriteriaVoDao.executeRaw("DELETE FROM unit WHERE id in ("
                            + "	SELECT"
                            + "		t3.id as Level3"
                            + "	FROM"
                            + "		courseTemplate t1 LEFT JOIN"
                            + "		chapter t2"
                            + "	ON (t1.id == t2.ownerID) LEFT JOIN"
                            + "		unit t3"
                            + "		ON (t2.id == t3.ownerID)"
                            + "	WHERE"
							+ "		t1.ownerID == ?"
							+ ");",
							String.valueOf(identity.getDBid()));

			mEvidenceCriteriaVoDao
					.executeRaw("DELETE FROM chapter WHERE id in ("
                            + "	SELECT"
                            + "		t2.id as Level2"
                            + "	FROM"
                            + "		courseTemplate t1 LEFT JOIN"
                            + "		chapter t2"
                            + "	ON (t1.id == t2.ownerID)"
                            + "	WHERE"
							+ "		t1.ownerID = ?"
							+ ");",
							String.valueOf(identity.getDBid()));

			// The templates go last because every subquery above starts from them.
			mEvidenceCriteriaVoDao
					.executeRaw("DELETE FROM courseTemplate WHERE id in ("
                            + "	SELECT"
                            + "		t1.id as Level1"
                            + "	FROM"
                            + "		courseTemplate t1"
                            + "	WHERE"
							+ "		t1.ownerID == ?"
							+ ");",
							String.valueOf(identity.getDBid()));
		} catch (SQLException e) {
			errorHandle(ACTION_DELETEEVIDENCECRITERIAS, e);
		}
		time3 = System.currentTimeMillis();
	}

	/**
	 * Lists the identity's evidence rows that have no dtObservation, in one of three sets chosen
	 * by evType: 0 not yet uploaded without a negative error code, 1 the error set, 2 uploaded
	 * without an upload error. The optional search text narrows any of them. An evType outside 0
	 * to 2 adds no state condition.
	 */
	@ServiceAction(ACTION_INDEXEVIDENCE)
	protected void handleIndexEvidence() {
		IdentityVO identity = null;
		identity = intent.getParcelableExtra("package");
		int evType = intent.getIntExtra("evType", 0);
		String searchFilter = intent.getStringExtra("search");

		IndexEvidenceResponseVO responseVO = new IndexEvidenceResponseVO();

		try {
			Dao<EvidenceVO, Integer> mEvidenceVoDao = getHelper().getEvidenceVoDao();

			QueryBuilder<EvidenceVO, Integer> evidenceQueryBuilder = mEvidenceVoDao.queryBuilder();
			Where<EvidenceVO, Integer> where = evidenceQueryBuilder.where();

			switch(evType){
			// Newest created first, so the item made last heads the list.
			case 0: //fresh
				where.eq("ownerID", identity)
				.and().isNull("dtObservation")
				.and().isNull("dtUploaded")
				.and().ge("intErrorCode", 0);
				evidenceQueryBuilder.orderBy("dtCreated", false);
				break;
			// This set is owner and no observation and (not uploaded with an error code below 0,
			// or uuidEvidence null).
			case 1: //error
				// get chapters
				mEvidenceVoDao
						.queryRaw("SELECT DISTINCT" 
	                            + "                _ch.szchapterlabel" 
	                            + "                ,_ch.ownerID" 
	                            + "                ,_ch.intPosition" 
	                            + "                ,_ch.id" 
	                            + " FROM identity _id" 
	                            + " "
	                            + "    LEFT JOIN"
	                            + "        courseTemplate _ct ON (_id.uuidCourseTemplate LIKE _ct.uuid AND _id.id == _ct.ownerID)"
	                            + " LEFT JOIN"
	                            + "    courseNode _cn ON (_id.id == _cn.ownerID)"
	                            + " LEFT JOIN"
	                            + "    chapter _ch ON (_ct.id == _ch.ownerID)"
	                            + " LEFT JOIN"
	                            + "     unit _ut ON (_ch.id == _ut.ownerID)"
	                            + " LEFT JOIN"
	                            + "     element _el ON (_ut.id == _el.ownerID)"
	                            + " "
	                            + "    WHERE _id.id == ?"
	                            + " "
	                            + "        AND (_cn.uuidTemplateNode LIKE _el.uuid"
	                            + "               OR _cn.uuidTemplateNode LIKE _el.uuidparent"
	                            + "       )"
								+ " GROUP BY _el.id"
								+ " ORDER BY _ch.id,_ch.intPosition, _ut.id, _el.id", ChapterVO.RawRowMapper(),
								String.valueOf(identity.getDBid())).close();
				where.and(where.eq("ownerID", identity),
				where.isNull("dtObservation"),
				where.or(where.and(where.isNull("dtUploaded"),
				where.lt("intErrorCode", 0)),
				where.isNull("uuidEvidence")));
				evidenceQueryBuilder.orderBy("id", true).prepare();
				break;
			// Uploaded rows not flagged as failing, most recently uploaded first; where dtUploaded
			// holds the yyyy/MM/dd HH:mm:ss text written by handleSetEvidence, descending text
			// order is also descending time order.
			case 2: //global
				where.eq("ownerID", identity)
				.and().isNull("dtObservation")
				.and().isNotNull("dtUploaded")
				.and().eq("uploadingError", false);
				evidenceQueryBuilder.orderBy("dtUploaded", false);
				break;
			}

			// and(2) joins the last two clauses with AND. Example: search "ab" in set 0 becomes
			// (owner AND dtObservation IS NULL AND dtUploaded IS NULL AND intErrorCode >= 0) AND
			// (refNodesXML LIKE '%ab%' OR title LIKE '%ab%'). The search text is wrapped in % on
			// both sides, so it matches anywhere in either column.
			if (searchFilter!=null){
				where.like("refNodesXML", "%"+searchFilter+"%")
				.or().like("title", "%"+searchFilter+"%");
				where.and(2);
			}
			responseVO.setEvidenceList(evidenceQueryBuilder.query());

		} catch (SQLException e) {
			errorHandle(ACTION_INDEXEVIDENCE, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INDEXEVIDENCE).putExtra("responseParcel", responseVO));
	}

	/**
	 * Same three sets as handleIndexEvidence but without any dtObservation test, so evidence and
	 * observations of the identity are listed together; sets 0 and 2 keep their date orderings and
	 * set 1 is ordered by id ascending.
	 */
	@ServiceAction(ACTION_INDEXEVOBSMIX)
	protected void handleIndexEvObsMix() {
		IdentityVO identity = null;
		identity = intent.getParcelableExtra("package");
		int evType = intent.getIntExtra("evType", 0);
		String searchFilter = intent.getStringExtra("search");

		IndexEvidenceResponseVO responseVO = new IndexEvidenceResponseVO();

		try {
			Dao<EvidenceVO, Integer> mEvidenceVoDao = getHelper().getEvidenceVoDao();

			QueryBuilder<EvidenceVO, Integer> evidenceQueryBuilder = mEvidenceVoDao.queryBuilder();
			Where<EvidenceVO, Integer> where = evidenceQueryBuilder.where();

			switch(evType){
			case 0: //fresh
				where.eq("ownerID", identity)
				.and().isNull("dtUploaded")
				.and().ge("intErrorCode", 0);
				evidenceQueryBuilder.orderBy("dtCreated", false);
				break;
			// The calls combine left to right here, so rows with a null uuidEvidence are
			// included regardless of owner and upload state.
			case 1: //error
				where.eq("ownerID", identity)
				.and().isNull("dtUploaded")
				.and().lt("intErrorCode", 0)
				.or().isNull("uuidEvidence");
				evidenceQueryBuilder.orderBy("id", true);
				break;
			case 2: //global
				where.eq("ownerID", identity)
				.and().isNotNull("dtUploaded")
				.and().eq("uploadingError", false);
				evidenceQueryBuilder.orderBy("dtUploaded", false);
				break;
			}

			// Same AND of state and search clauses as in handleIndexEvidence.
			if (searchFilter!=null){
				where.like("refNodesXML", "%"+searchFilter+"%")
				.or().like("title", "%"+searchFilter+"%");
				where.and(2);
			}
			responseVO.setEvidenceList(evidenceQueryBuilder.query());

		} catch (SQLException e) {
			errorHandle(ACTION_INDEXEVOBSMIX, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INDEXEVOBSMIX).putExtra("responseParcel", responseVO));
	}

	/**
	 * Lists only rows with a dtObservation, in the same three sets by evType, always ordered by id
	 * ascending. The reply goes out under ACTION_INDEXEVIDENCE, so it reaches receivers of that
	 * action rather than a separate observation action.
	 */
	@ServiceAction(ACTION_INDEXOBSERVATION)
	protected void handleIndexObservation() {
		IdentityVO identity = null;
		identity = intent.getParcelableExtra("package");
		int evType = intent.getIntExtra("evType", 0);
		String searchFilter = intent.getStringExtra("search");

		IndexEvidenceResponseVO responseVO = new IndexEvidenceResponseVO();

		try {
			Dao<EvidenceVO, Integer> mEvidenceVoDao = getHelper().getEvidenceVoDao();

			QueryBuilder<EvidenceVO, Integer> evidenceQueryBuilder = mEvidenceVoDao.queryBuilder();
			Where<EvidenceVO, Integer> where = evidenceQueryBuilder.where();

			switch(evType){
			case 0: //fresh
				where.eq("ownerID", identity)
				.and().isNotNull("dtObservation")
				.and().isNull("dtUploaded")
				.and().ge("intErrorCode", 0);
				break;
			case 1: //error
				where.and(where.eq("ownerID", identity),
				where.isNotNull("dtObservation"),
				where.or(where.and(where.isNull("dtUploaded"),
				where.lt("intErrorCode", 0)),
				where.isNull("uuidEvidence")));
				break;
			case 2: //global
				where.eq("ownerID", identity)
				.and().isNotNull("dtObservation")
				.and().isNotNull("dtUploaded")
				.and().eq("uploadingError", false);
				break;
			}

			// The ordering is set after the filter because it applies to all three sets alike.
			if (searchFilter!=null){
				where.like("refNodesXML", "%"+searchFilter+"%")
				.or().like("title", "%"+searchFilter+"%");
				where.and(2);
			}
			evidenceQueryBuilder.orderBy("id", true);
			responseVO.setEvidenceList(evidenceQueryBuilder.query());

		} catch (SQLException e) {
			errorHandle(ACTION_INDEXEVIDENCE, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INDEXEVIDENCE).putExtra("responseParcel", responseVO));
	}

	/**
	 * Counts the three evidence sets across all identities owned by the user and returns them as
	 * an array in the order set 0, set 1, set 2, matching evType 0, 1 and 2 of
	 * handleIndexEvidenceSummary. Example: four fresh, one failed and nine uploaded rows give {4,
	 * 1, 9}.
	 */
	@ServiceAction(ACTION_GETEVIDENCESUMMARYCOUNT)
	protected void handleEvidenceSummaryCount() {
		UserVO user = null;
		user = intent.getParcelableExtra("package");
		GetEvidenceCountsResponseVO responseVO = new GetEvidenceCountsResponseVO();
		long[] resp = new long[3];
		try {
			Dao<EvidenceVO, Integer> mEvidenceVoDao = getHelper().getEvidenceVoDao();
			Dao<IdentityVO, Integer> mIdentityVoDao = getHelper().getIdentityVoDao();
			QueryBuilder<EvidenceVO, Integer> evidenceQueryBuilder = mEvidenceVoDao.queryBuilder();
			QueryBuilder<IdentityVO, Integer> identityQueryBuilder = mIdentityVoDao.queryBuilder();
			
			identityQueryBuilder.where().eq("ownerID", user.getDBid());
			
			// Joining the identity builder adds its owner filter to the evidence query, so only
			// evidence of the user's identities is counted.
			evidenceQueryBuilder.leftJoin(identityQueryBuilder);
			evidenceQueryBuilder.where().isNull("dtUploaded").and().ge("intErrorCode", 0);
			resp[0] = evidenceQueryBuilder.countOf();
			
			// reset clears the evidence builder's join, where and other settings, which is why the
			// join is added again; the identity builder keeps its own where and can be joined once
			// more.
			evidenceQueryBuilder.reset();
			evidenceQueryBuilder.leftJoin(identityQueryBuilder);
			// The chain reads left to right, giving (dtUploaded IS NULL AND intErrorCode < 0) OR
			// uuidEvidence IS NULL, with the owner filter of the join applied on top.
			evidenceQueryBuilder.where().isNull("dtUploaded").and().lt("intErrorCode", 0)
			.or().isNull("uuidEvidence");
			resp[1] = evidenceQueryBuilder.countOf();
			
			evidenceQueryBuilder.reset();
			evidenceQueryBuilder.leftJoin(identityQueryBuilder);
			evidenceQueryBuilder.where().isNotNull("dtUploaded").and().eq("uploadingError", false);
			resp[2] = evidenceQueryBuilder.countOf();
			
			responseVO.setCounts(resp);

		} catch (SQLException e) {
			errorHandle(ACTION_GETEVIDENCESUMMARYCOUNT, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_GETEVIDENCESUMMARYCOUNT).putExtra("responseParcel", responseVO));
	}

	/**
	 * Lists evidence of all the user's identities in the set chosen by evType, ordered by id
	 * ascending and optionally capped by countLimit; evType -1 returns the owned rows of every
	 * set.
	 */
	@ServiceAction(ACTION_INDEXEVIDENCESUMMARY)
	protected void handleIndexEvidenceSummary() {
		UserVO user = null;
		user = intent.getParcelableExtra("package");
		int evType = intent.getIntExtra("evType", 0);
		long indexLimit = intent.getLongExtra("countLimit", -1);
		String searchFilter = intent.getStringExtra("search");
		IndexEvidenceResponseVO responseVO = new IndexEvidenceResponseVO();

		try {
			Dao<EvidenceVO, Integer> mEvidenceVoDao = getHelper().getEvidenceVoDao();
			Dao<IdentityVO, Integer> mIdentityVoDao = getHelper().getIdentityVoDao();
			
			QueryBuilder<EvidenceVO, Integer> evidenceQueryBuilder = mEvidenceVoDao.queryBuilder();
			Where<EvidenceVO, Integer> where =  evidenceQueryBuilder.where();
			QueryBuilder<IdentityVO, Integer> identityQueryBuilder = mIdentityVoDao.queryBuilder();
			
			identityQueryBuilder.where().eq("ownerID", user.getDBid());
			
			// The join brings the identity owner filter into the query, so every set below is
			// limited to the user's identities.
			evidenceQueryBuilder.leftJoin(identityQueryBuilder);
			

			switch (evType){
			case 0://fresh
				where.isNull("dtUploaded").and().ge("intErrorCode", 0);
				break;
			// Same left-to-right grouping as the error count: rows failed before upload, or rows
			// whose uuidEvidence is null.
			case 1://error
				where.isNull("dtUploaded").and().lt("intErrorCode", 0).or()
				.isNull("uuidEvidence");
				break;
			case 2://global
				where.isNotNull("dtUploaded").and().eq("uploadingError", false);
				break;
			case -1://recent, of any set: the owner filter of the join is the whole WHERE
				evidenceQueryBuilder.setWhere(null);
				break;
			}

			if (searchFilter!=null){
				where.like("refNodesXML", "%"+searchFilter+"%")
				.or().like("title", "%"+searchFilter+"%");
				where.and(2);
			}
			evidenceQueryBuilder.orderBy("id", true);

			// countLimit defaults to -1, meaning no cap; a value of 0 or more caps the rows, so 5
			// returns the five lowest ids of the chosen set.
			if (indexLimit > -1){
				evidenceQueryBuilder.limit(Long.valueOf(indexLimit));
			}
			responseVO.setEvidenceList(evidenceQueryBuilder.query());

		} catch (SQLException e) {
			errorHandle(ACTION_INDEXEVIDENCESUMMARY, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INDEXEVIDENCESUMMARY).putExtra("responseParcel", responseVO));
	}

	/**
	 * Counts the course-template rows owned by the identity, which is zero until
	 * handleSetEvidenceCriteria has stored one.
	 */
	@ServiceAction(ACTION_GETEVIDENCECRITERIACOUNT)
	protected void handleGetEvidenceCriteriaCount() {
		IdentityVO identity = null;
		identity = intent.getParcelableExtra("package");
		GetCountResponseVO responseVO = new GetCountResponseVO();
		try {
			Dao<CourseTemplateVO, Integer> mEvidenceCriteriaVoDao = getHelper().getCourseTemplateVoDao();

			QueryBuilder<CourseTemplateVO, Integer> evidenceCriteriaQueryBuilder = mEvidenceCriteriaVoDao.queryBuilder();
			evidenceCriteriaQueryBuilder.where().eq("ownerID", identity.getDBid());
			evidenceCriteriaQueryBuilder.setCountOf(true);

			responseVO.setCount(evidenceCriteriaQueryBuilder.countOf());
		} catch (SQLException e) {
			errorHandle(ACTION_GETEVIDENCECRITERIACOUNT, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_GETEVIDENCECRITERIACOUNT).putExtra("responseParcel", responseVO));
	}

	/**
	 * Stores evidence under the identity by createOrUpdate; the reply carries no data, so
	 * receivers only learn that the write was attempted.
	 */
	@ServiceAction(ACTION_SETNEWEVIDENCE)
	protected void handleSetNewEvidence() {
		final EvidenceVO evidence = intent.getParcelableExtra("responseParcel");
		final IdentityVO identity = intent.getParcelableExtra("package");

		try {
			Dao<EvidenceVO, Integer> mEvidenceVoDao = getHelper().getEvidenceVoDao();
			// setOwner returns the evidence itself, so the owner is set on the object that is
			// written.
			status = mEvidenceVoDao.createOrUpdate(evidence.setOwner(identity));
		} catch (SQLException e) {
			errorHandle(ACTION_SETNEWEVIDENCE, e);
		}

		time3 = System.currentTimeMillis();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_SETNEWEVIDENCE));
	}

	/**
	 * Applies an upload result to the local evidence row found by uuidEvidence. When the response
	 * has no uuid, or no row has that uuid, nothing is written, yet the reply still goes out under
	 * the action of the handled intent, which lets the queued variant answer under its own action.
	 */
	@ServiceAction(ACTION_SETEVIDENCE)
	protected void handleSetEvidence() {
		SetNewEvidenceResponseVO responseVO = intent.getParcelableExtra("responseParcel");
		
		// queue is true only for a service-unavailable response that names a non-empty uuid. Such
		// a row gets its uuidEvidence cleared below, which moves it back into the queued list of
		// handleIndexQueuedEvidenceObservationMix and into the error sets that test for a null
		// uuid.
		boolean queue = (BaseResponseVO.ERROR_CODE_SERVICE_UNAVAILABLE == responseVO.getErrorCode() && (responseVO.getUuidEvidence()!=null && !responseVO.getUuidEvidence().isEmpty()));
		
		try {
			Dao<EvidenceVO, Integer> mEvidenceVoDao = getHelper().getEvidenceVoDao();
			EvidenceVO evidenceDB = null;

			if (responseVO.getUuidEvidence() != null) {
				QueryBuilder<EvidenceVO, Integer> evidenceQueryBuilder = mEvidenceVoDao.queryBuilder();
				evidenceQueryBuilder.where().like("uuidEvidence", responseVO.getUuidEvidence());
				evidenceDB = evidenceQueryBuilder.queryForFirst();
			}
			if (evidenceDB != null) {
				// The response value replaces the stored upload time, so a failed upload without a
				// timestamp sets it back to null.
				evidenceDB.setDtUploaded(responseVO.getDtUploaded());
				if (responseVO.isSuccessful() && responseVO.getDtUploaded()==null){// successful uploads without a timestamp get the current time
					// SimpleDateFormat formats with the device's default time zone, so the stamp
					// is local time in year/month/day hour:minute:second order.
					SimpleDateFormat timeFormater = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					evidenceDB.setDtUploaded(timeFormater.format(new Date()));
				}
				evidenceDB.setUploadErrorCode(responseVO.getErrorCode());
				evidenceDB.setUploadErrorMessage(responseVO.getSzErrorDescription());
				evidenceDB.setSzDebug(responseVO.getSzDebug());
				// Clearing the uuid is what returns the row to the queue; the other fields still
				// record the error code and message of this attempt.
				if (queue) evidenceDB.setUuidEvidence(null);
				status = mEvidenceVoDao.createOrUpdate(evidenceDB);
			}

		} catch (SQLException e) {
			errorHandle(intent.getAction(), e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(intent.getAction()));
	}

	/**
	 * Deletes the stored row whose id equals the received evidence's id; when the extra is missing
	 * nothing is deleted, but the reply is still sent.
	 */
	@ServiceAction(ACTION_DELETEEVIDENCE)
	protected void handleDeleteEvidence() {
		EvidenceVO evidenceVo = intent.getParcelableExtra("responseParcel");

		try {
			Dao<EvidenceVO, Integer> mEvidenceVoDao = getHelper().getEvidenceVoDao();
			if (evidenceVo != null) {
				mEvidenceVoDao.delete(evidenceVo);
			}
		} catch (SQLException e) {
			errorHandle(ACTION_DELETEEVIDENCE, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_DELETEEVIDENCE));
	}

	/**
	 * Lists the user's messages in one of three states chosen by msgType, optionally limited to
	 * one recipient by the "identity" extra and narrowed by search text, newest id first. A
	 * msgType outside 0 to 2 adds no state condition.
	 */
	@ServiceAction(ACTION_INDEXMESSAGE)
	protected void handleIndexMessages() {
		UserVO user = null;
		user = intent.getParcelableExtra("package");
		int msgType = intent.getIntExtra("msgType", 0);
		String uuidRecipientFilter = intent.getStringExtra("identity");
		String searchFilter = intent.getStringExtra("search");

		IndexMessageResponseVO responseVO = new IndexMessageResponseVO();

		try {
			Dao<MessageVO, Integer> mMessageVoDao = getHelper().getmessageVoDao();
			QueryBuilder<MessageVO, Integer> msgQueryBuilder = mMessageVoDao.queryBuilder();
			Where<MessageVO, Integer> where = msgQueryBuilder.where();
			// An empty recipient string is treated like a missing one, so all recipients of the
			// user are listed.
			if (uuidRecipientFilter != null && !uuidRecipientFilter.isEmpty()) {
				switch (msgType) {
					// 0 - sent but not yet saved
					case 0:
						where.eq("ownerID", user.getDBid()).and().isNotNull("dtSent").and().isNull("dtSaved")
								.and().eq("uuidUser", uuidRecipientFilter);
						break;

					// 1 - saved without success
					case 1:
						where.eq("ownerID", user.getDBid()).and().isNotNull("dtSaved").and().eq("success", false)
								.and().eq("uuidUser", uuidRecipientFilter);
						break;

					// 2 - saved successfully
					case 2:
						where.eq("ownerID", user.getDBid()).and().isNotNull("dtSaved").and().eq("success", true)
								.and().eq("uuidUser", uuidRecipientFilter);
						break;
				}
			} else {
				switch (msgType) {
					// 0 - sent but not yet saved
					case 0:
						where.eq("ownerID", user.getDBid()).and().isNotNull("dtSent").and().isNull("dtSaved");
						break;

					// 1 - saved without success
					case 1:
						where.eq("ownerID", user.getDBid()).and().isNotNull("dtSaved").and().eq("success", false);
						break;

					// 2 - saved successfully
					case 2:
						where.eq("ownerID", user.getDBid()).and().isNotNull("dtSaved").and().eq("success", true);
						break;
				}
			}

			// The search clause ORs three columns and and(2) then ANDs it with the state clause,
			// e.g. owner AND dtSaved set AND success true AND (forename, surname or subject
			// contains the text).
			if (searchFilter != null) {
				where.like("szForename", "%" + searchFilter + "%")
						.or().like("szSurname", "%" + searchFilter + "%")
						.or().like("szSubject", "%" + searchFilter + "%");
				where.and(2);
			}
			msgQueryBuilder.orderBy("id", false);
			responseVO.setMessageslist(msgQueryBuilder.query());

		} catch (SQLException e) {
			errorHandle(ACTION_INDEXMESSAGE, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INDEXMESSAGE).putExtra("responseParcel", responseVO));
	}

	/**
	 * Stores the messages of a response for the user, matching stored rows by owner and
	 * uuidMessage so known messages are updated and unknown ones inserted. The reply carries no
	 * data.
	 */
	@ServiceAction(ACTION_SETMESSAGES)
	protected void handleSetMessages() {
		UserVO user = null;
		user = intent.getParcelableExtra("package");
		IndexMessageResponseVO responseVO = intent.getParcelableExtra("responseParcel");
		
		// For a service-unavailable response, messages already stored get their uuid cleared,
		// which returns them to the queued list of handleIndexQueuedMessages; new rows keep the
		// uuid they arrived with.
		boolean queue = (BaseResponseVO.ERROR_CODE_SERVICE_UNAVAILABLE == responseVO.getErrorCode());
		

		try {
			Dao<MessageVO, Integer> mMessageVoDao = getHelper().getmessageVoDao();
			QueryBuilder<MessageVO, Integer> msgQueryBuilder = mMessageVoDao.queryBuilder();
			msgQueryBuilder.selectColumns("id");
			msgQueryBuilder.orderBy("id", false);

			// Walks the list from its end, calling where() each time so that only the current
			// message's owner and uuid are tested.
			for (int i = responseVO.getMessages().size() - 1; i > -1; i--) {
				msgQueryBuilder.where().eq("ownerID", user.getDBid()).and()
						.like("uuidMessage", responseVO.getMessages().get(i).getUuidMessage());
				MessageVO msgDB = msgQueryBuilder.queryForFirst();
				if (msgDB != null) {
					responseVO.getMessages().get(i).setDBid(msgDB.getDBid());
					if (queue) responseVO.getMessages().get(i).setUuidMessage(null);
				}
				status = mMessageVoDao.createOrUpdate(responseVO.getMessages().get(i));
			}
		} catch (SQLException e) {
			errorHandle(ACTION_SETMESSAGES, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_SETMESSAGES));
	}

	@ServiceAction(ACTION_GETMESSAGESCOUNT)
	protected void handleGetMessagesCount() {
		UserVO user = null;
		user = intent.getParcelableExtra("package");
		GetCountResponseVO responseVO = new GetCountResponseVO();
		try {
			Dao<MessageVO, Integer> mMessageVoDao = getHelper().getmessageVoDao();
			QueryBuilder<MessageVO, Integer> msgQueryBuilder = mMessageVoDao.queryBuilder();
			msgQueryBuilder.where().eq("ownerID", user.getDBid()).and().isNull("dtSaved");

			msgQueryBuilder.setCountOf(true);
			responseVO.setCount(msgQueryBuilder.countOf());
		} catch (SQLException e) {
			errorHandle(ACTION_GETMESSAGESCOUNT, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_GETMESSAGESCOUNT).putExtra("responseParcel", responseVO));
	}

	/**
	 * Stores a list of messages for the user one at a time. Each message is written as given, or
	 * merged into a stored row found by owner and uuid; a failure on one message is reported and
	 * the loop continues with the next.
	 */
	@ServiceAction(ACTION_SETMESSAGE)
	protected void handleSetMessage() {
		UserVO user = null;
		user = intent.getParcelableExtra("package");
		ArrayList<MessageVO> messageVos = intent.getParcelableArrayListExtra("responseParcel");

		Iterator<MessageVO> it = messageVos.iterator();
		while (it.hasNext()) {
			MessageVO messageVo = it.next();
			messageVo.setOwner(user);
			// Read once per message but always the same extra, so every message of the call
			// follows the same queue rule.
			boolean queue = intent.getBooleanExtra("queue", false);
			try {
				Dao<MessageVO, Integer> mMessageVoDao = getHelper().getmessageVoDao();

				// A DBid other than -1 is taken as an existing local row, and a message without a
				// uuid has nothing to match by, so both are written as they stand.
				if (messageVo.getDBid() != -1 || messageVo.getUuidMessage() == null) {
					if (queue) messageVo.setUuidMessage(null);

					status = mMessageVoDao.createOrUpdate(messageVo);
				} else {
					QueryBuilder<MessageVO, Integer> msgQueryBuilder = mMessageVoDao.queryBuilder();
					msgQueryBuilder.where()
							.eq("ownerID", user.getDBid()).and()
							.like("uuidMessage", messageVo.getUuidMessage());
					msgQueryBuilder.orderBy("id", false);

					MessageVO msgDB = msgQueryBuilder.queryForFirst();
					// Only uuid, dtSaved, success and the read flag are copied onto the stored
					// row, so its other stored columns are kept as they were.
					if (msgDB != null) {
						msgDB.setUuidMessage(messageVo.getUuidMessage());
						msgDB.setDtSaved(messageVo.getDtSaved());
						msgDB.setSuccess(messageVo.getSuccess());
						msgDB.setIsRead(messageVo.isRead());
						// In queue mode the uuid just copied is cleared again, so the row ends up
						// with a null uuid and is listed by handleIndexQueuedMessages.
						if (queue) msgDB.setUuidMessage(null);
						status = mMessageVoDao.createOrUpdate(msgDB);
					} else {
						if (queue) messageVo.setUuidMessage(null);
						status = mMessageVoDao.createOrUpdate(messageVo);
					}
				}
			} catch (SQLException e) {
				errorHandle(intent.getAction(), e);
			}
		}

		// The reply goes out under the handled action before time3 is stamped, so the queued
		// variant answers under its own action.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(intent.getAction()));

		time3 = System.currentTimeMillis();
	}

	/**
	 * Deletes the stored row whose id equals the received message's id; a missing extra deletes
	 * nothing but still gets a reply.
	 */
	@ServiceAction(ACTION_DELETEMESSAGE)
	protected void handleDeleteMessage() {
		MessageVO messageVo = intent.getParcelableExtra("responseParcel");
		try {
			Dao<MessageVO, Integer> mMessageVoDao = getHelper().getmessageVoDao();
			if (messageVo != null) {
				mMessageVoDao.delete(messageVo);
			}
		} catch (SQLException e) {
			errorHandle(ACTION_DELETEMESSAGE, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_DELETEMESSAGE));
	}
	
	/**
	 * Lists the members owned by the identity, unsorted, as its address book.
	 */
	@ServiceAction(ACTION_INDEXADDRESSBOOK)
	protected void handleIndexAddressbook() {

		IdentityVO identity = intent.getParcelableExtra("package");
		IndexAddressbookResponseVO responseVO = new IndexAddressbookResponseVO();

		try {
			QueryBuilder<MemberVO, Integer> memberQueryBuilder = getHelper().getMemberVoDao()
					.queryBuilder();
			memberQueryBuilder.where().eq("ownerID", identity.getDBid());
			responseVO.setMembersList(memberQueryBuilder.query());

		} catch (SQLException e) {
			errorHandle(ACTION_INDEXCOURSE, e);
		}
		time3 = System.currentTimeMillis();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INDEXADDRESSBOOK).putExtra("responseParcel", responseVO));
	}

	/**
	 * Stores a list of candidates and their course nodes for the user in one transaction, so a
	 * failure leaves none of the list written. When the extra is missing, nothing is written and
	 * no reply is sent.
	 */
	@ServiceAction(ACTION_SETCANDIDATES)
	protected void handleSetCandidates() {
		final UserVO user = intent.getParcelableExtra("package");
		final IndexCandidateResponseVO responseVO = intent.getParcelableExtra("responseParcel");
		if (responseVO != null) {
			try {
				TransactionManager.callInTransaction(getHelper().getConnectionSource(), new Callable<Void>() {
					public Void call() throws Exception {

						Dao<IdentityVO, Integer> mIdentityVoDao = getHelper().getIdentityVoDao();
						Dao<CourseNodeVO, Integer> mCourseNodeVoDao = getHelper().getCourseNodeVoDao();

						QueryBuilder<IdentityVO, Integer> identityQueryBuilder = mIdentityVoDao.queryBuilder();
						QueryBuilder<CourseNodeVO, Integer> cnQueryBuilder = mCourseNodeVoDao.queryBuilder();

						Iterator<IdentityVO> it = responseVO.getCandidateList().iterator();
						while (it.hasNext()) {
							IdentityVO identity = it.next();
							// reset clears the selection, ordering and where left from the
							// previous candidate before the builder is set up again.
							identityQueryBuilder.reset();
							identityQueryBuilder
									.selectColumns("id")
									.orderBy("id", false)
									.where()
									.eq("ownerID", user.getDBid())
									.and()
									.like("uuidUser", identity.getUuidUser())
									.and()
									.like("uuidCourse", identity.getUuidCourse());

							// Candidates are matched by owner, uuidUser and uuidCourse together,
							// so the same person on two courses gives two identity rows.
							IdentityVO identityDB = identityQueryBuilder.queryForFirst();
							if (identityDB != null)
								identity.setDBid(identityDB.getDBid());

							// After this write the identity holds its database id, new or copied,
							// which the node lookups and node owners below depend on.
							status = mIdentityVoDao.createOrUpdate(identity.setOwner(user));

							Iterator<CourseNodeVO> itcn = identity.getCoursesList().iterator();

							while (itcn.hasNext()) {
								CourseNodeVO courseNode = itcn.next();
								// The node builder is reset per node and matched by owning
								// identity and uuidNode, so each identity keeps one row per node
								// uuid.
								cnQueryBuilder.reset();
								cnQueryBuilder
										.selectColumns("id")
										.orderBy("id", false)
										.where()
										.like("ownerID",identity.getDBid())
										.and()
										.like("uuidNode",courseNode.getUuidNode());

								CourseNodeVO courseNodeDB = cnQueryBuilder
										.queryForFirst();
								if (courseNodeDB != null)
									courseNode.setDBid(courseNodeDB.getDBid());

								status = mCourseNodeVoDao.createOrUpdate(courseNode.setOwner(identity));
							}
						}
						return null;
					}
				});
			} catch (SQLException e) {
				errorHandle(ACTION_SETCANDIDATES, e);
			}

			time3 = System.currentTimeMillis();
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_SETCANDIDATES).putExtra("responseParcel", responseVO));
		}
	}

	/**
	 * Counts the identities owned by the user.
	 */
	@ServiceAction(ACTION_GETCANDIDATECOUNT)
	protected void handleGetCandidateCount() {
		UserVO user = null;
		user = intent.getParcelableExtra("package");
		GetCountResponseVO responseVO = new GetCountResponseVO();
		try {
			Dao<IdentityVO, Integer> mIdentityVoDao = getHelper().getIdentityVoDao();
			QueryBuilder<IdentityVO, Integer> identityQueryBuilder = mIdentityVoDao.queryBuilder();
			identityQueryBuilder.where().eq("ownerID", user.getDBid());
			identityQueryBuilder.setCountOf(true);
			responseVO.setCount(identityQueryBuilder.countOf());
		} catch (SQLException e) {
			errorHandle(ACTION_GETCANDIDATECOUNT, e);
		}

		time3 = System.currentTimeMillis();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_GETCANDIDATECOUNT).putExtra("responseParcel", responseVO));
	}

	/**
	 * Lists the user's candidates, optionally narrowed to forenames or surnames containing the
	 * search text, sorted by the "order" extra.
	 */
	@ServiceAction(ACTION_INDEXCANDIDATE)
	protected void handleIndexCandidate() {
		UserVO user = null;
		user = intent.getParcelableExtra("package");
		int order = intent.getIntExtra("order", 0);
		String searchFilter = intent.getStringExtra("search");

		IndexCandidateResponseVO responseVO = new IndexCandidateResponseVO();

		try {
			Dao<IdentityVO, Integer> mIdentityVoDao = getHelper().getIdentityVoDao();
			QueryBuilder<IdentityVO, Integer> identityQueryBuilder = mIdentityVoDao.queryBuilder();
			Where<IdentityVO, Integer> where = identityQueryBuilder.where();
			where.eq("ownerID", user.getDBid());
			// Example: search "an" gives owner AND (szForename LIKE '%an%' OR szSurname LIKE
			// '%an%').
			if (searchFilter != null) {
				where.like("szForename", "%" + searchFilter + "%")
						.or().like("szSurname", "%" + searchFilter + "%");
				where.and(2);
			}
			// 0 sorts by forename, 1 by course name then forename, 2 by company then forename, all
			// ascending; other values leave the rows unsorted.
			switch (order) {
				case 0:
					identityQueryBuilder.orderBy("szForename", true);
					break;
				case 1:
					identityQueryBuilder.orderBy("szCourseName", true)
							.orderBy("szForename", true);
					break;
				case 2:
					identityQueryBuilder.orderBy("szCompany", true)
							.orderBy("szForename", true);
					break;
			}
			responseVO.setCandidateList(identityQueryBuilder.query());

		} catch (SQLException e) {
			errorHandle(ACTION_INDEXCANDIDATE, e);
		}

		time3 = System.currentTimeMillis();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INDEXCANDIDATE).putExtra("responseParcel", responseVO));
	}

	/**
	 * Returns the user's identity rows whose uuidUser equals the given value, one per course of
	 * that person. The received "edit" message is passed back unchanged with the result, and the
	 * reply uses the handled action, so the queued variant answers under its own action.
	 */
	@ServiceAction(ACTION_GETCANDIDATE)
	protected void handleGetCandidate() {
		UserVO user = null;
		user = intent.getParcelableExtra("package");
		String identityUuID = intent.getStringExtra("uuidUser");
		MessageVO msg = intent.getParcelableExtra("edit");
		IndexCandidateResponseVO responseVO = new IndexCandidateResponseVO();

		try {
			Dao<IdentityVO, Integer> mIdentityVoDao = getHelper().getIdentityVoDao();
			QueryBuilder<IdentityVO, Integer> identityQueryBuilder = mIdentityVoDao.queryBuilder();
			Where<IdentityVO, Integer> where = identityQueryBuilder.where();

			where.eq("ownerID", user.getDBid())
					.and().eq("uuidUser", identityUuID);
			responseVO.setCandidateList(identityQueryBuilder.query());

		} catch (SQLException e) {
			errorHandle(intent.getAction(), e);
		}

		time3 = System.currentTimeMillis();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(intent.getAction()).
				putExtra("responseParcel", responseVO).
				putExtra("edit", msg));
	}

	/**
	 * Returns the identities owned by the user as the course list of the reply.
	 */
	@ServiceAction(ACTION_INDEXCOURSE)
	protected void handleIndexCoursesIntent() {
		UserVO user = null;
		user = intent.getParcelableExtra("package");

		IndexCourseResponseVO responseVO = new IndexCourseResponseVO();

		CloseableIterator<IdentityVO> iterator = null;

		Dao<IdentityVO, Integer> mIdentityVoDao = null;
		try {
			mIdentityVoDao = getHelper().getIdentityVoDao();
			QueryBuilder<IdentityVO, Integer> identityQueryBuilder = mIdentityVoDao.queryBuilder();
			identityQueryBuilder.where().eq("ownerID", user.getDBid());

			responseVO.setCoursesList(identityQueryBuilder.query());

		} catch (SQLException e) {
			errorHandle(ACTION_INDEXCOURSE, e);
		}
		iterator = mIdentityVoDao.closeableIterator();

		try {
			while (iterator.hasNext()) {
				IdentityVO ident = iterator.next();
				Iterator it = ident.getCombinedContactList().iterator();
				if (it.hasNext()) {
					MemberVO vo = (MemberVO) it.next();
				}
			}
		} finally {
			// The iterator holds a database cursor, so closing it in finally releases the cursor
			// even when iterating throws.
			try {
				iterator.close();
			} catch (SQLException e) {
				errorHandle(ACTION_INDEXCOURSE, e);
			}
		}

		time3 = System.currentTimeMillis();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INDEXCOURSE).putExtra("responseParcel", responseVO));
	}

	/**
	 * Stores the received courses for the user, then each course's contacts and course nodes under
	 * it. Every level uses the copy-the-id upsert, keyed on owner plus uuidCourse, uuid or
	 * uuidNode; the response, now carrying database ids, is sent back.
	 */
	@ServiceAction(ACTION_SETCOURSES)
	protected void handleSetCoursesIntent() {
		UserVO user = null;
		user = intent.getParcelableExtra("package");
		IndexCourseResponseVO responseVO = intent.getParcelableExtra("responseParcel");

		try {
			Dao<IdentityVO, Integer> mIdentityVoDao = getHelper().getIdentityVoDao();
			QueryBuilder<IdentityVO, Integer> identityQueryBuilder = mIdentityVoDao.queryBuilder();
			identityQueryBuilder.selectColumns("id");
			identityQueryBuilder.orderBy("id", false);

			Dao<MemberVO, Integer> mMemberVoDao = getHelper().getMemberVoDao();
			Dao<CourseNodeVO, Integer> mCourseNodeVoDao = getHelper().getCourseNodeVoDao();
			QueryBuilder<MemberVO, Integer> memberQueryBuilder = mMemberVoDao.queryBuilder();
			memberQueryBuilder.selectColumns("id");
			memberQueryBuilder.orderBy("id", false);
			QueryBuilder<CourseNodeVO, Integer> courseNodeQueryBuilder = mCourseNodeVoDao.queryBuilder();
			courseNodeQueryBuilder.selectColumns("id");
			courseNodeQueryBuilder.orderBy("id", false);

			// Walks the courses from the last to the first; where() is called fresh each time, so
			// only the current course's owner and uuid are tested.
			for (int i = responseVO.getCoursesList().size() - 1; i > -1; i--) {
				identityQueryBuilder.where().eq("ownerID", user.getDBid()).and()
						.like("uuidCourse", responseVO.getCoursesList().get(i).getUuidCourse());
				IdentityVO ident = identityQueryBuilder.queryForFirst();
				if (ident != null) {
					responseVO.getCoursesList().get(i).setDBid(ident.getDBid());
				}

				// The identity is written before its contacts and nodes, so a new identity has its
				// generated id by the time children are matched and owned by it.
				status = mIdentityVoDao.createOrUpdate(responseVO.getCoursesList().get(i));

				Iterator<MemberVO> it = responseVO.getCoursesList().get(i).getCombinedContactList().iterator();

				while (it.hasNext()) {
					MemberVO wsMember = it.next();
					// Contacts are matched within their own identity, so the same contact uuid
					// under two courses yields two member rows.
					memberQueryBuilder.where().eq("ownerID", responseVO.getCoursesList().get(i).getDBid()).and()
							.like("uuid", wsMember.getUuid());
					MemberVO member = memberQueryBuilder.queryForFirst();
					if (member != null) {
						wsMember.setDBid(member.getDBid());
					}
					wsMember.setOwner(responseVO.getCoursesList().get(i));
					status = mMemberVoDao.createOrUpdate(wsMember);
				}

				Iterator<CourseNodeVO> itc = responseVO.getCoursesList().get(i).getCoursesList().iterator();

				while (itc.hasNext()) {
					CourseNodeVO courseNode = itc.next();
					// Course nodes follow the same rule, matched by owning identity and uuidNode.
					courseNodeQueryBuilder.where().eq("ownerID", responseVO.getCoursesList().get(i).getDBid()).and()
							.like("uuidNode", courseNode.getUuidNode());
					CourseNodeVO courseNodeDB = courseNodeQueryBuilder.queryForFirst();
					if (courseNodeDB != null) {
						courseNode.setDBid(courseNodeDB.getDBid());
					}
					courseNode.setOwner(responseVO.getCoursesList().get(i));
					status = mCourseNodeVoDao.createOrUpdate(courseNode);
				}
			}
		} catch (SQLException e) {
			errorHandle(ACTION_SETCOURSES, e);
		}

		time3 = System.currentTimeMillis();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_SETCOURSES).putExtra("responseParcel", responseVO));
	}

	/**
	 * Copies progress and expected from the response onto the user's identity whose uuidCourse
	 * matches the "courseReference" extra, then writes it. The reply carries no data.
	 */
	@ServiceAction(ACTION_SETCOURSEPROGRESS)
	protected void handleSetCandidateCourseProgressIntent() {
		UserVO user = null;
		user = intent.getParcelableExtra("package");
		GetCourseProgressResponseVO responseVO = intent.getParcelableExtra("responseParcel");
		String courseUUID = intent.getStringExtra("courseReference");

		try {
			Dao<IdentityVO, Integer> mIdentityVoDao = getHelper().getIdentityVoDao();
			QueryBuilder<IdentityVO, Integer> identityQueryBuilder = mIdentityVoDao.queryBuilder();
			identityQueryBuilder.where()
					.eq("ownerID", user.getDBid()).and()
					.like("uuidCourse", courseUUID);
			IdentityVO ident = identityQueryBuilder.queryForFirst();
			if (ident != null) {
				ident.setProgress(responseVO.getProgress());
				ident.setExpected(responseVO.getExpected());
			}
			status = mIdentityVoDao.createOrUpdate(ident);

		} catch (SQLException e) {
			errorHandle(ACTION_SETCOURSEPROGRESS, e);
		}

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_SETCOURSEPROGRESS));

		time3 = System.currentTimeMillis();

	}

	/**
	 * Lists the user's contact-diary entry types, unsorted.
	 */
	@ServiceAction(ACTION_INDEXCONTACTDIARYTYPE)
	protected void handleIndexContactDiatyType() {
		UserVO user = null;
		user = intent.getParcelableExtra("package");

		IndexContactDiaryTypeResponseVO responseVO = new IndexContactDiaryTypeResponseVO();

		try {
			QueryBuilder<ContactDiaryEntryTypeVO, Integer> contactDiaryEntryTypeQueryBuilder = getHelper().getContactDiaryEntryTypeVoDao().queryBuilder();
			contactDiaryEntryTypeQueryBuilder.where().eq("ownerID", user.getDBid());

			responseVO.setContactDiaryTypesList(contactDiaryEntryTypeQueryBuilder.query());

		} catch (SQLException e) {
			errorHandle(ACTION_INDEXCOURSE, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INDEXCONTACTDIARYTYPE).putExtra("responseParcel", responseVO));
	}

	/**
	 * Counts all contact-diary entries owned by the identity, saved or not.
	 */
	@ServiceAction(ACTION_GETCONTACTDIARYCOUNT)
	protected void handleContactDiatyCount() {
		IdentityVO identity = null;
		identity = intent.getParcelableExtra("package");
		GetCountResponseVO responseVO = new GetCountResponseVO();
		try {
			Dao<ContactDiaryEntryVO, Integer> mContactDiaryEntryVoDao = getHelper().getcontactDiaryEntryVoDao();

			QueryBuilder<ContactDiaryEntryVO, Integer> contactDiaryEntryQueryBuilder = mContactDiaryEntryVoDao.queryBuilder();
			contactDiaryEntryQueryBuilder.where().eq("ownerID", identity.getDBid());
			contactDiaryEntryQueryBuilder.setCountOf(true);

			responseVO.setCount(contactDiaryEntryQueryBuilder.countOf());
		} catch (SQLException e) {
			errorHandle(ACTION_GETCONTACTDIARYCOUNT, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_GETCONTACTDIARYCOUNT).putExtra("responseParcel", responseVO));
	}

	/**
	 * Lists the identity's diary entries: DiaryEntryType defaults to 2, and 0 and 2 select saved
	 * entries, 1 unsaved ones; another value adds no state condition. Search text in the comment
	 * or user action narrows the list.
	 */
	@ServiceAction(ACTION_INDEXCONTACTDIARY)
	protected void handleIndexContactDiary() {
		IdentityVO identity = null;
		identity = intent.getParcelableExtra("package");
		int entryType = intent.getIntExtra("DiaryEntryType", 2);
		String searchFilter = intent.getStringExtra("search");

		IndexContactDiaryResponseVO responseVO = new IndexContactDiaryResponseVO();

		try {
			QueryBuilder<ContactDiaryEntryVO, Integer> contactDiaryEntryTypeQueryBuilder = getHelper().getcontactDiaryEntryVoDao().queryBuilder();
			Where<ContactDiaryEntryVO, Integer> where = contactDiaryEntryTypeQueryBuilder.where();

			switch (entryType) {
				case 0:
				case 2:
					where.eq("ownerID", identity.getDBid()).and().isNotNull("dtSaved");
					break;
				case 1:
					where.eq("ownerID", identity.getDBid()).and().isNull("dtSaved");
					break;
			}
			if (searchFilter != null) {
				where.like("szComment", "%" + searchFilter + "%")
						.or().like("szUserAction", "%" + searchFilter + "%");
				where.and(2);
			}
			// Newest creation first, with dtSaved descending as a tie-breaker between entries
			// created at the same time.
			contactDiaryEntryTypeQueryBuilder
					.orderBy("dtcreated", false)
					.orderBy("dtSaved", false);
			responseVO.setEntries(contactDiaryEntryTypeQueryBuilder.query());

		} catch (SQLException e) {
			errorHandle(ACTION_INDEXCOURSE, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INDEXCONTACTDIARY).putExtra("responseParcel", responseVO));
	}

	/**
	 * Stores a batch of diary entries for the identity in one transaction, matching stored rows by
	 * owner and uuidEntry. The response, now carrying database ids, is echoed back.
	 */
	@ServiceAction(ACTION_SETCONTACTDIARYETRIES)
	protected void handleSetContactDiaryEntries() {
		final IdentityVO identity = intent.getParcelableExtra("package");
		final IndexContactDiaryResponseVO responseVO = intent.getParcelableExtra("responseParcel");
		
		// queue is true only for a service-unavailable response that names a non-empty uuidEntry,
		// and only that one entry is returned to the queue.
		final boolean queue = (BaseResponseVO.ERROR_CODE_SERVICE_UNAVAILABLE == responseVO.getErrorCode() && (responseVO.getUuidEntry()!=null && !responseVO.getUuidEntry().isEmpty()));
		
		try {
			TransactionManager.callInTransaction(getHelper().getConnectionSource(), new Callable<Void>() {
				public Void call() throws Exception {
					Dao<ContactDiaryEntryVO, Integer> mContactDiaryEntryVoDao = getHelper().getcontactDiaryEntryVoDao();
					QueryBuilder<ContactDiaryEntryVO, Integer> contactDiaryEntryQueryBuilder = mContactDiaryEntryVoDao.queryBuilder();
					contactDiaryEntryQueryBuilder.orderBy("id", false);
					for (int i = responseVO.getEntries().size() - 1; i > -1; i--) {
						contactDiaryEntryQueryBuilder.where().eq("ownerID", identity.getDBid()).and()
								.like("uuidEntry", responseVO.getEntries().get(i).getUuidEntry());
						ContactDiaryEntryVO cdEntryDB = contactDiaryEntryQueryBuilder.queryForFirst();
						if (cdEntryDB != null) {
							responseVO.getEntries().get(i).setDBid(cdEntryDB.getDBid());
							// Example: the response names uuid A and the batch holds stored
							// entries A and B; only A gets its uuid cleared, so only A appears in
							// handleIndexQueuedContactDiaryEntry.
							if (queue && responseVO.getUuidEntry().equals(responseVO.getEntries().get(i).getUuidEntry()))
								responseVO.getEntries().get(i).setUuidEntry(null);
						}
								
						// Every entry, matched or new, is written with the identity as its owner.
						status = mContactDiaryEntryVoDao.createOrUpdate(responseVO.getEntries().get(i).setOwner(identity));
					}
					return null;
				}
			});
		} catch (SQLException e) {
			errorHandle(ACTION_GETCONTACTDIARYCOUNT, e);
		}

		time3 = System.currentTimeMillis();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_SETCONTACTDIARYETRIES).putExtra("responseParcel", responseVO));
	}

	@ServiceAction(ACTION_SETNEWCONTACTDIARYENTRY)
	protected void handleSetNewContactDiaryEntry() {
		final IdentityVO identity = intent.getParcelableExtra("package");
		final ContactDiaryEntryVO entry = intent.getParcelableExtra("responseParcel");

		try {
			Dao<ContactDiaryEntryVO, Integer> mContactDiaryEntryVoDao = getHelper().getcontactDiaryEntryVoDao();
			status = mContactDiaryEntryVoDao.createOrUpdate(entry.setOwner(identity));
		} catch (SQLException e) {
			errorHandle(ACTION_SETNEWCONTACTDIARYENTRY, e);
		}

		time3 = System.currentTimeMillis();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_SETNEWCONTACTDIARYENTRY));
	}

	/**
	 * Copies dtSaved onto each stored entry found by uuidEntry alone, across all owners; entries
	 * with no stored match are skipped. The reply uses the handled action, so the queued variant
	 * answers under its own action.
	 */
	@ServiceAction(ACTION_SETCONTACTDIARYENTRY)
	protected void handleSetContactDiaryEntry() {
		IndexContactDiaryResponseVO responseVO = intent.getParcelableExtra("responseParcel");

		try {
			Dao<ContactDiaryEntryVO, Integer> mContactDiaryEntryVoDao = getHelper().getcontactDiaryEntryVoDao();
			QueryBuilder<ContactDiaryEntryVO, Integer> contactDiaryEntryQueryBuilder = mContactDiaryEntryVoDao.queryBuilder();
			Iterator<ContactDiaryEntryVO> it = responseVO.getEntries().iterator();
			while (it.hasNext()) {
				ContactDiaryEntryVO cde = it.next();
				contactDiaryEntryQueryBuilder.where().like("uuidEntry", cde.getUuidEntry());
				ContactDiaryEntryVO cdEntryDB = contactDiaryEntryQueryBuilder.queryForFirst();
				if (cdEntryDB != null) {
					cdEntryDB.setDtSaved(cde.getDtSaved());
					status = mContactDiaryEntryVoDao.createOrUpdate(cdEntryDB);
				}
			}
		} catch (SQLException e) {
			errorHandle(intent.getAction(), e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(intent.getAction()));
	}

	/**
	 * Deletes by the id of the received entry; nothing is deleted when the extra is missing.
	 */
	@ServiceAction(ACTION_DELETECONTACTDIARYENTRY)
	protected void handleDeleteContactDiaryEntry() {
		// Deletion works on the entry's database id, so the received object must carry the id of
		// the stored row.
		ContactDiaryEntryVO entryVo = intent.getParcelableExtra("responseParcel");
		try {
			Dao<ContactDiaryEntryVO, Integer> mContactDiaryEntryVoDao = getHelper().getcontactDiaryEntryVoDao();
			if (entryVo != null) {
				mContactDiaryEntryVoDao.delete(entryVo);
			}
		} catch (SQLException e) {
			errorHandle(ACTION_DELETECONTACTDIARYENTRY, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_DELETECONTACTDIARYENTRY));
	}

	/**
	 * Counts the course-template rows owned by the identity, the same query as
	 * handleGetEvidenceCriteriaCount.
	 */
	@ServiceAction(ACTION_GETCONTACTDIARYELEMENTCOUNT)
	protected void handleGetContactDiaryElementCount() {
		IdentityVO identity = null;
		identity = intent.getParcelableExtra("package");
		GetCountResponseVO responseVO = new GetCountResponseVO();
		try {
			Dao<CourseTemplateVO, Integer> mEvidenceCriteriaVoDao = getHelper().getCourseTemplateVoDao();

			QueryBuilder<CourseTemplateVO, Integer> evidenceCriteriaQueryBuilder = mEvidenceCriteriaVoDao.queryBuilder();
			evidenceCriteriaQueryBuilder.where().eq("ownerID", identity.getDBid());
			evidenceCriteriaQueryBuilder.setCountOf(true);

			responseVO.setCount(evidenceCriteriaQueryBuilder.countOf());
		} catch (SQLException e) {
			errorHandle(ACTION_GETCONTACTDIARYELEMENTCOUNT, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_GETCONTACTDIARYELEMENTCOUNT).putExtra("responseParcel", responseVO));
	}

	/**
	 * Builds a chapter, unit and element tree for the identity from elements matched by any of its
	 * course nodes, with no status or criteria filter. Three raw queries share one join and
	 * filter, and the results are linked bottom-up as in handleIndexEvidenceCriteria.
	 */
	@ServiceAction(ACTION_INDEXCONTACTDIARYELEMENT)
	protected void handleIndexContactDiaryElement() {
		IdentityVO identity = null;
		identity = intent.getParcelableExtra("package");

		IndexEvidenceCriteriaResponseVO responseVO = new IndexEvidenceCriteriaResponseVO();

		try {
			// get chapters
			Dao<ChapterVO, Integer> mChapterVoDao = getHelper().getChapterVoDao();
			// GROUP BY _el.id keeps one row per element, and DISTINCT then folds the chapter
			// columns that repeat across elements of the same chapter.
			GenericRawResults<ChapterVO> rawChapterResults = mChapterVoDao
					.queryRaw("SELECT DISTINCT" + "                _ch.szchapterlabel" + "                ,_ch.ownerID"
							+ "                ,_ch.intPosition" + "                ,_ch.id" + " FROM identity _id" + " "
							+ "    LEFT JOIN"
							+ "        courseTemplate _ct ON (_id.uuidCourseTemplate LIKE _ct.uuid AND _id.id == _ct.ownerID)"
							+ " LEFT JOIN" + "    courseNode _cn ON (_id.id == _cn.ownerID)" + " LEFT JOIN"
							+ "    chapter _ch ON (_ct.id == _ch.ownerID)" + " LEFT JOIN"
							+ "     unit _ut ON (_ch.id == _ut.ownerID)" + " LEFT JOIN"
							+ "     element _el ON (_ut.id == _el.ownerID)" + " " + "    WHERE _id.id == ?" + " " + "        AND ("
							+ "                   _cn.uuidTemplateNode LIKE _el.uuid" + "                OR _cn.uuidTemplateNode LIKE _el.uuidparent"
							+ "       )" + " GROUP BY _el.id"
							+ " ORDER BY _ch.id,_ch.intPosition, _ut.id, _el.id", ChapterVO.RawRowMapper(),
							String.valueOf(identity.getDBid()));

			// get unit
			Dao<UnitVO, Integer> mUnitVoDao = getHelper().getUnitVoDao();
			GenericRawResults<UnitVO> rawUnitResults = mUnitVoDao
					.queryRaw("SELECT DISTINCT" + "                _ut.uuid" + "                ,_ut.szunitname"
							+ "                ,_ut.ownerID" + "                ,_ut.intunit" + "                ,_ut.id"
							+ "                ,_ut.blnMandatory" + "                ,_ut.blnEnableReleaseRecall" + " FROM identity _id"
							+ " " + "    LEFT JOIN"
							+ "        courseTemplate _ct ON (_id.uuidCourseTemplate LIKE _ct.uuid AND _id.id == _ct.ownerID)" + " LEFT JOIN"
							+ "    courseNode _cn ON (_id.id == _cn.ownerID)" + " LEFT JOIN"
							+ "    chapter _ch ON (_ct.id == _ch.ownerID)" + " LEFT JOIN"
							+ "     unit _ut ON (_ch.id == _ut.ownerID)" + " LEFT JOIN"
							+ "     element _el ON (_ut.id == _el.ownerID)" + " " + "    WHERE _id.id == ?" + " " + "        AND ("
							+ "                   _cn.uuidTemplateNode LIKE _el.uuid" + "                OR _cn.uuidTemplateNode LIKE _el.uuidparent"
							+ "       )" + " GROUP BY _el.id"
							+ " ORDER BY _ch.id,_ch.intPosition, _ut.id, _el.id", UnitVO.RawRowMapper(),
							String.valueOf(identity.getDBid()));

			// get element
			Dao<ElementVO, Integer> mElementVoDao = getHelper().getElementVoDao();
			// With GROUP BY on the element id, an element matched by several course nodes comes
			// back once, carrying the node columns of one of its matching rows.
			GenericRawResults<ElementVO> rawElementResults = mElementVoDao
					.queryRaw("SELECT DISTINCT" + "                _el.uuidparent" + "                ,_el.intelement"
							+ "                ,_el.ownerID" + "                ,_el.properties" + "                ,_el.uuid"
							+ "                ,_el.szelementname" + "                ,_el.id" + "                ,_cn.uuidNode"
							+ "                ,_cn.intAsmtTypeId" + " FROM identity _id" + " " + "    LEFT JOIN"
							+ "        courseTemplate _ct ON (_id.uuidCourseTemplate LIKE _ct.uuid AND _id.id == _ct.ownerID)" + " LEFT JOIN"
							+ "    courseNode _cn ON (_id.id == _cn.ownerID)" + " LEFT JOIN"
							+ "    chapter _ch ON (_ct.id == _ch.ownerID)" + " LEFT JOIN"
							+ "     unit _ut ON (_ch.id == _ut.ownerID)" + " LEFT JOIN"
							+ "     element _el ON (_ut.id == _el.ownerID)" + " " + "    WHERE _id.id == ?" + " " + "        AND ("
							+ "                   _cn.uuidTemplateNode LIKE _el.uuid" + "                OR _cn.uuidTemplateNode LIKE _el.uuidparent"
							+ "       )" + " GROUP BY _el.id"
							+ " ORDER BY _ch.id,_ch.intPosition, _ut.id, _el.id", ElementVO.RawRowMapper(),
							String.valueOf(identity.getDBid()));

			// iterate queries and map results to correct containers

			List<ChapterVO> results = new ArrayList<ChapterVO>(5);
			Map<String, List> map = new HashMap<String, List>();

			// plug elements
			Iterator<ElementVO> itel = rawElementResults.iterator();
			while (itel.hasNext()) {
				ElementVO el = itel.next();
				String ownerKey = "el" + el.getOwnerId();
				Log.d(ownerKey, String.valueOf(el.getDBid()));
				if (!map.containsKey(ownerKey))
					map.put(ownerKey, new ArrayList(5));
				// No header rows are loaded here, so the "hd" lookup finds nothing and every
				// element's detail list is set to null.
				el.setListOfElementDetails((List<HeaderVO>) map.remove("hd" + el.getDBid()));
				map.get(ownerKey).add(el);
			}

			// plug units
			Iterator<UnitVO> itut = rawUnitResults.iterator();
			while (itut.hasNext()) {
				UnitVO ut = itut.next();
				String ownerKey = "ut" + ut.getOwnerId();
				Log.d(ownerKey, String.valueOf(ut.getDBid()));
				if (!map.containsKey(ownerKey))
					map.put(ownerKey, new ArrayList(5));
				ut.setListOfElements((List<ElementVO>) map.remove("el" + ut.getDBid()));
				map.get(ownerKey).add(ut);
			}

			// plug chapters
			Iterator<ChapterVO> itch = rawChapterResults.iterator();
			while (itch.hasNext()) {
				ChapterVO ch = itch.next();
				Log.d("ch", String.valueOf(ch.getOwnerId()) + " " + String.valueOf(ch.getDBid()));
				// Chapters claim their units by id and go into results in query order; units whose
				// chapter row is missing are dropped with the map.
				ch.setListOfUnits((List<UnitVO>) map.remove("ut" + ch.getDBid()));
				results.add(ch);
			}
			responseVO.setListOfEvidenceCriterias(results);
		} catch (SQLException e) {
			errorHandle(ACTION_INDEXCONTACTDIARYELEMENT, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INDEXCONTACTDIARYELEMENT).putExtra("responseParcel", responseVO));

	}

	/**
	 * Runs the plain handler on the same intent; its reply uses intent.getAction(), so it answers
	 * under the queued action.
	 */
	@ServiceAction(ACTION_SETQUEUED_AUTHENTICATION)
	protected void handleSetQueuedAuthenticateUser() {
		handleSetAuthenticateUser();
	}

	/**
	 * Runs the plain handler, which writes the types and sends no reply.
	 */
	@ServiceAction(ACTION_SETQUEUED_CONFIG)
	protected void handleSetQueuedCofigIntent() {
		handleSetCofigIntent();
	}
	/**
	 * Lists the user's messages still waiting to be sent: no uuidMessage, but subject, body and
	 * recipient present. Rows whose uuid was cleared by the queue rule in handleSetMessages or
	 * handleSetMessage show up here.
	 */
	@ServiceAction(ACTION_INDEXQUEUED_MESSAGES)
	protected void handleIndexQueuedMessages() {

		UserVO user = null;
		user = intent.getParcelableExtra("package");

		IndexMessageResponseVO responseVO = new IndexMessageResponseVO();

		try {
			Dao<MessageVO, Integer> mMessageVoDao = getHelper().getmessageVoDao();
			QueryBuilder<MessageVO, Integer> msgQueryBuilder = mMessageVoDao.queryBuilder();
			msgQueryBuilder.where().eq("ownerID", user.getDBid()).and()
					.isNull("uuidMessage").and()
					.isNotNull("szSubject").and()
					.isNotNull("szMessage").and()
					.isNotNull("uuidUser");

			responseVO.setMessageslist(msgQueryBuilder.query());

		} catch (SQLException e) {
			errorHandle(ACTION_INDEXQUEUED_MESSAGES, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INDEXQUEUED_MESSAGES).putExtra("responseParcel", responseVO));
	}

	/**
	 * Lists evidence of any identity owned by the user that still waits for upload: no
	 * uuidEvidence, but title, description and course uuid present. Rows cleared by the queue rule
	 * of handleSetEvidence return here.
	 */
	@ServiceAction(ACTION_INDEXQUEUED_EVOBSMIX)
	protected void handleIndexQueuedEvidenceObservationMix() {

		UserVO user = null;
		user = intent.getParcelableExtra("package");

		IndexEvidenceResponseVO responseVO = new IndexEvidenceResponseVO();

		try {
			Dao<IdentityVO, Integer> mIdentityVoDao = getHelper().getIdentityVoDao();
			QueryBuilder<IdentityVO, Integer> identityQueryBuilder = mIdentityVoDao.queryBuilder();
			identityQueryBuilder.where().eq("ownerID", user.getDBid());
			
			QueryBuilder<EvidenceVO, Integer> evidenceQueryBuilder = getHelper().getEvidenceVoDao().queryBuilder();
			// The join adds the identity owner filter, so the list covers every course of the
			// user, not one identity.
			evidenceQueryBuilder.leftJoin(identityQueryBuilder);
			evidenceQueryBuilder.where()
				.isNull("uuidEvidence").and()
				.isNotNull("title").and()
				.isNotNull("description").and()
				.isNotNull("courseUUID");

			responseVO.setEvidenceList(evidenceQueryBuilder.query());

		} catch (SQLException e) {
			errorHandle(ACTION_INDEXQUEUED_EVOBSMIX, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INDEXQUEUED_EVOBSMIX).putExtra("responseParcel", responseVO));
	}

	/**
	 * Lists diary entries of the user's identities that still wait for upload: no uuidEntry, but
	 * course, category, comment and user action present.
	 */
	@ServiceAction(ACTION_INDEXQUEUED_CONTACTDIARYENTRY)
	protected void handleIndexQueuedContactDiaryEntry() {

		UserVO user = null;
		user = intent.getParcelableExtra("package");

		IndexContactDiaryResponseVO responseVO = new IndexContactDiaryResponseVO();

		try {
			Dao<IdentityVO, Integer> mIdentityVoDao = getHelper().getIdentityVoDao();
			QueryBuilder<IdentityVO, Integer> identityQueryBuilder = mIdentityVoDao.queryBuilder();
			identityQueryBuilder.where().eq("ownerID", user.getDBid());
			
			QueryBuilder<ContactDiaryEntryVO, Integer> contactDiaryEntryTypeQueryBuilder = getHelper()
					.getcontactDiaryEntryVoDao().queryBuilder();
			contactDiaryEntryTypeQueryBuilder.leftJoin(identityQueryBuilder);
			contactDiaryEntryTypeQueryBuilder.where()
				.isNull("uuidEntry").and()
				.isNotNull("uuidCourse").and()
				.isNotNull("szentrycategory").and()
				.isNotNull("szComment").and()
				.isNotNull("szUserAction");

			responseVO.setEntries(contactDiaryEntryTypeQueryBuilder.query());

		} catch (SQLException e) {
			errorHandle(ACTION_INDEXQUEUED_CONTACTDIARYENTRY, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INDEXQUEUED_CONTACTDIARYENTRY).putExtra("responseParcel", responseVO));
	}

	/**
	 * Runs handleGetCandidate, whose reply uses the handled action, so it answers under the queued
	 * action and echoes the "edit" extra.
	 */
	@ServiceAction(ACTION_GETQUEUED_CANDIDATE)
	protected void handleGetQueuedCandidate() {
		handleGetCandidate();
	}

	/**
	 * Runs handleSetMessage on the same intent, which replies under the queued action.
	 */
	@ServiceAction(ACTION_SETQUEUED_MESSAGE)
	protected void handleSetQueuedMessage() {
		handleSetMessage();
	}

	/**
	 * Runs handleSetEvidence on the same intent, which replies under the queued action.
	 */
	@ServiceAction(ACTION_SETQUEUED_EVIDENCE)
	protected void handleSetQueuedEvidence() {
		handleSetEvidence();
	}

	/**
	 * Writes the received evidence as it stands, without setting an owner, unlike
	 * handleSetNewEvidence, so the owner it already carries is what gets stored.
	 */
	@ServiceAction(ACTION_SETQUEUED_NEWEVIDENCE)
	protected void handleSetQueuedNewEvidence() {
		final EvidenceVO evidence = intent.getParcelableExtra("responseParcel");

		try {
			Dao<EvidenceVO, Integer> mEvidenceVoDao = getHelper().getEvidenceVoDao();
			status = mEvidenceVoDao.createOrUpdate(evidence);
		} catch (SQLException e) {
			errorHandle(ACTION_SETQUEUED_NEWEVIDENCE, e);
		}

		time3 = System.currentTimeMillis();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_SETQUEUED_NEWEVIDENCE));
	}

	/**
	 * Runs handleSetContactDiaryEntry on the same intent, which replies under the queued action.
	 */
	@ServiceAction(ACTION_SETQUEUED_CONTACTDIARYENTRY)
	protected void handleSetQueuedContactDiaryEntry() {
		handleSetContactDiaryEntry();
	}
	
	/**
	 * Returns the user's note on one candidate, or a null note when none is stored.
	 */
	@ServiceAction(ACTION_GETCANDIDATENOTE)
	protected void handleGetCandidateNote() {
		UserVO user = null;
		user = intent.getParcelableExtra("package");
		// The "uuidUser" extra is read as the candidate's integer database id, defaulting to -1
		// when missing.
		int candidateDbID = intent.getIntExtra("uuidUser",-1);
		
		GetCandidateNoteResponseVO responseVO = new GetCandidateNoteResponseVO();

		try {
			Dao<UserNoteVO, Integer> mUserNoteVoDao = getHelper().getUserNoteVoDao();
			QueryBuilder<UserNoteVO, Integer> userNoteQueryBuilder = mUserNoteVoDao.queryBuilder();
			userNoteQueryBuilder.where().eq("ownerID", user.getDBid()).and().eq("userIdentityID", candidateDbID);

			responseVO.setUserNote(userNoteQueryBuilder.queryForFirst());
		} catch (SQLException e) {
			errorHandle(ACTION_GETCANDIDATENOTE, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this)
				.sendBroadcast(new Intent(ACTION_GETCANDIDATENOTE)
						.putExtra("responseParcel", responseVO));
	}
	
	/**
	 * Stores the user's note on a candidate, keeping one note per user and candidate by copying
	 * the id of an existing note before createOrUpdate. The reply carries no data.
	 */
	@ServiceAction(ACTION_SETCANDIDATENOTE)
	protected void handleSetCandidateNote() {
		UserVO user = null;
		user = intent.getParcelableExtra("package");
		UserNoteVO note = intent.getParcelableExtra("note");

		try {
			Dao<UserNoteVO, Integer> mUserNoteVoDao = getHelper().getUserNoteVoDao();
			QueryBuilder<UserNoteVO, Integer> userNoteQueryBuilder = mUserNoteVoDao.queryBuilder();
			userNoteQueryBuilder.where().eq("ownerID", user.getDBid()).and().eq("userIdentityID", note.getCandidateId());
			
			UserNoteVO noteDB = userNoteQueryBuilder.queryForFirst();
			if (noteDB != null) note.setDBid(noteDB.getDBid());
			status = mUserNoteVoDao.createOrUpdate(note);
		} catch (SQLException e) {
			errorHandle(ACTION_SETCANDIDATENOTE, e);
		}

		time3 = System.currentTimeMillis();
		LocalBroadcastManager.getInstance(this)
				.sendBroadcast(new Intent(ACTION_SETCANDIDATENOTE));
	}

	/**
	 * Sets or removes the user's pin on one candidate: a missing pin extra with a stored pin
	 * deletes it, a given pin is upserted onto the stored row's id, and no pin with no stored row
	 * writes nothing.
	 */
	@ServiceAction(ACTION_ALTERCANDIDATEPIN)
	protected void handleAlternateCandidatePin() {
		UserVO user = null;
		user = intent.getParcelableExtra("package");
		int candidateDbID = intent.getIntExtra("uuidUser",-1);
		UserGroupPinVO pinVo = intent.getParcelableExtra("responseParcel");

		try {
			Dao<UserGroupPinVO, Integer> mUserGroupPinVoDao = getHelper().getUserGroupPinVoDao();
			QueryBuilder<UserGroupPinVO, Integer> userPinQueryBuilder = mUserGroupPinVoDao.queryBuilder();
			userPinQueryBuilder.where().eq("ownerID", user.getDBid()).and().eq("userIdentityID", candidateDbID);
			
			UserGroupPinVO pinDB = userPinQueryBuilder.queryForFirst();
			
			if (pinVo == null && pinDB != null)
				mUserGroupPinVoDao.delete(pinDB);
			else if (pinVo != null) {
				if (pinDB != null) pinVo.setDBid(pinDB.getDBid());
				status = mUserGroupPinVoDao.createOrUpdate(pinVo);
			}
		} catch (SQLException e) {
			errorHandle(ACTION_ALTERCANDIDATEPIN, e);
		}

		time3 = System.currentTimeMillis();
		LocalBroadcastManager.getInstance(this)
				.sendBroadcast(new Intent(ACTION_ALTERCANDIDATEPIN));
	}
	
	/**
	 * Returns the user's pin on one candidate, or a null pin when none is stored; the candidate id
	 * comes from "uuidUser" as an integer with -1 as default.
	 */
	@ServiceAction(ACTION_GETCANDIDATEPIN)
	protected void handleGetCandidatePin() {
		UserVO user = null;
		user = intent.getParcelableExtra("package");
		int candidateDbID = intent.getIntExtra("uuidUser",-1);
		
		GetCandidatePinResponseVO responseVO = new GetCandidatePinResponseVO();

		try {
			Dao<UserGroupPinVO, Integer> mUserGroupPinVoDao = getHelper().getUserGroupPinVoDao();
			QueryBuilder<UserGroupPinVO, Integer> userPinQueryBuilder = mUserGroupPinVoDao.queryBuilder();
			userPinQueryBuilder.where().eq("ownerID", user.getDBid()).and().eq("userIdentityID", candidateDbID);

			responseVO.setPin(userPinQueryBuilder.queryForFirst());
		} catch (SQLException e) {
			errorHandle(ACTION_GETCANDIDATEPIN, e);
		}

		time3 = System.currentTimeMillis();

		LocalBroadcastManager.getInstance(this)
				.sendBroadcast(new Intent(ACTION_GETCANDIDATEPIN)
						.putExtra("responseParcel", responseVO));
	}

	@ServiceAction(ACTION_INDEXPINEDCANDIDATES)
	protected void handleIndexPinnedCandidates() {
		UserVO user = null;
		user = intent.getParcelableExtra("package");
		intent.getIntExtra("order", 0);
		intent.getStringExtra("search");

		IndexCandidateResponseVO responseVO = new IndexCandidateResponseVO();

		try {
			Dao<UserGroupPinVO, Integer> mUserGroupPinVoDao = getHelper().getUserGroupPinVoDao();
			QueryBuilder<UserGroupPinVO, Integer> userPinQueryBuilder = mUserGroupPinVoDao.queryBuilder();
			userPinQueryBuilder.where().eq("ownerID", user.getDBid());
			
			userPinQueryBuilder.query();
			
			Dao<IdentityVO, Integer> mIdentityVoDao = getHelper().getIdentityVoDao();
			mIdentityVoDao.queryBuilder();

		} catch (SQLException e) {
			errorHandle(ACTION_INDEXPINEDCANDIDATES, e);
		}

		time3 = System.currentTimeMillis();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INDEXPINEDCANDIDATES).putExtra("responseParcel", responseVO));
	}


	/**
	 * Logs two spans for an action: time1 to time3 in seconds and time3 to time4 in milliseconds.
	 * Example: time1 1000 and time3 3500 log "2.5 sek.", and a finish 40 ms after time3 logs "40
	 * msek."
	 */
	protected void finish(String tag, String action, int count) {
		time4 = System.currentTimeMillis();
		Log.d(tag + " " + action, "Full DB data response time: " + String.valueOf((time3 - time1) / 1000.0) + " sek.");
		Log.d(tag + " " + action, "Data packaging time [" + count + "]: "
				+ String.valueOf(time4 - time3) + " msek.");
	}
}
