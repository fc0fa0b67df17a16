/*
 * Shows name-search results from the static User.name_list through NameAddFdAdapter, first marking
 * each entry with a seek type. getList must run before the adapter is built so the marks are in
 * place when rows are drawn. The back title closes the screen with onBackPressed.
 */
package com.mellabex.pump.chat.fm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mellabex.pump.R;
import com.mellabex.pump.adapter.NameAddFdAdapter;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.net.ResolvingJSON;

import java.util.ArrayList;
import java.util.List;

public class NameFdFm extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.m_add_fm, null);

		msg_center = (TextView) view.findViewById(R.id.center_title);

		msg_left = (TextView) view.findViewById(R.id.left_title);
		msg_right = (TextView) view.findViewById(R.id.right_title);

		listview = (ListView) view.findViewById(R.id.add_lv);

		msg_center.setText("姓名查找");
		msg_left.setText("返回");
		msg_right.setText("找商友");
		msg_right.setVisibility(View.INVISIBLE);

		getList();

		adapter = new NameAddFdAdapter(getActivity(), list);
		listview.setAdapter(adapter);

		msg_left.setOnClickListener(this);
		return view;
	}

	private List<User> list = new ArrayList<User>();
	private NameAddFdAdapter adapter;

	private TextView msg_center, msg_left, msg_right;
	private ListView listview;

	public void getList() {
		// list becomes the same object as User.name_list, so setSeekType changes the shared
		// entries rather than copies of them.
		list = User.name_list;

		int name_l = User.name_list.size();
		int shop_1 = User.shop_list.size();
		for (int i = 0; i < name_l; i++) {
			String name_id = list.get(i).getUserId();

			// The default is 2; it becomes 0 for the signed-in user and 1 if the id also appears
			// in User.shop_list. The shop check runs last, so it wins. For example, ids [A, me, B]
			// with shop ids [B] give 2, 0, 1.
			list.get(i).setSeekType(2);

			if (name_id.equals(ResolvingJSON.userid)) {
				list.get(i).setSeekType(0);
			}
			for (int j = 0; j < shop_1; j++) {
				String shop_id = User.shop_list.get(j).getUserId();
				if (name_id.equals(shop_id)) {
					list.get(i).setSeekType(1);
					break;
				}
			}

		}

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
