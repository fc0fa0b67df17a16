/*
 * Shows a paged list of news items in the activity's fi_l container and opens a detail page for
 * the tapped item. Each load runs loadRunnable on a new thread, which posts the current page
 * number, keeps the raw reply in data and signals the handler. The handler, on the UI thread,
 * appends the parsed items to knowledgeList, refreshes the adapter, decides whether the load-more
 * footer stays, and closes the loading dialog. A tapped item passes its id to the activity and its
 * time and name to the static other field before Information2Fm replaces this fragment.
 */
package com.mellabex.pump.information;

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
import com.mellabex.pump.util.AsyncLoadImage;
import com.mellabex.pump.util.Knowledge;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Paged news list. Coming back from the detail page reruns onCreateView, which reloads the list
 * from page 0 and shows the loading dialog again.
 */
public class InformationFm extends Fragment{
	private KnowledgeAdapter knowledgeAdapter;
	private TextView centerTitle;
	private TextView leftTitle;
	private ListView knowledgeListView;
	private String data;
	AsyncLoadImage asyncLoadImage;
	AlertDialog.Builder dialogBuilder;
	AlertDialog loadingDialog;
	
	private ArrayList<Knowledge> knowledgeList;
	View rootView;
	private View moreView;
	private ProgressBar loadMoreProgress;
	private Button loadMoreButton;
	private InformationFragment info;
	/**
	 * Static, so Information2Fm can read it without a reference to this fragment; it holds the
	 * tapped item's time, a tab and its name.
	 */
	public static String other = "";
	/**
	 * Read by the worker thread when it builds the request, so each change has to happen before
	 * that thread starts.
	 */
	int page = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.a_product2, null);
		
		dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setView(View.inflate(getActivity(), R.layout.onloading, null)).create();
		// Only the handler dismisses this. If the request or the parse throws, message 2 does.
		loadingDialog = dialogBuilder.show();
		
		info = (InformationFragment)getActivity();
		RelativeLayout markLayout = (RelativeLayout)getActivity().findViewById(R.id.ai_mark);
		// Makes the banner area visible again after the detail page hid it.
		markLayout.setVisibility(View.VISIBLE);
		
		this.knowledgeList = new ArrayList<Knowledge>();
		this.knowledgeAdapter = new KnowledgeAdapter(getActivity(), knowledgeList);
		
		
		this.centerTitle = (TextView)rootView.findViewById(R.id.at_center);
		this.centerTitle.setText("资讯");
		page = 0;
		new Thread(loadRunnable).start();
		
		this.leftTitle = (TextView)rootView.findViewById(R.id.at_left);
		this.leftTitle.setVisibility(View.GONE);
		
		this.knowledgeListView = (ListView)rootView.findViewById(R.id.ap2_lv);
		
		this.moreView = getActivity().getLayoutInflater().inflate(
				R.layout.bottom, null);
		this.loadMoreProgress = (ProgressBar)this.moreView.findViewById(R.id.pg);
		this.loadMoreButton = (Button)moreView.findViewById(R.id.bt_load);
		// The footer button swaps itself for a progress bar and asks for the next page.
		this.loadMoreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadMoreProgress.setVisibility(View.VISIBLE);
				loadMoreButton.setVisibility(View.GONE);
				loadMoreDate();
			}
		});
		
		// The footer is added before setAdapter, which older Android versions require.
		this.knowledgeListView.addFooterView(moreView);
		this.knowledgeListView.setAdapter(knowledgeAdapter);
		
        //打开所点资讯的详情页
        this.knowledgeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
            		long arg3) {
// arg2 is the row position, which equals the list index because the list has no header view.
info.infoid = knowledgeList.get(arg2).getId();
other = knowledgeList.get(arg2).getTime()+"\t"+knowledgeList.get(arg2).getName();
Information2Fm i2f = new Information2Fm();
FragmentManager fm = getFragmentManager();
FragmentTransaction ft = fm.beginTransaction();
ft.replace(R.id.fi_l, i2f);
// Back returns here by popping this entry, and that rebuilds the view from page 0.
ft.addToBackStack(null);
ft.commit();

            }

        });
		
		return rootView;
	}

	private void loadMoreDate(){
		// The page moves up before the thread starts, so the worker sends the new number: after
		// one tap it asks for page 1.
		page +=1;
		new Thread(loadRunnable).start();
		// The button comes back at once, without waiting for the reply.
		this.loadMoreButton.setVisibility(View.VISIBLE);
		this.loadMoreProgress.setVisibility(View.GONE);
		
	}
	private Runnable loadRunnable = new Runnable() {
		
		@Override
		public void run() {
			data = NetRequest.postRequestInfo(page);
			JSONObject jsonobject;
			try {
				jsonobject = new JSONObject(data);
				
				if(jsonobject.getString("response").equals("true")){
					
					messageHandler.sendEmptyMessage(1);
				}else{
					messageHandler.sendEmptyMessage(2);
				}	
			} catch (Exception e) {
				e.printStackTrace();
				messageHandler.sendEmptyMessage(2);
			} 

		}
	};
    private Handler messageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
				//更新列表内容
				knowledgeList.addAll(ResolvingJSON.ResolvingJSONforKnowledge(data, 10));
				// The footer stays only when the total is a multiple of 20: 20 items keep it, 25
				// remove it, and once removed it returns only when the view is rebuilt.
				if(knowledgeList.size()%20 != 0){
					knowledgeListView.removeFooterView(moreView);
				}else {
					moreView.setVisibility(View.VISIBLE);
				}
				knowledgeAdapter.setCcInfos(knowledgeList);
				knowledgeAdapter.notifyDataSetChanged();
				moreView.setVisibility(View.VISIBLE);
				loadingDialog.dismiss();
				break;
			case 2:
				loadingDialog.dismiss();
				Log.i("information ", "error");
				break;
			}
			super.handleMessage(msg);
		}
    	
    };


}
