/*
 * Checks three parts of ApiRequest under Robolectric. serviceUrl swaps a service URL's host and
 * port once the "config" preferences hold a ServerHost, and replyText unwraps and unescapes the
 * XML string reply. A call made after the TrackingServer has stopped still reaches the callback,
 * with an empty text.
 */
package api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.TrackingServer;
import support.Service;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void serverHostReplacesHostAndPort() {
		String url = "http://www.tracking.example:6601/openapiv3.asmx";
		// With no ServerHost entry the URL comes back unchanged.
		assertEquals(url, ApiRequest.serviceUrl(context, url));
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("ServerHost", "127.0.0.1:5000").commit();
		assertEquals("http://127.0.0.1:5000/openapiv3.asmx", ApiRequest.serviceUrl(context, url));
		// The path stays while the host of a second, different URL is swapped too, so the override
		// holds for both service URLs.
		assertEquals("http://127.0.0.1:5000/AppService.asmx", ApiRequest.serviceUrl(context, "http://api2.appinfo.example/AppService.asmx"));
	}

	@Test
	public void theReplyTextIsUnescaped() {
		assertEquals("{\"a\":\"<b> & 'c'\"}", ApiRequest.replyText("<?xml version=\"1.0\"?>\r\n<string xmlns=\"http://tempuri.org/\">"
				+ "{&quot;a&quot;:&quot;&lt;b&gt; &amp; &#39;c&apos;&quot;}</string>"));
		// A self-closing string element and a reply that is not the string wrapper both give an
		// empty text, not null.
		assertEquals("", ApiRequest.replyText("<string xmlns=\"http://tempuri.org/\" />"));
		assertEquals("", ApiRequest.replyText("<html>error</html>"));
	}

	@Test
	public void aFailedCallGivesAnEmptyText() throws Exception {
		TrackingServer server = Service.start();
		server.stop();
		// A one-slot array lets the anonymous callback store a result that the test reads after
		// settling.
		final String[] result = {null};
		ApiRequest request = new ApiRequest(context, 3, false, "GetUserInfo");
		request.setCallback(new ApiRequest.ResponseCallback() {
			@Override
			public void onResponse(String method, int requestCode, String text) {
				result[0] = requestCode + ":" + text;
			}
		});
		request.execute(new HashMap<String, Object>());
		Service.settle();
		// The request code 3 given to the constructor comes back, with nothing after the colon.
		assertEquals("3:", result[0]);
	}
}
