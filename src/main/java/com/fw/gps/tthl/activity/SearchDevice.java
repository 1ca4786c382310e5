/*
 * Filters the cached device list by the search text on every edit and shows the matching names.
 * Tapping a name hands its JSON object to DeviceList.choose. Two lists are kept in step: devices
 * holds the matching objects and adapter holds their names, both filled in one loop, so a row's
 * position indexes the object it shows. Nothing is fetched here: the list is whatever Application
 * last stored, and a null list shows no rows.
 */
package com.fw.gps.tthl.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fw.gps.tthl.R;
import com.fw.gps.util.Application;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds devices of the cached device list (Application.getDeviceList()) whose name holds the text
 * entered, in any case. Choosing one does what DeviceList's row does: its fields become the current
 * device and the search closes.
 */
public class SearchDevice extends Activity implements TextWatcher, AdapterView.OnItemClickListener {
	/**
	 * Runs parallel to adapter: entry i is the device shown in row i, which onItemClick relies on.
	 */
	private List<JSONObject> devices = new ArrayList<JSONObject>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_device);

		findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		EditText nameInput = (EditText) findViewById(R.id.search_name);
		nameInput.addTextChangedListener(this);
		ListView listView = (ListView) findViewById(R.id.list_view);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Runs the filter once with the initial text. For empty text, contains("") is true for
		// every name, so every cached device is listed.
		afterTextChanged(nameInput.getText());
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Both lists are cleared together so their positions stay aligned.
		devices.clear();
		adapter.clear();
		String part = s.toString().trim().toLowerCase();
		JSONArray list = Application.getDeviceList();
		try {
			for(int i = 0; list != null && i < list.length(); i++) {
				// A row without a "name", or an entry that is not an object, throws JSONException
				// and ends the loop, leaving only the rows matched before it.
				if(list.getJSONObject(i).getString("name").toLowerCase().contains(part)) {
					devices.add(list.getJSONObject(i));
					adapter.add(list.getJSONObject(i).getString("name"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// If choose throws, finish is skipped and the search stays open.
			DeviceList.choose(this, devices.get(position));
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
