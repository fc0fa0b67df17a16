package com.mellabex.pump.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.mellabex.pump.index.PumpActivity;

import java.util.ArrayList;

public class myPagerView extends PagerAdapter {
	private ArrayList<View> pageViews;
	private ArrayList<VpImage> vi_list;
	public static String companyId;

	int num;
	/** The position that last took each view: with few pages one view serves nearby positions. */
	int[] owner;
	Context context;

	public myPagerView(Context mContext, ArrayList<View> list,
			ArrayList<VpImage> vi_list) {
		context = mContext;
		if (pageViews != null) {
			pageViews.clear();
		}
		this.pageViews = list;
		this.vi_list = vi_list;
		num = pageViews.size();
		owner = new int[num];
	}

	@Override
	public int getCount() {
		// Reports an effectively endless page count so paging loops. Every position maps back to a
		// real view with position % num; for example, with num 3, position 7 uses view 1. No
		// adverts, no pages (position % 0 would throw).
		return num == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// a view that another position has taken since stays in the pager
		if (owner[position % num] == position)
			container.removeView(pageViews.get(position % num));
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		try {
			owner[position % num] = position;
			// a view that an adjacent position already shows is not added twice
			if (pageViews.get(position % num).getParent() == null)
				container.addView(pageViews.get(position % num));
			pageViews.get(position % num).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PumpActivity.dataType = 3;
							// vi_list is indexed with the same modulo, so it needs at least num
							// entries.
							companyId = vi_list.get(position % num)
									.getCompanyId();
							PumpActivity.companyType = vi_list.get(
									position % num).getVip();
							Intent i = new Intent();
							i.setClass(context, PumpActivity.class);
							context.startActivity(i);
						}
					});
		} catch (Exception e) {
		}
		return pageViews.get(position % num);
	}
}
