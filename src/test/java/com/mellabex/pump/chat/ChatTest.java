package com.mellabex.pump.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mellabex.pump.Phone;
import com.mellabex.pump.R;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.face.FaceAdapter;
import com.mellabex.pump.face.FaceViewPager;
import com.mellabex.pump.net.ResolvingJSON;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Text chat with faces: history, paging, sending, the face panel, and the peer's pushed lines. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * Both mobiles in friends() share this counter, so each call makes a fresh 11-digit pair, for
	 * example 13690000001 and 13680000001.
	 */
	static int seq;

	/** A call to the stand-in server as the second user's phone makes it (multipart; with a file, its name last in kv). */
	static JSONObject post(String call, byte[] file, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Phone.server() + "/PVService/" + call).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Fields go in name/value pairs. An odd last element is skipped here and used only as the
		// file name.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			b.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n").getBytes("UTF-8"));
		}
		if (file != null) {
			b.write(("--XyZ\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"" + kv[kv.length - 1] + "\"\r\n\r\n").getBytes("UTF-8"));
			b.write(file);
			// CRLF ends the file part before the closing boundary.
			b.write("\r\n".getBytes());
		}
		// The closing boundary ends the body; the server reads no part after it.
		b.write("--XyZ--\r\n".getBytes());
		try (OutputStream os = c.getOutputStream()) {
			b.writeTo(os);
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** Registers the app's user and a friend of his named 赵六 with his own phone; returns {user's mobile, friend's perId, friend's alias}. */
	static String[] friends() throws Exception {
		String me = "1369" + String.format("%07d", ++seq), him = "1368" + String.format("%07d", seq);
		post("register", null, "mobile", me, "password", "123456");
		post("register", null, "mobile", him, "password", "123456");
		// Logging in with this imei gives the friend's phone the alias returned as f[2], which
		// lastPush reads.
		String hisId = post("login", null, "mobile", him, "password", "123456", "imei", "peer" + him).getJSONObject("response1").getString("perId");
		post("personaldata", null, "userid", hisId, "name", "赵六");
		post("check", null, "mobile", me, "choice", "0");
		post("friendRequest", null, "type", "1", "fromMobile", him, "toMobile", me);
		return new String[] { me, hisId, "peer" + him };
	}

	/** The friend writes to the app's user. */
	static void say(String hisId, String text) throws Exception {
		// The server answers the string "true" when it accepts the line.
		assertEquals("true", post("Dialogue", null, "senderId", hisId, "receivingId", myId(), "sendName", "赵六", "context", text).getString("response"));
	}

	static String myId() {
		// Set only once the app has logged in.
		return ResolvingJSON.userid;
	}

	/** The pushes the friend's phone fetched, as the chat messages (pushMsg) they carry. */
	static JSONObject lastPush(String alias) throws Exception {
		JSONArray a = post("fetchPush", null, "alias", alias).getJSONArray("response1");
		// Takes the newest push. pushMsg is itself a JSON string, hence the second parse. An empty
		// array throws.
		return new JSONObject(new JSONObject(a.getString(a.length() - 1)).getString("pushMsg"));
	}

	/** Messages tab: taps the friend's chat row (once his message has arrived) and opens the chat it starts. */
	static ChatActivity openChat(TestActivity main, String hisId) throws Exception {
		((RadioButton) main.findViewById(R.id.am_rb4)).setChecked(true);
		Activity msgs = main.getLocalActivityManager().getActivity("tab3");
		final ListView lv = Phone.view(msgs, R.id.msg_lv);
		// Waits for the row to exist and for the list to be set up; the index is then looked up
		// again for the tap.
		assertTrue(Phone.waitFor(() -> row(hisId) >= 0 && lv.getAdapter() != null, 10000));
		lv.performItemClick(null, row(hisId), 0);
		Intent[] started = new Intent[1];
		// The messages tab is a child of main, so the chat starts through main.
		assertTrue(Phone.waitFor(() -> (started[0] = shadowOf((Activity) main).getNextStartedActivity()) != null, 10000));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started[0]).setup().get();
		Phone.run(200);
		return chat;
	}

	static int row(String userId) {
		// -1 when no row has this user.
		for (int i = 0; i < User.msg_list.size(); i++) if (User.msg_list.get(i).getUserId().equals(userId)) return i;
		return -1;
	}

	static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** A chat opened with the extras the friend rows put. */
	static ChatActivity chatWith(String id) {
		Intent i = new Intent().putExtra("mUserId", id).putExtra("mName", "赵六").putExtra("mMobile", "");
		return Robolectric.buildActivity(ChatActivity.class, i).setup().get();
	}

	/** The text a chat line shows. */
	static CharSequence shown(int i) {
		// Reads the static adapter and list, which belong to the most recently created chat.
		View v = ChatActivity.mAdapter.getView(i, null, ChatActivity.msgListView);
		return ((TextView) v.findViewById(R.id.tv_chatcontent)).getText();
	}

	static String face(int i) {
		// Faces are single private-use characters; face(3) is U+E003.
		return String.valueOf((char) (0xE000 + i));
	}

	/** Taps cell pos of face page p. */
	static void tapFace(ChatActivity chat, int p, int pos) throws Exception {
		FaceViewPager pager = Phone.view(chat, R.id.face_pager);
		pager.setCurrentItem(p);
		Phone.run(50);
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView g = (GridView) pager.getChildAt(i);// the pages next to the current one are there too
			// A page is recognised by its first drawable, f000 + p * NUM. The assertions below
			// give NUM = 34: page 1, cell 2 is face 36, and page 2, cell 0 is face 68.
			if (((FaceAdapter) g.getAdapter()).getItem(0).equals(R.drawable.f000 + p * PPApplication.NUM)) g.performItemClick(null, pos, pos);
		}
	}

	@Test
	public void friendsChatWithFacesFromTheMessagesTab() throws Exception {
		String[] f = friends();
		TestActivity main = Phone.launch();
		Phone.login(main, f[0], "123456");
		say(f[1], "你好" + face(3));
		ChatActivity chat = openChat(main, f[1]);
		assertEquals(1, ChatActivity.msgList.size());
		// "你好" plus one face is three characters, and the face is a single image span.
		assertEquals(1, ((Spanned) shown(0)).getSpans(0, 3, ImageSpan.class).length);

		// the face panel: three pages; a face inserts its code, the delete cell removes one
		EditText et = Phone.view(chat, R.id.et_sendmessage);
		Phone.view(chat, R.id.btn_face).performClick();
		assertEquals(View.VISIBLE, Phone.view(chat, R.id.face_ll).getVisibility());
		assertEquals(3, ((FaceViewPager) Phone.view(chat, R.id.face_pager)).getAdapter().getCount());
		et.setText("好的");
		// The cursor sits at the end, so the faces are appended.
		et.setSelection(2);
		tapFace(chat, 1, 2);
		tapFace(chat, 2, 0);
		assertEquals("好的" + face(36) + face(68), et.getText().toString());
		assertEquals(2, et.getText().getSpans(0, 4, ImageSpan.class).length);// shown as the face pictures
		// Cell 34 (NUM) on a page is delete. It removes the last face as a whole character.
		tapFace(chat, 2, 34);
		assertEquals("好的" + face(36), et.getText().toString());
		assertEquals(1, et.getText().getSpans(0, 3, ImageSpan.class).length);
		GridView page = (GridView) ((FaceViewPager) Phone.view(chat, R.id.face_pager)).getChildAt(0);
		// 34 faces plus delete are 35 cells, which gives five rows of seven.
		assertTrue(page.getChildAt(PPApplication.NUM).getBottom() <= page.getHeight());// five whole rows, the delete key last

		Phone.view(chat, R.id.btn_send).performClick();
		assertTrue(Phone.waitFor(() -> ChatActivity.msgList.size() == 2, 10000));
		assertEquals("", et.getText().toString());
		// The friend receives the face codes, not pictures.
		assertEquals("好的" + face(36), lastPush(f[2]).getString("messageContext"));
		assertEquals(1, ((Spanned) shown(1)).getSpans(0, 3, ImageSpan.class).length);
		List<User> stored = PPApplication.getInstance().getChatMsgDB().getChatMsgList(f[1], 0, chat);
		// Stored oldest first, so the sent line follows the received one.
		assertEquals("好的" + face(36), stored.get(1).getContent());

		// a line the friend writes now appears in the open chat
		say(f[1], "明天见");
		assertTrue(Phone.waitFor(() -> ChatActivity.msgList.size() == 3, 10000));
		assertEquals("明天见", shown(2).toString());
		// getComMeg is true for lines from the peer.
		assertTrue(ChatActivity.msgList.get(2).getComMeg());
	}

	@Test
	public void theNewestPageShowsAndPullingTheHeaderLoadsTheOlderOne() throws Exception {
		String[] f = friends();
		TestActivity main = Phone.launch();
		Phone.login(main, f[0], "123456");
		for (int i = 0; i < 12; i++) {
			say(f[1], "m" + i);
		}
		PPApplication app = PPApplication.getInstance();
		// Waits until all twelve are stored, so the first page is full.
		assertTrue(Phone.waitFor(() -> app.getChatMsgDB().getChatMsgList(f[1], 1, app).size() == 12, 10000));
		ChatActivity chat = openChat(main, f[1]);
		assertEquals(10, ChatActivity.msgList.size());
		// Ten newest of twelve: m2 to m11.
		assertEquals("m2", ChatActivity.msgList.get(0).getContent());

		ListView lv = Phone.view(chat, R.id.listview);
		lv.setSelection(0);
		Phone.run(50);
		long t = SystemClock.uptimeMillis();
		// A pull down from y 100 to 700 in 50-pixel moves, with the list at its top.
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 700; y += 50) {
			lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
		// The adapter counts two rows besides the twelve messages.
		assertEquals(12, lv.getAdapter().getCount() - 2);
		assertEquals("m0", ChatActivity.msgList.get(0).getContent());

		// back, and the chat opened again starts at the newest page
		Phone.view(chat, R.id.left_title).performClick();
		assertTrue(chat.isFinishing());
		openChat(main, f[1]);
		// Reopening starts from the newest ten again, not the twelve loaded before.
		assertEquals(10, ChatActivity.msgList.size());
	}

	@Test
	public void emptyBoxSendsNothingAndARefusedLineComesBack() throws Exception {
		Phone.login(Phone.launch(), friends()[0], "123456");
		ChatActivity chat = chatWith("nobody");// someone the server does not know
		EditText et = Phone.view(chat, R.id.et_sendmessage);
		// An empty box sends nothing, so no failure toast may appear.
		Phone.view(chat, R.id.btn_send).performClick();// an empty box: nothing sent, so nothing refused
		Phone.run(1000);
		assertNotEquals("发送失败，请重新发送", ShadowToast.getTextOfLatestToast());

		et.setText("在吗");
		Phone.view(chat, R.id.btn_send).performClick();
		assertTrue(Phone.waitFor(() -> "发送失败，请重新发送".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// A refused line stays in the box, and is neither shown nor stored.
		assertEquals("在吗", et.getText().toString());
		assertEquals(0, ChatActivity.msgList.size());
		assertEquals(0, PPApplication.getInstance().getChatMsgDB().getChatMsgList("nobody", 0, chat).size());
	}
}
