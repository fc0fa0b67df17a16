package com.mellabex.pump.face;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the face panel: one ready-made view (a face grid) per page.
 */
public class FacePageAdeapter extends PagerAdapter {

	private List<View> views;

	// The pager is not needed: FaceViewPager draws no transition effect.
	public FacePageAdeapter(List<View> views, FaceViewPager pager) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as its key, so a page matches only its own
		// view.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in the list and is added to the container again when the pager needs that
		// page.
		container.removeView((View) object);
	}
}
