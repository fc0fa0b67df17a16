package com.mellabex.pump;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.mellabex.pump.chat.TestActivity;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pvservice.PumpServer;

/** The host's part: the stand-in server, the phone's IMEI, the launcher, and a turning main looper. */
public class Phone {
	public static final String IMEI = "860000000000001";

	/** Starts the stand-in server once per JVM on a free loopback port with the test data, and points the app at it. */
	public static String server() throws Exception {
		if (System.getProperty("pump.server") == null) {
			PumpServer s = PumpServer.start(0, "src/test/data/server.json");
			System.setProperty("pump.server", "http://localhost:" + s.port());
		}
		return System.getProperty("pump.server");
	}

	/** Gives the phone its IMEI and permissions, as a device would. */
	public static Application boot() throws Exception {
		server();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		return app;
	}

	/** Boots and starts the LAUNCHER activity as the manifest declares it. */
	public static TestActivity launch() throws Exception {
		Application app = boot();
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		Intent launcher = new Intent(i).setClassName(app, app.getPackageManager().resolveActivity(i, 0).activityInfo.name);
		ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class, launcher).setup();
		return c.get();
	}

	/** Turns the main looper until the condition holds, for at most ms milliseconds. */
	public static boolean waitFor(Callable<Boolean> cond, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** Turns the main looper for ms milliseconds. */
	public static void run(long ms) throws Exception {
		waitFor(() -> false, ms);
	}

	/** The view with this id in the activity's window, shown or not. */
	public static <T extends View> T view(Activity a, int id) {
		return a.getWindow().getDecorView().findViewById(id);
	}
}
