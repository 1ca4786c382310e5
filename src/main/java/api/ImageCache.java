/*
 * Disk cache of bitmaps: each key maps to a file named cache_ plus the URL-encoded key, tracked in
 * an access-ordered map so the least recently used entry is evicted first. put compresses a new
 * bitmap to JPEG at quality 70 and then trims; get decodes from the mapped path or adopts a
 * matching file already on disk. Both lock the entry map, so count and size change under that
 * lock.
 */
package api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageCache {
	private static final FilenameFilter cacheFileFilter = new FilenameFilter() {

		@Override
		public boolean accept(File dir, String filename) {
			return filename.startsWith("cache_");
		}
		
	};
	private static void clearDirectory(File dir) {
		for(File file : dir.listFiles(cacheFileFilter)) {
			file.delete();
		}
	}
	public static String keyToPath(File dir, String key) {
		try{
			// Asterisks are removed before encoding, so keys differing only by * share one file.
			return dir.getAbsolutePath() + File.separator +  "cache_"
					+ URLEncoder.encode(key.replace("*", ""), "UTF-8");
		} catch(UnsupportedEncodingException e) {
			return null;
		}
	}
	private int cacheCount = 0;
	private int cacheSize = 0;
	/**
	 * Limits checked after each put: at most 64 entries and maxSize bytes, whose 5 MiB default the
	 * constructor replaces.
	 */
	private final int maxCount = 64;
	private long maxSize = 5 * 1024 * 1024; // 5MiB
	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
	private int quality = 70;
	private final int bufferSize = 4 * 1024;
	private final File directory;
	/**
	 * The true flag orders entries by access, so iterator().next() is the least recently used.
	 */
	private final Map<String, String> entries =
			Collections.synchronizedMap(new LinkedHashMap<String, String>(32,
					0.75f, true));
	private ImageCache(File dir, long maxSize) {
		this.directory = dir;
		this.maxSize = maxSize;
	}

	private void trimToSize() {
		// Removes at most four eldest entries per call, each only while a limit is still exceeded;
		// size drops by the file's length read before deletion.
		for(int i = 0; i < 4; i++) {
			if(cacheCount > maxCount || cacheSize > maxSize) {
				Map.Entry<String, String> eldestEntry = entries.entrySet().iterator().next();
				File eldestFile = new File(eldestEntry.getValue());
				long eldestFileSize = eldestFile.length();
				entries.remove(eldestEntry.getKey());
				eldestFile.delete();
				cacheCount = entries.size();
				cacheSize -= eldestFileSize;
				
			}
		}
	}
	public static File getCacheFile(Context ctx, String fileName) {
		String dirPath = ctx.getCacheDir().getPath();
		return new File(dirPath + File.separator + fileName);
	}

	public static ImageCache open(Context ctx, File dir, long maxSize) {
		if(!dir.exists()) {
			dir.mkdir();
		}
		if(dir.isDirectory() && dir.canWrite()) {
			return new ImageCache(dir, maxSize);
		}
		return null;
	}
	private void putEntry(String k, String filePath) {
		entries.put(k, filePath);
		cacheCount = entries.size();
		// put and get call this only for keys not yet mapped, so each file's length is counted
		// once.
		cacheSize += new File(filePath).length();
	}
	private boolean writeBitmap(Bitmap bitmap, String path)
			throws IOException, FileNotFoundException {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(path), bufferSize);
			return bitmap.compress(compressFormat, quality, out);
		} finally {
			if(out != null) {
				out.close();
			}
		}
	}
	
	public void clear() {
		clearDirectory(directory);
		entries.clear();
		cacheCount = 0;
		cacheSize = 0;
	}
	
	public Bitmap get(String k) {
		synchronized(entries) {
			try {
				String filePath = entries.get(k);
				if(filePath == null) {
					// Not in the map: a file at the key's path is registered and counted before
					// decoding.
					String newFilePath = keyToPath(directory, k);
					if(new File(newFilePath).exists()) {
						putEntry(k, newFilePath);
						return BitmapFactory.decodeFile(newFilePath);
					}
					return null;
				}
				return BitmapFactory.decodeFile(filePath);
			} catch(OutOfMemoryError e) {
				return null;
			}
		}
	}
	
	public void put(String key, Bitmap bitmap) {
		synchronized(entries) {
			// Existing keys are not overwritten; a failed compress or write deletes the partial
			// file.
			if(entries.get(key) == null) {
				try {
					String file = keyToPath(directory, key);
					if(writeBitmap(bitmap, file)) {
						putEntry(key, file);
						trimToSize();
					} else {
						new File(file).delete();
					}
				} catch(IOException e) {
					new File(keyToPath(directory, key)).delete();
				}
			}
		}
	}
}
