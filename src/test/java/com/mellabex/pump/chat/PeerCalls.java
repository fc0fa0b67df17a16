package com.mellabex.pump.chat;

import com.mellabex.pump.Phone;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Second users, played by requests to the stand-in server. */
public class PeerCalls {
	/**
	 * Shared by all tests in the JVM. mobile() is synchronized so two callers never get the same
	 * n.
	 */
	private static int n;

	/** A mobile no other test uses. */
	public static synchronized String mobile() {
		// "1357" plus n padded to 7 digits, e.g. n = 12 gives 13570000012. Past 9999999 the number
		// grows beyond 11 digits.
		return String.format("1357%07d", ++n);
	}

	/** POST /PVService/name with the form k1, v1, k2, v2... */
	public static JSONObject post(String name, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		// kv must have even length, or the last key reads past the end. Only values are
		// URL-encoded, so keys must be plain.
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(Phone.server() + "/PVService/" + name).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream os = c.getOutputStream();
		os.write(b.toString().getBytes("UTF-8"));
		os.close();
		// getInputStream throws on an HTTP error status, so a refused request fails the calling
		// test.
		InputStream is = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int r; (r = is.read()) >= 0;) {
			out.write(r);
		}
		return new JSONObject(out.toString("UTF-8"));
	}

	/** Registers a user with this profile on its own phone (imei "imei" + mobile); returns its perId. */
	public static String user(String mobile, String name, String company, String position, String school) throws Exception {
		post("register", "mobile", mobile, "password", "123456");
		String id = post("login", "mobile", mobile, "password", "123456", "imei", "imei" + mobile).getJSONObject("response1").getString("perId");
		post("personaldata", "userid", id, "photo", "", "name", name, "company", company, "position", position, "school", school);
		return id;
	}

	/** The kinds (msgType) of the pushes the server queued for the user's own phone, sorted; they are fetched. */
	public static String pushes(String mobile) throws Exception {
		JSONArray a = post("fetchPush", "alias", "imei" + mobile).getJSONArray("response1");
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			l.add(new JSONObject(a.getString(i)).getString("msgType"));
		}
		Collections.sort(l);
		return String.join(" ", l);
	}

	/** perIds of the user's friends. */
	public static String friends(String id) throws Exception {
		Object r = post("jackyList", "id", id).get("response");
		StringBuilder b = new StringBuilder();
		// When response is not an array (no friends), the result is the empty string.
		for (int i = 0; r instanceof JSONArray && i < ((JSONArray) r).length(); i++) {
			b.append(((JSONArray) r).getJSONObject(i).getString("perId")).append(' ');
		}
		return b.toString().trim();
	}
}
