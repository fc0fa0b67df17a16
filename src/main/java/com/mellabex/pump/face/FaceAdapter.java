package com.mellabex.pump.face;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mellabex.pump.R;
import com.mellabex.pump.chat.PPApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the face panel: the NUM faces of that page in getFaceMap() order, then the delete key
 * at position NUM (ChatActivity's click handler uses the same positions).
 */
public class FaceAdapter extends BaseAdapter {

	private Context context;
	private int page;
	private List<Integer> faces;

	public FaceAdapter(Context context, int page) {
		this.context = context;
		this.page = page;
		// The page's faces are picked from this list by index, so the iteration order of
		// getFaceMap() decides which face sits in which cell.
		faces = new ArrayList<Integer>(PPApplication.getInstance().getFaceMap().values());
	}

	@Override
	public int getCount() {
		// NUM face cells plus one delete key.
		return PPApplication.NUM + 1;
	}

	// The drawable id shown in the cell.
	@Override
	public Object getItem(int position) {
		if (position == PPApplication.NUM) {
			return R.drawable.chat_del_selector;
		}
		// Cell i of page p shows face p * NUM + i; with NUM 20, cell 3 of page 1 is face 23.
		return faces.get(page * PPApplication.NUM + position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_face_bg, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.face_iv);
		iv.setImageResource((Integer) getItem(position));
		return convertView;
	}
}
