package stubserver;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in service's voice chat: GetVoiceList (a device's voices, newest first, by page),
 * GetVoiceNew (the device's own recordings after a given id; the stand-in tracker records one for
 * each remote-recording command, HANDREC or REC, it has not yet answered so), SendVoice (stores the
 * AMR sent as hex and hands back the URL it is served under), UpdateReadState, DelVoice,
 * DelVoiceByIDs, DelAllVoice and GetCommandSet (the device's settings as commands). Amr2MP3 stands in
 * for the AMR-to-MP3 converter, which can't be had: it answers with the URL under which this server
 * serves that voice, unconverted. The voices of the data file get their AMR files at start: the AMR
 * header and a few silent frames.
 */
class Voices {
	/** The length of a REC recording, in seconds; HANDREC says its own. */
	private static final String REC_SECONDS = "10";

	static void register(final TrackingServer server) throws org.json.JSONException {
		final JSONObject data = server.data();
		final JSONArray voices = data.getJSONArray("voices");
		for (int i = 0; i < voices.length(); i++) {
			server.putFile(file(voices.getJSONObject(i)), amr(5));
		}
		server.on("GetVoiceList", p -> {
			int device = TrackingServer.intParam(p, "DeviceID");
			int count = TrackingServer.intParam(p, "PageCount"), skip = (TrackingServer.intParam(p, "PageNo") - 1) * count;
			JSONArray arr = new JSONArray();
			for (int i = voices.length() - 1; i >= 0 && arr.length() < count; i--) {
				JSONObject voice = voices.getJSONObject(i);
				if (voice.getInt("DeviceID") == device && skip-- <= 0) {
					arr.put(reply(server, voice));
				}
			}
			return new JSONObject().put("state", 0).put("arr", arr).toString();
		});
		server.on("GetVoiceNew", p -> {
			int device = TrackingServer.intParam(p, "DeviceID");
			JSONArray commands = data.getJSONArray("commands");
			for (int i = 0; i < commands.length(); i++) {
				JSONObject command = commands.getJSONObject(i);
				String type = command.getString("commandType");
				if (command.getInt("deviceID") == device && !command.has("voiceId") && (type.equals("HANDREC") || type.equals("REC"))) {
					JSONObject voice = add(server, device, type.equals("REC") ? REC_SECONDS : command.getString("paramter"), "1", amr(5));
					command.put("voiceId", voice.getInt("VoiceId"));
				}
			}
			JSONArray arr = new JSONArray();
			for (int i = 0; i < voices.length(); i++) {
				JSONObject voice = voices.getJSONObject(i);
				if (voice.getInt("DeviceID") == device && voice.getString("Source").equals("1")
						&& voice.getInt("VoiceId") > TrackingServer.intParam(p, "VoiceId")) {
					arr.put(reply(server, voice));
				}
			}
			return new JSONObject().put("state", 0).put("arr", arr).toString();
		});
		server.on("SendVoice", p -> {
			int device = TrackingServer.intParam(p, "DeviceID");
			String hex = p.containsKey("Voice") ? p.get("Voice") : "";
			if (server.find("devices", "id", device) == null || hex.length() == 0) {
				return TrackingServer.state(-1);
			}
			byte[] amr = new byte[hex.length() / 2];
			for (int i = 0; i < amr.length; i++) {
				amr[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			JSONObject voice = add(server, device, String.valueOf(TrackingServer.intParam(p, "Length")), "0", amr);
			return new JSONObject().put("state", 0).put("Path", reply(server, voice).getString("Path")).toString();
		});
		server.on("UpdateReadState", p -> {
			JSONObject voice = server.find("voices", "VoiceId", TrackingServer.intParam(p, "VoiceID"));
			if (voice == null) {
				return TrackingServer.state(-1);
			}
			voice.put("HaveRead", TrackingServer.intParam(p, "HaveRead"));
			return TrackingServer.state(0);
		});
		server.on("DelVoice", p -> remove(voices, Arrays.asList(p.get("VoiceID")), -1));
		server.on("DelVoiceByIDs", p -> remove(voices, Arrays.asList(p.get("VoiceIDs").split(",")), -1));
		server.on("DelAllVoice", p -> {
			int device = TrackingServer.intParam(p, "DeviceID");
			JSONObject owner = TrackingServer.intParam(p, "LoginType") == 0
					? Accounts.byString(data.getJSONArray("users"), "loginName", p.get("Name"))
					: Accounts.byString(data.getJSONArray("devices"), "sn", p.get("Name"));
			JSONObject target = server.find("devices", "id", device);
			// An account owns its devices; a device login owns itself.
			String key = owner != null && owner.has("sn") ? "id" : "userID";
			if (owner == null || target == null || !owner.getString("password").equals(p.get("Pass"))
					|| owner.getInt(key) != target.getInt(key)) {
				return "0";
			}
			return remove(voices, null, device);
		});
		server.on("GetCommandSet", p -> {
			int device = TrackingServer.intParam(p, "DeviceID");
			if (server.find("devices", "id", device) == null) {
				return new JSONObject().put("Code", 0).toString();
			}
			JSONObject settings = Commands.settings(data, device);
			JSONArray list = new JSONArray();
			for (Iterator<String> keys = settings.keys(); keys.hasNext();) {
				String key = keys.next();
				list.put(new JSONObject().put("Command", key).put("Value", settings.getString(key)));
			}
			return new JSONObject().put("Code", 1).put("List", list).toString();
		});
		server.on("Amr2MP3", p -> {
			String url = p.containsKey("url") ? p.get("url") : "";
			for (int i = 0; i < voices.length(); i++) {
				String path = reply(server, voices.getJSONObject(i)).getString("Path");
				if (path.equals(url)) {
					return path;
				}
			}
			return "";
		});
	}

	private static String file(JSONObject voice) throws org.json.JSONException {
		return "voice" + voice.getInt("VoiceId") + ".amr";
	}

	/** An AMR-NB file: the header and frames silent frames of 4.75 kbit/s (a mode byte and 12 zero bytes each). */
	static byte[] amr(int frames) {
		byte[] amr = new byte[6 + 13 * frames];
		System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
		for (int i = 0; i < frames; i++) {
			amr[6 + 13 * i] = 0x04;
		}
		return amr;
	}

	/** Stores a new voice of the device with its AMR file; the id is one past the highest. */
	private static JSONObject add(TrackingServer server, int device, String seconds, String source, byte[] amr)
			throws org.json.JSONException {
		JSONArray voices = server.data().getJSONArray("voices");
		int id = server.nextId("voices", "VoiceId");
		JSONObject voice = new JSONObject().put("VoiceId", id).put("DeviceID", device).put("CreateTime", Commands.now())
				.put("Length", seconds).put("Source", source).put("HaveRead", source.equals("1") ? 0 : 1);
		voices.put(voice);
		server.putFile(file(voice), amr);
		return voice;
	}

	/** A voice as the replies give it, with the URL of its file. */
	private static JSONObject reply(TrackingServer server, JSONObject voice) throws org.json.JSONException {
		return new JSONObject(voice.toString()).put("VoiceId", String.valueOf(voice.getInt("VoiceId")))
				.put("Path", server.url("/files/" + file(voice)));
	}

	/** Removes the voices of the ids (all of them, or none: "0"), or all of a device's when ids is null. */
	private static String remove(JSONArray voices, java.util.List<String> ids, int device) throws org.json.JSONException {
		int found = 0;
		for (int i = 0; ids != null && i < voices.length(); i++) {
			found += ids.contains(String.valueOf(voices.getJSONObject(i).getInt("VoiceId"))) ? 1 : 0;
		}
		if (ids != null && found != ids.size()) {
			return "0";
		}
		for (int i = voices.length() - 1; i >= 0; i--) {
			JSONObject voice = voices.getJSONObject(i);
			if (ids == null ? voice.getInt("DeviceID") == device : ids.contains(String.valueOf(voice.getInt("VoiceId")))) {
				voices.remove(i);
			}
		}
		return "1";
	}
}
