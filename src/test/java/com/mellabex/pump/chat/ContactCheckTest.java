/*
 * Checks that asking a friend for contact details reveals that friend's mobile in the open chat
 * only when that same friend grants it. User a befriends b, opens the chat from the friends list
 * and taps the check button. A grant from a third user c is stored first and must leave the chat's
 * text unchanged. Only b's grant then replaces the placeholder with b's mobile and hides the
 * button.
 */
package com.mellabex.pump.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mellabex.pump.Phone;
import com.mellabex.pump.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Asking a chat peer for their contact details. */
@RunWith(RobolectricTestRunner.class)
public class ContactCheckTest {

	/**
	 * True once the recent-messages store holds an entry from this peer whose type is "4", the
	 * type a granted check is expected to arrive as; the test waits on it to know c's grant has
	 * been stored.
	 */
	static boolean granted(String peerId) {
		return PPApplication.getInstance().getRecentMsgDB().getRecentList().stream()
				.anyMatch(u -> u.getUserId().equals(peerId) && u.getMsgType().equals("4"));
	}

	@Test
	public void aGrantedRequestShowsThePeersMobileInTheOpenChat() throws Exception {
		String a = PeerCalls.mobile(), b = PeerCalls.mobile(), c = PeerCalls.mobile();
		String aId = PeerCalls.user(a, "艾", "", "", ""), bId = PeerCalls.user(b, "白", "", "", ""), cId = PeerCalls.user(c, "柴", "", "", "");
		// Setting choice 0 for b before the friend request lets b's row appear in a's friends list
		// straight away.
		PeerCalls.post("check", "mobile", b, "choice", "0");
		PeerCalls.post("friendRequest", "type", "1", "fromMobile", a, "toMobile", b);
		ShopMsgActivity shop = FriendsTest.openSeek(a);
		FriendsTest.open(shop, R.id.shop_fd_tv);
		((ListView) Phone.view(shop, R.id.add_lv)).performItemClick(null, 0, 0);
		// The friend row starts the chat through the application context, so the intent is read
		// from the application's shadow, not the activity's.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		TextView mobile = Phone.view(chat, R.id.tv_mobile);
		assertEquals("商户联系:请验证后查看", mobile.getText().toString());

		Phone.view(chat, R.id.btn_check).performClick();
		assertTrue(Phone.waitFor(() -> "验证请求已发送".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// Expects the pushes reported for b to read "3" after the check request.
		assertEquals("3", PeerCalls.pushes(b));
		// another peer's grant leaves this chat's mobile hidden
		PeerCalls.post("validation", "type", "1", "fromPerId", aId, "toPerId", cId);
		PeerCalls.post("validation", "type", "2", "fromPerId", cId, "toPerId", aId, "flag", "1");
		assertTrue(Phone.waitFor(() -> granted(cId), 10000));
		// Lets any UI update from c's grant run on the main thread before reading the text, so an
		// unchanged text really means it was ignored.
		Phone.run(100);
		assertEquals("商户联系:请验证后查看", mobile.getText().toString());

		PeerCalls.post("validation", "type", "2", "fromPerId", bId, "toPerId", aId, "flag", "1");
		assertTrue(Phone.waitFor(() -> mobile.getText().toString().equals("商户联系:" + b), 10000));
		assertEquals(View.INVISIBLE, Phone.view(chat, R.id.btn_check).getVisibility());
	}
}
