package com.mellabex.pump.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellabex.pump.R;
import com.mellabex.pump.net.NetRequest;

import org.json.JSONObject;

public class FeedbackFm extends Fragment{

	private TextView af_left;
	private TextView af_center;
	private TextView tvtype;
	private TextView tvtype1; 
	private TextView tvtype0; 
	private LinearLayout lchosetype;
	private EditText etfeedback;
	private Button btnsumbit;
	/**
	 * "" means no type chosen yet, and submit refuses with a toast while it stays so.
	 */
	private String typeid="";
	private String data;
	/**
	 * Copied from the EditText on the UI thread so that ff_run never reads the view from its own
	 * thread.
	 */
	private String content;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.a_feedback, null);
		
		af_left = (TextView)v.findViewById(R.id.at_left) ;
		af_center = (TextView)v.findViewById(R.id.at_center) ;
		af_center.setText("客户反馈") ;
		lchosetype = (LinearLayout)v.findViewById(R.id.lchosetype) ;
		tvtype = (TextView)v.findViewById(R.id.tvtype) ;
		tvtype1 = (TextView)v.findViewById(R.id.tvtype1) ;
		tvtype0 = (TextView)v.findViewById(R.id.tvtype0) ;
		etfeedback = (EditText)v.findViewById(R.id.etfeedback) ;
		btnsumbit = (Button)v.findViewById(R.id.btnsumbit) ;
		
		btnsumbit.setOnClickListener(af_ocl);
		tvtype.setOnClickListener(af_ocl);
		tvtype0.setOnClickListener(af_ocl);
		tvtype1.setOnClickListener(af_ocl);
		
		af_left.setOnClickListener(af_ocl);
		return v;
	}
	
	private View.OnClickListener af_ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.at_left:
				getActivity().onBackPressed();
				break;
				
			case R.id.tvtype:
				// The chooser reopens on each tap. Picking an option hides it with INVISIBLE,
				// which keeps its layout space.
				lchosetype.setVisibility(View.VISIBLE);
				break;
			case R.id.tvtype0:
				typeid = "0";
				tvtype.setText("建议");
				lchosetype.setVisibility(View.INVISIBLE);
				break;
			case R.id.tvtype1:
				typeid = "1";
				tvtype.setText("反馈");
				lchosetype.setVisibility(View.INVISIBLE);
				break;
			case R.id.btnsumbit:
				if(!typeid.equals("")){
					content = etfeedback.getText().toString();
					// Each tap starts a new request; nothing here prevents a second submit while
					// one is running.
					new Thread(ff_run).start();
				}else
					Toast.makeText(getActivity(), "请选择反馈类型！", Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	private Handler h = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				Toast.makeText(getActivity(), "发送成功！感谢您的反馈", Toast.LENGTH_SHORT).show();
				
				// On success the fragment pops itself, and the typed text is not kept.
				getActivity().onBackPressed();
				break;
			case 2:
				Log.i("feedback ","error") ;
				break;

			}
			super.handleMessage(msg);
		}

	};
	
	private Runnable ff_run = new Runnable(){
		public void run() {
			// typeid and content are read when the thread runs, after the click handler has set
			// both.
			data = NetRequest.postRequestFeedback(typeid, content);
			try {
				JSONObject j = new JSONObject(data);
				String result = j.getString("response");
				if (result.equals("true")) {
					h.sendEmptyMessage(1);
				} else {
					h.sendEmptyMessage(2);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}; 
}
