/*
 * Checks the Monitoring screen on the Baidu map: it logs in, opens Main, then Monitoring, and
 * waits until the map holds three markers. The map's inner state is read by reflection, through
 * MapFragment2's mapView field, its baiduMap and that map's overlays, title, position and mapType.
 * A rename of any of these fields breaks the helpers here. Expected BD-09 coordinates are computed
 * with TrackingServer.position. setUp and stop reset the current device and default locale and
 * tear the activity down, so tests do not leak into each other.
 */
package com.fw.gps.tthl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.fw.gps.tthl.R;
import com.fw.map.GeoPoint;
import com.fw.map.MapFragment2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import api.AppSettings;
import stubserver.TrackingServer;
import support.Service;
import support.ServiceTest;

/** Monitoring on the Baidu map, for the account demo and its sub-user's devices (Car 1, Truck 2, Van 3). */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest extends ServiceTest {
	/**
	 * The locale is captured when the test object is created and restored in stop, since one test
	 * switches to China.
	 */
	private final Locale locale = Locale.getDefault();
	private AppSettings settings;
	private ActivityController<Monitoring> controller;
	private Monitoring screen;

	@Before
	public void setUp() throws Exception {
		MapFragment2.saveMapConfig(1, 1);
		settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
		// With device id 0 no device is chosen, so the info panel starts hidden and the first
		// next-device click selects 101.
		settings.setDeviceId(0);
	}

	@After
	public void stop() {
		Locale.setDefault(locale);
		if (controller != null) {
			// Pausing, stopping and destroying in this order ends the activity's lifecycle, so no
			// screen from this test is left running into the next.
			controller.pause().stop().destroy();
		}
	}

	/** Logs in with the account, then opens the monitor with the intent DeviceTracking's drawer builds. */
	private void open() throws Exception {
		Login login = Service.logIn(false, "demo", "123456");
		Main main = Robolectric.buildActivity(Main.class, shadowOf(login).getNextStartedActivity()).setup().get();
		controller = Robolectric.buildActivity(Monitoring.class, new Intent(main, Monitoring.class)).setup();
		screen = controller.get();
		Service.settle();
		// Markers arrive after the device request is answered, so the test polls for all three
		// rather than relying on settle alone.
		Service.await(() -> markers().size() == 3);
	}

	private MapFragment2 map() {
		return ReflectionHelpers.getField(screen, "mapView");
	}

	/** The markers on the SDK's map, in the reply's order. */
	private List<Object> markers() {
		Object backend = ReflectionHelpers.getField(map(), "mapView");
		// Either the backend or the SDK map may still be null before the map is created; an empty
		// list lets await keep polling instead of throwing.
		BaiduMap sdk = backend == null ? null : ReflectionHelpers.getField(backend, "baiduMap");
		return sdk == null ? new ArrayList<Object>() : ReflectionHelpers.getField(sdk, "overlays");
	}

	private String window(int marker) {
		return ReflectionHelpers.getField(markers().get(marker), "title");
	}

	private void click(int id) throws InterruptedException {
		screen.findViewById(id).performClick();
		Service.settle();
	}

	private void assertCenter(double lat, double lng) {
		GeoPoint center = map().getMapStatus().getCenter();
		// position returns longitude at index 0 and latitude at index 1, which is how both
		// assertions read it.
		double[] bd = TrackingServer.position(lng, lat, "BaiDu");
		assertEquals(bd[1], center.getBd09Lat(), 1e-5);
		assertEquals(bd[0], center.getBd09Lon(), 1e-5);
	}

	@Test
	public void drawsOneMarkerPerDeviceAndMovesToTheNext() throws Exception {
		open();
		Object position = ReflectionHelpers.getField(markers().get(1), "position");
		// Marker 1 is the second device in the reply, placed at lng 114.1137 and lat 22.5524 after
		// conversion.
		assertEquals(TrackingServer.position(114.1137, 22.5524, "BaiDu")[1], (Double) ReflectionHelpers.getField(position, "latitude"), 1e-9);
		assertFalse(screen.findViewById(R.id.info_panel).isShown());

		// From device 0 the first click picks 101, shows the info panel and centres on it at zoom
		// 16.
		click(R.id.nextDeviceButton);
		assertEquals(101, settings.getDeviceId());
		assertEquals("Car 1", settings.getDeviceName());
		assertTrue(screen.findViewById(R.id.info_panel).isShown());
		assertCenter(22.5431, 114.0579);
		assertEquals(16, map().getMapStatus().getZoom(), 1e-3);

		click(R.id.nextDeviceButton);
		assertEquals(102, settings.getDeviceId());
		assertEquals(163, settings.getDeviceModel());
		assertCenter(22.5524, 114.1137);
		// Two more clicks pass the third device and wrap back to 101, so the order cycles over the
		// three devices.
		click(R.id.nextDeviceButton);
		click(R.id.nextDeviceButton);
		assertEquals(101, settings.getDeviceId());
	}

	@Test
	public void eachWindowTellsStatusSpeedHeadingHowLocatedAndHowLongStopped() throws Exception {
		open();
		assertTrue(window(0), window(0).startsWith("Online ACC on\nSpeed:36.5Km/h\t\t\tHeading:East\nLocated by: GPS\nUpdated: "));
		// The second device's window reports ACC off and a stop of 2 h 5 min.
		assertTrue(window(1), window(1).contains("Online ACC off\n") && window(1).contains("\nStopped for:2 h 5 min\n"));
		assertTrue(window(2), window(2).startsWith("Offline ") && window(2).contains("Located by: LBS\nStopped for:2 d 23 h 40 min\n"));
	}

	@Test
	public void theCountdownRunsAndRefreshRedrawsWhatMoved() throws Exception {
		open();
		// The pattern accepts 0 to 19 seconds, written as "Refresh in 7 s" or "Refresh in 12 s".
		assertTrue(((TextView) screen.findViewById(R.id.countdown)).getText().toString().matches("Refresh in 1?\\d s"));
		// Changing the first device's stored position and offtm makes the next refresh show it
		// moved to lat 22.6 and offline.
		server.data().getJSONArray("devices").getJSONObject(0).getJSONObject("position").put("lat", 22.6).put("offtm", 5);
		click(R.id.refresh);
		Service.await(() -> window(0).startsWith("Offline "));
		Object position = ReflectionHelpers.getField(markers().get(0), "position");
		assertEquals(TrackingServer.position(114.0579, 22.6, "BaiDu")[1], (Double) ReflectionHelpers.getField(position, "latitude"), 1e-9);
		// Refresh moves the existing markers, so there are still three afterwards.
		assertEquals(3, markers().size());
	}

	@Test
	public void inChinaTheChosenDevicesAddressIsAskedFor() throws Exception {
		// The Chinese locale makes the screen ask for the chosen device's address; stop restores
		// the old locale.
		Locale.setDefault(Locale.CHINA);
		open();
		click(R.id.nextDeviceButton);
		// The stand-in's geocoder answers with the coordinates.
		double[] bd = TrackingServer.position(114.0579, 22.5431, "BaiDu");
		assertEquals("demo:" + bd[1] + "," + bd[0], ((TextView) screen.findViewById(R.id.subtitle)).getText().toString());
	}

	@Test
	public void zoomStopsAtTheMapsLimitAndLocationAndTilesFollowTheirButtons() throws Exception {
		open();
		// The loop stops after 30 clicks at most, so a button that never disables cannot hang the
		// test.
		for (int i = 0; i < 30 && screen.findViewById(R.id.zoomOutButton).isEnabled(); i++) {
			click(R.id.zoomOutButton);
		}
		assertFalse(screen.findViewById(R.id.zoomOutButton).isEnabled());
		float zoom = map().getMapStatus().getZoom();
		click(R.id.zoomInButton);
		// A single zoom-in step from the limit raises the zoom by exactly 1 and enables zoom-out
		// again.
		assertEquals(zoom + 1, map().getMapStatus().getZoom(), 1e-3);
		assertTrue(screen.findViewById(R.id.zoomOutButton).isEnabled());

		// Service.locate gives the screen a phone location, and the GPS button centres the map on
		// it in WGS-84.
		Service.locate(screen, 31.2, 121.5);
		click(R.id.zoomGpsButton);
		assertEquals(31.2, map().getMapStatus().getCenter().getWgs84Lat(), 1e-4);
		assertEquals(121.5, map().getMapStatus().getCenter().getWgs84Lon(), 1e-4);

		BaiduMap sdk = ReflectionHelpers.getField(ReflectionHelpers.getField(map(), "mapView"), "baiduMap");
		((CheckBox) screen.findViewById(R.id.fullscreenBtn)).setChecked(true);
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, (int) (Integer) ReflectionHelpers.getField(sdk, "mapType"));
		((CheckBox) screen.findViewById(R.id.fullscreenBtn)).setChecked(false);
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, (int) (Integer) ReflectionHelpers.getField(sdk, "mapType"));
	}
}
