package com.fw.gps.tthl.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.fw.gps.tthl.R;
import com.fw.map.MapFragment2;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.AppSettings;
import stubserver.TrackingServer;
import support.Service;

@RunWith(RobolectricTestRunner.class)
public class DeviceHistoryView3Test {
	private TrackingServer server;
	private final Locale locale = Locale.getDefault();

	@Before
	public void startService() throws Exception {
		server = Service.start();
		Locale.setDefault(Locale.CHINA);
	}

	@After
	public void stopService() {
		Locale.setDefault(locale);
		server.stop();
	}

	@Test
	public void inChinaATapOnTheAddressLineAsksTheServiceForTheAddress() throws Exception {
		MapFragment2.saveMapConfig(2, 1);
		AppSettings.getInstance(RuntimeEnvironment.getApplication()).setDeviceId(101);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceHistoryView3.class);
		intent.putExtra("start", "2026-12-13 00:00:00");
		intent.putExtra("end", "2026-12-13 23:59:59");
		DeviceHistoryView3 screen = Robolectric.buildActivity(DeviceHistoryView3.class, intent).setup().get();
		Service.settle();
		TextView address = (TextView) screen.findViewById(R.id.textView27);
		String shown = address.getText().toString();
		address.performClick();
		Service.settle();
		// The stand-in's geocoder answers with the coordinates the line showed.
		assertEquals(shown.replace(" " + screen.getString(R.string.text_searchaddress), ""), address.getText().toString());
	}
}
