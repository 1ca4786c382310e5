package com.fw.gps.tthl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.tthl.R;

import api.ApiRequest;
import api.AppSettings;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mileage report of a range, picked as DeviceHistory picks it: for the selected user's devices
 * (an account login) or the device logged in. The reply goes to MileageCountView as it is.
 */
public class MileageCount extends DeviceHistory implements ApiRequest.ResponseCallback {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.history_title)).setText(R.string.mileage_title);
		// The mileage query takes no such option, so its box is hidden.
		lbsBox.setVisibility(View.GONE);
	}

	/** ID and TypeID as GetWarnList takes them: a user id with type 0, a device id otherwise. */
	@Override
	protected void query(String start, String end) {
		AppSettings settings = AppSettings.getInstance(this);
		ApiRequest request = new ApiRequest(this, 0, true, "GetMileageReport");
		HashMap<String, Object> params = new HashMap<String, Object>();
		// An account asks for the selected user, who may not be the one logged in; a device asks
		// for itself.
		params.put("ID", settings.getLoginType() == 0 ? settings.getSelectedUserId() : settings.getDeviceId());
		params.put("TypeID", settings.getLoginType());
		params.put("StartTime", start);
		params.put("EndTime", end);
		params.put("TimeZones", settings.getTimeZone());
		request.setCallback(this);
		request.execute(params);
	}

	@Override
	public void onResponse(String method, int requestCode, String result) {
		try {
			if (new JSONObject(result).getInt("state") == 0) {
				Intent intent = new Intent(this, MileageCountView.class);
				// The whole reply goes as text; MileageCountView parses it again.
				intent.putExtra("reports", result);
				startActivity(intent);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached both on a refused reply and on one that is not JSON.
		Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
	}
}
