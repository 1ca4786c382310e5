package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import geo.GeoUtils;

/**
 * The stand-in service's position history, which the trackers report: data "history" holds each
 * device's points (by device id; WGS-84, the device's local time, pt, lat, lng, c = course,
 * s = speed in km/h, stop 1 = stopped, g = 0 LBS, 1 GPS, 2 WIFI, stm = minutes stopped).
 * GetDevicesHistory gives a device's points from StartTime to EndTime ("yyyy-MM-dd HH:mm:ss"),
 * without the LBS ones unless ShowLBS is 1, at most SelectCount, in the system of MapType
 * (BaiDu BD-09, Google GCJ-02, else WGS-84). GetMileageReport gives for each device of a user
 * (TypeID 0) or for the device ID its distance in km over the range, its warnings, stops and
 * points above SPEED_LIMIT.
 */
class History {
	/** The speed (km/h) above which a point counts in the report's speedLimitCount. */
	static final double SPEED_LIMIT = 60;

	static void register(final TrackingServer server) {
		server.on("GetDevicesHistory", p -> {
			int deviceId = TrackingServer.intParam(p, "DeviceID");
			if (server.find("devices", "id", deviceId) == null) {
				return TrackingServer.state(-1);
			}
			String mapType = p.get("MapType");
			int count = p.containsKey("SelectCount") ? TrackingServer.intParam(p, "SelectCount") : Integer.MAX_VALUE;
			JSONArray devices = new JSONArray();
			for (JSONObject point : points(server, deviceId, p)) {
				if (devices.length() >= count || point.getInt("g") == 0 && TrackingServer.intParam(p, "ShowLBS") != 1) {
					continue;
				}
				double[] at = TrackingServer.position(point.getDouble("lng"), point.getDouble("lat"), mapType);
				devices.put(new JSONObject().put("pt", point.getString("pt")).put("lng", String.valueOf(at[0]))
						.put("lat", String.valueOf(at[1])).put("c", String.valueOf(point.getInt("c")))
						.put("s", String.valueOf(point.getDouble("s"))).put("stop", point.getInt("stop"))
						.put("g", point.getInt("g")).put("stm", point.getString("stm")));
			}
			return new JSONObject().put("state", 0).put("devices", devices).toString();
		});
		server.on("GetMileageReport", p -> {
			int id = TrackingServer.intParam(p, "ID");
			boolean user = TrackingServer.intParam(p, "TypeID") == 0;
			JSONArray all = server.data().getJSONArray("devices"), reports = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject device = all.getJSONObject(i);
				if ((user ? device.getInt("userID") : device.getInt("id")) != id) {
					continue;
				}
				double metres = 0;
				int stops = 0, overspeeds = 0, warnings = 0;
				List<JSONObject> points = points(server, device.getInt("id"), p);
				for (int j = 0; j < points.size(); j++) {
					JSONObject point = points.get(j);
					if (j > 0) {
						metres += GeoUtils.getDistance(points.get(j - 1).getDouble("lat"), points.get(j - 1).getDouble("lng"),
								point.getDouble("lat"), point.getDouble("lng"));
					}
					stops += point.getInt("stop");
					overspeeds += point.getDouble("s") > SPEED_LIMIT ? 1 : 0;
				}
				JSONArray warns = server.data().getJSONArray("warnings");
				for (int j = 0; j < warns.length(); j++) {
					JSONObject warn = warns.getJSONObject(j);
					warnings += warn.getInt("deviceID") == device.getInt("id") && inRange(warn.getString("warnTime"), p) ? 1 : 0;
				}
				reports.put(new JSONObject().put("name", device.getString("name"))
						.put("distance", String.format(Locale.US, "%.1f", metres / 1000)).put("warnCount", String.valueOf(warnings))
						.put("stopCount", String.valueOf(stops)).put("speedLimitCount", String.valueOf(overspeeds))
						.put("createDate", p.get("StartTime").substring(0, 10)));
			}
			return new JSONObject().put("state", 0).put("reports", reports).toString();
		});
	}

	/** The device's stored points from StartTime to EndTime, oldest first. */
	private static List<JSONObject> points(TrackingServer server, int deviceId, Map<String, String> p) throws JSONException {
		JSONArray stored = server.data().getJSONObject("history").optJSONArray(String.valueOf(deviceId));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; stored != null && i < stored.length(); i++) {
			if (inRange(stored.getJSONObject(i).getString("pt"), p)) {
				found.add(stored.getJSONObject(i));
			}
		}
		found.sort((a, b) -> a.optString("pt").compareTo(b.optString("pt")));
		return found;
	}

	private static boolean inRange(String time, Map<String, String> p) {
		return time.compareTo(p.get("StartTime")) >= 0 && time.compareTo(p.get("EndTime")) <= 0;
	}
}
