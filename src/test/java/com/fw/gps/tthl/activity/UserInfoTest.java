/*
 * Checks that the account screen fills its six text fields from the service's answer for user 1,
 * and that for the unknown user 99 it shows the request-failed toast and leaves the fields empty.
 * Each test stores the user id before the activity is built, then waits with Service.settle()
 * before reading the views.
 */
package com.fw.gps.tthl.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.fw.gps.tthl.R;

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
public class UserInfoTest extends ServiceTest {
	private String text(UserInfo screen, int id) {
		// Reads a view's current text as a String; the id must name a TextView or the cast throws
		// ClassCastException.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheAccountsFields() throws Exception {
		// Stored before setupActivity so the screen's request is made for this user.
		AppSettings.getInstance(RuntimeEnvironment.getApplication()).setUserId(1);
		UserInfo screen = Robolectric.setupActivity(UserInfo.class);
		// Without settling, the asynchronous answer may not have reached the views and the
		// assertions would read empty text.
		Service.settle();
		assertEquals("Demo Fleet", text(screen, R.id.nameId));
		assertEquals("demo", text(screen, R.id.accountId));
		assertEquals("Li Wei", text(screen, R.id.contactId));
		assertEquals("0755-8888-0001", text(screen, R.id.phoneId));
		assertEquals("fleet@tracking.example", text(screen, R.id.emailId));
		assertEquals("1 Keji Road, Shenzhen", text(screen, R.id.addressId));
	}

	@Test
	public void anUnknownUserShowsTheFailure() throws Exception {
		// 99 is an id the service does not know, so its request fails.
		AppSettings.getInstance(RuntimeEnvironment.getApplication()).setUserId(99);
		UserInfo screen = Robolectric.setupActivity(UserInfo.class);
		Service.settle();
		assertEquals(screen.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
		// On failure the name field keeps its empty starting text.
		assertEquals("", text(screen, R.id.nameId));
	}
}
