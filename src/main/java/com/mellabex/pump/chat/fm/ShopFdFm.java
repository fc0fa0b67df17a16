/*
 * Shows the shared business-friend list under a title bar whose left label goes back, and opens a
 * chat for the tapped row. onCreateView points the field list at the global User.shop_list and
 * wraps that same object in a ShopFdAdapter. onResume then calls Refresh, which posts the current
 * user id and, when the reply can be used, refills User.shop_list in place and rebinds the
 * adapter. The static flag isRefresh gates the fetch, so later resumes skip it unless a fetch
 * failed or its reply could not be read.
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
import com.mellabex.pump.adapter.ShopFdAdapter;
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

public class ShopFdFm extends Fragment implements View.OnClickListener{
    /**
     * Starts empty, but getList replaces it with the global User.shop_list before the adapter is
     * built; the click handler and the rebuilt adapters read this same object.
     */
    private List<User> list= new ArrayList<User>();
    private ListView listview;

    private TextView msg_center,msg_left,msg_right;
    /**
     * Public and static, so it holds whichever adapter any instance built last; Refresh replaces
     * it after a fetch.
     */
    public static ShopFdAdapter adapter;//适配器
    public static boolean isRefresh = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout_ attributes on the layout's top view are not applied; the
        // fragment system attaches the returned view itself.
        View view  = inflater.inflate(R.layout.m_add_fm, null);
        msg_center = (TextView) view.findViewById(R.id.center_title);
        msg_left = (TextView) view.findViewById(R.id.left_title);
        msg_right = (TextView) view.findViewById(R.id.right_title);
        listview = (ListView) view.findViewById(R.id.add_lv);
        //对标题设置
        msg_center.setText("商友");
        msg_left.setText("返回");
        msg_right.setText("商友");
        // INVISIBLE keeps the label's space in the layout, unlike GONE.
        msg_right.setVisibility(View.INVISIBLE);

        // Must run before the adapter is created, so the adapter holds the shared User.shop_list
        // and not the empty list the field started with.
        getList();
        adapter = new ShopFdAdapter(getActivity(), list);
        listview.setAdapter(adapter);

        msg_left.setOnClickListener(this);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // position indexes the shared list, which a fetch may have refilled since the view
                // was built; the four values go to ChatActivity under the keys mUserId, mName,
                // mPic and mMobile.
                String userid=list.get(position).getUserId();
                String mName = list.get(position).getName();
                String pic = list.get(position).getPic();
                String mobile = list.get(position).getMobile();
                L.Debug("ShopFdFm mUserId", userid);
                intent.putExtra("mUserId", userid);
                intent.putExtra("mName",mName);
                intent.putExtra("mPic", pic);
                intent.putExtra("mMobile", mobile);
                getActivity().startActivity(intent);
            }
        });
        return view;
    }
    //使用全局的商友列表
    public void getList() {
        // Assigns the reference, not a copy, so clearing or adding to User.shop_list elsewhere
        // changes what this fragment shows.
        list = User.shop_list;
    }
    //按钮监听事件
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title:
                getActivity().onBackPressed();
                break;
        }
    }
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreateView.
        Refresh();
    }
    //刷新列表
    public void Refresh() {
        // isRefresh is static, so it is shared by every instance. It is cleared before the request
        // so that later onResume calls skip the fetch. In this class it is set back to true only
        // when the fetch fails or its reply cannot be read.
        if(isRefresh) {
            isRefresh = false;
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params=new RequestParams();
            params.put("id", ResolvingJSON.userid);
            client.post(NetChat.LOAD_SHOP_FD_URL, params, new JsonHttpResponseHandler() {
                public void onSuccess(JSONObject response) {
                    L.Debug("获取商友成功", response.toString());
                    try {
                        // The response field is either the text Empty! or an array of people; for
                        // Empty! nothing is cleared and the stored list stays. A missing field
                        // throws JSONException and goes to the catch below.
                        if (!response.getString("response").equals("Empty!")) {
                            JSONArray jsonArray = response.getJSONArray("response");
                            // Cleared only after the array has been read, so a reply without an
                            // array leaves the old entries in place.
                            User.shop_list.clear();
                            int lenghth = jsonArray.length();
                            for (int i = 0; i < lenghth; i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                String nickName = json.getString("personalName");
                                String mobile = json.getString("personalTel");
                                String uid = json.getString("perId");
                                String jobType = json.getString("companyName");
                                String school = json.getString("personalSchool");
                                String pic = json.getString("personalIcons");
                                // The current user's own entry is dropped, so an array of five
                                // people that includes the user adds four rows.
                                if(!uid.equals(ResolvingJSON.userid)){
                                    User item = new User();
                                    item.setName(nickName);
                                    item.setMobile(mobile);
                                    item.setUserId(uid);
                                    item.setJobType(jobType);
                                    item.setSchool(school);
                                    item.setPic(pic);
                                    User.shop_list.add(item);
                                }
                                // list is the same object as User.shop_list, so the new adapter
                                // shows the entries added above. A user who has left keeps the
                                // list for the next visit.
                                if (getActivity() == null) continue;
                                adapter  = new ShopFdAdapter(getActivity(), list);
                                listview.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        L.Debug("Refresh 获取商友JSONException", e.getMessage());
                        isRefresh = true;
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    L.Debug("Refresh 获取商友失败", error.toString());
                    // Resetting the flag lets the next onResume try the fetch again.
                    isRefresh = true;
                    // The callback can arrive after the fragment has left its activity, and a
                    // toast needs a context, so it is skipped then.
                    if (getActivity() == null) return;
                    L.showToast(getActivity(), "获取商友失败,请按返回刷新");

                }
            });
        }
    }
}
