/*
 * Fetches a company's products on a background thread and shows them in an expandable list.
 * onCreate binds an empty list to the adapter and then starts vp2_run. That runnable picks a
 * company id from one of three static fields according to PumpActivity.dataType, posts it, and
 * signals the handler with 1 when the response field is "true" or 2 otherwise. The handler parses
 * the stored response and hands the entries to the adapter. The title's left label closes the
 * activity.
 */
package com.mellabex.pump.index;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mellabex.pump.R;
import com.mellabex.pump.adapter.ProductElvAdapter;
import com.mellabex.pump.more.CollectFm;
import com.mellabex.pump.net.NetRequest;
import com.mellabex.pump.net.ResolvingJSON;
import com.mellabex.pump.util.ElvProduct;
import com.mellabex.pump.util.myPagerView;

import java.util.ArrayList;

import org.json.JSONObject;

public class Pump_vp2 extends Activity{

    ProductElvAdapter elvAdapter;
    ArrayList<ElvProduct> list;
    String data;
    ExpandableListView elv;
    TextView at_left;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.f_pv2);
		 at_left = (TextView)findViewById(R.id.at_left);
		 at_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 list = new ArrayList<ElvProduct>();
		 elvAdapter = new ProductElvAdapter(this, list);
		 elv = (ExpandableListView)findViewById(R.id.pv2_elv);
		 elv.setAdapter(elvAdapter);
		 new Thread(vp2_run).start();
	}
	
	private Runnable vp2_run = new Runnable() {
		
		@Override
		public void run() {
			 // If dataType is not 1, 2 or 3, companyId stays null and is still sent in the
			 // request.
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

			default:
				break;
			}
			 // The response goes into the shared data field before any message is sent, so the
			 // handler parses this same reply.
			 data = NetRequest.postRequestProductelv(companyId);
			 try {
				JSONObject jsonObject = new JSONObject(data);
				 if(jsonObject.getString("response").equals("true")){
					 h.sendEmptyMessage(1);
				 }else{
					 h.sendEmptyMessage(2);
				 }
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};
	
	private Handler h = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Replaces the list field with a freshly parsed list; setCcInfos passes that new
				// list to the adapter before it redraws.
				list = ResolvingJSON.ResolvingJSONforElvProduce(data);
				elvAdapter.setCcInfos(list);
				elvAdapter.notifyDataSetChanged();
				break;
			case 2:
				Log.i("pump vp2 ", "error");
				break;
			default:
				break;
			}
			
			super.handleMessage(msg);
		};
	};

}
