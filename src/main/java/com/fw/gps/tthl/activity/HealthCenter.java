/*
 * Shows one day of pulse and blood-pressure readings for the device stored in AppSettings, as
 * three bar charts and three latest-value fields, and lets the user set a measuring interval that
 * is sent to the device as a command. onCreate sets currentDate to today and requests both the
 * day's readings and the device settings. Each date change (previous, next or picker) rewrites
 * currentDate and requests the readings again. Every server reply arrives in onResponse, which
 * routes it by the request type constant. A sent command starts a chain of Handler messages that
 * shows a progress dialog, polls for the device's answer and finally hides the dialog, sharing
 * commandId, retryCount and progressDialog along the way.
 */
package com.fw.gps.tthl.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.tthl.R;
import com.github.mikephil.charting.charts.BarChart;

import api.AppSettings;
import api.BarChartHelper;
import api.ApiRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthCenter extends Activity implements ApiRequest.ResponseCallback, View.OnClickListener {

	/**
	 * Filled by onResponse and then reversed, so index 0 holds the last entry of the server array;
	 * updateCharts reads index 0 for the three text fields.
	 */
	List<HealthRecord> records = new ArrayList<>();
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	/**
	 * Format of currentDate, used both to parse and to produce it; the query range is built by
	 * appending clock times to this string.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	String currentDate;
	TextView pulseText, highPressureText, lowPressureText;
	BarChart pulseChart, highPressureChart, lowPressureChart;
	BarChartHelper pulseChartHelper, highPressureChartHelper, lowPressureChartHelper;
	private ProgressDialog progressDialog;
	/**
	 * Id of the queued command taken from the SendCommandByAPP reply and sent with every
	 * GetResponse query.
	 */
	private int commandId;
	private int retryCount;
	Dialog settingsDialog;
	/**
	 * Held in seconds, with 0 meaning measuring is off; loaded from the device settings reply and
	 * changed by the interval dialog.
	 */
	private int measureInterval;
	DatePickerDialog datePickerDialog;
	Button dateButton;

	/**
	 * The month is zero-based, as Calendar and DatePicker use it, so (y, 0, 5) gives the 5th of
	 * January; the clock time left in the Calendar is dropped by the date-only format.
	 */
	public String formatDate(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day);
		Date newDate = cal.getTime();
		return dateFormat.format(newDate);
	}

	/**
	 * Calendar carries the day across month and year ends, so the last day of a month plus 1 gives
	 * the first of the next; if the string cannot be parsed, it is returned unchanged.
	 */
	public String addDays(String date, int days) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(dateFormat.parse(date));
			cal.add(Calendar.DAY_OF_MONTH, days);
			Date newDate = cal.getTime();
			return dateFormat.format(newDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public String getToday() {
		return dateFormat.format(new Date());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_health_center);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnSettings).setOnClickListener(this);
		findViewById(R.id.btnPrevDay).setOnClickListener(this);
		findViewById(R.id.btnNextDay).setOnClickListener(this);
		dateButton = findViewById(R.id.btnDate);
		pulseText = findViewById(R.id.pulseText);
		highPressureText = findViewById(R.id.highPressureText);
		lowPressureText = findViewById(R.id.lowPressureText);
		pulseChart = findViewById(R.id.pulseChart);
		highPressureChart = findViewById(R.id.highPressureChart);
		lowPressureChart = findViewById(R.id.lowPressureChart);
		dateButton.setOnClickListener(this);
		// Must be set before requestHealthData, which builds its time range from it.
		currentDate = getToday();
		dateButton.setText(currentDate);

		// The helpers must exist before requestHealthData runs, because it clears them first.
		pulseChartHelper = new BarChartHelper(pulseChart);
		pulseChartHelper.setDescriptionEnabled(false);

		highPressureChartHelper = new BarChartHelper(highPressureChart);
		highPressureChartHelper.setDescriptionEnabled(false);

		lowPressureChartHelper = new BarChartHelper(lowPressureChart);
		lowPressureChartHelper.setDescriptionEnabled(false);

		requestHealthData();
		requestDeviceSettings();

	}

	private void requestDeviceSettings() {
		ApiRequest request = new ApiRequest(this, typeDeviceSetting, true, "GetDeviceSetInfo");
		HashMap<String, Object> params = new HashMap<>();
		params.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
		request.setCallback(this);
		request.execute(params);
	}

	/**
	 * Charts and values are reset to "00" before the request, and onResponse redraws only when the
	 * reply has records, so a day without readings keeps this empty state. The range covers the
	 * whole day, 00:00:00 to 23:59:59.
	 */
	private void requestHealthData() {

		pulseChartHelper.clear();
		highPressureChartHelper.clear();
		lowPressureChartHelper.clear();

		pulseText.setText("00");
		highPressureText.setText("00");
		lowPressureText.setText("00");

		ApiRequest request = new ApiRequest(this, typeHealthData, true, "GetJiankang");
		HashMap<String, Object> params = new HashMap<>();
		params.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
		params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		params.put("StartTime", currentDate + " 00:00:00");
		params.put("EndTime", currentDate + " 23:59:59");

		request.setCallback(this);
		request.execute(params);
	}

	/**
	 * Records are placed at x = 0, 1, 2, … with their time strings as labels, and all three charts
	 * share these positions. It needs at least one record because of get(0); onResponse calls it
	 * only when the array is non-empty.
	 */
	void updateCharts() {
		List<String> labels = new ArrayList<String>();
		List<Float> xValues = new ArrayList<Float>();
		List<Float> pulseYValues = new ArrayList<Float>();
		List<Float> highPressureYValues = new ArrayList<Float>();
		List<Float> lowPressureYValues = new ArrayList<Float>();
		float x = 0;
		for (HealthRecord record : records) {
			xValues.add(x++);
			labels.add(record.time);
			pulseYValues.add((float) (record.pulse));
			highPressureYValues.add((float) (record.systolic));
			lowPressureYValues.add((float) (record.diastolic));
		}

		pulseChartHelper.setXLabels(labels);
		pulseChartHelper.setBarData(xValues, pulseYValues, getString(R.string.pulse),
				Color.rgb(117, 198, 62));
		highPressureChartHelper.setXLabels(labels);
		highPressureChartHelper.setBarData(xValues, highPressureYValues,
				getString(R.string.high_pressure), Color.rgb(248, 89, 41));
		lowPressureChartHelper.setXLabels(labels);
		lowPressureChartHelper.setBarData(xValues, lowPressureYValues, getString(R.string.low_pressure),
				Color.rgb(245, 215, 55));

		pulseText.setText(String.valueOf(records.get(0).pulse));
		highPressureText.setText(String.valueOf(records.get(0).systolic));
		lowPressureText.setText(String.valueOf(records.get(0).diastolic));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnSettings:
			showIntervalDialog();
			break;
		case R.id.btnDate:
			// A picker still open is dismissed so only one is ever shown.
			if (datePickerDialog != null) {
				datePickerDialog.dismiss();
			}
			try {
				Calendar cal = Calendar.getInstance();
				// The picker opens on the day already selected; the zero-based month goes straight
				// from Calendar to the picker.
				cal.setTime(dateFormat.parse(currentDate));

				int y = cal.get(Calendar.YEAR);
				int m = cal.get(Calendar.MONTH);
				int d = cal.get(Calendar.DAY_OF_MONTH);

				datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						currentDate = formatDate(year, monthOfYear, dayOfMonth);
						dateButton.setText(currentDate);
						requestHealthData();
					}
				}, y, m, d);
				datePickerDialog.show();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case R.id.btnPrevDay:
			// Moving by one day always requests fresh data for the new date.
			currentDate = addDays(currentDate, -1);
			dateButton.setText(currentDate);
			requestHealthData();
			break;
		case R.id.btnNextDay:
			currentDate = addDays(currentDate, 1);
			dateButton.setText(currentDate);
			requestHealthData();
			break;
		}

	}

	private void showIntervalDialog() {

		// The OK button reopens the dialog through performClick, and this cancel then replaces it
		// with a fresh one showing the stored interval, so invalid input is discarded.
		if (settingsDialog != null) {
			settingsDialog.cancel();
		}

		View view = getLayoutInflater().inflate(R.layout.dialog_interval, null);
		settingsDialog = new Dialog(this, R.style.AlertDialogCustom1);
		settingsDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		WindowManager.LayoutParams dlgLayoutParams = settingsDialog.getWindow().getAttributes();
		dlgLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		dlgLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		final CheckBox enableIntervalCheckBox = view.findViewById(R.id.enableIntervalCheckBox);
		final EditText inputInterval = view.findViewById(R.id.inputInterval);

		// the interval is kept in seconds but edited in minutes
		if (measureInterval == 0) {
			enableIntervalCheckBox.setChecked(false);
			inputInterval.setEnabled(false);
		} else {
			enableIntervalCheckBox.setChecked(true);
			inputInterval.setEnabled(true);
			// Integer division drops any seconds, e.g. 1830 shows as "30".
			inputInterval.setText(String.valueOf(measureInterval / 60));
		}

		enableIntervalCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The field is only editable while the checkbox is ticked.
				inputInterval.setEnabled(enableIntervalCheckBox.isChecked());
			}
		});

		Button btnOk = view.findViewById(R.id.btnOk);
		Button btnCancel = view.findViewById(R.id.btnCancel);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unticking sends 0, which the dialog reads as measuring turned off.
				if (!enableIntervalCheckBox.isChecked()) {
					measureInterval = 0;
				} else {
					String intervalStr = inputInterval.getText().toString().trim();
					if (TextUtils.isEmpty(intervalStr)) {
						findViewById(R.id.btnSettings).performClick();
						return;
					}
					// The minutes typed are stored as seconds; e.g. "30" becomes 1800. A number too
					// long for an int is out of range.
					long interval;
					try {
						interval = Integer.parseInt(intervalStr) * 60L;
					} catch (NumberFormatException e) {
						interval = -1;
					}
					// allowed range: 5 minutes to 12 hours
					if (interval < 5 * 60 || interval > 12 * 60 * 60) {
						// E.g. "4" gives 240 and is refused, "720" gives 43200 and is accepted,
						// "721" is refused, and non-numeric text becomes -1 and is refused.
						findViewById(R.id.btnSettings).performClick();
						return;
					}
					measureInterval = (int) interval;
				}
				// The interval goes out in seconds; measureInterval has already been changed here,
				// before the device answers.
				sendCommand("HRTSTART", String.valueOf(measureInterval));
				settingsDialog.cancel();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settingsDialog.cancel();
			}
		});
		// Applies the full-width, content-height window size set above.
		settingsDialog.onWindowAttributesChanged(dlgLayoutParams);
		settingsDialog.setCanceledOnTouchOutside(true);
		settingsDialog.show();
	}

	/**
	 * The reply, a command id or a negative error code, is handled in the typeSendCommand branch
	 * of onResponse.
	 */
	private void sendCommand(String command, String param) {
		ApiRequest request = new ApiRequest(this, typeSendCommand, true, "SendCommandByAPP");

		HashMap<String, Object> params = new HashMap<>();
		params.put("SN", "");
		params.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
		params.put("CommandType", command);
		params.put("Model", 0);
		params.put("Paramter", param);

		request.setCallback(this);
		request.execute(params);
	}

	/**
	 * Passed to each ApiRequest and handed back to onResponse to tell the replies apart.
	 */
	final int typeHealthData = 1;
	final int typeSendCommand = 2;
	final int typeGetResponse = 3;
	final int typeDeviceSetting = 4;

	@Override
	public void onResponse(String apiName, int type, String response) {
		try {
			// A state other than 0 leaves records and the charts untouched.
			if (type == typeHealthData) {
				JSONObject json = new JSONObject(response);
				int state = json.getInt("state");
				if (state == 0) {
					// Cleared before filling so a new day never mixes with the previous one.
					records.clear();
					JSONArray array = json.getJSONArray("arr");
					int count = array.length();
					if (count > 0) {
						for (int i = 0; i < count; i++) {
							JSONObject ele = array.getJSONObject(i);
							HealthRecord record = new HealthRecord();
							record.time = ele.getString("time");
							// The three JSON keys map to diastolic, systolic and pulse; a missing
							// key throws and ends parsing through the outer catch.
							record.diastolic = ele.getInt("diya");
							record.systolic = ele.getInt("gaoya");
							record.pulse = ele.getInt("maibo");
							records.add(record);
						}

						// Reversed so the charts run in the opposite order from the server array.
						Collections.reverse(records);

						updateCharts();
					}
				}
			} else if (type == typeSendCommand) {
				// Negative codes and an empty reply each show an error; any other reply is taken
				// as the queued command's id.
				if (response.equals("-1")) {
					Toast.makeText(this, R.string.e_code_invalid_param, 3000).show();
				} else if (response.equals("-2")) {
					Toast.makeText(this, R.string.e_code_param_too_long, 3000).show();
				} else if (response.equals("-3")) {
					Toast.makeText(this, R.string.response_error, 3000).show();
				} else if (response.equals("-4")) {
					Toast.makeText(this, R.string.response_fail, 3000).show();
				} else if (response.equals("-5")) {
					Toast.makeText(this, R.string.response_exception, 3000).show();
				} else if (response.length() == 0) {
					Toast.makeText(this, R.string.response_error, 3000).show();
				} else {
					showProgressHandler.sendEmptyMessage(0);
					// A timeout from an earlier command is removed so only the latest command can
					// report a timeout.
					timeoutHandler.removeCallbacksAndMessages(null);

					// After 50 seconds the timeout shows and the dialog closes, but only if the
					// dialog is still open, because hideProgressHandler sets progressDialog to
					// null.
					timeoutHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (progressDialog != null) {
								Toast.makeText(HealthCenter.this, R.string.response_timeout, 3000).show();
								hideProgressHandler.sendEmptyMessage(0);
							}
						}
					}, 50000);
					// retryCount counts GetResponse queries; with the limit of 3 below, at most
					// three queries are made, 5 seconds apart.
					retryCount = 1;
					// the response carries the id of the queued command
					commandId = Integer.parseInt(response);
					// The first status query is sent at once; later ones are scheduled from the
					// typeGetResponse branch.
					queryResponseHandler.sendEmptyMessage(0);
				}
			} else if (type == typeGetResponse) {
				JSONObject json = new JSONObject(response);
				int state = json.getInt("state");
				if (state == 0) {
					int isResponse = json.getInt("isResponse");
					// 0 means the device has not answered yet.
					if (isResponse == 0) {
						if (retryCount < 3) {
							retryCount++;
							queryResponseHandler.sendEmptyMessageDelayed(0, 5000);
						} else {
							resultHandler.sendEmptyMessage(0);
						}
					} else {
						resultHandler.sendEmptyMessage(1);
					}
				} else if (state == 2002) {
					timeoutHandler.removeCallbacksAndMessages(null);
					hideProgressHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.e_devid_not_exist, 3000).show();
				} else {
					timeoutHandler.removeCallbacksAndMessages(null);
					hideProgressHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.e_param_error, 3000).show();
				}
			} else if (type == typeDeviceSetting) {
				try {
					JSONObject obj = new JSONObject(response);
					int state = obj.getInt("state");
					if (state == 0) {
						// An empty hrtstart leaves the current interval as it is; otherwise its
						// value is taken as seconds.
						if (obj.getString("hrtstart").length() > 0) {
							measureInterval = Integer.parseInt(obj.getString("hrtstart"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds at most one pending timeout, because every new command and every final outcome removes
	 * it.
	 */
	private Handler timeoutHandler = new Handler();

	/**
	 * A new non-cancelable dialog is made for each message, so only hideProgressHandler or the
	 * timeout can close it.
	 */
	private Handler showProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				progressDialog = new ProgressDialog(HealthCenter.this);
				progressDialog.setMessage(getResources().getString(R.string.waiting_response));
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Setting the field to null after dismissing is what the timeout runnable checks to see
	 * whether the wait already ended.
	 */
	private Handler hideProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Each message sends one GetResponse query for the current commandId; the reply comes back to
	 * onResponse as typeGetResponse.
	 */
	private Handler queryResponseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// The follow-up queries use false in place of the true used by the other requests,
				// and go through the same execute.
				ApiRequest request = new ApiRequest(HealthCenter.this, typeGetResponse, false, "GetResponse");
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("CommandID", commandId);
				params.put("TimeZones", AppSettings.getInstance(HealthCenter.this).getTimeZone());
				request.setCallback(HealthCenter.this);
				request.execute(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * what 1 means the device answered and 0 means the queries ran out; both hide the dialog and
	 * remove the timeout, and success reloads the device settings so measureInterval matches the
	 * server.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				hideProgressHandler.sendEmptyMessage(0);
				if (msg.what == 1) {
					Toast.makeText(HealthCenter.this, R.string.command_send_success, 3000).show();
					timeoutHandler.removeCallbacksAndMessages(null);
					requestDeviceSettings();
				} else {
					Toast.makeText(HealthCenter.this, R.string.response_timeout, 3000).show();
					timeoutHandler.removeCallbacksAndMessages(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * One reading; time is kept as the server's string and used as the chart label.
	 */
	class HealthRecord {
		public String time;
		public int diastolic;
		public int systolic;
		public int pulse;
	}
}
