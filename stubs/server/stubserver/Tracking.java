package stubserver;

import org.json.JSONObject;

/**
 * The stand-in service's positions: GetTracking gives a device's last position from the data file,
 * and GetAddressByLatlng, whose geocoder can't be had, answers with the coordinates it was given.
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
			for (String key : new String[] {"positionTime", "lat", "lng", "course", "speed", "stm", "status"}) {
				reply.put(key, position.getString(key));
			}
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
		server.on("GetAddressByLatlng", p -> p.get("Lat") + "," + p.get("Lng"));
	}
}
