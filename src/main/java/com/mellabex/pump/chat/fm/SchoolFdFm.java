/*
 * Lists the static User.school_list through SchoolFdAdapter, and a tap opens ChatActivity with
 * that person's id and name. The back title closes the screen with onBackPressed.
 */
package com.mellabex.pump.chat.fm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellabex.pump.R;
import com.mellabex.pump.adapter.SchoolFdAdapter;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.chat.ChatActivity;
import com.mellabex.pump.util.L;

import java.util.ArrayList;
import java.util.List;

public class SchoolFdFm extends Fragment implements View.OnClickListener {

	private TextView msg_center, msg_left, msg_right;
	private ListView listview;
	/**
	 * Static, so it always points to the adapter of the most recently created view.
	 */
	public static SchoolFdAdapter adapter;

	private List<User> list = new ArrayList<User>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.m_add_fm, null);
		msg_center = (TextView) view.findViewById(R.id.center_title);

		msg_left = (TextView) view.findViewById(R.id.left_title);
		msg_right = (TextView) view.findViewById(R.id.right_title);

		listview = (ListView) view.findViewById(R.id.add_lv);

		msg_center.setText("校友");
		msg_left.setText("返回");
		msg_right.setText("校友");
		msg_right.setVisibility(View.INVISIBLE);

		// Must run before the adapter is built. Otherwise the adapter would get the empty list
		// from the field initializer while taps read a different list.
		getList();

		adapter = new SchoolFdAdapter(getActivity(), list);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				// position indexes the same list object the adapter shows, so tapped rows line up.
				// Only the id and name are passed as extras.
				String mUserId = list.get(position).getUserId();
				String mName = list.get(position).getName();
				L.Debug("ShopFdFm mUserId", mUserId);

				intent.putExtra("mUserId", mUserId);
				intent.putExtra("mName", mName);

				getActivity().startActivity(intent);
			}
		});

		msg_left.setOnClickListener(this);
		return view;
	}

	public void getList() {
		// Shares the static list rather than copying it, so later changes to User.school_list show
		// up here.
		list = User.school_list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
	}

}
