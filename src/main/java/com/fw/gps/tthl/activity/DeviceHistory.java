package com.fw.gps.tthl.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.fw.gps.tthl.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The range of the current device's history: start and end, date and time ("yyyy-MM-dd HH:mm:ss"),
 * from today's midnight to now at first, and whether LBS positions are shown. Query opens the
 * playback that fits the saved map type: DeviceHistoryView for Baidu (1), DeviceHistoryView3 for
 * Google (2), DeviceHistoryView2 for the AMap types.
 */
public class DeviceHistory extends Activity implements View.OnClickListener {
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	Button startButton, endButton;
	CheckBox lbsBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_history);
		startButton = findViewById(R.id.history_start);
		endButton = findViewById(R.id.history_end);
		lbsBox = findViewById(R.id.history_lbs);
		findViewById(R.id.history_back).setOnClickListener(this);
		findViewById(R.id.history_query).setOnClickListener(this);
		startButton.setOnClickListener(this);
		endButton.setOnClickListener(this);
		// Start is today's midnight and end is now, both in the phone's time zone.
		startButton.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00");
		endButton.setText(dateTimeFormat.format(new Date()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.history_back) {
			finish();
		} else if (v.getId() == R.id.history_query) {
			query(startButton.getText().toString(), endButton.getText().toString());
		} else {
			// Only the start and end buttons reach here, as the other two views are handled above.
			pickDateTime((Button) v);
		}
	}

	/** Opens the playback of the range. */
	protected void query(String start, String end) {
		// The map type MapFragment2 saves, with its default.
		int mapType = getSharedPreferences("config", Context.MODE_PRIVATE).getInt("FMapView.MapType", 1);
		// Every map type other than 1 and 2 opens the AMap playback.
		Class<?> player = DeviceHistoryView2.class;
		if (mapType == 1) {
			player = DeviceHistoryView.class;
		} else if (mapType == 2) {
			player = DeviceHistoryView3.class;
		}
		Intent intent = new Intent(this, player);
		intent.putExtra("start", start);
		// start and end are passed as text in "yyyy-MM-dd HH:mm:ss".
		intent.putExtra("end", end);
		intent.putExtra("showlbs", lbsBox.isChecked());
		startActivity(intent);
	}

	/** A date, then a time of day, for the button's date-time; the seconds become 0. */
	private void pickDateTime(final Button button) {
		final Calendar cal = Calendar.getInstance();
		try {
			// If the text does not parse, the pickers open at the current time.
			cal.setTime(dateTimeFormat.parse(button.getText().toString()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// The month is 0-based, as DatePicker gives it. The time of day is kept until the
				// time dialog sets it.
				cal.set(year, month, day);
				// The time dialog opens only after a date is set. Cancelling either dialog leaves
				// the button unchanged.
				new TimePickerDialog(DeviceHistory.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						cal.set(Calendar.HOUR_OF_DAY, hour);
						cal.set(Calendar.MINUTE, minute);
						cal.set(Calendar.SECOND, 0);
						button.setText(dateTimeFormat.format(cal.getTime()));
					}
				}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}
}
