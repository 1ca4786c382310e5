package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Stand-in for the app-info service (/AppService.asmx/GetAppInfo), which tells the app at start of
 * a newer version or of a splash page to show. From the data's "appInfo": state 1 with the update
 * (Msg, IsCancel, URL) when its version is not the app's AppVersion, else state 2 with the splash
 * (Type, Seconds, URL and Pic, a picture served under /files/) when it has one, else state 0.
 */
class AppInfo {
	static void register(final TrackingServer server) throws IOException {
		server.putFile("splash.png", picture(0x1E6FB8));
		server.on("GetAppInfo", p -> {
			JSONObject info = server.data().getJSONObject("appInfo"), splash = info.optJSONObject("splash");
			if (!info.getString("version").equals(p.get("AppVersion"))) {
				return new JSONObject(info.getJSONObject("update").toString()).put("state", 1).toString();
			}
			if (splash != null) {
				return new JSONObject(splash.toString()).put("state", 2).put("Pic", server.url("/files/splash.png")).toString();
			}
			return TrackingServer.state(0);
		});
	}

	/** A PNG of one colour, 90 by 160. */
	private static byte[] picture(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
