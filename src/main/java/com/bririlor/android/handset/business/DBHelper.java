/*
 * Opens the application's SQLite database through OrmLite, builds its schema for a new file,
 * migrates older schemas one version at a time, and hands out cached DAOs for each value-object
 * table. Android calls onCreate when the file has no schema and onUpgrade when the stored version
 * is older than the one given to the constructor. onUpgrade enters a switch at the stored version
 * and falls through every later step until the target version is reached. Each DAO getter creates
 * its DAO on the first call and keeps it in a field; the migration code, the seeding in onCreate
 * and the rest of the app all share these fields. A static counter pairs construction with close,
 * so the database is closed only after close has been called as often as helpers were built.
 */
package com.bririlor.android.handset.business;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.bririlor.android.handset.controller.IndicateProgressIntent;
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
import com.bririlor.android.handset.vo.courseTemplate.EvidenceCriteriaVO;
import com.bririlor.android.handset.vo.courseTemplate.HeaderVO;
import com.bririlor.android.handset.vo.courseTemplate.UnitVO;
import com.bririlor.android.handset.vo.user.CredentialsVO;
import com.bririlor.android.handset.vo.user.IdentityVO;
import com.bririlor.android.handset.vo.user.MemberVO;
import com.bririlor.android.handset.vo.user.UserGroupEnumerationVO;
import com.bririlor.android.handset.vo.user.UserGroupPinVO;
import com.bririlor.android.handset.vo.user.UserNoteVO;
import com.bririlor.android.handset.vo.user.UserVO;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The OrmLite SqliteOpenHelper for the Android environment. It creates and migrates the schema and caches the DAOs.
 *
 **/
