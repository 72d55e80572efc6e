/*
 * Runs as one JUnit test to start the app for a person to look at. It draws the top activity's
 * window into a bitmap and writes it as a PNG under target. If the login property is set, it then
 * logs in and writes a second picture. NATIVE graphics mode makes Robolectric paint real pixels
 * into these bitmaps.
 */
package com.bririlor.android.handset;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the stand-in web service and the app against it, from the
 * app's launcher. Saves a picture of the screen the app shows as target/screen-start.png; with
 * -Dlogin=USER:PASSWORD:CENTRE it then logs in and saves target/screen-main.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends JobTest {

	@Test
	public void start() throws Exception {
		System.out.println("stand-in web service at " + server.baseUrl());
		save(host.top(), "screen-start");
		String login = System.getProperty("login", "");
		if (!login.isEmpty()) {
			// The limit of 3 lets the centre hold colons but not the password: a:b:c:d gives a, b
			// and c:d. A value with fewer than two colons throws ArrayIndexOutOfBoundsException.
			String[] parts = login.split(":", 3);
			login(parts[0], parts[1], parts[2]);
			save(host.top(), "screen-main");
		}
	}

	private static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The size comes from the decor view's layout, so the activity must already be laid out;
		// createBitmap rejects a width or height of zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println(activity.getClass().getSimpleName() + " shown, picture saved as " + file);
	}
}
