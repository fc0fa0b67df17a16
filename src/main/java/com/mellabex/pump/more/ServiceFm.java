/*
 * Shows a paged list of service entries fetched from the server, with a footer button that asks
 * for the next page. onCreateView shows a loading dialog, casts the host activity to MoreFragment
 * and titles the screen from its ServiceType, then starts loadRunnable on a new thread for page 0.
 * The runnable stores the raw reply in data and posts 1 or 2 to messageHandler, which parses data
 * on the main thread, appends the entries and decides whether the footer stays. Tapping an entry
 * stores its id on the host activity and swaps in Service2Fm.
 */
package com.mellabex.pump.more;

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

public class ServiceFm extends Fragment {
	/**
	 * Zero-based page index sent with each request; it is reset to 0 on each view creation and
	 * advanced only by loadMoreDate.
	 */
	int page = 0;
	/**
	 * Written by the loader thread before it posts message 1, then read by messageHandler.
	 */
	private String data;// 网络取来的数据
	View rootView;// 根
	AsyncLoadImage asyncLoadImage;//图片加载类
	private MoreFragment more;//更多Fragment
	private ListView knowledgeListView;//列表
	private ProgressBar loadMoreProgress;
	private View loadMoreView;
	private Button loadMoreButton;// 上拉加载更多
	private ArrayList<Knowledge> knowledgeList;// 服务项列表
	private KnowledgeAdapter knowledgeAdapter;// 服务项适配器
	private TextView centerTitleView;// 标题

	// 对话框
	AlertDialog.Builder dialogBuilder;
	AlertDialog loadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.a_product2, null);
		//设置Dialog
		dialogBuilder = new AlertDialog.Builder(getActivity());
		View loadingView = View.inflate(getActivity(), R.layout.onloading, null);
		dialogBuilder.setView(loadingView).create();
		// show() builds and displays a dialog from the builder; messageHandler dismisses this
		// instance on both outcomes.
		loadingDialog = dialogBuilder.show();
		//进度
		((RelativeLayout) getActivity().findViewById(R.id.ai_mark)).setVisibility(View.VISIBLE);
		// 更多
		more = (MoreFragment) getActivity();
		//服务项集合
		knowledgeList = new ArrayList<Knowledge>();
		//服务项适配器
		knowledgeAdapter = new KnowledgeAdapter(getActivity(), knowledgeList);
		//标题
		centerTitleView = (TextView) rootView.findViewById(R.id.at_center);
		//辨别服务项
		switch (more.ServiceType) {
		case 1:// 服务项目
			centerTitleView.setText("服务项目");
			break;
		case 2:// 便民服务
			centerTitleView.setText("便民服务");
			break;
		// Any other ServiceType keeps the title the layout sets, and messageHandler then appends
		// nothing.
		default:
			break;
		}
		//开始加载数据线程
		page = 0;
		// The thread starts before the list and footer are bound, but its result only reaches them
		// through messageHandler on the main thread, which cannot run until onCreateView has
		// returned.
		new Thread(loadRunnable).start();
		//绑定backKey
		leftBackView = (TextView) rootView.findViewById(R.id.at_left);
		//列表绑定
		knowledgeListView = (ListView) rootView.findViewById(R.id.ap2_lv);
		//更多绑定
		loadMoreView = getActivity().getLayoutInflater().inflate(
				R.layout.bottom, null);
		loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.pg);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.bt_load);
		//载入更多数据
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner replaces the button while the next page is requested.
				loadMoreProgress.setVisibility(View.VISIBLE);
				loadMoreButton.setVisibility(View.GONE);
				loadMoreDate();
			}
		});
		knowledgeListView.addFooterView(loadMoreView, null, false);// 添加更多按钮 (not an item: a tap beside the button opens nothing)
		knowledgeListView.setAdapter(knowledgeAdapter);
		knowledgeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer comes after all entries, so position matches the index in
				// knowledgeList.
				more.infoid = knowledgeList.get(position).getId();
				Service2Fm s2f = new Service2Fm();
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.fm_l, s2f);
				// The back stack entry lets back return to this list.
				ft.addToBackStack(null);
				ft.commit();
			}
		});
		// 绑定回退
		leftBackView.setOnClickListener(backClickListener);
		return rootView;
	}

	/** *******************对部件等操作************ */
	private TextView leftBackView;// 返回

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the at_left view is handled, so attaching this listener elsewhere does nothing.
			switch (v.getId()) {
			case R.id.at_left:
				getActivity().onBackPressed();
				break;
			default:
				break;
			}
		}
	};

	/** ***********************Handler************************** */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 means the reply's response field was "true".
			case 1:
				// 服务项
				switch (more.ServiceType) {
				case 1:// 服务项目
					// The parser receives 11 for type 1 and 12 for type 2.
					knowledgeList.addAll(ResolvingJSON.ResolvingJSONforKnowledge(
							data, 11));
					break;
				case 2:// 便民服务
					knowledgeList.addAll(ResolvingJSON.ResolvingJSONforKnowledge(
							data, 12));
					break;
				default:
					break;
				}
				// The parsed page is appended to the list.
				knowledgeAdapter.setCcInfos(knowledgeList);
				knowledgeAdapter.notifyDataSetChanged();

				// A total that is a multiple of 20 keeps the footer for another page: 40 entries
				// keep it, 47 remove it. An empty first page (0) also keeps it.
				if (knowledgeList.size() % 20 != 0) {
					knowledgeListView.removeFooterView(loadMoreView);
				} else {
					loadMoreView.setVisibility(View.VISIBLE);
				}
				loadingDialog.dismiss();
				break;
			case 2:
				Log.i("service", "error");
				loadingDialog.dismiss();
				// On failure the footer is hidden but stays attached, so a later success can show
				// it again.
				loadMoreView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// *********************load**************************//
	private Runnable loadRunnable = new Runnable() {

		@Override
		public void run() {
			// Runs off the UI thread. data is written before the message is sent, and
			// handleMessage reads it. A failed request or a JSON error sends 2, as a "false" reply
			// does.
			data = NetRequest.postRequestService(more.ServiceType, page);
			try {
				JSONObject infoJSON = new JSONObject(data);
				// A missing response key throws and is sent as 2.
				String flag = infoJSON.getString("response");
				if (flag.equals("true")) {
					messageHandler.sendEmptyMessage(1);
				} else {
					messageHandler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				messageHandler.sendEmptyMessage(2);
			}
		}
	};

	// 更多服务项则加载调用
	private void loadMoreDate() {
		// page is raised before the thread starts, so the runnable requests the new page.
		page++;
		new Thread(loadRunnable).start();
		// The spinner shown by the click is hidden again as soon as the thread starts, before the
		// reply arrives.
		loadMoreProgress.setVisibility(View.GONE);
		loadMoreButton.setVisibility(View.VISIBLE);
	}

}
