/*
 * Fetches one company's record on a background thread and marks that company's location on a map.
 * The company id comes from IndexFragment, CollectFm or myPagerView, chosen by
 * PumpActivity.dataType being 1, 2 or 3. When the reply's "response" is "true", the worker posts
 * message 1; the Handler then parses name, coordinates, logo URL, address and site, and calls
 * setmap to centre the map and add a marker. The lifecycle overrides pause, resume and destroy the
 * map view and map manager along with the activity. The location listener and requestLocClick move
 * the map to the device's position on the first fix or after a manual request.
 */
package com.mellabex.pump.index;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mellabex.pump.R;
import com.mellabex.pump.more.CollectFm;
import com.mellabex.pump.net.NetRequest;
import com.mellabex.pump.util.AsyncLoadImage;
import com.mellabex.pump.util.myPagerView;

import org.json.JSONException;
import org.json.JSONObject;

public class MapDemo extends Activity {

	BMapManager mBMapMan = null;
	MapView mMapView = null;

	/**
	 * Filled in by the Handler's case 1; setmap reads only d_jd and d_wd.
	 */
	String data = "", http, address, name, logo;
	Double d_jd, d_wd;

	// 地图相关类
	MapController mMapController;
	LocationClient mLocClient;					//百度地图，是一个SDK（软件开发工具包），提供地图API

	public MyLocationListenner myListener = new MyLocationListenner();
	
	boolean isFirstLoc = true;					// 是否首次定位
	MyLocationOverlay myLocationOverlay = null;	//定位图层
	LocationData locData = null;				//定位数据
	
	boolean isRequest = false;					//是否手动触发请求定位
	
	AsyncLoadImage asyncLoadImage;

	private Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 1:
				try {
					JSONObject jo = new JSONObject(data)
							.getJSONObject("response1");
					name = jo.getString("companyName");

					// "lg" goes to d_jd and "la" goes to d_wd; setmap passes d_wd as the
					// GeoPoint's first (latitude) argument.
					String x = jo.getString("lg");
					String y = jo.getString("la");

					logo = NetRequest.requestHttp
							+ jo.getString("companyLogo");

					Log.i("x,y", x + "/" + y);
					d_jd = Double.parseDouble(x);
					d_wd = Double.parseDouble(y);
					address = jo.getString("companyAddress");
					http = jo.getString("companyUrl");
					setmap();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			case 2:
				Log.i("map demo", "error");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	private Runnable k2f_run = new Runnable() {
		public void run() {
			
			// For any dataType other than 1 to 3, data stays "" and the JSONObject parse throws.
			// The exception is only printed and no message is sent, so the map is never centred.
			switch (PumpActivity.dataType) {
			// 如果是1则在主界面加入收藏进来的
			case 1:
				data = NetRequest.postRequestMap(IndexFragment.companyId);
				break;
			// 如果是2则在收藏界面进来的
			case 2:
				data = NetRequest.postRequestMap(CollectFm.companyId);
				break;
			case 3:
				data = NetRequest.postRequestMap(myPagerView.companyId);
				break;
			default:
				break;
			}

			try {
				if (new JSONObject(data).getString("response").equals("true")) {
					h.sendEmptyMessage(1);
				} else {
					h.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map manager is created and initialised before setContentView inflates the layout
		// that holds the MapView.
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		setContentView(R.layout.map);
		mMapView = (MapView) findViewById(R.id.bmapsView);

		new Thread(k2f_run).start();
	}

	/**
	 * 从服务器获取到商家位置后，为地图设置显示区域
	 */
	private void setmap() {

		mMapView.setBuiltInZoomControls(true); // 显示内置的放大缩小按钮
		mMapController = mMapView.getController(); // 获取地图控制器
		mMapView.getController().setZoom(14); // 将地图缩放到14级
		mMapView.getController().enableClick(true); // 设置手机是否可以点按地图
		
		mMapView.setBuiltInZoomControls(true); // 显示内置的放大缩小按钮

		// Degrees are scaled to microdegrees and truncated, e.g. a latitude of 39.9 becomes
		// 39900000.
		GeoPoint point = new GeoPoint((int) (d_wd * 1E6), (int) (d_jd * 1E6));
		// 用给定的纬度和经度构造一个GeoPoint，单位是微度 (度 * 1E6)
		mMapController.setCenter(point); // 设置地图中心点
		// 蒙版
		MapView.LayoutParams layoutParam = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, point,
				MapView.LayoutParams.BOTTOM_CENTER);
		// 用来将View置于android.mapapi.MapView的某个地理位置。
		// 再往MapView添加View（蒙版覆盖物），这样就能用地图标注这个公司

		ImageView mark = new ImageView(this);
		mark.setBackgroundResource(R.drawable.mark); // 设置ImageView的这张图片
		mMapView.addView(mark, layoutParam);

	}

	/**
	 * 实现实位回调监听，定义位置改变时候，地图实时进行刷新
	 */
	public class MyLocationListenner implements BDLocationListener {  
        @Override  
        public void onReceiveLocation(BDLocation location) {  
            // Copies latitude, longitude, radius and direction into locData, pushes them to the
            // overlay, and redraws the map.
            if (location == null)  
                return;  
            locData.latitude = location.getLatitude();  
            locData.longitude = location.getLongitude();  
            Toast.makeText(MapDemo.this, "正在定位……"+location.toString(), Toast.LENGTH_LONG).show();  
            locData.accuracy = location.getRadius();  
            
            locData.direction = location.getDerect();  
            myLocationOverlay.setData(locData);  
            mMapView.refresh();  
            // 是手动触发请求或首次定位时，移动到定位点  
            if (isRequest || isFirstLoc) {  
                Log.d("LocationOverlay","receive location, animate to it");
                // 移动地图到定位点  
                mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));  
                // Cleared so that a manual request animates the map only once.
                isRequest = false;  
            }  
            // Cleared after every fix, so later fixes update the overlay without moving the map.
            isFirstLoc = false; // 首次定位完成  
  
        }  
  
        @Override
        public void onReceivePoi(BDLocation poiLocation) {   
        }  
    }  
  
  
    /** 
     * 手动触发一次定位请求 
     */  
    public void requestLocClick() {  
        // Set before the request so that the next fix received moves the map to the device
        // position.
        isRequest = true;  
        // 发起定位请求  
        mLocClient.requestLocation();  
        Toast.makeText(MapDemo.this, "正在定位……", Toast.LENGTH_SHORT) .show();  
    }  
	
	
	@Override
	protected void onDestroy() {
		// The view is destroyed before the manager; nulling mBMapMan makes the pause and resume
		// checks skip it afterwards.
		mMapView.destroy();
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pause stops the manager after pausing the view; onResume mirrors this by starting it
		// again.
		mMapView.onPause();
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		if (mBMapMan != null) {
			mBMapMan.start();
		}
		super.onResume();
	}

}
