/*
 * Technical-material menu shown inside the IndexFragment activity. On creation it hides that
 * activity's ai_mark view and wires five image buttons and the back label to one listener. Each
 * image stores a category number from 1 to 5 in the host's technology field. It then replaces the
 * fi_l container with a new KnowledgeFm on the back stack. The number is stored before the
 * replacement is committed.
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

public class TechnologyFm extends Fragment{
	
	private TextView lf_left,lf_center;
	private ImageView ivknowledge,ivstandard,ivdesign,ivarticle,ivmaintain;
	private FragmentManager fm;
	private FragmentTransaction ft;
	/**
	 * Host activity, set in onCreateView before any listener is attached, so clicks always see it
	 * set.
	 */
	private IndexFragment index;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.a_data, null);
		// The cast requires the host to be an IndexFragment; any other activity throws
		// ClassCastException here.
		index = (IndexFragment)getActivity();
		RelativeLayout rl = (RelativeLayout)index.findViewById(R.id.ai_mark);
		// Hidden each time this view is created; nothing here shows it again.
		rl.setVisibility(View.GONE);
		lf_left = (TextView)v.findViewById(R.id.at_left);
		ivknowledge = (ImageView)v.findViewById(R.id.ivknowledge);
		ivstandard = (ImageView)v.findViewById(R.id.ivstandard);
		ivdesign = (ImageView)v.findViewById(R.id.ivdesign);
		ivarticle = (ImageView)v.findViewById(R.id.ivarticle);
		ivmaintain = (ImageView)v.findViewById(R.id.ivmaintain);
		ivknowledge.setOnClickListener(lf_ocl);
		ivstandard.setOnClickListener(lf_ocl);
		ivdesign.setOnClickListener(lf_ocl);
		ivarticle.setOnClickListener(lf_ocl);
		ivmaintain.setOnClickListener(lf_ocl);
		lf_center = (TextView)v.findViewById(R.id.at_center);
		lf_center.setText("技术资料");
		lf_left.setOnClickListener(lf_ocl);
		return v;
	}
	
	private View.OnClickListener lf_ocl = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.at_left:
				getActivity().onBackPressed();
				break;
			case R.id.ivknowledge:
				// Category numbers: knowledge 1, standard 2, design 3, article 4, maintain 5.
				index.technology = 1;
				KnowledgeFm kf = new KnowledgeFm();
				// fm and ft are overwritten on each tap, because a committed transaction cannot be
				// reused and every tap needs a new one.
				fm = getFragmentManager();
				ft = fm.beginTransaction();
				ft.replace(R.id.fi_l, kf);
				// Back-stack entry makes a back press pop to this menu instead of leaving the
				// host.
				ft.addToBackStack(null);
				ft.commit();
				break;
			case R.id.ivstandard:
				index.technology = 2;
				KnowledgeFm kf2 = new KnowledgeFm();
				fm = getFragmentManager();
				ft = fm.beginTransaction();
				ft.replace(R.id.fi_l, kf2);
				ft.addToBackStack(null);
				ft.commit();
				break;
			case R.id.ivdesign:
				index.technology = 3;
				KnowledgeFm kf3 = new KnowledgeFm();
				fm = getFragmentManager();
				ft = fm.beginTransaction();
				ft.replace(R.id.fi_l, kf3);
				ft.addToBackStack(null);
				ft.commit();
				break;
			case R.id.ivarticle:
				index.technology = 4;
				KnowledgeFm kf4 = new KnowledgeFm();
				fm = getFragmentManager();
				ft = fm.beginTransaction();
				ft.replace(R.id.fi_l, kf4);
				ft.addToBackStack(null);
				ft.commit();
				break;
			case R.id.ivmaintain:
				index.technology = 5;
				KnowledgeFm kf5 = new KnowledgeFm();
				fm = getFragmentManager();
				ft = fm.beginTransaction();
				ft.replace(R.id.fi_l, kf5);
				ft.addToBackStack(null);
				ft.commit();
				break;

			default:
				break;
			}
		}
	};

}
