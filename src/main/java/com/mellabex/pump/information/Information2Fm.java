/*
 * Shows the detail page of one news item that the list page picked, with its title, body and a
 * time-and-name line. onCreateView reads the item id from the host activity and the time-and-name
 * text from InformationFm's static field, then starts a worker thread that posts the id to the
 * server. The worker stores the raw reply in the data field and signals the handler, which parses
 * that same string again on the UI thread and fills the two text views.
 */
package com.mellabex.pump.information;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellabex.pump.R;
import com.mellabex.pump.net.NetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class Information2Fm extends Fragment{
	private TextView backButton;
	private TextView centerTitle;
	private TextView technologyTitle;
	private TextView technologyContent;
	private TextView technologyOther;
	private String title;
	private String content;
	private String data;
	private InformationFragment info;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.a_technology, null);
		// The host must be InformationFragment, because infoid is read from it; any other activity
		// makes this cast throw.
		info = (InformationFragment)getActivity();
		this.centerTitle = (TextView)v.findViewById(R.id.at_center);
		this.centerTitle.setText("资讯");
		// ai_mark belongs to the activity's layout, not to this fragment, so it is found through
		// getActivity(); InformationFm makes it visible again when its view is rebuilt.
		RelativeLayout markLayout = (RelativeLayout)getActivity().findViewById(R.id.ai_mark);
		markLayout.setVisibility(View.GONE);
		this.backButton = (TextView)v.findViewById(R.id.at_left);
		
		
		this.technologyTitle = (TextView)v.findViewById(R.id.teachnology_title);
		this.technologyContent = (TextView)v.findViewById(R.id.teachnology_content);
		this.technologyOther = (TextView)v.findViewById(R.id.teachnology_other);
		// InformationFm sets this static text in its item click, before this fragment is created.
		this.technologyOther.setText(InformationFm.other);
		
		
		new Thread(infoRunnable).start();
		
		this.backButton.setOnClickListener(backClickListener);
		return v;
		
		
	}

	private Runnable infoRunnable = new Runnable() {
		
		@Override
		public void run() {
			// The reply is kept in a field so the handler can read it; a failed request or parse
			// is only printed and posts no message.
			data = NetRequest.postRequestInfo2(info.infoid);
			JSONObject response;
			try {
				response = new JSONObject(data);
				
				if(response.getString("response").equals("true")){
					
					messageHandler.sendEmptyMessage(1);
				}else{
					messageHandler.sendEmptyMessage(2);
				}	
			} catch (Exception e) {
				e.printStackTrace();
			} 

		}
	};
    /**
     * Built with the fragment on the UI thread (in InformationFm's click), so handleMessage runs
     * where views may be touched.
     */
    private Handler messageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					JSONObject jsonobject,response1;

					try {
						jsonobject = new JSONObject(data);
						response1 = jsonobject.getJSONObject("response1");
						title = response1.getString("focusTitle");
						content = response1.getString("focusContext");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// If parsing threw, title and content keep their earlier values, which are
					// null on a first load.
					technologyTitle.setText(title);
					technologyContent.setText(content);
					
					break;
				case 2:
					Log.i("information ", "error");
					break;
			}
			super.handleMessage(msg);
		}
    	
    };
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.at_left:
					// Pops the transaction InformationFm added to the back stack, which returns to
					// the list.
					getActivity().onBackPressed();
					break;
			}
		}
	}; 
}
