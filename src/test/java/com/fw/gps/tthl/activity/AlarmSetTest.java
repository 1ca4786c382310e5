/*
 * Drives the AlarmSet screen against the test server. The three alarm settings are stored in
 * AppSettings before the screen opens, the boxes are toggled by clicks, and each save is followed
 * by Service.settle so the reply arrives before the checks. The server keeps a dash-separated
 * warnStr per user (login type 0, found by userID) or per device (login type 1, found by id), and
 * its first three flags follow the master, first and second boxes. AppSettings changes only when
 * the service accepts a save.
 */
package com.fw.gps.tthl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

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
public class AlarmSetTest extends ServiceTest {
	private AppSettings settings;
	private AlarmSet screen;

	/**
	 * Every test starts with all three settings on, so the screen opens with its boxes checked and
	 * enabled.
	 */
	@Before
	public void setUp() throws Exception {
		settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
		settings.setAlarmEnabled(true);
		settings.setFirstAlarmEnabled(true);
		settings.setSecondAlarmEnabled(true);
	}

	/**
	 * Each test calls this after setting the login type and id, so the screen is built with them.
	 */
	private void open() {
		screen = Robolectric.buildActivity(AlarmSet.class,
				new Intent(RuntimeEnvironment.getApplication(), AlarmSet.class)).setup().get();
	}

	private CheckBox box(int id) {
		return (CheckBox) screen.findViewById(id);
	}

	private void save() throws Exception {
		screen.findViewById(R.id.id_savebutton).performClick();
		Service.settle();
	}

	@Test
	public void theBoxesAreStoredOnlyWhenTheServiceAccepts() throws Exception {
		settings.setLoginType(0);
		settings.setUserId(1);
		open();
		box(R.id.id_firstbox).performClick();
		save();
		assertEquals(screen.getString(R.string.service_updatewarn_success), ShadowToast.getTextOfLatestToast());
		// Unchecking only the first box changes only the second flag: "1-0-1-…" reads master on,
		// first off, second on, and the other ten flags stay 1.
		assertEquals("1-0-1-1-1-1-1-1-1-1-1-1-1", server.find("users", "userID", 1).getString("warnStr"));
		assertTrue(settings.isAlarmEnabled());
		assertFalse(settings.isFirstAlarmEnabled());
		assertTrue(settings.isSecondAlarmEnabled());

		// With user 999 the service refuses the save, so the second setting stays true although
		// its box was just unchecked.
		settings.setUserId(999);
		box(R.id.id_secondbox).performClick();
		save();
		assertEquals(screen.getString(R.string.service_updatefailed), ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isSecondAlarmEnabled());
	}

	@Test
	public void uncheckingTheMasterClearsAndLocksTheOthers() throws Exception {
		settings.setLoginType(1);
		settings.setDeviceId(102);
		open();
		// Unchecking the master clears the other boxes and disables them at once, before any save.
		box(R.id.id_enablebox).performClick();
		assertFalse(box(R.id.id_firstbox).isChecked());
		assertFalse(box(R.id.id_secondbox).isEnabled());
		save();
		assertEquals("0-0-0-1-1-1-1-1-1-1-1-1-1", server.find("devices", "id", 102).getString("warnStr"));
		assertFalse(settings.isAlarmEnabled());
		assertFalse(settings.isFirstAlarmEnabled());
		assertFalse(settings.isSecondAlarmEnabled());

		// Reopening reads the stored false settings, so the boxes come up locked, and checking the
		// master again unlocks them.
		open();
		assertFalse(box(R.id.id_secondbox).isEnabled());
		box(R.id.id_enablebox).performClick();
		assertTrue(box(R.id.id_firstbox).isEnabled());
	}
}
