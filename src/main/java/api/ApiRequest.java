package api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fw.gps.tthl.R;

/**
 * One call of the tracking web service. The parameters are POSTed form-encoded to
 * {@code <service url>/<method>} on a background thread; the text of the ASMX reply
 * ({@code <string xmlns="http://tempuri.org/">...</string>}) comes back to the callback on the main
 * thread with the request code, or "" when the call fails. When the "config" setting "ServerHost"
 * (host:port) is set, it takes the place of the host and port of the URL.
 */
public class ApiRequest {
	/**
	 * result is "" for every failure: no connection, a status other than 200, or a reply without
	 * string content. A callback cannot tell these apart from an empty answer.
	 */
	public interface ResponseCallback {
		void onResponse(String method, int requestCode, String result);
	}

	private final Context context;
	private final String url;
	private final int requestCode;
	private final String progressText;
	private final String method;
	private ResponseCallback callback;
	private ProgressDialog progressDialog;

	/** showProgress shows the loading text while the call runs. */
	public ApiRequest(Context context, int requestCode, boolean showProgress, String method) {
		this(context, null, requestCode, showProgress ? context.getString(R.string.loading) : null, method);
	}

	/** progressText is shown while the call runs; null shows nothing. */
	public ApiRequest(Context context, int requestCode, String progressText, String method) {
		this(context, null, requestCode, progressText, method);
	}

	/** A call to another service than the app's own. */
	public ApiRequest(Context context, String url, int requestCode, boolean showProgress, String method) {
		this(context, url, requestCode, showProgress ? context.getString(R.string.loading) : null, method);
	}

	private ApiRequest(Context context, String url, int requestCode, String progressText, String method) {
		this.context = context;
		// A null url means the app's own base_url. A given url is trimmed.
		this.url = url == null ? context.getString(R.string.base_url) : url.trim();
		this.requestCode = requestCode;
		this.progressText = progressText;
		this.method = method;
	}

	public void setCallback(ResponseCallback callback) {
		this.callback = callback;
	}

	public void execute(final Map<String, ?> params) {
		// The dialog needs a live activity window, so it is shown only for an Activity that is not
		// finishing.
		if (progressText != null && context instanceof Activity && !((Activity) context).isFinishing()) {
			progressDialog = ProgressDialog.show(context, null, progressText, true, true);
		}
		// "ServerHost" is read here, when the call starts, not when the request was built.
		final String target = serviceUrl(context, url) + "/" + method;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = post(target, params);
				// The result goes back through the main looper, so the callback may touch views.
				main.post(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							try {
								progressDialog.dismiss();
							} catch (IllegalArgumentException e) {
								// The activity has gone meanwhile.
							}
						}
						// Without a callback the reply is dropped.
						if (callback != null) {
							callback.onResponse(method, requestCode, result);
						}
					}
				});
			}
		}, "ApiRequest").start();
	}

	/** The URL with the "ServerHost" setting, when set, in place of its host and port. */
	static String serviceUrl(Context context, String url) {
		String host = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("ServerHost", "");
		if (host.length() == 0) {
			return url;
		}
		try {
			URL u = new URL(url);
			return u.getProtocol() + "://" + host + u.getFile();
		} catch (java.net.MalformedURLException e) {
			// A malformed URL is used as it stands.
			return url;
		}
	}

	private static String post(String target, Map<String, ?> params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			// null params send an empty body.
			if (params != null) {
				for (Map.Entry<String, ?> e : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					// Values go through String.valueOf, so a null value is sent as the text
					// "null".
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
				}
			}
			connection = (HttpURLConnection) new URL(target).openConnection();
			// Connecting may take 15 s and reading 30 s. A timeout ends in the catch and gives "".
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 gives "" without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return replyText(bytes.toString("UTF-8"));
		} catch (Exception e) {
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** The unescaped content of the reply's string element; "" when it has none. */
	static String replyText(String xml) {
		// The first "<string" opens the content and the last "</string>" closes it. Everything
		// between them is kept.
		int open = xml.indexOf("<string");
		if (open < 0) {
			return "";
		}
		int start = xml.indexOf('>', open);
		// A self-closing "<string .../>" counts as an empty reply.
		if (xml.charAt(start - 1) == '/') {
			return "";
		}
		int end = xml.lastIndexOf("</string>");
		// A missing closing tag, or one before the opening tag, gives "".
		if (end < start) {
			return "";
		}
		return unescape(xml.substring(start + 1, end));
	}

	private static String unescape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			// Only an '&' with a later ';' is read as an entity. A bare '&' is copied as it is.
			int semi = c == '&' ? text.indexOf(';', i) : -1;
			if (semi < 0) {
				sb.append(c);
				i++;
				continue;
			}
			String entity = text.substring(i + 1, semi);
			if (entity.equals("lt")) {
				sb.append('<');
			} else if (entity.equals("gt")) {
				sb.append('>');
			} else if (entity.equals("amp")) {
				sb.append('&');
			} else if (entity.equals("quot")) {
				sb.append('"');
			} else if (entity.equals("apos")) {
				sb.append('\'');
			} else if (entity.startsWith("#x")) {
				// Numeric references give code points: "&#x41;" and "&#65;" both become 'A'.
				sb.appendCodePoint(Integer.parseInt(entity.substring(2), 16));
			} else if (entity.startsWith("#")) {
				sb.appendCodePoint(Integer.parseInt(entity.substring(1)));
			} else {
				// An unknown entity name keeps its '&' and the rest is copied as text, so "&nbsp;"
				// stays as it is.
				sb.append(c);
				i++;
				continue;
			}
			i = semi + 1;
		}
		return sb.toString();
	}
}
