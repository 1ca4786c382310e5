/*
 * Sends an "UpdatePassword" request for the stored login, then saves the new password locally only
 * after the server accepts it. onClick serves both buttons: the menu button closes the screen, and
 * any other clicked view counts as save. The new password is held in a field between the click and
 * the reply, because the response does not return it. A refused or unreadable reply leaves the
 * screen open with a toast.
 */
package com.fw.gps.tthl.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.fw.gps.tthl.R;

import api.ApiRequest;
import api.AppSettings;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the password of the login, the account (login type 0) or the device (1): the old one,
 * the new one and the new one again. On success AppSettings keeps the new one.
 */
public class Password extends Activity implements View.OnClickListener, ApiRequest.ResponseCallback {
	private EditText oldInput, newInput, confirmInput;
	private String newPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password);
		oldInput = (EditText) findViewById(R.id.password_old);
		newInput = (EditText) findViewById(R.id.password_new);
		confirmInput = (EditText) findViewById(R.id.password_confirm);
		findViewById(R.id.btn_menu).setOnClickListener(this);
		findViewById(R.id.password_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_menu) {
			finish();
			return;
		}
		// There is no trimming, so the new and confirm texts must match character for character.
		// Two empty fields match and are sent.
		newPassword = newInput.getText().toString();
		if(!newPassword.equals(confirmInput.getText().toString())) {
			Toast.makeText(this, R.string.password_mismatch, Toast.LENGTH_SHORT).show();
			return;
		}
		AppSettings settings = AppSettings.getInstance(this);
		ApiRequest apiRequest = new ApiRequest(this, 0, true, "UpdatePassword");
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		// The old password is not checked here; the server judges it, and the result comes back
		// only as state.
		parameters.put("ID", settings.getLoginId());
		parameters.put("TypeID", settings.getLoginType());
		parameters.put("OldPass", oldInput.getText().toString());
		parameters.put("NewPass", newPassword);
		apiRequest.setCallback(this);
		apiRequest.execute(parameters);
	}

	@Override
	public void onResponse(String method, int requestCode, String result) {
		try {
			if(new JSONObject(result).getInt("state") == 0) {
				// Only an accepted change reaches AppSettings. On refusal or a bad reply, the
				// stored password stays as it was.
				AppSettings.getInstance(this).setPassword(newPassword);
				Toast.makeText(this, R.string.password_changed, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// On a non-zero state the screen stays open, so the fields can be corrected and
				// sent again.
				Toast.makeText(this, R.string.password_refused, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
