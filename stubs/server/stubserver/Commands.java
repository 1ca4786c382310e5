package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in service's device commands: SendCommandByAPP stores a command and hands back its id,
 * GetResponse gives the stand-in tracker's answer (it answers a stored command on the next
 * GetResponse, and a setting command then takes effect), GetDeviceSetInfo gives the device's
 * settings, GetCommandList pages the commands sent to a device (newest first), GetCommandItems gives
 * the commands a device takes (data "commandItems", each with its form config), and SetWarn stores
 * an account's (TypeID 0) or a device's warning flags.
 */
class Commands {
	/** The setting each setting command changes. */
	private static final String[][] SETTINGS = {{"WKMD", "uploadTime"}, {"UR", "centerPhone"}, {"ZD", "ZD"},
			{"AA", "AA"}, {"HRTSTART", "hrtstart"}, {"AMIC", "AMIC"}, {"RECTM", "RECTM"}};
	private static final String[] SETTING_KEYS = {"sos1", "sos2", "sos3", "centerPhone", "uploadTime", "ZD", "AA", "hrtstart"};

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The device's settings, made when it has none. */
	static JSONObject settings(JSONObject data, int deviceId) throws org.json.JSONException {
		JSONObject all = data.getJSONObject("deviceSettings");
		if (!all.has(String.valueOf(deviceId))) {
			all.put(String.valueOf(deviceId), new JSONObject());
		}
		return all.getJSONObject(String.valueOf(deviceId));
	}

	static void register(final TrackingServer server) {
		final JSONObject data = server.data();
		server.on("SendCommandByAPP", p -> {
			JSONObject device = server.find("devices", "id", TrackingServer.intParam(p, "DeviceID"));
			if (device == null) {
				return "-1";
			}
			if (device.getJSONObject("position").getString("status").startsWith("0")) {
				return "-4";
			}
			JSONArray commands = data.getJSONArray("commands");
			int id = server.nextId("commands", "id");
			String type = p.get("CommandType"), param = p.containsKey("Paramter") ? p.get("Paramter") : "";
			commands.put(new JSONObject().put("id", id).put("deviceID", device.getInt("id")).put("commandType", type)
					.put("commandName", param.length() == 0 ? type : type + "," + param).put("paramter", param)
					.put("sendDate", now()).put("responseDate", "").put("responseText", "")
					.put("isResponse", 0).put("isSend", 1));
			return String.valueOf(id);
		});
		server.on("GetResponse", p -> {
			JSONObject command = server.find("commands", "id", TrackingServer.intParam(p, "CommandID"));
			if (command == null) {
				return TrackingServer.state(-1);
			}
			if (command.getInt("isResponse") == 0) {
				String type = command.getString("commandType");
				for (String[] setting : SETTINGS) {
					if (setting[0].equals(type)) {
						settings(data, command.getInt("deviceID")).put(setting[1], command.getString("paramter"));
					}
				}
				command.put("isResponse", 1).put("responseDate", now()).put("responseText", command.getString("commandName") + " OK");
			}
			return new JSONObject().put("state", 0).put("isResponse", 1)
					.put("responseText", command.getString("responseText")).toString();
		});
		server.on("GetCommandList", p -> {
			int deviceId = TrackingServer.intParam(p, "DeviceID"), count = TrackingServer.intParam(p, "PageCount");
			int skip = (TrackingServer.intParam(p, "PageNo") - 1) * count, size = 0;
			JSONArray commands = data.getJSONArray("commands"), arr = new JSONArray();
			for (int i = commands.length() - 1; i >= 0; i--) {
				if (commands.getJSONObject(i).getInt("deviceID") == deviceId && size++ >= skip && arr.length() < count) {
					arr.put(commands.getJSONObject(i));
				}
			}
			return new JSONObject().put("state", 0).put("resSize", size).put("commandArr", arr).toString();
		});
		server.on("GetCommandItems", p -> server.find("devices", "id", TrackingServer.intParam(p, "DeviceID")) == null
				? TrackingServer.state(-1)
				: new JSONObject().put("state", 0).put("arr", data.getJSONArray("commandItems")).toString());
		server.on("SetWarn", p -> {
			boolean user = TrackingServer.intParam(p, "TypeID") == 0;
			JSONObject owner = server.find(user ? "users" : "devices", user ? "userID" : "id", TrackingServer.intParam(p, "ID"));
			if (owner == null) {
				return TrackingServer.state(-1);
			}
			owner.put("warnStr", p.get("WarnStr"));
			return TrackingServer.state(0);
		});
		server.on("GetDeviceSetInfo", p -> {
			int deviceId = TrackingServer.intParam(p, "DeviceID");
			if (server.find("devices", "id", deviceId) == null) {
				return TrackingServer.state(-1);
			}
			JSONObject settings = settings(data, deviceId);
			JSONObject reply = new JSONObject().put("state", 0);
			for (String key : SETTING_KEYS) {
				reply.put(key, settings.optString(key));
			}
			return reply.toString();
		});
	}
}
