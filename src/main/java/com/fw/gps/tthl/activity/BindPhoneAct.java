/*
 * Binds a phone number in two steps. Get code sends the number to UpdateGAPhoneCheck, and a state
 * of 1 starts a 60-second countdown thread. That thread posts the seconds left to
 * countdownHandler, which relabels and locks the button until 0. Bind sends the ID and TypeID from
 * the launching intent, the phone and the code to UpdateGAPhone, and closes the screen on state 1.
 * The request ids 0 and 1 are what onResponse branches on, and onDestroy interrupts any running
 * countdown.
 */
package com.fw.gps.tthl.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fw.gps.tthl.R;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindPhoneAct extends Activity implements View.OnClickListener, ApiRequest.ResponseCallback {

	private ImageButton backButton;
	private EditText phoneInput;
	private EditText codeInput;
	private Button getCodeButton;
	private Button submitButton;
	/**
	 * Both ids are read from the intent in onCreate and default to 0 if the extra is absent.
	 */
	private int targetId;
	private int targetTypeId;
	JSONObject lastResponse;
	
	/**
	 * At most one countdown is kept: a new one interrupts the previous thread before replacing it.
	 */
	private Thread countdownThread = null;
	
	/**
	 * The handler is created on the main thread, so handleMessage runs there and may touch the
	 * button, which the countdown thread itself cannot. msg.what is the number of seconds left. 0
	 * ends the countdown, and -1 is sent to unlock the button after an unexpected reply.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            super.handleMessage(msg);	
            if (msg.what == -1 || msg.what == 0) {
            	getCodeButton.setText(R.string.get_captcha);
            	getCodeButton.setTextColor(Color.WHITE);
            	getCodeButton.setBackgroundResource(R.drawable.border_button_enable);
            	getCodeButton.setEnabled(true);
            } else {
            	getCodeButton.setText(getResources().getString(R.string.get_captcha_again) + msg.what + "s");
            	getCodeButton.setTextColor(Color.rgb(155, 155, 155));
    			getCodeButton.setBackgroundResource(R.drawable.border_button_disable);
    			getCodeButton.setEnabled(false);
            }
		}
	};
	
	@Override
	public void onResponse(String api, int id, String json) {
		try {
			if(id == 0) {
				JSONObject objectJs = new JSONObject(json);
				lastResponse = objectJs;
				int state = objectJs.getInt("state");
				if(state == 1) {
					if(countdownThread != null) {
						countdownThread.interrupt();
					}
					
					countdownThread = new Thread(new Runnable(){
		                @Override
		                public void run() {
		                    // i is decremented before each send, so messages run 59, 58 … 0, one
		                    // per second. The 0 that unlocks the button arrives about 59 seconds
		                    // after the start.
		                    int i = 60;
		                    while (i > 0) {
		                        i --;
		                        try {
		                            countdownHandler.sendEmptyMessage(i);
		                            Thread.sleep(1000);
		                        } catch (InterruptedException e) {
		                            // An interrupt during sleep ends the loop without sending 0.
		                            // When a new countdown replaces this one, its own 59 follows
		                            // at once.
		                            e.printStackTrace();
		                            break;
		                        }
		                    }
		                }
		            });
					countdownThread.start();
					Toast.makeText(this, R.string.captcha_sent, Toast.LENGTH_LONG).show();
				} else if(state == -1){
					Toast.makeText(this, R.string.phone_number_existed, Toast.LENGTH_LONG).show();
				} else if(state == 0) {
					Toast.makeText(this, R.string.function_not_opened, Toast.LENGTH_LONG).show();
				} else {
					// Any state other than 1, -1 or 0 sends -1 to the handler, which restores the
					// button to its enabled get-code look.
					countdownHandler.sendEmptyMessage(-1);
				}
			} else if(id == 1) {
				JSONObject objectJs = new JSONObject(json);
				lastResponse = objectJs;
				int state = objectJs.getInt("state");
				if(state == 1) {
					Toast.makeText(this, R.string.bind_phone_success, Toast.LENGTH_LONG).show();
					finish();
				} else if(state == -1){
					Toast.makeText(this, R.string.phone_number_not_belongs, Toast.LENGTH_LONG).show();
				} else if(state == -3){
					Toast.makeText(this, R.string.cannot_bind_phone_number, Toast.LENGTH_LONG).show();
				} else if(state == -4) {
					Toast.makeText(this, R.string.phone_number_already_used, Toast.LENGTH_LONG).show();
				} else if(state == 0) {
					// A state not listed here, such as -2, shows nothing and leaves the screen
					// open.
					Toast.makeText(this, R.string.bind_phone_failed, Toast.LENGTH_LONG).show();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.bind_back:
			finish();
			break;
		case R.id.id_getcode:
			// Only emptiness after trimming is checked, and the phone_number text is shown as the
			// prompt.
			if(TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
				Toast.makeText(this, getResources().getString(R.string.phone_number), Toast.LENGTH_SHORT).show();
				break;
			}
			ApiRequest api = new ApiRequest(BindPhoneAct.this, 0,
					(String) getResources().getText(R.string.loading), "UpdateGAPhoneCheck");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("PhoneNumber", phoneInput.getText().toString());
			api.setCallback(this);
			api.execute(params);
			break;
		case R.id.id_binding:
			// Binding needs both a phone and a code. Each is trimmed before the check and before
			// being sent.
			if(TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
				Toast.makeText(this, getResources().getString(R.string.phone_number), Toast.LENGTH_SHORT).show();
				break;
			}
			if(TextUtils.isEmpty(codeInput.getText().toString().trim())) {
				Toast.makeText(this, getResources().getString(R.string.captcha_hint), Toast.LENGTH_SHORT).show();
				break;
			}
			ApiRequest api1 = new ApiRequest(BindPhoneAct.this, 1,
					(String) getResources().getText(R.string.loading), "UpdateGAPhone");
			Map<String, Object> params1 = new HashMap<String, Object>();
			params1.put("ID", targetId);
			params1.put("TypeID", targetTypeId);
			params1.put("PhoneNumber", phoneInput.getText().toString().trim());
			params1.put("checkNumber", codeInput.getText().toString().trim());
			api1.setCallback(this);
			api1.execute(params1);
			break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_phone_act);
		
		backButton = (ImageButton) findViewById(R.id.bind_back);
		phoneInput = (EditText) findViewById(R.id.id_phone);
		codeInput = (EditText) findViewById(R.id.id_code);
		getCodeButton = (Button) findViewById(R.id.id_getcode);
		submitButton = (Button) findViewById(R.id.id_binding);
		
		backButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		targetId = getIntent().getIntExtra("ID", 0);
		targetTypeId = getIntent().getIntExtra("TypeID", 0);
	}

	@Override
	protected void onDestroy() {
		// Interrupting stops the thread at its next sleep, so it posts at most one more message
		// after the screen closes.
		if(countdownThread != null) {
			countdownThread.interrupt();
		}
		super.onDestroy();
	}
}
