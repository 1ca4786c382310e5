/*
 * Shows a device's warnings in a list. The list is filled from the "arr" array of the GetWarnList
 * reply, sent with request code 0, and shows an empty view when there are no rows. loadWarnings()
 * picks the device from the "deviceId" extra or the stored current device. The protected
 * two-argument loadWarnings lets a subclass ask for another id and type.
 */
package com.fw.gps.tthl.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.tthl.R;
import com.fw.gps.util.JsonRowAdapter;

import api.AppSettings;
import api.ApiRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The warnings of one device from GetWarnList: the device of the extra "deviceId" (a warning
 * notification of Alert passes it), else the current device. Message lists those of the account.
 */
public class DeviceMessage extends Activity implements ApiRequest.ResponseCallback {
	/**
	 * optString fills a missing field with "" rather than failing the row.
	 */
	private JsonRowAdapter adapter = new JsonRowAdapter(R.layout.device_message_item) {
		@Override
		protected void bind(View row, JSONObject warning) {
			((TextView) row.findViewById(R.id.warn_device)).setText(warning.optString("deviceName"));
			((TextView) row.findViewById(R.id.warn_text)).setText(warning.optString("warnTxt"));
			((TextView) row.findViewById(R.id.warn_time)).setText(warning.optString("warnTime"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_message);
		findViewById(R.id.warn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.warn_list);
		listView.setEmptyView(findViewById(R.id.warn_empty));
		listView.setAdapter(adapter);
		loadWarnings();
	}

	protected void loadWarnings() {
		// Type 1 asks for a device's warnings.
		loadWarnings(getIntent().getIntExtra("deviceId", AppSettings.getInstance(this).getDeviceId()), 1);
	}

	/** ID and TypeID as GetNewWarn sends them: a user id with type 0, a device id otherwise. */
	protected void loadWarnings(int id, int typeId) {
		ApiRequest request = new ApiRequest(this, 0, true, "GetWarnList");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ID", id);
		params.put("TypeID", typeId);
		params.put("PageNo", 1);
		// Only the first page is asked for, with at most 100 warnings.
		params.put("PageCount", 100);
		params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		request.setCallback(this);
		request.execute(params);
	}

	@Override
	public void onResponse(String method, int requestCode, String result) {
		try {
			JSONObject json = new JSONObject(result);
			// Any reply whose state is not 0 shows request_failed and leaves the list as it was.
			if (requestCode == 0 && json.getInt("state") == 0) {
				adapter.setRows(json.getJSONArray("arr"));
			} else {
				Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// A failed call returns "", which lands here and is only printed, with no toast.
			e.printStackTrace();
		}
	}
}
