/*
 * Shows the second-level product list for the product chosen one screen earlier. onCreateView
 * opens a loading dialog, sets the header title from the host's productType and starts p2f_run on
 * a new thread. p2f_run posts IndexFragment.productId, productType and yieldly, stores the raw
 * reply in data, and sends h message 1 when the reply's "response" field is "true", or 2
 * otherwise. Handler h turns data into Knowledge rows for the adapter on message 1 and closes the
 * dialog on both messages. Tapping a row writes its id and vip value into static fields and then
 * starts PumpActivity.
 */
package com.mellabex.pump.index;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellabex.pump.R;
import com.mellabex.pump.adapter.KnowledgeAdapter;
import com.mellabex.pump.net.NetRequest;
import com.mellabex.pump.net.ResolvingJSON;
import com.mellabex.pump.util.AsyncLoadImage;
import com.mellabex.pump.util.Knowledge;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @ClassName: Product2Fm
 * @Description: 产品二级界面（使用次级碎片）
 */
public class Product2Fm extends Fragment {

    private TextView pf_left;                                                           // at的返回按钮（箭头一样）
    private TextView pf_center;                                                         // at的标题（专栏）
    private ListView p2f_lv;                                                            // 二级列表
    private KnowledgeAdapter p2f_adapter;                                               // 二级列表适配器
    private ArrayList<Knowledge> p2f_list;                                              // 二级列表数据数组
    /**
     * Holds getActivity() cast to IndexFragment; the title switch and p2f_run read productType and
     * yieldly through it.
     */
    private IndexFragment index;                                                        // 父activity
    /**
     * Raw reply text. p2f_run writes it on its worker thread, and h parses it only after message 1
     * has been sent.
     */
    private String data;

    AlertDialog.Builder bulider;
    AlertDialog infoad;
    View v;

    AsyncLoadImage asyncLoadImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.a_product2, null);


        bulider = new AlertDialog.Builder(getActivity());
        bulider.setView(View.inflate(getActivity(),R.layout.onloading,null)).create();
        // infoad keeps the dialog that show() opened. Both branches of h dismiss it, so it stays
        // up until h receives message 1 or 2.
        infoad =bulider.show();


        // The adapter starts on this empty list. h later hands it a freshly parsed list and also
        // rebinds p2f_list to that list, so row positions in the click listener index the same
        // data the adapter shows.
        p2f_list = new ArrayList<Knowledge>();                                              // 初始化列表数据
        p2f_adapter = new KnowledgeAdapter(getActivity(),p2f_list);                         // 初始化适配器

        /*
        *获取父activity
        */
        index = (IndexFragment) getActivity();

        pf_left = (TextView) v.findViewById(R.id.at_left);
        pf_center = (TextView) v.findViewById(R.id.at_center);
        p2f_lv = (ListView) v.findViewById(R.id.ap2_lv);
        p2f_lv.setAdapter(p2f_adapter);

        /**
         * 文字显示改变
         */
        switch (index.productType){
            case 1:
                pf_center.setText("泵");
                break;
            case 2:
                pf_center.setText("阀门");
                break;
            case 3:
                pf_center.setText("配套产品");
                break;
        }

        // The network work runs off the UI thread, and its result reaches the list and the dialog
        // only through a message to h.
        new Thread(p2f_run).start();
        pf_left.setOnClickListener(pf_ocl);


        p2f_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // These static fields are written before startActivity, so they hold the tapped
                // row's values when PumpActivity starts. arg2 is the row position, and it indexes
                // p2f_list directly because this fragment adds no header views.
                PumpActivity.dataType = 1;
                IndexFragment.companyId = p2f_list.get(arg2).getId();
                PumpActivity.companyType = p2f_list.get(arg2).getVip();
                Intent i = new Intent();
                i.setClass(getActivity(),PumpActivity.class);
                startActivity(i);

            }
        });
        return v;
    }

    /*
     *@Description:  "返回"栏的监听器
     */
    private View.OnClickListener pf_ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.at_left:
                    getActivity().onBackPressed();
                    break;
            }
        }
    };

    Handler h = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case 1:
                    // The parsed list replaces the old one rather than being appended, so each
                    // successful reply shows only its own rows.
                    p2f_list = ResolvingJSON.ResolvingJSONforKnowledge(data,13);

                    p2f_adapter.setCcInfos(p2f_list);
                    p2f_adapter.notifyDataSetChanged();
                    infoad.dismiss();
                    break;
                case 2:
                    infoad.dismiss();
                    Log.i("product 2", "error");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Runnable p2f_run = new Runnable() {
        @Override
        public void run() {
            data = NetRequest.postRequestPump(IndexFragment.productId,index.productType,index.yieldly);
            try {
                // Unparsable text or a missing "response" key throws into the catch below, which
                // also sends 2, so the dialog is closed on those failures as well.
                if(new JSONObject(data).getString("response").equals("true")){
                    h.sendEmptyMessage(1);
                }else{
                    h.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                h.sendEmptyMessage(2);
            }
        }
    };

}
