/*
 * Downloads a URL over HTTP into the app's external files area through FileStore, returning 0 on
 * success, -2 if the target already exists, and -1 when the connection or the write fails.
 */
package api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {
	private static URL lastUrl;
	public static int downloadFile(String uri, String dir, String fileName) {
		try {
			FileStore store = new FileStore();
			// dir is joined to fileName by plain concatenation, so dir must end with a separator.
			if(store.hasFile(dir + fileName)) {
				return -2;
			}
			InputStream inputStream = openStream(uri);
			File file = store.writeStream(dir, fileName, inputStream);
			inputStream.close();
			if(file == null) {
				return -1;
			}
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}
	public static InputStream openStream(String uri) throws MalformedURLException, IOException {
		lastUrl = new URL(uri);
		HttpURLConnection connection = (HttpURLConnection)lastUrl.openConnection();
		
		return connection.getInputStream();
	}
}
