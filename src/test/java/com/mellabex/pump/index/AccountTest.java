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
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mellabex.pump.Phone;
import com.mellabex.pump.R;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.chat.PPApplication;
import com.mellabex.pump.chat.TestActivity;
import com.mellabex.pump.chat.fm.MsgFm;
import com.mellabex.pump.net.ResolvingJSON;

import com.mellabex.pump.net.NetRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, register, find password, auto-login and logout, from the home tab's at_left label. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	static Activity home(TestActivity main) {
		return (Activity) main.getLocalActivityManager().getActivity("tab0");
	}

	static Object top(Activity home) {
		return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.fi_l);
	}

	static SharedPreferences userInfo() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	static void type(Activity a, int id, String text) {
		((EditText) Phone.view(a, id)).setText(text);
	}

	static boolean toast(String text) throws Exception {
		return Phone.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/** Register a new mobile on the register screen, go back to the login screen. */
	static void register(Activity home, String mobile, String pwd) throws Exception {
		Phone.view(home, R.id.al_register).performClick();
		Phone.run(50);
		type(home, R.id.register_etuser, mobile);
		type(home, R.id.register_etpwd, pwd);
		((RadioButton) Phone.view(home, R.id.register_rbagree)).setChecked(true);
		Phone.view(home, R.id.register_btnregister).performClick();
	}

	@Test
	public void registerThenLoginSavesTheAccountAndFetchesTheUser() throws Exception {
		TestActivity main = Phone.launch();
		Activity home = home(main);
		Phone.view(home, R.id.at_left).performClick();
		Phone.run(50);
		assertTrue(top(home) instanceof LoginFm);
		register(home, "13700000701", "secret7");
		assertTrue(toast("注册成功"));
		Phone.run(50);
		assertTrue(top(home) instanceof LoginFm);

		assertTrue(Phone.waitFor(() -> PPApplication.login_code == 0, 10000));
		type(home, R.id.login_etuser, "13700000701");
		type(home, R.id.login_etpwd, "wrong77");
		Phone.view(home, R.id.login_btnlogin).performClick();
		assertTrue(toast("账号或者密码错误，请验证后重新登录"));
		assertEquals("", ResolvingJSON.userid);
		assertEquals("", userInfo().getString("name", ""));

		type(home, R.id.login_etpwd, "secret7");
		Phone.view(home, R.id.login_btnlogin).performClick();
		assertTrue(toast("登录成功"));
		assertFalse(ResolvingJSON.userid.isEmpty());
		assertEquals("13700000701", ResolvingJSON.ownName);
		assertEquals("13700000701", userInfo().getString("name", ""));
		assertEquals("secret7", userInfo().getString("pass", ""));
		assertEquals("13700000701", LoginFm.phone);
		Phone.run(100);
		assertTrue(top(home) instanceof IndexFm);
		assertEquals("注销", ((TextView) Phone.view(home, R.id.at_left)).getText().toString());
		assertTrue(Phone.waitFor(() -> User.own_list.size() == 1, 10000));
		assertEquals(ResolvingJSON.userid, User.own_list.get(0).getUserId());
	}

	@Test
	public void registerRefusesBadInputTheUncheckedAgreementAndAnExistingMobile() throws Exception {
		TestActivity main = Phone.launch();
		Activity home = home(main);
		Phone.view(home, R.id.at_left).performClick();
		Phone.run(50);
		Phone.view(home, R.id.al_register).performClick();
		Phone.run(50);
		type(home, R.id.register_etuser, "1370000070");
		type(home, R.id.register_etpwd, "secret7");
		Phone.view(home, R.id.register_btnregister).performClick();
		assertEquals("请正确输入手机号，密码不能小于6位", ShadowToast.getTextOfLatestToast());
		type(home, R.id.register_etuser, "13700000702");
		type(home, R.id.register_etpwd, "12345");
		Phone.view(home, R.id.register_btnregister).performClick();
		assertEquals("请正确输入手机号，密码不能小于6位", ShadowToast.getTextOfLatestToast());
		type(home, R.id.register_etpwd, "123456");
		Phone.view(home, R.id.register_btnregister).performClick();
		assertEquals("请阅读协议，并且同意", ShadowToast.getTextOfLatestToast());
		Phone.run(300);
		assertEquals("{\"response\":\"false\"}", NetRequest.postRequestGetphone("13700000702"));

		((RadioButton) Phone.view(home, R.id.register_rbagree)).setChecked(true);
		type(home, R.id.register_etuser, "13800000001");
		Phone.view(home, R.id.register_btnregister).performClick();
		assertTrue(toast("注册失败,该用户已存在"));
	}

	@Test
	public void findPasswordOpensFromTheLoginScreenAndGoesBack() throws Exception {
		Activity home = home(Phone.launch());
		Phone.view(home, R.id.at_left).performClick();
		Phone.run(50);
		Phone.view(home, R.id.al_findpwd).performClick();
		Phone.run(50);
		assertTrue(top(home) instanceof FindpwdFm);
		assertEquals("找回密码", ((TextView) Phone.view(home, R.id.at_center)).getText().toString());
		Phone.view(home, R.id.at_left).performClick();
		Phone.run(50);
		assertTrue(top(home) instanceof LoginFm);
	}

	@Test
	public void savedCredentialsLogInAtStartAndLogoutForgetsThem() throws Exception {
		Phone.boot();
		NetRequest.postRequestRegister("13700000703", "secret7");
		userInfo().edit().putString("name", "13700000703").putString("pass", "secret7").commit();
		Activity home = home(Phone.launch());
		TextView label = Phone.view(home, R.id.at_left);
		assertTrue(Phone.waitFor(() -> "注销".equals(label.getText().toString()), 10000));
		assertEquals(1, IndexFm.isLogin);
		assertEquals("13700000703", LoginFm.phone);
		assertFalse(ResolvingJSON.userid.isEmpty());
		assertTrue(PPApplication.getInstance().getRecentMsgDB() != null);

		label.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定要注销当前账号吗？", shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Phone.run(50);
		assertEquals(0, IndexFm.isLogin);
		assertEquals("", ResolvingJSON.userid);
		assertEquals("", userInfo().getString("name", ""));
		assertNull(PPApplication.mRecentMsgDB);
		assertTrue(top(home) instanceof LoginFm);
	}

	@Test
	public void expiredSavedCredentialsAreRejectedAtStart() throws Exception {
		Phone.boot();
		userInfo().edit().putString("name", "13700000704").putString("pass", "secret7").commit();
		Activity home = home(Phone.launch());
		assertTrue(toast("账号信息已过期，请重新登录！"));
		assertEquals(0, IndexFm.isLogin);
		assertEquals("登录", ((TextView) Phone.view(home, R.id.at_left)).getText().toString());
	}

	@Test
	public void theMessagesTabAsksForLoginAndThenShowsTheMessages() throws Exception {
		Phone.boot();
		NetRequest.postRequestRegister("13700000705", "secret7");
		TestActivity main = Phone.launch();
		((RadioButton) main.findViewById(R.id.am_rb4)).setChecked(true);
		Phone.run(50);
		FragmentActivity msg = (FragmentActivity) main.getLocalActivityManager().getActivity("tab3");
		assertTrue(msg.getSupportFragmentManager().findFragmentById(R.id.fm_msg) instanceof LoginFm);
		assertEquals(3, LoginFm.type);
		assertTrue(Phone.waitFor(() -> PPApplication.login_code == 0, 10000));
		type(msg, R.id.login_etuser, "13700000705");
		type(msg, R.id.login_etpwd, "secret7");
		Phone.view(msg, R.id.login_btnlogin).performClick();
		assertTrue(toast("登录成功"));
		Phone.run(100);
		assertTrue(msg.getSupportFragmentManager().findFragmentById(R.id.fm_msg) instanceof MsgFm);
		assertEquals(1, IndexFm.isLogin);
	}

	@Test
	public void afterTheMessagesTabTheHomeTabStillLogsIn() throws Exception {
		Phone.boot();
		NetRequest.postRequestRegister("13700000706", "secret7");
		TestActivity main = Phone.launch();
		((RadioButton) main.findViewById(R.id.am_rb4)).setChecked(true);
		Phone.run(50);
		((RadioButton) main.findViewById(R.id.am_rb1)).setChecked(true);
		Phone.run(50);
		Activity home = Phone.login(main, "13700000706", "secret7");
		assertTrue(top(home) instanceof IndexFm);
	}
}
