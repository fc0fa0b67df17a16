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

import android.widget.EditText;

import com.mellabex.pump.bean.User;
import com.mellabex.pump.chat.PPApplication;
import com.mellabex.pump.chat.TestActivity;
import com.mellabex.pump.chat.fm.ContactsFdFm;
import com.mellabex.pump.chat.fm.MsgFm;
import com.mellabex.pump.chat.fm.ShopFdFm;
import com.mellabex.pump.index.IndexFm;
import com.mellabex.pump.index.LoginFm;
import com.mellabex.pump.net.NetRequest;
import com.mellabex.pump.net.ResolvingJSON;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pvservice.PumpServer;

/** The host's part: the stand-in server, the phone's IMEI, the launcher, and a turning main looper. */
public class Phone {
	/**
	 * The device id given to the app's TelephonyManager in boot.
	 */
	public static final String IMEI = "860000000000001";

	/** Starts the stand-in server once per JVM on a free loopback port with the test data, and points the app at it. */
	public static String server() throws Exception {
		// An address passed with -Dpump.server is kept, and no server is started.
		if (System.getProperty("pump.server") == null) {
			// Port 0 lets the system pick a free port, which s.port() reads back.
			PumpServer s = PumpServer.start(0, "src/test/data/server.json");
			// NetRequest.requestHttp reads this property once, when its class loads, so it must be
			// set before NetRequest is first used.
			System.setProperty("pump.server", "http://localhost:" + s.port());
		}
		return System.getProperty("pump.server");
	}

	/** A new app process: the app's static session state as it starts, the phone's IMEI and permissions. */
	public static Application boot() throws Exception {
		server();
		// Static fields outlive a single test in the same JVM, so each boot sets them back to
		// their start values.
		ResolvingJSON.userid = "";
		ResolvingJSON.ownName = "";
		IndexFm.isLogin = 0;
		LoginFm.type = 1;
		PPApplication.login_code = -1;
		User.own_list.clear();
		User.shop_list.clear();
		User.msg_list.clear();
		ShopFdFm.isRefresh = ContactsFdFm.isRefresh = true;
		MsgFm.listview = null;
		// no push handlers of activities of an earlier test
		PushMessageReceiver.ehList_ChatFd.clear();
		PushMessageReceiver.ehList_AddFd.clear();
		PushMessageReceiver.ehList_AddFd_List.clear();
		PushMessageReceiver.ehList_Check.clear();
		Application app = RuntimeEnvironment.getApplication();
		// Granted before launch so the app holds these permissions from its first activity.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		return app;
	}

	/** Boots and starts the LAUNCHER activity as the manifest declares it. */
	public static TestActivity launch() throws Exception {
		Application app = boot();
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The intent names the manifest's launcher class, but the controller creates TestActivity.
		Intent launcher = new Intent(i).setClassName(app, app.getPackageManager().resolveActivity(i, 0).activityInfo.name);
		// setup() runs create, start, post-create, resume and makes the activity visible.
		return Robolectric.buildActivity(TestActivity.class, launcher).setup().get();
	}

	/** Logs in from the home tab's at_left label as a user would; returns the home tab's activity. */
	public static Activity login(TestActivity main, String mobile, String password) throws Exception {
		final Activity home = main.getLocalActivityManager().getActivity("tab0");
		view(home, R.id.at_left).performClick();
		// Lets the login screen open before its fields are filled.
		run(50);
		((EditText) view(home, R.id.login_etuser)).setText(mobile);
		((EditText) view(home, R.id.login_etpwd)).setText(password);
		// The login button is pressed only after the push alias is registered (login_code 0).
		if (!waitFor(() -> PPApplication.login_code == 0, 10000)) {
			throw new AssertionError("push alias not registered");
		}
		view(home, R.id.login_btnlogin).performClick();
		// Login counts as successful only when both ResolvingJSON.userid and IndexFm.isLogin show
		// it.
		if (!waitFor(() -> !ResolvingJSON.userid.equals("") && IndexFm.isLogin == 1, 10000)) {
			throw new AssertionError("login failed");
		}
		// Gives the screens that follow login time to load.
		run(300);
		return home;
	}

	/** Turns the main looper until the condition holds, for at most ms milliseconds. */
	public static boolean waitFor(Callable<Boolean> cond, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			// Runs all main-looper work that is due, so replies posted from worker threads get
			// handled.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return true;
			}
			// The condition is checked after each idle, so even ms 0 idles once and checks once.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// A real sleep, because worker threads doing real network calls need wall-clock time.
			Thread.sleep(20);
		}
	}

	/** Turns the main looper for ms milliseconds. */
	public static void run(long ms) throws Exception {
		// A condition that never holds makes waitFor just idle for ms.
		waitFor(() -> false, ms);
	}

	/** Takes the step with the server unreachable (a closed loopback port), then points the app back at the stand-in server. */
	public static void offline(Step step) throws Exception {
		String server = NetRequest.requestHttp;
		// Nothing listens on loopback port 1, so connects fail quickly.
		NetRequest.requestHttp = "http://localhost:1";
		try {
			step.run();
		} finally {
			// Restored even when the step throws.
			NetRequest.requestHttp = server;
		}
	}

	public interface Step {
		void run() throws Exception;
	}

	/** The view with this id in the activity's window, shown or not. */
	public static <T extends View> T view(Activity a, int id) {
		// Returns null when no view has this id.
		return a.getWindow().getDecorView().findViewById(id);
	}
}
