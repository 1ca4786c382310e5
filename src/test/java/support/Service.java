package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.fw.gps.tthl.R;
import com.fw.gps.tthl.activity.Login;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import api.AppSettings;
import stubserver.TrackingServer;

/** Starts the stand-in service in the test's process and lets replies reach the screens. */
public final class Service {
	private Service() {
	}

	/** The stand-in on a free port, with the app's "ServerHost" pointed at it. */
	public static TrackingServer start() throws Exception {
		TrackingServer server = TrackingServer.start(0);
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("ServerHost", "127.0.0.1:" + server.port()).commit();
		return server;
	}

	/** The screen as the app opens it (a plain intent) for the current device deviceId, its replies handled. */
	public static <T extends Activity> T open(Class<T> screen, int deviceId) throws InterruptedException {
		// The id is set before setup() takes the screen through create, start and resume, so those
		// steps already see it.
		AppSettings.getInstance(RuntimeEnvironment.getApplication()).setDeviceId(deviceId);
		T activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
		settle();
		return activity;
	}

	/** Logs in on the Login screen (an account, or a device by its number) and waits for the reply. */
	public static Login logIn(boolean device, String name, String password) throws InterruptedException {
		Login login = Robolectric.setupActivity(Login.class);
		if (device) {
			login.findViewById(R.id.login_device).performClick();
		}
		((EditText) login.findViewById(R.id.login_name)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		settle();
		return login;
	}

	/** Waits until no request is running and every reply has been handed to its callback. */
	public static void settle() throws InterruptedException {
		// Gives up quietly after a minute; unlike await, a timeout here fails nothing.
		long end = System.currentTimeMillis() + 60000;
		do {
			while (requestRunning() && System.currentTimeMillis() < end) {
				Thread.sleep(5);
			}
			// Running the posted replies may start new requests, so the loop repeats until both
			// are quiet.
			shadowOf(Looper.getMainLooper()).idle();
			// A request may end, and post its reply, between the idle and this check.
		} while ((requestRunning() || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
	}

	/** Idles the main looper until the condition holds; fails after 10 s. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The condition is checked after each idle, so one that already holds returns without
			// sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Hands the platform a GPS fix and waits until the screen has taken it as its myLocation. */
	public static void locate(Activity screen, double lat, double lng) throws InterruptedException {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Read by reflection, so the screen needs a field of exactly this name; otherwise await
		// fails after 10 s.
		await(() -> ReflectionHelpers.getField(screen, "myLocation") != null);
	}

	/** Counts the polls for a sent command's answer, each told that the device has not answered yet. */
	public static int[] unansweredPolls(TrackingServer server) {
		// An array so the handler lambda can count into it and the caller can read the count.
		final int[] polls = {0};
		server.on("GetResponse", p -> {
			polls[0]++;
			return new JSONObject().put("state", 0).put("isResponse", 0).toString();
		});
		return polls;
	}

	/** Lets 5 s pass on the main looper for each poll from first to last, and checks that it was made. */
	public static void pollsEvery5s(int[] polls, int first, int last) throws InterruptedException {
		for (int poll = first; poll <= last; poll++) {
			// Moves the looper clock on by 5 s so the poll timer fires. Exactly one poll per step
			// is expected, so the count must be first - 1 on entry.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			settle();
			assertEquals(poll, polls[0]);
		}
	}

	private static boolean requestRunning() {
		// Only threads named ApiRequest are waited for.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("ApiRequest") && thread.isAlive()) {
				return true;
			}
		}
		return false;
	}
}
