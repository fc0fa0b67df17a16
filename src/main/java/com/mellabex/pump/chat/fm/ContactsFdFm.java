/*
 * Shows the phone contacts held in User.contacts_list and opens a chat with a tapped entry,
 * passing that user's id, name, picture and mobile to ChatActivity. Each onResume calls Refresh.
 * Refresh posts the own user id to the shop-friend endpoint and rebuilds User.shop_list from the
 * JSON reply, leaving out the entry whose id equals the own id. The static isRefresh flag allows
 * only one successful load per process, unless a failure or a parse error resets it. initData
 * sorts each contact into add, added or invite by comparing its mobile against an invite array and
 * against shop_list.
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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mellabex.pump.R;
import com.mellabex.pump.adapter.ContactsFdAdapter;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.chat.ChatActivity;
import com.mellabex.pump.net.NetChat;
import com.mellabex.pump.net.ResolvingJSON;
import com.mellabex.pump.util.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人
 */
public class ContactsFdFm extends Fragment implements View.OnClickListener {

    private ListView listview;
    
    private TextView msg_center;
    private TextView msg_left;
    private TextView msg_right;

    /**
     * Static, so it holds whichever adapter was made last, by onCreateView or by a successful
     * load.
     */
    public static ContactsFdAdapter adapter;

    private static final int ADD_PARAM = 0;// 自己手机联系人，添加
    /**
     * Marks a contact whose mobile matches a mobile in User.shop_list.
     */
    private static final int ADDED_PARAM = 1;
    private static final int INVITE_PARAM = 2;// 自己手机联系人，请安装

