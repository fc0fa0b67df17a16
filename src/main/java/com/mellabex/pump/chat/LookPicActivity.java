package com.mellabex.pump.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellabex.pump.R;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.net.BitmapUtil;
import com.mellabex.pump.net.NetChat;
import com.mellabex.pump.util.L;

/**
 * 查看大图: shows the chat picture named by the extra "pic_name" (the text after the last '/' of
 * its address) at full size. The picture is looked up among the open chat's lines.
 */
public class LookPicActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_pic);
		TextView left = (TextView) findViewById(R.id.left_title);
		TextView center = (TextView) findViewById(R.id.center_title);
		TextView right = (TextView) findViewById(R.id.right_title);
		ImageView iv_see = (ImageView) findViewById(R.id.iv_see);
		left.setText("返回");
		center.setText("查看图片");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(this);

		// A null or unknown name matches no line and ends in the toast.
		String name = getIntent().getStringExtra("pic_name");
		Bitmap bm = null;
		// Only the open chat's lines are searched. A picture from any other chat is not found.
		for (User u : ChatActivity.msgList) {
			if (u.getMsg_type() != 1) {
				continue;
			}
			// the address as ChatMsgViewAdapter builds it: received pictures live on the server
			String url = u.getComMeg() ? NetChat.Post + u.getContent() : u.getContent();
			// Lines match by file name alone. If two picture lines end in "a.jpg", the earlier one
			// is shown.
			if (url.substring(url.lastIndexOf("/") + 1).equals(name)) {
				bm = BitmapUtil.getBitmap(url, this);
				break;
			}
		}
		if (bm == null) {
			L.showToast(this, "图片不存在");
		} else {
			iv_see.setImageBitmap(bm);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_title) {
			finish();
		}
	}
}
