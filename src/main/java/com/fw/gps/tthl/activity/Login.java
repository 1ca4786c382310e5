/*
 * Reads the name, password and login type from the form, sends them as a "Login" request and, in
 * the callback, copies the reply into AppSettings before opening the next screen. The entered
 * values are held in fields between onClick and onResponse because the reply does not carry the
 * name, password or type. A reply with a non-zero state, or JSON that cannot be read, leaves the
 * form open with a toast. A successful reply ends the activity with finish, so pressing back does
 * not return to the form.
 */
package com.fw.gps.tthl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.fw.gps.tthl.R;

import com.fw.gps.util.Application;

import api.AppSettings;
import api.ApiRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: logs in with an account (login type 0) or a device (type 1), stores the login in
 * AppSettings and opens Main for an account or Home for a device.
 */
public class Login extends Activity implements View.OnClickListener, ApiRequest.ResponseCallback {
	private EditText nameInput;
	private EditText passwordInput;
	private RadioGroup loginTypeGroup;
	private String name;
	private String password;
	private int loginType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		nameInput = (EditText) findViewById(R.id.login_name);
		passwordInput = (EditText) findViewById(R.id.login_password);
		loginTypeGroup = (RadioGroup) findViewById(R.id.login_type);
		findViewById(R.id.btn_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The name is trimmed, but the password is sent as typed, spaces included. Only an empty
		// name stops the request, so an empty password is still sent.
		name = nameInput.getText().toString().trim();
		password = passwordInput.getText().toString();
		if (name.length() == 0) {
			Toast.makeText(this, R.string.login_name_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// Any checked button other than login_device, or none at all (-1), counts as an account
		// login, type 0.
		loginType = loginTypeGroup.getCheckedRadioButtonId() == R.id.login_device ? 1 : 0;
		ApiRequest request = new ApiRequest(this, 0, true, "Login");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("Name", name);
		params.put("Pass", password);
		params.put("LoginType", loginType);
		request.setCallback(this);
		request.execute(params);
	}

	@Override
	public void onResponse(String method, int requestCode, String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.getInt("state") != 0) {
				Toast.makeText(this, R.string.login_refused, Toast.LENGTH_SHORT).show();
				return;
			}
			AppSettings settings = AppSettings.getInstance(this);
			settings.setLoginType(loginType);
			settings.setUserName(name);
			settings.setPassword(password);
			// getInt throws JSONException when a key is absent, so a success reply without userID
			// or role goes to the catch after the type, name and password are already stored.
			settings.setUserId(json.getInt("userID"));
			// The selected user starts as the logged-in user; Message and MileageCount query by
			// this id.
			settings.setSelectedUserId(json.getInt("userID"));
			settings.setRole(json.getInt("role"));
			// An account's device list, for the screens that read it before DeviceList loads it.
			if (json.has("arr")) {
				((Application) getApplication()).setDeviceList(json.getJSONArray("arr"), response);
			}
			// The account's first device, or the device logged in, is the current device.
			if (json.has("deviceID")) {
				// When deviceID is present, deviceName, model and icon must be present too, or the
				// catch is reached.
				settings.setDeviceId(json.getInt("deviceID"));
				settings.setDeviceName(json.getString("deviceName"));
				settings.setModel(json.getInt("model"));
				settings.setIcon(json.getInt("icon"));
			}
			// Type 0 opens Main, which is Home under its own class; type 1 opens Home.
			startActivity(new Intent(this, loginType == 0 ? Main.class : Home.class));
			finish();
		} catch (JSONException e) {
			Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
