/*
 * Drives the DeviceInfo screen under Robolectric against the server fixture inherited from
 * ServiceTest, with device 101 and icon type 1 put into AppSettings before each test. Each test
 * opens the screen through open and then reads views by id. After an edit, the tests check the
 * server's stored device record and AppSettings. A test that needs other settings, such as an
 * unknown device id, must change them before calling open, since the screen is built there.
 */
package com.fw.gps.tthl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fw.gps.tthl.R;

import org.json.JSONObject;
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
public class DeviceInfoTest extends ServiceTest {
	private AppSettings settings;
	private DeviceInfo screen;

	@Before
	public void setUp() throws Exception {
		settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
		// Device 101 with icon 1 is the baseline: aRefusedEditStaysOpen relies on the icon type
		// still being 1, and anUnknownDeviceSaysSo overrides the id before opening.
		settings.setDeviceId(101);
		settings.setIcon(1);
	}

	private void open() throws Exception {
		screen = Robolectric.setupActivity(DeviceInfo.class);
		// Settling right after setup lets the device reply reach the views before any assertion
		// reads them.
		Service.settle();
	}

	private String text(int id) {
		// Also serves the EditText fields, since EditText is a TextView; an id of any other view
		// type fails the cast.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Enters edit mode, sets the name and the motorcycle icon, and saves. */
	private void edit(String name) throws Exception {
		// The edit button toggles: this first click enters edit mode, where the name field shows
		// and the icon choices are enabled, and the second click below saves.
		screen.findViewById(R.id.edit).performClick();
		assertTrue(screen.findViewById(R.id.edit_name).isShown());
		assertTrue(screen.findViewById(R.id.pet).isEnabled());
		((EditText) screen.findViewById(R.id.edit_name)).setText(name);
		screen.findViewById(R.id.motorcycle).performClick();
		screen.findViewById(R.id.edit).performClick();
		Service.settle();
	}

	@Test
	public void showsTheDeviceAndCopiesItsIccid() throws Exception {
		open();
		assertEquals("Car 1", text(R.id.name));
		assertEquals("358899050000101", text(R.id.sn));
		assertEquals("2030-12-31", text(R.id.expire_time));
		assertEquals("GT06", text(R.id.type));
		assertEquals("Zhang San", text(R.id.user_name));
		// Icon type 1 from setUp shows as the vehicle radio button, and the pet choice stays
		// disabled outside edit mode.
		assertEquals(R.id.vehicle, ((RadioGroup) screen.findViewById(R.id.icon_group)).getCheckedRadioButtonId());
		assertFalse(screen.findViewById(R.id.pet).isEnabled());

		// A tap on the ICCID copies it to the system clipboard and confirms with a toast.
		screen.findViewById(R.id.iccid).performClick();
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("89860000000000000101", clipboard.getText().toString());
		assertEquals(screen.getString(R.string.coppied), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEditIsSaved() throws Exception {
		open();
		edit("Car One");
		assertEquals(screen.getString(R.string.update_to_server_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Car One", text(R.id.name));
		assertFalse(screen.findViewById(R.id.edit_name).isShown());
		// The save reaches both sides: the motorcycle choice is stored as icon 2 on the server
		// record and in the local settings.
		JSONObject device = server.find("devices", "id", 101);
		assertEquals("Car One", device.getString("name"));
		assertEquals(2, device.getInt("icon"));
		assertEquals(2, settings.getIconType());
	}

	@Test
	public void aRefusedEditStaysOpen() throws Exception {
		open();
		// A blank name is refused: the failure toast shows, the editor stays open, and neither the
		// server's name nor the local icon type 1 changes.
		edit(" ");
		assertEquals(screen.getString(R.string.update_to_server_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.findViewById(R.id.edit_name).isShown());
		assertEquals("Car 1", server.find("devices", "id", 101).getString("name"));
		assertEquals(1, settings.getIconType());
	}

	@Test
	public void anUnknownDeviceSaysSo() throws Exception {
		// An id the server has no record of gives the hire_expired toast and leaves the name
		// empty.
		settings.setDeviceId(999);
		open();
		assertEquals(screen.getString(R.string.hire_expired), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(R.id.name));
	}
}
