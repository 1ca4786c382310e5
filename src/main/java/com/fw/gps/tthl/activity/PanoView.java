/*
 * Asks the server for the current device's last position and, once it arrives, points the Baidu
 * panorama view there. The request runs while the screen is already showing. onResponse is the
 * only place the panorama is set, so a refused or unreadable reply leaves the view empty with a
 * toast. The panorama view follows the activity's lifecycle: it is resumed after the activity and
 * paused and destroyed before it.
 */
package com.fw.gps.tthl.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.fw.gps.tthl.R;

import api.ApiRequest;
import api.AppSettings;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The street panorama at the current device's last position. GetTracking is asked for Baidu's
 * coordinates (BD-09), the ones the panorama view takes.
 */
public class PanoView extends Activity implements View.OnClickListener, ApiRequest.ResponseCallback {
	private PanoramaView panoramaView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pano_view);
		panoramaView = (PanoramaView) findViewById(R.id.pano_view);
		findViewById(R.id.btn_menu).setOnClickListener(this);
		ApiRequest apiRequest = new ApiRequest(this, 0, true, "GetTracking");
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
		parameters.put("Model", 0);
		parameters.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		parameters.put("MapType", "BaiDu");
		// The language code of the current locale, for example "en".
		parameters.put("Language", getResources().getConfiguration().locale.getLanguage());
		apiRequest.setCallback(this);
		apiRequest.execute(parameters);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onResponse(String method, int requestCode, String result) {
		try {
			JSONObject json = new JSONObject(result);
			if(json.getInt("state") == 0) {
				// setPanorama takes longitude first. The reply's lng and lat arrive as strings and
				// are parsed to doubles here.
				panoramaView.setPanorama(Double.parseDouble(json.getString("lng")), Double.parseDouble(json.getString("lat")));
			} else {
				Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		panoramaView.onResume();
	}

	@Override
	protected void onPause() {
		// The view's pause and destroy run before the activity's own, the reverse of the order in
		// onResume.
		panoramaView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the panorama view; the activity ends here, so the view is not touched again.
		panoramaView.destroy();
		super.onDestroy();
	}
}
