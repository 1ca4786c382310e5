/*
 * Shows a list of device settings, sends the chosen setting to the device through the server, and
 * then follows the command until the device answers. onCreate builds nine row labels, whose
 * positions are the case numbers of showCommandDialog, and loads the current values with
 * GetDeviceSetInfo. A confirmed dialog calls sendCommand, and onResponse branches on the request
 * type. For type 1 it stores the staged value, shows a spinner, starts a 50 s timeout and polls
 * GetResponse through requestHandler until the device answers, the retries run out or the server
 * reports an error. All replies arrive through the one onResponse callback, so pendingCommand and
 * commandId track one command at a time.
 */
package com.fw.gps.tthl.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.tthl.R;
import com.fw.gps.util.Application;

import api.AppSettings;
import api.ApiRequest;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends Activity implements ApiRequest.ResponseCallback {
private ListView listView;

private SettingAdapter adapter;

/**
 * Row titles in display order. A row's index is the case that showCommandDialog runs, so
 * reordering labels changes which dialog each row opens.
 */
private List<String> labels;
/**
 * Last known settings. requestDeviceInfo loads them, and onResponse overwrites them once the
 * server accepts a command that changes them.
 */
private String sos1;
private String sos2;
private String sos3;
private String centerPhone;
/**
 * Position in the work mode spinner: 0 normal, 1 power saving, 2 deep sleep, following that
 * spinner's array. It stays 0 when the server sends an empty value.
 */
private int uploadTime=0;

/**
 * Spinner positions for the off/on choices of the ZD and AA dialogs, 0 for off and 1 for on.
 */
private int zdMode;
private int aaMode;

/**
 * Values staged by a dialog's OK button. onResponse copies them into the live fields only when the
 * server returns a command id, so a refused command leaves the shown values unchanged.
 */
private String pendingSos1;
private String pendingSos2;
private String pendingSos3;

private String pendingCenterPhone;
private int pendingUploadTime=0;
private int pendingZdMode;
private int pendingAaMode;
/**
 * Type code of the last command sent, which tells onResponse which staged value to commit. Every
 * send overwrites it, so only the latest send is tracked.
 */
private String pendingCommand;
/**
 * Non-null exactly while the sending spinner is shown. The timeout runnable uses this to tell
 * whether the command is still pending.
 */
private ProgressDialog progressDialog;
private Map<String,Integer> iconByLabel;
/**
 * One timeout per polled command. A new command removes the old timeout before it posts its own.
 */
Handler timeoutHandler=new Handler();
/**
 * Number of GetResponse polls that found no answer yet for the current command. It is reset to 0
 * for each accepted command.
 */
private int retryCount;
/**
 * Id that the server returned for the accepted command, sent with each GetResponse poll.
 */
private int commandId;
/**
 * Device model, taken from the matching entry of the device list or from stored settings. It keeps
 * 71 when no list entry matches.
 */
private int deviceModel=71;

/**
 * Creates and shows a non-cancelable spinner. Posting through a Handler runs this on the looper of
 * the thread that created the activity.
 */
private Handler showProgressHandler=new Handler(){
	public void handleMessage(Message msg){
		try {
		 super.handleMessage(msg);		
		progressDialog=new ProgressDialog(Setting.this);
		progressDialog.setMessage(Setting.this.getResources().getString(R.string.command_sending));
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();			
		}
	}
};


/**
 * Dismisses the spinner and clears progressDialog, so the timeout runnable sees the command as
 * finished. A second message does nothing.
 */
private Handler hideProgressHandler=new Handler(){
	public void handleMessage(Message msg){
		try {
		 super.handleMessage(msg);		
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
		} catch (Exception e) {
			e.printStackTrace();			
		}
	}
};

/**
 * Each message sends one GetResponse poll for commandId. onResponse schedules the next poll after
 * each unanswered reply.
 */
private Handler requestHandler=new Handler(){
	public void handleMessage(Message msg){
		try {
		 super.handleMessage(msg);
		
		
		
		// Type 2 matches the GetResponse branch of onResponse.
		ApiRequest request= new ApiRequest(Setting.this,2,false,"GetResponse");
		HashMap<String,Object> params=new HashMap<String,Object>();
		params.put("CommandID",commandId);
		params.put("TimeZones",AppSettings.getInstance(Setting.this).getTimeZone());	
		
		request.setCallback(Setting.this);
		request.execute(params);
		} catch (Exception e) {
			e.printStackTrace();			
		}
	}
};

/**
 * Maps each displayed label text to its icon. getView unboxes the looked-up value, so every label
 * added in onCreate needs an entry here, or drawing that row throws a NullPointerException.
 */
private void fillIconMap(){
	iconByLabel=new HashMap<String,Integer>();
	iconByLabel.put(getResources().getString(R.string.center_number), R.drawable.centernumber_icon);
	iconByLabel.put(getResources().getString(R.string.center_phone), R.drawable.center_number_icon);
	iconByLabel.put(getResources().getString(R.string.family_number), R.drawable.family_number_icon);
	iconByLabel.put(getResources().getString(R.string.work_mode), R.drawable.work_pattern_icon);
	iconByLabel.put(getResources().getString(R.string.call_center_number), R.drawable.callcenternumber_icon);
	iconByLabel.put(getResources().getString(R.string.shutdown), R.drawable.shutdown_icon);
	iconByLabel.put(getResources().getString(R.string.device_info), R.drawable.deviceinfo_icon);
	iconByLabel.put(getResources().getString(R.string.password), R.drawable.change_password_icon);
	iconByLabel.put(getResources().getString(R.string.whitelist), R.drawable.whitelist_icon);
	iconByLabel.put(getResources().getString(R.string.remove_alert), R.drawable.removealert_icon);
	iconByLabel.put(getResources().getString(R.string.language_time_zone), R.drawable.languageandtimezone_icon);
	iconByLabel.put(getResources().getString(R.string.monitor_number), R.drawable.monitor_number_icon);
	iconByLabel.put(getResources().getString(R.string.restart), R.drawable.boot_time_icon);
	iconByLabel.put(getResources().getString(R.string.alarm_vibration), R.drawable.alarmvibration_icon);
	iconByLabel.put(getResources().getString(R.string.alarm_displacement), R.drawable.alarmdisplacement_icon);
}

/**
 * Loads the current settings. The reply arrives in onResponse as type 0 and refills the fields
 * that the dialogs use as defaults. It is also called after a device answers a command, so the
 * fields then show the device's values.
 */
private void requestDeviceInfo(){
	ApiRequest request=new ApiRequest(this,0,(String)getResources().getText(R.string.getting_data),"GetDeviceSetInfo");
	HashMap<String,Object> params=new HashMap<String,Object>();
	params.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
	request.setCallback(this);
	request.execute(params);
}

/**
 * Sends a command through the server and remembers its type in pendingCommand for onResponse. With
 * requestType 1, onResponse polls for the device's answer; with 10, it only reports whether the
 * server accepted the command.
 */
private void sendCommand(String type,String parameter,int requestType){
	pendingCommand=type;
	ApiRequest request=new ApiRequest(this,requestType,true,"SendCommandByAPP");
	HashMap<String,Object> params=new HashMap<String,Object>();
	params.put("SN", "");
	params.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
	params.put("CommandType", type);
	params.put("Model", 0);
	params.put("Paramter", parameter);
	request.setCallback(this);
	request.execute(params);
}

/**
 * Sends one text message from the phone itself, with no sent or delivery callbacks, so the outcome
 * is not reported.
 */
private void sendSms(String phone,String sms){
	SmsManager smsManager =SmsManager.getDefault();
	smsManager.sendTextMessage(phone, null, sms, null, null);
}
/**
 * Opens the action for list row type. Cases 0 to 3 send with type 1 and are polled; 4 and 5 send
 * with type 10 and only report acceptance; 6 texts a number directly; 7 and 8 open other screens.
 * An index with no case does nothing.
 */
private void showCommandDialog(int type){
	switch(type){
	case 0:
		//upload time
		

		LinearLayout ll= new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		// The selected position, not the text, is sent as the WKMD parameter; for example,
		// choosing the second entry sends "1".
		String[] uploadTimeArray={getResources().getString(R.string.work_mode_normal),getResources().getString(R.string.work_mode_power_saving),getResources().getString(R.string.work_mode_deep_sleep)};		
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,uploadTimeArray);
		final Spinner spinner=new Spinner(this);
		spinner.setAdapter(adapter);
		spinner.setSelection(uploadTime);
		ll.addView(spinner);	
	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(labels.get(type))
				.setView(ll)
				.setNegativeButton(getString(R.string.btn_cancel),
			        new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            dialog.dismiss();
			            }
		        })	
				.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            // Staged here and committed in onResponse only after the server accepts
			            // the command.
			            pendingUploadTime=spinner.getSelectedItemPosition();
			            sendCommand("WKMD",String.valueOf(pendingUploadTime),1);
			            
			            

			            }
		        });
		builder.create();
		builder.show();

		break;
	case 1:
		//center phone
		

		 ll= new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		final EditText edt=new EditText(this);

		edt.setHint(getResources().getString(R.string.center_number));
		edt.setFocusable(true);
		edt.setInputType(InputType.TYPE_CLASS_PHONE);
		// Prefilled with the last loaded value. The entered text is sent as is, with no check for
		// an empty entry.
		edt.setText(centerPhone);
		ll.addView(edt);		
		builder = new AlertDialog.Builder(this);
		builder.setTitle(labels.get(type))
				.setView(ll)
				.setNegativeButton(getString(R.string.btn_cancel),
			        new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            dialog.dismiss();
			            }
		        })	
				.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            pendingCenterPhone=edt.getText().toString();
			            sendCommand("UR",pendingCenterPhone,1);
			            }
		        });
		builder.create();
		builder.show();		

		break;
	case 2:
		//ZD
		 ll= new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		// Position 0 is off and 1 is on, and that position becomes the ZD parameter.
		String[] zdArray={getResources().getString(R.string.off),getResources().getString(R.string.on)};		
		ArrayAdapter<String> adapter2=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,zdArray);
		final Spinner spinner2=new Spinner(this);
		spinner2.setAdapter(adapter2);
		spinner2.setSelection(zdMode);
		ll.addView(spinner2);		
	
		builder = new AlertDialog.Builder(this);
		builder.setTitle(labels.get(type))
				.setView(ll)
				.setNegativeButton(getString(R.string.btn_cancel),
			        new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            dialog.dismiss();
			            }
		        })	
				.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            pendingZdMode=spinner2.getSelectedItemPosition();
			            sendCommand("ZD",String.valueOf(pendingZdMode),1);
			            }
		        });
		builder.create();
		builder.show();
		break;
	case 3:
		//AA
		

		 ll= new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		String[] aaArray={getResources().getString(R.string.off),getResources().getString(R.string.on)};		
		ArrayAdapter<String> adapter3=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,aaArray);
		final Spinner spinner3=new Spinner(this);
		spinner3.setAdapter(adapter3);
		// Opens on the last loaded AA value, and the chosen position is sent as the AA parameter.
		spinner3.setSelection(aaMode);
		ll.addView(spinner3);		
	
		builder = new AlertDialog.Builder(this);
		builder.setTitle(labels.get(type))
				.setView(ll)
				.setNegativeButton(getString(R.string.btn_cancel),
			        new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            dialog.dismiss();
			            }
		        })	
				.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            pendingAaMode=spinner3.getSelectedItemPosition();
			            sendCommand("AA",String.valueOf(pendingAaMode),1);
			            
			            

			            }
		        });
		builder.create();
		builder.show();
		
		break;
	case 4:
		//CQ command
		

		 ll= new LinearLayout(this);
		// Cases 4 and 5 show an empty view, so these dialogs only ask for confirmation.
		ll.setOrientation(LinearLayout.VERTICAL);


		builder = new AlertDialog.Builder(this);
		builder.setTitle(labels.get(type))
				.setView(ll)
				.setNegativeButton(getString(R.string.btn_cancel),
			        new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            dialog.dismiss();
			            }
		        })	
				.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            // Type 10 skips polling, so the resulting toast only says that the server
			            // took the command.
			            sendCommand("CQ","",10);
			            }
		        });
		builder.create();
		builder.show();		

		break;
	case 5:
		//shutdown


		 ll= new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);


		builder = new AlertDialog.Builder(this);
		builder.setTitle(labels.get(type))
				.setView(ll)
				.setNegativeButton(getString(R.string.btn_cancel),
			        new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            dialog.dismiss();
			            }
		        })	
				.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            sendCommand("OFF","",10);
			            }
		        });
		builder.create();
		builder.show();

		 break;
	case 6:
		//send the "LMT,0#" SMS to the entered phone number


		 ll= new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		final EditText edt3=new EditText(this);

		edt3.setHint(R.string.sms_phone_hint);
		edt3.setFocusable(true);
		edt3.setInputType(InputType.TYPE_CLASS_PHONE);
		// Prefilled with the number saved the last time this dialog was confirmed with a non-blank
		// entry.
		edt3.setText(AppSettings.getInstance(this).getSmsPhone());
		ll.addView(edt3);		
	
		builder = new AlertDialog.Builder(this);
		builder.setTitle(labels.get(type))
				.setView(ll)
				.setNegativeButton(getString(R.string.btn_cancel),
			        new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            dialog.dismiss();
			            }
		        })	
				.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            // The trimmed number is saved before the message is sent. A blank entry
			            // reopens this dialog instead of sending.
			            if(edt3.getText().toString().trim().length()>0){
			            	
			            	AppSettings.getInstance(Setting.this).setSmsPhone(edt3.getText().toString().trim());
			            	sendSms(edt3.getText().toString().trim(),"LMT,0#");
			            }
			            else{
			            	showCommandDialog(type);			            	
			            }
			            
			            }
		        });
		builder.create();
		builder.show();
		  break;
	case 7:
		//device info

		Intent intent7 = new Intent();
		intent7.setClass(Setting.this, DeviceInfo.class);
		startActivity(intent7);

		break;
	case 8:
		//password

		 Intent intent8 = new Intent();
		intent8.setClass(Setting.this, Password.class);
		startActivity(intent8);

		 break;
	}
}
/**
 * Builds each list row from labels, reusing a recycled row view when the list passes one in.
 */
