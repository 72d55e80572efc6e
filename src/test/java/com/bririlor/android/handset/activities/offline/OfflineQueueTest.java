/*
 * Checks that work done while the web service is unreachable is queued and sent when a network
 * returns. A message, an evidence item with a picked picture and a diary entry are made while the
 * service is stopped. The service is then restarted on the same port and a connectivity broadcast
 * is sent, after which each item must move to its sent section and appear on the service. Other
 * tests hold uploads back on mobile data when the Wi-Fi setting is on, and leave the app offline
 * after a request that gets no answer or a check that is not answered.
 */
package com.bririlor.android.handset.activities.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.bririlor.android.handset.JobTest;
import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.contactdiary.ContactDiaryListActivity_;
import com.bririlor.android.handset.activities.contactdiary.ContactDiaryListFragmet;
import com.bririlor.android.handset.activities.evidence.EvidenceListActivity_;
import com.bririlor.android.handset.activities.messages.MessageListActivity_;
import com.bririlor.android.handset.controller.GetNewUUIDIntent;
import com.bririlor.android.handset.util.Settings;
import com.bririlor.android.handset.vo.ContactDiaryEntryVO;
import com.bririlor.android.handset.vo.EvidenceVO;
import com.bririlor.android.handset.vo.MessageVO;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.WebServiceStandIn;

public class OfflineQueueTest extends JobTest {

	/** The system tells the app a network of this type is connected. */
	private void connected(int type) {
		// Builds a connected NetworkInfo of the given type for the broadcast below.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		// It is sent as a system-wide broadcast with the "networkInfo" extra, so receivers
		// registered for CONNECTIVITY_ACTION get it.
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", info));
		host.settle();
	}

	/** The service comes back at the address the app knows, without what it held in memory. */
	private void serviceBack() throws Exception {
		// The service restarts on the port it had, because the app keeps the old base URL. Uploads
		// go to a new temporary directory.
		server = WebServiceStandIn.start(URI.create(server.baseUrl()).getPort(), new File("stubs/standin/data.xml"),
				Files.createTempDirectory("uploads").toFile());
	}

	private boolean offline() {
		return Settings.getInstance(host.app).isOffline();
	}

	/** The titles or subjects in a section of the evidence list (0 new, 1 failed, 2 uploaded) or messages (1 outbox, 2 sent). */
	private List<String> section(int section) {
		// The evidence list changes sections through the action bar's navigation, while the
		// message list takes the callback directly.
		if (host.top() instanceof EvidenceListActivity_)
			host.top(EvidenceListActivity_.class).getSupportActionBar().setSelectedNavigationItem(section);
		else
			host.top(MessageListActivity_.class).onNavigationItemSelected(section, section);
		host.settle();
		ListView list = host.view(android.R.id.list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items are read as evidence titles or message subjects, depending on their type.
			out.add(item instanceof EvidenceVO ? ((EvidenceVO) item).getTitle() : ((MessageVO) item).getSzSubject());
		}
		return out;
	}

	/** The diary entries in a section (0 entries, 1 drafts and not sent), sorted, each marked if saved. */
	private List<String> diary(int section) {
		host.top(ContactDiaryListActivity_.class).getSupportActionBar().setSelectedNavigationItem(section);
		host.settle();
		List<String> out = new ArrayList<String>();
		for (ContactDiaryEntryVO e : ((ContactDiaryListFragmet) host.top(ContactDiaryListActivity_.class)
				.getSupportFragmentManager().findFragmentByTag(ContactDiaryListFragmet.class.getSimpleName())).listViewContent)
			out.add(e.getSzComment() + (e.getDtSaved() == null ? "" : " saved"));
		Collections.sort(out);
		return out;
	}

	/** Writes a diary entry; with no type it can only be kept as a draft. */
	private void diaryEntry(int type, String comment) {
		host.menu(R.id.menu_message_compose_action);
		// A type above 0 picks that index from the type dialog and composes the entry. With 0 the
		// entry has no type, and going back keeps it as a draft.
		if (type > 0) {
			host.click(R.id.entry_type_wrapper);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		}
		host.<EditText>view(R.id.entry_comments).setText(comment);
		host.<EditText>view(R.id.entry_action).setText("Bring the rota");
		if (type > 0)
			host.menu(R.id.compose);
		else
			host.back();
	}

