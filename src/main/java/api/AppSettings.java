package api;

import java.util.TimeZone;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: the login, the current device and the alarm switches, kept in the
 * SharedPreferences file "config". One getter and one setter for each stored value.
 */
public class AppSettings {
	private final SharedPreferences prefs;

	private AppSettings(Context context) {
		// Every instance reads the same "config" file. ApiRequest and Start read "ServerHost" from
		// it too.
		prefs = context.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static AppSettings getInstance(Context context) {
		return new AppSettings(context);
	}

	private void put(String key, int value) {
		// commit writes at once, so a value is stored when its setter returns. Each setter is its
		// own write.
		prefs.edit().putInt(key, value).commit();
	}

	private void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	private void put(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	// The login.
	public int getUserId() { return prefs.getInt("UserID", 0); }
	public void setUserId(int value) { put("UserID", value); }
	public String getUserName() { return prefs.getString("UserName", ""); }
	public void setUserName(String value) { put("UserName", value); }
	public String getPassword() { return prefs.getString("Password", ""); }
	public void setPassword(String value) { put("Password", value); }
	/** 0 for an account, 1 for a device; sent as "TypeID". */
	public int getLoginType() { return prefs.getInt("LoginType", 0); }
	public void setLoginType(int value) { put("LoginType", value); }
	/** What logged in: the user id for an account (login type 0), the device id otherwise; sent as "ID". */
	public int getLoginId() { return getLoginType() == 0 ? getUserId() : getDeviceId(); }
	public int getRole() { return prefs.getInt("Role", 0); }
	public void setRole(int value) { put("Role", value); }
	/** The user whose devices are listed, chosen in UserList. */
	public int getSelectedUserId() { return prefs.getInt("SelectedUserID", 0); }
	public void setSelectedUserId(int value) { put("SelectedUserID", value); }

	/** The phone's offset from UTC in hours, sent as "TimeZones". */
	public String getTimeZone() {
		// getRawOffset leaves out daylight saving. UTC+8 gives "8", UTC+5:30 gives "5.5" and
		// UTC-3:30 gives "-3.5".
		float hours = TimeZone.getDefault().getRawOffset() / 3600000f;
		// Whole hours are written without ".0".
		return hours == (int) hours ? String.valueOf((int) hours) : String.valueOf(hours);
	}

	// The current device.
	public int getDeviceId() { return prefs.getInt("DeviceID", 0); }
	public void setDeviceId(int value) { put("DeviceID", value); }
	/**
	 * "CurrentDeviceID" is a key of its own. getDeviceId reads "DeviceID".
	 */
	public void setCurrentDeviceId(int value) { put("CurrentDeviceID", value); }
	public String getDeviceName() { return prefs.getString("DeviceName", ""); }
	public void setDeviceName(String value) { put("DeviceName", value); }
	public int getDeviceModel() { return prefs.getInt("Model", 0); }
	public void setModel(int value) { put("Model", value); }
	public void setModelName(String value) { put("ModelName", value); }
	/** The device's icon kind, the first argument of the direction icons. */
	public int getIconType() { return prefs.getInt("Icon", 0); }
	public void setIcon(int value) { put("Icon", value); }
	public void setSimCard(int value) { put("SimCard", value); }
	public void setSendCommand(String value) { put("SendCommand", value); }
	public String getSmsPhone() { return prefs.getString("SmsPhone", ""); }
	public void setSmsPhone(String value) { put("SmsPhone", value); }

	// The alarm switches of AlarmSet, read by Alert: enabled, sound and vibration.
	public boolean isAlarmEnabled() { return prefs.getBoolean("Alarm", true); }
	public void setAlarmEnabled(boolean value) { put("Alarm", value); }
	public boolean isFirstAlarmEnabled() { return prefs.getBoolean("AlarmSound", true); }
	public void setFirstAlarmEnabled(boolean value) { put("AlarmSound", value); }
	public boolean isSecondAlarmEnabled() { return prefs.getBoolean("AlarmVibration", true); }
	public void setSecondAlarmEnabled(boolean value) { put("AlarmVibration", value); }
	public void setWarnStr(String value) { put("WarnStr", value); }
}
