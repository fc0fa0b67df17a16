/*
 * Shows the title and body of one technical article inside the hosting activity. onCreateView
 * reads the category that the list screen stored on the activity, sets the header text, opens a
 * loading dialog and starts k2f_run. That runnable requests the article by category and article
 * id, saves the reply in data and posts 1 or 2 to h. On the main thread, h extracts the
 * category-specific title and content fields and closes the dialog.
 */
package com.mellabex.pump.index;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellabex.pump.R;
import com.mellabex.pump.net.NetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class Knowledge2Fm extends Fragment {
	private TextView technologyTitle, technologyContent;

	private TextView sf_center, sf_left;
	private String data, title, content;
	AlertDialog.Builder bulider;
	AlertDialog infoad;
	private IndexFragment index;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.a_technology, null);
		// The host must be an IndexFragment; its technology field picks the header and the JSON
		// keys, and technologyid picks the article.
		index = ((IndexFragment) getActivity());
		bulider = new AlertDialog.Builder(getActivity());
		View v_load = View.inflate(getActivity(), R.layout.onloading, null);
		bulider.setView(v_load).create();
		infoad = bulider.show();
		sf_left = (TextView) v.findViewById(R.id.at_left);
		RelativeLayout aiMark = (RelativeLayout) getActivity().findViewById(
				R.id.ai_mark);
		// Hides the activity's ai_mark bar while the article is open; KnowledgeFm sets it visible
		// again when its view is created.
		aiMark.setVisibility(View.GONE);
		sf_center = (TextView) v.findViewById(R.id.at_center);
		technologyTitle = (TextView) v.findViewById(R.id.teachnology_title);
		technologyContent = (TextView) v.findViewById(R.id.teachnology_content);
		// Values outside 1 to 5 leave the header text as set in the layout.
		switch (index.technology) {
		case 1:
			sf_center.setText("基本知识");
			break;
		case 2:
			sf_center.setText("阀门标准");
			break;
		case 3:
			sf_center.setText("选型设计");
			break;
		case 4:
			sf_center.setText("技术文章");
			break;
		case 5:
			sf_center.setText("安装设计");
			break;
		default:
			break;
		}
		new Thread(k2f_run).start();
		sf_left.setOnClickListener(kf_ocl);
		return v;
	}

	private Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				JSONObject jb;
				try {
					jb = new JSONObject(data);
					// Article fields sit under response1, with a key prefix per category; for
					// example, category 3 reads tsTitle and tsContext.
					jb = jb.getJSONObject("response1");
					switch (index.technology) {
					case 1:
						title = jb.getString("bkTitle");
						content = jb.getString("bkContext");
						break;
					case 2:
						title = jb.getString("vsTitle");
						// optString returns an empty string when vsContext is missing, whereas
						// getString in the other branches throws and jumps to the catch.
						content = jb.optString("vsContext");
						break;
					case 3:
						title = jb.getString("tsTitle");
						content = jb.getString("tsContext");
						break;
					case 4:
						title = jb.getString("taTitle");
						content = jb.getString("taContext");
						break;
					case 5:
						title = jb.getString("imTitle");
						content = jb.getString("imContext");
						break;

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a JSONException, showing whatever title and content held before,
				// which is null on the first load.
				technologyTitle.setText(title);
				technologyContent.setText(content);
				infoad.dismiss();
				break;
			case 2: // 加载失败
				infoad.dismiss();
				Log.i("knowledge 2", "error");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private View.OnClickListener kf_ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.at_left:
				getActivity().onBackPressed();
				break;

			default:
				break;
			}

		}
	};

	private Runnable k2f_run = new Runnable() {

		@Override
		public void run() {
			// Both ids are read from the activity on the worker thread; a reply whose response is
			// not "true", or that fails to parse, posts 2.
			String result = NetRequest.postRequestTechnology2(
					index.technology,index.technologyid);
			data = result;
			JSONObject jb;
			try {
				jb = new JSONObject(result);
				String response = jb.getString("response");
				if (response.equals("true")) {
					h.sendEmptyMessage(1);
				} else {
					h.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				h.sendEmptyMessage(2);
			}

		}

	};

}
