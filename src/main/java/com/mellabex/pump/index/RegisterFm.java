/*
 * Registration screen as a support fragment. The button checks the input on the UI thread and then
 * starts rf_run, which posts the user and password and turns the server's reply into a message
 * code. The handler shows a toast for each code and goes back on success. The radio group keeps
 * isAgree, and the request is only sent while that flag is true.
 */
package com.mellabex.pump.index;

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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mellabex.pump.R;
import com.mellabex.pump.net.NetRequest;

import org.json.JSONObject;

public class RegisterFm extends Fragment {

	private TextView lf_left, lf_center;
	private Button btnregister;
	private EditText etuser, etpwd;
	private RadioGroup rg_agree;
	private String user, pwd, data;
	/**
	 * Starts false, so the user must pick the agree button before any request is sent.
	 */
	private Boolean isAgree = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.a_register, null);
		lf_left = (TextView) v.findViewById(R.id.at_left);
		lf_center = (TextView) v.findViewById(R.id.at_center);
		rg_agree = (RadioGroup) v.findViewById(R.id.register_rgagree);
		btnregister = (Button) v.findViewById(R.id.register_btnregister);
		lf_center.setText("注册");
		etuser = (EditText) v.findViewById(R.id.register_etuser);
		etpwd = (EditText) v.findViewById(R.id.register_etpwd);
		btnregister.setOnClickListener(rf_ocl);
		lf_left.setOnClickListener(rf_ocl);
		rg_agree
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Only the agree button sets the flag; checking any other button clears it.
						switch (checkedId) {
						case R.id.register_rbagree:
							isAgree = true;
							break;
						default:
							isAgree = false;
							break;
						}
					}
				});
		return v;
	}

	private View.OnClickListener rf_ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.at_left:
				getActivity().onBackPressed();
				break;
			case R.id.register_btnregister:
				user = etuser.getText().toString();
				pwd = etpwd.getText().toString();
				// Only lengths are checked: the user must be exactly 11 characters and the
				// password at least 6. For example, a 5-character password fails here even if the
				// user field is valid.
				if (user.length() == 11 && pwd.length() > 5) {
					// Agreement is checked only after both lengths pass, so bad input shows the
					// length toast even when the user has not agreed.
					if (isAgree) {
						// A new thread starts on each valid tap; user and pwd were set just above,
						// before it reads them.
						new Thread(rf_run).start();
					} else {
						Toast.makeText(getActivity(), "请阅读协议，并且同意",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "请正确输入手机号，密码不能小于6位",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	private Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The reply can arrive after the fragment is detached, when getActivity() returns
			// null; returning early avoids a toast or back press on a missing activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				Toast.makeText(getActivity(), "注册成功", Toast.LENGTH_SHORT)
						.show();
				// On success, leaves the screen the same way as the title's left label.
				getActivity().onBackPressed();
				break;
			case 2:
				Toast.makeText(getActivity(), "注册失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				Toast.makeText(getActivity(), "注册失败,该用户已存在",
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Reads the user and pwd fields, which are set just before this thread starts. "true" maps to
	 * 1, "exist" to 3, and anything else, a parse failure included, to 2.
	 */
	private Runnable rf_run = new Runnable() {

		@Override
		public void run() {
			data = NetRequest.postRequestRegister(user, pwd);
			Log.i("data", data);
			try {
				JSONObject jsonObject = new JSONObject(data);
				String result = jsonObject.getString("response");
				if (result.equals("true")) {
					h.sendEmptyMessage(1);
				} else if ((result.equals("exist"))) {
					h.sendEmptyMessage(3);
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
