package com.mellabex.pump.index;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellabex.pump.R;

/**
 * 找回密码: the screen opened from the login screen. The server offers no password call, so it
 * only shows its page and goes back.
 */
public class FindpwdFm extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the layout params of a_findpwd's root view are not applied.
		View v = inflater.inflate(R.layout.a_findpwd, null);
		TextView lf_left = (TextView) v.findViewById(R.id.at_left);
		TextView lf_center = (TextView) v.findViewById(R.id.at_center);
		lf_center.setText("找回密码");
		lf_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves this screen the same way the back key does.
				getActivity().onBackPressed();
			}
		});
		return v;
	}
}
