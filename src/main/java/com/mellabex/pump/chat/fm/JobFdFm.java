/*
 * Lists the users from User.job_list on a job search screen and opens a chat with a tapped user,
 * passing id, name, picture and mobile as ChatActivity extras. Before binding, getList tags each
 * user with a seek type: 2 by default, 0 for the logged-in user and 1 for any user whose id
 * appears in User.shop_list. The tags are written onto the shared User objects, so they stay on
 * them for other readers of job_list.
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
import com.mellabex.pump.adapter.JobAddFdAdapter;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.chat.ChatActivity;
import com.mellabex.pump.net.ResolvingJSON;
import com.mellabex.pump.util.L;

import java.util.ArrayList;
import java.util.List;

public class JobFdFm extends Fragment implements View.OnClickListener{

    private ListView listview;
    
    private TextView msg_center;
    private TextView msg_left;
    private TextView msg_right;
    
    /**
     * Static; holds the adapter from the latest onCreateView.
     */
    public static JobAddFdAdapter adapter;

    private List<User> list = new ArrayList<User>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.m_add_fm, null);
        msg_center = (TextView)view.findViewById(R.id.center_title);
        msg_left = (TextView)view.findViewById(R.id.left_title);
        msg_right = (TextView)view.findViewById(R.id.right_title);
        listview = (ListView)view.findViewById(R.id.add_lv);
        
	    msg_center.setText("职位查找");
	    msg_left.setText("返回");
	    msg_right.setText("找商友");
	    msg_right.setVisibility(View.INVISIBLE);
	    
        // Runs first so the adapter receives the tagged list.
        getList();
        adapter = new JobAddFdAdapter(getActivity(), list);
        listview.setAdapter(adapter);
        
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
            	// position comes from the adapter over the same list, so it indexes User.job_list.
            	String mUserId = list.get(position).getUserId();
                String mName = list.get(position).getName();
                String mPic = list.get(position).getPic();
                String mMobile = list.get(position).getMobile();
                L.Debug("JobFdFm mUserId", mUserId);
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
    


    /**
     * Assigns User.job_list itself, so setSeekType changes the shared users; with own id "7" and
     * shop ids {"3"}, users "7", "3" and "9" get 0, 1 and 2.
     */
    public void getList() {
        list = User.job_list;
        int job_l = User.job_list.size();
        int shop_1 = User.shop_list.size();
        for (int i = 0; i < job_l; i++) {
            String job_id = list.get(i).getUserId();
            list.get(i).setSeekType(2);
            // The own-id check runs before the shop scan, so an own id that is also in shop_list
            // ends as 1.
            if (job_id.equals(ResolvingJSON.userid)) {/* 去掉自己信息 */
                list.get(i).setSeekType(0);
            }
            for (int j = 0; j < shop_1; j++) {
                String shop_id = User.shop_list.get(j).getUserId();
                // break stops at the first match, so duplicate ids in shop_list change nothing.
                if (job_id.equals(shop_id)){
                    list.get(i).setSeekType(1);
                    break;
                }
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
