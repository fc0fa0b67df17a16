package com.mellabex.pump.chat;

import android.os.AsyncTask;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.mellabex.pump.R;
import com.mellabex.pump.net.NetChat;
import com.mellabex.pump.util.L;
import com.mellabex.pump.util.Utils;

/**
 * Sends one chat message through a background task and, while the result does not report success,
 * reposts itself on the main-thread handler.
 */
public class SendMsgAsyncTask {

	/**
	 * One HTTP client is shared by every instance, so all sends go through the same connection
	 * settings. It is synchronous: a post returns once its reply is handled.
	 */
	private static AsyncHttpClient client = new SyncHttpClient();
	private MyAsyncTask mTask;
	private OnSendScuessListener mListener;

	private Handler mHandler;
	/**
	 * Runs send() again. It is posted with a 100 ms delay from onPostExecute.
	 */
	Runnable reSend = new Runnable() {

		@Override
		public void run() {
			L.i("重发  resend msg...");
			send();

		}

	};

	public void setOnSendScuessListener(OnSendScuessListener listener) {
		this.mListener = listener;
	}

	public interface OnSendScuessListener {
		public void sendScuess();
	}

	private String content;
	private String fromid;
	private String toid;
	private String fromName;
	private String toName;


	public SendMsgAsyncTask(String content, String fromid,
			String toid, String fromName, String toName) {
		this.content = content;
		this.fromid = fromid;
		this.toid = toid;
		this.fromName = fromName;
		this.toName = toName;
		// Handler() binds to the constructing thread's Looper, so this class must be built on a
		// thread that has one, such as the UI thread.
		mHandler = new Handler();
	}

	/**
	 * When offline, this only shows a toast. No task is started and nothing is scheduled to retry.
	 */
	public void send() {

		if (Utils.isNetConnected(PPApplication.getInstance())) {
			mTask = new MyAsyncTask();
			mTask.execute();
		} else {
			L.showToast(PPApplication.getInstance(), R.string.net_error_tip);
		}
	}

	public void stop() {
		if (mTask != null) {
			// Cancels the current background task and a reSend already posted to mHandler.
			mTask.cancel(true);
		}
		mHandler.removeCallbacks(reSend);
	}

	class MyAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... message) {
			return SendMsg(NetChat.LOAD_CHAT_FD_URL);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			L.i("send msg result:" + result);
			// A result without "200" schedules another send 100 ms later. Only a result containing
			// it reaches the listener.
			if (!result.contains("200")) {
				mHandler.postDelayed(reSend, 100);
			} else {
				if (mListener != null) {
					mListener.sendScuess();
				}
			}
		}
	}

	public String SendMsg(String url) {
		final StringBuilder result = new StringBuilder();

		L.Debug("SendMsg senderId", fromid);
		L.Debug("SendMsg receivingId", toid);

		RequestParams params = new RequestParams();
		params.put("senderId", fromid);
		params.put("receivingId", toid);
		params.put("sendName", fromName);
		params.put("receivingName", toName);
		params.put("context", content);
		System.out.println("params=" + params.toString());

		// The post runs on this thread; a reply gives its HTTP status ("200") as the result, a
		// failure gives "".
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String response) {
				L.Debug("chat send response", response);
				result.append(statusCode);
			}
		});
		return result.toString();
	}

}
