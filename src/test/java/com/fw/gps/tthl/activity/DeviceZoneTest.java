/*
 * Tests the geofence list DeviceZone and its editor DeviceZonePoint for device 101 against the
 * server fixture, which holds one fence, Depot, with a 500 m radius. The list starts the editor
 * for a result. editor builds the editor from that intent and polls until the RingView over the
 * map has a radius. save passes the editor's result code back to the list so the list updates.
 * Tests check the rows, the toasts and the fences stored on the server.
 */
package com.fw.gps.tthl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.model.RingView;
import com.fw.gps.tthl.R;
import com.fw.map.MapFragment2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import api.AppSettings;
import stubserver.TrackingServer;
import support.Service;
import support.ServiceTest;

@RunWith(RobolectricTestRunner.class)
public class DeviceZoneTest extends ServiceTest {
	private DeviceZone zones;
	private ListView list;
	/** The intent the list started the editor with. */
	private Intent started;

	@Before
	public void open() throws Exception {
		AppSettings.getInstance(RuntimeEnvironment.getApplication()).setDeviceId(101);
		MapFragment2.saveMapConfig(1, 1); // Baidu, the type the map starts with when none is saved
		zones = Robolectric.buildActivity(DeviceZone.class, new Intent(RuntimeEnvironment.getApplication(), DeviceZone.class))
				.setup().get();
		list = zones.findViewById(R.id.zone_list);
		// Settling lets the first fence list load before any test reads rows.
		Service.settle();
	}

