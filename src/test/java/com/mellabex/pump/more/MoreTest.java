/*
 * Exercises the fifth tab of the launched app. It covers login gates, favourites, feedback, the
 * update check, personal data, photo picking, the address book, the friend-check setting and
 * clearing chat history, plus the standalone SMS screen. Most tests start with more(), which can
 * create and log in a fresh user and keeps the launcher in main so that started() reads what it
 * launches. Helpers shared with AccountTest drive the views. Several checks read the server's
 * state back through NetRequest, either through its public calls or through its private post
 * method reached by reflection. Each test uses its own mobile number so stored data does not
 * overlap.
 */
package com.mellabex.pump.more;

import static com.mellabex.pump.index.AccountTest.click;
import static com.mellabex.pump.index.AccountTest.tab;
import static com.mellabex.pump.index.AccountTest.text;
import static com.mellabex.pump.index.AccountTest.toast;
import static com.mellabex.pump.index.AccountTest.top;
import static com.mellabex.pump.index.AccountTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.mellabex.pump.Phone;
import com.mellabex.pump.R;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.chat.PPApplication;
import com.mellabex.pump.chat.TestActivity;
import com.mellabex.pump.index.AccountTest;
import com.mellabex.pump.index.MapDemo;
import com.mellabex.pump.index.PumpActivity;
import com.mellabex.pump.net.NetRequest;
import com.mellabex.pump.net.ResolvingJSON;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The more tab: settings (SetFm), favourites, feedback, the update check; and the SMS screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * The two favourited company names, in the order the favourites list shows them.
	 */
	static final String LG = "浙江良工阀门集团有限公司", WL = "德国威乐水泵(北京)有限公司";
	/**
	 * Set by the latest more() call. started() reads the activities this launcher starts, so
	 * more() must run first.
	 */
	static TestActivity main;

	/** The more tab, after a new user (if mobile is given) has logged in on the home tab. */
	static Activity more(String mobile) throws Exception {
		// A null mobile skips both user creation and login, which leaves the tab logged out.
		if (mobile != null) {
			AccountTest.user(mobile);
		}
		main = Phone.launch();
		if (mobile != null) {
			Phone.login(main, mobile, "secret7");
		}
		// Tab index 4 is the more tab.
		return tab(main, 4);
	}

	static Intent started() {
		// Each call consumes one started intent, so a later call returns the next one, or null
		// when none is left.
		return shadowOf((Activity) main).getNextStartedActivity();
	}

	static String row(ListView lv, int i) {
		// Reads the title of the i-th laid-out child view, not the adapter item, so the row must
		// be visible.
		return ((TextView) lv.getChildAt(i).findViewById(R.id.p2i_tvtitle)).getText().toString();
	}

	@Test
	public void loggedOutTheAccountPartsAskForLogin() throws Exception {
		Activity more = more(null);
		int[] ids = { R.id.am_ivcollect, R.id.am_ivfeedback, R.id.am_ivset, R.id.ivpersonal, R.id.ivfriend, R.id.ivaddressbook,
				R.id.chat_delete, R.id.chat_update };
		for (int id : ids) {
			ShadowToast.reset();
			click(more, id);
			// Every id except the settings one answers with the login toast. Settings shows no
			// toast and opens its first panel, which is checked below.
			assertEquals(id == R.id.am_ivset ? null : "请先登录", ShadowToast.getTextOfLatestToast());
		}
		assertTrue(Phone.view(more, R.id.l_set1).isShown());
	}

	@Test
	public void favouritesOpenTheCompanyAndDeleteRemovesThem() throws Exception {
		Activity more = more("13700000721");
		// Both favourites are added through the server API before the list is opened.
		NetRequest.postRequestaddCoolect("2");
		NetRequest.postRequestaddCoolect("3");
		click(more, R.id.am_ivcollect);
		ListView lv = Phone.view(more, R.id.ap2_lv);
		assertTrue(Phone.waitFor(() -> lv.getChildCount() == 2, 10000));
		assertEquals(LG + WL, row(lv, 0) + row(lv, 1));

		// This click opens the company page and also marks the row that delete removes: after the
		// delete below, only LG is left.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent company = started();
		assertEquals(PumpActivity.class.getName(), company.getComponent().getClassName());
		// dataType 2 is the mode the company page gets when it is opened from favourites.
		assertEquals(2, PumpActivity.dataType);
		// Replays the started intent into a new PumpActivity to check the page it builds.
		Activity page = Robolectric.buildActivity(PumpActivity.class, company).setup().get();
		View card = ((ViewGroup) Phone.view(page, R.id.pv_vp)).getChildAt(0);
		TextView name = card.findViewById(R.id.tvcompanyname);
		assertTrue(Phone.waitFor(() -> WL.equals(name.getText().toString()), 10000));
		card.findViewById(R.id.p3_btncontact).performClick();
		Intent map = started();
		assertEquals(MapDemo.class.getName(), map.getComponent().getClassName());
		// The map screen is built from its own intent, and the wait is for the company's location
		// to set the map centre.
		MapView mv = Robolectric.buildActivity(MapDemo.class, map).setup().get().findViewById(R.id.bmapsView);
		assertTrue(Phone.waitFor(() -> mv.getMapCenter() != null, 10000));
		// getLatitudeE6 holds degrees times a million, so dividing by 1E6 gives degrees: 39990000
		// becomes 39.99.
		assertEquals(39.99, mv.getMapCenter().getLatitudeE6() / 1E6, 1E-5);

		click(more, R.id.delete);
		assertTrue(toast("删除成功"));
		// Both the adapter and the visible children must drop to one, because row() reads
		// children.
		assertTrue(Phone.waitFor(() -> lv.getAdapter().getCount() == 1 && lv.getChildCount() == 1, 10000));
		assertEquals(LG, row(lv, 0));
		ShadowToast.reset();
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		click(more, R.id.delete);
		assertTrue(toast("删除成功"));
		Phone.run(500);
		assertEquals(0, lv.getChildCount());
	}

	@Test
	public void feedbackNeedsATypeAndIsSent() throws Exception {
		Activity more = more("13700000722");
		click(more, R.id.am_ivfeedback);
		// top returns the fragment in the fm_l container, which shows that the feedback screen is
		// now on top.
		assertTrue(top(more, R.id.fm_l) instanceof FeedbackFm);
		click(more, R.id.btnsumbit);
		// Submitting without a type is refused with a toast before anything is sent.
		assertEquals("请选择反馈类型！", ShadowToast.getTextOfLatestToast());
		click(more, R.id.tvtype);
		assertTrue(Phone.view(more, R.id.lchosetype).isShown());
		click(more, R.id.tvtype1);
		assertEquals("反馈", text(more, R.id.tvtype));
		type(more, R.id.etfeedback, "希望增加阀门报价");
		click(more, R.id.btnsumbit);
		assertTrue(toast("发送成功！感谢您的反馈"));
		Phone.run(50);
		// After sending, the feedback screen is replaced and the more screen is on top again.
		assertTrue(top(more, R.id.fm_l) instanceof MoreFm);
	}

	/** Taps am_ivupdate and waits for the answer's dialog in place of the loading one. */
	static AlertDialog update(Activity more) throws Exception {
		// The loading dialog is captured first so the wait can tell when a different dialog, the
		// one with the answer, appears.
		Phone.view(more, R.id.am_ivupdate).performClick();
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != loading, 10000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aNewerVersionIsDownloadedAndInstalledTheCurrentOneIsToldSo() throws Exception {
		Activity more = more(null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AlertDialog d = update(more);
		// The title reports the installed version, 1.0 here, and the message carries the newer
		// version's notes.
		assertEquals("提示当前版本号：1.0", shadowOf(d).getTitle().toString());
		assertEquals("1.新增商友聊天\n2.修复已知问题", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(toast("下载完成"));
		Intent install = started();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must match the test data byte for byte.
		assertTrue(install.getData().getPath().endsWith("/pump/pump-1.1.apk"));
		assertArrayEquals(Files.readAllBytes(Paths.get("src/test/data/files/pump-1.1.apk")),
				Files.readAllBytes(Paths.get(install.getData().getPath())));

		// Raising the installed version to 1.1 makes it current. The second check therefore brings
		// an empty message, and its positive button starts nothing.
		shadowOf(more.getPackageManager()).getInternalMutablePackageInfo("com.mellabex.pump").versionName = "1.1";
		d = update(more);
		assertEquals("提示当前版本号：1.1", shadowOf(d).getTitle().toString());
		assertEquals("", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.run(500);
		assertNull(started());
	}

	@Test
	public void aFailingServerEndsTheUpdateCheckAndTheFavouritesLoading() throws Exception {
		Activity more = more("13700000723");
		Phone.offline(() -> {
			// Even offline, the update check ends in a dialog that the negative button closes. The
			// favourites loading dialog must then close within 10 seconds.
			update(more).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			click(more, R.id.am_ivcollect);
			AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(Phone.waitFor(() -> !loading.isShowing(), 10000));
		});
	}

	@Test
	public void theSmsScreenSendsTheTextToItsNumber() throws Exception {
		// The number arrives in the phone extra. The text must leave as the sms_body extra of a
		// SENDTO intent on an smsto URI.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SendMsgActivity.class).putExtra("phone", "13900000003");
		Activity sms = Robolectric.buildActivity(SendMsgActivity.class, i).setup().get();
		type(sms, R.id.etmsg, "您好，请回电");
		sms.findViewById(R.id.btn_sendmsg).performClick();
		Intent sent = shadowOf(sms).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		assertEquals("smsto:13900000003", sent.getDataString());
		assertEquals("您好，请回电", sent.getStringExtra("sms_body"));
	}

	static Activity settings(String mobile) throws Exception {
		Activity more = more(mobile);
		click(more, R.id.am_ivset);
		return more;
	}

	/** A server call the app makes elsewhere (NetRequest's own form post). */
	static String post(String name, String... kv) throws Exception {
		// post is private and static, so it is looked up by name and parameter types and invoked
		// with a null receiver. kv is passed as one String array of alternating keys and values.
		Method m = NetRequest.class.getDeclaredMethod("post", String.class, String[].class);
		m.setAccessible(true);
		return (String) m.invoke(null, name, kv);
	}

	static String profile(String mobile, String key) throws Exception {
		// Reads one field of the stored profile from the response1 object of the server's reply.
		return new JSONObject(NetRequest.postRequestGetPersonaldata(mobile)).getJSONObject("response1").getString(key);
	}

	static void openPersonal(Activity more) throws Exception {
		click(more, R.id.ivpersonal);
		assertTrue(Phone.view(more, R.id.sv).isShown());
		// The tag on the photo view is waited on as the sign that the loaded profile has been
		// applied to the screen.
		assertTrue(Phone.waitFor(() -> Phone.view(more, R.id.iv_addphoto).getTag() != null, 10000));
	}

	@Test
	public void personalDataIsSavedReloadedAndCleared() throws Exception {
		Activity more = settings("13700000711");
		openPersonal(more);
		assertEquals("13700000711", text(more, R.id.etphone));
		int[] ids = { R.id.etname, R.id.etcompany, R.id.etposition, R.id.etschool, R.id.etemail, R.id.etaddress, R.id.tvpost,
				R.id.tvcompanytype };
		String[] vals = { "赵敏", "温州阀门厂", "采购员", "浙江大学", "zm@example.com", "温州市", "销售", "经销商" };
		// Only the first six fields are typed. The post and company type come from their pickers
		// below.
		for (int i = 0; i < 6; i++) {
			type(more, ids[i], vals[i]);
		}
		// Opens each picker and picks one option, then data_ok saves everything.
		for (int id : new int[] { R.id.tvpost, R.id.post2, R.id.tvcompanytype, R.id.tvcompanytype3, R.id.data_ok }) {
			click(more, id);
		}
		assertTrue(toast("操作成功！"));

		// Leaving and reopening settings reloads the fields, so all eight saved values are
		// checked.
		click(more, R.id.at_left);
		click(more, R.id.am_ivset);
		openPersonal(more);
		for (int i = 0; i < ids.length; i++) {
			assertEquals(vals[i], text(more, ids[i]));
		}
		type(more, R.id.etposition, "经理");// only one field changed: the post and company type shown are sent as they are
		click(more, R.id.data_ok);
		assertTrue(Phone.waitFor(() -> profile("13700000711", "position").equals("经理"), 10000));
		assertEquals("销售", profile("13700000711", "personalPost"));
		assertEquals("经销商", profile("13700000711", "companyType"));
		click(more, R.id.data_clear);
		for (int id : ids) {
			assertEquals("", text(more, id));
		}
	}

	/** Answers the last activity the app started for a result; returns the next one it starts. */
	static Intent answer(Activity more, Intent data) {
		ShadowActivity s = shadowOf(more);
		// Takes the oldest pending for-result intent and answers it with RESULT_OK and data. The
		// peek then shows what the app started in reply without consuming it.
		s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
		return s.peekNextStartedActivityForResult() == null ? null : s.peekNextStartedActivityForResult().intent;
	}

	static Intent photo(int color) {
		// A 100x100 bitmap of a single colour, returned in the data extra as the crop's answer.
		Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return new Intent().putExtra("data", b);
	}

	@Test
	public void anAlbumOrCameraPhotoIsCroppedUploadedAndShownFromTheServerButAShortPhoneIsNotSaved() throws Exception {
		// 88000713 has only eight digits, which the save at the end of the test refuses.
		Activity more = settings("88000713");
		openPersonal(more);
		click(more, R.id.iv_addphoto);
		// exit closes the a_bottom picker panel without picking anything.
		click(more, R.id.exit);
		assertTrue(!Phone.view(more, R.id.a_bottom).isShown());

		click(more, R.id.iv_addphoto);
		click(more, R.id.Photoalbum);
		RoboCursor noPath = new RoboCursor();// another album app: its picture has no file path
		noPath.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		noPath.setResults(new Object[][] { { null } });
		Uri other = Uri.parse("content://album/8");
		shadowOf(more.getContentResolver()).setCursor(other, noPath);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);// and no app can crop
		assertNull(answer(more, new Intent().setData(other)));
		// Activity checking is turned off again so the later crop intents are recorded.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_7.jpg");
		// Inserting into the media store gives a URI the resolver can answer, unlike the album URI
		// above.
		Uri picked = more.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		click(more, R.id.iv_addphoto);
		click(more, R.id.Photoalbum);
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(more).peekNextStartedActivityForResult().intent.getAction());
		Intent crop = answer(more, new Intent().setData(picked));
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		answer(more, photo(Color.RED));
		Phone.run(50);
		assertTrue(!Phone.view(more, R.id.a_bottom).isShown());
		// MoreFragment.filename names the saved jpg, which must hold data before the upload is
		// polled for.
		assertTrue(MoreFragment.filename.endsWith(".jpg") && new File(MoreFragment.filename).length() > 0);
		// The upload counts as done once the server's personalIcons path starts with /upload/.
		assertTrue(Phone.waitFor(() -> profile("88000713", "personalIcons").startsWith("/upload/"), 10000));

		click(more, R.id.at_left);
		click(more, R.id.am_ivset);
		openPersonal(more);
		ImageView iv = Phone.view(more, R.id.iv_addphoto);
		// The reloaded photo is checked at its centre pixel, 50,50 of the 100x100 image, to be the
		// red one uploaded.
		assertTrue(Phone.waitFor(() -> iv.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(50, 50) == Color.RED, 10000));

		click(more, R.id.iv_addphoto);
		click(more, R.id.Photograph);
		ShadowActivity s = shadowOf(more);
		s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(s.peekNextStartedActivityForResult());// a cancelled photo is not cropped
		click(more, R.id.iv_addphoto);
		click(more, R.id.Photograph);
		Uri out = shadowOf(more).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera was told to write to the EXTRA_OUTPUT URI, and the crop that follows is given
		// that same URI.
		assertEquals(out, answer(more, null).getData());
		answer(more, photo(Color.GREEN));
		// The saved file takes the camera output's file name.
		assertTrue(MoreFragment.filename.endsWith(new File(out.getPath()).getName()));

		type(more, R.id.etname, "短号");
		click(more, R.id.data_ok);
		// Saving is refused because the phone number is shorter than 11 digits, so the server's
		// name stays empty.
		assertEquals("请输入11位手机号！", ShadowToast.getTextOfLatestToast());
		Phone.run(500);
		assertEquals("", profile("88000713", "personalName"));
	}

	@Test
	public void theAddressBookMarksRegisteredContactsAndInvitesTheOthersBySms() throws Exception {
		for (boolean messagesFirst : new boolean[] { false, true }) {// the address book reads the phone book, or the messages tab did
			RoboCursor contacts = new RoboCursor();// the phone's contacts provider
			// Each row is a name, a number, a null and an id. The first number contains spaces.
			contacts.setResults(new Object[][] { { "张伟", "138 0000 0001", null, "1" }, { "赵六", "13700000799", null, "2" },
					{ "李娜", "13800000002", null, "3" } });
			shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contacts);
			// Static caches of contacts and resolved users are emptied so each pass loads them
			// again.
			User.contacts.clear();
			ResolvingJSON.list.clear();
			RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().clear().commit();// no saved login
			Activity more = settings("13700000714");
			if (messagesFirst) {
				tab(main, 3);
				tab(main, 4);
			}
			click(more, R.id.ivaddressbook);
			ListView lv = Phone.view(more, R.id.ab_lv);
			// Three rows must show while ResolvingJSON.list holds two entries from the server.
			assertTrue(Phone.waitFor(() -> lv.getChildCount() == 3 && ResolvingJSON.list.size() == 2, 10000));
			int[] icons = { R.drawable.add, R.drawable.peoplehead, R.drawable.add };
			for (int i = 0; i < 3; i++) {
				// getCreatedFromResId tells which drawable resource each row's icon background was
				// built from.
				ShadowDrawable icon = shadowOf(lv.getChildAt(i).findViewById(R.id.abitem_iv).getBackground());
				assertEquals(icons[i], icon.getCreatedFromResId());
			}
			// Across the clicks on rows 0 and 1 and their icons, exactly one SMS intent is
			// started, to 13700000799, and nothing else.
			for (int i : new int[] { 0, 1 }) {
				lv.performItemClick(lv.getChildAt(i), i, i);
				lv.getChildAt(i).findViewById(R.id.abitem_iv).performClick();
			}
			assertEquals("smsto:13700000799", shadowOf(more).getNextStartedActivity().getDataString());
			assertNull(shadowOf(more).getNextStartedActivity());
		}
	}

	@Test
	public void theFriendCheckChoiceDecidesWhetherRequestsWait() throws Exception {
		AccountTest.user("13700000715");
		AccountTest.user("13700000716");
		Activity more = settings("13700000717");
		click(more, R.id.ivfriend);
		RadioButton noCheck = Phone.view(more, R.id.rg_choose0);
		assertEquals("加我为好友时不需要验证", noCheck.getText().toString());
		// Picking the no-check option saves at once, which the toast confirms.
		noCheck.setChecked(true);
		assertTrue(toast("操作成功！"));
		String added = post("friendRequest", "type", "1", "fromMobile", "13700000715", "toMobile", "13700000717");
		// With no check set, a friend request is answered with ResolvingJSON.userid instead of
		// true.
		assertEquals("{\"response\":\"" + ResolvingJSON.userid + "\"}", added);
		ShadowToast.reset();
		((RadioButton) Phone.view(more, R.id.rg_choose1)).setChecked(true);
		assertTrue(toast("操作成功！"));
		String waits = post("friendRequest", "type", "1", "fromMobile", "13700000716", "toMobile", "13700000717");
		// With the check set, the same kind of request is answered with true.
		assertEquals("{\"response\":\"true\"}", waits);
	}

	@Test
	public void clearingTheChatHistoryEmptiesTheStore() throws Exception {
		Activity more = settings("13700000718");
		// One message from user 9 is saved to both the chat store and the recent list.
		PPApplication app = PPApplication.getInstance();
		User line = new User();
		line.setUserId("9");
		line.setMsgType("2");
		app.getChatMsgDB().saveChatMsg("9", line, app);
		app.getRecentMsgDB().saveRecentMsg(line);
		click(more, R.id.ivfriend);
		click(more, R.id.ivset1);// back to the first panel
		assertTrue(Phone.view(more, R.id.chat_delete).isShown());
		click(more, R.id.chat_delete);
		assertEquals("聊天记录已清除！", ShadowToast.getTextOfLatestToast());
		// Both stores are empty after clearing, and saving again afterwards still works.
		assertEquals(0, app.getChatMsgDB().getChatMsgList("9", 0, app).size());
		assertEquals(0, app.getRecentMsgDB().getRecentList().size());
		app.getChatMsgDB().saveChatMsg("9", line, app);
		assertEquals(1, app.getChatMsgDB().getChatMsgList("9", 0, app).size());
	}
}
