/*
 * Backs an expandable list where every group has exactly one child. The group row shows the
 * product name. The child row shows the picture loaded asynchronously by AsyncLoadImage. The
 * ImageView's tag holds the address it currently expects, so a late callback for a recycled row is
 * ignored.
 */
package com.mellabex.pump.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellabex.pump.R;
import com.mellabex.pump.util.AsyncLoadImage;
import com.mellabex.pump.util.ElvProduct;

import java.util.ArrayList;

/**
 * A company's products: each group is a product name, its one child the product's picture,
 * loaded from the server.
 */
public class ProductElvAdapter extends BaseExpandableListAdapter {

	private ArrayList<ElvProduct> list;

	private LayoutInflater inflater;
	// Built here on the UI thread, so its callbacks come back on it.
	private AsyncLoadImage asyncLoadImage = new AsyncLoadImage();

	public ProductElvAdapter(Context mContext, ArrayList<ElvProduct> list) {
		inflater = LayoutInflater.from(mContext);
		this.list = list;
	}

	/**
	 * A null list becomes an empty one.
	 */
	public void setCcInfos(ArrayList<ElvProduct> list) {
		this.list = list;
		if (list == null) {
			this.list = new ArrayList<ElvProduct>();
		}
	}

	public int getGroupCount() {
		return list.size();
	}

	/**
	 * Fixed at one: the picture row, whether or not a picture address exists.
	 */
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		// The child object is the picture address string, not an image.
		return list.get(groupPosition).getPic();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		// False because ids are positions and shift when setCcInfos replaces the list.
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.f_1pv2, null);
		}
		((TextView) convertView.findViewById(R.id.pv2_tv)).setText(list.get(groupPosition).getName());
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.f_2pv2, null);
		}
		final ImageView iv = (ImageView) convertView.findViewById(R.id.pv2_iv);
		String url = list.get(groupPosition).getPic();
		// Tagged before loading so the callback can compare its address against the one this view
		// now wants.
		iv.setTag(url);
		Drawable drawable = asyncLoadImage.loadDrawable(url, new AsyncLoadImage.ImageCallback() {
			@Override
			public void imageLoad(Drawable image, String imageUrl) {
				// A recycled view may show another product by now.
				if (imageUrl.equals(iv.getTag())) {
					iv.setImageDrawable(image);
				}
			}
		});
		// When no drawable comes back at once, the square placeholder shows until the callback
		// sets the picture; a recycled row loses its old picture here.
		if (drawable == null) {
			iv.setImageResource(R.drawable.square);
		} else {
			iv.setImageDrawable(drawable);
		}
		return convertView;
	}
}