	/** Each row as "name, radius text". */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.zone_name)).getText() + ", "
					+ ((TextView) row.findViewById(R.id.zone_radius)).getText());
		}
		return rows;
	}

	/** The editor the list started, once its map has loaded and the device's position came. */
	private DeviceZonePoint editor() throws Exception {
		// Takes the latest startActivityForResult, so each call consumes one started editor.
		started = shadowOf(zones).getNextStartedActivityForResult().intent;
		DeviceZonePoint editor = Robolectric.buildActivity(DeviceZonePoint.class, started).setup().get();
		RingView ring = ring(editor);
		// Polls for up to 10 seconds, idling the main looper every 10 ms, because the ring's
		// radius is set only once the map has loaded; the assert fails if it never is.
		long end = System.currentTimeMillis() + 10000;
		while (ring.radius <= 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(ring.radius > 0);
		Service.settle();
		return editor;
	}

	private static RingView ring(DeviceZonePoint editor) {
		ViewGroup layout = editor.findViewById(R.id.maplayout);
		// The ring is the last child of the map layout.
		return (RingView) layout.getChildAt(layout.getChildCount() - 1);
	}

	/** Saves, and hands the editor's result back to the list. */
	private void save(DeviceZonePoint editor) throws Exception {
		editor.findViewById(R.id.buttonSave).performClick();
		Service.settle();
		// Only the result code goes back, with no data intent.
		shadowOf(zones).receiveResult(started, shadowOf(editor).getResultCode(), null);
		Service.settle();
	}

	@Test
	public void addingAFenceSavesItAtTheDevicesPositionAndTheListShowsIt() throws Exception {
		assertEquals(Arrays.asList("Depot, Radius: 500 m"), rows());
		zones.findViewById(R.id.zone_add).performClick();
		DeviceZonePoint editor = editor();
		assertEquals("Add", ((TextView) editor.findViewById(R.id.textViewTitle)).getText().toString());
		((EditText) editor.findViewById(R.id.editTextName)).setText("School");
		save(editor);
		assertEquals("Geofence saved", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
		// A new fence gets 100 m and is stored on the server with id 2.
		assertEquals(Arrays.asList("Depot, Radius: 500 m", "School, Radius: 100 m"), rows());
		JSONObject saved = server.find("geofences", "geofenceID", 2);
		// At the device's position as the Baidu map has it.
		double[] bd = TrackingServer.position(114.0579, 22.5431, "BaiDu");
		assertEquals(bd[1], Double.parseDouble(saved.getString("lat")), 1e-6);
		assertEquals(bd[0], Double.parseDouble(saved.getString("lng")), 1e-6);
	}

	@Test
	public void editingChangesItsRadiusAndKeepsItsCentre() throws Exception {
		list.performItemClick(null, 0, 0);
		DeviceZonePoint editor = editor();
		assertEquals("Depot", ((EditText) editor.findViewById(R.id.editTextName)).getText().toString());
		assertEquals("Radius 500 m", ((TextView) editor.findViewById(R.id.textViewRadius)).getText().toString());
		double ring = ring(editor).radius;
		editor.findViewById(R.id.buttonIncreaseRadisu).performClick();
		assertEquals("Radius 600 m", ((TextView) editor.findViewById(R.id.textViewRadius)).getText().toString());
		// One increase step is 100 m, from 500 to 600, so the ring grows by 6/5 and its width is
		// twice the truncated radius.
		assertEquals(ring * 6 / 5, ring(editor).radius, 1e-6);
		assertEquals((int) (ring * 6 / 5) * 2, ring(editor).getLayoutParams().width);
		save(editor);
		assertEquals(Arrays.asList("Depot, Radius: 600 m"), rows());
		JSONObject saved = server.find("geofences", "geofenceID", 1);
		// The centre stays the fence's stored 22.55, 114.06, not the device's position.
		assertEquals(22.55, Double.parseDouble(saved.getString("lat")), 1e-6);
		assertEquals(114.06, Double.parseDouble(saved.getString("lng")), 1e-6);
	}

	@Test
	public void editingWithoutTheDevicesPositionKeepsTheCentreWhenMyLocationIsKnown() throws Exception {
		// The device has no position; its reply comes once my location is known.
		CountDownLatch located = new CountDownLatch(1);
		// The reply is held on the latch until Service.locate has run, which forces the order: my
		// location first, then a device reply with no position.
		server.on("GetTracking", p -> {
			located.await();
			return TrackingServer.state(-1);
		});
		list.performItemClick(null, 0, 0);
		started = shadowOf(zones).getNextStartedActivityForResult().intent;
		DeviceZonePoint editor = Robolectric.buildActivity(DeviceZonePoint.class, started).setup().get();
		try {
			Service.await(() -> ring(editor).radius > 0);
			Service.locate(editor, 22.6, 114.2);
		} finally {
			// countDown sits in finally, so a failed await cannot leave the server's handler
			// blocked.
			located.countDown();
		}
		Service.settle();
		save(editor);
		JSONObject saved = server.find("geofences", "geofenceID", 1);
		// Even with my location known, the fence keeps its own centre.
		assertEquals(22.55, Double.parseDouble(saved.getString("lat")), 1e-6);
		assertEquals(114.06, Double.parseDouble(saved.getString("lng")), 1e-6);
	}

	@Test
	public void anEmptyNameATooSmallRadiusAndAGoneFenceAreCaught() throws Exception {
		zones.findViewById(R.id.zone_add).performClick();
		DeviceZonePoint editor = editor();
		// Saving with an empty name shows a toast, keeps the editor open, and stores nothing, so
		// the server still holds one fence.
		editor.findViewById(R.id.buttonSave).performClick();
		Service.settle();
		assertEquals("Enter the name", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		assertEquals(1, server.data().getJSONArray("geofences").length());

		// A radius under the smallest step opens (and saves) as the smallest, 100 m.
		Intent intent = new Intent(zones, DeviceZonePoint.class).putExtra("New", false).putExtra("id", 1)
				.putExtra("name", "Depot").putExtra("lat", "22.55").putExtra("lng", "114.06").putExtra("radius", "50");
		zones.startActivityForResult(intent, 0);
		editor = editor();
		save(editor);
		assertEquals(Arrays.asList("Depot, Radius: 100 m"), rows());

		// The fence was deleted meanwhile: saving fails and the editor stays.
		server.data().getJSONArray("geofences").remove(0);
		zones.startActivityForResult(intent, 0);
		editor = editor();
		editor.findViewById(R.id.buttonSave).performClick();
		Service.settle();
		assertEquals("Saving the geofence failed", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void deletingRemovesItOnceConfirmed() throws Exception {
		// The long-click listener is called directly. The negative button cancels and leaves the
		// row; the positive button deletes the fence on the server, and the empty view shows.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Service.settle();
		assertEquals(1, rows().size());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Service.settle();
		assertEquals(0, rows().size());
		assertEquals(0, server.data().getJSONArray("geofences").length());
		assertTrue(zones.findViewById(R.id.zone_empty).isShown());
	}
}
