/*
 * Chat screen that, on creation, reloads the device's phone contacts into the shared User.contacts
 * list and then shows either the login fragment or the message fragment, depending on whether
 * ResolvingJSON.userid is empty. While resumed it is registered on the four PushMessageReceiver
 * handler lists, and it reloads recent message data on resume and on each pushed message. Clicks
 * on two views go through a private Handler that shows toasts, and the back key sets LoginFm.type
 * before normal handling.
 */
package com.mellabex.pump.chat;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellabex.pump.PushMessageReceiver;
import com.mellabex.pump.R;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.chat.fm.MsgFm;
import com.mellabex.pump.index.LoginFm;
import com.mellabex.pump.net.ResolvingJSON;
import com.mellabex.pump.util.AppManager;
import com.mellabex.pump.util.L;

@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class ShopMsgActivity extends FragmentActivity implements
		PushMessageReceiver.EventHandler, MsgConst {

	private TextView msg_center, msg_left, msg_right;

	private final int shop_msg_const = 1, seek_fd_const = 2,
			add_fd_const = 3, contact_tv_const = 4, mate_tv_const = 5;
	private Context context;
	public static ShopMsgActivity shop_msg_instance;
	// Static so the static shop_login handler can reach them; onCreate must assign a fresh
	// transaction to ft before sending LOGIN_SHOP, because the handler adds one fragment to it and
	// commits it.
	private static FragmentManager fm;
	private static FragmentTransaction ft;
	public static LinearLayout pb;

	public static final int LOGIN_NO = 0;
	public static final int LOGIN_YES = 1;
	public static final int LOGIN_SHOP = 2;

	// Only LOGIN_SHOP does work here; LOGIN_NO, LOGIN_YES and any other what value fall to default
	// and are ignored.
	public static Handler shop_login = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case LOGIN_SHOP:

				L.Debug("shop msg uid", ResolvingJSON.userid);

				// An empty userid means no logged-in user: LoginFm.type is set to 3 and the stored
				// token is cleared before the login fragment is added; otherwise the message
				// fragment goes into the same container.
				if (ResolvingJSON.userid.equals("")) {
					L.Debug("shop msg 1", "");
					LoginFm.type = 3;
					PPApplication.getInstance().getSpUtil().setTokenId("");
					LoginFm lf = new LoginFm();

					ft.add(R.id.fm_msg, lf);
				} else {
					L.Debug("shop msg 2", "");
					MsgFm mf = new MsgFm();
					ft.add(R.id.fm_msg, mf);
				}
				ft.commit();

				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		shop_msg_instance = this;
		context = this;
		setContentView(R.layout.m_shop_msg);
		pb = (LinearLayout) findViewById(R.id.progressbar);

		// Runs before the fragment is chosen, so User.contacts is refilled from the device each
		// time this activity is created.
		getContacts();

		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();

		// dispatchMessage handles the message on this thread at once instead of queueing it, so
		// the fragment is added and committed before onCreate returns.
		shop_login.dispatchMessage(shop_login.obtainMessage(LOGIN_SHOP));// 未登录时显示登录

		L.Debug("ShopMsgActivity onCreat", "");

	}

	public void FindView() {

		msg_center = (TextView) findViewById(R.id.center_title);
		msg_left = (TextView) findViewById(R.id.left_title);
		msg_right = (TextView) findViewById(R.id.right_title);

		msg_center.setText("交际圈");
		msg_left.setText("返回");
		msg_right.setText("找商友");

	}

	/**
	 * 获取联系人数据
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID };
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;

	private void getContacts() {
		ContentResolver resolver = context.getContentResolver();
		/** 得到手机通讯录联系人信息 **/

		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);

		// The shared list is emptied first so a repeated create does not duplicate entries; if the
		// query returns null it stays empty.
		User.contacts.clear();

		if (phoneCursor != null) {

			while (phoneCursor.moveToNext()) {

				// Spaces are stripped, e.g. "12 34 56" becomes "123456"; a number left empty is
				// skipped, so every contact added here has a non-empty mobile.
				String phoneNumber = phoneCursor.getString(
						ShopMsgActivity.PHONES_NUMBER_INDEX).replaceAll(" ", "");

				if (TextUtils.isEmpty(phoneNumber))
					continue;


				String contactName = phoneCursor
						.getString(ShopMsgActivity.PHONES_DISPLAY_NAME_INDEX);


				User contact = new User();
				contact.setMobile(phoneNumber);
				contact.setName(contactName);
				L.Debug(contactName,phoneNumber);
				User.contacts.add(contact);
			}

			phoneCursor.close();
		}
	}
	
	public void getPhoneContacts(){
		Uri uri= ContactsContract.Contacts.CONTENT_URI;
		// Rows come ordered by SORT_KEY_PRIMARY, and this method appends to User.contacts without
		// clearing it first.
		Cursor cursor = getContentResolver().query(uri, 
				new String[]{
						ContactsContract.Contacts.DISPLAY_NAME,//display_name
						ContactsContract.Contacts.SORT_KEY_PRIMARY,//sort_key
						ContactsContract.Contacts._ID//_id
				}, null, null, ContactsContract.Contacts.SORT_KEY_PRIMARY);
		
		if(cursor.moveToFirst()){
			do{
				String name= cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String sortKey =getSortKey( cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY)));
				
				String ContactId =cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				String PhoneNumber ="00000";
				
				// Phones are fetched per contact by CONTACT_ID; the loop overwrites PhoneNumber
				// each row, so a contact with several numbers keeps the last one and a contact
				// with none keeps "00000".
				Cursor pCursor = getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
						null, 
						 
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID 
						+ "=" + ContactId, 
						 
						null, 
						null);
				while (pCursor.moveToNext()) {
					
					PhoneNumber = pCursor.getString(pCursor.getColumnIndex(
							
							ContactsContract.CommonDataKinds.Phone.NUMBER));
					
				}
				pCursor.close();
				User contact = new User();
		
				contact.setMobile(PhoneNumber);
				contact.setName(name);
				contact.setSortKey(sortKey);
				User.contacts.add(contact);
				
			}while(cursor.moveToNext());
		}
		cursor.close();
		
	}
	
	// Keeps the first character upper-cased only if it is an ASCII letter: "wang" gives "W", while
	// "3M" or a non-Latin first character gives "#".
	private String getSortKey(String sortKeyString){
		String key =sortKeyString.substring(0, 1).toUpperCase();
		if(key.matches("[A-Z]")){
			return key ;
		}
		return "#";
	}

	// right_title toasts directly; the other two views post a code to handler, which shows its
	// toast on a later pass of the main loop.
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.right_title:
			L.showShort(context, "right_title run");
			break;
		case R.id.contact_tv:
			handler.sendEmptyMessage(contact_tv_const);
			break;

		case R.id.mate_tv:
			handler.sendEmptyMessage(mate_tv_const);
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case contact_tv_const:
				L.showLong(context, "contact_tv on click");
				break;
			case mate_tv_const:

				L.showLong(context, "mate_tv on click");
				break;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();

		// Removing here and adding in onResume means push events reach this activity only between
		// resume and pause.
		PushMessageReceiver.ehList_AddFd.remove(this);
		PushMessageReceiver.ehList_AddFd_List.remove(this);
		PushMessageReceiver.ehList_ChatFd.remove(this);
		PushMessageReceiver.ehList_Check.remove(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		PushMessageReceiver.ehList_AddFd.add(this);
		PushMessageReceiver.ehList_AddFd_List.add(this);
		PushMessageReceiver.ehList_ChatFd.add(this);
		PushMessageReceiver.ehList_Check.add(this);
		// Recent messages are reloaded on every resume as well as on each pushed message in
		// onMessage.
		MsgFm.initRencentMsgData();
	}

	@Override
	public void onMessage(String message) {

		L.Debug("shopMsgActivity", "msg run");
		L.Debug("PushMessageReceiver.state", "" + PushMessageReceiver.state);

		MsgFm.initRencentMsgData();
	}

	@Override
	public void onNotify(String title, String message) {

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LoginFm.type = 1;
		}

		return super.onKeyDown(keyCode, event);
	}

}
