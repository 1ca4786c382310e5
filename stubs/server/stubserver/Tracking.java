package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in service's positions: GetTracking gives a device's last position from the data file,
 * GetMonitorByUserID those of all an account's devices (its sub-users' too), both in the system of
 * the request's MapType, and GetAddressByLatlng,
 * whose geocoder can't be had, answers with the coordinates it was given.
 */
class Tracking {
	static void register(final TrackingServer server) {
		server.on("GetTracking", p -> {
			JSONObject device = server.find("devices", "id", TrackingServer.intParam(p, "DeviceID"));
			if (device == null) {
				return TrackingServer.state(-1);
			}
			JSONObject position = device.getJSONObject("position");
			JSONObject reply = new JSONObject().put("state", 0);
			for (String key : new String[] {"positionTime", "course", "speed", "stm", "status"}) {
				reply.put(key, position.getString(key));
			}
			double[] at = TrackingServer.position(position.getDouble("lng"), position.getDouble("lat"), p.get("MapType"));
			reply.put("lng", String.valueOf(at[0])).put("lat", String.valueOf(at[1]));
			for (String key : new String[] {"isStop", "isGPS", "offtm", "battery"}) {
				reply.put(key, position.getInt(key));
			}
			for (String key : new String[] {"popStr", "work"}) {
				if (position.has(key)) {
					reply.put(key, position.getString(key));
				}
			}
			return reply.toString();
		});
		server.on("GetMonitorByUserID", p -> {
			int user = TrackingServer.intParam(p, "UserID");
			JSONArray list = new JSONArray();
			for (JSONObject device : Devices.ofUser(server, user, true)) {
				JSONObject position = device.getJSONObject("position");
				// The monitor's codes: 1 online, with the stored detail ("ACC on"), 2 offline.
				String[] stored = position.getString("status").split("-", 2);
				JSONObject row = new JSONObject().put("status", position.getInt("offtm") > 0 ? "2"
						: "1-" + (stored.length > 1 ? stored[1] : ""));
				for (String key : new String[] {"id", "name", "model", "icon", "modelName"}) {
					row.put(key, device.get(key));
				}
				for (String key : new String[] {"positionTime", "course", "speed", "stm"}) {
					row.put(key, position.getString(key));
				}
				double[] at = TrackingServer.position(position.getDouble("lng"), position.getDouble("lat"), p.get("MapType"));
				row.put("lng", String.valueOf(at[0])).put("lat", String.valueOf(at[1]));
				list.put(row.put("isStop", position.getInt("isStop")).put("isGPS", position.getInt("isGPS")));
			}
			return new JSONObject().put("devices", list).toString();
		});
		// The reply is "lat,lng", latitude first, in the coordinates as sent, where the real
		// service looks up an address.
		server.on("GetAddressByLatlng", p -> p.get("Lat") + "," + p.get("Lng"));
	}
}
