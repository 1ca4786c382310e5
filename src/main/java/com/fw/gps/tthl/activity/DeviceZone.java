/*
 * Lists the current device's geofences and lets the user add, edit or delete them. Request code 0
 * loads the list with GetGeofence, and code 1 deletes one with DelGeofence. A successful delete
 * reloads the list through loadGeofences. DeviceZonePoint is opened for adding or editing, and
 * onActivityResult reloads only when it returns result 1. The adapter's rows are the geofence JSON
 * objects, so a row position gives the geofence to edit or delete.
 */
package com.fw.gps.tthl.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
 * The current device's geofences from GetGeofence. Add opens DeviceZonePoint empty, a row opens it
 * on that geofence; the list reloads when it saved (result 1). A long press deletes the geofence
 * with DelGeofence, once confirmed.
 */
public class DeviceZone extends Activity implements ApiRequest.ResponseCallback {
	/**
	 * The radius is formatted into the zone_radius string as the service sent it.
	 */
	private JsonRowAdapter adapter = new JsonRowAdapter(R.layout.device_zone_item) {
		@Override
		protected void bind(View row, JSONObject geofence) {
			((TextView) row.findViewById(R.id.zone_name)).setText(geofence.optString("geofenceName"));
			((TextView) row.findViewById(R.id.zone_radius)).setText(getString(R.string.zone_radius, geofence.optString("radius")));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_zone);
		findViewById(R.id.zone_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.zone_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceZone.this, DeviceZonePoint.class);
				intent.putExtra("New", true);
				// Only the result code is checked on return, so the request code 0 is not
				// compared.
				startActivityForResult(intent, 0);
			}
		});
		ListView listView = findViewById(R.id.zone_list);
		listView.setEmptyView(findViewById(R.id.zone_empty));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// lat, lng and radius are passed on as strings, just as the reply held them; id is
				// the geofenceID, or 0 if the row has none.
				JSONObject geofence = adapter.getItem(position);
				Intent intent = new Intent(DeviceZone.this, DeviceZonePoint.class);
				intent.putExtra("New", false);
				intent.putExtra("lat", geofence.optString("lat"));
				intent.putExtra("lng", geofence.optString("lng"));
				intent.putExtra("id", geofence.optInt("geofenceID"));
				intent.putExtra("name", geofence.optString("geofenceName"));
				intent.putExtra("radius", geofence.optString("radius"));
				startActivityForResult(intent, 0);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Returning true below consumes the long press, so a row click does not follow.
				new AlertDialog.Builder(DeviceZone.this).setTitle(R.string.system_prompt)
						.setMessage(R.string.zone_confirm_delete)
						.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ApiRequest request = new ApiRequest(DeviceZone.this, 1, true, "DelGeofence");
								HashMap<String, Object> params = new HashMap<String, Object>();
								params.put("DeviceID", AppSettings.getInstance(DeviceZone.this).getDeviceId());
								// The row is read when OK is pressed, using the position captured
								// at the long press.
								params.put("GeofenceID", adapter.getItem(position).optInt("geofenceID"));
								request.setCallback(DeviceZone.this);
								request.execute(params);
							}
						}).setNegativeButton(R.string.btn_cancel, null).show();
				return true;
			}
		});
		loadGeofences();
	}

	private void loadGeofences() {
		ApiRequest request = new ApiRequest(this, 0, true, "GetGeofence");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
		request.setCallback(this);
		request.execute(params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancelled edit, leaves the list unchanged.
		if (resultCode == 1) {
			loadGeofences();
		}
	}

	@Override
	public void onResponse(String method, int requestCode, String result) {
		try {
			JSONObject json = new JSONObject(result);
			// A list reply replaces all rows; a successful delete triggers a fresh load instead of
			// removing the row locally.
			if (requestCode == 0 && json.getInt("state") == 0) {
				adapter.setRows(json.getJSONArray("arr"));
			} else if (requestCode == 1 && json.getInt("state") == 0) {
				loadGeofences();
			} else {
				// Failed deletes and failed loads get different messages.
				Toast.makeText(this, requestCode == 1 ? R.string.delete_fail : R.string.request_failed, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// A failed call returns "", which fails parsing and shows request_failed even for a
			// delete.
			Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
