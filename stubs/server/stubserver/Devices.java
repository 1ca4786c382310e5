package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in service's accounts' users and devices: GetUserDevices (a user and its sub-users),
 * GetDeviceList (a user's devices, with IsAll also those of its sub-users, paged), GetDeviceDetail
 * and UpdateDevice2 (edits a device; 2005 is success).
 */
class Devices {
	static void register(final TrackingServer server) {
		final JSONObject data = server.data();
		server.on("GetUserDevices", p -> {
			JSONObject user = server.find("users", "userID", TrackingServer.intParam(p, "UserID"));
			if (user == null) {
				return TrackingServer.state(-1);
			}
			JSONArray users = data.getJSONArray("users"), list = new JSONArray().put(entry(user));
			for (int i = 0; i < users.length(); i++) {
				if (users.getJSONObject(i).getInt("parentID") == user.getInt("userID")) {
					list.put(entry(users.getJSONObject(i)));
				}
			}
			return new JSONObject().put("state", 0).put("userState", 0).put("userList", list).toString();
		});
		server.on("GetDeviceList", p -> {
			int user = TrackingServer.intParam(p, "ID");
			boolean all = Boolean.parseBoolean(p.get("IsAll"));
			int count = TrackingServer.intParam(p, "PageCount"), first = (TrackingServer.intParam(p, "PageNo") - 1) * count;
			List<JSONObject> devices = ofUser(server, user, all);
			JSONArray arr = new JSONArray();
			for (int i = Math.max(first, 0); i < devices.size() && arr.length() < count; i++) {
				arr.put(row(devices.get(i)));
			}
			return arr.length() == 0 ? TrackingServer.state(-1) : new JSONObject().put("state", 0).put("arr", arr).toString();
		});
		server.on("GetDeviceDetail", p -> {
			JSONObject device = server.find("devices", "id", TrackingServer.intParam(p, "DeviceID"));
			if (device == null) {
				return TrackingServer.state(-1);
			}
			return new JSONObject().put("state", 0).put("name", device.getString("name")).put("sn", device.getString("sn"))
					.put("hireExpireTime", device.getString("hireExpireTime")).put("type", device.getString("modelName"))
					.put("phone", device.getString("phone")).put("userName", device.getString("carUserName"))
					.put("cellPhone", device.getString("cellPhone")).put("iccid", device.getString("iccid"))
					.put("icon", device.getInt("icon")).toString();
		});
		server.on("UpdateDevice2", p -> {
			JSONObject device = server.find("devices", "id", TrackingServer.intParam(p, "DeviceID"));
			if (device == null || p.get("DeviceName").trim().length() == 0) {
				return TrackingServer.state(-1);
			}
			device.put("name", p.get("DeviceName").trim()).put("phone", p.get("PhoneNumbe").trim())
					.put("carUserName", p.get("CarUserName").trim()).put("cellPhone", p.get("CellPhone").trim())
					.put("icon", TrackingServer.intParam(p, "Icon"));
			return TrackingServer.state(2005);
		});
	}

	private static JSONObject entry(JSONObject user) throws org.json.JSONException {
		return new JSONObject().put("userID", user.getInt("userID")).put("userName", user.getString("name"))
				.put("parentID", user.getInt("parentID")).put("loginName", user.getString("loginName"));
	}

	/** The user's devices, with all also those of its sub-users at any depth, in the data's order. */
	static List<JSONObject> ofUser(TrackingServer server, int user, boolean all) throws org.json.JSONException {
		JSONArray devices = server.data().getJSONArray("devices");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < devices.length(); i++) {
			int owner = devices.getJSONObject(i).getInt("userID");
			if (owner == user || all && below(server, owner, user)) {
				found.add(devices.getJSONObject(i));
			}
		}
		return found;
	}

	/** True when user is a sub-user, at any depth, of ancestor. */
	private static boolean below(TrackingServer server, int user, int ancestor) throws org.json.JSONException {
		JSONObject u = server.find("users", "userID", user);
		return u != null && u.getInt("parentID") != 0
				&& (u.getInt("parentID") == ancestor || below(server, u.getInt("parentID"), ancestor));
	}

	/**
	 * A device as the device list gives it. Its status is "code-last update": 0 stopped, 1 running,
	 * 2 offline (the device has been off for some minutes).
	 */
	static JSONObject row(JSONObject device) throws org.json.JSONException {
		JSONObject position = device.getJSONObject("position");
		int status = position.getInt("offtm") > 0 ? 2 : position.getInt("isStop") == 1 ? 0 : 1;
		JSONObject row = new JSONObject().put("status", status + "-" + position.getString("positionTime").replace('-', '/'));
		for (String key : new String[] {"id", "name", "model", "simCard", "icon", "modelName", "sendCommand"}) {
			row.put(key, device.get(key));
		}
		return row;
	}
}
