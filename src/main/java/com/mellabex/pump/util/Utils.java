package com.mellabex.pump.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/**
	 * Time text of a chat message, to the minute, e.g. "2014-05-20 14:03". Rows of the same
	 * minute show one timestamp.
	 */
	public static String getTime(long time) {
		// A new SimpleDateFormat is made per call because the class is not thread-safe; the
		// phone's default time zone applies.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	/**
	 * Current time as a file name stem, e.g. "20140520140312".
	 */
	public static String getTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	/**
	 * Short time text: "14:03" today, "昨天 14:03" yesterday, otherwise "05-18 14:03".
	 */
	public static String getChatTime(long time) {
		Calendar c = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		c.setTimeInMillis(time);
		String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(c.getTime());
		if(c.get(Calendar.YEAR)==now.get(Calendar.YEAR)){
			// Days are compared only within one year, so a time from 31 Dec viewed on 1 Jan gets
			// the "MM-dd" form, not "昨天".
			int days = now.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);
			if(days==0){
				return hm;
			}
			if(days==1){
				return "昨天 " + hm;
			}
		}
		// Future times (days < 0) and other years also get this form, for example "12-31 23:59".
		return new SimpleDateFormat("MM-dd ", Locale.CHINA).format(c.getTime()) + hm;
	}

	public static boolean isNetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// With no active network the info is null, which gives false.
		return ni != null && ni.isConnected();
	}
}
