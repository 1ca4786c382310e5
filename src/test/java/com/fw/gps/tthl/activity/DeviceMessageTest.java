/*
 * Checks the warning lists of two screens against the server fixture: DeviceMessage for the
 * current device 102, and Message for the selected user 1. rows settles first and then renders
 * every adapter row as "device: warning", so both screens are compared the same way.
 */
package com.fw.gps.tthl.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.tthl.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import api.AppSettings;
import support.Service;
import support.ServiceTest;

@RunWith(RobolectricTestRunner.class)
public class DeviceMessageTest extends ServiceTest {
	/** Each row as "device: warning". */
	private static List<String> rows(Activity screen) throws Exception {
		// Settling first lets the screen's request return before the adapter is counted.
		Service.settle();
		ListView list = (ListView) screen.findViewById(R.id.warn_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.warn_device)).getText() + ": "
					+ ((TextView) row.findViewById(R.id.warn_text)).getText());
		}
		return rows;
	}

	@Test
	public void bothListsShowTheirWarnings() throws Exception {
		// Any set-up activity serves as the Context for AppSettings; both values are set before
		// either screen starts.
		AppSettings settings = AppSettings.getInstance(Robolectric.setupActivity(Activity.class));
		settings.setDeviceId(102);
		settings.setSelectedUserId(1);
		// DeviceMessage lists only device 102's single warning, while Message lists all three of
		// the user's warnings, in the order the adapter gives them.
		assertEquals(Arrays.asList("Truck 2: Low battery"), rows(Robolectric.setupActivity(DeviceMessage.class)));
		assertEquals(Arrays.asList("Car 1: Overspeed alarm", "Truck 2: Low battery", "Car 1: SOS alarm"),
				rows(Robolectric.setupActivity(Message.class)));
	}
}
