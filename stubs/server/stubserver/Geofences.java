package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in service's geofences, kept under "geofences" in the data file, with their centres in
 * the coordinates the app sent them in: GetGeofence lists a device's, SaveGeofence stores a new one
 * (GeofenceID 0) or changes one of the device's and answers with its id ("0" when the device or the
 * geofence is unknown), DelGeofence removes one of the device's.
 */
class Geofences {
	static void register(final TrackingServer server) throws org.json.JSONException {
		final JSONArray geofences = server.data().getJSONArray("geofences");
		server.on("GetGeofence", p -> {
			int device = TrackingServer.intParam(p, "DeviceID");
			if (server.find("devices", "id", device) == null) {
				return TrackingServer.state(-1);
			}
			JSONArray arr = new JSONArray();
			for (int i = 0; i < geofences.length(); i++) {
				JSONObject geofence = geofences.getJSONObject(i);
				if (geofence.getInt("deviceID") == device) {
					arr.put(new JSONObject(geofence.toString()).put("radius", String.valueOf(geofence.getInt("radius"))));
				}
			}
			return new JSONObject().put("state", 0).put("arr", arr).toString();
		});
		server.on("SaveGeofence", p -> {
			int device = TrackingServer.intParam(p, "DeviceID");
			int id = TrackingServer.intParam(p, "GeofenceID");
			JSONObject geofence = id == 0 ? new JSONObject().put("deviceID", device) : server.find("geofences", "geofenceID", id);
			if (server.find("devices", "id", device) == null || geofence == null || geofence.getInt("deviceID") != device) {
				return "0";
			}
			if (id == 0) {
				id = server.nextId("geofences", "geofenceID");
				geofences.put(geofence.put("geofenceID", id));
			}
			geofence.put("geofenceName", p.get("GeofenceName")).put("lat", p.get("Lat")).put("lng", p.get("Lng"))
					.put("radius", TrackingServer.intParam(p, "Radius"));
			return String.valueOf(id);
		});
		server.on("DelGeofence", p -> {
			for (int i = 0; i < geofences.length(); i++) {
				JSONObject geofence = geofences.getJSONObject(i);
				if (geofence.getInt("geofenceID") == TrackingServer.intParam(p, "GeofenceID")
						&& geofence.getInt("deviceID") == TrackingServer.intParam(p, "DeviceID")) {
					geofences.remove(i);
					return TrackingServer.state(0);
				}
			}
			return TrackingServer.state(-1);
		});
	}
}
