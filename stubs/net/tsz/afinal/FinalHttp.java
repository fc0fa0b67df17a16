/*
 * Small working replacement for afinal's FinalHttp (net.tsz.afinal), which no registry here
 * serves. Only download(): the URL's bytes are written to the target file on a worker thread and
 * the callback is called on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

	private final Handler main = new Handler(Looper.getMainLooper());

	public FinalHttp() {}

	/** isResume: an existing partial target file is continued with a Range request. */
	public void download(final String url, final String target, final boolean isResume, final AjaxCallBack<File> callBack) {
		main.post(new Runnable() { public void run() { callBack.onStart(); } });
		new Thread(new Runnable() {
			public void run() {
				final File file = new File(target);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					long done = isResume && file.exists() ? file.length() : 0;
					if(done > 0) conn.setRequestProperty("Range", "bytes=" + done + "-");
					int code = conn.getResponseCode();
					if(code >= 300) throw new Exception("HTTP " + code);
					if(code != HttpURLConnection.HTTP_PARTIAL) done = 0;
					final long count = done + conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, done > 0);
					try {
						byte[] buf = new byte[8192];
						for(int n; (n = in.read(buf)) != -1;){
							out.write(buf, 0, n);
							final long current = done += n;
							// Posts progress after every chunk read; afinal calls onLoading at
							// most once per rate interval, one second by default.
							main.post(new Runnable() { public void run() { callBack.onLoading(count, current); } });
						}
					} finally {
						out.close();
						in.close();
					}
					main.post(new Runnable() { public void run() { callBack.onSuccess(file); } });
				} catch (final Exception e) {
					main.post(new Runnable() { public void run() { callBack.onFailure(e, e.toString()); } });
				}
			}
		}).start();
	}
}
