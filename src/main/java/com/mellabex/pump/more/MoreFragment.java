/*
 * Hosts the "more" section. On creation it adds a MoreFm to R.id.fm_l and fetches banner data on a
 * worker thread. vp_run stores the response in data and posts 3 on success or 2 otherwise; case 3
 * calls initVp, which parses data into VpImage items. initVp builds one image page and one
 * indicator dot per item, then starts a carousel thread that posts 4 every six seconds to move the
 * ViewPager forward. Child fragments cast getActivity() to this class to read ServiceType and
 * infoid.
 */
package com.mellabex.pump.more;

import android.graphics.Bitmap;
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

import com.mellabex.pump.R;
import com.mellabex.pump.net.NetRequest;
import com.mellabex.pump.net.ResolvingJSON;
import com.mellabex.pump.util.AsyncLoadImage;
import com.mellabex.pump.util.VpImage;
import com.mellabex.pump.util.myPagerView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MoreFragment extends FragmentActivity {
	ArrayList<View> pageViews = new ArrayList<View>();
	ViewPager pa_vp;
	private ArrayList<ImageView> image;
	ArrayList<VpImage> vp = new ArrayList<VpImage>();
	String infoid;
	String data = "";
	/**
	 * Set to 1 or 2 by MoreFm before it opens a service screen; Service2Fm reads it.
	 */
	int ServiceType;
	public static String filename = ""  ;
	Bitmap photo;
	AsyncLoadImage asyncLoadImage;
	FragmentTransaction ft;
	Thread carousel;// 自动滑动的线程，onDestroy 时中断

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f_more);


		// The banner request runs off the main thread, and h applies its result.
		new Thread(vp_run).start();
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		MoreFm mf = new MoreFm();
		ft.add(R.id.fm_l, mf);
		ft.commit();
	}

	@Override
	protected void onDestroy() {
		// Interrupting makes the carousel's sleep throw, so its loop returns and posts no more 4
		// messages after destroy.
		if (carousel != null) {
			carousel.interrupt();
		}
		super.onDestroy();
	}

	private void initVp() {
		pa_vp = (ViewPager) findViewById(R.id.ab_vp);
		image = new ArrayList<ImageView>();
		pageViews = new ArrayList<View>();
		vp = new ArrayList<VpImage>();
		// The parsed list replaces the empty one created above. When it is empty, no pages, dots
		// or carousel thread are created.
		vp = ResolvingJSON.ResolvingJSONforViewpager(data);
		if (vp.isEmpty()) {
			return;// 没有广告：不建轮播
		}

		setImg(vp, pageViews);
		LinearLayout l_bottom = (LinearLayout) findViewById(R.id.l_bottom);
		// Adds one indicator dot per page; the first dot is then marked as selected.
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(R.drawable.index_mark2);
			l_bottom.addView(iv);
			image.add(iv);
		}
		image.get(0).setBackgroundResource(R.drawable.index_mark1);
		pa_vp.setAdapter(new myPagerView(this, pageViews, vp));
		pa_vp.setCurrentItem(0);
		carousel = new Thread() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(6000);
					} catch (InterruptedException e) {
						return;
					}
					h.sendEmptyMessage(4);
				}
			}
		};
		carousel.start();
		pa_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The modulo maps the ever-growing carousel position to a dot; for example, with 3
				// pages, position 4 selects dot 1.
				int selected = position % pageViews.size();
				for (int index = 0; index < image.size(); index++) {
					if (index == selected) {
						image.get(index).setBackgroundResource(
								R.drawable.index_mark1);
					} else {
						image.get(index).setBackgroundResource(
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

	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				initVp();
				break;
			case 2:
				Log.i("exhibition ", "error");
				break;
			case 4:
				// Moves one page forward from the current item on each carousel tick.
				int num = pa_vp.getCurrentItem();
				num++;
				pa_vp.setCurrentItem(num);
				break;
			}
			super.handleMessage(msg);
		}
	};
	private Runnable vp_run = new Runnable() {

		@Override
		public void run() {
			// Only a non-"true" response posts 2; exceptions are printed and post nothing.
			data = NetRequest.postRequestViewpager(0);
			try {
				JSONObject jo = new JSONObject(data);
				String resp = jo.getString("response");
				if (resp.equals("true")) {
					h.sendEmptyMessage(3);
				} else {
					h.sendEmptyMessage(2);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	};

	/**
	 * Adds one ImageView per item, tagged with its URL. If loadDrawable returns a drawable it is
	 * shown at once; otherwise the square placeholder is shown until the callback sets the image,
	 * and only if the tag still matches.
	 */
	public void setImg(ArrayList<VpImage> vp, ArrayList<View> pageViews) {
		for (int i = 0; i < vp.size(); i++) {
			String url = vp.get(i).getAdvertisingUrl();
			final ImageView iv = new ImageView(this);
			iv.setTag(url);
			asyncLoadImage = new AsyncLoadImage();
			Drawable drawable = asyncLoadImage.loadDrawable(url,
					new AsyncLoadImage.ImageCallback() {
						public void imageLoad(Drawable image, String imageUrl) {
							if (imageUrl.equals(iv.getTag())) {
								iv.setImageDrawable(image);
							}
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

}
