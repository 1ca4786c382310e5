/*
 * Shows the commands sent to the current device, fetching 30 per page from GetCommandList and
 * appending each page to commands, which CommandAdapter renders. Scrolling to the last row loads
 * the next page, and refresh clears the list and reloads page 1. A reply tagged 1 carries a new
 * command's id: it opens a progress dialog, arms a 50-second timeout on timeoutHandler and polls
 * GetResponse every 5 seconds through fetchResponseHandler. Polling, the dialog and the reload on
 * success share retryCount, commandId and progressDialog. Each path that ends polling cancels the
 * timeout and hides the dialog.
 */
package com.fw.gps.tthl.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.tthl.R;

import api.AppSettings;
import api.ApiRequest;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Command extends Activity implements ApiRequest.ResponseCallback {
	private ListView listView;
	private CommandAdapter commandAdapter;
	private List<JSONObject> commands;
	
	/**
	 * The 1-based page to request next. loadCommands sends it as PageNo, so it must be set before
	 * each call.
	 */
	private int pageNo = 1;
	/**
	 * Total page count, derived from resSize in onResponse. It stays 0 until the first page
	 * arrives, which blocks scroll loading before then.
	 */
	private int pageCount;
	private int lastPageNo = -1;
	/**
	 * One past the last visible row. onScroll updates it, and it is compared with the adapter
	 * count to tell that the end of the list is showing.
	 */
	private int visibleEndIndex;
	/**
	 * Set when a page request starts and cleared by any reply, so scrolling cannot request another
	 * page while one is in flight.
	 */
	private boolean loading = false;
	/**
	 * Each message builds and shows a new dialog. progressDialog stays non-null while a dialog is
	 * showing, and the timeout relies on that.
	 */
	private Handler showProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				progressDialog = new ProgressDialog(Command.this);
				progressDialog.setMessage(getResources().getString(
						R.string.commandsending));
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			} catch (
			Exception e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * Dismisses and nulls the dialog. It does nothing when no dialog is open, so repeated sends
	 * have no further effect.
	 */
	private Handler hideProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	private ProgressDialog progressDialog;
	private int retryCount;
	private int commandId;
	
	/**
	 * Each message sends one GetResponse request tagged 2 for the current commandId. Its reply
	 * lands in the id 2 branch of onResponse.
	 */
	private Handler fetchResponseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				ApiRequest api = new ApiRequest(Command.this,
						2, false,
						"GetResponse");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("CommandID", commandId);
				params.put("TimeZones",
						AppSettings.getInstance(Command.this).getTimeZone());
				api.setCallback(Command.this);
				api.execute(params);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};
	/**
	 * Does the same as the refresh button. It is posted once a command reports a response, so the
	 * list shows the command's new state.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				commands.clear();
				pageNo = 1;
				loadCommands();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.command);
		commands = new LinkedList<JSONObject>();
		listView = (ListView) findViewById(R.id.listview);
		commandAdapter = new CommandAdapter(this);
		listView.setAdapter(commandAdapter);
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(true);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleEndIndex = firstVisibleItem + visibleItemCount;
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once scrolling stops at the end of the list
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleEndIndex==commandAdapter.getCount() && pageNo < pageCount && loading == false) {
					// With 30 rows per page and pageCount 3, pages 2 and 3 load as the end is
					// reached, and at pageNo 3 no further loads happen.
					pageNo++;
					loadCommands();
				}
			}
		});
		
		this.findViewById(R.id.id_refresh).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commands.clear();
				pageNo = 1;
				loadCommands();
			}
			
		});
		
		this.findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Command.this.finish();
			}
			
		});
		
		this.findViewById(R.id.id_bt_set).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Command.this, Setting.class);
				startActivity(intent);
			}
		});
		
		loadCommands();
	}

	/**
	 * Appends rather than replaces. Callers that want a fresh list clear commands and reset pageNo
	 * first.
	 */
	private void loadCommands() {
		loading = true;
		ApiRequest api = new ApiRequest(this,
				0, true, "GetCommandList");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("SN", "");
		params.put("DeviceID", AppSettings.getInstance(Command.this).getDeviceId());
		params.put("PageNo", pageNo);
		// This page size must match the 30 used to derive pageCount in onResponse.
		params.put("PageCount", 30);
		params.put("TimeZones", AppSettings.getInstance(Command.this).getTimeZone());
		params.put("Language", this.getResources().getConfiguration().locale.getLanguage());
		api.setCallback(this);
		api.execute(params);
	}

	@Override
	public void onResponse(String api, int id, String json) {
		loading = false;
		if (id == 0) {
			try {
				JSONObject objectJs = new JSONObject(json);
				int state = objectJs.getInt("state");
				if (state == 0) {
					JSONArray jsonArr = objectJs.getJSONArray("commandArr");
					// Ceiling division: 61 results give (61 + 29) / 30 = 3 pages, and 60 results
					// give 2.
					pageCount = (objectJs.getInt("resSize") + 30 - 1) / 30;
					int len = jsonArr.length();
					for (int i = 0; i < len; i++) {
						JSONObject item = jsonArr.getJSONObject(i);
						commands.add(item);
					}
					commandAdapter.notifyDataSetChanged();
				} else if (state == 2002) {
					Toast.makeText(this, R.string.service_perm_none, 3000)
							.show();
				} else {
					Toast.makeText(this, R.string.service_updatefailed, 3000)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (id == 1) {
			// A reply of -1 to -4 is an error code, an empty one a failed request. Anything else is
			// parsed as the new command's id and starts polling for its response.
			if (json.equals("-1")) {
				Toast.makeText(this, R.string.service_notbind, 3000).show();
			} else if (json.equals("-2")) {
				Toast.makeText(this, R.string.service_privalege_none, 3000)
						.show();
			} else if (json.equals("-3")) {
				Toast.makeText(this, R.string.service_sendfailed, 3000).show();
			} else if (json.equals("-4")) {
				Toast.makeText(this, R.string.service_sendfailed4, 3000).show();
			} else if (json.length() == 0) {
				Toast.makeText(this, R.string.service_updatefailed, 3000).show();
			} else {
				// The dialog is built when the queued message runs, which is after this reply
				// handler returns.
				showProgressHandler.sendEmptyMessage(0);
				// Only one timeout runs at a time, so any earlier one is removed before a new one
				// is posted.
				timeoutHandler.removeCallbacksAndMessages(null);
				timeoutHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// After 50 seconds the dialog is closed if it is still showing.
						if (progressDialog != null) {
							Toast.makeText(Command.this,
									R.string.service_command_wait_response, 3000)
									.show();
							hideProgressHandler.sendEmptyMessage(0);

						}
					}
				}, 50000);

				// The first poll counts as attempt 1 and is posted five seconds later; each
				// unanswered poll counts one more.
				retryCount = 1;
				// commandId is set before the poll is queued because fetchResponseHandler reads it
				// when the message runs.
				commandId = Integer.parseInt(json);
				fetchResponseHandler.sendEmptyMessageDelayed(0, 5000);
			}
		} else if (id == 2) {
			try {
				JSONObject objectJs = new JSONObject(json);
				int state = objectJs.getInt("state");
				if (state == 0) {
					int isResponse = objectJs.getInt("isResponse");
					if (isResponse == 0) {// no response yet
						// Polls run at about 5, 10 and 15 seconds with retryCount 1, 2 and 3. A
						// third unanswered reply gives up, well inside the 50-second timeout.
						if (retryCount < 3) {
							retryCount++;
							fetchResponseHandler.sendEmptyMessageDelayed(0, 5000);
						} else {
							Toast.makeText(this,
									R.string.service_command_wait_response, 3000)
									.show();
							timeoutHandler.removeCallbacksAndMessages(null);
							hideProgressHandler.sendEmptyMessage(0);
						}

					} else {
						// A response has arrived, so the timeout is dropped, the dialog is closed
						// and the list is reloaded from page 1 to show it.
						Toast.makeText(this, R.string.service_commandfb, 3000).show();
						timeoutHandler.removeCallbacksAndMessages(null);
						hideProgressHandler.sendEmptyMessage(0);
						refreshHandler.sendEmptyMessage(0);
					}
				} else if (state == 2002) {
					// Both failure states end polling the same way as success, except that the
					// list is not reloaded.
					timeoutHandler.removeCallbacksAndMessages(null);
					hideProgressHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.service_perm_none, 3000)
							.show();
				} else {
					timeoutHandler.removeCallbacksAndMessages(null);
					hideProgressHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.service_updatefailed, 3000)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shared by the id 1 and id 2 branches. removeCallbacksAndMessages(null) cancels whatever
	 * timeout is pending.
	 */
	private Handler timeoutHandler = new Handler();

	/**
	 * Renders one row per entry of commands, reading each entry's fields by name.
	 */
	private class CommandAdapter extends BaseAdapter {
		private Context context;

		public CommandAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return commands.size();
		}

		/**
		 * Returns the position itself, not the JSON entry. getView reads commands directly.
		 */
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
			LinearLayout itemLayout;
			// Recycled rows are reused, so every field is set or hidden on each call to avoid
			// showing another row's values.
			if (convertView == null) {
				itemLayout = (LinearLayout) LayoutInflater
						.from(context)
						.inflate(R.layout.command_item, parent, false);
			} else {
				itemLayout = (LinearLayout) convertView;
			}

			TextView commandName = (TextView) itemLayout
					.findViewById(R.id.command_name);
			TextView commandState = (TextView) itemLayout
					.findViewById(R.id.command_state1);
			TextView sendTime = (TextView) itemLayout
					.findViewById(R.id.command_state2);
			TextView responseTime = (TextView) itemLayout
					.findViewById(R.id.command_state3);
			TextView response = (TextView) itemLayout
					.findViewById(R.id.command_state4);

			try {
				commandName.setText(commands.get(position).getString(
						"commandName"));
				sendTime.setText(getResources().getString(R.string.command_sendTime) + ":"
						+ commands.get(position).getString("sendDate"));
				if (commands.get(position).getString("responseDate").length() > 0) {
					responseTime.setText(getResources().getString(R.string.command_reponseTime) + ":"
							+ commands.get(position).getString("responseDate"));
				} else {
					responseTime.setText("");
				}
				// isResponse 1 takes precedence over isSend, so a command that was both sent and
				// answered shows the response state.
				if (commands.get(position).getInt("isResponse") == 1) {
					commandState.setText(R.string.service_commandfb);
				} else {
					if (commands.get(position).getInt("isSend") == 1) {
						commandState.setText(R.string.commandsended);
					} else {
						commandState.setText(R.string.commandnotsend);
					}
				}
				// The response text row is hidden entirely when it is empty, rather than left
				// blank.
				if (commands.get(position).getString("responseText").length() > 0) {
					response.setVisibility(View.VISIBLE);
					response.setText(commands.get(position).getString(
							"responseText"));
				} else {
					response.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return itemLayout;
		}
	}
}
