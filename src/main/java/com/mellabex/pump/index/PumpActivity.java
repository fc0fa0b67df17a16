/*
 * Hosts company detail pages as embedded activities inside a ViewPager that ignores swipes.
 * Callers set the static companyType before this starts. It picks the first page: 0 gives Pump_vp1
 * and 1 gives Pump_vp12. The static dataType is read by the child pages to choose where the
 * company id comes from. The static pa_vp lets child pages switch pages in code.
 */
package com.mellabex.pump.index;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mellabex.pump.R;

import java.util.ArrayList;

public class PumpActivity extends ActivityGroup {
	private ArrayList<View> pageViews;
	/**
	 * Static so that child activities can call setCurrentItem; it holds the pager of the most
	 * recently created PumpActivity.
	 */
	public static ViewPager pa_vp;
	public static int companyType, dataType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pa_vp);
		init();
	}

	private void init() {
		pa_vp = (ViewPager) this.findViewById(R.id.pv_vp);
		pageViews = new ArrayList<View>();
		
		View view0 = null;
		switch (companyType) {
		case 0:
			view0 = getLocalActivityManager().startActivity("activity01", new Intent(this, Pump_vp1.class)).getDecorView();
			break;
		case 1:
			view0 = getLocalActivityManager().startActivity("activity01", new Intent(this, Pump_vp12.class)).getDecorView();
			break;
		}
		
		pageViews.add(view0);

		// This activity is started under its own id, but its window is not added to pageViews. The
		// pager therefore has two pages: index 0 is the first company page and index 1 is
		// Pump_vp3.
		getLocalActivityManager().startActivity("activity02", new Intent(this, Pump_vp2.class)).getDecorView();

		View view2 = getLocalActivityManager().startActivity("activity03", new Intent(this, Pump_vp3.class)).getDecorView();
		pageViews.add(view2);
		
		pa_vp.setAdapter(new myPagerView());
		pa_vp.setCurrentItem(0);

		// swallow touches so the pages can't be swiped by hand
		pa_vp.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * instantiateItem returns the stored view itself as the page key, which is why
	 * isViewFromObject compares by identity.
	 */
	class myPagerView extends PagerAdapter {
		int num = pageViews.size();

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

		public Object instantiateItem(ViewGroup container, int position) {

			container.addView(pageViews.get(position));
			return pageViews.get(position);

		}

	}

}
