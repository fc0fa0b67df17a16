package com.mellabex.pump.adapter;

import android.content.Context;

import com.mellabex.pump.bean.User;

import java.util.List;

/** Phone contacts that are business friends (通讯录), from User.contacts_list, in the shop friends' rows. */
public class ContactsFdAdapter extends ShopFdAdapter{
	/**
	 * All row behaviour comes from ShopFdAdapter.
	 */
	public ContactsFdAdapter(Context context,List<User>list){
		super(context,list);
	}
}
