/*
 * Runs each test once for every map type from 1 to 5, placing MapFragment2, or for some tests that
 * type's backend alone, in a bare activity and waiting for its map-loaded callback. Tests act
 * through the fragment's public calls, then read by reflection the SDK map object the backend
 * holds: its markers, polylines or overlays, its camera, its map type or its tile overlays. open()
 * saves the type with MapFragment2.saveMapConfig before newInstance so the fragment is built on
 * that backend. Callbacks are awaited with Service.await, and pause() lets the backends' timers
 * run out before a listener is set so earlier camera moves are not heard.
 */
package com.fw.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.baidu.mapapi.map.BaiduMap;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import geo.CoordinateConverter;
import support.Service;

/** MapFragment2 in an activity, on each map type: 1 Baidu, 2 Google, 3-5 AMap with its own, Google or Tianditu tiles. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MapFragment2Test {
	/**
	 * View id given to the activity's frame, into which attach() places the fragment.
	 */
	private static final int CONTAINER = 0x7f990001;
	/** The tiles each type shows for tile type 1 and 2: the SDK's map type, or the tile layers over AMap. */
	private static final String[][] TILES = { null, { "1", "2" }, { "1", "4" }, { "1", "2" }, { "lyrs=m", "lyrs=y" },
			{ "T=cva_w,T=vec_w", "T=cia_w,T=img_w" } };
	private final int type;
	/**
	 * Set by the map-loaded listener; attach() waits until it is true.
	 */
	private boolean loaded;
	/**
	 * The activity from the latest attach(), used by fix() for its LocationManager and driven
	 * through pause and resume by the receiver test.
	 */
	private ActivityController<Activity> controller;
	/**
	 * Statuses gathered by the status-changed listeners set in the tests.
	 */
	private final List<MapStatus2> heard = new ArrayList<MapStatus2>();

	public MapFragment2Test(int type) {
		this.type = type;
	}

	@ParameterizedRobolectricTestRunner.Parameters(name = "map type {0}")
	public static Collection<Object[]> types() {
		// Each row is the single constructor argument, the map type.
		return Arrays.asList(new Object[][] { { 1 }, { 2 }, { 3 }, { 4 }, { 5 } });
	}

	@Test
	public void aMarkerALineAndAStatusReachTheMap() throws Exception {
		MapFragment2 map = open();
		map.setMapStatus(status(31.2, 121.5, 12));
		MapMarker marker = marker(31.21, 121.51);
		map.addMarker(marker);
		PolygonOverlay line = line();
		map.addPolygon(line);

		// The SDK's lists hold the same objects the fragment's overlays return from
		// getInternalObject.
		assertTrue(sdkList(map, "markers").contains(marker.getInternalObject()));
		assertTrue(sdkList(map, "polylines").contains(line.getInternalObject()));
		// Baidu takes BD-09, Google and AMap's own and Google tiles GCJ-02, Tianditu WGS-84.
		double[] expected = type == 5 ? new double[] { 121.51, 31.21 } : CoordinateConverter.wgs84ToGcj02(121.51, 31.21);
		if (type == 1) {
			expected = CoordinateConverter.gcj02ToBd09(expected[0], expected[1]);
		}
		Object position = ReflectionHelpers.getField(marker.getInternalObject(), "position");
		assertEquals(expected[1], (Double) ReflectionHelpers.getField(position, "latitude"), 1e-9);
		assertEquals(expected[0], (Double) ReflectionHelpers.getField(position, "longitude"), 1e-9);
		// A new MapMarker is a plain marker: it shows its icon.
		Object sdkMarker = marker.getInternalObject();
		// Baidu's marker holds its icon directly, the others keep it in their options object.
		assertNotNull(ReflectionHelpers.getField(type == 1 ? sdkMarker : ReflectionHelpers.getField(sdkMarker, "options"), "icon"));
		// getMapStatus must give back the status that was set, in WGS-84 terms.
		assertStatus(map.getMapStatus(), 31.2, 121.5, 12);
	}

	@Test
	public void theStatusListenerHearsTheCameraMove() throws Exception {
		MapFragment2 map = open();
		map.setMapStatus(status(31.2, 121.5, 12));
		pause();
		// Set after pause() so moves from setMapStatus have already been reported and only the
		// zoom change is heard.
		map.setOnFMapStatusChangedListener(status -> heard.add(status));
		map.setZoomLevel(10);
		Service.await(() -> !heard.isEmpty());
		// The last status heard keeps the old center with the new zoom 10.
		assertStatus(heard.get(heard.size() - 1), 31.2, 121.5, 10);
	}

	@Test
	public void myLocationReachesItsListener() throws Exception {
		MapFragment2 map = open();
		List<GeoPoint> fixes = new ArrayList<GeoPoint>();
		map.setOnFMyLocationListener(point -> fixes.add(point));
		// The listener is set first; fix() then feeds a GPS location through the shadow
		// LocationManager.
		map.setMyLocationEnabled(true);
		fix(31.2, 121.5);
		Service.await(() -> !fixes.isEmpty());
		// The listener gets back the WGS-84 values that were fed in, to within 1e-5.
		assertEquals(31.2, fixes.get(0).getWgs84Lat(), 1e-5);
		assertEquals(121.5, fixes.get(0).getWgs84Lon(), 1e-5);
		// Turned off and on again, it goes on.
		map.setMyLocationEnabled(false);
		map.setMyLocationEnabled(true);
		fix(31.3, 121.6);
		// A second fix arriving shows that location updates restart on the second enable.
		Service.await(() -> fixes.size() == 2);
	}

	@Test
	public void aClickOnTheSelectedMarkersWindowReportsTheMarker() throws Exception {
		MapFragment2 map = open();
		MapMarker marker = marker(31.21, 121.51);
		map.addMarker(marker);
		List<MapMarker> clicked = new ArrayList<MapMarker>();
		map.setOnPopClickListener(m -> clicked.add(m));
		// Selecting the marker opens its window, whose text is the snippet Car 1; clickWindow
		// climbs from that text to the first clickable ancestor.
		map.setSelectedMarker(marker);
		clickWindow(map, "Car 1");
		assertEquals(Arrays.asList(marker), clicked);
	}

	@Test
	public void aMarkerUpdatedByANewObjectAnswersAsTheNewOne() throws Exception {
		MapFragment2 map = open();
		map.setMapStatus(status(31.21, 121.51, 12));
		List<MapMarker> clicked = new ArrayList<MapMarker>();
		MapMarker marker = marker(31.21, 121.51);
		marker.setOnMarkerClickListener(m -> clicked.add(m));
		map.addMarker(marker);
		MapMarker update = marker(31.21, 121.51);
		// Same id as the first marker, so addMarker updates it instead of adding a second one.
		update.setId(marker.getId());
		update.setSnippet("Car 1 moved");
		update.setOnMarkerClickListener(m -> clicked.add(m));
		map.addMarker(update);
		// The camera is centred on the marker, so a tap at the middle of the SDK's view hits it
		// and fires its click listener.
		View view = ReflectionHelpers.getField(sdkMap(map), "view");
		touch(view, view.getWidth() / 2, view.getHeight() / 2, 0);
		map.setOnPopClickListener(m -> clicked.add(m));
		map.setSelectedMarker(update);
		clickWindow(map, "Car 1 moved");
		// Both the marker tap and the window click report the update, never the first marker
		// object.
		assertEquals(Arrays.asList(update, update), clicked);
	}

	@Test
	public void theWindowShowsTheRowsOfEachMarker() throws Exception {
		MapFragment2 map = open();
		MapMarker flagged = marker(31.21, 121.51);
		flagged.setVisible(true);
		MapMarker titled = marker(31.22, 121.52);
		titled.setTitle("Car 2");
		map.addMarker(flagged);
		map.addMarker(titled);
		// Baidu's popup, Google's and AMap's info windows: the flag row, and the title row or its marks.
		int flag = type == 1 ? R.id.speed_icon_new : type == 2 ? R.id.container : R.id.location;
		int title = type == 1 ? R.id.is_moving : type == 2 ? R.id.top : R.id.title_layout;
		map.setSelectedMarker(flagged);
		// The window of the marker with setVisible(true) and no title shows the flag row; the
		// titled one hides it and shows the title row.
		assertEquals(View.VISIBLE, map.getActivity().findViewById(flag).getVisibility());
		map.setSelectedMarker(titled);
		assertEquals(View.GONE, map.getActivity().findViewById(flag).getVisibility());
		assertEquals(View.VISIBLE, map.getActivity().findViewById(title).getVisibility());
	}

	@Test
	public void zoomStaysInTheMapsRange() throws Exception {
		MapFragment2 map = open();
		map.setMapStatus(status(31.2, 121.5, 12));
		// -100 is below any map's range, so the camera must end exactly at getMinZoomLevel.
		map.setZoomLevel(-100);
		assertEquals(map.getMinZoomLevel(), cameraZoom(map), 1e-4);
		map.setZoomLevel(100);
		// Baidu keeps two levels below its top.
		assertTrue(cameraZoom(map) <= map.getMaxZoomLevel() - (type == 1 ? 2 : 0) + 1e-4);
	}

	@Test
	public void theTileTypeSwitchesBothWays() throws Exception {
		MapFragment2 map = open();
		// A newly opened map starts on tile type 1, as open() saved.
		assertEquals(TILES[type][0], tiles(map));
		switchTilesBothWays(map);
	}

	private void switchTilesBothWays(MapFragment2 map) {
		// Same map type with tile type 2, then back to 1: only the tiles must change.
		map.setMapType(type, 2);
		assertEquals(TILES[type][1], tiles(map));
		map.setMapType(type, 1);
		assertEquals(TILES[type][0], tiles(map));
	}

	@Test
	public void switchingTheTypeReplaysTheOverlaysOnTheNewMap() throws Exception {
		MapFragment2 map = open();
		MapMarker marker = marker(31.21, 121.51);
		map.addMarker(marker);
		PolygonOverlay line = line();
		map.addPolygon(line);
		CircleOverlay circle = circle();
		map.addCircle(circle);
		Object oldMap = sdkMap(map);
		// The next type, wrapping round: 1 gives 2, 4 gives 5, 5 gives 1.
		int next = type % 5 + 1;

		map.setMapType(next, 1);
		// The new SDK map comes asynchronously, so wait until the field holds a new, non-null map
		// that already holds the replayed marker.
		Service.await(() -> sdkMap(map) != null && sdkMap(map) != oldMap && sdkList(map, "markers").contains(marker.getInternalObject()));
		assertEquals(next, map.getMapType());
		assertTrue(sdkList(map, "polylines").contains(line.getInternalObject()));
		assertEquals(TILES[next][0], tiles(map));
		assertNotSame(oldMap, sdkMap(map));
		// The new SDK map sits in the field named for the new type.
		assertSame(sdkMap(map), ReflectionHelpers.getField(ReflectionHelpers.getField(map, "mapView"), sdkField(next)));
		// Only AMap moves a marker along a circle's path.
		if (next > 2) {
			// On the AMap types the circle's moving marker is replayed onto the new SDK map as
			// well.
			assertTrue(sdkList(map, "markers").contains(ReflectionHelpers.getField(circle.getInternalObject(), "marker")));
		}
	}

	@Test
	public void aCircleUpdatedByANewObjectStaysOneMovingMarker() throws Exception {
		MapFragment2 map = open();
		CircleOverlay circle = circle();
		map.addCircle(circle);
		CircleOverlay update = circle();
		update.setId(circle.getId());
		// Adding the update twice under the circle's id must still leave one moving marker.
		map.addCircle(update);
		map.addCircle(update);
		// Only the AMap types move a marker along a circle.
		assertEquals(type > 2 ? 1 : 0, sdkList(map, "markers").size());
		map.removeCircle(update);
		// Removing through the update takes away the marker the first circle's add created.
		assertEquals(0, sdkList(map, "markers").size());
	}

	@Test
	public void theTilesSwitchAfterTheOverlaysAreCleared() throws Exception {
		MapFragment2 map = open();
		// Clearing overlays first checks that tile switching still works once clearOverlays has
		// run.
		map.clearOverlays();
		switchTilesBothWays(map);
	}

	@Test
	public void theProviderReceiverIsRegisteredOnlyWhileTheMapIsResumed() throws Exception {
		open();
		// Two pause and resume rounds must leave one receiver: each pause has to undo what the
		// resume registered.
		controller.pause().resume().pause().resume();
		assertEquals(1, providerReceivers());
		controller.pause();
		assertEquals(0, providerReceivers());
	}

	@Test
	public void aBackendWithNoStatusSetGivesTheMapsOwn() throws Exception {
		// alone() sets no status, so the zoom and bounds come from the SDK map itself; the center
		// must lie between the south-west and north-east corners.
		MapStatus2 status = alone().getMapStatus();
		assertTrue(status.getZoom() > 0);
		assertTrue(status.getSouthWest().getWgs84Lat() < status.getCenter().getWgs84Lat());
		assertTrue(status.getCenter().getWgs84Lat() < status.getNorthEast().getWgs84Lat());
	}

	@Test
	public void aBackendWithNoStatusSetHearsAPan() throws Exception {
		BaseMapFragment backend = alone();
		pause();
		backend.setOnFMapStatusChangedListener(status -> heard.add(status));
		// A 100 px drag to the right on the SDK's view pans the map, which must report a status
		// with a center.
		touch(ReflectionHelpers.getField(ReflectionHelpers.getField(backend, sdkField(type)), "view"), 200, 300, 100);
		Service.await(() -> !heard.isEmpty());
		assertNotNull(heard.get(0).getCenter());
	}

	@Test
	public void theLocationArrowComesBackAfterTheOverlaysAreCleared() throws Exception {
		BaseMapFragment backend = alone();
		// Each backend has its own switch for the location arrow or marker.
		if (type == 1) {
			((BaiduMapFragment) backend).setOrientationEnabled(true);
		} else if (type == 2) {
			((GGMapView) backend).setCompassEnabled(true);
		} else {
			((AmapMapView) backend).setLocationMarkerVisible(true);
		}
		List<GeoPoint> fixes = new ArrayList<GeoPoint>();
		backend.setOnFMyLocationListener(point -> fixes.add(point));
		backend.setMyLocationEnabled(true);
		fix(31.2, 121.5);
		Service.await(() -> fixes.size() == 1);
		backend.clearOverlays();
		// The next fix comes after the clients' intervals (Baidu's is 10 s).
		ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
		fix(31.3, 121.6);
		Service.await(() -> fixes.size() == 2);
		Object sdk = ReflectionHelpers.getField(backend, sdkField(type));
		// After clearOverlays and a new fix, the backend's locationMarker must be back among the
		// SDK map's overlays (Baidu) or markers.
		assertTrue(((List<?>) ReflectionHelpers.getField(sdk, type == 1 ? "overlays" : "markers")).contains(ReflectionHelpers.getField(backend, "locationMarker")));
	}

	private MapFragment2 open() throws InterruptedException {
		// Saved before newInstance so the fragment is built on this type with tile type 1.
		MapFragment2.saveMapConfig(type, 1);
		return attach(MapFragment2.newInstance());
	}

	/** The type's backend on its own, loaded, with no status set. */
	private BaseMapFragment alone() throws InterruptedException {
		// Types 3 to 5 all get AmapMapView.create().
		return attach(type == 1 ? BaiduMapFragment.newInstance() : type == 2 ? GGMapView.newInstance() : AmapMapView.create());
	}

	private <T extends BaseMapFragment> T attach(T map) throws InterruptedException {
		// A fresh activity for each call; controller is replaced, so later helpers work on this
		// one.
		controller = Robolectric.buildActivity(Activity.class).setup();
		Activity activity = controller.get();
		FrameLayout frame = new FrameLayout(activity);
		frame.setId(CONTAINER);
		activity.setContentView(frame);
		// Set before the transaction so the loaded callback cannot be missed.
		map.setOnFMapLoadedListener(() -> loaded = true);
		activity.getFragmentManager().beginTransaction().replace(CONTAINER, map).commit();
		// Blocks until the backend reports its map loaded.
		Service.await(() -> loaded);
		return map;
	}

	private static MapStatus2 status(double lat, double lon, float zoom) {
		MapStatus2 status = new MapStatus2();
		status.setCenter(new GeoPoint(1, lat, lon));
		status.setZoom(zoom);
		return status;
	}

	private static MapMarker marker(double lat, double lon) {
		MapMarker marker = new MapMarker();
		marker.setIconId(R.drawable.amap_point);
		marker.setPosition(new GeoPoint(1, lat, lon));
		marker.setSnippet("Car 1");
		return marker;
	}

	private static PolygonOverlay line() {
		PolygonOverlay line = new PolygonOverlay();
		line.setPoints(Arrays.asList(new GeoPoint(1, 31.2, 121.5), new GeoPoint(1, 31.3, 121.6)));
		line.setStrokeColor(0xFF0000FF);
		line.setStrokeWidth(4);
		return line;
	}

	private static CircleOverlay circle() {
		CircleOverlay circle = new CircleOverlay();
		circle.setIconId(R.drawable.amap_point);
		circle.setOutline(Arrays.asList(new GeoPoint(1, 31.2, 121.5), new GeoPoint(1, 31.3, 121.6)));
		circle.setDuration(5);
		return circle;
	}

	private static void assertStatus(MapStatus2 status, double lat, double lon, float zoom) {
		// The center is compared in WGS-84 to 1e-4 degrees, the zoom to 1e-3.
		assertEquals(lat, status.getCenter().getWgs84Lat(), 1e-4);
		assertEquals(lon, status.getCenter().getWgs84Lon(), 1e-4);
		assertEquals(zoom, status.getZoom(), 1e-3);
	}

	private static String sdkField(int type) {
		// Name of the field holding the SDK map in each backend; types 3 to 5 share aMap.
		return type == 1 ? "baiduMap" : type == 2 ? "googleMap" : "aMap";
	}

	private Object sdkMap(MapFragment2 map) {
		// Goes by the fragment's current type, so after a switch it reads the new backend's field.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(map, "mapView"), sdkField(map.getMapType()));
	}

	/** The markers or lines the SDK's map holds (Baidu keeps both as its overlays). */
	private List<?> sdkList(MapFragment2 map, String what) {
		return ReflectionHelpers.getField(sdkMap(map), map.getMapType() == 1 ? "overlays" : what);
	}

	private float cameraZoom(MapFragment2 map) {
		Object sdk = sdkMap(map);
		// Reads the zoom from the SDK's own camera rather than the fragment, so clamping is
		// checked where it takes effect.
		return sdk instanceof BaiduMap ? ((BaiduMap) sdk).getMapStatus().zoom
				: sdk instanceof GoogleMap ? ((GoogleMap) sdk).getCameraPosition().zoom : ((AMap) sdk).getCameraPosition().zoom;
	}

	/** The SDK's map type, or over AMap's mask the visible tile layers by their layer parameter. */
	private String tiles(MapFragment2 map) {
		Object sdk = sdkMap(map);
		// Types 1 to 3 use the SDK's built-in map type.
		if (map.getMapType() < 4) {
			return String.valueOf((Integer) ReflectionHelpers.getField(sdk, "mapType"));
		}
		TreeSet<String> layers = new TreeSet<String>();
		for (Object overlay : (List<?>) ReflectionHelpers.getField(sdk, "tileOverlays")) {
			Object provider = ReflectionHelpers.getField(ReflectionHelpers.getField(overlay, "options"), "tileProvider");
			// Takes the first T= or lyrs= parameter of each URL template; the TreeSet sorts them
			// so the join is stable, e.g. T=img_w and T=cia_w give T=cia_w,T=img_w.
			Matcher layer = Pattern.compile("(T|lyrs)=\\w+").matcher((String) ReflectionHelpers.getField(provider, "urlTemplate"));
			// Hidden overlays are skipped, so only the tile type now shown counts.
			if ((Boolean) ReflectionHelpers.getField(overlay, "visible") && layer.find()) {
				layers.add(layer.group());
			}
		}
		return String.join(",", layers);
	}

	/** A position from the platform's GPS. */
	private void fix(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// Stamped with the current wall and elapsed-realtime clocks so the fix carries present
		// times.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** A finger put down on the view and moved dx to the right before it is lifted: with dx 0 a tap. */
	private static void touch(View view, float x, float y, float dx) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down, move by dx, then up, 10 ms apart.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	/** Clicks the open window that shows the text. */
	private static void clickWindow(MapFragment2 map, String text) {
		View window = find(map.getActivity().getWindow().getDecorView(), text);
		// The text must be on screen: find gives null otherwise, and the climb stops at the first
		// ancestor with a click listener.
		while (!window.hasOnClickListeners()) {
			window = (View) window.getParent();
		}
		window.performClick();
	}

	/** How many of MapFragment2's location-provider receivers the application holds. */
	private static int providerReceivers() {
		int count = 0;
		// Counts only LocationProviderReceiver instances among all receivers the application has
		// registered.
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (wrapper.getBroadcastReceiver() instanceof MapFragment2.LocationProviderReceiver) {
				count++;
			}
		}
		return count;
	}

	/** The text view showing the text. */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// Depth-first, so the first match in child order wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Lets the backends' timers (100 ms) run out. */
	private static void pause() throws InterruptedException {
		long end = System.currentTimeMillis() + 300;
		// Waits 300 ms of wall time, three times the timers' 100 ms.
		Service.await(() -> System.currentTimeMillis() > end);
	}
}
