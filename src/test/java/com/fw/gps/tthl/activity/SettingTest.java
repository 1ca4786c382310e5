/*
 * Opens the Setting list for a device as a device login and drives its rows. Each row opens an
 * AlertDialog whose one child view is a Spinner or an EditText, and OK sends a command the server
 * records. The tests check the value stored under deviceSettings and the toast for each reply.
 * They also check the polling of unanswered commands, an SMS sent through the SmsManager shadow,
 * and the rows that start other screens. Rows are chosen by list position, so reordering the list
 * changes what each test hits.
 */
package com.fw.gps.tthl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fw.gps.tthl.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import api.AppSettings;
import support.Service;
import support.ServiceTest;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends ServiceTest {
	private AppSettings settings;
	private Setting screen;

	@Before
	public void setUp() throws Exception {
		settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
		// Login type 1 is set before any screen opens, so every test runs as a device login.
		settings.setLoginType(1);
	}

	private void open(int deviceId) throws Exception {
		screen = Service.open(Setting.class, deviceId);
	}

	/** Clicks the row and gives the dialog it opens, if any, with the one view it holds. */
	private AlertDialog row(int index) {
		ListView list = (ListView) screen.findViewById(R.id.depart_listViewId);
		// performItemClick with a view from getView calls the list's item listener as a tap would,
		// with the index as both position and id.
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static <T> T field(AlertDialog dialog, Class<T> kind) {
		// The dialog's custom view is a ViewGroup whose first child is the input; cast throws if
		// that child is of another kind.
		return kind.cast(((ViewGroup) shadowOf(dialog).getView()).getChildAt(0));
	}

	private static void ok(AlertDialog dialog) throws Exception {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Service.settle();
	}

	@Test
	public void aDialogSendsItsCommandAndTheValueStandsAfterTheAnswer() throws Exception {
		open(101);
		AlertDialog dialog = row(0);
		// The spinner opens on the device's current choice, position 1; choosing 2 is stored by
		// the server as "2".
		assertEquals(1, field(dialog, Spinner.class).getSelectedItemPosition());
		field(dialog, Spinner.class).setSelection(2);
		ok(dialog);
		JSONObject device = server.data().getJSONObject("deviceSettings").getJSONObject("101");
		assertEquals("2", device.getString("uploadTime"));
		assertEquals(screen.getString(R.string.command_answered), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Reopening the row shows 2, so the answered value stands on the screen.
		assertEquals(2, field(row(0), Spinner.class).getSelectedItemPosition());

		dialog = row(1);
		assertEquals("13800000009", field(dialog, EditText.class).getText().toString());
		field(dialog, EditText.class).setText("13912345678");
		ok(dialog);
		assertEquals("13912345678", device.getString("centerPhone"));
		assertEquals("13912345678", field(row(1), EditText.class).getText().toString());
	}

	@Test
	public void anUnansweredCommandIsPolledEvery5sWithoutBlockingThenGivenUp() throws Exception {
		// polls[0] counts the GetResponse polls, none of which gets an answer.
		int[] polls = Service.unansweredPolls(server);
		open(101);
		ok(row(0));
		// One poll has run right after sending while the waiting dialog still shows.
		assertEquals(1, polls[0]); // the next poll waits 5 s on the looper, not on the main thread
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Service.pollsEvery5s(polls, 2, 4);
		// Once polling is given up, the no-answer toast shows and the dialog closes.
		assertEquals(screen.getString(R.string.command_no_answer), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aRefusedSendShowsItsCodesMessageAndAnUnpolledOneIsSent() throws Exception {
		// Device 103's send is refused with the offline message, so no command is stored and no
		// dialog waits.
		open(103);
		ok(row(2));
		assertEquals(screen.getString(R.string.command_device_offline), ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.data().getJSONArray("commands").length());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		open(101);
		// Row 4 sends "CQ" with isResponse 0, so it is not polled and the sent toast shows at
		// once.
		ok(row(4));
		assertEquals(screen.getString(R.string.command_sent), ShadowToast.getTextOfLatestToast());
		JSONObject restart = server.data().getJSONArray("commands").getJSONObject(0);
		assertEquals("CQ", restart.getString("commandName"));
		assertEquals(0, restart.getInt("isResponse"));
	}

	@Test
	public void theSmsRowTextsTheDeviceAndOtherRowsOpenTheirScreens() throws Exception {
		open(101);
		AlertDialog dialog = row(6);
		// The spaces around the number are trimmed before the SMS is sent and the number saved in
		// settings.
		field(dialog, EditText.class).setText(" 13800000101 ");
		ok(dialog);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13800000101", sms.getDestinationAddress());
		assertEquals("LMT,0#", sms.getText());
		assertEquals("13800000101", settings.getSmsPhone());

		dialog = row(6);
		// An empty number is refused, and a new dialog is shown in place of the confirmed one.
		field(dialog, EditText.class).setText("");
		ok(dialog);
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		row(7);
		assertEquals(DeviceInfo.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		row(8);
		assertEquals(Password.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// phoneLockSetting is a separate view outside the list.
		screen.findViewById(R.id.phoneLockSetting).performClick();
		assertEquals(Command.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
