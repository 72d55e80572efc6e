/*
 * Exercises messaging for both roles. A learner reads the inbox, replies, keeps and discards
 * drafts, sends from drafts and, with the service stopped, leaves a message in the outbox. A
 * trainer must pick a recipient before sending, can also write from a learner's page, and a second
 * learner then finds both messages in the inbox. Smaller tests feed an empty reply, parse XML with
 * extra fields, pass a contact through a Parcel, close a message screen without a result, and
 * reuse one list row for two messages.
 */
package com.bririlor.android.handset.activities.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlor.android.handset.JobTest;
import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.WrapperActivity_;
import com.bririlor.android.handset.activities.learners.LearnerActivity_;
import com.bririlor.android.handset.activities.learners.LearnerListActivity_;
import com.bririlor.android.handset.controller.response.IndexMessageResponseVO;
import com.bririlor.android.handset.vo.MessageVO;
import com.bririlor.android.handset.vo.user.IdentityVO;
import com.bririlor.android.handset.vo.user.MemberVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MessagesTest extends JobTest {

	/** The subjects the message list's rows show. */
	private List<String> rows() {
		ListView list = host.view(android.R.id.list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
		return out;
	}

	private boolean read(int position) {
		return ((MessageVO) host.<ListView>view(android.R.id.list).getAdapter().getItem(position)).isRead();
	}

	/** Chooses a section in the action bar's list: 0 received, 1 drafts and outbox, 2 sent. */
	private void section(int position) {
		// The section is chosen by calling the navigation callback directly, with the position
		// passed as both the position and the id.
		host.top(MessageListActivity_.class).onNavigationItemSelected(position, position);
		host.settle();
	}

	private void write(String subject, String body) {
		host.<EditText>view(R.id.message_subject).setText(subject);
		host.<EditText>view(R.id.message_body).setText(body);
	}

	private String to() {
		return host.<TextView>view(R.id.message_to_value).getText().toString();
	}

	@Test
	public void aLearnerReadsRepliesKeepsDraftsAndWritesToTheAssessor() {
		login("learner1", "learner123", "demo-centre");
		host.row(R.id.home_nav_list, 3);
		// The learner's inbox shows two messages, the unread one first.
		assertEquals(Arrays.asList("Evidence for unit A2", "Welcome to the course"), rows());
		assertFalse(read(0));

		host.row(android.R.id.list, 0);
		host.top(MessageActivity_.class);
		// Reply fills the recipient from the original sender and prefixes the subject with "Re: ".
		host.menu(R.id.action_reply);
		assertEquals("Tara Trainer", to());
		assertEquals("Re: Evidence for unit A2", host.<TextView>view(R.id.message_subject).getText().toString());
		host.<EditText>view(R.id.message_body).setText("I will send it tomorrow.");
		host.menu(R.id.action_send);
		// The inbox again from the service: it recorded the message read.
		host.menu(R.id.action_sync);
		assertTrue(read(0));

		// Going back from a compose screen that holds content keeps it as a draft. This holds even
		// with an empty body, as with "Scrap".
		host.menu(R.id.add);
		host.click(R.id.add_recipient);
		host.row(android.R.id.list, 0);
		assertEquals("Tara Trainer", to());
		write("Next review", "When is it?");
		host.back();
		host.menu(R.id.add);
		write("Scrap", "");
		host.back();
		section(1);
		// Drafts are listed newest first, so "Scrap" is row 0.
		assertEquals(Arrays.asList("Scrap", "Next review"), rows());
		host.row(android.R.id.list, 0);
		// Discarding removes "Scrap", so row 0 becomes "Next review", which is then sent and
		// empties the section.
		host.menu(R.id.action_discard);
		host.row(android.R.id.list, 0);
		host.menu(R.id.action_send);
		assertEquals(Arrays.asList(), rows());
		section(2);
		// Sent lists newest first, so the draft sent last comes before the earlier reply.
		assertEquals(Arrays.asList("Next review", "Re: Evidence for unit A2"), rows());

		// With the service gone, a message sent stays in the outbox.
		host.menu(R.id.add);
		host.click(R.id.add_recipient);
		host.row(android.R.id.list, 1);
		write("Unit B", "Done.");
		// With the service stopped the send cannot reach it, so the message is expected in section
		// 1, the outbox.
		server.stop();
		host.menu(R.id.action_send);
		section(1);
		assertEquals(Arrays.asList("Unit B"), rows());
	}

	@Test
	public void aSendReplyWithNoMessagesIsAFault() {
		login("learner1", "learner123", "demo-centre");
		host.row(R.id.home_nav_list, 3);
		IndexMessageResponseVO reply = new IndexMessageResponseVO();
		// A reply with an empty message list is sent as SetMessages. The list must keep the two
		// messages it already showed.
		reply.setMessageslist(new ArrayList<MessageVO>());
		LocalBroadcastManager.getInstance(host.app).sendBroadcast(new Intent("SetMessages").putExtra("responseParcel", reply));
		host.settle();
		host.top(MessageListActivity_.class);
		assertEquals(Arrays.asList("Evidence for unit A2", "Welcome to the course"), rows());
	}

	@Test
	public void aTrainerWritesToLearnersWhoFindItInTheirInbox() {
		login("trainer", "trainer123", "demo-centre");
		host.row(R.id.home_nav_list, 3);
		host.menu(R.id.add);
		// The subject contains <, > and &, so the trip through the service and back into the
		// learner's inbox must keep XML special characters intact.
		write("Visit <B1> & review", "See you Tuesday.");
		host.menu(R.id.action_send);
		// Sending with no recipient is refused with the recipient validation toast, and the
		// message stays open.
		assertEquals(host.app.getString(R.string.error_validation_recipient), ShadowToast.getTextOfLatestToast());
		host.click(R.id.add_recipient);
		// The recipient picker is the learners list, and row 1 sets the second learner as
		// recipient.
		host.top(LearnerListActivity_.class);
		host.row(android.R.id.list, 1);
		assertEquals("Liam Lark", to());
		host.menu(R.id.action_send);
		section(2);
		assertEquals(Arrays.asList("Visit <B1> & review"), rows());

		// From the learner's page, to that learner.
		host.menu(R.id.action_logout);
		login("trainer", "trainer123", "demo-centre");
		// The drawer row is selected by calling the wrapper's callback directly, with row 1 being
		// the learners list.
		host.top(WrapperActivity_.class).onNavigationDrawerItemSelected(1);
		host.settle();
		host.row(android.R.id.list, 1);
		host.top(LearnerActivity_.class);
		// Row 0 on a learner's page opens a message already addressed to that learner.
		host.row(R.id.home_nav_list, 0);
		assertEquals("Liam Lark", to());
		write("From your page", "Hello.");
		host.menu(R.id.action_send);
		// After sending, the learner's page must be on top again.
		host.top(LearnerActivity_.class);

		host.menu(R.id.action_logout);
		login("learner2", "learner234", "demo-centre");
		host.row(R.id.home_nav_list, 3);
		List<String> inbox = rows();
		// The inbox is sorted because only its contents are asserted, not its order. It already
		// held one message before these two arrived.
		Collections.sort(inbox);
		assertEquals(Arrays.asList("From your page", "Visit <B1> & review", "Workplace visit"), inbox);
	}

	@Test
	public void aMessageAndAContactWithAFieldTheAppDoesNotReadAreReadWhole() throws Exception {
		// Each element has fields before the one asserted. The parser must read through them to
		// the end of the element and still return the field that follows.
		MessageVO message = MessageVO.fromXMLParser(parser("<message><uuidMessage>m1</uuidMessage>"
				+ "<szMessageTitle>Hello</szMessageTitle><szMessage>See you</szMessage></message>"));
		assertEquals("See you", message.getSzMessage());
		MemberVO member = MemberVO.fromXMLParser(parser("<member><uuid>u1</uuid><szRole>assessor</szRole>"
				+ "<szForename>Tara</szForename></member>"));
		assertEquals("Tara", member.getSzForename());
	}

	@Test
	public void aContactKeepsItsCourseThroughAParcel() {
		IdentityVO course = new IdentityVO();
		// The owner's database id is 7, and the contact read back from the Parcel must report the
		// same owner id.
		course.setDBid(7);
		Parcel parcel = Parcel.obtain();
		new MemberVO().setOwner(course).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		assertEquals(7, MemberVO.CREATOR.createFromParcel(parcel).getOwnerId());
	}

	@Test
	public void aMessageScreenClosedWithoutAResultChangesNothing() {
		login("learner1", "learner123", "demo-centre");
		host.row(R.id.home_nav_list, 3);
		host.menu(R.id.add);
		write("Kept", "");
		host.back();
		section(1);
		host.row(android.R.id.list, 0);
		host.top().finish(); // closed with no result, as the system may close it
		host.settle();
		assertEquals(Arrays.asList("Kept"), rows());

		host.menu(R.id.action_logout);
		login("trainer", "trainer123", "demo-centre");
		drawer(1);
		host.row(android.R.id.list, 1);
		// On the learner's page row 0 opens a message. Finishing it without a result must leave
		// the learner page on top.
		host.row(R.id.home_nav_list, 0);
		host.top().finish();
		host.settle();
		host.top(LearnerActivity_.class);
	}

	@Test
	public void aReusedRowShowsItsOwnMessage() {
		// Today's date is used, and the rows are then expected to show only the time, such as
		// "15:30".
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The queued message has no uuid and shows the queued icon. The sent one has a uuid, so
		// the icon must be hidden.
		MessageVO queued = new MessageVO();
		queued.setDtSent(today + " 15:30:00");
		MessageVO sent = new MessageVO();
		sent.setDtSent(today + " 09:05:00");
		sent.setUuidMessage("m-1");
		MessageListAdapter adapter = new MessageListAdapter(host.app, R.layout.message_list_item, Arrays.asList(queued, sent));
		View row = adapter.getView(0, null, new ListView(host.app));
		assertEquals("15:30", ((TextView) row.findViewById(R.id.text3)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.queuedIcon).getVisibility());
		// Position 1 is rendered into the view that position 0 returned. The time and the icon
		// must both be overwritten, not kept from the previous message.
		adapter.getView(1, row, new ListView(host.app));
		assertEquals("09:05", ((TextView) row.findViewById(R.id.text3)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.queuedIcon).getVisibility());
	}
}
