/*
 * Shows one recruitment notice, chosen by the id intent extra, in the a_technology layout.
 * onCreate shows a loading dialog and starts k2f_run, which fetches the notice on a background
 * thread and posts message 1 on success or message 2 otherwise. Message 1 parses the stored reply
 * into the title and content views.
 */
package com.mellabex.pump.index;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mellabex.pump.R;
import com.mellabex.pump.net.NetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class Invite2Activity extends Activity {
    private TextView p2f_center;
    private TextView technologyTitle, technologyContent;
    private String id, title, content;
    private String data;
    private TextView sf_left;
    AlertDialog.Builder bulider;
    AlertDialog infoad;
    private Handler h = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // The reply is parsed again here from data: response1 supplies jobName,
                        // releaseTime and context, and the title shown is the job name with the
                        // release time on a second line.
                        JSONObject jo=new JSONObject(data);
                        JSONObject jo1=jo.getJSONObject("response1");
                        title = jo1.getString("jobName");
                        String time = jo1.getString("releaseTime");
                        content = jo1.getString("context");
                        Log.i("title", title + time + content);
                        title += "\n" + time;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    technologyTitle.setText(title);
                    technologyContent.setText(content);
                    // Both outcomes dismiss the loading dialog. A reply that is not JSON, or lacks
                    // "response", sends message 2.
                    infoad.dismiss();
                    break;
                case 2:
                    infoad.dismiss();
                    Log.i("invite 2", "error");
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
                // The at_left view acts as a back button and closes the activity.
                case R.id.at_left:
                    finish();
                    break;

                default:
                    break;
            }

        }
    };
    /**拉取招聘信息内容**/
    private Runnable k2f_run = new Runnable() {

        @Override
        public void run() {
            // Runs off the main thread because postRequestInvite2 is a network call; the raw reply
            // is kept in data for message 1 to parse.
            data = NetRequest.postRequestInvite2(id);
            try {
                JSONObject jo = new JSONObject(data);
                String response = jo.getString("response");
                if (response.equals("true")) {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_technology);
        bulider = new AlertDialog.Builder(this);
        bulider.setView(View.inflate(this, R.layout.onloading, null));
        infoad = bulider.create();
        // show() builds and shows a second dialog from the same builder. infoad ends up holding
        // the shown one, which the handler dismisses, and the dialog from create() is never shown.
        infoad = bulider.show();
        p2f_center = (TextView) findViewById(R.id.at_center);
        p2f_center.setText("招聘信息");
        // id comes from the launching intent and is read before the request thread that uses it
        // starts.
        id = getIntent().getStringExtra("id");
        sf_left = (TextView) findViewById(R.id.at_left);
        technologyTitle = (TextView) findViewById(R.id.teachnology_title);
        technologyContent = (TextView) findViewById(R.id.teachnology_content);
        new Thread(k2f_run).start();
        sf_left.setOnClickListener(kf_ocl);
    }

}
