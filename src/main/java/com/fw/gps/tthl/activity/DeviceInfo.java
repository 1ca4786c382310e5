/*
 * Loads one device's details from the server into read-only text views and lets the user edit them
 * through parallel input fields and an icon radio group. onCreate hides the inputs, disables the
 * icon choices and sends the detail request. onResponse fills both the text views and the inputs
 * from the reply, and maps the numeric icon to a radio button. The edit button works on the
 * editing flag: its first press swaps in the inputs, and its next press sends the trimmed input
 * values and the current icon as an update. Only a successful update reply switches the screen
 * back to viewing and stores the icon in AppSettings.
 */
package com.fw.gps.tthl.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.tthl.R;

import api.ApiRequest;
import api.AppSettings;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one device's details and lets the user edit name, phone, user name, contact phone and
 * icon. The request code passed to onResponse is 0 for GetDeviceDetail, 1 for
 * UpdateDevice2.
 */
public class DeviceInfo extends Activity implements ApiRequest.ResponseCallback {

	/**
	 * Each input pairs with a text view above it, and one of each pair is shown at a time:
	 * onCreate hides the inputs, the edit button swaps them in, and a successful update swaps them
	 * back.
	 */
	EditText nameInput, phoneInput, userNameInput, cellPhoneInput;
	/**
	 * True from the first press of the edit button until a successful update, so it decides
	 * whether the next press enters edit mode or sends the update; a failed update leaves it true,
	 * so pressing again resends.
	 */
	private boolean editing;
	RadioGroup iconGroup;
	/**
	 * Icon code 1 to 5, set by the detail reply and by the radio group listener and sent unchanged
	 * in the update; it stays 0 if neither sets it.
	 */
	private int icon;
	TextView nameView, phoneView, userNameView, cellPhoneView, snView, expireTimeView, typeView, iccidView;

	/**
	 * Each of the five radio buttons is set on its own because enabling or disabling a ViewGroup
	 * does not pass down to its children.
	 */
	private void setEditable(boolean enabled) {
		iconGroup.setEnabled(enabled);
		findViewById(R.id.vehicle).setEnabled(enabled);
		findViewById(R.id.motorcycle).setEnabled(enabled);
		findViewById(R.id.pet).setEnabled(enabled);
		findViewById(R.id.package_item).setEnabled(enabled);
		findViewById(R.id.key).setEnabled(enabled);
	}

