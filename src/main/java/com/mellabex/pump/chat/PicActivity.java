/*
 * Previews a picture from a local path and uploads it as a chat picture message. The preview is
 * decoded at a reduced sample size. After a successful upload, SendPic stores the line in the chat
 * store and appends it to ChatActivity's static message list and adapter. It then closes, so
 * ChatActivity must still hold its list and adapter at that point.
 */
package com.mellabex.pump.chat;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mellabex.pump.R;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.net.NetChat;
import com.mellabex.pump.net.ResolvingJSON;
import com.mellabex.pump.util.L;
import com.mellabex.pump.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送图片: shows the picture picked or taken in ChatActivity (extra "pic_path") and sends it to
 * the chat peer (extras "formName", "formUserId") as a picture message.
 */
public class PicActivity extends Activity implements View.OnClickListener {

	/**
	 * All three come from the intent; formUserId is the chat peer, and sent lines are filed under
	 * it.
	 */
	private String pic_path, formName, formUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_pic);
		pic_path = getIntent().getStringExtra("pic_path");
		formName = getIntent().getStringExtra("formName");
		formUserId = getIntent().getStringExtra("formUserId");

		TextView left = (TextView) findViewById(R.id.left_title);
		TextView center = (TextView) findViewById(R.id.center_title);
		TextView right = (TextView) findViewById(R.id.right_title);
		ImageView iv_see = (ImageView) findViewById(R.id.iv_see);
		left.setText("返回");
		center.setText("发送图片");
		right.setText("发送");
		left.setOnClickListener(this);
		right.setOnClickListener(this);

		// 按屏幕大小缩小后显示
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only outWidth and outHeight, allocating no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pic_path, opts);
		// Integer division: a 4000x3000 picture on a 1080x1920 screen gives max(3, 1) = 3, which
		// the decoder rounds down to 2. A picture smaller than the screen gives 0, raised to 1.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth / PPApplication.screen_w,
				opts.outHeight / PPApplication.screen_h));
		opts.inJustDecodeBounds = false;
		// If decoding fails this passes null and the preview stays empty.
		iv_see.setImageBitmap(BitmapFactory.decodeFile(pic_path, opts));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title:
			finish();
			break;
		case R.id.right_title:
			UpLoadPic();
			break;
		default:
			break;
		}
	}

	// 上传图片, as ChatActivity.UpLoadVoice with type "1"
	public void UpLoadPic() {
		// Own avatar address, or "" when the user's own record has not been loaded.
		String m_pic = "";
		if (User.own_list.size() != 0) {
			m_pic = User.own_list.get(0).getPic();
		}
		final String pic = m_pic;
		RequestParams params = new RequestParams();
		try {
			// Fails here, before any network call, when the file is gone.
			params.put("upload", new File(pic_path));
		} catch (FileNotFoundException e) {
			L.showToast(this, "图片不存在");
			return;
		}
		params.put("senderId", ResolvingJSON.userid);
		params.put("receivingId", formUserId);
		params.put("sendName", ResolvingJSON.ownName);
		params.put("receivingName", formName);
		params.put("type", "1");
		params.put("pic", pic);
		// The callbacks come back on the thread that posted, so they may touch views and the
		// ChatActivity statics.
		new AsyncHttpClient().post(NetChat.LOAD_IMAGE_MSG_URL, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				L.Debug("UpLoadPic**onSuccess", response.toString());
				try {
					// Any value other than "false" counts as success; a reply without "response"
					// throws and shows the error toast.
					if (!response.getString("response").equals("false")) {
						SendPic(pic);
					} else {
						L.showToast(PicActivity.this, "图片上传未成功,请重新上传");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					L.showToast(PicActivity.this, "图片上传异常,请重新上传");
				}
			}

			@Override
			public void onFailure(Throwable error) {
				L.showToast(PicActivity.this, "图片上传失败,请重新上传");
			}
		});
	}

	// 保存并显示发出的图片: a sent picture line holds the local path
	public void SendPic(String pic) {
		User entity = new User();
		entity.setTime(Utils.getTime(System.currentTimeMillis()));
		entity.setName(ResolvingJSON.ownName);
		entity.setComMeg(false);
		// A sent picture line keeps the local path, while received ones keep a server path.
		entity.setContent(pic_path);
		entity.setUserId(ResolvingJSON.userid);
		entity.setPic(pic);
		entity.setMsg_type(1);
		// Stored under the peer's id, with the sender id set to this user.
		PPApplication.getInstance().getChatMsgDB()
				.saveChatMsg(formUserId, entity, PPApplication.getInstance());
		// Appended before the adapter refresh so the new line is included when the list redraws.
		ChatActivity.msgList.add(entity);
		ChatActivity.msgListView.setSelection(ChatActivity.mAdapter.getCount() - 1);
		ChatActivity.mAdapter.upDateMsg();
		finish();
	}
}
