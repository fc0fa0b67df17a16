/*
 * Runs a one-to-one chat screen with the peer whose name, id and mobile come in as intent extras.
 * It shows stored messages, posts typed text and recorded voice to the server, and appends a
 * message locally once the server accepts it. Push payloads reach onMessage while the screen is in
 * the foreground. They are handed to a Handler, parsed, and kept only if the sender is the current
 * peer. Much of the state is static (peer id and mobile, message list, adapter, recording flag,
 * file map) so that static helpers such as RecentList, check_hd, PlayTask and LoadFile can reach
 * the screen. onResume registers the activity for pushes and onPause removes it.
 */
package com.mellabex.pump.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mellabex.pump.PushMessageReceiver;
import com.mellabex.pump.R;
import com.mellabex.pump.adapter.ChatMsgViewAdapter;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.db.ChatMsgDB;
import com.mellabex.pump.db.RecentMsgDB;
import com.mellabex.pump.face.CirclePageIndicator;
import com.mellabex.pump.face.FaceAdapter;
import com.mellabex.pump.face.FacePageAdeapter;
import com.mellabex.pump.face.FaceViewPager;
import com.mellabex.pump.more.MoreFragment;
import com.mellabex.pump.net.NetChat;
import com.mellabex.pump.net.ResolvingJSON;
import com.mellabex.pump.util.AppManager;
import com.mellabex.pump.util.L;
import com.mellabex.pump.util.Utils;
import com.mellabex.pump.xlistview.MsgListView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own push receiver, click and touch listener, and pull-to-refresh listener
 * for the message list.
 */
