/*
 * Adapts a list of Knowledge items to rows of title and time, reusing row views through a Holder
 * kept in the view's tag. setCcInfos swaps the backing list but does not notify the list view.
 */
package com.mellabex.pump.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellabex.pump.R;
import com.mellabex.pump.util.Knowledge;

import java.util.ArrayList;

/**
 * Title lists (articles, projects, exhibitions, jobs, news, services, companies): each row shows
 * a title and its time.
 */
public class KnowledgeAdapter extends BaseAdapter {

	private ArrayList<Knowledge> list;

	private LayoutInflater inflater;

	public KnowledgeAdapter(Context mContext, ArrayList<Knowledge> list) {
		inflater = LayoutInflater.from(mContext);
		this.list = list;
	}

	/**
	 * A null list becomes an empty one.
	 */
	public void setCcInfos(ArrayList<Knowledge> list) {
		// Does not call notifyDataSetChanged; the caller must, or the list keeps showing the old
		// rows.
		this.list = list;
		if (list == null) {
			this.list = new ArrayList<Knowledge>();
		}
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list is replaced.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder viewHolder;
		Knowledge k = list.get(position);
		// A recycled row already carries its Holder, so findViewById runs once per row view, not
		// on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.p2_item, null);
			viewHolder = new Holder();
			viewHolder.textTitle = (TextView) convertView.findViewById(R.id.p2i_tvtitle);
			viewHolder.textTime = (TextView) convertView.findViewById(R.id.p2i_tvtime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (Holder) convertView.getTag();
		}
		viewHolder.textTitle.setText(k.getTitle());
		viewHolder.textTime.setText(k.getTime());
		return convertView;
	}

	class Holder {
		TextView textTitle, textTime;
	}
}
