/*
 * Covers the trainer's work with learners. It checks the learners list as rendered rows and a
 * learner's page with course, progress, contact details and pin. It searches the list through an
 * ACTION_SEARCH intent, and checks that a note and a pin survive leaving the learner page. Helpers
 * read the list by rendering each adapter row, and reach the list fragment by its class-name tag.
 * A last test passes a pin reply through a Parcel.
 */
package com.bririlor.android.handset.activities.learners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Parcel;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlor.android.handset.JobTest;
import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.WrapperActivity_;
import com.bririlor.android.handset.activities.evidence.EvidenceListActivity_;
import com.bririlor.android.handset.activities.home.IHomeNavItem;
import com.bririlor.android.handset.controller.response.GetCandidatePinResponseVO;
import com.bririlor.android.handset.vo.user.UserGroupPinVO;

import org.junit.Test;

public class LearnersTest extends JobTest {

	/** The trainer's drawer row "Learners", then the learners as the list shows them. */
	private String learners() {
		// The drawer is used only from the wrapper. From the learner list itself, after a search
		// or going back, the rows are read directly.
		if (host.top() instanceof WrapperActivity_)
			drawer(1);
		ListView list = host.view(android.R.id.list);
		StringBuilder sb = new StringBuilder();
		// Each row is rendered fresh and its name is followed by ';', so an empty list yields "".
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText()).append(';');
		return sb.toString();
	}

	private LearnersListFragment shown() {
		// The list fragment is found by the tag equal to its class's simple name.
		return (LearnersListFragment) host.top(LearnerListActivity_.class).getSupportFragmentManager()
				.findFragmentByTag(LearnersListFragment.class.getSimpleName());
	}

	/** A query submitted in the list's SearchView, delivered as the framework does. */
	private String search(String query) {
		// The search arrives as a new intent to the list activity. Starting from the application
		// context requires FLAG_ACTIVITY_NEW_TASK.
		host.app.startActivity(new Intent(Intent.ACTION_SEARCH).setClass(host.app, LearnerListActivity_.class)
				.putExtra(SearchManager.QUERY, query).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		host.settle();
		return learners();
	}

	private void open(int row) {
		host.row(android.R.id.list, row);
		host.top(LearnerActivity_.class);
	}

	private String text(int id) {
		return host.<TextView>view(id).getText().toString();
	}

	@Test
	public void aTrainerOpensALearnerAndContactsThem() {
		login("trainer", "trainer123", "demo-centre");
		ListView rows = host.view(R.id.home_nav_list);
		// A trainer's home navigation list has four rows. Row 3 holds the count of unread
		// messages.
		assertEquals(4, rows.getAdapter().getCount());
		assertEquals(1, ((IHomeNavItem) rows.getAdapter().getItem(3)).getCount()); // one unread message
		// For a trainer, row 0 opens the evidence list across all their learners.
		host.row(rows, 0); // the evidence of all the trainer's learners
		host.top(EvidenceListActivity_.class);
		host.back();

		assertEquals("Lena Learner;Liam Lark;", learners());
		// The first learner's course list must hold six entries after the first load.
		assertEquals(6, shown().listViewContent.get(0).getCoursesList().size());
		open(0);
		assertEquals("Lena Learner", text(R.id.candidate_home_name));
		assertEquals("Customer Service Level 2", text(R.id.label));
		assertEquals("40%", text(R.id.candidate_progress_value));
		assertEquals("expected: 55%", text(R.id.candidate_progress_exp));
		assertEquals("lena.learner@example.com", text(R.id.details_edit_email_value));
		assertFalse(host.<CompoundButton>view(R.id.pin_btn).isChecked());

		ListView nav = host.view(R.id.home_nav_list);
		// Learner-page rows 4 to 6 launch email, phone and SMS in that order, and are recorded as
		// external intents in the same order. The first is a chooser whose EXTRA_INTENT holds the
		// email intent.
		for (int row = 4; row <= 6; row++) {
			host.row(nav, row);
		}
		Intent mail = host.external.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("lena.learner@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("tel:01000 000002", host.external.get(1).getData().toString());
		assertEquals("sms:01000 000002", host.external.get(2).getData().toString());
	}

	@Test
	public void searchSyncNoteAndPinAreKept() {
		login("trainer", "trainer123", "demo-centre");
		learners();
		host.menu(R.id.action_sync); // stored a second time
		// "ark" matches only the second learner. After the second sync the shown entry must hold
		// four courses.
		assertEquals("Liam Lark;", search("ark"));
		assertEquals(4, shown().listViewContent.get(0).getCoursesList().size());
		// A query that matches nobody leaves an empty list, which learners() renders as "".
		assertEquals("", search("zzz"));

		search("Liam");
		// The search leaves only the second learner at row 0. In the full list the same learner is
		// row 1, which is opened below.
		open(0);
		host.<EditText>view(R.id.notes_text).setText("Book a workplace visit");
		host.click(R.id.pin_btn);
		host.back();
		learners();
		open(1);
		assertEquals("Book a workplace visit", text(R.id.notes_text));
		assertTrue(host.<CompoundButton>view(R.id.pin_btn).isChecked());

		// A second click unpins, and the unpinned state must also persist after leaving the page.
		host.click(R.id.pin_btn);
		host.back();
		learners();
		open(1);
		assertFalse(host.<CompoundButton>view(R.id.pin_btn).isChecked());
	}

	@Test
	public void aPinReplyWithItsPinIsSuccessfulAfterAParcel() {
		// A reply that carries a pin, once written to a Parcel and read back, must still report
		// success and keep its pin.
		GetCandidatePinResponseVO reply = new GetCandidatePinResponseVO();
		reply.setPin(new UserGroupPinVO());
		Parcel parcel = Parcel.obtain();
		reply.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		GetCandidatePinResponseVO copy = GetCandidatePinResponseVO.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertTrue(copy.isSuccessful());
		assertTrue(copy.getPin() != null);
	}
}
