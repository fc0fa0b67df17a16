/*
 * Fragment showing one exhibition or job posting in detail, chosen by the host's informationtype
 * and exhibitionId. onCreateView shows a loading dialog and starts k2f_run, which fetches the
 * record into the shared field data. It posts message 1 when the response flag is "true" and
 * message 2 otherwise. The handler then parses data on its own thread, fills the title, time and
 * content views, and closes the dialog in both cases.
 */
package com.mellabex.pump.index;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellabex.pump.R;
import com.mellabex.pump.net.NetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class Exhibition2Fm extends Fragment{
	
	private TextView p2f_center, sf_left,technologyOther,technologyTitle,technologyContent;
	private IndexFragment index;
	AlertDialog.Builder bulider;
	AlertDialog infoad;
	private String data,title,time,content;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.a_technology, null);
		//进度条
		bulider = new AlertDialog.Builder(getActivity());
		View loadingview = View.inflate(getActivity(), R.layout.onloading, null);
		bulider.setView(loadingview).create();
		infoad = bulider.show();
		// The host activity must be an IndexFragment, since both the title and the request read
		// its fields.
		index = (IndexFragment)getActivity();
		((RelativeLayout)getActivity().findViewById(R.id.ai_mark)).setVisibility(View.GONE);
		p2f_center = (TextView)v.findViewById(R.id.at_center);
		// Type 1 labels the page as exhibitions and 2 as recruitment; other values leave the title
		// unset.
		switch (index.informationtype) {
		case 1:
			p2f_center.setText("展会信息");
			break;
		case 2:
			p2f_center.setText("招聘信息");
			break;
		}
		sf_left = (TextView)v.findViewById(R.id.at_left);
		technologyTitle=(TextView)v.findViewById(R.id.teachnology_title);
		technologyContent=(TextView)v.findViewById(R.id.teachnology_content);
		technologyOther=(TextView)v.findViewById(R.id.teachnology_other);
		new Thread(k2f_run).start();
		sf_left.setOnClickListener(kf_ocl);
		return v;
	}
	private Handler h = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {	
					// The details sit under "response1", while k2f_run only checked the top-level
					// "response" flag. Field names differ by type: exhibitions use exhibitionName,
					// exhibitionContext and createtime, and jobs use jobName, releaseTime and
					// jobContext.
					JSONObject jo1=new JSONObject(data).getJSONObject("response1");
					switch (index.informationtype) {
					case 1:
						title=jo1.getString("exhibitionName");
						content=jo1.getString("exhibitionContext");
						time=jo1.getString("createtime");
						break;
					case 2:
						title=jo1.getString("jobName");
						time=jo1.getString("releaseTime");
						// optString returns an empty string when jobContext is absent, so only
						// this field cannot throw.
						content=jo1.optString("jobContext");
						break;
					}			
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If parsing threw, these fields keep whatever they held before, and the views are
				// set from them anyway.
				technologyOther.setText(time);
				technologyTitle.setText(title);
				technologyContent.setText(content);			
				infoad.dismiss();
				break;
			case 2:
				infoad.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};
	private Runnable k2f_run = new Runnable() { 
    	 public void run() {
    		 data = NetRequest.postRequestExhibition2(index.informationtype, index.exhibitionId);
    		 // Any exception, including a non-JSON reply, sends message 2 so the dialog closes.
    		 try {
				JSONObject jo = new JSONObject(data);
				if(jo.getString("response").equals("true")){
					h.sendEmptyMessage(1);
				}else{
					h.sendEmptyMessage(2);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				h.sendEmptyMessage(2);
			}
    	 }
     };
    private View.OnClickListener kf_ocl = new View.OnClickListener() {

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
