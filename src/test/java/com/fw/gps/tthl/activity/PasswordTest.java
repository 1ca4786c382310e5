/*
 * Fills the three Password fields, saves and lets the request settle. It then checks the toast,
 * whether the screen finished, the password in AppSettings and the password stored on the server.
 * setUp starts every test as an account login for user 1 with password 123456. The device test
 * switches to login type 1, where the change goes to the device's record instead of the user's.
 */
package com.fw.gps.tthl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.fw.gps.tthl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import api.AppSettings;
import support.Service;
import support.ServiceTest;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends ServiceTest {
	private AppSettings settings;

	@Before
	public void setUp() throws Exception {
		settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
		settings.setLoginType(0);
		settings.setUserId(1);
		settings.setPassword("123456");
	}

	private Password change(String old, String password, String confirm) throws Exception {
		// setupActivity creates a fresh screen on each call, after setUp and the test have written
		// the settings it reads.
		Password screen = Robolectric.setupActivity(Password.class);
		((EditText) screen.findViewById(R.id.password_old)).setText(old);
		((EditText) screen.findViewById(R.id.password_new)).setText(password);
		((EditText) screen.findViewById(R.id.password_confirm)).setText(confirm);
		screen.findViewById(R.id.password_save).performClick();
		Service.settle();
		return screen;
	}

	@Test
	public void aMismatchIsCaughtBeforeAnyRequest() throws Exception {
		// With the server stopped any request would fail, so the mismatch toast shows that the two
		// new passwords are compared before a request.
		server.stop();
		Password screen = change("123456", "abc123", "abc124");
		assertEquals(screen.getString(R.string.password_mismatch), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aChangeIsAcceptedAndTheNewPasswordLogsIn() throws Exception {
		Password screen = change("123456", "abc123", "abc123");
		assertEquals(screen.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		assertEquals("abc123", settings.getPassword());

		// Logging in again with the new password shows that the server stored it, not only
		// AppSettings.
		Login login = Service.logIn(false, "demo", "abc123");
		assertEquals(Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongOldPasswordIsRefused() throws Exception {
		Password screen = change("654321", "abc123", "abc123");
		assertEquals(screen.getString(R.string.password_refused), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// After a refusal both AppSettings and the server keep the old password.
		assertEquals("123456", settings.getPassword());
		assertEquals("123456", server.find("users", "userID", 1).getString("password"));
	}

	@Test
	public void aDeviceLoginChangesTheDevicesPassword() throws Exception {
		settings.setLoginType(1);
		settings.setDeviceId(102);
		change("123456", "abc123", "abc123");
		assertEquals("abc123", server.find("devices", "id", 102).getString("password"));
		// The user's own password is left as it was.
		assertEquals("123456", server.find("users", "userID", 1).getString("password"));
	}
}
