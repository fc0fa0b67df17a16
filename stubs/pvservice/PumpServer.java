package pvservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PumpServer: a small working stand-in for the app's server (the "/PVService" behind NetRequest and
 * NetChat), which can't be had. Plain Java (com.sun.net.httpserver + org.json), loopback only, all
 * state in memory, loaded at start from a JSON data file; what the app writes is kept there too.
 * Run: java -cp <classes>:<org.json, e.g. the android-all jar> pvservice.PumpServer PORT data.json
 * and start the app with -Dpump.server=http://127.0.0.1:PORT.
 * Calls: form POST (multipart for uploads) to /PVService/<name>; GET /<path> or /PVService/<path>
 * serves the files the data file names (paths relative to its folder) and the uploaded ones.
 * Data file, one object of arrays (all optional; ids are strings, types/places numbers):
 *  users[{perId,personalTel(=mobile),password,personalName,personalIcons,personalAddress,companyName,
 *    position,personalSchool,personalEmail,personalPost,companyType,check("1" requests wait, "0" added at once),friends[perId]}]
 *  adverts[{place,advertisingUrl,companyId}]  products[{productId,productName,productType,yieldly}]
 *  companies[{companyId,companyName,companyVIP,companyUser,companyTel,landline,companyFax,companyUrl,lg,la,
 *    companyLogo,companyAddress,companyIntroduce,products[{productId(a products row),productName,productPic}]}]
 *  projects[{projectType,projectId,projectTitle,projectContext,time}]  knowledge[{technology,id,title,context,time}]
 *  services[{serviceType,id,title,context,time}]  exhibitions[{exhibitionId,exhibitionName,exhibitionContext,createtime}]
 *  jobs[{jobId,companyName,jobName,jCount,releaseTime,context}]  news[{focusId,focusTitle,focusContext,createTime,userName}]
 *  procurements[{purchaseId,purchaseType,purchaseYearCount,purchaseAddress,purchaseTel,purchaseLandline,purchaseFax,personalId}]
 *  about "<html>"  app{version,desc,appUrl}
 */
public class PumpServer implements HttpHandler {
	static final int PAGE = 20;
	static final String[] KNOW = {"", "bk", "vs", "ts", "ta", "im"}, SERV = {"", "si", "cs"};
	static final String[] PROFILE = {"personalIcons", "personalName", "personalAddress", "companyName", "position",
			"personalSchool", "personalEmail", "personalPost", "companyType"};
	static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

	final JSONObject db;
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	HttpServer http;
	int uploads;

	PumpServer(JSONObject db) {
		this.db = db;
	}

	public static void main(String[] args) throws Exception {
		PumpServer s = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("PumpServer: http://127.0.0.1:" + s.port() + "/PVService");
	}

