/*
 * Robolectric tests that drive the settings and help screens through the shared host from JobTest,
 * after logging in at the demo centre as a learner or a trainer. The settings test taps each row
 * of the navigation list and checks the intents passed outward and the page loaded in the terms
 * screen. It then checks that the first switch keeps its state across leaving and reopening the
 * screen, and that this stored state decides whether a mobile-network broadcast starts a service.
 * The other tests check the help asset pages for each role, and that switch state survives a
 * Parcel round trip and a reused adapter row.
 */
package com.bririlor.android.handset.activities.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.bririlor.android.handset.BaseCheckAdapter;
import com.bririlor.android.handset.BaseCheckItem;
import com.bririlor.android.handset.JobTest;
import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.WrapperActivity_;
import com.bririlor.android.handset.controller.response.ISelectableListElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

public class SettingsHelpTest extends JobTest {

	/**
	 * Takes the checkbox in the first row of the switch list and checks that its label is
	 * settings_wifi, so a reordered list fails here instead of clicking the wrong switch.
	 */
	private CheckBox wifiOnly() {
		ListView switches = host.view(R.id.settings_check_list);
		CheckBox wifiOnly = (CheckBox) switches.getChildAt(0).findViewById(android.R.id.checkbox);
		assertEquals(host.app.getString(R.string.settings_wifi), wifiOnly.getText().toString());
		return wifiOnly;
	}

	/** A mobile network comes up: the service NetworkStateReceiver then starts, if any. */
	private Intent onAMobileNetwork() {
		// A connected mobile network: type TYPE_MOBILE, subtype 0, available.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", mobile));
		// Idling the main looper delivers the broadcast before the peek; without it no receiver
		// has run yet.
		shadowOf(Looper.getMainLooper()).idle();
		// Gives null when no service was started, which the first check after the switch is turned
		// on relies on.
		return shadowOf(host.app).peekNextStartedService();
	}

	private String page() {
		return shadowOf(host.<WebView>view(R.id.webWiew)).getLastLoadedUrl();
	}

	@Test
	public void settingsSupportTermsAndTheWifiOnlySwitch() {
		login("learner1", "learner123", "demo-centre");
		host.menu(R.id.action_settings);
		host.top(SettingsActivity_.class);
		host.row(R.id.settings_nav_list, 0);
		// The first outward intent carries the mail intent in EXTRA_INTENT, as a chooser does.
		Intent mail = host.external.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {host.app.getString(R.string.settings_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		host.row(R.id.settings_nav_list, 1);
		// The call intent is the second outward intent and is not wrapped.
		assertEquals(Intent.ACTION_CALL, host.external.get(1).getAction());
		assertEquals("tel:" + host.app.getString(R.string.settings_phone), host.external.get(1).getDataString());
		host.row(R.id.settings_nav_list, 2);
		host.top(TnCActivity_.class);
		assertEquals("http://system.vendor.example/modules/terms-and-conditions/terms-and-conditions-V3.html", page());
		host.back();

		// Turns the switch on; reopening settings through drawer item 5 builds the screen again,
		// so the checked state must come from storage.
		wifiOnly().performClick();
		host.back();
		host.top(WrapperActivity_.class);
		drawer(5);
		assertTrue(wifiOnly().isChecked());

		// The stored switch is the one NetworkStateReceiver reads: queued work waits for Wi-Fi.
		assertNull(onAMobileNetwork());
		// With the switch off, the same mobile broadcast now starts the service with action
		// "IndexQueuedMessagesDB".
		wifiOnly().performClick();
		assertEquals("IndexQueuedMessagesDB", onAMobileNetwork().getAction());
	}

	@Test
	public void helpPagesForEachRole() {
		login("learner1", "learner123", "demo-centre");
		// The help entry sits at drawer position 4 for a learner and 3 for a trainer.
		drawer(4);
		assertEquals("file:///android_asset/help/candidate/start.html", page());
		host.top(WrapperActivity_.class).getSupportActionBar().setSelectedNavigationItem(2);
		// Settling lets the newly selected page load before its URL is read.
		host.settle();
		assertEquals("file:///android_asset/help/candidate/messages.html", page());

		// Logging out first lets the trainer session replace the learner session.
		host.menu(R.id.action_logout);
		login("trainer", "trainer123", "demo-centre");
		drawer(3);
		assertEquals("file:///android_asset/help/trainer/start.html", page());
		host.top(WrapperActivity_.class).getSupportActionBar().setSelectedNavigationItem(1);
		host.settle();
		assertEquals("file:///android_asset/help/trainer/screens.html", page());
	}

	@Test
	public void theSwitchesOutliveARotationAndAReusedRow() {
		login("learner1", "learner123", "demo-centre");
		host.menu(R.id.action_settings);
		wifiOnly().performClick();
		// The saved state crosses a Parcel, as it does when the system recreates the screen.
		Bundle state = new Bundle();
		host.top(SettingsActivity_.class).onSaveInstanceState(state);
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// Reading with the test's class loader lets the parcelables in the bundle be rebuilt.
		Bundle restored = parcel.readBundle(getClass().getClassLoader());
		parcel.recycle();
		// setup(restored) creates a fresh activity from the bundle, so the first switch must come
		// back selected.
		SettingsActivity_ again = Robolectric.buildActivity(SettingsActivity_.class).setup(restored).get();
		assertTrue(again.mCheckList[0].isSelected());

		BaseCheckItem first = BaseCheckItem.create("first", false), second = BaseCheckItem.create("second", false);
		BaseCheckAdapter adapter = new BaseCheckAdapter(again, R.layout.selectable_list_item, new ISelectableListElement[] {first, second});
		ListView list = new ListView(again);
		// Row 0's view is passed back as the convertView for row 1, so the adapter has to rebind
		// it; the click must then change only the second item.
		CheckBox box = (CheckBox) adapter.getView(1, adapter.getView(0, null, list), list).findViewById(android.R.id.checkbox);
		box.performClick();
		assertFalse(first.isSelected());
		assertTrue(second.isSelected());
		// The selection is also written to the default shared preferences, keyed by the item name
		// "second".
		assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("second", false));
	}
}
