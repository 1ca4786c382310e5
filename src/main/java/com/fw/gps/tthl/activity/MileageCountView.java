/*
 * Shows a list of mileage report rows that arrive as a JSON string in the launching intent.
 * onCreate parses that string into the shared reports array, and ReportAdapter reads the array by
 * position to give the row count and each row's text. ReportViewHolder keeps each row's text
 * views, so a recycled row is filled without looking its views up again. The back button closes
 * the screen.
 */
package com.fw.gps.tthl.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import api.ApiRequest;

import com.fw.gps.tthl.R;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MileageCountView extends Activity implements View.OnClickListener, ApiRequest.ResponseCallback {

    private ReportAdapter adapter;
    private ListView listView;
    
    /**
     * Starts as an empty array, so the adapter always has a non-null array to read, even before or
     * without a successful parse.
     */
    JSONArray reports = new JSONArray();
    /**
     * Neither format is used.
     */
    SimpleDateFormat slashDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    SimpleDateFormat dashDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }

    /**
     * requestWindowFeature has to run before setContentView, because Android rejects window
     * features once content has been set.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mileage_count);
        
        findViewById(R.id.back).setOnClickListener(this);
        
        // The extra must be a JSON object holding a "reports" array. If parsing fails, reports
        // stays empty and the list shows no rows.
        try {
			reports				= new JSONObject(getIntent().getStringExtra("reports")).getJSONArray("reports");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        listView = findViewById(R.id.listView);
        adapter = new ReportAdapter(this);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setTextFilterEnabled(true);
        listView.setAdapter(adapter);
    }


    @Override
    public void onResponse(String method, int requestCode, String response) {
    }


    /**
     * Reads the outer reports field directly, so getCount always follows the array that onCreate
     * left in place.
     */
    private class ReportAdapter extends BaseAdapter {
        private Context context;

        public ReportAdapter(Context c) {
            context = c;
        }

        @Override
        public int getCount() {
            return reports.length();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the JSON object, so a caller of getItem gets
            // an Integer.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
        	JSONObject report;
            ReportViewHolder holder;
            // A new row is inflated only when the list has no old row to reuse. Passing the parent
            // with attachToRoot false gives the row its layout params without adding it to the
            // parent, as ListView requires.
            if (convertView == null) {
                holder = new ReportViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.mileage_count_item, parent, false);
                holder.nameView = convertView.findViewById(R.id.name);
                holder.distanceView = convertView.findViewById(R.id.distance);
                holder.warnCountView = convertView.findViewById(R.id.warnCount);
                holder.stopCountView = convertView.findViewById(R.id.stopCount);
                holder.speedLimitCountView = convertView.findViewById(R.id.speedLimitCount);
                holder.createDateView = convertView.findViewById(R.id.createDate);
                convertView.setTag(holder);
            } else {
                holder = (ReportViewHolder) convertView.getTag();
            }
            // A key the row lacks shows as empty, so a recycled row keeps no text of another report.
            try {
            	// The opt getters below return an empty string for a missing key, where the plain
            	// get getters would throw.
            	report = reports.getJSONObject(i);
            	holder.nameView.setText(report.optString("name"));
            	
            	// An empty or missing distance shows as "0.0 km".
            	if (!TextUtils.isEmpty(report.optString("distance")))
            		holder.distanceView.setText(report.optString("distance")+" km");
            	else
                    holder.distanceView.setText("0.0 km");
            	
            	holder.warnCountView.setText(report.optString("warnCount"));
            	holder.stopCountView.setText(report.optString("stopCount"));
            	holder.speedLimitCountView.setText(report.optString("speedLimitCount"));
            	
            	holder.createDateView.setText(report.optString("createDate"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * One holder is made for each inflated row view and kept in that view's tag.
     */
    class ReportViewHolder {
        TextView nameView;
        TextView distanceView;
        TextView warnCountView;
        TextView stopCountView;
        TextView speedLimitCountView;
        TextView createDateView;
    }
}
