package com.fw.gps.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of the rows of a reply's JSON array, each shown in the row layout and filled by bind.
 */
public abstract class JsonRowAdapter extends BaseAdapter {
	private final List<JSONObject> rows = new ArrayList<JSONObject>();
	private final int layout;

	protected JsonRowAdapter(int layout) {
		this.layout = layout;
	}

	/** Shows the array's rows in place of those shown. */
	public void setRows(JSONArray arr) throws JSONException {
		// A non-object element throws after the clear: the rows before it stay, and no change is
		// announced.
		rows.clear();
		for (int i = 0; i < arr.length(); i++) {
			rows.add(arr.getJSONObject(i));
		}
		notifyDataSetChanged();
	}

	protected abstract void bind(View row, JSONObject item);

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they stay with the slot, not the row, when rows change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps what the last bind set; bind must set every field it ever touches.
		if (convertView == null) {
			// With parent and false, the row's layout params come from its root and the ListView
			// adds the row itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
		}
		bind(convertView, rows.get(position));
		return convertView;
	}
}
