/*
 * Lists the commands the current device accepts, builds a form for the chosen one and sends its
 * values. The device's answer is then polled until it arrives. Three request codes route replies
 * through onResponse: 0 loads the command list, 1 sends a command and returns its id, and 2 polls
 * GetResponse. A sent command starts a wait made of a non-cancelable progress dialog, a 50-second
 * timeout and up to three polls 5 seconds apart. endWait ends whichever of these is still pending.
 */
package com.fw.gps.tthl.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.tthl.R;

import api.AppSettings;
import api.ApiRequest;
import api.FormBuilder;
import model.CommandItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one of the commands the current device takes. GetCommandItems lists them, each with the
 * form config FormBuilder builds its fields from. Each field of the chosen one is checked with
 * isValid, the values (a spinner's or radio group's by position) are joined with "," and sent with
 * SendCommandByAPP; the device's answer is then polled with GetResponse, with Command's codes.
 */
public class CommandNew extends Activity implements ApiRequest.ResponseCallback {
	/**
	 * Rows are added to items and to the adapter in the same order, so a list position indexes
	 * items directly.
	 */
	private List<CommandItem> items = new ArrayList<CommandItem>();
	private ArrayAdapter<String> adapter;
	private CommandItem chosen;
	private FormBuilder form;
	private ProgressDialog progressDialog;
	/**
	 * How many GetResponse polls have been sent for the current command.
	 */
	private int retryCount;
	/**
	 * The id SendCommandByAPP returned, which each poll asks about.
	 */
	private int commandId;
	private Handler handler = new Handler();
	private Runnable poll = new Runnable() {
		@Override
		public void run() {
			// Request code 2 marks a poll reply in onResponse.
			ApiRequest request = new ApiRequest(CommandNew.this, 2, false, "GetResponse");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("CommandID", commandId);
			params.put("TimeZones", AppSettings.getInstance(CommandNew.this).getTimeZone());
			request.setCallback(CommandNew.this);
			request.execute(params);
		}
	};
	/** After 50 seconds without an answer the wait ends. */
	private Runnable timeout = new Runnable() {
		@Override
		public void run() {
			endWait(R.string.service_command_wait_response);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.command_new);
		findViewById(R.id.cmd_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.cmd_sent).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CommandNew.this, Command.class));
			}
		});
		findViewById(R.id.cmd_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.cmd_items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(items.get(position));
			}
		});

		// Sent once per creation. items is never cleared, so a second load would append
		// duplicates.
		ApiRequest request = new ApiRequest(this, 0, true, "GetCommandItems");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
		params.put("Language", getResources().getConfiguration().locale.getLanguage());
		request.setCallback(this);
		request.execute(params);
	}

	@Override
	protected void onDestroy() {
		// Removes a pending poll and the timeout so neither runs after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Sets chosen and form, which send() reads; a new choice replaces the previous form's views.
	 */
	private void choose(CommandItem item) {
		chosen = item;
		form = new FormBuilder(this, item);
		LinearLayout container = (LinearLayout) findViewById(R.id.cmd_form);
		container.removeAllViews();
		container.addView(form.buildForm());
		((TextView) findViewById(R.id.cmd_name)).setText(item.getName());
		findViewById(R.id.cmd_send).setEnabled(true);
	}

	/** Sends the chosen command unless a field is invalid; that one is named instead. */
	private void send() {
		StringBuilder parameter = new StringBuilder();
		// form.views, form.viewTypes and form.fields share indexes. Type 1 is a spinner or a radio
		// group: a spinner gives its selected position, a radio group its checked button's id.
		for (int i = 0; i < form.views.size(); i++) {
			View view = form.views.get(i);
			String value;
			if (form.viewTypes.get(i) == 1) {
				value = String.valueOf(view instanceof Spinner ? ((Spinner) view).getSelectedItemPosition()
						: ((RadioGroup) view).getCheckedRadioButtonId());
			} else {
				value = ((EditText) view).getText().toString().trim();
			}
			// Stops at the first invalid field and names it with the third "-"-separated part of
			// its field config.
			if (!form.isValid(form.fields[i], value)) {
				Toast.makeText(this, getString(R.string.command_field_invalid, form.fields[i].split("-")[2]),
						Toast.LENGTH_LONG).show();
				return;
			}
			// Values "1" and "30" become "1,30"; a form with no fields sends "".
			parameter.append(i == 0 ? "" : ",").append(value);
		}
		ApiRequest request = new ApiRequest(this, 1, true, "SendCommandByAPP");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("SN", "");
		params.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
		params.put("CommandType", chosen.getType());
		params.put("Model", 0);
		params.put("Paramter", parameter.toString());
		request.setCallback(this);
		request.execute(params);
	}

	private void endWait(int message) {
		handler.removeCallbacks(timeout);
		handler.removeCallbacks(poll);
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		Toast.makeText(this, message, 3000).show();
	}

	@Override
	public void onResponse(String method, int requestCode, String result) {
		if (requestCode == 1) {
			// SendCommandByAPP answers -1 to -4 for the failures shown; anything else should be
			// the new command's id.
			if (result.equals("-1")) {
				Toast.makeText(this, R.string.service_notbind, 3000).show();
			} else if (result.equals("-2")) {
				Toast.makeText(this, R.string.service_privalege_none, 3000).show();
			} else if (result.equals("-3")) {
				Toast.makeText(this, R.string.service_sendfailed, 3000).show();
			} else if (result.equals("-4")) {
				Toast.makeText(this, R.string.service_sendfailed4, 3000).show();
			} else {
				try {
					commandId = Integer.parseInt(result);
				} catch (NumberFormatException e) {
					Toast.makeText(this, R.string.service_updatefailed, 3000).show();
					return;
				}
				// The timeout is scheduled before the first poll, and poll.run() sends that poll
				// at once; retryCount 1 counts it.
				progressDialog = ProgressDialog.show(this, null, getString(R.string.commandsending), true, false);
				handler.postDelayed(timeout, 50000);
				retryCount = 1;
				poll.run();
			}
			return;
		}
		try {
			// Codes 0 and 2 answer JSON with a "state" field, where 0 means success.
			JSONObject json = new JSONObject(result);
			int state = json.getInt("state");
			if (requestCode == 0) {
				if (state == 0) {
					JSONArray arr = json.getJSONArray("arr");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject item = arr.getJSONObject(i);
						items.add(new CommandItem(item.getString("name"), item.getString("type"), item.getString("config")));
						adapter.add(item.getString("name"));
					}
				} else {
					Toast.makeText(this, R.string.service_updatefailed, 3000).show();
				}
			} else if (state == 0 && json.getInt("isResponse") == 0) {
				// No answer yet: ask again 5 seconds later, three times in all.
				if (retryCount < 3) {
					// retryCount goes from 1 to 2 to 3, so the third poll that still finds no
					// answer ends the wait, about 10 seconds after sending.
					retryCount++;
					handler.postDelayed(poll, 5000);
				} else {
					endWait(R.string.service_command_wait_response);
				}
			} else {
				// An answered command shows service_commandfb, state 2002 shows service_perm_none,
				// and any other state shows a failure.
				endWait(state == 0 ? R.string.service_commandfb
						: state == 2002 ? R.string.service_perm_none : R.string.service_updatefailed);
			}
		} catch (JSONException e) {
			// A failed call returns "", which fails parsing here. No next poll is scheduled then,
			// so the dialog stays until the 50-second timeout.
			Toast.makeText(this, R.string.service_updatefailed, 3000).show();
		}
	}
}
