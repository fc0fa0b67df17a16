/*
 * Hosts the home screen. onCreate adds IndexFm into the fi_l container and starts a background
 * request for advertisement data. When the reply reports success, handler message 3 builds a
 * ViewPager with one page and one indicator dot per advertisement. A carousel thread then sends
 * message 4 every six seconds to advance the pager. Fields such as productType, informationtype
 * and serch are set by IndexFm just before it swaps in another fragment, and onDestroy interrupts
 * the carousel.
 */
package com.mellabex.pump.index;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mellabex.pump.R;
import com.mellabex.pump.net.NetRequest;
import com.mellabex.pump.net.ResolvingJSON;
import com.mellabex.pump.util.AppManager;
import com.mellabex.pump.util.AsyncLoadImage;
import com.mellabex.pump.util.VpImage;
import com.mellabex.pump.util.myPagerView;

import java.util.ArrayList;

import org.json.JSONObject;

public class IndexFragment extends FragmentActivity {
	ViewPager pa_vp;
	ArrayList<View> pageViews;
	String yieldly = "1";
	/**
	 * Written by IndexFm's listeners just before each fragment swap.
	 */
	int productType, projectType, informationtype;
	String technologyid = "", exhibitionId;
	int technology = 0;
	String projectId = "";
	String serch = "";
	private FragmentTransaction ft;
	RelativeLayout rl_bottom;
	public static String productId, companyId = "";
	private IndexFm index;
	/**
	 * Raw advertisement reply, written by vp_run on its thread and parsed by initVp once message 3
	 * is handled.
	 */
	String data = "";
	Boolean canAd = null;
	ArrayList<VpImage> vp;
	private ArrayList<ImageView> image;
	AsyncLoadImage asyncLoadImage;
	private Thread carousel;
	private Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				Log.i("exhibition ", "error");
				break;
			case 3:
				initVp();// 数据拉取成功
				break;
			case 4:// 换页
				// Moves one page past the current one; what happens beyond the last page is left
				// to the pager and its adapter.
				int num = pa_vp.getCurrentItem();
				num++;
				pa_vp.setCurrentItem(num);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		/******* 进广告的主页，加载广告数据 *******/
		new Thread(vp_run).start();
		setContentView(R.layout.f_index);
		rl_bottom = (RelativeLayout) findViewById(R.id.ai_mark);
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		index = new IndexFm();
		// IndexFm is added, not replaced, as the first fragment in fi_l; later screens replace it
		// and go on the back stack.
		ft.add(R.id.fi_l, index);
		ft.commit();
	}

	private void initVp() {
		pa_vp = (ViewPager) findViewById(R.id.ab_vp);
		image = new ArrayList<ImageView>();
		pageViews = new ArrayList<View>();
		vp = new ArrayList<VpImage>();

		vp = ResolvingJSON.ResolvingJSONforViewpager(data);// 拿到广告集合，解析json
		setImg(vp, pageViews);
		LinearLayout l_bottom = (LinearLayout) findViewById(R.id.l_bottom);
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView iv = new ImageView(IndexFragment.this);// 加载圆点
			iv.setBackgroundResource(R.drawable.index_mark2);
			l_bottom.addView(iv);
			image.add(iv);
		}
		// With no advertisements there are no pages, so the adapter, the carousel and the page
		// listener are never set up.
		if (image.isEmpty()) {
			return;
		}
		image.get(0).setBackgroundResource(R.drawable.index_mark1);
		pa_vp.setAdapter(new myPagerView(this, pageViews, vp));
		pa_vp.setCurrentItem(0);
		/******* 自动滑动的 *******/
		carousel = new Thread() {

			@Override
			public void run() {
				// Sends a page-advance message every 6 seconds, until onDestroy interrupts it.
				while (true) {
					try {
						// An interrupt during the sleep, or one already pending when sleep is
						// called, throws InterruptedException and ends the loop.
						Thread.sleep(6000);
					} catch (InterruptedException e) {
						return;
					}
					h.sendEmptyMessage(4);
				}
			}

		};
		carousel.start();

		/******* 监听 *******/
		pa_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 设置底部小点颜色
				int i = position % (pageViews.size());
				// position % pageViews.size() maps the page position to a dot index: with 3
				// advertisements, position 7 lights dot 1. pageViews is never empty here, because
				// initVp returns earlier when it is.
				for (int j = 0; j < image.size(); j++) {
					if (j == i) {
						image.get(j).setBackgroundResource(
								R.drawable.index_mark1);
					} else {
						image.get(j).setBackgroundResource(
								R.drawable.index_mark2);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		// carousel stays null when initVp has not run or returned early.
		if (carousel != null) {
			carousel.interrupt();
		}
		super.onDestroy();
	}

	public static void hideLogin() {
		// Needs IndexFm's onCreateView to have run, so that if_login is set.
		IndexFm.if_login.setVisibility(View.GONE);
	}

	/******* 广告的线程 *******/
	private Runnable vp_run = new Runnable() {

		@Override
		public void run() {
			// Runs on a background thread; only a reply whose response is "true" leads to initVp,
			// and a reply that cannot be parsed posts nothing.
			data = NetRequest.postRequestViewpager(0);
			try {
				JSONObject jo = new JSONObject(data);
				String response = jo.getString("response");
				if (response.equals("true")) {
					h.sendEmptyMessage(3);
				} else {
					h.sendEmptyMessage(2);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	};

	/*** 设置广告图片 ***/
	public void setImg(ArrayList<VpImage> vp, ArrayList<View> pageViews) {
		for (int i = 0; i < vp.size(); i++) {
			// Each image gets a fresh AsyncLoadImage and is tagged with its url, so the callback
			// sets the drawable only while the view still carries that url.
			final String url = vp.get(i).getAdvertisingUrl();
			final ImageView iv = new ImageView(this);
			iv.setTag(url);

			asyncLoadImage = new AsyncLoadImage();
			Drawable drawable = asyncLoadImage.loadDrawable(url,
					new AsyncLoadImage.ImageCallback() {
						@Override
						public void imageLoad(Drawable image, String imageUrl) {
							// 仅当图片地址与该视图的标签一致时才显示
							if (imageUrl.equals(iv.getTag())) {
								iv.setImageDrawable(image);
							}
						}
					});
			// A drawable returned at once is used; otherwise the square placeholder shows until
			// the callback supplies the image.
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

}
