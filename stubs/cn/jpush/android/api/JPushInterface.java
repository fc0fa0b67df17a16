/*
 * Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (the SDK and its cloud can't be
 * had). It delivers for real through the app's stand-in server, base address
 * com.mellabex.pump.net.NetRequest.requestHttp:
 * - setAliasAndTags: POST /PVService/registerAlias (form alias) -> {"response":"true"}, then
 *   callback.gotResult(0, ...), or 6002 when the server can't be reached or answers otherwise.
 * - After that, one daemon thread polls POST /PVService/fetchPush (form alias) about once a second
 *   -> {"response":"true","response1":["<message>", ...]} and broadcasts each message as the SDK
 *   does: action ACTION_MESSAGE_RECEIVED, extra EXTRA_MESSAGE, to the app's own package.
 * - As the SDK keeps the device's alias, the last registered alias is remembered on the phone and
 *   init() resumes polling for it (e.g. after an auto-login at the next start).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.mellabex.pump.net.NetRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	private static final String PREFS = "jpush_standin";

	private static volatile Context appCtx;
	private static volatile String alias;
	private static Thread poller;

	/**
	 * This init only resumes polling for a stored alias. The JPush SDK's init starts its own push
	 * service.
	 */
	public static void init(Context ctx) {
		appCtx = ctx.getApplicationContext();
		alias = appCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("alias", null);
		if (alias != null) {
			startPolling();
		}
	}

	/**
	 * Tags are ignored here, save for being passed back, unlike the SDK, which sets them.
	 */
	public static void setAliasAndTags(Context ctx, final String newAlias, final Set<String> tags,
			final TagAliasCallback callback) {
		final Context c = ctx.getApplicationContext();
		new Thread() {
			public void run() {
				int code = 6002;
				try {
					if ("true".equals(new JSONObject(post("registerAlias", newAlias)).optString("response"))) {
						code = 0;
					}
				} catch (Exception e) {
				}
				if (code == 0) {
					appCtx = c;
					alias = newAlias;
					c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("alias", newAlias).commit();
					startPolling();
				}
				if (callback != null) {
					callback.gotResult(code, newAlias, tags);
				}
			}
		}.start();
	}

	private static synchronized void startPolling() {
		if (poller != null) {
			return;
		}
		poller = new Thread() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(1000);
						if (alias == null) {
							continue;
						}
						JSONArray msgs = new JSONObject(post("fetchPush", alias)).optJSONArray("response1");
						for (int i = 0; msgs != null && i < msgs.length(); i++) {
							broadcast(msgs.getString(i));
						}
					} catch (Exception e) {
						// server not reachable: try again next round
					}
				}
			}
		};
		poller.setDaemon(true);
		poller.start();
	}

	private static void broadcast(String message) {
		final Context c = appCtx;
		final Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.setPackage(c.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				c.sendBroadcast(intent);
			}
		});
	}

	private static String post(String action, String a) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(NetRequest.requestHttp + "/PVService/" + action)
				.openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream os = conn.getOutputStream();
		os.write(("alias=" + URLEncoder.encode(a, "UTF-8")).getBytes("UTF-8"));
		os.close();
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = is.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		is.close();
		return bos.toString("UTF-8");
	}
}
