/*
 * Renders a conversation of User entries, putting received messages on left-hand rows and sent
 * ones on right-hand rows. It declares two view types so that recycled rows keep the matching
 * layout. getView fills in the time, name, content and avatar. Content is text with emoji spans,
 * an inline scaled image that opens LookPicActivity, or a sound icon that hands playback to
 * ChatActivity through its static fields. setMsgList replaces the list and refreshes, while
 * upDateMsg only refreshes after the caller has changed the list in place.
 */
package com.mellabex.pump.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellabex.pump.R;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.chat.ChatActivity;
import com.mellabex.pump.chat.LookPicActivity;
import com.mellabex.pump.chat.PPApplication;
import com.mellabex.pump.face.FaceUtil;
import com.mellabex.pump.net.BitmapUtil;
import com.mellabex.pump.net.NetChat;
import com.mellabex.pump.util.L;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class ChatMsgViewAdapter extends BaseAdapter {

	private Context ctx;
	/**
	 * 收到和发送的消息的总和
	 */
	private List<User> coll;

	/**
	 * whather know your message belong component or your friend
	 */
	public interface IMsgViewType {
		/**
		 * These are the values returned by getItemViewType; they must stay within 0 to
		 * getViewTypeCount() minus 1.
		 */
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}
	
	private LayoutInflater mInflater;
	/**
	 * A static map shared by all instances; nothing in this class reads or writes it.
	 */
	public static Map<String,String> sound_map = new HashMap<String, String>();
	FaceUtil faceUtil = PPApplication.getInstance().getFaceUtil();
	/**
	 * Holds the holder of the row being bound; as a field, it is overwritten on every getView
	 * call.
	 */
	ViewHolder viewHolder = null;
	
	private FinalBitmap fb;

	// 将传入的消息加载进入
	public ChatMsgViewAdapter(Context context, List<User> coll) {
		ctx = context;
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
		fb = FinalBitmap.create(context);
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	//调用适配器来更新数据
	public void setMsgList(List<User> msglist){
		this.coll = msglist;
		//调用刷新接口
		notifyDataSetChanged(); 
	}
	
	/**
	 * 刷新界面(来消息或者发送都会)
	 */
	public void upDateMsg() {
		notifyDataSetChanged();
	}

	/**
	 * 获取消息的类型(分发送和接受)
	 */
	public int getItemViewType(int position) {
		User entity = coll.get(position);
		// Received messages (getComMeg true) map to 0 and sent ones to 1, so ListView only passes
		// back a convertView inflated from the same left or right layout.
		return entity.getComMeg() ? IMsgViewType.IMVT_COM_MSG
				: IMsgViewType.IMVT_TO_MSG;
	}

	public int getViewTypeCount() {
		return 2;
	}


	
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Starting from element 0 gives b_entity a value at position 0, where it is not used; for
		// later rows it becomes the previous message.
		User b_entity = coll.get(0);
		if(position>0){
		b_entity = coll.get(position-1);
	}
		final User entity = coll.get(position);
		boolean isComMsg = entity.getComMeg();

		if (convertView == null) {
			// 判断是否是自己发送的消息，以便于加载不同的布局(left 加载进来的消息，right 发送发送的消息)
			if (isComMsg)
				convertView = mInflater.inflate(R.layout.m_chatting_msg_left,
						null);
			else
				convertView = mInflater.inflate(R.layout.m_chatting_msg_right,
						null);

			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) convertView
					.findViewById(R.id.tv_sendtime);
			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.tv_username);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);
			viewHolder.headImg = (ImageView)convertView
					.findViewById(R.id.iv_userhead);
			viewHolder.isComMsg = isComMsg;

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvSendTime.setText(entity.getTime());

		// Position 0 always shows its time, while later rows compare with the previous message.
		// For example, times "10:01" then "10:01" blank the second row's time.
		if(position>0)
		{
			if(b_entity.getTime().equals(entity.getTime()))//如果两个相邻的时间相同，则不显示'时间'
			{
				viewHolder.tvSendTime.setText("");
			}else
			{
				viewHolder.tvSendTime.setText(entity.getTime());
			}
		}

		viewHolder.tvUserName.setText(entity.getName());
		/**
		 * 给消息设置内容
		 */
		int msgType = entity.getMsg_type();
		// msg_type 0 is text, 1 is an image and 2 is voice. Any other value leaves tvContent with
		// whatever the recycled row last showed.
		switch (msgType) {
			case 0://文本消息
				viewHolder.tvContent.setText(faceUtil.convertNormalStringToSpannableString(entity.getContent()),TextView.BufferType.SPANNABLE);
				viewHolder.tvContent.setOnClickListener(null);// a recycled row keeps an image or voice row's listener
				break;
			case 1://图片消息
			{
				String url = entity.getContent();
				if(isComMsg){
					// Only received images get the NetChat.Post prefix; sent images use the
					// content as it is.
					url = NetChat.Post + entity.getContent();
				}
				L.Debug("ChatMsgViewAdapter url", url);
				// Takes the text after the last slash, so ".../img/a.jpg" gives "a.jpg". A url
				// without a slash yields the whole string, because lastIndexOf returns -1 and the
				// substring starts at 0. This name is what LookPicActivity receives.
				final String imageName=url.substring(url.lastIndexOf("/")+1, url.length());
				Bitmap bitmap = BitmapUtil.getBitmap(url,ctx);
				// On a failed fetch the launcher icon replaces the picture, so the sizing below
				// still has a bitmap.
				if(bitmap==null)
				{//如果网络获取图片失败用原始图片
					L.showToast(ctx, "网络图片获取失败");
					Resources res = ctx.getResources();
					bitmap=BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
				}
				int img_w= bitmap.getWidth();
				int img_h= bitmap.getHeight();
				// Each side is capped separately at one eighth of the screen. For example, a
				// 1080-wide screen limits the width to 135, so the aspect ratio changes when only
				// one side is capped.
				if(img_w > (PPApplication.screen_w)/8)
				{
					img_w = (PPApplication.screen_w/8);
				}
				if(img_h > (PPApplication.screen_h)/8)
				{
					img_h = (PPApplication.screen_h/8);
				}
				Bitmap newbm=BitmapUtil.zoomImg(bitmap, img_w, img_h);
				//将格式转换为BitmapDrawable
				BitmapDrawable bd=new BitmapDrawable(newbm);
				if(bd==null)
				{//如果getDrawable获取图片失败用原始图片
					L.showToast(ctx, "图片获取失败");
					bd = (BitmapDrawable) ctx.getResources().getDrawable(R.drawable.ic_launcher);
				}
				// A one-character string whose single space is covered by the image span.
				SpannableString spanString = new SpannableString(" ");
				bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight()); 
				ImageSpan span = new ImageSpan(bd, ImageSpan.ALIGN_BASELINE);
				spanString.setSpan(span, 0, spanString.length(),Spannable. SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.tvContent.setText(spanString);	
				viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//放大图片
						if(!imageName.equals(""))
						{
							Intent intent=new Intent(ctx, LookPicActivity.class);
							intent.putExtra("pic_name", imageName);
							ctx.startActivity(intent);
						}
						else
						{
							L.showToast(ctx, "图片不存在");
						}
					}
				});
			}
				break;
			case 2://语音消息
			{
				String name = entity.getContent();
				final SpannableString spanStr = new SpannableString(name);
				// Sent messages use sound_from and received ones use sound_to.
				Drawable d = ctx.getResources().getDrawable(R.drawable.sound_from);
				if(isComMsg)
				{
					d = ctx.getResources().getDrawable(R.drawable.sound_to);
				}
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()); 
				ImageSpan span_sound = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
				spanStr.setSpan(span_sound, 0, spanStr.length(),Spannable. SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.tvContent.setText(spanStr);
				
				//显示内容语音监听
				viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						L.showShort(ctx, "MESSAGE_TYPE_SOUND onclick");
						L.Debug("MESSAGE_TYPE_SOUND name", name);
						// Sets ChatActivity's static flag, looks up audioFile in textSound keyed
						// by the message content, then starts a PlayTask. If the key is missing,
						// audioFile keeps its previous value.
						ChatActivity.isPlaying = true;
						if(ChatActivity.textSound.containsKey(name))
						{
							L.Debug("****containsKey ok****", "");
							ChatActivity.audioFile = ChatActivity.textSound.get(name);
						}
						ChatActivity.PlayTask player = new ChatActivity.PlayTask();
						player.execute();
					}
				});
			}
				break;
			default:
				break;
			}	
		//加载头像
		viewHolder.headImg.setImageResource(R.drawable.m_head);
		String pic = entity.getPic();
		L.Debug("pic", pic);
		if(!pic.equals("")){
			fb.display(viewHolder.headImg, NetChat.requestHttp+pic);
		}else{//使用默认头像
			viewHolder.headImg.setImageResource(R.drawable.m_head);
		}
		
		convertView.setEnabled(false);
		return convertView;
	}

	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvUserName;
		public TextView tvContent;
		private ImageView headImg;
		public boolean isComMsg = true;
	}
}
