/*
 * Drives the login screen against the server. The tests cover a login and logout, the messages for
 * blank fields and a wrong password, and offline login, which works only for a user who has logged
 * in online before. A last test checks the group labels table in both a new and an upgraded
 * database.
 */
package com.bririlor.android.handset.activities;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.bririlor.android.handset.JobTest;
import com.bririlor.android.handset.R;
import com.bririlor.android.handset.business.DBHelper;

import org.junit.Test;

public class LoginTest extends JobTest {

	/**
	 * The login screen reports its errors in login_label, which the tests compare with the
	 * expected text.
	 */
	private String message() {
		return host.<TextView>view(R.id.login_label).getText().toString();
	}

	@Test
	public void aLearnerLogsInAndOut() {
		host.top(LoginActivity_.class);
		login("learner1", "learner123", "demo-centre");
		WrapperActivity_ main = host.top(WrapperActivity_.class);
		assertEquals("Candidate", main.getSettings().getUser().getSzGroupName());

		host.menu(R.id.action_logout);
		host.top(LoginActivity_.class);
	}

	@Test
	public void blankFieldsAreNamed() {
		// The expected message shows that a username of a single space counts as blank, like the
		// empty centre, while the filled password is not named.
		login(" ", "learner123", "");
		host.top(LoginActivity_.class);
		assertEquals("Please fill in: username, centre.", message());
	}

	@Test
	public void aWrongPasswordIsRefused() {
		login("learner1", "wrong", "demo-centre");
		host.top(LoginActivity_.class);
		assertEquals(host.app.getString(R.string.login_text_wrong_password), message());
	}

	@Test
	public void offlineTheStoredLoginOpensTheApp() {
		// The first login is online and stores the trainer's login. The second runs with the
		// server stopped, so it must be met from that store and still give the Trainer group.
		login("trainer", "trainer123", "demo-centre");
		host.menu(R.id.action_logout);
		server.stop();

		login("trainer", "trainer123", "demo-centre");
		assertEquals("Trainer", host.top(WrapperActivity_.class).getSettings().getUser().getSzGroupName());
	}

	@Test
	public void offlineALoginNeverUsedOnlineIsRefused() {
		server.stop();
		login("learner2", "learner234", "demo-centre");
		host.top(LoginActivity_.class);
		assertEquals(host.app.getString(R.string.login_no_net_first_time), message());
	}

	/** The group labels in the database as the app opens it. */
	private int groupLabels() {
		// Opening through DBHelper is where a missing or older la.db gets created or upgraded,
		// before the query counts the rows.
		DBHelper helper = new DBHelper(host.app);
		Cursor groups = helper.getReadableDatabase().rawQuery("SELECT label FROM userGroupEnumeration", null);
		int count = groups.getCount();
		groups.close();
		helper.close();
		return count;
	}

	/** A new database, and one at schema version 10 (identity as versions 5 to 13 have it), get the group labels. */
	@Test
	public void newAndUpgradedDatabasesHaveTheGroupLabels() {
		host.app.deleteDatabase("la.db");
		assertEquals(3, groupLabels());
		host.app.deleteDatabase("la.db");
		// Builds the old layout by hand: only the identity table, with the version set to 10.
		// Opening it through DBHelper then takes the upgrade path from 10 rather than creating the
		// database afresh, and 3 labels must result either way.
		SQLiteDatabase old = host.app.openOrCreateDatabase("la.db", 0, null);
		old.execSQL("CREATE TABLE \"identity\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"ownerID\" INTEGER NOT NULL, \"avatar\" VARCHAR, \"avatarOriginalImage\" VARCHAR, \"szForename\" VARCHAR, \"szSurname\" VARCHAR, \"email\" VARCHAR, \"uuidUser\" VARCHAR, \"uuidCourseTemplate\" VARCHAR, \"uuidCourse\" VARCHAR, \"uuidCompany\" VARCHAR, \"phoneNumber\" VARCHAR, \"theme\" VARCHAR, \"szTrainerRole\" VARCHAR, \"szCourseName\" VARCHAR, \"szCourseShortName\" VARCHAR, \"pinned\" INTEGER, \"szStickyNote\" VARCHAR, \"maxEvidenceSize\" INTEGER, \"progress\" INTEGER, \"isVrqCourse\" INTEGER, \"expected\" INTEGER, \"szCompany\" VARCHAR, \"dtCourseEnd\" VARCHAR, \"dtCourseStart\" VARCHAR );");
		old.setVersion(10);
		old.close();
		assertEquals(3, groupLabels());
	}
}
