/*
 * Lists User search results in m_add_ap rows, showing the name plus either a "self" or "already
 * friend" label or an add button, chosen by seekType. Clicking the add button re-reads the user at
 * that row's position. Only for seekType 2 (not yet friends) does it send a friend request through
 * NetChat.SendAddFd with the mobile and user id. Rows are recycled through a Holder tag.
 */
package com.mellabex.pump.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellabex.pump.R;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.net.NetChat;
import com.mellabex.pump.util.L;

import java.util.List;

public class JobAddFdAdapter extends BaseAdapter{
	private List<User> list;
	private Context context;
	public JobAddFdAdapter(Context context,List<User>list){
		this.list=list;
		this.context=context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder h;
		if(convertView==null){
			h=new Holder();
			convertView=LayoutInflater.from(context).inflate(R.layout.m_add_ap, null);
			h.headImg=(ImageView)convertView.findViewById(R.id.item_img);
			h.nameText=(TextView)convertView.findViewById(R.id.item_name);
			h.infoText=(TextView)convertView.findViewById(R.id.item_info);
			h.typeText=(TextView)convertView.findViewById(R.id.item_type);
			h.addImg=(ImageView)convertView.findViewById(R.id.item_add);
			convertView.setTag(h);
		}else{
			h=(Holder)convertView.getTag();
		}
		
		User user=list.get(position);
		String name=user.getName();
		String moblie=user.getMobile();
		final int state=user.getSeekType();
		// A seekType of -1 or an unknown value changes nothing here, so a recycled row keeps
		// whatever label text and visibility, and add-button visibility, it showed before.
		switch (state) {
		case -1:
			break;
		case 0:
			//是自己
			h.typeText.setText("自己");
			h.typeText.setVisibility(View.VISIBLE);
			h.addImg.setVisibility(View.INVISIBLE);
			break;
		case 1:
			//已是好友
			h.typeText.setText("已是好友");
			h.typeText.setVisibility(View.VISIBLE);
			h.addImg.setVisibility(View.INVISIBLE);
			break;
		case 2:
			//未是好友
			h.typeText.setVisibility(View.INVISIBLE);
			h.addImg.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		
		
		h.nameText.setText(name);
		h.infoText.setText(moblie);
		//信息栏消失
		h.infoText.setVisibility(View.INVISIBLE);
		// Every bind installs a new listener that captures this row's position and seekType,
		// replacing the one a recycled row carried.
		h.addImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				L.showShort(context, "Job addImg"+position);
				User user_on=list.get(position);
				String moblie=user_on.getMobile();
				String userId=user_on.getUserId();
				// Only case 2 acts; -1, 0, 1 and any other value do nothing on click.
				switch (state) {
				case -1:
					//非法用户
					break;
				case 0:
					//是自己
					break;
				case 1:
					//已是好友
					break;
				case 2:
					//未是好友
					NetChat.SendAddFd(context, moblie, userId);
					break;
				default:
					break;
				}
			}
		});
		return convertView;
	}
	class Holder{
		ImageView headImg,addImg;
		TextView nameText,infoText,typeText;
	}
}
