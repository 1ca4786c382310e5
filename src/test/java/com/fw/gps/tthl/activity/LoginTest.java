/*
 * Logs in through Service.logIn against the test server and checks where Login goes next and what
 * it stored in AppSettings and in Application's device list. An account login leads to Main and a
 * device login to Home. Each next screen is then built from the recorded intent to check its title
 * and user panel. Refused or blank input must leave Login open, with a toast and no started
 * activity.
 */
package com.fw.gps.tthl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fw.gps.tthl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.fw.gps.util.Application;

import api.AppSettings;
import support.Service;
import support.ServiceTest;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServiceTest {
	@Test
	public void accountLoginOpensMainAndStoresTheLogin() throws Exception {
		// The first argument chooses the login kind; false here stores login type 0, true in the
		// next test stores 1.
		Login login = Service.logIn(false, "demo", "123456");
		// getNextStartedActivity returns the intent Login started, or null when it started none.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		AppSettings settings = AppSettings.getInstance(login);
		assertEquals(0, settings.getLoginType());
		assertEquals(1, settings.getUserId());
		assertEquals(1, settings.getSelectedUserId());
		assertEquals("demo", settings.getUserName());
		assertEquals("123456", settings.getPassword());
		assertEquals(101, settings.getDeviceId());
		assertEquals("Car 1", settings.getDeviceName());
		// The account's device list from the reply holds three devices, and the first, 101 "Car
		// 1", becomes the current one.
		assertEquals(3, Application.getDeviceList().length());

		// Main is built from the intent Login sent, so it receives the same extras as in the app.
		Main main = Robolectric.buildActivity(Main.class, next).setup().get();
		assertEquals("demo", ((TextView) main.findViewById(R.id.home_title)).getText().toString());
		assertTrue(main.findViewById(R.id.home_user_info).isShown());
	}

	@Test
	public void deviceLoginOpensHomeForThatDevice() throws Exception {
		Login login = Service.logIn(true, "358899050000102", "123456");
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(Home.class.getName(), next.getComponent().getClassName());
		AppSettings settings = AppSettings.getInstance(login);
		assertEquals(1, settings.getLoginType());
		assertEquals(102, settings.getDeviceId());
		assertEquals(163, settings.getDeviceModel());
		assertEquals(1, settings.getRole());

		Home home = Robolectric.buildActivity(Home.class, next).setup().get();
		assertEquals("Truck 2", ((TextView) home.findViewById(R.id.home_title)).getText().toString());
		// A device login hides the user panel that the account login shows in Main.
		assertFalse(home.findViewById(R.id.home_user_info).isShown());
		// Binding a phone from Home passes device 102 as "ID" and 1 as "TypeID"; the default of 0
		// makes a missing extra fail.
		home.findViewById(R.id.home_bind_phone).performClick();
		Intent bind = shadowOf(home).getNextStartedActivity();
		assertEquals(BindPhoneAct.class.getName(), bind.getComponent().getClassName());
		assertEquals(102, bind.getIntExtra("ID", 0));
		assertEquals(1, bind.getIntExtra("TypeID", 0));
	}

	@Test
	public void wrongPasswordIsRefusedAndStays() throws Exception {
		Login login = Service.logIn(false, "demo", "wrong");
		assertEquals(login.getString(R.string.login_refused), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyNameIsCaughtBeforeAnyRequest() throws Exception {
		// With the server stopped any request would fail, so the empty-name toast shows that a
		// name of only spaces is rejected before a request.
		server.stop();
		Login login = Service.logIn(false, "  ", "123456");
		assertEquals(login.getString(R.string.login_name_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
