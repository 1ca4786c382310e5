/*
 * Lists the current user's devices and lets the user pick one as the current device. onResponse
 * caches the full GetDeviceList reply on the Application, then posts a handler message that reruns
 * filterDevices with the last chosen tab. filterDevices copies the matching entries into the
 * devices list that the adapter draws. The adapter highlights the row of the stored current device
 * and colours each row by its status code. onResume fetches from the server only when the stored
 * user id differs from the one last loaded; otherwise it just refilters the cached list.
 */
package com.fw.gps.tthl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.tthl.R;
import com.fw.gps.util.Application;

import api.ApiRequest;
import api.AppSettings;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceList extends Activity implements View.OnClickListener, ApiRequest.ResponseCallback {

	/**
	 * Draws one row per entry of devices, reading its fields straight from the JSONObject. Rows
	 * are reused through convertView, so every path sets both the background and the text colours,
	 * or a reused row would keep its old look.
	 */
	private class DeviceAdapter extends BaseAdapter {

		private Context context;

		public DeviceAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout view;
			if(convertView == null) {
				view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.device_row, parent, false);
			} else {
				view = (RelativeLayout) convertView;
			}

			try {
				// The row whose id matches the stored current device gets an orange background;
				// the others are set back to white, because a reused row may have been orange.
				if(devices.get(position).getInt("id") == AppSettings.getInstance(DeviceList.this).getDeviceId()) {
					view.setBackgroundColor(Color.rgb(255, 117, 0));
				} else {
					view.setBackgroundColor(Color.WHITE);
				}

				TextView nameText = view.findViewById(R.id.device_name);
				nameText.setText(devices.get(position).getString("name"));

				TextView statusText = view.findViewById(R.id.status);
				TextView lastUpdatedText = view.findViewById(R.id.last_updated);
				int status;
				String lastUpdated = "";
				// "status" is either a plain code or "<code>-<detail>"
				if(devices.get(position).getString("status").indexOf("-") >= 0) {
					// For example "2-5 min" splits into ["2", "5 min"], giving status 2 and
					// lastUpdated "5 min"; only the pieces at index 0 and 1 are read.
					String[] statusArray = devices.get(position).getString("status").split("-");
					status = Integer.parseInt(statusArray[0]);
					if(statusArray.length > 1)
						lastUpdated = statusArray[1];
				} else
					status = devices.get(position).getInt("status");

				lastUpdatedText.setText(lastUpdated);

				// statusValue starts as lastUpdated, so a code outside 0 to 4 shows the detail
				// text instead of a status name; for a plain code with no dash that text is empty.
				String statusValue = lastUpdated;
				switch(status) {
				case 0:
					statusValue = getResources().getString(R.string.stopped);
					break;

				case 1:
					statusValue = getResources().getString(R.string.running);
					break;

				case 2:
					statusValue = getResources().getString(R.string.offline);
					break;

				case 3:
					statusValue = getResources().getString(R.string.unknown);
					break;

				case 4:
					statusValue = getResources().getString(R.string.expired);
					break;
				}
				statusText.setText(statusValue);

				// Status 0 and 1 (stopped and running) are both drawn green and counted as online
				// by the filter. This must stay consistent with filterDevices.
				if(status == 0 || status == 1) {
					nameText.setTextColor(Color.GREEN);
					statusText.setTextColor(Color.GREEN);
					lastUpdatedText.setTextColor(Color.GREEN);
				} else {
					nameText.setTextColor(Color.GRAY);
					statusText.setTextColor(Color.GRAY);
					lastUpdatedText.setTextColor(Color.GRAY);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return view;
		}
	}

	/**
	 * Reruns filterDevices with the current tab; onResponse and onResume both go through it. Any
	 * exception thrown while filtering is printed and dropped.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				filterDevices(filterType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private DeviceAdapter adapter;
	private Button allTab, onlineTab, offlineTab;
	/**
	 * The entries now shown for the selected tab. It holds references into the cached Application
	 * list and is rebuilt on every filter.
	 */
	private List<JSONObject> devices;
	private ListView listView;

	private void loadDevices(boolean loading) {
		// The request code 1 is handed back with the reply. PageCount 10000 requests the whole list
		// in a single page.
		ApiRequest apiRequest = new ApiRequest(this, 1, loading, "GetDeviceList");
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("ID", AppSettings.getInstance(this).getUserId());
		parameters.put("PageNo", 1);
		parameters.put("PageCount",10000);
		parameters.put("TypeID", 0);
		parameters.put("IsAll", true);
		parameters.put("Language", getResources().getConfiguration().locale.getLanguage());
		apiRequest.setCallback(this);
		apiRequest.execute(parameters);
	}

	/**
	 * Stores a device of the list as the current device, as a row click does (SearchDevice too).
	 * Every key must be present; a missing key throws partway through and leaves earlier fields
	 * already stored.
	 */
	static void choose(Context context, JSONObject device) throws JSONException {
		AppSettings.getInstance(context).setDeviceId(device.getInt("id"));
		AppSettings.getInstance(context).setDeviceName(device.getString("name"));
		AppSettings.getInstance(context).setModel(device.getInt("model"));
		AppSettings.getInstance(context).setSimCard(device.getInt("simCard"));
		AppSettings.getInstance(context).setIcon(device.getInt("icon"));
		AppSettings.getInstance(context).setModelName(device.getString("modelName"));
		AppSettings.getInstance(context).setSendCommand(device.getString("sendCommand"));
	}

	/**
	 * The tab last applied (0 all, 1 online, 2 offline), kept so that a reload or resume reapplies
	 * the same tab.
	 */
	private int filterType = 0;
	
	/**
	 * Rebuilds devices from the list cached on the Application. Type 0 is all devices, 1 is status
	 * 0 or 1, and 2 is everything else; any other type leaves the list empty.
	 */
	private void filterDevices(int type) {
		// The list is cleared first, so a JSON error partway through leaves only the entries added
		// before it, and those are still drawn.
		devices.clear();
		this.filterType = type;

		allTab.setTextColor(Color.rgb(0, 0, 0));
		onlineTab.setTextColor(Color.rgb(0, 0, 0));
		offlineTab.setTextColor(Color.rgb(0, 0, 0));
		switch (filterType) {
		case 0:
			allTab.setTextColor(Color.rgb(94, 163, 254));
			break;
		case 1:
			onlineTab.setTextColor(Color.rgb(94, 163, 254));
			break;
		case 2:
			offlineTab.setTextColor(Color.rgb(94, 163, 254));
			break;
		}

		try {
			if(Application.getDeviceList() != null) {
				for(int i = 0; i < Application.getDeviceList().length(); i++) {
					JSONObject jsonObject = Application.getDeviceList().getJSONObject(i);
					int status;
					// Same parsing as the adapter, but only the code before the dash is used here.
					if(jsonObject.getString("status").indexOf("-") >= 0) {
						String[] statusArray = jsonObject.getString("status").split("-");
						status = Integer.parseInt(statusArray[0]);
					} else
						status = jsonObject.getInt("status");
					switch (type) {
					case 0:
						devices.add(jsonObject);
						break;

					case 1:
						if(status == 0 || status == 1)
							devices.add(jsonObject);
						break;

					case 2:
						if(status != 0 && status != 1)
							devices.add(jsonObject);
						break;

					default:
						break;
					}
				}
			} else {
				// With no cached list it fetches one; the reply comes back into this method
				// through the handler, so devices stays empty until then.
				loadDevices(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResponse(String method, int requestCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int state = jsonObject.getInt("state");
			// Only state 0 replaces the cache; any other state keeps the old list and shows the
			// hire-expired message.
			if(state == 0) {
				Application application = (Application) getApplication();
				application.setDeviceList(jsonObject.getJSONArray("arr"), result);
				// Refilters with the tab the user last chose rather than going back to All.
				handler.sendEmptyMessage(0);
			} else {
				Toast.makeText(this, R.string.hire_expired, Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if(v == allTab) {
			filterDevices(0);
		} else if(v == onlineTab) {
			filterDevices(1);
		} else if(v == offlineTab) {
			filterDevices(2);
		}
	}

	private ImageButton refreshButton;
	/**
	 * Starts at 0, so the first onResume after onCreate fetches from the server unless the stored
	 * user id is also 0.
	 */
	private int currentUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device);

		findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DeviceList.this.finish();
			}
		});

		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceList.this, SearchDevice.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.btn_device).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceList.this, UserList.class);
				startActivity(intent);
			}
		});

		allTab = findViewById(R.id.all);
		onlineTab = findViewById(R.id.online);
		offlineTab = findViewById(R.id.offline);
		// Refresh always fetches again with loading set to true, even when a cached list exists.
		refreshButton = findViewById(R.id.refresh); refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDevices(true);
			}
		});

		allTab.setOnClickListener(this);
		onlineTab.setOnClickListener(this);
		offlineTab.setOnClickListener(this);

		// devices and adapter must exist before the filterDevices(0) call at the end of onCreate,
		// which clears the one and notifies the other.
		this.devices = new LinkedList<JSONObject>();
		this.listView = findViewById(R.id.list_view);
		adapter = new DeviceAdapter(this);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Choosing a row stores that device's fields as the current device and closes
					// the list.
					choose(DeviceList.this, devices.get(position));
					adapter.notifyDataSetChanged();
					DeviceList.this.finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Draws any cached list at once under the All tab; onResume then decides whether to fetch
		// again.
		filterDevices(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches with loading set to false only when the stored user id has changed since the
		// last fetch.
		if(currentUserId != AppSettings.getInstance(this).getUserId()) {
			currentUserId = AppSettings.getInstance(this).getUserId();
			loadDevices(false);
		} else {
			handler.sendEmptyMessage(0);
		}
	}
}