	@Test
	public void workDoneOfflineIsSentWhenTheNetworkReturns() throws Exception {
		login("learner1", "learner123", "demo-centre");
		// The service stops right after an online login, so the app only finds out when the send
		// fails.
		server.stop();

		// The message goes first, while the app still takes itself to be online.
		host.row(R.id.home_nav_list, 3);
		host.menu(R.id.add);
		host.click(R.id.add_recipient);
		host.row(android.R.id.list, 0);
		host.<EditText>view(R.id.message_subject).setText("Unit B");
		host.<EditText>view(R.id.message_body).setText("Done.");
		host.menu(R.id.action_send);
		// The failed send switches the app to offline mode and leaves the message in the outbox.
		assertTrue(offline());
		assertEquals(Arrays.asList("Unit B"), section(1));
		host.back();

		drawer(1);
		host.menu(R.id.menu_new_evidence);
		// The picked picture's file is kept so that its bytes can be compared with what the
		// service receives.
		File png = pickPicture();
		host.<EditText>view(R.id.evidence_title).setText("Till display");
		host.<EditText>view(R.id.evidence_description).setText("Set up offline");
		host.menu(R.id.menu_item_compose);
		// With the service down, the new evidence lands in section 1, the failed section.
		assertEquals(Arrays.asList("Till display"), section(1));
		host.back();

		drawer(3);
		diaryEntry(2, "Rota");
		assertEquals(Arrays.asList("Rota"), diary(1));

		serviceBack();
		// A Wi-Fi connection with the service back starts the queued uploads. The diary, evidence
		// and message must each leave their pending sections.
		connected(ConnectivityManager.TYPE_WIFI);
		assertFalse(offline());
		assertEquals(Arrays.asList(), diary(1));
		assertTrue(diary(0).contains("Rota saved"));
		assertTrue(server.diaryComments().contains("Rota"));
		host.back();
		drawer(1);
		assertEquals(Arrays.asList(), section(1));
		assertEquals(Arrays.asList("Till display"), section(2));
		Map<String, String> sent = server.evidenceRecords().get(0);
		assertEquals("Set up offline", sent.get("szDescription"));
		// The uploaded file must match the picked picture byte for byte.
		assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(new File(sent.get("file")).toPath()));
		host.back();
		drawer(2);
		assertEquals(Arrays.asList(), section(1));
		assertEquals(Arrays.asList("Unit B"), section(2));
		host.menu(R.id.action_logout);
		login("trainer", "trainer123", "demo-centre");
		host.row(R.id.home_nav_list, 3);
		// The trainer's inbox must now hold the message the learner queued while offline.
		assertTrue(section(0).contains("Unit B"));
	}

	@Test
	public void afterAnOfflineLoginTheQueueWaitsForWifiAndLogsInAgain() throws Exception {
		// With this setting on, uploads are expected to wait for Wi-Fi.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit()
				.putBoolean(host.app.getString(R.string.settings_wifi), true).commit();
		login("learner1", "learner123", "demo-centre");
		host.menu(R.id.action_logout);
		server.stop();
		// Logged in from the database: the service address is not known.
		login("learner1", "learner123", "demo-centre");
		drawer(3);
		diaryEntry(2, "Rota");
		// Type 0 leaves this entry as a draft, so it must never be uploaded.
		diaryEntry(0, "No type yet");
		serviceBack();

		// Uploads wait for Wi-Fi; the list still opens, from the database.
		connected(ConnectivityManager.TYPE_MOBILE);
		// On mobile data nothing is sent, and both entries stay among the drafts and unsent.
		assertEquals(Arrays.asList("No type yet", "Rota"), diary(1));
		assertFalse(server.diaryComments().contains("Rota"));

		// In the background, with nothing queued before it, the diary step logs in again and sends
		// the entry that has a type.
		host.home();
		connected(ConnectivityManager.TYPE_WIFI);
		assertTrue(server.diaryComments().contains("Rota"));
		assertFalse(server.diaryComments().contains("No type yet"));
	}

	@Test
	public void aRequestWithNoAnswerAfterAnAnsweredOneLeavesTheAppOffline() throws Exception {
		// A service started on port 0 and stopped at once gives an address that refuses
		// connections.
		WebServiceStandIn gone = WebServiceStandIn.start(0, new File("stubs/standin/data.xml"),
				Files.createTempDirectory("uploads").toFile());
		gone.stop();
		// One service instance handles both, one after the other.
		host.app.startService(new GetNewUUIDIntent(host.app, server.baseUrl()));
		host.app.startService(new GetNewUUIDIntent(host.app, gone.baseUrl()));
		host.settle();
		// The first request succeeds and the second fails, and the failure must leave the app
		// offline.
		assertTrue(offline());
	}

	@Test
	public void aNetworkWhoseCheckIsNotAnsweredIsOffline() throws Exception {
		// The check address takes the connection and answers only after five seconds.
		HttpServer silent = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The handler sleeps five seconds before answering 200 with no body.
		silent.createContext("/", exchange -> {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		silent.start();
		// Points the app's connectivity check at the slow server, so the Wi-Fi broadcast below
		// triggers a check that gets no timely answer.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit()
				.putString("connectivity_check_url", "http://localhost:" + silent.getAddress().getPort()).commit();
		connected(ConnectivityManager.TYPE_WIFI);
		assertTrue(offline());
		// Stops the server at once, without waiting for exchanges still in progress.
		silent.stop(0);
	}
}