	/** Port 0 takes a free port. */
	public static PumpServer start(int port, String dataFile) throws IOException, JSONException {
		File f = new File(dataFile).getAbsoluteFile();
		PumpServer s = new PumpServer(new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
		s.collect(s.db, f.getParentFile());
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.http.createContext("/", s);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Loads every file a "/..." string of the data names. */
	void collect(Object v, File dir) throws IOException {
		if(v instanceof JSONObject){
			JSONObject o = (JSONObject) v;
			for(Iterator<String> i = o.keys(); i.hasNext();) collect(o.opt(i.next()), dir);
		}else if(v instanceof JSONArray){
			for(int i = 0; i < ((JSONArray) v).length(); i++) collect(((JSONArray) v).opt(i), dir);
		}else if(v instanceof String && ((String) v).startsWith("/")){
			File f = new File(dir, (String) v);
			if(f.isFile()) files.put((String) v, Files.readAllBytes(f.toPath()));
		}
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "application/json; charset=UTF-8";
		byte[] out;
		int code = HttpURLConnection.HTTP_OK;
		synchronized(this){
			if("POST".equals(ex.getRequestMethod()) && path.startsWith("/PVService/")){
				String r;
				try{
					Map<String, String> p = new HashMap<String, String>();
					Map<String, byte[]> up = new HashMap<String, byte[]>();
					String q = ex.getRequestURI().getRawQuery(), ct = ex.getRequestHeaders().getFirst("Content-Type");
					if(q != null) form(q, p);
					byte[] body = readAll(ex.getRequestBody());
					if(ct != null && ct.startsWith("multipart/form-data")) multipart(body, ct.replaceAll(".*boundary=\"?([^\";]*)\"?.*", "$1"), p, up);
					else form(new String(body, StandardCharsets.UTF_8), p);
					r = call(path.substring(11), p, up, ex.getRequestHeaders().getFirst("Host"));
				}catch(Exception e){
					e.printStackTrace();
					r = res("false");
				}
				if(r == null){
					code = HttpURLConnection.HTTP_NOT_FOUND;
					r = res("false");
				}
				out = r.getBytes(StandardCharsets.UTF_8);
			}else{
				out = files.get(path.startsWith("/PVService/") ? path.substring(10) : path);
				if(out == null){
					code = HttpURLConnection.HTTP_NOT_FOUND;
					out = new byte[0];
				}else type = mime(path);
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** One call: its reply body, or null for an unknown name. */
	String call(String name, Map<String, String> p, Map<String, byte[]> up, String host) throws Exception {
		JSONArray a = new JSONArray();
		JSONObject u, c, r;
		String s;
		switch(name){
		// accounts
		case "login":
			u = byMobile(p.get("mobile"));
			if(u == null || !u.optString("password").equals(p.get("password"))) return res("false");
			s = str(p, "imei");
			if(!s.isEmpty()){// this phone now belongs to this user only
				for(JSONObject o : rows("users")) if(s.equals(o.optString("alias"))) o.remove("alias");
				u.put("alias", s);
			}
			return ok(new JSONObject().put("perId", u.optString("perId")).put("name", disp(u)));
		case "register":
			if(str(p, "mobile").isEmpty() || str(p, "password").isEmpty()) return res("false");
			if(byMobile(p.get("mobile")) != null) return res("exist");
			arr("users").put(new JSONObject().put("perId", newId("users", "perId")).put("personalTel", p.get("mobile"))
					.put("password", p.get("password")).put("check", "1"));
			return res("true");
		case "registerAlias":
			return res(str(p, "alias").isEmpty() ? "false" : "true");
		case "fetchPush":
			if(str(p, "alias").isEmpty()) return res("false");
			for(JSONObject o : rows("users")){
				if(!p.get("alias").equals(o.optString("alias"))) continue;
				for(JSONObject m : rows(o.optJSONArray("queue"))) a.put(m.toString());
				o.remove("queue");
			}
			return ok(a);
		// adverts, products, companies
		case "viewpager":
			for(JSONObject o : where("adverts", "place", p.get("place"))){
				c = find("companies", "companyId", o.optString("companyId"));
				a.put(pick(o, "advertisingUrl", "companyId").put("companyVIP", c == null ? 0 : c.optInt("companyVIP")));
			}
			return list(a);
		case "product":
		case "serch":
			for(JSONObject o : where("products", "yieldly", p.get("yieldly"))){
				if(name.equals("product") ? o.optString("productType").equals(p.get("productType"))
						: !str(p, "keyword").isEmpty() && o.optString("productName").contains(p.get("keyword")))
					a.put(pick(o, "productId", "productName", "productType"));
			}
			return list(a);
		case "pump":
			r = find("products", "productId", p.get("productId"));
			if(r == null || !r.optString("productType").equals(p.get("productType")) || !r.optString("yieldly").equals(p.get("yieldly"))) return res("false");
			for(JSONObject o : rows("companies")) if(find(o.optJSONArray("products"), "productId", r.optString("productId")) != null) a.put(company(o, o.optString("time")));
			return list(a);
		case "pump_vp1":
			c = find("companies", "companyId", p.get("companyId"));
			return c == null ? res("false") : ok(pick(c, "companyName", "landline", "companyTel", "companyFax", "companyUrl", "companyUser"));
		case "productelv":
			c = find("companies", "companyId", p.get("companyId"));
			if(c != null) for(JSONObject o : rows(c.optJSONArray("products"))) a.put(pick(o, "productId", "productName", "productPic"));
			return list(a);
		case "map":
			c = find("companies", "companyId", p.get("companyId"));
			return c == null ? res("false") : ok(pick(c, "companyName", "lg", "la", "companyLogo", "companyAddress", "companyUrl"));
		case "companyAbout":// "response" is an object here
			c = find("companies", "companyId", p.get("companyId"));
			s = c == null ? "" : c.optString("companyIntroduce");
			return res(new JSONObject().put("companyIntroduce", s.isEmpty() ? "error" : s));
		case "about":
			return db.optString("about").isEmpty() ? res("false") : ok(db.optString("about"));
		// favourites of the user
		case "addCoolect":
			u = user(p);
			c = find("companies", "companyId", p.get("companyId"));
			if(u == null || c == null || find(u.optJSONArray("favourites"), "companyId", p.get("companyId")) != null) return res("false");
			arr(u, "favourites").put(new JSONObject().put("companyId", p.get("companyId")).put("time", now()));
			return res("true");
		case "collect":
			if((u = user(p)) == null) return res("false");
			for(JSONObject o : rows(u.optJSONArray("favourites"))){
				c = find("companies", "companyId", o.optString("companyId"));
				if(c != null) a.put(company(c, o.optString("time")));
			}
			return page(a, p.get("page"));
		case "deleteCollect":
			if((u = user(p)) == null || (r = find(u.optJSONArray("favourites"), "companyId", p.get("companyId"))) == null) return res("false");
			remove(u.optJSONArray("favourites"), r);
			return res("true");
		// information
		case "project":
			for(JSONObject o : where("projects", "projectType", p.get("projectType"))) a.put(pick(o, "projectTitle", "projectId", "time"));
			return page(a, p.get("page"));
		case "project2":
			return one(where("projects", "projectType", p.get("projectType")), "projectId", p.get("projectId"), "projectTitle", "projectContext");
		case "technology":
			s = KNOW[Integer.parseInt(p.get("technology"))];
			for(JSONObject o : where("knowledge", "technology", p.get("technology"))) a.put(pick(o, s + "Title=title", s + "Id=id", "time"));
			return page(a, p.get("page"));
		case "technology2":
			s = KNOW[Integer.parseInt(p.get("technology"))];
			return one(where("knowledge", "technology", p.get("technology")), "id", p.get("id"), s + "Title=title", s + "Context=context");
		case "information":
			if("1".equals(p.get("informationtype"))) for(JSONObject o : rows("exhibitions")) a.put(pick(o, "exhibitionName", "exhibitionId", "time=createtime"));
			else if("2".equals(p.get("informationtype"))) for(JSONObject o : rows("jobs")) a.put(pick(o, "companyName", "jobName", "jCount", "jobId", "time=releaseTime"));
			return page(a, p.get("page"));
		case "exhibition2":
			if("1".equals(p.get("informationtype"))) return one(rows("exhibitions"), "exhibitionId", p.get("id"), "exhibitionName", "exhibitionContext", "createtime");
			return "2".equals(p.get("informationtype")) ? one(rows("jobs"), "jobId", p.get("id"), "jobName", "releaseTime", "jobContext=context") : res("false");
		case "invite2":
			return one(rows("jobs"), "jobId", p.get("id"), "jobName", "releaseTime", "context");
		case "info":
			for(JSONObject o : rows("news")) a.put(pick(o, "focusTitle", "focusId", "createTime", "userName"));
			return page(a, p.get("page"));
		case "info2":
			return one(rows("news"), "focusId", p.get("id"), "focusTitle", "focusContext");
		case "service":
			s = SERV[Integer.parseInt(p.get("serviceType"))];
			for(JSONObject o : where("services", "serviceType", p.get("serviceType"))) a.put(pick(o, s + "Title=title", s + "Id=id", "time"));
			return page(a, p.get("page"));
		case "service2":
			s = SERV[Integer.parseInt(p.get("serviceType"))];
			return one(where("services", "serviceType", p.get("serviceType")), "id", p.get("id"), s + "Title=title", s + "Context=context");
		// procurements (newest first)
		case "chance":
			List<JSONObject> all = rows("procurements");
			for(int i = all.size() - 1; i >= 0; i--){
				u = byId(all.get(i).optString("personalId"));
				a.put(pick(all.get(i), "purchaseId", "purchaseType", "purchaseYearCount", "purchaseAddress", "purchaseTel",
						"purchaseLandline", "purchaseFax", "personalId").put("personalName", u == null ? "" : disp(u)));
			}
			return page(a, p.get("page"));
		case "procure":
			if(user(p) == null || str(p, "type").isEmpty() || str(p, "count").isEmpty() || str(p, "place").isEmpty() || str(p, "phone").isEmpty()) return res("false");
			arr("procurements").put(new JSONObject().put("purchaseId", newId("procurements", "purchaseId")).put("purchaseType", p.get("type"))
					.put("purchaseYearCount", p.get("count")).put("purchaseAddress", p.get("place")).put("purchaseTel", p.get("phone"))
					.put("purchaseLandline", str(p, "tell")).put("purchaseFax", str(p, "fax")).put("personalId", p.get("userid")).put("time", now()));
			return res("true");
		// profile and settings
		case "getPersonaldata":
			return (u = byMobile(p.get("mobile"))) == null ? res("false") : ok(pick(u, PROFILE));
		case "personaldata":
			if((u = user(p)) == null) return res("false");
			if(files.containsKey(str(p, "photo"))) u.put("personalIcons", p.get("photo"));// a local path is ignored
			String[] in = {"name", "company", "position", "school", "email", "post", "companyType", "address"};
			String[] to = {"personalName", "companyName", "position", "personalSchool", "personalEmail", "personalPost", "companyType", "personalAddress"};
			for(int i = 0; i < in.length; i++) u.put(to[i], str(p, in[i]));
			return res("true");
		case "uploadPic":
			if((u = user(p)) == null || !up.containsKey("upload")) return res("false");
			u.put("personalIcons", store(up.get("upload"), p.get("upload")));
			return ok(u.optString("personalIcons"));
		case "getphone":
			for(String m : str(p, "mobiles").split("\\|")) if(byMobile(m) != null) a.put(m);
			return a.length() == 0 ? res("false") : res(a);
		case "check":
			if((u = byMobile(p.get("mobile"))) == null || !("0".equals(p.get("choice")) || "1".equals(p.get("choice")))) return res("false");
			u.put("check", p.get("choice"));
			return res("true");
		case "feedback":
			if(user(p) == null || !("0".equals(p.get("typeid")) || "1".equals(p.get("typeid")))) return res("false");
			arr("feedback").put(new JSONObject().put("userid", p.get("userid")).put("typeid", p.get("typeid")).put("content", str(p, "content")).put("time", now()));
			return res("true");
		case "update":// "true" only when a newer version exists
			r = db.optJSONObject("app");
			if(r == null || cmp(r.optString("version"), str(p, "versionName")) <= 0) return res("false");
			return new JSONObject().put("response", "true").put("info", pick(r, "appUrl", "desc")).toString();
		// chat: users and friends
		case "queryUserById":
			return res((u = byId(p.get("id"))) == null ? "Empty!" : userRow(u));
		case "jackyList":
			if((u = byId(p.get("id"))) != null) for(JSONObject o : rows("users")) if(isFriend(u, o)) a.put(userRow(o));
			return res(a.length() == 0 ? "Empty!" : a);
		case "matchingContacts":// which of the "|"-joined mobiles are users
			for(String m : str(p, "mobiles").split("\\|")) if((r = byMobile(m)) != null) a.put(userRow(r));
			return res(a.length() == 0 ? "Empty!" : a);
		case "queryColleagueAndJacky":// type 1 name contains keyword, 2 position contains keyword, 3 colleagues, 4 schoolmates (as SeekFm sends)
			u = byId(p.get("id"));
			s = str(p, "type");
			boolean same = s.equals("3") || s.equals("4");
			String key = s.equals("1") ? "personalName" : s.equals("2") ? "position" : s.equals("3") ? "companyName" : "personalSchool";
			String want = same ? (u == null ? "" : u.optString(key)) : s.equals("1") || s.equals("2") ? str(p, "keyword") : "";
			for(JSONObject o : rows("users"))
				if(!want.isEmpty() && (same ? o != u && o.optString(key).equals(want) : o.optString(key).contains(want))) a.put(userRow(o));
			return res(a.length() == 0 ? "Empty!" : a);
		case "friendRequest":
			return friendRequest(p);
		case "validation":
			return validation(p);
		// chat messages
		case "Dialogue":
			return chat(p, str(p, "context"), "0");
		case "VoiceAndPicOfCharAction":// type 1 picture, 2 voice; file part "upload"
			if(!up.containsKey("upload") || !("1".equals(p.get("type")) || "2".equals(p.get("type")))) return res("false");
			if(byId(p.get("senderId")) == null || byId(p.get("receivingId")) == null) return res("false");
			s = store(up.get("upload"), p.get("upload"));
			return chat(p, "1".equals(p.get("type")) ? s : "http://" + host + "/PVService" + s, p.get("type"));
		}
		return null;
	}

	/** type 1: fromMobile asks toMobile (friends at once when toMobile's check is "0"); type 2: fromMobile accepts toMobile's request. */
	String friendRequest(Map<String, String> p) throws JSONException {
		JSONObject from = byMobile(p.get("fromMobile")), to = byMobile(p.get("toMobile"));
		if(from == null || to == null || from == to) return res("false");
		if("1".equals(p.get("type"))){
			if(isFriend(from, to)) return res("false");
			if("0".equals(to.optString("check", "1"))){
				befriend(from, to);
				return res(to.optString("perId"));
			}
			if(pending("requests", from, to) == null) arr("requests").put(new JSONObject().put("from", id(from)).put("to", id(to)));
			push(to, who("1", from));
			return res("true");
		}
		if(!"2".equals(p.get("type"))) return res("false");
		JSONObject req = pending("requests", to, from);// to = the requester here
		if(req == null && pending("validations", to, from) == null && !isFriend(from, to)) return res("false");
		if(req != null) remove(arr("requests"), req);
		if(!isFriend(from, to)){
			befriend(from, to);
			push(to, who("-1", from));
		}
		return res("true");
	}

	/** type 1: fromPerId asks to see toPerId's contact details; type 2 flag "1": fromPerId grants toPerId's request. */
	String validation(Map<String, String> p) throws JSONException {
		JSONObject from = byId(p.get("fromPerId")), to = byId(p.get("toPerId"));
		if(from == null || to == null || from == to) return res("false");
		if("1".equals(p.get("type"))){
			if(pending("validations", from, to) == null) arr("validations").put(new JSONObject().put("from", id(from)).put("to", id(to)).put("state", "0"));
			push(to, who("3", from));
			return res("true");
		}
		JSONObject v = pending("validations", to, from);
		if(!"2".equals(p.get("type")) || !"1".equals(p.get("flag")) || v == null) return res("false");
		v.put("state", "1");
		push(to, who("4", from));
		return res("true");
	}

	/** Keeps a message (flag 0 text, 1 picture, 2 voice) and pushes it to receivingId. */
	String chat(Map<String, String> p, String content, String flag) throws JSONException {
		JSONObject from = byId(p.get("senderId")), to = byId(p.get("receivingId"));
		if(from == null || to == null || content.isEmpty()) return res("false");
		arr("messages").put(new JSONObject().put("senderId", id(from)).put("receivingId", id(to)).put("messageContext", content)
				.put("flag", flag).put("time", now()));
		JSONObject m = new JSONObject().put("messageContext", content).put("sendName", disp(from)).put("senderId", id(from))
				.put("pic", from.optString("personalIcons")).put("flag", flag);
		push(to, who("2", from).put("pushMsg", m.toString()));
		return flag.equals("0") ? res("true") : ok(content);
	}

	// ---- store helpers

	JSONArray arr(String k) throws JSONException {
		return arr(db, k);
	}

	static JSONArray arr(JSONObject o, String k) throws JSONException {
		if(o.optJSONArray(k) == null) o.put(k, new JSONArray());
		return o.optJSONArray(k);
	}

	List<JSONObject> rows(String k) throws JSONException {
		return rows(arr(k));
	}

	static List<JSONObject> rows(JSONArray a) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for(int i = 0; a != null && i < a.length(); i++) if(a.optJSONObject(i) != null) l.add(a.optJSONObject(i));
		return l;
	}

	List<JSONObject> where(String table, String key, String val) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for(JSONObject o : rows(table)) if(o.optString(key).equals(val)) l.add(o);
		return l;
	}

	JSONObject find(String table, String key, String val) throws JSONException {
		return find(arr(table), key, val);
	}

	static JSONObject find(JSONArray a, String key, String val) {
		for(JSONObject o : rows(a)) if(o.optString(key).equals(val)) return o;
		return null;
	}

	static void remove(JSONArray a, JSONObject o) {
		for(int i = 0; i < a.length(); i++) if(a.opt(i) == o){
			a.remove(i);
			return;
		}
	}

	/** Next numeric id of a table. */
	String newId(String table, String key) throws JSONException {
		long max = 0;
		for(JSONObject o : rows(table)) try{ max = Math.max(max, Long.parseLong(o.optString(key))); }catch(NumberFormatException e){}
		return String.valueOf(max + 1);
	}

	/** Keeps an uploaded file; returns its path. */
	String store(byte[] b, String fileName) {
		String n = fileName == null ? "" : fileName;
		String path = "/upload/" + (++uploads) + (n.lastIndexOf('.') < 0 ? "" : n.substring(n.lastIndexOf('.')));
		files.put(path, b);
		return path;
	}

	JSONObject byId(String id) throws JSONException {
		return find("users", "perId", id);
	}

	JSONObject byMobile(String m) throws JSONException {
		return m == null || m.isEmpty() ? null : find("users", "personalTel", m);
	}

	JSONObject user(Map<String, String> p) throws JSONException {
		return byId(p.get("userid"));
	}

	static String id(JSONObject u) {
		return u.optString("perId");
	}

	static String disp(JSONObject u) {
		return u.optString("personalName").isEmpty() ? u.optString("personalTel") : u.optString("personalName");
	}

	static JSONObject userRow(JSONObject u) throws JSONException {
		return pick(u, "perId", "personalTel", "personalIcons", "companyName", "position", "personalSchool").put("personalName", disp(u));
	}

	static JSONObject company(JSONObject c, String time) throws JSONException {
		return pick(c, "companyName", "companyId").put("companyVIP", c.optInt("companyVIP")).put("time", time);
	}

	static boolean isFriend(JSONObject a, JSONObject b) {
		JSONArray f = a.optJSONArray("friends");
		for(int i = 0; f != null && i < f.length(); i++) if(f.optString(i).equals(id(b))) return true;
		return false;
	}

	static void befriend(JSONObject a, JSONObject b) throws JSONException {
		arr(a, "friends").put(id(b));
		arr(b, "friends").put(id(a));
	}

	JSONObject pending(String table, JSONObject from, JSONObject to) throws JSONException {
		for(JSONObject o : rows(table)) if(o.optString("from").equals(id(from)) && o.optString("to").equals(id(to))) return o;
		return null;
	}

	/** Queues a push for user u; fetchPush hands it to the phone u logged in from. */
	static void push(JSONObject u, JSONObject msg) throws JSONException {
		arr(u, "queue").put(msg);
	}

	static JSONObject who(String msgType, JSONObject u) throws JSONException {
		return new JSONObject().put("msgType", msgType).put("userId", id(u)).put("name", disp(u))
				.put("pic", u.optString("personalIcons")).put("mobile", u.optString("personalTel"));
	}

	// ---- reply helpers

	static String res(Object v) {
		try{
			return new JSONObject().put("response", v).toString();
		}catch(JSONException e){
			throw new IllegalStateException(e);
		}
	}

	static String ok(Object v) throws JSONException {
		return new JSONObject().put("response", "true").put("response1", v).toString();
	}

	static String list(JSONArray a) throws JSONException {
		return a.length() == 0 ? res("false") : ok(a);
	}

	/** Page pg (from 0) of 20 rows. */
	static String page(JSONArray all, String pg) throws JSONException {
		JSONArray a = new JSONArray();
		int from = Integer.parseInt(pg) * PAGE;
		for(int i = Math.max(from, 0); i < all.length() && i < from + PAGE; i++) a.put(all.get(i));
		return list(a);
	}

	/** The row whose key is val, as an object of the given keys. */
	static String one(List<JSONObject> l, String key, String val, String... keys) throws JSONException {
		for(JSONObject o : l) if(o.optString(key).equals(val)) return ok(pick(o, keys));
		return res("false");
	}

	/** Copies keys as strings; "out=in" renames. */
	static JSONObject pick(JSONObject r, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for(String k : keys){
			int i = k.indexOf('=');
			o.put(i < 0 ? k : k.substring(0, i), r.optString(i < 0 ? k : k.substring(i + 1)));
		}
		return o;
	}

	// ---- misc

	static String str(Map<String, String> p, String k) {
		return p.get(k) == null ? "" : p.get(k);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** Compares dotted version names numerically. */
	static int cmp(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for(int i = 0; i < Math.max(x.length, y.length); i++){
			int d = num(x, i) - num(y, i);
			if(d != 0) return d;
		}
		return 0;
	}

	static int num(String[] v, int i) {
		String s = i < v.length ? v[i].replaceAll("\\D", "") : "";
		return s.isEmpty() ? 0 : Integer.parseInt(s);
	}

	static String mime(String path) {
		String p = path.toLowerCase();
		return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
				: p.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for(int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
		return b.toByteArray();
	}

	static void form(String s, Map<String, String> p) throws IOException {
		for(String kv : s.split("&")){
			if(kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	/** Text parts go to p; a file part goes to up under its name, and its file name to p. */
	static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> up) {
		String s = new String(body, StandardCharsets.ISO_8859_1);
		for(String part : s.split(Pattern.quote("--" + boundary))){
			int h = part.indexOf("\r\n\r\n");
			Matcher n = NAME.matcher(h < 0 ? "" : part.substring(0, h)), f = FILE.matcher(h < 0 ? "" : part.substring(0, h));
			if(!n.find()) continue;
			String v = part.substring(h + 4);
			byte[] b = (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(StandardCharsets.ISO_8859_1);
			if(f.find()){
				up.put(n.group(1), b);
				p.put(n.group(1), f.group(1));
			}else p.put(n.group(1), new String(b, StandardCharsets.UTF_8));
		}
	}
}
