/*
 * Shows a company's contact card and offers call, text, map, about, recruiting and favourite
 * actions. onCreate starts vp_run on a worker thread. It takes the company id from a static field
 * chosen by PumpActivity.dataType and posts a request. The handler h, created on the main thread,
 * then fills the text views from the stored reply. Tapping at_right runs collect_run, which asks
 * the server to add the company to favourites and reports the result through messages 4 or 5.
 */
package com.mellabex.pump.index;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mellabex.pump.R;
import com.mellabex.pump.more.CollectFm;
import com.mellabex.pump.net.NetRequest;
import com.mellabex.pump.util.myPagerView;

import org.json.JSONException;
import org.json.JSONObject;

/**公司简介页*/
public class Pump_vp1 extends Activity {

	private TextView pv1_left,top_right;
	private Button pv1_complete,pv1_contact,btninvite,
			btnintroduce,btntellphone,btnphone,btnmsg;
	private TextView tvcompanyName, tvintroduce, tvUser;
	/**
	 * Raw reply from vp_run. It is written on the worker thread and read by the handler only after
	 * message 1.
	 */
	private String data;
	String user = "";
	private String phone = "", tellphone = "", companyName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_pump3);
		// Starting the thread before init is fine because h runs on the main looper. Its messages
		// are handled only after onCreate returns, so the views are bound by then.
		new Thread(vp_run).start();
		init();
	}

	private void init() {
		pv1_left = (TextView) this.findViewById(R.id.at_left);
		top_right = (TextView) this.findViewById(R.id.at_right);
		// dataType 2 hides the favourite button, which is why collect_run has no case for 2.
		switch (PumpActivity.dataType) {
		case 2:
			top_right.setVisibility(View.GONE);
			break;
		}
		
		pv1_complete = (Button) this.findViewById(R.id.p3_complete);
		pv1_contact = (Button) this.findViewById(R.id.p3_btncontact);
		btntellphone = (Button) this.findViewById(R.id.p3_phone);
		btnphone = (Button) this.findViewById(R.id.btnmobilephone);
		btnmsg = (Button) this.findViewById(R.id.btnmsg);
		// for introduce
		tvcompanyName = (TextView) this.findViewById(R.id.tvcompanyname);
		tvintroduce = (TextView) this.findViewById(R.id.tvintroduce);
		tvUser = (TextView) this.findViewById(R.id.tvuser);
		btnintroduce = (Button) this.findViewById(R.id.p3_btnintroduce);
		btninvite = (Button) this.findViewById(R.id.p3_btnrecruit);
		pv1_left.setOnClickListener(pv1_ocl);
		btninvite.setOnClickListener(pv1_ocl);
		btnintroduce.setOnClickListener(pv1_ocl);
		btntellphone.setOnClickListener(pv1_ocl);
		btnphone.setOnClickListener(pv1_ocl);
		btnmsg.setOnClickListener(pv1_ocl);
		pv1_complete.setOnClickListener(pv1_ocl);
		pv1_contact.setOnClickListener(pv1_ocl);
		top_right.setOnClickListener(pv1_ocl);
	}
	
	
	private View.OnClickListener pv1_ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.at_left:
				Pump_vp1.this.finish();
				break;
			case R.id.at_right:
				new Thread(collect_run).start();
				break;
			case R.id.p3_complete:
				Intent intent = new Intent();
				intent.setClass(Pump_vp1.this, Pump_vp2.class);
				startActivity(intent);
				break;
			case R.id.p3_btncontact:
				Intent i = new Intent();
				i.setClass(Pump_vp1.this, MapDemo.class);
				startActivity(i);
				break;
			case R.id.p3_btnintroduce:
				Intent about = new Intent();
				about.setClass(Pump_vp1.this, AboutActivity.class);
				startActivity(about);
				break;
			case R.id.p3_btnrecruit:
				Intent invite = new Intent();
				invite.setClass(Pump_vp1.this, InviteActivity.class);
				startActivity(invite);
				break;
			// ACTION_CALL dials the number directly. Until message 1 has been handled, tellphone
			// is still empty.
			case R.id.p3_phone:
				Intent tell = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + tellphone));
				startActivity(tell);
				break;
			case R.id.btnmobilephone:
				Intent call = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phone));
				startActivity(call);
				break;
			case R.id.btnmsg:
				// Opens a messaging app addressed to the mobile number taken from companyTel.
				Uri uri = Uri.parse("smsto:"+phone);  
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);  
				startActivity(it);  
				break;
			}

		}
	};

	private Runnable vp_run = new Runnable() {

		@Override
		public void run() {
			String companyId = null;
			// dataType 1, 2 and 3 take the id from IndexFragment, CollectFm and myPagerView in
			// turn; any other value leaves it null.
			switch (PumpActivity.dataType) {
			case 1:
				companyId = IndexFragment.companyId;
				break;
			case 2:
				companyId = CollectFm.companyId;
				break;
			case 3:
				companyId = myPagerView.companyId;
				break;
			}
			data = NetRequest.postRequestPump_vp1(companyId);
			// A reply whose response is not "true" sends message 2. A parse failure sends nothing,
			// so the card stays blank.
			try {
				if (new JSONObject(data).getString("response").equals("true"))
					h.sendEmptyMessage(1);
				else
					h.sendEmptyMessage(2);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private Runnable collect_run = new Runnable() {

		@Override
		public void run() {
			// Starts as "", so the request is still sent when dataType matches neither case.
			String companyId = "";
			switch (PumpActivity.dataType) {
			case 1:
				companyId = IndexFragment.companyId;
				break;
			case 3:
				companyId = myPagerView.companyId;
				break;
			}
			String reply = NetRequest.postRequestaddCoolect(companyId);
			try {
				if (new JSONObject(reply).getString("response").equals("true"))
					h.sendEmptyMessage(4);
				else
					h.sendEmptyMessage(5);

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including an unparsable reply, shows the same failure toast as a
				// "false" answer.
				h.sendEmptyMessage(5);
			}
		}
	};
	Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// Parses the stored reply again. The details sit under response1, and
					// optString gives "" for a missing key, so absent fields show as empty text.
					JSONObject jo = new JSONObject(data)
							.getJSONObject("response1");
					companyName = jo.optString("companyName");
					tellphone = jo.optString("landline");
					phone = jo.optString("companyTel");
					String fax = jo.optString("companyFax");
					String url = jo.optString("companyUrl");
					user = jo.optString("companyUser");
					tvcompanyName.setText(companyName);
					tvUser.setText("业务联系人:" + user);
					tvintroduce.setText("手机:" + phone + "\n电话:" + tellphone
							+ "\n传真:" + fax + "\n公司网站:" + url);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				Log.i("pump vp1 ", "error");
				break;
			case 4:
				 Toast.makeText(Pump_vp1.this,
						 "添加收藏成功", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				 Toast.makeText(Pump_vp1.this,
						 "添加收藏失败,已经添加或服务器未响应", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}

	};
}
