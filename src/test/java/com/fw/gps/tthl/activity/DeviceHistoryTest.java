/*
 * Runs the history tests once for each map type saved by MapFragment2.saveMapConfig, and each type
 * has its own player activity. The parameter rows give each player's view ids, map field and
 * expected marker count. DeviceHistory collects a start and an end through a date picker and then
 * a time picker, and starts the player of the saved type with start, end and showlbs extras. The
 * player loads device 101's history from the server, draws a line and markers on the map object,
 * and steps through the points along a progress bar. The tests reach the map object by reflection
 * through the player's map field and its mapView.
 */
package com.fw.gps.tthl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fw.gps.tthl.R;
import com.fw.map.MapFragment2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import api.AppSettings;
import support.Service;
import support.ServiceTest;

/** DeviceHistory and the player it opens for each kind of map: Baidu (1), Google (2), AMap (3). */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DeviceHistoryTest extends ServiceTest {
	/**
	 * The saved map type, 1 to 3; sdkMap and onMap also use it to pick field names.
	 */
	private final int mapType;
	private final Class<? extends Activity> player;
	/** The player's map field, its play box, progress and speed bars, info text, zoom-in button, tile box, not-found text. */
	private final String mapField;
	private final int play, progress, speed, info, zoomIn, tile, notFound;
	/** The markers on the map once the route is drawn, the moving one included. */
	private final int markers;

	/**
	 * The ids array follows the order of the field comment above; its last entry is a string
	 * resource, not a view.
	 */
	public DeviceHistoryTest(int mapType, Class<? extends Activity> player, String mapField, int[] ids, int markers) {
		this.mapType = mapType;
		this.player = player;
		this.mapField = mapField;
		play = ids[0];
		progress = ids[1];
		speed = ids[2];
		info = ids[3];
		zoomIn = ids[4];
		tile = ids[5];
		notFound = ids[6];
		this.markers = markers;
	}

	/**
	 * Each row gives the map type, its player, the player's map field, its seven ids and its
	 * marker count; the name shows the type in test reports.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "map type {0}")
	public static Collection<Object[]> players() {
		return Arrays.asList(new Object[][] {
				// Every point has a marker, and the moving one.
				{ 1, DeviceHistoryView.class, "mapFragment", new int[] { R.id.playcheckbox, R.id.historyprogressbar, R.id.historyspeedbar,
						R.id.history_info_text, R.id.zoom_in_btn, R.id.maptype, R.string.history_not_found }, 8 },
				// Start, end, the 25 minutes' stop, and the moving one.
				{ 2, DeviceHistoryView3.class, "mapView", new int[] { R.id.HisPlayBtn3, R.id.HisplaySeekBar3, R.id.HisplaySpeedBar3,
						R.id.HisInfotextView4, R.id.ZoomInBtn3, R.id.LayerBtn3, R.string.toast_historyempty }, 4 },
				// Every point has a marker, and the smooth move's.
				{ 3, DeviceHistoryView2.class, "mapFragment", new int[] { R.id.playCheck, R.id.playSeekBar, R.id.speedSeekBar,
						R.id.infoText, R.id.mapZoomInButton, R.id.bmp2, R.string.msg_not_found_history }, 8 } });
	}

	@Before
	public void setUp() throws Exception {
		// Saved first, so DeviceHistory and the players are built with this type.
		MapFragment2.saveMapConfig(mapType, 1);
		AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
		settings.setDeviceId(101);
		settings.setDeviceName("Car 1");
	}

	/** Picks the date, then the time, that a range button of DeviceHistory or MileageCount asks for. */
	static void pick(Activity screen, int button, int year, int month, int day, int hour, int minute) {
		screen.findViewById(button).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month - 1, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the date dialog's handler run and show the time dialog before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theRangePickedOpensThePlayerOfTheSavedMapType() {
		DeviceHistory screen = Robolectric.buildActivity(DeviceHistory.class,
				new Intent(RuntimeEnvironment.getApplication(), DeviceHistory.class)).setup().get();
		pick(screen, R.id.history_start, 2026, 12, 13, 7, 0);
		pick(screen, R.id.history_end, 2026, 12, 13, 9, 30);
		// Ticking the LBS box sends showlbs as true.
		screen.findViewById(R.id.history_lbs).performClick();
		screen.findViewById(R.id.history_query).performClick();

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(player.getName(), next.getComponent().getClassName());
		// Start and end come out as "yyyy-MM-dd HH:mm:ss", with the seconds set to zero.
		assertEquals("2026-12-13 07:00:00", next.getStringExtra("start"));
		assertEquals("2026-12-13 09:30:00", next.getStringExtra("end"));
		assertTrue(next.getBooleanExtra("showlbs", false));
	}

	private Activity open(String start, String end) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), player);
		intent.putExtra("start", start);
		intent.putExtra("end", end);
		// LBS points are left out when the player opens from these tests.
		intent.putExtra("showlbs", false);
		final Activity screen = Robolectric.buildActivity(player, intent).setup().get();
		Service.settle();
		// Baidu's map comes from a timer once its view exists, which then posts the rest of the set-up.
		Service.await(() -> sdkMap(screen) != null);
		// The sleep and the idle give the posted set-up time to run on the main looper before the
		// test reads the map.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private Object sdkMap(Activity screen) {
		Object backend = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, mapField), "mapView");
		// Selects the map object's field name by type 1, 2 or 3.
		return ReflectionHelpers.getField(backend, mapType == 1 ? "baiduMap" : mapType == 2 ? "googleMap" : "aMap");
	}

	/** The SDK map's objects of one kind (Baidu keeps markers and lines in one list). */
	private List<Object> onMap(Activity screen, String kind) {
		List<Object> found = new ArrayList<Object>();
		// Type 1 keeps everything in one overlays list, and each item's kind is read from its
		// options class. The other types keep lists named after the kind plus "s", such as
		// "markers".
		for (Object item : (List<?>) ReflectionHelpers.getField(sdkMap(screen), mapType == 1 ? "overlays" : kind + "s")) {
			Object named = mapType == 1 ? ReflectionHelpers.getField(item, "options") : item;
			// The class's simple name, without "Options", is compared ignoring case, so a class
			// named PolylineOptions matches "polyline".
			if (named.getClass().getSimpleName().replace("Options", "").equalsIgnoreCase(kind)) {
				found.add(item);
			}
		}
		return found;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void aRangeWithPointsDrawsTheRouteAndMarkersAndPlayingAdvancesThroughThem() throws Exception {
		Activity screen = open("2026-12-13 00:00:00", "2026-12-13 23:59:59");
		// The LBS point is left out: seven points.
		assertEquals(1, onMap(screen, "polyline").size());
		// The line's options hold one point for each drawn position.
		assertEquals(7, ((List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(onMap(screen, "polyline").get(0), "options"), "points")).size());
		// The expected count differs by map type, as the parameter rows show.
		assertEquals(markers, onMap(screen, "marker").size());
		SeekBar bar = screen.findViewById(progress);
		// Seven points give a maximum of 6, the index of the last point.
		assertEquals(6, bar.getMax());
		// Before playing, the info line shows the first point, at 07:30.
		assertTrue(text(screen, info).contains("2026-12-13 07:30:00"));

		((SeekBar) screen.findViewById(speed)).setProgress(5);
		screen.findViewById(play).performClick();
		// The progress bar is disabled while playing.
		assertFalse(bar.isEnabled());
		Service.await(() -> bar.getProgress() == bar.getMax());
		// The last point is at 08:30.
		assertTrue(text(screen, info).contains("2026-12-13 08:30:00"));
		// At the last point playing stops and the bar is free again.
		Service.await(() -> !((CheckBox) screen.findViewById(play)).isChecked());
		assertTrue(bar.isEnabled());
	}

	/** 101 points leave the progress bar's maximum at its default, 100, so loading them moves nothing. */
	@Test
	public void aRouteOf101PointsShowsItsFirstPoint() throws Exception {
		JSONArray history = server.data().getJSONObject("history").getJSONArray("101");
		// i from 0 to 100 gives 101 points, one a minute from 08:00. i / 60 adds to the hour and i
		// % 60 is the minute, so i = 75 gives 09:15.
		for (int i = 0; i <= 100; i++) {
			history.put(new JSONObject().put("pt", String.format("2026-12-14 %02d:%02d:00", 8 + i / 60, i % 60))
					.put("lat", 22.5 + i * 0.001).put("lng", 114.0).put("c", 0).put("s", 30.0).put("stop", 0).put("g", 1).put("stm", "0"));
		}
		Activity screen = open("2026-12-14 00:00:00", "2026-12-14 23:59:59");
		assertEquals(100, ((SeekBar) screen.findViewById(progress)).getMax());
		// Even though setMax changes nothing, the info line still shows the first point, 08:00.
		assertTrue(text(screen, info), text(screen, info).contains("2026-12-14 08:00:00"));
	}

	@Test
	public void aSeekShowsThatPoint() throws Exception {
		Activity screen = open("2026-12-13 00:00:00", "2026-12-13 23:59:59");
		SeekBar bar = screen.findViewById(progress);
		// The change is wrapped in start-tracking and stop-tracking calls, as a drag would be.
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		bar.setProgress(3);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// Index 3 is the fourth point, at 07:45.
		assertTrue(text(screen, info), text(screen, info).contains("07:45:00"));
	}

	@Test
	public void theZoomButtonAndTheTileBoxReachTheMap() throws Exception {
		Activity screen = open("2026-12-13 00:00:00", "2026-12-13 23:59:59");
		MapFragment2 map = ReflectionHelpers.getField(screen, mapField);
		float zoom = map.getMapStatus().getZoom();
		screen.findViewById(zoomIn).performClick();
		// One press raises the zoom by exactly one level.
		assertEquals(zoom + 1, map.getMapStatus().getZoom(), 1e-3);
		int tiles = ReflectionHelpers.getField(sdkMap(screen), "mapType");
		((CheckBox) screen.findViewById(tile)).performClick();
		// The tile box switches the map object's type to a different value.
		assertTrue(tiles != (Integer) ReflectionHelpers.getField(sdkMap(screen), "mapType"));
	}

	@Test
	public void anEmptyRangeShowsTheNotFoundMessageAndCloses() throws Exception {
		// The server has no points for device 101 in this range, so the player shows its type's
		// not-found message and finishes.
		Activity screen = open("2026-12-14 00:00:00", "2026-12-14 23:59:59");
		assertEquals(screen.getString(notFound), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}
}
