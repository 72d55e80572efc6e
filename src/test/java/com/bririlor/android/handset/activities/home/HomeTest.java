/*
 * Drives the home screen through the shared test host, first as a learner. It checks the course
 * card, progress, photo and navigation counts. It types a note that must survive leaving and
 * returning. Evidence rows are written straight into the database and a message is posted to the
 * web service over HTTP, and after a sync the four counts must reflect both. The learner then logs
 * in again with the service stopped and must see the same values, read from the database. Other
 * tests feed count broadcasts that carry no reply, walk every drawer row for both roles, and
 * render the tablet home parts directly.
 */
package com.bririlor.android.handset.activities.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririlor.android.handset.JobTest;
import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.WrapperActivity_;
import com.bririlor.android.handset.activities.contactdiary.ContactDiaryListActivity_;
import com.bririlor.android.handset.activities.evidence.EvidenceListActivity_;
import com.bririlor.android.handset.activities.help.HelpFragment_;
import com.bririlor.android.handset.activities.home.extras.HomeCandidateRecentEvidenceAdapter;
import com.bririlor.android.handset.activities.home.extras.PinnedTabListFragment;
import com.bririlor.android.handset.activities.learners.LearnerListActivity_;
import com.bririlor.android.handset.activities.messages.MessageListActivity_;
import com.bririlor.android.handset.activities.settings.SettingsActivity_;
import com.bririlor.android.handset.business.DBHelper;
import com.bririlor.android.handset.vo.EvidenceVO;
import com.bririlor.android.handset.vo.user.IdentityVO;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.Test;

public class HomeTest extends JobTest {

	/**
	 * Returns the current text of a TextView as a plain String, so assertions can compare it with
	 * string literals.
	 */
	private String text(int id) {
		return host.<TextView>view(id).getText().toString();
	}

