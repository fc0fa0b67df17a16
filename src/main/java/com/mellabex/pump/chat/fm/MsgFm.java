/*
 * Shows the signed-in user's recent-message list and handles a tap on each entry according to its
 * message type. The entries live in the static User.msg_list, which initRencentMsgData refills
 * from the recent-message database when the view is created and on each resume. The list view,
 * adapter and empty-state layout are static so that this static refresh can reach them. Tapping a
 * type "1" or "3" entry opens a dialog whose buttons post to the server, delete the database row
 * and drop the entry, while a type "2" entry loads the sender's details and opens ChatActivity.
 */
package com.mellabex.pump.chat.fm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mellabex.pump.R;
import com.mellabex.pump.adapter.ShopMsgAdapter;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.chat.ChatActivity;
import com.mellabex.pump.chat.PPApplication;
import com.mellabex.pump.chat.ShopMsgActivity;
import com.mellabex.pump.db.RecentMsgDB;
import com.mellabex.pump.index.LoginFm;
import com.mellabex.pump.net.NetChat;
import com.mellabex.pump.net.ResolvingJSON;
import com.mellabex.pump.util.L;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgFm extends Fragment implements View.OnClickListener {

	/**
	 * Static so the static initRencentMsgData can attach an adapter to it; it holds the view from
	 * the most recent onCreateView.
	 */
	public static ListView listview;
	private ImageView iv_seek;
	/**
	 * Fetched again from PPApplication on every initRencentMsgData call.
	 */
	private static RecentMsgDB recentMsgDB;
	/**
	 * Replaced by a new ShopMsgAdapter whenever the database returns rows; the dialog handlers
	 * call notifyDataSetChanged on it after they remove entries.
	 */
	public static ShopMsgAdapter adapter;

	private TextView msg_center, msg_left, msg_right;

	private FragmentManager fm;
	private FragmentTransaction ft;

	/**
	 * Passed to each new ShopMsgAdapter together with the list.
	 */
	public static RelativeLayout no_msgLayout;// 界面上显示没有消息的组件

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.m_msg_fm, null);

		msg_center = (TextView) view.findViewById(R.id.center_title);
		msg_left = (TextView) view.findViewById(R.id.left_title);
		msg_right = (TextView) view.findViewById(R.id.right_title);

		listview = (ListView) view.findViewById(R.id.msg_lv);
		no_msgLayout = (RelativeLayout) view.findViewById(R.id.m_none_layout);
		iv_seek = (ImageView) view.findViewById(R.id.m_seek_fd);
		// The progress bar shared through ShopMsgActivity is taken from this layout only if no
		// other screen has set it yet. It is hidden here and shown again when the search icon is
		// tapped.
		if (ShopMsgActivity.pb == null)
			ShopMsgActivity.pb = (LinearLayout) view
					.findViewById(R.id.progressbar);
		ShopMsgActivity.pb.setVisibility(View.INVISIBLE);

		msg_center.setText("商信");
		msg_left.setText("返回");
		msg_right.setText("找商友");

		msg_left.setVisibility(View.INVISIBLE);
		msg_right.setVisibility(View.INVISIBLE);

		// getList does nothing; the list is filled by initRencentMsgData, which needs listview and
		// no_msgLayout to be assigned first.
		getList();
		initRencentMsgData();

		msg_left.setOnClickListener(this);
		iv_seek.setOnClickListener(this);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				L.showShort(getActivity(), "listview" + position);
				// position indexes User.msg_list directly, which matches the rows because the
				// adapter is built on that same list object.
				final User user = User.msg_list.get(position);
				final String formUserId = User.msg_list.get(position)
						.getUserId();
				// Types "-1" and "4", and any other value, do nothing on tap.
				if (user.getMsgType().equals("1")) {
					new AlertDialog.Builder(getActivity()).setTitle("提示")
							.setMessage("是否添加好友")
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancel also deletes the database row and removes the entry,
									// so the request leaves the list either way. For example,
									// tapping entry 2 of 5 leaves 4 entries.
									adapter.notifyDataSetChanged();
									L.Debug("AcceptAddFd toid", user.getMobile());
									L.showToast(getActivity(), "添加失败");
									PPApplication
											.getInstance()
											.getRecentMsgDB()
											.delRecent(user.getUserId(),
													user.getMsgType());
									// position was captured at tap time, and the removal happens
									// when the button is pressed.
									User.msg_list.remove(position);
									adapter.notifyDataSetChanged();
								}
							})
							.setPositiveButton(
									"确定",
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											L.Debug("AcceptAddFd toid",
													user.getMobile());
											adapter.notifyDataSetChanged();
											// AcceptAddFd posts asynchronously, so the toast below
											// shows before the server replies, and AcceptAddFd
											// shows its own toast once the reply arrives.
											AcceptAddFd(user.getMobile());
											L.showToast(getActivity(), "添加成功");
											PPApplication
													.getInstance()
													.getRecentMsgDB()
													.delRecent(
															user.getUserId(),
															user.getMsgType());
											User.msg_list.remove(position);
											adapter.notifyDataSetChanged();
										}
									}).show();

				} else if (user.getMsgType().equals("2")) {
					// A new client is created for each tap; it posts the entry's user id to fetch
					// that person's id and phone number.
					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					params.put("id", user.getUserId());
					client.post(NetChat.LOAD_OWN_INFO_URL, params,
							new JsonHttpResponseHandler() {
								public void onSuccess(JSONObject response) {
									L.Debug("获取自己的详细信息成功",
											response.toString());
									// The user has left the screen: no chat opens.
									if (getActivity() == null) return;
									try {
										// If "response" holds the string "Empty!", nothing
										// happens. Otherwise getString returns the object's text
										// form, which differs from "Empty!", and the value is read
										// again as an object.
										if (!response.getString("response")
												.equals("Empty!")) {
											JSONObject jsonObj = response
													.getJSONObject("response");
											String userId = jsonObj
													.getString("perId");
											String mobile = jsonObj
													.getString("personalTel");

											// The cleared recent type, the server's phone and the
											// server's id are saved to the database before they
											// are passed to the chat screen.
											user.setRencent_msg_type("");
											user.setMobile(mobile);
											user.setUserId(userId);
											PPApplication
													.getInstance()
													.getRecentMsgDB()
													.saveRecentMsg(user);
											// ChatActivity receives the id, name, picture and
											// phone as extras under the keys "mUserId", "mName",
											// "mPic" and "mMobile".
											Intent intent = new Intent(
													getActivity(),
													ChatActivity.class);
											intent.putExtra("mUserId",
													user.getUserId());
											intent.putExtra("mName",
													user.getName());
											intent.putExtra("mPic",
													user.getPic());
											intent.putExtra("mMobile",
													user.getMobile());
											L.Debug("User.msg_list.get(position).getMobile() 2", user.getMobile());
											// startActivity runs in a network callback; a detached
											// fragment returned above.
											getActivity().startActivity(intent);
												
										}

									} catch (JSONException e) {
										e.printStackTrace();
										// A missing key or wrong JSON type ends here with a toast;
										// getActivity was already checked as non-null at the top
										// of onSuccess.
										L.showToast(getActivity(),
												"网络获取数据出现异常");
									}
								}

								public void onFailure(Throwable error) {
									if (getActivity() == null) return;
									L.showToast(getActivity(), "获取用户详细信息失败");
								}

							});

				} else if (user.getMsgType().equals("3")) {
					// Type "3" asks to see contact details. Both buttons save the entry with an
					// empty recent type and then delete its row.
					new AlertDialog.Builder(getActivity()).setTitle("提示")
							.setMessage("请求查看联系方式")
							.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									adapter.notifyDataSetChanged();
									L.Debug("验证 toid", user.getMobile());
									user.setRencent_msg_type("");
									PPApplication.getInstance()
											.getRecentMsgDB()
											.saveRecentMsg(user);
									L.showToast(getActivity(), "不同意");
									PPApplication
											.getInstance()
											.getRecentMsgDB()
											.delRecent(user.getUserId(),
													user.getMsgType());
									User.msg_list.remove(position);
									adapter.notifyDataSetChanged();
								}
							})
							.setPositiveButton(
									"同意",
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											L.Debug("验证 ", user.getMobile());
											user.setRencent_msg_type("");
											PPApplication
													.getInstance()
													.getRecentMsgDB()
													.saveRecentMsg(user);
											adapter.notifyDataSetChanged();
											// Sends flag "1" for the sender id captured at tap
											// time, then sends a friend acceptance to the sender's
											// phone. Both requests run in parallel.
											CheckInfo_Two(formUserId, "1");
											AcceptAddFd(user.getMobile());
											L.showToast(getActivity(), "同意");
											PPApplication
													.getInstance()
													.getRecentMsgDB()
													.delRecent(
															user.getUserId(),
															user.getMsgType());
											User.msg_list.remove(position);
											adapter.notifyDataSetChanged();
										}
									}).show();

				} else if (user.getMsgType().equals("-1")) {

				} else if (user.getMsgType().equals("4")) {

				}

			}
		});
		return view;
	}

	/**
	 * The visible list only reflects this save after the next initRencentMsgData call, such as the
	 * one on resume.
	 */
	public void updateMsgFm(final User user) {
		PPApplication.getInstance().getRecentMsgDB().saveRecentMsg(user);

	}

	public void getList() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title:
			L.showShort(v.getContext(), "left_title onClick");
			break;
		case R.id.m_seek_fd:
			L.showShort(v.getContext(), "right_title onClick");
			// Shows the shared progress bar and starts loading the current user's friend list. It
			// then replaces this fragment with SeekFm in R.id.fm_msg, and the back-stack entry
			// lets Back return here.
			ShopMsgActivity.pb.setVisibility(View.VISIBLE);
			NetChat.getShopFdList(ResolvingJSON.userid);
			fm = getFragmentManager();
			ft = fm.beginTransaction();
			SeekFm sf = new SeekFm();
			ft.replace(R.id.fm_msg, sf);
			ft.addToBackStack(null);
			ft.commit();
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rereads the database each time the fragment becomes visible, so rows saved elsewhere
		// appear, for example after returning from ChatActivity.
		initRencentMsgData();
	}

	/**
	 * Posts type "2" with the phone from LoginFm.phone as sender and the given phone as recipient.
	 * A reply of "true" shows success and any other value shows failure.
	 */
	public void AcceptAddFd(String mobile) {
		final String type = "2";
		final String fromMobile = LoginFm.phone;
		final String toMobile = mobile;
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("fromMobile", fromMobile);
		params.put("toMobile", toMobile);
		client.post(NetChat.LOAD_ADD_FD_URL, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						L.Debug("好友请求推送2 SendSeekName onSuccess",
								response.toString());
						// The reply can arrive after the fragment is detached, and the toasts need
						// the activity.
						if (getActivity() == null) return;
						String result;

						try {
							result = response.getString("response");
							L.Debug("type", result);

							if (result.equals("true")) {
								L.showToast(getActivity(), "添加成功");
							} else {
								L.showToast(getActivity(), "添加失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							L.Debug("LOAD_ADD_FD_URL JSONException",
									e.getMessage());
						}

					}

					@Override
					public void onFailure(Throwable error) {
						L.Debug("LOAD_ADD_FD_URL onFailure", error.getMessage());
						if (getActivity() == null) return;
						L.showToast(getActivity(), R.string.net_error_tip);
					}

				});
	}

	/**
	 * User.msg_list is cleared and refilled in place, not replaced. If the database returns no
	 * rows, only the clear happens, told to the adapter if there is one; no adapter is created.
	 */
	public static void initRencentMsgData() {
		recentMsgDB = PPApplication.getInstance().getRecentMsgDB();

		List<User> list = recentMsgDB.getRecentList();
		User.msg_list.clear();
		// The non-empty branch uses listview and no_msgLayout, so onCreateView must have run at
		// least once before this point.
		if (list.size() > 0) {
			for (User entity : list) {
				// Rows with the signed-in user's own id are skipped. For example, 3 rows where one
				// is the user's own give 2 entries.
				if (!entity.getUserId().equals(ResolvingJSON.userid)) {
					User.msg_list.add(entity);
				}
			}
			adapter = new ShopMsgAdapter(PPApplication.getInstance()
					.getApplicationContext(), no_msgLayout, User.msg_list);
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Posts type "2" with the signed-in id as fromPerId, formId as toPerId and the given flag. A
	 * reply of "true" means the acceptance was sent.
	 */
	public void CheckInfo_Two(String formId, String flag) {
		final String type = "2";
		final String fromPerId = ResolvingJSON.userid;
		final String toPerId = formId;
		L.Debug("check ownId", ResolvingJSON.userid);
		final String state = flag;
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("fromPerId", fromPerId);
		params.put("toPerId", toPerId);
		params.put("flag", state);
		client.post(NetChat.LOAD_CHECK_URL, params,
				new JsonHttpResponseHandler() {
					public void onSuccess(JSONObject response) {
						L.Debug("CheckInfo_Two response", response.toString());
						if (getActivity() == null) return;
						try {
							if (response.getString("response").equals("true")) {
								L.showToast(getActivity(), "接受请求已发送");

							} else {
								L.showToast(getActivity(), "接受请求发送失败..");

							}

						} catch (JSONException e) {
							e.printStackTrace();
							L.showToast(getActivity(), "接受请求异常");

						}

					}

					@Override
					public void onFailure(Throwable error) {
						if (getActivity() == null) return;
						L.showToast(getActivity(), "接受请求发送失败...");
					}
				});

	}

}
