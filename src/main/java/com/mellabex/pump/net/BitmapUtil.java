package com.mellabex.pump.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pictures of chat messages.
 */
public class BitmapUtil {

	/**
	 * url is a local file (a picture sent from this phone) or a web address. A web picture is
	 * downloaded once into ctx's cache dir under its file name (the text after the last '/'),
	 * where LookPicActivity finds it by that name. Returns null when the picture cannot be had.
	 */
	public static Bitmap getBitmap(final String url, Context ctx) {
		// A path to an existing local file is decoded directly; anything else is treated as a web
		// address.
		if (new File(url).isFile()) {
			return BitmapFactory.decodeFile(url);
		}
		// Two addresses that end in the same file name share one cache file.
		final File file = new File(ctx.getCacheDir(), url.substring(url.lastIndexOf("/") + 1));
		if (!file.isFile()) {
			// Callers run on the UI thread, where Android forbids network access: download on a
			// worker thread and wait for it.
			Thread t = new Thread() {
				public void run() {
					download(url, file);
				}
			};
			t.start();
			try {
				// Blocks the caller until the download thread ends, whether it succeeded or not.
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// decodeFile also returns null when the file is not a decodable image.
		return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	private static void download(String url, File file) {
		File tmp = new File(file.getPath() + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Any other status leaves no file behind, so the next call tries again.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(tmp);
				byte[] buf = new byte[4096];
				int n;
				while ((n = is.read(buf)) > 0) {
					os.write(buf, 0, n);
				}
				os.close();
				is.close();
				// Renamed only when complete, so a broken download never looks cached.
				tmp.renameTo(file);
			}
			conn.disconnect();
		} catch (Exception e) {
			// Removes the partial temp file after a failed read or write.
			tmp.delete();
			e.printStackTrace();
		}
	}

	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
	}
}