	@Override
	public void onResponse(String tag, int requestCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int state = jsonObject.getInt("state");
			// requestCode 0 is the detail request, anything else the update request
			if(requestCode == 0) {
				// State 0 is success; the inputs get the same values as the text views so that
				// edit mode starts from what the server sent.
				if(state == 0) {
					nameView.setText(jsonObject.getString("name"));
					snView.setText(jsonObject.getString("sn"));
					expireTimeView.setText(jsonObject.getString("hireExpireTime"));
					typeView.setText(jsonObject.getString("type"));
					phoneView.setText(jsonObject.getString("phone"));
					userNameView.setText(jsonObject.getString("userName"));
					cellPhoneView.setText(jsonObject.getString("cellPhone"));
					iccidView.setText(jsonObject.getString("iccid"));
					
					nameInput.setText(jsonObject.getString("name"));
					phoneInput.setText(jsonObject.getString("phone"));
					userNameInput.setText(jsonObject.getString("userName"));
					cellPhoneInput.setText(jsonObject.getString("cellPhone"));
					
					icon = jsonObject.getInt("icon");
					// Checking a button also fires the group listener, which writes the same code
					// back into icon; a code outside 1 to 5 checks nothing and leaves the
					// selection as it was.
					switch(icon) {
					case 1:
						iconGroup.check(R.id.vehicle);
						break;

					case 2:
						iconGroup.check(R.id.motorcycle);
						break;

					case 3:
						iconGroup.check(R.id.pet);
						break;

					case 4:
						iconGroup.check(R.id.package_item);
						break;

					case 5:
						iconGroup.check(R.id.key);
						break;
					}
				} else {
					// Any non-zero state on the detail request shows the hire-expired message,
					// whatever the code.
					Toast.makeText(this, R.string.hire_expired, Toast.LENGTH_LONG).show();
				}
			} else {
				// Only state 2005 counts as a successful update; the text views take the trimmed
				// input values directly rather than asking the server again.
				if(state == 2005) {
					nameView.setText(nameInput.getText().toString().trim());
					phoneView.setText(phoneInput.getText().toString().trim());
					userNameView.setText(userNameInput.getText().toString().trim());
					cellPhoneView.setText(cellPhoneInput.getText().toString().trim());
					
					nameView.setVisibility(View.VISIBLE);
					phoneView.setVisibility(View.VISIBLE);
					userNameView.setVisibility(View.VISIBLE);
					cellPhoneView.setVisibility(View.VISIBLE);
					nameInput.setVisibility(View.GONE);
					phoneInput.setVisibility(View.GONE);
					userNameInput.setVisibility(View.GONE);
					cellPhoneInput.setVisibility(View.GONE);
					
					Toast.makeText(this, R.string.update_to_server_success, 3000).show();
					ImageButton editButton = (ImageButton) findViewById(R.id.edit);
					editButton.setImageResource(R.drawable.edit_write);
					editing = false;
					
					setEditable(false);
					
					// The icon becomes the stored device icon only after the server has accepted
					// it.
					AppSettings.getInstance(this).setIcon(icon);
				} else
					Toast.makeText(this, R.string.update_to_server_failed, 3000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that is not JSON or lacks a key ends here, and the message depends on which
			// request it was; for a detail reply, the fields set before the missing key keep their
			// new values.
			Toast.makeText(this, requestCode == 0 ? R.string.request_failed : R.string.update_to_server_failed, 3000).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_info);

		findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nameView = (TextView) findViewById(R.id.name);
		phoneView = (TextView) findViewById(R.id.phone);
		userNameView = (TextView) findViewById(R.id.user_name); 
		cellPhoneView = (TextView) findViewById(R.id.contacts);
		// Tapping the ICCID copies it to the clipboard only when it is non-empty, so before the
		// detail reply fills it a tap does nothing.
		iccidView = (TextView) findViewById(R.id.iccid); iccidView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(iccidView.getText().toString().length() > 0) {
					ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clipboardManager.setText(iccidView.getText().toString());
					Toast.makeText(DeviceInfo.this, R.string.coppied, Toast.LENGTH_LONG).show();
				}
			}
		});
		snView = (TextView) findViewById(R.id.sn);
		expireTimeView = (TextView) findViewById(R.id.expire_time);
		typeView = (TextView) findViewById(R.id.type);
		nameInput = (EditText) findViewById(R.id.edit_name);
		phoneInput = (EditText) findViewById(R.id.edit_phone);
		userNameInput = (EditText) findViewById(R.id.edit_user_name);
		cellPhoneInput = (EditText) findViewById(R.id.edit_contacts);
		
		// Maps the checked radio button back to its icon code, the reverse of the switch in
		// onResponse; the two must agree for an unchanged icon to be sent back as it was received.
		iconGroup = (RadioGroup) findViewById(R.id.icon_group); iconGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.vehicle:
					icon = 1;
					break;

				case R.id.motorcycle:
					icon = 2;
					break;

				case R.id.pet:
					icon = 3;
					break;
				case R.id.package_item:
					icon = 4;
					break;
				case R.id.key:
					icon = 5;
					break;
				}
			}
		});
		// Icon choices start disabled; only the first press of the edit button enables them.
		setEditable(false);
		findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!editing) {
					nameView.setVisibility(View.GONE);
					phoneView.setVisibility(View.GONE);
					userNameView.setVisibility(View.GONE);
					cellPhoneView.setVisibility(View.GONE);
					
					nameInput.setVisibility(View.VISIBLE);
					phoneInput.setVisibility(View.VISIBLE);
					userNameInput.setVisibility(View.VISIBLE);
					cellPhoneInput.setVisibility(View.VISIBLE);
					setEditable(true);
					editing = true;
					
					ImageButton editButton = (ImageButton) findViewById(R.id.edit);
					editButton.setImageResource(R.drawable.done);
					
				} else {
					// Request code 1 marks this as the update in onResponse. The screen stays in
					// edit mode until the reply arrives, so another press before then sends
					// another update.
					ApiRequest apiRequest = new ApiRequest(DeviceInfo.this, 1, (String) getResources().getText(R.string.base_url), "UpdateDevice2");
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("DeviceID", AppSettings.getInstance(DeviceInfo.this).getDeviceId());
					parameters.put("DeviceName", nameInput.getText().toString().trim());
					parameters.put("PhoneNumbe", phoneInput.getText().toString().trim());
					parameters.put("CarUserName", userNameInput.getText().toString().trim());
					parameters.put("CellPhone", cellPhoneInput.getText().toString().trim());
					parameters.put("Icon", icon);
					apiRequest.setCallback(DeviceInfo.this);
					apiRequest.execute(parameters);
				}
			}
		});
		
		nameInput.setVisibility(View.GONE);
		phoneInput.setVisibility(View.GONE);
		userNameInput.setVisibility(View.GONE);
		cellPhoneInput.setVisibility(View.GONE);
		
		// The detail request uses requestCode 0, which onResponse reads as the detail reply.
		ApiRequest apiRequest = new ApiRequest(this, 0, (String) getResources().getText(R.string.base_url), "GetDeviceDetail");
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
		parameters.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		apiRequest.setCallback(this);
		apiRequest.execute(parameters);
	}
}