    /**
     * getContact replaces this with the shared User.contacts_list, so the adapter and the click
     * handler read that shared list, not this empty one.
     */
    private List<User> list = new ArrayList<User>();
    /**
     * Holds one entry per User.contacts element, filled by initData with ADD_PARAM, ADDED_PARAM or
     * INVITE_PARAM.
     */
    private int[] num;
    /**
     * Static gate for Refresh(). It is cleared before the request is sent and set again when the
     * request fails or its reply cannot be read. After one successful load, later onResume calls
     * send no request.
     */
    public static boolean isRefresh = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.m_add_fm, null);
        
        msg_center = (TextView)view.findViewById(R.id.center_title);
        msg_left = (TextView)view.findViewById(R.id.left_title);
        msg_right = (TextView)view.findViewById(R.id.right_title);
        listview = (ListView)view.findViewById(R.id.add_lv);
        
        msg_center.setText("通讯录");
        msg_left.setText("返回");
        msg_right.setText("通讯录");
        msg_right.setVisibility(View.INVISIBLE);
        
		// Must run before the adapter is built so that the adapter and the click handler use the
		// same list object.
		getContact();
        adapter = new ContactsFdAdapter(getActivity(), list); 
        listview.setAdapter(adapter);
        
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
            	// position indexes the list given to the adapter, which is the same contacts list.
            	String mUserId = list.get(position).getUserId();
                String mName = list.get(position).getName();
                String mPic = list.get(position).getPic();
                String mMobile = list.get(position).getMobile();
                L.Debug("ContactsFdFm mUserId", mUserId);
                intent.putExtra("mUserId",mUserId);
                intent.putExtra("mName",mName);
                intent.putExtra("mPic",mPic);
                intent.putExtra("mMobile",mMobile);
                getActivity().startActivity(intent);	
			}
        	
        });
        
        msg_left.setOnClickListener(this);
        return view;
    }
    @Override
	public void onResume() {		
		super.onResume();
		// Runs on every return to the screen; Refresh itself decides whether a request goes out.
		Refresh();
	}
    
    public void Refresh(){
    	if (isRefresh) {
			// The flag is cleared before sending, so a second onResume during the request sends no
			// duplicate.
			isRefresh = false;
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("id", ResolvingJSON.userid);
			client.post(NetChat.LOAD_SHOP_FD_URL, params,
					new JsonHttpResponseHandler() {
						public void onSuccess(JSONObject response) {
							L.Debug("获取商友成功", response.toString());
							try {
								// A reply of "Empty!" leaves shop_list and the view untouched and
								// also leaves isRefresh false, so no later onResume retries.
								if (!response.getString("response")
										.equals("Empty!")) {
									JSONArray jsonArray = response
											.getJSONArray("response");
									// Cleared only once the reply holds an array, so an earlier
									// list survives an "Empty!" reply.
									User.shop_list.clear();
									int lenghth = jsonArray.length();
									for (int i = 0; i < lenghth; i++) {
										JSONObject json = jsonArray
												.getJSONObject(i);
										String name = json
												.getString("personalName");
										String mobile = json
												.getString("personalTel");
										String userId = json.getString("perId");
										String jobType = json.getString("companyName");
										String school = json
												.getString("personalSchool");
										String pic = json
												.getString("personalIcons");

										// Drops the logged-in user, so a reply of 3 entries, one
										// of them with the own id, yields 2 shop_list users.
										if (!userId
												.equals(ResolvingJSON.userid))/* 去除自己 */{
											User user = new User();
											user.setName(name);
											user.setMobile(mobile);
											user.setUserId(userId);
											user.setJobType(jobType);
											user.setSchool(school);
											user.setPic(pic);
											User.shop_list.add(user);
										}

										// This call and the adapter rebuild below sit inside the
										// loop, so they run once per array element, after that
										// element is handled.
										SeekFm.getContactsList();
										if (getActivity() == null) continue;// left: the lists stay for the next visit
										// Binds the contacts list again, not shop_list.
										adapter = new ContactsFdAdapter(
												getActivity(), list);
										listview.setAdapter(adapter);
										adapter.notifyDataSetChanged();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								L.Debug("获取商友JSONException", e.getMessage());
								// A parse error mid-loop can leave shop_list partly filled;
								// resetting the flag lets the next onResume send the request
								// again.
								isRefresh = true;
							}

						}

						public void onFailure(Throwable error) {
							L.Debug("获取商友失败", error.toString());
							isRefresh = true;
							// After the fragment is detached no toast is shown, but the flag has
							// already been reset.
							if (getActivity() == null) return;
							L.showToast(getActivity(), "获取商友失败,请按返回刷新");
						}
					});
		}

    }

    /**
     * Assigns the reference, so later changes to User.contacts_list show up in this screen.
     */
    public void getContact() {
        // 获取contacts 的集合，设置至 list
        list = User.contacts_list;
    }

    /**
     * Needs a bundle that holds a string array under "invite_num"; each contact mobile is checked
     * against every entry of that array.
     */
    public void initData(Bundle savedInstanceState) {
        String[] invite_num = savedInstanceState.getStringArray("invite_num");
        // 通讯录号码集合
        int length = User.contacts.size();
        num = new int[length];
        for (int i = 0; i < length; i++) {
            // Default, kept when the mobile matches neither the invite array nor shop_list.
            num[i] = ADD_PARAM;
            String tel_num = User.contacts.get(i).getMobile();
            for (int j = 0; j < invite_num.length; j++) {
                if (tel_num.equals(invite_num[j])) {
                    num[i] = INVITE_PARAM;
                    L.Debug("invite_num[" + j + "]", invite_num[j]);
                }
            }

            // 商友mobile集合
            int fd_length = User.shop_list.size();
            for (int k = 0; k < fd_length; k++) {
                // Invite wins: once a contact is INVITE_PARAM the shop_list scan stops, so a
                // mobile found in both lists stays 2, not 1.
                if (num[i] == INVITE_PARAM)
                    break;

                if (tel_num.equals(User.shop_list.get(k).getMobile()))
                    num[i] = ADDED_PARAM;
            }

        }

    }
    
    @Override
	public void onClick(View v) {
    	switch(v.getId()){
    	case R.id.left_title:
    		// The left title works as a back button.
    		this.getActivity().onBackPressed();
    		break;
    	}
		
	}

}
