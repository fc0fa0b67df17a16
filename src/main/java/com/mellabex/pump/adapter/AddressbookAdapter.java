/*
 * Binds a list of User contacts to addressbook_item rows, showing each contact's name and mobile.
 * It picks the row icon by comparing the contact's mobile with the phone strings in
 * ResolvingJSON.list. getView recycles rows through a Holder stored as the view tag. Each bind
 * also writes the static mark field, so mark describes whichever row was bound last. setCcInfos
 * swaps the backing list and turns null into an empty list, so getCount does not hit null.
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
import com.mellabex.pump.net.ResolvingJSON;

import java.util.ArrayList;
import java.util.List;

//标记 flag 0为不在安装在好友，1为安装了好友
public class AddressbookAdapter extends BaseAdapter {

	private List<User> list;

	private LayoutInflater inflater;
    /**
     * Static and shared by every instance: 1 when the last bound row's mobile matched an entry, 0
     * when the scan ended without a match. It stays unchanged when ResolvingJSON.list is empty.
     */
    public static int mark=1; 
    /**
     * Holds the entry being compared in getView; because it is a field, it keeps the last compared
     * phone between calls.
     */
    String phone;  
    String data;
    String all;
	public AddressbookAdapter(Context mContext, List<User> list) {
		inflater = LayoutInflater.from(mContext);
		this.list = list;
	}

	public List<User> getCcInfos() {
		return list;
	}

	public void setCcInfos(List<User> list) {
		this.list = list;
		if (list == null) {
			this.list = new ArrayList<User>();
		}
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position itself rather than the User at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder viewHolder = null;
		final User user = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.addressbook_item, null);
			viewHolder = new Holder();
			viewHolder.textTitle = (TextView) convertView
					.findViewById(R.id.abitem_tvname);
			viewHolder.tvphone = (TextView) convertView
					.findViewById(R.id.abitem_tvphone);
			viewHolder.ivcollect = (ImageView) convertView.findViewById(R.id.abitem_iv);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (Holder) convertView.getTag();

		}
		//在后台默认为添加好友状态
		viewHolder.ivcollect.setBackgroundResource(R.drawable.add);
		// A match stops the scan on the add icon, while each miss sets peoplehead. For example,
		// with the list [a, b], mobile b ends on add and mobile c ends on peoplehead. An empty
		// list leaves the add default set above.
		for (int i=0;i<ResolvingJSON.list.size();i++){
			   phone=ResolvingJSON.list.get(i);
				 if (phone.equals(user.getMobile())) {
					 mark=1;
					 viewHolder.ivcollect.setBackgroundResource(R.drawable.add);
				 break;	 
				 } else{
					 
					 mark=0;
					 viewHolder.ivcollect.setBackgroundResource(R.drawable.peoplehead);
				 }
			}
		
		viewHolder.textTitle.setText(user.getName());
		viewHolder.tvphone.setText(user.getMobile());

		return convertView;
	}

	class Holder {
		TextView textTitle, tvphone;
		ImageView ivcollect;
	}
}
