/*
 * Displays a list of User contacts in m_add_ap rows with name, mobile and avatar, and hides the
 * add button because no add action is offered. The avatar is loaded by FinalBitmap from
 * NetChat.requestHttp plus the user's pic path. When pic is empty, the m_head drawable is used
 * instead. Rows are recycled through a Holder tag.
 */
package com.mellabex.pump.adapter;

import android.annotation.SuppressLint;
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

import net.tsz.afinal.FinalBitmap;

@SuppressLint("NewApi")
public class ShopFdAdapter extends BaseAdapter{
	private List<User> list;
	private Context context;
	private FinalBitmap fb;
	public ShopFdAdapter(Context context,List<User>list){
		this.list=list;
		this.context=context;
		fb = FinalBitmap.create(context);
	}
	/**
	 * Holds the holder of the row being bound; this field is overwritten on every getView call.
	 */
	Holder h = null;
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null here and 0 as the id for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView==null){
			h=new Holder();
			convertView=LayoutInflater.from(context).inflate(R.layout.m_add_ap, null);
			h.headImg=(ImageView)convertView.findViewById(R.id.item_img);
			h.nameText=(TextView)convertView.findViewById(R.id.item_name);
			h.infoText=(TextView)convertView.findViewById(R.id.item_info);
			// item_type is not looked up here, so that view keeps whatever its layout defines.
			h.addImg=(ImageView)convertView.findViewById(R.id.item_add);
			convertView.setTag(h);
		}else{
			h=(Holder)convertView.getTag();
		}
		
		User user=list.get(position);
		String name=user.getName();
		String moblie=user.getMobile();
		String pic = user.getPic();
		L.Debug("shop fd pic"+position, pic);
		
		h.nameText.setText(name);
		h.infoText.setText(moblie);
		h.addImg.setVisibility(View.INVISIBLE);
		
		System.out.println(position+" ========   "+ pic);
   		// Setting m_head in the empty case matters for recycled rows, which would otherwise keep
   		// the previous user's avatar.
   		if(!pic.equals("")){
   			fb.display(h.headImg, NetChat.requestHttp+pic);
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
