package com.mellabex.pump.adapter;

import android.content.Context;

import com.mellabex.pump.bean.User;

import java.util.List;

/** 同事 from User.mate_list, in the same rows as ContactsFdAdapter. */
public class MateFdAdapter extends ContactsFdAdapter{
	public MateFdAdapter(Context context,List<User>list){
		super(context,list);
	}
}
