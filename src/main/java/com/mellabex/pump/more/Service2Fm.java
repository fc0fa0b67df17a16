/*
 * Shows one service text whose kind depends on the host activity's ServiceType; 1 and 2 choose
 * both the header text and the JSON key pair. onCreateView starts k2f_run, which requests content
 * with ServiceType and infoid and stores the reply in data. It posts 1 on a "true" response and 2
 * otherwise, and case 1 of h parses data again to fill the title and content views. The left
 * header view goes back through the activity's onBackPressed.
 */
package com.mellabex.pump.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellabex.pump.R;
import com.mellabex.pump.net.NetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class Service2Fm extends Fragment {
	private TextView p2f_center,sf_left, technologyTitle, technologyContent,tvtime;
	private String data, title ,content;
	private MoreFragment more;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.a_technology, null);
		more = (MoreFragment) getActivity();
		p2f_center = (TextView) v.findViewById(R.id.at_center);
		// Any other ServiceType value leaves the header text as the layout defines it.
		switch (more.ServiceType) {
		case 1:
			p2f_center.setText("服务项目");
			break;
		case 2:
			p2f_center.setText("便民服务");
			break;
		}
		sf_left = (TextView) v.findViewById(R.id.at_left);
		technologyTitle = (TextView) v.findViewById(R.id.teachnology_title);
		technologyContent = (TextView) v.findViewById(R.id.teachnology_content);

		new Thread(k2f_run).start();
		sf_left.setOnClickListener(kf_ocl);
		return v;
	}

	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					JSONObject jo = new JSONObject(data);
					jo = jo.getJSONObject("response1");
					// Type 1 reads siTitle and siContext, and type 2 reads csTitle and csContext;
					// any other value keeps the previous title and content, which are null at
					// first.
					switch (more.ServiceType) {
					case 1:
						title = jo.getString("siTitle");
						content = jo.getString("siContext");
						break;
					case 2:
						title = jo.getString("csTitle");
						content = jo.getString("csContext");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// These lines run even after a JSONException, so they show whatever title and
				// content held before.
				technologyTitle.setText(title);
				technologyContent.setText(content);
				break;
			case 2:
				Log.i("service2 ", "error");
				break;
			}
			super.handleMessage(msg);
		}
	};
	private Runnable k2f_run = new Runnable() {
		@Override
		public void run() {
			// The request is built from the activity's ServiceType and infoid as they stand when
			// this thread runs.
			data = NetRequest.postRequestService2(more.ServiceType,
					more.infoid);
			try {
				JSONObject jo = new JSONObject(data);
				String resp = jo.getString("response");
				if (resp.equals("true")) {
					h.sendEmptyMessage(1);
				} else {
					h.sendEmptyMessage(2);
				}
			} catch (Exception e1) {
				// Exceptions are only printed, so h receives no message and the views keep their
				// layout text.
				e1.printStackTrace();
			}
		}
	};
	private View.OnClickListener kf_ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.at_left:
				getActivity().onBackPressed();
				break;
			}
		}
	};
}
