/*
 * Exercises BindPhoneAct, opened with ID 1 and TypeID 0, through its get-code and bind buttons
 * against the test server. A code request checks the number and starts a countdown thread that
 * disables the get-code button. Binding sends the number with the typed code, and the screen
 * finishes only on success. Each click is followed by Service.settle so the reply and its toast
 * are in place, and the server's data holds the issued codes, the bound phone and a phoneBinding
 * switch.
 */
package com.fw.gps.tthl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fw.gps.tthl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.Service;
import support.ServiceTest;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActTest extends ServiceTest {
	private BindPhoneAct screen;

	@Before
	public void setUp() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneAct.class)
				.putExtra("ID", 1).putExtra("TypeID", 0);
		screen = Robolectric.buildActivity(BindPhoneAct.class, intent).setup().get();
	}

	private void click(int id) throws Exception {
		screen.findViewById(id).performClick();
		Service.settle();
	}

	private void enter(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aSentCodeBindsThePhone() throws Exception {
		enter(R.id.id_phone, "13712345678");
		click(R.id.id_getcode);
		assertEquals(screen.getString(R.string.captcha_sent), toast());
		// The countdown ticks on its own thread, so the test sleeps first and then runs the
		// updates it posted to the main looper.
		Thread.sleep(200); // the countdown thread's first tick
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.findViewById(R.id.id_getcode).isEnabled());

		// A wrong code is refused and the screen stays open.
		enter(R.id.id_code, "000000x");
		click(R.id.id_binding);
		assertEquals(screen.getString(R.string.cannot_bind_phone_number), toast());
		assertFalse(screen.isFinishing());

		// The right code is read from the server's phoneCodes object, keyed by the number.
		enter(R.id.id_code, server.data().getJSONObject("phoneCodes").getString("13712345678"));
		click(R.id.id_binding);
		assertEquals(screen.getString(R.string.bind_phone_success), toast());
		assertTrue(screen.isFinishing());
		assertEquals("13712345678", server.find("users", "userID", 1).getString("boundPhone"));

		// Once the number is bound, asking for a code for it again gives the already-exists
		// message.
		click(R.id.id_getcode);
		assertEquals(screen.getString(R.string.phone_number_existed), toast());
	}

	@Test
	public void bindingWithoutACodeOrNumberIsRefused() throws Exception {
		// With the phone field empty, the toast asks for the phone number.
		click(R.id.id_getcode);
		assertEquals(screen.getString(R.string.phone_number), toast());

		// The server does not link this number to the user, so binding is refused even with a
		// code.
		enter(R.id.id_phone, "13700000000");
		enter(R.id.id_code, "123456");
		click(R.id.id_binding);
		assertEquals(screen.getString(R.string.phone_number_not_belongs), toast());
	}

	@Test
	public void aClosedServiceSaysSo() throws Exception {
		// With phoneBinding off, the code request reports that the function is not opened and no
		// countdown starts, so the button stays enabled.
		server.data().put("phoneBinding", false);
		enter(R.id.id_phone, "13712345678");
		click(R.id.id_getcode);
		assertEquals(screen.getString(R.string.function_not_opened), toast());
		assertTrue(screen.findViewById(R.id.id_getcode).isEnabled());
	}
}
