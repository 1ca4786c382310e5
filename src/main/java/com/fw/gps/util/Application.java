package com.fw.gps.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import api.CrashHandler;
import model.UserInfo;

/**
 * The app's process-wide state: the context for classes built before any activity, the user tree
 * of UserList and the device list of the last GetDeviceList reply.
 */
public class Application extends android.app.Application {
	private static Application instance;
	/** Guards the debug logging of the map views. */
	public static boolean isDebug = false;
	/** The rows UserList shows. */
	public static List<UserInfo> userList = new ArrayList<UserInfo>();
	/** Every user loaded so far, by userId. */
	public static Map<Integer, UserInfo> userMap = new HashMap<Integer, UserInfo>();
	/**
	 * Shared by all screens; the login reply's arr is stored here too, and each newer reply
	 * replaces it.
	 */
	private static JSONArray deviceList;

	@Override
	public void onCreate() {
		super.onCreate();
		// Null until this runs, which is before any activity is created.
		instance = this;
		CrashHandler.getInstance().init(this);
	}

	public static Application getInstance() {
		return instance;
	}

	/** The "arr" of the last GetDeviceList reply, or null before the first one. */
	public static JSONArray getDeviceList() {
		return deviceList;
	}

	/** Keeps the "arr" of a GetDeviceList reply; text is the whole reply. */
	public void setDeviceList(JSONArray arr, String text) {
		deviceList = arr;
	}
}
