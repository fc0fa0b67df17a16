package com.mellabex.pump.adapter;

import android.content.Context;

import com.mellabex.pump.bean.User;

import java.util.List;

/** Colleagues (同事), from User.mate_list, in the shop friends' rows. */
public class MateFdAdapter extends ShopFdAdapter{
	/**
	 * All row behaviour comes from ShopFdAdapter.
	 */
	public MateFdAdapter(Context context,List<User>list){
		super(context,list);
	}
}
