package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import geo.CoordinateConverter;

/**
 * Stand-in for the tracking web service, which commands the trackers themselves and is not
 * rebuilt here. A small HTTP server that answers each method the app calls, on the ASMX paths
 * {@code /openapiv3.asmx/<method>}, {@code /AppService.asmx/<method>} and
 * {@code /AmrConvert.asmx/<method>}, with the reply text in {@code <string>} as the service does.
 * Every reply is computed from the data file (stubs/server/data.json) and the request, and what
 * the app sends changes that data, in memory only. Files put under /files/ are served as they are.
 */
public class TrackingServer {
	/** One service method: the form parameters in, the reply text out. */
	public interface Method {
		String call(Map<String, String> params) throws Exception;
	}

	private final JSONObject data;
	private final Map<String, Method> methods = new HashMap<String, Method>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private HttpServer http;

	public TrackingServer(File dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
		Accounts.register(this);
		Commands.register(this);
		Tracking.register(this);
		Warnings.register(this);
		Health.register(this);
		Devices.register(this);
		Voices.register(this);
		History.register(this);
		Geofences.register(this);
		AppInfo.register(this);
	}

	/** Starts a server on the data file of this folder, on port (0 for a free one). */
	public static TrackingServer start(int port) throws IOException, JSONException {
		TrackingServer server = new TrackingServer(new File("stubs/server/data.json"));
		server.listen(port);
		return server;
	}

	public void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public JSONObject data() {
		return data;
	}

	public void on(String method, Method handler) {
		methods.put(method, handler);
	}

	/** Serves bytes at /files/name; returns the path. */
	public String putFile(String name, byte[] content) {
		files.put(name, content);
		return "/files/" + name;
	}

	public byte[] file(String name) {
		return files.get(name);
	}

	/** The URL under which this server serves a path. */
	public String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/files/")) {
				byte[] content = files.get(path.substring(7));
				reply(exchange, content == null ? 404 : 200, content == null ? new byte[0] : content);
				return;
			}
			Method method = path.contains(".asmx/") ? methods.get(path.substring(path.lastIndexOf('/') + 1)) : null;
			if (method == null) {
				reply(exchange, 404, new byte[0]);
				return;
			}
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
			params.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
			String text;
			synchronized (this) {
				text = method.call(params);
			}
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">"
					+ escape(text) + "</string>";
			reply(exchange, 200, xml.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", code == 200 && body.length > 0 && body[0] == '<'
				? "text/xml; charset=utf-8" : "application/octet-stream");
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	static Map<String, String> parse(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (form == null || form.length() == 0) {
			return params;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return params;
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// Helpers the methods share.

	public static int intParam(Map<String, String> params, String key) {
		String value = params.get(key);
		return value == null || value.length() == 0 ? 0 : (int) Double.parseDouble(value);
	}

	/** One past the highest key of data[list], 1 for an empty list: a new element's id. */
	public int nextId(String list, String key) throws JSONException {
		JSONArray array = data.getJSONArray(list);
		int id = 1;
		for (int i = 0; i < array.length(); i++) {
			id = Math.max(id, array.getJSONObject(i).getInt(key) + 1);
		}
		return id;
	}

	/** The element of data[list] whose key equals id, or null. */
	public JSONObject find(String list, String key, int id) throws JSONException {
		JSONArray array = data.getJSONArray(list);
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i).optInt(key) == id) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}

	/** A stored WGS-84 position as {lng, lat} in the system of the request's MapType: BD-09, GCJ-02 or WGS-84. */
	public static double[] position(double lng, double lat, String mapType) {
		double[] at = {lng, lat};
		if ("BaiDu".equals(mapType) || "Google".equals(mapType)) {
			at = CoordinateConverter.wgs84ToGcj02(lng, lat);
		}
		if ("BaiDu".equals(mapType)) {
			at = CoordinateConverter.gcj02ToBd09(at[0], at[1]);
		}
		return at;
	}

	public static String state(int state) {
		return "{\"state\":" + state + "}";
	}

	/** Runs the server on its own: [port] [data file]. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 6601;
		TrackingServer server = new TrackingServer(new File(args.length > 1 ? args[1] : "stubs/server/data.json"));
		server.listen(port);
		System.out.println("Stand-in tracking service on 127.0.0.1:" + server.port()
				+ "; set the app's \"ServerHost\" to 127.0.0.1:" + server.port());
	}
}