	/** The count a row of the home list shows: 0-2 evidence fresh / failed / uploaded, 3 messages. */
	private String count(int row) {
		// The row view is built fresh from the adapter with no view to reuse, so the count
		// reflects the adapter's current item whether or not the list has laid itself out.
		ListView list = host.view(R.id.home_nav_list);
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(android.R.id.text2)).getText().toString();
	}

	@Test
	public void aLearnersHomeOnlineThenFromTheDatabase() throws Exception {
		login("learner1", "learner123", "demo-centre");
		assertEquals("Customer Service Level 2", text(R.id.label));
		// Start and end dates are joined with a space so that one assertion covers both fields.
		assertEquals("01/09/2024 31/08/2025", text(R.id.candidate_start_value) + " " + text(R.id.candidate_end_value));
		assertEquals("40% expected: 55%", text(R.id.candidate_progress_value) + " " + text(R.id.candidate_progress_exp));
		// The secondary progress carries the expected percentage, the same 55 that the text on the
		// line above shows as "expected: 55%".
		assertEquals(55, host.<ProgressBar>view(R.id.candidate_progress_widget).getSecondaryProgress());
		assertEquals(64, ((BitmapDrawable) host.<ImageView>view(R.id.profilePhoto).getDrawable()).getBitmap().getWidth());
		// Row 3 counts messages; before the trainer sends anything it shows 2.
		assertEquals("2", count(3));

		// The note is stored when the home goes and shown by the next one.
		host.<EditText>view(R.id.notes_text).setText("Ask for a witness statement");
		// For a learner, row 4 is the help fragment (see eachDrawerRowOpensItsScreen), so the home
		// fragment leaves the container, and row 0 then builds a new one.
		drawer(4);
		drawer(0);
		assertEquals("Ask for a witness statement", text(R.id.notes_text));

		// Writes 1 fresh, 2 failed and 3 uploaded items. After the sync the counts read "1 2 3 3":
		// the message count rises from 2 to 3 because of the trainer's message.
		storeEvidence(1, 2, 3);
		trainerSendsAMessage();
		host.menu(R.id.action_sync);
		assertEquals("1 2 3 3", count(0) + " " + count(1) + " " + count(2) + " " + count(3));
		// A row opens the evidence list in its state, or the messages.
		host.row(R.id.home_nav_list, 1);
		// Row 1 is the failed-upload row, so the evidence list must be started with evType 1.
		assertEquals(1, host.top(EvidenceListActivity_.class).getIntent().getIntExtra("evType", -1));
		host.back();
		host.row(R.id.home_nav_list, 3);
		host.top(MessageListActivity_.class);
		host.back();

		// Logging out and stopping the service forces the second login to fall back to offline
		// mode. Every value below must then come from what the online session stored.
		host.menu(R.id.action_logout);
		server.stop();
		login("learner1", "learner123", "demo-centre");
		assertTrue(host.top(WrapperActivity_.class).getSettings().isOffline());
		assertEquals("Customer Service Level 2", text(R.id.label));
		assertEquals("40%", text(R.id.candidate_progress_value));
		assertEquals("Ask for a witness statement", text(R.id.notes_text));
		assertEquals("1 2 3 3", count(0) + " " + count(1) + " " + count(2) + " " + count(3));
	}

	@Test
	public void countsThatCameWithoutAReplyAreFaultsAndLeaveTheHome() {
		login("learner1", "learner123", "demo-centre");
		// Each intent carries only an action and no reply extra. Afterwards the wrapper must still
		// be on top and the message count still 2, so these empty replies neither close the home
		// nor reset its counts.
		for (String count : new String[] { "EvidenceSummaryCountDB", "IndexEvidenceSummaryDB", "GetMessagesCountDB" })
			LocalBroadcastManager.getInstance(host.app).sendBroadcast(new Intent(count));
		host.settle();
		host.top(WrapperActivity_.class);
		assertEquals("2", count(3));
	}

	@Test
	public void eachDrawerRowOpensItsScreen() {
		login("trainer", "trainer123", "demo-centre");
		// Trainer drawer rows 1 to 4 open, in order, the learners list, messages, help (a
		// fragment) and settings.
		opensInTurn(LearnerListActivity_.class, MessageListActivity_.class, HelpFragment_.class, SettingsActivity_.class);
		host.menu(R.id.action_logout);
		login("learner1", "learner123", "demo-centre");
		// A learner's drawer has one more row than a trainer's: evidence and the contact diary
		// take the place of the learners list.
		opensInTurn(EvidenceListActivity_.class, MessageListActivity_.class, ContactDiaryListActivity_.class,
				HelpFragment_.class, SettingsActivity_.class);
	}

	/**
	 * Row 0 is the home; each next row opens its screen: a fragment in the container, or an
	 * activity after which the drawer is back on the last fragment row.
	 */
	private void opensInTurn(Class<?>... screens) {
		WrapperActivity_ main = host.top(WrapperActivity_.class);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment_);
		// The navigation drawer fragment's root view is the ListView whose checked position is
		// asserted below.
		ListView rows = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		// Tracks the last row that put a fragment in the container. It starts at 0, the home row.
		int fragmentRow = 0;
		for (int row = 1; row <= screens.length; row++) {
			drawer(row);
			// A screen class that is a Fragment must appear in the container; any other class must
			// be the activity now on top.
			if (Fragment.class.isAssignableFrom(screens[row - 1])) {
				assertTrue(screens[row - 1].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
				fragmentRow = row;
			} else {
				assertEquals(screens[row - 1], host.top().getClass());
				// Going back from an activity returns to the wrapper, so the next drawer row can
				// be chosen.
				host.back();
			}
			// For a trainer, row 1 (an activity) leaves 0 checked, row 3 (help) checks 3, and row
			// 4 (settings, an activity) leaves 3 checked.
			assertEquals(fragmentRow, rows.getCheckedItemPosition());
		}
		drawer(0);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment_);
	}

	/** Evidence of the learner's course in the database: fresh, failed to upload, uploaded. */
	private void storeEvidence(int fresh, int failed, int uploaded) throws Exception {
		DBHelper db = OpenHelperManager.getHelper(host.app, DBHelper.class);
		try {
			// Takes the first stored identity as the course. The database must already hold at
			// least one identity from the login, or get(0) throws.
			IdentityVO course = db.getIdentityVoDao().queryForAll().get(0);
			// With (1, 2, 3), index 0 is fresh, indexes 1 and 2 are failed, and indexes 3 to 5 are
			// uploaded.
			for (int i = 0; i < fresh + failed + uploaded; i++) {
				EvidenceVO evidence = new EvidenceVO().setOwner(course);
				// Each row gets a distinct uuid built from its index.
				evidence.setUuidEvidence("evidence-" + i);
				if (i >= fresh && i < fresh + failed)
					evidence.setUploadErrorCode(-1);
				if (i >= fresh + failed)
					evidence.setDtUploaded("2025-03-01 10:00:00");
				db.getEvidenceVoDao().create(evidence);
			}
		} finally {
			// Releasing in finally pairs with getHelper even when a create call throws.
			OpenHelperManager.releaseHelper();
		}
	}

	/** The trainer, on another device, sends the learner a message through the stand-in. */
	private void trainerSendsAMessage() throws Exception {
		// Authenticates as the trainer, so that the next request can carry the access key from
		// this response.
		String login = post("UserAuthentication.cfc", "method=Authenticate&szUsername=trainer&szPassword=trainer123&szInstanceName=demo-centre");
		// The (?s) flag lets the dots span line breaks, and the whole response is replaced by the
		// captured key. If the tag is absent, replaceAll returns the response unchanged. The
		// message XML is URL-encoded so that it travels as one form value.
		post("MessagingService.cfc", "method=saveMessages&szUsername=trainer&szInstanceName=demo-centre&szAccessKey="
				+ login.replaceAll("(?s).*<szAccessKey>(.*)</szAccessKey>.*", "$1") + "&szMessagesXMLData="
				+ URLEncoder.encode("<messages><message><szMessageTitle>Review</szMessageTitle><szMessage>Monday at 10</szMessage>"
						+ "<uuidUserTo>a1000000-0000-4000-8000-000000000002</uuidUserTo>"
						+ "<uuidCourse>c3000000-0000-4000-8000-000000000001</uuidCourse></message></messages>", "UTF-8"));
	}

	private String post(String service, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/remote/offlineLAServices/" + service).openConnection();
		// Turning output on makes the connection send the form as the body of a POST.
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		// With the \A delimiter the whole body is one token, so next() returns the full response;
		// it throws NoSuchElementException on an empty body.
		return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** The tablet's home parts, on the main screen: the learners' carousel and pinned tab, and a recent evidence row. */
	@Test
	public void carouselPinnedTabAndRecentEvidenceShowTheirContent() throws Exception {
		login("trainer", "trainer123", "demo-centre");
		WrapperActivity_ main = host.top(WrapperActivity_.class);
		DBHelper db = OpenHelperManager.getHelper(host.app, DBHelper.class);
		ArrayList<IdentityVO> learners = new ArrayList<IdentityVO>();
		for (int i = 0; i < 3; i++)
			learners.addAll(db.getIdentityVoDao().queryForAll());
		OpenHelperManager.releaseHelper();
		// The pager is created and attached by hand with an id, because fragment pages are placed
		// in a container identified by the pager's id.
		ViewPager pager = new ViewPager(main);
		pager.setId(R.id.viewpager);
		((ViewGroup) main.findViewById(android.R.id.content)).addView(pager);
		CarouselPageAdapter pages = new CarouselPageAdapter(main.getSupportFragmentManager(), learners, 1, server.baseUrl());
		pager.setAdapter(pages);
		// Each page is shown in turn and settled, so pages are created and dropped as the pager
		// moves.
		for (int page = 1; page < learners.size(); page++) {
			pager.setCurrentItem(page, false);
			host.settle();
		}
		assertEquals(2, pages.views.size()); // the last page and the one before it
		pages.notifyDataSetChanged();

		PinnedTabListFragment pinned = PinnedTabListFragment.newInstance(0, server.baseUrl());
		// The content is set before the commit, so the fragment's list is built from it when the
		// fragment's view is created.
		pinned.listViewContent = learners;
		main.getSupportFragmentManager().beginTransaction().add(R.id.container, pinned).commit();
		host.settle();
		// One list row is expected per learner.
		assertEquals(learners.size(), pinned.listView.getAdapter().getCount());

		EvidenceVO evidence = new EvidenceVO();
		evidence.setEvidenceTypes("Observation");
		View row = new HomeCandidateRecentEvidenceAdapter(main, R.layout.candidate_home_recentlist_itemrenderer, Arrays.asList(evidence))
				.getView(0, null, new ListView(main));
		assertEquals("Observation", ((TextView) row.findViewById(R.id.type)).getText().toString());
	}
}
