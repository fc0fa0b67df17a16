/*
 * Turns each JPush custom message into stored records and callbacks. onReceive parses the JSON
 * into a User that becomes a recent-message entry. For chat pushes, saveChatMsg first stores a
 * separate chat line built from the nested pushMsg. Only after the entry is saved is the raw
 * message string passed to the handler list chosen by msgType. The static handler lists and state
 * are shared process-wide. Any JSON error or unknown msgType ends processing with nothing saved
 * and no handler called.
 */
package com.mellabex.pump;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.mellabex.pump.adapter.ShopMsgAdapter;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.chat.ChatActivity;
import com.mellabex.pump.chat.PPApplication;
import com.mellabex.pump.util.L;
import com.mellabex.pump.util.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息接收. Each push is one JSON object {msgType, userId, name, pic, mobile[, pushMsg]}:
 * it is stored as a recent-message entry (and, for chat, as a chat line), then the raw message is
 * handed to the handlers registered for its kind.
 */
public class PushMessageReceiver extends BroadcastReceiver {

	/**
	 * Callback for push messages; onMessage receives the unparsed JSON string, so each handler
	 * parses what it needs.
	 */
	public static interface EventHandler {
		void onMessage(String message);

		void onNotify(String title, String message);
	}

	/**
	 * Static, so handlers added here stay registered until removed, whatever screen added them;
	 * all four lists are walked on the thread running onReceive.
	 */
	public static ArrayList<EventHandler> ehList_ChatFd = new ArrayList<EventHandler>();// 聊天消息 "2"
	public static ArrayList<EventHandler> ehList_AddFd = new ArrayList<EventHandler>();// 好友请求 "1"
	public static ArrayList<EventHandler> ehList_AddFd_List = new ArrayList<EventHandler>();// 已添加好友 "-1"
	public static ArrayList<EventHandler> ehList_Check = new ArrayList<EventHandler>();// 查看联系方式 "3","4"
	public static String state = "";// msgType of the last push

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only custom messages are handled; notification-open and other JPush actions are ignored.
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
		L.Debug("PushMessageReceiver", "" + message);
		ArrayList<EventHandler> list;
		try {
			JSONObject json = new JSONObject(message);
			String msgType = json.getString("msgType");
			// Set before the type check, so an unknown msgType still updates state even though it
			// is then dropped.
			state = msgType;
			User user = new User();
			user.setMsgType(msgType);
			user.setUserId(json.optString("userId"));
			user.setName(json.optString("name"));
			user.setPic(json.optString("pic"));
			user.setMobile(json.optString("mobile"));
			if (msgType.equals("2")) {
				// pushMsg must be a string holding JSON, not a nested object: it is read with
				// getString and parsed again. A missing key throws and aborts the whole push.
				saveChatMsg(new JSONObject(json.getString("pushMsg")), user);
				user.setRencent_msg_type(ShopMsgAdapter.recent_msg_str);
				list = ehList_ChatFd;
			} else if (msgType.equals("1")) {
				user.setRencent_msg_type("请求添加你为好友");
				list = ehList_AddFd;
			} else if (msgType.equals("-1")) {
				user.setRencent_msg_type("已添加你为好友");
				list = ehList_AddFd_List;
			} else if (msgType.equals("3")) {
				user.setRencent_msg_type("请求查看你的联系方式");
				list = ehList_Check;
			} else if (msgType.equals("4")) {
				user.setRencent_msg_type("已同意你查看联系方式");
				list = ehList_Check;
			} else {
				return;
			}
			// Saved before handlers run, so a handler refreshing its list from the recent-message
			// store already sees this entry.
			PPApplication.getInstance().getRecentMsgDB().saveRecentMsg(user);
			// tv_mobile is non-null only while a chat screen has been built, so the refresh
			// happens only then.
			if (msgType.equals("4") && ChatActivity.tv_mobile != null) {
				ChatActivity.RecentList();// 打开的聊天显示对方手机号
			}
		} catch (JSONException e) {
			L.Debug("PushMessageReceiver JSONException", e.getMessage());
			return;
		}
		// Reached only through a branch that assigned list; the catch and the unknown-type branch
		// both return first.
		for (EventHandler handler : list) {
			handler.onMessage(message);
		}
	}

	// 保存收到的聊天消息, as ChatActivity shows it (flag "1" picture, "2" voice, else text)
	private void saveChatMsg(JSONObject pushMsg, User recent) throws JSONException {
		String content = pushMsg.getString("messageContext");
		// optString gives "" for a missing flag, which falls through to a text line below.
		String flag = pushMsg.optString("flag");
		recent.setContent(content);
		recent.setFlag(flag);
		User item = new User();
		item.setContent(content);
		// Time is the local receive time, not a time sent in the push.
		item.setTime(Utils.getTime(System.currentTimeMillis()));
		item.setName(pushMsg.getString("sendName"));
		item.setUserId(pushMsg.getString("senderId"));
		item.setPic(pushMsg.getString("pic"));
		item.setComMeg(true);
		if (flag.equals("1")) {
			item.setMsg_type(1);
		} else if (flag.equals("2")) {
			// the voice line holds the file name; the file is fetched into ChatActivity.textSound
			item.setContent(content.substring(content.lastIndexOf("/") + 1));
			item.setMsg_type(2);
			ChatActivity.LoadFile(content);
		} else {
			item.setMsg_type(0);
		}
		PPApplication app = PPApplication.getInstance();
		// Filed under the sender's id from pushMsg, which is the key the chat with that person
		// reads.
		app.getChatMsgDB().saveChatMsg(item.getUserId(), item, app);
	}
}
