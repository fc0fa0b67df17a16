/*
 * Static network helpers for the chat screens: endpoint URLs built on NetRequest.requestHttp,
 * asynchronous POSTs through AsyncHttpClient that fill the shared static lists User.shop_list and
 * User.own_list, and a bitmap loader with a soft-reference cache. getShopFdList shows and hides
 * ShopMsgActivity.pb, so that static view must be set before the call. SendAddFd calls
 * getShopFdList again when the server echoes the target id. loadBitmap checks imageCache first and
 * falls back to getNetBitmap, which downloads on the calling thread.
 */
package com.mellabex.pump.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.chat.PPApplication;
import com.mellabex.pump.chat.ShopMsgActivity;
import com.mellabex.pump.index.LoginFm;
import com.mellabex.pump.util.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetChat {
	/**
	 * The URL fields below are string expressions fixed when the class initialises, so later
	 * changes to NetRequest.requestHttp do not reach them.
	 */
	public static String requestHttp = NetRequest.requestHttp;
	
	/**
	 * Every endpoint path in this class is appended to this base.
	 */
	public static String Post = requestHttp + "/PVService";
	
	//匹配联系人链接
 	public static String SEND_MOBILE_URL = Post + "/matchingContacts";
	
	//加载通讯录链接
	public static String LOAD_URL = Post + "/queryColleagueAndJacky";
	

	// 加载商友列表链接
	public static String LOAD_SHOP_FD_URL = Post + "/jackyList";
	
	//发送添加好友请求链接
	public static String LOAD_ADD_FD_URL = Post + "/friendRequest";
	
	// 加载某个联系人聊天记录链接
	public static String LOAD_CHAT_FD_URL = Post + "/Dialogue";

	// 加载自己基本信息链接
	public static String LOAD_OWN_INFO_URL = Post + "/queryUserById";
	
	//加载联系人名字
	public static String LOAD_NAME_URL = Post + "/queryColleagueAndJacky";
	
	//加载图片语音链接
	public static String LOAD_IMAGE_MSG_URL =  Post + "/VoiceAndPicOfCharAction";

	//加载验证链接
	public static String LOAD_CHECK_URL = Post + "/validation";

	// 图片缓存技术
	private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	private static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String url = (String) msg.obj;

			// Message 1 carries a URL in obj; it is fetched with the Apache client, only the byte
			// count available is printed, and the stream is closed unread.
			switch (msg.what) {
			case 1:
				try {
					HttpGet httpRequest = new HttpGet(url);

					HttpClient httpclient = new DefaultHttpClient();

					HttpResponse httpResponse = httpclient.execute(httpRequest);

					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity httpEntity = httpResponse.getEntity();
						InputStream is = httpEntity.getContent();
						System.out.println(is.available());
						System.out.println("Get, Yes!");

						is.close();

					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				break;
			}
		}

	};
	
	
	//获取商友列表信息
	public static void getShopFdList(String id) {
		// Every path below, success, JSON error or network failure, hides this bar again.
		ShopMsgActivity.pb.setVisibility(View.VISIBLE);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("id", id);
		client.post(LOAD_SHOP_FD_URL, params, new JsonHttpResponseHandler(){
			
			
			@Override
			public void onSuccess(JSONObject response) {
				L.Debug("获取商友成功", response.toString());
				
					try {
						// The server sends the string "Empty!" when there are no entries;
						// otherwise the same key holds an array, whose JSON text getString returns
						// and which then fails the comparison.
						if(!response.getString("response").equals("Empty!")){
							JSONArray jsonArray = response.getJSONArray("response");
							
							// The list is cleared only on a non-empty reply, so "Empty!" keeps the
							// previous contents; a JSONException partway through the loop leaves a
							// partly filled list.
							User.shop_list.clear();
							int lenghth = jsonArray.length();
							for (int i = 0; i < lenghth; i++) {
								JSONObject json = jsonArray.getJSONObject(i);
								
								String name = json.getString("personalName");
								String mobile = json.getString("personalTel");
								String userId = json.getString("perId");
								String jobType = json.getString("companyName");
								String school = json.getString("personalSchool");
								String pic = json.getString("personalIcons");
								
								// The logged-in user's own entry is skipped: five entries
								// including self add four users.
								if (!userId.equals(ResolvingJSON.userid)) {// 把自己筛选出去
									User user = new User();
									user.setName(name);
									user.setMobile(mobile);
									user.setUserId(userId);
									user.setJobType(jobType);
									user.setSchool(school);
									user.setPic(pic);

									User.shop_list.add(user);
								}
							}
						}
						ShopMsgActivity.pb.setVisibility(View.GONE);
					} catch (JSONException e) {
						e.printStackTrace();
						
						L.Debug("获取商友JSONException", e.getMessage());
						ShopMsgActivity.pb.setVisibility(View.GONE);
					}
 
			}
			
			@Override
			public void onFailure(Throwable error) {
				L.Debug("获取商友失败", error.toString());
				ShopMsgActivity.pb.setVisibility(View.GONE);
				L.showToast(
						PPApplication.getInstance().getApplicationContext(),
						"获取商友失败,请按返回刷新");

			}
		});
	}
	
	public static void getUserInfo(final Context context, String Id) {
		
	// Cleared at once, before the reply, so on failure or "Empty!" the list stays empty; the
	// single user object is added at most once.
	User.own_list.clear();
	final User user = new User();
		
	AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("id",  Id);
		client.post(LOAD_OWN_INFO_URL, params, new JsonHttpResponseHandler(){
			
			
			@Override
			public void onSuccess(JSONObject response) {
				L.Debug("获取自己的详细信息成功", response.toString());
				
					
				try {
						if(!response.getString("response").equals("Empty!")){
							JSONObject jsonObj = response.getJSONObject("response");
						
							String school = jsonObj.getString("personalSchool");
							String jobType = jsonObj.getString("companyName");
							String userId = jsonObj.getString("perId");
							String pic = jsonObj.getString("personalIcons");
							String mobile = jsonObj.getString("personalTel");
							
							user.setSchool(school);
							user.setJobType(jobType);
							user.setUserId(userId);
							user.setPic(pic);
							user.setMobile(mobile);
							
							User.own_list.add(user);
							
							// The icon is also saved through the application's SpUtil.
							PPApplication.getInstance().getSpUtil().setPic(pic);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						
						L.Debug("获取自己的详细信息JSONException", e.getMessage());
						L.showToast(context, "网络获取数据出现异常");
					}
			}
			
			@Override
			public void onFailure(Throwable error) {
				L.Debug("获取自己的详细信息失败", error.toString());
				L.showToast(context, "获取用户详细信息失败");
			}
		});
	    
	   
	}
	

	
	public static void SendAddFd(final Context context,  String mobile, final String id) {
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String type = "1";
		// The sender is identified by the phone number held in LoginFm.phone.
		String fromMobile = LoginFm.phone;
		String toMobile = mobile;
		
		params.put("type", type);
		params.put("fromMobile", fromMobile);
		params.put("toMobile", toMobile);
		
		client.post(LOAD_ADD_FD_URL, params, new JsonHttpResponseHandler(){
			
			
			@Override
			public void onSuccess(JSONObject response) {
				L.Debug("SendSeekName onSuccess", response.toString());
				
					
				try {
					// The reply decides the outcome: equal to the id argument means the friend was
					// added, "true" means the request was sent, and anything else counts as
					// failure.
					String perId = response.getString("response");
					L.Debug("发送添加好友请求 perId", perId);
					L.Debug("发送添加好友请求 id", id);
					
					if (perId.equals(id)) {
						L.showToast(context, "添加好友成功");
						// The refreshed list is requested for the logged-in user's id.
						NetChat.getShopFdList(ResolvingJSON.userid);   // 添加好友后刷新商友列表
					} else if (perId.equals("true")) {
							L.showToast(context, "请求发送成功");
					} 	else {
						L.showToast(context, "请求发送失败，请重新发送");
					}
					} catch (JSONException e) {
						L.showToast(context, "请求发送出现异常，请重新发送");
						e.printStackTrace();

						L.Debug("LOAD_ADD_FD_URL JSONException", e.getMessage());
					}

			}
			
			@Override
			public void onFailure(Throwable error) {
				L.Debug("LOAD_ADD_FD_URL onFailure", error.getMessage());
				L.showToast(context, "请求发送出现异常，请重新发送");
			}
		});
	}
	
	//使用缓存
	public static Bitmap loadBitmap(final Context context, final String imageURL) {
		Bitmap bm = null;

		// A present key can still hold a cleared reference, which yields null and falls through to
		// a download.
		if (imageCache.containsKey(imageURL)) {
			SoftReference<Bitmap> reference = imageCache.get(imageURL);
			bm = reference.get();
		}
		// a reference that memory pressure has cleared is fetched again
		if (bm == null) {
			bm = getNetBitmap(context, imageURL);

			if (bm != null) {
				// Null results are not cached, so a URL that fails is downloaded again on every
				// call.
				imageCache.put(imageURL, new SoftReference<Bitmap>(bm));
			}
		}

		return bm;
	}

	// 获得网络图片
	public static Bitmap getNetBitmap(Context context, String imageURL) {
		Bitmap bitmap = null;
		try {

			URL url = new URL(imageURL);
			// The connection and read run on the calling thread.
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				// With length -1 nothing is read or decoded, so the method returns null.
				if (length != -1) {
					ByteArrayOutputStream imgData = new ByteArrayOutputStream();
					byte[] temp = new byte[512];
					int readLen = 0;
					int destPos = 0;

					// Reads at most length bytes in chunks of up to 512 and stops early when read
					// returns -1 or 0; for length 1300 the chunks are 512, 512 and 276.
					while (destPos < length
							&& (readLen = is.read(temp, 0,
									Math.min(temp.length, length - destPos))) > 0) {

						imgData.write(temp, 0, readLen);

						destPos += readLen;
					}
					try {
						byte[] imgBytes = imgData.toByteArray();
						// decodeByteArray returns null for bytes it cannot decode instead of
						// throwing.
						bitmap = BitmapFactory.decodeByteArray(imgBytes, 0,
								imgBytes.length);
					} catch (Exception e) {
						L.showToast(context , "图片下载失败 ");
						L.Debug("图片下载失败 1 异常", e.getMessage());
						e.printStackTrace();
					}
				}
				is.close();
			}
			conn.disconnect();

		} catch (Exception e) {
			L.showToast(context, "图片下载失败 ");
			L.Debug("图片下载失败 2 异常", e.getMessage());
		}

		L.Debug("图片下载bitmap", bitmap + "");
		return bitmap;
	}
	
		
}
