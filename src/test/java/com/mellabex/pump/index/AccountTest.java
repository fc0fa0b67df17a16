/*
 * Drives the account flows through the real tabs: registering, logging in with good and bad
 * passwords, finding a password, auto-login from the saved user_info preferences, logout, and
 * login from the messages tab. Each test starts a fresh app with Phone.launch or Phone.boot. The
 * static helpers check a tab's radio button, click or type, and then wait on the looper or on a
 * toast. Results are read from shared static state (ResolvingJSON.userid,
 * PPApplication.login_code, IndexFm.isLogin, User.own_list) and from which fragment sits in a
 * container.
 */
package com.mellabex.pump.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mellabex.pump.Phone;
import com.mellabex.pump.R;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.chat.PPApplication;
import com.mellabex.pump.chat.TestActivity;
import com.mellabex.pump.chat.fm.MsgFm;
import com.mellabex.pump.net.NetRequest;
import com.mellabex.pump.net.ResolvingJSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, register, find password, auto-login and logout, from the home tab's at_left label. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** A new app process whose server knows this user (password secret7). */
	public static void user(String mobile) throws Exception {
		// Registers straight with the server after booting, so a test only has to log in through
		// the UI.
		Phone.boot();
		NetRequest.postRequestRegister(mobile, "secret7");
	}

	/** Checks the bottom bar's button of tab n (0-4) and returns that tab's activity. */
	public static Activity tab(TestActivity main, int n) throws Exception {
		// The five bottom-bar radio buttons map to local activities named tab0 to tab4. Running
		// the looper for 50 ms lets the switch finish before the activity is fetched.
		int[] rb = { R.id.am_rb1, R.id.am_rb2, R.id.am_rb3, R.id.am_rb4, R.id.am_rb5 };
		((RadioButton) main.findViewById(rb[n])).setChecked(true);
		Phone.run(50);
		return main.getLocalActivityManager().getActivity("tab" + n);
	}

	/**
	 * Tells which screen a tab shows by the fragment currently in the given container.
	 */
	public static Object top(Activity a, int container) {
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(container);
	}

	public static void click(Activity a, int id) throws Exception {
		Phone.view(a, id).performClick();
		Phone.run(50);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) Phone.view(a, id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) Phone.view(a, id)).getText().toString();
	}

	/**
	 * Waits up to 10 s because replies arrive from background requests. Only the latest toast is
	 * compared.
	 */
	public static boolean toast(String text) throws Exception {
		return Phone.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	static SharedPreferences userInfo() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	static void login(Activity a, String mobile, String pwd) throws Exception {
		// Waits for login_code 0 before typing and clicking. It does not wait for the reply, so
		// callers check the toast.
		assertTrue(Phone.waitFor(() -> PPApplication.login_code == 0, 10000));
		type(a, R.id.login_etuser, mobile);
		type(a, R.id.login_etpwd, pwd);
		Phone.view(a, R.id.login_btnlogin).performClick();
	}

	@Test
	public void registerThenLoginSavesTheAccountAndFetchesTheUser() throws Exception {
		Activity home = tab(Phone.launch(), 0);
		click(home, R.id.at_left);
		click(home, R.id.al_register);
		type(home, R.id.register_etuser, "13700000701");
		type(home, R.id.register_etpwd, "secret7");
		((RadioButton) Phone.view(home, R.id.register_rbagree)).setChecked(true);
		click(home, R.id.register_btnregister);
		assertTrue(toast("注册成功"));
		Phone.run(50);
		// A successful registration puts LoginFm back in fi_l.
		assertTrue(top(home, R.id.fi_l) instanceof LoginFm);

		login(home, "13700000701", "wrong77");
		assertTrue(toast("账号或者密码错误，请验证后重新登录"));
		// A wrong password leaves no user id and saves no name.
		assertEquals("", ResolvingJSON.userid);
		assertEquals("", userInfo().getString("name", ""));

		login(home, "13700000701", "secret7");
		assertTrue(toast("登录成功"));
		assertFalse(ResolvingJSON.userid.isEmpty());
		assertEquals("13700000701", ResolvingJSON.ownName);
		// A good login saves name and pass in user_info, which is what the auto-login test later
		// relies on.
		assertEquals("13700000701", userInfo().getString("name", ""));
		assertEquals("secret7", userInfo().getString("pass", ""));
		Phone.run(100);
		assertTrue(top(home, R.id.fi_l) instanceof IndexFm);
		assertEquals("注销", text(home, R.id.at_left));
		// own_list fills from a later reply, so the test waits for it.
		assertTrue(Phone.waitFor(() -> !User.own_list.isEmpty(), 10000));
		assertEquals(ResolvingJSON.userid, User.own_list.get(0).getUserId());
	}

	@Test
	public void registerRefusesBadInputTheUncheckedAgreementAndAnExistingMobileAndFindPasswordOpens() throws Exception {
		Activity home = tab(Phone.launch(), 0);
		click(home, R.id.at_left);
		click(home, R.id.al_register);
		// A ten-digit mobile and a five-character password each get the same input toast.
		String[][] bad = { { "1370000070", "secret7" }, { "13700000702", "12345" } };
		for (String[] in : bad) {
			type(home, R.id.register_etuser, in[0]);
			type(home, R.id.register_etpwd, in[1]);
			click(home, R.id.register_btnregister);
			assertEquals("请正确输入手机号，密码不能小于6位", ShadowToast.getTextOfLatestToast());
		}
		// The mobile field still holds the last bad entry's valid number, so only the unchecked
		// agreement stops this attempt.
		type(home, R.id.register_etpwd, "123456");
		click(home, R.id.register_btnregister);
		assertEquals("请阅读协议，并且同意", ShadowToast.getTextOfLatestToast());
		Phone.run(300);
		// The server still answers false for that mobile, so the refused attempt registered
		// nothing.
		assertEquals("{\"response\":\"false\"}", NetRequest.postRequestGetphone("13700000702"));

		((RadioButton) Phone.view(home, R.id.register_rbagree)).setChecked(true);
		type(home, R.id.register_etuser, "13800000001");
		click(home, R.id.register_btnregister);
		// This mobile is already known to the server, so registration is refused.
		assertTrue(toast("注册失败,该用户已存在"));

		// at_left leads back to the login screen, al_findpwd opens FindpwdFm, and at_left there
		// returns to LoginFm.
		click(home, R.id.at_left);
		click(home, R.id.al_findpwd);
		assertTrue(top(home, R.id.fi_l) instanceof FindpwdFm);
		assertEquals("找回密码", text(home, R.id.at_center));
		click(home, R.id.at_left);
		assertTrue(top(home, R.id.fi_l) instanceof LoginFm);
	}

	@Test
	public void leavingRegisterOrLoginBeforeTheReplyKeepsTheAppRunning() throws Exception {
		Activity home = tab(Phone.launch(), 0);
		click(home, R.id.at_left);
		click(home, R.id.al_register);
		type(home, R.id.register_etuser, "13700000707");
		type(home, R.id.register_etpwd, "secret7");
		((RadioButton) Phone.view(home, R.id.register_rbagree)).setChecked(true);
		// The click is not followed by a looper run, so the back press leaves before the reply
		// lands. The one-second run then delivers it to a screen that is gone.
		Phone.view(home, R.id.register_btnregister).performClick();
		home.onBackPressed();
		Phone.run(1000);
		login(home, "13700000707", "secret7");
		home.onBackPressed();
		Phone.run(1000);
		assertTrue(top(home, R.id.fi_l) instanceof IndexFm);
	}

	@Test
	public void aPhoneWithoutDeviceIdLogsInAndAnUnreachableServerEndsTheLoginsWait() throws Exception {
		user("13700000708");
		TestActivity main = Phone.launch();
		PPApplication.imei = "";// a new process on a phone that has no device id
		// With a null device id the app has no alias to register for push.
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		Activity home = tab(main, 0);
		click(home, R.id.at_left);
		assertTrue(Phone.waitFor(() -> PPApplication.login_code > 0, 10000));// no alias: push refused
		type(home, R.id.login_etuser, "13700000708");
		type(home, R.id.login_etpwd, "secret7");
		// With the server unreachable, the login fails with the wrong-account toast, and its
		// loading dialog must close.
		Phone.offline(() -> {
			Phone.view(home, R.id.login_btnlogin).performClick();
			assertTrue(toast("账号或者密码错误，请验证后重新登录"));
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		});
		// Back online, the same fields log in.
		Phone.view(home, R.id.login_btnlogin).performClick();
		assertTrue(toast("登录成功"));
		Phone.run(1000);// the home screen's auto-login with the saved account answers too
		assertTrue(top(home, R.id.fi_l) instanceof IndexFm);
	}

	@Test
	public void savedCredentialsLogInAtStartAndLogoutForgetsThem() throws Exception {
		user("13700000703");
		// Credentials saved before launch make the home tab log in at start, and at_left then
		// reads the logout label.
		userInfo().edit().putString("name", "13700000703").putString("pass", "secret7").commit();
		Activity home = tab(Phone.launch(), 0);
		assertTrue(Phone.waitFor(() -> "注销".equals(text(home, R.id.at_left)), 10000));
		assertEquals(1, IndexFm.isLogin);
		assertFalse(ResolvingJSON.userid.isEmpty());
		// Creates the recent-message store so that the logout below can be seen clearing
		// mRecentMsgDB.
		PPApplication.getInstance().getRecentMsgDB();

		click(home, R.id.at_left);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定要注销当前账号吗？", shadowOf(d).getTitle().toString());
		// In this dialog the negative button is the one that logs out, ends the login state and
		// forgets the saved name.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Phone.run(50);
		assertEquals(0, IndexFm.isLogin);
		assertEquals("", ResolvingJSON.userid);
		assertEquals("", userInfo().getString("name", ""));
		assertNull(PPApplication.mRecentMsgDB);
		assertTrue(top(home, R.id.fi_l) instanceof LoginFm);
	}

	@Test
	public void expiredSavedCredentialsAreRejectedAtStart() throws Exception {
		Phone.boot();
		// Boot alone registers nobody, so the saved account is unknown and the start-up login is
		// rejected as expired.
		userInfo().edit().putString("name", "13700000704").putString("pass", "secret7").commit();
		Activity home = tab(Phone.launch(), 0);
		assertTrue(toast("账号信息已过期，请重新登录！"));
		assertEquals(0, IndexFm.isLogin);
		assertEquals("登录", text(home, R.id.at_left));
	}

	@Test
	public void theMessagesTabAsksForLoginAndThenShowsTheMessages() throws Exception {
		user("13700000705");
		Activity msg = tab(Phone.launch(), 3);
		assertTrue(top(msg, R.id.fm_msg) instanceof LoginFm);
		// LoginFm.type 3 marks a login opened from the messages tab; after success, MsgFm takes
		// fm_msg.
		assertEquals(3, LoginFm.type);
		login(msg, "13700000705", "secret7");
		assertTrue(toast("登录成功"));
		Phone.run(100);
		assertTrue(top(msg, R.id.fm_msg) instanceof MsgFm);
		assertEquals(1, IndexFm.isLogin);
	}

	@Test
	public void afterTheMessagesTabTheHomeTabStillLogsIn() throws Exception {
		user("13700000706");
		TestActivity main = Phone.launch();
		// Visiting the messages tab first leaves LoginFm.type at 3, and the home tab must still
		// end on IndexFm.
		tab(main, 3);
		tab(main, 0);
		Activity home = Phone.login(main, "13700000706", "secret7");
		assertTrue(top(home, R.id.fi_l) instanceof IndexFm);
	}
}
