/*
 * Alternative first pager page, used when companyType is 1. It shows the same contact card as
 * Pump_vp1 from the same request, with call, text, favourite, back and ap_vip actions. vp_run,
 * started in onCreate, loads the company using an id chosen through PumpActivity.dataType. It then
 * hands off to the main-thread handler h, which fills the views. collect_run adds a favourite and
 * reports through messages 4 and 5. ap_vip moves the parent pager in code, since that pager
 * ignores swipes.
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

public class Pump_vp12 extends Activity {
	private Button btntellphone, btnphone, btnmsg;
	private TextView tvcompanyName, tvintroduce, tvUser;
	Button pv2_vip;
	String data;
	TextView at_left,top_right;
	/**
	 * Filled only when handler message 1 arrives; until then the call and text buttons use empty
	 * strings.
	 */
	private String phone = "", tellphone = "", companyName = "", user = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_2pump3);
		new Thread(vp_run).start();
		init();
	}

	private void init() {
		pv2_vip = (Button) this.findViewById(R.id.ap_vip);
		pv2_vip.setOnClickListener(pv12_ocl);
		btntellphone = (Button) this.findViewById(R.id.p3_phone);
		btnphone = (Button) this.findViewById(R.id.btnmobilephone);
		btnmsg = (Button) this.findViewById(R.id.btnmsg);
		tvcompanyName = (TextView) this.findViewById(R.id.tvcompanyname);
		tvintroduce = (TextView) this.findViewById(R.id.tvintroduce);
		tvUser = (TextView) this.findViewById(R.id.tvuser);
		at_left = (TextView) this.findViewById(R.id.at_left);
		top_right = (TextView) this.findViewById(R.id.at_right);
		// Hiding at_right for dataType 2 means collect_run, which has no id source for that type,
		// cannot be reached from this page.
		switch (PumpActivity.dataType) {
		case 2:
			top_right.setVisibility(View.GONE);
			break;
		}
		top_right.setOnClickListener(pv12_ocl);
		at_left.setOnClickListener(pv12_ocl);
		btntellphone.setOnClickListener(pv12_ocl);
		btnphone.setOnClickListener(pv12_ocl);
		btnmsg.setOnClickListener(pv12_ocl);
		
	}
	
	
	
	private View.OnClickListener pv12_ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.at_left:
				Pump_vp12.this.finish();

				break;
			case R.id.at_right:
				new Thread(collect_run).start();
				break;
			case R.id.ap_vip:
				// Index 1 is the Pump_vp3 page, because PumpActivity puts only two views in its
				// pager. The static field points at the pager of the latest PumpActivity.
				PumpActivity.pa_vp.setCurrentItem(1);

				break;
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
				Uri uri = Uri.parse("smsto:" + phone);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(it);
				break;

			}

		}
	};

	private Runnable collect_run = new Runnable() {

		@Override
		public void run() {
			String companyId = "";
			// dataType 1 reads IndexFragment's id and 3 reads myPagerView's; for any other value
			// the empty string is sent.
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
				// A thrown exception, including an unparsable reply, is reported with the same
				// toast as a "false" answer.
				h.sendEmptyMessage(5);
			}
		}
	};

	Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages 1 and 2 come from vp_run, and 4 and 5 come from collect_run.
			switch (msg.what) {
			case 1:
				try {
					// The contact fields sit under response1. optString returns "" for a missing
					// key, so absent details show as blank text instead of throwing.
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
				Log.i("pump vp12 ", "error");
				break;
			case 4:
				Toast.makeText(Pump_vp12.this, "添加收藏成功", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(Pump_vp12.this, "添加收藏失败,已经添加或服务器未响", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}

	};

	private Runnable vp_run = new Runnable() {

		@Override
		public void run() {
			String companyId = null;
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
			try {
				// A response other than "true" sends message 2, which only logs. An exception only
				// prints its trace and sends no message.
				if (new JSONObject(data).getString("response").equals("true"))
					h.sendEmptyMessage(1);
				else
					h.sendEmptyMessage(2);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
