package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in service's health data: GetJiankang gives the device's measurements (data "health",
 * by device id: time, diya = low pressure, gaoya = high pressure, maibo = pulse) taken from
 * StartTime to EndTime ("yyyy/MM/dd HH:mm:ss"), oldest first, each with its time of day (HH:mm).
 * Times are kept as the device's local times, as its positions are. The measuring interval is the
 * HRTSTART command of Commands.
 */
class Health {
	static void register(final TrackingServer server) {
		final JSONObject data = server.data();
		server.on("GetJiankang", p -> {
			int deviceId = TrackingServer.intParam(p, "DeviceID");
			if (server.find("devices", "id", deviceId) == null) {
				return TrackingServer.state(-1);
			}
			String from = p.get("StartTime").replace('/', '-'), to = p.get("EndTime").replace('/', '-');
			JSONArray all = data.getJSONObject("health").optJSONArray(String.valueOf(deviceId));
			List<JSONObject> day = new ArrayList<JSONObject>();
			for (int i = 0; all != null && i < all.length(); i++) {
				String time = all.getJSONObject(i).getString("time");
				if (time.compareTo(from) >= 0 && time.compareTo(to) <= 0) {
					day.add(all.getJSONObject(i));
				}
			}
			day.sort((a, b) -> a.optString("time").compareTo(b.optString("time")));
			JSONArray arr = new JSONArray();
			for (JSONObject record : day) {
				arr.put(new JSONObject().put("time", record.getString("time").substring(11, 16))
						.put("diya", record.getInt("diya")).put("gaoya", record.getInt("gaoya"))
						.put("maibo", record.getInt("maibo")));
			}
			return new JSONObject().put("state", 0).put("arr", arr).toString();
		});
	}
}
