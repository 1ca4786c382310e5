/*
 * Shows the stored user's account details. onCreate requests GetUserInfo for the stored user id
 * and time zone, and onResponse fills six text views from the reply when its state is 0, or shows
 * a failure toast otherwise.
 */
package com.fw.gps.tthl.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.tthl.R;

import api.AppSettings;
import api.ApiRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends Activity implements ApiRequest.ResponseCallback{
	@Override
	public void onResponse(String interface_name, int method_type, String response) {
		try {
			JSONObject jsonObject=new JSONObject(response);
			int state=jsonObject.getInt("state");
			
			if(state==0){
				((TextView)findViewById(R.id.nameId)).setText(jsonObject.getString("name"));
				((TextView)findViewById(R.id.accountId)).setText(jsonObject.getString("loginName"));
				((TextView)findViewById(R.id.contactId)).setText(jsonObject.getString("contact"));
				((TextView)findViewById(R.id.phoneId)).setText(jsonObject.getString("phone"));				
				((TextView)findViewById(R.id.emailId)).setText(jsonObject.getString("email"));
				((TextView)findViewById(R.id.addressId)).setText(jsonObject.getString("address"));
				
			}else{
				Toast.makeText(this, R.string.request_failed,
						3000).show();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
   	 
        setContentView(R.layout.user_info); 
        
        findViewById(R.id.imgBtnBack).setOnClickListener(
    			new View.OnClickListener() {
    				@Override
    				public void onClick(View view) {	
    					
    					finish();
    				}
    			});
        
        // This is the only request this screen makes, so onResponse does not check method_type.
        ApiRequest request = new ApiRequest(UserInfo.this, 1,(String)getResources().getText(R.string.getting_data),"GetUserInfo");
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("UserID", AppSettings.getInstance(UserInfo.this).getUserId());
		params.put("TimeZones", AppSettings.getInstance(UserInfo.this).getTimeZone());
		request.setCallback(this);
		request.execute(params);
	}
}
