/*
 * Serves map tiles to AMap, first from a disk cache kept per provider name and otherwise by
 * downloading from a URL built from the template. A tile is written to the cache only after a 200
 * response has been read in full. Any failure, including a non-200 status or an exception, returns
 * null and writes nothing. Tiles are always reported as 256 by 256 pixels.
 */
package com.fw.map;

import android.content.Context;

import com.amap.api.maps.model.Tile;
import com.amap.api.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tiles for AMap fetched over HTTP from a URL template ("{$s}" the server, %d x, y and zoom),
 * spread over the given number of servers and kept on disk under the provider's name.
 */
public class UrlTileProvider implements TileProvider {
	private final File cacheDir;
	private final String urlTemplate;
	private final int servers;

	public UrlTileProvider(Context context, String name, String urlTemplate, int servers) {
		this.cacheDir = new File(context.getCacheDir(), "tiles/" + name);
		this.urlTemplate = urlTemplate;
		this.servers = servers;
	}

	@Override
	public Tile getTile(int x, int y, int zoom) {
		// The cache file is named zoom_x_y; for example, zoom 12, x 3 and y 5 give "12_3_5".
		File file = new File(cacheDir, zoom + "_" + x + "_" + y);
		try {
			if (file.exists()) {
				return new Tile(getTileWidth(), getTileHeight(), read(new FileInputStream(file)));
			}
			// The server number is (x + y) % servers, so x 3 and y 5 with 4 servers picks server
			// 0. The %d slots are then filled in x, y, zoom order, so the template must list them
			// that way. With servers 0 this throws ArithmeticException, and the tile comes back
			// null.
			String url = String.format(urlTemplate.replace("{$s}", String.valueOf((x + y) % servers)), x, y, zoom);
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			byte[] data = read(connection.getInputStream());
			// The directory is made on the first write; reading a cached file never needs it.
			cacheDir.mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				out.write(data);
			}
			return new Tile(getTileWidth(), getTileHeight(), data);
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		// try-with-resources closes the given stream, whether from a file or the connection, once
		// it has been read to the end.
		try (InputStream input = in) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = input.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		}
	}

	@Override
	public int getTileWidth() {
		return 256;
	}

	@Override
	public int getTileHeight() {
		return 256;
	}
}
