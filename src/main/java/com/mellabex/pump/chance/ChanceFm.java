package com.mellabex.pump.chance;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mellabex.pump.R;
import com.mellabex.pump.adapter.ChanceElvAdapter;
import com.mellabex.pump.chat.ChatActivity;
import com.mellabex.pump.net.NetChat;
import com.mellabex.pump.net.NetRequest;
import com.mellabex.pump.net.ResolvingJSON;
import com.mellabex.pump.util.AsyncLoadImage;
import com.mellabex.pump.util.Chance;
import com.mellabex.pump.util.L;
import com.mellabex.pump.util.VpImage;
import com.mellabex.pump.util.myPagerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Business-opportunity list with paged loading through a footer button, plus an advertising
 * ViewPager loaded after the list.
 */
public class ChanceFm extends Fragment {
	View v;
	ListView elv;
	String data;
	private TextView tv_release;
	private TextView ca_center;
	ChanceElvAdapter chanceElv;
	ViewPager pa_vp;
	private ArrayList<View> pageViews;

	private ArrayList<ImageView> image;
	AsyncLoadImage asyncLoadImage;
	private ArrayList<VpImage> vp;
	/** 广告的回复，vp_run 写入，initVp 读取 */
	String vpData;
	/** 广告自动翻页的线程 */
	private Thread carousel;

	AlertDialog infoad;
	AlertDialog.Builder bulider;
	/** 底部get more */
	private View moreView;
	/** 底部get more 的 progressBar */
	private ProgressBar pg;
	/** 底部 get more的Button */
	private Button bt;

