/*
 * Shows a paged list of projects for the host's projectType. Each request sends projectType and
 * the current page. Handler h appends the parsed rows, keeps the "load more" footer while the row
 * count is a multiple of 20, and removes it otherwise. The footer button raises page and runs the
 * same request again, so pages accumulate in one list. Tapping a row stores its id in
 * IndexFragment.productId and replaces the fi_l container with Project3Fm on the back stack.
 */
package com.mellabex.pump.index;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
 * 项目列表展示页面
 */
public class Project2Fm extends Fragment {
    private TextView p2f_left;                                                           // at的返回按钮（箭头一样）
    private TextView p2f_center;                                                         // at的标题（专栏）
    private ListView p2f_lv;                                                            // 二级列表
    private KnowledgeAdapter p2f_adapter;                                               // 二级列表适配器
    private IndexFragment index;                                                        // 父activity
    private ArrayList<Knowledge> p2f_list;
    private String data;
    /**
     * Zero-based page number sent with each request. It is reset to 0 on each view build and
     * raised only by loadMoreDate.
     */
    int page = 0;
    private ProgressBar pg;
    private Button bt;
    private View moreView;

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
        infoad =bulider.show();

        // ai_mark is looked up in the host activity's layout, not in this fragment's view, and is
        // made visible.
        RelativeLayout rl = (RelativeLayout) getActivity().findViewById(R.id.ai_mark);
        rl.setVisibility(View.VISIBLE);
        /**
         * 这里获取了父activity "indexFragment"
         */
        index = (IndexFragment) getActivity();

        // Rows from all pages accumulate in this list. It is recreated on every build, so
        // returning here from the detail screen starts again from page 0.
        p2f_list = new ArrayList<Knowledge>();
        p2f_adapter = new KnowledgeAdapter(getActivity(),p2f_list);

        p2f_center = (TextView) v.findViewById(R.id.at_center);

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

        page = 0;
        new Thread(p2f_run).start();
        /*
        *左侧回退键
         */
        p2f_left = (TextView) v.findViewById(R.id.at_left);

        /*
        *二级列表
         */
        p2f_lv = (ListView) v.findViewById(R.id.ap2_lv);

        moreView = getActivity().getLayoutInflater().inflate(R.layout.bottom,null);
        pg = (ProgressBar) moreView.findViewById(R.id.pg);
        bt = (Button) moreView.findViewById(R.id.bt_load);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pg.setVisibility(View.VISIBLE);
                bt.setVisibility(View.GONE);
                loadMoreDate();
            }
        });
        // The footer is added before setAdapter because ListView before API level 19 accepts
        // footers only when they are added before an adapter is set.
        p2f_lv.addFooterView(moreView);
        p2f_lv.setAdapter(p2f_adapter);

        p2f_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                //根据位置获取项目id
                IndexFragment.productId = p2f_list.get(arg2).getId();

                //之后的都是跳转
                Project3Fm p3f = new Project3Fm();

                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                ft.replace(R.id.fi_l, p3f);
                ft.addToBackStack(null);
                ft.commit();

            }
        });

        p2f_left.setOnClickListener(p2f_ocl);

        return v;
    }

    /*
     *@Description:  "返回"栏的监听器
     */
    private View.OnClickListener p2f_ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.at_left:

                    getActivity().onBackPressed();

                    break;
            }
        }
    };
    private Handler h= new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case 1:
                    // addAll appends, so every page keeps the rows of the pages before it.
                    p2f_list.addAll(ResolvingJSON.ResolvingJSONforKnowledge(data,7));
                    // Example: replies of 20 rows and then 7 rows give sizes 20 and 27. 20 % 20 is
                    // 0, so the footer stays; 27 % 20 is 7, so the footer is removed. A reply that
                    // adds nothing to a size of 0, 20 or 40 leaves the remainder at 0, so the
                    // footer stays in that case too.
                    if((p2f_list.size()%20) != 0){//如果返回结果不能被20整除/主要判断当没有刷新到新数据或者没有数据时把footView删除
                        p2f_lv.removeFooterView(moreView);
                    }else{
                        moreView.setVisibility(View.VISIBLE);
                    }
                    p2f_adapter.setCcInfos(p2f_list);
                    p2f_adapter.notifyDataSetChanged();

                    infoad.dismiss();
                    break;
                case 2:

                    infoad.dismiss();
                    Log.i("project 2", "error");
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private Runnable p2f_run = new Runnable() {
        @Override
        public void run() {
            // The worker thread reads page when it builds the request; loadMoreDate raises page on
            // the UI thread just before starting that thread.
            data = NetRequest.postRequestProject(index.projectType,page);
            try {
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


    /**
     *
     * @Description: 加载下一页数据：page++ 后线程再运行一遍访问网络。
     */
    private void loadMoreDate() {
        // page stays raised even if the request ends in message 2, so the next tap asks for the
        // page after it.
        page++;
        new Thread(p2f_run).start();

        // The spinner shown by the button click is hidden again right after the thread starts, not
        // when the reply arrives, so it is visible only briefly.
        pg.setVisibility(View.GONE);
        bt.setVisibility(View.VISIBLE);
    }
}
