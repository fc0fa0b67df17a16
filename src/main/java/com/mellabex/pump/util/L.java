package com.mellabex.pump.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Log and toast helper. Toasts must be shown from a thread with a Looper (the UI thread).
 */
public class L {
	/**
	 * Used by i(); Debug takes the caller's tag.
	 */
	private static final String TAG = "pump";

	public static void Debug(String tag, String msg) {
		// Log refuses a null message, and callers pass e.getMessage() and the like.
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		// A null message is logged as "null" instead of being refused.
		Log.i(TAG, String.valueOf(msg));
	}

	public static void showShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows the same short toast as showShort.
	 */
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
