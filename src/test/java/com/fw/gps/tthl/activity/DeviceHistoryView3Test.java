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
import support.Service;
import support.ServiceTest;

@RunWith(RobolectricTestRunner.class)
public class DeviceHistoryView3Test extends ServiceTest {
	private final Locale locale = Locale.getDefault();

	@Before
	public void setUp() throws Exception {
		Locale.setDefault(Locale.CHINA);
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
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
