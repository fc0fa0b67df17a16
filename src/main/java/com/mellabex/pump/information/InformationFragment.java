/*
 * Hosts the news screen: it puts InformationFm into the fi_l container and, at the same time,
 * fetches banner ads on a worker thread. When the reply says true, the handler builds a ViewPager
 * with one image page per banner plus a row of indicator dots, then starts a carousel thread that
 * posts a tick every six seconds to move to the next page. The handler is the only place that
 * touches views, and onDestroy stops the carousel. The activity also carries infoid, which the
 * list fragment writes and the detail fragment reads.
 */
package com.mellabex.pump.information;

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

public class InformationFragment extends FragmentActivity{
	/**
	 * Written by the banner worker thread and parsed again in initVp on the UI thread.
	 */
	String data;
	/**
	 * Set by InformationFm when an item is tapped and read by Information2Fm to fetch that item.
	 */
	String infoid;
	AsyncLoadImage asyncLoadImage;
	private FragmentTransaction transaction;
	ViewPager pagerView;
	ArrayList<View> pageViews = new ArrayList<View>();
	ArrayList<VpImage> viewPagerImages = new ArrayList<VpImage>();
	private ArrayList<ImageView> indexMarks;
	Thread carousel;//轮播线程，onDestroy时中断
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.f_index);
		// The banner fetch runs alongside the fragment commit, so the list and the banner load in
		// either order.
		new Thread(viewPagerRunnable).start();
		FragmentManager fm = getSupportFragmentManager();
		transaction = fm.beginTransaction();
		InformationFm infofm = new InformationFm();
		transaction.add(R.id.fi_l, infofm);
		transaction.commit();
	}

	private Runnable viewPagerRunnable = new Runnable() {

		@Override
		public void run() {
			data = NetRequest.postRequestViewpager(1);
			JSONObject jsonobject;
			try {
				jsonobject = new JSONObject(data);
				
				if(jsonobject.getString("response").equals("true")){
					
					// Message 3 builds the banner and 2 logs an error; an exception is only
					// printed, so no banner is built.
					messageHandler.sendEmptyMessage(3);
				}else{
					messageHandler.sendEmptyMessage(2);
				}	
			} catch (Exception e) {
				e.printStackTrace();
			} 

		}
	};
	
	/**
	 * Built when the activity is constructed on the UI thread, so initVp and page changes run on
	 * that thread.
	 */
	private Handler messageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			int currentItem;
			switch(msg.what){
				case 2:
					Log.i("exhibition ", "error");
					break;
				case 3://初始化viewpager
					initVp();
					break;
				case 4://轮播
					// Advances one page per tick from wherever the pager stands, including after a
					// manual swipe.
					currentItem = pagerView.getCurrentItem();
					currentItem++;
					pagerView.setCurrentItem(currentItem);
					break;
			}
			super.handleMessage(msg);
		}
		
	};
	@Override
	protected void onDestroy() {
		if(carousel != null){
			// Interrupting wakes the thread from sleep with InterruptedException, and its run
			// method returns.
			carousel.interrupt();
		}
		super.onDestroy();
	}
	private void initVp(){
		pagerView = (ViewPager)findViewById(R.id.ab_vp);
		indexMarks = new ArrayList<ImageView>();
		pageViews = new ArrayList<View>();
		viewPagerImages = new ArrayList<VpImage>();
		viewPagerImages = ResolvingJSON.ResolvingJSONforViewpager(data);
		if(viewPagerImages.isEmpty()){
			return;//没有广告：不建轮播
		}
		// setImg adds one ImageView per banner, so the dot count below equals the number of
		// banners.
		setImg(viewPagerImages,pageViews);
		//初始化页面指示点
		LinearLayout l_bottom = (LinearLayout)findViewById(R.id.l_bottom);
		for(int i = 0;i < pageViews.size();i++){
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(R.drawable.index_mark2);
			l_bottom.addView(iv);
			indexMarks.add(iv);
		}
		// At least one banner image is here (an empty list returned above), so get(0) holds.
		indexMarks.get(0).setBackgroundResource(R.drawable.index_mark1);
		pagerView.setAdapter(new myPagerView(this,pageViews,viewPagerImages));
		pagerView.setCurrentItem(0);
		//轮播
		carousel = new Thread(){
			public void run() {
				// Posts a carousel tick every 6*1000 ms = 6 s until interrupted (onDestroy).
				while(true){
					try {
						Thread.sleep(6*1000);
					} catch (InterruptedException e) {
						return;
					}
					messageHandler.sendEmptyMessage(4);
				}
			};
			
		};
		carousel.start();
		//响应事件
		pagerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// The modulo maps any pager position back to a dot: with 3 banners, position 4
				// lights dot 1.
				int newPosition = position % pageViews.size();
				for(int i = 0;i < indexMarks.size();i++){
					if(i==newPosition){
						indexMarks.get(i).setBackgroundResource(R.drawable.index_mark1);
					}else{
						indexMarks.get(i).setBackgroundResource(R.drawable.index_mark2);
					}
				
				}
			}
			
		});
		
		
		
		
	}
	public void setImg(final ArrayList<VpImage> vp,ArrayList<View> pageViews){
				for(int i = 0;i < vp.size();i++){
					//页眉滚动的广告图片
					String url = vp.get(i).getAdvertisingUrl();
    		    	final ImageView iv = new ImageView(this);
    		    	iv.setTag(url);
    		    	
    		    	// loadDrawable returns a cached image or null and later delivers the download
    		    	// through the callback.
    		    	asyncLoadImage = new AsyncLoadImage();
    		    	Drawable drawable = asyncLoadImage.loadDrawable(url, new AsyncLoadImage.ImageCallback() {
						
						@Override
						public void imageLoad(Drawable image, String imageUrl) {
							// The image is applied only if the view's tag still equals this URL.
							if(imageUrl.equals(iv.getTag())){
								iv.setImageDrawable(image);
							}
						}
					});
    		    	if(drawable == null){
    		    		// Shows a placeholder until the download callback sets the real image.
    		    		iv.setImageResource(R.drawable.square);
    		    	}else{
    		    		iv.setImageDrawable(drawable);
    		    	}
    		    	iv.setTag(url);
	    		    iv.setScaleType(ImageView.ScaleType.FIT_XY);
	    		    pageViews.add(iv);
		}
	
	}

}