	ArrayList<Chance> list = new ArrayList<Chance>();
	/**
	 * Page numbers start at 0, and the get-more button increments this before each fetch.
	 * Page 0 replaces the list, a later page is appended to it.
	 */
	int page = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.a_chance, null);
		bulider = new AlertDialog.Builder(getActivity());
		View content = View.inflate(getActivity(), R.layout.onloading, null);
		bulider.setView(content).create();
		// This loading dialog stays up until the first list result (message 1 or 2) dismisses it.
		infoad = bulider.show();
		ca_center = (TextView) v.findViewById(R.id.at_center);
		ca_center.setText("商机");
		tv_release = (TextView) v.findViewById(R.id.at_left);
		tv_release.setText("发布");
		chanceElv = new ChanceElvAdapter(getActivity(), list);
		// The first page is fetched off the main thread, and its result comes back through h. A view
		// built again (back from ReleaseFm) starts from page 0 too.
		page = 0;
		new Thread(k2f_run).start();

		elv = (ListView) v.findViewById(R.id.ap2_lv);
		/** 获取更多区域 */
		moreView = getActivity().getLayoutInflater().inflate(R.layout.bottom,
				null);
		/** 获取更多区域的progressBar */
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		/** 获取更多区域的button */
		bt = (Button) moreView.findViewById(R.id.bt_load);
		/** 给获取更多button添加监听器 */
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 改变加载数据中的样式
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				// 加载数据
				loadMoreDate();
			}
		});
		/** listView添加底部 */
		elv.addFooterView(moreView);
		elv.setAdapter(chanceElv);

		elv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v,
					final int Position, long arg3) {

				// Opening a chat requires a logged-in user (non-empty userid). The poster's
				// details are fetched by personal id first.
				if (!ResolvingJSON.userid.equals("")) {
					String personalid = list.get(Position).getPersonalId();
					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					params.put("id", personalid);
					client.post(NetChat.LOAD_OWN_INFO_URL, params,
							new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(JSONObject response) {
									L.Debug("获取自己的详细信息成功",
											response.toString());
									try {

										// "Empty!" means no details were found, and then no chat
										// is opened.
										if (!response.getString("response")
												.equals("Empty!")) {
											JSONObject jsonObj = response
													.getJSONObject("response");
											String userId = jsonObj
													.getString("perId");
											String mobile = jsonObj
													.getString("personalTel");
											String name = list.get(Position)
													.getName();
											String title = list.get(Position).getType();
											String count =list.get(Position).getCount();
											ChatActivity.isShopInfo = true;
											Intent intent = new Intent(
													getActivity(),
													ChatActivity.class);
											// 跳转到聊天
											intent.putExtra("mUserId", userId);
											intent.putExtra("mName", name);
											intent.putExtra("title", title);
											intent.putExtra("count", count);
											intent.putExtra("mMobile", mobile);
											startActivity(intent);
										}

									} catch (JSONException e) {
										e.printStackTrace();
										L.showToast(getActivity(), "网络获取数据出现异常");
									}
								}

								@Override
								public void onFailure(Throwable error) {
									L.showToast(getActivity(), "获取用户详细信息失败");
								}
							});
				} else {
					Toast.makeText(getActivity(), "请先登录!", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		// Publishing requires login. ReleaseFm replaces the ca_l container and goes on the back
		// stack, so Back returns here.
		tv_release.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (ResolvingJSON.userid.equals(""))
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
							.show();
				else {
					ReleaseFm rf = new ReleaseFm();
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.ca_l, rf);
					ft.addToBackStack(null);
					ft.commit();
				}

			}
		});
		return v;
	}

	/** 点击get more时候调用的方法 */
	private void loadMoreDate() {
		page++;
		new Thread(k2f_run).start();
		// 改变添加数据中的样式
		pg.setVisibility(View.GONE);
		bt.setVisibility(View.VISIBLE);

	}

	/**
	 * Messages: 1 means the list loaded, 2 means the list request failed, 3 means the ads
	 * loaded, 4 advances the pager, and 5 has no action (also sent when the ad request fails).
	 */
	private Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// page 0 replaces the list, a later page is appended to it.
				if (page == 0)
					list.clear();
				list.addAll(ResolvingJSON.ResolvingJSONforChance(data));
				// list没加完页面底部不显示加载更多
				if (list.size() % 20 != 0) {
					elv.removeFooterView(moreView);
				} else {
					moreView.setVisibility(View.VISIBLE);
				}
				chanceElv.setCcInfos(list);
				chanceElv.notifyDataSetChanged();
				infoad.dismiss();
				// vp_run writes its reply to vpData, not to data.
				new Thread(vp_run).start();
				break;
			case 2:
				Log.i("chance ", "error");
				infoad.dismiss();
				new Thread(vp_run).start();
				break;
			case 3:
				initVp(v);
				break;
			case 4:
				int num = pa_vp.getCurrentItem();
				pa_vp.setCurrentItem(++num);

				break;
			case 5:

				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Only a "response" of exactly "true" sends message 1. Any other reply, or one that can't be
	 * parsed, sends message 2, which closes the loading dialog.
	 */
	private Runnable k2f_run = new Runnable() {

		@Override
		public void run() {

			data = NetRequest.postRequestChance(page);
			try {
				JSONObject jsonobject = new JSONObject(data);
				String result = jsonobject.getString("response");
				Looper.prepare();
				if (result.equals("true")) {
					h.sendEmptyMessage(1);
				} else {
					h.sendEmptyMessage(2);
				}
				// nothing is posted to this thread's looper: quit it, so loop() returns and the thread ends
				Looper.myLooper().quit();
				Looper.loop();

			} catch (Exception e) {
				e.printStackTrace();
				h.sendEmptyMessage(2);
			}

		}
	};

	/**
	 * Builds one page and one indicator dot per ad, with the first dot selected.
	 */
	private void initVp(View v) {
		pa_vp = (ViewPager) v.findViewById(R.id.ab_vp);
		/** 广告栏底部的指示点 */
		image = new ArrayList<ImageView>();
		/** 广告栏所有图片 */
		pageViews = new ArrayList<View>();
		vp = ResolvingJSON.ResolvingJSONforViewpager(vpData);
		setImg(vp, pageViews);
		/** 加载图片的底部image */
		LinearLayout l_bottom = (LinearLayout) v.findViewById(R.id.l_bottom);
		// every list load (also "load more") builds the pager again: drop the previous dots
		l_bottom.removeAllViews();

		/** 初始化底部的指示点 */
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView iv = new ImageView(getActivity());
			iv.setBackgroundResource(R.drawable.index_mark2);
			l_bottom.addView(iv);
			image.add(iv);
		}
		/** 选中第一个指示点 */
		if (!image.isEmpty()) {
			image.get(0).setBackgroundResource(R.drawable.index_mark1);
		}

		pa_vp.setAdapter(new myPagerView(getActivity(), pageViews, vp));
		pa_vp.setCurrentItem(0);
		// This thread posts message 5 every 6 seconds until the next initVp or onDestroyView interrupts it.
		if (carousel != null)
			carousel.interrupt();
		carousel = new Thread() {
			public void run() {
				while (!isInterrupted()) {
					try {
						Thread.sleep(6000);
					} catch (InterruptedException e) {
						return;
					}
						h.sendEmptyMessage(5);
				}
			};
		};
		carousel.start();
		pa_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// The position is reduced modulo the page count to pick a dot. For example, with 3
				// ads, position 4 selects dot 1.
				int selected = position % pageViews.size();
				for (int j = 0; j < image.size(); j++) {
					if (j == selected) {
						image.get(j).setBackgroundResource(
								R.drawable.index_mark1);
					} else
						image.get(j).setBackgroundResource(
								R.drawable.index_mark2);
				}
			}
		});
	}

	/**
	 * A drawable returned at once is used directly. Otherwise the square placeholder is shown
	 * until the callback delivers the image.
	 */
	public void setImg(ArrayList<VpImage> vp, ArrayList<View> pageViews) {
		for (int i = 0; i < vp.size(); i++) {
			String url = vp.get(i).getAdvertisingUrl();

			final ImageView iv = new ImageView(getActivity());
			iv.setTag(url);
			asyncLoadImage = new AsyncLoadImage();
			Drawable drawable = asyncLoadImage.loadDrawable(url,

			new AsyncLoadImage.ImageCallback() {

				@Override
				public void imageLoad(Drawable image, String imageUrl) {
					// The tag check applies a late image only if this view still holds the same
					// URL.
					if (imageUrl.equals(iv.getTag()))
						iv.setImageDrawable(image);

				}
			});
			if (drawable == null) {
				iv.setImageResource(R.drawable.square);
			} else {
				iv.setImageDrawable(drawable);
			}

			iv.setTag(url);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			pageViews.add(iv);
		}
	}

	private Runnable vp_run = new Runnable() {

		@Override
		public void run() {
			// The result goes to vpData, which initVp reads when message 3 arrives.
			vpData = NetRequest.postRequestViewpager(2);
			try {
				JSONObject jsonobject = new JSONObject(vpData);
				String result = jsonobject.getString("response");
				if (result.equals("true")) {
					h.sendEmptyMessage(3);
				} else {
					// not 2: message 2 would start vp_run again, endlessly
					h.sendEmptyMessage(5);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	public void onDestroyView() {
		// onCreateView loads the list again, and initVp starts a new carousel
		if (carousel != null)
			carousel.interrupt();
		super.onDestroyView();
	}
}
