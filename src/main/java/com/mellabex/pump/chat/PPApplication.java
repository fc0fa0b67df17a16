package com.mellabex.pump.chat;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.mellabex.pump.R;
import com.mellabex.pump.db.ChatMsgDB;
import com.mellabex.pump.db.RecentMsgDB;
import com.mellabex.pump.face.FaceUtil;
import com.mellabex.pump.net.ResolvingJSON;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The application: hands out the message stores, the preferences and the faces, and receives the
 * result of the push alias registration (login_code 0 = registered; until then LoginFm retries it).
 */
public class PPApplication extends Application implements TagAliasCallback {

	private static PPApplication instance;
	public static String imei = "";// 手机IMEI，推送别名
	/**
	 * Volatile, so a result written from the callback's thread is seen by readers on other
	 * threads.
	 */
	public static volatile int login_code = -1;// 推送别名设置结果，0成功
	public static int screen_w, screen_h;
	/**
	 * Faces per page of the 7-column face panel: three pages of 34 faces, each page with the
	 * delete key at cell NUM, fill five rows (f000-f101 of the 107 faces).
	 */
	public static final int NUM = 34;
	public static RecentMsgDB mRecentMsgDB;
	private static String recentUserId;// the user mRecentMsgDB was made for
	private ChatMsgDB mChatMsgDB;
	private SharePreferenceUtil mSpUtil;
	private FaceUtil mFaceUtil;
	private LinkedHashMap<String, Integer> mFaceMap;

	public static PPApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This is set first, so getInstance is usable by everything that runs after onCreate.
		// Before that it returns null.
		instance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screen_w = dm.widthPixels;
		screen_h = dm.heightPixels;
		// 自动登录时也带上IMEI
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId can return null. imei then stays "".
		String id = tm.getDeviceId();
		if (id != null) {
			imei = id;
		}
		// The push SDK starts only after imei is known.
		JPushInterface.init(this);
	}

	@Override
	public void gotResult(int code, String alias, Set<String> tags) {
		login_code = code;
	}

	public ChatMsgDB getChatMsgDB() {
		if (mChatMsgDB == null) {
			mChatMsgDB = new ChatMsgDB(this);
		}
		return mChatMsgDB;
	}

	// RecentMsgDB fixes its table from the userid when made, so each user gets a new one
	public RecentMsgDB getRecentMsgDB() {
		// If ResolvingJSON.userid differs from the user the store was made for, the store is
		// rebuilt. The first call always builds it, since recentUserId starts null.
		if (mRecentMsgDB == null || !ResolvingJSON.userid.equals(recentUserId)) {
			mRecentMsgDB = new RecentMsgDB(this);
			recentUserId = ResolvingJSON.userid;
		}
		return mRecentMsgDB;
	}

	public SharePreferenceUtil getSpUtil() {
		if (mSpUtil == null) {
			mSpUtil = new SharePreferenceUtil(this, "pp_sp");
		}
		return mSpUtil;
	}

	public FaceUtil getFaceUtil() {
		if (mFaceUtil == null) {
			mFaceUtil = new FaceUtil(this);
		}
		return mFaceUtil;
	}

	/**
	 * Face code -> R.drawable.fNNN, in panel order. Each code is one character (U+E000 + NNN), so
	 * the face panel's delete key, which removes one character, removes one whole face.
	 */
	public LinkedHashMap<String, Integer> getFaceMap() {
		if (mFaceMap == null) {
			mFaceMap = new LinkedHashMap<String, Integer>();
			// f000-f106 are numbered consecutively in R.java
			for (int i = 0; i <= 106; i++) {
				// For example, i = 5 maps the code U+E005 to R.drawable.f000 + 5, that is f005.
				mFaceMap.put(String.valueOf((char) (0xE000 + i)), R.drawable.f000 + i);
			}
		}
		return mFaceMap;
	}
}
