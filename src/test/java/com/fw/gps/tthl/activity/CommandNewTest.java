/*
 * Tests CommandNew, which lists a device's command items, builds a form for the chosen one and
 * sends it. The helpers choose a command from the list by name and then gather the form's views of
 * one class by walking the view tree; send clicks the button and settles. The server records each
 * command it accepts in its "commands" array and may answer it. The tests check the command text
 * built from the fields, the toast, and whether the wait dialog has closed.
 */
package com.fw.gps.tthl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fw.gps.tthl.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.Service;
import support.ServiceTest;

@RunWith(RobolectricTestRunner.class)
public class CommandNewTest extends ServiceTest {
	private CommandNew screen;

	private void open(int deviceId) throws Exception {
		// Builds the screen through Service.open for the given device id.
		screen = Service.open(CommandNew.class, deviceId);
	}

	/** Chooses the command by name and gives the form's views of the class, in order. */
	private <T extends View> List<T> choose(String name, Class<T> kind) {
		ListView list = (ListView) screen.findViewById(R.id.cmd_items);
		for (int i = 0; i < list.getCount(); i++) {
			// Every row whose item equals the name is clicked, so a name listed twice would be
			// chosen twice, and the form left showing would be the last one's.
			if (list.getItemAtPosition(i).equals(name)) {
				list.performItemClick(null, i, i);
			}
		}
		List<T> found = new ArrayList<T>();
		// The views are gathered after the click, from the form that the choice just built.
		collect(screen.findViewById(R.id.cmd_form), kind, found);
		return found;
	}

	/**
	 * Depth-first walk. A matching view is added without looking inside it, and a group's children
	 * are visited in order, so the fields come back in layout order.
	 */
	private static <T extends View> void collect(View view, Class<T> kind, List<T> found) {
		if (kind.isInstance(view)) {
			found.add(kind.cast(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), kind, found);
			}
		}
	}

	private void send() throws Exception {
		screen.findViewById(R.id.cmd_send).performClick();
		Service.settle();
	}

	/**
	 * Clicking a time field opens a TimePickerDialog, which is set and confirmed with its positive
	 * button, as a user would.
	 */
	private static void pickTime(EditText field, int hour, int minute) {
		field.performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private JSONArray commands() throws Exception {
		return server.data().getJSONArray("commands");
	}

	@Test
	public void aFormCommandIsSentAndAnswered() throws Exception {
		open(101);
		// Choosing the spinner's third entry (index 2) gives the argument "2", which is joined
		// after the type as "WKMD,2".
		choose("Work mode", Spinner.class).get(0).setSelection(2);
		send();
		assertEquals("WKMD,2", commands().getJSONObject(0).getString("commandName"));
		// isResponse 1 shows the command was answered, and the server also stored device 101's
		// upload time.
		assertEquals(1, commands().getJSONObject(0).getInt("isResponse"));
		assertEquals("2", server.data().getJSONObject("deviceSettings").getJSONObject("101").getString("uploadTime"));
		assertEquals(screen.getString(R.string.service_commandfb), ShadowToast.getTextOfLatestToast());
		// The wait dialog has closed once the answer came.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Two time fields, picked and joined in order.
		List<EditText> times = choose("Quiet hours", EditText.class);
		pickTime(times.get(0), 22, 0);
		pickTime(times.get(1), 7, 30);
		send();
		// Hours and minutes are zero-padded, so 7:30 becomes "07:30".
		assertEquals("SILENCETIME,22:00,07:30", commands().getJSONObject(1).getString("commandName"));

		// The sent button opens the Command screen.
		screen.findViewById(R.id.cmd_sent).performClick();
		assertEquals(Command.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anInvalidFieldIsNamedAndNothingSent() throws Exception {
		open(101);
		// 5 is below the field's 10 to 300 range, so the toast names the field by its label.
		choose("Upload interval", EditText.class).get(0).setText("5");
		send();
		assertEquals(screen.getString(R.string.command_field_invalid, "Seconds (10 to 300)"), ShadowToast.getTextOfLatestToast());

		// The center number is left empty, which fails the phone field's check.
		choose("Center number", EditText.class);
		send();
		assertEquals(screen.getString(R.string.command_field_invalid, "Phone number"), ShadowToast.getTextOfLatestToast());
		// Neither invalid form reached the server.
		assertEquals(0, commands().length());
	}

	@Test
	public void aPasswordFieldHidesWhatIsTyped() throws Exception {
		// This command is added to the server's items before the screen opens, so it appears in
		// the list; its config has one password field.
		server.data().getJSONArray("commandItems").put(new JSONObject().put("name", "Device password").put("type", "PWD")
				.put("config", "password-0-Password-90-0-3-6-6"));
		open(101);
		EditText field = choose("Device password", EditText.class).get(0);
		assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void aRefusedSendShowsItsCode() throws Exception {
		// The server refuses sends for device 103. Its code picks the service_sendfailed4 message,
		// nothing is recorded, and the dialog closes.
		open(103);
		choose("Center number", EditText.class).get(0).setText("13912345678");
		send();
		assertEquals(screen.getString(R.string.service_sendfailed4), ShadowToast.getTextOfLatestToast());
		assertEquals(0, commands().length());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
