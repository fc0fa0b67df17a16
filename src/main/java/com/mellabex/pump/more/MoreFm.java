/*
 * Runs the "more" menu screen. Each icon either swaps a child fragment into the activity's
 * R.id.fm_l container on the back stack, or starts an app update check. The update check runs
 * update_run on a worker thread, which posts code 1 or 2 to handler h; h reads url and desc from
 * the stored response and shows the dialog from createAD. Confirming with a non-empty desc starts
 * download_run, which calls down_file. down_file streams the file to disk while a Timer posts
 * FILEDOWN progress ticks, then posts COMPLETED so h opens filepath with the package installer.
 * The fields data, url, desc, fileSize, downLoadFileSize and filepath are written on worker
 * threads and read in h.
 */
package com.mellabex.pump.more;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.mellabex.pump.R;
import com.mellabex.pump.net.NetRequest;
import com.mellabex.pump.net.ResolvingJSON;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreFm extends Fragment {
	private ImageView mf_btnservice, mf_btnconve, mf_btnabout, mf_set,
			mf_feedback, mf_collect, mf_update;
	private TextView mf_left, mf_center;
	private FragmentManager fm;
	private FragmentTransaction ft;
	MoreFragment more;
	String data, verCode;
	String filename = "";
	AlertDialog.Builder bulider;
	AlertDialog infoad;
	private Notification notif;
	NotificationManager nm;
	/**
	 * FILEDOWN and COMPLETED share handler h with codes 1 and 2 from update_run, so these values
	 * must stay distinct from those two.
	 */
	final int FILEDOWN = 3;
	final int COMPLETED = 4;
	Timer t;
	String url, desc, title;
	/**
	 * fileSize is the Content-Length reported by the server and downLoadFileSize is the running
	 * count of bytes written; h divides them to get the percentage shown in the notification.
	 */
	int fileSize, downLoadFileSize;
	/**
	 * Set by down_file to the absolute path of the saved file; the COMPLETED branch of h passes it
	 * to the installer intent.
	 */
	String filepath;
	private Runnable update_run = new Runnable() {

		@Override
		public void run() {
			// Sends verCode to the server. A "true" response posts 1, and any other response or a
			// parse exception posts 2, so h can dismiss the loading dialog.
			data = NetRequest.postRequestUpdate(verCode);
			try {
				JSONObject jo = new JSONObject(data);
				String resp = jo.getString("response");
				if (resp.equals("true")) {
					h.sendEmptyMessage(1);
				} else {
					h.sendEmptyMessage(2);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				h.sendEmptyMessage(2);
			}
		}
	};
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// Parses data, which update_run saved, a second time to read info.appUrl and
					// info.desc.
					JSONObject jo = new JSONObject(data);
					jo = jo.getJSONObject("info");
					url = jo.getString("appUrl");
					desc = jo.getString("desc");
					infoad.dismiss();
					createAD();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// Clearing desc here means the positive button in createAD will not start a
				// download.
				infoad.dismiss();
				desc = "";
				createAD();
				break;
			case FILEDOWN:
				// Example: 512 of 2048 bytes gives 0.25, which rounds to 25 and shows as "25%"
				// with the progress bar at 25 of 100.
				double result = (double) downLoadFileSize / fileSize;
				int len = (int) Math.round(result * 100);
				notif.contentView.setTextViewText(R.id.content_view_text1,
						len + "%");
				notif.contentView.setProgressBar(R.id.content_view_progress,
						100, len, false);
				nm.notify(0, notif);
				// Once the byte count reaches the reported size, the progress timer stops and
				// notification 0 is removed.
				if (downLoadFileSize == fileSize) {
					t.cancel();
					nm.cancel(0);
				}
				break;
			case COMPLETED:
				Toast.makeText(getActivity(), "下载完成", Toast.LENGTH_SHORT)
						.show();
				// An ACTION_VIEW intent with the package-archive MIME type asks the system to open
				// the saved file in the package installer.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(filepath)),
						"application/vnd.android.package-archive");
				startActivity(intent);
				break;
			}
			super.handleMessage(msg);
		}
	};
	Runnable download_run = new Runnable() {

		@Override
		public void run() {
			// Uses external storage when it is mounted and the system root directory otherwise;
			// the file goes in a pump subfolder, giving "<root>/pump/".
			String SDpath = "";
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				SDpath = Environment.getExternalStorageDirectory().toString();
			} else {
				SDpath = Environment.getRootDirectory().toString();
			}
			String PumpSDpath = SDpath + "/pump/";
			try {
				// The full URL is NetRequest.requestHttp followed by the relative appUrl from the
				// update response. IO errors are only printed, so COMPLETED is not posted.
				down_file(NetRequest.requestHttp + url, PumpSDpath);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.a_more, null);
		RelativeLayout rl_bottom = (RelativeLayout) getActivity().findViewById(
				R.id.ai_mark);
		// One notification is built here and reused, under id 0, for every progress update; its
		// body is the custom content_view layout.
		nm = (NotificationManager) getActivity().getSystemService(
				getActivity().NOTIFICATION_SERVICE);
		notif = new Notification();
		notif.icon = R.drawable.ic_launcher;
		notif.tickerText = "新的下载";
		notif.contentView = new RemoteViews(getActivity().getPackageName(),
				R.layout.content_view);
		rl_bottom.setVisibility(View.GONE);

		mf_left = (TextView) v.findViewById(R.id.at_left);
		mf_left.setVisibility(View.GONE);
		// The host activity must be a MoreFragment; the two service icons store ServiceType on it.
		more = (MoreFragment) getActivity();
		mf_center = (TextView) v.findViewById(R.id.at_center);
		mf_center.setText("更多");
		mf_btnservice = (ImageView) v.findViewById(R.id.am_ivservice);
		mf_btnconve = (ImageView) v.findViewById(R.id.am_ivconve);
		mf_btnabout = (ImageView) v.findViewById(R.id.am_ivabout);
		mf_set = (ImageView) v.findViewById(R.id.am_ivset);
		mf_feedback = (ImageView) v.findViewById(R.id.am_ivfeedback);
		mf_collect = (ImageView) v.findViewById(R.id.am_ivcollect);
		mf_update = (ImageView) v.findViewById(R.id.am_ivupdate);
		mf_update.setOnClickListener(mf_ocl);
		mf_set.setOnClickListener(mf_ocl);
		mf_feedback.setOnClickListener(mf_ocl);
		mf_collect.setOnClickListener(mf_ocl);
		mf_btnabout.setOnClickListener(mf_ocl);
		mf_btnconve.setOnClickListener(mf_ocl);
		mf_btnservice.setOnClickListener(mf_ocl);
		mf_left.setOnClickListener(mf_ocl);
		return v;
	}

	/**
	 * Each navigation branch replaces the fm_l container and adds the change to the back stack, so
	 * pressing back returns to this menu. Collect and feedback require a non-empty
	 * ResolvingJSON.userid and otherwise only show a toast.
	 */
	private View.OnClickListener mf_ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.am_ivservice:
				// ServiceType 1 and 2 are stored on the activity, where Service2Fm reads them to
				// choose its header and JSON keys.
				more.ServiceType = 1;
				fm = getFragmentManager();
				ft = fm.beginTransaction();
				ServiceFm sf = new ServiceFm();
				ft.replace(R.id.fm_l, sf);
				ft.addToBackStack(null);
				ft.commit();
				break;
			case R.id.am_ivcollect:
				if (ResolvingJSON.userid.equals("")) {
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
							.show();
				} else {
					fm = getFragmentManager();
					ft = fm.beginTransaction();
					CollectFm cof = new CollectFm();
					ft.replace(R.id.fm_l, cof);
					ft.addToBackStack(null);
					ft.commit();
				}
				break;
			case R.id.am_ivfeedback:
				if (ResolvingJSON.userid.equals("")) {
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
							.show();
				} else {
					fm = getFragmentManager();
					ft = fm.beginTransaction();
					FeedbackFm ff = new FeedbackFm();
					ft.replace(R.id.fm_l, ff);
					ft.addToBackStack(null);
					ft.commit();
				}
				break;
			case R.id.am_ivset:
				fm = getFragmentManager();
				ft = fm.beginTransaction();
				SetFm setf = new SetFm();
				ft.replace(R.id.fm_l, setf);
				ft.addToBackStack(null);
				ft.commit();
				break;
			case R.id.am_ivupdate:
				try {
					// verCode is this package's versionName. It is sent to the server and shown in
					// the dialog title.
					verCode = getActivity().getPackageManager().getPackageInfo(
							"com.mellabex.pump", 0).versionName;
					bulider = new AlertDialog.Builder(getActivity());
					bulider.setView(
							View.inflate(getActivity(), R.layout.onloading,
									null)).create();
					// infoad keeps the loading dialog open until h dismisses it in case 1 or 2.
					infoad = bulider.show();
					new Thread(update_run).start();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case R.id.am_ivabout:
				fm = getFragmentManager();
				ft = fm.beginTransaction();
				AboutFm af = new AboutFm();
				ft.replace(R.id.fm_l, af);
				ft.addToBackStack(null);
				ft.commit();
				break;
			case R.id.am_ivconve:
				more.ServiceType = 2;
				fm = getFragmentManager();
				ft = fm.beginTransaction();
				ServiceFm sf2 = new ServiceFm();
				ft.replace(R.id.fm_l, sf2);
				ft.addToBackStack(null);
				ft.commit();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The dialog shows verCode and desc. The positive button starts download_run only when desc is
	 * non-empty, and the negative button just closes the dialog.
	 */
	private void createAD() {
		new AlertDialog.Builder(getActivity()).setTitle("提示当前版本号：" + verCode)
				.setMessage(desc)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (!desc.equals("")) {
							new Thread(download_run).start();
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * filename is the text after the last slash, so ".../app.apk" with path "<root>/pump/" becomes
	 * "<root>/pump/app.apk". Missing parent folders are created and an existing file at that path
	 * is deleted first.
	 */
	public void down_file(String url, String path) throws IOException {
		Log.i("about download", url + "/" + path);
		filename = url.substring(url.lastIndexOf("/") + 1);
		final String s = path + filename;
		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		filepath = s;
		File file = new File(s);
		File parent = file.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}
		if (file.exists() && file.isFile()) {
			file.delete();
		}
		// A length of zero or below, including the -1 returned when the size is unknown, throws
		// before the output file is opened.
		fileSize = conn.getContentLength();
		if (fileSize <= 0)
			throw new IOException("无法获知文件大小 ");
		if (is == null)
			throw new RuntimeException("stream is null");
		FileOutputStream fos = new FileOutputStream(s);
		byte[] buf = new byte[1024];
		downLoadFileSize = 0;
		// The timer posts FILEDOWN every second, starting one second after this call, until it is
		// cancelled.
		t = new Timer();
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				sendMsg(FILEDOWN);
			}
		}, 1000, 1000);
		try {
			while (true) {
				int numread = is.read(buf);
				if (numread == -1) {
					break;
				}
				fos.write(buf, 0, numread);
				downLoadFileSize += numread;
			}
		} finally {
			t.cancel();// 读完或中途出错都停掉进度定时器
		}
		// This final tick lets h see the full byte count and remove the notification when it
		// matches fileSize; COMPLETED then triggers the install prompt.
		sendMsg(FILEDOWN);
		Log.i("download path", s);
		sendMsg(COMPLETED);
		try {
			fos.close();
			is.close();
		} catch (Exception ex) {
			Log.e("tag", "error: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Wraps a code in a new Message for h. The timer thread and the download thread both call it.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		h.sendMessage(msg);
	}
}
