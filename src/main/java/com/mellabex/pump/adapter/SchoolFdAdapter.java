package com.mellabex.pump.adapter;

import android.content.Context;

import com.mellabex.pump.bean.User;

import java.util.List;

/** 校友 from User.school_list, in the same rows as ContactsFdAdapter. */
public class SchoolFdAdapter extends ContactsFdAdapter{
	public SchoolFdAdapter(Context context,List<User>list){
		super(context,list);
	}
}
