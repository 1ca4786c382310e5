package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in service's warnings, which the trackers raise: data "warnings" holds them by id.
 * GetWarnList pages those of a user's devices (TypeID 0) or of one device, newest first;
 * GetNewWarn gives the first one after LastID, one a reply, as the app's poll takes them.
 */
class Warnings {
	static void register(final TrackingServer server) {
		server.on("GetWarnList", p -> {
			List<JSONObject> found = of(server, p, 0);
			int pageCount = TrackingServer.intParam(p, "PageCount");
			int from = (Math.max(TrackingServer.intParam(p, "PageNo"), 1) - 1) * pageCount;
			JSONArray arr = new JSONArray();
			for (int i = found.size() - 1 - from; i >= 0 && arr.length() < pageCount; i--) {
				JSONObject warning = new JSONObject(found.get(i).toString());
				arr.put(warning.put("deviceName", server.find("devices", "id", warning.getInt("deviceID")).getString("name")));
			}
			return new JSONObject().put("state", 0).put("resSize", found.size()).put("arr", arr).toString();
		});
		server.on("GetNewWarn", p -> {
			List<JSONObject> found = of(server, p, TrackingServer.intParam(p, "LastID"));
			if (found.isEmpty()) {
				return TrackingServer.state(-1);
			}
			return new JSONObject(found.get(0).toString()).put("state", 0).toString();
		});
	}

	/** The warnings after lastId of the user's devices (TypeID 0) or of the device ID, oldest first. */
	private static List<JSONObject> of(TrackingServer server, Map<String, String> p, int lastId) throws org.json.JSONException {
		int id = TrackingServer.intParam(p, "ID");
		boolean user = TrackingServer.intParam(p, "TypeID") == 0;
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray warnings = server.data().getJSONArray("warnings");
		for (int i = 0; i < warnings.length(); i++) {
			JSONObject warning = warnings.getJSONObject(i);
			JSONObject device = server.find("devices", "id", warning.getInt("deviceID"));
			if (warning.getInt("id") > lastId && device != null && (user ? device.getInt("userID") : device.getInt("id")) == id) {
				found.add(warning);
			}
		}
		found.sort((a, b) -> a.optInt("id") - b.optInt("id"));
		return found;
	}
}
