/*
 * Shows the project menu inside its host activity and sends each of four image taps to a fresh
 * Project2Fm. The host is cast to IndexFragment, so it must be that activity. Each tap first
 * writes a code into the host's shared projectType field (create 1, doing 2, find 3, get 4), then
 * swaps Project2Fm into the fi_l container. The code is not handed to Project2Fm itself; it is
 * kept only on the host.
 */
package com.mellabex.pump.index;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellabex.pump.R;

public class ProjectFm extends Fragment {
	private TextView pf_left,pf_center;
	private ImageView pf_create,pf_get,pf_doing,pf_find;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private IndexFragment index;
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.a_project, null);
		// The cast throws ClassCastException if this fragment is attached to any other activity.
		index = (IndexFragment) getActivity();
		((RelativeLayout) getActivity().findViewById(R.id.ai_mark)).setVisibility(View.GONE);
		pf_left=(TextView) v.findViewById(R.id.at_left);
		pf_center=(TextView) v.findViewById(R.id.at_center);
		pf_center.setText("项目信息");
		pf_create = (ImageView) v.findViewById(R.id.ivcreate);
		pf_find = (ImageView) v.findViewById(R.id.ivfind);
		pf_doing = (ImageView) v.findViewById(R.id.ivdoing);
		pf_get = (ImageView) v.findViewById(R.id.ivget);
		pf_create.setOnClickListener(pf_ocl);
		pf_get.setOnClickListener(pf_ocl);
		pf_doing.setOnClickListener(pf_ocl);
		pf_find.setOnClickListener(pf_ocl);
		pf_left.setOnClickListener(pf_ocl);
		return v;
	};
	
	/**
	 * One listener serves all five views and tells them apart by id.
	 */
	private View.OnClickListener pf_ocl = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.at_left:
				getActivity().onBackPressed();
				break;
			case R.id.ivcreate:
				// Set before the transaction so the host already carries the code when the new
				// fragment runs.
				index.projectType = 1;
				Project2Fm p2f = new Project2Fm();
				fm = getFragmentManager();
				ft = fm.beginTransaction();
				ft.replace(R.id.fi_l, p2f);
				// Adding to the back stack lets the back button, or the at_left tap through
				// onBackPressed, return to this menu instead of closing the activity.
				ft.addToBackStack(null);
				ft.commit();
				break;
			case R.id.ivget:
				index.projectType = 4;
				Project2Fm p2f4 = new Project2Fm();
				fm = getFragmentManager();
				ft = fm.beginTransaction();
				ft.replace(R.id.fi_l, p2f4);
				ft.addToBackStack(null);
				ft.commit();
				break;
			case R.id.ivdoing:
				index.projectType = 2;
				Project2Fm p2f2 = new Project2Fm();
				fm = getFragmentManager();
				ft = fm.beginTransaction();
				ft.replace(R.id.fi_l, p2f2);
				ft.addToBackStack(null);
				ft.commit();
				break;
			case R.id.ivfind:
				index.projectType = 3;
				Project2Fm p2f3 = new Project2Fm();
				fm = getFragmentManager();
				ft = fm.beginTransaction();
				ft.replace(R.id.fi_l, p2f3);
				ft.addToBackStack(null);
				ft.commit();
				break;
			}
		}
	};
}