private class SettingAdapter extends BaseAdapter {

	private Context context;

	public SettingAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return labels.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, because the click listener works only with the index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout layout;
		if (convertView == null) {
			layout = (RelativeLayout) LayoutInflater.from(context).inflate(
					R.layout.setting_row, parent, false);
		} else {
			layout = (RelativeLayout) convertView;
		}
		ImageView imageView=(ImageView)layout.findViewById(R.id.iconId);
		
		System.out.println(labels.get(position)+ "     " +iconByLabel.get(labels.get(position)));
		
		// A label missing from iconByLabel unboxes null here and throws.
		imageView.setImageResource(iconByLabel.get(labels.get(position)));
		TextView txtView = (TextView) layout.findViewById(R.id.labelId);

		txtView.setText(labels.get(position));

		return layout;
	}

}

/**
 * Dispatches every reply by the request type given when it was made: 0 for device settings, 1 for
 * a polled command, 10 for a command that is not polled, and 2 for a poll result.
 */
@Override
public void onResponse(String interface_name, int method_type,
		String response) {
	JSONObject jsonObject;
	int state;
	if (method_type == 0) {// device info
		try {
			jsonObject = new JSONObject(response);
			state = jsonObject.getInt("state");
			// Only state 0 updates the fields, and empty numeric strings keep the previous values.
			// A missing key throws and leaves every field after it unchanged.
			if (state == 0) {
				sos1=jsonObject.getString("sos1");
				sos2=jsonObject.getString("sos2");
				sos3=jsonObject.getString("sos3");
				centerPhone=jsonObject.getString("centerPhone");
				if(jsonObject.getString("uploadTime").length()>0)
					uploadTime=Integer.parseInt(jsonObject.getString("uploadTime"));
				if(jsonObject.getString("ZD").length()>0)
					zdMode=Integer.parseInt(jsonObject.getString("ZD"));
				if(jsonObject.getString("AA").length()>0)
					aaMode=Integer.parseInt(jsonObject.getString("AA"));

			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	} else if (method_type == 1) {
		//common setting

			if (response.equals("-1")) {
				Toast.makeText(this, R.string.command_device_unknown,3000).show();
			} else if (response.equals("-2")) {
				Toast.makeText(this, R.string.command_refused,
						3000).show();
			} else if (response.equals("-3")) {
				Toast.makeText(this, R.string.command_send_failed,
						3000).show();
			} else if (response.equals("-4")) {
				Toast.makeText(this, R.string.command_device_offline,
						3000).show();
			} else if (response.equals("-5")) {
				Toast.makeText(this, R.string.command_refused,
						3000).show();
			} else if (response.equals("-6")) {
				Toast.makeText(this, R.string.command_lack_payment,
						3000).show();
			} else if (response.length() == 0) {
				Toast.makeText(this, R.string.request_failed,3000).show();
			}  else {
				
				// Commits the staged value for the command named by pendingCommand; other command
				// types change no field.
				if (pendingCommand.equals("UR")) {
					centerPhone = pendingCenterPhone;
				} else if (pendingCommand.equals("SOS")) {
					sos1 = pendingSos1;
					sos2 = pendingSos2;
					sos3 = pendingSos3;
				} else if (pendingCommand.equals("WKMD")) {
					uploadTime = pendingUploadTime;
				} else if (pendingCommand.equals("AA")) {
					aaMode = pendingAaMode;
				} else if (pendingCommand.equals("ZD")) {
					zdMode = pendingZdMode;
				}
				
				
				// The spinner is shown before polling starts, so the timeout runnable can find it.
				showProgressHandler.sendEmptyMessage(0);

				// setting time out timer
				timeoutHandler.removeCallbacksAndMessages(null);
				// After 50 s, if the spinner is still showing, it reports a timeout and hides it.
				timeoutHandler.postDelayed(new Runnable() {						
					@Override
					public void run() {
						if(progressDialog!=null){
							// Reached only if no poll result dismissed the spinner within 50 s.
							Toast.makeText(Setting.this,R.string.command_no_answer,3000).show();
							hideProgressHandler.sendEmptyMessage(0);
						}
					}
				}, 50000);	
				
				//GetResponse
				retryCount=0;
				// A body that is not a number throws NumberFormatException here, and this method
				// does not catch it.
				commandId=Integer.parseInt(response);
				requestHandler.sendEmptyMessage(0);
			}
	} else if (method_type == 10) {
		//commands answered without polling for the device response
		if (response.equals("-1")) {
			Toast.makeText(this, R.string.command_device_unknown,3000).show();
		} else if (response.equals("-2")) {
			Toast.makeText(this, R.string.command_refused,
					3000).show();
		} else if (response.equals("-3")) {
			Toast.makeText(this, R.string.command_send_failed,
					3000).show();
		} else if (response.equals("-4")) {
			Toast.makeText(this, R.string.command_device_offline,
					3000).show();
		} else if (response.equals("-5")) {
			Toast.makeText(this, R.string.command_refused,
					3000).show();
		} else if (response.equals("-6")) {
			Toast.makeText(this, R.string.command_lack_payment,
					3000).show();
		} else if (response.length() == 0) {
			Toast.makeText(this, R.string.request_failed,3000).show();
		}  else {
		Toast.makeText(this, R.string.command_sent,3000).show();
		}
	}else if (method_type == 2) {// get response
		try {
			 jsonObject = new JSONObject(response);
			 state = jsonObject.getInt("state");
			
			if (state == 0) {
				int isResponse = jsonObject.getInt("isResponse");
				if (isResponse == 0) {
					// not response
					if(retryCount<3){
						retryCount++;
						// setting interval between getting status, 5
						// seconds
						requestHandler.sendEmptyMessageDelayed(0, 5000);
					}else{
						Toast.makeText(Setting.this,R.string.command_no_answer,
							3000).show();
						// Cancels the pending 50 s timeout so that it does not toast a second
						// time.
						timeoutHandler.removeCallbacksAndMessages(null);
						hideProgressHandler.sendEmptyMessage(0);
					}
				} else {
					// send command success and response

					Toast.makeText(this, R.string.command_answered,3000).show();
					timeoutHandler.removeCallbacksAndMessages(null);
					hideProgressHandler.sendEmptyMessage(0);
					// Reloads the settings so the fields reflect what the device now reports.
					requestDeviceInfo();

				}

			} else if (state == 2002) {
				timeoutHandler.removeCallbacksAndMessages(null);
				hideProgressHandler.sendEmptyMessage(0);
				Toast.makeText(this, R.string.command_no_permission,3000).show();

			} else {
				// send command success but exception
				
				timeoutHandler.removeCallbacksAndMessages(null);
				hideProgressHandler.sendEmptyMessage(0);
				Toast.makeText(this, R.string.request_failed,3000).show();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);  
	setContentView(R.layout.setting);
	
// With login type 0, the model is found in the shared device list by the stored device id; other
// login types read the model saved in settings.
if(AppSettings.getInstance(this).getLoginType()==0  ){

	for (int i = 0; i < Application.getDeviceList().length(); i++) {
		try {
			JSONObject jsonObj = Application.getDeviceList().getJSONObject(i);
			// A malformed list entry throws, is caught below, and the loop moves on to the next
			// entry.
			if (AppSettings.getInstance(this).getDeviceId() == jsonObj.getInt("id")) {
				deviceModel =jsonObj.getInt("model");

				break;
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}


}else{

	deviceModel =AppSettings.getInstance(this).getDeviceModel();

}
	
	findViewById(R.id.imgBtnBack).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {	
					
					finish();
				}
			});
	
	// Both views open the Command screen.
	findViewById(R.id.phoneLockSetting).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {	
					Intent intent = new Intent();
					intent.setClass(Setting.this, Command.class);
					
					startActivity(intent);
				}
			});
	
	findViewById(R.id.IVsettingId).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {	
					Intent intent = new Intent();
					intent.setClass(Setting.this, Command.class);
					
					startActivity(intent);
				}
			});
	labels=new LinkedList<String>();
	labels.add(getResources().getString(R.string.work_mode));
	labels.add(getResources().getString(R.string.center_number));
	labels.add(getResources().getString(R.string.alarm_vibration));
	labels.add(getResources().getString(R.string.alarm_displacement));
	labels.add(getResources().getString(R.string.restart));
	labels.add(getResources().getString(R.string.shutdown));
	labels.add(getResources().getString(R.string.monitor_number));
	labels.add(getResources().getString(R.string.device_info));
	labels.add(getResources().getString(R.string.password));
	// Must run after labels is filled and before the adapter draws a row, since getView looks up
	// icons by label text.
	fillIconMap();
	listView = (ListView) findViewById(R.id.depart_listViewId);
	adapter = new SettingAdapter(this);
	listView.setAdapter(adapter);
	listView.setCacheColorHint(0);

	listView.setTextFilterEnabled(true);

	listView.setOnItemClickListener(new ListView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			// The clicked position picks the case in showCommandDialog.
			showCommandDialog(index);

		}
	});
	// Dialogs opened before this reply arrives show 0 or an empty field as their initial values.
	requestDeviceInfo();
	
}
}
