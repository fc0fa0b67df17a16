package com.mellabex.pump.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: the messages tab. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/** Opens the messages tab logged out and logs in there; returns the tab's activity showing MsgFm. */
	static ShopMsgActivity logInOnMessagesTab(TestActivity main, String mobile) throws Exception {
		((RadioButton) main.findViewById(R.id.am_rb4)).setChecked(true);
		Phone.run(100);
		ShopMsgActivity shop = (ShopMsgActivity) main.getLocalActivityManager().getActivity("tab3");
		assertTrue(Phone.view(shop, R.id.login_btnlogin).isShown());
		((EditText) Phone.view(shop, R.id.login_etuser)).setText(mobile);
		((EditText) Phone.view(shop, R.id.login_etpwd)).setText("123456");
		assertTrue(Phone.waitFor(() -> PPApplication.login_code == 0, 10000));
		Phone.view(shop, R.id.login_btnlogin).performClick();
		assertTrue(Phone.waitFor(() -> Phone.view(shop, R.id.msg_lv) != null && Phone.view(shop, R.id.msg_lv).isShown(), 10000));
		return shop;
	}

	static void tapRow(ShopMsgActivity shop, int i) {
		ListView lv = Phone.view(shop, R.id.msg_lv);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	@Test
	public void loggedOutTabLogsInThenAFriendRequestPushedIsAccepted() throws Exception {
		String a = PeerCalls.mobile(), b = PeerCalls.mobile();
		String aId = PeerCalls.user(a, "安然", "", "", ""), bId = PeerCalls.user(b, "包青", "", "", "");
		ShopMsgActivity shop = logInOnMessagesTab(Phone.launch(), a);
		assertEquals(aId, ResolvingJSON.userid);

		assertEquals("true", PeerCalls.post("friendRequest", "type", "1", "fromMobile", b, "toMobile", a).getString("response"));
		assertTrue(Phone.waitFor(() -> ((ListView) Phone.view(shop, R.id.msg_lv)).getCount() == 1, 10000));
		assertEquals("包青", User.msg_list.get(0).getName());
		tapRow(shop, 0);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Phone.waitFor(() -> PeerCalls.friends(aId).equals(bId), 10000));
		assertEquals(aId, PeerCalls.friends(bId));
		assertEquals(0, ((ListView) Phone.view(shop, R.id.msg_lv)).getCount());
	}
}
