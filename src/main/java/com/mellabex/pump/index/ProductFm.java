/*
 * Shows the first-level product list with a domestic/import toggle, and also shows search results.
 * The static type picks the request pf_run sends: 1 asks for products by the host's productType
 * and yieldly, and 2 searches with the host's serch text. pf_run stores the reply in data and
 * sends h message 1 on a "true" response or 2 otherwise; h then refills the adapter. Switching the
 * radio buttons sets yieldly to "1" or "2" and fetches again. Tapping a row opens Product2Fm for
 * that product.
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
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mellabex.pump.R;
import com.mellabex.pump.adapter.ProductAdapter;
import com.mellabex.pump.net.NetRequest;
import com.mellabex.pump.net.ResolvingJSON;
import com.mellabex.pump.util.AsyncLoadImage;
import com.mellabex.pump.util.Product;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProductFm extends Fragment {

    private TextView pf_left;                                                           // at的返回按钮（箭头一样）
    private TextView pf_center;                                                         // at的标题（专栏）
    private RadioGroup rg_type;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private IndexFragment index;
    private ArrayList<Product> pf_list;
    private String data;
    private ProductAdapter pa;
    ListView pf_lv;

    AlertDialog.Builder bulider;
    AlertDialog infoad;

    /**
     * Static, so it keeps whatever value was set before this screen was built, across instances.
     * Only the values 1 and 2 make pf_run send a request.
     */
    public static int type;

    View v;

    AsyncLoadImage asyncLoadImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.a_product, null);
        index = (IndexFragment) getActivity();
        pf_center = (TextView) v.findViewById(R.id.at_center);
        rg_type = (RadioGroup) v.findViewById(R.id.rg_type);


        //加载等待提示框
        bulider = new AlertDialog.Builder(getActivity());
        bulider.setView(View.inflate(getActivity(),R.layout.onloading,null)).create();
        infoad =bulider.show();

        //默认是国内
        index.yieldly = "1";

        // pf_list is null only before its first assignment further down, so this first fetch runs
        // once per fragment instance. The check happens before the radio listener is attached, so
        // it doesn't start a second fetch.
        if(pf_list == null ){
            rg_type.check(R.id.ap_ivdomestic);
            new Thread(pf_run).start();
        }
        /*
        *  搜索模式
        */
        if(type ==2){
            pf_center.setText("搜索");
            new Thread(pf_run).start();
        }

        /*
        监听国内外选择按钮
         */
        rg_type.setOnCheckedChangeListener(pf_occl);



        pf_left = (TextView) v.findViewById(R.id.at_left);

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

        pf_lv = (ListView) v.findViewById(R.id.product_lv);
        // A new list and adapter are made on every build. When h runs on the UI thread, a reply
        // can't be handled before onCreateView returns, so h fills this new adapter.
        pf_list = new ArrayList<Product>();
        pa = new ProductAdapter(getActivity(),pf_list);

        pf_lv.setAdapter(pa);

        pf_left.setOnClickListener(pf_ocl);
        pf_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // getProductType() returns text that is parsed here; a non-numeric value throws
                // NumberFormatException. Product2Fm reads the type and id written to the host for
                // its title and its request.
                index.productType = Integer.parseInt(pf_list.get(arg2).getProductType());
                IndexFragment.productId = pf_list.get(arg2).getProductId();
                Product2Fm pump2f = new Product2Fm();
                fm = getFragmentManager();
                ft = fm.beginTransaction();
                // The fi_l container is replaced with a back-stack entry, so the back arrow in
                // Product2Fm, which calls onBackPressed, returns to this list.
                ft.replace(R.id.fi_l, pump2f);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        return v;
    }

    /*
     *@Description:  RadioGroup完成国内/进口的选择
     */
    private RadioGroup.OnCheckedChangeListener pf_occl = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId){
                case R.id.ap_ivdomestic:
                    index.yieldly = "1";
                    // Clearing and notifying first empties the visible list while the new request
                    // is in flight. The loading dialog is not shown again for these refetches.
                    pf_list.clear();
                    pa.notifyDataSetChanged();
                    new Thread(pf_run).start();
                    break;
                case R.id.ap_ivimport:
                    index.yieldly = "2";
                    pf_list.clear();
                    pa.notifyDataSetChanged();
                    new Thread(pf_run).start();
                    break;
            }
        }
    };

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
                    // clear() empties the list the adapter currently holds before the parsed list
                    // replaces it. Rebinding pf_list keeps row clicks indexing the list the
                    // adapter shows.
                    pf_list.clear();
                    pf_list = ResolvingJSON.ResolvingJSONforProduct(data);
                    pa.setCcInfos(pf_list);
                    pa.notifyDataSetChanged();

                    infoad.dismiss();
                    break;
                case 2:
                    infoad.dismiss();
                    Log.i("product ", "error");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private Runnable pf_run = new Runnable() {
        @Override
        public void run() {


            // For any other type no request is sent, and data keeps its earlier text (null on the
            // first run), which the check below then judges.
            switch (type){
                case 1:
                    //主页面请求
                    data = NetRequest.postRequestProduct(index.productType, index.yieldly);
                    break;

                case 2:
                    //搜索界面请求
                    data = NetRequest.postRequestSerch(index.serch, index.yieldly);
                    break;
            }
            try {
                // A missing "response" key or unparsable text throws into the catch, which also
                // sends 2 and so still closes the dialog.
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
