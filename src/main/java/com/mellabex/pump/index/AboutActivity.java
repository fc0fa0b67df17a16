/*
 * Activity that shows a company introduction fetched from the network. While a loading dialog is
 * shown, onCreate starts af_run on a worker thread. af_run picks the company id based on
 * PumpActivity.dataType, requests the text and stores it in result. It then posts message 1 (show
 * text) or 2 (failure) to h, which updates the view and closes the dialog on the thread that owns
 * h.
 */
package com.mellabex.pump.index;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mellabex.pump.R;
import com.mellabex.pump.more.CollectFm;
import com.mellabex.pump.net.NetRequest;
import com.mellabex.pump.util.myPagerView;

import org.json.JSONObject;

public class AboutActivity extends Activity {

	private TextView af_left, af_center, tvabout;
	AlertDialog.Builder bulider;
	AlertDialog infoad;
	private String data;
	String result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_about);
		bulider = new AlertDialog.Builder(this);
		View loadingview = View.inflate(AboutActivity.this, R.layout.onloading, null);
		bulider.setView(loadingview).create();
		infoad = bulider.show();
		af_left = (TextView)findViewById(R.id.at_left);
		new Thread(af_run).start();
		af_center = (TextView)findViewById(R.id.at_center);
		af_center.setText("公司简介");
		af_left.setOnClickListener(af_ocl);
		tvabout=(TextView)findViewById(R.id.tvabout);
	}
	
	private View.OnClickListener af_ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.at_left:
				AboutActivity.this.finish();
				break;
			}
		}
	};
	
	/**
	 * Handler bound to the looper of the thread that builds the activity. It runs after onCreate
	 * has returned, so tvabout is already assigned when message 1 shows result.
	 */
	Handler h = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tvabout.setText(result);
				infoad.dismiss();
				break;
			case 2:
				infoad.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	Runnable af_run = new Runnable(){
		@Override
		public void run() {
			result="";
			String companyId="";
			// The screen that opened this page is read from dataType: 1, 2 or 3 takes the id from
			// that screen's static field. Any other value leaves companyId as the empty string.
			switch (PumpActivity.dataType) {
			case 1:
				companyId=IndexFragment.companyId;
				break;
			case 2:
				companyId=CollectFm.companyId;
				break;
			case 3:
				companyId=myPagerView.companyId;
				break;
			}
			data = NetRequest.postRequestAbout(companyId);
			try {
				JSONObject jo = new JSONObject(data).getJSONObject("response");
				result=jo.getString("companyIntroduce");
				// The server's text "error" is treated as a failure, so only the dialog is closed.
				if(!result.equals("error")){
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
	
}
