/*
 * End-to-end base for the app's tests. Before each test it starts a WebServiceStandIn server,
 * given stubs/standin/data.xml and a new temporary uploads folder. It then points the default
 * shared preferences at that server and only then starts the app through AndroidHost, so the app
 * reads the new addresses when it starts. Subclasses drive the app through host and check what
 * reached the service through server. After each test the app exits before the server stops.
 */
package com.bririlor.android.handset;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.bririlor.android.handset.activities.WrapperActivity_;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import standin.WebServiceStandIn;

/**
 * A job run as a user runs it: the stand-in web service on a free port of this machine, the app's
 * two fixed addresses pointed at it, and the app started from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	/**
	 * A new one for every test; subclasses stop it mid-test to put the app offline.
	 */
	protected WebServiceStandIn server;
	protected AndroidHost host;

	@Before
	public void startServerAndApp() throws Exception {
		server = WebServiceStandIn.start(0, new File("stubs/standin/data.xml"),
				Files.createTempDirectory("uploads").toFile());
		// Both values derive from server.baseUrl(), which is known only once the server has
		// started. commit, unlike apply, stores them synchronously, so they are in place before
		// AndroidHost.start launches the app.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("portal_url", server.baseUrl() + "/remote/offlineLAServices/OffLineLAServices.cfc")
				.putString("connectivity_check_url", server.baseUrl())
				.commit();
		host = AndroidHost.start();
	}

	@After
	public void stopAppAndServer() {
		// The app goes first, so it makes no further calls to a server that is already gone.
		host.exit();
		server.stop();
	}

	/** Fills in the login screen and presses the login button. */
	protected void login(String username, String password, String centre) {
		host.<EditText>view(R.id.login_edit_username).setText(username);
		host.<EditText>view(R.id.login_edit_password).setText(password);
		host.<EditText>view(R.id.login_edit_centre).setText(centre);
		host.click(R.id.login_button);
	}

	/** Taps a row of the main screen's navigation drawer. */
	protected void drawer(int row) {
		// The drawer is the ListView that forms the root view of the navigation_drawer fragment in
		// the main screen's fragment manager, so this only applies once login has opened
		// WrapperActivity_.
		host.row((ListView) host.top(WrapperActivity_.class).getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer).getView(), row);
	}

	/** Picks a picture (a PNG written for the test) in the gallery the evidence screen opens. */
	protected File pickPicture() throws Exception {
		// Each call makes its own temporary folder. The picture is a blank 40 by 30 ARGB bitmap;
		// quality 100 is ignored for PNG, which is lossless. Callers check the preview width of 40
		// and compare the uploaded bytes with this file.
		File png = new File(Files.createTempDirectory("pictures").toFile(), "till.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		host.click(R.id.picture_select_image);
		// Answers the Intent the click started with RESULT_OK and a file URI of the PNG, as a
		// gallery would.
		host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		return png;
	}

	/** A pull parser on a piece of XML, for the value objects' own parsers. */
	protected static XmlPullParser parser(String xml) throws Exception {
		XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
		xpp.setInput(new StringReader(xml));
		return xpp;
	}
}
