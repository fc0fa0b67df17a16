/*
 * Robolectric tests of the messages tab, which is the "tab3" activity reached through am_rb4. Peer
 * users are made and driven through PeerCalls requests to the server. The helpers work together:
 * row finds the index in User.msg_list for a peer name and message kind, tapRow clicks that
 * position in msg_lv, and answer expects a dialog with a given message, presses one of its buttons
 * and checks that the row has gone. The tests cover logging in from the tab, how each kind of row
 * acts, where a later login lands, and a chat tap that races the launcher's exit.
 */
package com.mellabex.pump.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.mellabex.pump.Phone;
import com.mellabex.pump.R;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.net.ResolvingJSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The messages tab. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * getView builds the row's view so that performItemClick has a view to pass; the position and
	 * the id are both i.
	 */
	static void tapRow(ShopMsgActivity shop, int i) {
		ListView lv = Phone.view(shop, R.id.msg_lv);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	/** The row of this peer and kind on the list, or -1. */
	static int row(String name, String msgType) {
		// The index into User.msg_list is used as the ListView position, so this lookup depends on
		// the list showing its rows in msg_list order.
		for (int i = 0; i < User.msg_list.size(); i++) {
			if (User.msg_list.get(i).getName().equals(name) && User.msg_list.get(i).getMsgType().equals(msgType)) {
				return i;
			}
		}
		// answer relies on -1 after the click to prove that the row was removed.
		return -1;
	}

	static void answer(ShopMsgActivity shop, String name, String msgType, String message, int button) throws Exception {
		tapRow(shop, row(name, msgType));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's message tells which kind of request the row is.
		assertEquals(message, shadowOf(d).getMessage().toString());
		d.getButton(button).performClick();
		Phone.run(50);
		assertEquals(-1, row(name, msgType));
	}

	@Test
	public void loggedOutTabLogsInThenAFriendRequestPushedIsAccepted() throws Exception {
		String a = PeerCalls.mobile(), b = PeerCalls.mobile();
		String aId = PeerCalls.user(a, "安然", "", "", ""), bId = PeerCalls.user(b, "包青", "", "", "");
		TestActivity main = Phone.launch();
		((RadioButton) main.findViewById(R.id.am_rb4)).setChecked(true);
		Phone.run(100);
		ShopMsgActivity shop = (ShopMsgActivity) main.getLocalActivityManager().getActivity("tab3");
		assertTrue(Phone.view(shop, R.id.login_btnlogin).isShown());
		((EditText) Phone.view(shop, R.id.login_etuser)).setText(a);
		((EditText) Phone.view(shop, R.id.login_etpwd)).setText("123456");
		// The login button is pressed only after PPApplication.login_code reads 0, waiting at most
		// 10 s.
		assertTrue(Phone.waitFor(() -> PPApplication.login_code == 0, 10000));
		Phone.view(shop, R.id.login_btnlogin).performClick();
		assertTrue(Phone.waitFor(() -> Phone.view(shop, R.id.msg_lv) != null && Phone.view(shop, R.id.msg_lv).isShown(), 10000));
		// After login, ResolvingJSON.userid holds the perId of the logged-in user.
		assertEquals(aId, ResolvingJSON.userid);

		// b asks a to be friends; the push should add exactly one row.
		PeerCalls.post("friendRequest", "type", "1", "fromMobile", b, "toMobile", a);
		assertTrue(Phone.waitFor(() -> ((ListView) Phone.view(shop, R.id.msg_lv)).getCount() == 1, 10000));
		answer(shop, "包青", "1", "是否添加好友", DialogInterface.BUTTON_POSITIVE);
		// Accepting makes the friendship on both sides and takes the row off the list.
		assertTrue(Phone.waitFor(() -> PeerCalls.friends(aId).equals(bId), 10000));
		assertEquals(aId, PeerCalls.friends(bId));
		assertEquals(0, ((ListView) Phone.view(shop, R.id.msg_lv)).getCount());
	}

	@Test
	public void eachKindOfRowActsAsItsKindAndOwnEntriesAreLeftOut() throws Exception {
		String a = PeerCalls.mobile(), b = PeerCalls.mobile(), c = PeerCalls.mobile(), d = PeerCalls.mobile(), e = PeerCalls.mobile();
		String aId = PeerCalls.user(a, "阿甲", "", "", ""), bId = PeerCalls.user(b, "贝乙", "", "", ""), cId = PeerCalls.user(c, "岑丙", "", "", "");
		String dId = PeerCalls.user(d, "邓丁", "", "", ""), eId = PeerCalls.user(e, "鄂戊", "", "", "");
		TestActivity main = Phone.launch();
		Phone.login(main, a, "123456");
		// These six posts leave six entries in RecentMsgDB: a chat from D, a friend request from
		// C, checks from B and E, a's chat to itself and a chat from B.
		PeerCalls.post("Dialogue", "senderId", dId, "receivingId", aId, "context", "你好");
		PeerCalls.post("friendRequest", "type", "1", "fromMobile", c, "toMobile", a);
		PeerCalls.post("validation", "type", "1", "fromPerId", bId, "toPerId", aId);
		PeerCalls.post("validation", "type", "1", "fromPerId", eId, "toPerId", aId);
		PeerCalls.post("Dialogue", "senderId", aId, "receivingId", aId, "context", "自己");
		PeerCalls.post("Dialogue", "senderId", bId, "receivingId", aId, "context", "在吗");
		assertTrue(Phone.waitFor(() -> PPApplication.getInstance().getRecentMsgDB().getRecentList().size() == 6, 10000));
		((RadioButton) main.findViewById(R.id.am_rb4)).setChecked(true);
		Phone.run(100);
		ShopMsgActivity shop = (ShopMsgActivity) main.getLocalActivityManager().getActivity("tab3");
		// one's own entry left out; a chat from B after B's request and D's chat is a row of its own
		assertEquals(5, ((ListView) Phone.view(shop, R.id.msg_lv)).getCount());
		// B has two rows, one for its check (kind "3") and one for its chat (kind "2").
		assertTrue(row("贝乙", "2") >= 0);

		// Declining C's request leaves no friendship and removes C's stored entries.
		answer(shop, "岑丙", "1", "是否添加好友", DialogInterface.BUTTON_NEGATIVE);
		// Declining E's check sends nothing to E's phone.
		answer(shop, "鄂戊", "3", "请求查看联系方式", DialogInterface.BUTTON_NEGATIVE);
		answer(shop, "贝乙", "3", "请求查看联系方式", DialogInterface.BUTTON_POSITIVE);
		assertTrue(Phone.waitFor(() -> ShadowToast.showedToast("接受请求已发送") && PeerCalls.friends(aId).equals(bId), 10000));
		// Accepting B's check queues pushes of kinds -1 and 4 for B, sorted as strings.
		assertEquals("-1 4", PeerCalls.pushes(b));
		assertEquals("", PeerCalls.pushes(e));
		assertEquals("", PeerCalls.friends(cId));
		assertEquals(0, PPApplication.getInstance().getRecentMsgDB().getRecentList().stream().filter(u -> u.getUserId().equals(cId)).count());

		// A chat row opens ChatActivity for that peer, passing its perId and mobile as extras.
		tapRow(shop, row("邓丁", "2"));
		assertTrue(Phone.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(dId, chat.getStringExtra("mUserId"));
		assertEquals(d, chat.getStringExtra("mMobile"));
	}

	@Test
	public void aLoginOnTheHomeTabAfterTheMessagesTabAskedForOneStaysThere() throws Exception {
		String a = PeerCalls.mobile();
		PeerCalls.user(a, "安", "", "", "");
		TestActivity main = Phone.launch();
		((RadioButton) main.findViewById(R.id.am_rb4)).setChecked(true);
		Phone.run(100);
		((RadioButton) main.findViewById(R.id.am_rb1)).setChecked(true);
		Phone.run(100);
		// Phone.login's result still shows fi_l, so the login stays on the home tab instead of
		// moving to the messages tab.
		assertTrue(Phone.view(Phone.login(main, a, "123456"), R.id.fi_l).isShown());
	}

	@Test
	public void aChatRowTappedJustBeforeTheAppExitsOpensNothing() throws Exception {
		String a = PeerCalls.mobile(), b = PeerCalls.mobile();
		String aId = PeerCalls.user(a, "敖", "", "", ""), bId = PeerCalls.user(b, "卜", "", "", "");
		TestActivity main = Phone.launch();
		Phone.login(main, a, "123456");
		PeerCalls.post("Dialogue", "senderId", bId, "receivingId", aId, "context", "你好");
		assertTrue(Phone.waitFor(() -> PPApplication.getInstance().getRecentMsgDB().getRecentList().size() == 1, 10000));
		((RadioButton) main.findViewById(R.id.am_rb4)).setChecked(true);
		Phone.run(100);
		tapRow((ShopMsgActivity) main.getLocalActivityManager().getActivity("tab3"), row("卜", "2"));
		// Down and up events alternate, which makes two whole presses.
		for (int i = 0; i < 4; i++) {// back twice, before the reply
			main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(i % 2 == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		assertTrue(main.isFinishing());
		// dispatchDestroy(true) ends the tab activities, as the system would for a finished
		// launcher.
		main.getLocalActivityManager().dispatchDestroy(true);// the system ends the finished launcher's tabs
		Phone.run(1000);
		// After a second has passed, no chat screen has been started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
