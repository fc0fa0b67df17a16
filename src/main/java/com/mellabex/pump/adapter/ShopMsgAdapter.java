/*
 * Feeds a list view of message rows, each showing a user's name, latest-message text, a time and a
 * head image, and switches a no-messages layout on or off as the row count changes. getCount takes
 * the row count from the list handed to the constructor, while getView fills each row from the
 * static User.msg_list at the same position, so the two lists have to be kept in step. FinalBitmap
 * loads head images from NetChat.requestHttp plus the user's picture path. AcceptAddFd sends a
 * friend-request reply on its own, and updateMsg redraws the rows.
 */
package com.mellabex.pump.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mellabex.pump.R;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.index.LoginFm;
import com.mellabex.pump.net.NetChat;
import com.mellabex.pump.util.L;
import com.mellabex.pump.util.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ShopMsgAdapter
 * @Description: 商情页面适配器
 * 
 */
public class ShopMsgAdapter extends BaseAdapter {

	/**
	 * Shared default text for a latest-message line; getView declares a local of the same name
	 * taken from the user, and that local is what rows show.
	 */
	public static String recent_msg_str = "发送了一条信息给你";
	private List<User> list = new ArrayList<User>();
	private Context context;
	public Holder holder = null;
	/**
	 * Created once per adapter and reused for every row's head image.
	 */
	private FinalBitmap fb;
	/**
	 * Layout shown in place of the list while there are no rows.
	 */
	private RelativeLayout no_msgLayout;

	public ShopMsgAdapter(Context context, RelativeLayout nomsg_layout,
			List<User> list) {
		this.list = list;
		this.context = context;
		no_msgLayout = nomsg_layout;
		fb = FinalBitmap.create(context);
	}

	/**
	 * Besides returning the count, shows no_msgLayout when the list is empty and hides it
	 * otherwise; the list view calls this on every refresh, so 0 users gives VISIBLE and 0, and 3
	 * users gives GONE and 3.
	 */
	@Override
	public int getCount() {
		int num = 0;
		if (list.size() == 0) {
			no_msgLayout.setVisibility(View.VISIBLE);
		} else {
			no_msgLayout.setVisibility(View.GONE);
			num = list.size();
		}
		return num;
	}

	/**
	 * Returns the position itself, not a User.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled row carries its Holder as its tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.m_shopmsg_ap, null);
			holder.headImg = (ImageView) convertView
					.findViewById(R.id.item_img);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.infoText = (TextView) convertView
					.findViewById(R.id.item_info);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.item_time);
			holder.yesBtn = (Button) convertView.findViewById(R.id.yesId);
			holder.noBtn = (Button) convertView.findViewById(R.id.noId);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The row is read from User.msg_list, so position must be below that list's size; getCount
		// only measures list.
		User m_user = User.msg_list.get(position);
		String name = m_user.getName();
		String pic = m_user.getPic();
		String recent_msg_str = m_user.getRencent_msg_type();
		// The shown time is always the current time when the row is drawn.
		String time = Utils.getChatTime(System.currentTimeMillis());
		if (time.equals("")) {
			time = Utils.getChatTime(System.currentTimeMillis());
		}
		// name and pic must not be null, since equals is called on them; an empty name shows a
		// placeholder text.
		if (name.equals("")) {
			name = "昵称未获取";
		}
		holder.nameText.setText(name);
		holder.timeText.setText(time);
		holder.infoText.setText(recent_msg_str);
		holder.nameText.setVisibility(View.VISIBLE);
		holder.infoText.setVisibility(View.VISIBLE);
		holder.timeText.setVisibility(View.VISIBLE);
		L.Debug("shop msg pic", pic);
		// Reset first, because a recycled row still shows the previous user's image until
		// FinalBitmap finishes loading.
		holder.headImg.setImageResource(R.drawable.m_head);
		if (!pic.equals("")) {
			fb.display(holder.headImg, NetChat.requestHttp + pic);
		} else {
			holder.headImg.setImageResource(R.drawable.m_head);
		}

		return convertView;
	}

	/**
	 * Posts type 2 with LoginFm.phone as sender and mobile as receiver; a response field of
	 * exactly "true" gives a success toast, any other value a failure toast, and a network failure
	 * the net_error_tip string.
	 */
	public void AcceptAddFd(String mobile) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String type = "2";
		String fromMobile = LoginFm.phone;
		String toMobile = mobile;
		params.put("type", type);
		params.put("fromMobile", fromMobile);
		params.put("toMobile", toMobile);
		client.post(NetChat.LOAD_ADD_FD_URL, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						L.Debug("好友请求推送2 SendSeekName onSuccess",
								response.toString());
						try {
							String result = response.getString("response");
							L.Debug("type", result);
							if (result.equals("true")) {
								L.showToast(context, "添加成功");
							} else {
								L.showToast(context, "添加失败");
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
						L.showToast(context, R.string.net_error_tip);
					}
				});
	}

	/**
	 * notifyDataSetChanged makes the list view call getCount and getView again, which also updates
	 * no_msgLayout.
	 */
	public void updateMsg(User user) {
		notifyDataSetChanged();
	}

	/**
	 * Caches one row's views; one instance is stored as the tag of each inflated row.
	 */
	class Holder {
		public Button yesBtn;
		public Button noBtn;
		public TextView nameText;
		public TextView infoText;
		public TextView timeText;
		public ImageView headImg;
	}
}
