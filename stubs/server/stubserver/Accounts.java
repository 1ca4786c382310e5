package stubserver;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in service's login and account methods: Login, GetUserInfo, and the phone binding of
 * UpdateGAPhoneCheck (sends a code; the stand-in keeps it in data "phoneCodes" in place of an SMS),
 * UpdateGAPhone, and UpdatePassword (the account's or, with TypeID 1, the device's).
 */
class Accounts {
	private static final Random random = new Random();

	static void register(final TrackingServer server) {
		final JSONObject data = server.data();
		server.on("Login", p -> {
			int type = TrackingServer.intParam(p, "LoginType");
			String name = p.get("Name"), pass = p.get("Pass");
			JSONObject user = null, device = null;
			JSONArray arr = null;
			if (type == 0) {
				user = byString(data.getJSONArray("users"), "loginName", name);
				if (user == null || !user.getString("password").equals(pass)) {
					return TrackingServer.state(-1);
				}
				// The account's device list, as GetDeviceList gives it with IsAll; its first own device.
				arr = new JSONArray();
				for (JSONObject each : Devices.ofUser(server, user.getInt("userID"), true)) {
					arr.put(Devices.row(each));
					if (device == null && each.getInt("userID") == user.getInt("userID")) {
						device = each;
					}
				}
			} else {
				device = byString(data.getJSONArray("devices"), "sn", name);
				if (device == null || !device.getString("password").equals(pass)) {
					return TrackingServer.state(-1);
				}
				user = server.find("users", "userID", device.getInt("userID"));
			}
			JSONObject reply = new JSONObject().put("state", 0).put("userID", user.getInt("userID"))
					.put("userName", name).put("role", type == 0 ? user.getInt("role") : 1);
			if (arr != null) {
				reply.put("arr", arr);
			}
			if (device != null) {
				reply.put("deviceID", device.getInt("id")).put("deviceName", device.getString("name"))
						.put("model", device.getInt("model")).put("icon", device.getInt("icon"));
			}
			return reply.toString();
		});
		server.on("GetUserInfo", p -> {
			JSONObject user = server.find("users", "userID", TrackingServer.intParam(p, "UserID"));
			if (user == null) {
				return TrackingServer.state(-1);
			}
			JSONObject reply = new JSONObject().put("state", 0);
			for (String key : new String[] {"name", "loginName", "contact", "phone", "email", "address"}) {
				reply.put(key, user.optString(key));
			}
			return reply.toString();
		});
		server.on("UpdatePassword", p -> {
			boolean user = TrackingServer.intParam(p, "TypeID") == 0;
			JSONObject login = server.find(user ? "users" : "devices", user ? "userID" : "id", TrackingServer.intParam(p, "ID"));
			if (login == null || !login.getString("password").equals(p.get("OldPass"))) {
				return TrackingServer.state(-1);
			}
			login.put("password", p.get("NewPass"));
			return TrackingServer.state(0);
		});
		server.on("UpdateGAPhoneCheck", p -> {
			String phone = p.get("PhoneNumber").trim();
			if (!data.optBoolean("phoneBinding")) {
				return TrackingServer.state(0);
			}
			if (phoneOwner(data, phone) != null) {
				return TrackingServer.state(-1);
			}
			data.getJSONObject("phoneCodes").put(phone, String.valueOf(100000 + random.nextInt(900000)));
			return TrackingServer.state(1);
		});
		server.on("UpdateGAPhone", p -> {
			String phone = p.get("PhoneNumber");
			String code = data.getJSONObject("phoneCodes").optString(phone, null);
			if (code == null) {
				return TrackingServer.state(-1);
			}
			if (!code.equals(p.get("checkNumber"))) {
				return TrackingServer.state(-3);
			}
			if (phoneOwner(data, phone) != null) {
				return TrackingServer.state(-4);
			}
			boolean user = TrackingServer.intParam(p, "TypeID") == 0;
			JSONObject target = server.find(user ? "users" : "devices", user ? "userID" : "id",
					TrackingServer.intParam(p, "ID"));
			if (target == null) {
				return TrackingServer.state(0);
			}
			target.put("boundPhone", phone);
			data.getJSONObject("phoneCodes").remove(phone);
			return TrackingServer.state(1);
		});
	}

	static JSONObject byString(JSONArray array, String key, String value) throws org.json.JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i).optString(key).equals(value)) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}

	/** The user or device the phone is bound to, or null. */
	private static JSONObject phoneOwner(JSONObject data, String phone) throws org.json.JSONException {
		JSONObject owner = byString(data.getJSONArray("users"), "boundPhone", phone);
		return owner != null ? owner : byString(data.getJSONArray("devices"), "boundPhone", phone);
	}
}
