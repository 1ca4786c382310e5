/*
 * Shows the title and entry buttons of the post-login hub and starts the matching screen on each
 * tap. onCreate reads the login type from AppSettings once. Type 0, an account, titles the screen
 * with the user name and shows the user-info and device-list entries. Any other type titles it
 * with the device name and hides them. onClick reads AppSettings again on each tap, so the
 * bind-phone entry passes whatever login is stored at that moment.
 */
package com.fw.gps.tthl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fw.gps.tthl.R;

import api.AppSettings;

/**
 * The hub a login lands on: the entries to the screens nothing else opens. Main is this screen
 * for an account; the account-only entries show there.
 */
public class Home extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since requesting a window feature after the content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		AppSettings settings = AppSettings.getInstance(this);
		boolean account = settings.getLoginType() == 0;
		((TextView) findViewById(R.id.home_title)).setText(account ? settings.getUserName() : settings.getDeviceName());
		findViewById(R.id.home_tracking).setOnClickListener(this);
		// GONE takes the row out of the layout, so the other entries close up instead of leaving a
		// gap.
		findViewById(R.id.home_user_info).setVisibility(account ? View.VISIBLE : View.GONE);
		findViewById(R.id.home_user_info).setOnClickListener(this);
		findViewById(R.id.home_bind_phone).setOnClickListener(this);
		findViewById(R.id.home_device_list).setVisibility(account ? View.VISIBLE : View.GONE);
		findViewById(R.id.home_device_list).setOnClickListener(this);
		findViewById(R.id.home_voice_comm).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		AppSettings settings = AppSettings.getInstance(this);
		// A clicked id with no case here does nothing.
		switch (view.getId()) {
		case R.id.home_tracking:
			startActivity(new Intent(this, DeviceTracking.class));
			break;
		case R.id.home_user_info:
			startActivity(new Intent(this, UserInfo.class));
			break;
		case R.id.home_bind_phone:
			// The phone is bound to what logged in: the account, or the device.
			Intent intent = new Intent(this, BindPhoneAct.class);
			intent.putExtra("ID", settings.getLoginId());
			intent.putExtra("TypeID", settings.getLoginType());
			startActivity(intent);
			break;
		case R.id.home_device_list:
			startActivity(new Intent(this, DeviceList.class));
			break;
		case R.id.home_voice_comm:
			startActivity(new Intent(this, VoiceComm.class));
			break;
		}
	}
}
