package com.mellabex.pump.more;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellabex.pump.R;
import com.mellabex.pump.adapter.KnowledgeAdapter;
import com.mellabex.pump.index.PumpActivity;
import com.mellabex.pump.net.NetRequest;
import com.mellabex.pump.net.ResolvingJSON;
import com.mellabex.pump.util.Knowledge;

import java.util.ArrayList;

import org.json.JSONObject;

public class CollectFm extends Fragment{

	/**
	 * Static, so it outlives this fragment. It starts as "" and is only set by a row tap, so it
	 * names the company of the last opened row.
	 */
	public static String companyId = "";
	public static String ProductId;
	private TextView p2f_left;
	private TextView p2f_center;
	private ListView p2f_lv;
	private ArrayList<Knowledge> p2f_list;
	private KnowledgeAdapter p2f_adapter;
	/**
	 * Zero-based page index sent to the server. It is incremented by loadMoreDate and reset to 0
	 * after a delete.
	 */
	int page = 0;
	private Button bt;
	private ProgressBar pg;
	private View moreView;
	/**
	 * Shared reply buffer. p2f_run and delete_run both overwrite it, and case 1 of h parses
	 * whatever was written last.
	 */
	private String data;
	AlertDialog infoad;
	AlertDialog.Builder bulider;
	Button delete;
	String id;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.a_collect, null);
		
		bulider = new AlertDialog.Builder(getActivity()) ;  
        View vi = View.inflate(getActivity(), R.layout.onloading, null) ;  
          
        bulider.setView(vi).create() ;  
        infoad = bulider.show() ;
        
		p2f_list = new ArrayList<Knowledge>();
		p2f_adapter = new KnowledgeAdapter(getActivity(), p2f_list);
		p2f_center = (TextView) v.findViewById(R.id.at_center);
		delete = (Button) v.findViewById(R.id.delete);
		p2f_center.setText("我的收藏");
		
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Deletion targets the last tapped row's company, not a row picked here. Before
				// any tap the id is "", and nothing happens.
				if (!companyId.equals("")){
					new Thread(delete_run).start();
				}
			}
		});
		
		new Thread(p2f_run).start();

		p2f_left = (TextView) v.findViewById(R.id.at_left);
		p2f_lv = (ListView) v.findViewById(R.id.ap2_lv);
		moreView = getActivity().getLayoutInflater().inflate(R.layout.bottom, null);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pg.setVisibility(ListView.VISIBLE);
				bt.setVisibility(ListView.GONE);
				loadMoreDate();
			}
		});
		// The footer is added before setAdapter, which older ListView versions require for footers
		// to appear.
		p2f_lv.addFooterView(moreView);
		p2f_lv.setAdapter(p2f_adapter);
		p2f_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position. Rows come before the footer, so it indexes p2f_list
				// directly.
				PumpActivity.dataType = 2;
				PumpActivity.companyType = p2f_list.get(arg2).getVip();
				companyId = p2f_list.get(arg2).getCompanyId();
				ProductId = p2f_list.get(arg2).getProductId();
				Intent i = new Intent() ;
				i.setClass(getActivity(), PumpActivity.class) ;
				startActivity(i);
			}
		});
		p2f_left.setOnClickListener(p2f_ocl);
		return v;
	}
	
	private Runnable delete_run = new Runnable(){
		public void run() {
			// companyId is read when the thread runs, so a tap in between changes which favourite
			// is deleted.
			data = NetRequest.postRequestDeleteCollect(companyId);
			try {
				JSONObject j = new JSONObject(data);
				String result = j.getString("response");
				// Exactly "true" posts 3, which shows a toast and reloads. Any other value, or a
				// parse error, posts 4.
				if (result.equals("true")) {
					h.sendEmptyMessage(3);
				} else {
					h.sendEmptyMessage(4);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				h.sendEmptyMessage(4);
			}
		}
	};  
	
	private void loadMoreDate() {
		// page is incremented before the thread reads it. For example, the first load uses page 0
		// and the first load-more requests page 1.
		page++;
		new Thread(p2f_run).start();
		// The button is restored as soon as the thread starts, not when the reply arrives.
		pg.setVisibility(ListView.GONE);
		bt.setVisibility(ListView.VISIBLE);
	}

	private Handler h = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				// The parsed page is appended to p2f_list, which is handed to the adapter. With 35
				// items, 35 % 20 = 15, so the footer goes. With 40 items, or with 0, the remainder
				// is 0 and the footer stays.
				p2f_list.addAll(ResolvingJSON.ResolvingJSONforKnowledge(data,6));
				// keep the load-more footer only when a full page of 20 came back
				if (p2f_list.size() % 20 != 0)
					p2f_lv.removeFooterView(moreView);
				else
					moreView.setVisibility(RelativeLayout.VISIBLE);
				// The adapter receives the same list object that was just extended.
				p2f_adapter.setCcInfos(p2f_list);
				p2f_adapter.notifyDataSetChanged();
				infoad.dismiss();
				break;
			case 2:
				// On failure the list and footer stay as they were, so the visible page is kept.
				Log.i("collect ","error") ;
				infoad.dismiss();
				break;
			case 3:
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
				// After a delete the list is cleared (shown empty) and fetched again from page 0.
				// Message 1 then fills it with the new reply; none comes when the last one was deleted.
				p2f_list.clear();
				page = 0;
				p2f_adapter.notifyDataSetChanged();
				new Thread(p2f_run).start();
				break;
			case 4:
				Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				break;

			}
			super.handleMessage(msg);
		}

	};

	private Runnable p2f_run = new Runnable() {
		public void run() {

			// page is read on this thread at run time, so it reflects increments made before it
			// started.
			data = NetRequest.postRequestCollect(page);

			try {
				JSONObject j = new JSONObject(data);
				String result = j.getString("response");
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

	private View.OnClickListener p2f_ocl = new View.OnClickListener() {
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
