package com.mellabex.pump.adapter;

import android.content.Context;

import com.mellabex.pump.bean.User;

import java.util.List;

/** Schoolmates (校友), from User.school_list, in the shop friends' rows. */
public class SchoolFdAdapter extends ShopFdAdapter{
	/**
	 * All row behaviour comes from ShopFdAdapter.
	 */
	public SchoolFdAdapter(Context context,List<User>list){
		super(context,list);
	}
}
