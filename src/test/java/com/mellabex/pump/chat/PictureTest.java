/*
 * Tests of picture messages. Album is a content provider registered under the "media" authority,
 * so it answers the MediaStore URI that the pick result hands back. The first test copies a
 * picture file into the cache, points Album.path at it, and follows it through PicActivity to the
 * sent line and the server's copy; then a picture from the friend shows small and opens full size
 * in LookPicActivity. seen reads the bitmap that either of these screens shows in iv_see. The
 * second test covers the camera with the card removed and with it mounted, and the position and
 * card buttons.
 */
package com.mellabex.pump.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellabex.pump.Phone;
import com.mellabex.pump.R;
import com.mellabex.pump.bean.User;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Picture messages: from the album or the camera through PicActivity; the friend's picture opens full size. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {

	/** The phone's album (MediaStore): one picture, its file path in column 1. */
	public static class Album extends ContentProvider {
		/**
		 * The path is static so that a test can set it before the provider is registered.
		 */
		static String path;

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Every query gets this one row, whatever its URI, projection or selection; the file
			// path is in column 1.
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data" });
			c.addRow(new Object[] { 1, path });
			return c;
		}

		/**
		 * The other operations do nothing; onCreate returns true so the provider can be used.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	static Bitmap seen(Activity a) {
		// This throws ClassCastException if iv_see holds no BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) Phone.view(a, R.id.iv_see)).getDrawable()).getBitmap();
	}

	@Test
	public void anAlbumPictureIsSentAndTheFriendsPictureOpensFullSize() throws Exception {
		String[] f = ChatTest.friends();
		TestActivity main = Phone.launch();
		Phone.login(main, f[0], "123456");
		ChatTest.say(f[1], "发张图看看");
		ChatActivity chat = ChatTest.openChat(main, f[1]);

		Phone.view(chat, R.id.btn_add).performClick();
		assertEquals(View.VISIBLE, Phone.view(chat, R.id.m_item_add).getVisibility());
		File pic = new File(chat.getCacheDir(), "album.png");
		// Files.copy throws if album.png already exists in the cache folder.
		Files.copy(new File("src/test/data/pic/p1.png").toPath(), pic.toPath());
		Album.path = pic.getPath();
		Robolectric.setupContentProvider(Album.class, "media");
		Phone.view(chat, R.id.pic_tv).performClick();
		IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The result URI ends in "1", which the registered Album provider resolves to path.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		Intent show = shadowOf(chat).getNextStartedActivity();
		assertEquals(PicActivity.class.getName(), show.getComponent().getClassName());
		PicActivity p = Robolectric.buildActivity(PicActivity.class, show).setup().get();
		assertEquals(120, seen(p).getWidth());
		Phone.view(p, R.id.right_title).performClick();
		// The right_title button sends the picture; the test waits up to 10 s for PicActivity to
		// close.
		assertTrue(Phone.waitFor(p::isFinishing, 10000));
		User line = ChatActivity.msgList.get(1);
		assertEquals(1, line.getMsg_type());
		assertEquals(pic.getPath(), line.getContent());
		assertEquals(1, ((Spanned) ChatTest.shown(1)).getSpans(0, 1, ImageSpan.class).length);
		// the friend's phone got it (flag 1) and the server holds the picture
		JSONObject push = ChatTest.lastPush(f[2]);
		assertEquals("1", push.getString("flag"));
		// messageContext is a path under /PVService, and the server's bytes match the local file
		// byte for byte.
		assertArrayEquals(Files.readAllBytes(pic.toPath()), ChatTest.get(Phone.server() + "/PVService" + push.getString("messageContext")));

		// the friend sends a picture: a small one in the chat, full size on tap
		byte[] ad = Files.readAllBytes(new File("src/test/data/pic/ad1.png").toPath());
		ChatTest.post("VoiceAndPicOfCharAction", ad, "senderId", f[1], "receivingId", ChatTest.myId(), "sendName", "赵六", "type", "1", "pic", "", "ad.png");
		assertTrue(Phone.waitFor(() -> ChatActivity.msgList.size() == 3, 10000));
		assertEquals(1, ChatActivity.msgList.get(2).getMsg_type());
		View row = ChatActivity.mAdapter.getView(2, null, ChatActivity.msgListView);
		TextView content = row.findViewById(R.id.tv_chatcontent);
		ImageSpan small = ((Spanned) content.getText()).getSpans(0, 1, ImageSpan.class)[0];
		// The picture in the chat is drawn no wider than an eighth of the screen width.
		assertTrue(small.getDrawable().getBounds().width() <= PPApplication.screen_w / 8);
		content.performClick();
		Intent look = shadowOf(chat).getNextStartedActivity();
		assertEquals(LookPicActivity.class.getName(), look.getComponent().getClassName());
		// The full-size view shows the friend's picture 320 pixels wide.
		assertEquals(320, seen(Robolectric.buildActivity(LookPicActivity.class, look).setup().get()).getWidth());
	}

	@Test
	public void theCameraNeedsTheCardAndPositionAndCardAreNotSupported() throws Exception {
		String[] f = ChatTest.friends();
		Phone.login(Phone.launch(), f[0], "123456");
		ChatActivity chat = ChatTest.chatWith(f[1]);
		Phone.view(chat, R.id.btn_add).performClick();
		// The camera result carries a 40 by 30 bitmap under the "data" extra.
		Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Phone.view(chat, R.id.photo_tv).performClick();
		IntentForResult take = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
		shadowOf(chat).receiveResult(take.intent, Activity.RESULT_OK, shot);
		// With the card removed, the shot is refused with a toast.
		assertEquals("SD card 不可用", ShadowToast.getTextOfLatestToast());
		assertEquals(take.intent, shadowOf(chat).getNextStartedActivity());// no PicActivity after the camera

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Phone.view(chat, R.id.photo_tv).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shot);
		String path = shadowOf(chat).getNextStartedActivity().getStringExtra("pic_path");
		// Once the card is mounted, the shot is saved under myPhoto with a name of fourteen
		// digits.
		assertTrue(path, path.matches("/sdcard/泵阀通/myPhoto/\\d{14}\\.jpg"));
		for (File d = new File(path); d.getParentFile() != null; d = d.getParentFile()) {
			// File.delete fails on a folder that is not empty, so only folders left empty are
			// removed; the loop stops at the root, which has no parent.
			d.delete();// the shot, and the folders it made when empty
		}

		Phone.view(chat, R.id.pos_tv).performClick();
		assertTrue(ShadowToast.showedToast("此功能暂不支持"));
		// Clearing the toasts makes the next check see only the card button's toast.
		ShadowToast.reset();
		Phone.view(chat, R.id.card_tv).performClick();
		assertTrue(ShadowToast.showedToast("此功能暂不支持"));
	}
}
