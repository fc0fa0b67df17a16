/*
 * Shows a list of job postings fetched from the server and opens a detail screen for the tapped
 * entry. onCreate opens a loading dialog and starts p2f_run on a worker thread. That runnable
 * stores the raw reply in the shared data field and posts message 1 or 2 to the handler h. On the
 * main thread, h parses data, refreshes the adapter and dismisses the dialog. The same data field
 * also feeds a banner path: vp_run posts message 3, and the handler then calls initVp to build the
 * ViewPager pages, indicator dots and a six-second ticker thread.
 */
package com.mellabex.pump.index;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class InviteActivity extends Activity {
	private ListView p2f_lv;
	private KnowledgeAdapter p2f_adapter;
	/**
	 * Backs the adapter and the item clicks; each message 1 replaces it with a freshly parsed
	 * list, which is also handed to the adapter, so clicks read the same list the adapter shows.
	 */
	private ArrayList<Knowledge> p2f_list;
	private TextView p2f_center, p2f_left;
	AlertDialog.Builder bulider;
	/**
	 * Loading dialog shown at creation; the handler dismisses it on both success (1) and failure
	 * (2).
	 */
	AlertDialog infoad;

	private ViewPager pa_vp;
	AsyncLoadImage asyncLoadImage;
	private ArrayList<View> pageViews;
	private ArrayList<VpImage> vp;
	private ArrayList<ImageView> image;
	/**
	 * Raw JSON reply shared between the worker runnables that write it and the handler that parses
	 * it on the main thread.
	 */
	private String data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_product2);
		bulider = new AlertDialog.Builder(this);
		View v_load = View.inflate(this, R.layout.onloading, null);
		bulider.setView(v_load).create();
		// show() creates and displays the dialog; the returned instance is kept so the handler can
		// dismiss it later.
		infoad = bulider.show();
		p2f_list = new ArrayList<Knowledge>();

		p2f_adapter = new KnowledgeAdapter(this, p2f_list);
		p2f_center = (TextView) findViewById(R.id.at_center);
		p2f_center.setText("招聘信息");
		 // The request can start before the list view is wired because its reply is handled by h
		 // on the main thread, which cannot run until onCreate returns.
		 new Thread(p2f_run).start();
		 p2f_left = (TextView) findViewById(R.id.at_left);
		p2f_lv = (ListView) findViewById(R.id.ap2_lv);
		p2f_lv.setAdapter(p2f_adapter);
		p2f_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list view has no header views, so the position indexes p2f_list directly.
				String id1 = p2f_list.get(position).getId();
				Intent i = new Intent();
				i.setClass(InviteActivity.this, Invite2Activity.class);
				i.putExtra("id", id1);
				startActivity(i);
			}
		});
		p2f_left.setOnClickListener(p2f_ocl);

	}

	private void initVp() {
		pa_vp = (ViewPager) findViewById(R.id.ab_vp);
		image = new ArrayList<ImageView>();
		pageViews = new ArrayList<View>();
		// Parses the banner entries from data, which holds the reply stored by vp_run before it
		// posted message 3.
		vp = ResolvingJSON.ResolvingJSONforViewpager(data);
		setImg(vp, pageViews);
		LinearLayout l_bottom = (LinearLayout) findViewById(R.id.l_bottom);
		// Adds one indicator dot per page, all drawn inactive at first.
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(R.drawable.index_mark2);
			l_bottom.addView(iv);
			image.add(iv);
		}
		// Marks the first dot active to match setCurrentItem(0); this needs at least one page.
		image.get(0).setBackgroundResource(R.drawable.index_mark1);
		pa_vp.setAdapter(new myPagerView(this, pageViews, vp));
		pa_vp.setCurrentItem(0);
		// Posts message 5 to h every six seconds for as long as the thread runs.
		new Thread() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(6000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					h.sendEmptyMessage(5);
				}
			}
		}.start();
		pa_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Wraps the position into the page range; for example, with 3 pages, position 4
				// selects dot 1.
				index = index % pageViews.size();
				for (int i = 0; i < image.size(); i++) {
					if (i == index) {
						image.get(i).setBackgroundResource(
								R.drawable.index_mark1);
					} else {
						image.get(i).setBackgroundResource(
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

	/**
	 * Runs on the main thread: 1 loads the parsed list into the adapter, 2 only closes the loading
	 * dialog, and 3 builds the banner pager.
	 */
	private Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				// Parses data into a new list that replaces p2f_list and is then given to the
				// adapter.
				p2f_list = ResolvingJSON.ResolvingJSONforKnowledge(data, 9);

				p2f_adapter.setCcInfos(p2f_list);
				p2f_adapter.notifyDataSetChanged();

				infoad.dismiss();
				break;
			case 2:
				infoad.dismiss();
				Log.i("invite", "error");
				break;
			case 3:
				initVp();
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private View.OnClickListener p2f_ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.at_left:
				finish();
				break;

			default:
				break;
			}

		}
	};
	private Runnable vp_run = new Runnable() {

		@Override
		public void run() {
			String result = NetRequest.postRequestViewpager(0);
			// Stores the reply before posting 3, so initVp can parse it from data.
			data = result;
			JSONObject jb;
			try {
				jb = new JSONObject(result);
				String response = jb.getString("response");
				if (response.equals("true")) {
					h.sendEmptyMessage(3);
				} else {
					h.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};
	private Runnable p2f_run = new Runnable() {

		@Override
		public void run() {
			// A reply whose response is "true" posts 1; any other value, or a reply that fails to
			// parse, posts 2 so the dialog still closes.
			String result = NetRequest.postRequestInformation(2, 0);
		data=	result;
			JSONObject jb;
			try {
				jb = new JSONObject(result);
				String response = jb.getString("response");
				if (response.equals("true")) {
					h.sendEmptyMessage(1);
				} else {
					h.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				h.sendEmptyMessage(2);
			}

		}

	};

	/**
	 * Builds one ImageView per banner entry and appends it to pageViews in the same order as vp. A
	 * cached drawable is shown at once; otherwise the square placeholder stays until the async
	 * callback delivers the image.
	 */
	public void setImg(final ArrayList<VpImage> vp,
			final ArrayList<View> pageViews) {
		for (int i = 0; i < vp.size(); i++) {
			String url = vp.get(i).getAdvertisingUrl();
			;
			final ImageView iv = new ImageView(this);
			iv.setTag(url);
			asyncLoadImage = new AsyncLoadImage();
			Drawable cachedImage = asyncLoadImage.loadDrawable(url,
					new AsyncLoadImage.ImageCallback() {
						@Override
						public void imageLoad(Drawable imageDrawable,
								String imageUrl) {
							// The tag holds the URL this view was built for, so a callback is
							// applied only when the view still expects that image.
							if (imageUrl.equals(iv.getTag())) {
								iv.setImageDrawable(imageDrawable);
							}
						}
					});
			if (cachedImage == null) {
				iv.setImageResource(R.drawable.square);
			} else {
				iv.setImageDrawable(cachedImage);
			}
			iv.setTag(url);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			pageViews.add(iv);
		}
	}
}
