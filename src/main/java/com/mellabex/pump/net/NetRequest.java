package com.mellabex.pump.net;

import android.content.Context;

import com.mellabex.pump.chat.PPApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking calls to the server: each posts a UTF-8 form to requestHttp + "/PVService/<name>" and
 * returns the reply body ("" when the server can't be reached). Callers run them on worker threads.
 * Calls made for the logged-in user send ResolvingJSON.userid as "userid".
 */
public class NetRequest {
	/** Server base address, from the Java system property pump.server (e.g. http://localhost:8080). */
	public static String requestHttp = System.getProperty("pump.server", "");

	/** Logs in; on "true" keeps perId/name in ResolvingJSON.userid/ownName. imei ties the user to this phone's push alias. */
	public static String postRequestLogin(String user, String pwd) {
		// A null imei goes out as an empty value, as post does with every null.
		String data = post("login", "mobile", user, "password", pwd, "imei", PPApplication.imei);
		try {
			// An empty or non-JSON reply, for example when the server can't be reached, throws
			// JSONException here and leaves the session unchanged.
			if (new JSONObject(data).getString("response").equals("true")) {
				ResolvingJSON.ResolvingJSONforLogin(data);
			}
		} catch (JSONException e) {
			// the caller reads the same reply and reports the failure
		}
		return data;
	}

	public static String postRequestRegister(String user, String pwd) {
		return post("register", "mobile", user, "password", pwd);
	}

	/** Banners of a place: 0 home/more, 1 news, 2 business opportunities. */
	public static String postRequestViewpager(int place) {
		// Numbers are sent as their decimal text.
		return post("viewpager", "place", "" + place);
	}

	public static String postRequestProduct(int productType, String yieldly) {
		return post("product", "productType", "" + productType, "yieldly", yieldly);
	}

	public static String postRequestSerch(String serch, String yieldly) {
		return post("serch", "keyword", serch, "yieldly", yieldly);
	}

	/** Companies offering a product. */
	public static String postRequestPump(String productId, int productType, String yieldly) {
		return post("pump", "productId", productId, "productType", "" + productType, "yieldly", yieldly);
	}

	/** Company card. */
	public static String postRequestPump_vp1(String companyId) {
		return post("pump_vp1", "companyId", companyId);
	}

	/** Adds a company to the user's favourites. */
	public static String postRequestaddCoolect(String companyId) {
		// userid is read at call time, so this call sends whatever ResolvingJSON.userid holds at
		// that moment.
		return post("addCoolect", "userid", ResolvingJSON.userid, "companyId", companyId);
	}

	/** A company's products. */
	public static String postRequestProductelv(String companyId) {
		return post("productelv", "companyId", companyId);
	}

	public static String postRequestMap(String companyId) {
		return post("map", "companyId", companyId);
	}

	/** Company introduction. */
	public static String postRequestAbout(String companyId) {
		return post("companyAbout", "companyId", companyId);
	}

	/** About the app. */
	public static String postRequestAbout() {
		return post("about");
	}

	/** The user's favourites. */
	public static String postRequestCollect(int page) {
		return post("collect", "userid", ResolvingJSON.userid, "page", "" + page);
	}

	public static String postRequestDeleteCollect(String companyId) {
		return post("deleteCollect", "userid", ResolvingJSON.userid, "companyId", companyId);
	}

	public static String postRequestProject(int projectType, int page) {
		return post("project", "projectType", "" + projectType, "page", "" + page);
	}

	public static String postRequestProject2(int projectType, String projectId) {
		return post("project2", "projectType", "" + projectType, "projectId", projectId);
	}

	public static String postRequestTechnology(int technology, int page) {
		return post("technology", "technology", "" + technology, "page", "" + page);
	}

	public static String postRequestTechnology2(int technology, String id) {
		return post("technology2", "technology", "" + technology, "id", id);
	}

	/** 1 exhibitions, 2 jobs. */
	public static String postRequestInformation(int informationtype, int page) {
		return post("information", "informationtype", "" + informationtype, "page", "" + page);
	}

	public static String postRequestExhibition2(int informationtype, String id) {
		return post("exhibition2", "informationtype", "" + informationtype, "id", id);
	}

	/** Job detail. */
	public static String postRequestInvite2(String id) {
		return post("invite2", "id", id);
	}

	/** News list. */
	public static String postRequestInfo(int page) {
		return post("info", "page", "" + page);
	}

	public static String postRequestInfo2(String id) {
		return post("info2", "id", id);
	}

	/** Procurement list. */
	public static String postRequestChance(int page) {
		return post("chance", "page", "" + page);
	}

	/** Publishes a procurement: type, count, place, phone, userid, tell, fax. */
	public static String postRequestProcure(List<String> l) {
		// The list must hold at least seven entries in this order; fewer throws
		// IndexOutOfBoundsException.
		return post("procure", "type", l.get(0), "count", l.get(1), "place", l.get(2), "phone", l.get(3), "userid", l.get(4),
				"tell", l.get(5), "fax", l.get(6));
	}

	public static String postRequestService(int serviceType, int page) {
		return post("service", "serviceType", "" + serviceType, "page", "" + page);
	}

	public static String postRequestService2(int serviceType, String id) {
		return post("service2", "serviceType", "" + serviceType, "id", id);
	}

	/** typeid "0" suggestion, "1" feedback. */
	public static String postRequestFeedback(String typeid, String content) {
		return post("feedback", "userid", ResolvingJSON.userid, "typeid", typeid, "content", content);
	}

	/** "true" with info {appUrl, desc} when a newer version than versionName exists. */
	public static String postRequestUpdate(String versionName) {
		return post("update", "versionName", versionName);
	}

	public static String postRequestGetPersonaldata(String mobile) {
		return post("getPersonaldata", "mobile", mobile);
	}

	/** Saves the profile: photo, name, mobile, company, position, school, email, post, company type, address. */
	public static String postRequestPersonaldata(List<String> l) {
		// Needs at least ten entries, in the order given above.
		return post("personaldata", "userid", ResolvingJSON.userid, "photo", l.get(0), "name", l.get(1), "mobile", l.get(2),
				"company", l.get(3), "position", l.get(4), "school", l.get(5), "email", l.get(6), "post", l.get(7),
				"companyType", l.get(8), "address", l.get(9));
	}

	/** Which of the "|"-joined mobiles belong to users. */
	public static String postRequestGetphone(String mobiles) {
		return post("getphone", "mobiles", mobiles);
	}

	/** The user's "checking" setting, "0" or "1". */
	public static String postRequestCheck(String mobile, String choice) {
		return post("check", "mobile", mobile, "choice", choice);
	}

	/** Uploads the user's photo (multipart: userid, file "upload"); the server makes it the user's personalIcons. */
	public static void uploadPic(Context ctx, String filePath) {
		// The boundary must not occur in the file's bytes, or the server would end the part early.
		String b = "----pump" + System.currentTimeMillis();
		try {
			File f = new File(filePath);
			HttpURLConnection c = open("uploadPic", "multipart/form-data; boundary=" + b);
			OutputStream os = c.getOutputStream();
			// Each part is "--" plus the boundary, its headers, a blank line, then the body. The
			// CRLF before the next "--" belongs to the delimiter, not to the body.
			os.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"userid\"\r\n\r\n" + ResolvingJSON.userid
					+ "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"" + f.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(f);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				os.write(buf, 0, n);
			}
			in.close();
			// The closing delimiter ends with an extra "--".
			os.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
			os.close();
			// The reply is read only to complete the request, and its text is dropped.
			read(c);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Posts name/value pairs (null sent as ""). */
	private static String post(String name, String... kv) {
		try {
			StringBuilder sb = new StringBuilder();
			// kv runs name, value, name, value…; an odd length throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < kv.length; i += 2) {
				if (sb.length() > 0) sb.append('&');
				// Names go out unencoded, so they must be plain form-safe text. Values are
				// URL-encoded; for example "a b&c" becomes "a+b%26c".
				sb.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1] == null ? "" : kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = open(name, "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = c.getOutputStream();
			// The body must be complete before read asks for the response code.
			os.write(sb.toString().getBytes("UTF-8"));
			os.close();
			return read(c);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static HttpURLConnection open(String name, String type) throws IOException {
		// requestHttp is read on every call, so changing it, as the tests do, redirects the next
		// request.
		HttpURLConnection c = (HttpURLConnection) new URL(requestHttp + "/PVService/" + name).openConnection();
		// Allows 10 s to connect, then up to 20 s for each read of the reply.
		c.setConnectTimeout(10000);
		c.setReadTimeout(20000);
		// Must be set before getOutputStream, which otherwise throws.
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", type);
		return c;
	}

	private static String read(HttpURLConnection c) throws IOException {
		// A non-200 reply gives "" exactly like an unreachable server, so callers cannot tell the
		// two apart.
		if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
			c.disconnect();
			return "";
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		// The whole body is decoded at once, so a multi-byte UTF-8 character split across two
		// reads stays intact.
		return out.toString("UTF-8");
	}
}
