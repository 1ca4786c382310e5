/*
 * Runs the mileage query from MileageCount for 12 and 13 December and reads the rows
 * MileageCountView shows, each as its six fields joined by " | ". The login type in AppSettings
 * chooses whose devices are reported. An account reports a row per device of the selected user,
 * while a device login reports its own device only. Replacing the server's handler covers a reply
 * with no reports.
 */
package com.fw.gps.tthl.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.tthl.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.AppSettings;
import support.Service;
import support.ServiceTest;

@RunWith(RobolectricTestRunner.class)
public class MileageCountTest extends ServiceTest {
	/** The report of 12 and 13 December, as MileageCountView lists it: a line a row. */
	private static List<String> report() throws Exception {
		// A fresh screen is built on each call, so it reads the settings the test wrote just
		// before.
		MileageCount screen = Robolectric.buildActivity(MileageCount.class,
				new Intent(RuntimeEnvironment.getApplication(), MileageCount.class)).setup().get();
		DeviceHistoryTest.pick(screen, R.id.history_start, 2026, 12, 12, 0, 0);
		DeviceHistoryTest.pick(screen, R.id.history_end, 2026, 12, 13, 23, 59);
		screen.findViewById(R.id.history_query).performClick();
		Service.settle();
		// The query starts MileageCountView; building it from that recorded intent carries the
		// query's extras into the report screen.
		MileageCountView view = Robolectric.buildActivity(MileageCountView.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		ListView list = view.findViewById(R.id.listView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a new row for each index, so rows are
			// read whether or not the list has laid them out.
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder line = new StringBuilder();
			for (int id : new int[] { R.id.name, R.id.distance, R.id.warnCount, R.id.stopCount, R.id.speedLimitCount, R.id.createDate }) {
				// The separator is added only before the second and later fields.
				line.append(line.length() > 0 ? " | " : "").append(((TextView) row.findViewById(id)).getText());
			}
			rows.add(line.toString());
		}
		return rows;
	}

	@Test
	public void theReportListsARowPerDeviceOfTheUserWithItsDistance() throws Exception {
		AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
		settings.setLoginType(0);
		settings.setSelectedUserId(1);
		// name | distance | warnings | stops | points over the speed limit | date
		assertEquals(Arrays.asList("Car 1 | 4.2 km | 2 | 1 | 1 | 2026-12-12", "Truck 2 | 2.8 km | 1 | 1 | 1 | 2026-12-12"), report());
	}

	@Test
	public void aDeviceLoginReportsItsDeviceAlone() throws Exception {
		AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
		settings.setLoginType(1);
		settings.setDeviceId(102);
		assertEquals(Arrays.asList("Truck 2 | 2.8 km | 1 | 1 | 1 | 2026-12-12"), report());
	}

	@Test
	public void aReplyWithoutReportsListsNoRows() throws Exception {
		// A reply holding only state 0 and no report list must give an empty list, not an error.
		server.on("GetMileageReport", p -> new JSONObject().put("state", 0).toString());
		assertEquals(new ArrayList<String>(), report());
	}
}
