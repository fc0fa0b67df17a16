/*
 * Shows the title and text of one project. onCreateView sets the header title from the host's
 * projectType and starts k2f_run. k2f_run posts projectType and IndexFragment.productId, which the
 * project list stores when a row is tapped. A "true" response sends h message 1, which reads
 * projectTitle and projectContext from the "response1" object into the two text views; any other
 * response sends 2, which is only logged.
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
import android.widget.TextView;

import com.mellabex.pump.R;
import com.mellabex.pump.net.NetRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目内容界面
 */
public class Project3Fm extends Fragment {


    private TextView sf_left;
    private TextView p2f_center;
    private TextView technologyTitle;
    private TextView technologyContent;
    private String title;
    private String content;

    private IndexFragment index;
    private String data;


    /**
     * Declared before the views are found, but the thread that leads to its messages starts only
     * after onCreateView has assigned the views.
     */
    private Handler h= new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case 1:

                    // If either key is missing, the JSONException is printed and title and content
                    // keep their earlier values (null on the first reply); those values are still
                    // set on the views.
                    try {
                        JSONObject jo1 = new JSONObject(data).getJSONObject("response1");
                        title = jo1.getString("projectTitle");
                        content = jo1.getString("projectContext");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    technologyTitle.setText(title);
                    technologyContent.setText(content);
                    break;
                case 2:
                    Log.i("project 3", "error");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private Runnable k2f_run = new Runnable() {
        @Override
        public void run() {

            data = NetRequest.postRequestProject2(index.projectType,IndexFragment.productId);

            try {
                if(new JSONObject(data).getString("response").equals("true")){
                    h.sendEmptyMessage(1);
                }else{
                    h.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.a_technology, null);
        index = (IndexFragment) getActivity();

        sf_left = (TextView) v.findViewById(R.id.at_left);
        p2f_center = (TextView) v.findViewById(R.id.at_center);
        technologyTitle = (TextView) v.findViewById(R.id.teachnology_title);
        technologyContent = (TextView) v.findViewById(R.id.teachnology_content);

        switch (index.projectType) {
            case 1:
                p2f_center.setText("拟在建项目");
                break;
            case 2:
                p2f_center.setText("在建项目");
                break;
            case 3:
                p2f_center.setText("招标项目");
                break;
            case 4:
                p2f_center.setText("中标项目");
                break;

        }

        new Thread(k2f_run).start();

        sf_left.setOnClickListener(kf_ocl);
        return v;
    }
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
