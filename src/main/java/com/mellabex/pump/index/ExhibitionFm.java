/*
 * Fragment listing exhibition or recruitment entries for the host's informationtype, with a "load
 * more" footer and a top image banner. p2f_run fetches one page into the shared field data and
 * posts message 1 or 2 to h. Message 1 parses data with type code 8 or 9 and appends the entries
 * to p2f_list. The footer button increments page and reruns p2f_run. Tapping a row stores its id
 * in the host and replaces this fragment with Exhibition2Fm. Message 3, which vp_run posts, makes
 * initVp build the banner from data. A timer thread started there sends message 4 every 6 seconds
 * to advance the banner.
 */
package com.mellabex.pump.index;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellabex.pump.R;
import com.mellabex.pump.adapter.KnowledgeAdapter;
import com.mellabex.pump.net.NetRequest;
import com.mellabex.pump.net.ResolvingJSON;
import com.mellabex.pump.util.AsyncLoadImage;
import com.mellabex.pump.util.Knowledge;
import com.mellabex.pump.util.VpImage;
import com.mellabex.pump.util.myPagerView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ExhibitionFm extends Fragment{

	View v;
	private IndexFragment index;
	private String data;
	private TextView p2f_left, p2f_center;
	private ListView p2f_lv;
	private KnowledgeAdapter p2f_adapter;
	private ArrayList<Knowledge> p2f_list;
	int page = 0;
	private View moreView;
	ViewPager pa_vp;
	ArrayList<VpImage> vp;
	ArrayList<View> pageViews;
	private ArrayList<ImageView> image;
	private Button bt;
	private ProgressBar pg;
	AlertDialog.Builder bulider;
	AlertDialog infoad;
	AsyncLoadImage asyncLoadImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Shows the host's ai_mark area, which Exhibition2Fm hides when it takes over.
		v = inflater.inflate(R.layout.a_product2, null);
		((RelativeLayout)getActivity().findViewById(R.id.ai_mark)).setVisibility(View.VISIBLE);
		//进度条
		bulider = new AlertDialog.Builder(getActivity());
		View loadingview = View.inflate(getActivity(), R.layout.onloading, null);
		bulider.setView(loadingview).create();
		infoad = bulider.show();
		index = (IndexFragment)getActivity();
		p2f_list = new ArrayList<Knowledge>();
		p2f_adapter = new KnowledgeAdapter(getActivity(), p2f_list);
		p2f_center = (TextView)v.findViewById(R.id.at_center);
		switch (index.informationtype) {
		case 1:
			p2f_center.setText("展会信息");
			break;
		case 2:
			p2f_center.setText("招聘信息");
			break;
		}
		// Resets paging so a recreated view starts again from the first page.
		page = 0;
		new Thread(p2f_run).start();
		p2f_left = (TextView)v.findViewById(R.id.at_left);
		p2f_lv = (ListView)v.findViewById(R.id.ap2_lv);
		// The footer holds both the load button and the progress bar, and the two are swapped
		// while loading.
		moreView = getActivity().getLayoutInflater().inflate(R.layout.bottom, null);
		pg = (ProgressBar)moreView.findViewById(R.id.pg); 
        bt = (Button)moreView.findViewById(R.id.bt_load);
        bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				loadMoreDate();
			}
		});
        p2f_lv.addFooterView(moreView);
		p2f_lv.setAdapter(p2f_adapter);
		p2f_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row index is used directly as the list index, which works because the footer
				// comes after the data rows.
				index.exhibitionId = p2f_list.get(arg2).getId();
				Exhibition2Fm e2f = new Exhibition2Fm();
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.fi_l, e2f);
				ft.addToBackStack(null);
				ft.commit();
			}
		});
		p2f_left.setOnClickListener(p2f_ocl);	

		return v;
	}
	/**
	 * Builds the banner from the JSON in data. One dot ImageView is added per entry in pageViews,
	 * as left after the host's setImg call, and the dots live in the activity's l_bottom layout.
	 */
	private void initVp() {
		pa_vp = (ViewPager)getActivity().findViewById(R.id.ab_vp);
		image = new ArrayList<ImageView>();
		pageViews = new ArrayList<View>();
		vp = new ArrayList<VpImage>();		
		image.clear();
		pageViews.clear();
		vp.clear();
		vp = ResolvingJSON.ResolvingJSONforViewpager(data);
		index.setImg(vp, pageViews);
		LinearLayout l_bottom = (LinearLayout)getActivity().findViewById(R.id.l_bottom);
		l_bottom.removeAllViews();
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView iv = new ImageView(getActivity());
			iv.setBackgroundResource(R.drawable.index_mark2);
			l_bottom.addView(iv);
			image.add(iv);
		}
		// Highlights the first dot to match setCurrentItem(0) below.
		image.get(0).setBackgroundResource(R.drawable.index_mark1);		
		pa_vp.setAdapter(new myPagerView(getActivity(), pageViews, vp));
		pa_vp.setCurrentItem(0);
		// Endless loop: every 6 seconds it posts message 4, and the handler moves the pager
		// forward by one.
		new Thread(){
	        public void run() {
	              while (true) {
	                   try {
	                        Thread.sleep(6000);
	                   } catch (InterruptedException e) {
	                        e.printStackTrace();
	                   }
	                   h.sendEmptyMessage(4);
	              }
	        }

		}.start();
		pa_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {				
				// Maps the page position onto a dot index, e.g. with 3 pages position 4 gives dot
				// 1, so only that dot gets index_mark1.
				int i = position%pageViews.size();
				for (int j = 0; j < image.size(); j++) {
					if(j==i){ 
						image.get(j).setBackgroundResource(R.drawable.index_mark1);
					}else {
						image.get(j).setBackgroundResource(R.drawable.index_mark2);
					}
				}			
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	private Handler h = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Code 8 parses exhibition entries and 9 parses job entries; any other type adds
				// nothing.
				switch (index.informationtype) {
				case 1:
					p2f_list.addAll(ResolvingJSON.ResolvingJSONforKnowledge(data, 8));
					break;
				case 2:
					p2f_list.addAll(ResolvingJSON.ResolvingJSONforKnowledge(data, 9));
					break;
				}
				// A size that is not a multiple of 20 means the last page came back short, so the
				// footer is removed. For example, 40 items keeps the footer while 47 drops it.
				if(p2f_list.size()%20!=0){ 
					p2f_lv.removeFooterView(moreView); 				
				}else{
					moreView.setVisibility(View.VISIBLE);
				}
				p2f_adapter.setCcInfos(p2f_list);
				p2f_adapter.notifyDataSetChanged();
				infoad.dismiss();
				break;
			case 2:
				infoad.dismiss();
				Log.i("exhibition ", "error");
				break;
			case 3:
				initVp();
				break;
			case 4:	
				// Advances to the next banner page each time the timer fires.
				int num = pa_vp.getCurrentItem();
		        num++;
		        pa_vp.setCurrentItem(num);
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Fetches banner data for code 1 and posts message 3 to build the pager. A failure JSON sends
	 * message 2, but an exception sends nothing.
	 */
	private Runnable vp_run = new Runnable() {		
		@Override
		public void run() {
			data = NetRequest.postRequestViewpager(1);
			try {
				JSONObject jo = new JSONObject(data);
				if(jo.getString("response").equals("true")){
					h.sendEmptyMessage(3);
				}else{
					h.sendEmptyMessage(2);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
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
	 /**
	  * Increments page and starts the fetch. The progress bar is hidden again right away, not when
	  * the data arrives.
	  */
	 private void loadMoreDate(){
	    	page++;
			new Thread(p2f_run).start();
			pg.setVisibility(View.GONE);
			bt.setVisibility(View.VISIBLE);
	    }
	 private Runnable p2f_run = new Runnable() { 
    	 public void run() {
    		 // Writes the reply into the shared field data, which the handler later reads for
    		 // message 1.
    		 data = NetRequest.postRequestInformation(index.informationtype, page);
    		 try {
					JSONObject jo = new JSONObject(data);
					// Only the string "true" leads to message 1. Any other value, or a parse
					// failure, sends message 2.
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
}
