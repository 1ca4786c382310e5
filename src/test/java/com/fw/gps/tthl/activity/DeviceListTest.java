/*
 * Exercises DeviceList as the Main hub opens it, for user 1 with login type 0, against the server
 * fixture. open clicks the hub entry, builds DeviceList from the intent the hub started, and
 * settles, so each test sees the list after the server's reply. row inflates one adapter row to
 * read its text. Choosing a device, from a row or through SearchDevice, writes it into AppSettings
 * and finishes the screen. The tests also cover the all, online and offline tabs and a refused
 * request.
 */
package com.fw.gps.tthl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.tthl.R;
import com.fw.gps.util.Application;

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
public class DeviceListTest extends ServiceTest {
	private AppSettings settings;

	@Before
	public void setUp() throws Exception {
		((Application) RuntimeEnvironment.getApplication()).setDeviceList(null, null);
		settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
		// Login type 0 is the kind whose hub shows the device list entry;
		// onlyAnAccountsHubOffersTheList switches to 1 to see it hidden.
		settings.setLoginType(0);
		settings.setUserId(1);
	}

	/** DeviceList as the account's hub opens it. */
	private DeviceList open() throws Exception {
		Main main = Robolectric.setupActivity(Main.class);
		main.findViewById(R.id.home_device_list).performClick();
		// Building DeviceList from the hub's own intent keeps whatever extras the hub put on it.
		Intent intent = shadowOf(main).getNextStartedActivity();
		DeviceList screen = Robolectric.buildActivity(DeviceList.class, intent).setup().get();
		Service.settle();
		return screen;
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.list_view);
	}

	private static String row(Activity screen, int position, int id) {
		ListView list = list(screen);
		// getView with a null convertView inflates a fresh row, so reading a row does not depend
		// on what the ListView has laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void tabsCountTheAccountsDevices() throws Exception {
		DeviceList screen = open();
		// Three devices in all: two online, one running and one stopped, and one offline, so the
		// tabs count 3, 2, 1 and back to 3.
		assertEquals(3, list(screen).getAdapter().getCount());
		screen.findViewById(R.id.online).performClick();
		assertEquals(2, list(screen).getAdapter().getCount());
		assertEquals(screen.getString(R.string.running), row(screen, 0, R.id.status));
		assertEquals(screen.getString(R.string.stopped), row(screen, 1, R.id.status));
		screen.findViewById(R.id.offline).performClick();
		assertEquals(1, list(screen).getAdapter().getCount());
		assertEquals("Van 3", row(screen, 0, R.id.device_name));
		assertEquals(screen.getString(R.string.offline), row(screen, 0, R.id.status));
		assertEquals("2026/12/10 07:00:00", row(screen, 0, R.id.last_updated));
		screen.findViewById(R.id.all).performClick();
		assertEquals(3, list(screen).getAdapter().getCount());
	}

	@Test
	public void onlyAnAccountsHubOffersTheList() {
		settings.setLoginType(1);
		assertFalse(Robolectric.setupActivity(Home.class).findViewById(R.id.home_device_list).isShown());
	}

	@Test
	public void aRowMakesItsDeviceCurrent() throws Exception {
		DeviceList screen = open();
		// Position 1 is the second row, device 102. A click copies its id, name, model 163 and
		// icon type 4 into settings and closes the list.
		list(screen).performItemClick(null, 1, 1);
		assertEquals(102, settings.getDeviceId());
		assertEquals("Truck 2", settings.getDeviceName());
		assertEquals(163, settings.getDeviceModel());
		assertEquals(4, settings.getIconType());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void searchFindsByPartOfTheNameAndChoosesLikeARow() throws Exception {
		DeviceList screen = open();
		screen.findViewById(R.id.btn_search).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		SearchDevice search = Robolectric.buildActivity(SearchDevice.class, intent).setup().get();
		assertEquals(3, list(search).getAdapter().getCount());
		((EditText) search.findViewById(R.id.search_name)).setText("AN");
		assertEquals(1, list(search).getAdapter().getCount());
		assertEquals("Van 3", list(search).getAdapter().getItem(0));
		list(search).performItemClick(null, 0, 0);
		assertEquals(103, settings.getDeviceId());
		assertEquals("Van 3", settings.getDeviceName());
		assertTrue(search.isFinishing());
	}

	@Test
	public void aRefusedListSaysSoAndStaysEmpty() throws Exception {
		// User 99 is unknown to the server, so the list is refused with the hire_expired toast and
		// the adapter stays empty.
		settings.setUserId(99);
		DeviceList screen = open();
		assertEquals(screen.getString(R.string.hire_expired), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(screen).getAdapter().getCount());
	}
}
