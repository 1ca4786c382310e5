/*
 * Drives the user tree that DeviceList's device button opens: a click expands or collapses a row,
 * and a long press selects a user whose devices DeviceList then lists. setUp clears the
 * Application's static user list, user map and device list so nothing carries over between tests.
 * It then stores an account login as user 1, opens DeviceList, clicks its button and builds
 * UserList from the intent that click started. Each interaction is followed by Service.settle() so
 * the service's answers are in before anything is asserted.
 */
package com.fw.gps.tthl.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.tthl.R;
import com.fw.gps.util.Application;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import api.AppSettings;
import support.Service;
import support.ServiceTest;

@RunWith(RobolectricTestRunner.class)
public class UserListTest extends ServiceTest {
	/**
	 * Kept so tests can read the selected user id that a long press writes.
	 */
	private AppSettings settings;
	private ActivityController<DeviceList> deviceList;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Application.userList.clear();
		Application.userMap.clear();
		((Application) RuntimeEnvironment.getApplication()).setDeviceList(null, null);
		settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
		// Login type 0 is the account login used throughout these tests.
		settings.setLoginType(0);
		settings.setUserId(1);
		settings.setSelectedUserId(1);
		// UserList as DeviceList's btn_device opens it.
		deviceList = Robolectric.buildActivity(DeviceList.class).setup();
		Service.settle();
		deviceList.get().findViewById(R.id.btn_device).performClick();
		// UserList is built from the very intent DeviceList started, so it gets whatever extras
		// that click passes.
		Intent intent = shadowOf(deviceList.get()).getNextStartedActivity();
		UserList screen = Robolectric.buildActivity(UserList.class, intent).setup().get();
		Service.settle();
		list = screen.findViewById(R.id.userListView);
	}

	private String names() {
		StringBuilder names = new StringBuilder();
		// getView with a null convertView inflates a fresh row for each position, so rows can be
		// read without laying the list out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.nameText);
			names.append(i > 0 ? "," : "").append(name.getText());
		}
		return names.toString();
	}

	private void click(int position) throws Exception {
		// A null view still reaches the list's item click listener; the position doubles as the
		// row id.
		list.performItemClick(null, position, position);
		Service.settle();
	}

	private void longPress(int position) throws Exception {
		// The long-click listener is called directly, with a null view and the position as id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		Service.settle();
	}

	@Test
	public void theTreeExpandsAndCollapses() throws Exception {
		// Adds user 3 under user 2, so the tree has three levels: Demo Fleet, Branch Office below
		// it, Depot below that.
		server.data().getJSONArray("users").put(new JSONObject().put("userID", 3).put("loginName", "depot")
				.put("password", "1").put("parentID", 2).put("role", 0).put("name", "Depot"));
		assertEquals("Demo Fleet,Branch Office", names());
		// The root starts expanded, so this click collapses it and hides Branch Office; the next
		// click shows it again.
		click(0);
		assertEquals("Demo Fleet", names());
		click(0);
		assertEquals("Demo Fleet,Branch Office", names());
		click(1);
		assertEquals("Demo Fleet,Branch Office,Depot", names());
		// Depot sits two levels deep, and its expand icon is expected to carry a left padding of
		// 100.
		assertEquals(100, list.getAdapter().getView(2, null, list).findViewById(R.id.expandIcon).getPaddingLeft());
		// Collapsing the root hides its whole subtree, including the branch that was expanded.
		click(0);
		assertEquals("Demo Fleet", names());
	}

	@Test
	public void aLongPressSelectsTheUserAndListsTheirDevices() throws Exception {
		longPress(1);
		assertEquals(2, settings.getSelectedUserId());
		// Pausing and resuming makes DeviceList reload for the user now selected.
		deviceList.pause().resume();
		Service.settle();
		ListView devices = (ListView) deviceList.get().findViewById(R.id.list_view);
		// Only one device belongs to user 2, and its row is named Van 3.
		assertEquals(1, devices.getAdapter().getCount());
		assertEquals("Van 3", ((TextView) devices.getAdapter().getView(0, null, devices)
				.findViewById(R.id.device_name)).getText().toString());
	}

	@Test
	public void aUserWithoutDevicesIsNotSelected() throws Exception {
		// Removing the device entry at index 2 leaves user 2 with no devices, as the noDevices
		// toast then shows.
		server.data().getJSONArray("devices").remove(2);
		longPress(1);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.noDevices), ShadowToast.getTextOfLatestToast());
		// The selection stays at user 1 when the pressed user has no devices.
		assertEquals(1, settings.getSelectedUserId());
	}
}
