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

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Phone contacts that are business friends (通讯录), from User.contacts_list; colleagues and schoolmates too. It reuses the add-friend row layout with the add button hidden.
 */
public class ContactsFdAdapter extends BaseAdapter{
	private List<User> list;
	private Context context;
	private FinalBitmap fb;
	public ContactsFdAdapter(Context context,List<User>list){
		this.list=list;
		this.context=context;
		fb = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		if(convertView==null){
			h=new Holder();
			convertView=LayoutInflater.from(context).inflate(R.layout.m_add_ap, null);
			h.headImg=(ImageView)convertView.findViewById(R.id.item_img);
			h.nameText=(TextView)convertView.findViewById(R.id.item_name);
			h.infoText=(TextView)convertView.findViewById(R.id.item_info);
			h.addImg=(ImageView)convertView.findViewById(R.id.item_add);
			convertView.setTag(h);
		}else{
			h=(Holder)convertView.getTag();
		}
		User user=list.get(position);
		h.nameText.setText(user.getName());
		h.infoText.setText(user.getMobile());
		h.addImg.setVisibility(View.INVISIBLE);
		// An empty pic uses the default head.
		if(!user.getPic().equals("")){
			fb.display(h.headImg, NetChat.requestHttp+user.getPic());
		}else{
			h.headImg.setImageResource(R.drawable.m_head);
		}
		return convertView;
	}
	class Holder{
		ImageView headImg,addImg;
		TextView nameText,infoText;
	}
}
