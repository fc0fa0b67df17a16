/*
 * Shows a form for posting a procurement entry and sends it to the server off the main thread.
 * Tapping OK reads the six fields, checks login, an 11-character phone and the required fields,
 * builds procure_list and starts procure_run. That runnable posts the list through
 * NetRequest.postRequestProcure and reports to the handler h, which toasts the result and clears
 * the form on success. One click listener serves the back label and the OK and clear buttons,
 * telling them apart by view id.
 */
package com.mellabex.pump.chance;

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
import android.widget.TextView;
import android.widget.Toast;

import com.mellabex.pump.R;
import com.mellabex.pump.net.NetRequest;
import com.mellabex.pump.net.ResolvingJSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ReleaseFm 发布
 * 
 */
public class ReleaseFm extends Fragment {
	EditText etprocure_place, etprocure_count, etprocure_type, etprocure_phone,
			etprocure_tell, etprocure_fax;
	Button procure_ok, procure_clear;
	private String data;
	private TextView top_left;
	/**
	 * Text of the fields as read at the last submit.
	 */
	String procure_type = "", procure_count = "", procure_place = "",
			procure_phone = "", procure_tell = "", procure_fax = "";

	/**
	 * Built fresh on each valid submit and read by procure_run on its worker thread, in the order
	 * type, count, place, phone, user id, tell, fax.
	 */
	private List<String> procure_list;
	String procure_userid = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.a_release, null);
		top_left = (TextView) v.findViewById(R.id.at_left);
		top_left.setOnClickListener(release_ocl);
		// The user id is read again at submit, so logging in after the form opened still counts.
		procure_userid = ResolvingJSON.userid;

		setProcure(v);

		return v;
	}

	private void setProcure(View v) {
		etprocure_place = (EditText) v.findViewById(R.id.procure_place);
		etprocure_count = (EditText) v.findViewById(R.id.procure_count);
		etprocure_type = (EditText) v.findViewById(R.id.procure_type);
		etprocure_phone = (EditText) v.findViewById(R.id.procure_phone);
		etprocure_tell = (EditText) v.findViewById(R.id.procure_tellphone);
		etprocure_fax = (EditText) v.findViewById(R.id.procure_fax);
		procure_ok = (Button) v.findViewById(R.id.procure_ok);
		procure_clear = (Button) v.findViewById(R.id.procure_clear);
		procure_ok.setOnClickListener(release_ocl);
		procure_clear.setOnClickListener(release_ocl);

	}

	/**
	 * Shared by the back label and both buttons, so adding a clickable view needs a new case here.
	 */
	View.OnClickListener release_ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.at_left:
				getActivity().onBackPressed();
				break;
			case R.id.procure_ok:
				forProcure();
				break;
			case R.id.procure_clear:
				ClearProcure();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Called by the clear button and after a successful post.
	 */
	private void ClearProcure() {
		etprocure_count.setText("");
		etprocure_fax.setText("");
		etprocure_phone.setText("");
		etprocure_place.setText("");
		etprocure_tell.setText("");
		etprocure_type.setText("");
	}

	private void forProcure() {
		procure_type = etprocure_type.getText().toString();
		procure_count = etprocure_count.getText().toString();
		procure_place = etprocure_place.getText().toString();
		procure_tell = etprocure_tell.getText().toString();
		procure_phone = etprocure_phone.getText().toString();
		procure_fax = etprocure_fax.getText().toString();
		procure_userid = ResolvingJSON.userid;
		// Checks run in order: login first, then phone length, then empty required fields; each
		// failure shows one toast and stops.
		if (!procure_userid.equals("")) {
			// The phone must be exactly 11 characters long.
			if (procure_phone.length() == 11) {
				procure_list = new ArrayList<String>();

				procure_list.add(procure_type);
				procure_list.add(procure_count);
				procure_list.add(procure_place);
				procure_list.add(procure_phone);
				procure_list.add(procure_userid);
				Boolean isNull = false;
				// The loop does not stop at the first empty field, so empty type and place give
				// two toasts, and nothing is sent.
				for (int i = 0; i < procure_list.size(); i++) {
					if (procure_list.get(i).equals("")) {
						Toast.makeText(getActivity(), "有信息未填写！",
								Toast.LENGTH_SHORT).show();
						isNull = true;
					}
				}
				// Tell and fax are added after the check, so they may be empty; they sit at
				// positions 5 and 6.
				procure_list.add(procure_tell);
				procure_list.add(procure_fax);
				if (!isNull) {
					new Thread(procure_run).start();
				}
			} else
				Toast.makeText(getActivity(), "请输入11位手机号！", Toast.LENGTH_SHORT)
						.show();
		} else
			Toast.makeText(getActivity(), "请登录！", Toast.LENGTH_SHORT).show();

	}

	/**
	 * Message 2 means success and clears the form, and message 3 means failure, also for a reply
	 * that is not JSON. Nothing is shown once the user has left the screen.
	 */
	private Handler h = new Handler() {
		public void handleMessage(Message msg) {
			if (getActivity() == null)
				return;
			switch (msg.what) {
			case 2:
				Toast.makeText(getActivity(), "操作成功！", Toast.LENGTH_SHORT)
						.show();
				ClearProcure();
				break;
			case 3:
				Toast.makeText(getActivity(), "操作失败！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * A new thread runs this for each valid submit; only JSONException is caught here.
	 */
	private Runnable procure_run = new Runnable() {

		@Override
		public void run() {
			Log.i("sumbit", "run");
			// The raw reply is kept in data before it is parsed.
			data = NetRequest.postRequestProcure(procure_list);
			try {
				JSONObject jsonobject = new JSONObject(data);
				String result = jsonobject.getString("response");
				if (result.equals("true")) {
					h.sendEmptyMessage(2);
				} else {
					h.sendEmptyMessage(3);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				h.sendEmptyMessage(3);
			}
		}
	};
}
