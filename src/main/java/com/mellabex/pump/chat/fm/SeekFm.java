/*
 * Runs the find-friends screen in the fm_msg container. Local lists (friends, phone-book matches)
 * open directly. Colleague, schoolmate, name and job lists are first fetched by seek, which clears
 * one of User's static lists, refills it from the reply and then shows the fragment that displays
 * it. getContactsList separately rebuilds User.contacts_list by matching phone-book numbers
 * against the friend list.
 */
package com.mellabex.pump.chat.fm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mellabex.pump.R;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.net.NetChat;
import com.mellabex.pump.net.ResolvingJSON;
import com.mellabex.pump.util.L;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找商友: opens the friend, phone-book, colleague and schoolmate lists, and searches users by
 * name or job. Colleagues, schoolmates and search results come from queryColleagueAndJacky
 * (type "1" name, "2" job, "3" colleagues, "4" schoolmates).
 */
public class SeekFm extends Fragment implements View.OnClickListener {

	private TextView msg_center, msg_left, msg_right;
	private TextView contact_tv, mate_tv, study_fd_tv, shop_fd_tv, seek_name_tv, seek_job_tv;
	private EditText seek_et;
	private Button seek_btn;
	/**
	 * Changed only by the two mode tabs; the search button reads it to choose the name or job
	 * request.
	 */
	private String seek_type = "1";// 1 姓名查找 2 职位查找

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.m_seek_fm, null);
		msg_center = (TextView) view.findViewById(R.id.center_title);
		msg_left = (TextView) view.findViewById(R.id.left_title);
		msg_right = (TextView) view.findViewById(R.id.right_title);
		contact_tv = (TextView) view.findViewById(R.id.contact_tv);
		mate_tv = (TextView) view.findViewById(R.id.mate_tv);
		study_fd_tv = (TextView) view.findViewById(R.id.study_fd_tv);
		shop_fd_tv = (TextView) view.findViewById(R.id.shop_fd_tv);
		seek_name_tv = (TextView) view.findViewById(R.id.seek_name_tv);
		seek_job_tv = (TextView) view.findViewById(R.id.seek_job_tv);
		seek_et = (EditText) view.findViewById(R.id.seek_et);
		seek_btn = (Button) view.findViewById(R.id.seek_btn);

		msg_center.setText("找商友");
		msg_left.setText("返回");
		msg_right.setVisibility(View.INVISIBLE);
		// Matches the default seek_type "1", so the screen opens in name-search mode.
		seek_name_tv.setSelected(true);
		seek_et.setHint("请输入姓名");

		msg_left.setOnClickListener(this);
		contact_tv.setOnClickListener(this);
		mate_tv.setOnClickListener(this);
		study_fd_tv.setOnClickListener(this);
		shop_fd_tv.setOnClickListener(this);
		seek_name_tv.setOnClickListener(this);
		seek_job_tv.setOnClickListener(this);
		seek_btn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title:
			getActivity().onBackPressed();
			break;
		case R.id.shop_fd_tv:
			show(new ShopFdFm());
			break;
		case R.id.contact_tv:
			show(new ContactsFdFm());
			break;
		case R.id.mate_tv:
			// Colleague and schoolmate queries need no keyword; the server selects by the user id.
			seek("3", "", User.mate_list, new MateFdFm());
			break;
		case R.id.study_fd_tv:
			seek("4", "", User.school_list, new SchoolFdFm());
			break;
		case R.id.seek_name_tv:
			seek_type = "1";
			seek_name_tv.setSelected(true);
			seek_job_tv.setSelected(false);
			seek_et.setHint("请输入姓名");
			break;
		case R.id.seek_job_tv:
			seek_type = "2";
			seek_name_tv.setSelected(false);
			seek_job_tv.setSelected(true);
			seek_et.setHint("请输入职位");
			break;
		case R.id.seek_btn:
			String text = seek_et.getText().toString().trim();
			// Checked after trimming, so input of only spaces is rejected without a request.
			if (text.equals("")) {
				L.showToast(getActivity(), "请输入内容");
			} else if (seek_type.equals("1")) {
				seek("1", text, User.name_list, new NameFdFm());
			} else {
				seek("2", text, User.job_list, new JobFdFm());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Added to the back stack so Back returns to this search screen rather than leaving the tab.
	 */
	private void show(Fragment f) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.fm_msg, f);
		ft.addToBackStack(null);
		ft.commit();
	}

	// 查找用户: fills list from the reply ("Empty!" = none), then shows f
	private void seek(String type, String keyword, final List<User> list, final Fragment f) {
		RequestParams params = new RequestParams();
		params.put("id", ResolvingJSON.userid);
		params.put("type", type);
		params.put("keyword", keyword);
		// Name search uses its own address; job, colleague and schoolmate searches share LOAD_URL
		// and differ only by type.
		String url = type.equals("1") ? NetChat.LOAD_NAME_URL : NetChat.LOAD_URL;
		new AsyncHttpClient().post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				L.Debug("SeekFm onSuccess", response.toString());
				// The reply may arrive after the fragment is detached; then getActivity is null
				// and nothing is touched.
				if (getActivity() == null) return;
				try {
					// Cleared before parsing, so a JSONException midway leaves the list partly
					// filled and the results are not shown.
					list.clear();
					// "response" is either the string "Empty!" or an array; getString on an array
					// returns its JSON text, which never equals "Empty!".
					if (!response.getString("response").equals("Empty!")) {
						JSONArray jsonArray = response.getJSONArray("response");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							User user = new User();
							// getString throws if any of these keys is missing, which aborts the
							// whole parse.
							user.setName(json.getString("personalName"));
							user.setMobile(json.getString("personalTel"));
							user.setUserId(json.getString("perId"));
							user.setJobType(json.getString("companyName"));
							user.setSchool(json.getString("personalSchool"));
							user.setPic(json.getString("personalIcons"));
							list.add(user);
						}
					}
					// Shown even when the list is empty, so the result screen is where "no
					// results" appears.
					show(f);
				} catch (JSONException e) {
					e.printStackTrace();
					L.showToast(getActivity(), "网络获取数据出现异常");
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if (getActivity() == null) return;
				L.showToast(getActivity(), "查找失败,请重新查找");
			}
		});
	}

	// 按手机号将手机通讯录与商友列表匹配
	public static void getContactsList() {
		// Checks every contact against every friend, so cost grows with the product of the two
		// sizes; numbers must match exactly, so "+86 138..." and "138..." do not pair.
		int L_shop = User.shop_list.size();
		int L_cotacts = User.contacts.size();
		User.contacts_list.clear();
		for (int i = 0; i < L_cotacts; i++) {
			String num_c = User.contacts.get(i).getMobile();
			for (int j = 0; j < L_shop; j++) {
				if (num_c.equals(User.shop_list.get(j).getMobile())) {
					User matched = new User();
					matched.setName(User.contacts.get(i).getName());
					matched.setMobile(num_c);
					matched.setUserId(User.shop_list.get(j).getUserId());
					// Name comes from the phone book and userId from the friend record. The break
					// keeps one match per contact, but a number listed twice in the phone book
					// still yields two entries.
					User.contacts_list.add(matched);
					break;
				}
			}
		}
	}
}
