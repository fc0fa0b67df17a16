/*
 * One Robolectric test follows pushes from the server to the receiver. User a logs in, and a
 * recording handler is added to each of four PushMessageReceiver handler lists; then seven
 * requests are posted from both users. The test waits until five messages have been handed on,
 * then broadcasts three messages of no known kind. At the end it checks the order of the
 * hand-offs, and the rows stored in RecentMsgDB and ChatMsgDB.
 */
package com.mellabex.pump.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mellabex.pump.Phone;
import com.mellabex.pump.PushMessageReceiver;
import com.mellabex.pump.bean.User;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push delivery: the server queues, the stand-in fetches and broadcasts, the receiver stores and hands on. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void eachPushIsStoredAndHandedToTheHandlersOfItsKind() throws Exception {
		String a = PeerCalls.mobile(), b = PeerCalls.mobile();
		String aId = PeerCalls.user(a, "欧阳", "", "", ""), bId = PeerCalls.user(b, "皮", "", "", "");
		Phone.login(Phone.launch(), a, "123456");
		List<String> got = new ArrayList<String>();
		// A list's index becomes the prefix of what it records: 0 is the chat list, 1 and 2 are
		// the two add-friend lists, and 3 is the check list.
		List<List<PushMessageReceiver.EventHandler>> lists = List.of(PushMessageReceiver.ehList_ChatFd, PushMessageReceiver.ehList_AddFd,
				PushMessageReceiver.ehList_AddFd_List, PushMessageReceiver.ehList_Check);
		for (int i = 0; i < 4; i++) {// records "list:msgType" for each message a list hands on
			final String list = i + ":";
			lists.get(i).add(new PushMessageReceiver.EventHandler() {
				public void onMessage(String message) {
					// The regex keeps only the msgType value; a message without one would be
					// recorded whole.
					got.add(list + message.replaceAll(".*\"msgType\":\"([^\"]*)\".*", "$1"));
				}

				public void onNotify(String title, String message) {
				}
			});
		}
		PeerCalls.post("friendRequest", "type", "1", "fromMobile", b, "toMobile", a);
		PeerCalls.post("Dialogue", "senderId", bId, "receivingId", aId, "context", "你好");
		PeerCalls.post("validation", "type", "1", "fromPerId", bId, "toPerId", aId);
		// Requests that a sends to b are addressed to b's phone, so only five of the seven reach
		// a.
		PeerCalls.post("friendRequest", "type", "1", "fromMobile", a, "toMobile", b);
		PeerCalls.post("friendRequest", "type", "2", "fromMobile", b, "toMobile", a);
		PeerCalls.post("validation", "type", "1", "fromPerId", aId, "toPerId", bId);
		PeerCalls.post("validation", "type", "2", "fromPerId", bId, "toPerId", aId, "flag", "1");
		assertTrue(Phone.waitFor(() -> got.size() == 5, 10000));
		// not a push of a known kind: stored nowhere, handed to no one
		for (String m : new String[] { "{}", "{\"msgType\":\"9\",\"userId\":\"" + bId + "\"}", "nicht json" }) {
			// setPackage limits the broadcast to this app's receivers.
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, m));
		}
		Phone.run(200);
		// Each push goes to exactly one list: request 1 to list 1, chat 2 to list 0, check 3 to
		// list 3, accept -1 to list 2, and consent 4 to list 3.
		assertEquals("[1:1, 0:2, 3:3, 2:-1, 3:4]", got.toString());

		TreeMap<String, String> rows = new TreeMap<String, String>();
		for (User u : PPApplication.getInstance().getRecentMsgDB().getRecentList()) {
			// The TreeMap sorts its keys as strings, so "-1" comes before "1"; there is one row
			// for each kind from b.
			rows.put(u.getMsgType(), u.getUserId() + " " + u.getName() + " " + u.getMobile() + " " + u.getRencent_msg_type());
		}
		String who = bId + " 皮 " + b + " ";
		assertEquals("{-1=" + who + "已添加你为好友, 1=" + who + "请求添加你为好友, 2=" + who + "发送了一条信息给你, 3=" + who
				+ "请求查看你的联系方式, 4=" + who + "已同意你查看联系方式}", rows.toString());
		List<User> lines = PPApplication.getInstance().getChatMsgDB().getChatMsgList(bId, 0, RuntimeEnvironment.getApplication());
		assertEquals(1, lines.size());
		assertEquals("你好", lines.get(0).getContent());
		// The chat table holds only the one line from b, and getComMeg is true for it.
		assertTrue(lines.get(0).getComMeg());
	}
}
