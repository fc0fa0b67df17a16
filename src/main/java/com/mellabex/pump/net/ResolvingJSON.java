/*
 * Turns server response text into model objects, lists and shared values. Each static method
 * builds a JSON object from the text, reads its "response1" member (or "response"), and copies
 * named fields into model setters or strings. A JSONException is printed and swallowed, so callers
 * get whatever was built before the failure, often an empty list. ResolvingJSONforLogin and
 * ResolvingJSONforgetPhone return nothing and write into the static fields below, so code reading
 * those fields must run after those calls.
 */
package com.mellabex.pump.net;

import com.mellabex.pump.util.Chance;
import com.mellabex.pump.util.ElvProduct;
import com.mellabex.pump.util.Knowledge;
import com.mellabex.pump.util.Product;
import com.mellabex.pump.util.VpImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResolvingJSON {
	/**
	 * Changes only when ResolvingJSONforLogin reads "perId"; a failed parse keeps the previous
	 * value.
	 */
	public static String userid = "";// 登录成功后保存userid
	public static String ownName = "";
	/**
	 * Filled only by ResolvingJSONforgetPhone and never cleared here, so calls append: two
	 * responses of 2 entries each leave 4 strings.
	 */
	public static ArrayList<String> list = new ArrayList<String>();

	public static void ResolvingJSONforgetPhone(String data) {
		try {
			JSONObject jo1 = new JSONObject(data);
			JSONArray ja = jo1.getJSONArray("response");
			for(int i=0;i<ja.length();i++){
				// Strings added before a failure stay in the shared list.
				list.add(ja.getString(i));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<Chance> ResolvingJSONforChance(String data) {
		ArrayList<Chance> list = new ArrayList<Chance>();

		try {
			JSONObject jo = new JSONObject(data);
			// A missing "response1" throws at once, so the method returns an empty list.
			JSONArray ja = jo.getJSONArray("response1");

			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo1 = ja.getJSONObject(i);
				Chance c = new Chance();
				c.setAddress(jo1.getString("purchaseAddress"));
				c.setFax(jo1.getString("purchaseFax"));
				c.setId(jo1.getString("purchaseId"));
				c.setLandline(jo1.getString("purchaseLandline"));
				c.setPersonalId(jo1.getString("personalId"));
				// Only the name is read with optString, so a missing name becomes an empty string,
				// while any other missing field ends the loop and keeps only the earlier Chance
				// objects.
				c.setName(jo1.optString("personalName"));
				c.setTel(jo1.getString("purchaseTel"));
				c.setType(jo1.getString("purchaseType"));
				c.setCount(jo1.getString("purchaseYearCount"));
				list.add(c);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static ArrayList<ElvProduct> ResolvingJSONforElvProduce(String data) {
		ArrayList<ElvProduct> list = new ArrayList<ElvProduct>();

		try {
			JSONObject jo = new JSONObject(data);
			JSONArray ja = jo.getJSONArray("response1");

			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo1 = ja.getJSONObject(i);
				ElvProduct ep = new ElvProduct();
				ep.setId(jo1.getString("productId"));
				ep.setName(jo1.getString("productName"));
				// The server sends a relative path; the NetRequest.requestHttp prefix turns it
				// into a full address for loading the image.
				ep.setPic(NetRequest.requestHttp+ jo1.getString("productPic"));
				list.add(ep);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static ArrayList<VpImage> ResolvingJSONforViewpager(String data) {// 解析json数据

		ArrayList<VpImage> list = new ArrayList<VpImage>();

		try {
			JSONObject jo = new JSONObject(data);
			// Only a "response" of exactly "true" yields entries; any other value, or a missing
			// key, returns an empty list.
			if (jo.getString("response").equals("true")) {
				JSONArray ja = jo.getJSONArray("response1");

				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo1 = ja.getJSONObject(i);
					VpImage vi = new VpImage();
					// optString gives "" and optInt gives 0 for missing keys, so an entry without
					// "advertisingUrl" still gets the bare prefix and is never skipped.
					vi.setAdvertisingUrl(NetRequest.requestHttp+ jo1.optString("advertisingUrl"));
					vi.setCompanyId(jo1.optString("companyId"));
					vi.setVip(jo1.optInt("companyVIP"));
					list.add(vi);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static List<String> ResolvingJSONforGetpersonaldata(String data) {
		// Callers read by index, so the add order below is the contract; optString keeps a missing
		// field from shortening the list, which has nine entries unless "response1" is absent,
		// when it is empty.
		List<String> list = new ArrayList<String>();
		try {
			JSONObject jo = new JSONObject(data);
			JSONObject jo1 = jo.getJSONObject("response1");
			list.add(NetRequest.requestHttp+ jo1.optString("personalIcons"));//图像
			list.add(jo1.optString("personalName"));//昵称
			list.add(jo1.optString("personalAddress"));//地址
			list.add(jo1.optString("companyName"));//公司
			list.add(jo1.optString("position"));//职位
			list.add(jo1.optString("personalSchool"));//毕业院校
			list.add(jo1.optString("personalEmail"));//邮箱
			list.add(jo1.optString("personalPost"));//邮编
			list.add(jo1.optString("companyType"));//公司类型
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static ArrayList<Product> ResolvingJSONforProduct(String data) {
		ArrayList<Product> list = new ArrayList<Product>();
		try {
			JSONObject jo = new JSONObject(data);
			JSONArray ja = jo.getJSONArray("response1");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo1 = ja.getJSONObject(i);
				Product p = new Product();
				p.setProductId(jo1.optString("productId"));
				p.setProductName(jo1.optString("productName"));
				p.setProductType(jo1.optString("productType"));
				list.add(p);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * choose picks the field names to read, from 1 to 13; any other value matches no case and
	 * yields one empty Knowledge per array element.
	 */
	public static ArrayList<Knowledge> ResolvingJSONforKnowledge(String data,
			int choose) {// 选择之后，不同就会解析出不同的title与id，并保存
		ArrayList<Knowledge> list = new ArrayList<Knowledge>();

		try {
			JSONObject JO = new JSONObject(data);
			JSONArray JA = JO.getJSONArray("response1");
			for (int i = 0; i < JA.length(); i++) {
				JSONObject JO1 = JA.getJSONObject(i);
				Knowledge k = new Knowledge();
				switch (choose) {
				case 1:
					k.setTitle(JO1.getString("bkTitle"));
					k.setId(JO1.getString("bkId"));
					k.setTime(JO1.optString("time"));
					break;
				case 2:
					k.setTitle(JO1.getString("vsTitle"));
					k.setId(JO1.getString("vsId"));
					k.setTime(JO1.optString("time"));
					break;
				case 3:
					k.setTitle(JO1.getString("tsTitle"));
					k.setId(JO1.getString("tsId"));
					k.setTime(JO1.optString("time"));
					break;
				case 4:
					k.setTitle(JO1.getString("taTitle"));
					k.setId(JO1.getString("taId"));
					k.setTime(JO1.optString("time"));
					break;
				case 5:
					k.setTitle(JO1.getString("imTitle"));
					k.setId(JO1.getString("imId"));
					k.setTime(JO1.optString("time"));
					break;
				case 6:
					// getInt throws when companyVIP is missing or not numeric, ending the parse
					// with the entries built so far; cases 6 and 13 differ in that 6 stores the id
					// through setCompanyId and 13 through setId.
					k.setVip(JO1.getInt("companyVIP"));
					k.setTitle(JO1.getString("companyName"));
					k.setCompanyId(JO1.getString("companyId"));
					k.setTime(JO1.optString("time"));
					break;
				case 7:
					k.setTitle(JO1.getString("projectTitle"));
					k.setId(JO1.getString("projectId"));
					k.setTime(JO1.optString("time"));
					break;
				case 8:
					k.setTitle(JO1.optString("exhibitionName"));
					k.setId(JO1.getString("exhibitionId"));
					k.setTime(JO1.optString("time"));
					break;
				case 9:
					// The title joins three fields with tabs, e.g. "X", "Welder" and "2" give
					// "X\tWelder\t2".
					k.setTitle(JO1.getString("companyName") + "\t"
							+ JO1.getString("jobName") + "\t"
							+ JO1.getString("jCount"));
					k.setId(JO1.getString("jobId"));
					k.setTime(JO1.optString("time"));
					break;
				case 10:
					k.setTitle(JO1.getString("focusTitle"));
					k.setId(JO1.getString("focusId"));
					// createTime is read with getString here, so a missing value ends parsing for
					// this case.
					k.setTime(JO1.getString("createTime"));
					k.setName(JO1.getString("userName"));
					k.setTime(JO1.optString("createTime"));
					break;
				case 11:
					k.setTitle(JO1.getString("siTitle"));
					k.setId(JO1.getString("siId"));
					k.setTime(JO1.optString("time"));
					break;
				case 12:
					k.setTitle(JO1.getString("csTitle"));
					k.setId(JO1.getString("csId"));
					k.setTime(JO1.optString("time"));
					break;
				case 13:
					k.setVip(JO1.getInt("companyVIP"));
					k.setTitle(JO1.getString("companyName"));
					k.setId(JO1.getString("companyId"));
					k.setTime(JO1.optString("time"));
					break;
				}
				// Added after the switch, so each array element yields exactly one entry whatever
				// choose is.
				list.add(k);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static void ResolvingJSONforLogin(String data) {
		JSONObject jo;
		try {
			jo = new JSONObject(data);
			JSONObject jo1 = jo.getJSONObject("response1");
			// userid is set before ownName, so a response without "name" leaves the new id with
			// the old name.
			ResolvingJSON.userid = jo1.getString("perId");
			ResolvingJSON.ownName = jo1.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
