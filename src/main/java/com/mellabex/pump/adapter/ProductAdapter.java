/*
 * Shows each Product's name as a single text row, reusing row views. setCcInfos replaces the data
 * without refreshing the list.
 */
package com.mellabex.pump.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellabex.pump.R;
import com.mellabex.pump.util.Product;

import java.util.ArrayList;

/**
 * Product categories: each row shows the product name.
 */
public class ProductAdapter extends BaseAdapter {

	private ArrayList<Product> list;

	private LayoutInflater inflater;

	public ProductAdapter(Context mContext, ArrayList<Product> list) {
		inflater = LayoutInflater.from(mContext);
		this.list = list;
	}

	/**
	 * A null list becomes an empty one.
	 */
	public void setCcInfos(ArrayList<Product> list) {
		// The caller must call notifyDataSetChanged afterwards for the change to show.
		this.list = list;
		if (list == null) {
			this.list = new ArrayList<Product>();
		}
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textName;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chance_item2, null);
			textName = (TextView) convertView.findViewById(R.id.tvchance2);
			// The tag holds the TextView itself, since the row has only one view to bind.
			convertView.setTag(textName);
		} else {
			textName = (TextView) convertView.getTag();
		}
		textName.setText(list.get(position).getProductName());
		return convertView;
	}
}
