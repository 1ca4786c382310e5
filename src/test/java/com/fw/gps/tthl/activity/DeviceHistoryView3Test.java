/*
 * Tests the address line of the map type 2 history player with the default locale set to China. A
 * tap asks the service to turn the shown coordinates into an address, but only once the history
 * has arrived. The locale is set before each test and restored after it, since it is JVM-wide
 * state. The second test holds the GetDevicesHistory reply on a latch until the tap has been made,
 * and wraps the server's own handler so the reply itself is unchanged.
 */
package com.fw.gps.tthl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.fw.gps.tthl.R;
import com.fw.map.MapFragment2;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import api.AppSettings;
import stubserver.TrackingServer;
import support.Service;
import support.ServiceTest;

@RunWith(RobolectricTestRunner.class)
public class DeviceHistoryView3Test extends ServiceTest {
	/**
	 * The default locale as it was when the test was built, put back after each test.
	 */
	private final Locale locale = Locale.getDefault();

	@Before
	public void setUp() throws Exception {
		Locale.setDefault(Locale.CHINA);
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	private static DeviceHistoryView3 open() {
		// Type 2 is saved before the player is built, and it opens on device 101's history for the
		// whole day.
		MapFragment2.saveMapConfig(2, 1);
		AppSettings.getInstance(RuntimeEnvironment.getApplication()).setDeviceId(101);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceHistoryView3.class);
		intent.putExtra("start", "2026-12-13 00:00:00");
		intent.putExtra("end", "2026-12-13 23:59:59");
		return Robolectric.buildActivity(DeviceHistoryView3.class, intent).setup().get();
	}

	@Test
	public void inChinaATapOnTheAddressLineAsksTheServiceForTheAddress() throws Exception {
		DeviceHistoryView3 screen = open();
		Service.settle();
		TextView address = screen.findViewById(R.id.textView27);
		String shown = address.getText().toString();
		address.performClick();
		Service.settle();
		// The stand-in's geocoder answers with the coordinates the line showed.
		assertEquals(shown.replace(" " + screen.getString(R.string.text_searchaddress), ""), address.getText().toString());
	}

	@Test
	public void aTapOnTheAddressLineBeforeTheHistoryCameDoesNothing() throws Exception {
		// The server's handler map is read by reflection so the wrapper can call the original
		// history method.
		Map<String, TrackingServer.Method> methods = ReflectionHelpers.getField(server, "methods");
		TrackingServer.Method history = methods.get("GetDevicesHistory");
		CountDownLatch tapped = new CountDownLatch(1);
		server.on("GetDevicesHistory", p -> {
			// Holds the server thread until the tap is done, so the tap always comes before the
			// history.
			tapped.await();
			return history.call(p);
		});
		DeviceHistoryView3 screen = open();
		TextView address = screen.findViewById(R.id.textView27);
		try {
			address.performClick();
		} finally {
			// The finally releases the latch even if the click throws, so the server thread is
			// never left waiting.
			tapped.countDown();
		}
		Service.settle();
		// The first point's coordinates, not yet looked up.
		assertTrue(address.getText().toString(), address.getText().toString().endsWith(" " + screen.getString(R.string.text_searchaddress)));
	}
}
