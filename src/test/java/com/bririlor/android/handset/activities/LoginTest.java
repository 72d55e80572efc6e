package com.bririlor.android.handset.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.bririlor.android.handset.JobTest;
import com.bririlor.android.handset.R;

import org.junit.Test;

public class LoginTest extends JobTest {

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
}