@SuppressLint({"HandlerLeak", "SdCardPath"})
public class ChatActivity extends Activity implements PushMessageReceiver.EventHandler, View.OnClickListener,
        View.OnTouchListener, MsgListView.IXListViewListener{
	
	private Button btn_send, btn_voice, btn_add, btn_sound, btn_face;
	// Static so the static check_hd handler can hide it once the peer's mobile may be shown.
	private static Button btn_check;
	private EditText msgEt;
	private LinearLayout addLinearLayout;
	private TextView pic_tv, photo_tv, pos_tv, card_tv;
	private TextView msg_center, msg_left,msg_right, tv_f, tv_own;
	// Static for the same reason: check_hd rewrites it from outside any instance.
	public static TextView tv_mobile;
	private LinearLayout faceLinearLayout;
	private FaceViewPager faceViewPager;
	public static final int NEW_MESSAGE = 1;
	public static ChatActivity chat_instance;
	// Page index passed to the chat database; it starts at 0 and only onRefresh raises it.
	private int MsgPagerNum;
	private boolean is_sound = false;
	private boolean is_add = false;
	// Records which picker was opened: 0 for gallery, 1 for camera, -1 for none. onActivityResult
	// switches on this rather than on the request code.
	private int p_type =-1;
	// Name prefix of the current recording, set in RecordTask.onPreExecute. SendVoice uses it as
	// the message content and onPostExecute uses it as the textSound key.
	public static String fileName = "";
	private boolean isFaceShow = false;
	private InputMethodManager imm;
	private String formName = "Corvin";
	// These defaults are overwritten in onCreate by the intent extras, and become null when an
	// extra is absent.
	public static String formUserId = "123456";
	public static String formMobile = "10086";
	// One list shared by every instance and by the adapter. initChatMsgData refills it in place so
	// the adapter's reference stays valid.
	public static List<User> msgList = new ArrayList<User>();
	public static ChatMsgViewAdapter mAdapter;
	public static ListView msgListView;
	private User curUser;
	private ChatMsgDB chatMsgDB;
	private List<String> keys;
	private Context context;
	private String pic_path="";
	// When true, FindView shows the title and count extras and then clears the flag, so the shop
	// header appears once per setting.
	public static boolean isShopInfo = false;
	// Written on the UI thread by onTouch and onPreExecute and read in RecordTask's background
	// loop; volatile makes the write visible to that loop.
	private static volatile boolean isRecording = true;
	// Checked on each pass of PlayTask's loop; clearing it stops playback after the current chunk.
	public static boolean isPlaying = false;
	// Starts as the external storage root and is replaced by its xaudio subdirectory, where
	// recordings are created.
	private File fpath;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		chat_instance=this;
		context=this;
		setContentView(R.layout.m_chat_main);
		// getStringExtra returns null for a missing extra; only formName gets a fallback here.
		formName = getIntent().getStringExtra("mName");
		formUserId = getIntent().getStringExtra("mUserId");
		formMobile = getIntent().getStringExtra("mMobile");
		if (formName==null) {
			formName = "Corvin ..";
		}
		L.Debug("formName", ""+formName);
		L.Debug("formUserId", ""+formUserId);
		L.Debug("formMobile", ""+formMobile);
		// Must run before initFacePage, which uses faceViewPager and faceLinearLayout found here.
		FindView();
		initFacePage();
		// The directory is created up front because File.createTempFile in RecordTask needs it to
		// exist.
		fpath = Environment.getExternalStorageDirectory();
		String path = fpath.getPath()+"/xaudio";
		L.Debug("onCreate path", path);
		fpath = new File(path);
		if (!fpath.exists()) {
			fpath.mkdirs();
		}
	}
	
	public void FindView(){
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		msg_center = (TextView) findViewById(R.id.center_title);
		msg_left = (TextView) findViewById(R.id.left_title);
		msg_right = (TextView) findViewById(R.id.right_title);
		btn_sound = (Button) findViewById(R.id.btn_sound);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_face = (Button) findViewById(R.id.btn_face);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_voice = (Button) findViewById(R.id.btn_voice);
		btn_check = (Button) findViewById(R.id.btn_check);
        
        msgEt = (EditText) findViewById(R.id.et_sendmessage);
        msgListView = (ListView) findViewById(R.id.listview);
        ((MsgListView) msgListView).setXListViewListener(this);
        
        faceLinearLayout = (LinearLayout) findViewById(R.id.face_ll);
        addLinearLayout=(LinearLayout) findViewById(R.id.m_item_add);
        faceViewPager = (FaceViewPager) findViewById(R.id.face_pager);
        
        pic_tv = (TextView) findViewById(R.id.pic_tv);
        photo_tv = (TextView) findViewById(R.id.photo_tv);
        pos_tv = (TextView) findViewById(R.id.pos_tv);
        card_tv = (TextView) findViewById(R.id.card_tv);
        tv_f = (TextView) findViewById(R.id.tv_f_name);
        tv_own = (TextView) findViewById(R.id.tv_own_name);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        
        msg_center.setText("商信");
        msg_left.setText("返回");
        msg_right.setVisibility(View.INVISIBLE);
        addLinearLayout.setVisibility(View.GONE);
        btn_voice.setVisibility(View.GONE);
        if (isShopInfo) {
			String title = getIntent().getStringExtra("title");
			String count = getIntent().getStringExtra("count");
			tv_f.setText(title);
			tv_own.setText("采购数量:" + count);
		}
        tv_mobile.setText("商户联系:请验证后查看");
        if (isShopInfo) {
			tv_f.setVisibility(View.VISIBLE);
			tv_own.setVisibility(View.VISIBLE);
			isShopInfo = false;
		}
        msg_left.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        btn_face.setOnClickListener(this);
        btn_sound.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        btn_voice.setOnTouchListener(this);
        btn_check.setOnClickListener(this);
        pic_tv.setOnClickListener(this);
        photo_tv.setOnClickListener(this);
        pos_tv.setOnClickListener(this);
        card_tv.setOnClickListener(this);
		
        // Loads the first page before the adapter is built, so the adapter starts with it; the
        // selection then jumps to the newest row.
        initChatMsgData();
        mAdapter = new ChatMsgViewAdapter(this, msgList);
        msgListView.setAdapter(mAdapter);
        msgListView.setSelection(mAdapter.getCount() - 1);
        
        // Sets the mobile label through check_hd, depending on whether a verified entry for this
        // peer exists.
        RecentList();
        
	}
	
	public void initChatMsgData() {
		PPApplication pp = PPApplication.getInstance();
		chatMsgDB = pp.getChatMsgDB();
		// Fetches page MsgPagerNum of the history with formUserId. An empty result leaves msgList
		// empty after the clear.
		List<User> list = chatMsgDB.getChatMsgList(formUserId,MsgPagerNum,context);
		msgList.clear();
		if (list.size() > 0) {
			for (User entity : list) {
				msgList.add(entity);
			}
		}
	}
	
	// Created when the class loads. what 1 reveals the peer's mobile and hides the check button;
	// what 0 restores the prompt. An empty or null formMobile shows a fallback text instead of a
	// number.
	public static Handler check_hd = new Handler() {
			
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String mobile = formMobile;
				if (mobile == null || mobile.equals("")) {
					mobile = "网络异常，手机号未获取";
				}
				tv_mobile.setText("商户联系:"+mobile);
				btn_check.setVisibility(View.INVISIBLE);
				break;
			case 0:
				tv_mobile.setText("商户联系:请验证后查看");
				break;

			default:
				break;
			}
		}
		
	};
	
	public static String check_type="0";
	// Scans the recent-message table for an entry whose user is this peer and whose type is "4". A
	// match sets "1" and stops the scan; each non-matching entry before it sets "0". For example,
	// [A type 2, B type 4] with peer B gives "0" and then "1", so what is 1. An empty table sends
	// no message and leaves the label as it was.
	public static void RecentList() {
		RecentMsgDB recentMsgDB = PPApplication.getInstance().getRecentMsgDB();
		List<User> list = recentMsgDB.getRecentList();
		if (list.size() > 0) {
			for (User entity : list) {
				if (entity.getUserId().equals(formUserId) && entity.getMsgType().equals("4")) {
					check_type = "1";
					break;
				}
				check_type = "0";
			}
			Message hd = new Message();
			hd.what = Integer.parseInt(check_type);
			check_hd.sendMessage(hd);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == NEW_MESSAGE) {
				String m = (String) msg.obj;
				if (m.length() > 0) {
					try {
						// The payload nests JSON: its "pushMsg" field is a string that holds the
						// message object.
						JSONObject _j = new JSONObject(m);
						String MeContent = _j.getString("pushMsg");
						JSONObject json = new JSONObject(MeContent);
						L.Debug("chat json", json.toString());
						L.Debug("chat content json", json.getString("messageContext"));
						String content = json.getString("messageContext");
						String time = Utils.getTime(System.currentTimeMillis());
						String name = json.getString("sendName");
						String userId = json.getString("senderId");
						String pic = json.getString("pic");
						String type = "0";
						// optString gives "" for a missing flag, so the type stays "0" (text).
						if (!json.optString("flag").equals("")) {
							type = json.getString("flag");
						}
						L.Debug("chat msg", m);
						L.Debug("chat pic", pic);
						// Pushes from anyone but the open peer are parsed and then dropped.
						if (userId.equals(formUserId)) {

							RecentMsgDB recentMsgDB = PPApplication
									.getInstance().getRecentMsgDB();
							List<User> list = recentMsgDB.getRecentList();
							// Rebuilds User.msg_list from the recent table without the user's own
							// id. For this peer's entries of type "2", the recent message type is
							// cleared and the entry is saved back.
							User.msg_list.clear();
							if (list.size()>0) {
								for (User entity : list) {
									if (!entity.getUserId().equals(ResolvingJSON.userid)) {
										User.msg_list.add(entity);
									}
								}
							}
							int length = User.msg_list.size();
							for (int i=0;i<length;i++) {
								User user = User.msg_list.get(i);
								String uid = user.getUserId();
								if (uid.equals(formUserId)) {
									L.showShort(context, "user.getMsg_type() ="+user.getMsgType());
									if (user.getMsgType().equals("2")) {
										user.setRencent_msg_type("");
										L.showShort(context, "setRencent_msg_type RUN");
										PPApplication.getInstance().getRecentMsgDB().saveRecentMsg(user);
									}
								}
							}
							
							// 收到的消息
							User item = new User();
							item.setContent(content);
							item.setTime(time);
							item.setName(name);
							item.setUserId(userId);
							item.setComMeg(true);
							item.setPic(pic);
							if (type.equals("1")) {
								item.setMsg_type(1);
							} else if(type.equals("2")){
								// For voice, the content is a URL and only the part after the last
								// slash is kept, e.g. "x/y/a12.amr" becomes "a12.amr". This is the
								// same rule LoadFile uses for its textSound key.
								String soundName = content.substring(content.lastIndexOf("/")+1, content.length());
								L.Debug("soundName", soundName);
								item.setContent(soundName);
								item.setMsg_type(2);
							}else{
								item.setMsg_type(0);
							}

							// The adapter shares msgList, so appending and then calling upDateMsg
							// shows the new row.
							msgList.add(item);
							mAdapter.upDateMsg();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						L.Debug("chat 接收 error", e.getMessage());
					}

				}
			}
		}
	};
	
	// 下载图片
	public void LoadPic(String imageUrl) {
		// Issues a GET on NetChat.Post joined with imageUrl.
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetChat.Post + imageUrl, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				
			}
			@Override
			public void onFailure(Throwable error) {

			}
		});
	}
	
	// Set by RecordTask.onPreExecute, then read by the recording loop, by UpLoadVoice and by
	// PlayTask, which always plays the latest recording.
	public static File audioFile;

	// 上传语音
	public void UpLoadVoice(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams(); 
		String m_fromid = ResolvingJSON.userid;
		String m_toid = formUserId;
		String m_fromName = ResolvingJSON.ownName;
		String m_toName = formName;
		String m_pic = "";
		// The sender avatar is the first own-profile entry's picture, or "" while the profile has
		// not loaded.
		if (User.own_list.size()!=0) {
			m_pic = User.own_list.get(0).getPic();
		}
		try {
			// The file goes first in the upload, so a FileNotFoundException here skips the other
			// fields too.
			params.put("upload", audioFile);
			params.put("senderId", m_fromid);
			params.put("receivingId", m_toid);
			params.put("sendName", m_fromName);
			params.put("receivingName", m_toName);
			params.put("type", "2");
			params.put("pic", m_pic);
		} catch (FileNotFoundException e1) {

		}
		client.post(NetChat.LOAD_IMAGE_MSG_URL, params,
				new JsonHttpResponseHandler() {
					
					@Override
					public void onSuccess(JSONObject response) {
						L.Debug("UpLoadVoice**onSuccess", response.toString());
						try {
							// Any value other than "false" counts as accepted. Only then does
							// SendVoice add the local entry; a missing "response" key lands in the
							// JSONException branch.
							if (!response.getString("response").equals("false")) {
								SendVoice();
							}else{
								L.showToast(context, "录音上传未成功,请重新上传");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							L.showToast(context, "录音上传异常,请重新上传");
						}
					}
					
					@Override
					public void onFailure(Throwable error) {
						L.Debug("UpLoadVoice***onFailure", error.getMessage());
						L.showToast(context, "录音上传失败,请重新上传");
					}
					
				});
	}
	
	// Builds the user's own voice entry with fileName as content and type 2. It saves it under the
	// peer before showing it, so reopening the chat finds it.
	public void SendVoice(){
		String ownId = ResolvingJSON.userid;
		String ownName = ResolvingJSON.ownName;
		User entity = new User();
		entity.setTime(Utils.getChatTime(System.currentTimeMillis()));
		entity.setName(ownName);
		entity.setComMeg(false);
		entity.setContent(fileName);
		entity.setUserId(ownId);
		entity.setComMeg(false);
		entity.setMsg_type(2);
		PPApplication.getInstance().getChatMsgDB()
				.saveChatMsg(formUserId, entity, PPApplication.getInstance());
		msgList.add(entity);
		msgListView.setSelection(mAdapter.getCount() - 1);
		mAdapter.upDateMsg();
	}
	
	// 发送聊天消息
	public void SendMsg(String url, final String msg) {
		String ownId = ResolvingJSON.userid;
		String ownName = ResolvingJSON.ownName;
		final User entity = new User();
		entity.setTime(Utils.getTime(System.currentTimeMillis()));
		entity.setName(ownName);
		entity.setComMeg(false);
		entity.setContent(msg);
		entity.setUserId(ownId);
		entity.setMsg_type(0);
		// The avatar name is loaded lazily from preferences the first time it is still empty.
		if (MoreFragment.filename.equals("")) {
			SharePreferenceUtil util=PPApplication.getInstance().getSpUtil();
			MoreFragment.filename=util.getPic();
		}
		L.Debug("MoreFragment.filename", MoreFragment.filename);
		entity.setPic(MoreFragment.filename);
		// 发送给对方
		final String pic = MoreFragment.filename;
		final String m_content = entity.getContent();
		final String m_fromid = entity.getUserId();
		final String m_toid = formUserId;
		final String m_fromName = ownName;
		final String m_toName = formName;
		L.Debug("SendMsg senderId", m_fromid);
		L.Debug("SendMsg receivingId", m_toid);

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("senderId", m_fromid);
		params.put("receivingId", m_toid);
		params.put("sendName", m_fromName);
		params.put("receivingName", m_toName);
		params.put("context", m_content);
		params.put("pic", pic);
		L.Debug("params", params.toString());
		L.Debug("params pic", pic);

		// The entity is saved and shown only when the server answers "true". Any other answer or a
		// failure puts the text back into the field, which onClick cleared before sending.
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				L.Debug("chat send response", response.toString());
				try {
					if (response.getString("response").equals("true")) {
						PPApplication
								.getInstance()
								.getChatMsgDB()
								.saveChatMsg(formUserId, entity,
										PPApplication.getInstance());
						msgList.add(entity);
						msgListView.setSelection(mAdapter.getCount() - 1);
						mAdapter.upDateMsg();
						msgEt.setText("");
					} else {
						msgEt.setText(msg);
						L.showToast(context, "发送失败，请重新发送");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msgEt.setText(msg);
					L.showToast(context, "发送异常，请重新发送");
				}
			}

			@Override
			public void onFailure(Throwable error) {
				msgEt.setText(msg);
				L.showToast(context, "发送失败，网络出现异常");
			}
		});

	}

	// Updated by the indicator's page listener; the emoji click handler uses it to turn a grid
	// position into a key index.
	private int currentPage = 0;

	private void initFacePage() {

		// Grid positions index into this list, so emoji order follows the face map's key-set
		// iteration order.
		Set<String> keySet = PPApplication.getInstance().getFaceMap().keySet();
		keys = new ArrayList<String>();
		keys.addAll(keySet);
		List<View> lv = new ArrayList<View>();
		// Builds three emoji pages, each with a FaceAdapter for its page number.
		for (int i = 0; i < 3; i++) {
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv,faceViewPager);

		faceViewPager.setAdapter(adapter);
		
		faceViewPager.setCurrentItem(currentPage);
		faceViewPager.setTransitionEffect(FaceViewPager.TransitionEffect.CubeOut);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(faceViewPager);
		adapter.notifyDataSetChanged();
		faceLinearLayout.setVisibility(View.GONE);
		// The page listener is set on the indicator, which is bound to the pager just above.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				currentPage=arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		adapter.notifyDataSetChanged();

	}

	private GridView getGridView(int i) {
		GridView gv = new GridView(this);
		// Seven columns per page; a page's cell count comes from FaceAdapter.
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		// Consuming ACTION_MOVE stops the grid from scrolling on a drag, while taps still reach
		// the item listener.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The cell at position PPApplication.NUM is the delete key. Deletion starts at the
				// last quote when the text from one before the cursor to the end is a single
				// quote; otherwise it removes the one character before the cursor. Nothing is
				// removed at cursor 0.
				if (arg2 == PPApplication.NUM) {
					int selectionStart = msgEt.getSelectionStart();// 获取光标的位置
					String content = msgEt.getText().toString();// 获取文本框的内容
					if (selectionStart > 0) {
						String body = content.substring(selectionStart - 1);
						if ("'".equals(body)) {
							int index = content.lastIndexOf("'");
							msgEt.getText().delete(index, selectionStart);
						} else {
							msgEt.getText()
									.delete(selectionStart - 1, selectionStart);
						}
					}
				} else {
					// Maps page and cell to a key, e.g. NUM 20, page 1, cell 3 gives key 23.
					int count = currentPage * PPApplication.NUM + arg2;

					String ori = msgEt.getText().toString();
					int index = msgEt.getSelectionStart();
					StringBuilder stringBuilder = new StringBuilder(ori);
					// Inserts the key text at the cursor, converts the whole text back to spans so
					// the emoji render, and puts the cursor right after the insert.
					stringBuilder.insert(index, keys.get(count));
					msgEt.setText(PPApplication.getInstance().getFaceUtil().convertNormalStringToSpannableString(stringBuilder.toString()));
					msgEt.setSelection(index + keys.get(count).length());
				}
			}
		});
		return gv;
	}
	
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled pickers do nothing. p_type is reset before the result is used so a later result
		// cannot reuse it.
		if (resultCode == Activity.RESULT_OK ) {
			switch (p_type) {
			case 0:
				// 相册
				p_type = -1;
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				// Takes the path from column 1 of the first row the gallery's URI returns.
				Cursor cursor = cr.query(uri, null, null, null, null);
				cursor.moveToFirst();
				String imageFilePath = cursor.getString(1);
				cursor.close();
				L.Debug("pic file path", imageFilePath);
				pic_path = imageFilePath;
				break;
			case 1:
				// 拍照
				p_type = -1;
				// With no mounted card this returns before saving and before PicActivity is
				// started.
				String sdStatus = Environment.getExternalStorageState();
				if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					L.showToast(context, "SD card 不可用");
					return;
				}
				// The camera's "data" extra holds a Bitmap. It is written as JPEG at quality 100
				// under a yyyyMMddHHmmss name in a fixed folder.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				FileOutputStream b = null;
				File file = new File("/sdcard/泵阀通/myPhoto/");
				file.mkdirs();// 创建文件夹
				SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
				Date date = new java.util.Date();
				String timeStamp = f.format(date);// 获取时间
				String fileName = "/sdcard/泵阀通/myPhoto/" + timeStamp + ".jpg";
				try {
					b = new FileOutputStream(fileName);
			        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
				}catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						if (b != null) {
							b.flush();
							b.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				pic_path = fileName;
				break;
			default:
				break;
			}
			// Reached for every OK result. When p_type was -1, the default branch keeps the
			// previous pic_path.
			Intent intent = new Intent(context, PicActivity.class);
			intent.putExtra("pic_path", pic_path);
			intent.putExtra("formName", formName);
			intent.putExtra("formUserId", formUserId);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the add in onResume, so pushes are delivered only while the screen is in the
		// foreground.
		PushMessageReceiver.ehList_ChatFd.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isShopInfo) {
			String title = getIntent().getStringExtra("title");
			String count = getIntent().getStringExtra("count");
			tv_f.setText(title);
			tv_own.setText("采购数量:" + count);
		}
		RecentList();
		PushMessageReceiver.ehList_ChatFd.add(this);
		// When the own profile is not loaded, it is requested and the saved avatar name is
		// reloaded for SendMsg.
		if (User.own_list.size()==0) {
			NetChat.getUserInfo(this, ResolvingJSON.userid);
			SharePreferenceUtil util=PPApplication.getInstance().getSpUtil();
			MoreFragment.filename=util.getPic();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onMessage(String message) {
		L.Debug("ChatActivity msg", message);
		// The receiver's thread is not assumed: parsing and list updates are handed to handler.
		Message m = handler.obtainMessage(NEW_MESSAGE);
		m.obj = message;
		handler.sendMessage(m);

	}
	
	@Override
	public void onNotify(String title, String message) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title:
			finish();
			break;
		case R.id.btn_check:
			CheckInfo_One();
			break;
		case R.id.btn_sound:
			L.showShort(context	, "btn_add onclick");
			// Switches between text input and the hold-to-talk button.
			is_sound = is_sound ? false : true;
			if (is_sound) {
				btn_send.setVisibility(View.INVISIBLE);
				msgEt.setVisibility(View.INVISIBLE);
				btn_voice.setVisibility(View.VISIBLE);
			}else{
				btn_send.setVisibility(View.VISIBLE);
				msgEt.setVisibility(View.VISIBLE);
				btn_voice.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_face:
			if (!isFaceShow) {
				// 隐藏输入法，然后显示表情图片
				imm.hideSoftInputFromWindow(msgEt.getWindowToken(), 0);
				try {
					Thread.sleep(80);// 延时后再显示表情
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				faceLinearLayout.setVisibility(View.VISIBLE);
				isFaceShow = true;
			} else {
				// 隐藏表情图片
				faceLinearLayout.setVisibility(View.GONE);
				isFaceShow = false;
			}
			L.Debug("faceBtn", "run");
			break;
		case R.id.btn_add:
			is_add = is_add ? false : true;
			if (is_add) {
				addLinearLayout.setVisibility(View.VISIBLE);
			}else{
				imm.hideSoftInputFromWindow(msgEt.getWindowToken(), 0);
				addLinearLayout.setVisibility(View.GONE);
			}
			L.showShort(context	, "btn_add onclick");
			break;
		case R.id.btn_send:
			String msg = msgEt.getText().toString();// 发送的消息
			// Cleared before the length check, so blank input only empties the field.
			msgEt.setText("");
			if (msg.length() > 0) {
				SendMsg(NetChat.LOAD_CHAT_FD_URL, msg);
			}
			break;
		case R.id.btn_voice:
			L.showShort(context	, "btn_voice onclick");
			break;
		case R.id.pic_tv:
			L.showShort(context	, "pic_tv onclick");
			p_type =0;
			//调用图库程序
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The request codes 2 and 1 are not read back; onActivityResult tells the pickers
			// apart by p_type.
			startActivityForResult(intent, 2);
			break;
		case R.id.photo_tv:
			L.showShort(context	, "photo_tv onclick");
			p_type =1;
			Intent photo_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(photo_intent, 1);
			break;
		case R.id.pos_tv:
			L.showToast(context, "此功能暂不支持");
			L.showShort(context	, "pos_tv onclick");
			break;
		case R.id.card_tv:
			L.showToast(context, "此功能暂不支持");
			L.showShort(context	, "card_tv onclick");
			break;
		default:
			break;
		}
	}
	
	public void CheckInfo_One(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String ownId = ResolvingJSON.userid;
		L.Debug("check ownId", ownId);
		L.Debug("check formUserId", formUserId);
		// Type "1" asks the server to verify this user with the peer. The mobile is revealed
		// later, through RecentList, once a type "4" recent entry exists.
		params.put("type", "1");
		params.put("fromPerId", ownId);
		params.put("toPerId", formUserId);
		L.showLong(context, formMobile);
		client.post(NetChat.LOAD_CHECK_URL,params, new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(JSONObject response) {
				L.Debug("response", response.toString());
				try {
					// Only "true" gets a confirmation; other answers end with no message.
					if (response.getString("response").equals("true")) {
						L.showToast(context, "验证请求已发送");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					L.showToast(context, "验证请求异常");
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				L.showToast(context, "验证请求发送失败...");
			}
			
		});
	}
	
	// 分页获取聊天数据
	@Override
	public void onRefresh() {
		// Loads the next page into msgList and keeps the view near the old top. For example, 10
		// rows before and 25 after gives selection 14.
		MsgPagerNum++;
		initChatMsgData();
		int oldCount = mAdapter.getCount();
		mAdapter.setMsgList(msgList);
		msgListView.setSelection(mAdapter.getCount() - oldCount - 1);
		L.i("MsgPagerNum = " + MsgPagerNum + ", adapter.getCount() = "
				+ mAdapter.getCount());
	}
	
	@Override
	public void onLoadMore() {

	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the button's other touch handling still runs.
		switch (v.getId()) {
		case R.id.btn_voice:
			L.showShort(context	, "btn_voice onTouch");
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				RecordTask record = new RecordTask();
				record.execute();
				L.Debug("btn_voice ACTION_DOWN", "");
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				// Ends RecordTask's loop; the task registers and uploads the file once it is closed.
				isRecording = false;
				L.Debug("btn_voice ACTION_UP", "");
			}
			break;

		default:
			break;
		}
		return false;
	}
	// Records microphone audio while the voice button is held, then stores and uploads the file.
	public class RecordTask extends AsyncTask{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set here on the UI thread, before a quick ACTION_UP can clear it.
			isRecording = true;
			try {
				// createTempFile adds random characters between prefix and suffix, so the file
				// name differs from fileName. A prefix under three characters throws, and the
				// exception is caught here.
				fileName = Utils.getTime();
				L.Debug("fileName", fileName);
				L.Debug("fileName", fileName);
				audioFile = File.createTempFile(fileName, ".amr", fpath);
			}catch (Exception e) {
				L.Debug("RecordTask onPreExecute Exception", e.getMessage());
			}
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			try {
				// Writes raw mono 16-bit samples at 8000 Hz, each as a big-endian short via
				// writeShort.
				DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(audioFile)));
				int frequency = 8000;
				int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
				int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
				
				int bufferSize = AudioRecord.getMinBufferSize(frequency,
						channelConfiguration, audioEncoding);
				AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
						frequency, channelConfiguration,
						audioEncoding, bufferSize);
				// getMinBufferSize returns a byte count, and the array holds that many shorts.
				short[] buffer = new short[bufferSize];
				audioRecord.startRecording();
				int r = 0;
				// isRecording is static and is set false by the ACTION_UP touch handler on the UI
				// thread, which ends this loop. onPreExecute sets it true, so a release before this
				// point leaves the loop at once.
				while (isRecording) {
					int bufferReadResult = audioRecord.read(buffer, 0,
							buffer.length);
					for (int i = 0; i < bufferReadResult; i++) {
						dos.writeShort(buffer[i]);
					}
					// Publishes a loop counter; onProgressUpdate only calls through to the base
					// class.
					publishProgress(r);
					r++;
				}
				audioRecord.stop();
				dos.close();
			} catch (Exception e) {
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread after the file is closed: it registers the recording under
			// fileName, then posts it.
			textSound.put(fileName, audioFile);
			UpLoadVoice();
		}
	}
	// Plays audioFile back with the same format the recorder wrote: 8000 Hz, mono, 16-bit.
	public static class PlayTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object... arg0) {
			isPlaying = true;
			int frequency = 8000;
			int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
			
			int bufferSize = AudioTrack.getMinBufferSize(frequency,
					channelConfiguration, audioEncoding);
			// Reads a quarter of the track's minimum size in shorts per chunk. readShort matches
			// the recorder's big-endian writeShort.
			short[] buffer = new short[bufferSize / 4];
			try {
				DataInputStream dis = new DataInputStream(
						new BufferedInputStream(new FileInputStream(audioFile)));
				AudioTrack audioTrack = new AudioTrack(
						AudioManager.STREAM_MUSIC, frequency,
						channelConfiguration, audioEncoding, bufferSize,
						AudioTrack.MODE_STREAM);
				audioTrack.play();
				System.out.println("play orn ");
				// Ends when the file has no more bytes available or isPlaying is cleared.
				while (isPlaying && dis.available() > 0) {
					int i = 0;
					while (dis.available() > 0 && i < buffer.length) {
						buffer[i] = dis.readShort();
						i++;
					}
					
					audioTrack.write(buffer, 0, buffer.length);
				}
				audioTrack.stop();
				dis.close();
			} catch (Exception e) {
			}
			return null;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	// Downloads a voice file into getFilePath(), naming it after the URL's last path segment.
	public static void LoadFile(String fileUrl) {
		
		FinalHttp fh = new FinalHttp();
		// Everything after the last slash, e.g. ".../v/b7.amr" gives "b7.amr"; a URL with no slash
		// keeps the whole string.
		final String fileName = fileUrl.substring(fileUrl.lastIndexOf("/")+1, fileUrl.length());
		L.Debug("*******push fileName", fileName);
        fh.download(fileUrl, getFilePath()
        		+ File.separator + fileName, true, new AjaxCallBack<File>() {
                    @Override  
                    public void onLoading(long count, long current) {  
                        System.out.println("下载进度："+current+"/"+count);
                    }  
                    @Override  
                    public void onFailure(Throwable t, String strMsg) {  
                        System.out.println(">>>>>>>>..onFailure..<<<<<<<< \n" + strMsg);  
                    }  
                    @Override  
                    public void onStart() {  
                        System.out.println(">>>>>>>>..onStart..<<<<<<<<");  
                    }  
                    @Override  
                    public void onSuccess(File t) {
						System.out.println("t=" + (t == null ? "null" : t .getAbsoluteFile().toString()));
						// A finished download is registered in textSound under the name taken from
						// the URL; a recording going on is left to go on.
						textSound.put(fileName, t);
                    }  
        });  
	}
	
	// Maps voice names to files, filled by recordings and by downloads; a second put with the same
	// name replaces the first file.
	public static Map<String,File> textSound = new HashMap<String, File>();

	@SuppressLint("SdCardPath")
	public static String getFilePath(){ 

         Context context = PPApplication.getInstance();
         // Uses /sdcard/apps_sounds/<package>/cach/sounds when the card is mounted, otherwise
         // /data/data/<package>/cach/sounds. It creates the folders if missing, and getPath drops
         // the trailing slash.
         boolean Hassdcard = Environment.getExternalStorageState().equals(  
                 Environment.MEDIA_MOUNTED);  
         String sdcardPath = context.getPackageName()+"/cach/sounds/" ;  
         String path = "/data/data/" +sdcardPath;  
         if (Hassdcard) {  
              path = "/sdcard/apps_sounds/" +sdcardPath;  
         }  
         File file = new File(path);  
         L.Debug("----hasSDCard", ""+Hassdcard);
         if (!file.exists())  
              file.mkdirs();  
         return file.getPath();  
    }
}
