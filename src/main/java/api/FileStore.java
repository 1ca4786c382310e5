/*
 * Resolves relative names against the app's external files directory and creates, checks and fills
 * files there; writeStream copies an input stream into dir plus fileName in 4 KB chunks.
 */
package api;

import com.fw.gps.util.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileStore {
	private String baseDirectory;
	public FileStore() {
		// Paths are built by string concatenation, so the base keeps a trailing slash and callers
		// pass dir with its own.
		baseDirectory = Application.getInstance().getExternalFilesDir("files")
				.getPath()
				+ "/";
	}

	public File ensureDirectory(String dir) {
		File directory = new File(baseDirectory + dir);
		// mkdir creates only the last level and its result is ignored, so a missing parent makes
		// createFile throw later and writeStream return null.
		directory.mkdir();
		return directory;
	}

	public File createFile(String fileName) throws IOException {
		File file = new File(baseDirectory + fileName);
		file.createNewFile();
		return file;
	}

	public boolean hasFile(String fileName) {
		File file = new File(baseDirectory + fileName);
		return file.exists();
	}

	/**
	 * On an IO error the partly written file is deleted and null comes back.
	 */
	public File writeStream(String dir, String fileName, InputStream iStream) {
		OutputStream outputStream = null;
		File file = null;
		try {
			ensureDirectory(dir);
			file = createFile(dir + fileName);
			outputStream = new FileOutputStream(file);
			byte[] data = new byte[4096];
			int count = 0;
			while ((count = iStream.read(data)) != -1) {
				outputStream.write(data, 0, count);
			}
			outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
			if (file != null) {
				file.delete();
			}
			file = null;
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
