/*
 * Contract for a page indicator that attaches to a ViewPager, follows its page changes, can jump
 * to an item and forwards page events to another listener.
 */
package com.mellabex.pump.face;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	public abstract void setViewPager(ViewPager view);

	public abstract void setViewPager(ViewPager view, int initialPosition);

	public abstract void notifyDataSetChanged();

	public abstract void setCurrentItem(int item);

	public abstract void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
