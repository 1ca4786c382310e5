/*
 * Logs in to the app on its Login screen under Robolectric against a TrackingServer and captures
 * the screen the login leads to. The server's port goes into the "config" setting ServerHost
 * before the login click, so every ApiRequest the app makes reaches this server. After the click
 * the main looper is idled until an activity is started. That activity is built visible, its texts
 * are printed by printTexts and its window is drawn into a PNG. The server is stopped last.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.fw.gps.tthl.R;
import com.fw.gps.tthl.activity.Login;

import stubserver.TrackingServer;

/**
 * The host's part of a start (not a test): runs the stand-in service and the launcher under
 * Robolectric, logs in with -Dlogin, -Dpassword (and -Ddevice=true for a device login) as a user
 * would, prints the texts of the screen it reaches and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// The port used is read back with server.port() just below, so the setting matches the
		// server.
		TrackingServer server = TrackingServer.start(0);
		Login login = Robolectric.setupActivity(Login.class);
		// This must happen before the login click, because ApiRequest reads ServerHost each time
		// it builds a URL and replaces only the host and port of the base URL.
		login.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("ServerHost", "127.0.0.1:" + server.port()).commit();
		// Boolean.getBoolean is true only when the system property "device" equals "true",
		// ignoring case.
		if (Boolean.getBoolean("device")) {
			login.findViewById(R.id.login_device).performClick();
		}
		((EditText) login.findViewById(R.id.login_name)).setText(System.getProperty("login", "demo"));
		((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("password", "123456"));
		login.findViewById(R.id.btn_login).performClick();
		Activity screen = login;
		Intent next = null;
		// Up to 200 rounds of 50 ms, about 10 seconds. Each round lets the request thread work,
		// then runs the callbacks posted to the main looper, which may start the next activity. If
		// none starts, the Login screen itself is reported.
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(login).getNextStartedActivity();
		}
		if (next != null) {
			// Robolectric only records the started intent, so the activity is built from the
			// intent's class name; setup and visible give it a laid-out window to draw.
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().visible().get();
			// The pause and idle give requests the new screen sends while it is created time to
			// answer.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		printTexts(screen.getWindow().getDecorView());
		View root = screen.getWindow().getDecorView();
		// Bitmap.createBitmap throws on a zero width or height, so a view that was never laid out
		// still gets a 1×1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// directory does not exist.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved " + png.getAbsolutePath());
		server.stop();
	}

	/**
	 * Depth first in child order, skipping any view that is not VISIBLE together with all its
	 * children; buttons and edit fields are TextViews, so their texts print too.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
