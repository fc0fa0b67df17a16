/*
 * Exercises the "find business friends" screens of the messages tab: friends, phone contacts,
 * colleagues, schoolmates, and search by name or job, including adding found users. Each test
 * registers fresh users through PeerCalls, then logs in, opens the seek fragment with openSeek,
 * and reads each result list as one string with open. Book stands in for the phone book and is
 * registered under the contacts authority. Shared company, school and job values decide which
 * users each list shows. back returns to the seek fragment between lists, and search only selects
 * the mode and types the text; open on the search button runs it.
 */
package com.mellabex.pump.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mellabex.pump.Phone;
import com.mellabex.pump.R;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.chat.fm.ShopFdFm;
import com.mellabex.pump.net.NetChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Finding business friends from the messages tab. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	/** The phone book: rows of name, number. */
	public static class Book extends ContentProvider {
		/**
		 * Static and shared by every query; a test sets it before registering the provider, and
		 * the default empty array gives an empty cursor.
		 */
		static String[][] rows = {};

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the URI, selection and order, and uses the caller's projection as the columns.
		 * Each row is name, number and its index as a string, so the projection must have exactly
		 * three columns or MatrixCursor.addRow throws.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < rows.length; i++) {
				c.addRow(new Object[] { rows[i][0], rows[i][1], "" + i });
			}
			return c;
		}

		/**
		 * The phone book is read-only here: these return null or zero and change nothing.
		 */
		public String getType(Uri uri) { return null; }

		public Uri insert(Uri uri, ContentValues values) { return null; }

		public int delete(Uri uri, String selection, String[] args) { return 0; }

		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Logs in, opens the messages tab and taps 找商友. */
	static ShopMsgActivity openSeek(String mobile) throws Exception {
		TestActivity main = Phone.launch();
		Phone.login(main, mobile, "123456");
		((RadioButton) main.findViewById(R.id.am_rb4)).setChecked(true);
		Phone.run(100);
		ShopMsgActivity shop = (ShopMsgActivity) main.getLocalActivityManager().getActivity("tab3");
		Phone.view(shop, R.id.m_seek_fd).performClick();
		Phone.run(100);
		// Fails early if tapping the entry did not bring up the seek fragment.
		assertTrue(Phone.view(shop, R.id.seek_fm).isShown());
		return shop;
	}

	/** Taps a SeekFm entry; returns the rows then shown as "name type", where type is the row's mark or "+" for the add icon. */
	static String open(ShopMsgActivity shop, int id) throws Exception {
		Phone.view(shop, id).performClick();
		// The list view appears only once the tapped entry's fragment is in place; the extra run
		// lets its data load before the rows are read.
		Phone.waitFor(() -> Phone.view(shop, R.id.add_lv) != null, 5000);
		Phone.run(300);
		ListView lv = Phone.view(shop, R.id.add_lv);
		StringBuilder b = new StringBuilder();
		// Builds each row from a fresh view. For example, a row with visible type 已是好友 and a
		// hidden add icon reads "乙 已是好友", while one with the icon shown reads "丙 +". Rows without
		// an item_type view add no type.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			TextView type = v.findViewById(R.id.item_type);
			b.append(i == 0 ? "" : ", ").append(((TextView) v.findViewById(R.id.item_name)).getText());
			b.append(type != null && type.getVisibility() == View.VISIBLE ? " " + type.getText() : "");
			b.append(v.findViewById(R.id.item_add).getVisibility() == View.VISIBLE ? " +" : "");
		}
		return b.toString();
	}

	static void back(ShopMsgActivity shop) throws Exception {
		Phone.view(shop, R.id.left_title).performClick();
		Phone.run(100);
	}

	/**
	 * Taps the mode button by, then types text; the search itself runs when the caller opens
	 * seek_btn.
	 */
	static void search(ShopMsgActivity shop, int by, String text) throws Exception {
		Phone.view(shop, by).performClick();
		((EditText) Phone.view(shop, R.id.seek_et)).setText(text);
	}

	@Test
	public void friendsColleaguesSchoolmatesContactsAndSearchesAreFoundAndAdded() throws Exception {
		// t is a fresh mobile used only as a suffix, so names, company, school and job do not
		// match users left from other runs.
		String t = PeerCalls.mobile(), a = PeerCalls.mobile(), b = PeerCalls.mobile(), c = PeerCalls.mobile(), d = PeerCalls.mobile();
		String co = "泵业" + t, school = "大学" + t;
		PeerCalls.user(a, "甲" + t, co, "经理" + t, school);
		String bId = PeerCalls.user(b, "乙" + t, co, "工程师", "");
		PeerCalls.user(c, "丙" + t, "", "泵工" + t, school);
		String dId = PeerCalls.user(d, "丁" + t, "", "泵工" + t, "");
		// Choice 0 for b and d lets a's friend request to b, and the later add of d, succeed at
		// once; c, without it, only receives a request.
		PeerCalls.post("check", "mobile", b, "choice", "0");
		PeerCalls.post("check", "mobile", d, "choice", "0");
		PeerCalls.post("friendRequest", "type", "1", "fromMobile", a, "toMobile", b);
		// b's number is stored with a space after the third digit; the contacts list still shows
		// 老乙 for b and nothing for 老丙 or the stranger.
		Book.rows = new String[][] { { "老乙", b.substring(0, 3) + " " + b.substring(3) }, { "老丙", c }, { "路人", "13000000000" } };
		Robolectric.setupContentProvider(Book.class, ContactsContract.AUTHORITY);
		ShopMsgActivity shop = openSeek(a);

		assertEquals("乙" + t, open(shop, R.id.shop_fd_tv));
		((ListView) Phone.view(shop, R.id.add_lv)).performItemClick(null, 0, 0);
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(bId, chat.getStringExtra("mUserId"));
		back(shop);
		assertEquals("老乙", open(shop, R.id.contact_tv));
		back(shop);
		// a and b share the company co, so b is the one colleague; a and c share the school, so c
		// is the one schoolmate.
		assertEquals("乙" + t, open(shop, R.id.mate_tv));
		back(shop);
		assertEquals("丙" + t, open(shop, R.id.study_fd_tv));
		back(shop);

		search(shop, R.id.seek_name_tv, t);
		// Every name ends with t, so all four users match, and each row is marked as self, friend
		// or addable.
		assertEquals("甲" + t + " 自己, 乙" + t + " 已是好友, 丙" + t + " +, 丁" + t + " +", open(shop, R.id.seek_btn));
		ListView lv = Phone.view(shop, R.id.add_lv);
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.item_add).performClick();
		assertTrue(Phone.waitFor(() -> "请求发送成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("1", PeerCalls.pushes(c));
		lv.getAdapter().getView(3, null, lv).findViewById(R.id.item_add).performClick();
		// Waits until the friend list holds two users, b and now d, and checks that d is the
		// second.
		assertTrue(Phone.waitFor(() -> "添加好友成功".equals(ShadowToast.getTextOfLatestToast()) && User.shop_list.size() == 2, 5000));
		assertEquals(dId, User.shop_list.get(1).getUserId());
		lv.getAdapter().getView(3, null, lv).findViewById(R.id.item_add).performClick();// once more: already a friend
		assertTrue(Phone.waitFor(() -> "请求发送失败，请重新发送".equals(ShadowToast.getTextOfLatestToast()), 5000));
		back(shop);

		search(shop, R.id.seek_job_tv, "泵工" + t);
		// Only c and d have the job 泵工 plus t; d now shows as a friend after the add above.
		assertEquals("丙" + t + " +, 丁" + t + " 已是好友", open(shop, R.id.seek_btn));
	}

	@Test
	public void noFriendsAndNoMatchesGiveEmptyListsAndAnEmptySearchIsRefused() throws Exception {
		String t = PeerCalls.mobile(), z = PeerCalls.mobile();
		PeerCalls.user(z, "庄" + t, "", "", "");
		ShopMsgActivity shop = openSeek(z);
		// Waits for the friend list's progress bar to hide, so the empty friends list below is the
		// loaded result.
		assertTrue(Phone.waitFor(() -> ShopMsgActivity.pb.getVisibility() != View.VISIBLE, 5000));
		assertEquals("", open(shop, R.id.shop_fd_tv));
		back(shop);
		assertEquals("", open(shop, R.id.mate_tv));
		back(shop);

		// A single space is refused like empty input.
		search(shop, R.id.seek_name_tv, " ");
		Phone.view(shop, R.id.seek_btn).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		search(shop, R.id.seek_name_tv, "庄" + t);
		assertEquals("庄" + t + " 自己", open(shop, R.id.seek_btn));
		back(shop);
		search(shop, R.id.seek_name_tv, "无此人" + t);
		assertEquals("", open(shop, R.id.seek_btn));
	}

	@Test
	public void aFailedFriendListHidesTheBarAndOneThatFailsAfterTheUserLeftIsQuiet() throws Exception {
		String z = PeerCalls.mobile();
		PeerCalls.user(z, "钟", "", "", "");
		String old = NetChat.LOAD_SHOP_FD_URL;
		// Port 1 on localhost refuses connections, so the friend list request fails; the static
		// field is restored in finally so later tests use the real address.
		NetChat.LOAD_SHOP_FD_URL = "http://localhost:1/PVService/jackyList";// a closed port
		try {
			ShopMsgActivity shop = openSeek(z);
			Phone.view(shop, R.id.shop_fd_tv).performClick();
			// Runs the pending fragment change so the friends fragment is attached and its request
			// started before going back.
			shop.getSupportFragmentManager().executePendingTransactions();
			back(shop);// out of the friends list before its reply
			assertTrue(Phone.waitFor(() -> ShopFdFm.isRefresh && ShopMsgActivity.pb.getVisibility() != View.VISIBLE, 10000));
			assertTrue(Phone.view(shop, R.id.seek_fm).isShown());
		} finally {
			NetChat.LOAD_SHOP_FD_URL = old;
		}
	}
}
