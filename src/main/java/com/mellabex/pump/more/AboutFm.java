/*
 * Shows the About text in a fragment. A loading dialog is shown while about_run fetches the text
 * on a background thread, and h then handles the reply on its looper. The reply is kept in the
 * shared data field and parsed twice: once for the "response" flag and once for the "response1"
 * HTML body, which fills tvabout. Both handler outcomes dismiss the dialog, and the left title
 * view goes back.
 */
package com.mellabex.pump.more;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellabex.pump.R;
import com.mellabex.pump.net.NetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutFm extends Fragment {

	private TextView af_left;
	private TextView af_center;
	private TextView tvabout; 
	/**
	 * Written by about_run before it posts to h and read by h for message 1, so it always holds
	 * the latest reply.
	 */
	private String data;
	String result;
	AlertDialog infoad;
	AlertDialog.Builder bulider;
	
	/**
	 * Bound to the looper of the thread that creates the fragment. about_run posts 1 for a "true"
	 * reply and 2 for everything else.
	 */
	private Handler h = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				try {
					// A reply without "response1" throws here. The text stays unchanged, but the
					// dialog below is still dismissed.
					JSONObject j = new JSONObject(data);
					result = j.getString("response1");
					tvabout.setText(Html.fromHtml(result));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				infoad.dismiss();
				break;
			case 2:
				infoad.dismiss();
				break;
				
			}
			super.handleMessage(msg);
		}

	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.a_about, null);
		
		bulider = new AlertDialog.Builder(getActivity()) ;  
        View view = View.inflate(getActivity(), R.layout.onloading, null) ;  
          
        bulider.setView(view).create() ;  
        infoad = bulider.show() ;
		
		af_left = (TextView) v.findViewById(R.id.at_left);
		af_center = (TextView) v.findViewById(R.id.at_center);
		af_center.setText("关于我们");
		
		// The fetch starts at once. The result only reaches the view through h, so the view is
		// touched on h's looper rather than on this worker thread.
		new Thread(about_run).start();
		
		af_left.setOnClickListener(af_ocl);
		tvabout = (TextView) v.findViewById(R.id.tvabout);
		
		return v;
	}

	private Runnable about_run = new Runnable(){
		public void run() {
			data = NetRequest.postRequestAbout();
			try {
				JSONObject j = new JSONObject(data);
				String result = j.getString("response");
				// Only the exact string "true" counts as success. A failed request or a reply that
				// fails to parse sends 2, as any other value does.
				if (result.equals("true")) {
					h.sendEmptyMessage(1);
				} else {
					h.sendEmptyMessage(2);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				h.sendEmptyMessage(2);
			}
		}
	};  
	private View.OnClickListener af_ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.at_left:
				getActivity().onBackPressed();
				break;
			}

		}
	};

}
