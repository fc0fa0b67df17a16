/*
 * Checks that ChatMsgDB keeps chat lines per peer and pages them, and that RecentMsgDB keeps one
 * row per peer and per logged-in user. Both stores come from PPApplication, and which user's data
 * they hold follows ResolvingJSON.userid at the time they are fetched. Each test sets that id
 * first, so its rows do not mix with another test's rows.
 */
package com.mellabex.pump.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellabex.pump.bean.User;
import com.mellabex.pump.chat.PPApplication;
import com.mellabex.pump.net.ResolvingJSON;

import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat history and recent-message stores that PPApplication hands out. */
@RunWith(RobolectricTestRunner.class)
public class ChatStoreTest {

	/**
	 * Builds a text line (msg_type 0); incoming picks whether it counts as received or sent.
	 */
	private static User line(String content, boolean incoming) {
		User u = new User();
		u.setContent(content);
		u.setComMeg(incoming);
		u.setMsg_type(0);
		return u;
	}

	@Test
	public void historyIsKeptPerPeerAndPagedNewestLast() {
		ResolvingJSON.userid = "store1";
		PPApplication app = PPApplication.getInstance();
		ChatMsgDB db = app.getChatMsgDB();
		// The 25 lines alternate, with even i incoming, so a24 is incoming.
		for (int i = 0; i < 25; i++) {
			db.saveChatMsg("peerA", line("a" + i, i % 2 == 0), app);
		}
		db.saveChatMsg("peerB", line("b0", true), app);

		LinkedList<User> page0 = db.getChatMsgList("peerA", 0, app);
		assertEquals(10, page0.size());
		// Page 0 holds the ten newest lines in order, oldest first: a15 through a24.
		assertEquals("a15", page0.getFirst().getContent());
		assertEquals("a24", page0.getLast().getContent());
		assertTrue(page0.getLast().getComMeg());
		// Each page widens the window by ten: page 1 gives the 20 newest, and page 2 gives all 25
		// because only 25 exist. peerB's single line never appears in peerA's pages.
		assertEquals(20, db.getChatMsgList("peerA", 1, app).size());
		assertEquals(25, db.getChatMsgList("peerA", 2, app).size());
		assertEquals(1, db.getChatMsgList("peerB", 0, app).size());
	}

	@Test
	public void recentListIsPerUserAndUpdatedInPlace() {
		ResolvingJSON.userid = "store2";
		RecentMsgDB recent = PPApplication.getInstance().getRecentMsgDB();
		User u = new User();
		u.setUserId("7");
		u.setName("张伟");
		u.setMsgType("2");
		u.setRencent_msg_type("first");
		recent.saveRecentMsg(u);
		// Saving the same user id and type again replaces the row in place rather than adding one,
		// so the list stays at one entry with the new value.
		u.setRencent_msg_type("second");
		recent.saveRecentMsg(u);
		assertEquals(1, recent.getRecentList().size());
		assertEquals("second", recent.getRecentUser("7").getRencent_msg_type());
		recent.delRecent("7", "2");// a chat row is not one a request's answer removes
		assertEquals(1, recent.getRecentList().size());

		// A new user id gives a store with none of store2's rows.
		ResolvingJSON.userid = "store3";
		assertEquals(0, PPApplication.getInstance().getRecentMsgDB().getRecentList().size());
	}
}
