/*
 * Tests the Alert service that polls for new warnings: a warning for a device of the selected user
 * becomes one notification whose tap opens DeviceMessage listing it, and with alerts off no
 * GetNewWarn request is made. setUp selects user 2 under an account login and hands the
 * Application the stub server's device list before any service starts. start() builds and starts
 * the service, waits until a thread in one of Alert's nested classes is in a timed wait, which
 * marks the end of the first poll, then settles. tearDown destroys the service so its loop does
 * not run on into the next test.
 */
package com.fw.gps.tthl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.tthl.R;
import com.fw.gps.tthl.activity.DeviceMessage;
import com.fw.gps.tthl.activity.Main;
import com.fw.gps.util.Application;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import api.AppSettings;
import stubserver.TrackingServer;
import support.Service;
import support.ServiceTest;

@RunWith(RobolectricTestRunner.class)
public class AlertTest extends ServiceTest {
	/**
	 * Null until start() runs; tearDown only destroys a service that was built.
	 */
	private ServiceController<Alert> alert;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = (Application) RuntimeEnvironment.getApplication();
		// An account whose selected user is "branch" (device 103, no warnings yet), its devices listed.
		AppSettings.getInstance(app).setLoginType(0);
		AppSettings.getInstance(app).setSelectedUserId(2);
		app.setDeviceList(server.data().getJSONArray("devices"), "");
	}

	@After
	public void tearDown() {
		if (alert != null) {
			alert.destroy();
		}
	}

	/** Starts Alert as DeviceTracking does and lets the first poll of its loop run. */
	private NotificationManager start() throws Exception {
		// startCommand(0, 1) starts with no flags and start id 1.
		alert = Robolectric.buildService(Alert.class).create().startCommand(0, 1);
		// The loop runs on its own thread, not on the looper, so it is waited for with up to 5 s
		// of wall-clock time.
		long end = System.currentTimeMillis() + 5000;
		while (!pollThreadSleeping() && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		// Fails the test if the loop never reached its sleep before the deadline.
		assertTrue(pollThreadSleeping());
		Service.settle();
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static boolean pollThreadSleeping() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				// Only a TIMED_WAITING thread with a frame in a class named Alert$ counts; the
				// first such frame ends the search, and threads of other classes waiting on a
				// timer are ignored.
				if (thread.getKey().getState() == Thread.State.TIMED_WAITING && frame.getClassName().startsWith(Alert.class.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void aNewWarningBecomesOneNotificationThatOpensItsDevice() throws Exception {
		AppSettings.getInstance(app).setFirstAlarmEnabled(false);
		server.data().getJSONArray("warnings").put(new JSONObject().put("id", 4).put("deviceID", 103)
				.put("warnTxt", "Geofence exit").put("warnTime", "2026-12-13 09:00:00"));
		NotificationManager notifications = start();
		// The notification for warning 4 is expected under id 100004.
		Notification warning = shadowOf(notifications).getNotification(100004);
		// The title joins the device name Van 3 and the warning text with no separator; the text
		// line is the warning time.
		assertEquals("Van 3Geofence exit", warning.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("2026-12-13 09:00:00", warning.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Notification_Vibration", warning.getChannelId());
		// Counted now so the second poll can be shown to post nothing more.
		int posted = shadowOf(notifications).size();

		// The alarm broadcast polls again: nothing after the last warning, so nothing new.
		app.sendBroadcast(new Intent(app.getPackageName() + ".MService"));
		Service.settle();
		assertEquals(posted, shadowOf(notifications).size());

		// Sending the content intent starts an activity on the application, which the shadow
		// records.
		warning.contentIntent.send();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(DeviceMessage.class.getName(), open.getComponent().getClassName());
		DeviceMessage screen = Robolectric.buildActivity(DeviceMessage.class, open).setup().get();
		Service.settle();
		ListView list = (ListView) screen.findViewById(R.id.warn_list);
		assertEquals(1, list.getAdapter().getCount());
		TextView text = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.warn_text);
		assertEquals("Geofence exit", text.getText().toString());

		// The service's own foreground notification opens Main, apart from the warning's
		// DeviceMessage.
		Intent foreground = shadowOf(shadowOf(alert.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
		assertEquals(Main.class.getName(), foreground.getComponent().getClassName());
	}

	@Test
	public void withAlertsOffNothingIsAsked() throws Exception {
		AppSettings.getInstance(app).setAlarmEnabled(false);
		final int[] asked = {0};
		// Counts each GetNewWarn request and answers state -1, so any poll that is made shows up
		// in asked.
		server.on("GetNewWarn", p -> {
			asked[0]++;
			return TrackingServer.state(-1);
		});
		start();
		// Even the alarm broadcast must not cause a request while alerts are off.
		app.sendBroadcast(new Intent(app.getPackageName() + ".MService"));
		Service.settle();
		assertEquals(0, asked[0]);
	}
}
