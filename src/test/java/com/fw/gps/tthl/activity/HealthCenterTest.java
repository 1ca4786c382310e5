/*
 * Drives the HealthCenter screen under Robolectric against the test server from ServiceTest. A
 * date is picked or stepped, Service.settle lets the request finish, and then the three text
 * fields and three bar charts are read back. The interval tests fill the settings dialog through
 * setInterval. They then check what the server stored under deviceSettings and in its commands
 * array, or that nothing was sent at all. Each test opens its own screen for a device id, so tests
 * share state only through the server data and the dialogs and toasts Robolectric records.
 */
package com.fw.gps.tthl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fw.gps.tthl.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.Service;
import support.ServiceTest;

@RunWith(RobolectricTestRunner.class)
public class HealthCenterTest extends ServiceTest {
	private HealthCenter open(int deviceId) throws Exception {
		return Service.open(HealthCenter.class, deviceId);
	}

	private static String text(HealthCenter screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The bar heights of a chart, in x order; none when it has no data. */
	private static String bars(HealthCenter screen, int id) {
		// getData gives null while a chart has no data set, and returning "" lets assertDay
		// compare an empty day with "".
		BarData data = ((BarChart) screen.findViewById(id)).getData();
		if (data == null) {
			return "";
		}
		// Exactly one data set is required, so a chart that gains a second set fails here instead
		// of being read only in part.
		assertEquals(1, data.dataSets.size());
		StringBuilder sb = new StringBuilder();
		for (Object entry : data.dataSets.get(0).entries) {
			// The y value is cast to int, so any fraction is dropped; a bar of 68.0 is written as
			// "68".
			sb.append((int) ((com.github.mikephil.charting.data.BarEntry) entry).y).append(' ');
		}
		// trim removes the space left after the last bar.
		return sb.toString().trim();
	}

	private static void assertDay(HealthCenter screen, String pulse, String high, String low) {
		assertEquals(pulse, bars(screen, R.id.pulseChart));
		assertEquals(high, bars(screen, R.id.highPressureChart));
		assertEquals(low, bars(screen, R.id.lowPressureChart));
	}

	@Test
	public void aPickedDayShowsItsLastValuesAndABarPerRecord() throws Exception {
		HealthCenter screen = open(101);
		screen.findViewById(R.id.btnDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 11 is December, which the button then shows as
		// "2026/12/13".
		picker.updateDate(2026, 11, 13);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Service.settle();

		assertEquals("2026/12/13", text(screen, R.id.btnDate));
		assertEquals("68", text(screen, R.id.pulseText));
		assertEquals("121", text(screen, R.id.highPressureText));
		assertEquals("76", text(screen, R.id.lowPressureText));
		// Newest first, as the screen reverses the service's list.
		assertDay(screen, "68 80 72", "121 125 118", "76 82 78");
	}

	@Test
	public void previousAndNextDayAskForThatDay() throws Exception {
		HealthCenter screen = open(101);
		screen.findViewById(R.id.btnDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2026, 11, 14);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Service.settle();
		// 14 December has no records, so each value reads "00" and every chart is empty.
		assertEquals("00", text(screen, R.id.pulseText));
		assertDay(screen, "", "", "");

		// Stepping back from 14 December lands on 13 December and requests that day again, with
		// the same values as the picked-day test.
		screen.findViewById(R.id.btnPrevDay).performClick();
		Service.settle();
		assertEquals("2026/12/13", text(screen, R.id.btnDate));
		assertEquals("68", text(screen, R.id.pulseText));
		assertDay(screen, "68 80 72", "121 125 118", "76 82 78");

		screen.findViewById(R.id.btnNextDay).performClick();
		Service.settle();
		assertEquals("2026/12/14", text(screen, R.id.btnDate));
		assertEquals("00", text(screen, R.id.highPressureText));
		assertDay(screen, "", "", "");
	}

	/**
	 * The check box is clicked only when its state differs, because performClick toggles it. A
	 * null minutes value leaves the field as the dialog filled it. The confirmed dialog is
	 * returned so callers can tell it from any dialog shown afterwards.
	 */
	private static Dialog setInterval(HealthCenter screen, boolean enabled, String minutes) throws Exception {
		screen.findViewById(R.id.btnSettings).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		CheckBox box = dialog.findViewById(R.id.enableIntervalCheckBox);
		if (box.isChecked() != enabled) {
			box.performClick();
		}
		if (minutes != null) {
			((EditText) dialog.findViewById(R.id.inputInterval)).setText(minutes);
		}
		dialog.findViewById(R.id.btnOk).performClick();
		Service.settle();
		return dialog;
	}

	private String hrtstart(int deviceId) throws Exception {
		// The server keeps the interval as a string of seconds, per device id, under
		// deviceSettings.
		return server.data().getJSONObject("deviceSettings").getJSONObject(String.valueOf(deviceId)).getString("hrtstart");
	}

	@Test
	public void theIntervalShownIsTheDevicesAndASetOneIsSent() throws Exception {
		JSONObject settings = server.data().getJSONObject("deviceSettings").getJSONObject("101");
		// A stored 600 seconds must appear in the dialog as 600 / 60 = 10 minutes, with the box
		// checked.
		settings.put("hrtstart", "600");
		HealthCenter screen = open(101);
		screen.findViewById(R.id.btnSettings).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((CheckBox) dialog.findViewById(R.id.enableIntervalCheckBox)).isChecked());
		assertEquals("10", ((EditText) dialog.findViewById(R.id.inputInterval)).getText().toString());
		dialog.findViewById(R.id.btnCancel).performClick();

		setInterval(screen, true, "30");
		// 30 minutes entered are sent as 30 × 60 = 1800 seconds.
		assertEquals("1800", hrtstart(101));
		assertEquals(screen.getString(R.string.command_send_success), ShadowToast.getTextOfLatestToast());

		// Switched off, it is sent as 0.
		setInterval(screen, false, null);
		assertEquals("0", hrtstart(101));
	}

	@Test
	public void anIntervalOutOfRangeIsRefusedAndTheDialogShownAgain() throws Exception {
		HealthCenter screen = open(101);
		// An interval of 4 is refused: no command reaches the server, and a new dialog replaces
		// the confirmed one, unchecked.
		Dialog first = setInterval(screen, true, "4");
		assertEquals(0, server.data().getJSONArray("commands").length());
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotSame(first, again);
		assertTrue(again.isShowing());
		assertFalse(((CheckBox) again.findViewById(R.id.enableIntervalCheckBox)).isChecked());

		// An eleven-digit value is refused the same way, again leaving no command and a fresh
		// dialog on screen.
		Dialog tooLong = setInterval(screen, true, "99999999999");
		assertEquals(0, server.data().getJSONArray("commands").length());
		assertNotSame(tooLong, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aCommandWhosePollGetsNoReplyTimesOutAfter50s() throws Exception {
		// An empty body to every GetResponse poll means the command never gets an answer.
		server.on("GetResponse", p -> "");
		HealthCenter screen = open(101);
		setInterval(screen, true, "30");
		// idleFor advances the main looper's clock. At 49 s the waiting dialog still shows; one
		// more second, 50 s in all, brings the timeout toast and closes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(49));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(screen.getString(R.string.response_timeout), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anOfflineDeviceIsReportedAndNotWaitedFor() throws Exception {
		// Device 103's send fails at once: a failure toast, no stored command and no waiting
		// dialog left open.
		HealthCenter screen = open(103);
		setInterval(screen, true, "30");
		assertEquals(screen.getString(R.string.response_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.data().getJSONArray("commands").length());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
