package com.fw.gps.tthl.activity;

import android.widget.TextView;

import com.fw.gps.tthl.R;

import api.AppSettings;

/**
 * The warnings of the account: those of the selected user's devices, as DeviceMessage lists a
 * device's.
 */
public class Message extends DeviceMessage {
	@Override
	protected void loadWarnings() {
		((TextView) findViewById(R.id.warn_title)).setText(R.string.message_title);
		// Always the selected user with type 0, whatever the login type.
		loadWarnings(AppSettings.getInstance(this).getSelectedUserId(), 0);
	}
}
