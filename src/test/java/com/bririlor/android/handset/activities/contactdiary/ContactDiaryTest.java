/*
 * Exercises the contact diary. The tests compose entries through the menu and pickers, keep drafts
 * on Back and later finish or discard them, and reopen a draft with its fields as left. They also
 * parse an entry with an unread field and check how the list adapter handles reused rows. The list
 * helpers read the list fragment's listViewContent directly, so they see what the screen holds
 * after each step.
 */
package com.bririlor.android.handset.activities.contactdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlor.android.handset.JobTest;
import com.bririlor.android.handset.R;
import com.bririlor.android.handset.vo.ContactDiaryEntryVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ContactDiaryTest extends JobTest {

	/**
	 * The fragment is looked up with its simple class name as tag, which must match the tag the
	 * activity adds it under; the list returned is the live one the screen shows.
	 */
	private List<ContactDiaryEntryVO> entries() {
		return ((ContactDiaryListFragmet) host.top(ContactDiaryListActivity_.class).getSupportFragmentManager()
				.findFragmentByTag(ContactDiaryListFragmet.class.getSimpleName())).listViewContent;
	}

	private List<String> comments() {
		List<String> out = new ArrayList<String>();
		for (ContactDiaryEntryVO entry : entries())
			out.add(entry.getSzComment());
		return out;
	}

	/**
	 * Matches on comment text rather than position, so list order doesn't matter. A miss fails
	 * with the comments that are there.
	 */
	private ContactDiaryEntryVO entry(String comment) {
		for (ContactDiaryEntryVO entry : entries())
			if (comment.equals(entry.getSzComment()))
				return entry;
		throw new AssertionError("no entry " + comment + " in " + comments());
	}

	/** Picks a section in the action bar's drop-down: 0 entries, 1 drafts. */
	private void section(int position) {
		// Changing the navigation item switches the section; settle lets the reload finish before
		// the list is read.
		host.top(ContactDiaryListActivity_.class).getSupportActionBar().setSelectedNavigationItem(position);
		host.settle();
	}

	/** Starts an entry with the type at this position of the picker; returns the type's name. */
	private String newEntry(int type, String comment) {
		host.menu(R.id.menu_message_compose_action);
		host.click(R.id.entry_type_wrapper);
		// The type picker is the latest AlertDialog, and clickOnItem takes a zero-based position.
		// The name is read back from entry_type, so callers compare the saved category with what
		// the picker showed, not a fixed string.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		host.<EditText>view(R.id.entry_comments).setText(comment);
		return host.<TextView>view(R.id.entry_type).getText().toString();
	}

	@Test
	public void aLearnerWritesKeepsADraftAndDeletesEntries() {
		login("learner1", "learner123", "demo-centre");
		drawer(3);
		// Drawer row 3 opens the contact diary, where learner1 has 2 entries in the server's data.
		assertEquals(2, entries().size());
		assertEquals("80000000-0000-4000-8000-000000000002", entries().get(0).getUuidEntry());

		// A type, no comment: refused.
		String type = newEntry(2, "");
		host.menu(R.id.compose);
		assertEquals(host.app.getString(R.string.error_validation_description), ShadowToast.getTextOfLatestToast());

		host.<EditText>view(R.id.entry_comments).setText("Till & rota");
		host.<EditText>view(R.id.entry_action).setText("Bring the rota");
		host.click(R.id.entry_privacy);
		host.click(R.id.no_meet_date);
		host.click(R.id.meeting_d);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 5 is June, which the saved meeting shows as month
		// 06. Hour 14 and minute 30 give 14:30:00.
		date.updateDate(2025, 5, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.click(R.id.meeting_h);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(14, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Back from the elements with none ticked, then tick two.
		host.click(R.id.entry_element_list);
		host.back();
		host.click(R.id.entry_element_list);
		// getChildAt counts rows as laid out; the two after the first give the elements A1.1 and
		// A1.2, joined with a comma and space in the saved entry.
		ListView elements = host.top(ContactDiaryElementListActivity_.class).listView;
		((CheckBox) elements.getChildAt(1).findViewById(android.R.id.checkbox)).performClick();
		((CheckBox) elements.getChildAt(2).findViewById(android.R.id.checkbox)).performClick();
		host.back();
		host.menu(R.id.compose);

		// The stand-in's answer to what was sent: saved, with its type, meeting and elements.
		ContactDiaryEntryVO saved = entry("Till & rota");
		assertNotNull(saved.getDtSaved());
		assertEquals(type, saved.getSzentrycategory());
		assertEquals("2025-06-20 14:30:00", saved.getDtNextMeeting());
		assertEquals("A1.1, A1.2", saved.getSznodeNamelist());
		assertTrue(saved.isBlnPrivate());

		// Back keeps a draft, listed under drafts only; finished later, it is saved.
		type = newEntry(3, "Visit planned");
		host.back();
		// The 2 entries from the server plus the one just saved; the draft is not among them.
		assertEquals(3, entries().size());
		section(1);
		assertEquals("[Visit planned]", comments().toString());
		host.row(android.R.id.list, 0);
		host.<EditText>view(R.id.entry_action).setText("Observe the till");
		host.menu(R.id.compose);
		// Once finished, the draft leaves the drafts section, which is still selected and now
		// empty.
		assertEquals(0, entries().size());
		section(0);
		assertEquals(type, entry("Visit planned").getSzentrycategory());
		assertNotNull(entry("Visit planned").getDtSaved());

		// A draft discarded is deleted.
		newEntry(1, "Not needed");
		host.back();
		section(1);
		assertEquals("[Not needed]", comments().toString());
		host.row(android.R.id.list, 0);
		host.menu(R.id.discard);
		// The positive button of the confirmation dialog deletes the draft; settle lets the list
		// refresh before counting.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals(0, entries().size());
	}

	@Test
	public void anEntryWithAFieldTheAppDoesNotReadIsReadWhole() throws Exception {
		// uuidCandidate stands before szComment and dtSaved, so the parser must step over it and
		// still read both later fields.
		ContactDiaryEntryVO entry = ContactDiaryEntryVO.fromXMLParser(parser("<entry><uuidEntry>e1</uuidEntry>"
				+ "<uuidCandidate>c1</uuidCandidate><szComment>Went well</szComment><dtSaved>2024-05-02 10:00:00</dtSaved></entry>"));
		assertEquals("Went well", entry.getSzComment());
		assertEquals("2024-05-02 10:00:00", entry.getDtSaved());
	}

	@Test
	public void aDraftReopensAsItWasLeft() {
		login("learner1", "learner123", "demo-centre");
		drawer(3);
		// Two lines with a bracketed word; a meeting ticked, then unticked; an element ticked, shown
		// again in another element's row (as scrolling reuses rows), then unticked.
		newEntry(2, "Rota for Monday\nand <early> shifts");
		host.<EditText>view(R.id.entry_action).setText("Check the rota");
		// Two clicks leave no meeting, which the reopened form and the entry's null next meeting
		// must both show.
		host.click(R.id.no_meet_date);
		host.click(R.id.no_meet_date);
		host.click(R.id.entry_element_list);
		ExpandableListView elements = host.top(ContactDiaryElementListActivity_.class).listView;
		CheckBox first = (CheckBox) elements.getChildAt(1).findViewById(android.R.id.checkbox);
		first.performClick();
		// The element ticked through first is also bound into the row at 2. Unticking through
		// first must still clear that element, so tick state follows the element, not the view,
		// and entry_element ends empty.
		elements.getExpandableListAdapter().getChildView(0, 0, false, elements.getChildAt(2), elements);
		first.performClick();
		host.back();
		// One Back leaves the element list, the second leaves the entry, which keeps it as a
		// draft.
		host.back();

		section(1);
		host.row(android.R.id.list, 0);
		// The newline and angle brackets must come back unchanged.
		assertEquals("Rota for Monday\nand <early> shifts", host.<EditText>view(R.id.entry_comments).getText().toString());
		assertEquals(false, host.<CheckBox>view(R.id.no_meet_date).isChecked());
		assertEquals("", host.<TextView>view(R.id.entry_element).getText().toString());
		host.back();
		assertEquals(null, entries().get(0).getDtNextMeeting());
		assertEquals("Rota for Monday\nand <early> shifts", entries().get(0).getSzComment());
	}

	@Test
	public void aListRowReusedForASentEntryHidesTheQueuedIcon() {
		// Built without the list screen. The expected icons show that a missing uuidEntry is what
		// marks an entry as queued.
		ContactDiaryEntryVO queued = new ContactDiaryEntryVO();
		queued.setSzComment("Rota");
		ContactDiaryEntryVO sent = new ContactDiaryEntryVO();
		sent.setSzComment("Visit planned");
		sent.setUuidEntry("80000000-0000-4000-8000-000000000009");
		ContactDiaryListAdapter adapter = new ContactDiaryListAdapter(host.top(), R.layout.contactdiary_list_item, Arrays.asList(queued, sent));
		View row = adapter.getView(0, null, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.queuedIcon).getVisibility());
		// Passing the row from position 0 as convertView for position 1 checks that the adapter
		// sets the icon back to GONE, not only to VISIBLE.
		assertEquals(View.GONE, adapter.getView(1, row, null).findViewById(R.id.queuedIcon).getVisibility());
	}
}
