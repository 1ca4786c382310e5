/*
 * Tests DeviceTracking end to end. open logs in through Service, follows the hub to the screen,
 * and waits until the device's marker is among the overlays of Baidu's map, which is reached
 * through private fields by reflection. Tests then change the device's stored position on the
 * server fixture and trigger a fetch, through the countdown handler or the positions button. They
 * compare the marker, texts, map status, started intents, services and dialogs. The default Locale
 * selects the address source and the navigation URI format, so it is saved in a field, and stop
 * restores it and tears the controller down after every test.
 */
package com.fw.gps.tthl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.fw.gps.tthl.R;
import com.fw.gps.tthl.service.Alert;
import com.fw.map.GeoPoint;
import com.fw.map.MapFragment2;
import com.fw.map.MapMarker;
import com.fw.map.MapStatus2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import api.AppSettings;
import api.AppUpdateChecker;
import api.DirectionIconMapper;
import api.ImageCache;
import stubserver.TrackingServer;
import support.Service;
import support.ServiceTest;

/** Live tracking on the Baidu map, opened from the hub after a login as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTrackingTest extends ServiceTest {
	/**
	 * Read when the test instance is built, before any test changes the default, so stop can put
	 * it back.
	 */
	private final Locale locale = Locale.getDefault();
	private Application app;
	private ActivityController<DeviceTracking> controller;
	private DeviceTracking screen;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The permissions the screen asks for at start, granted.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.VIBRATE);
	}

	@After
	public void stop() {
		Locale.setDefault(locale);
		// controller stays null in a test that never opens the screen, such as the image cache
		// test.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Logs in (an account, or a device by its number), taps live tracking on the hub, waits for the device's marker. */
	private void open(String name, boolean device) throws Exception {
		// Saves the map config that DeviceZoneTest notes as Baidu, so markers finds a Baidu
		// backend.
		MapFragment2.saveMapConfig(1, 1);
		Service.logIn(device, name, "123456");
		Intent hub = shadowOf(app).getNextStartedActivity();
		// The hub class differs by login kind, so it is taken from the started intent instead of
		// being fixed.
		Activity home = Robolectric.buildActivity(Class.forName(hub.getComponent().getClassName()).asSubclass(Activity.class), hub).setup().get();
		home.findViewById(R.id.home_tracking).performClick();
		controller = Robolectric.buildActivity(DeviceTracking.class, shadowOf(app).getNextStartedActivity()).setup();
		screen = controller.get();
		Service.settle();
		// The marker is not in place when setup returns, hence the wait for onMap between two
		// settles.
		Service.await(() -> onMap());
		Service.settle();
	}

	private MapFragment2 map() {
		return ReflectionHelpers.getField(screen, "mapView");
	}

	private MapMarker marker() {
		return ReflectionHelpers.getField(screen, "deviceMarker");
	}

	/** Whether the device's marker is on the SDK's map. */
	private boolean onMap() {
		// A marker object alone is not enough: its internalObject must be among the SDK's
		// overlays, which is false once the device has no position.
		return marker() != null && markers().contains(ReflectionHelpers.getField(marker(), "internalObject"));
	}

	/** The markers on Baidu's map. */
	private List<Object> markers() {
		// Either object can be null before the map is built; an empty list then makes onMap false
		// instead of throwing.
		Object backend = ReflectionHelpers.getField(map(), "mapView");
		BaiduMap sdk = backend == null ? null : ReflectionHelpers.getField(backend, "baiduMap");
		return sdk == null ? new ArrayList<Object>() : ReflectionHelpers.getField(sdk, "overlays");
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void click(int id) throws InterruptedException {
		screen.findViewById(id).performClick();
		Service.settle();
	}

	private JSONObject position(int device) throws Exception {
		return server.find("devices", "id", device).getJSONObject("position");
	}

	/** A stored WGS-84 position as the service hands it to the (Baidu) map. */
	private static GeoPoint reported(double lat, double lng) {
		// TrackingServer.position takes longitude first and returns longitude at index 0 and
		// latitude at index 1, so the pair is swapped back for createGeoPoint.
		double[] bd = TrackingServer.position(lng, lat, "BaiDu");
		return MapFragment2.createGeoPoint(bd[1], bd[0]);
	}

	private static MapStatus2 at(double lat, double lng) {
		MapStatus2 status = new MapStatus2();
		status.setCenter(MapFragment2.createGeoPoint(lat, lng));
		return status;
	}

	private static void assertCenter(GeoPoint expected, MapStatus2 status, float zoom) {
		// The centre is compared in BD-09 to 1e-5 degrees, about a metre, and the zoom to 1e-3.
		assertEquals(expected.getBd09Lat(), status.getCenter().getBd09Lat(), 1e-5);
		assertEquals(expected.getBd09Lon(), status.getCenter().getBd09Lon(), 1e-5);
		assertEquals(zoom, status.getZoom(), 1e-3);
	}

	/** The shown dialog of the class (AlertDialog: a plain one, not a progress dialog). */
	private static <T extends Dialog> T dialog(Class<T> type) {
		T found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// An exact class match skips subclasses such as ProgressDialog; of several matches
			// still showing, the last shown wins.
			if (dialog.getClass() == type && dialog.isShowing()) {
				found = type.cast(dialog);
			}
		}
		assertNotNull(found);
		return found;
	}

	@Test
	public void aReplyShowsTheDeviceAndTheCountdownFetchesItAgain() throws Exception {
		Locale.setDefault(Locale.CHINA);
		open("demo", false);
		GeoPoint at = reported(22.5431, 114.0579);
		assertEquals("Car 1", text(R.id.text_title));
		assertEquals(at.getBd09Lat(), marker().getPosition().getBd09Lat(), 1e-9);
		// The expected icon is whatever DirectionIconMapper yields for the same three arguments,
		// not a fixed resource id.
		assertEquals(DirectionIconMapper.getTypedDirectionIcon(1, 90, 2), marker().getIconId());
		assertEquals("Moving", text(R.id.text_track_status));
		assertEquals("ACC on", text(R.id.text_track_status_detail));
		assertEquals("Speed:36.5Km/h\t\t\tLocated by: GPS\n", text(R.id.text_track_info));
		assertEquals("2026-12-13 08:30:00", text(R.id.text_device_status_time));
		assertEquals("80%", text(R.id.text_track_battery));
		ImageView battery = screen.findViewById(R.id.icon_battery);
		assertEquals(R.drawable.battery_5, shadowOf(battery.getDrawable()).getCreatedFromResId());
		// In China the service is asked for the address, in GCJ-02; the stand-in's answers with the coordinates.
		assertEquals(at.getGcj02Lat() + "," + at.getGcj02Lon(), text(R.id.text_track_address));
		// menu_positions shows the countdown to the next fetch, at most 10. The ten empty messages
		// below run it out and cause a new fetch.
		assertTrue(Integer.parseInt(text(R.id.menu_positions)) <= 10);

		// Changing the server record between fetches proves the screen reads it again: latitude
		// 22.6, speed 50 and battery 15 must all show.
		position(101).put("lat", 22.6).put("speed", 50).put("battery", 15);
		Handler countdown = ReflectionHelpers.getField(screen, "countdownHandler");
		for (int i = 0; i < 10; i++) {
			countdown.sendEmptyMessage(0);
		}
		Service.settle();
		assertEquals(reported(22.6, 114.0579).getBd09Lat(), marker().getPosition().getBd09Lat(), 1e-9);
		assertTrue(text(R.id.text_track_info).startsWith("Speed:50.0Km/h"));
		// Battery 80 showed as battery_5 above; 15 shows as battery_1.
		assertEquals(R.drawable.battery_1, shadowOf(battery.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void outsideChinaTheMapsGeocoderGivesTheAddressAndItFollowsTheDevice() throws Exception {
		// Under Locale.US the address arrives after open has returned, so it is awaited before
		// comparing.
		Locale.setDefault(Locale.US);
		open("demo", false);
		GeoPoint at = reported(22.5431, 114.0579);
		// Baidu's geocoder stand-in answers with the point, in BD-09.
		Service.await(() -> text(R.id.text_track_address).length() > 0);
		assertEquals(at.getBd09Lat() + "," + at.getBd09Lon(), text(R.id.text_track_address));

		position(101).put("lat", 22.6);
		click(R.id.menu_positions);
		GeoPoint moved = reported(22.6, 114.0579);
		// The wait is for the old latitude to disappear, not for any text, since the old address
		// is already shown.
		Service.await(() -> !text(R.id.text_track_address).startsWith(at.getBd09Lat() + ","));
		assertEquals(moved.getBd09Lat() + "," + moved.getBd09Lon(), text(R.id.text_track_address));
		// After the fetch the map centre has followed the moved device, still at zoom 16.
		assertCenter(moved, map().getMapStatus(), 16);
	}

	@Test
	public void aDeviceLoginSeesHowLongItStoodOrWasSilentAndNoAccountEntries() throws Exception {
		// stm is set before open and read as minutes: 1505 = 1440 + 60 + 5, shown as 1d 1h 5min.
		position(102).put("stm", "1505");
		open("358899050000102", true);
		assertEquals("Truck 2", text(R.id.text_title));
		assertEquals("(1d 1h 5min) ACC off", text(R.id.text_track_status_detail));
		// A login by device number hides every entry that needs an account.
		for (int id : new int[] {R.id.menu_devices, R.id.nav_device_menu_car, R.id.nav_device_menu_monitor,
				R.id.nav_device_menu_message, R.id.nav_device_menu_health, R.id.nav_device_menu_cmd}) {
			assertEquals(View.GONE, screen.findViewById(id).getVisibility());
		}

		// Status 3 with offtm 1515 (1440 + 60 + 15) gives No signal and 1d 1h 15min with no ACC
		// text; battery -1 hides the battery row.
		position(102).put("status", "3").put("offtm", 1515).put("battery", -1);
		click(R.id.menu_positions);
		assertEquals("No signal", text(R.id.text_track_status));
		assertEquals("(1d 1h 15min) ", text(R.id.text_track_status_detail));
		assertEquals(View.GONE, screen.findViewById(R.id.battery_layout).getVisibility());
		// The toggle collapses the info panel.
		click(R.id.panel_toggle_button);
		assertEquals(View.GONE, screen.findViewById(R.id.panel_linear).getVisibility());
	}

	@Test
	public void aReplyWithABadSpeedOrALateAddressLeavesTheScreenAsItWas() throws Exception {
		Locale.setDefault(Locale.CHINA);
		open("demo", false);
		// An empty speed string leaves the last good info text in place.
		position(101).put("speed", "");
		click(R.id.menu_positions);
		assertEquals("Speed:36.5Km/h\t\t\tLocated by: GPS\n", text(R.id.text_track_info));

		// The device is gone; then the address asked for its last position comes, as ApiRequest hands it on.
		switchTo(999, 155);
		// An address reply handed in after the switch to unknown device 999 is not shown; the
		// address view stays empty.
		screen.onResponse("GetAddressByLatlng", 1, "22.5,114.0");
		assertEquals("", text(R.id.text_track_address));
	}

	@Test
	public void theMapFollowsTheDeviceOrMeOrShowsBoth() throws Exception {
		open("demo", false);
		GeoPoint device = reported(22.5431, 114.0579);
		assertCenter(device, map().getMapStatus(), 16);
		// Service.locate gives the screen a fix at 22.6, 114.2, about 16 km from the device, so
		// the distance reads "Distance 1" plus one digit and "km", and its row appears.
		Service.locate(screen, 22.6, 114.2);
		GeoPoint me = ReflectionHelpers.getField(screen, "myLocation");
		assertEquals(22.6, me.getWgs84Lat(), 1e-4);
		assertTrue(text(R.id.text_track_distance), text(R.id.text_track_distance).matches("Distance 1\\dkm"));
		assertTrue(screen.findViewById(R.id.text_track_distance_row).isShown());

		// While following me, a new map status is undone and the centre snaps back; the same holds
		// for the device below.
		click(R.id.btn_center_me);
		assertCenter(me, map().getMapStatus(), 16);
		// Following, a move of the map springs back.
		map().setMapStatus(at(23, 113));
		assertCenter(me, map().getMapStatus(), 16);

		click(R.id.btn_center_device);
		assertCenter(device, map().getMapStatus(), 16);
		map().setMapStatus(at(23, 113));
		assertCenter(device, map().getMapStatus(), 16);

		// The me entry frames both points and stops following either, so the centre of 23 set
		// afterwards stays.
		click(R.id.nav_device_menu_me);
		MapStatus2 both = map().getMapStatus();
		// The view fits the two points, so they lie on its edges (to a rounding).
		for (GeoPoint point : new GeoPoint[] {device, me}) {
			assertTrue(point.getBd09Lat() > both.getSouthWest().getBd09Lat() - 1e-6 && point.getBd09Lat() < both.getNorthEast().getBd09Lat() + 1e-6);
			assertTrue(point.getBd09Lon() > both.getSouthWest().getBd09Lon() - 1e-6 && point.getBd09Lon() < both.getNorthEast().getBd09Lon() + 1e-6);
		}
		map().setMapStatus(at(23, 113));
		assertEquals(23, map().getMapStatus().getCenter().getBd09Lat(), 1e-5);
	}

	@Test
	public void zoomOutStopsAtTheMapsLimitAndZoomInFreesIt() throws Exception {
		open("demo", false);
		// The loop is capped at 30 clicks, so a button that never disables ends it and fails the
		// assert instead of hanging.
		for (int i = 0; i < 30 && screen.findViewById(R.id.btn_zoomout).isEnabled(); i++) {
			click(R.id.btn_zoomout);
		}
		assertFalse(screen.findViewById(R.id.btn_zoomout).isEnabled());
		float zoom = map().getMapStatus().getZoom();
		click(R.id.btn_zoomin);
		// One zoom-in step raises the zoom by exactly 1 and enables zoom-out again.
		assertEquals(zoom + 1, map().getMapStatus().getZoom(), 1e-3);
		assertTrue(screen.findViewById(R.id.btn_zoomout).isEnabled());
	}

	/** Switches the current device as DeviceList does, and comes back to the screen. */
	private void switchTo(int device, int model) throws Exception {
		// The screen reads the new device and model on resume, as when returning from DeviceList.
		AppSettings.getInstance(app).setDeviceId(device);
		AppSettings.getInstance(app).setModel(model);
		controller.pause().resume();
		Service.settle();
	}

	@Test
	public void theStatusQueryIsSentAndARefusalIsTold() throws Exception {
		open("demo", false);
		// commands is the server's live array, so it grows as the screen sends. sent marks where
		// this test's commands begin.
		JSONArray commands = server.data().getJSONArray("commands");
		int sent = commands.length();
		click(R.id.btn_center_device);
		// With the login device, centring sends nothing; the query button sends one CR command for
		// 101 and shows no toast.
		assertEquals(sent, commands.length());
		click(R.id.menu_query);
		assertEquals("CR", commands.getJSONObject(sent).getString("commandType"));
		assertEquals(101, commands.getJSONObject(sent).getInt("deviceID"));
		assertNull(ShadowToast.getLatestToast());

		// Models 155 and 163 are asked each time the map goes to the device.
		switchTo(102, 163);
		click(R.id.btn_center_device);
		// The command after the CR one is the one centring sent for device 102.
		assertEquals(102, commands.getJSONObject(sent + 1).getInt("deviceID"));

		switchTo(103, 155);
		click(R.id.menu_query);
		// Device 103's query gets the sending failure toast.
		assertEquals("Sending failed", ShadowToast.getTextOfLatestToast());

		// A device the service doesn't know: no position, and the query is told offline.
		switchTo(999, 155);
		// For unknown device 999 the status text is cleared and the marker leaves the map.
		assertEquals("", text(R.id.text_track_status));
		assertFalse(onMap());
		click(R.id.menu_query);
		assertEquals("The device is offline", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void navigationIsHandedTheDevicesPosition() throws Exception {
		open("demo", false);
		GeoPoint at = reported(22.5431, 114.0579);
		// Navigation gets WGS-84, joined with the plain double-to-string form in both the path and
		// the query.
		String wgs = at.getWgs84Lat() + "," + at.getWgs84Lon();
		click(R.id.nav_device_menu_navi);
		Intent navi = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navi.getAction());
		assertEquals("geo:" + wgs + "?q=" + wgs, navi.getDataString());
		// Under Locale.CHINA the URI holds six decimals and no query part.
		Locale.setDefault(Locale.CHINA);
		click(R.id.nav_device_menu_navi);
		assertEquals(String.format("geo:%.6f,%.6f", at.getWgs84Lat(), at.getWgs84Lon()), shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void aSwipeOpensTheDrawerAndEachEntryOpensItsScreen() throws Exception {
		open("demo", false);
		// visible attaches the window and lays out the views, so the drawer has a height for the
		// swipe.
		controller.visible();
		shadowOf(Looper.getMainLooper()).idle();
		DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
		long t = SystemClock.uptimeMillis();
		float y = drawer.getHeight() / 2f;
		// The drag starts at x=2, inside the left edge at mid-height, and moves 40 px every 10 ms
		// to x=402 at 110 ms, which is enough for DrawerLayout to open the START drawer.
		drawer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
		for (int i = 1; i <= 10; i++) {
			drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 2 + i * 40, y, 0));
		}
		drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 402, y, 0));
		// A second of looper time lets the drawer finish settling open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));

		// Each pair is a menu id and the activity its click must start; several share a class,
		// such as menu_devices and nav_device_menu_car, which both start DeviceList.
		Object[][] entries = {{R.id.nav_device_menu_car, DeviceList.class}, {R.id.nav_device_menu_monitor, Monitoring.class},
				{R.id.nav_device_menu_position, DeviceInfo.class}, {R.id.nav_device_menu_mileage, DeviceHistory.class},
				{R.id.nav_device_menu_status, MileageCount.class}, {R.id.nav_device_menu_fence, DeviceZone.class},
				{R.id.nav_device_menu_polling, CommandNew.class}, {R.id.nav_device_menu_message, Message.class},
				{R.id.nav_device_menu_device_message, DeviceMessage.class}, {R.id.nav_device_menu_alarm, AlarmSet.class},
				{R.id.nav_device_menu_health, HealthCenter.class}, {R.id.nav_device_menu_password, Password.class},
				{R.id.menu_home, Home.class}, {R.id.menu_devices, DeviceList.class}, {R.id.menu_cmd, CommandNew.class},
				{R.id.menu_map, PanoView.class}, {R.id.menu_history, DeviceHistory.class}, {R.id.menu_info, DeviceInfo.class}};
		for (Object[] entry : entries) {
			View view = screen.findViewById((Integer) entry[0]);
			assertTrue(view.isShown());
			view.performClick();
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
			// resolveActivity checks that each target is declared in the manifest.
			assertNotNull(app.getPackageManager().resolveActivity(next, 0));
		}
	}

	@Test
	public void logoutStopsTheAlertsAndGoesBackToLogin() throws Exception {
		open("demo", false);
		// Opening starts the Alert service, which the logout below must stop.
		assertEquals(Alert.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		click(R.id.nav_device_menu_logout);
		AlertDialog ask = dialog(AlertDialog.class);
		assertEquals("Log out?", shadowOf(ask).getMessage().toString());
		// Confirming stops Alert, starts Login and finishes the screen.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Alert.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backAsksBeforeExiting() throws Exception {
		open("demo", false);
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = dialog(AlertDialog.class);
		assertEquals("Exit the app?", shadowOf(ask).getMessage().toString());
		// The negative button keeps the process alive; a second Back confirmed with the positive
		// button stops Alert and kills it.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Alert.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void anUpdateReplyShowsItsMessageAndOkOpensTheDownload() throws Exception {
		// With version 1.1 in the server's appInfo, the update dialog shows, and both its message
		// and the download URL come from appInfo's update object.
		server.data().getJSONObject("appInfo").put("version", "1.1");
		open("demo", false);
		AlertDialog update = dialog(AlertDialog.class);
		JSONObject info = server.data().getJSONObject("appInfo").getJSONObject("update");
		assertEquals(info.getString("Msg"), shadowOf(update).getMessage().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(info.getString("URL"), download.getDataString());
	}

	/** Native graphics, as the start runs, reads a cached file through its descriptor. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aSplashReplyShowsItsPictureAndCountsDownToItsEnd() throws Exception {
		// A splash of type 1 that lasts 3 seconds.
		server.data().getJSONObject("appInfo").put("splash", new JSONObject().put("Type", 1).put("Seconds", 3)
				.put("URL", "http://www.tracking.example/news"));
		open("demo", false);
		AppUpdateChecker.FullScreenDialog splash = dialog(AppUpdateChecker.FullScreenDialog.class);
		ImageView picture = splash.findViewById(R.id.adLogo);
		// The picture is awaited because it arrives after the dialog is already showing.
		Service.await(() -> picture.getDrawable() instanceof BitmapDrawable);
		assertEquals(90, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		Button skip = splash.findViewById(R.id.btnSkip);
		int left = seconds(skip);
		// A second may already have passed when the button is read, so 3 or 2. One idle second
		// lowers it by one, and three more end the splash.
		assertTrue(left == 3 || left == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(left - 1, seconds(skip));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(splash.isShowing());

		// Opened again, the picture comes from the image cache.
		Intent again = screen.getIntent();
		// The old screen is fully torn down before a new one is built from the same intent.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(DeviceTracking.class, again).setup();
		screen = controller.get();
		Service.settle();
		ImageView cached = (ImageView) dialog(AppUpdateChecker.FullScreenDialog.class).findViewById(R.id.adLogo);
		Service.await(() -> cached.getDrawable() instanceof BitmapDrawable);
		assertEquals(90, ((BitmapDrawable) cached.getDrawable()).getBitmap().getWidth());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theSplashImageCacheTakesAPictureAgainOnceCleared() {
		// A 5 MB cache in the "images" cache directory; after clear it must be empty and still
		// accept a later put.
		ImageCache cache = ImageCache.open(app, ImageCache.getCacheFile(app, "images"), 5 * 1024 * 1024);
		String url = "http://www.tracking.example/splash.png";
		Bitmap picture = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
		cache.put(url, picture);
		cache.clear();
		assertNull(cache.get(url));
		cache.put(url, picture);
		assertEquals(90, cache.get(url).getWidth());
	}

	/** The seconds left on the skip button, "跳过\r\n3秒" as the splash writes them. */
	private static int seconds(Button skip) {
		String text = skip.getText().toString();
		assertTrue(text, text.startsWith("跳过\r\n") && text.endsWith("秒"));
		// Drops the first four characters and the last one, so "跳过\r\n3秒" yields 3.
		return Integer.parseInt(text.substring(4, text.length() - 1));
	}
}
