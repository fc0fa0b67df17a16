/*
 * Adapts a list of Chance items to chance_item rows, showing each item's type and a purchase-count
 * label built from its count. Rows are recycled through a Holder stored as the view tag.
 * setCcInfos replaces the list and substitutes an empty one for null.
 */
package com.mellabex.pump.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellabex.pump.R;
import com.mellabex.pump.util.Chance;

import java.util.ArrayList;

public class ChanceElvAdapter extends BaseAdapter {
	
	private ArrayList<Chance> list;
	
	
	private LayoutInflater inflater;
	public ChanceElvAdapter(Context mContext,ArrayList<Chance> list) {
		inflater = LayoutInflater.from(mContext);
		this.list = list;
	}

	public ArrayList<Chance> getCcInfos() {
		return list;
	}

	public void setCcInfos(ArrayList<Chance> list) {
		this.list = list;
		if (list == null) {
			this.list = new ArrayList<Chance>();
		}
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Returns null here and id 0 below for every position, so callers cannot look items up through
	 * these methods.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {	
		Holder viewHolder = null;
		Chance chance = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chance_item, null);
			viewHolder = new Holder();
			viewHolder.textTitle=(TextView) convertView.findViewById(R.id.p2i_tvtitle);
			viewHolder.textCount=(TextView) convertView.findViewById(R.id.p2i_tvcount);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (Holder) convertView.getTag();			
		}
		viewHolder.textTitle.setText(chance.getType());	
		// The label is the purchase-quantity prefix followed by the count; for example, count 5
		// shows 采购数量：5.
		viewHolder.textCount.setText("采购数量："+chance.getCount());
		return convertView;
	}

	class Holder {
		/**
		 * text2 is not looked up or set anywhere in this adapter.
		 */
		TextView textTitle, text2, textCount;
	}
}
