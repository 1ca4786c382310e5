/*
 * Lets the user switch a master alarm flag and two sub-alarm flags, all loaded from AppSettings.
 * Unchecking the master box clears and locks the other two. Save posts the three flags as a
 * dash-joined WarnStr to the SetWarn call. Only when the reply's state is 0 are the box states
 * written back to AppSettings.
 */
package com.fw.gps.tthl.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.fw.gps.tthl.R;

import api.AppSettings;
import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSet extends Activity implements
		CompoundButton.OnCheckedChangeListener, ApiRequest.ResponseCallback {

	/**
	 * The master box. Its checked state alone decides whether firstCheck and secondCheck can be
	 * used.
	 */
	CheckBox enableCheck;
	CheckBox firstCheck;
	CheckBox secondCheck;

	private void submitWarn() {

		ApiRequest api = new ApiRequest(AlarmSet.this, 1,
				(String) getResources().getText(R.string.loading), "SetWarn");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ID", AppSettings.getInstance(AlarmSet.this).getLoginId());
		params.put("TypeID", AppSettings.getInstance(AlarmSet.this).getLoginType());
		// The three box flags come first, then ten fixed 1s, for 13 fields in all. With master and
		// second checked and first unchecked it reads 1-0-1-1-1-1-1-1-1-1-1-1-1.
		params.put("WarnStr", (enableCheck.isChecked() ? "1" : "0") + "-" + 
				(firstCheck.isChecked() ? "1" : "0") + "-" +
				(secondCheck.isChecked() ? "1" : "0") + "-1-1-1-1-1-1-1-1-1-1");
		api.setCallback(this);
		api.execute(params);
	}

	@Override
	public void onResponse(String api, int id, String json) {
		try {
			JSONObject objectJs = new JSONObject(json);
			if (objectJs.getInt("state") == 0) {
				// Local flags change only after the server accepts the call. They take the boxes'
				// state at the moment the reply arrives.
				AppSettings.getInstance(AlarmSet.this).setWarnStr("0000");
				AppSettings.getInstance(AlarmSet.this).setAlarmEnabled(enableCheck.isChecked());
				AppSettings.getInstance(AlarmSet.this).setFirstAlarmEnabled(firstCheck.isChecked());
				AppSettings.getInstance(AlarmSet.this).setSecondAlarmEnabled(secondCheck.isChecked());
				
				Toast.makeText(this,
					R.string.service_updatewarn_success, 3000)
					.show();
			} else {
				Toast.makeText(this, R.string.service_updatefailed, 3000)
						.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// This listener is registered on all three boxes but reads only the master. Clearing the
		// sub boxes fires it again for them, and that second call just repeats the same disabling.
		if (!enableCheck.isChecked()) {
			firstCheck.setChecked(false);
			secondCheck.setChecked(false);

			firstCheck.setEnabled(false);
			secondCheck.setEnabled(false);
		} else {
			firstCheck.setEnabled(true);
			secondCheck.setEnabled(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarmset);
		
		this.findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlarmSet.this.finish();
			}
			
		});
		
		this.findViewById(R.id.id_savebutton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitWarn();
			}
			
		});
		

		enableCheck = (CheckBox) this.findViewById(R.id.id_enablebox);
		firstCheck = (CheckBox) this.findViewById(R.id.id_firstbox);
		secondCheck = (CheckBox) this.findViewById(R.id.id_secondbox);

		enableCheck.setChecked(AppSettings.getInstance(AlarmSet.this).isAlarmEnabled());
		firstCheck.setChecked(AppSettings.getInstance(AlarmSet.this).isFirstAlarmEnabled());
		secondCheck.setChecked(AppSettings.getInstance(AlarmSet.this).isSecondAlarmEnabled());
		
		// This is the same gating as onCheckedChanged, done inline because the listeners are
		// attached only below. The setChecked calls above therefore do not trigger them.
		if (!enableCheck.isChecked()) {
			firstCheck.setChecked(false);
			secondCheck.setChecked(false);

			firstCheck.setEnabled(false);
			secondCheck.setEnabled(false);
		}

		enableCheck.setOnCheckedChangeListener(this);
		firstCheck.setOnCheckedChangeListener(this);
		secondCheck.setOnCheckedChangeListener(this);
	}
}
