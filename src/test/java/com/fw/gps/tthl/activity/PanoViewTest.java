/*
 * Opens PanoView for a device and reads the panorama view's lat and lon fields by reflection. A
 * known device must show its stored server position, converted to BD-09 with
 * TrackingServer.position. An unknown id must leave both fields at 0 and show the request-failed
 * toast.
 */
package com.fw.gps.tthl.activity;

import static org.junit.Assert.assertEquals;

import com.fw.gps.tthl.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.TrackingServer;
import support.Service;
import support.ServiceTest;

@RunWith(RobolectricTestRunner.class)
public class PanoViewTest extends ServiceTest {
	/** PanoView as DeviceTracking's menu_map opens it, for the given current device. */
	private PanoView open(int deviceId) throws Exception {
		return Service.open(PanoView.class, deviceId);
	}

	private static double field(Object view, String name) {
		// The fields are read as boxed Double, so the cast fails if their type changes.
		return (Double) ReflectionHelpers.getField(view, name);
	}

	@Test
	public void thePanoramaShowsTheDevicesStoredPosition() throws Exception {
		PanoView screen = open(101);
		Object pano = screen.findViewById(R.id.pano_view);
		JSONObject position = server.find("devices", "id", 101).getJSONObject("position");
		// position takes longitude first and returns longitude at index 0 and latitude at index 1.
		double[] bd = TrackingServer.position(position.getDouble("lng"), position.getDouble("lat"), "BaiDu");
		assertEquals(bd[1], field(pano, "lat"), 1e-9);
		assertEquals(bd[0], field(pano, "lon"), 1e-9);
	}

	@Test
	public void anUnknownDeviceLeavesThePanoramaUnsetAndSaysSo() throws Exception {
		// The server has no device 999, so its lookup fails.
		PanoView screen = open(999);
		Object pano = screen.findViewById(R.id.pano_view);
		assertEquals(0, field(pano, "lat"), 0);
		assertEquals(0, field(pano, "lon"), 0);
		assertEquals(screen.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
	}
}