public class DBHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Tag for logging
     */
    private static final String TAG = DBHelper.class.getSimpleName();

    private static DBHelper instance;

    /**
     * We store the database name
     */
    private static final String DATABASE_NAME = "la.db";
    /**
     * Current schema version of the database
     */
    private static final int DATABASE_VERSION = 17;

    /**
     * Construct a new OrmLiteSqliteOpenHelper for the application database.
     *
     * @param context Is needed by the Android SQL system
     */
    public DBHelper(Context context) {
        // The null cursor factory makes SQLite use its default cursors. The name and version
        // decide which file is opened, and whether onCreate or onUpgrade runs when the database is
        // next opened.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Kept for errorHandle, which needs a context to reach the LocalBroadcastManager. The
        // connectionSource field initializer has already run at this point, because field
        // initializers run right after super returns.
        mContext = context;
        // Counted once per helper; close() closes the database when the count drops back to zero.
        usageCounter.incrementAndGet();
    }

    /**
     * Connection source backed by this helper
     */
    protected AndroidConnectionSource connectionSource = new AndroidConnectionSource(this);

    /**
     * The application context is needed to display popup progress messages via local broadcasts
     */
    private final Context mContext;


    /**
     * Runs inside the open call for a file with no schema yet. Tables are created in the order
     * listed, and the userGroupEnumeration rows are inserted as soon as that table exists. Any
     * SQLException is logged and rethrown unchecked, so the open call itself fails.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource inputConnectionSource) {

        try {
            Log.i(TAG, "onCreate");
            // UserVO comes first. A failure partway through skips the createTable calls after it,
            // because they share one try.
            TableUtils.createTable(inputConnectionSource, UserVO.class);
            TableUtils.createTable(inputConnectionSource, CredentialsVO.class);
            TableUtils.createTable(inputConnectionSource, IdentityVO.class);
            TableUtils.createTable(inputConnectionSource, MemberVO.class);
            TableUtils.createTable(inputConnectionSource, EvidenceTypeVO.class);
            TableUtils.createTable(inputConnectionSource, ContactDiaryEntryTypeVO.class);
            TableUtils.createTable(inputConnectionSource, MessageVO.class);
            TableUtils.createTable(inputConnectionSource, CourseTemplateVO.class);
            TableUtils.createTable(inputConnectionSource, EvidenceCriteriaVO.class);
            TableUtils.createTable(inputConnectionSource, EvidenceVO.class);
            TableUtils.createTable(inputConnectionSource, ChapterVO.class);
            TableUtils.createTable(inputConnectionSource, UnitVO.class);
            TableUtils.createTable(inputConnectionSource, ElementVO.class);
            TableUtils.createTable(inputConnectionSource, HeaderVO.class);
            TableUtils.createTable(inputConnectionSource, CriteriaVO.class);
            TableUtils.createTable(inputConnectionSource, CourseNodeVO.class);
            TableUtils.createTable(inputConnectionSource, ContactDiaryEntryVO.class);
            TableUtils.createTable(inputConnectionSource, UserGroupEnumerationVO.class);
            // Seeded with the same three labels as an upgraded database gets.
            getUserGroupEnumerationVODao().executeRaw("INSERT INTO \"userGroupEnumeration\" (\"label\") VALUES (?),(?),(?);","All","Course","Company");
            TableUtils.createTable(inputConnectionSource, UserGroupPinVO.class);
            TableUtils.createTable(inputConnectionSource, UserNoteVO.class);

        } catch (SQLException e) {
            Log.e(TAG, "Can't create database", e);
            // Wrapping the exception lets it leave onCreate, whose signature allows no checked
            // SQLException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Migrates the schema step by step from oldVersion up to newVersion. Each step starts at the case of the
     * version it upgrades from and falls through to the next step unless newVersion has been reached.
     * If newVersion is lower than oldVersion, the call is handed to onDowngrade.
     *
     * @param db               The database that we want to update
     * @param connectionSource the connection source that gives direct access to the database
     * @param oldVersion       The old version of the database
     * @param newVersion       The new version of the database
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {


        // A lower target version goes to onDowngrade; the switch below only moves versions upward.
        if (newVersion < oldVersion) {
            onDowngrade(db, connectionSource, oldVersion, newVersion);
        } else {
            // This local shadows the credentialsVoDao field but is filled from the same getter, so
            // both refer to the one cached DAO. It serves only as a handle for raw SQL, and those
            // statements touch many tables besides credentials.
            Dao<CredentialsVO, Integer> credentialsVoDao = null;
            // The entry point is the stored version. Each case performs one step and breaks only
            // if newVersion equals the version that step produces; otherwise it falls through.
            // Example: oldVersion 14 and newVersion 17 run case 14 (identity rebuild and user
            // group tables), then case 15 (contactDiaryEntry rebuild), then case 16 (evidence gets
            // courseUUID), and then reach default.
            switch (oldVersion) {
                case 1:
                    try {
                        credentialsVoDao = getCredentialsVoDao();
                        // The old user table now exists under the name identity and is the source
                        // for the three tables built below. Every copy in this step reads from it
                        // by that name.
                        credentialsVoDao.executeRawNoArgs("ALTER TABLE \"user\" RENAME TO \"identity\";");
                        /**
                         * Split the login data of the former "user" table into a new "credentials" table
                         */
                        credentialsVoDao.executeRawNoArgs("CREATE TABLE \"credentials\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \"szUsername\" TEXT, \"passwordHash\" TEXT, \"szInstance\" TEXT);");
                        // now copy 3 col to credentials table
                        credentialsVoDao.executeRawNoArgs("INSERT INTO \"credentials\" (\"id\",\"szUsername\",\"passwordHash\",\"szInstance\") SELECT \"id\",\"szUsername\", NULL,\"szInstance\" FROM \"identity\" WHERE \"szUsername\" != 'NULL' AND \"szInstance\" != 'NULL' AND \"szPassword\" != 'NULL';");

                        // The copy below fills both credentialsID and id with the old identity id,
                        // so each user row points at the credentials row copied with the same id.
                        // Those credentials were copied with passwordHash set to NULL, so no
                        // stored password carries over.
                        credentialsVoDao.executeRawNoArgs("CREATE TABLE \"user\" (\"credentialsID\" INTEGER NOT NULL, \"id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \"uuidUser\" TEXT, \"intInstanceID\" TEXT, \"szCompany\" TEXT, \"szDatasource\" TEXT, \"szForename\" TEXT, \"szGroupName\" TEXT, \"szRef\" TEXT, \"szSurname\" TEXT, \"szThumbnailURL\" TEXT);");
                        // This uses the same filter as the credentials copy, so the same rows go
                        // into both tables. The filter compares against the text 'NULL'. A column
                        // that holds SQL NULL also fails it, because a comparison with NULL is
                        // never true.
                        credentialsVoDao.executeRawNoArgs("INSERT INTO \"user\" (\"credentialsID\" , \"id\" , \"uuidUser\" , \"intInstanceID\" , \"szCompany\" , \"szDatasource\" , \"szForename\" , \"szGroupName\" , \"szRef\" , \"szSurname\" , \"szThumbnailURL\" ) SELECT \"id\",\"id\", \"uuidUser\" , \"intInstanceID\" , \"szCompany\" , \"szDatasource\" , \"szForename\" , \"szGroupName\" , \"szRef\" , \"szSurname\" , \"szThumbnailURL\" FROM \"identity\" WHERE \"szUsername\" != 'NULL' AND \"szInstance\" != 'NULL' AND \"szPassword\" != 'NULL';");

                        /**
                         * IdentityVO dao backup here
                         */
                        credentialsVoDao.executeRawNoArgs("CREATE TABLE \"t1_backup\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"ownerID\" INTEGER NOT NULL, \"avatar\" VARCHAR, \"avatarOriginalImage\" VARCHAR, \"email\" VARCHAR, \"uuidUser\" VARCHAR, \"uuidCourseTemplateVO\" VARCHAR, \"uuidCourse\" VARCHAR, \"uuidCompany\" VARCHAR, \"phoneNumber\" VARCHAR, \"theme\" VARCHAR, \"szTrainerRole\" VARCHAR, \"szCourseName\" VARCHAR, \"szCourseShortName\" VARCHAR, \"pinned\" INTEGER, \"szStickyNote\" VARCHAR, \"maxEvidenceSize\" INTEGER, \"progress\" INTEGER, \"isVrqCourse\" INTEGER, \"expected\" INTEGER, \"szCompany\" VARCHAR, \"dtCourseEnd\" VARCHAR, \"dtCourseStart\" VARCHAR );");

                        // ownerID is set to the old row's id, which matches the user and
                        // credentials rows made above. The last six backup columns are filled with
                        // NULL. Rows that fail the filter are lost, because identity is dropped
                        // right after.
                        credentialsVoDao.executeRawNoArgs("INSERT INTO \"t1_backup\" SELECT \"id\" , \"id\" , \"avatar\" , \"avatarOriginalImage\" , \"email\" , \"uuidUser\" , \"uuidCourseTemplateVO\" , \"uuidCourse\" , \"uuidCompany\" , \"phoneNumber\" , \"theme\" , \"szTrainerRole\" , \"szCourseName\" , \"szCourseShortName\" , \"pinned\" , \"szStickyNote\" , \"maxEvidenceSize\" , NULL, NULL, NULL, NULL, NULL, NULL FROM \"identity\" WHERE \"szUsername\" != 'NULL' AND \"szInstance\" != 'NULL' AND \"szPassword\" != 'NULL';");
                        // Dropping the source and renaming the backup is how this step replaces a
                        // table's column set. The rename has to come after the drop, because the
                        // name identity is taken until then.
                        credentialsVoDao.executeRawNoArgs("DROP TABLE \"identity\";");
                        // This frees the name t1_backup, which the message rebuild further down
                        // reuses.
                        credentialsVoDao.executeRawNoArgs("ALTER TABLE \"t1_backup\" RENAME TO \"identity\";");

                        /**
                         * Member table is recreated empty with an "ownerID" column
                         */
                        credentialsVoDao.executeRawNoArgs("DROP TABLE \"member\";");
                        // Old member rows are not copied. Because ownerID is NOT NULL, every
                        // member row written after this step must carry an owner.
                        credentialsVoDao.executeRawNoArgs("CREATE TABLE \"member\" (\"uuid\" VARCHAR , \"szSurname\" VARCHAR , \"ownerID\" INTEGER NOT NULL , \"szForename\" VARCHAR , \"szLabel\" VARCHAR , \"id\" INTEGER PRIMARY KEY AUTOINCREMENT , \"blnPrimary\" INTEGER );");
                        /**
                         * Course node table is recreated empty with an "ownerID" column
                         */
                        credentialsVoDao.executeRawNoArgs("DROP TABLE \"courseNode\";");
                        // As with member, no course node rows survive this step, and ownerID must
                        // be set on every later insert.
                        credentialsVoDao.executeRawNoArgs("CREATE TABLE \"courseNode\" (\"uuidTemplateNode\" VARCHAR , \"uuidTemplateGroup\" VARCHAR , \"uuidNode\" VARCHAR , \"ownerID\" INTEGER NOT NULL , \"id\" INTEGER PRIMARY KEY AUTOINCREMENT , \"intAsmtTypeId\" INTEGER , \"intStatusCodeID\" INTEGER , \"blnEnableReleaseRecall\" SMALLINT , \"blnExcludeNodeFromPortfolio\" SMALLINT , \"blnReleasedToCandidate\" SMALLINT , \"blnIsLeaf\" SMALLINT );");
                        /**
                         * Evidence type table is recreated empty with an "ownerID" column
                         */
                        credentialsVoDao.executeRawNoArgs("DROP TABLE \"evidenceType\";");
                        credentialsVoDao.executeRawNoArgs("CREATE TABLE \"evidenceType\" (\"szShortName\" VARCHAR , \"szName\" VARCHAR , \"ownerID\" INTEGER NOT NULL , \"intType\" INTEGER , \"id\" INTEGER PRIMARY KEY AUTOINCREMENT );");
                        /**
                         * Contact diary entry type table is dropped and recreated from the ORM mapping.
                         */
                        credentialsVoDao.executeRawNoArgs("DROP TABLE \"contactDiaryEntryType\";");
                        // This table is built from the ContactDiaryEntryTypeVO mapping rather than
                        // raw SQL, so its columns follow whatever that class declares.
                        TableUtils.createTable(connectionSource, ContactDiaryEntryTypeVO.class);

                        /**
                         *  Message table: the former "user" column is copied into "ownerID"
                         */
                        // Sqlite does not support ALTER TABLE RENAME COLUMN
                        // We need create a backup table, then reinsert values, and then delete original table
                        credentialsVoDao.executeRawNoArgs("CREATE TABLE \"t1_backup\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"ownerID\" INTEGER NOT NULL, \"dtSent\" VARCHAR, \"uuidUser\" VARCHAR, \"uuidMessage\" VARCHAR, \"szForename\" VARCHAR, \"szMessage\" VARCHAR, \"szSubject\" VARCHAR, \"szSurname\" VARCHAR, \"isRead\" SMALLINT, \"dtSaved\" VARCHAR, \"success\" SMALLINT);");
                        /**
                         * After instruction for creating a new backup table,
                         * let's insert the original values
                         */
                        credentialsVoDao.executeRawNoArgs("INSERT INTO \"t1_backup\" SELECT \"id\" , \"user\" , \"dtSent\" , \"uuidUser\" , \"uuidMessage\" , \"szForename\" , \"szMessage\" , \"szSubject\" , \"szSurname\" , \"isRead\" , \"dtSaved\" , \"success\" FROM \"message\";");

                        credentialsVoDao.executeRawNoArgs("DROP TABLE \"message\";");
                        // After the rename, message has the old rows with the former user value in
                        // ownerID, and t1_backup is free again for later steps.
                        credentialsVoDao.executeRawNoArgs("ALTER TABLE \"t1_backup\" RENAME TO \"message\";");
                    } catch (SQLException e) {
                        // A failed statement stops the rest of this step but not the later ones.
                        // The error is broadcast and printed, and the switch continues to the
                        // newVersion check.
                        errorHandle("db up to v2", e);
                        e.printStackTrace();
                    }
                    // Stops here only when 2 is the target; otherwise control falls into case 2
                    // with this step's changes applied.
                    if (newVersion == 2) {
                        break;
                    }
                case 2:
                    try {
                        // Already set when case 1 ran first; null when the upgrade starts at
                        // version 2.
                        if (credentialsVoDao == null)
                            credentialsVoDao = getCredentialsVoDao();
                        // Each course template table is dropped and recreated with an ownerID
                        // column, and no rows are copied, so the previously stored template data
                        // is gone after this step.
                        credentialsVoDao.executeRawNoArgs("DROP TABLE \"criteria\";");
                        credentialsVoDao.executeRawNoArgs("CREATE TABLE \"criteria\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"ownerID\" INTEGER NOT NULL, \"index\" VARCHAR, \"title\" VARCHAR);");
                        credentialsVoDao.executeRawNoArgs("DROP TABLE \"header\";");
                        credentialsVoDao.executeRawNoArgs("CREATE TABLE \"header\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"ownerID\" INTEGER NOT NULL, \"title\" VARCHAR);");
                        credentialsVoDao.executeRawNoArgs("DROP TABLE \"element\";");
                        credentialsVoDao.executeRawNoArgs("CREATE TABLE \"element\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"ownerID\" INTEGER NOT NULL, \"intelement\" VARCHAR, \"szelementname\" VARCHAR, \"elementDetail\" VARCHAR, \"properties\" VARCHAR, \"uuid\" VARCHAR, \"uuidparent\" VARCHAR);");
                        credentialsVoDao.executeRawNoArgs("DROP TABLE \"unit\";");
                        credentialsVoDao.executeRawNoArgs("CREATE TABLE \"unit\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"ownerID\" INTEGER NOT NULL, \"intunit\" VARCHAR, \"szunitname\" VARCHAR, \"blnMandatory\" SMALLINT, \"blnEnableReleaseRecall\" SMALLINT, \"uuid\" VARCHAR);");
                        credentialsVoDao.executeRawNoArgs("DROP TABLE \"chapter\";");
                        credentialsVoDao.executeRawNoArgs("CREATE TABLE \"chapter\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"ownerID\" INTEGER NOT NULL, \"szchapterlabel\" VARCHAR, \"intPosition\" VARCHAR);");
                        credentialsVoDao.executeRawNoArgs("DROP TABLE \"courseTemplate\";");
                        credentialsVoDao.executeRawNoArgs("CREATE TABLE \"courseTemplate\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"ownerID\" INTEGER NOT NULL, \"qualification\" VARCHAR, \"uuid\" VARCHAR);");
                    } catch (SQLException e) {
                        errorHandle("db up to v3", e);
                        e.printStackTrace();
                    }
                    if (newVersion == 3) {
                        break;
                    }
                case 3:
                // Versions 3 and 4 share one step. identity is dropped and recreated rather than
                // copied, so it is empty afterward even if case 1 filled it.
                case 4:
                    // Falls through to the next step, which creates the EvidenceCriteria table
                    // But first update 'identity' table in schema
                    try {
                        // Null when the upgrade starts at version 3 or 4.
                        if (credentialsVoDao == null)
                            credentialsVoDao = getCredentialsVoDao();
                        credentialsVoDao.executeRawNoArgs("DROP TABLE \"identity\";");
                        // Compared with the layout from case 1, this adds szForename and szSurname
                        // and names the template column uuidCourseTemplate instead of
                        // uuidCourseTemplateVO.
                        credentialsVoDao.executeRawNoArgs("CREATE TABLE \"identity\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"ownerID\" INTEGER NOT NULL, \"avatar\" VARCHAR, \"avatarOriginalImage\" VARCHAR, \"szForename\" VARCHAR, \"szSurname\" VARCHAR, \"email\" VARCHAR, \"uuidUser\" VARCHAR, \"uuidCourseTemplate\" VARCHAR, \"uuidCourse\" VARCHAR, \"uuidCompany\" VARCHAR, \"phoneNumber\" VARCHAR, \"theme\" VARCHAR, \"szTrainerRole\" VARCHAR, \"szCourseName\" VARCHAR, \"szCourseShortName\" VARCHAR, \"pinned\" INTEGER, \"szStickyNote\" VARCHAR, \"maxEvidenceSize\" INTEGER, \"progress\" INTEGER, \"isVrqCourse\" INTEGER, \"expected\" INTEGER, \"szCompany\" VARCHAR, \"dtCourseEnd\" VARCHAR, \"dtCourseStart\" VARCHAR );");
                    } catch (SQLException e) {
                        errorHandle("db up to v5", e);
                        e.printStackTrace();
                    }
                    if (newVersion == 5) {
                        break;
                    }
                case 5:
                    try {
                        // Fetched even though this step uses TableUtils, so later steps find the
                        // variable already set.
                        if (credentialsVoDao == null)
                            credentialsVoDao = getCredentialsVoDao();
                        // Built from the EvidenceCriteriaVO mapping. If the table already exists,
                        // createTable raises SQLException, which is broadcast and printed, and the
                        // upgrade goes on.
                        TableUtils.createTable(connectionSource, EvidenceCriteriaVO.class);
                    } catch (SQLException e) {
                        errorHandle("db up to v6", e);
                        e.printStackTrace();
                    }
                    if (newVersion == 6) {
                        break;
                    }
                case 6:
                // Versions 6 and 7 share a step that adds dtObservation and szObservation to
                // evidence, with NULL in both for existing rows.
                case 7:
                    try {
                        if (credentialsVoDao == null)
                            credentialsVoDao = getCredentialsVoDao();
                        // INSERT ... SELECT copies by position, so the backup's column order must
                        // match the select list. The first thirteen columns keep their old order,
                        // id is fourteenth, and the two new columns come last.
                        credentialsVoDao.executeRawNoArgs("CREATE TABLE \"t1_backup\" (\"description\" VARCHAR , \"dtCreated\" VARCHAR , \"dtUploaded\" VARCHAR , \"evidencePath\" VARCHAR , \"uuidEvidence\" VARCHAR , \"ownerID\" INTEGER NOT NULL , \"refNodesXML\" VARCHAR , \"szDebug\" VARCHAR , \"title\" VARCHAR , \"uuidDocument\" VARCHAR , \"szErrorDescription\" VARCHAR , \"uploadingError\" SMALLINT , \"intErrorCode\" INTEGER , \"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"dtObservation\" VARCHAR, \"szObservation\" VARCHAR);");
                        /**
                         * After instruction for creating a new backup table,
                         * let's insert the original values
                         */
                        credentialsVoDao.executeRawNoArgs("INSERT INTO \"t1_backup\" SELECT \"description\" , \"dtCreated\" , \"dtUploaded\" , \"evidencePath\" , \"uuidEvidence\" , \"ownerID\" , \"refNodesXML\" , \"szDebug\" , \"title\" , \"uuidDocument\" , \"szErrorDescription\" , \"uploadingError\" , \"intErrorCode\" , \"id\", NULL, NULL FROM \"evidence\";");

                        // The drop and rename run only if the copy succeeded. If the copy throws,
                        // the catch skips both, and the evidence table stays as it was.
                        credentialsVoDao.executeRawNoArgs("DROP TABLE \"evidence\";");
                        credentialsVoDao.executeRawNoArgs("ALTER TABLE \"t1_backup\" RENAME TO \"evidence\";");
                    } catch (SQLException e) {
                        errorHandle("db up to v8", e);
                        e.printStackTrace();
                    }
                    // Only a target of 8 stops here; other targets continue into the version-8
                    // step.
                    if (newVersion == 8) {
                        break;
                    }
                case 8:
                    try {
                        if (credentialsVoDao == null)
                            credentialsVoDao = getCredentialsVoDao();
                        // This is the same rebuild as the previous step, with refNodeLabels and
                        // szEvidenceTypes appended. Existing observation values are carried over,
                        // and the two new columns start as NULL.
                        credentialsVoDao.executeRawNoArgs("CREATE TABLE \"t1_backup\" (\"description\" VARCHAR , \"dtCreated\" VARCHAR , \"dtUploaded\" VARCHAR , \"evidencePath\" VARCHAR , \"uuidEvidence\" VARCHAR , \"ownerID\" INTEGER NOT NULL , \"refNodesXML\" VARCHAR , \"szDebug\" VARCHAR , \"title\" VARCHAR , \"uuidDocument\" VARCHAR , \"szErrorDescription\" VARCHAR , \"uploadingError\" SMALLINT , \"intErrorCode\" INTEGER , \"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"dtObservation\" VARCHAR, \"szObservation\" VARCHAR, \"refNodeLabels\" VARCHAR, \"szEvidenceTypes\" VARCHAR);");
                        /**
                         * After instruction for creating a new backup table,
                         * let's insert the original values
                         */
                        credentialsVoDao.executeRawNoArgs("INSERT INTO \"t1_backup\" SELECT \"description\" , \"dtCreated\" , \"dtUploaded\" , \"evidencePath\" , \"uuidEvidence\" , \"ownerID\" , \"refNodesXML\" , \"szDebug\" , \"title\" , \"uuidDocument\" , \"szErrorDescription\" , \"uploadingError\" , \"intErrorCode\" , \"id\", \"dtObservation\", \"szObservation\", NULL, NULL FROM \"evidence\";");

                        credentialsVoDao.executeRawNoArgs("DROP TABLE \"evidence\";");
                        // Every rebuild step uses the name t1_backup, so each one must end with
                        // this rename before the next step creates that table again.
                        credentialsVoDao.executeRawNoArgs("ALTER TABLE \"t1_backup\" RENAME TO \"evidence\";");
                    } catch (SQLException e) {
                        errorHandle("db up to v9", e);
                        e.printStackTrace();
                    }
                    if (newVersion == 9) {
                        break;
                    }
                // Databases at versions 9 to 13 share this step.
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    //Field names changed, so the old contact diary tables are dropped before the table is rebuilt
                    if (credentialsVoDao == null)
                        try {
                            // Here fetching the DAO has its own try, separate from the statements
                            // below, so the drops are still attempted after a fetch failure is
                            // broadcast.
                            credentialsVoDao = getCredentialsVoDao();
                        } catch (SQLException e) {
                            errorHandle("Credentials up to v14", e);
                            e.printStackTrace();
                        }
                    try {
                        // In SQLite, DROP TABLE without IF EXISTS fails when the table is absent.
                        // Each drop therefore sits in its own try, so a missing name does not stop
                        // the other drops or the create.
                        credentialsVoDao.executeRawNoArgs("DROP TABLE \"contactDiaryEntry\";");
                    } catch (SQLException e) {
                        errorHandle("contactDiary up to v14", e);
                        e.printStackTrace();
                    }
                    try {
                        credentialsVoDao.executeRawNoArgs("DROP TABLE \"contactdiaryentryvo\";");
                    } catch (SQLException e) {
                        errorHandle("contactDiary up to v14", e);
                        e.printStackTrace();
                    }
                    try {
                        credentialsVoDao.executeRawNoArgs("DROP TABLE \"ContactDiaryEntryVO\";");
                    } catch (SQLException e) {
                        errorHandle("contactDiary up to v14", e);
                        e.printStackTrace();
                    }
                    try {
                        // The table is recreated empty from this raw layout; no rows are carried
                        // over from the dropped tables.
                        credentialsVoDao.executeRawNoArgs("CREATE TABLE \"contactDiaryEntry\" (\"uuidEntry\" VARCHAR , \"uuidCourse\" VARCHAR , \"dtcreated\" VARCHAR , \"dtNextMeeting\" VARCHAR , \"dtSaved\" VARCHAR , \"sznodeNamelist\" VARCHAR , \"szentrycategory\" VARCHAR , \"ownerID\" INTEGER NOT NULL , \"szComment\" VARCHAR , \"szPosterRole\" VARCHAR , \"szUserAction\" VARCHAR , \"intEntryType\" INTEGER , \"id\" INTEGER PRIMARY KEY AUTOINCREMENT , \"blnPrivate\" SMALLINT , \"blnHasAppointment\" SMALLINT, \"success\" SMALLINT);");
                    } catch (SQLException e) {
                        errorHandle("contactDiary up to v14", e);
                        e.printStackTrace();
                    }
                    if (newVersion == 14) {
                        break;
                    }
                case 14:
                    //userIdentityID (and other relations by id) must refer "id" inside identity table!!
                    if (credentialsVoDao == null)
                        try {
                            // From this step on, errors are only printed, not broadcast; cases 14,
                            // 15 and 16 do not call errorHandle.
                            credentialsVoDao = getCredentialsVoDao();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    try {
                        //first: rebuild the identity table without the szStickyNote column
                        credentialsVoDao.executeRawNoArgs("CREATE TABLE \"t1_backup\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"ownerID\" INTEGER NOT NULL, \"avatar\" VARCHAR, \"avatarOriginalImage\" VARCHAR, \"szForename\" VARCHAR, \"szSurname\" VARCHAR, \"email\" VARCHAR, \"uuidUser\" VARCHAR, \"uuidCourseTemplate\" VARCHAR, \"uuidCourse\" VARCHAR, \"uuidCompany\" VARCHAR, \"phoneNumber\" VARCHAR, \"theme\" VARCHAR, \"szTrainerRole\" VARCHAR, \"szCourseName\" VARCHAR, \"szCourseShortName\" VARCHAR, \"pinned\" INTEGER, \"maxEvidenceSize\" INTEGER, \"progress\" INTEGER, \"isVrqCourse\" INTEGER, \"expected\" INTEGER, \"szCompany\" VARCHAR, \"dtCourseEnd\" VARCHAR, \"dtCourseStart\" VARCHAR );");
                        // szStickyNote is the only column left out of both the backup layout and
                        // the select list. It disappears, while every other identity value keeps
                        // its id.
                        credentialsVoDao.executeRawNoArgs("INSERT INTO \"t1_backup\" SELECT \"id\" , \"ownerID\" , \"avatar\" , \"avatarOriginalImage\" , \"szForename\" , \"szSurname\" , \"email\" , \"uuidUser\" , \"uuidCourseTemplate\" , \"uuidCourse\" , \"uuidCompany\" , \"phoneNumber\" , \"theme\" , \"szTrainerRole\" , \"szCourseName\" , \"szCourseShortName\" , \"pinned\" , \"maxEvidenceSize\" , \"progress\" , \"isVrqCourse\" , \"expected\" , \"szCompany\" , \"dtCourseEnd\" , \"dtCourseStart\" FROM \"identity\";");
                        credentialsVoDao.executeRawNoArgs("DROP TABLE \"identity\";");
                        credentialsVoDao.executeRawNoArgs("ALTER TABLE \"t1_backup\" RENAME TO \"identity\";");

                        //Next, let's create userNote table
                        credentialsVoDao.executeRawNoArgs("CREATE TABLE \"userNote\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"ownerID\" INTEGER NOT NULL , \"userIdentityID\" INTEGER NOT NULL, \"note\" VARCHAR);");
                        // In a new AUTOINCREMENT table, the three labels inserted next get ids 1,
                        // 2 and 3 in VALUES order: All, Course, Company.
                        credentialsVoDao.executeRawNoArgs("CREATE TABLE \"userGroupEnumeration\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"label\" VARCHAR );");
                        //Populate userGroupEnumeration table with a query of more than one row
                        credentialsVoDao.executeRaw("INSERT INTO \"userGroupEnumeration\" (\"label\") VALUES (?),(?),(?);","All","Course","Company");
                        // Besides id, this table has three NOT NULL integer columns: ownerID,
                        // userIdentityID and enumID.
                        credentialsVoDao.executeRawNoArgs("CREATE TABLE \"userGroupPin\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"ownerID\" INTEGER NOT NULL , \"userIdentityID\" INTEGER NOT NULL, \"enumID\" INTEGER NOT NULL);");
                    } catch (SQLException e) {
                        // All statements of this step share one try. A failed identity copy, for
                        // example, also leaves userNote and the two user group tables uncreated.
                        e.printStackTrace();
                    }
                    if (newVersion == 15) {
                        break;
                    }
                case 15:
                    if (credentialsVoDao == null)
                        try {
                            credentialsVoDao = getCredentialsVoDao();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    try {
                        // Unlike the version-14 layout, the backup puts szUserAction before
                        // szComment and success before intEntryType. The select list follows the
                        // backup's order, so each value lands in the column of the same name even
                        // though INSERT ... SELECT matches by position.
                        credentialsVoDao.executeRawNoArgs("CREATE TABLE \"t1_backup\" (\"uuidEntry\" VARCHAR , \"uuidCourse\" VARCHAR , \"dtcreated\" VARCHAR , \"dtNextMeeting\" VARCHAR , \"dtSaved\" VARCHAR , \"sznodeNamelist\" VARCHAR , \"szentrycategory\" VARCHAR , \"ownerID\" INTEGER NOT NULL , \"szUserAction\" VARCHAR , \"szComment\" VARCHAR , \"szPosterRole\" VARCHAR , \"success\" SMALLINT , \"intEntryType\" INTEGER , \"id\" INTEGER PRIMARY KEY AUTOINCREMENT , \"blnPrivate\" SMALLINT , \"blnHasAppointment\" SMALLINT, \"uuidTemplatesNodes\" VARCHAR);");
                        /**
                         * After instruction for creating a new backup table,
                         * let's insert the original values
                         */
                        credentialsVoDao.executeRawNoArgs("INSERT INTO \"t1_backup\" SELECT \"uuidEntry\" , \"uuidCourse\" , \"dtcreated\" , \"dtNextMeeting\" , \"dtSaved\" , \"sznodeNamelist\" , \"szentrycategory\" , \"ownerID\" , \"szUserAction\" , \"szComment\" , \"szPosterRole\" , \"success\" , \"intEntryType\" , \"id\" , \"blnPrivate\" , \"blnHasAppointment\", NULL FROM \"contactDiaryEntry\";");

                        credentialsVoDao.executeRawNoArgs("DROP TABLE \"contactDiaryEntry\";");
                        // This frees t1_backup for the evidence rebuild in the next step.
                        credentialsVoDao.executeRawNoArgs("ALTER TABLE \"t1_backup\" RENAME TO \"contactDiaryEntry\";");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // With newVersion 17, control falls through to the evidence step.
                    if (newVersion == 16)
                        break;
                case 16:
                    if (credentialsVoDao == null)
                        try {
                            credentialsVoDao = getCredentialsVoDao();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    try {
                        // courseUUID is appended last and starts as NULL. dtObservation,
                        // refNodeLabels, szEvidenceTypes and szObservation move to new positions,
                        // and the select list follows them.
                        credentialsVoDao.executeRawNoArgs("CREATE TABLE \"t1_backup\" (\"description\" VARCHAR , \"dtCreated\" VARCHAR , \"dtObservation\" VARCHAR , \"dtUploaded\" VARCHAR , \"evidencePath\" VARCHAR , \"uuidEvidence\" VARCHAR , \"ownerID\" INTEGER NOT NULL , \"refNodeLabels\" VARCHAR , \"refNodesXML\" VARCHAR , \"szDebug\" VARCHAR , \"szEvidenceTypes\" VARCHAR , \"szObservation\" VARCHAR , \"title\" VARCHAR , \"uuidDocument\" VARCHAR , \"szErrorDescription\" VARCHAR , \"uploadingError\" SMALLINT , \"intErrorCode\" INTEGER , \"id\" INTEGER PRIMARY KEY AUTOINCREMENT , \"courseUUID\" VARCHAR);");
                        /**
                         * After instruction for creating a new backup table,
                         * let's insert the original values
                         */
                        credentialsVoDao.executeRawNoArgs("INSERT INTO \"t1_backup\" SELECT \"description\" , \"dtCreated\" , \"dtObservation\" , \"dtUploaded\" , \"evidencePath\" , \"uuidEvidence\" , \"ownerID\" , \"refNodeLabels\" , \"refNodesXML\" , \"szDebug\" , \"szEvidenceTypes\" , \"szObservation\" , \"title\" , \"uuidDocument\" , \"szErrorDescription\" , \"uploadingError\" , \"intErrorCode\" , \"id\", NULL FROM \"evidence\";");

                        // The drop and rename run only if the copy succeeded; an earlier failure
                        // keeps the old evidence table.
                        credentialsVoDao.executeRawNoArgs("DROP TABLE \"evidence\";");
                        credentialsVoDao.executeRawNoArgs("ALTER TABLE \"t1_backup\" RENAME TO \"evidence\";");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                // Reached after the last step, and directly for any stored version that has no
                // case; in that case nothing changes.
                default:
                    break;
            }
        }
    }

    /**
     * Drops all tables and recreates them, depending on the old and new versions.
     *
     * @param db               The database that we want to update
     * @param connectionSource the connection source that gives direct access to the database
     * @param oldVersion       The old version of the database
     * @param newVersion       The new version of the database, lower than oldVersion
     */
    protected void onDowngrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Downgrades from 4 to 3 and from 3 to 2 keep the schema as it is, and 4 to 2 also stops
        // at case 3. A downgrade that reaches case 2, such as 4 to 1 or 2 to 1, drops the mapped
        // tables and rebuilds them through onCreate, so their rows are lost. A stored version
        // other than 2, 3 or 4 matches no case, and nothing happens.
        switch (oldVersion) {
            case 4:
                if (newVersion == 3) break;
            case 3:
                if (newVersion == 2) break;
            case 2:
                try {
                    Log.i(TAG, "onDowngrade");
                    // The true flag makes OrmLite ignore errors from each drop, so a table missing
                    // at this version does not stop the rebuild.
                    TableUtils.dropTable(connectionSource, UserVO.class, true);
                    TableUtils.dropTable(connectionSource, CredentialsVO.class, true);
                    TableUtils.dropTable(connectionSource, IdentityVO.class, true);
                    TableUtils.dropTable(connectionSource, MemberVO.class, true);
                    TableUtils.dropTable(connectionSource, EvidenceTypeVO.class, true);
                    TableUtils.dropTable(connectionSource, ContactDiaryEntryTypeVO.class, true);
                    TableUtils.dropTable(connectionSource, MessageVO.class, true);
                    TableUtils.dropTable(connectionSource, ChapterVO.class, true);
                    TableUtils.dropTable(connectionSource, CourseTemplateVO.class, true);
                    TableUtils.dropTable(connectionSource, CourseNodeVO.class, true);
                    TableUtils.dropTable(connectionSource, UnitVO.class, true);
                    TableUtils.dropTable(connectionSource, ElementVO.class, true);
                    TableUtils.dropTable(connectionSource, HeaderVO.class, true);
                    TableUtils.dropTable(connectionSource, CriteriaVO.class, true);
                    TableUtils.dropTable(connectionSource, ContactDiaryEntryVO.class, true);
                    TableUtils.dropTable(connectionSource, UserGroupEnumerationVO.class, true);
                    TableUtils.dropTable(connectionSource, UserGroupPinVO.class, true);
                    TableUtils.dropTable(connectionSource, UserNoteVO.class, true);
                    // onCreate recreates the tables and reseeds userGroupEnumeration; its own
                    // failures come out of it as RuntimeException.
                    onCreate(db, connectionSource);
                } catch (SQLException e) {
                    Log.e(TAG, "Unable to upgrade database from version " + oldVersion + " to new " + newVersion, e);
                    throw new RuntimeException(e);
                }
        }
    }

    /**
     * Here we send a local broadcast in case of a DB error
     *
     * @param intentActionClass the action of the progress intent
     * @param e the exception object
     */
    protected void errorHandle(String intentActionClass, Exception e) {
        // Sends an IndicateProgressIntent carrying the step label, for example "db up to v5", and
        // two true flags, within this app only. The exception is not attached; callers print it
        // themselves.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new IndicateProgressIntent(intentActionClass, true, true));
    }

    // ////////////////////////////////////////////////////////////////
    /**
     * Here we have a lot of methods for the DAOs
     */
    private Dao<CredentialsVO, Integer> credentialsVoDao;

    /**
     * Lazy getter: the first call asks OrmLite's getDao for the CredentialsVO DAO and stores it,
     * and later calls return the stored object until the final close clears it. onUpgrade borrows
     * this DAO to run raw SQL on any table.
     */
    public Dao<CredentialsVO, Integer> getCredentialsVoDao() throws SQLException {
        if (null == credentialsVoDao)
            credentialsVoDao = getDao(CredentialsVO.class);

        return credentialsVoDao;
    }

    private Dao<IdentityVO, Integer> identityVoDao;

    /**
     * Uses the same lazy caching as getCredentialsVoDao; each getter below follows this pattern
     * with its own field.
     */
    public Dao<IdentityVO, Integer> getIdentityVoDao() throws SQLException {
        if (null == identityVoDao)
            identityVoDao = getDao(IdentityVO.class);

        return identityVoDao;
    }

    private Dao<CourseTemplateVO, Integer> courseTemplateVoDao;

    public Dao<CourseTemplateVO, Integer> getCourseTemplateVoDao() throws SQLException {
        if (null == courseTemplateVoDao)
            courseTemplateVoDao = getDao(CourseTemplateVO.class);

        return courseTemplateVoDao;
    }

    private Dao<EvidenceCriteriaVO, Integer> evidenceCriteriaVoDao;

    public Dao<EvidenceCriteriaVO, Integer> getEvidenceCriteriaVoDao() throws SQLException {
        if (null == evidenceCriteriaVoDao)
            evidenceCriteriaVoDao = getDao(EvidenceCriteriaVO.class);

        return evidenceCriteriaVoDao;
    }

    private Dao<EvidenceVO, Integer> evidenceVoDao;

    public Dao<EvidenceVO, Integer> getEvidenceVoDao() throws SQLException {
        if (null == evidenceVoDao)
            evidenceVoDao = getDao(EvidenceVO.class);

        return evidenceVoDao;
    }

    private Dao<CourseNodeVO, Integer> courseNodeVoDao;

    public Dao<CourseNodeVO, Integer> getCourseNodeVoDao() throws SQLException {
        if (null == courseNodeVoDao)
            courseNodeVoDao = getDao(CourseNodeVO.class);

        return courseNodeVoDao;
    }

    private Dao<ChapterVO, Integer> chapterVoDao;

    public Dao<ChapterVO, Integer> getChapterVoDao() throws SQLException {
        if (null == chapterVoDao)
            chapterVoDao = getDao(ChapterVO.class);

        return chapterVoDao;
    }

    private Dao<UnitVO, Integer> unitVoDao;

    public Dao<UnitVO, Integer> getUnitVoDao() throws SQLException {
        if (null == unitVoDao)
            unitVoDao = getDao(UnitVO.class);

        return unitVoDao;
    }

    private Dao<ElementVO, Integer> elementVoDao;

    public Dao<ElementVO, Integer> getElementVoDao() throws SQLException {
        if (null == elementVoDao)
            elementVoDao = getDao(ElementVO.class);

        return elementVoDao;
    }

    private Dao<CriteriaVO, Integer> criteriaVoDao;

    public Dao<CriteriaVO, Integer> getCriteriaVoDao() throws SQLException {
        if (null == criteriaVoDao)
            criteriaVoDao = getDao(CriteriaVO.class);

        return criteriaVoDao;
    }

    private Dao<UserVO, Integer> userVoDao;

    public Dao<UserVO, Integer> getUserVoDao() throws SQLException {
        if (null == userVoDao)
            userVoDao = getDao(UserVO.class);

        return userVoDao;
    }

    private Dao<EvidenceTypeVO, Integer> evidenceTypeDao;

    public Dao<EvidenceTypeVO, Integer> getEvidenceTypeDao() throws SQLException {
        if (null == evidenceTypeDao)
            evidenceTypeDao = getDao(EvidenceTypeVO.class);

        return evidenceTypeDao;
    }

    private Dao<ContactDiaryEntryTypeVO, Integer> contactDiaryEntryTypeVoDao;

    public Dao<ContactDiaryEntryTypeVO, Integer> getContactDiaryEntryTypeVoDao() throws SQLException {
        if (null == contactDiaryEntryTypeVoDao)
            contactDiaryEntryTypeVoDao = getDao(ContactDiaryEntryTypeVO.class);

        return contactDiaryEntryTypeVoDao;
    }

    private Dao<ContactDiaryEntryVO, Integer> contactDiaryEntryVoDao;

    public Dao<ContactDiaryEntryVO, Integer> getcontactDiaryEntryVoDao() throws SQLException {
        if (null == contactDiaryEntryVoDao)
            contactDiaryEntryVoDao = getDao(ContactDiaryEntryVO.class);

        return contactDiaryEntryVoDao;
    }

    private Dao<MessageVO, Integer> messageVoDao;

    public Dao<MessageVO, Integer> getmessageVoDao() throws SQLException {
        if (null == messageVoDao)
            messageVoDao = getDao(MessageVO.class);

        return messageVoDao;
    }

    private Dao<MemberVO, Integer> memberDao;

    public Dao<MemberVO, Integer> getMemberVoDao() throws SQLException {
        if (null == memberDao)
            memberDao = getDao(MemberVO.class);

        return memberDao;
    }

    private Dao<HeaderVO, Integer> headerVoDao;

    public Dao<HeaderVO, Integer> getHeaderVoDao() throws SQLException {
        if (null == headerVoDao)
            headerVoDao = getDao(HeaderVO.class);

        return headerVoDao;
    }

    private Dao<UserGroupEnumerationVO, Integer> userGroupEnumerationVODao;

    /**
     * onCreate also calls this to seed the three labels, so the DAO is first fetched while the
     * schema is still being built.
     */
    public Dao<UserGroupEnumerationVO, Integer> getUserGroupEnumerationVODao() throws SQLException {
        if (null == userGroupEnumerationVODao)
            userGroupEnumerationVODao = getDao(UserGroupEnumerationVO.class);

        return userGroupEnumerationVODao;
    }

    private Dao<UserGroupPinVO, Integer> userGroupPinVoDao;

    public Dao<UserGroupPinVO, Integer> getUserGroupPinVoDao() throws SQLException {
        if (null == userGroupPinVoDao)
            userGroupPinVoDao = getDao(UserGroupPinVO.class);

        return userGroupPinVoDao;
    }

    private Dao<UserNoteVO, Integer> userNoteVoDao;

    public Dao<UserNoteVO, Integer> getUserNoteVoDao() throws SQLException {
        if (null == userNoteVoDao)
            userNoteVoDao = getDao(UserNoteVO.class);

        return userNoteVoDao;
    }

    /**
     * Usage counter of this DBHelper instance.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    /**
     * Closes the database and releases the DAOs when the usage counter drops to zero.
     */
    @Override
    public void close() {

        // Logs the count before the decrement, so the first of two closes logs 2.
        Log.d(TAG, "Close called for instance #" + usageCounter.get());
        // The counter is static and shared by all helpers: each constructor adds one and each
        // close removes one. With two helpers constructed, the first close leaves 1 and does
        // nothing, and the second reaches 0 and closes the database.
        if (usageCounter.decrementAndGet() == 0) {
            // Closes the underlying SQLite database. The DAO fields are cleared afterward, so the
            // next getter call asks getDao again instead of returning a DAO tied to the closed
            // source.
            super.close();
            userVoDao = null;
            credentialsVoDao = null;
            contactDiaryEntryTypeVoDao = null;
            contactDiaryEntryVoDao = null;
            messageVoDao = null;
            memberDao = null;
            courseNodeVoDao = null;
            chapterVoDao = null;
            courseTemplateVoDao = null;
            evidenceCriteriaVoDao = null;
            evidenceVoDao = null;
            elementVoDao = null;
            criteriaVoDao = null;
            unitVoDao = null;
            userGroupEnumerationVODao = null;
            userGroupPinVoDao = null;
            userNoteVoDao = null;
            evidenceTypeDao = null;
            // Logs the count after the decrement, which is always 0 on this path.
            Log.d(TAG, "Close instance #" + usageCounter.get() + " and prepare for GC");
        }
    }
}
