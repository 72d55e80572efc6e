package com.bririlor.android.handset.activities;

import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.bririlor.android.handset.AndroidHost;
import com.bririlor.android.handset.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void theLauncherOpensTheLoginScreen() {
		AndroidHost host = AndroidHost.start();
		host.top(LoginActivity_.class);
		assertNotNull(host.<EditText>view(R.id.login_edit_username));
		assertNotNull(host.<EditText>view(R.id.login_edit_password));
		assertNotNull(host.<EditText>view(R.id.login_edit_centre));
	}
}
