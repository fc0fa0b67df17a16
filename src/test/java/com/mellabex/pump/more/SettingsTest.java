package com.mellabex.pump.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mellabex.pump.Phone;
import com.mellabex.pump.R;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.chat.PPApplication;
import com.mellabex.pump.chat.TestActivity;
import com.mellabex.pump.net.NetRequest;
import com.mellabex.pump.net.ResolvingJSON;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowToast;

/** The more tab's settings (SetFm): personal data, avatar, address book, friend check, chat history. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** One table of the phone's content providers, answered on any projection. */
	public static class Rows extends ContentProvider {
		final String[] cols;
		final String[][] rows;

		Rows(String[] cols, String[]... rows) {
			this.cols = cols;
			this.rows = rows;
		}

		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(proj);
			for (String[] r : rows) {
				Object[] v = new Object[proj.length];
				for (int i = 0; i < proj.length; i++) {
					int k = Arrays.asList(cols).indexOf(proj[i]);
					v[i] = k < 0 ? null : r[k];
				}
				c.addRow(v);
			}
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A new user logs in on the home tab and opens the more tab's settings. */
	static Activity settings(String mobile) throws Exception {
		Phone.boot();
		NetRequest.postRequestRegister(mobile, "secret7");
		TestActivity main = Phone.launch();
		Phone.login(main, mobile, "secret7");
		((RadioButton) main.findViewById(R.id.am_rb5)).setChecked(true);
		Phone.run(50);
		Activity more = (Activity) main.getLocalActivityManager().getActivity("tab4");
		Phone.view(more, R.id.am_ivset).performClick();
		Phone.run(50);
		return more;
	}

	static void click(Activity a, int id) throws Exception {
		Phone.view(a, id).performClick();
		Phone.run(50);
	}

	static String text(Activity a, int id) {
		return ((TextView) Phone.view(a, id)).getText().toString();
	}

	static boolean toast(String text) throws Exception {
		return Phone.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/** A server call the app makes elsewhere (NetRequest's own form post). */
	static String post(String name, String... kv) throws Exception {
		Method m = NetRequest.class.getDeclaredMethod("post", String.class, String[].class);
		m.setAccessible(true);
		return (String) m.invoke(null, name, kv);
	}

	static JSONObject profile(String mobile) throws Exception {
		return new JSONObject(NetRequest.postRequestGetPersonaldata(mobile)).getJSONObject("response1");
	}

	/** Opens the personal data panel and waits for the profile to be loaded into it. */
	static void openPersonal(Activity more) throws Exception {
		click(more, R.id.ivpersonal);
		assertTrue(Phone.view(more, R.id.sv).isShown());
		View photo = Phone.view(more, R.id.iv_addphoto);
		assertTrue(Phone.waitFor(() -> photo.getTag() != null, 10000));
	}

	@Test
	public void personalDataIsSavedReloadedAndCleared() throws Exception {
		Activity more = settings("13700000711");
		openPersonal(more);
		assertEquals("13700000711", text(more, R.id.etphone));
		assertEquals("", text(more, R.id.etname));
		int[] ids = { R.id.etname, R.id.etcompany, R.id.etposition, R.id.etschool, R.id.etemail, R.id.etaddress };
		String[] vals = { "赵敏", "温州阀门厂", "采购员", "浙江大学", "zm@example.com", "温州市" };
		for (int i = 0; i < ids.length; i++) {
			((EditText) Phone.view(more, ids[i])).setText(vals[i]);
		}
		click(more, R.id.tvpost);
		click(more, R.id.post2);
		click(more, R.id.tvcompanytype);
		click(more, R.id.tvcompanytype3);
		click(more, R.id.data_ok);
		assertTrue(toast("操作成功！"));

		click(more, R.id.at_left);
		click(more, R.id.am_ivset);
		openPersonal(more);
		for (int i = 0; i < ids.length; i++) {
			assertEquals(vals[i], text(more, ids[i]));
		}
		assertEquals("销售", text(more, R.id.tvpost));
		assertEquals("经销商", text(more, R.id.tvcompanytype));

		click(more, R.id.data_clear);
		for (int id : ids) {
			assertEquals("", text(more, id));
		}
		assertEquals("", text(more, R.id.tvpost));
	}

	@Test
	public void aPhoneOfOtherThanElevenDigitsIsNotSaved() throws Exception {
		Activity more = settings("88000712");
		openPersonal(more);
		((EditText) Phone.view(more, R.id.etname)).setText("短号");
		click(more, R.id.data_ok);
		assertEquals("请输入11位手机号！", ShadowToast.getTextOfLatestToast());
		Phone.run(500);
		assertEquals("", profile("88000712").getString("personalName"));
	}

	static Bitmap square(int color) {
		Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anAlbumOrCameraPhotoIsCroppedSavedUploadedAndShownFromTheServer() throws Exception {
		Activity more = settings("13700000713");
		openPersonal(more);
		View panel = Phone.view(more, R.id.a_bottom);
		click(more, R.id.iv_addphoto);
		assertTrue(panel.isShown());
		click(more, R.id.exit);
		assertTrue(!panel.isShown());

		ShadowContentResolver.registerProviderInternal("media", new Rows(new String[] { MediaStore.Images.Media.DATA },
				new String[] { "/sdcard/DCIM/IMG_7.jpg" }));
		click(more, R.id.iv_addphoto);
		click(more, R.id.Photoalbum);
		IntentForResult pick = shadowOf(more).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(more).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(more).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		shadowOf(more).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", square(Color.RED)));
		Phone.run(50);
		assertTrue(!panel.isShown());
		assertTrue(MoreFragment.filename.endsWith(".jpg"));
		assertTrue(new File(MoreFragment.filename).length() > 0);
		assertTrue(Phone.waitFor(() -> profile("13700000713").getString("personalIcons").startsWith("/upload/"), 10000));

		click(more, R.id.at_left);
		click(more, R.id.am_ivset);
		openPersonal(more);
		ImageView photo = Phone.view(more, R.id.iv_addphoto);
		assertTrue(Phone.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(50, 50) == Color.RED, 10000));

		click(more, R.id.iv_addphoto);
		click(more, R.id.Photograph);
		IntentForResult shot = shadowOf(more).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(more).receiveResult(shot.intent, Activity.RESULT_OK, null);
		crop = shadowOf(more).getNextStartedActivityForResult();
		assertEquals(out, crop.intent.getData());
		shadowOf(more).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", square(Color.GREEN)));
		assertTrue(MoreFragment.filename.endsWith(new File(out.getPath()).getName()));
	}

	@Test
	public void theAddressBookMarksRegisteredContactsAndInvitesTheOthersBySms() throws Exception {
		String[] cols = { "display_name", "data1", "photo_id", "contact_id" };
		ShadowContentResolver.registerProviderInternal("com.android.contacts", new Rows(cols,
				new String[] { "张伟", "138 0000 0001", null, "1" }, new String[] { "赵六", "13700000799", null, "2" },
				new String[] { "李娜", "13800000002", null, "3" }));
		User.contacts.clear();
		ResolvingJSON.list.clear();
		Activity more = settings("13700000714");
		click(more, R.id.ivaddressbook);
		ListView lv = Phone.view(more, R.id.ab_lv);
		assertTrue(lv.isShown());
		assertTrue(Phone.waitFor(() -> lv.getChildCount() == 3 && ResolvingJSON.list.size() == 2, 10000));
		int[] icons = { R.drawable.add, R.drawable.peoplehead, R.drawable.add };
		for (int i = 0; i < 3; i++) {
			View icon = lv.getChildAt(i).findViewById(R.id.abitem_iv);
			assertEquals(icons[i], ((ShadowDrawable) shadowOf(icon.getBackground())).getCreatedFromResId());
		}
		assertEquals("13800000001", ((TextView) lv.getChildAt(0).findViewById(R.id.abitem_tvphone)).getText().toString());

		for (int i : new int[] { 0, 1 }) {
			lv.performItemClick(lv.getChildAt(i), i, i);
			lv.getChildAt(i).findViewById(R.id.abitem_iv).performClick();
		}
		Intent sms = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13700000799", sms.getDataString());
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void theFriendCheckChoiceDecidesWhetherRequestsWait() throws Exception {
		Phone.boot();
		NetRequest.postRequestRegister("13700000715", "secret7");
		NetRequest.postRequestRegister("13700000716", "secret7");
		Activity more = settings("13700000717");
		click(more, R.id.ivfriend);
		assertTrue(Phone.view(more, R.id.rl_friend).isShown());
		RadioButton noCheck = Phone.view(more, R.id.rg_choose0);
		assertEquals("加我为好友时不需要验证", noCheck.getText().toString());
		noCheck.setChecked(true);
		assertTrue(toast("操作成功！"));
		assertEquals("{\"response\":\"" + ResolvingJSON.userid + "\"}",
				post("friendRequest", "type", "1", "fromMobile", "13700000715", "toMobile", "13700000717"));
		ShadowToast.reset();
		((RadioButton) Phone.view(more, R.id.rg_choose1)).setChecked(true);
		assertTrue(toast("操作成功！"));
		assertEquals("{\"response\":\"true\"}", post("friendRequest", "type", "1", "fromMobile", "13700000716", "toMobile", "13700000717"));
	}

	@Test
	public void clearingTheChatHistoryEmptiesTheStore() throws Exception {
		Activity more = settings("13700000718");
		PPApplication app = PPApplication.getInstance();
		User line = new User();
		line.setContent("你好");
		app.getChatMsgDB().saveChatMsg("9", line, app);
		line.setUserId("9");
		line.setMsgType("2");
		app.getRecentMsgDB().saveRecentMsg(line);
		assertEquals(1, app.getChatMsgDB().getChatMsgList("9", 0, app).size());
		click(more, R.id.chat_delete);
		assertEquals("聊天记录已清除！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, app.getChatMsgDB().getChatMsgList("9", 0, app).size());
		assertEquals(0, app.getRecentMsgDB().getRecentList().size());
		app.getChatMsgDB().saveChatMsg("9", line, app);
		assertEquals(1, app.getChatMsgDB().getChatMsgList("9", 0, app).size());
	}
}
