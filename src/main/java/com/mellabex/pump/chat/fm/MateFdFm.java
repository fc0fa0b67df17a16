/*
 * Shows the colleague users held in User.mate_list and, on a tap, starts ChatActivity with that
 * user's id, name, picture and mobile as extras. The left title goes back and the right title is
 * hidden.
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
import com.mellabex.pump.adapter.MateFdAdapter;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.chat.ChatActivity;
import com.mellabex.pump.util.L;

import java.util.ArrayList;
import java.util.List;

public class MateFdFm extends Fragment implements View.OnClickListener{

    private ListView listview;
    
    private TextView msg_center;
    private TextView msg_left;
    private TextView msg_right;
    
    /**
     * Static; holds the adapter from the latest onCreateView.
     */
    public static MateFdAdapter adapter;

    /**
     * getContact replaces this empty list with User.mate_list.
     */
    private List<User> list = new ArrayList<User>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.m_add_fm, null);
        msg_center = (TextView)view.findViewById(R.id.center_title);
        msg_left = (TextView)view.findViewById(R.id.left_title);
        msg_right = (TextView)view.findViewById(R.id.right_title);
        listview = (ListView)view.findViewById(R.id.add_lv);
        
        msg_center.setText("同事");
	    msg_left.setText("返回");
	    msg_right.setText("同事");
	    msg_right.setVisibility(View.INVISIBLE);
	    
        // Runs before the adapter is built so that the adapter and the click handler share
        // User.mate_list.
        getContact();
        adapter = new MateFdAdapter(getActivity(), list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
            	// position comes from the adapter over the same list, so it indexes
            	// User.mate_list.
            	String mUserId = list.get(position).getUserId();
                String mName = list.get(position).getName();
                String mPic = list.get(position).getPic();
                String mMobile = list.get(position).getMobile();
                L.Debug("MateFdFm mUserId", mUserId);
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
     * Assigns the shared list reference, so later changes to User.mate_list reach this screen.
     */
    public void getContact() {
        list = User.mate_list;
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
