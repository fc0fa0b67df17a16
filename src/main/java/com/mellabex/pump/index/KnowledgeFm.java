/*
 * Shows a paged list of technical articles for the category stored on the hosting activity, and
 * opens Knowledge2Fm for a tapped item. onCreateView resets page to 0, starts kf_run and sets up a
 * list with a load-more footer. kf_run fetches the page held in page, saves the reply in data and
 * posts 1 or 2 to h. On 1, the handler appends the parsed items to kf_list and uses the item count
 * to decide whether the footer stays. The footer button raises page and runs kf_run again, so
 * pages accumulate in kf_list.
 */
package com.mellabex.pump.index;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

import com.mellabex.pump.R;
import com.mellabex.pump.adapter.KnowledgeAdapter;
import com.mellabex.pump.net.NetRequest;
import com.mellabex.pump.net.ResolvingJSON;
import com.mellabex.pump.util.Knowledge;

import java.util.ArrayList;

import org.json.JSONObject;

public class KnowledgeFm extends Fragment {
	private ListView kf_lv;
	private KnowledgeAdapter kf_adapter;

	/**
	 * Grows across page loads and is emptied only by being recreated in onCreateView.
	 */
	private ArrayList<Knowledge> kf_list;
	private TextView sf_center, sf_left;
	 private String data; 
	 View v;
	private View moreView;
	private Button bt;
	AlertDialog.Builder bulider;
	AlertDialog infoad;
	private ProgressBar pg;
	/**
	 * Zero-based page index sent to the server; kf_run reads it on its worker thread.
	 */
	int page = 0;
	private IndexFragment index;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.a_product2, null);
		bulider = new AlertDialog.Builder(getActivity());
		View v_load = View.inflate(getActivity(), R.layout.onloading, null);
		bulider.setView(v_load).create();
		infoad = bulider.show();
		RelativeLayout aiMark = (RelativeLayout) getActivity().findViewById(R.id.ai_mark);
		aiMark.setVisibility(View.VISIBLE);
		index= (IndexFragment) getActivity();
		kf_list = new ArrayList<Knowledge>();
		sf_center = (TextView) v.findViewById(R.id.at_center);
		switch (index.technology) {
		case 1:
			sf_center.setText("基本知识");
			break;
		case 2:
			sf_center.setText("阀门标准");
			break;
		case 3:
			sf_center.setText("选型设计");
			break;
		case 4:
			sf_center.setText("技术文章");
			break;
		case 5:
			sf_center.setText("安装维护");
			break;
		default:
			break;
		}
		// The reset matters because returning from Knowledge2Fm recreates the view along with an
		// empty kf_list, so fetching restarts from the first page.
		page = 0;
		new Thread(kf_run).start();
		
		kf_adapter = new KnowledgeAdapter(getActivity(), kf_list);
		sf_left = (TextView) v.findViewById(R.id.at_left);
		kf_lv = (ListView) v.findViewById(R.id.ap2_lv);
		moreView = getActivity().getLayoutInflater().inflate(R.layout.bottom, null);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				loadMoreDate();
			}
		});
		// The footer is added before setAdapter; the list positions of article rows still equal
		// their kf_list indexes.
		kf_lv.addFooterView(moreView);

		
		
		kf_lv.setAdapter(kf_adapter);
		kf_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the tapped article id on the activity for Knowledge2Fm to read, then
				// swaps that fragment into fi_l with a back-stack entry so Back returns here.
				index.technologyid=kf_list.get(position).getId();
				Knowledge2Fm k2f = new Knowledge2Fm();
				FragmentManager fm=getFragmentManager();
				FragmentTransaction ft=fm.beginTransaction();
				ft.replace(R.id.fi_l, k2f);
				ft.addToBackStack(null);
				ft.commit();
				
			}
		});
		sf_left.setOnClickListener(kf_ocl);
		return v;
	}

	private Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				
	
				// The latest page is appended to kf_list, which is handed to the adapter through
				// setCcInfos.
				kf_list.addAll(ResolvingJSON.ResolvingJSONforKnowledge(data,index.technology));

				// a full page of 20 means more may follow, so keep the load-more footer
				if (kf_list.size() % 20 != 0) {
					// For example, a second page bringing the total to 40 keeps the footer, while
					// a total of 33 removes it, and nothing adds it back.
					kf_lv.removeFooterView(moreView);
				} else {
					moreView.setVisibility(View.VISIBLE);
				}
				// The adapter gets the same list object each time, so it sees the appended items.
				kf_adapter.setCcInfos(kf_list);
				kf_adapter.notifyDataSetChanged();
	
				infoad.dismiss();
				break;
			case 2:   //加载失败
				infoad.dismiss();
				Log.i("knowledge ", "error");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private View.OnClickListener kf_ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.at_left:
				getActivity().onBackPressed();
				break;
			default:
				break;
			}

		}
	};

	private Runnable kf_run = new Runnable() {

		@Override
		public void run() {
			// Uses the value of page current when the thread runs; loadMoreDate raises it before
			// starting the thread.
			String result = NetRequest.postRequestTechnology(index.technology,page);
		     data = result;
			JSONObject jb;
			try {
				jb = new JSONObject(result);
				String response=jb.getString("response");
				if(response.equals("true")){
				h.sendEmptyMessage(1);
				}else{
					h.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				h.sendEmptyMessage(2);
			}

		}

	};
	/**
	 * Requests the next page by incrementing page and rerunning kf_run; the new items arrive
	 * through message 1 and are appended.
	 */
	private void loadMoreDate() {
		page++;
		new Thread(kf_run).start();
		pg.setVisibility(View.GONE);
		bt.setVisibility(View.VISIBLE);

	}

}
